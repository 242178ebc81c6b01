package de.calvito.printmanager.util;

/**
 * Access to the environment the PrintServer runs in.
 */
public final class EnvironmentUtil {

	/**
	 * Returns the application's home directory as given in PRINTSERVER_HOME. Callers append file
	 * names directly, so the value is expected to end with a separator.
	 * 
	 * @return the home directory, or null when the variable is not set
	 */
	public static final String getHomeDirectory() {
		return System.getenv("PRINTSERVER_HOME");
	}
}
