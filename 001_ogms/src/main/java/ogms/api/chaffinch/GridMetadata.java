package ogms.api.chaffinch;

import java.io.RandomAccessFile;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * 
 * Class to hold the essential metadata for a grid
 * used by Chaffinch itself.
 */

public class GridMetadata {

	/**
	 * Fields start at zero, and keep those values if the header cannot be read.
	 */
	protected int ncols = 0;
	protected int nrows = 0;
	private float xllnode = 0.0f;
	private float yllnode = 0.0f;
	private float cellsize = 0.0f;
	private float noDataValue = 0.0f;
	private double[] bBox = null;

	/**
	 * Default constructor
	 */
	public GridMetadata() {
	}

	/**
	 * Fills the fields from the header of the grid's file. If reading fails part way, fields read
	 * before the failure keep their new values and the rest stay zero.
	 */
	public GridMetadata(final FastGrid grid) {
		readHeader(grid);
	}

	/**
	 * Read the header section of an existing grid file
	 * 
	 * @param fg
	 */
	private void readHeader(final FastGrid fg) {
		RandomAccessFile raf = null;

		try {
			// RandomAccessFile reads big-endian values, so the header is two 4-byte ints then four
			// 4-byte floats, 24 bytes in all.
			raf = new RandomAccessFile(fg.getFilePath(), "r");
			// The read order must match the file layout: ncols, nrows, xllnode, yllnode, cellsize,
			// no-data value.
			setNcols(raf.readInt());
			setNrows(raf.readInt());
			setXllnode(raf.readFloat());
			setYllnode(raf.readFloat());
			setCellsize(raf.readFloat());
			setNoDataValue(raf.readFloat());

			final float maxEasting = xllnode + (ncols * cellsize);
			final float maxNorthing = yllnode + (nrows * cellsize);
		}

		catch (Exception e) {
			// an unreadable header leaves the default values in place
		}

		finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					// nothing more to do if closing fails
				}
			}
		}
	}

	public void printInfo() {
		System.out.println("GRID METADATA");
		System.out.println("  NCOLS: " + getNcols());
		System.out.println("  NROWS: " + getNrows());
		System.out.println("  XLLNODE: " + getXllnode());
		System.out.println("  YLLNODE: " + getYllnode());
		System.out.println("  CELLSIZE: " + getCellsize());
		System.out.println("  NODATA: " + getNoDataValue());
	}

	

	/**
	 * Returns the number of columns in the grid
	 * 
	 * @return ncols
	 */
	public int getNcols() {
		return ncols;
	}

	/**
	 * Sets the number of columns in the grid
	 * 
	 * @param ncols
	 */
	public void setNcols(final int ncols) {
		this.ncols = ncols;
	}

	/**
	 * Returns the number of rows in the grid
	 * 
	 * @return nrows
	 */
	public int getNrows() {
		return nrows;
	}

	/**
	 * Sets the number of rows in the grid
	 * 
	 * @param nrows
	 */
	public void setNrows(final int nrows) {
		this.nrows = nrows;
	}

	/**
	 * Returns the grid origin in x axis at centre of 0,0 cell
	 * 
	 * @return xllnode
	 */
	public float getXllnode() {
		return xllnode;
	}

	/**
	 * Sets the grid origin in x axis at centre of 0,0 cell
	 * 
	 * @param xllnode
	 */
	public void setXllnode(final float xllnode) {
		this.xllnode = xllnode;
	}

	/**
	 * Returns the grid origin in y axis at centre of 0,0 cell
	 * 
	 * @return yllnode
	 */
	public float getYllnode() {
		return yllnode;
	}

	/**
	 * Sets the grid origin in y axis at centre of 0,0 cell
	 * 
	 * @param yllnode
	 */
	public void setYllnode(final float yllnode) {
		this.yllnode = yllnode;
	}

	/**
	 * Returns the spacing between grid points
	 * 
	 * @return cellsize
	 */
	public float getCellsize() {
		return cellsize;
	}

	/**
	 * Sets the spacing between grid points
	 * 
	 * @param cellsize
	 */
	public void setCellsize(final float cellsize) {
		this.cellsize = cellsize;
	}

	/**
	 * Returns the value used to represent empty grid space
	 * 
	 * @return noDataValue
	 */
	public float getNoDataValue() {
		return noDataValue;
	}

	/**
	 * Sets the value used to represent empty grid space
	 * 
	 * @param noDataValue
	 */
	public void setNoDataValue(final float noDataValue) {
		this.noDataValue = noDataValue;
	}

	/**
	 * Returns {minX, minY, maxX, maxY}, computed on the first call and cached. Setters called
	 * afterwards do not change it. With ncols 100, cellsize 50 and xllnode 1000, bbox[2] is 6000.
	 */
	public double[] getBoundingBox() {
		if (bBox == null) {
			final double width = ncols * cellsize;
			final double height = nrows * cellsize;

			double[] bbox = new double[4];

			bbox[0] = this.xllnode;
			bbox[1] = this.yllnode;
			bbox[2] = bbox[0] + width;
			bbox[3] = bbox[1] + height;

			bBox = bbox;
		}
		return bBox;
	}
	
	public PointXY getGridOriginCentre() {
		// Adds half a cell to each origin value. With cellsize 10 and an origin of (0,0), the
		// result is (5,5).
		PointXY originPoint = new Coord(xllnode+(cellsize/2), yllnode+(cellsize/2));	
		return originPoint; 
	}

}
