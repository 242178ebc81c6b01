/*
 * Stand-in for the iNEWS client library, with the iNEWS server replaced by a local folder of
 * queues.
 */
package de.calvito.inews;

/**
 * Thrown when an iNEWS system cannot be used in its current state, for example while offline.
 */
public class INewsStateException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            the detail message
	 */
	public INewsStateException(final String message) {
		super(message);
	}
}
