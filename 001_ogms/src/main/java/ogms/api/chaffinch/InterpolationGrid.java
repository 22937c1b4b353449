package ogms.api.chaffinch;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Holds the grid of interpolated values together with the metadata
 * that describes the array space they occupy.
 * 
 *Interpolated grid value arrays must fit neatly into the larger array
 *<br> space described by the metadata grid. Being confused by arrays
 *that run west > east, north > south, etc is a very common error.
 *
 */

public class InterpolationGrid {

	/**
	 * The metadata describes the overall array space occupied by the 
	 * population of value cells
	 */
	private InterpolationGridMetadata metadata;

	/**
	 * The array of values to be stored in the grid
	 */
	private double[] valueGridArr;

	/**
	 * The value array is sized once from ncols * nrows. Changing the metadata dimensions later
	 * does not resize it.
	 */
	public InterpolationGrid(final InterpolationGridMetadata metadata) {
		this.metadata = metadata;
		this.valueGridArr = new double[metadata.getArraySize()];
	}

	/**
	 * Position indexes the flat array, from 0 to getArraySize() - 1, in the same order as
	 * getCoordsForGridSpace(). An index out of range throws ArrayIndexOutOfBoundsException.
	 */
	public void addGridValue(final double value, final int position) {
		valueGridArr[position] = value;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();

		final PointXY[] positionsInGrid = metadata.getCoordsForGridSpace();
		PointXY gridCell = null;
		double estimateForCell;
		// Pairs the i-th coordinate with the i-th value, so the coordinate array must not be
		// longer than the value array.
		for (int i = 0; i < positionsInGrid.length; i++) {
			gridCell = positionsInGrid[i];
			estimateForCell = valueGridArr[i];
			sb
					.append("Cell: " + gridCell.toString() + "\t Estimate of variable: "
							+ estimateForCell + "\n");
		}
		return sb.toString();
	}

	/**
	 * Write the interpolation grid to an ASCII file. Only grids whose
	 * cell direction is east > north are written.
	 */
	public void toASCII(String filePathName) throws IOException {

		// Other cell directions are not supported here
		if (metadata.getCellDirection() != InterpolationGridMetadata.GRIDARRAYEASTNORTH) {
			return;
		}

		// The check ignores case, so a name ending ".ASC" is kept unchanged.
		if (!filePathName.toLowerCase().endsWith(".asc")) {
			filePathName = filePathName + ".asc";
		}

		// These are chars, so adding one to a String appends the space or tab character, not the
		// number.
		final char separator = 32;
		final char tabSeparator = 9;
		final String carriageReturn = System
				.getProperty("line.separator");

		System.out.println("Writing ASCII to " + filePathName);

		final FileWriter filew = new FileWriter(filePathName);
		final BufferedWriter buffw = new BufferedWriter(filew);
		try {

		buffw.write("ncols" + tabSeparator + metadata.getNcols()
				+ carriageReturn);
		buffw.write("nrows" + tabSeparator + metadata.getNrows()
				+ carriageReturn);
		buffw.write("xllcenter" + tabSeparator + metadata.getXllnode()
				+ carriageReturn);
		buffw.write("yllcenter" + tabSeparator + metadata.getYllnode()
				+ carriageReturn);
		buffw.write("cellsize" + tabSeparator + metadata.getCellsize()
				+ carriageReturn);
		buffw.write("NODATA_value" + tabSeparator
				+ metadata.getNoDataValue() + carriageReturn);

		int m = 0;
		int arrayPosn = 0;

		// asciiArr[0] is the northernmost row, which is written first.
		final double[][] asciiArr = new double[metadata.nrows][metadata.ncols];

		for (int k = 0; k < metadata.getNrows(); k++) {
			// The value array runs row by row from the south, with even rows west to east and odd
			// rows east to west. With 2 rows of 3 values 0..5, the file reads "5 4 3" then "0 1
			// 2".
			for (m = 0; m < metadata.getNcols(); m++) { // Rows flipped N-S, odd
														// rows reversed E-W
				if ((k % 2) == 0) {
					asciiArr[metadata.getNrows() - k - 1][m] = valueGridArr[arrayPosn];
				} else {
					asciiArr[metadata.getNrows() - k - 1][metadata.ncols
							- m - 1] = valueGridArr[arrayPosn];
				}
				arrayPosn++;
			}
		}

		StringBuffer sb = null;

		for (int i = 0; i < metadata.getNrows(); i++) {
			sb = new StringBuffer();
			for (int j = 0; j < metadata.getNcols(); j++) {
				sb.append(Double.toString(asciiArr[i][j]));
				// Every row, including its last value, is followed by a space.
				sb.append(separator);
			}
			sb.append(carriageReturn); // Add CR/LF at when each row is written
			buffw.write(sb.toString());
		}

		} finally {
		// Close the file writer
		buffw.close();
		}

		System.out.println("DONE\n");

	}

}
