/*
 * Snap object for faults that also records whether it should be treated as lying on a cropline,
 * and keeps a reference to an unconformity it represents. The cropline flag starts false and the
 * unconformity reference stays null until one is set.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalDiscontinuity;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;

/**
 * Snap object for faults.
 *
 */
public class FaultSnapObject extends SnapObject implements CroplineMarkerSnapObject, DiscontinuityRepresentation {

	/**
	 * True if this object should be treated as if it lies on a cropline, false if on a fault
	 */
	private Boolean croplineSnap = false;
	private Unconformity unconformityRepresentationRef;
	
	public FaultSnapObject() {
		super();
		this.type = FAULT;
	}
	
	@Override
	public String toString() {
		return "Fault_snap";
	}

	@Override
	public void setCropLineSnap(boolean cls) {
		croplineSnap = cls;
	}

	@Override
	public boolean isSnappedToCropline() {
		return croplineSnap;
	}

	@Override
	public Unconformity getDiscontinuityRepresentation() {
		return unconformityRepresentationRef;
	}

	@Override
	public void setDiscontinuityRepresentation(GeologicalDiscontinuity discontinuityRepresentation) {
		// Any discontinuity that is not an unconformity, null included, is ignored and leaves the
		// previous reference in place.
		if(discontinuityRepresentation instanceof Unconformity) {
			unconformityRepresentationRef = (Unconformity)discontinuityRepresentation;
		}
		
	}
	
}
