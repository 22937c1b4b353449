/*
 * Checks that a Place reports a range only once all four bounds are set, and that the range is its
 * larger extent.
 */
package uk.ac.draviren.squirrel.api.cultural;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlaceTest {

	@Test
	void rangeNeedsAllFourBoundsAndIsTheLargerSide() {
		Place p = new Place();
		p.setxMin(1000.0);
		p.setxMax(3000.0);
		p.setyMin(500.0);
		assertFalse(p.hasRange());
		// With y from 500 to 1000, the extents are 2000 in x and 500 in y, so the range is 2000.
		p.setyMax(1000.0);
		assertTrue(p.hasRange());
		assertEquals(2000.0, p.getRange());
	}
}
