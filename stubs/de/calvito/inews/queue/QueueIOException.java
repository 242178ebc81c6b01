/*
 * Stand-in for the iNEWS client library, with the iNEWS server replaced by a local folder of
 * queues.
 */
package de.calvito.inews.queue;

/**
 * Thrown when a queue cannot be read.
 */
public class QueueIOException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            the detail message
	 */
	public QueueIOException(final String message) {
		super(message);
	}
}
