/*
 * Holds one input point's X, Y and Z together with a dip and an azimuth, keeping every value as
 * text in an AuxiliaryAttributes store keyed by the class's field constants. Setters write through
 * setNumber and getters read back through getNumber, so each coordinate and angle goes through one
 * string round trip; dip and azimuth are clamped before they are stored.
 */
package uk.ac.draviren.squirrel.api.interpolation;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * Place holder class to hold Dip and Azimuth for calculation using fixed
 * datasets.
 */
public class DipAzimuthFixedInput implements PointXY, ModelLayerInput, FlexibleAttribution {

    // ModelLayerParam based upon
    // XYZ + Dip + Azimuth

    /**
     * Field keys for core properties
     */

    public static final String X_FIELD = "X";
    public static final String Y_FIELD = "Y";
    public static final String Z_FIELD = "Z";
    public static final String DIP_FIELD = "DIP";
    public static final String AZIMUTH_FIELD = "AZIUMTH";

    /**
     * Internal store for the attribute values
     */
    private AuxiliaryAttributes attrs = new AuxiliaryAttributes();

    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        return null;
    }

    @Override
    public double getX() {
        return this.getNumber(DipAzimuthFixedInput.X_FIELD);
    }

    @Override
    public double getY() {
        return this.getNumber(DipAzimuthFixedInput.Y_FIELD);
    }

    @Override
    public void setX(double d) {
        this.setNumber(DipAzimuthFixedInput.X_FIELD, d);
    }

    @Override
    public void setY(double d) {
        this.setNumber(DipAzimuthFixedInput.Y_FIELD, d);

    }

    @Override
    public double getZ() {
        return this.getNumber(DipAzimuthFixedInput.Z_FIELD);
    }

    @Override
    public void setZ(double d) {
        this.setNumber(DipAzimuthFixedInput.Z_FIELD, d);

    }

    /**
     * Get Dip
     */
    public double getDip() {
        return this.getNumber(DipAzimuthFixedInput.DIP_FIELD);
    }

    public void setDip(double d) {

        // Ensure value is within valid range
        d = Math.min(90, d);
        // Clamps dip to 0–90: 95 is stored as 90 and -5 as 0, while NaN passes both Math calls
        // unchanged.
        d = Math.max(0, d);

        this.setNumber(DipAzimuthFixedInput.DIP_FIELD, d);
    }

    /**
     * Get Azimuth
     */
    public double getAzimuth() {
        return this.getNumber(DipAzimuthFixedInput.AZIMUTH_FIELD);
    }

    public void setAzimuth(double d) {

        // Ensure value is within valid range
        d = Math.min(359.999d, d);
        // Clamps rather than wraps: 360 is stored as 359.999, not 0, and -10 is stored as 0.
        d = Math.max(0, d);
        this.setNumber(DipAzimuthFixedInput.AZIMUTH_FIELD, d);
    }

    @Override
    public String positionalToString() {
        return null;
    }

    private double getNumber(String fieldName) {
        // NaN is the result whenever the value cannot be read; test it with Double.isNaN, since
        // NaN never equals itself.
        double d = Double.NaN;
        if (this.attrs != null) {

            // Best handle potential conversion error
            try {
                // Any exception from the lookup or the parse is caught here, a message goes to
                // standard error and NaN is kept.
                d = Double.valueOf(this.attrs.getAttributeValue(fieldName));
            } catch (Exception e) {
                System.err.println("Value for " + fieldName + " can't be converted to a number");
            }
        }
        return d;
    }

    private void setNumber(String fieldName, double value) {
        if (this.attrs == null || fieldName == null) {
        } else {
            // Appending to "" stores the Double.toString text, which Double.valueOf in getNumber
            // parses back to the same double.
            this.attrs.setAttributeValue(fieldName, value + "");
        }
    }

    @Override
    public String toString() {
        return "Fixed Dip/Azimuth";
    }

}
