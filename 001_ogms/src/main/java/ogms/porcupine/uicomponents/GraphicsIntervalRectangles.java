package ogms.porcupine.uicomponents;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * Snapshot of one interval's drawing area and fill colour, used for painting.
 */
public class GraphicsIntervalRectangles{
	/** drawable interval data */
	private PorcupineGraphicsInterval interval;
	/** bounding box of drawable data */
	private Rectangle2D.Double boundingBox;
	/** x coord for drawing */
	private double x;
	/** y coord for drawing */
	private double y;
	/** width of data area for drawing */
	private double width;
	/** height of data area for drawing */
	private double height;
	/** Colour to use to fill the interval, taken from the interval */
	private Color colour;

	
	/**
	 * Constructor for Graphics fields, sets all values required to draw the fields
	 * @param box the bounding box for the data area
	 * @param interval the borehole data for the drawing
	 */
	public GraphicsIntervalRectangles(Rectangle2D.Double box, PorcupineGraphicsInterval interval){
		this.interval = interval;
		this.boundingBox = box;
		// Position and size are copied at construction, so later changes to the box do not reach
		// them, although getBoundingBox returns the box itself.
		x = boundingBox.getX();
		y = boundingBox.getY();
		width = boundingBox.getWidth();
		height = boundingBox.getHeight();
		// The colour is also read only once; interval must not be null.
		colour = interval.getColour();
	}
	
	/**
	 * Get the drawable interval data
	 * @return the drawable interval data
	 */
	public PorcupineGraphicsInterval getInterval(){ return interval; }
	/**
	 * Get the bounding box of the interval drawing area
	 * @return the bounding box of the interval drawing area
	 */
	public Rectangle2D.Double getBoundingBox(){ return boundingBox; }
	/**
	 * Get the x-coord of the interval rectangle 
	 * @return x-coord of the interval rectangle 
	 */
	public double getX(){ return x; }
	/**
	 * Get the y-coord of the interval rectangle 
	 * @return y-coord of the interval rectangle
	 */
	public double getY(){ return y; }
	/**
	 * Get the width of the interval rectangle 
	 * @return the width of the interval rectangle 
	 */
	public double getWidth(){ return width; }
	/**
	 * Get the height of the interval rectangle 
	 * @return the height of the interval rectangle 
	 */
	public double getHeight(){ return height; }
	/**
	 * Get the colour of the interval rectangle 
	 * @return the colour of the interval rectangle 
	 */
	public Color getColour(){ return colour; }

}
