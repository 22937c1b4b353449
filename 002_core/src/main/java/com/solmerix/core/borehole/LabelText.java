package com.solmerix.core.borehole;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapped text used for interval labels and notes. Its width stays -1 until setWidth is called,
 * because the constructor's width only drives wrapping.
 */
public final class LabelText {
	private String text = null;
	private List lines;
	private double width = -1.0D;
	
	
	/** on construction the text will be broken down into lines where each TextLine is cal. the width. */
	public LabelText(String text, double width) {
		this.text= text;
		
		// for each word cal. the width
		wrapLines(width);
	}
	
	public final String getText() {
		return text;
	}

	/**
	 * Greedy wrap on single spaces, measured at size 6. A word wider than maxWidth still gets a
	 * line of its own and is never split. Null text gives no lines.
	 */
	private void wrapLines(double maxWidth) {
		lines = new ArrayList();
		
		
		if (text == null)
			return;
		
		String[] words = text.split(" ");
		String template = "";
		
		for (String w : words) {
			if (template.length() == 0) {
				template += w + " ";
			} else {
				String test = template + w;
				double tw = BoreholeReportWriter.textWidthMm(test, 6);
				if (tw > maxWidth) {
					// start new line
					lines.add(new TextLine(template.trim()));
					template = w + " ";
				} else {
					// check if width is ok
					template += w + " ";
				}
			}
		}
		lines.add(new TextLine(template.trim()));
	}
	 
	
	public final List getLines() {
		return this.lines;
	}
	
	public final double getWidth() {
		return width;
	}
	
	public final void setWidth(double newWidth) {
		width = newWidth;
	}

	/** returns true if no lines added, or all lines are hidden.*/
	public final boolean isAllHidden() {
		
		int count = lines == null ? 0 : lines.size();
		
		if (count <= 0)
			return true;
		
		for (TextLine t : (List<TextLine>) lines) {
			if (!t.isHidden())
				return false;
		}
		return true;
	}

}
