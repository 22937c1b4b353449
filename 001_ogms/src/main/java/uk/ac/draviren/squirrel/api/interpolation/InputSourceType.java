package uk.ac.draviren.squirrel.api.interpolation;

/**
 * Represents the enumerated types of interpolation input source, that 
 * is, the source of data or information used in the interpolation.
 */
public enum InputSourceType {
	/**
	 * Chooses cross-section data as the source for interpolation.
	 */
	CROSS_SECTIONS("Cross-sections"),
	
	/**
	 * Chooses borehole data as the source for interpolation.
	 */
	BOREHOLES("Boreholes")
	;
	
	/**
	 * The display text. toString returns it, so a constant prints as "Boreholes" rather than
	 * "BOREHOLES".
	 */
	private String label;
	
	/**
	 * Creates a new instance of the enumerated type with the specified label.
	 * 
	 * @param text The label.
	 */
	InputSourceType(String text) {
		label = text;		
	}
	
	/**
	 * Returns the label associated with the current instance of this enumerated type.
	 * 
	 * @return The label associated with the current enumerated instance.
	 */
    public String getLabel() {
        return label;
    }
    
	/**
	 * Returns the label associated with the current instance of this enumerated type.
	 * 
	 * @return The label associated with the current enumerated instance.
	 */
    @Override
    public String toString() {
        // UI lists and logs show the label, not the constant name.
        return getLabel();
    }
}
