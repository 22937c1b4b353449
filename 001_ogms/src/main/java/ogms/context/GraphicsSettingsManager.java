/*
 * Holds display settings for a plot: whether each of the four axes and each grid direction is
 * shown, an axis padding, and an optional colour for each GridDataObject. Every visibility flag
 * starts as true and the padding starts at 0. The accessors are plain reads and writes, except
 * that setAxisPadding clamps negative values. The colour map is created only when the first colour
 * is set.
 */
package ogms.context;

import java.awt.Color;
import java.util.HashMap;

import ogms.api.chaffinch.GridDataObject;

public class GraphicsSettingsManager {

	private boolean leftAxisVisible = true;
	private boolean rightAxisVisible = true;
	private boolean topAxisVisible = true;
	private boolean bottomAxisVisible = true;
	
	private boolean horizontalGridVisible = true;
	private boolean verticalGridVisible = true;
	
	private double axisPadding = 0.0D;

	/**
	 * Keyed by GridDataObject, so lookups depend on that type's equals and hashCode. getColour
	 * returns null both before any colour is set and for a key with no colour.
	 */
	private HashMap<GridDataObject, Color> gridColours;

	public void setColour(GridDataObject gdo, Color c) {
		if (gridColours == null) {
			gridColours = new HashMap<GridDataObject, Color>();
		}
		gridColours.put(gdo, c);
	}

	public Color getColour(GridDataObject gdo) {
		if (gridColours != null && gridColours.containsKey(gdo)) {
			return gridColours.get(gdo);
		}
		return null;
	}

	public boolean isLeftAxisVisible() {
		return leftAxisVisible;
	}

	public void setLeftAxisVisible(boolean leftAxisVisible) {
		this.leftAxisVisible = leftAxisVisible;
	}

	public boolean isRightAxisVisible() {
		return rightAxisVisible;
	}

	public void setRightAxisVisible(boolean rightAxisVisible) {
		this.rightAxisVisible = rightAxisVisible;
	}

	public boolean isTopAxisVisible() {
		return topAxisVisible;
	}

	public void setTopAxisVisible(boolean topAxisVisible) {
		this.topAxisVisible = topAxisVisible;
	}

	public boolean isBottomAxisVisible() {
		return bottomAxisVisible;
	}

	public void setBottomAxisVisible(boolean bottomAxisVisible) {
		this.bottomAxisVisible = bottomAxisVisible;
	}

	public boolean isHorizontalGridVisible() {
		return horizontalGridVisible;
	}

	public void setHorizontalGridVisible(boolean horizontalGridVisible) {
		this.horizontalGridVisible = horizontalGridVisible;
	}

	public boolean isVerticalGridVisible() {
		return verticalGridVisible;
	}

	public void setVerticalGridVisible(boolean verticalGridVisible) {
		this.verticalGridVisible = verticalGridVisible;
	}
	
	public double getAxisPadding() {
		return axisPadding;
	}

	/**
	 * Shifts the 0 offset of the axes.
	 * 
	 * Negative padding unsupported - treats any negative value as 0.0D padding
	 * 
	 * @param axisPadding
	 */
	public void setAxisPadding(double axisPadding) {
		// Clamps at zero, so -2.5 is stored as 0.0 while 3.0 is kept as it is.
		this.axisPadding = Math.max(0, axisPadding);
	}

	
	
}
