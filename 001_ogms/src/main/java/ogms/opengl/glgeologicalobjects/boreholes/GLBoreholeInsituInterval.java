/*
 * In-situ test interval holding a measurement type and its raw text value. Its cylinder is keyed
 * and coloured by the type, and basicRadius carries the normalised size set by the dataset.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

import ogms.opengl.ColourMap;
import ogms.opengl.shapes.round.Cylinder;

public class GLBoreholeInsituInterval extends GLBoreholeInterval {
	
	private String measurementType, measurementValue;
	/**
	 * Starts at 1 and is overwritten by the dataset's normalisation, which yields values from 1 to
	 * 2.
	 */
	private float basicRadius = 1;
	
	public GLBoreholeInsituInterval(float x, float y, float startHeight, float depth, String measurementType, String measurementValue) {
		super(x, y, startHeight, depth);
		this.measurementType = measurementType;
		this.measurementValue = measurementValue; 
		
		// A cylinder is made only for a finite depth, whereas the end-point constructor instead
		// requires a non-empty value.
		if(!Float.isNaN(depth) && !Float.isInfinite(depth))
		{
			Cylinder c = createInterval(measurementType);
			c.setColour(ColourMap.getColour(measurementType).getColour());
		}
	}

	public GLBoreholeInsituInterval(float x, float y, float startHeight, float ex, float ey, float ez, String measurementType, String measurementValue) {
		super(x, y, startHeight, ex, ey, ez);
		this.measurementType = measurementType;
		this.measurementValue = measurementValue; 
		
		if(!measurementValue.equals("")) {
			Cylinder c = createInterval(measurementType);
			c.setColour(ColourMap.getColour(measurementType).getColour());
		}
	}
	
	public String getMeasurementValue() {
		return measurementValue;
	}
	
	/**
	 * Makes two parse attempts: the whole string, then its first ten characters, and a successful
	 * second parse replaces the first. Strings shorter than ten characters throw in substring and
	 * keep the first result, e.g. "12.5" gives 12.5; anything unparsable gives NaN.
	 */
	public float getMeasurementValueAsFloat() {
		float ret = Float.NaN;
		
		try {
			ret = Float.parseFloat(getMeasurementValue());
		} catch (Exception e) {}
		
		try {
			ret = Float.parseFloat(getMeasurementValue().substring(0, 10));
		} catch (Exception e) {}

		return ret;
	}

	public float getBasicRadius() {
		return basicRadius;
	}

	public void setBasicRadius(float basicRadius) {
		this.basicRadius = basicRadius;
	}

	public String getMeasurementType() {
		return measurementType;
	}
	
}
