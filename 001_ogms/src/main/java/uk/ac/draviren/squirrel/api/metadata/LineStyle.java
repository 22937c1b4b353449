package uk.ac.draviren.squirrel.api.metadata;

/**
 * Constants for designating line propertyState for geological map lines.
 */
public class LineStyle
{
	public static int OBSERVED = 1;
	public static int INFERRED = 2;
	public static int CONJECTURAL = 3;
	
	
	/**
	 * Get the string representation, or label, for the specified int bit value. If no label exists,
	 * the string "UNKNOWN" will be returned.
	 * 
	 * @param style
	 * @return
	 */
	public static String getStyleAsLabel(int style)
	{
		// Only 1, 2 and 3 have labels; any other value, such as 0, gives "UNKNOWN".
		if (style == OBSERVED)
			return "OBSERVED";
		else if (style == INFERRED)
			return "INFERRED";
		else if (style == CONJECTURAL)
			return "CONJECTURAL";
		else
			return "UNKNOWN";
	}
}
