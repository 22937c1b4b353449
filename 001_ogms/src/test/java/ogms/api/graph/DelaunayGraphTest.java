/*
 * Triangulates a 10 by 10 square with a point at its centre, then checks the triangles, edges,
 * hull and Voronoi polygons that come back and how the border angle trims hull triangles.
 */
package ogms.api.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

class DelaunayGraphTest {

	/**
	 * The centre is equally far from all four corners, so the square splits into four triangles
	 * around it.
	 */
	private static ArrayList<Vertex3d> squareWithCentre() {
		ArrayList<Vertex3d> v = new ArrayList<Vertex3d>();
		v.add(new Vertex3d(100, 200, 1));
		v.add(new Vertex3d(110, 200, 2));
		v.add(new Vertex3d(110, 210, 3));
		v.add(new Vertex3d(100, 210, 4));
		v.add(new Vertex3d(105, 205, 5));
		return v;
	}

	@Test
	void trianglesComeBackInInputCoordinatesWithTheirZ() {
		Delaunay d = new Delaunay();
		d.buildAll(squareWithCentre());
		Vertex3d[] t = d.getAllTriangles();
		// Four triangles of three corners each give 12 vertices.
		assertEquals(12, t.length);
		for (Vertex3d v : t) {
			// every corner is one of the input points, with its z carried along
			assertEquals(1, squareWithCentre().stream().filter(p -> p.getX() == v.getX() && p.getY() == v.getY() && p.getZ() == v.getZ()).count());
		}
		// The four hull sides plus four spokes to the centre.
		assertEquals(8, d.getAllEdges().size());
		assertEquals(4, d.getHullEdges().size());
		assertEquals(5, d.getVoronoyPolygons().size());
	}

	@Test
	void borderAngleRemovesThinHullTrianglesOnly() {
		Delaunay d = new Delaunay();
		d.setBorderAngle(40f);
		d.buildAll(squareWithCentre());
		assertEquals(12, d.getAllTriangles().length);
		d.setBorderAngle(46f);
		d.buildAll(squareWithCentre());
		// Each triangle has a right angle at the centre and 45 degrees at each hull corner, so a
		// limit of 40 keeps all four and a limit of 46 drops all four.
		assertEquals(0, d.getAllTriangles().length);
	}
}
