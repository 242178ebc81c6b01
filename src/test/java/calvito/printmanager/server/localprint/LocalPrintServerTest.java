package calvito.printmanager.server.localprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calvito.printmanager.server.StylesheetCache;
import calvito.printmanager.server.TransformThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import javax.xml.transform.TransformerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Printing a queue exported to disk. The program ends at its licence check, so the steps behind
 * it are called as main calls them.
 */
class LocalPrintServerTest {

	@TempDir
	File dir;

	/** Exports queue SHOW.RUNDOWN in UTF-16LE; the index lists the stories in the order given. */
	File export(String... stories) throws Exception {
		File queue = new File(this.dir, "export/SHOW.FLD/RUNDOWN.QUE");
		queue.mkdirs();
		String index = "<list>";
		for (int i = 0; i < stories.length; i++) {
			String name = "S" + (stories.length - i);
			index += "<item> " + name + " </item>";
			Files.write(new File(queue, name).toPath(), stories[i].getBytes("UTF-16LE"));
		}
		Files.write(new File(queue, "RUNDOWN.OML").toPath(), (index + "</list>").getBytes("UTF-16LE"));
		return new File(this.dir, "export");
	}

	String[] arguments() {
		return new String[] {"-t", this.dir.toString(), "-s", "conf/stylesheets/rundown.xsl", "-o",
				this.dir + "/rundown.pdf", "-p", this.dir + "/export", "-q", "SHOW.RUNDOWN", "-e", "UTF-16LE"};
	}

	@Test
	void mainEndsAtTheLicenceCheck() throws Exception {
		export("<nsml><body><p>One</p></body></nsml>");
		LocalPrintServer.main(arguments());
		assertFalse(new File(this.dir, "rundown.pdf").exists());
		assertFalse(new File(this.dir, "rundown.pdf.nsml").exists());
	}

	@Test
	void flagWithoutValueIsRefused() {
		assertFalse(new LocalPrintServer().parseArguments(new String[] {"-s", "rundown.xsl", "-q"}));
	}

	@Test
	void exportedQueueRendersToPdf() throws Exception {
		File folder = export("<nsml><fields><f id=title>First</f></fields></nsml>",
				"<nsml><fields><f id=title>Second</f></fields></nsml>");
		assertTrue(new LocalPrintServer().parseArguments(arguments()));

		File nsml = new File(this.dir, "rundown.pdf.nsml");
		new NsmlExporter().writeNsmlDocument(folder, "SHOW.RUNDOWN", nsml);
		String xml = new String(Files.readAllBytes(nsml.toPath()), "UTF-8");
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<NSMLRoot><nsml>"), xml);
		assertEquals(xml.indexOf("<NSMLRoot>"), xml.lastIndexOf("<NSMLRoot>"));
		assertTrue(xml.indexOf("First") < xml.indexOf("Second"), xml);
		assertTrue(xml.endsWith("</nsml></NSMLRoot>"), xml);

		TransformerFactory factory = TransformerFactory.newInstance();
		File pdf = new File(this.dir, "rundown.pdf");
		InputStream in = new FileInputStream(nsml);
		new TransformThread(in, new StylesheetCache("conf/stylesheets", null, factory, 0).getTemplates("rundown.xsl"),
				pdf, factory, Logger.getLogger("test"), this.dir.toString(), new File("rundown.pdf.lck")).run();
		in.close();
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").substring(0, 4));
	}

	@Test
	void storyGetsAnNsmlTagAndLosesItsStoryTags() throws Exception {
		File nsml = new File(this.dir, "out.nsml");
		new NsmlExporter().writeNsmlDocument(export("<story><body><p>Loose</p></body></story>"), "SHOW.RUNDOWN", nsml);
		String xml = new String(Files.readAllBytes(nsml.toPath()), "UTF-8");
		assertTrue(xml.contains("<NSMLRoot><nsml><body><p>Loose</p></body></nsml></NSMLRoot>"), xml);
	}
}
