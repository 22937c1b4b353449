/*
 * Shortens text so its rendered width in a Graphics2D's current font fits a pixel budget,
 * optionally ending with "...".
 */
package uk.ac.draviren.squirrel.util.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class GraphicsUtilities {
	
	public static String truncateGraphicalString(String s, Graphics2D g2d, double availableWidth, boolean ellipsis){
		FontMetrics fm = g2d.getFontMetrics();
		double stringWidth = fm.stringWidth(s);
		
		if (stringWidth<=availableWidth){
			return s;
		}
		else {
			String ellipsisStr="...";
			if (ellipsis){
				double ellipsisLength = fm.stringWidth(ellipsisStr);
				// Reserving the ellipsis width first means the kept prefix plus "..." still fits.
				// If the ellipsis alone is wider than the budget, the budget goes negative and
				// only "..." is returned.
				availableWidth = availableWidth-ellipsisLength;
			}
			char[] chars = s.toCharArray();
			String builderStr="";
			for(char c : chars){
				String proposedStr=builderStr+c;
				double proposedWidth = fm.stringWidth(proposedStr);
				
				if (proposedWidth>availableWidth){
					if (ellipsis){
						builderStr=builderStr + ellipsisStr;
					}
					return builderStr;
				}

				builderStr=builderStr+c;
			}
			return s;
		}
		
	}

}
