/*
 * Checks that PointDistanceComparator orders entries by ascending distance, nearest first.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class PointDistanceComparatorTest {

	@Test
	void sortsNearestFirst() {
		List<PositionAndDistance> list = new ArrayList<PositionAndDistance>();
		for (double d : new double[] {5.0, 0.5, 12.0, 3.0}) {
			PositionAndDistance pd = new PositionAndDistance();
			pd.setDistance(d);
			list.add(pd);
		}
		// Sorting 5.0, 0.5, 12.0 and 3.0 must give 0.5, 3.0, 5.0 and 12.0; only the first, second
		// and last positions are checked.
		Collections.sort(list, new PointDistanceComparator());
		assertEquals(0.5, list.get(0).getDistance());
		assertEquals(3.0, list.get(1).getDistance());
		assertEquals(12.0, list.get(3).getDistance());
	}
}
