package com.solmerix.core.ui.shapes;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * A small clickable text button of the start panel. Of type BASIC it is drawn as an underlined
 * hyperlink on its fill colour.
 */
public class ButtonShape extends PlotSelection {

	private String type;

	public ButtonShape(Shape shape) {
		super(shape);
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void paint(Graphics2D g2d) {
		if (!"BASIC".equals(type)) {
			super.paint(g2d);
			return;
		}
		g2d.setPaint(getFillColor());
		g2d.fill(getShape());
		if (getLabel() != null) {
			Map attributes = new HashMap();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			Font old = g2d.getFont();
			g2d.setFont(getFont().deriveFont(attributes));
			g2d.setPaint(getTextColor());
			int y = (int) (getShape().getBounds2D().getCenterY() + (g2d.getFontMetrics().getAscent() - g2d.getFontMetrics().getDescent()) / 2d);
			g2d.drawString(getLabel(), (int) getShape().getBounds2D().getMinX(), y);
			g2d.setFont(old);
		}
	}
}
