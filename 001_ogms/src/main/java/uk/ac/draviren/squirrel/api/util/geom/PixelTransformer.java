package uk.ac.draviren.squirrel.api.util.geom;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Converts points between real coordinates and screen pixels; getScale gives the pixels per unit.
 */
public interface PixelTransformer 
{
	public PointXY toScreen(PointXY pixel);
	public PointXY toReal(PointXY point);
	
	/**
	 * Get the current scale (pixels per unit)
	 * @return the current scale
	 */
	public double getScale();
	
	/**
	 * Resize contents on zoom?
	 * @return true if contents are resized on zoom
	 */
	public boolean isResizeOnZoom();
}
