/*
 * Photograph observation whose name is kept as the auxiliary attribute keyed "NAME" rather than in
 * a field. Coordinates, the positional text and ordering return fixed values here: zero for X, Y
 * and Z, null for the text, and zero from compareTo. The coordinate setters discard their
 * arguments.
 */
package uk.ac.draviren.observations;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Photograph observation.
 * 
 *
 */
public class PhotoObservation extends Observation implements Named{
	
	/**
	 * Returns name.
	 * 
	 * @return name
	 */
	@Override
	public String getName() {
		// Reads the same "NAME" entry that setName writes, so the two stay paired through the
		// attribute store.
		return getAuxiliaryAttributes().getAuxiliaryAttribute("NAME").getValueAsString();
	}	
	
	/**
	 * Sets name.
	 * 
	 * @param name
	 */
	@Override
	public void setName(String name) {
		AuxiliaryAttribute a = new AuxiliaryAttribute("NAME", name);
		getAuxiliaryAttributes().setAuxiliaryAttribute(a);
		
	}
	
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		return null;
	}

	@Override
	public int compareTo(Observation arg0) {
		// Returning zero makes any two observations compare as equal, so sorting keeps their
		// existing relative order.
		return 0;
	}
	
	@Override
	public String positionalToString() {
		return null;
	}	

	@Override
	public double getX() {
		return 0;
	}

	@Override
	public double getY() {
		return 0;
	}

	@Override
	public void setX(double x) {
		
	}

	@Override
	public void setY(double y) {
		
	}

	@Override
	public double getZ() {
		return 0;
	}

	@Override
	public void setZ(double z) {
		
	}

}
