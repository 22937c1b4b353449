/*
 * Collects BasicReference objects from reference elements in a SAX stream. Each one is built from
 * its id, optional description, type and path, and is added to the list when its element ends.
 * getReferences sorts that list by description before returning it.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;

/**
 * Handles SAX events for ref objects.
 */
public class ReferenceHandler extends DefaultHandler {

    private BasicReference currentObj;
    //completed list of fully parsed refs
    private List<BasicReference> refs = new ArrayList<BasicReference>();

    public ReferenceHandler() {
    }

    /**
     * Returns the list of parsed references.
     *
     * @return refs
     */
    public List<BasicReference> getReferences() {
        // Descriptions are compared in upper case, so the order ignores letter case. For example,
        // "alpha" sorts before "Beta".
        Comparator<BasicReference> c = new Comparator<BasicReference>() {

            @Override
            public int compare(BasicReference p1, BasicReference p2) {
                return p1.getDescription().toUpperCase().compareTo(p2.getDescription().toUpperCase());
            }
        };
        // The stored list is sorted in place on every call, so the caller receives that same list,
        // now sorted.
        Collections.sort(this.refs, c);
        return this.refs;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attributes)
            throws SAXException {
        if (qName.equalsIgnoreCase("reference")) {
            String id = attributes.getValue("id");
            // A reference is created even when the id attribute is missing.
            this.currentObj = new BasicReference(id);
            String name = attributes.getValue("description");
            if (name != null) {
                this.currentObj.setDescription(name);
            }
            String type = attributes.getValue("type");
            if (type != null) {
                this.currentObj.setType(type);
            }
            String path = attributes.getValue("path");
            if (path != null) {
                this.currentObj.setPath(path);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // currentObj is not cleared after it is added, so the field still refers to the last
        // reference read.
        if (qName.equalsIgnoreCase("reference")) {
            //finished a reference, so add it to list
            if (this.currentObj != null) {
                this.refs.add(this.currentObj);
            }
        }
    }
}
