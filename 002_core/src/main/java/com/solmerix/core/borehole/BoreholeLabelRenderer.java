/*
 * Produces SVG text elements for depth-keyed markers that fall within one row of a paged borehole
 * log. Each marker becomes one line holding a depth label, a method name and a result string, at a
 * y scaled from its depth. The input maps Double depths to lists of BoreholeMarker. The keys are
 * sorted so lines are emitted shallow first, and a running last-y pushes a group down when it
 * would overlap the previous line. Text sizes come from BoreholeReportWriter metrics and the scale
 * from BoreholeReports.computeScale, and coordinates are divided by 3.7795, the
 * pixel-to-millimetre ratio at 96 dpi.
 */
package com.solmerix.core.borehole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.solmerix.core.borehole2.BoreholeReports;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;

public final class BoreholeLabelRenderer {
	
	/** width of the label*/
	private static double labelWidth = 110.0D;


	/** render the given labels for the given interval*/
	public static StringBuffer buildLabelsSvg(HashMap labels, double xOffset, double yOffset, double cumulativeWidth, double metersPerRow, int rows) {
		double y = yOffset;
		// Row n covers depths from (n-1)*metersPerRow up to but excluding n*metersPerRow; e.g. row
		// 3 at 5 m per row takes depths in [10, 15).
		double startDepth = rows * metersPerRow;
		double endDepth = startDepth - metersPerRow;
		// Left limit for result text, in the same divided units as the other x values.
		double labelX = (xOffset + (cumulativeWidth * 2.0D)) / 3.7795D;
		
		StringBuffer rtn = new StringBuffer();
		
		// A null map yields an empty buffer.
		if (labels != null) {
			String style = "style=\"font-style:normal;font-variant:normal;font-weight:normal;font-stretch:normal;font-size:1.76389px;font-family:Arial, sans-serif, sans-serif;\"";
			
			double fontHeight = BoreholeReportWriter.fontHeight();
			
			// Half a font height is added to every y so text sits below its depth position.
			double labely = fontHeight/2.0D;
			
			// Bottom y of the last written line, -1 before any line is written.
			double lasty = -1.0;
			double varOffset;
			
			// the labels need to be sorted so they appear in the correct order
			
			List sorted = new ArrayList();
			sorted.addAll(labels.keySet());
			// Keys are cast to Double below; ascending order places shallower markers first.
			Collections.sort(sorted);
			
			Iterator it = sorted.iterator();
			while (it.hasNext()) {
				double depth = ((Double)it.next()).doubleValue();
				
				if (depth < endDepth)
					continue;
				if (depth >= startDepth)
					continue;
				
				
				// depth is autoboxed back to a Double here, so the lookup finds the same key.
				List incList = (List)labels.get(depth);
				Iterator itList = incList.iterator();
				
				varOffset = 0.0;
				// push the labels down when they would overlap the previous label
				double firsty = y + (Math.max(0.0, depth - endDepth) * BoreholeReports.computeScale(metersPerRow)) + labely;
				if (firsty - lasty < fontHeight - 1.0D)
					varOffset = (lasty + (fontHeight - 1.0D)) - firsty;
				while (itList.hasNext()) {
					BoreholeMarker inc = (BoreholeMarker)itList.next();
					
					// need to add label
					double depthvalue = inc.getDepth();
                	double startvalue = Math.max(0.0, depthvalue - endDepth);
                	String label = String.format("%.2f", new Object[] { inc.getDepth() });
                	String method = inc.getAttributeValue("TYPE");
                    // ISPT is shown as SPT.
                    if (method.equalsIgnoreCase("ISPT")) {
                        method = "SPT";
                    }
                    
                    
                    String result;
                    // A missing RESULT becomes an empty string.
                    if (inc.getAttributeValue("RESULT") != null)
                        result = inc.getAttributeValue("RESULT");
                    else
                        result = "";
                    
					// This local shadows the static labelWidth field.
					double labelWidth = BoreholeReportWriter.textWidthPoints(label, 5);
					
                    // Widths are floored at 1 before centring.
                    labelWidth = Math.max(labelWidth, 1.0);
                    // The depth text is centred in the first column of width cumulativeWidth, and
                    // the method in the second column.
                    double tx = xOffset + (cumulativeWidth / 2.0D) - (labelWidth / 2.0D);
                    tx /= 3.7795;
                    
                    double mw = BoreholeReportWriter.textWidthPoints(method, 5);
					mw = Math.max(mw, 1.0);
                    double methodX = xOffset + cumulativeWidth + (cumulativeWidth / 2.0D) - (mw / 2.0D);
                    methodX /= 3.7795;
                    
                    // varOffset grows by fontHeight for each marker in the group, so markers
                    // sharing a depth stack downwards; lasty keeps the final value for the next
                    // group.
                    lasty = y + (startvalue * BoreholeReports.computeScale(metersPerRow)) + varOffset + labely;
                    // Markers less than 0.05 below the row top move down another half font height.
                    if (startvalue < 0.05D)
                    	lasty += labely;
                    
                    final double yMMValue = (lasty / 3.7795D);
                    
	            	String temp = "<text " + style 
	            		+ " x=\"" + (tx) + "\" y =\"" + (yMMValue) + "\">"
	            		+ label + "</text>";
	            	rtn.append(temp + BoreholeReportWriter.LINE_SEPARATOR);
	            	
	            	temp = "<text " + style 
	        		+ " x=\"" + (methodX) + "\" y =\"" + (yMMValue) + "\">"
	        		+ method + "</text>";
	        		rtn.append(temp + BoreholeReportWriter.LINE_SEPARATOR);
	        		
	        		BoreholeReportWriter.textWidthPoints(result, 5);
	        		double width = BoreholeReportWriter.textWidthPoints(result, 5);
	        		
	        		width = Math.max(width, 1.0);
					// The result is centred 57 units into the third column, shifted left by 0.5
					// and never placed left of labelX + 0.3.
					double resultX2 = xOffset + cumulativeWidth + cumulativeWidth + 57.0D - (width / 2.0D);
					resultX2 /= 3.7795D;
					// check if not overlap lines
					resultX2 -= 0.5D;
					
					resultX2 = Math.max(resultX2, labelX + 0.3D);
					
					String truncatedResult = result;
	        		String lenAdj = "";
	        		// A result at least 115 wide is squeezed to a textLength of 30 by SVG spacing
	        		// adjustment; truncatedResult still holds the full text.
	        		if (width >= 115.0D) {
	        			lenAdj = " textLength=\"30.0" + "\" lengthAdjust=\"spacing\"";
					}
	        		
	        		
	            	temp = "<text " + style 
	        		+ " x=\"" + (resultX2) + "\" y =\"" + (yMMValue) + "\""
	        		+ lenAdj + ">"
	        		+ BoreholeReportWriter.escapeXml(truncatedResult) + "</text>";
	        		rtn.append(temp + BoreholeReportWriter.LINE_SEPARATOR);
					varOffset += fontHeight;
				}
				
			}
			
		}
		
		return rtn;
	}

}
