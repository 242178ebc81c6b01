/*
 * Stand-in for the iNEWS client library, with the iNEWS server replaced by a local folder of
 * queues.
 */
package de.calvito.inews;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * Builds the iNEWS systems listed in the iNEWS configuration file, where each
 * &lt;system name="..." directory="..."/&gt; is one system.
 */
public final class INewsBuilder {

	/** The one builder. */
	static final INewsBuilder INSTANCE = new INewsBuilder();

	/** The configured systems; null until configured. */
	List<IINewsSystem> systems = null;

	/**
	 * @return the one builder
	 */
	public static final INewsBuilder getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the systems from the configuration file.
	 * 
	 * @param file
	 *            the iNEWS configuration file
	 * @throws ConfigurationException
	 *             if the file cannot be read
	 */
	public final synchronized void configure(final File file) throws ConfigurationException {
		XMLConfiguration configuration = new XMLConfiguration(file);
		List<IINewsSystem> list = new ArrayList<IINewsSystem>();
		for (HierarchicalConfiguration system : configuration.configurationsAt("system")) {
			list.add(new INewsSystem(system.getString("[@name]"),
					new File(system.getString("[@directory]"))));
		}
		this.systems = list;
	}

	/**
	 * @return true once a configuration was read
	 */
	public final boolean isConfigured() {
		return this.systems != null;
	}

	/**
	 * @return the configured systems
	 */
	public final List<IINewsSystem> getINewsSystems() {
		return this.systems;
	}

	/**
	 * @param name
	 *            the name of a system
	 * @return the system of that name, or null if there is none
	 */
	public final IINewsSystem getINewsSystem(final String name) {
		if (this.systems != null) {
			for (IINewsSystem system : this.systems) {
				if (system.getName().equals(name)) {
					return system;
				}
			}
		}
		return null;
	}
}
