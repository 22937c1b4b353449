package com.solmerix.core.borehole;

import java.util.List;

import com.solmerix.core.borehole2.BoreholeReports;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;

/**
 * Generates text labels for a named attribute on PickBasedBoreholeLog picks.
 *
 * For each pick on the current page that carries the attribute keyed by
 * {@code designation}, a {@code <text>} element is placed at:
 * <ul>
 *   <li>x = {@code leftMm + widthMm/2 - textWidthMm(value)/2} — centred.</li>
 *   <li>y = {@code yPx/3.7795 + 1.5} mm — slightly below the pick depth.</li>
 * </ul>
 */
public final class AttributeLabels {

    private static int fontSize = 5;
    private static String labelStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;" +
    		"font-size:1.76389px;font-family:Arial, sans-serif;\"";
    

	/**
	 * Returns one centred text element per pick on the page that carries the designation
	 * attribute. The buffer is empty when the log or designation is null, the log is not
	 * pick-based, or it has no markers.
	 */
	protected static StringBuffer attributeLabels(BoreholeLog mI_trace, double x, double y, double w, double depthMetres,
	int page, String designation) {
		double fontHeight = BoreholeReportWriter.fontHeight();

		// pages start at 1, so page n covers depthTopMetres to depthBottomMetres
		double depthBottomMetres = depthMetres*page;
		double depthTopMetres = depthBottomMetres-depthMetres;
		
		// convert x and width from px to mm
		x = x / 3.7795; w = w / 3.7795;
		
		StringBuffer depthLabels = new StringBuffer();
		if (mI_trace == null) return depthLabels;
		if (designation == null) return depthLabels;
		if (!(mI_trace instanceof PickBasedBoreholeLog)) return depthLabels;
		if (!mI_trace.hasMarkers()) return depthLabels;
		
		PickBasedBoreholeLog ms = (PickBasedBoreholeLog)mI_trace;
		
		for (BoreholePick m : (List<BoreholePick>) (List) ms.getMarkers()) {
			// if value exists in this interval
			String get = m.getAttributeValue(designation);
			// Picks lacking the attribute are skipped. An empty value still writes an empty text
			// element. The range is half-open, so a pick exactly at the page base belongs to the
			// next page.
			if (get != null && m.getDepth() >= depthTopMetres && m.getDepth() < depthBottomMetres) {
				// index is the position on the current SVG page of this sample depth
				double metresBelowZero = m.getDepth()- depthTopMetres;
				double index = metresBelowZero * BoreholeReports.computeScale(depthMetres);
				double ypos = y + index;
				
				// at this depth print the required value, centred, then down 1.5mm
		        double x_of_text_centre = x + (w/2 - BoreholeReportWriter.textWidthMm(get, fontSize)/2);
		        // ypos is converted from px to mm, and the text is then placed 1.5 mm lower.
		        ypos = (ypos/3.7795);
				
				String svgdepthtext = "<text " + labelStyle + " x=\"" +  x_of_text_centre + "\" y=\"" + (ypos+1.5) + "\">" + escapeXml(get) + "</text>";
				depthLabels.append(svgdepthtext + BoreholeReportWriter.LINE_SEPARATOR);
			
			}
		}
		return depthLabels;
	}

	/**
	 * Same escaping as in FractureSpacing, so attribute text containing markup characters stays
	 * well-formed. s must not be null.
	 */
	private static String escapeXml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
