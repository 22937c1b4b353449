/*
 * Snap object for a section's extent line: it reports the SECTION_EXTENT type and carries a rock
 * code and an optional unconformity reference to meet the RockCoded and
 * DiscontinuityRepresentation interfaces.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalDiscontinuity;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.metadata.RockCoded;

/**
 * The 'extent' line of a Section.
 */
public class SectionExtentSnapObject extends SnapObject implements RockCoded, DiscontinuityRepresentation {

    private String rockCode = null;
    private Unconformity unconformityRepresentationRef;

    @Override
    public int getType() {
        return SECTION_EXTENT;
    }

    @Override
    public String toString() {
        return "SECTION_EXTENT";
    }

    @Override
    public String getRockCode() {
        return rockCode;
    }

    @Override
    public void setRockCode(String rockCode) {
        this.rockCode = rockCode;
    }

    @Override
    public Unconformity getDiscontinuityRepresentation() {
        return unconformityRepresentationRef;
    }

    @Override
    public void setDiscontinuityRepresentation(GeologicalDiscontinuity discontinuityRepresentation) {
        // Only Unconformity instances are stored; any other discontinuity, or null, is ignored and
        // the previous reference stays.
        if (discontinuityRepresentation instanceof Unconformity) {
            this.unconformityRepresentationRef = (Unconformity) discontinuityRepresentation;
        }
    }
}
