package com.solmerix.core.ui.shapes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import com.solmerix.core.ui.appstart.AppConfig;

/**
 * The scroller beside the location list: a track (the item's shape) and a slider that moves
 * inside it, 3 pixels in from the track's top and bottom.
 */
public class ScrollArea extends PlotSelection {

	private RoundRectangle2D slider;
	private Color color = Color.LIGHT_GRAY;

	public ScrollArea(Shape track) {
		super(track);
		slider = new RoundRectangle2D.Double(track.getBounds2D().getMinX() + 5, getTrackTop(),
				track.getBounds2D().getWidth() - 8, getTrackHeight() - getTrackTop(), 3, 3);
	}

	/** The slider's outline. */
	public Shape getBounds() {
		return slider;
	}

	public Shape getTrackShape() {
		return getShape();
	}

	public void setSliderShape(RoundRectangle2D slider) {
		this.slider = slider;
	}

	/**
	 * Slider height for a list of the given length: the track's share that one page of
	 * AppConfig.getFontSize() locations takes, at least 10 pixels.
	 */
	public Double getSliderHeightFor(int total) {
		double length = getTrackHeight() - getTrackTop();
		if (total <= AppConfig.getFontSize()) {
			return length;
		}
		return Math.max(10.0, length * AppConfig.getFontSize() / total);
	}

	/** Highest y the slider's top can take. */
	public double getTrackTop() {
		return getShape().getBounds2D().getMinY() + 3;
	}

	/** Lowest y the slider's bottom can take (the track's usable bottom, not a length). */
	public double getTrackHeight() {
		return getShape().getBounds2D().getMaxY() - 3;
	}

	public double getSliderTop() {
		return slider.getMinY();
	}

	public double getSliderHeight() {
		return slider.getHeight();
	}

	/** Moves the slider so its top is at the given y, kept inside the track. */
	public void setSliderTop(Double top) {
		double y = Math.max(getTrackTop(), Math.min(top, getTrackHeight() - slider.getHeight()));
		slider.setRoundRect(slider.getX(), y, slider.getWidth(), slider.getHeight(),
				slider.getArcWidth(), slider.getArcHeight());
	}

	/** Moves the slider of the given scroller by dy pixels. */
	public void scrollBy(PlotSelection item, int dy) {
		ScrollArea area = (ScrollArea) item;
		area.setSliderTop(area.getSliderTop() + dy);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public void paint(Graphics2D g2d) {
		g2d.setPaint(getFillColor());
		g2d.fill(getShape());
		g2d.setPaint(Color.LIGHT_GRAY);
		g2d.draw(getShape());
		g2d.setPaint(color);
		g2d.fill(slider);
	}
}
