package com.solmerix.core.ui.shapes;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A highlight mark of a listed location; drawn only while highlighted.
 */
public class BoreholeMarker extends PlotSelection {

	private boolean highlighted = false;

	public BoreholeMarker(Shape shape) {
		super(shape);
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public void paint(Graphics2D g2d) {
		if (highlighted) {
			super.paint(g2d);
		}
	}
}
