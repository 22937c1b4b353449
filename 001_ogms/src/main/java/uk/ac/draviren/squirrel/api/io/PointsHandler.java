/*
 * Builds MapPointLayer objects from a SAX stream. Each PointLayer starts a new layer, each
 * MapPoint adds a point with optional x, y and z to the current layer, and attribute or
 * flexiattribute elements attach name/value pairs. The current layer and point are shared between
 * start events and cleared when the layer ends, and getLayers returns every layer read.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class PointsHandler extends DefaultHandler {

    private List<MapPointLayer> layers = new ArrayList<MapPointLayer>();

    private MapPointLayer currentLayer = null;

    private MapPoint currentPoint = null;

    public PointsHandler() {
    }

    public List<MapPointLayer> getLayers() {
        return this.layers;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {

        if (qName.equalsIgnoreCase("attribute") || qName.equalsIgnoreCase("flexiattribute")) {

            String nameStr = attributes.getValue("name");
            String valueStr = attributes.getValue("value");

            if (nameStr != null && nameStr.trim().length() > 0 && valueStr != null && valueStr.trim().length() > 0) {
                AuxiliaryAttribute attr = new AuxiliaryAttribute(nameStr, valueStr);
                // Attributes go to the current point if there is one, otherwise to the layer.
                // currentPoint is cleared only when the layer ends, so layer attributes must come
                // before the layer's first MapPoint.
                if (this.currentPoint != null) {
                    this.currentPoint.getAuxiliaryAttributes().setAuxiliaryAttribute(attr);
                } else if (this.currentLayer != null) {
                    this.currentLayer.getAuxiliaryAttributes().setAuxiliaryAttribute(attr);
                }
            }

        } else if (qName.equalsIgnoreCase("PointLayer")) {
            System.out.println("Starting to read a point layer...........");
            this.currentLayer = MapPointLayer.newInstance();
            // The layer is listed as soon as it starts, so the list holds it even before its
            // points are read.
            this.layers.add(this.currentLayer);

        } else if (qName.equalsIgnoreCase("MapPoint")) {
            this.currentPoint = new MapPoint();
            // A MapPoint must sit inside a PointLayer; otherwise currentLayer is null and this
            // call throws.
            this.currentLayer.addMapPoint(this.currentPoint);

            String x = attributes.getValue("x");
            String y = attributes.getValue("y");
            String z = attributes.getValue("z");

            if (x != null) {
                // Double.valueOf throws NumberFormatException on text that is not a number, and
                // that ends the parse.
                this.currentPoint.setX(Double.valueOf(x));
            }
            if (y != null) {
                this.currentPoint.setY(Double.valueOf(y));
            }
            if (z != null) {
                this.currentPoint.setZ(Double.valueOf(z));
            }
        }
    }

    /**
     * Ends an element. If a point layer is finished clears the current layer
     * and point.
     */
    @Override
    public void endElement(String namespaceURI,
            String localName,
            String qName) throws SAXException {

        if (qName.equalsIgnoreCase("PointLayer")) {
            this.currentLayer = null;
            this.currentPoint = null;
        }
    }
}
