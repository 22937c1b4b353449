/*
 * Snap object of type SECTION, set in the constructor; it never carries a discontinuity
 * representation, because its getter always returns null.
 */
package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;

/**
 * Section snap object.
 */
public class SectionSnapObject extends SnapObject {

    public SectionSnapObject() {
        type = SECTION;

    }

    @Override
    public String toString() {
        return "Section_snap";
    }

    public Unconformity getDiscontinuityRepresentation() {
        return null;
    }
}
