package pk.selratro.core;

import java.util.Iterator;

/**
 * An iterator over the responses to a {@link Message}.
 */
public class ResponseIterator {

	/**
	 * Set by Message.responses().
	 */
	Iterator iterator;

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Response next() {
		return (Response) iterator.next();
	}

}
