/*
 * Turns each PhysicalConstant element in a SAX stream into a PhysicalConstant with a name, numeric
 * value and optional description and units. Constants are added as soon as their start tag is
 * read. Nothing happens when elements end, and getConstants returns the list that was built.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.properties.PhysicalConstant;

public class PhysicalConstantsHandler extends DefaultHandler {
    
    private String currentElement;
    
    private List<PhysicalConstant> consts = new ArrayList<PhysicalConstant>();
    
    public PhysicalConstantsHandler() {
    }
    
    public List<PhysicalConstant> getConstants() {
        return this.consts;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        this.currentElement = qName;
        if (this.currentElement.equalsIgnoreCase("PhysicalConstant")) {
            String name = attributes.getValue("name");
            String value = attributes.getValue("value");
            // Elements without both name and value are skipped completely.
            if (name != null && value != null) {
                PhysicalConstant pc = new PhysicalConstant();
                pc.setName(name);
                // A value that does not parse stays NaN and is still stored. For example,
                // value="abc" gives a constant with value NaN, and an error message is printed.
                double valueD = Double.NaN;
                try {
                    valueD = Double.parseDouble(value);
                }
                catch (Exception e) {
                    System.err.println("Constant value is not a number");
                }
                pc.setValue(valueD);
                
                String description = attributes.getValue("description");
                if (description != null) {
                    pc.setDescription(description);
                }
                
                String units = attributes.getValue("units");
                if (units != null) {
                    pc.setUnits(units);
                }
                
                consts.add(pc);
            }
        }
    }

    /**
     * No work is needed here because each constant is complete at its start tag.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    }
}
