package com.solmerix.core.borehole;

import java.util.List;

import com.solmerix.core.borehole2.BoreholeReports;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogHelper;

/**
 * Generates the fracture spacing data track.
 *
 * The column header is either "FI" (when any interval has a {@code FRAC_FI} value)
 * or "(mm) min avg max".
 *
 * Each interval row contains, in order:
 * <ol>
 *   <li>A horizontal top-boundary line (when the interval starts below the page top,
 *       i.e. {@code interval.top > depthTopMetres}).</li>
 *   <li>For intervals whose top lies on the page, data text (FRAC_FI, or
 *       FRAC_IMIN / FRAC_IAVE / FRAC_IMAX) stacked vertically on a 2mm pitch,
 *       centred horizontally around {@code x + w/2}. Missing values are rendered
 *       as "-" when at least one of the three is present.</li>
 *   <li>A full-width boundary line at the interval base.</li>
 * </ol>
 *
 * Boundary lines are appended after all text.
 */
public final class FractureSpacing {

    private static int fontSize = 5;
	private static String smallTextStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;" +
			"font-size:1.2px;font-family:Arial, sans-serif;\"";
	private static String textStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;" +
			"font-size:1.76389px;font-family:Arial, sans-serif;\"";	
	private static String largeTextStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;" +
			"font-size:2.11667px;font-family:Arial, sans-serif;\"";	
    
	/**
	 * Returns the header, the per-interval text, and then all boundary lines, in mm. The buffer is
	 * empty for a null log, a log that is not interval-based, or a log with no markers.
	 */
	protected static StringBuffer fractureSpacing(BoreholeLog mI_trace, double x, double y, double w, double depthMetres, int page) {
		double fontHeight = BoreholeReportWriter.fontHeight();

		// topvalpix adds half of this, so the text is shifted down a quarter of the font height.
		double yOffset = fontHeight/2;
		
		// pages start at 1, so page n covers depthTopMetres to depthBottomMetres
		double depthBottomMetres = depthMetres*page;
		double depthTopMetres = depthBottomMetres-depthMetres;

		StringBuffer track = new StringBuffer();
		// Boundary lines are collected here and appended after all the text.
		StringBuffer horiz = new StringBuffer();
		if (mI_trace == null) return track;
		if (!(mI_trace instanceof IntervalBasedBoreholeLog)) return track;
		if (!mI_trace.hasMarkers()) return track;

		IntervalBasedBoreholeLog ms = (IntervalBasedBoreholeLog)mI_trace;
		
		// line ends in mm; text positions are converted from px separately
		double startx = x / 3.7795;
		double endx = x / 3.7795 + w / 3.7795;
		int count = 0;

		// are we going to show 3 column data or the FI column ?
		boolean useFIcolumn = false;
		// All markers are scanned, not just this page's, so every page gets the same header.
		for (BoreholeInterval fs : (List<BoreholeInterval>) (List) ms.getMarkers()) {
			// A blank or whitespace-only FRAC_FI does not switch to the FI column.
			if (fs.getAttributeValue("FRAC_FI") != null && fs.getAttributeValue("FRAC_FI").trim().length() > 0) {
				useFIcolumn = true;
				break;
			}
		}
		
		if (useFIcolumn) {
			// Header positions are fixed in mm and do not depend on x.
			String svgtext = "<text " + largeTextStyle + " x=\"95.5\" y=\"52.5\">FI</text>";
			track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);			
		} else {
			String svgtext = "<text " + smallTextStyle + " x=\"95.277\" y=\"48.5\">(mm)</text>";
			track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);
			svgtext = "<text " + textStyle + " x=\"95.277\" y=\"50.5\">min</text>";
			track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);
			svgtext = "<text " + textStyle + " x=\"95.247\" y=\"52.0\">avg</text>";
			track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);
			svgtext = "<text " + textStyle + " x=\"95.068\" y=\"53.5\">max</text>";
			track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);
		}
		
		for (BoreholeInterval m : (List<BoreholeInterval>) (List) ms.getMarkers()) {
			
    		{
	    		// Intervals whose top is at or below their base are skipped entirely.
	    		if (!(m.getTop() >= m.getBase())) {
	    			if (BoreholeLogHelper.inRange(depthTopMetres, depthBottomMetres, m)) {
		
		    			// An interval continuing from the previous page gets no top line on this
		    			// page.
		    			if (m.getTop() > depthTopMetres) {
			    			// The top line reuses count without incrementing it, so its id shares
			    			// a number with the following base line.
			    			double markerendtop = y + (((m.getTop()) - depthTopMetres)* BoreholeReports.computeScale(depthMetres));
			    			String path = "M" + (startx) + " " + (markerendtop/3.7795)
			    					+ " L" + (endx) + " " + (markerendtop/3.7795);
			    			horiz.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
			    			horiz.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
			    			horiz.append("d=\"" + path + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
			    			horiz.append("id=\"" + "fracture_spacing_topline" + count + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);
		    			}

		    			double thickness = Math.max(0, m.getTop() - depthTopMetres);
		    
		    			thickness = Math.min(depthBottomMetres, m.getBase()-depthTopMetres);
		    
		    			// This caps the base at the page height. On page 2 of 10 m pages, a base
		    			// at 25 m gives 15, which is cut to 10. A base at 14.2 m gives 4.2.
		    			thickness = Math.min(thickness, Math.min(depthMetres, thickness));
		    			double markerendbase = y + (thickness * BoreholeReports.computeScale(depthMetres));
		
		    			// An empty string means nothing is written for that row. In FI mode only
		    			// the centre row carries the FI value.
		    			String iminval = "", iaveval = "", imaxval = "";
		    			if (useFIcolumn) {
		    				if (m.getAttributeValue("FRAC_FI") != null) iaveval = m.getAttributeValue("FRAC_FI");
		    			} else {
		    				if (m.getAttributeValue("FRAC_IMIN") != null) iminval = m.getAttributeValue("FRAC_IMIN");
		    				if (m.getAttributeValue("FRAC_IAVE") != null) iaveval = m.getAttributeValue("FRAC_IAVE");
		    				if (m.getAttributeValue("FRAC_IMAX") != null) imaxval = m.getAttributeValue("FRAC_IMAX");
		    
		    				if (iminval.equalsIgnoreCase("") && iaveval.equalsIgnoreCase("") && imaxval.equalsIgnoreCase("")) {
		    					// empty
		    				} else {
		    					if (iminval.equalsIgnoreCase("")) iminval = "-";
		    					if (iaveval.equalsIgnoreCase("")) iaveval = "-";
		    					if (imaxval.equalsIgnoreCase("")) imaxval = "-";
		    				}
		    			}
		    
		    			double markerendtopval = Math.min(m.getBase(), depthBottomMetres);
		    
		    			// values are only written for intervals whose top lies on this page
		    			if (m.getTop() >= depthTopMetres && m.getTop() < depthBottomMetres) {
		    			// determine the thickness of the interval visible on this page
		    			double borehole_thickness = m.getThickness();
		    
		    			if (m.getTop() < depthTopMetres) borehole_thickness -= depthTopMetres-m.getTop();
		    
		    			if (m.getBase() > depthBottomMetres) borehole_thickness -= m.getBase()-depthBottomMetres;
		    
		    			// topval is the depth below the page top of the middle of the visible interval
		    			double topval = (markerendtopval-(borehole_thickness/2.0)) - depthTopMetres;
		    
		    			// With top 12, base 14 and a page from 10 to 20 m, markerendtopval is 14
		    			// and thickness is 2. topval is then 14 - 1 - 10 = 3 m below the page top,
		    			// the middle of the interval.
		    			double topvalpix = y + (topval * BoreholeReports.computeScale(depthMetres)) + yOffset/2.0;
		    {
			    double top = topvalpix/3.7795;
			    if (iminval.length() > 0) {
			    	// imin text 2mm above the centre
			    	double ypos = top - 2.0;
					// The text is centred on the track midpoint in px. The measured width is at
					// least 1 before halving.
					double imin_x = x+(w/2) - Math.max(BoreholeReportWriter.textWidthPoints(iminval, fontSize),1)/2.0;
					String svgtext = "<text " + textStyle + " x=\"" +  (imin_x/3.7795) + "\" y =\"" + ypos + "\">" +
						escapeXml(iminval) + "</text>";
					track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);
			    }
			    if (iaveval.length() > 0) {
			    	// iave text at the centre
			    	double ypos = top;
					double iave_x = x+(w/2) - Math.max(BoreholeReportWriter.textWidthPoints(iaveval, fontSize),1)/2.0;
					String svgtext = "<text " + textStyle + " x=\"" +  (iave_x/3.7795) + "\" y =\"" + ypos + "\">" +
						escapeXml(iaveval) + "</text>";
					track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);
			    }
			    if (imaxval.length() > 0) {
			    	// imax text 2mm below the centre
			    	double ypos = top + 2.0;
					double imax_x = x+(w/2) - Math.max(BoreholeReportWriter.textWidthPoints(imaxval, fontSize),1)/2.0;
					String svgtext = "<text " + textStyle + " x=\"" +  (imax_x/3.7795) + "\" y =\"" + ypos + "\">" +
						escapeXml(imaxval) + "</text>";
					track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);
			    }
		    }
		    			}
		
		    			String path = "M" + (startx) + " " + (markerendbase/3.7795)
		    					+ " L" + (endx) + " " + (markerendbase/3.7795);
		    			horiz.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
		    			horiz.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.132;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
		    			horiz.append("d=\"" + path + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
		    			horiz.append("id=\"" + "fracture_spacing_baseline" + (count++) + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);
	    			}
	    		}
	    	}
    	}
    
		// Append extracted horizontal lines at the end 
		track.append(horiz);
		return track;
	}

	/**
	 * Replaces the five XML special characters so attribute text stays well-formed inside the SVG.
	 * s must not be null.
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
