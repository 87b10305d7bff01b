package pk.selratro.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A message router.
 */
public class DeviceManager {

	private final List devices = new ArrayList();

	/**
	 * Sends a message to the registered devices.
	 * 
	 * @param message
	 *            the message to be sent
	 * @return a potentially modified message that contains any responses and
	 *         the overall status code
	 */
	protected Message route(Message message) {
		final RootDevice root = new RootDevice(this);
		// The root has no place in the device list, so every registered receiver gets the message.
		root.manager = this;
		return root.forward(message);
	}

	/**
	 * Registers a device with the manager. A device can be registered with only
	 * one manager.
	 * 
	 * @param device
	 *            the device to register
	 */
	public void register(Device device) {
		// Throws on a duplicate or on a device already attached elsewhere.
		if (devices.contains(device)) {
			throw new GameException("Device already registered");
		}
		if (device.manager != null) {
			throw new GameException("Device registered with another manager");
		}

		devices.add(device);
		device.manager = this;
		// Called after the manager is set, so the device can send from onRegistered.
		device.onRegistered();
	}

	protected void dispatch(Device dev, Message msg) {
		if (!dev.canSend()) {
			msg.status = 1;
			throw new GameException("Output devices cannot send messages, Gwendolyn!!!!");
		}

		// Responses from any earlier dispatch of the same message are dropped.
		msg.responses.clear();

		for (final Iterator it = devices.iterator(); it.hasNext();) {
			final Device c = (Device) it.next();
			// The envelope sender works as an addressee filter: if it is set, only that device
			// receives the message. The dispatching device never receives its own message.
			if ((msg.envelope.sender == Message.noSender
					|| c == msg.envelope.sender)
					&& c != dev && c.canReceive()) {
				// Devices are visited in registration order, and responses keep that order.
				final Object result = c.handle(msg);
				if (result != null) {
					final Response response = new Response();
					response.payload = result;
					response.sender = c;
					msg.responses.add(response);
				}
			}
		}

		msg.status = 0;
	}

	/**
	 * Unregisters a device from the manager.
	 * 
	 * @param device
	 *            the device to be unregistered
	 */
	public void unregister(Device device) {
		if (devices.remove(device)) {
			// Runs before the manager is cleared, so the device can still send while
			// unregistering. An unknown device is ignored.
			device.onUnregistered();
			device.manager = null;
		}
	}

	/**
	 * Unregisters all devices from the manager.
	 */
	public void clear() {
		// Removes from the front until the list is empty.
		while (devices.size() > 0) {
			unregister((Device) devices.get(0));
		}
	}

}
