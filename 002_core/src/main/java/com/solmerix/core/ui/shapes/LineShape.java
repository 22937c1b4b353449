package com.solmerix.core.ui.shapes;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * A divider line of the start panel, drawn along the top edge of its outline in its border colour.
 */
public class LineShape extends PlotSelection {

	public LineShape(Shape shape) {
		super(shape);
	}

	@Override
	public void paint(Graphics2D g2d) {
		Rectangle2D b = getShape().getBounds2D();
		g2d.setPaint(getBorderColor());
		g2d.draw(new Line2D.Double(b.getMinX(), b.getMinY(), b.getMaxX(), b.getMinY()));
	}
}
