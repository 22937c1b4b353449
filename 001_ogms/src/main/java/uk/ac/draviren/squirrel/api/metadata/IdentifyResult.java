/*
 * Describes one identified location: x, y and z coordinates, the object found there and a set of
 * named attributes. Instances come from newInstance, which sets x and y and leaves z at 0. The
 * accessors, export helpers and id checks all work on the attribute set, which setAttributes can
 * replace as a whole. createBGSBorehole reads the id, EASTING, NORTHING and LOCA_GL attributes
 * from that set to build a Borehole.
 */
package uk.ac.draviren.squirrel.api.metadata;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

public class IdentifyResult implements FlexibleAttribution, PointXY {

	private Object identifiedObject;
	
	private AuxiliaryAttributes attrs = new AuxiliaryAttributes();
	
    private double x;
    private double y;
    private double z;
    /**
     * @return Returns the x.
     */
    public double getX() {
        return x;
    }
    
    public void setX(double x)
    {
    	this.x=x;
    }
    /**
     * @return Returns the y.
     */
    public double getY() {
        return y;

    }
    
    public void setY(double y)
    {
    	this.y=y;
    }
	/**
	 * @return the z
	 */
	public double getZ() {
		return z;
	}
	/**
	 * @param z the z to set
	 */
	public void setZ(double z) {
		this.z = z;
	}

	public AuxiliaryAttributes getAuxiliaryAttributes() {
		 return attrs;
	}

	public String positionalToString() {
		return "";
	}

	public Object getIdentifiedObject() {
		return identifiedObject;
	}

	public void setIdentifiedObject(Object identifiedObject) {
		this.identifiedObject = identifiedObject;
	}
	
	public void setField(String name, String value) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(name, value);
	}

	public AuxiliaryAttribute getField(String name) {
		return getAuxiliaryAttributes().getAuxiliaryAttribute(name);
	}
	
	private IdentifyResult(double x, double y)
	{
		setX(x);
		setY(y);
	}
	
	public static IdentifyResult newInstance(double x, double y)
	{
		return new IdentifyResult(x,y);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("X: " + getX()  + ", Y: " + getY());
		for(AuxiliaryAttribute attr : getAuxiliaryAttributes().getAuxiliaryAttributes().values())
		{
			sb.append(attr.getName() + " = " + attr.getValue());
		}
		return sb.toString();
	}
	
	public String[][] asArray()
	{
		// Creates one row per attribute, holding the name and then the value; this relies on
		// getNumAttributes matching the number of values iterated.
		String[][] data = new String[getAuxiliaryAttributes().getNumAttributes()][2];
		int i = 0;
		for(AuxiliaryAttribute attr : getAuxiliaryAttributes().getAuxiliaryAttributes().values())
		{
			data[i][0] = attr.getName();
			data[i][1] = attr.getValue();
			i++;
		}
		
		
		return data;
	}
	
	public boolean hasValue()
	{
		return !getAuxiliaryAttributes().isEmpty();
	}
	
	public void setAttributes(AuxiliaryAttributes aa)
	{
		this.attrs = aa;
	}

	public String getAsClipboardVersion()
	{
		StringBuffer sb = new StringBuffer();
		
		String tab = "\t";
		// Produces one name-tab-value line per attribute, ending in the platform line separator,
		// so pasted text splits into two columns.
		String nl = System.getProperty("line.separator");
		for(AuxiliaryAttribute attr : getAuxiliaryAttributes().getAuxiliaryAttributes().values())
		{
			sb.append(attr.getName() + tab +  attr.getValue() + nl);
		}
		return sb.toString();
	}
	
	public boolean hasBGS_ID()
	{
		for(String attrName : attrs.getAvailableAttributeNames())
		{
			attrName = attrName.toUpperCase();
			// Matches a prefix or suffix without regard to case, so "site_bgs_id" qualifies.
			// "BGS_LOCA_ID" does not, because it neither starts nor ends with BGS_ID.
			if(attrName.startsWith("BGS_ID") || attrName.endsWith("BGS_ID"))
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasBGS_LOCA_ID()
	{		
		for(String attrName : getAuxiliaryAttributes().getAvailableAttributeNames())
		{
			// Uses a substring match in any case; getLocaId applies the same test and returns the
			// first match's value, or an empty string when none matches.
			if (attrName.toUpperCase().contains("BGS_LOCA_ID"))
				return true;
		}
		return false;
	}

	public String getLocaId()
	{
		for(String attrName : getAuxiliaryAttributes().getAvailableAttributeNames())
		{
			if (attrName.toUpperCase().contains("BGS_LOCA_ID"))
				return getAuxiliaryAttributes().getAttributeValue(attrName);
		}
		return "";
	}
	
	public boolean hasLexValue()
	{
		
		if (getField("LEX_RCS") != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public String getLexValue()
	{
		if(hasLexValue())
		{
			return getField("LEX_RCS").getValue();
		}
		// An absent LEX_RCS field gives an empty string rather than null.
		return "";
	}
	
	public AuxiliaryAttribute getBGS_ID()
	{
		if(!hasBGS_ID())
			return null;
		
		for(String attrName : attrs.getAvailableAttributeNames())
		{
			// matched case-insensitively, as in hasBGS_ID()
			String upperName = attrName.toUpperCase();
			if(upperName.startsWith("BGS_ID") || upperName.endsWith("BGS_ID"))
			{
				// Looks up the name in its original case, so the result is the first name that
				// passes the hasBGS_ID test.
				return getField(attrName);
			}
		}
		return null;
	}

	/**
	 * Returns null without a BGS id, easting or northing, or when a value later fails to parse.
	 */
	public Borehole createBGSBorehole() {
		AuxiliaryAttribute easting=getField("EASTING");
		AuxiliaryAttribute northing=getField("NORTHING");

		if(!hasBGS_ID() || easting==null || northing==null)
			return null;
		Borehole b=new Borehole();
		try
		{
			// Double.valueOf throws NumberFormatException for non-numeric text, and the outer
			// catch turns that into a null result; for example, an EASTING of "412000.5" sets x to
			// 412000.5.
			double x=Double.valueOf(easting.getValue());
			double y=Double.valueOf(northing.getValue());
			b.setX(x);
			b.setY(y);
			b.setLocationID(getBGS_ID().getValue());
			
			// Copies every attribute onto the borehole, including EASTING, NORTHING and the id
			// attribute itself.
			for(String attrName:getAuxiliaryAttributes().getAvailableAttributeNames())
			{
				String val=getAuxiliaryAttributes().getAttributeValue(attrName);
				b.getAuxiliaryAttributes().setAttributeValue(attrName, val);
				if(attrName.equalsIgnoreCase("LOCA_GL"))
				{
					// A ground level that will not parse is only logged, and the borehole is still
					// returned without a z taken from it.
					try
					{
						b.setZ(Double.valueOf(val));
					}
					catch(Exception e)
					{
						System.err.println("GL not a number");
					}
				}
			}
		}
		catch(Exception e)
		{
			System.err.println("Missing or non-convertable values for borehole creation");
			return null;
		}
		return b;
	}

}
