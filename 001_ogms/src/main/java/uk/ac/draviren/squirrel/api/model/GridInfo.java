package uk.ac.draviren.squirrel.api.model;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/** 
 * GridInfo is a holder class for 2D grid header information (X,Y,R,C,CS).
 */ 

public class GridInfo {
	
	//Instance Fields
	private PointXY origin; 	// Origin coordinates
	/**
	 * -1 marks an unset count. The setters map any value below 1 to -1, so a count is always
	 * either positive or -1.
	 */
	private int rowCount = -1; 		// Grid dimensions
	private int columnCount = -1;
	/**
	 * This is 0.0 until setCellsize is called, which never stores a value below 0.1.
	 */
	private double cellsize; 	// Grid cell size (Square cells)

	//xDimension = columnCount * cellsize
	//yDimension = rowCount * cellsize
	
	private GridInfo() {
	}
	
	/** 
	 * Creates a new GridInfo instance in an initial default state.
	 * @return New object instance.
	 */
	public static GridInfo newInstance() {
		
		// The origin starts null, and toString and every bounds method dereference it, so set an
		// origin before calling them.
		GridInfo gi = new GridInfo();
		return gi;
		
	}
	
	/** 
	 * Get the set origin.
	 * @return A reference to the origin point.
	 */
	public PointXY getOrigin() {
		return origin;
	}

	/** 
	 * Set the origin.
	 * @param origin
	 */
	public void setOrigin(PointXY origin) {
		this.origin = origin;
	}
	/** 
	 * Set the origin.
	 * @param x
	 * @param y
	 */
	public void setOrigin(double x, double y) {
		// Wraps the pair in a Coord, so getOrigin then returns a Coord.
		setOrigin(new Coord(x, y));
	}
	/** 
	 * Get the set row count.
	 * @return Row count (int).
	 */
	public int getRowCount() {
		return rowCount;
	}
	
	/** 
	 * Set the row count; values below 1 are stored as -1.
	 * @param i
	 */
	public void setRowCount(int i) {
		if(i < 1)
			i = -1;
		this.rowCount = i;
	}
	/** 
	 * Get the set column count.
	 * @return Column count (int).
	 */
	public int getColumnCount() {
		return columnCount;
	}
	
	/** 
	 * Set the column count; values below 1 are stored as -1.
	 * @param i
	 */
	public void setColumnCount(int i) {
		if(i < 1)
			i = -1;
		this.columnCount = i;
	}
	
	/** 
	 * Get the set cell size.
	 * @return Cell size (scalar double).
	 */
	public double getCellsize() {
		return cellsize;
	}
	
	/** 
	 * Set the cell size.
	 * @param d
	 */
	public void setCellsize(double d) {
		// Example: 0.05 or -3 becomes 0.1, while 25.0 is kept.
		d = Math.max(d, 0.1d);	// minimum allowable cellsize
		cellsize = d;
	}
	
	/** 
	 * Get the x dimension.
	 * @return Dimension.
	 */
	public double getXDimension() {
		// An unset count of -1 makes this negative, e.g. -1 * 50.0 = -50.0.
		return getColumnCount() * getCellsize();
	}
	
	/** 
	 * Get the y dimension.
	 * @return Dimension.
	 */
	public double getYDimension() {
		return getRowCount() * getCellsize();
	}
	
	public String toString() {
		return "X:" + getOrigin().getX() + ", Y:" + getOrigin().getY()
				+ ", Rows:" + getRowCount() + ", Columns:" + getColumnCount()
				+ ", Cellsize:" + getCellsize();
	}
	
	/** 
	 * Get the minimum x bounds of the grid coverage.
	 * @return Minimum x coordinate.
	 */
	public double getMinX() {
		return getOrigin().getX();
	}
	
	/** 
	 * Get the maximum x bounds of the grid coverage.
	 * @return Maximum x coordinate.
	 */
	public double getMaxX() {
		// Example: origin x 1000, cellsize 50 and 20 columns give 1000 + 1000 = 2000.
		return getMinX() + (getCellsize() * getColumnCount());
	}
	
	/** 
	 * Get the minimum y bounds of the grid coverage.
	 * @return Minimum y coordinate.
	 */
	public double getMinY() {
		return getOrigin().getY();
	}
	
	/** 
	 * Get the maximum y bounds of the grid coverage.
	 * @return Maximum y coordinate.
	 */
	public double getMaxY() {
		return getMinY() + (getCellsize() * getRowCount());
	}
	
	/** 
	 * Get the bounds as a double[] array [minX, maxX, minY, maxY].
	 * @return Domain values as array.
	 */
	public double[] getBounds() {
		// The order is [minX, maxX, minY, maxY]; LayerModel.getBounds reorders it.
		double minX = origin.getX(),
		minY = origin.getY();
		double maxX = minX + (getColumnCount() * getCellsize()),
		maxY = minY + (getRowCount() * getCellsize());
		return new double[] {minX, maxX, minY, maxY};
	}


	public void setRowCount(Double d) {
		// intValue truncates, so 2.9 becomes 2 and 0.5 becomes 0, which is then stored as -1. A
		// null Double throws.
		setRowCount(d.intValue());
	}



	public void setColumnCount(Double d) {
		setColumnCount(d.intValue());
	}
}
