/*
 * Stores W, Z raster cells for a transect along with a datum flag and a name kept in lazily
 * created attributes. addCell only appends and marks the metadata stale; updateMetadata must run
 * afterwards to compute the W, Z and value ranges, the sorted set of Z levels and the cell size.
 * The colour methods map a value onto a hue ramp from blue at the minimum to red at the maximum,
 * so they depend on those ranges.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import uk.ac.draviren.squirrel.api.geometry.WZRasterCell;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

public class RasterTransect implements Named, FlexibleAttribution {

	public static final int DATUM_DEPTH = 1; 
	public static final int DATUM_ELEVATION = 2;
	
	/**
	 * The Z datum, depth or elevation
	 */
	private int datum = DATUM_ELEVATION;
	
	/**
	 * Named only attributes
	 */
	private AuxiliaryAttributes attrs;
	
	/**
	 * The grid data
	 */
	private List<WZRasterCell> data;
	
	/**
	 * Metadata
	 */
	private SortedSet<Double> levels;

	/**
	 * Default values for min and max for data range
	 */
	private static final double DEFAULT_MIN = Double.MAX_VALUE;
	private static final double DEFAULT_MAX = -Double.MAX_VALUE;

	/**
	 * The minimum W, Z & value
	 */
	private double minW = DEFAULT_MIN;
	private double minZ = DEFAULT_MIN;
	private double minValue = DEFAULT_MIN;
	
	/**
	 * The maximum W, Z & value
	 */
	private double maxW = DEFAULT_MAX;
	private double maxZ = DEFAULT_MAX;
	private double maxValue = DEFAULT_MAX;	

	/** 
	 * The cell size
	 */
	private double cellSize = Double.MAX_VALUE;
	
	/**
	 * Flag for late metadata update 
	 */
	private boolean metadataUpdatePending = false;

	/**
	 * Is the transect defined in relative depths?
	 * @return
	 */
	public boolean isRelativeDepth() {
		// Only DATUM_DEPTH counts as relative depth; any other datum reads as elevation.
		if(datum == DATUM_DEPTH) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Set the transect defined in relative depths
	 * @param depthFlag
	 */
	public void setRelativeDepth(int depthFlag) {
		// Any flag other than DATUM_DEPTH becomes DATUM_ELEVATION, whereas setDatum stores the raw
		// value.
		if(depthFlag == DATUM_DEPTH) {
			datum = DATUM_DEPTH;
		} else {
			datum = DATUM_ELEVATION;
		}
	}


	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if(attrs == null) {
			attrs = new AuxiliaryAttributes();
		}
		return attrs;
	}


	@Override
	public String getName() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute("NAME");
		if(aa != null) {
			return aa.getValue();
		} else {
			return null;
		}
	}

	@Override
	public void setName(String name) {
		getAuxiliaryAttributes().setAuxiliaryAttribute("NAME", name);
	}

	public int getDatum() {
		return datum;
	}

	public void setDatum(int datum) {
		this.datum = datum;
	}
	
	public void addCell(WZRasterCell cell) {
		if(data == null) {
			data = new ArrayList<WZRasterCell>();
		}
		data.add(cell);
		// Range, levels and cell size stay stale until updateMetadata is called.
		metadataUpdatePending = true;
	}
	
	/**
	 * Updates the data range, levels and cell size once cells
	 * have been added with addCell.
	 */
	public void updateMetadata() {
		
		// Runs only after new cells. Min and max are not reset first, so ranges carry over from
		// earlier runs and can only widen.
		if((data != null) && metadataUpdatePending)	{
			
			cellSize = Double.MAX_VALUE;
			levels = new TreeSet<Double>();
			for(WZRasterCell cell:data) {
				updateRange(cell);
				levels.add(cell.getZ());
			}
			
			System.out.println("minW: " + minW);
			System.out.println("maxW: " + maxW);
			System.out.println("minZ: " + minZ);
			System.out.println("maxZ: " + maxZ);
			System.out.println("minValue: " + minValue);
			System.out.println("maxValue: " + maxValue);
			
			// Cell size is the gap between the two lowest distinct Z levels: levels {0, 5, 15}
			// give 5. A single level leaves it at 0.
			double cellSizeTemp = 0;
			Double prevLevel = Double.NaN;
			for(Double level:levels) {
				System.out.println("level @ " + level);
				if((cellSizeTemp == 0) && (!Double.isNaN(prevLevel))) {
					cellSizeTemp = level - prevLevel;
				}
				prevLevel = level;
			}
			cellSize = cellSizeTemp;
			System.out.println("Cell size is " + cellSize);
			metadataUpdatePending = false;
		}
	}
	
	private void updateRange(WZRasterCell cell) {

		minW = Math.min(minW, cell.getW());
		minZ = Math.min(minZ, cell.getZ());

		maxW = Math.max(maxW, cell.getW());
		maxZ = Math.max(maxZ, cell.getZ());
		
		// Cells without a value extend the W and Z ranges but not the value range.
		if(cell.hasValue()) {
			minValue = Math.min(minValue, cell.getValue());
			maxValue = Math.max(maxValue, cell.getValue());
		}
	}
	
	public boolean hasData() {
		if((getData() == null) || (getData().isEmpty())) {
			return false;
		} else {
			return true;
		}
	}
	
	public List<WZRasterCell> getData() {
		return this.data;
	}


	public double getCellSize() {
		return this.cellSize;
	}


	public Color getCellColour(WZRasterCell cell) {
		if(!cell.hasValue()) {
			// Cells with no value are drawn white.
			return Color.WHITE;
		} else {
			return getColourByValue(cell.getValue());
		}
		
	}


	public Color getColourByValue(double value) {
		
		double offset = value - minValue;
		double power = offset/(maxValue - minValue);
		
		// Values outside the range, and the 0/0 case when min equals max, fall back to power 0,
		// which after the inversion gives the same blue as the minimum.
		if(Double.isNaN(power) || (power < 0) || (power > 1)) {
			power = 0;
		}
		
		power = 1 - power;
		// Hue runs from 0.66 (blue) at the minimum to 0 (red) at the maximum; for min 0 and max
		// 10, the value 5 gives hue 0.33.
		double H = power * 0.66;
		double S = 1.0;
		double B = 1.0;
		H = Math.min(1.0, H);
		return Color.getHSBColor((float) H, (float) S, (float) B);
	}
	
	public List<Color> getColourRamp(int divisions) {

		double dataRange = maxValue - minValue;
		// Steps run from the maximum down to the minimum: divisions 5 with min 0 and max 8 give an
		// increment of 2 and the values 8, 6, 4, 2, 0.
		double increment = dataRange / (divisions-1);
		
		List<Color> colours = new ArrayList<Color>();
		
		for(int i = 0; i < divisions; i++) {
			double testValue = maxValue - (increment * i);
			colours.add(getColourByValue(testValue));
		}
		
		return colours;
	}


	public double getMinW() {
		return minW;
	}


	public double getMinZ() {
		return minZ;
	}


	public double getMinValue() {
		return minValue;
	}


	public double getMaxW() {
		return maxW;
	}


	public double getMaxZ() {
		return maxZ;
	}


	public double getMaxValue() {
		return maxValue;
	}

	public String toString() {
		// Returns null when no NAME attribute is set.
		return getName();
	}


	/**
	 * Linear interpolation over the value range: ratio 0 gives the minimum, 1 the maximum and 0.5
	 * the midpoint.
	 */
	public double getValueByRatio(double ratio) {
		double dataRange = maxValue - minValue;
		double delta =  dataRange * ratio;
		return minValue + delta;
	}


	/**
	 * Overrides the cell size derived by updateMetadata until the next run after new cells are
	 * added.
	 */
	public void setCellsize(int i) {
		cellSize = i;
	}


	/**
	 * Toggles between depth and elevation using the isRelativeDepth test, so any unknown datum
	 * becomes depth.
	 */
	public void flipDatum() {
		if(isRelativeDepth()) {
			setRelativeDepth(DATUM_ELEVATION);
		} else {
			setRelativeDepth(DATUM_DEPTH);
		}	
	}
	
	
}
