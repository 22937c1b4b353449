package ogms.uicomponents;

/**
 * Holds the X and Y coordinates of a picked point as two separate doubles, each read and written
 * independently.
 */
public interface PointPicker
{
	
    /**
     * Get the X value of the picked point
     * @return X value of picked point
     */
    public double getXPickPoint();
    
    /**
     * Get the Y value of the picked point
     * @return Y value of picked point
     */
    public double getYPickPoint();
    
    /**
     * Set the X value of the picked point
     * @param XPickPoint X value of picked point
     */
    public void setXPickPoint(double XPickPoint);
    
    /**
     * Set the Y value of the picked point
     * @param YPickPoint Y value of picked point
     */
    public void setYPickPoint(double YPickPoint);
    
}
