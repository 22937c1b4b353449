/*
 * Holds an outline with colours, texts, a font and two flags. paint draws the border, the fill and
 * a centred label, while subclasses override paint and reuse the getters. The defaults are a white
 * fill and border, black text, 12-point plain sans-serif, shown and clickable.
 */
package com.solmerix.core.ui.shapes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A drawn, clickable item of the start panel: an outline, colours, a label, a key naming its
 * action and an optional bound object (a Borehole for location rows).
 */
public class PlotSelection {

	private Shape shape;
	private String key;
	private String label;
	private String tooltip;
	/**
	 * Defaults to the empty string, not null.
	 */
	private String icon = "";
	private Object borehole;
	private Color fillColor = Color.WHITE;
	private Color borderColor = Color.WHITE;
	private Color textColor = Color.BLACK;
	private Color hoverColor;
	private Font font = new Font("sans-serif", Font.PLAIN, 12);
	/**
	 * IntervalPanel sets this from its height limit, and StartPanelWheelListener checks it before
	 * scrolling.
	 */
	private boolean shown = true;
	private boolean enabled = true;

	public PlotSelection(Shape shape) {
		this.shape = shape;
	}

	/**
	 * Fills the outline, draws the border and centres the label inside it.
	 */
	public void paint(Graphics2D g2d) {
		// The border is stroked before the fill, so the fill covers the inner half of the 1-pixel
		// stroke.
		g2d.setPaint(borderColor);
		g2d.setStroke(new BasicStroke(1.0f));
		g2d.draw(shape);
		g2d.setPaint(fillColor);
		g2d.fill(shape);
		// A null or empty label draws only the outline and the fill.
		if (label != null && label.length() > 0) {
			Font old = g2d.getFont();
			g2d.setFont(font);
			g2d.setPaint(textColor);
			FontMetrics fm = g2d.getFontMetrics();
			// Horizontal centring: with the centre at x 100 and a label 40 pixels wide, drawing
			// starts at 80.
			int x = (int) (shape.getBounds2D().getCenterX() - fm.stringWidth(label) / 2d);
			// Offsetting the baseline by half of (ascent − descent) centres the glyphs; with
			// centre y 50, ascent 12 and descent 3, the baseline is at 54.
			int y = (int) (shape.getBounds2D().getCenterY() + (fm.getAscent() - fm.getDescent()) / 2d);
			g2d.drawString(label, x, y);
			// Puts back the caller's font, so the label font does not leak into later drawing.
			g2d.setFont(old);
		}
	}

	public Shape getShape() { return shape; }
	public void setShape(Shape shape) { this.shape = shape; }

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }

	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }

	public String getTooltip() { return tooltip; }
	public void setTooltip(String tooltip) { this.tooltip = tooltip; }

	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }

	/** The object this item stands for, a Borehole for location rows. */
	public Object getBorehole() { return borehole; }
	public void setBorehole(Object borehole) { this.borehole = borehole; }

	public Color getFillColor() { return fillColor; }
	public void setFillColor(Color fillColor) { this.fillColor = fillColor; }

	public Color getBorderColor() { return borderColor; }
	public void setBorderColor(Color borderColor) { this.borderColor = borderColor; }

	public Color getTextColor() { return textColor; }
	public void setTextColor(Color textColor) { this.textColor = textColor; }

	public void setHoverColor(Color hoverColor) { this.hoverColor = hoverColor; }

	public Font getFont() { return font; }
	public void setFont(Font font) { this.font = font; }

	public boolean isShown() { return shown; }
	public void setShown(boolean shown) { this.shown = shown; }

	public boolean isEnabled() { return enabled; }
	/**
	 * setClickable writes the same flag that isEnabled reads.
	 */
	public void setClickable(boolean enabled) { this.enabled = enabled; }
}
