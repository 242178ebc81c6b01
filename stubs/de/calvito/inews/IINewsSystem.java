/*
 * Stand-in for the iNEWS client library, with the iNEWS server replaced by a local folder of
 * queues.
 */
package de.calvito.inews;

import de.calvito.inews.queue.IQueue;

/**
 * An iNEWS system that holds queues of stories.
 */
public interface IINewsSystem {

	/**
	 * @return the name the system is configured under
	 */
	String getName();

	/**
	 * @return 1 while the system is online, 0 while it is offline
	 */
	int getSystemState();

	/**
	 * @param name
	 *            the dotted queue name, for example SHOW.RUNDOWN
	 * @return the queue of that name
	 * @throws INewsStateException
	 *             if the system is offline
	 */
	IQueue getQueue(String name) throws INewsStateException;
}
