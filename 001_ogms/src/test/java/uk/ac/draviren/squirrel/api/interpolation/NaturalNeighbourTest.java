/*
 * Builds natural neighbour interpolators from small point sets and checks three properties: data
 * points are reproduced exactly, a linear surface is reproduced inside the data's hull, and
 * interpolated values stay within the data range even outside the hull. The first two tests query
 * the interpolator directly. The third goes through the factory, writes the grid as ASCII, and
 * reads back its single row of cell values.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.chaffinch.EastNorthInterpolationGridMetadata;
import ogms.api.chaffinch.InterpolationGrid;
import uk.ac.draviren.squirrel.api.geologicalobjects.DerivedPointCloud;
import uk.ac.draviren.squirrel.api.geologicalobjects.ObservedDataPoint;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * Natural neighbour (Sibson) grids through NaturalNeighbour and InterpolationFactory.
 */
class NaturalNeighbourTest {

	@TempDir
	File dir;

	/**
	 * A linear reference surface; for example plane(30, 40) = 60 − 120 + 500 = 440.
	 */
	private static double plane(double x, double y) {
		return 2 * x - 3 * y + 500;
	}

	@Test
	void honoursDataPointsAndReproducesAPlane() {
		// The corners of the 0..100 square plus interior points, so the square is the data's
		// convex hull.
		double[][] xy = { { 0, 0 }, { 100, 0 }, { 0, 100 }, { 100, 100 }, { 30, 40 }, { 70, 20 }, { 55, 80 },
				{ 20, 75 }, { 85, 60 }, { 50, 50 } };
		List<Vertex3d> data = new ArrayList<Vertex3d>();
		for (double[] p : xy) {
			data.add(new Vertex3d(p[0], p[1], plane(p[0], p[1])));
		}
		// The bounds passed here match the square that the data span.
		NaturalNeighbour nn = NaturalNeighbour.initializeInterpolatorFromPoints(data, new double[] { 0, 0, 100, 100 });

		for (double[] p : xy) {
			assertEquals(plane(p[0], p[1]), nn.getValueAt(new Coord(p[0], p[1])), 1e-9);
		}
		List<PointXY> grid = new ArrayList<PointXY>();
		// Cell centres at 5, 15, ..., 95 in each direction give 100 points, all inside the hull.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				grid.add(new Coord(5 + 10 * i, 5 + 10 * j));
			}
		}
		List<Double> values = nn.getValuesAt(grid);
		assertEquals(100, values.size());
		for (int k = 0; k < grid.size(); k++) {
			// Sibson weights reproduce a linear surface inside the data's convex hull.
			assertEquals(plane(grid.get(k).getX(), grid.get(k).getY()), values.get(k), 1e-3);
		}
	}

	@Test
	void valuesStayWithinTheDataRangeAndAreGivenOutsideTheHull() {
		List<Vertex3d> data = new ArrayList<Vertex3d>();
		// Four points; (30, 25) holds the largest value, 60, and (25, 40) the smallest, −10.
		data.add(new Vertex3d(10, 10, 5));
		data.add(new Vertex3d(40, 15, 20));
		data.add(new Vertex3d(25, 40, -10));
		data.add(new Vertex3d(30, 25, 60));
		NaturalNeighbour nn = NaturalNeighbour.initializeInterpolatorFromPoints(data, new double[] { 0, 0, 50, 50 });

		assertEquals(60, nn.getValueAt(new Coord(30, 25)), 0);
		// The 0..50 grid in steps of 5 includes points such as (0, 0) that lie outside the data's
		// hull, and these must still get a value between −10 and 60.
		for (int x = 0; x <= 50; x += 5) {
			for (int y = 0; y <= 50; y += 5) {
				double v = nn.getValueAt(new Coord(x, y));
				assertTrue(v >= -10 && v <= 60, "value " + v + " at " + x + "," + y);
			}
		}
		// Close to a data point the value is close to its value.
		assertEquals(60, nn.getValueAt(new Coord(30.01, 25.01)), 1);
	}

	@Test
	void sibsonGridFromTheFactoryHonoursItsPoints() throws IOException {
		DerivedPointCloud cloud = new DerivedPointCloud();
		// Four corners of a 50 by 10 strip plus two peaks inside it: 100 at (15, 5) and −20 at
		// (35, 5).
		double[][] xyv = { { 0, 0, 1 }, { 50, 0, 2 }, { 0, 10, 3 }, { 50, 10, 4 }, { 15, 5, 100 }, { 35, 5, -20 } };
		for (double[] p : xyv) {
			ObservedDataPoint dp = new ObservedDataPoint(new Coord(p[0], p[1]));
			dp.setDataValue(p[2]);
			cloud.addDataVertex(dp);
		}
		EastNorthInterpolationGridMetadata metadata = new EastNorthInterpolationGridMetadata();
		// One row of five 10 m cells starting at the origin.
		metadata.setNcols(5);
		metadata.setNrows(1);
		metadata.setXllnode(0);
		metadata.setYllnode(0);
		metadata.setCellsize(10);

		InterpolationGrid grid = InterpolationFactory.doSibsonInterpolation(metadata, cloud);
		File asc = new File(dir, "sibson.asc");
		grid.toASCII(asc.getPath());

		// One row of cell centres (5,5), (15,5) ... (45,5) after the six header lines.
		List<String> lines = Files.readAllLines(asc.toPath());
		// Splitting on a single space assumes the values are separated by exactly one space.
		String[] cells = lines.get(6).trim().split(" ");
		assertEquals(5, cells.length);
		// Cells 1 and 3 are centred exactly on the two peaks, so they take the peak values
		// unchanged.
		assertEquals(100, Double.parseDouble(cells[1]), 0);
		assertEquals(-20, Double.parseDouble(cells[3]), 0);
		for (String cell : cells) {
			double v = Double.parseDouble(cell);
			assertTrue(v >= -20 && v <= 100, cell);
		}
		// The middle cell, at (25, 5), lies between the peaks and must take a value strictly
		// between them.
		assertTrue(Double.parseDouble(cells[2]) < 100 && Double.parseDouble(cells[2]) > -20);
	}
}
