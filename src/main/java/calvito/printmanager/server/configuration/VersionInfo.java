/*
 * Reports which build is running, reading a version.txt properties resource at the root of the
 * class path. loadProperties loads the resource once and keeps it in a static field.
 * getVersionString turns its revision URL and revision number into text made of a tag name or
 * TRUNK, followed by " rev. " and the number.
 */
package calvito.printmanager.server.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionInfo {

    static String cache = null;

    static Properties properties = null;

    static final String REVISION_KEY = "revision";

    static final String REVDATE_KEY = "revdate";

    static final String REVURL_KEY = "revurl";

    static final String REVRANGE_KEY = "revrange";

    static final String CURTIME_KEY = "curtime";

    static final String MODS_KEY = "mods";

    static final String MIXED_KEY = "mixed";

    private static Properties loadProperties() {
        // A missing or unreadable resource leaves the field null, so every later call tries to
        // load it again.
        if (VersionInfo.properties == null) {
            InputStream in = VersionInfo.class
                    .getResourceAsStream("/version.txt");
            if (in == null) {
                return null;
            }
            VersionInfo.properties = new Properties();
            try {
                VersionInfo.properties.load(in);
            } catch (IOException ex) {
                // Dropping the partly loaded table makes a failed load look the same as a missing
                // resource to callers.
                VersionInfo.properties = null;
                return null;
            } finally {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return VersionInfo.properties;
    }

    /**
     * Returns a user readable version string indicating the current version of
     * the installed program.
     */
    public static String getVersionString() {
        String vers = "";

        if (VersionInfo.loadProperties() == null) {
            return "No version information available.";
        }

        // A URL containing /PrintManager/tags/ yields the tag name up to the next slash or the end;
        // any other URL is reported as TRUNK.
        Object link = VersionInfo.loadProperties().get(REVURL_KEY);
        if (link != null) {
            int tagPos;
            if ((tagPos = link.toString().indexOf(
                    "/PrintManager/tags/")) == -1) {
                vers += "TRUNK"; // tag/branch
            } else {
                // 19 is the length of "/PrintManager/tags/", so tagPos now points at the first
                // character of the tag name. Example: a URL ending in
                // /PrintManager/tags/stable/src gives "stable".
                tagPos += 19;
                int tagEnd = link.toString().indexOf("/", tagPos);
                vers += link.toString().substring(tagPos,
                        tagEnd == -1 ? link.toString().length() : tagEnd);
            }
        }

        Object revision = VersionInfo.loadProperties().get(REVISION_KEY);
        if (revision != null) {
            vers += " rev. ";
            vers += revision.toString();
        }
        return vers;
    }
}
