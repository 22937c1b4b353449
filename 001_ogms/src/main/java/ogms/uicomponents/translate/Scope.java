package ogms.uicomponents.translate;

import ogms.uicomponents.SectionWindow;

/**
 * Vertical and horizontal extent of a section. Scale and exaggeration are read from the parent
 * window's Scaling at each calculation.
 */
public class Scope
{
    private double zMax = 0;
    private double zMin = 0;
    private double zScope = 0;
    private double mMax = 0;      // maximum horizontal scope

    private SectionWindow parent = null;

    // constructor
    public Scope(SectionWindow parentWindow)
    {
        zMax = 0;
        zMin = 0;
        zScope = 0;
        mMax = 0;
        // The parent must be non-null before calcZScope or calcZScopeFullExtent is called.
        parent = parentWindow;
    }

    /**
     * Calculate the zScope from the Z max and Z min values,
     * taking into account the scale and the vertical exageration
     *
     * @return double - calculated vertical scope in pixels
     */
    public double calcZScope()
    {
        // Equals (zMax - zMin) * exag * scale. Example: zMax 50, zMin -50, exag 2, scale 0.5 gives
        // 100 pixels.
        zScope = (zMax * parent.getScaling().getVerticalExag() * parent.getScaling().getScale() -
                  zMin * parent.getScaling().getVerticalExag() * parent.getScaling().getScale());
        return zScope;
    }

    /**
     * Calculate the zScope from the Z max and Z min values
     * only taking into account the vertical exageration.
     * Used when doing full extent.
     *
     * @return double - calculated vertical scope without scaling
     */
    public double calcZScopeFullExtent()
    {
        // Overwrites the same zScope field as calcZScope, so getZScope returns whichever
        // calculation ran last.
        zScope = (zMax * parent.getScaling().getVerticalExag() -
                  zMin * parent.getScaling().getVerticalExag());
        return zScope;
    }

    /**
     * @return the currently stored vertical scope
     */
    public double getZScope()
    {
        // Not recalculated here. The value is stale after any change to Z limits, scale or
        // exaggeration until a calc method runs.
        return zScope;
    }

    /**
     * @param z the new maximum reduced level of the section
     */
    public void setZMax(double z)
    {
        zMax = z;
    }

    /**
     * @return the current maximum reduced level of the section
     */
    public double getZMax()
    {
        return zMax;
    }

    /**
     * @param z the new minimum reduced level of the section
     */
    public void setZMin(double z)
    {
        zMin = z;
    }

    /**
     * @return the current minimum reduced level of the section
     */
    public double getZMin()
    {
        return zMin;
    }

    /**
     * Set the maximum horizontal extent of the section
     * @param m the new maximum horizontal extent of the section
     */
    public void setMMax(double m)
    {
        mMax = m;
    }

    /**
     * Return the maximum horizontal extent of the section
     * @return the maximum horizontal extent of the section
     */
    public double getMMax()
    {
        return mMax;
    }

}
