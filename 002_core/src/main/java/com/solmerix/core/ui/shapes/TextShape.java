package com.solmerix.core.ui.shapes;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A text item of the start panel, drawn either as a labelled box or, when label-only, as its
 * text alone from the left edge of its outline.
 */
public class TextShape extends PlotSelection {

	private boolean labelOnly = false;

	public TextShape(Shape shape) {
		super(shape);
	}

	public void setLabelOnly(boolean labelOnly) {
		this.labelOnly = labelOnly;
	}

	@Override
	public void paint(Graphics2D g2d) {
		if (!labelOnly) {
			super.paint(g2d);
			return;
		}
		if (getLabel() != null) {
			g2d.setFont(getFont());
			g2d.setPaint(getTextColor());
			int y = (int) (getShape().getBounds2D().getCenterY() + (g2d.getFontMetrics().getAscent() - g2d.getFontMetrics().getDescent()) / 2d);
			g2d.drawString(getLabel(), (int) getShape().getBounds2D().getMinX(), y);
		}
	}
}
