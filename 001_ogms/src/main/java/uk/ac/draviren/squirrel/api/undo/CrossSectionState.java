package uk.ac.draviren.squirrel.api.undo;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

/**
 * Holds a clone of a cross section for storage in the history state.
 */
public class CrossSectionState {

	/**
	 * Held by reference. getState returns the same instance that was passed in.
	 */
	private CrossSection cs;
	
	private String description;
	
	public CrossSectionState(CrossSection cs, String description){
		this.cs = cs;
		this.description = description;
	}
	
	public CrossSection getState(){
		return cs;
	}
	
	public String getDescription(){
		return description;
	}
}
