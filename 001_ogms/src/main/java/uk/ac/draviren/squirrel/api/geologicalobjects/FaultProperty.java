package uk.ac.draviren.squirrel.api.geologicalobjects;

/**
 *  Fault properties of a particular rock type
 */
public class FaultProperty {
    private String rockCode;
    /**
     * The minimum starts at MAX_VALUE and the maximum at -MAX_VALUE, because Double.MIN_VALUE is
     * positive. The first update then always replaces the starting value. Until both have been
     * updated, min is greater than max, which shows no elevation has been recorded.
     */
    private double minElevation = Double.MAX_VALUE;
    private double maxElevation = -Double.MAX_VALUE;

    /**
     *  Set the rock code
     *
     *  @param rockCode the rock code
     */
    public void setRockCode(String rockCode) {
        // A null code leaves the previous one in place.
        if (rockCode == null) {
            return;
        }
        this.rockCode = rockCode.toUpperCase();
    }

    /**
     *  Gets the representative rock code for which the property applies
     *
     *  @return the rock code
     */
    public String getRockCode() {
        return this.rockCode;
    }

    /**
     *  Update the minimum elevation for this rock
     *
     *  @param elevation the elevation to take into account
     */
    public void updateMinElevation(double elevation) {
        this.minElevation = Math.min(this.minElevation, elevation);
    }

    /**
     *  Update the maximum elevation for this rock
     *
     *  @param elevation the elevation to take into account
     */
    public void updateMaxElevation(double elevation) {
        this.maxElevation = Math.max(this.maxElevation, elevation);
    }

    /**
     *  Get the lowest elevation for which this material property was applied in the model
     *
     *  @return the minimum elevation value
     */
    public double getMinElevation() {
        return this.minElevation;
    }

    /**
     *  Get the maximum elevation for which this material property was applied in the model
     *
     *  @return the maximum elevation value
     */
    public double getMaxElevation() {
        return this.maxElevation;
    }
}
