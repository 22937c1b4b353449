package com.solmerix.core.borehole;

import java.util.List;

import com.solmerix.core.borehole2.BoreholeReports;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;

/**
 * Generates depth labels for the dynamic probe picks on the current page.
 *
 * Each label consists of:
 * <ol>
 *   <li>A text element centred in the track, showing the pick depth (e.g. {@code "3.50"}),
 *       0.35mm above the base of the probe increment.</li>
 *   <li>A short horizontal path at the right edge of the track ({@code x + w ± 1mm})
 *       marking the base of the probe increment.</li>
 * </ol>
 *
 * {@code DPRB_INC} gives the probe increment in millimetres (0.1m when missing).
 */
public final class DepthLabels {

    private static int fontSize = 5;
    private static String labelStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;" +
    		"font-size:1.76389px;font-family:Arial, sans-serif;\"";
    

	/**
	 * Returns SVG text and path elements in mm for the picks on one page. The buffer is empty when
	 * the log is null, is not pick-based or has no markers. x, y and w arrive in px.
	 */
	protected static StringBuffer depthLabels(BoreholeLog mI_trace, double x, double y, double w, double depthMetres,
	int page) {
		double fontHeight = BoreholeReportWriter.fontHeight();
		
		double yOffset = 0.35; // number of mm to raise the text by so that it sits more above the baseline
		
		// pages start at 1, so page n covers depthTopMetres to depthBottomMetres
		double depthBottomMetres = depthMetres*page;
		// The page range is half-open: depthMetres 10 on page 3 takes picks from 20 m up to, but
		// not including, 30 m.
		double depthTopMetres = depthBottomMetres-depthMetres;
		
		StringBuffer depthLabels = new StringBuffer();
		if (mI_trace == null) return depthLabels;
		if (!(mI_trace instanceof PickBasedBoreholeLog)) return depthLabels;
		if (!mI_trace.hasMarkers()) return depthLabels;
		
		PickBasedBoreholeLog ms = (PickBasedBoreholeLog)mI_trace;
		
		// convert x and width from px to mm
		x = x / 3.7795; w = w / 3.7795;
		// Path ids are numbered from 1 on each call.
		int count = 1;
		for (BoreholePick m : (List<BoreholePick>) (List) ms.getMarkers()) {
			if (m.getDepth() >= depthTopMetres && m.getDepth() < depthBottomMetres) {
				// index is the position on the current SVG page of this sample depth
				double metresBelowZero = m.getDepth() - depthTopMetres;
				double index = metresBelowZero * BoreholeReports.computeScale(depthMetres);

				double increment = 0.1;
				String depth_increment = m.getAttributeValue("DPRB_INC");
				if (depth_increment != null)
					try {
						// DPRB_INC is in mm, so "100" gives 0.1 m. An unparsable value is printed,
						// and the 0.1 m default is kept.
						increment = Double.valueOf(depth_increment) / 1000.0;
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}

				// base of the probe increment
				double ypos = y + index + increment * BoreholeReports.computeScale(depthMetres);
				// depth string at x position of centre of x/w range 
				String depth = String.format("%.2f", m.getDepth());
				double x_of_text_centre = x + (w/2 - BoreholeReportWriter.textWidthMm(depth, fontSize)/2);
				// ypos stays in px until it is divided here. The 0.35 mm is then taken off so the
				// text sits above the increment base.
				String svgdepthtext = "<text " + labelStyle + " x=\"" +  x_of_text_centre + "\" y=\"" + ((ypos/3.7795-yOffset)) + "\">" + depth + "</text>";
				depthLabels.append(svgdepthtext + BoreholeReportWriter.LINE_SEPARATOR);
				
				String path;
				
				// short horizontal line across the right edge of the track at the base of the increment
				double dx0 = w - 1;
				// The tick spans 1 mm either side of the track's right edge.
				double dx1 = w + 1;
				path = "M" + (x+dx0) + " " + ((ypos/3.7795))
					+ " L" + (x+dx1) + " " + ((ypos/3.7795));
				
				depthLabels.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
				depthLabels.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.10;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
				depthLabels.append("d=\"" + path + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
				depthLabels.append("id=\"" + "dynamic_probe_depth_label_baseline_" + count++ + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);
				
			}
		}
		return depthLabels;
	}
}
