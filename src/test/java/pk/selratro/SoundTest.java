/*
 * Checks both sound paths of the started activity: a SoundPool device, whose clips the
 * AssetSoundPool shadow tells apart by the asset's offset and length in the apk, and a software
 * mixer, chosen for one device and build fingerprint, whose AudioTrack writes the MixedTrack
 * shadow scans for their loudest sample. Tests find each device in the manager's device list
 * through reflection and drive it with touches and clicks. The counters in both shadows are static
 * and outlive a test, so each test resets them before it measures.
 */
package pk.selratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.tuftygames.cheekyballs.R;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import app.synth.Synthesizer;
import app.synth.WavePlayer;
import pk.selratro.core.DeviceManager;
import pk.selratro.core.SoftwareSoundDevice;
import pk.selratro.core.SoundEffects;
import pk.selratro.lib.plugin.SelratroManager;
import pk.selratro.lib.plugin.SoundPlugin;

/**
 * Plays the game's sounds through both sound devices of the started activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SoundTest.AssetSoundPool.class, SoundTest.MixedTrack.class })
public class SoundTest {

	/** Gives each clip loaded from the apk its own id, named after its place there. */
	@Implements(SoundPool.class)
	public static class AssetSoundPool extends ShadowSoundPool {
		@Implementation
		protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			return load(offset + "+" + length, priority);
		}

		/**
		 * Static count of stop calls, set back to 0 by the test before the activity is torn down.
		 */
		static int stopped;

		@Implementation
		protected void stop(int streamID) {
			stopped++;
		}
	}

	/** Keeps the loudest sample that the mixer writes. */
	@Implements(AudioTrack.class)
	public static class MixedTrack extends ShadowAudioTrack {
		/**
		 * Volatile because the mixer thread writes it while the test thread polls it.
		 */
		static volatile int loudest;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			for (int i = offset; i < offset + size; i++) {
				loudest = Math.max(loudest, Math.abs(data[i]));
			}
			return size;
		}
	}

	private ActivityController<SelratroActivity> controller;
	private SelratroActivity activity;

	private void start() {
		controller = Robolectric.buildActivity(SelratroActivity.class).setup();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		activity = controller.get();
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	// Returns the first registered device of the given type, or null if none is registered.
	private Object device(Class<?> type) throws Exception {
		final Object manager = GameTest.field(activity, SelratroActivity.class, "components");
		for (Object device : (List<?>) GameTest.field(manager, DeviceManager.class, "devices")) {
			if (type.isInstance(device)) {
				return device;
			}
		}
		return null;
	}

	private void tap(int x, int y) {
		final View view = activity.findViewById(R.id.selratroArea);
		final int cell = view.getWidth() / 9;
		// Dispatches only a press at the cell centre, with no release; the checks in this file
		// rely on the game acting on the press alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * cell + cell / 2, y * cell + cell / 2, 0));
	}

	// Counts the playbacks recorded under the key that _load gave this asset.
	private int plays(String asset) throws Exception {
		final SoundPool pool = (SoundPool) GameTest.field(device(SoundEffects.class), SoundEffects.class, "soundPool");
		final AssetFileDescriptor fd = activity.getAssets().openFd(asset);
		return shadowOf(pool).getPathPlaybacks(fd.getStartOffset() + "+" + fd.getLength()).size();
	}

	@Test
	public void soundEffectsPlayTheClipOfEachMessage() throws Exception {
		// (8,8) is walled in by the balls at (7,8) and (8,7).
		GameTest.save(0, 0, false, "234", new int[] { 0, 0, 1 }, new int[] { 1, 0, 1 }, new int[] { 2, 0, 1 },
				new int[] { 3, 0, 1 }, new int[] { 5, 5, 1 }, new int[] { 7, 8, 2 }, new int[] { 8, 7, 3 });
		start();
		tap(5, 5);
		assertEquals(1, plays("select_cell.wav"));
		tap(8, 8);
		assertEquals(1, plays("move_failed.wav"));
		tap(4, 0);
		assertEquals(1, plays("move_succeeded.wav"));
		// Five balls vanish, but the clip plays once until the next selection.
		assertEquals(1, plays("chpok.wav"));
		activity.findViewById(R.id.button).performClick();
		assertEquals(1, plays("new_game.wav"));
		assertEquals(0, plays("game_over.wav"));
		// Leaving the screen stops the five clips that played.
		AssetSoundPool.stopped = 0;
		controller.pause().stop().destroy();
		assertEquals(5, AssetSoundPool.stopped);

		GameTest.saveFilledBoard();
		start();
		tap(7, 8);
		tap(8, 8);
		// Moving (7,8) to (8,8) lets the preview fill the last free cells, which ends the game and
		// plays its clip once.
		assertEquals(1, plays("game_over.wav"));
	}

	@Test
	public void clipThatFailsToLoadIsNotMapped() throws Exception {
		// The framework's own assets hold none of the game's clips.
		final SoundEffects sound = new SoundEffects(Resources.getSystem().getAssets());
		final SelratroManager manager = new SelratroManager();
		manager.register(sound);
		manager.restart();
		// All loads fail, so no clip id is ever stored.
		assertEquals(0, ((SparseArray<?>) GameTest.field(sound, SoundPlugin.class, "clips")).size());
	}

	@Test
	public void galaxyS2WithGingerbreadMixesClipsInSoftware() throws Exception {
		// This device and build fingerprint make the activity mix sounds in software; the next
		// checks confirm that SoundEffects is not registered.
		ShadowBuild.setDevice("GT-I9100");
		ShadowBuild.setFingerprint("samsung/GT-I9100/GT-I9100:2.3.4/GINGERBREAD/XXKI3:user/release-keys");
		// A restored game makes no sound at the start.
		GameTest.save(0, 0, false, "123", new int[] { 0, 0, 1 });
		start();
		final Object device = device(SoftwareSoundDevice.class);
		assertNull(device(SoundEffects.class));
		// idsByName maps an asset name to its id, and samples maps that id to the WavePlayer that
		// holds the clip.
		final Map<?, ?> ids = (Map<?, ?>) GameTest.field(device, SoftwareSoundDevice.class, "idsByName");
		final Object player = ((SparseArray<?>) GameTest.field(device, SoftwareSoundDevice.class, "samples"))
				.get((Integer) ids.get("new_game.wav"));
		final byte[] wav;
		try (InputStream in = activity.getAssets().open("new_game.wav")) {
			wav = in.readAllBytes();
		}
		final short[] samples = (short[]) GameTest.field(player, WavePlayer.class, "samples");
		// The length is reckoned from 36 header bytes rather than 44, so the array holds the
		// data's samples followed by four more; a 1044-byte file gives 504.
		assertEquals((wav.length - 36) / 2, samples.length);
		assertEquals(44100f, GameTest.field(player, WavePlayer.class, "sampleRate"));
		int peak = 0;
		for (int i = 0; i < (wav.length - 44) / 2; i++) {
			// Little-endian 16-bit: the low byte is taken unsigned, and the high byte, shifted up
			// by 8, carries the sign.
			assertEquals((short) (wav[44 + 2 * i] & 0xFF | wav[45 + 2 * i] << 8), samples[i]);
			peak = Math.max(peak, Math.abs(samples[i]));
		}

		MixedTrack.loudest = 0;
		activity.findViewById(R.id.button).performClick();
		// Polls every 10 ms for at most 500 rounds, about 5 seconds, until something has been
		// written and the player has stopped.
		for (int wait = 0; wait < 500 && (MixedTrack.loudest == 0
				|| (Boolean) GameTest.field(player, WavePlayer.class, "playing")); wait++) {
			Thread.sleep(10);
		}
		// Six players are mixed, and only this one sounds.
		assertEquals(peak / 6, MixedTrack.loudest);

		// The mixer's audio thread sits inside the Synthesizer held by the device's soundBank
		// field.
		final Thread mixer = (Thread) GameTest.field(GameTest.field(device, SoftwareSoundDevice.class, "soundBank"),
				Synthesizer.class, "audioThread");
		// Pausing must end the mixer thread; join waits up to 5 seconds for it.
		controller.pause();
		mixer.join(5000);
		assertFalse(mixer.isAlive());
		controller.stop().destroy();
		// Cleared so that stop() does not tear down the activity a second time.
		controller = null;
	}
}
