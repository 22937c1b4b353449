package com.solmerix.core.borehole;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.ui.publish.PublishSettings;

import java.awt.Color;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;

/**
 * Generates the dynamic probe scale bar and the blow-count bars.
 *
 * The scale bar runs from 0 to 50 blows, with a labelled vertical line every
 * 5 blows and a horizontal line every metre.
 * For each probe pick on the current page:
 * <ul>
 *   <li>Draws a rectangle over the probe increment with width proportional to the
 *       blow count (0–50 → 0–({@code w} - 5mm)).</li>
 *   <li>For blow counts above 50, appends the raw blow count as a text label
 *       just right of the bar end.</li>
 * </ul>
 */
public final class ScaleBar {
	
	private static String labelStyle = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;" + 
			"font-size:1.76389px;font-family:Arial, sans-serif;\"";	
	
    /**
     * Returns the scale grid followed by one bar per pick with a blow count on the page. The
     * buffer is empty for a null log, a log that is not pick-based, or a log with no markers. x, y
     * and w arrive in px, and the output is in mm.
     */
    protected static StringBuffer scaleBarAndBlows(BoreholeLog bl_trace, double x, double y, double w, double depthMetres,
            int page, PublishSettings obj_cfgFlags) {

    	double fontHeight = BoreholeReportWriter.fontHeight();
    	// pages start at 1, so page n covers depthTopMetres to depthBottomMetres
    	double depthBottomMetres = depthMetres*page;
    	double depthTopMetres = depthBottomMetres-depthMetres;

    	StringBuffer track = new StringBuffer();
    	// return empty SVG area
    	if (bl_trace == null) return track;
    	if (!(bl_trace instanceof PickBasedBoreholeLog)) return track;
    	if (!bl_trace.hasMarkers()) return track;

    	PickBasedBoreholeLog ms = (PickBasedBoreholeLog)bl_trace;

    	// convert x and width from px to mm
    	x = x / 3.7795; w = w / 3.7795;

    	// One counter runs across the vertical lines and the horizontal lines, so their ids differ
    	// within one call.
    	int count = 1;
    	// scale from 0-50 blows, 5mm narrower than the track
		double barw = w - 5.0;
		// maxval caps the bar length at line 204. It is also the point above which a count label
		// is added.
		double maxval = 50.0;
		double startx = x;
		double starty = y / 3.7795;
		double endx = x+w;
		double endy = (y + depthMetres * BoreholeReports.computeScale(depthMetres)) / 3.7795;
		
		// The bound maxval+1 makes the last step at 50 safe against floating steps, giving ten
		// lines. With w = 40 mm, barw is 35, and the 25-blow line sits at x + 17.5.
		for (double weight = 5; weight < maxval+1; weight += 5) {
			// vertical line every 5 blows, labelled above the scale
			double px  = startx + ((weight/maxval) * barw);
			// The line starts 1 mm above the scale top, and its label sits 2 mm above it.
			String path = "M" + (px) + " " + (starty-1)
					+ " L" + (px) + " " + (endy);
			
			track.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
			track.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.10;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
			track.append("d=\"" + path + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
			track.append("id=\"" + "dynamic_probe_scalebar_vline_" + count++ + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);
			String svgtext = "<text " + labelStyle + " x=\"" + (px) + "\" y=\"" + ((starty-2)) + "\">" + String.format("%.0f", weight) + "</text>";
			track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);
		}


    	// horizontal lines across the scalebar every meter
		for (double depth = 1; depth < depthMetres+0.001; depth += 1) {
			// The 0.001 slack in the loop bound keeps the line at the page base when depthMetres
			// is a whole number held slightly low.
			double py = y + (depth  * BoreholeReports.computeScale(depthMetres));
			String path = "M" + startx + " " + (py/3.7795)
					+ " L" + endx + " " + (py/3.7795);
			track.append("<path" + BoreholeReportWriter.LINE_SEPARATOR);
			track.append("style=\"opacity:1;fill:none;stroke:#000000;stroke-width:0.10;stroke-opacity:1\"" + BoreholeReportWriter.LINE_SEPARATOR);
			track.append("d=\"" + path + "\"" + BoreholeReportWriter.LINE_SEPARATOR);
			track.append("id=\"" + "dynamic_probe_scalebar_hline_" + count++ + "\" />" + BoreholeReportWriter.LINE_SEPARATOR);
		}
		
    	for (BoreholePick m : (List<BoreholePick>) (List) ms.getMarkers()) {
    		if (m.getDepth() >= depthTopMetres && m.getDepth() < depthBottomMetres) {
    	    	// index is the position on the current SVG page of this sample depth
    	    	double metresBelowZero = m.getDepth()- depthTopMetres;
    	    	double index = metresBelowZero * BoreholeReports.computeScale(depthMetres);

    	    	// top of the probe increment in mm
    	    	double ypos = (y + index) / 3.7795;

    	    	double increment = 0.1;
    	    	String depth_m = m.getAttributeValue("DPRB_INC");
    	    	// DPRB_INC is given in mm and converted to metres. An unparsable value keeps 0.1
    	    	// m.
    	    	if (depth_m != null) try { increment = Double.valueOf(depth_m)/1000.0; } catch (NumberFormatException nfe) { nfe.printStackTrace(); }

    	    	// base of the probe increment in mm
    	    	double yend = (y + index + increment * BoreholeReports.computeScale(depthMetres)) / 3.7795;

    	    	// draw a bar across the scale for the number of blows / 50, longer than 50 draw with a number

    			double length = 0;

    			String blows = m.getAttributeValue("DPRB_BLOW");
    			// -1 marks a missing or unparsable DPRB_BLOW. Such picks draw nothing.
    			int blowcnt = -1;
    			
    			if (blows != null) try { blowcnt = Integer.valueOf(blows); } catch (NumberFormatException nfe) { nfe.printStackTrace(); }

    			if (blowcnt >= 0) {
    				// When a pick sits at the page top, ypos moves down 0.06 mm. The bar's height
    				// is yend - ypos, so the bar also shrinks by that amount.
    				double pushDown = 0.06;
    				// 25 blows with barw 35 gives 17.5 mm. Counts above 50 stop at full width.
    				length = barw*(Math.min(blowcnt, 50)/50.0);
    				// if the blow sample is at the top of the page, move it down slightly to make it appear on the page
    				
    				if(BoreholeReportWriter.isNearlyEqual(m.getDepth(), depthTopMetres)) ypos+=pushDown;
    				// draw a colored rectangle, colored if required
    				Color barColor = Color.LIGHT_GRAY;
    				// obj_cfgFlags is read only when a pick on the page has a blow count.
    				if (obj_cfgFlags.isColour())
    					barColor = blowColor(blowcnt);
    				track.append(BoreholeReportWriter.rectangleSvg(x, ypos,
    					length, yend-ypos, barColor, Color.DARK_GRAY, null, 0.9));
    				if (blowcnt > maxval) {				
    					// The raw count is written 1 mm right of the bar end and 0.4 mm above the
    					// increment base.
    					String svgtext = "<text " + labelStyle + " x=\"" +  (x+length+1) + "\" y=\"" + (yend-0.4) + "\">" + blowcnt + "</text>";
    					track.append(svgtext).append(BoreholeReportWriter.LINE_SEPARATOR);
    				}
    			}
    		}
    	}
    	return track;
    }
    
    /**
     * Maps a blow count to a colour, clamped to 0..50 and linear from grey to the 50-blow colour.
     * 25 gives colorVal 0.5, so red is 192 - 43.5 = 148.5, truncated by the int cast to 148.
     */
    public static Color blowColor(double value) {
    	// following colour scale
    	// 0 = 192, 192, 192 (#C0C0C0)
    	//25 = 148, 101, 130 (#946582)
    	//50 = 105, 11, 69 (#690B45)
    	double minRed = 192;
    	// Each range is the drop from the 0 colour to the 50 colour. For red, 192 - 87 = 105.
    	double range = 87;
    	double minGreen = 192;
    	double range2 = 181;
    	double minBlue = 192;
    	double range3 = 123;

		double colorVal = Math.max(0,Math.min(50,value))/50.0f;
		return new Color((int)(minRed+(colorVal*range*-1)),(int)(minGreen+(colorVal*range2*-1)),(int)(minBlue+(colorVal*range3*-1)));	
    }
	

}
