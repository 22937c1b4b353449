package ogms.uicomponents.translate;

import ogms.uicomponents.MapWindow;

/**
 * Horizontal extent (x and y in map units) of the data shown in a map window; the map twin of
 * Scope. MapScaling fits this extent to the panel, PanelCoordinateTranslation works from its minima.
 */
public class MapScope
{
    private double xMin = 0;
    private double xMax = 1;
    private double yMin = 0;
    private double yMax = 1;

    private MapWindow parent = null;

    // constructor
    public MapScope(MapWindow parentWindow)
    {
        reset();
        parent = parentWindow;
    }

    /**
     * Set the extent back to its initial values 0..1 on both axes. A minimum of 0 is read by
     * callers as "not set yet".
     */
    public void reset()
    {
        xMin = 0;
        yMin = 0;
        xMax = 1;
        yMax = 1;
    }

    /**
     * Widen the extent to take in the given point. A minimum still at its reset value 0 is
     * replaced by the point.
     *
     * @param x the x coordinate of the point
     * @param y the y coordinate of the point
     */
    public void setMinMax(double x, double y)
    {
        xMin = (xMin == 0.0) ? x : Math.min(xMin, x);
        yMin = (yMin == 0.0) ? y : Math.min(yMin, y);
        xMax = Math.max(xMax, x);
        yMax = Math.max(yMax, y);
    }

    /**
     * Set the extent back to its initial values if any of its edges is not a number.
     */
    public void doNaNCheck()
    {
        if (Double.isNaN(xMin) || Double.isNaN(xMax) || Double.isNaN(yMin) || Double.isNaN(yMax))
        {
            reset();
        }
    }

    /**
     * Calculate the map scope: the larger of the x and y ranges, so that the whole extent fits
     * the smaller side of the panel.
     *
     * @return double - the map scope in map units (metres)
     */
    public double calcMapScope()
    {
        return Math.max(xMax - xMin, yMax - yMin);
    }

    /**
     * @return the map scope in pixels at the current scale: at full extent this is the smaller
     * side of the map panel. The y axis is flipped against it.
     */
    public double getMinDimension()
    {
        return calcMapScope() * parent.getScaling().getScale();
    }

    public double getXMin()
    {
        return xMin;
    }

    public void setXMin(double x)
    {
        xMin = x;
    }

    public double getXMax()
    {
        return xMax;
    }

    public void setXMax(double x)
    {
        xMax = x;
    }

    public double getYMin()
    {
        return yMin;
    }

    public void setYMin(double y)
    {
        yMin = y;
    }

    public double getYMax()
    {
        return yMax;
    }

    public void setYMax(double y)
    {
        yMax = y;
    }

}
