package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;

/**
 * Represents a snap object representing a subdivision marker in the 2d map view
 */
public class SubdivisionMarkerSnapObject extends SnapObject{
	/**
	 * This override ignores the inherited type field, so isCroplineMarkerSnappable is always false
	 * for this class.
	 */
	@Override
	public int getType() {
		return SUBDIVISION_MARKER;
	}

	@Override
	public String toString() {
		return "SUBDIVISION_MARKER";
	}
	
	public Unconformity getDiscontinuityRepresentation(){
		return null;
	}

}
