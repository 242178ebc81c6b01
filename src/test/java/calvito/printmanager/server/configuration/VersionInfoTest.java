package calvito.printmanager.server.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The version string made from the build information.
 */
class VersionInfoTest {

	@Test
	void tagIsTakenToTheEndOfTheUrl() {
		VersionInfo.properties = new Properties();
		try {
			VersionInfo.properties.setProperty("revurl", "svn://host/PrintManager/tags/2.1");
			VersionInfo.properties.setProperty("revision", "7");
			assertEquals("2.1 rev. 7", VersionInfo.getVersionString());
		} finally {
			VersionInfo.properties = null;
		}
	}
}
