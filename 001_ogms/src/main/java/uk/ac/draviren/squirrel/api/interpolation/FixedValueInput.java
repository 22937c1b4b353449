package uk.ac.draviren.squirrel.api.interpolation;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * Provides a mechanism for supporting the inclusion of fixed datum values in a KSI that 
 * does not explicitly represent those values.
 */
public class FixedValueInput implements ModelLayerInput, FlexibleAttribution {
	
	/**
	 * These keys name entries in the auxiliary attribute set. Every value is stored there as text
	 * and parsed back when read.
	 */
	public static final String VALUE_FIELD		= "HOG_VALUE";
	public static final String DATUM_FIELD		= "HOG_DATUM";
	public static final String THICKNESS_FIELD	= "HOG_THICKNESS";
	
	/**
	 * Each instance owns one attribute set. getAuxiliaryAttributes hands out this same object.
	 */
	private AuxiliaryAttributes attrs			= new AuxiliaryAttributes();
	
	/**
	 * Returns the fixed input datum value.
	 * 
	 * @return The value of the datum.
	 */
	public double getValue() {
		// The stored text must parse as a double, such as "12.5". Otherwise Double.valueOf throws
		// NumberFormatException.
		return Double.valueOf(attrs.getAttributeValue(VALUE_FIELD));
	}
	
	/**
	 * Sets the fixed input datum value.
	 * 
	 * @param value The value of the datum.
	 */
	public void setValue(double value) {
		// Appending a double gives the same text as Double.toString, so 12.5 is stored as "12.5"
		// and parses back to the same value.
		attrs.setAuxiliaryAttribute(VALUE_FIELD, new StringBuilder().append(value).toString());
	}
	
	/**
	 * Indicates whether or not this fixed input represents a depth datum when used as a 
	 * rockhead input. That is, if the attribution value represents the position of the
	 * datum in depth or elevation units.
	 * 
	 * @return True if the fixed attribute is a depth value, false if it is an elevation
	 * 			value.
	 */
	public boolean isDepthDatum() {
		// Only "true" counts, in any case and ignoring surrounding spaces. Any other stored text
		// reads as false.
		return attrs.getAttributeValue(DATUM_FIELD).trim().equalsIgnoreCase("TRUE");
	}
	
	/**
	 * Sets whether or not this fixed input represents a depth datum when used as a rockhead
	 * input. That is, if the attribution value represents the position of the datum in depth
	 * or elevation units.
	 * 
	 * @param asDepth True to indicate the fixed attribute is a depth value, false if it is an
	 * 				elevation value. The depth value is assumed to be positive to denote points
	 * 				'below the surface'.
	 */
	public void setDepthDatum(boolean asDepth) {
		// Stores "true" or "false", which the case-insensitive check in isDepthDatum matches.
		attrs.setAuxiliaryAttribute(DATUM_FIELD, new StringBuilder().append(asDepth).toString());
	}
	
	/**
	 * Indicates whether or not this fixed input represents a thickness control. That is, if the
	 * attribution value represents a rock thickness 'below' the surface. This only has meaning
	 * if the fixed attribute if flagged as a depth datum (FixedValueInput.setDepthDatum(boolean)).
	 * 	
	 * @return True if the fixed attribute is a thickness control, false if it not.
	 */
	public boolean isThicknessControl() {
		return attrs.getAttributeValue(THICKNESS_FIELD).trim().equalsIgnoreCase("TRUE");
	}
	
	/**
	 * Sets whether or not this fixed input represents a thickness control. That is, if the
	 * attribution value represents a rock thickness 'below' the surface. This only has meaning
	 * if the fixed attribute if flagged as a depth datum (FixedValueInput.setDepthDatum(boolean)).
	 * 	
	 * @param isThickness True if the fixed attribute is a thickness control, false if it not.
	 */
	public void setThicknessControl(boolean isThickness) {
		attrs.setAuxiliaryAttribute(THICKNESS_FIELD, new StringBuilder().append(isThickness).toString());
	}
	
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Returns the live set, not a copy. Writes to it under the keys above change what getValue
		// and the flags return.
		return this.attrs;
	}
	
	@Override
	public String toString() {
		// The thickness flag is checked first, so a thickness control is labelled "Fixed
		// Thickness" whatever the depth flag holds.
		if (this.isThicknessControl())
			return "Fixed Thickness";
		else if (this.isDepthDatum())
			return "Fixed Depth";
		else
			return "Fixed Elevation";
	}
}
