package pk.selratro.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A message that is exchanged between devices.
 */
public class Message {

	/**
	 * Marks a message that is delivered to every receiving device.
	 */
	public static final Device noSender = null;

	/**
	 * The code of the message.
	 */
	public final int id;
	/**
	 * The delivery status: 0 once the message was handled, 1 when the sending
	 * device was not allowed to send.
	 */
	public int status;

	/**
	 * The envelope that carries the payload of the message.
	 */
	public final Response envelope;

	/**
	 * The responses list.
	 */
	protected final List responses;

	public Message() {
		this(0, null, noSender);
	}

	/**
	 * Creates a new message.
	 * 
	 * @param id
	 *            the message code
	 */
	public Message(int id) {
		this(id, null, noSender);
	}

	/**
	 * Creates a new message with a payload object.
	 * 
	 * @param id
	 *            the message code
	 * @param payload
	 *            the data or parameters associated with the message
	 */
	public Message(int id, Object payload) {
		this(id, payload, noSender);
	}

	/**
	 * Creates a new message with a payload object and an addressed device.
	 * 
	 * @param id
	 *            the message code
	 * @param payload
	 *            the data or parameters associated with the message
	 * @param sender
	 *            the only device to receive the message, or {@link #noSender}
	 */
	private Message(int id, Object payload, Device sender) {
		this.id = id;
		this.envelope = new Response();
		envelope.payload = payload;
		envelope.sender = sender;
		status = 0;
		// Each message collects its own responses; DeviceManager.dispatch clears them on every
		// send.
		responses = new ArrayList();
	}

	/**
	 * Gets an iterator over the responses received from the receiving devices.
	 */
	public ResponseIterator responses() {
		// Each call starts a new iterator from the first response.
		final ResponseIterator result = new ResponseIterator();
		result.iterator = responses.iterator();
		return result;
	}

	@Override
	public String toString() {
		return "id=" + id + "; data=" + envelope.payload;
	}

}
