/*
 * Outlines coastline shapes on a map panel. Each shape's vertices are converted from map
 * coordinates to panel pixels and joined into one closed path. The path is filled with the
 * supplied background colour and then outlined in gray. A null shape list draws nothing.
 */
package ogms.utilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

public class QuickCoast {

    public static void draw(Graphics2D g2d, MapScope scope, MapScaling scaling, 
            Color bgColour, List<MapShape> coast) {
        
        if (coast == null){
        	return;
        }
        
        Color colour = Color.GRAY;
        g2d.setColor(colour);

        for (MapShape coastShape : coast) {
			PointXY prevXY = null;

			GeneralPath gp = new GeneralPath();
			// Even-odd winding means areas where the shape overlaps itself are left unfilled
			// rather than filled twice.
			gp.setWindingRule(GeneralPath.WIND_EVEN_ODD);
			
			for (PointXY currXY : coastShape.getVertices()) {

				Point2D.Double p1 = PanelCoordinateTranslation
						.translateBNGToPanelXY(currXY, scope, scaling);

				// prevXY only tells the first vertex apart, which starts the path. Every later
				// vertex adds a straight segment from the one before it.
				if (prevXY == null) {
					gp.moveTo(p1.x, p1.y);
				} else {
					gp.lineTo(p1.x, p1.y);
				}
				prevXY = currXY; // set the last point
			}
			gp.closePath();

			// Render the coastline
			g2d.setPaint(bgColour);
			// The fill comes before the outline so that the gray edge is painted on top and stays
			// visible.
			g2d.fill(gp);
			g2d.setPaint(Color.GRAY);
			g2d.draw(gp);
        }
    }
    
}
