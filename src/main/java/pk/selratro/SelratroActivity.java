/*
 * Hosts the game screen: onCreate inflates the layout and wires the start button and title view to
 * click listeners, onStart registers a fresh set of devices over the layout's views with one
 * manager, and onStop clears that manager so the next onStart can register again. Pause and resume
 * go to the lifecycle device, which turns them into messages for the other devices.
 */
package pk.selratro;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tuftygames.cheekyballs.R;

import pk.selratro.core.GridRenderer;
import pk.selratro.core.HighScoreDevice;
import pk.selratro.core.KingSprite;
import pk.selratro.core.LifecycleDevice;
import pk.selratro.core.LogoRenderer;
import pk.selratro.core.PlayerSprite;
import pk.selratro.core.ScoreCounter;
import pk.selratro.core.SoftwareSoundDevice;
import pk.selratro.core.SoundEffects;
import pk.selratro.core.TouchDevice;
import pk.selratro.core.WaveAnimation;
import pk.selratro.lib.plugin.SelratroComponent;
import pk.selratro.lib.plugin.SelratroGridComponent;
import pk.selratro.lib.plugin.SelratroManager;
import pk.selratro.lib.plugin.SoundPlugin;

/**
 * Main activity of the CheekyBalls game.
 */
public class SelratroActivity extends Activity {

	private final SelratroManager components = new SelratroManager();
	/**
	 * Built once per activity but registered on every onStart, so it relies on onStop having
	 * cleared the manager first.
	 */
	private final LifecycleDevice lifecycleDevice = new LifecycleDevice(this);

	/**
	 * Throws ClassCastException if the view with this id is not a SelratroComponent.
	 */
	private SelratroComponent findComponent(int id) {
		return (SelratroComponent) findViewById(id);
	}

	/**
	 * Uses the software mixer only for the matched device id when its build fingerprint contains
	 * GINGERBREAD; every other device gets SoundEffects.
	 */
	private SoundPlugin createSoundDevice() {
		// A null FINGERPRINT becomes an empty string so the contains call below cannot throw.
		final String buildFingerprint = Build.FINGERPRINT == null ? ""
				: Build.FINGERPRINT;

		if ("GT-I9100".equals(Build.DEVICE)
				&& buildFingerprint.contains("GINGERBREAD")) {
			Log.i("CheekyBalls", "Samsung Galaxy S2 running Gingerbread detected"
					+ " - using software sound mixer");

			return new SoftwareSoundDevice(getAssets());
		}

		return new SoundEffects(getAssets());
	}

	/**
	 * Shows a dialog with game play instructions.
	 */
	void showInstructions(View v) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(R.string.instructions);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setPositiveButton(R.string.ok, null);
		dialog.show();
	}

	/**
	 * Starts a new game.
	 */
	void startGame(View v) {
		components.restart();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display from timing out while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_selratro);

		final View startButton = findViewById(R.id.button);
		startButton.setOnClickListener(new StartGameListener(this));

		final SelratroComponent gameTitle = findComponent(R.id.gameTitle);
		gameTitle.setOnClickListener(new InstructionsListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sends message 8, on which SoftwareSoundDevice releases its synthesizer bank.
		lifecycleDevice.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends message 9, on which SoftwareSoundDevice rebuilds its bank.
		lifecycleDevice.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Built before WaveAnimation, which takes it as an argument, but registered after it.
		final GridRenderer grid = new GridRenderer(
				(SelratroGridComponent) findComponent(R.id.selratroArea));

		components.register(new ScoreCounter(findComponent(R.id.scoreArea)));
		components
				.register(new HighScoreDevice(findComponent(R.id.highScoreArea)));
		components.register(new LogoRenderer(findComponent(R.id.gameTitle)));
		components.register(new KingSprite(findComponent(R.id.kingImage)));
		components
				.register(new PlayerSprite(findComponent(R.id.playerImage)));
		components.register(new WaveAnimation(findComponent(R.id.previewArea),
				grid));
		components.register(grid);
		components
				.register(new TouchDevice(findComponent(R.id.selratroArea)));
		components.register(createSoundDevice());
		// Registered last because its onRegistered sends message 7 or 1, and
		// DeviceManager.dispatch reaches only devices already in its list, so each device
		// registered above receives that start message.
		components.register(lifecycleDevice);

		// The prompt appears on every start while getGame().getScore() returns 0.
		if (components.getGame().getScore() == 0) {
			Toast.makeText(this, getString(R.string.instructionsPrompt),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering lets GridRenderer recycle its bitmaps and SoftwareSoundDevice shut down
		// its bank.
		components.clear();
	}

}
