package pk.selratro.core;

/**
 * A reply message.
 */
public class Response {

	/**
	 * Serves both as a message envelope and as a reply from one device.
	 */
	public Object payload;
	public Device sender;

}
