/*
 * Models an unconformity as a GeologicalDiscontinuity whose no-argument constructor passes
 * UNCONFORMITY to the parent. A separate UNCONFORMITYTYPE value, ROCKHEAD or
 * INSOLIDGEOLOGYEROSIONAL, stays null until setType is called, since no constructor sets it.
 * toString returns the name.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

public class Unconformity extends GeologicalDiscontinuity {

    public enum UNCONFORMITYTYPE {ROCKHEAD, INSOLIDGEOLOGYEROSIONAL};
    private UNCONFORMITYTYPE type;

    public Unconformity() {
        super(GeologicalDiscontinuity.DISCONTINUITYTYPE.UNCONFORMITY);
    }

    public Unconformity(boolean isMonoStratigraphy) {
        if (isMonoStratigraphy) {
            setBoundaryType(DISCONTINUITYTYPE.UNCONFORMABLESTRATIGRAPHICBASE);
        }
        else {
            setBoundaryType(DISCONTINUITYTYPE.UNCONFORMITY);
        }
    }

    public UNCONFORMITYTYPE getType() {
        return type;
    }

    public void setType(UNCONFORMITYTYPE type) {
        this.type = type;
    }

    @Override
    public void setBoundaryType(DISCONTINUITYTYPE boundaryType) {
    }

    public void setUnconformityToStratBase() {
        setBoundaryType(DISCONTINUITYTYPE.UNCONFORMABLESTRATIGRAPHICBASE);
    }

    @Override
    public String toString() {
        return getName();
    }

}
