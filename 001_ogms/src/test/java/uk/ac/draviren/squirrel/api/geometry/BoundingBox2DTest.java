/*
 * Checks the derived size, centre and corner ring of a 2D bounding box, and that CoordExtn
 * compares by its two coordinates in order.
 */
package uk.ac.draviren.squirrel.api.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.util.List;

import org.junit.jupiter.api.Test;

class BoundingBox2DTest {

	@Test
	void sizeCentreAndClosedRing() {
		BoundingBox2D b = new BoundingBox2D();
		b.setMinX(100);
		b.setMaxX(400);
		b.setMinY(-50);
		b.setMaxY(150);
		// The width is 400 − 100 = 300 and the height is 150 − (−50) = 200; the centre is the
		// midpoint (250, 50).
		assertEquals(300.0, b.getWidth(), 1e-12);
		assertEquals(200.0, b.getHeight(), 1e-12);
		PointXY c = b.getCentre();
		assertEquals(250.0, c.getX(), 1e-12);
		assertEquals(50.0, c.getY(), 1e-12);
		// Five points for four corners means the ring repeats its first point to close; index 2 is
		// the (maxX, maxY) corner.
		List<Point2D> ring = b.getVerticesAs2DList();
		assertEquals(5, ring.size());
		assertEquals(new Point2D.Double(400, 150), ring.get(2));
		assertTrue(b.isEnclosed());
	}

	@Test
	void coordExtnEqualsByPosition() {
		assertEquals(new CoordExtn(1.5, 2.5), new CoordExtn(1.5, 2.5));
		assertEquals(new CoordExtn(1.5, 2.5).hashCode(), new CoordExtn(1.5, 2.5).hashCode());
		// Swapping the two values gives an unequal object, so equality depends on the order of the
		// values, not just on the pair.
		assertNotEquals(new CoordExtn(1.5, 2.5), new CoordExtn(2.5, 1.5));
	}
}
