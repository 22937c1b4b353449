/*
 * Extends AuxiliaryAttributes with a second, nested attribute set and a link back to a borehole
 * log. The inherited map stays the primary level, while getAuxiliaryAttributes is redirected to
 * the nested set. The named getters and setters read and write fixed keys in that nested set.
 */
package uk.ac.draviren.squirrel.api.metadata;

import java.util.HashMap;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;

/** Subtype of Auxiliary Attributes that adds some functionality
 */
public class HierarchicalAuxiliaryAttributes extends AuxiliaryAttributes{

	/**
	 * Null until setSubAuxiliaryAttributes is called; every named getter and setter below uses it
	 * and throws NullPointerException while it is null.
	 */
	private AuxiliaryAttributes subAuxiliaryAttributes=null;
	private BoreholeLog parentLogRef=null;
	
	public AuxiliaryAttributes getSubAuxiliaryAttributes() {
		return subAuxiliaryAttributes;
	}

	/** Overridden to return the sub auxiliaries (log units for example)
	 * rather than the primary level attributes, or an empty map if there
	 * are none.  Use getPrimaryAuxiliaryAttributes() for the primary level.
	 * @return
	 */
	public HashMap<String,AuxiliaryAttribute> getAuxiliaryAttributes()
	{
		// Falls back to a new empty map on each call, so entries put into that fallback map are
		// not kept.
		if(subAuxiliaryAttributes!=null && subAuxiliaryAttributes.getAuxiliaryAttributes()!=null)
			return subAuxiliaryAttributes.getAuxiliaryAttributes();
		else 
			return new HashMap<String,AuxiliaryAttribute>();
	}

	public HashMap<String, AuxiliaryAttribute> getPrimaryAuxiliaryAttributes() {
		// Returns the inherited map itself rather than a copy, so changes to it affect this
		// object.
		return auxiliaryAttributes;
	}

	public void setSubAuxiliaryAttributes(
			AuxiliaryAttributes subAuxiliaryAttributes) {
		this.subAuxiliaryAttributes = subAuxiliaryAttributes;
	}

	public AuxiliaryAttribute getLithology()
	{
		return this.getSubAuxiliaryAttributes().getAuxiliaryAttribute("LITHOLOGY");
	}
	
	public AuxiliaryAttribute setLithology(String value)
	{
		AuxiliaryAttribute attribute=new AuxiliaryAttribute("LITHOLOGY",value);
		// Stored under the fixed key LITHOLOGY; the new attribute is also returned to the caller.
		this.getSubAuxiliaryAttributes().setAuxiliaryAttribute(attribute);
		return attribute;
	}
	
	public AuxiliaryAttribute getLithostrat()
	{
		return this.getSubAuxiliaryAttributes().getAuxiliaryAttribute("LITHOSTRAT");
	}
	
	public AuxiliaryAttribute setLithostrat(String value)
	{
		AuxiliaryAttribute attribute=new AuxiliaryAttribute("LITHOSTRAT",value);
		this.getSubAuxiliaryAttributes().setAuxiliaryAttribute(attribute);
		return attribute;		
	}
	
	public AuxiliaryAttribute getChronostrat()
	{
		return this.getSubAuxiliaryAttributes().getAuxiliaryAttribute("CHRONOSTRAT");
	}
	
	public void setChronostrat(String value)
	{
		// Unlike the lithology and lithostrat setters, this returns nothing; the value stored
		// under CHRONOSTRAT is read back through getChronostrat.
		AuxiliaryAttribute attribute=new AuxiliaryAttribute("CHRONOSTRAT",value);
		this.getSubAuxiliaryAttributes().setAuxiliaryAttribute(attribute);
	}
	
	public AuxiliaryAttribute getBaseSurfaceAttribute()
	{
		return this.getSubAuxiliaryAttributes().getAuxiliaryAttribute("BASE_SURFACE_ATTRIBUTE");
	}
	
	public void setBaseSurfaceAttribute(String value)
	{
		AuxiliaryAttribute attribute=new AuxiliaryAttribute("BASE_SURFACE_ATTRIBUTE",value);
		this.getSubAuxiliaryAttributes().setAuxiliaryAttribute(attribute);
	}

	public BoreholeLog getParentLogRef() {
		return parentLogRef;
	}

	public void setParentLogRef(BoreholeLog parentLogRef) {
		this.parentLogRef = parentLogRef;
	}


}
