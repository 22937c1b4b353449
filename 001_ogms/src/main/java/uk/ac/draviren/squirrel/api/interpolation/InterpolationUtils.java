package uk.ac.draviren.squirrel.api.interpolation;

import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.DataPoint2D;
import uk.ac.draviren.squirrel.api.geologicalobjects.DerivedPointCloud;

public class InterpolationUtils {

	/***
	 * Cubic Interpolation of a 1D array of control values 
	 * consisting or four values one before and two after the point
	 * of interpolation (mu).
	 * 
	 * Given the equation f (x) = a[0] +a[1].x +a[2].x^2 + a[3].x^3.
	 * 
	 * @param y0 ControlValue[-1] preceding the value to interpolate.
	 * @param y1 ControlValue[0] preceding the value to interpolate.
	 * @param y2 ControlValue[1] preceding the value to interpolate.
	 * @param y3 ControlValue[2] latest value of the point to interpolate.
	 * @param mu the value [between 0 and 1] of the point to interpolate within the span 
	 * f(0) --> f(1)
	 * @return The value of the interpolated point.
	 */
	public static double cubicInterpolation (double y0, double y1, double y2, double y3, double mu) {
		// f(0) = y1 and f(1) = y2, so the curve spans y1 to y2, with y0 and y3 shaping it. With 0,
		// 1, 2, 3 and mu 0.5, the coefficients are 2, -3, 2, 1 and the result is 1.5. A mu outside
		// 0 to 1 extrapolates.
		double a0, a1, a2, a3, mu2;

		mu2 = mu*mu;
		a0 = y3 - y2 - y0 + y1;
		a1 = y0 - y1 - a0;
		a2 = y2 - y0;
		a3 = y1;

		return a0 * mu * mu2 + a1 * mu2 + a2 * mu + a3;
	}

	public static double[][] convertDataPointsToPrimitivesXYData(
			DerivedPointCloud thePointCloud, boolean positionsOnly) {

		double[][] primitiveDataCloud;
		Set<DataPoint2D> cloudDataPoints = thePointCloud.getDataVertices();
		// Two columns (x, y) or four. In four-column rows, column 2 is depth, and column 3 is
		// depth again when the variable is depth, otherwise the data value.
		primitiveDataCloud = new double[cloudDataPoints.size()][positionsOnly ? 2 : 4];
		int i = 0;

		// Rows follow the set's iteration order. An empty set gives an empty array.
		for (DataPoint2D dataPoint : cloudDataPoints) {
			primitiveDataCloud[i][0] = dataPoint.getPosition().getX();
			primitiveDataCloud[i][1] = dataPoint.getPosition().getY();

			if (!positionsOnly) {
				primitiveDataCloud[i][2] = dataPoint.getDepth();

				if (thePointCloud.variableIsdepth())

					primitiveDataCloud[i][3] = dataPoint.getDepth();
				else
					primitiveDataCloud[i][3] = dataPoint.getDataValue();
			}
			i++;
		}

		return primitiveDataCloud;
	}

	public static double[] convertXDataPointsToPrimitives(
			DerivedPointCloud thePointCloud) {

		// Builds the full x, y array and keeps column 0. Order follows the same vertex-set
		// iteration as the other converters.
		double[][] xyDataPrimitive = convertDataPointsToPrimitivesXYData(thePointCloud, true);
		double[] rowVar = new double[xyDataPrimitive.length];
		int i = 0;

		for (double[] xyPoint : xyDataPrimitive)
			rowVar[i++] = xyPoint[0];
		return rowVar;
	}

	public static double[] convertYDataPointsToPrimitives(
			DerivedPointCloud thePointCloud) {

		double[][] xyDataPrimitive = convertDataPointsToPrimitivesXYData(thePointCloud, true);
		double[] rowVar = new double[xyDataPrimitive.length];
		int i = 0;

		for (double[] xyPoint : xyDataPrimitive)
			rowVar[i++] = xyPoint[1];
		return rowVar;
	}

	/**
	 * Formulate primitive array of the data values of the point cloud.
	 * 
	 * @param thePointCloud The point cloud to read the data values from.
	 * @return The data values, in the iteration order of the cloud's data vertices.
	 */
	public static double[] convertDataValuesToPrimitiveArray(
			DerivedPointCloud thePointCloud) {
		// Values follow the set's iteration order, so they line up with the position arrays only
		// while that order is stable.
		Set<DataPoint2D> cloudDataPoints = thePointCloud.getDataVertices();
		double[] dataRowVar = new double[cloudDataPoints.size()];
		int i = 0;
		for (DataPoint2D dataPoint : cloudDataPoints)
			dataRowVar[i++] = dataPoint.getDataValue();

		return dataRowVar;
	}
}
