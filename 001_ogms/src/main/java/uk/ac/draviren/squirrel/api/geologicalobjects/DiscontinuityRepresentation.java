/*
 * Declares a generic getter and setter for the GeologicalDiscontinuity that an implementer
 * represents.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

public interface DiscontinuityRepresentation {
    public <T extends GeologicalDiscontinuity> T getDiscontinuityRepresentation();
    public <T extends GeologicalDiscontinuity> void setDiscontinuityRepresentation( T discontinuityRepresentation);
}
