/*
 * Command-line client that parses a registry address, looks up the named remote server there and
 * runs one command on it, logging the reply. The address is parsed as a URL only to split out
 * host, port and binding name; any failure along the way is caught and logged as a severe error.
 */
package calvito.printmanager.server;

import java.net.URL;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A basic class to access the rmi interface of the PrintServer
 * A command line utility that executes a command on a RMI-register.
 * 
 * Example:
 * PrintServerClient //localhost:1099/PrintServer/ status
 */
public class PrintServerClient {

	static final String USAGE = "Usage: PrintServerClient <PrintServer URL> <Command>\n"
			+ "Example: PrintServerClient //localhost:1099/PrintServer/ status\n"
			+ "For available commands see the PrintServer documentation.";

	/**
	 * The application's entry point.
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {

		Logger logger = Logger.getLogger(PrintServerClient.class.getCanonicalName());

		try {

			if (args.length != 2 || args[0] == null || args[1] == null) {
				System.out.println(USAGE);

			} else {
				// Prefixing "http:" lets URL parse the "//host:port/name/" form; for example
				// "//localhost:1099/PrintServer/" gives host localhost, port 1099 and path
				// "/PrintServer/", which is trimmed below to "PrintServer".
				String url = "http:" + args[0];

				URL urlAsURL = new URL(url);
				int port = urlAsURL.getPort();
				// URL reports -1 when no port is given, so the standard registry port is used.
				if (port == -1) {
					port = Registry.REGISTRY_PORT;
				}
				String host = urlAsURL.getHost();
				String name = urlAsURL.getPath();
				if (name.startsWith("/"))
					name = name.substring(1, name.length());
				if (name.endsWith("/"))
					name = name.substring(0, name.length() - 1);

				Registry registry;

				if (host.equals("localhost")) {
					registry = LocateRegistry.getRegistry(port);
				} else {
					registry = LocateRegistry.getRegistry(host, port);
				}

				PrintServerRemote printServer = (PrintServerRemote) registry.lookup(name);

				String response = printServer.executeCommand(args[1]);
				logger.log(Level.INFO, response);

			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Problems occured while sending command "
					+ "'" + args[1] + "' to the PrintServer.", e);
		}
	}

}
