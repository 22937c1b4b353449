/*
 * A SAX handler that turns each trackstyle element into a TrackStyle and collects them for
 * getTrackStyles after parsing. startElement builds the style from the element's attributes, and
 * endElement adds it to the list. Elements with other names are ignored.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.porcupine.TrackStyle;

public class TrackStyleHandler extends DefaultHandler {

    /**
     * Style built at trackstyle start and kept until the matching end adds it to the list.
     */
    private TrackStyle currentTrackStyle;
    private List<TrackStyle> trackStyles = new ArrayList<TrackStyle>();

    public TrackStyleHandler() {
    }

    public List<TrackStyle> getTrackStyles() {
        return trackStyles;
    }

    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes)
            throws SAXException {
        // Matched case-insensitively against qName only.
        if (qName.equalsIgnoreCase("trackstyle")) {
            String name = attributes.getValue("name");
            String flippedDiagramStr = attributes.getValue("flippeddiagram");
            // Each of the four flags is true only for "true" in any case; absent or any other
            // value, such as "yes", gives false.
            boolean flippedDiagram = false;
            if (flippedDiagramStr != null && flippedDiagramStr.equalsIgnoreCase("true")) {
                flippedDiagram = true;
            }
            String logScaleStr = attributes.getValue("logscale");
            boolean logScale = false;
            if (logScaleStr != null && logScaleStr.equalsIgnoreCase("true")) {
                logScale = true;
            }
            String gridLinesVerticalStr = attributes.getValue("gridlinesvertical");
            boolean gridLinesVertical = false;
            if(gridLinesVerticalStr!=null && gridLinesVerticalStr.equalsIgnoreCase("true")){
                gridLinesVertical = true;
            }
            
            String gridLinesHorizontalStr = attributes.getValue("gridlineshorizontal");
            boolean gridLinesHorizontal = false;
            if(gridLinesHorizontalStr!=null && gridLinesHorizontalStr.equalsIgnoreCase("true")){
                gridLinesHorizontal = true;
            }

            currentTrackStyle = new TrackStyle();
            // The name is passed on as read and is null when the attribute is absent.
            currentTrackStyle.setStyleName(name);
            currentTrackStyle.setFlippedDiagram(flippedDiagram);
            currentTrackStyle.setLogScale(logScale);
            currentTrackStyle.setGridLinesVertical(gridLinesVertical);
            currentTrackStyle.setGridLinesHorizontal(gridLinesHorizontal);
        }
   }

    @Override
    public void endElement(String uri, String localName,
            String qName) throws SAXException {

        // A style is collected only when its element closes, so an unclosed trackstyle never
        // reaches the list.
        if (qName.equalsIgnoreCase("trackstyle")) {
            if (currentTrackStyle != null) {
                trackStyles.add(currentTrackStyle);
            }
        }
    }
}
