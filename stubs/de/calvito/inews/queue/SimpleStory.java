/*
 * Stand-in for the iNEWS client library, with the iNEWS server replaced by a local folder of
 * queues.
 */
package de.calvito.inews.queue;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.XmlDeclaration;
import org.jsoup.parser.Parser;

/**
 * A story held as NSML text.
 */
public class SimpleStory implements IStory {

	/** The story in NSML. */
	String nsml = null;

	/** {@inheritDoc} */
	public final void setNSML(final String nsml) {
		this.nsml = nsml;
	}

	/**
	 * Makes well-formed XML of the NSML: attributes are quoted, unclosed tags closed and special
	 * characters escaped.
	 * 
	 * @return the story as XML without a declaration
	 * @throws StoryIOException
	 *             if no NSML was set
	 */
	public final String getXML() throws StoryIOException {
		if (this.nsml == null) {
			throw new StoryIOException("The story holds no NSML.");
		}
		Document document = Jsoup.parse(this.nsml, "", Parser.xmlParser());
		for (Node node : new ArrayList<Node>(document.childNodes())) {
			if (node instanceof XmlDeclaration || node instanceof DocumentType) {
				node.remove();
			}
		}
		document.outputSettings().prettyPrint(false).charset("UTF-8")
				.escapeMode(Entities.EscapeMode.xhtml)
				.syntax(Document.OutputSettings.Syntax.xml);
		return document.outerHtml();
	}
}
