package ogms.uicomponents.translate;

import java.awt.geom.Point2D;

/**
 * Section-view scaling: scale is pixels per metre horizontally, and verticalExag further
 * multiplies Z.
 */
public class Scaling {
	// scale, vertical exaggeration and margins
    private double scale;
    private double verticalExag;
    private double leftMargin;
    private double topMargin;

    // amount to scale by
    private double scaleFactor;
    private double scaleFactorSmall;

    // centre position
    private Point2D.Double centrePosition = null;

    // ratio of panel pixels to real-world metres for it to appear as a square borehole at scale specified by user
    private double boreholeScale;

    /**
     * Constructor for objects of class Scaling
     */
	public Scaling() {

		scale = 1.0;
		verticalExag = 1.0;
		// These are the same 100-pixel margins that setFullExtent restores.
		leftMargin = 100;
		topMargin = 100;

		scaleFactor = 1.5;
		scaleFactorSmall = 1.05;

		// Gives a boreholeScale of about 28.35 points per metre.
		setBoreholeScale(100);
	}


	/**
	 * Set the scale
	 * @param s double
	 */
	public void setScale(double s) {
		scale = s;
	}

	public void setVerticalExag(double vs) {
		verticalExag = vs;
	}

	public void setLeftMargin(double lm) {
		leftMargin = lm;
	}

	public void setTopMargin(double tm) {
		topMargin = tm;
	}

	/**
	 * Set the centre position
	 * @param newX double
	 * @param newY double
	 */
	public void setCentrePosition(double newX, double newY)
	{
		// Created on first use, so getCentrePosition returns null until this has been called.
		// Later calls update the same object.
		if (centrePosition == null)
			centrePosition = new Point2D.Double();
		centrePosition.x = newX;
		centrePosition.y = newY;
	}

	/**
	 * Set the scale for display of boreholes as squares
	 * @param scale int the ratio*100 allocated panel pixels represent one metre
	 */
	public void setBoreholeScale(int scale)
	{
		// A metre at real scale of 1/100 is 28.346456692913385 printer's points (72 points per inch).
		double ratio = 28.346456692913385; // in points/m

		// Allocated panel pixels is the number of pixels allocated per metre on the panel
		double scaling = (double) scale / 100d;
		// Example: 100 gives 28.3465 / 1.0 = 28.35, and 200 gives 28.3465 / 2.0 = 14.17.
		boreholeScale = ratio / scaling;
	}


	public double getScale() {
		return scale;
	}

	public double getVerticalExag() {
        return verticalExag;
    }

	public double getLeftMargin() { return leftMargin; }

	public double getTopMargin() {
		return topMargin;
	}

	//Get the current "big" scale factor
	public double getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Return the scale for display of boreholes as squares
	 * @return double the ratio*100 allocated panel pixels represent one metre
	 */
	public double getBoreholeScale()
	{
		return boreholeScale;
	}

	/**
	 * Return centre position
	 * @return Point2D.Double
	 */
	public Point2D.Double getCentrePosition()
	{
		return centrePosition;
	}

	/**
	 * Zoom in on the scaling with the small or the big default scale factor
	 * @param small boolean - whether to zoom small or not
	 */
	public void zoomIn(boolean small) {
		// This caps at 200,000, while zoomIn(double) caps at 100,000.
		if(small) {
			//the scale is not allowed to exceed 200,000
			setScale(Math.min(200000, getScale() * scaleFactorSmall));
		} else {
			//the scale is not allowed to exceed 200,000
			setScale(Math.min(200000, getScale() * scaleFactor));
        }
	}

	/**
	 * Zoom in on the scaling with a defined scale factor.
	 * The scale is not allowed to exceed 100,000.
	 */
	public void zoomIn(double definedScaleFactor)
	{
		setScale(Math.min(100000, getScale() * definedScaleFactor));
	}

	/**
	 * Zoom out with the small or the big default scale factor;
	 * a scale of exactly 1.5 is reset to 1.0
	 */
	public void zoomOut(boolean small) {
		// A single big zoom in from the default 1.0 gives exactly 1.5, so this comparison is
		// exact. It resets to 1.0 even for a small zoom out.
		if(getScale() != 1.5) {
			if(small) {
				setScale(getScale()/scaleFactorSmall);
			} else {
				setScale(getScale()/scaleFactor);
			}
		} else {
			setScale(1.0);
		}
	}

	/**
	 * Set the scale to be just large enough to comprise the whole dataset and be visible.
	 * @param dataScope Scope - the scope object for the data
	 * @param width int - the width available on the panel
	 * @param height int - the height available on the panel
	 */
    public void setFullExtent(Scope dataScope, int width, int height) {
    	// use default margins for the axes
    	leftMargin = 100d; // pixels
		topMargin = 100d; // pixels
    	// fit the data into the panel less 110 pixels in each direction, giving pixels per metre
        double ratio = Math.min((width-110) / dataScope.getMMax(),
				(height-110) / dataScope.calcZScopeFullExtent());
        scale = ratio;
    }

	/**
	 * Utility method that takes a pixel tolerance on the window and translates it to a distance in W and Z
	 * @return an array of two elements, the first one being the translation in W, the second one the tolerance in Z
	 */
	public double[] calculateWZTolerance(int pixelTolerance) {
		// Example: 5 pixels at scale 0.5 gives 10 m in W, and with exaggeration 2 gives 5 m in Z.
		double wzTolerance[] = new double[] {0,0};
		wzTolerance[0] = pixelTolerance / getScale();
		wzTolerance[1] = wzTolerance[0]/getVerticalExag();
		return wzTolerance;
	}

}
