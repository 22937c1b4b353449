package uk.ac.draviren.squirrel.api.geometry;

/**
 * An extention of the WZVertex class that holds a raster cell value.
 *
 */
public class WZRasterCell extends WZVertex {
	
	/**
	 * NaN means the cell has no value. Setting NaN therefore makes hasValue false again.
	 */
	private double value = Double.NaN;

	public WZRasterCell(double w, double z) {
		super(w, z);
	}
	
	public WZRasterCell(double w, double z, double cellValue) {
		super(w, z);
		setValue(cellValue);
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
	
	public boolean hasValue() {
		return !Double.isNaN(getValue());
	}

}
