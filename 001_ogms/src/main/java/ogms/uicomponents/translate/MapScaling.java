package ogms.uicomponents.translate;

/**
 * <p>Holds the scale and translation information for a map view,
 * that is, how panel pixels relate to real-world coordinates.</p>
 *
 * @see MapScope
 */
public class MapScaling {
    // scale - scale from metres to pixels
    private double scale;

    // xTransInPixels, yTransInPixels are the translations in pixels applied to the map
    // coordinates; they are exposed as the left and top margins.
    private int xTransInPixels;
    /**
     * Margins here are whole pixels, unlike the double margins in Scaling.
     */
    private int yTransInPixels;

    // scaleIncrement is the amount to increase or decrease scale when zooming in or out
    private double scaleIncrement;
    private double scaleIncrementSmall;

    /**
     * Constructor for objects of class MapScaling
     */
    public MapScaling() {
        scale = 1.0;

        // no translation initially
        xTransInPixels = 0;
        yTransInPixels = 0;

        // Each big zoom multiplies the scale by 1.5 and each small one by 1.05. For example, 1.0
        // becomes 1.5, then 2.25.
        scaleIncrement = 1.5;
        scaleIncrementSmall = 1.05;
    }


    /**
     * Set the scale to be just large enough to comprise the whole dataset.
     * @param dataScope Scope - the scope object for the data
     * @param width int - the width available on the panel
     * @param height int - the height available on the panel
     */
    public void setFullExtent(MapScope dataScope, int width, int height) {
        // reset the translation
        xTransInPixels = 0;
        yTransInPixels = 0;

        // fit the smaller panel dimension to the map scope, giving pixels per metre
        double ratio = (double) Math.min(width, height) / dataScope.calcMapScope();
        scale = ratio;
    }

    /**
     * Set the scale
     * @param s double
     */
    public void setScale(double s) {
        scale = s;
    }

    public void setLeftMargin(int lm) {
        xTransInPixels = lm;
    }

    public void setTopMargin(int tm) {
        yTransInPixels = tm;
    }

    public double getScale() {
        return scale;
    }

    public int getLeftMargin() {
        return xTransInPixels;
    }

    public int getTopMargin() {
        return yTransInPixels;
    }


    //Get the current "big" scale factor
    public double getScaleFactor() {
        return scaleIncrement;
    }

    /**
     * Zoom in on the scaling with the small or the big default scale factor
     */
    public void zoomIn(boolean small) {
        // The 1,000 cap applies only here. zoomIn(int, int) and zoomIn(double) leave the scale
        // uncapped.
        if (small) {
            //the scale is not allowed to exceed 1,000
            setScale(Math.min(1000, getScale() * scaleIncrementSmall));
        } else {
            //the scale is not allowed to exceed 1,000
            setScale(Math.min(1000, getScale() * scaleIncrement));
        }
    }

    /**
     * Zoom in on the scaling with the default scale factor.
     * The click position is currently not used.
     * @param x
     * @param y
     */
    public void zoomIn(int x, int y) {
        setScale(getScale() * scaleIncrement);
    }

    /**
     * Zoom in on the scaling with a defined scale factor.
     */
    public void zoomIn(double definedScaleFactor) {
        setScale(getScale() * definedScaleFactor);
    }

    /**
     * Zoom out with the small or the big default scale factor
     */
    public void zoomOut(boolean small) {
        // There is no lower bound; repeated zooming out keeps dividing the scale.
        if (small) {
            setScale(getScale() / scaleIncrementSmall);
        } else {
            setScale(getScale() / scaleIncrement);
        }
    }

    /**
     * Calculate the real-world distance that corresponds to the specified number of pixels on the window
     * @return double - the real distance
     */
    public double calculateRealDistanceTolerance(int pixelTolerance) {
        // Example: 5 pixels at a scale of 0.2 pixels per metre is 25 metres.
        return pixelTolerance / getScale();
    }

}
