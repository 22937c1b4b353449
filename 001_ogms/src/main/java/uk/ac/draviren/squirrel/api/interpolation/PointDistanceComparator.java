package uk.ac.draviren.squirrel.api.interpolation;

import java.util.Comparator;

/**
 * Orders points by their distance from a query point, nearest first.
 */
public class PointDistanceComparator implements Comparator<PositionAndDistance> {

	@Override
	public int compare(PositionAndDistance p1, PositionAndDistance p2) {
		return Double.compare(p1.getDistance(), p2.getDistance());
	}
}
