package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

/**
 * A regular grid laid out in profile (W, Z) space
 */
public class ProfileRaster implements ProfileLayerable
{

	/**
	 * The name for the portrayal
	 */
	private String name;
	
	/**
	 * The anchor W (horizontal)
	 */
	private double anchorW;
	

	/**
	 * The anchor Z (vertical)
	 */
	private double anchorZ;
	
	/**
	 * Cell size in the W direction (horizontal)
	 */
	private double cellsizeW;

	/**
	 * Cell size in the Z direction (vertical)
	 */
	private double cellsizeZ;

	/**
	 * Number of rows
	 */
	private int numRows;

	/**
	 * Number of columns
	 */
	private int numColumns;
	
	/**
	 * Private, so instances come from newInstance. The default is a single 1 x 1 cell anchored at
	 * 0,0.
	 */
	private ProfileRaster()
	{
		this.name = "PROFILE RASTER";
		this.anchorW = 0d;
		this.anchorZ = 0d;
		this.cellsizeW = 1d;
		this.cellsizeZ = 1d;
		this.numRows = 1;
		this.numColumns = 1;
	}

	public double getAnchorW()
	{
		return this.anchorW;
	}


	public void setAnchorW(double anchorW)
	{
		this.anchorW = anchorW;
	}


	public double getAnchorZ()
	{
		return this.anchorZ;
	}


	public void setAnchorZ(double anchorZ)
	{
		this.anchorZ = anchorZ;
	}


	public double getCellsizeW()
	{
		return this.cellsizeW;
	}


	public void setCellsizeW(double cellsizeW)
	{
		// Clamped to at least 0.01. Zero or negative input gives 0.01.
		this.cellsizeW = Math.max(0.01, cellsizeW);
	}


	public double getCellsizeZ()
	{
		return this.cellsizeZ;
	}


	public void setCellsizeZ(double cellsizeZ)
	{
		// Same 0.01 floor as the W cell size.
		this.cellsizeZ = Math.max(0.01, cellsizeZ);
	}
	
	public int getNumRows()
	{
		return this.numRows;
	}

	public void setNumRows(int numRows)
	{
		// At least one row. Zero or negative input gives 1.
		this.numRows = Math.max(1,numRows);
	}

	public int getNumColumns()
	{
		return this.numColumns;
	}

	public void setNumColumns(int numColumns)
	{
		// At least one column. Zero or negative input gives 1.
		this.numColumns = Math.max(1,numColumns);
	}

	public String getName()
	{
		return this.name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public static ProfileRaster newInstance()
	{
		return new ProfileRaster();
	}

	public String getLayerLabel()
	{
		return this.getName();
	}

	public int getLayerType()
	{
		return ProfileWindowLayer.RASTER;
	}
	
}
