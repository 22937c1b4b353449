package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.metadata.AuditTrail;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;

/**
 * Handles SAX events for metadata records.
 */
public class MetadataHandler extends DefaultHandler {

    /**
     * Current metadata record being parsed.
     */
    private MetadataRecord currentRecord;
    /**
     * This is the entry most recently started. It stays set after its end tag until the next
     * metadataentry replaces it.
     */
    private MetadataEntry currentEntry;

    //completed list of fully parsed metadata records
    private List<MetadataRecord> records = new ArrayList<MetadataRecord>();

    public MetadataHandler() {
    }

    /**
     * Returns the list of parsed metadata records.
     *
     * @return records
     */
    public List<MetadataRecord> getRecords() {
        return this.records;
    }

    /**
     * Parses a new element which is expected to be the root element of a
     * metadata record or a metadata entry and creates either a new
     * MetadataRecord or MetadataEntry instance.
     *
     * @param namespaceURI
     * @param localName The namespace-local name if namespace processing is
     * enabled, or the empty string if namespace processing is not enabled
     * @param qName - The qualified name (document specific) or null if
     * namespace processing is not being performed
     * @param attributes The specified or defaulted attributes. A closed
     * interface giving access to a list of attributes
     * @throws SAXException
     */
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attributes)
            throws SAXException {

        if (qName.equalsIgnoreCase("metadatarecord")) {

            String creator = attributes.getValue("creator");
            String timestamp = attributes.getValue("timestamp");
            AuditTrail at = null;

            // An audit trail is built only when both creator and timestamp are present. A
            // timestamp that is not a whole number falls back to the current time, so "abc"
            // records the moment of parsing. Without both attributes the trail is null.
            if (creator != null && timestamp != null) {
                long time = System.currentTimeMillis();
                try {
                    time = Long.parseLong(timestamp.trim());
                } catch (Exception e) {
                    System.err.println("Metadata Record timestamp recorded in file cannot be resolved to a usable number");
                }

                at = new AuditTrail(creator, time);
            }

            String mid = attributes.getValue("mid");
            // mid may be null. Such a record is still created here but is dropped at its end tag.
            this.currentRecord = new MetadataRecord(mid, at);
            this.currentRecord.setComment(attributes.getValue("comment"));

        } else if (qName.equalsIgnoreCase("metadataentry")) {

            String creator = attributes.getValue("creator");
            String timestamp = attributes.getValue("timestamp");
            AuditTrail at = null;

            if (creator != null && timestamp != null) {
                long time = System.currentTimeMillis();
                try {
                    time = Long.parseLong(timestamp.trim());
                } catch (Exception e) {
                    System.err.println("Metadata Entry timestamp recorded in file cannot be resolved to a usable number");
                }

                at = new AuditTrail(creator, time);
            }

            // Each entry attribute is optional, and an absent one leaves the entry's default.
            this.currentEntry = new MetadataEntry(at);

            String citationid = attributes.getValue("citationid");
            if (citationid != null) {
                this.currentEntry.setReference(citationid);
            }

            String meDescription = attributes.getValue("description");
            if (meDescription != null) {
                this.currentEntry.setDescription(meDescription);
            }

            String meName = attributes.getValue("name");
            if (meName != null) {
                this.currentEntry.setName(meName);
            }

            String meValue = attributes.getValue("value");
            if (meValue != null) {
                this.currentEntry.setValue(meValue);
            }

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if (qName.equalsIgnoreCase("metadatarecord")) {
            //finished a record, so put it in the list
            if (this.currentRecord != null && this.currentRecord.getMetadataID() != null) {
                this.records.add(this.currentRecord);
                System.out.println("Read metadata record with " + this.currentRecord.getEntryCount() + " entries");
            }
        } else if (qName.equalsIgnoreCase("metadataentry")) {
            // An entry joins whichever record is current when the entry closes. currentRecord is
            // never cleared, so an entry appearing after a record has ended is added to that last
            // record. Entries before any record are ignored.
            if (this.currentRecord != null && this.currentEntry != null) {
                this.currentRecord.addEntry(this.currentEntry);
            }
        }
    }
}
