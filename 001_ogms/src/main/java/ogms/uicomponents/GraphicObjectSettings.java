package ogms.uicomponents;

import uk.ac.draviren.squirrel.api.metadata.AttributeDataType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/** Display settings for a graphic object, held as auxiliary attributes.
 */

public class GraphicObjectSettings extends AuxiliaryAttributes {


    ///////////////////  TRANSPARENCY STUFF ////////////////////////////
    // name of this aux attribute
    private static final String TRANS_NAME = "TRANSPARENCY";
    // a default value
    private double defaultTransparency = 0.5;

    /**
     * Get the transparency
     * @return the trans level 0.0..1.0
     */
    public double getTransparency() {

        // Each setting is a named auxiliary attribute holding its value as text. When the
        // attribute is absent, the getter returns a per-instance default that is never stored.
        AuxiliaryAttribute aa = this.getAuxiliaryAttribute(TRANS_NAME);
        double transValue = this.defaultTransparency;

        if (aa != null) {

            transValue = aa.getValueAsFloat();
        }
        // check it's ok
        transValue = this.checkValue(transValue, 0.0, 1.0);
        return transValue;
    }

    /**
     * Check the range of an auxiliary value.
     * @param transValue the value to check
     * @param min the minimum it can be
     * @param max the max it can be
     * @return the value set according to the min/max range
     */
    private double checkValue(double transValue, double min, double max) {

        double checkedValue = transValue;

        // max is applied before min, so if min exceeded max the result would always be max. NaN
        // passes through unchanged, because Math.max and Math.min both return NaN for it.
        checkedValue = Math.max(min, transValue);
        checkedValue = Math.min(max, checkedValue);

        return checkedValue;
    }

    /**
     * set the transparency value - if gt 1.then clamped to 1.
     * @param trans the translucency value (0..1)
     */
    public void setTransparency(double trans) {
        System.out.println("Setting transparency of " + trans);
        // check the value is ok.
        trans = this.checkValue(trans, 0, 1.0);
        AuxiliaryAttribute aa = new AuxiliaryAttribute(TRANS_NAME, "" + trans);
        aa.setDataType(AttributeDataType.FLOAT);
        this.setAuxiliaryAttribute(aa);
    }


    /** @param d the minimum threshold value */
    public void setMinThreshold(double d) {
        // Threshold values are stored as given, with no range check and no comparison between
        // minimum and maximum.
        AuxiliaryAttribute aa = new AuxiliaryAttribute(MIN_THRESHOLD_NAME, "" + d);
        aa.setDataType(AttributeDataType.FLOAT);
        this.setAuxiliaryAttribute(aa);
    }

    /** @return the stored minimum threshold, 0.0 when none is stored */
    public double getMinThreshold() {
        AuxiliaryAttribute aa = this.getAuxiliaryAttribute(MIN_THRESHOLD_NAME);
        return aa != null ? aa.getValueAsFloat() : 0.0;
    }

    /** @return the stored maximum threshold, 1.0 when none is stored */
    public double getMaxThreshold() {
        AuxiliaryAttribute aa = this.getAuxiliaryAttribute(MAX_THRESHOLD_NAME);
        return aa != null ? aa.getValueAsFloat() : 1.0;
    }

    /** @param d the maximum threshold value */
    public void setMaxThreshold(double d) {
        AuxiliaryAttribute aa = new AuxiliaryAttribute(MAX_THRESHOLD_NAME, "" + d);
        aa.setDataType(AttributeDataType.FLOAT);
        this.setAuxiliaryAttribute(aa);
    }


    /////////////////// TRIANGLE STUFF /////////////////////////////
    // name of this aux attribute
    private static final String TIN_NAME = "TRIANGLES";
    // default for this
    private boolean defaultTriangleSetting = false;

    /**
     * are the triangles visible or not?
     * @return true if we want to see the triangles in a TIN
     */
    public boolean trianglesVisible() {

        AuxiliaryAttribute aa = this.getAuxiliaryAttribute(TIN_NAME);
        boolean triValue = this.defaultTriangleSetting;

        if (aa != null) {

            triValue = aa.getValueAsBoolean();
        }
        return triValue;
    }

    /**
     * Set the triangles visibility.
     * @param tri should we show the triangles in a TIN visually or not?
     */
    public void setTriangles(boolean tri) {
        System.out.println("Setting tringles to " + tri);

        AuxiliaryAttribute aa = new AuxiliaryAttribute(TIN_NAME, "" + tri);
        aa.setDataType(AttributeDataType.BOOLEAN);
        this.setAuxiliaryAttribute(aa);

    }


    /////////////////// COVERAGE STUFF /////////////////////////////
    // name of this aux attribute
    private static final String COVERAGE_NAME = "COVERAGE";
    // default for this
    private boolean defaultCoverageSetting = true;

    /**
     * Should be show the coverage for a TIN if we have one.
     * @return true if we want to see the coverage
     */
    public boolean getCoverage() {

        AuxiliaryAttribute aa = this.getAuxiliaryAttribute(COVERAGE_NAME);
        boolean covValue = this.defaultCoverageSetting;

        if (aa != null) {

            covValue = aa.getValueAsBoolean();
        }
        return covValue;
    }

    /**
     * Set whether the coverage is shown in a TIN.
     * @param cov should we show the coverage in a TIN visually or not?
     */
    public void setCoverage(boolean cov) {
        System.out.println("Setting coverage to " + cov);

        AuxiliaryAttribute aa = new AuxiliaryAttribute(COVERAGE_NAME, "" + cov);
        aa.setDataType(AttributeDataType.BOOLEAN);
        this.setAuxiliaryAttribute(aa);

    }

    /////////////////// CONTOUR STUFF /////////////////////////////
    // name of this aux attribute
    private static final String CONTOURS_NAME = "CONTOURS";
    // default
    private boolean defaultContoursSetting = false;

    /**
     * are the contours visible or not?
     * @return true if we want to see the contours
     */
    public boolean contoursVisible() {

        AuxiliaryAttribute aa = this.getAuxiliaryAttribute(CONTOURS_NAME);
        boolean triValue = this.defaultContoursSetting;

        if (aa != null) {

            triValue = aa.getValueAsBoolean();
        }
        return triValue;
    }

    /**
     * Set the contours visibility.
     * @param b true to show the contours
     */
    public void setContours(boolean b) {

        AuxiliaryAttribute aa = new AuxiliaryAttribute(CONTOURS_NAME, "" + b);
        aa.setDataType(AttributeDataType.BOOLEAN);
        this.setAuxiliaryAttribute(aa);

    }

    //////////// THRESHOLD STUFF ///////////

    /** Minimum value for a threshold to be set */
    public static final String MIN_THRESHOLD_NAME = "MIN_THRESHOLD";
    /** Maximum value for threshold to be set */
    public static final String MAX_THRESHOLD_NAME = "MAX_THRESHOLD";
}
