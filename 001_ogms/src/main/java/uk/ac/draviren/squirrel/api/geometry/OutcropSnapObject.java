/*
 * Records a snap to a profile as an OUTCROP snap object, with a flag telling whether it is also
 * snapped to a cropline and an optional link to an unconformity. The constructor sets the type
 * code, and the flag starts false until setCropLineSnap is called.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalDiscontinuity;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;

/**
 *
 * Represents a class for "snapping" objects digitised as cropline marks to
 * Profiles.
 *
 */
public class OutcropSnapObject extends SnapObject implements CroplineMarkerSnapObject, DiscontinuityRepresentation {

    private Boolean croplineSnap = false;

    private Unconformity unconformityRepresentationRef;

    public OutcropSnapObject() {
        super();
        this.type = OUTCROP;
    }

    public String toString() {
        return "Profile_snap";
    }

    public void setCropLineSnap(boolean cls) {
        this.croplineSnap = cls;
    }

    public boolean isSnappedToCropline() {
        return croplineSnap;
    }

    @Override
    public Unconformity getDiscontinuityRepresentation() {
        return unconformityRepresentationRef;
    }

    @Override
    public void setDiscontinuityRepresentation(GeologicalDiscontinuity discontinuityRepresentation) {
        // Anything that is not an Unconformity, null included, is ignored, and the stored
        // reference keeps its previous value.
        if (discontinuityRepresentation instanceof Unconformity) {
            unconformityRepresentationRef = (Unconformity) discontinuityRepresentation;
        }
    }
}
