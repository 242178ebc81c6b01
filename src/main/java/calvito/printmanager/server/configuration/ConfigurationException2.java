package calvito.printmanager.server.configuration;

/**
 * Checked exception reporting a configuration file that could not be read or parsed.
 */
public final class ConfigurationException2 extends Exception {

	private final static long serialVersionUID = 1L;

	public ConfigurationException2() {
	}

	/**
	 * Constructs a <code>ConfigurationException2</code> with a detail
	 * message and root cause.
	 * 
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the root cause
	 */
	public ConfigurationException2(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a <code>ConfigurationException2</code> with a detail
	 * message.
	 * 
	 * @param msg
	 *            the detail message
	 */
	public ConfigurationException2(final String msg) {
		super(msg);
	}

	/**
	 * Wraps another exception as the cause and takes its detail message from that cause, leaving
	 * no message of its own.
	 */
	private ConfigurationException2(final Throwable cause) {
		super(cause);
	}
}
