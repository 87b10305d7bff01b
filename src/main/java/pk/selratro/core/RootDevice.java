package pk.selratro.core;

/**
 * A fake device whose sole purpose is to send a single message, always as the
 * first device.
 */
class RootDevice extends Device {

	final DeviceManager manager2;

	RootDevice(DeviceManager manager) {
		this.manager2 = manager;
	}

	@Override
	protected int getFlags() {
		// Send-only: it only starts a dispatch and never receives.
		return 1;
	}

}
