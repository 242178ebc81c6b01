package calvito.printmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calvito.inews.INewsBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A job's rendering behind the per-file licence check, joined as the job thread joins it: the
 * stories of a queue are written as one XML file, which the shipped stylesheet turns into a PDF.
 */
class RenderTest {

	@TempDir
	File dir;

	/** Fetches the stories of queue SHOW.RUNDOWN of system NEWS into the data file. */
	File fetchStories() throws Exception {
		File queue = new File(this.dir, "inews/SHOW/RUNDOWN");
		queue.mkdirs();
		write(new File(queue, "001"), "<?xml version=\"1.0\"?><nsml><fields><f id=title>Fire & smoke</f></fields>"
				+ "<body><p>A fire broke out.</p></body></nsml>");
		write(new File(queue, "002"), "<nsml><fields><f id=title>Weather</f></fields><body><p>\u0645\u0631\u062d\u0628\u0627</body></nsml>");
		File conf = new File(this.dir, "inewsconf.xml");
		write(conf, "<inews><system name=\"NEWS\" directory=\"" + this.dir + "/inews\"/></inews>");
		INewsBuilder.getInstance().configure(conf);

		File data = new File(this.dir, "temp_job");
		PollingRenderThread.writeStoriesXml(
				INewsBuilder.getInstance().getINewsSystem("NEWS").getQueue("SHOW.RUNDOWN").getStories(), data);
		return data;
	}

	/** Transforms the data file as the job thread does, with an output path when one is given. */
	File render(File data, String outputPath) throws Exception {
		File output = new File(this.dir, "rundown.pdf");
		File lock = new File(this.dir, "rundown.pdf.lck");
		lock.createNewFile();
		TransformerFactory factory = TransformerFactory.newInstance();
		StylesheetCache stylesheets = new StylesheetCache("conf/stylesheets", null, factory, 0);
		InputStream in = new FileInputStream(data);
		TransformThread transform = new TransformThread(in, stylesheets.getTemplates("rundown.xsl"), output,
				factory, Logger.getLogger("test"), this.dir.toString(), lock);
		if (outputPath != null) {
			transform.setOutputPath(outputPath);
		}
		transform.start();
		transform.join();
		in.close();
		assertFalse(lock.exists());
		return output;
	}

	@Test
	void storiesOfAQueueRenderToPdf() throws Exception {
		File data = fetchStories();
		String xml = read(data);
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<NSMLRoot><nsml>"), xml);
		assertTrue(xml.indexOf("Fire &amp; smoke") < xml.indexOf("Weather"), xml);

		assertEquals("%PDF", read(render(data, null)).substring(0, 4));
	}

	@Test
	void outputPathReceivesTheFoResult() throws Exception {
		File fo = new File(this.dir, "rundown.fo");
		render(fetchStories(), fo.toString());
		String result = read(fo);
		assertTrue(result.contains("<fo:root"), result);
		assertTrue(result.contains("1. Fire &amp; smoke"), result);
		assertTrue(result.contains("<fo:block text-align=\"right\">\u0645\u0631\u062d\u0628\u0627"), result);
	}

	@Test
	void stylesheetOutsideTheFolderIsRefused() throws Exception {
		new File(this.dir, "sheets").mkdir();
		Files.copy(new File("conf/stylesheets/rundown.xsl").toPath(), new File(this.dir, "x.xsl").toPath());
		StylesheetCache stylesheets = new StylesheetCache(this.dir + "/sheets", null, TransformerFactory.newInstance(), 0);
		assertThrows(TransformerConfigurationException.class, () -> stylesheets.getTemplates("../x.xsl"));
	}

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
