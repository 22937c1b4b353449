package ogms.api.grid;

/**
 * Describes {@link GridPropertyDefinition} which are numeric (integer/long/double...)
 *
 * @see GridPropertyDefinition
 */
public class NumericProperty extends GridPropertyDefinition
{
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_BYTE = 1;
	public static final int TYPE_SHORT = 2;
	public static final int TYPE_INT = 3;
	public static final int TYPE_LONG = 4;
    public static final int TYPE_FLOAT = 5;
	public static final int TYPE_DOUBLE = 6;
	
	/**
	 * Until set, getByteSize gives 0, getTypeAsString gives TYPE_UNKNOWN and toString labels the
	 * property Integer.
	 */
	private int numericType = TYPE_UNKNOWN;
    private String units = null;
	
	/**
	 * Any int is accepted as it stands. Codes that match no constant fall to the default branch in
	 * getTypeAsString and getByteSize.
	 */
	public void setNumericType(int numericTypeCode)
	{
		numericType = numericTypeCode;
	}
	
	public int getNumericType()
	{
		return numericType;
	}

    public String getTypeAsString()
    {
        switch(getNumericType())
        {
            case TYPE_BYTE: return "TYPE_BYTE";
            case TYPE_SHORT: return "TYPE_SHORT";
            case TYPE_INT: return "TYPE_INT";
            case TYPE_LONG: return "TYPE_LONG";
            case TYPE_FLOAT: return "TYPE_FLOAT";
            case TYPE_DOUBLE: return "TYPE_DOUBLE";
            default: return "TYPE_UNKNOWN";
        }
    }

    /**
     * Returns the byte width of one value for the type code. For example, TYPE_FLOAT gives 4 and
     * TYPE_LONG gives 8. An unknown code gives 0.
     */
    public long getByteSize()
    {
        switch(getNumericType())
        {
            case TYPE_BYTE: return 1;
            case TYPE_SHORT: return 2;
            case TYPE_INT: return 4;
            case TYPE_LONG: return 8;
            case TYPE_FLOAT: return 4;
            case TYPE_DOUBLE: return 8;
            default: return 0;
        }
    }

    /**
     * Builds, for a property named Porosity of TYPE_FLOAT with no units set, the text "Porosity
     * [Floating point, UNITS UNKNOWN]".
     */
    public String toString()
    {
        String typeLabel = "Integer";
        if(isFloatingPoint()){ typeLabel = "Floating point"; }

        String unitStr = getUnits();
        if(unitStr==null){ unitStr = "UNITS UNKNOWN"; }

        String str = getName() + "   [" + typeLabel + "," +
                     " " + unitStr + "]";
     
        return str;
    }

    /**
     * The result depends on the numeric order of the type codes, not on a per-type list. Every
     * code above TYPE_LONG returns true.
     */
    public boolean isFloatingPoint()
    {
        if(getNumericType()>TYPE_LONG)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return the units
     */
    public String getUnits() {
        return units;
    }

    /**
     * @param units the units to set
     */
    public void setUnits(String units) {
        this.units = units;
    }
}
