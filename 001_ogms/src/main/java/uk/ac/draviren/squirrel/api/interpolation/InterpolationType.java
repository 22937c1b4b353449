package uk.ac.draviren.squirrel.api.interpolation;

/**
 * Represents the enumerated types of interpolation to be used in the processing of data in
 * Hogwarts (NB: Chaffinch's enumeration will be used for Chaffinch grid interpolation). 
 * More types can be added as required (TODO: And have IDs...).
 */
public enum InterpolationType {
	/**
	 * Chooses inverse distance weighting as the interpolator.
	 */
	IDW("Inverse Distance Weighting"),
	
	/**
	 * Chooses natural neighbour as the interpolator.
	 */
	SIBSON("Natural Neighbour")
	;
	
	/**
	 * Used for display and for lookup in getTypeByLabel.
	 */
	private String label;
	
	/**
	 * Creates a new instance of the enumerated type with the specified label.
	 * 
	 * @param text The label.
	 */
	InterpolationType(String text) {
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
        return getLabel();
    }
    
	/**
	 * Returns the enumeration instance associated with the supplied label 
	 * (case insensitive).
	 * 
	 * @param label The label to retrieve the enumeration instance for.
	 * 
	 * @return The enumeration type associated with the supplied label, or 
	 * 			<code>null</code> if no matching enumeration instance label 
	 * 			is found. 
	 */
	public static InterpolationType getTypeByLabel(final String label) {
		
		// Matches the label, not the constant name, ignoring case. "natural neighbour" gives
		// SIBSON, but "SIBSON" gives null.
		if (label == null) return null;
		if (label.equalsIgnoreCase(IDW.getLabel())) return IDW;
        if (label.equalsIgnoreCase(SIBSON.getLabel())) return SIBSON;
        
		// A new constant needs its own check above, or lookup by its label returns null.
		return null;
	}
}
