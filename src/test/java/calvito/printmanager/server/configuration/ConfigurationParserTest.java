package calvito.printmanager.server.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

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
	void missingFileIsRefused() {
		assertThrows(ConfigurationException2.class, () -> ConfigurationParser.parse(new File("conf/missing.xml")));
	}
}
