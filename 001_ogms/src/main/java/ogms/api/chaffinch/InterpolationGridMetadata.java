package ogms.api.chaffinch;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Abstract class to hold grid specific metadata needed by Chaffinch.
 * The value cells of the grid must fit neatly into the larger array 
 * space defined by the metadata.
 *
 */
public abstract class InterpolationGridMetadata extends GridMetadata {

	/**
	 * Constant used to indicate orientation of array.
	 * @see getCellDirection()
	 */
	public static final int GRIDARRAYEASTNORTH = 1;
	/**
	 * Constant used to indicate orientation of array.
	 * @see getCellDirection()
	 */
	public static final int GRIDARRAYNORTHEAST = 2;
	/**
	 * Constant used to indicate orientation of array.
	 * @see getCellDirection()
	 */
	public static final int GRIDARRAYEASTSOUTH = 3;
	/**
	 * Constant used to indicate orientation of array.
	 * @see getCellDirection()
	 */
	public static final int GRIDARRAYNORTHWEST = 4;
	/**
	 * Constant used to indicate orientation of array.
	 * @see getCellDirection()
	 */
	public static final int GRIDARRAYSOUTHWEST = 5;
	/**
	 * Constant used to indicate orientation of array.
	 * @see getCellDirection()
	 */
	public static final int GRIDARRAYSOUTHEAST = 6;
	/**
	 * Constant used to indicate orientation of array.
	 * @see getCellDirection()
	 */
	public static final int GRIDARRAYWESTNORTH = 7;
	/**
	 * Constant used to indicate orientation of array.
	 * @see getCellDirection()
	 */
	public static final int GRIDARRAYWESTSOUTH = 8;

	/**
	 * 	orientation of interpolation grid arrays. Defaults to
	 *  GRIDARRAYEASTNORTH
	 */
	private int cellDirection = GRIDARRAYEASTNORTH;

	/**
	 * No check is made that cellDir is one of the GRIDARRAY constants.
	 */
	public InterpolationGridMetadata(final int cellDir) {
		setCellDirection(cellDir);
	}

	/**
	 * Leaves the direction at GRIDARRAYEASTNORTH and both dimensions at zero.
	 */
	public InterpolationGridMetadata() {

		super();
	}

	/**
	 * Returns a constant that declares the direction of the interpolation
	 * grid cell arrays
	 * 
	 * @return
	 */
	public int getCellDirection() {
		// Only GRIDARRAYEASTNORTH is written out by InterpolationGrid.toASCII; any other value
		// makes it return without writing.
		return cellDirection;
	}

	/**
	 * Sets the direction of grid cell arrays
	 * 
	 * @param cellDir
	 */
	public void setCellDirection(final int cellDir) {
		cellDirection = cellDir;
	}

	/**
	 * Implementations should return the correct coordinates of estimates
	 * within the bounds of the metadata grid space. The PointXY coordinate should 
	 * identify source coordinates of estimated value.
	 * 
	 * Note that the order of coordinates returned must correspond to the order
	 * cells are added to the InterpolationGrid backed by the metadata.
	 * 
	 * @return
	 */
	public abstract PointXY[] getCoordsForGridSpace();

	/**
	 * Returns the count total cells described by the metadata.
	 * 
	 * @return
	 */
	public int getArraySize() {
		// This is an int product: 3 rows of 4 columns give 12. A zero dimension gives an empty
		// value array, and the product wraps if it exceeds Integer.MAX_VALUE.
		return nrows * ncols;
	}

}
