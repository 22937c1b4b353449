package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.Feature;

/**
 * A parser of Features from a XML file
 */
public class FeatureHandler extends DefaultHandler {

	private Feature currentFeature;
	private List<Feature> features = new ArrayList<>();
	private boolean readingFeature = false;
	/**
	 * May be null, in which case every CompositeObject is recorded by fid alone.
	 */
	private List<? extends CompositeFeature> compositeCandidates;
	/**
	 * Creates a new Feature Handler that links parsed Features to matching
	 * objects from the given candidates
	 * @param compositeCandidates The objects Features may refer to (may be null)
	 */
	public FeatureHandler(List<? extends CompositeFeature> compositeCandidates) {
		super();
		this.compositeCandidates = compositeCandidates;
	}

	/**
	 * Gets the Features found while parsing the file
	 * @return The Features parsed
	 */
	public List<Feature> getFeatures() {
		return features;
	}


	//TODO: this should be a real parser, not a "look for a few XML tags"
	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {

		// if new feature found
		if (qName.equalsIgnoreCase("feature")) {
			readingFeature = true;

			// create a new feature
			currentFeature = new Feature();

			// set feature name
			String name = attributes.getValue("name");
			if (name != null) {
				currentFeature.setName(name);
			}

			//...and type
			String type = attributes.getValue("type");
			if (type != null) {
				currentFeature.setType(type);
			}

			//set metadata id
			String mid = attributes.getValue("mid");
			if (mid != null) {
				currentFeature.setMetadataID(mid);
			}

		} else if (qName.equalsIgnoreCase("CompositeObject") && currentFeature != null) {
			//if featureID found
			String fid = attributes.getValue("fid");
			// CompositeObject tags are handled only after a feature has started. One without an
			// fid is ignored.
			if (fid != null) {
				CompositeFeature compositeObject = null;
				if (compositeCandidates != null) {
					compositeObject = searchForMatchingCompositeObject(fid);
				}
				// A matched candidate is linked directly. Otherwise only its fid is recorded.
				if (compositeObject != null) {
					currentFeature.addFeatureObject(compositeObject);
				} else {
					currentFeature.addFeatureObjectByID(fid);
				}
			}
		}

	}

	/**
	 * Searches for a CompositeFeature in the candidate list, based on its
	 * FID. If such an object is found, it is returned. If there is no such
	 * object, null is returned.
	 * @param fid The FID of the underlying CompositeFeature
	 * @return The underlying CompositeFeature (or null)
	 */
	private CompositeFeature searchForMatchingCompositeObject(String fid) {
		if (compositeCandidates == null || fid == null) {
			return null;
		}

		// The first match in candidate order wins, and IDs match case-insensitively. Each
		// candidate's own fid is checked before its fault sticks.
		for (CompositeFeature cf : compositeCandidates) {
			//if the FID matches a candidate's fid...
			if (cf.hasFeatureID() && cf.getFeatureID().equalsIgnoreCase(fid)) {
				return cf;
			//...otherwise, is one of the cross-section's fault sticks a match?
			} if (cf instanceof CrossSection) {
				CrossSection cs = (CrossSection)cf;
				if (cs.hasFaultStickLines()) {

					for (FaultStick fs : cs.getFaultStickLines()) {
						if (fs.hasFeatureID() && fs.getFeatureID().equalsIgnoreCase(fid)) {
							// The matching fault stick itself is returned, not its cross-section.
							return fs;
						}
					}
				}
			}
		}

		return null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		readingFeature = false;

		// if end of feature found (saves the feature to the collection)
		if (qName.equalsIgnoreCase("feature")) {
			// A feature is added to the list on its end tag, so features keep document order.
			if (currentFeature != null) {
				features.add(currentFeature);
			}
		}
	}
}
