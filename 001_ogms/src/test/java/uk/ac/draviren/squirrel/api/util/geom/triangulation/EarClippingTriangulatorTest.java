/*
 * Checks EarClippingTriangulator on concave polygons given anticlockwise and clockwise, and on too
 * few vertices. It checks the triangle count, that every output triangle winds anticlockwise, that
 * the triangles add up to the polygon's area, and that every vertex is used.
 */
package uk.ac.draviren.squirrel.api.util.geom.triangulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EarClippingTriangulatorTest {

	/**
	 * Half the 2D cross product of ab and ac: positive when a, b, c turn anticlockwise, and zero
	 * when they are collinear.
	 */
	private static double area(float[] v, int a, int b, int c) {
		return ((v[2 * b] - v[2 * a]) * (v[2 * c + 1] - v[2 * a + 1]) - (v[2 * b + 1] - v[2 * a + 1]) * (v[2 * c] - v[2 * a])) / 2.0;
	}

	private static void assertTriangulates(float[] v, double polygonArea) {
		int n = v.length / 2;
		ShortArray idx = new EarClippingTriangulator().computeTriangles(v);
		// A simple polygon of n vertices splits into n - 2 triangles of 3 indices each.
		assertEquals((n - 2) * 3, idx.size);
		// The backing array must be trimmed to exactly the used size.
		assertEquals(idx.size, idx.items.length);
		double sum = 0;
		Set<Integer> used = new HashSet<Integer>();
		for (int i = 0; i < idx.size; i += 3) {
			double a = area(v, idx.get(i), idx.get(i + 1), idx.get(i + 2));
			// Output must be anticlockwise even when the input is clockwise, as in the L shape.
			assertTrue(a > 0, "triangle " + i / 3 + " is not anticlockwise or is empty");
			sum += a;
			used.add((int) idx.get(i));
			used.add((int) idx.get(i + 1));
			used.add((int) idx.get(i + 2));
		}
		assertEquals(polygonArea, sum, 1e-6);
		// Every vertex must appear in at least one triangle.
		assertEquals(n, used.size());
	}

	@Test
	void concaveArrowAnticlockwise() {
		// Arrow head with a notch at (1,2), which is reflex; area 6.
		float[] v = {0, 0, 4, 2, 0, 4, 1, 2};
		// Shoelace check: 0 + 16 - 4 + 0 = 12, and half of that is 6. The positive sum confirms
		// the input winds anticlockwise.
		assertTriangulates(v, 6.0);
	}

	@Test
	void concaveLShapeClockwise() {
		// L shape of area 3 given clockwise.
		float[] v = {0, 0, 0, 2, 1, 2, 1, 1, 2, 1, 2, 0};
		assertTriangulates(v, 3.0);
	}

	@Test
	void combShapeWithSeveralReflexVertices() {
		// Comb: base 0..5 x 0..1, teeth at x 0-1, 2-3, 4-5 up to y 3. Area 5 + 3 * 2 = 11.
		float[] v = {0, 0, 5, 0, 5, 3, 4, 3, 4, 1, 3, 1, 3, 3, 2, 3, 2, 1, 1, 1, 1, 3, 0, 3};
		// Twelve vertices should give ten triangles.
		assertTriangulates(v, 11.0);
	}

	@Test
	void tooFewVerticesGiveNoTriangles() {
		// Two vertices cannot form a triangle, so the index array stays empty.
		assertEquals(0, new EarClippingTriangulator().computeTriangles(new float[] {0, 0, 1, 1}).size);
	}
}
