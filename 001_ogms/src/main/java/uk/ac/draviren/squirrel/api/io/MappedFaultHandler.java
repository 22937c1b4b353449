/*
 * Builds MappedFault objects from SAX events for an XML document, reading fault settings from each
 * mappedfault start tag and adding child coordinate and alternateidentifier elements to the fault
 * most recently started. Each fault is appended to the list when its closing tag arrives, and
 * getMappedFaults returns that list once parsing ends. Child elements assume an enclosing
 * mappedfault has already started.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.MappedFaultCoord;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.metadata.CheckoutInfo;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

public class MappedFaultHandler extends DefaultHandler {

    /**
     * Created only when the first mappedfault element ends, so it stays null for a document that
     * has none.
     */
    private ArrayList<MappedFault> faults = null;
    private MappedFault currentFault = null;
    private String currentElement;

    public MappedFaultHandler() {
    }

    public ArrayList<MappedFault> getMappedFaults() {
        return this.faults;
    }

    @Override
    public void startElement(String uri, java.lang.String localName,
            java.lang.String qName, Attributes attributes) throws SAXException {

        this.currentElement = qName;
        if (this.currentElement.equalsIgnoreCase("mappedfault")) {
            this.currentFault = new MappedFault();
            String aCroplineName = attributes.getValue("name");
            this.currentFault.setName(aCroplineName);
            String isSubsurface = attributes.getValue("subsurface");
            // Only a case-insensitive "TRUE" changes the fault; a missing or other value leaves
            // the MappedFault default surface setting alone.
            if (isSubsurface != null) {
                if (isSubsurface.equalsIgnoreCase("TRUE")) {
                    this.currentFault.setAtSurface(false);
                }
            }
            String modified = attributes.getValue("modified");
            if (modified != null) {
                if (modified.equalsIgnoreCase("true")) {
                    this.currentFault.getGeoObjectModifications().setModified(true);
                }
            }
            String checkedOutBy = attributes.getValue("checked_out");
            if (checkedOutBy != null) {
                CheckoutInfo coi = new CheckoutInfo();
                coi.setUserID(checkedOutBy);
                this.currentFault.setCheckoutInfo(coi);
            }

            String aGoid = attributes.getValue("goid");
            String aVersion = attributes.getValue("version");
            // Both attributes must be present. If either fails to parse, the exception is
            // swallowed before setUid runs, so the identifier is either fully set or left
            // untouched.
            if ((aGoid != null) && (aVersion != null)) {
                try {
                    long goidL = Long.parseLong(aGoid);
                    long versionL = Long.parseLong(aVersion);
                    this.currentFault.getGeoObjectIdentifier().setUid(goidL);
                    this.currentFault.getGeoObjectIdentifier().setVersionNumber(versionL);
                    // A version of zero with a non-negative goid marks a stored fault as deleted.
                    // For example, goid="42" version="0" is flagged, but goid="-1" version="0" is
                    // not.
                    if (versionL == 0 && goidL > -1) {
                        this.currentFault.getGeoObjectModifications().setDeleted(true);
                        this.currentFault.setDeletedInDatastore(true);
                    }
                } catch (Exception e) {
                }
            }

            String fid = attributes.getValue("fid");
            if (fid != null) {
                this.currentFault.setFeatureID(fid);
            }

            String mid = attributes.getValue("mid");
            if (mid != null) {
                this.currentFault.setMetadataID(mid);
            }

        } else if (this.currentElement.equalsIgnoreCase("coordinate")) {

            String aCoordX = attributes.getValue("x");
            String aCoordY = attributes.getValue("y");
            // A missing or non-numeric x or y makes parseDouble throw, which stops the parse
            // because it is not caught here.
            double xDbl = Double.parseDouble(aCoordX);
            double yDbl = Double.parseDouble(aCoordY);

            MappedFaultCoord mfc = new MappedFaultCoord(xDbl, yDbl);

            String snap = attributes.getValue("snap");
            // The trimmed value "FAULT" in any case snaps to a fault. Any other value is passed,
            // trimmed, as the name of a cropline to snap to.
            if (snap != null) {
                if (snap.trim().equalsIgnoreCase("FAULT")) {
                    VertexSnapper.snapToFault(mfc);
                } else {
                    VertexSnapper.snapToCropline(mfc, snap.trim());
                }
            }

            this.currentFault.addCoordinate(mfc);
            // Every coordinate read marks the fault as modified, whatever its own modified
            // attribute said.
            this.currentFault.getGeoObjectModifications().setModified(true);

        } else if (this.currentElement.equalsIgnoreCase("alternateidentifier")){

            String nameStr = attributes.getValue("name");
            String valueStr = attributes.getValue("value");
            String srcStr = attributes.getValue("source");

            // The identifier is kept only if both name and value are non-blank; source is
            // optional.
            if (nameStr != null && nameStr.trim().length() > 0 && valueStr != null && valueStr.trim().length() > 0 ) {
                IdentityAttribute iAttr = new IdentityAttribute(nameStr, valueStr);
                if (srcStr != null && srcStr.trim().length() > 0 ) {
                    iAttr.setSource(srcStr);
                }
                this.currentFault.getGeoObjectIdentifier().addAdditionalIdentityAttribute(iAttr);
            }

        }

    }

    /**
     * Ends an element, sets the current element to an empty string. If a
     * mapped fault object is finished adds the mapped fault object to the list.
     */
    @Override
    public void endElement(String uri, java.lang.String localName,
            java.lang.String qName) throws SAXException {

        // currentElement is assigned again at the start of every element, so this value is not
        // read before it is replaced.
        this.currentElement = "";

        if (qName.equalsIgnoreCase("mappedfault")) {
            if (this.faults == null) {
                this.faults = new ArrayList<MappedFault>();
            }
            this.faults.add(this.currentFault);
        }

    }
}
