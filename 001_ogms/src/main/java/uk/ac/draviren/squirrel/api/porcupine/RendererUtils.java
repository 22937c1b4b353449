package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Some utility methods for rendering elements
 */
public class RendererUtils {

	/**
	 * Renders the specified text into the specified box. If truncation is allowed and
	 * the text won't all fit in, rendering stops at the bottom of the box.
	 * 
	 * @param g2d the graphics object in which to render
	 * @param f the font to render in, or null to use the existing font
	 * @param box an ediable rectangle within which to render, including surrounding margin
	 * @param text the text to render
	 * @param margin the size of the margin around the box
	 * @param lineSpace line spacing in pixels (or pass -1 for font default)
	 * @param truncate allow text to be truncated if necessary
	 * 
	 * @return the y-position at the end of the render
	 */
	public static double renderTextInBox(Graphics2D g2d, 
										Font f,
										Rectangle2D.Double box, 
										String text, 
										double margin,
										double lineSpace,
										boolean truncate) {
		// store the original font and use the provided font
		Font originalFont = g2d.getFont();
		if (f != null) {
			g2d.setFont(f);
		}
		double lineSpacing = g2d.getFontMetrics().getHeight();

		// Only spacings strictly between 0 and 100 override the font height; -1 or larger values
		// keep the default.
		if ((lineSpace > 0) && (lineSpace < 100)) {
			lineSpacing = lineSpace;
		}

		// Margins outside 0..100 fall back to 5 pixels.
		if ((margin < 0) || (margin > 100)) { margin = 5; } // add a safety check and set a default value
		
		// work out the maximum x position allowed (x0+w)
		double xPos = box.getMinX() + margin;
		// The first baseline sits one ascent below the top margin, so the glyph tops meet the
		// margin.
		double yPos = box.getMinY() + margin + g2d.getFontMetrics().getAscent();
		// The extra 5 pixels keep wrapped words clear of the right edge.
		double maxX = box.getMaxX() - margin - 5;
		double maximumVerticalExtent = box.getMinY();
		if (yPos > maximumVerticalExtent) {
			maximumVerticalExtent = yPos + margin;
		}
		
		// Splits on runs of whitespace; leading whitespace gives an empty first word, drawn as a
		// single space.
		String[] words = text.split("\\s+");
		for (String word : words) {
			
			// add the spacing on the end of each word
			word = word + " ";
			
			// do a crude word wrap
			double wordWidth = g2d.getFontMetrics().stringWidth(word);
			// A word wider than a whole line still moves down and is drawn in full, running past
			// the right edge.
			if ((wordWidth + xPos) > maxX) {
				// if we can't fit the whole of the word on the line, move down one line, and start again at the left margin
				xPos = box.getMinX() + margin;
				yPos += lineSpacing;
				// With truncate, the word that overflows is not drawn and the box bottom is
				// reported; without it, drawing goes on below the box and the extent passes it.
				if (yPos > (box.getMaxY() - margin)) {
					// if we have run out of space, stop it here
					if (truncate) {
						maximumVerticalExtent = box.getMaxY();
						break;
					} else {
						maximumVerticalExtent = yPos + margin;
					}
				} else {
					maximumVerticalExtent = yPos + margin;
				}
			}
			
			// render the word
			g2d.drawString(word, (int)xPos, (int)yPos);
			// The advance includes the trailing space added above.
			xPos += wordWidth;
		}

		// restore the original font
		if (f != null) {
			g2d.setFont(originalFont);
		}
		
		// For one line with box top 0, margin 5 and ascent 12, the baseline is 17 and 22 is
		// returned.
		return maximumVerticalExtent;
	}
	
	
	/**
	 * Extracts the individual lines from the provided text
	 * @param g2d the graphics object used to measure the text
	 * @param width the available width
	 * @param text the text to split into lines
	 * @param margin the margin at each side
	 * @return the lines, or null if there are none
	 */
	public static List<String> getLinesFromText(Graphics2D g2d, double width, String text, double margin) {
		List<String> lines = null;
		
		// work out the maximum x position allowed (x0+w)
		double xPos = margin;
		double maxX = width - margin;
		
		// Splits on non-word characters, so punctuation is dropped: "a, b." yields the words "a"
		// and "b".
		String[] words = text.split("\\W+");
		StringBuffer line = null;
		for (String word : words) {
			
			// add the spacing on the end of each word
			word = word + " ";
			
			if (line == null) {
				line = new StringBuffer();
			}
			
			// do a crude word wrap
			double wordWidth = g2d.getFontMetrics().stringWidth(word);
			if ((wordWidth + xPos) > maxX) {
				// if we can't fit the whole of the word on the line, move down one line, and start again at the left margin
				xPos = margin;
				if (lines == null) {
					lines = new ArrayList<>();
				}
				lines.add(line.toString());
				line = new StringBuffer();
				line = line.append(word);
			} else {
				line = line.append(word);
			}

			xPos += wordWidth;
		}
		
		if (line != null && line.length() > 0) {
			if (lines == null) {
				lines = new ArrayList<>();
			}
			lines.add(line.toString());
		}

		return lines;
	}
	
	/**
	 * Draws pre-split lines one font height apart from the box top. It stops with "..." once a
	 * line would pass the bottom margin, and always returns the box bottom.
	 */
	public static double renderTextLines(Graphics2D g2d, 
			Rectangle2D.Double box, 
			List<String> textLines, 
			double margin,
			double basePos) {
		int yChange = g2d.getFontMetrics().getHeight(); // line height
		// Text is indented 5 pixels more than margin on each side.
		double xMargin = margin + 5; // add extra horizontal margin
		double xPos = box.getMinX() + xMargin;
		double yPos = box.getMinY() + margin;
		double maximumVerticalExtent = box.getMaxY();
		
		double vTracker = yPos;
		for(int i = 0; i < textLines.size(); i++) { 
			
			String line = textLines.get(i);
			yPos += yChange;
			// The ellipsis sits 10 pixels left of the right text margin.
			double ellipsePosn = ((box.getMaxX() - xMargin) - 10);
			
    		if ((yPos + margin) > maximumVerticalExtent) {
    			// If even the first line will not fit, the ellipsis goes about halfway down the
    			// box.
    			if(i == 0) g2d.drawString("...", (int)ellipsePosn, (int)(yPos-yChange+(box.getHeight()/2.0)));
    			else g2d.drawString("...", (int)ellipsePosn, (int)yPos-yChange);
    			break;
    		} 
    		else if ((yPos + yChange + margin) > maximumVerticalExtent ) {
    			// check the length of the string and truncate at the point it will run off the box
    			int printableWidth = (int)(box.getWidth() - xMargin * 2 - 10);
	    		while( (g2d.getFontMetrics().stringWidth(line) >= printableWidth) && line.contains(" ") ) { // trim off the last word until it fits
	    			line = line.substring(0, line.lastIndexOf(" "));
	    		}
    		}
    		g2d.drawString(line, (int)xPos, (int)yPos);
    		vTracker = yPos + margin;
		}
			
		double maxVPos = Math.min(vTracker, maximumVerticalExtent);
		maxVPos = Math.max(maxVPos, basePos);
		return maximumVerticalExtent;
	}
}
