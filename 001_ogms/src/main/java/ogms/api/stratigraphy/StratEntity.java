/*
 * Holds one named stratigraphic unit with two flags, faulted and position-undecided, and supplies
 * its auxiliary attribute set on request. Both flags start false and change only through their
 * setters.
 */
package ogms.api.stratigraphy;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

public class StratEntity implements FlexibleAttribution
{
	private String name = null;
	private AuxiliaryAttributes auxiliaryAttributes;
	private StratEntityType type;
	private boolean faulted = false;
	/**
	 * Defaults to false, so an entity counts as placed in the column until this is set.
	 */
	private boolean stratPositionUndecided = false; //used when the strat 
													//position of this entity cannot be
													//decided
	
	private StratEntityRelationship relationship = null;
	
	public StratEntity(String name)
	{
		setName(name);
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setFaulted(boolean fault)
	{
		this.faulted = fault;
	}
	
	public boolean isFaulted()
	{
		return faulted;
	}
	
	public void setStratPositionUndecided(boolean undecided)
	{
		this.stratPositionUndecided = undecided;
	}
	
	public boolean isStratPositionUndecided()
	{
		return this.stratPositionUndecided;
	}
	
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Created on the first call and kept, so callers never get null and every later call
		// returns the same set.
		if(auxiliaryAttributes == null){
			auxiliaryAttributes = new AuxiliaryAttributes();
		}
		return auxiliaryAttributes;
	}
	
}
