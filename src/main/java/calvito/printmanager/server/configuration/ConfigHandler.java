/*
 * Turns the SAX events of a configuration document into setter calls on the ServerConfiguration
 * passed in. For each recognized element, startElement clears the shared text field, characters
 * gathers the element's text into it, and endElement hands the gathered string to the matching
 * setter. The three callbacks therefore rely on the parser calling them in document order. The log
 * file is the one setting read from an attribute instead of from element text.
 */
package calvito.printmanager.server.configuration;

import java.nio.CharBuffer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ConfigHandler extends DefaultHandler {
    /**
     * Receives every setter call; this is the same object ConfigurationParser returns once parsing
     * ends.
     */
    ServerConfiguration config = null;

    /**
     * Text gathered since the last recognized start tag; it stays null until characters runs, so
     * an empty element passes null to its setter.
     */
    String text = null;

    ConfigEntry entry;

    String currentName;

    public ConfigHandler(ServerConfiguration config) {
        super();
        this.config = config;
    }

    @Override
	public final void startElement(String namespaceUri, String localName,
            String qName, Attributes attributes) throws SAXException {
        // Clearing here keeps whitespace and text from earlier elements out of the value that
        // endElement reads.
        if (localName.equals("stylesheets")) {
            this.text = null;
        } else if (localName.equals("stylesheetDirectory")) {
            this.text = null;
        } else if (localName.equals("precompiledDirectory")) {
            this.text = null;
        } else if (localName.equals("requestDirectory")) {
            this.text = null;
        } else if (localName.equals("outputDirectory")) {
            this.text = null;
        } else if (localName.equals("statusDirectory")) {
            this.text = null;
        } else if (localName.equals("workingDirectory")) {
            this.text = null;
        } else if (localName.equals("iNews_system")) {
            String name = attributes.getValue("name");
            if (name != null) // atttribute given
            {
                name.toString();
            }
        } else if (localName.equals("logfile")) {
            // Taken from the name attribute at the start tag; when that attribute is missing, the
            // log file is set to null.
            String logfile = attributes.getValue("name");
            this.config.setLogFile(logfile);
        }
    }

    @Override
	public final void endElement(String namespaceUri, String localName,
            String qName) throws SAXException {
        // Example: <stylesheets>3</stylesheets> sets the count to 3, while text such as "three",
        // or a number with surrounding whitespace, makes parseInt fail and sets the count to 0.
        if (localName.equals("stylesheets")) {
            int count = 0;
            try {
                // An element with no text leaves this null, which parseInt refuses like any other
                // text that is not a number.
                count = Integer.parseInt(this.text);
            } catch (NumberFormatException ex) {
            }
            this.config.setStylesheetCount(count);
        } else if (localName.equals("stylesheetDirectory")) {
            this.config.setStylesheetDirectory(this.text);
        } else if (localName.equals("precompiledDirectory")) {
            this.config.setPrecompiledDirectory(this.text);
        } else if (localName.equals("requestDirectory")) {
            this.config.setRequestDirectory(this.text);
        } else if (localName.equals("outputDirectory")) {
            this.config.setOutputDirectory(this.text);
        } else if (localName.equals("statusDirectory")) {
            this.config.setStatusDirectory(this.text);
        } else if (localName.equals("workingDirectory")) {
            this.config.setWorkingDirectory(this.text);
        }
    }

    @Override
	public final void characters(char[] chars, int start, int length)
            throws SAXException {
        CharBuffer buffer = CharBuffer.wrap(chars, start, length);
        // The parser may split an element's text across several calls; the pieces are joined.
        this.text = this.text == null ? buffer.toString() : this.text + buffer;
    }
}
