/*
 * Collects OBJObject entries from OBJ elements in a SAX stream, each built from its path and given
 * its name. An entry is added to the list when its OBJ element ends, unless the current object
 * equals one already held.
 */
package uk.ac.draviren.squirrel.api.io;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.model.OBJObject;

/**
 * Handles SAX events for OBJ objects.
 */
public class OBJHandler extends DefaultHandler {


    //completed list of fully parsed objs
    private ArrayList<OBJObject> objs = new ArrayList<OBJObject>();
    private OBJObject currentObj;

    public OBJHandler() {
    }

    /**
     * Returns the list of parsed obj's.
     *
     * @return objs
     */
    public ArrayList<OBJObject> getOBJs() {
        return this.objs;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attributes)
            throws SAXException {
        // An object is created only if both name and path are present; otherwise currentObj keeps
        // its previous value.
        if (qName.equalsIgnoreCase("OBJ")) {
            String name = attributes.getValue("name");
            if (name != null) {
                String path = attributes.getValue("path");
                if (path != null) {
                    this.currentObj = new OBJObject(new File(path));
                    this.currentObj.setName(name);
                }
            }
        }
        // This runs for every start tag, so an object that is already listed is cleared here. An
        // OBJ without name or path then ends with currentObj null and is not added a second time.
        if (this.objs.contains(this.currentObj)) {
            this.currentObj = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equalsIgnoreCase("OBJ")) {
            //finished an obj, so add it to list
            if (this.currentObj != null) {
                this.objs.add(this.currentObj);
            }
        }
    }
}
