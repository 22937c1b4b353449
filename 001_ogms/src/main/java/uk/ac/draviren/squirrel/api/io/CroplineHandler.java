package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.metadata.CheckoutInfo;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;

//TODO: REFACTOR: the main problem with this is that it's a SAX parser, which is more brittle (and amy involve more code) than using a Document parser.
//TODO: REFACTOR: also duplicates a lot of code in other DefaultHandlers 
//TODO: REFACTOR: should not overload Cropline with so many file I/O-related fields, esp diff boolean fields
/**
 * The parser that loads Croplines from an XML file.
 */
public class CroplineHandler extends DefaultHandler {

	//TODO: these stateful fields might need atomic variables?
	private ArrayList<Cropline> croplines = null;
	private Cropline currentCropline = null;
	private String currentElement;
    
	/**
	 * Creates a new instance of CroplineHandler
	 */
	public CroplineHandler() {
	}
    
	/**
	 * Returns null until the first cropline end tag, because the list is created lazily there.
	 */
	public ArrayList<Cropline> getCroplines() {
		return croplines;
	}
    
	//TODO: this should validate XML, too
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = qName;
        
		// Each cropline start tag replaces currentCropline with a fresh object. Tag names match
		// case-insensitively.
		if (currentElement.equalsIgnoreCase("cropline")) {
			currentCropline = new Cropline();

			//Cropline name is stored against 'name' attribute in the @cropline tag
			String aCroplineName = attributes.getValue("name");
			// The 'name' attribute is stored as the rock code. The cropline's own name comes from
			// the goid below.
			currentCropline.setRockCode(aCroplineName);

			//Cropline side is stored against 'attr_side' attribute in the @cropline tag
			String aCroplineSide = attributes.getValue("attr_side");
			// With no attr_side the side keeps Cropline's default. The match is case-sensitive, so
			// "left" gives UNDEFINED.
			if (aCroplineSide != null) {
				switch(aCroplineSide) {
					case "LEFT":
					currentCropline.setSideAttribute(SideAttribute.LEFT);
					break;
					case "RIGHT":
					currentCropline.setSideAttribute(SideAttribute.RIGHT);
					break;
					case "BOTH":
					currentCropline.setSideAttribute(SideAttribute.BOTH);
					break;
					default:
					currentCropline.setSideAttribute(SideAttribute.UNDEFINED);
					break;
				}
			}

			//...is this cropline for crop along a fault, stored against the 'fault_crop' attribute in the @cropline tag
			String faultCrop = attributes.getValue("fault_crop");
			if (faultCrop != null) {
				// Only "true", in any case, sets the flag. Any other value leaves the default in
				// place.
				if (faultCrop.equalsIgnoreCase(("true"))) {
					currentCropline.setFaultCrop(true);
				}
			}

			//TODO: magic strings should be consts
			String modified = attributes.getValue("modified");
			if (modified != null) {
				if (modified.equalsIgnoreCase(("true"))) {
					currentCropline.getGeoObjectModifications().setModified(true);
				}  
			}  

			//checked out: needs to track the user who checked it out
			String checkedOutBy = attributes.getValue("checked_out");
			// The attribute's value is kept as the checking-out user's ID.
			if (checkedOutBy != null) {
				CheckoutInfo coi = new CheckoutInfo();
				coi.setUserID(checkedOutBy);
				currentCropline.setCheckoutInfo(coi);
			}
            
			//...does it have a goid?
			String aGoid = attributes.getValue("goid");
			String aVersion = attributes.getValue("version");
			// Both goid and version must be present. Both are parsed before either is stored, so
			// one unparsable value leaves the identifier unchanged.
			if (aGoid != null && aVersion != null) {
				try {
					long goidL = Long.parseLong(aGoid);
					long versionL = Long.parseLong(aVersion);

					currentCropline.getGeoObjectIdentifier().setUid(goidL);
					currentCropline.getGeoObjectIdentifier().setVersionNumber(versionL);

					// Version 0 with a goid of 0 or more marks the cropline as deleted, both in
					// its modifications and in the datastore flag. For example, goid 42 with
					// version 0 is deleted, but goid -1 with version 0 is not.
					if (versionL == 0 && goidL > -1) {
						currentCropline.getGeoObjectModifications().setDeleted(true);
						currentCropline.setDeletedInDatastore(true);

					}

					// A goid of -1 leaves the name untouched. Any other goid becomes the name as
					// text, e.g. 42 gives "42".
					if (goidL != -1) {
						currentCropline.setName(Long.toString(goidL));
					}
				} catch (Exception e) {
				}
			}   

			//NOTE: this captures any fid (feature id) value which could exist
			String fid = attributes.getValue("fid");
			if (fid != null) {
				currentCropline.setFeatureID(fid);
			}

			//NOTE: this puts any mid (metadata id) value in any existing here
			String mid = attributes.getValue("mid");
			if (mid != null) {
				currentCropline.setMetadataID(mid);
			}            
			//TODO: NB: there is code in this class to process other tags, besides 'cropline'
			//   - this code should all be factored out into respective handler-classes.
		} else if (currentElement.equalsIgnoreCase("coordinate")) {
			// x and y are required; Double.parseDouble throws on a missing or non-numeric value,
			// and the exception leaves the parser.
			String aCoordX = attributes.getValue("x");
			String aCoordY = attributes.getValue("y");
			String snap = attributes.getValue("snap");
			String join = attributes.getValue("join");
                        
			CroplineCoord cc = new CroplineCoord(Double.parseDouble(aCoordX), Double.parseDouble(aCoordY));
            
			// A trimmed snap value of "FAULT" in any case snaps to a fault. Any other value is
			// taken as the cropline to snap to. Snapping runs before joining.
			if (snap != null) {
				if (snap.trim().equalsIgnoreCase("FAULT")) {
					VertexSnapper.snapToFault(cc);
				} else {
					VertexSnapper.snapToCropline(cc, snap.trim());
				}
			}
            
			if (join != null) {
				VertexSnapper.joinToCropline(cc, join.trim());
			}                    
            
			//...add cropline coord to cropline
			if (currentCropline != null) {
				// A coordinate that comes before any cropline is still snapped and joined, but it
				// is not kept.
				currentCropline.addCoordinate(cc);
			}
		} else if (currentElement.equalsIgnoreCase("alternateidentifier")) {

			String nameStr = attributes.getValue("name");
			String valueStr = attributes.getValue("value");
			String srcStr = attributes.getValue("source");
			    
			// An alternate identifier is kept only when both its name and value are non-blank. The
			// source is optional.
			if (nameStr != null && nameStr.trim().length() > 0 && valueStr != null && valueStr.trim().length() > 0) {
				IdentityAttribute iAttr = new IdentityAttribute(nameStr, valueStr);
				if (srcStr != null && srcStr.trim().length() > 0) {
					iAttr.setSource(srcStr);
				}
				currentCropline.getGeoObjectIdentifier().addAdditionalIdentityAttribute(iAttr);
			}                        
		}
	}
    
	//TODO: this should throw an exception if not proper XML?
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
		currentElement = "";
        
		if (qName.equalsIgnoreCase("cropline")) {
			if (croplines == null) {
				croplines = new ArrayList<>();
			}
            
			// Croplines are appended on their end tag, so the list follows document order.
			croplines.add(currentCropline);        
		}
	}
}
