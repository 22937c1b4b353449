/*
 * Describes one table column by storing its name, key, unit, type and alias as string attributes
 * in a lazily created AuxiliaryAttributes store. All of these are read and written through
 * getValue and setValue under the constant attribute names. setName derives the key from the name,
 * and Table and Row look columns up by name or alias. The TIMESTAMP and LOCATION ID alias values
 * mark special columns, which the field tests at the end check for.
 */
package uk.ac.draviren.squirrel.api.tabular;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

public class Column 
        implements Named, FlexibleAttribution
{
	
	public static final String KEY = "COLUMN_KEY";
	
	public static final String NAME = AuxiliaryAttributes.SUGGESTED_NAME_FIELD;
	
	public static final String UNIT = "UNIT";
	
	public static final String TYPE = "TYPE";
	
	public static final String ALIAS = "ALIAS";
	
	private AuxiliaryAttributes attrs;
	
	private Column(String name)
	{
		this.setName(name);
	}
	
	public static Column newInstance(String name)
	{
		return new Column(name);
	}
	
	public String getValue(String attrName)
	{
		return getAuxiliaryAttributes().getAttributeValue(attrName);
	}
	
	public void setValue(String attrName,String attrValue)
	{
		getAuxiliaryAttributes().setAttributeValue(attrName,attrValue);
	}

	public String getName()
	{
		return getValue(NAME);
	}

	public String getKey() 
	{
		return getValue(KEY); // name minus whitespace ucased (see setName)
	}
	
	/**
	 * Null or blank names are ignored, so neither the name nor the key is set. Otherwise the name
	 * is trimmed and the key is its upper-case form: " Depth m " gives the name "Depth m" and the
	 * key "DEPTH M".
	 */
	public void setName(String name) 
	{
		if(name==null) return;
		if(name.trim().length()==0) return;
		
		name = name.trim();
		setValue(NAME,name);
		setValue(KEY,name.toUpperCase());
	}

	public String getUnit() 
	{
		return getValue(UNIT);
	}
	
	public void setUnit (String unit) 
	{
		setValue(UNIT,unit);
	}

	public String getType() 
	{
		return getValue(TYPE);
	}

	public void setType(String type) 
	{
		setValue(TYPE,type);
	}
	
	public String getAlias()
	{
		return getValue(ALIAS);
	}
	
	public void setAlias(String alias) 
	{
		setValue(ALIAS,alias);		
	}
	
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() 
	{
		if(this.attrs==null)
		{
			this.attrs = new AuxiliaryAttributes();
		}
		return this.attrs;
	}


	/**
	 * Trims the stored alias and tests it for any text, so an alias cleared to the empty string
	 * counts as absent.
	 */
	public boolean hasAlias() {
		if (this.getAlias().trim().length() > 0)
			return true;
		return false;
	}

	public boolean hasUnits() {
		if (this.getUnit().trim().length() > 0)
			return true;
		return false;
		
	}

	public boolean hasType() {
		if (this.getType().trim().length() > 0)
			return true;
		return false;
		
	}
	
	public void clearAlias()
	{
		this.setAlias("");
	}

	public void clearType()
	{
		this.setType("");
	}

	public void clearUnit()
	{
		this.setUnit("");
	}

	public boolean isTimestampField() {
		if ("TIMESTAMP".equals(this.getAlias())) {
			return true;
		}
		return false;
	}

	public boolean isLocationField() {
		if ("LOCATION ID".equals(this.getAlias())) {
			return true;
		}
		return false;
	}
}
