/*
 * Draws the check box beside one borehole's row. The caller sets the on flag. Painting fills the
 * box white and outlines it in grey, and when the flag is on it adds a two-segment tick in black
 * at stroke width 2. getBorehole narrows the stored value to Borehole, which holds because the
 * constructor stores one.
 */
package com.solmerix.core.ui.shapes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * The check box beside a location row that puts the location into, or takes it out of, the
 * cross-section.
 */
public class ToggleShape extends PlotSelection {

	private boolean on = false;

	public ToggleShape(Shape shape, Borehole borehole) {
		super(shape);
		setBorehole(borehole);
	}

	@Override
	public Borehole getBorehole() {
		return (Borehole) super.getBorehole();
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	@Override
	public void paint(Graphics2D g2d) {
		Rectangle2D b = getShape().getBounds2D();
		g2d.setStroke(new BasicStroke(1.0f));
		g2d.setPaint(Color.WHITE);
		g2d.fill(getShape());
		g2d.setPaint(Color.GRAY);
		g2d.draw(getShape());
		if (on) {
			g2d.setPaint(Color.BLACK);
			g2d.setStroke(new BasicStroke(2.0f));
			// For a 12-pixel box at (0,0), the tick runs from (3,6) down to (5,9), then up to
			// (9,3), so it stays 3 pixels inside the box.
			g2d.draw(new Line2D.Double(b.getMinX() + 3, b.getCenterY(), b.getCenterX() - 1, b.getMaxY() - 3));
			g2d.draw(new Line2D.Double(b.getCenterX() - 1, b.getMaxY() - 3, b.getMaxX() - 3, b.getMinY() + 3));
			// Puts the stroke back to width 1 so the next item painted with this Graphics2D is not
			// drawn 2 pixels thick.
			g2d.setStroke(new BasicStroke(1.0f));
		}
	}
}
