/*
 * Command-line program that renders one queue into an output file. main checks the license and
 * parses the flags. It then has NsmlExporter write the queue's stories to a temporary ".nsml" file
 * beside the output and builds a stylesheet cache. Finally it runs a TransformThread on the
 * calling thread, with a logger that writes into the target directory. Errors before the transform
 * end main early; the temporary file is deleted at the end.
 */
package calvito.printmanager.server.localprint;

import calvito.printmanager.server.StylesheetCache;
import calvito.printmanager.server.TransformThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

public class LocalPrintServer {

	private File sourceFile;

	private File targetDir;

	private File outputFile;

	private File pathFile;

	private String requestName;

	private TransformThread transformThread;

	/**
	 * Charset used by NsmlExporter to read the index and story files; the -e flag overrides it.
	 */
	private String encoding = "UTF-16LE";

	private StylesheetCache stylesheets;

	public static void main(String[] args) {
		de.calvito.printmanager.server.license.LicenseCheck.initialize();
		if (!de.calvito.printmanager.server.license.LicenseCheck.isValid())
			return;
		LocalPrintServer server = new LocalPrintServer();
		if (!server.parseArguments(args)) {
			System.out.println("Usage: LocalPrintServer -t DIR -s STYLESHEET -o PDF -p EXPORTFOLDER -q QUEUE [-e ENCODING]");
			return;
		}

		File nsml = null;
		InputStream in = null;

		try {
			NsmlExporter exp = new NsmlExporter();
			exp.encoding = server.encoding;
			// The temporary file name is the output path plus ".nsml", so out.pdf gives
			// out.pdf.nsml.
			nsml = exp.writeNsmlDocument(server.pathFile, server.requestName,
					new File(server.outputFile.toString() + ".nsml"));

		} catch (FileNotFoundException ex) {

			server.logError(ex);
			return;
		} catch (IOException ex) {

			server.logError(ex);
			return;
		}

		TransformerFactory transFactory = TransformerFactory.newInstance();
		server.createStylesheetCache(transFactory);

		try {
			in = new FileInputStream(nsml);
		} catch (Exception ex) {
			server.logError(ex);
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {

			}
			return;
		}

		// create logger
		final Logger logger = server.createLogger();
		try {
			// Templates are looked up by the stylesheet's bare file name in the cache built from
			// its folder; the lock file is the output's name plus ".lck", resolved against the
			// current working directory.
			server.transformThread = new TransformThread(in, server.stylesheets
					.getTemplates(server.sourceFile.getName()),
					server.outputFile, transFactory, logger, server.targetDir
							.toString(), new File(
							server.outputFile.getName() + ".lck"));
		} catch (TransformerConfigurationException ex) {
			server.logError(ex);
		}

		// If the TransformThread could not be built, the field is still null here and nothing is
		// rendered.
		if (server.transformThread != null)
			server.transformThread.run();
		// close the input stream
		try {
			// Reached only after run() has returned, because run() executes on this thread, not on
			// a new one.
			in.close();
		} catch (IOException ex) {
			server.logError(ex);
		}
		// remove the temporary stories file
		if (nsml.exists())
			nsml.delete();

	}

	/**
	 * Every flag needs a following value; a flag given last makes the arguments invalid.
	 */
	final boolean parseArguments(String[] args) {
		if (args.length == 0) {
			return false;
		}

		// Flags may come in any order and none is required, so a missing flag leaves its field
		// null. Example: "-t out -s a.xsl" returns true, while "-t out -s" returns false at the
		// final "-s".
		for (int i = 0; i < args.length; i++) {
			args[i] = args[i].trim();
			if (i == args.length - 1) {
				return false;
			}
			if (args[i].equals("-t")) {
				this.targetDir = new File(args[++i]);
			} else if (args[i].equals("-s")) {
				this.sourceFile = new File(args[++i]);
			} else if (args[i].startsWith("-o")) {
				this.outputFile = new File(args[++i]);
			} else if (args[i].startsWith("-p")) {
				this.pathFile = new File(args[++i]);
			} else if (args[i].equals("-q")) {
				requestName = args[++i];
			} else if (args[i].equals("-e")) {
				this.encoding = args[++i];
			} else {
				return false;

			}
		}
		return true;
	}

	final void createStylesheetCache(TransformerFactory transFactory) {
		this.stylesheets = new StylesheetCache(sourceFile.getParent(), null,
				transFactory, 0);
	}

	final Logger createLogger() {
		Logger logger = Logger.getLogger("iNewsPrintServerLogger");
		logger.setLevel(Level.ALL);
		try {
			// Logs go to printserver.log in the target directory, capped at 50000 bytes in one
			// file and appended to across runs; if that file cannot be opened, logging falls back
			// to the console.
			logger.addHandler(new FileHandler(targetDir
					+ System.getProperty("file.separator") + "printserver.log",
					50000, 1, true));
		} catch (SecurityException ex) {

			logger.addHandler(new ConsoleHandler());
			logError(ex);
		} catch (IOException ex) {
			logger.addHandler(new ConsoleHandler());
			logError(ex);
		}
		return logger;
	}

	final void logError(Exception ex) {
		printError(ex, null);
	}

	static void printError(Exception ex, String text) {
		if (text != null) {
			System.out.println(text);
		}
		ex.printStackTrace();
	}

}
