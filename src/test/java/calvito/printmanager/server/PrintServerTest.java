package calvito.printmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PrintServer's start, its commands, its polling and its client. The server runs behind its
 * licence check: loadConfiguration and startServer are called as initialize would call them.
 */
class PrintServerTest {

	@TempDir
	static File work;

	static PrintServer server;

	/** Puts the shipped settings, pointed at a temporary work folder, into the test home. */
	@BeforeAll
	static void configure() throws Exception {
		File home = new File(PrintServer.getHomeDirectory());
		home.mkdirs();
		for (String name : new String[] {"conf.xml", "inewsconf.xml"}) {
			String text = new String(Files.readAllBytes(new File("conf", name).toPath()), "UTF-8");
			Files.write(new File(home, name).toPath(), text.replace("work/", work + "/").getBytes("UTF-8"));
		}
		for (String name : new String[] {"request", "output", "status", "temp", "inews"}) {
			new File(work, name).mkdir();
		}
		server = new PrintServer();
		assertTrue(server.loadConfiguration());
	}

	@AfterAll
	static void release() throws Exception {
		server.stopServer();
		UnicastRemoteObject.unexportObject(server, true);
	}

	@Test
	void initializeEndsAtTheLicenceCheck() throws Exception {
		PrintServer fresh = new PrintServer();
		try {
			assertFalse(fresh.initialize(new String[0]));
			assertNull(fresh.registry);
		} finally {
			UnicastRemoteObject.unexportObject(fresh, true);
		}
	}

	@Test
	void commandsAreAnswered() throws Exception {
		server.startServer();
		String status = new String(Files.readAllBytes(new File(work, "status/status.txt").toPath()), "UTF-8");
		assertTrue(status.startsWith("online"), status);
		assertTrue(status.endsWith("NEWS ONLINE"), status);
		assertTrue(server.executeCommand("status").startsWith("The status file has been updated.\nonline"));

		server.setXmlOutput(false);
		assertEquals("XML output is enabled.", server.executeCommand("xmloutput"));
		assertEquals("XML output is disabled.", server.executeCommand("xmloutput"));
		assertEquals("TRUNK rev. 1", server.executeCommand("version"));
		assertEquals("No valid license is installed.", server.executeCommand("license"));

		assertEquals("PrintServer stopped.", server.executeCommand("stop"));
		assertTrue(server.executeCommand("status").contains("offline"));
		assertEquals("PrintServer started.", server.executeCommand("start"));
		assertTrue(server.executeCommand("status").contains("online"));
		assertEquals("Huh, what do you mean with print?", server.executeCommand("print"));
	}

	@Test
	void polledJobIsNotRenderedWithoutLicence() throws Exception {
		final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		server.logger.addHandler(handler);
		try {
			server.startServer();
			File job = new File(work, "request/job1");
			Files.write(job.toPath(), "rundown.pdf\nSHOW.RUNDOWN\nrundown.xsl\nNEWS\n".getBytes("UTF-8"));
			for (int i = 0; i < 100 && !messages.contains("No valid license is installed."); i++) {
				Thread.sleep(50);
			}
			assertTrue(messages.contains("No valid license is installed."), messages.toString());
			assertTrue(job.exists());
			assertFalse(new File(work, "output/rundown.pdf").exists());
		} finally {
			server.logger.removeHandler(handler);
		}
	}

	@Test
	void clientSendsACommandOverRmi() throws Exception {
		Registry registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
		try {
			registry.bind("PrintServer", server);
			boolean xmlOutput = server.isXmlOutput();
			PrintServerClient.main(new String[] {"//localhost:1099/PrintServer/", "xmloutput"});
			assertNotEquals(xmlOutput, server.isXmlOutput());
		} finally {
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
