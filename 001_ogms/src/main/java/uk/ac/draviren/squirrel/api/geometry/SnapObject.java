package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * 
 * Snap objects identify the object on the map 
 * from a single click location
 */
public abstract class SnapObject implements FlexibleAttribution{
	private AuxiliaryAttributes attrs;

	//type definitions for snap candidates
	public final static int UNKNOWN = -1, CORRELATION_LINE = 1, OUTCROP = 2, FAULT = 3, 
	BOREHOLE = 4, SECTION = 5, SECTION_EXTENT = 6, CROPLINE = 7, CORRELATION_LINE_JOIN = 8,
	CROPLINE_JOIN = 9, FAULT_FAULT = 10, SUBDIVISION_MARKER = 11;
	
	public int type = UNKNOWN; 
	
	public int getType() { return type; }
	
	//Returns a boolean know whether snap object snaps to CROPLINE/BOUNDARY_MARKER
	public boolean isCroplineMarkerSnappable(){
		// Snappable means CORRELATION_LINE, OUTCROP or FAULT (1 to 3). The range test relies on
		// these three constants staying contiguous. It goes through getType() so that subclasses
		// overriding it are classified by their own type.
		if((this.getType() >= CORRELATION_LINE) && (this.getType() <= FAULT)) return true;
		else return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public abstract String toString(); 
	
	/* (non-Javadoc)
	 * @see uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution#getAuxiliaryAttributes()
	 */
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Created on first access, so this never returns null and callers can add attributes
		// straight away.
		if(attrs == null) attrs = new AuxiliaryAttributes();
		return attrs;
	}
	
}
