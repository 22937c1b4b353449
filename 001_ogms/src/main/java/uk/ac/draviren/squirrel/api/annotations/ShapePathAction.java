/*
 * Maps case-insensitive command keys to operations on a GeneralPath. affectPath puts the path and
 * value text into static fields shared by all constants, runs that constant's Runnable, which
 * reads them, and hands back the path, so each call overwrites the previous call's state.
 */
package uk.ac.draviren.squirrel.api.annotations;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Actions that can be invoked by a shape path
 * 
 * Each key corresponds to a line in the ghsp file
 * Acts upon the current path until the END key is reached
 * 
 */

public enum ShapePathAction {
	MOVETO ("MOVETO", new Runnable() {

				@Override
				public void run() {
					// "10,20" gives moveTo(10, 20); any values after the first two are ignored.
					String[] xy = vars.split(",");
					double x = Double.valueOf(xy[0]);
					double y = Double.valueOf(xy[1]);
					currentPath.moveTo(x, y);
				}
			}),
	LINETO ("LINETO", new Runnable() {

				@Override
				public void run() {
					String[] xy = vars.split(",");
					double x = Double.valueOf(xy[0]);
					double y = Double.valueOf(xy[1]);
					currentPath.lineTo(x, y);
				}
			}),
	ARCTO ("ARCTO", new Runnable() {

				@Override
				public void run() {
					// Needs six values: two control points, then the end point of a cubic curve.
					String[] xy = vars.split(",");
					double x1 = Double.valueOf(xy[0]);
					double y1 = Double.valueOf(xy[1]);
					double x2 = Double.valueOf(xy[2]);
					double y2 = Double.valueOf(xy[3]);
					double x3 = Double.valueOf(xy[4]);
					double y3 = Double.valueOf(xy[5]);
					currentPath.curveTo(x1, y1, x2, y2, x3, y3);
				}
			}),
	ELLIPSEAT ("ELLIPSEAT", new Runnable() {

				@Override
				public void run() {
					String[] xy = vars.split(",");
					double x = Double.valueOf(xy[0]);
					double y = Double.valueOf(xy[1]);
					double w = Double.valueOf(xy[2]);
					double h = Double.valueOf(xy[3]);
					Ellipse2D.Double el = new Ellipse2D.Double(x, y, w, h);
					// Passing false adds the ellipse as its own subpath rather than joining it to
					// the current point.
					currentPath.append(el, false);
				}
			}),
	CLOSE ("CLOSE", new Runnable() {

				@Override
				public void run() {
					currentPath.closePath();	
				}
			}),
	END("END",new Runnable() {

		@Override
		public void run() {}
		
	});
	
	private String key;
	private Runnable affectPath;
	private static GeneralPath currentPath;
	private static String vars;
	
	ShapePathAction (String key, Runnable affectPath) {
		this.key = key;
		this.affectPath = affectPath;
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * Returns null when no key matches; ShapePath treats that like END.
	 */
	public static ShapePathAction getActionFromKey(String key) {
		ShapePathAction ret = null;
		for (ShapePathAction v : ShapePathAction.values()) {
			if (v.getKey().equalsIgnoreCase(key)) {
				ret = v;
				break;
			}
		}
		
		return ret;
	}
	
	public GeneralPath affectPath(GeneralPath currentPath, String vars) {
		ShapePathAction.currentPath = currentPath;
		ShapePathAction.vars = vars;
		// Any error is discarded and the path is returned as far as it got. For example, MOVETO
		// with "5" fails on xy[1] before moveTo, leaving the path unchanged, and LINETO or CLOSE
		// before any MOVETO throws and is ignored too.
		try {
			affectPath.run();
		} catch (Exception e) {}
		
		return ShapePathAction.currentPath;
	}
}
