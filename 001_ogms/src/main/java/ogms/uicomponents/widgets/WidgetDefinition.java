package ogms.uicomponents.widgets;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Defines a Widget and its processes (in terms of core elements only).
 */

class WidgetDefinition
{
	/**
	 * This is null until setDescription is called. Window titles then show "null".
	 */
	private String description;
	/**
	 * Callers get this same list, not a copy, so their changes alter the definition.
	 */
	private List<AuxiliaryAttribute> parameters = new ArrayList<AuxiliaryAttribute>();


	String getDescription()
	{
		return description;
	}


	/**
	 * Sets the description of the widget. This allows for a simple human readable descriptor
	 * to be shown on messages as required.
	 * 
	 * @param description
	 *            human readable description
	 */
	void setDescription(String description)
	{
		this.description = description;
	}


	/**
	 * gets the parameters for this Widget
	 * 
	 * @return the parameter list
	 */
	List<AuxiliaryAttribute> getParameters()
	{
		return parameters;
	}


	/**
	 * adds a parameter to the Widget; ignored if the name or value is null
	 * 
	 * @param name
	 *            parameter name
	 * @param value
	 *            parameter value
	 */
	void addParameter(String name, String value)
	{
		if (name == null || value == null)
		{
			return;
		}
		AuxiliaryAttribute attribute = new AuxiliaryAttribute(name, value);
		// Duplicate names are not checked. The list keeps every addition in insertion order.
		parameters.add(attribute);
	}
}
