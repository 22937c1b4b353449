package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.Comparator;

/**
 * Orders borehole markers by depth, shallowest first (the markers' natural order).
 */
public class BoreholeMarkerDepthComparator implements Comparator<BoreholeMarker> {

	@Override
	public int compare(BoreholeMarker m1, BoreholeMarker m2) {
		return m1.compareTo(m2);
	}
}
