/*
 * Builds a ServerConfiguration from an XML file. It creates a SAX reader, attaches a ConfigHandler
 * bound to a new configuration, asks for validation and parses. The configuration is returned only
 * after the whole document has been parsed, and every failure reaches the caller as a
 * ConfigurationException.
 */
package calvito.printmanager.server.configuration;

import java.io.File;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public final class ConfigurationParser {

    public static ServerConfiguration parse(File file)
            throws ConfigurationException {
        if (file == null) {
            throw new ConfigurationException("No configuration file given.");
        }

        XMLReader parser = null;
        try {
            parser = XMLReaderFactory.createXMLReader();
        } catch (SAXException ex) {
            throw new ConfigurationException(
                    "Cannot create XML reader for parsing the configuration file.",
                    ex);
        }

        ServerConfiguration config = new ServerConfiguration();

        ConfigHandler configHandler = new ConfigHandler(config);
        parser.setContentHandler(configHandler);

        try {
            // Validation is requested but not required: a reader that does not recognize or
            // support the feature still parses, just without validating.
            parser.setFeature("http://xml.org/sax/features/validation", true);
        } catch (SAXNotRecognizedException ex) {
            ; // TODO log
        } catch (SAXNotSupportedException ex1) {
            ; // TODO log
        }

        // The file's path string serves as the system identifier, so the parser itself opens the
        // file from that path.
        InputSource input = new InputSource(file.toString());
        try {
            // Both I/O and XML errors are wrapped in ConfigurationException with the same
            // message.
            parser.parse(input);
        } catch (IOException ex) {
            throw new ConfigurationException(
                    "An exception occured while parsing the configuration.", ex);
        } catch (SAXException ex) {
            throw new ConfigurationException(
                    "An exception occured while parsing the configuration.", ex);
        }
        return config;
    }
}
