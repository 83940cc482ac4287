/*
 * Gives Xml.parse a namespace-aware reader that delivers its events straight to the caller's
 * ContentHandler.
 */
package info.jalvorix.servigestion.smart;

import android.util.Xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Robolectric has no native Expat behind android.util.Xml.parse: the JDK's SAX parser stands in.
 */
@Implements(Xml.class)
public class XmlParseShadow {

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		InputSource source = new InputSource(in);
		// Xml.Encoding names use underscores, so UTF_8 becomes UTF-8 and ISO_8859_1 becomes
		// ISO-8859-1, the charset names that InputSource takes.
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
