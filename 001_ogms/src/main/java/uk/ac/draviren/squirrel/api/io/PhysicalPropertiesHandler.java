/*
 * Turns physicalpropertymeasurement elements from a SAX stream into PhysicalPropertyMeasurement
 * objects. Each one holds a name, a value kept as text, and an optional x/y location and zmin/zmax
 * depth range. A measurement is added as soon as its start tag is read, and getPhysicalProperties
 * returns the list that was built.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;

public class PhysicalPropertiesHandler extends DefaultHandler {

    private String currentElement;
    private ArrayList<PhysicalPropertyMeasurement> props = new ArrayList<PhysicalPropertyMeasurement>();

    public PhysicalPropertiesHandler() {
    }

    public ArrayList<PhysicalPropertyMeasurement> getPhysicalProperties() {
        return this.props;
    }

    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {

        this.currentElement = qName;
        if (this.currentElement.equalsIgnoreCase("physicalpropertymeasurement")) {

            String name = attributes.getValue("name");
            String value = attributes.getValue("value");
            // Name and value must be non-null and non-blank; otherwise the element is ignored.
            if (name != null && value != null && name.trim().length() > 0 && value.trim().length() > 0) {
                PhysicalPropertyMeasurement prop = new PhysicalPropertyMeasurement();
                prop.setName(name);
                prop.setValue(value);

                String x = attributes.getValue("x");
                String y = attributes.getValue("y");
                String zMin = attributes.getValue("zmin");
                String zMax = attributes.getValue("zmax");

                // Location is set only when both x and y are given. Because both are parsed before
                // either setter runs, a bad y leaves x unset too.
                if (x != null && y != null) {
                    try {
                        double xD = Double.parseDouble(x);
                        double yD = Double.parseDouble(y);
                        prop.setX(xD);
                        prop.setY(yD);
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // zmin and zmax are parsed separately, so one can be set without the other.
                if (zMin != null) {
                    try {
                        double zMinD = Double.parseDouble(zMin);
                        prop.setZMin(zMinD);
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (zMax != null) {
                    try {
                        double zMaxD = Double.parseDouble(zMax);
                        prop.setZMax(zMaxD);
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The measurement is added even if a coordinate failed to parse; that failure only
                // prints a stack trace.
                props.add(prop);
            }
            

        }
    }

    @Override
    public void endElement(String uri, String localName,
            String qName) throws SAXException {
    }
}
