package com.solmerix.core.ui.shapes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A drawn drop-down menu of the start panel: a column of equally tall item rows. In the MULTI
 * style every row also carries an open-folder and an open-in-Excel icon.
 */
public class MenuShape extends PlotSelection {

	private final List<String> items = new ArrayList<String>();
	private final Map<String, Integer> itemColours = new HashMap<String, Integer>();
	private final Map<String, List<StyledShape>> itemShapes = new HashMap<String, List<StyledShape>>();
	private String style = "SINGLE";
	private Color background = Color.WHITE;

	public MenuShape() {
		super(new Rectangle2D.Double());
	}

	public void addItem(String item) {
		items.add(item);
	}

	/** Rows with an odd colour index are drawn a shade darker than the background. */
	public void setItemColour(String item, int colourIndex) {
		itemColours.put(item, colourIndex);
	}

	public List getItems() {
		return items;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	/** Sets the menu's outline and lays out the item icons of the MULTI style. */
	public void setBounds(Rectangle2D.Double bounds) {
		setShape(bounds);
		itemShapes.clear();
		if (!style.equals("MULTI")) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			Rectangle2D row = getRow(i);
			List<StyledShape> icons = new ArrayList<StyledShape>();
			icons.add(createIcon("OPENFOLDER", row.getMaxX() - 70, row));
			icons.add(createIcon("OPENINEXCEL", row.getMaxX() - 35, row));
			itemShapes.put(items.get(i), icons);
		}
	}

	private StyledShape createIcon(String icon, double x, Rectangle2D row) {
		double size = ShapeStyle.PRIMARYCIRCLESMALL.getWidth();
		StyledShape shape = new StyledShape(new Ellipse2D.Double(x, row.getCenterY() - size / 2, size, size));
		shape.setType("ICON");
		shape.setIcon(icon);
		shape.setKey(icon);
		shape.setFillColor(Color.WHITE);
		shape.setBorderColor(Color.WHITE);
		shape.setTextColor(Color.BLACK);
		return shape;
	}

	private Rectangle2D getRow(int index) {
		Rectangle2D b = getShape().getBounds2D();
		double h = b.getHeight() / Math.max(1, items.size());
		return new Rectangle2D.Double(b.getMinX(), b.getMinY() + index * h, b.getWidth(), h);
	}

	/** The item under the pointer, or null. */
	public String getHoveredLabel(MouseEvent e) {
		Point2D p = new Point2D.Double(e.getX(), e.getY());
		for (int i = 0; i < items.size(); i++) {
			if (getRow(i).contains(p)) {
				return items.get(i);
			}
		}
		return null;
	}

	/** The item clicked on, or "" when the click missed every item. */
	public String getClickedItem(MouseEvent e) {
		String item = getHoveredLabel(e);
		return item == null ? "" : item;
	}

	/** The icon shapes drawn on the item's row (empty unless MULTI). */
	public List<StyledShape> getItemShapes(String item) {
		List<StyledShape> shapes = itemShapes.get(item);
		return shapes == null ? new ArrayList<StyledShape>() : shapes;
	}

	@Override
	public void paint(Graphics2D g2d) {
		g2d.setPaint(background);
		g2d.fill(getShape());
		g2d.setFont(getFont());
		for (int i = 0; i < items.size(); i++) {
			String item = items.get(i);
			Rectangle2D row = getRow(i);
			Integer colour = itemColours.get(item);
			if (colour != null && colour % 2 == 1) {
				g2d.setPaint(background.darker());
				g2d.fill(row);
			}
			g2d.setPaint(getFillColor());
			g2d.draw(new Line2D.Double(row.getMinX(), row.getMaxY(), row.getMaxX(), row.getMaxY()));
			g2d.setPaint(getTextColor());
			int y = (int) (row.getCenterY() + (g2d.getFontMetrics().getAscent() - g2d.getFontMetrics().getDescent()) / 2d);
			g2d.drawString(item, (int) row.getMinX() + 10, y);
			for (StyledShape icon : getItemShapes(item)) {
				icon.paint(g2d);
			}
		}
		g2d.setPaint(getFillColor());
		g2d.draw(getShape());
	}
}
