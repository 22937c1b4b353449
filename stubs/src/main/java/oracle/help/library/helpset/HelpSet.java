// Stand-in for oracle.help.library.helpset.HelpSet (Oracle Help for Java, not served by any
// registry here): the constructor the project calls, and what the stand-in viewer reads.
package oracle.help.library.helpset;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A helpset read from its .hs file: the title, the home topic and the topic pages listed by the
 * map files the helpset names (&lt;maps&gt;&lt;homeID/&gt;&lt;mapref location=""/&gt;&lt;/maps&gt;,
 * each map holding &lt;mapID target="" url=""/&gt; entries).
 */
public class HelpSet {

    private String title;
    private String homeID;
    private final Map<String, URL> topics = new LinkedHashMap<String, URL>();

    public HelpSet(URL url) throws HelpSetParseException {
        try {
            Document hs = parse(url);
            title = text(hs, "title");
            homeID = text(hs, "homeID");
            NodeList maprefs = hs.getElementsByTagName("mapref");
            for (int i = 0; i < maprefs.getLength(); i++) {
                URL mapURL = new URL(url, ((Element) maprefs.item(i)).getAttribute("location"));
                NodeList ids = parse(mapURL).getElementsByTagName("mapID");
                for (int j = 0; j < ids.getLength(); j++) {
                    Element id = (Element) ids.item(j);
                    topics.put(id.getAttribute("target"), new URL(mapURL, id.getAttribute("url")));
                }
            }
        } catch (Exception e) {
            throw new HelpSetParseException("Cannot read helpset " + url, e);
        }
    }

    public String getTitle() {
        return title;
    }

    /** Topic IDs and their pages, in map order. */
    public Map<String, URL> getTopics() {
        return topics;
    }

    /** The page of the home topic, else the first page of the map; null when the map is empty. */
    public URL getHomePage() {
        URL home = homeID == null ? null : topics.get(homeID);
        return home != null || topics.isEmpty() ? home : topics.values().iterator().next();
    }

    private static Document parse(URL url) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(url.toString());
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
