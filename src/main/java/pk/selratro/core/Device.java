package pk.selratro.core;

/**
 * The abstract base class of all devices in a Selratro game.
 */
public abstract class Device {

	/**
	 * Null while unregistered; only DeviceManager sets it.
	 */
	protected DeviceManager manager;

	/**
	 * Receives a message and optionally produces a response.
	 */
	protected Object handle(Message message) {
		return null;
	}

	/**
	 * Throws GameException if getFlags lacks the send bit.
	 */
	protected Message createMessage(int id) {
		final Message result = new Message(id);
		manager.dispatch(this, result);
		return result;
	}

	protected Message createMessage(int id, Object payload) {
		final Message result = new Message(id, payload);
		manager.dispatch(this, result);
		return result;
	}

	protected void onUnregistered() {

	}

	/**
	 * Bit 1: the device may send messages; bit 2: it receives them.
	 */
	protected abstract int getFlags();

	/**
	 * Sends an existing message with this device as the sender; any earlier responses on it are
	 * discarded.
	 */
	protected Message forward(Message message) {
		manager.dispatch(this, message);
		return message;
	}

	/**
	 * Invoked when the device is registered with a {@link DeviceManager}.
	 */
	protected void onRegistered() {

	}

	public final boolean canSend() {
		return (getFlags() & 1) == 1;
	}

	public final boolean canReceive() {
		return (getFlags() & 2) == 2;
	}

	public final boolean isAttached() {
		return manager != null;
	}

}
