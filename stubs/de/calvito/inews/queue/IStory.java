/*
 * Stand-in for the iNEWS client library, with the iNEWS server replaced by a local folder of
 * queues.
 */
package de.calvito.inews.queue;

/**
 * A story of an iNEWS queue.
 */
public interface IStory {

	/**
	 * @param nsml
	 *            the story in NSML
	 */
	void setNSML(String nsml);

	/**
	 * @return the story as well-formed XML without a declaration
	 * @throws StoryIOException
	 *             if the story cannot be converted
	 */
	String getXML() throws StoryIOException;
}
