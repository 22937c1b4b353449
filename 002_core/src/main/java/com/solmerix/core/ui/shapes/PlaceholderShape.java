package com.solmerix.core.ui.shapes;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * An empty slot of the start panel, drawn as a dashed outline in its border colour.
 */
public class PlaceholderShape extends PlotSelection {

	public PlaceholderShape(Shape shape) {
		super(shape);
	}

	@Override
	public void paint(Graphics2D g2d) {
		Stroke old = g2d.getStroke();
		g2d.setPaint(getBorderColor());
		g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {4.0f, 4.0f}, 0.0f));
		g2d.draw(getShape());
		g2d.setStroke(old);
	}
}
