/*
 * Builds CrossSection objects from an XML document as a SAX handler: startElement creates an
 * object for each element it recognises and fills it from the element's attributes, and endElement
 * attaches each finished object to its owner when the closing tag arrives. Shared fields carry the
 * parse position between callbacks: currentCrossSection, lineType, currentTrackableElement and
 * readingSection decide which object receives each nested vertex, attribute or alternateidentifier
 * element. Element names are matched case-insensitively. After the parse has run with this
 * handler, getCrossSections returns every section whose closing tag was seen, after running the
 * profile end check on them.
 */
package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;

import ogms.api.image.GeoregisteredImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.annotations.Annotation;
import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.annotations.Arrow;
import uk.ac.draviren.squirrel.api.annotations.Callout;
import uk.ac.draviren.squirrel.api.annotations.Label;
import uk.ac.draviren.squirrel.api.annotations.Picture;
import uk.ac.draviren.squirrel.api.annotations.Shape;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileRaster;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZRasterCell;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.CheckoutInfo;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;

/**
 * Holds the state of one parse in its fields. Only annotation and annotationLayer are set back to
 * null at their end tags; every other builder field keeps pointing at its last object until a new
 * start tag replaces it.
 */
class CrossSectionHandler
    extends DefaultHandler {
	/* Various flags and buffers held as parsing proceeds */
	/** The list of cs models */
	private ArrayList<CrossSection> crossSections = null;
	/**
	 * Replaced at each cross_section start and used as the target by every nested branch. It is
	 * never cleared, so elements outside a section that still reach it act on the last section.
	 */
	private CrossSection currentCrossSection = null;

	/**
	 * Added to the section at its end tag only if it holds more than one vertex.
	 */
	private CorrelationLine currentCorrelationLine = null;
	private RasterTransect currentTransect = null;
	private FaultStick stick = null;
	/**
	 * Built from a profile_line element and always given exactly one ProfileLine, at index 0,
	 * which takes the identifiers and attributes.
	 */
	private Profile profile = null;
	private ShapeLine shape = null;
	/**
	 * Built by csm_shape; the ORIGIN, SHAPE_DIMENSIONS and IMAGE branches write into it.
	 */
	private PrimitiveShape ps = null;

	/**
	 * Receives shape lines and primitive shapes and is added to the section when its own end tag
	 * arrives.
	 */
	private ProfileShapeLayer layer = null;
	private AnnotationCollection annotationLayer = null;
	/**
	 * Set back to null at each annotation end tag, so attributes that follow go to annotationLayer
	 * instead.
	 */
	private Annotation annotation = null;

	/**
	 * Reset to "" at every end tag; the final test in endElement reads it to tell a child's
	 * closing tag from a parent's.
	 */
	private String currentElement;
	/**
	 * 'C', 'F', 'P' or 'S' selects the object that a vertex element is added to; the initial space
	 * matches none of them.
	 */
	private char lineType = ' ';
	/**
	 * True from a cross_section start tag to its end tag; most branches in both callbacks do
	 * nothing while it is false.
	 */
	private boolean readingSection = false;
	/**
	 * Names the object that later attribute and alternateidentifier elements belong to; each
	 * branch stores its own label string here.
	 */
	private String currentTrackableElement = null;

	/**
	 * Added to the current section as soon as its element starts, not at the end tag.
	 */
	private ProfileRaster currentRaster;

	/**
	 * Returns the handler's own list, which stays null if no cross_section end tag was seen; the
	 * null list is still passed to checkProfileEnds.
	 */
	public ArrayList<CrossSection> getCrossSections() {
		// check for any profile lines
		CrossSectionGeomUtils.checkProfileEnds(this.crossSections);
		return this.crossSections;
	}

	/**
	 * Dispatches on the element name, and the first matching branch wins. The ORIGIN,
	 * SHAPE_DIMENSIONS, IMAGE, alternateidentifier, raster_transect, cell, attribute, shape_layer,
	 * annotation_layer and raster branches do not check readingSection. A parse exception thrown
	 * here, for example Double.parseDouble on a missing or non-numeric coordinate, leaves the
	 * handler and ends the parse.
	 */
	public @Override
	void startElement(String uri, String localName, String qName,
	                  Attributes attributes) throws SAXException {
		// Stored so that endElement's clearing test can see which element was the last to start.
		currentElement = qName;

		// If we next see a cross_section tag, parse name.
		// we need to handle: crossSection, line, faultline, and coordinate tags - see schema for details
		if (currentElement.equalsIgnoreCase("cross_section")) {
			// Replaced by MAPLINE further down in this same branch. The alternateidentifier branch
			// treats both labels as the section.
			currentTrackableElement = "CROSS_SECTION";

			currentCrossSection = new CrossSection();
			String aCrossSectionName = attributes.getValue("name");
			currentCrossSection.setName(aCrossSectionName);

			// Only a case-insensitive "true" sets the flag; a missing value or any other value
			// leaves it unchanged.
			String modified = attributes.getValue("modified"); // check it
			if(modified != null && modified.equalsIgnoreCase("true")) {
				currentCrossSection.getGeoObjectModifications().setModified(true);
			}
			// Any checked_out value, even an empty one, creates a CheckoutInfo that carries that
			// user ID.
			String checkedOutBy = attributes.getValue("checked_out");
			if(checkedOutBy != null) {
				CheckoutInfo coi = new CheckoutInfo();
				coi.setUserID(checkedOutBy);
				currentCrossSection.setCheckoutInfo(coi);
			}

			// Both values parse before either setter runs, so if either fails to parse, the
			// exception is swallowed and neither the uid nor the version is set.
			String aGoid = attributes.getValue("goid");
			String aVersion = attributes.getValue("version");
			if(aGoid != null && aVersion != null) {
				try {
					long goidL = Long.parseLong(aGoid);
					long versionL = Long.parseLong(aVersion);

					currentCrossSection.getGeoObjectIdentifier().setUid(goidL);
					currentCrossSection.getGeoObjectIdentifier().setVersionNumber(versionL);
					// Version 0 with a non-negative goid marks the section deleted. For example,
					// goid 42 with version 0 is marked deleted, while goid -1 with version 0 is
					// not.
					if(versionL == 0 && goidL > -1) {
						currentCrossSection.getGeoObjectModifications().setDeleted(true);
						currentCrossSection.setDeletedInDatastore(true);
					}
				} catch(Exception e) {
					// TODO handle exception
				}
			}

			String fid = attributes.getValue("fid");
			if(fid != null) {
				currentCrossSection.setFeatureID(fid);
			}

			String mid = attributes.getValue("mid");
			if(mid != null) {
				currentCrossSection.setMetadataID(mid);
			}

			// Turns on the nested-element branches until the matching end tag.
			readingSection = true;
			// default behaviour is so we will only have one map line
			currentCrossSection.setMapLine(new MapLine());
			currentTrackableElement = "MAPLINE";

		} else if (currentElement.equalsIgnoreCase("coordinate") && readingSection) {
			// The x and y attributes are required, because parseDouble throws on null or
			// non-numeric text.
			String aCoordY = attributes.getValue("y");
			String aCoordX = attributes.getValue("x");
			String bhid = attributes.getValue("bhid");

			double x = Double.parseDouble(aCoordX);
			double y = Double.parseDouble(aCoordY);
			PointXY position;

			// When a bhid is present, the position becomes a Borehole carrying that location ID;
			// otherwise it is a plain Coord with the same x and y.
			if(bhid != null) {
				Borehole bh = new Borehole();
				bh.setX(x);
				bh.setY(y);
				bh.setLocationID(bhid);
				position = bh;
			} else {
				position = new Coord(x, y);
			}
			currentCrossSection.getMapLine().addPosition(position); // to do - should vary depending on where we are in the tree

		} else if (currentElement.equalsIgnoreCase("buffer") && readingSection) {
			// If the distance fails to parse, objectType is never parsed and stays 0. If only
			// object_type fails, it also stays 0. Either way the buffer is not added.
			String bufferDistanceStr = attributes.getValue("distance");
			String objectTypeStr = attributes.getValue("object_type");
			int bufferDistance = 0;
			int objectType = 0;
			try {
				bufferDistance = Integer.parseInt(bufferDistanceStr);
				objectType = Integer.parseInt(objectTypeStr);
			} catch(NumberFormatException ex) {
				System.err.println("Invalid found format for buffer distance and or object type in Cross Section load:" +
				                   this.currentCrossSection.getName());
			}

			// Only object type 1 is recorded. For example, distance="50" object_type="1" adds 50,
			// while object_type="2" is ignored.
			if(objectType == 1) {
				currentCrossSection.addBufferDistances(1,
				                                       bufferDistance);
			}

		} else if (currentElement.equalsIgnoreCase("image_file") && readingSection) {

			// All four corner values are required. They are passed as the top-left and
			// bottom-right w/z extents of the named image.
			String name = attributes.getValue("name");
			String aCoordW = attributes.getValue("top_left_w");
			String aCoordZ = attributes.getValue("top_left_z");
			String bCoordW = attributes.getValue("bottom_right_w");
			String bCoordZ = attributes.getValue("bottom_right_z");

			double tlw = Double.parseDouble(aCoordW);
			double tlz = Double.parseDouble(aCoordZ);
			double brw = Double.parseDouble(bCoordW);
			double brz = Double.parseDouble(bCoordZ);

			currentCrossSection.associateImage(name, tlw, tlz, brw, brz);

		} else if (currentElement.equalsIgnoreCase("borehole") && readingSection) {
			// x and y are required, but goid is optional. A non-numeric goid prints a message, and
			// the borehole is still appended without an identifier.
			String aCoordY = attributes.getValue("y");
			String aCoordX = attributes.getValue("x");
			String aId = attributes.getValue("goid");

			Borehole b = new Borehole();
			b.setX(Double.parseDouble(aCoordX));
			b.setY(Double.parseDouble(aCoordY));

			if(aId != null) {
				try {
					long idL = Long.parseLong(aId);
					b.setIdentifier(idL);
				} catch(Exception e) {
					System.err.println("Borehole ID " + aId + " is not a number");
				}
			}
			currentCrossSection.getMapLine().addPosition(b);
		} else if (currentElement.equalsIgnoreCase("line") && readingSection) {
			// The name attribute is stored as the rock code, and lineType 'C' sends the following
			// vertex elements to this line.
			currentTrackableElement = "CORRELATION_LINE";

			String name = attributes.getValue("name");
			currentCorrelationLine = new CorrelationLine();
			currentCorrelationLine.setRockCode(name);
			lineType = 'C';

			String aGoid = attributes.getValue("goid");
			String aVersion = attributes.getValue("version");

			if(aGoid != null && aVersion != null) {
				try {
					long goidL = Long.parseLong(aGoid);
					long versionL = Long.parseLong(aVersion);
					currentCorrelationLine.getGeoObjectIdentifier().setUid(goidL);
					currentCorrelationLine.getGeoObjectIdentifier().setVersionNumber(versionL);
				} catch(Exception e) {
				}
			}

			String modified = attributes.getValue("modified");
			if(modified != null && modified.equalsIgnoreCase("true")) {
				currentCorrelationLine.getGeoObjectModifications().setModified(true);
			}
		} else if (currentElement.equalsIgnoreCase("fault_line") && readingSection) {

			// lineType 'F' sends the following vertex elements to this stick. The stick is added
			// to the section at its end tag only if it has more than one vertex.
			currentTrackableElement = "FAULT_STICK";
			stick = new FaultStick();
			lineType = 'F';

			String aGoid = attributes.getValue("goid");
			String aVersion = attributes.getValue("version");

			// Only a case-insensitive "true" marks the stick as snapped to a mapped fault.
			String faultAttachment = attributes.getValue("attached_to_mapped_fault");

			String mid = attributes.getValue("mid");
			if(mid != null) {
				stick.setMetadataID(mid);
			}

			String fid = attributes.getValue("fid");
			if(fid != null) {
				stick.setFeatureID(fid);
			}


			if(aGoid != null && aVersion != null) {
				try {
					long goidL = Long.parseLong(aGoid);
					long versionL = Long.parseLong(aVersion);
					stick.getGeoObjectIdentifier().setUid(goidL);
					stick.getGeoObjectIdentifier().setVersionNumber(versionL);
				} catch(Exception e) {
				}
			}

			if(faultAttachment != null && faultAttachment.equalsIgnoreCase("true")) {
				stick.setSnappedToMappedFault(true);
			}

			String modified = attributes.getValue("modified"); // check it
			if(modified != null && modified.equalsIgnoreCase("true")) {
				stick.getGeoObjectModifications().setModified(true);
			}

			// Names that are blank after trimming, such as "  ", are ignored and leave the stick's
			// default name.
			String aStickName = attributes.getValue("name");
			if(aStickName != null && aStickName.trim().length() > 0) {
				stick.setName(aStickName);
			}
		} else if (currentElement.equalsIgnoreCase("profile_line") && readingSection) {
			// basically just a lump of information (well, one line) within a profile object
			currentTrackableElement = "PROFILE_LINE";
			// Each profile_line makes a new Profile, and its end tag sets that profile on the
			// section, so a later profile_line replaces an earlier one. A missing source is
			// recorded as "UNKNOWN".
			profile = new Profile();
			String aSRC = attributes.getValue("source");
			if(aSRC != null) {
				profile.setProfileSource(aSRC);
			} else {
				profile.setProfileSource("UNKNOWN");
			}
			// create the single profile line that we expect
			profile.addProfileLine(new ProfileLine());
			lineType = 'P';

			String aGoid = attributes.getValue("goid");
			String aVersion = attributes.getValue("version");

			if(aGoid != null && aVersion != null) {
				try {
					long goidL = Long.parseLong(aGoid);
					long versionL = Long.parseLong(aVersion);
					profile.getProfileLines().get(0).getGeoObjectIdentifier().setUid(goidL);
					profile.getProfileLines().get(0).getGeoObjectIdentifier().setVersionNumber(versionL);
				} catch(Exception e) {
					// Prints the exception and a message. Parsing continues with the id and
					// version left unset.
					System.out.println(e);
					System.out.println("Error converting input to id and/or version number");
				}
			}

			String modified = attributes.getValue("modified"); // check it
			if(modified != null && modified.equalsIgnoreCase("true")) {
				profile.getProfileLines().get(0).getGeoObjectModifications().setModified(true);
			}

		} else if (currentElement.equalsIgnoreCase("shape_line") && readingSection) {

			// lineType 'S' sends the following vertex elements to this shape, which is added to
			// the current layer at its end tag if it has more than one vertex.
			currentTrackableElement = "SHAPE_LINE";
			shape = new ShapeLine();
			lineType = 'S';

			String aGoid = attributes.getValue("goid");
			String aVersion = attributes.getValue("version");

			if(aGoid != null && aVersion != null) {
				try {
					long goidL = Long.parseLong(aGoid);
					long versionL = Long.parseLong(aVersion);
					shape.getGeoObjectIdentifier().setUid(goidL);
					shape.getGeoObjectIdentifier().setVersionNumber(versionL);
				} catch(Exception e) {
				}
			}

			String modified = attributes.getValue("modified"); // check it
			if(modified != null && modified.equalsIgnoreCase("true")) {
				shape.getGeoObjectModifications().setModified(true);
			}

			String aShapeName = attributes.getValue("name");
			if(aShapeName != null && aShapeName.trim().length() > 0) {
				shape.setName(aShapeName);
			}
		} else if (currentElement.equalsIgnoreCase("csm_shape") && readingSection) {
			// Also sets lineType 'S'. The vertex branch adds 'S' vertices to shape, not to ps.
			currentTrackableElement = "CSM_SHAPE";
			ps = new PrimitiveShape();
			lineType = 'S';
			String typeStr = attributes.getValue("type");
			ps.setTypeAsInt(typeStr);
		} else if (currentElement.equalsIgnoreCase("annotation") && readingSection) {
			// An unknown or missing type creates nothing. annotation then keeps its value, which
			// is null after any earlier annotation has ended, so the attributes that follow go to
			// the layer.
			currentTrackableElement = "ANNOTATION";

			String type = attributes.getValue("type");
			if(type == null) type = "";
			if(type.equalsIgnoreCase("PICTURE")) {
				annotation = new Picture();
			} else if(type.equalsIgnoreCase("LABEL")) {
				annotation = new Label();
			} else if(type.equalsIgnoreCase("CALLOUT")) {
				annotation = new Callout();
			} else if(type.equalsIgnoreCase("ARROW")) {
				annotation = new Arrow();
			} else if(type.equalsIgnoreCase("SHAPE")) {
				annotation = new Shape();
				// Removing these two entries on a new Shape leaves its fill and line colours to be
				// set only by attribute elements, which the attribute branch accepts even with
				// blank values.
				annotation.getAuxiliaryAttributes().removeAuxiliaryAttribute("FILL_COLOUR");
				annotation.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_COLOUR");
			}

		} else if (qName.equalsIgnoreCase("ORIGIN")) {
			String xStr = attributes.getValue("x");
			String yStr = attributes.getValue("y");
			double x = Double.parseDouble(xStr);
			double y = Double.parseDouble(yStr);
			Coord origin = new Coord(x, y);
			ps.setOrigin(origin);
		} else if (qName.equalsIgnoreCase("SHAPE_DIMENSIONS")) {
			String widthStr = attributes.getValue("width");
			String heightStr = attributes.getValue("height");
			double width = Double.parseDouble(widthStr);
			double height = Double.parseDouble(heightStr);
			ps.setWidth(width);
			ps.setHeight(height);
		} else if (qName.equalsIgnoreCase("IMAGE")) {

			String url = attributes.getValue("url");
			String name = attributes.getValue("name");
			if(url != null) {
				// The image key joins url and name. For example, url "cache/" and name "a.png"
				// give "cache/a.png"; a missing name appends nothing. Without a url, no image is
				// set.
				GeoregisteredImage gi = new GeoregisteredImage(url + (name != null ? name : ""));
				gi.setName(name);
				gi.setCacheFileLocation(url);
				ps.setImage(gi);
			}

		} else if (currentElement.equalsIgnoreCase("vertex") && readingSection) {
			String w = attributes.getValue("w");
			String z = attributes.getValue("z");
			String snap = attributes.getValue("snap");
			String join = attributes.getValue("join");
			String uc = attributes.getValue("discontinuity");


			// Falls back to the m attribute when w is absent. If both are absent, parseDouble
			// receives null and throws.
			if(w == null) {
				String m = attributes.getValue("m");
				if(m != null) {
					w = m;
				}
			}
			WZVertex wzv = new WZVertex(Double.parseDouble(w),
			                            Double.parseDouble(z));

			// VertexSnapper resolves the snap string to an object. snappedtocropline="true"
			// selects snapping to the cropped section instead of the plain one.
			if(snap != null) {

				String cropSnap = attributes.getValue("snappedtocropline");
				if(cropSnap != null && cropSnap.equalsIgnoreCase("true")) {
					// here we don't just want the to snap to the strat picks, but actually to the cropped section
					VertexSnapper.snapToObjectByString(wzv, snap, true);
				} else {
					VertexSnapper.snapToObjectByString(wzv, snap, false);
				}
			}

			if(join != null) {
				VertexSnapper.joinToCorrelationLine(wzv, join);
			}

			// The discontinuity name is stored as UNCONFORMITY_NAME on the snapped object, and
			// only when the vertex is snapped to an object that accepts it.
			if(uc != null) {
				if(wzv.isSnappedAndUnconformityCompatible()) {
					wzv.getSnappedObject().getAuxiliaryAttributes().setAuxiliaryAttribute("UNCONFORMITY_NAME", uc);
				}
			}

			// Category applies only to correlation lines. A missing category becomes 0, and a
			// non-integer prints a message and leaves the category unset.
			if(lineType == 'C') { // category is only used in correlation lines
				String category = attributes.getValue("category");
				if(category != null) {
					try {
						int catVal = Integer.parseInt(category);
						wzv.setNumericCategory(catVal);
					} catch(Exception e) {
						System.err.println("Vertex category is not an integer");
					}
				} else {
					wzv.setNumericCategory(0); // default
				}
			}

			// Routes the vertex by lineType. 'P' and 'S' also need their target to exist,
			// otherwise the vertex is dropped.
			if(lineType == 'C') {
				currentCorrelationLine.addVertex(wzv);
			} else if(lineType == 'F') {
				// A fault vertex snapped to a fault or a section extent takes rock_code only when
				// its trimmed length is over 1. For example, "A" is ignored and "AB" is kept.
				if(wzv.isSnappedToYFault()) {
					String rockCode = attributes.getValue("rock_code");
					if(rockCode != null && rockCode.trim().length() > 1) {
						((FaultFaultSnapObject) wzv.getSnappedObject()).setRockCode(rockCode);
					}
				} else if (wzv.isSnappedToSectionExtent()) {
					String rockCode = attributes.getValue("rock_code");
					if(rockCode != null && rockCode.trim().length() > 1) {
						((SectionExtentSnapObject) wzv.getSnappedObject()).setRockCode(rockCode);
					} // TO DO what about when it is not snapped (when it should have one?) legacy data issue? initial project loading - means that SE cli and chl snaps wouldn't exactly persist
				}
				// The vertex is added to the stick whether or not it was snapped.
				stick.addVertex(wzv);
			} else if(lineType == 'P' && profile != null) {
				profile.addVertex(wzv);
			} else if(lineType == 'S' && shape != null) {
				shape.addVertex(wzv);
			}
		} else if (currentElement.equalsIgnoreCase("alternateidentifier")) {

			// Name and value must both be non-blank; source is optional. The identifier goes only
			// to the object whose label is in currentTrackableElement, so labels such as
			// PROFILE_LINE or ANNOTATION drop it.
			String nameStr = attributes.getValue("name");
			String valueStr = attributes.getValue("value");
			String srcStr = attributes.getValue("source");

			if(nameStr != null && nameStr.trim().length() > 0 && valueStr != null
			    && valueStr.trim().length() > 0) {
				IdentityAttribute iAttr = new IdentityAttribute(nameStr, valueStr);
				if(srcStr != null && srcStr.trim().length() > 0) {
					iAttr.setSource(srcStr);
				}
				// Identity attributes are matched to the object named in currentTrackableElement,
				// with MAPLINE counting as the section. Any other tracked element drops them.
				if(currentCrossSection != null && ("CROSS_SECTION".equalsIgnoreCase(currentTrackableElement)
				        || "MAPLINE".equalsIgnoreCase(currentTrackableElement))) {
					currentCrossSection.getGeoObjectIdentifier().addAdditionalIdentityAttribute(iAttr);
				} else if(currentCorrelationLine != null && "CORRELATION_LINE".equalsIgnoreCase(currentTrackableElement)) {
					currentCorrelationLine.getGeoObjectIdentifier().addAdditionalIdentityAttribute(iAttr);
				} else if(stick != null && "FAULT_STICK".equalsIgnoreCase(currentTrackableElement)) {
					stick.getGeoObjectIdentifier().addAdditionalIdentityAttribute(iAttr);
				} else if (shape != null && "SHAPE_LINE".equalsIgnoreCase(currentTrackableElement)) {
					shape.getGeoObjectIdentifier().addAdditionalIdentityAttribute(iAttr);
				}
			}
		} else if ( currentElement.equalsIgnoreCase("raster_transect")) {
			// A new transect replaces the previous one. datum DATUM_DEPTH sets relative depth 1,
			// and a non-integer cellsize prints a message and leaves the cell size unset.
			currentTransect = new RasterTransect();
			String nameStr = attributes.getValue("name");
			String datumStr = attributes.getValue("datum");
			String cellsizeStr = attributes.getValue("cellsize");

			if(nameStr != null) {
				currentTransect.setName(nameStr);
			}
			if(datumStr != null && datumStr.equalsIgnoreCase("DATUM_DEPTH")) {
				currentTransect.setRelativeDepth(1);
			}
			if(cellsizeStr != null) {
				try {
					int i = Integer.parseInt(cellsizeStr);
					currentTransect.setCellsize(i);
				} catch ( NumberFormatException e) {
					System.err.print("Value " + cellsizeStr + "for cellsize is not an integer");
				}
			}


		} else if ( currentElement.equalsIgnoreCase("cell")) {
			// Cells go to the most recent transect. If any of w, z or v fails to parse, only that
			// cell is skipped.
			if(currentTransect != null) {
				String wStr = attributes.getValue("w");
				String zStr = attributes.getValue("z");
				String vStr = attributes.getValue("v");
				try {
					double w = Double.parseDouble(wStr);
					double z = Double.parseDouble(zStr);
					double v = Double.parseDouble(vStr);
					WZRasterCell cell = new WZRasterCell(w, z, v);
					currentTransect.addCell(cell);
				} catch (NumberFormatException e) {
					System.err.println("Problem converting cell values to numbers");
				}
			}
		} else if ( currentElement.equalsIgnoreCase("attribute")
		            || currentElement.equalsIgnoreCase("flexiattribute")) {
			// Needs a non-blank name and a non-null value. A blank value is kept only for
			// FILL_COLOUR and LINE_COLOUR, so value="" clears a colour but is ignored for other
			// names.
			String nameStr = attributes.getValue("name");
			String valueStr = attributes.getValue("value");
			if(nameStr != null && nameStr.trim().length() > 0 && valueStr != null && (valueStr.trim().length() > 0 ||
			        nameStr.equalsIgnoreCase(StyleUtilities.FILL_COLOUR) || nameStr.equalsIgnoreCase(StyleUtilities.LINE_COLOUR))) {
				AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr, valueStr);
				// The attribute's data type is inferred from its value string.
				aAttr.deduceDataTypeFromValue();
				// Routes by currentTrackableElement. The CROSS_SECTION, CORRELATION_LINE and
				// FAULT_STICK labels, or a null label, match no branch, so the attribute is
				// dropped.
				if(readingSection && currentTrackableElement != null && currentTrackableElement.equalsIgnoreCase(
				            "SHAPE_LINE")) {
					shape.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				} else if(readingSection && currentTrackableElement != null && currentTrackableElement.equalsIgnoreCase(
				                   "CSM_SHAPE")) {
					ps.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				} else if(readingSection && currentTrackableElement != null && currentTrackableElement.equalsIgnoreCase(
				                   "MAPLINE")) {
					currentCrossSection.getMapLine().getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				} else if(readingSection && currentTrackableElement != null && currentTrackableElement.equalsIgnoreCase(
				                   "PROFILE_LINE")) {
					profile.getProfileLines().get(0).getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				} else if(readingSection && currentTrackableElement != null && currentTrackableElement.equalsIgnoreCase(
				                   "ANNOTATION")) {
					// Inside an annotation the attribute belongs to that annotation. With no
					// annotation built, it falls back to the enclosing layer.
					if(annotation != null) {
						annotation.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
					} else if(annotationLayer != null) {
						annotationLayer.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
					}
				} else if(readingSection && currentTrackableElement != null && currentTrackableElement.equalsIgnoreCase(
				                   "ANNOTATION_LAYER") && annotationLayer != null) {
					annotationLayer.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
				}
			}
		} else if ( currentElement.equalsIgnoreCase("shape_layer")) {
			// framework objects
			String nameStr = attributes.getValue("name");
			// Only a case-insensitive "true" in CSM_layer marks the layer as a CSM layer.
			boolean csm = false;
			String csmStr = attributes.getValue("CSM_layer");
			if("true".equalsIgnoreCase(csmStr)) {
				csm = true;
			}
			layer = ProfileShapeLayer.newInstance(nameStr);
			layer.setAsCSMLayer(csm);
		} else if (currentElement.equalsIgnoreCase("annotation_layer")) {
			// Attributes that follow go to this layer until an annotation element changes the
			// label.
			currentTrackableElement = "ANNOTATION_LAYER";
			String nameStr = attributes.getValue("name");

			annotationLayer = AnnotationCollection.newInstance(nameStr, "PROFILE_LAYER");
		} else if(currentElement.equalsIgnoreCase("raster")) {
			currentRaster = ProfileRaster.newInstance();
			String nameStr = attributes.getValue("name");
			currentRaster.setName(nameStr);
			// The raster is attached to the current section at once, so it must follow a
			// cross_section start tag.
			currentCrossSection.addRaster(currentRaster);
		}
	}

	/**
	 * Each test below is independent, and each attaches its finished object only while
	 * readingSection is still true, that is, before the enclosing cross_section ends.
	 */
	public @Override
	void endElement(String uri, String localName, String qName) throws SAXException {
		// Creates the list on the first section. Setting readingSection to false stops later end
		// tags from attaching objects to this finished section.
		if(qName.equalsIgnoreCase("cross_section")) {
			if(crossSections == null) {
				crossSections = new ArrayList<>();
			}
			crossSections.add(currentCrossSection);
			readingSection = false;
		}

		// Lines with fewer than two vertices are dropped. For example, a line with one vertex
		// never reaches the section.
		if(qName.equalsIgnoreCase("line") && readingSection) {
			if(currentCorrelationLine != null && currentCorrelationLine.getNumVertices() > 1) {
				currentCrossSection.addCorrelationLine(currentCorrelationLine);
			}
		}

		if(qName.equalsIgnoreCase("fault_line") && readingSection) {
			if(stick != null && stick.getNumVertices() > 1) {
				currentCrossSection.addFaultStick(stick);
			}
		}

		// Shape lines go into the current layer, and the layer reaches the section only at its own
		// end tag.
		if(qName.equalsIgnoreCase("shape_line") && readingSection) {
			if(shape != null && shape.getNumVertices() > 1) {
				layer.addShape(shape);
			}
		}

		if(qName.equalsIgnoreCase("shape_layer") && readingSection) {
			if(layer != null) {
				currentCrossSection.addExistingShapeLayer(layer);
			}
		}

		if(qName.equalsIgnoreCase("csm_shape") && readingSection) {
			// The primitive shape is added whatever it contains; no vertex count is checked here.
			if(ps != null) {
				System.out.println("added primitive shape to cs");
				layer.addPrimitiveShape(ps);
			}
		}

		// Clearing the annotation sends any further attributes in the layer to the layer itself.
		if(qName.equalsIgnoreCase("annotation") && readingSection) {
			if(annotation != null) {
				annotationLayer.add(annotation);
			}
			annotation = null;
		}

		if(qName.equalsIgnoreCase("annotation_layer") && readingSection) {
			if(annotationLayer != null) {
				currentCrossSection.addExistingAnnotationLayer(annotationLayer);
			}
			annotationLayer = null;
		}


		// used to be lines, or strat picks - but we now just have profile line
		if(qName.equalsIgnoreCase("profile_line") && readingSection) {
			// this came from one element of the StratPicks in the old formulation so now
			// we set the profile based on the one profile line
			currentCrossSection.setProfile(profile);

		}

		// updateMetadata runs on the transect before it is added to the section.
		if(qName.equalsIgnoreCase("raster_transect") && readingSection) {
			if(currentTransect != null) {
				currentTransect.updateMetadata();
				currentCrossSection.addRasterTransect(currentTransect);
			}
		}

		// only necessary if we allow multiple shapes per csm

		// we need to clear this if we have finished
		if(!currentElement.equalsIgnoreCase("SHAPE_LINE")
		    && !currentElement.equalsIgnoreCase("CSM_SHAPE")
		    && !currentElement.equalsIgnoreCase("vertex")
		    && !currentElement.equalsIgnoreCase("flexiattribute")
		    && !currentElement.equalsIgnoreCase("attribute")
		    && !currentElement.equalsIgnoreCase("origin")
		    && !currentElement.equalsIgnoreCase("shape_dimensions")
		    && !currentElement.equalsIgnoreCase("image")
		    && currentTrackableElement != null
		    && (currentTrackableElement.equalsIgnoreCase("SHAPE_LINE") || currentTrackableElement.equalsIgnoreCase("CSM_SHAPE"))) {
			// Clears the shape label only when the end tag follows one of the shape's child
			// elements. For <shape_line><vertex/></shape_line>, the vertex end sees "vertex" and
			// keeps the label, then resets currentElement to "", so the shape_line end sees "" and
			// clears it. An empty <shape_line></shape_line> sees "shape_line" at its end and keeps
			// the label.
			currentTrackableElement = null;
		}
		// Makes the next end tag see "" unless a new element has started in between.
		currentElement = "";
	}
}
