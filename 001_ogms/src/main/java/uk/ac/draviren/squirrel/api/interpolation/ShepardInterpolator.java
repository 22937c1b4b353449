/*
 * Interpolates scattered XY points with Z values using SMILE's ShepardInterpolation. setDataPoints
 * copies vertices into parallel position and value lists, then removes positions seen before. Data
 * must be set before querying, since the array helpers read those lists directly. getValueAt
 * rebuilds the interpolator from the current lists on every call, and interpolate fills
 * latestResult from a fixed 10 by 10 grid, reading gm only to print it.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ogms.api.chaffinch.GridMetadata;

import smile.interpolation.ShepardInterpolation;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * An implementation of interpolation using Shepard functions.
 * 
 */
public class ShepardInterpolator implements Interpolator, QueryableLayer {
	/**
	 * Index k here and in dataValues describes one vertex, and cleanData rebuilds both lists
	 * together.
	 */
	private List<Point2D.Double> dataPoints;
	private List<Double> dataValues;

	/**
	 * Stays null until interpolate runs; getLatestResults returns it as is.
	 */
	private List<Double> latestResult;

	private long timestamp = -9223372036854775806L;

	private static final String RADIAL_BASIS = "RADIAL_BASIS";

	@Override
	public void interpolate(GridMetadata gm) {
		System.out.println("interpolate()");

		gm.printInfo();

		ShepardInterpolation rbf = new ShepardInterpolation(dataToArray(), valuesToArray());
		latestResult = new ArrayList<Double>();
		// Rows run from y 950 down to 50 and columns from x 50 to 950, both in steps of 100. This
		// gives 100 results, with (950, 950) tenth and (50, 850) eleventh.
		for (int j = 950; j > 0; j -= 100)
			for (int i = 50; i < 1000; i += 100) {
				double result = rbf.interpolate(new double[] { i, j });
				latestResult.add(result);
				System.out.println("" + "RBF at " + i + "," + j + " = " + result);
			}
	}

	@Override
	public List<Double> getLatestResults() {
		return latestResult;
	}

	private double[] valuesToArray() {
		double[] dataArray = new double[dataValues.size()];
		int i = 0;
		for (Double d : dataValues) {
			dataArray[i] = d;
			i++;
		}

		return dataArray;
	}

	private double[][] dataToArray() {
		double[][] dataArray = new double[dataPoints.size()][2];
		int rowi = 0;
		for (Point2D.Double p : dataPoints) {
			dataArray[rowi][0] = p.getX();
			dataArray[rowi][1] = p.getY();
			rowi++;
		}
		return dataArray;
	}

	@Override
	public void setDataPoints(List<Vertex3d> d, boolean replace) {
		// Null or empty input discards all held data, whatever replace says.
		if ((d == null) || (d.isEmpty())) {
			dataPoints = null;
			dataValues = null;
			return;
		}
		// The lists are created lazily on the first non-empty call, so replace set to false on a
		// fresh instance simply starts them.
		if (dataPoints == null) {
			dataPoints = new ArrayList<Point2D.Double>();
			dataValues = new ArrayList<Double>();
		}
		if (replace) {
			dataPoints.clear();
			dataValues.clear();
		}
		for (Vertex3d v : d) {
			dataPoints.add(new Point2D.Double(v.getX(), v.getY()));
			dataValues.add(Double.valueOf(v.getZ()));
			System.out.println("" + v.getX() + "," + v.getY() + "," + v.getZ());
		}

		System.out.println("Set " + dataPoints.size() + " data points and " + dataValues.size() + " values");

		cleanData();
	}

	private void cleanData() {
		System.out.println("cleanData()");
		Set<String> uniquePositions = new HashSet<String>();
		for (Point2D.Double point : dataPoints) {
			uniquePositions.add(point.getX() + "-" + point.getY());
		}

		Set<String> usedPositions = new HashSet<String>();

		List<Point2D.Double> cleanedData = new ArrayList<Point2D.Double>();
		List<Double> cleanedValues = new ArrayList<Double>();

		int index = 0;
		for (Point2D.Double p : dataPoints) {
			// Positions are matched by their string form, so two points match only when both
			// coordinates print identically. The first one wins and its value is kept.
			String label = p.getX() + "-" + p.getY();
			if (!usedPositions.contains(label)) {
				usedPositions.add(label);
				cleanedData.add(p);
				cleanedValues.add(dataValues.get(index));
			} else {
				System.out.println("Skipping a duplicate!");
			}
			index++;
		}

		dataPoints = cleanedData;
		dataValues = cleanedValues;
	}

	@Override
	public void setBoundary(SpatialCoverage sc) {
	}

	@Override
	public void setParameters(AuxiliaryAttributes params) {
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(long ms) {
		this.timestamp = ms;
	}

	@Override
	public double getValueAt(PointXY p) {
		// A new interpolator per call means getValuesAt over n points rebuilds it n times. A null
		// points list makes the for-each throw NullPointerException.
		ShepardInterpolation rbf = new ShepardInterpolation(dataToArray(), valuesToArray());
		return rbf.interpolate(new double[] { p.getX(), p.getY() });
	}

	@Override
	public List<Double> getValuesAt(List<PointXY> points) {
		List<Double> retVal = new ArrayList<Double>();

		for (PointXY p : points) {
			retVal.add(getValueAt(p));
		}
		return retVal;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public double getMinZ() {
		return 0.0D;
	}

	@Override
	public void setMinZ(double d) {
	}

	@Override
	public double getMaxZ() {
		return 0.0D;
	}

	@Override
	public void setMaxZ(double d) {
	}
}
