/*
 * A list of measurements sharing one key, with a display colour and a flag that tracks whether
 * every value added so far parses as a number.
 */
package ogms.context;

import java.awt.Color;
import java.util.ArrayList;

import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;

/**
 * Represents a physical property grouping.<br><br>
 */
@SuppressWarnings("serial")
public class PhysicalPropertyKeyedGrouping extends ArrayList<PhysicalPropertyMeasurement>
{
	
	private String key = "";
	private boolean isNumeric = true;
	
	private Color colour;
	
	
	
	public PhysicalPropertyKeyedGrouping(String key)
	{
		this.key = key;
	}

	
	
	public String getKey() { return key; }
	
	
	
	@Override
	public boolean add(PhysicalPropertyMeasurement p)
	{
		// The grouping stays numeric only while every value parses as a double
		if (isNumeric)
		{
			try
			{
				Double.parseDouble(p.getValue());
			}
			catch (Exception e)
			{
				// Once one value fails to parse, for example '2.65' then 'n/a', the flag stays
				// false for the life of the grouping; a null value also fails.
				isNumeric = false;
			}
		}
		super.add(p);
		return true;
	}
	
	
	
	public boolean isNumeric() { return isNumeric; }
	
	public void setColour(Color tmpColour) { this.colour = tmpColour; }
	
	public Color getColour() { return colour; }
	
}
