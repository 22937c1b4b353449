package ogms.plugins;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads the plugins described in a plugin descriptor (goml) stream with {@link PluginHandler}.
 */
public class PluginXMLReader {

	/**
	 * Returns the plugins in document order.
	 */
	public static List<Plugin> readPlugins(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		PluginHandler handler = new PluginHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(is, handler);
		return handler.getConstants();
	}
}
