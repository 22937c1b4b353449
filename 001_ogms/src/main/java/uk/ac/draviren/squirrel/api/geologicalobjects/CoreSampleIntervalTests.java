/*
 * Holds a list of markers carrying sample test data and keeps it sorted by depth on every change.
 * Averaging and depth lookups are handed to BoreholeUtilities. The flattening method renames each
 * marker's attributes in place.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.ExtendedAuxiliaryAttribute;

public class CoreSampleIntervalTests implements BoreholeDownholeMeasurementMarkerCollectionHolder {

	List<BoreholeMarker> intervalTests = null;

	/**
	 * Sorts the given list and sets it as the collection.
	 *
	 * @param intervalTests
	 */
	public void setIntervalTests(List<BoreholeMarker> intervalTests) {
		// Sorts the caller's own list in place by depth, using BoreholeMarker.compareTo. A null
		// list throws a NullPointerException.
		Collections.sort(intervalTests);
		this.intervalTests = intervalTests;
	}

	/**
	 * Adds a test value / interval record to the collection of interest.
	 *
	 * @param intervalTestRecord
	 */
	public void addMarker(BoreholeMarker intervalTestRecord) {
		if (intervalTests == null) {
			intervalTests = new ArrayList<BoreholeMarker>();
		}
		intervalTests.add(intervalTestRecord);
		// Re-sorting after every add keeps the list in ascending depth order. Collections.sort is
		// stable, so markers with equal depth keep their insertion order.
		Collections.sort(intervalTests);
	}

	public List<BoreholeMarker> getIntervalTests() {
		return intervalTests;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("Interval tests: \n");

		if (intervalTests != null) {
			for (BoreholeMarker bm : intervalTests) {
				sb.append("Interval Marker: " + bm.toString() + "\n");
			}
		}
		return sb.toString();
	}
	
    @Override
    public Map<String,Double> getAverageMeasurementValuesDownhole() {
        return BoreholeUtilities.getAverageMeasurementValuesDownhole(this.intervalTests);
    }

    @Override
    public List<? extends BoreholeMarker> getMarkerHorizons() {
        return intervalTests;
    }

    @Override
    public Map<String, Double> getMarkersAtDepth(double depth) {
        return BoreholeUtilities.getMeasurementValuesDownholeAtDepth(getMarkerHorizons(), depth);
    }


	@Override
	public String getMyType() {
		return "Sample";
	}

	/**
	 * Takes FlexibleAttribution from each marker containing hierarchical
	 * flattened FlexibleAttribution, and creates 1-level attributes for each value.
	 * Each attribute is renamed to the part of its name after the last '/'.
	 */
	public List<? extends BoreholeMarker> buildAllMeasAsEquivalentFlatAuxiliaryAttributes() {
		// Works directly on the stored list, so the collection must be set before this call.
		final List<BoreholeMarker> markerList = this.intervalTests;
		AuxiliaryAttributes markerAttributes = null;
		HashMap<String, AuxiliaryAttribute> newAttributeMap = null;
		for (BoreholeMarker bm : markerList) {
			newAttributeMap = new HashMap<String, AuxiliaryAttribute>();
			markerAttributes = bm.getAuxiliaryAttributes();

			for (String aakey : markerAttributes.getAuxiliaryAttributes().keySet()) {
				AuxiliaryAttribute aa1 = markerAttributes.getAuxiliaryAttributes().get(aakey);

				final String aa1Name = aa1.getName();
				// For a name such as "a/b/c", posn is 3 and the new name is "c". For a name with
				// no '/', posn is -1 and the whole name is kept.
				final int posn = aa1Name.lastIndexOf('/');
				String newNameStr = null;
				if (posn >= 0) {
					newNameStr = aa1Name.substring(posn + 1);
				} else {
					newNameStr = aa1.getName();
				}

				// Extended attributes are rebuilt as extended ones, so that their secondary
				// attributes are carried over.
				if (aa1 instanceof ExtendedAuxiliaryAttribute){
					final ExtendedAuxiliaryAttribute newAA1
							= new ExtendedAuxiliaryAttribute(newNameStr,
									aa1.getValue());
					if (((ExtendedAuxiliaryAttribute) aa1)
							.getSecondaryAttributes() != null) {
						newAA1.addCollectionOfSecondaryAttributes(((ExtendedAuxiliaryAttribute) aa1)
								.getSecondaryAttributes().getAuxiliaryAttributes().values());
					}
					// The map is keyed by the short name. If two attributes share the same last
					// segment, the one met later in iteration replaces the earlier one.
					newAttributeMap.put(newNameStr, newAA1);
				} else {
					final AuxiliaryAttribute newAA2
							= new AuxiliaryAttribute(newNameStr, aa1.getValue());
					newAttributeMap.put(newNameStr, newAA2);
				}
			}
			// This replaces the marker's whole attribute map. markerAttributes is the same object,
			// so the reorganise call that follows acts on the renamed attributes.
			bm.getAuxiliaryAttributes().setAttributeMap(newAttributeMap);
			markerAttributes.reorganiseSeconaryAttributesAsPrimary();
		}
		// Returns the same list whose markers were changed in place.
		return markerList;
	}

}
