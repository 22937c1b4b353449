/*
 * Defines what every annotation offers: key-value attributes, an anchor point held either in
 * real-world or screen coordinates, a deep copy, and a hit test on screen pixels that uses a
 * PixelTransformer to convert between the two coordinate systems.
 */
package uk.ac.draviren.squirrel.api.annotations;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;

public interface Annotation {
	
	public static final String ANCHOR_X_FIELD = "ANCHOR_X";
	public static final String ANCHOR_Y_FIELD = "ANCHOR_Y";
	/**
	 * Callout treats its anchor as a screen position only when this attribute equals "TRUE",
	 * ignoring case; otherwise the anchor is real-world.
	 */
	public static final String ANCHOR_SCREEN_FIELD = "ANCHOR_SCREEN";

	public static final String TYPE_LABEL = "LABEL";
	public static final String TYPE_CALLOUT = "CALLOUT";
	public static final String TYPE_PICTURE = "PICTURE";
	public static final String TYPE_ARROW = "ARROW";
	public static final String TYPE_SHAPE = "SHAPE";

	public static final String ROTATION = "ROTATION";
	
	public AuxiliaryAttributes getAuxiliaryAttributes();
	public PointXY getAnchorPoint();
	/**
	 * Arrow ignores this call; its anchor is its start coordinate.
	 */
	public void setAnchorPoint(double x, double y);
	public boolean isAnchorRealWorldPosition();
	public boolean isAnchorScreenPosition();  
	public Annotation deepCopy();
	/**
	 * Arrow and Callout return false when pt is null; otherwise they test whether the point lies
	 * within 10 pixels on each axis.
	 */
	public boolean hit(int x, int y, PixelTransformer pt, AnnotationCollection ac);

}
