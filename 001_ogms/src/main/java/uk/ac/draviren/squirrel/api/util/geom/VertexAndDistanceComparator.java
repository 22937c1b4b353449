package uk.ac.draviren.squirrel.api.util.geom;

import java.util.Comparator;

/**
 * Orders {@link VertexAndDistance} items by increasing distance.
 */
public class VertexAndDistanceComparator implements Comparator<VertexAndDistance> {

	@Override
	public int compare(VertexAndDistance a, VertexAndDistance b) {
		return Double.compare(a.getDistance(), b.getDistance());
	}
}
