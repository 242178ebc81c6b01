/*
 * Stand-in for the iNEWS client library, with the iNEWS server replaced by a local folder of
 * queues.
 */
package de.calvito.inews.queue;

/**
 * A queue of an iNEWS system.
 */
public interface IQueue {

	/**
	 * @return the stories of the queue in their order
	 * @throws QueueIOException
	 *             if the queue cannot be read
	 */
	IStory[] getStories() throws QueueIOException;
}
