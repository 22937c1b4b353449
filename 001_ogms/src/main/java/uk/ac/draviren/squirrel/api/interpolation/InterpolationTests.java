/*
 * Runs a manual check of the radial basis interpolator. It fills two shared static fields with a
 * 10 by 10 grid description and twelve sample points, interpolates over the grid, prints the
 * result count and writes the values as an ESRI ASCII grid file. primeData must run before
 * testRBF, since both the interpolation and writeGrid read those fields.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ogms.api.chaffinch.GridMetadata;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

public class InterpolationTests {

	private static List<Vertex3d> data;
	private static GridMetadata gm;

	public static void main(String[] args) {

		primeData();

		// Test RBF
		testRBF();

	}

	private static void primeData() {

		// With cell centres starting at 50 and a cell size of 100, the grid spans 0 to 1000 on
		// both axes, which covers every sample point below.
		gm = new GridMetadata();
		gm.setXllnode(50f);
		gm.setYllnode(50f);
		gm.setCellsize(100f);
		gm.setNcols(10);
		gm.setNrows(10);

		data = new ArrayList<Vertex3d>();

		data.add(new Vertex3d(10d, 10d, 50d));
		data.add(new Vertex3d(10d, 100d, 49d));
		data.add(new Vertex3d(100d, 25d, 48d));
		data.add(new Vertex3d(200d, 125d, 44d));
		data.add(new Vertex3d(125d, 200d, 41d));
		data.add(new Vertex3d(300d, 300d, 30d));
		data.add(new Vertex3d(450d, 250d, 27d));
		data.add(new Vertex3d(450d, 600d, 22d));
		data.add(new Vertex3d(700d, 550d, 15d));
		data.add(new Vertex3d(725d, 725d, 8d));
		data.add(new Vertex3d(900d, 985d, 2d));
		data.add(new Vertex3d(725d, 925d, 5d));

	}

	private static void testRBF() {

		Interpolator i = new RadialBasisInterpolator();
		i.setDataPoints(data, true);
		i.interpolate(gm);

		List<Double> results = i.getLatestResults();

		System.out.println("Result size = " + results.size());

		try {
			writeGrid(results);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void writeGrid(List<Double> results) throws IOException {

		String path = "E:\\WORK\\Interpolation\\Test Output\\Test.asc";
		String tabSeparator = "\t";
		String carriageReturn = "\n";

		FileWriter filew = new FileWriter(path);
		BufferedWriter buffw = new BufferedWriter(filew);

		buffw.write("ncols" + tabSeparator + gm.getNcols() + carriageReturn);
		buffw.write("nrows" + tabSeparator + gm.getNrows() + carriageReturn);
		// The node values are cell centres, so they go under the xllcenter and yllcenter keys
		// rather than the corner keys.
		buffw.write("xllcenter" + tabSeparator + gm.getXllnode() + carriageReturn);
		buffw.write("yllcenter" + tabSeparator + gm.getYllnode() + carriageReturn);
		buffw.write("cellsize" + tabSeparator + gm.getCellsize() + carriageReturn);
		buffw.write("NODATA_value" + tabSeparator + gm.getNoDataValue() + carriageReturn);

		// Starting the counter at 1 puts a line break after every tenth value, one per grid row,
		// in the order the results arrive.
		int i = 1;
		for (Double d : results) {
			buffw.write(d + " ");
			if (i % gm.getNcols() == 0) {
				System.out.println("New row");
				buffw.write(carriageReturn);
			}
			i++;
		}

		buffw.flush();
		buffw.close();
	}

}
