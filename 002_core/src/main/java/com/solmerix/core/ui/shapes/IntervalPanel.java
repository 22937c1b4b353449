/*
 * rebuild takes this panel's previous buttons out of the shared Bootstrap selection list. It then
 * loads the selected location's GEOL log with GEOL_DESC and counts its markers. It compares that
 * count with the PublishSettings page to add the UP and DOWN circles, and hides any circle that
 * reaches below the height limit. getShapes returns the same live list that rebuild refills.
 */
package com.solmerix.core.ui.shapes;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.dialogs.StartPanel;
import com.solmerix.core.ui.publish.PublishSettings;
import com.solmerix.core.ui.state.Bootstrap;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;

/**
 * The page buttons (UP, DOWN) of the GEOL summary of the selected location, 10 intervals a page.
 * UP is shown past the first page, DOWN while more intervals follow; both are kept within the
 * height limit.
 */
public class IntervalPanel {

	private final String name;
	private final List<PlotSelection> shapes = new ArrayList<PlotSelection>();
	/**
	 * With Integer.MAX_VALUE as the default, no button is hidden until a limit is set.
	 */
	private int heightLimit = Integer.MAX_VALUE;
	/**
	 * Base x position: UP sits at left + 120 and DOWN at left + 150.
	 */
	private int left = 280;

	public IntervalPanel(StartPanel panel, String name) {
		this.name = name;
	}

	public void setHeightLimit(int heightLimit) {
		this.heightLimit = heightLimit;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public Collection getShapes() {
		return shapes;
	}

	/** Replaces the buttons in the start panel's selections to fit the current page. */
	public void rebuild() {
		// Removal has to happen before clear, or the old buttons would stay in the shared list and
		// pile up on every rebuild.
		Bootstrap.getSelections().removeAll(shapes);
		shapes.clear();
		Borehole borehole = AppConfig.getBorehole();
		if (borehole == null || PublishSettings.getDataset() == null) {
			return;
		}
		Set fields = new HashSet();
		fields.add("GEOL_DESC");
		BoreholeLog geol = BoreholeReports.getIntervalLog(PublishSettings.getDataset(), borehole.getLocationID(), "GEOL", fields);
		// A missing log, or one without markers, counts as 0, so only UP can appear. With 25
		// markers, page 2 shows DOWN (20 < 25), but page 3 does not (30 ≥ 25).
		int count = geol == null || !geol.hasMarkers() ? 0 : geol.getMarkers().size();
		double size = ShapeStyle.PRIMARYCIRCLESMALL.getWidth();
		if (PublishSettings.getPage() > 1) {
			shapes.add(createButton("UP", left + 120, size));
		}
		if (PublishSettings.getPage() * 10 < count) {
			shapes.add(createButton("DOWN", left + 150, size));
		}
		for (PlotSelection shape : shapes) {
			// A button is hidden when its bottom edge lies below heightLimit.
			shape.setShown(shape.getShape().getBounds2D().getMaxY() <= heightLimit);
		}
		Bootstrap.getSelections().addAll(shapes);
	}

	private StyledShape createButton(String key, double x, double size) {
		// Every button sits at the fixed y of 207, sized as a small primary circle.
		StyledShape button = new StyledShape(new Ellipse2D.Double(x, 207, size, size));
		button.setType("SCROLL");
		button.setKey(key);
		button.setIcon(key);
		button.setBorderColor(AppConfig.getLightGrayColor());
		button.setTextColor(Color.BLACK);
		button.setTooltip(key.equals("UP") ? "Previous " + name.toLowerCase() : "Next " + name.toLowerCase());
		return button;
	}
}
