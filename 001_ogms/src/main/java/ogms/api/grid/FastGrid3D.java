package ogms.api.grid;

import java.io.IOException;
import java.io.RandomAccessFile;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * Reads and writes voxel values of one property in its binary file. The file holds HEADER_OFFSET
 * header bytes, then one column of Nz values per XY cell, with X varying fastest. Values are
 * big-endian, as RandomAccessFile stores them.
 */
class FastGrid3D {
	private final Regular3DGrid grid;
	private GridPropertyDefinition queryProperty;
	private RandomAccessFile raf = null;

	FastGrid3D(Regular3DGrid r3d) {
		grid = r3d;
	}

	/**
	 * Sets the property to query for data
	 * @param property The designated property
	 */
	void setQueryProperty(GridPropertyDefinition property) {
		queryProperty = property;
		// Any open file is closed before switching, so at most one handle is held. A null property
		// leaves no file open.
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			raf = null;
		}

		if (property == null)
		{
			return;
		}

		String filePath = grid.getPropertyFilePath(queryProperty);

		try {
			// "rwd" opens for reading and writing, creates the file if absent, and pushes each
			// content write to the device. If opening fails, an IllegalStateException is thrown.
			raf = new RandomAccessFile(filePath, "rwd");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot open property file: " + filePath, e);
		}
	}

	boolean isPointInRange(Vertex3d v3d)
	{
		Vertex3d min = grid.getMinPoint();
		Vertex3d max = grid.getMaxPoint();

		// Bounds are inclusive at both ends.
		if (v3d.getX() >= min.getX() && v3d.getX() <= max.getX() &&
			v3d.getY() >= min.getY() && v3d.getY() <= max.getY() &&
			v3d.getZ() >= min.getZ() && v3d.getZ() <= max.getZ())
		{
			return true;
		}

		return false;
	}

	boolean isPointInRange2D(PointXY p)
	{
		Vertex3d min = grid.getMinPoint();
		Vertex3d max = grid.getMaxPoint();

		// Z is ignored; only the XY footprint is tested.
		if (p.getX() >= min.getX() && p.getX() <= max.getX() &&
				p.getY() >= min.getY() && p.getY() <= max.getY())
		{
			return true;
		}

		return false;
	}

	Vertex3d getClosestDataPoint(Vertex3d v3d)
	{
		// first, is the point even in range?
		if (!isPointInRange(v3d))
		{
			System.out.println("Query point is out of range");
			return null;
		}

		// distance from typical origin
		double distBeyondXOrigin = v3d.getX() - grid.getOrigin().getX();
		double distBeyondYOrigin = v3d.getY() - grid.getOrigin().getY();
		double distBeyondZOrigin = v3d.getZ() - grid.getOrigin().getZ();

		// how far along the individual column are you? (taking into account the cell size)
		double xOffset = distBeyondXOrigin % grid.getDx();
		double yOffset = distBeyondYOrigin % grid.getDy();
		double zOffset = distBeyondZOrigin % grid.getDz();

		// what is the corresponding "data point" where you can find a data value?
		Vertex3d closestPt = new Vertex3d();
		// Snaps to the lower corner of the containing cell, then moves half a cell to its centre:
		// origin 0, dx 10, x 23 gives offset 3 and 23 - 3 + 5 = 25.
		closestPt.setX(v3d.getX() - xOffset + (0.5 * grid.getDx()));
		closestPt.setY(v3d.getY() - yOffset + (0.5 * grid.getDy()));
		closestPt.setZ(v3d.getZ() - zOffset + (0.5 * grid.getDz()));

		return closestPt;
	}

	/**
	 * The closest data-containing voxel to v3d; its position is also copied into realPosition
	 * when one is given, so the caller receives it.
	 */
	private Vertex3d getClosestDataPoint(Vertex3d v3d, Vertex3d realPosition)
	{
		Vertex3d closestPt = getClosestDataPoint(v3d);
		if (realPosition != null && closestPt != null)
		{
			realPosition.setX(closestPt.getX());
			realPosition.setY(closestPt.getY());
			realPosition.setZ(closestPt.getZ());
		}
		return closestPt;
	}

	/**
	 * fetch the closest data-containing voxel to the provided location in real-world space
	 * @param v3d
	 * @param realPosition
	 * @return
	 */
	short getClosestValue_SHORT(Vertex3d v3d, Vertex3d realPosition)
	{
		// Returned unchanged when the point is out of range or the read fails, since both the null
		// point and any I/O error are caught below.
		short dataValue = Short.MAX_VALUE;

		// which voxel corresponds to a location of data? get the position of the voxel
		realPosition = getClosestDataPoint(v3d, realPosition);

		// get the bytes at these XYZ indices
		try
		{
			long byteOffset = getByteOffset(realPosition);
			raf.seek(byteOffset);
			dataValue = raf.readShort();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return dataValue;
	}

	/**
	 * set the closest data-containing voxel to that at the provided location in real-world space
	 * @param dataValue The data to set
	 * @return The value that was set
	 */
	short setClosestValue_SHORT(Vertex3d v3d, Vertex3d realPosition, short dataValue)
	{
		// which voxel corresponds to a location of data? get the position of the voxel
		realPosition = getClosestDataPoint(v3d, realPosition);

		// set the bytes at these XYZ indices
		try
		{
			long byteOffset = getByteOffset(realPosition);
			raf.seek(byteOffset);
			raf.writeShort(dataValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return Short.MAX_VALUE;
		}

		return dataValue;
	}

	/**
	 * fetch the closest data-containing voxel to the provided location in real-world space
	 * @param v3d
	 * @param realPosition
	 * @return
	 */
	int getClosestValue_INTEGER(Vertex3d v3d, Vertex3d realPosition)
	{
		// Returned unchanged when the point is out of range or the read fails, since any exception
		// is caught below.
		int dataValue = Integer.MAX_VALUE;

		// which voxel corresponds to a location of data? get the position of the voxel
		realPosition = getClosestDataPoint(v3d, realPosition);

		// get the bytes at these XYZ indices
		try
		{
			long byteOffset = getByteOffset(realPosition);
			raf.seek(byteOffset);
			dataValue = raf.readInt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return dataValue;
	}

	/**
	 * set the closest data-containing voxel to that at the provided location in real-world space
	 * @param dataValue The data to set
	 * @return The value that was set
	 */
	int setClosestValue_INTEGER(Vertex3d v3d, Vertex3d realPosition, int dataValue)
	{
		// which voxel corresponds to a location of data? get the position of the voxel
		realPosition = getClosestDataPoint(v3d, realPosition);

		// set the bytes at these XYZ indices
		try
		{
			long byteOffset = getByteOffset(realPosition);
			raf.seek(byteOffset);
			raf.writeInt(dataValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return Integer.MAX_VALUE;
		}

		return dataValue;
	}

	/**
	 * Set an integer value at the specified location
	 * @param cellXYZIndexPosition
	 * @param value
	 */
	public void writeInt(long[] cellXYZIndexPosition, int value)
	{
		// Indices are not checked against the grid size.
		long byteOffset = getByteOffset(cellXYZIndexPosition[0],
				cellXYZIndexPosition[1], cellXYZIndexPosition[2]);

		try {
			// write the value to the file
			raf.seek(byteOffset);
			raf.writeInt(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Computes the byte offset in the file of the first voxel in the column containing the given point
	 * @param p
	 * @return Byte offset of the first voxel at that XY location
	 */
	private long getByteOffsetToBaseOfColumn(PointXY p) {
		// Offset is HEADER_OFFSET + (yIndex * Nx + xIndex) * Nz * byteSize.
		long byteOffset = GridProperties.HEADER_OFFSET;

		// which value are you trying to write?
		long byteSize = queryProperty.getByteSize();

		long columnByteSize = grid.getNz() * byteSize;

		// compute X and Y index position
		long[] axisIndices = getXYIndices(p);
		long xIndex = axisIndices[0];
		long yIndex = axisIndices[1];

		long colsToSkip = yIndex * grid.getNx() + xIndex;

		// go to the end position of the "colsToSkip-th" column
		byteOffset += colsToSkip * columnByteSize;

		return byteOffset;
	}

	/**
	 * Computes the byte offset, relative to the end of the header, of the first voxel in a column
	 * @param xi
	 * @param yi
	 * @return Byte offset of the first voxel at that XY location, excluding the header
	 */
	public long getByteOffsetToBaseOfColumn(long xi, long yi)
	{
		// Excludes the header, unlike the other offset methods, so callers add HEADER_OFFSET.
		// Gives 0 when no property is set.
		long currPos = getXRowByteSize() * yi;
		currPos += xi * getZColumnByteSize();
		return currPos;
	}

	public long getZColumnByteSize()
	{
		if (queryProperty == null || grid == null)
		{
			return 0;
		}

		return grid.getNz() * queryProperty.getByteSize();
	}

	public long getXRowByteSize()
	{
		if (queryProperty == null || grid == null)
		{
			return 0;
		}

		return grid.getNx() * grid.getNz() * queryProperty.getByteSize();
	}

	/**
	 * Determines the byte offset to a specific voxel
	 * @param v Voxel to lookup
	 * @return Byte offset to the voxel
	 */
	public long getByteOffset(Voxel v)
	{
		// A null voxel yields 0, the start of the header rather than any voxel.
		if (v == null)
		{
			return 0L;
		}

		long byteSize = queryProperty.getByteSize();

		// move past header, to start of voxel storage
		long byteOffset = GridProperties.HEADER_OFFSET;

		// advance to correct Z column
		byteOffset += getByteOffsetToBaseOfColumn(v.getXi(), v.getYi());

		// skip over the appropriate number of cells along that individual column
		byteOffset += v.getZi() * byteSize;

		return byteOffset;
	}

	/**
	 * Computes the location in the data file of the data point closest to the query position.
	 * @param queryPosition The position in the data file to which the query should be directed.
	 * @return The long value of the byte offset at which the data file should be queried for the specified information.
	 */
	private long getByteOffset(Vertex3d queryPosition) {
		// set this class's offset to the value of the first data point
		long byteOffset = GridProperties.HEADER_OFFSET;

		// which value are you trying to write?
		long byteSize = queryProperty.getByteSize();

		// how many maximum values are in any given column belonging to a particular XY location?
		long columnByteSize = grid.getNz() * byteSize;

		// compute X, Y, and Z index position
		long[] axisIndices = getXYZIndices(queryPosition);

		// directly from the index position
		long xIndex = axisIndices[0];
		long yIndex = axisIndices[1];
		long zIndex = axisIndices[2];

		// which ("colsToSkip-th) column are you writing to?
		long colsToSkip = yIndex * grid.getNx() + xIndex;

		// go to the end position of the "colsToSkip-th" column
		byteOffset += colsToSkip * columnByteSize;

		// skip over the appropriate number of cells along that individual column
		byteOffset += zIndex * byteSize;

		return byteOffset;
	}

	/**
	 * Computes the location in the data file of the voxel at the given cell indices.
	 * @return The long value of the byte offset at which the data file should be queried for the specified information.
	 */
	public long getByteOffset(long xIndex, long yIndex, long zIndex) {

		// Nx 10, Nz 5, 2-byte values, indices (3, 2, 4): 2 * 10 + 3 = 23 columns skipped, 23 * 5 *
		// 2 = 230, plus 4 * 2 = 8, plus the 75-byte header gives 313.
		long colsToSkip = yIndex * grid.getNx() + xIndex;

		// set this class's offset to the value of the first data point
		long byteOffset = GridProperties.HEADER_OFFSET;

		// which value are you trying to write?
		long byteSize = queryProperty.getByteSize();

		// how many maximum values are in any given column belonging to a particular XY location?
		long columnByteSize = grid.getNz() * byteSize;

		// go to the end position of the "colsToSkip-th" column
		byteOffset += colsToSkip * columnByteSize;

		// skip over the appropriate number of cells along that individual column
		byteOffset += zIndex * byteSize;

		return byteOffset;
	}

	/**
	 * Computes the X and Y indices of a point, measured from the centre of the first cell
	 * @param queryPoint
	 * @return X and Y indices, starting at 0
	 */
	private long[] getXYIndices(PointXY queryPoint) {
		// Measured from the first cell's centre, so exact for cell-centre inputs: origin 0, dx 10,
		// x 25 gives (25 - 5) / 10 = 2. The cast truncates toward zero.
		double xOffset = queryPoint.getX() - grid.getOrigin().getX() - (0.5 * grid.getDx());
		double yOffset = queryPoint.getY() - grid.getOrigin().getY() - (0.5 * grid.getDy());

		long numCellsX = (long) (xOffset / grid.getDx());
		long numCellsY = (long) (yOffset / grid.getDy());

		return new long[] { numCellsX, numCellsY };
	}

	/**
	 * Computes the X, Y and Z cell indices of a position
	 * @param queryPosition
	 * @return X, Y and Z cell indices, starting at 0
	 */
	private long[] getXYZIndices(Vertex3d queryPosition) {
		// The cast truncates toward zero, so a centre point from getClosestDataPoint maps to its
		// own cell: origin 0, dx 10, x 25 gives 2.
		double xOffset = queryPosition.getX() - grid.getOrigin().getX();
		long xCells = (long) (xOffset / grid.getDx());
		double yOffset = queryPosition.getY() - grid.getOrigin().getY();
		long yCells = (long) (yOffset / grid.getDy());
		double zOffset = queryPosition.getZ() - grid.getOrigin().getZ();
		long zCells = (long) (zOffset / grid.getDz());

		return new long[] { xCells, yCells, zCells };
	}

	public long[] getXYZIndexPosition(Vertex3d position) {
		return getXYZIndices(position);
	}

	public Voxel getVoxel(Regular3DGrid r3d, Vertex3d v)
	{
		if (v == null)
		{
			return null;
		}

		long[] indices = getXYZIndices(v);
		return new Voxel(r3d, indices[0], indices[1], indices[2]);
	}

	/**
	 * Writes a voxel to the grid
	 * @param v
	 */
	public void write(Voxel v)
	{
		// Only categorized properties are written; other property types do nothing.
		if (v == null || queryProperty == null || !(queryProperty instanceof CategorizedProperty))
		{
			return;
		}
		
		// get value
		GridPropertyCategory gpc = v.getCategoryValue((CategorizedProperty)queryProperty);

		// A voxel with no category is written as 0.
		int catVal = 0;
		if (gpc != null)
		{
			catVal = gpc.getCatValue();
		}

		// figure out where to write to
		long byteOffset = getByteOffset(v);

		// write
		writeValue_SHORT(byteOffset, catVal);
	}

	/**
	 * Reads a voxel from the grid in to memory
	 * @param v
	 */
	public void read(Voxel v)
	{
		// Leaves the voxel unchanged unless the property is categorized.
		if (v == null || queryProperty == null || !(queryProperty instanceof CategorizedProperty))
		{
			return;
		}

		// get byte offset of voxel
		long byteOffset = getByteOffset(v);

		// read from file
		short retVal;
		try {
			raf.seek(byteOffset);
			retVal = raf.readShort();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// store the value in the voxel
		v.setCategoryValue((CategorizedProperty)queryProperty, retVal);
	}

	// writes a single short within a categorical data file
	private void writeValue_SHORT(long byteOffset, int dataValue)
	{

		try {
			raf.seek(byteOffset);
			// writeShort keeps only the low 16 bits, so a category value above 32767 reads back
			// negative, e.g. 40000 becomes -25536.
			raf.writeShort(dataValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// reads a single short within a categorical data file
	private short readValue_SHORT(long byteOffset)
	{
		try {
			raf.seek(byteOffset);
			return raf.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returned on I/O failure; a stored value of -32766 reads the same.
		return -32766;
	}


}
