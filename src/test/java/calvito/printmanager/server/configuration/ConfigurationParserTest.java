package calvito.printmanager.server.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading the server's settings.
 */
class ConfigurationParserTest {

	@Test
	void shippedSettingsAreRead() throws Exception {
		ServerConfiguration config = ConfigurationParser.parse(new File("conf/conf.xml"));
		assertEquals("conf/stylesheets", config.getStylesheetDirectory());
		assertEquals("work/request", config.getRequestDirectory());
		assertEquals("work/output", config.getOutputDirectory());
		assertEquals("work/status", config.getStatusDirectory());
		assertEquals("work/temp", config.getWorkingDirectory());
		assertEquals("work/printserver.log", config.getLogFile());
	}

	@Test
	void textIsReadWhole(@TempDir File dir) throws Exception {
		File file = new File(dir, "conf.xml");
		Files.write(file.toPath(), ("<configuration><stylesheets></stylesheets>"
				+ "<requestDirectory>work/a&amp;b</requestDirectory></configuration>").getBytes("UTF-8"));
		assertEquals("work/a&b", ConfigurationParser.parse(file).getRequestDirectory());
	}

	@Test
	void missingFileIsRefused() {
		assertThrows(ConfigurationException.class, () -> ConfigurationParser.parse(new File("conf/missing.xml")));
	}
}
