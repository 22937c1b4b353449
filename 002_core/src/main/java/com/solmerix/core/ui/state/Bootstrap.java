package com.solmerix.core.ui.state;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.shapes.BoreholeMarker;
import com.solmerix.core.ui.shapes.MenuShape;
import com.solmerix.core.ui.shapes.PlotSelection;
import com.solmerix.core.ui.shapes.ScrollArea;
import com.solmerix.core.ui.shapes.ShapeStyle;
import com.solmerix.core.ui.shapes.StyledShape;
import com.solmerix.core.ui.shapes.ToggleShape;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * Registry of the items drawn on the start panel: the buttons, menus and scroller (the
 * selections, picked by key) and the rows of the location list with their cross-section toggles.
 */
public final class Bootstrap {

	/** Top of the first location row and the distance between rows. */
	private static final double LIST_TOP = 178;
	private static final double ROW_STEP = 19;

	private static final List<PlotSelection> selections = new ArrayList<PlotSelection>();
	private static final List<PlotSelection> shapes = new ArrayList<PlotSelection>();
	private static final Map<Borehole, ToggleShape> toggles = new HashMap<Borehole, ToggleShape>();
	private static final Map<Borehole, BoreholeMarker> markers = new HashMap<Borehole, BoreholeMarker>();

	/**
	 * Creates the toolbar buttons, the buttons of the start page and the location scroller.
	 */
	public static void init() {
		selections.clear();
		addButton("LOAD", "Import", "Import an AGS or Excel data file", 20, 80, true);
		addButton("REFRESH", "Refresh", "Re-import the changed Excel file", 120, 80, true);
		addButton("CLEAR", "Clear", "Clear the session", 220, 80, true);
		addButton("PUBLISH", "Bulk Publish", "Publish the logs of all locations to PDF", 320, 110, true);
		addButton("PUBLISHONE", "Publish Log", "Publish the log of the selected location", 440, 110, false);
		addButton("MANAGEPHOTOS", "Photos", "Manage the photos of the selected location", 560, 80, false);
		// In the banner: the options menu opens over the right of the toolbar (x 660-910 from y 90),
		// and a press on a menu item goes on to whatever lies beneath it.
		addButton("PDF_TOOLS", "PDF Tools", "Merge PDF files", 690, 20, 90, true);
		addButton("HELP", "Help", "Open the user guide", 790, 20, 70, true);
		addButton("EXIT", "Exit", "Close the program", 870, 20, 70, true);

		double size = ShapeStyle.PRIMARYCIRCLE.getWidth();
		StyledShape options = new StyledShape(new Ellipse2D.Double(925, 74, size, size));
		style(options, "OPTIONS", null, "Options");
		options.setType("OPTIONS");
		selections.add(options);

		addButton("EXCEL", "Excel Template", "Open the Excel template", 280, 250, 150, false);
		addButton("WEBSITE", "Visit Website", "Visit the website", 280, 340, 150, false);
		addButton("TRIAL", "Start Trial", "Begin a 14-day trial", 280, 430, 150, false);
		addButton("ENTERLICENSE", "Enter Key", "Enter a licence key", 280, 430, 150, false);

		size = ShapeStyle.PRIMARYCIRCLESMALL.getWidth();
		for (String key : new String[] {"PAGBWD", "PAGFWD"}) {
			StyledShape arrow = new StyledShape(new Ellipse2D.Double(key.equals("PAGBWD") ? 185 : 215, 637, size, size));
			style(arrow, key, null, key.equals("PAGBWD") ? "Previous locations" : "Next locations");
			arrow.setType("SCROLL");
			arrow.setIcon(key);
			arrow.setBorderColor(AppConfig.getLightGrayColor());
			arrow.setTextColor(Color.BLACK);
			selections.add(arrow);
		}

		ScrollArea scroller = new ScrollArea(new RoundRectangle2D.Double(AppConfig.getColumnWidth() + ShapeStyle.BOREHOLE.getWidth() + 4,
				LIST_TOP, ShapeStyle.SCROLLER.getWidth(), AppConfig.getFontSize() * ROW_STEP, ShapeStyle.SCROLLER.getArcWidth(), ShapeStyle.SCROLLER.getArcHeight()));
		scroller.setKey("LOCATIONSCROLLER");
		scroller.setShown(false);
		selections.add(scroller);
	}

	private static void addButton(String key, String label, String tooltip, double x, double width, boolean shown) {
		addButton(key, label, tooltip, x, 84, width, shown);
	}

	private static void addButton(String key, String label, String tooltip, double x, double y, double width, boolean shown) {
		StyledShape button = new StyledShape(new RoundRectangle2D.Double(x, y, width, ShapeStyle.PRIMARY.getHeight(), 5, 5));
		style(button, key, label, tooltip);
		button.setType("PRIMARY");
		button.setShown(shown);
		selections.add(button);
	}

	private static void style(StyledShape shape, String key, String label, String tooltip) {
		shape.setKey(key);
		shape.setLabel(label);
		shape.setTooltip(tooltip);
		shape.setFont(ShapeStyle.PRIMARY.createFont());
		shape.setBorderColor(AppConfig.getBrandColor());
		shape.setTextColor(Color.WHITE);
	}

	/** Buttons, menus and the scroller, in drawing order. */
	public static List<PlotSelection> getSelections() {
		return selections;
	}

	/** The rows of the location list now shown. */
	public static List<PlotSelection> getShapes() {
		return shapes;
	}

	public static PlotSelection findSelection(String key) {
		for (PlotSelection selection : selections) {
			if (key.equals(selection.getKey())) {
				return selection;
			}
		}
		return null;
	}

	public static boolean hasShape(String key) {
		return findSelection(key) != null;
	}

	public static void addShape(PlotSelection shape) {
		selections.add(shape);
	}

	public static void removeShape(String key) {
		for (Iterator<PlotSelection> it = selections.iterator(); it.hasNext();) {
			if (key.equals(it.next().getKey())) {
				it.remove();
			}
		}
	}

	/**
	 * Closes the oldest panel (menu) registered under the key, so a menu opened from a menu item
	 * (recent files) stays open when the menu it came from closes.
	 */
	public static void showPanel(String key) {
		for (Iterator<PlotSelection> it = selections.iterator(); it.hasNext();) {
			if (key.equals(it.next().getKey())) {
				it.remove();
				return;
			}
		}
	}

	/** Opens a menu above any menu open under the same key. */
	public static void addMenu(MenuShape menu) {
		selections.add(menu);
	}

	public static ToggleShape findToggle(Borehole borehole) {
		return toggles.get(borehole);
	}

	public static Map<Borehole, BoreholeMarker> getBoreholeMarkers() {
		return markers;
	}

	/**
	 * Adds the row of a location in the given slot (from 1) of the list, with its cross-section
	 * toggle, switched on when the location is in the cross-section.
	 */
	public static void addBoreholeShape(Borehole borehole, int slot) {
		double y = LIST_TOP + (slot - 1) * ROW_STEP + 3;
		StyledShape row = new StyledShape(new RoundRectangle2D.Double(AppConfig.getColumnWidth(), y,
				ShapeStyle.BOREHOLE.getWidth(), ShapeStyle.BOREHOLE.getHeight(), 3, 3));
		row.setType("BOREHOLE");
		row.setKey("BOREHOLE");
		row.setBorehole(borehole);
		row.setLabel(borehole.getLocationID());
		row.setFont(ShapeStyle.BOREHOLE.createFont());
		shapes.add(row);

		double size = ShapeStyle.CHECKBOX.getWidth();
		ToggleShape toggle = new ToggleShape(new Rectangle2D.Double(AppConfig.getColumnWidth() - size - 4,
				y + (ShapeStyle.BOREHOLE.getHeight() - size) / 2, size, size), borehole);
		toggle.setKey("TOGGLE");
		toggle.setOn(AppConfig.getSelectedBoreholes().contains(borehole));
		toggles.put(borehole, toggle);
	}

	/** Replaces the location rows; null removes them with their toggles. */
	public static void setBoreholeSelections(ArrayList<PlotSelection> rows) {
		shapes.clear();
		toggles.clear();
		markers.clear();
		if (rows != null) {
			shapes.addAll(rows);
		}
	}
}
