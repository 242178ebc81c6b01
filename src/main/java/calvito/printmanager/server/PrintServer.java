package calvito.printmanager.server;

import de.calvito.inews.IINewsSystem;
import de.calvito.inews.INewsBuilder;
import de.calvito.printmanager.server.license.License;
import de.calvito.printmanager.util.EnvironmentUtil;
import de.calvito.printmanager.util.RegistryUtil;

import calvito.printmanager.server.configuration.ConfigurationException;
import calvito.printmanager.server.configuration.ConfigurationParser;
import calvito.printmanager.server.configuration.ServerConfiguration;
import calvito.printmanager.server.configuration.VersionInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The PrintServer main class.
 */
public class PrintServer extends UnicastRemoteObject implements PrintServerRemote {

	private static final long serialVersionUID = 5464992696176383198L;

	/**
	 * The server's configuration. This information is loaded with
	 * {@link #loadConfiguration()}.
	 */
	ServerConfiguration	config	= null;

	/**
	 * The polling thread instance.
	 * 
	 * @see calvito.printmanager.server.PollingRenderThread
	 */
	PollingRenderThread	printer	= null;

	/**
	 * The server's logger.
	 */
	Logger logger;
	
	/**
	 * The filename of the configuration file name.
	 */	
	String configFileName = "conf.xml";

	/**
	 * The filename of the iNewsconfiguration file name.
	 */
	String iNewsConfigFileName = "inewsconf.xml";
	
	/** 
	 * Indicates whether the temporary print files should be deleted or not. Only
	 * relevant for debugging purposes 
	 **/
	boolean deleteTempFiles = true;

	/**
	 * Whether to leave the temp files on the server for local testing instead
	 * of downloading them from the FTP server. Specify '-l' on the command line
	 * to activate that feature.
	 */
	boolean localFileMode = false;
	
	/** Whether the new PDF creation should be used or not */
	boolean pdfCreation = false;
	
	/** Indicates whether the XML output should also be generated */
	boolean xmlOutput = false;
	
	/** If set, the apache formatting objects are written to this file **/
	String outputFile = null;
	
	int	spareInt1;
	int	spareInt2;
	int	spareInt3;

	/** Server state: 0 = stopped, 1 = initialized, 2 = started */
	int	state			= 0;

	String				bindName				= "PrintServer";
	Registry				registry;


	/** Flag indicating whether a status update is in progress */
	boolean statusUpdating = false;

	/**
	 * The constructor.
	 * 
	 * @throws RemoteException
	 *            if RMI fails
	 */
	public PrintServer() throws RemoteException {
		// The logger is named after the class. File handlers are added later, in
		// loadConfiguration.
		logger = Logger.getLogger(this.getClass().getCanonicalName());
	}

	/**
	 * The application's main entry point.
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		PrintServer server = null;
		try {
			server = new PrintServer();
		} catch (RemoteException e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}

		
		// On success main just returns. The exported remote object keeps the JVM running.
		if (!server.initialize(args)) {
			System.exit(0);
		}
	}
	
	/**
	 * The initialization method.
	 * 
	 * @param args
	 *            command line arguments
	 * @return true if initialization succeeded
	 */
	final public boolean initialize(String[] args) {
		int i;

		System.out.println(VersionInfo.getVersionString());
		
		License.loadLicense();
		System.out.println(License.getLicenseInformation());
		// The license is checked before any registry exists, so a failed check binds nothing.
		if (!License.checkLicense()) {
			return false;
		}

		// Abort, if the port is already in use.
		if (RegistryUtil.isPortInUse(Registry.REGISTRY_PORT)) {
			logger.log(Level.SEVERE, "This port is already in use: "
					+ Registry.REGISTRY_PORT);
			return false;
		}

		try {
			registry = RegistryUtil.createRegistry(Registry.REGISTRY_PORT);
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"Exception occured while creating registry on port "
							+ Registry.REGISTRY_PORT + ".", e);
			return false;
		}

		try {
			// Binding happens before arguments are parsed. On a usage error main's System.exit
			// ends the process with the object still bound.
			registry.bind(bindName, this);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Could not bind PrintServer to registry.",
					e);
			return false;
		}

		try {
			i = 0;
			// -d, -l and -p must match exactly, while -o and -f match by prefix. -f takes the next
			// argument as the file. A trailing -f throws ArrayIndexOutOfBoundsException, caught
			// below to print usage.
			while (i < args.length) {
				
				// Remove any whitespace
				args[i] = args[i].trim();
				
				if (args[i].equals("-d")) {
					deleteTempFiles = false;
				} else if (args[i].equals("-l")) {
					localFileMode = true;
				} else if (args[i].startsWith("-o")) {
					setXmlOutput(true);
				} else if (args[i].startsWith("-f")) {
					i++;
					outputFile = args[i];
				} else if (args[i].equals("-p")) {
					pdfCreation = true;
				} else {
					printUsage();
					return false;
				}
				i++;
			}
		} catch (Exception ex) {
			printUsage();
			return false;
		}

		// Flags must be parsed first, because createPrinter copies them into the polling thread.
		if (!loadConfiguration()) {
			// shutdown unbinds from the registry and schedules the VM exit.
			shutdown();
			return false;
		}
		
		startServer();
        
		return true;
	}

	/**
	 * Loads the configuration, and sets up the new printer instance.
	 * 
	 * @return true on success, false on error
	 */
	final public boolean loadConfiguration() {

		if (!readConfig() || this.config == null) {
			return false;
		}

		try {
			// One log file in append mode, with a limit of 50000 bytes and a rotation count of 1.
			FileHandler handle = new FileHandler(config.getLogFile(), 50000, 1, true);
			logger.addHandler(handle);
		} catch (SecurityException e) {
			// If the log file cannot be opened, output falls back to the console.
			logger.addHandler(new ConsoleHandler());
			e.printStackTrace();
		} catch (IOException e) {
			logger.addHandler(new ConsoleHandler());
			e.printStackTrace();
		}

		// The home directory is concatenated directly, so it must end with a path separator.
		File iNewsSourceFile = new File(getHomeDirectory() + iNewsConfigFileName);
		if (iNewsSourceFile.exists()) {
			// Initialize the iNewsBuilder with the configuration file
			try {
				INewsBuilder.getInstance().configure(iNewsSourceFile);
			} catch (org.apache.commons.configuration.ConfigurationException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				return false;
			}
			createPrinter();
			// setState writes the status file, which reads config, so config must already be
			// loaded.
			setState(1);
		} else {
			logger.log(Level.SEVERE, "iNEWS configuration file could not be found: " + iNewsSourceFile.toString());
			return false;
		}
		
		return true;

	}

	/** Instantiates the {@link PollingRenderThread} */
	private void createPrinter() {
		// An existing printer is reused. stopServer nulls it, so a restart builds a new thread,
		// because a Thread cannot be started twice.
		if (printer == null) {
			// Create the printer thread
			printer = new PollingRenderThread(this.config, this.logger, this.pdfCreation);
			printer.setWriteXmlOutput(this.isXmlOutput());
			printer.setOutputPath(this.outputFile);
			printer.setSkipFetch(this.localFileMode);
			printer.setDeleteTempFiles(this.deleteTempFiles);
		}

	}

	/**
	 * Starts the active polling.
	 */
	final public void startServer() {
		if (this.getState() == 2) {
			logger.log(Level.INFO, "PrintServer already started.");
			return;
		}

		logger.log(Level.INFO, "Starting PrintServer...");
		createPrinter();
		printer.start();
		setState(2);
		logger.log(Level.INFO, "PrintServer started.");
	}

	/**
	 * Stops the active polling.
	 */
	final public void stopServer() {
		if (this.state != 2) {
			logger.log(Level.INFO, "PrintServer already stopped.");
			return;
		}

		logger.log(Level.INFO, "Stop PrintServer...");

		// The stopped thread is dropped so the next startServer creates a fresh one.
		printer.requestStop();
		printer = null;
		setState(1);
		
		logger.log(Level.INFO, "PrintServer stopped.");
	}

	/**
	 * Shuts down the PrintServer.
	 */
	final public void shutdown() {
		// Polling is stopped before the remote object is unbound.
		if (this.getState() == 2)
			this.stopServer();

		if (logger != null)
			logger.log(Level.INFO, "Shutdown PrintServer...");

		try {
			registry.unbind(this.bindName);
		} catch (Exception ex) {
			logger.log(Level.SEVERE,
					"Error occured while unbinding the PrintServer.", ex);
		}
		printer = null;

		setState(0);

		// Now regularly shut down the vm after waiting a few seconds
		Thread killThread = new Thread() {
			@Override
			public final void run() {
				try {
					synchronized (this) {
						// Nothing notifies this object, so this acts as a five-second sleep. An
						// interrupt only exits sooner.
						this.wait(5000);
					}
				} catch (InterruptedException interruptedexception) {
				}
				System.exit(0);
			}
		};
		killThread.start();

	}

	/**
	 * Sets the new server state and updates the status file.
	 * 
	 * @param newState
	 *            the new state
	 */
	final protected void setState(int newState) {
		// Repeating the current state does not rewrite the status file.
		if (newState == this.state) {
			return;
		}

		this.state = newState;
		
		// Both branches write the file. writeStatusFile itself picks online or offline from state.
		switch (this.state) {
		case 2:
			writeStatusFile();
			break;
		default:
			writeStatusFile();
		}
	}

	/**
	 * @return the server's state
	 */
	final public int getState() {
		return this.state;
	}

	/**
	 * Enables or disables the x/fo writing at runtime
	 */
	final public void setXmlOutput(boolean xmlOutput) {
		this.xmlOutput = xmlOutput;
		
		// Before the printer exists, the flag is only stored. createPrinter applies it later.
		if (this.printer != null)
			printer.setWriteXmlOutput(xmlOutput);
	}
	

	/**
	 * Tells if the xml output is enabled or not
	 * @return boolean
	 */
	final public boolean isXmlOutput() {
		return xmlOutput;
	}

	/**
	 * @return the application's home directory
	 */
	public static String getHomeDirectory() {
		return EnvironmentUtil.getHomeDirectory();
	}

	/**
	 * Reads the configuration file.
	 * 
	 * @return true on success, false on error
	 */
	private boolean readConfig() {
		String homeDir = getHomeDirectory();

		if (homeDir == null) {
			System.out.println("The system variable PRINTSERVER_HOME is not configured.");
			System.err.println("The system variable PRINTSERVER_HOME is not configured.");
			return false;
		}

		File configFile = new File(getHomeDirectory() + configFileName);
		try {
			this.config = ConfigurationParser.parse(configFile);
		} catch (ConfigurationException e) {
			this.config = null;
			System.out.println("Could not read the configuration file.");
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/** Writes the status file with information on the systems configuration
	 * @return String - the string that was written into the file **/
	private String writeStatusFile() {
		String statusMessage;
		
		if (this.state == 2)
			statusMessage = "online";
		else
			statusMessage = "offline";
		
		// config must be non-null here, so setState may only be called after readConfig succeeded.
		File statusFile = new File(config.getStatusDirectory() + "/status.txt");
		
		// Check whether the iNewsSystems.txt exists
		// If so print the last modified date (allows to check if it's been renewed)
		String lastModified = "0";
		File inewsFile = new File(config.getStatusDirectory() + "/iNewsSystems.txt");
		if (inewsFile.exists())
			lastModified = String.valueOf(inewsFile.lastModified());
		
		statusMessage += System.getProperty("line.separator") + lastModified;
		
		INewsBuilder iNewsBuilder = INewsBuilder.getInstance();
		if (iNewsBuilder.isConfigured()) {
			List<IINewsSystem> iNews = iNewsBuilder.getINewsSystems();
			for (IINewsSystem sys : iNews) {
				statusMessage += System.getProperty("line.separator") + sys.getName();
				// Only system state 1 counts as online.
				if (sys.getSystemState() == 1) {
					statusMessage += " ONLINE";
				} else {
					statusMessage += " OFFLINE"; 
				}
			}
		} else {
			statusMessage += System.getProperty("line.separator") + "The INewsBuilder is not configured.";
		}
		
		
		try {
			FileWriter writer = new FileWriter(statusFile);
			writer.write(statusMessage);
			writer.close();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Error occured while writing the status file: " + e.getMessage());
		}	
		
		return statusMessage;
	}

	/**
	 * Remote interface implementation
	 * 
	 * @see calvito.printmanager.server.PrintServerRemote#executeCommand(java.lang.String)
	 */
	public final String executeCommand(String command) {

		// Commands are exact, case-sensitive matches. The returned text reports the resulting
		// state, not only that the call ran.
		if (command.equals("stop")) {
			stopServer();
			if (this.getState() == 1)
				return "PrintServer stopped.";
			else
				return "Problems occured while stopping PrintServer.";
		}

		if (command.equals("destroy")) {
			shutdown();

			if (this.getState() == 0)
				return "PrintServer shut down.";
			else
				return "Problems occured during shutdown.";
		}

		if (command.equals("start")) {
			startServer();
			if (this.getState() == 2)
				return "PrintServer started.";
			else
				return "Problems occured during startup.";
		}

		if (command.equals("xmloutput")) {
			// Each call toggles the flag, so two calls restore it.
			boolean output = !isXmlOutput();
			
			setXmlOutput(output);			
			if (output)
				return "XML output is enabled.";
			else
				return "XML output is disabled.";
		}

		if (command.equals("status")) {
			String status = writeStatusFile();
			return "The status file has been updated.\n" + status;
		}
		
		if (command.equals("license")) {
			return License.getLicenseInformation();
		}

		if (command.equals("version")) {
			return VersionInfo.getVersionString();
		}

		return "Huh, what do you mean with " + command + "?";

	}
	
	/** Rewrites the status file unless an update is already in progress. **/
	final public void updateStatus() {
		// No status write starts while statusUpdating is set.
		if (!this.statusUpdating) {
			statusUpdating = true;
			writeStatusFile();
			statusUpdating = false;
		}
	}
		
	/**
	 * Prints usage information for the server.
	 */
	public static void printUsage() {
		System.out.println("The following parameters can be given as arguments:\n"
				+ "\t-d do not delete temp files\n"
				+ "\t-o [file] output nsml -> xml conversion result to file (no pdf creation)\n"
				+ "\t-f [file] output result of xml -> fo conversion to file (does not work with -o)"
				+ "\t-l do not establish an ftp connection use local temp files instead");
	}

}
