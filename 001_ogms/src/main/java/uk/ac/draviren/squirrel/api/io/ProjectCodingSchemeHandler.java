/*
 * Adds codes from drawingcode elements to the project LayerScheme kept in RockCodeLibrary. It then
 * sets colours from legendcode elements on entries that already exist. The handler changes that
 * scheme directly rather than building a separate result.
 */
package uk.ac.draviren.squirrel.api.io;

import java.awt.Color;

import ogms.api.reference.Dictionary;
import ogms.api.stratigraphy.LayerEntry;
import ogms.api.stratigraphy.LayerScheme;
import ogms.api.stratigraphy.RockCodeLibrary;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectCodingSchemeHandler extends DefaultHandler {

    private LayerScheme projectScheme;
    private String currentElement;

    public ProjectCodingSchemeHandler() {
        // Holds the scheme returned by RockCodeLibrary, so codes added during parsing go into that
        // scheme.
        this.projectScheme = RockCodeLibrary.getProjectLayerScheme();
    }

    public Dictionary getDictionary() {
        // Always returns null; parse results are stored in the project layer scheme instead.
        return null;
    }

    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {

        this.currentElement = qName;
        if (this.currentElement.equalsIgnoreCase("drawingcode")) {
            String name = attributes.getValue("name");
            if (name != null && name.trim().length() > 0 ) {
                this.projectScheme.addCode(name);
            }
        } else if (this.currentElement.equalsIgnoreCase("legendcode")) {
            String name = attributes.getValue("name");
            String colour = attributes.getValue("colour");
            if (name != null && name.trim().length() > 0 && colour != null && colour.trim().length() > 0) {
                // A legend colour is applied only to a code already in the scheme, so its
                // drawingcode must come earlier in the document.
                LayerEntry entry = this.projectScheme.getEntryByCode(name);
                if (entry != null) {
                    try {
                        // The colour must be given as "r,g,b", for example "255,0,0". Fewer than
                        // three parts, a non-integer part, or a value outside 0 to 255 makes a
                        // call throw here, and an error message is printed.
                        String[] values = colour.split(",");
                        Color c = new Color(Integer.valueOf(values[0]), Integer.valueOf(values[1]), Integer.valueOf(values[2]));
                        entry.setColour(c);
                    } catch (Exception e) {
                        System.err.println("Bad colour value in x.coding_scheme.goml");
                    }
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName,
            String qName) throws SAXException {
    }
}
