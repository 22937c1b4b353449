package uk.ac.draviren.squirrel.api.interpolation;

import edu.mines.jtk.interp.SibsonInterpolator2;

import java.util.ArrayList;
import java.util.List;

import ogms.api.chaffinch.InterpolationGrid;
import ogms.api.chaffinch.InterpolationGridMetadata;

import smile.interpolation.KrigingInterpolation;
import smile.interpolation.RBFInterpolation;
import smile.interpolation.ShepardInterpolation;
import smile.interpolation.variogram.SphericalVariogram;
import smile.math.rbf.MultiquadricRadialBasis;
import smile.math.rbf.ThinPlateRadialBasis;

import uk.ac.draviren.squirrel.api.geologicalobjects.DerivedPointCloud;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Builds value grids from a point cloud using library interpolators. Kriging, RBF and Shepard
 * return null when the metadata's cell direction is not 1, so callers must check for null.
 */
public class InterpolationFactory {

	public static enum INTERPOLATIONTYPE {
		SIBSON, KRIGING, RADIALBASISFUNCTION, SHEPARD
	}

	public static enum RADIALBASISMATHEMATICALFUNCTION {
		THINPLATE, MULTIQUADRIC
	}

	/**
	 * Lists InterpolationType values, not the INTERPOLATIONTYPE constants used by the builders
	 * below. A new list is created on each call.
	 */
	public static List<InterpolationType> getAvailableAlgorithms() {
		List<InterpolationType> algorithms = new ArrayList<InterpolationType>();

		for (InterpolationType type : InterpolationType.values()) {
			algorithms.add(type);
		}
		return algorithms;
	}

	public static InterpolationGrid doNormalKriging(InterpolationGridMetadata metadata,
			DerivedPointCloud pointCloud, Variogram variogram) {
		
		if (metadata.getCellDirection() != InterpolationGridMetadata.GRIDARRAYEASTNORTH) {
			// TODO recheck for cell direction? must throw exception if param is
			// not correct
			return null;
		}
		
		// Positions and values come from separate passes over the cloud's vertex set. Row i pairs
		// with value i only if that set iterates in the same order each time.
		double[][] inData = InterpolationUtils.convertDataPointsToPrimitivesXYData(
				pointCloud, true);
		double[] dataValues = InterpolationUtils
				.convertDataValuesToPrimitiveArray(pointCloud);

		// Always null here. It is passed to the kriging constructor as the measurement error
		// argument.
		double[] measuredCovarianceError = null;
		KrigingInterpolation krigingInterp = null;
		// A null variogram selects the two-argument constructor, which leaves the variogram to the
		// library.
		if (variogram == null) {
			krigingInterp = new KrigingInterpolation(inData, dataValues);
		} else {
			// The three parameters go to the spherical variogram in the order range, sill, nugget.
			smile.interpolation.variogram.Variogram variogramSmile = 
					new SphericalVariogram(variogram.getRange(), 
							   variogram.getSill(),
							   variogram.getNugget()); 
			krigingInterp = new KrigingInterpolation(inData, dataValues,
					variogramSmile, measuredCovarianceError);
		}
						
		return doInterpolationOnGridBasis(metadata,
				INTERPOLATIONTYPE.KRIGING, krigingInterp);		
		
	}

	public static InterpolationGrid doNormalKriging(InterpolationGridMetadata metadata,
			DerivedPointCloud pointCloud, double beta) {
		// Delegates with a null variogram, so the result matches calling the variogram overload
		// with null.
		return doNormalKriging(metadata, pointCloud, null);
	}

	public static InterpolationGrid doRBFInterpolation(InterpolationGridMetadata metadata,
			DerivedPointCloud pointCloud, RADIALBASISMATHEMATICALFUNCTION function) {
		// TODO default to a thin plate as it's reliable (and requires no
		// radius?) if enum is not set or something goes wrong
		// Need a delta parameter for the smoother

		if (metadata.getCellDirection() != InterpolationGridMetadata.GRIDARRAYEASTNORTH) {
			// TODO recheck for cell direction? must throw exception if param is
			// not correct
			return null;
		}

		double[][] inData = InterpolationUtils.convertDataPointsToPrimitivesXYData(
				pointCloud, true);
		double[] dataValues = InterpolationUtils
				.convertDataValuesToPrimitiveArray(pointCloud);

		RBFInterpolation RBFInterp = null;

		// A null function throws NullPointerException at this switch. A constant without a case
		// leaves RBFInterp null, and that fails when the grid is filled.
		switch (function) {
		case THINPLATE:
			RBFInterp = new RBFInterpolation(inData, dataValues, new ThinPlateRadialBasis());
			break;
		case MULTIQUADRIC:
			RBFInterp = new RBFInterpolation(inData, dataValues, new MultiquadricRadialBasis());
			break;
		default:
			break;
		}
		return doInterpolationOnGridBasis(metadata,
				INTERPOLATIONTYPE.RADIALBASISFUNCTION, RBFInterp);		
	}

	/**
	 * Unlike the other builders, this one does not check the cell direction.
	 */
	public static InterpolationGrid doSibsonInterpolation(InterpolationGridMetadata metadata,
			DerivedPointCloud pointCloud) {
		// Split point cloud date into respective arrays, JTK requires single
		// precision floating point arrays rather than double precision
		double[] xCoords = InterpolationUtils
				.convertXDataPointsToPrimitives(pointCloud);
		double[] yCoords = InterpolationUtils
				.convertYDataPointsToPrimitives(pointCloud);
		double[] dataValues = InterpolationUtils
				.convertDataValuesToPrimitiveArray(pointCloud);

		// SibsonInterpolator2 takes floats, so coordinates and values are narrowed. Near 400000,
		// floats are 0.03125 apart, so 412345.67 becomes 412345.65625.
		float[] xCoordsF = new float[xCoords.length];
		float[] yCoordsF = new float[xCoords.length];
		float[] dataValuesF = new float[dataValues.length];

		// Not the most compact but won't complain about conversion from double
		// array to float array
		int[] arrSize = new int[] { xCoords.length, dataValues.length };
		for (int i = 0; i < arrSize[0]; i++) {
			xCoordsF[i] = (float) xCoords[i];
			yCoordsF[i] = (float) yCoords[i];
		}
		for (int i = 0; i < arrSize[1]; i++) {
			dataValuesF[i] = (float) dataValues[i];
		}

		SibsonInterpolator2 sibsonInterp = new SibsonInterpolator2(dataValuesF,
				xCoordsF, yCoordsF);
		return doInterpolationOnGridBasis(metadata,
				INTERPOLATIONTYPE.SIBSON, sibsonInterp);
	}

	public static InterpolationGrid doShepardInterpolation(InterpolationGridMetadata metadata, 
			DerivedPointCloud pointCloud) {
		
		if (metadata.getCellDirection() != InterpolationGridMetadata.GRIDARRAYEASTNORTH) {
			// TODO recheck for cell direction? must throw exception if param is
			// not correct
			return null;
		}
		
		double[][] inData = InterpolationUtils.convertDataPointsToPrimitivesXYData(
				pointCloud, true);
		double[] dataValues = InterpolationUtils.convertDataValuesToPrimitiveArray(pointCloud);

		ShepardInterpolation shepardInterp = new ShepardInterpolation(inData, dataValues);
		
		return doInterpolationOnGridBasis(metadata,
				INTERPOLATIONTYPE.SHEPARD, shepardInterp);
	}

	/**
	 * interpolationType must match the class of interpretationObj, or the cast throws
	 * ClassCastException. One value is added per cell: arrayPosn runs from 0 to nrows*ncols-1, and
	 * y rises one cellsize per row from the origin cell centre.
	 */
	private static InterpolationGrid doInterpolationOnGridBasis(
			InterpolationGridMetadata metadata, INTERPOLATIONTYPE interpolationType,
			Object interpretationObj) {

		InterpolationGrid grid = new InterpolationGrid(metadata);

		// TODO ensure nrows cover the exact height of the shape and ncols cover
		// the width of the shape?

		PointXY position = metadata.getGridOriginCentre();

		int arrayPosn = 0;
		// No navigation track rather raster arrangement. Interpretation will
		// break if vertices are in a different order!!!
		for (int k = 0; k < metadata.getNrows(); k++) {
			for (int m = 0; m < metadata.getNcols(); m++) {

				double[] positionXY = { position.getX(), position.getY() };
				// Stays NaN if the type has no case below.
				double interpValue = Double.NaN;
				switch (interpolationType) {
				case SIBSON:
					interpValue = ((SibsonInterpolator2) interpretationObj).interpolate(
							(float) position.getX(), (float) position.getY());
					break;
				case KRIGING:
					interpValue = ((KrigingInterpolation) interpretationObj)
							.interpolate(positionXY);
					break;
				case RADIALBASISFUNCTION:
					interpValue = ((RBFInterpolation) interpretationObj)
							.interpolate(positionXY);
					break;
				case SHEPARD:
					interpValue = ((ShepardInterpolation) interpretationObj)
							.interpolate(positionXY);
					break;
				default:
					break;
				}

				grid.addGridValue(interpValue, arrayPosn);
				// position is exactly the centre of the volume

				if (k % 2 == 0)
					position = new Coord(position.getX() + metadata.getCellsize(),
							position.getY());
				else
					position = new Coord(position.getX() - metadata.getCellsize(),
							position.getY());
				arrayPosn++;
			}
			position = new Coord(position.getX() + (k % 2 == 0 ? -1 : 1) * metadata.getCellsize(),
					position.getY() + metadata.getCellsize());
		}

		return grid;
	}

}
