package pk.selratro.core;

import android.app.Activity;

import pk.selratro.lib.plugin.PluginBase;

/**
 * A device that handles lifecycle events in an Activity.
 */
public class LifecycleDevice extends PluginBase {

	private final Activity activity;

	/**
	 * Creates a new device.
	 */
	public LifecycleDevice(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected int getFlags() {
		// Send-only, so this device never receives messages itself.
		return 1;
	}

	/**
	 * Tells the game to pause.
	 */
	public void pause() {
		// Message 8 carries the activity as its payload.
		createMessage(8, activity);
	}

	@Override
	protected void onRegistered() {
		super.onRegistered();
		// Sending works here because DeviceManager.register sets the manager before calling
		// onRegistered.
		createMessage(getGameState().restoreState(activity) ? 7 : 1);
	}

	/**
	 * Tells the game to resume.
	 */
	public void resume() {
		createMessage(9, activity);
	}

}
