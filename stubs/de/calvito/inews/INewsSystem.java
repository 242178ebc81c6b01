/*
 * Stand-in for the iNEWS client library, with the iNEWS server replaced by a local folder of
 * queues.
 */
package de.calvito.inews;

import de.calvito.inews.queue.IQueue;
import de.calvito.inews.queue.IStory;
import de.calvito.inews.queue.QueueIOException;
import de.calvito.inews.queue.SimpleStory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * An iNEWS system kept in a local directory: queue SHOW.RUNDOWN is the folder SHOW/RUNDOWN, and
 * each file in it is one NSML story in UTF-8, read in file-name order.
 */
final class INewsSystem implements IINewsSystem {

	/** The system's name. */
	String name;

	/** The directory that holds the queues. */
	File directory;

	/**
	 * @param name
	 *            the system's name
	 * @param directory
	 *            the directory that holds the queues
	 */
	INewsSystem(final String name, final File directory) {
		this.name = name;
		this.directory = directory;
	}

	/** {@inheritDoc} */
	public final String getName() {
		return this.name;
	}

	/** {@inheritDoc} */
	public final int getSystemState() {
		return this.directory.isDirectory() ? 1 : 0;
	}

	/** {@inheritDoc} */
	public final IQueue getQueue(final String queueName) throws INewsStateException {
		if (this.getSystemState() != 1) {
			throw new INewsStateException("The iNEWS system " + this.name + " is offline.");
		}
		final File folder = new File(this.directory, queueName.replace('.', File.separatorChar));
		return new IQueue() {

			/** {@inheritDoc} */
			public IStory[] getStories() throws QueueIOException {
				File[] files = folder.listFiles();
				if (files == null) {
					throw new QueueIOException("The queue " + queueName + " does not exist.");
				}
				Arrays.sort(files);
				IStory[] stories = new IStory[files.length];
				for (int i = 0; i < files.length; i++) {
					stories[i] = new SimpleStory();
					try {
						stories[i].setNSML(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
					} catch (IOException e) {
						throw new QueueIOException("Could not read story " + files[i] + ": " + e.getMessage());
					}
				}
				return stories;
			}
		};
	}
}
