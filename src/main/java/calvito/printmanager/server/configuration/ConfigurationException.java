package calvito.printmanager.server.configuration;

/**
 * Checked exception reporting a configuration file that could not be read or parsed.
 */
public final class ConfigurationException extends Exception {

	private final static long serialVersionUID = 1L;

	public ConfigurationException() {
	}

	/**
	 * Constructs a <code>ConfigurationException</code> with a detail
	 * message and root cause.
	 * 
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the root cause
	 */
	public ConfigurationException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a <code>ConfigurationException</code> with a detail
	 * message.
	 * 
	 * @param msg
	 *            the detail message
	 */
	public ConfigurationException(final String msg) {
		super(msg);
	}

	/**
	 * Wraps another exception as the cause and takes its detail message from that cause, leaving
	 * no message of its own.
	 */
	private ConfigurationException(final Throwable cause) {
		super(cause);
	}
}
