package ogms.uicomponents;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import ogms.uicomponents.translate.PanelCoordinateTranslation;

/**
 * Draws a checkered distance bar along the bottom edge of the map panel, with segments at 1/25,
 * 1/5 and halves of a rounded ground distance.
 */
public class ScaleBar {
	
//	Rounded values the scale bar length is snapped to
	private static final int[] possibleValues = new int[]{1,5,10,25,50,100,250,500}; 
	
	private Rectangle2D.Double scaleBoxWhite;
	private Rectangle2D.Double scaleBoxBlack;
	private Rectangle2D.Double scaleBoxWhite2;
	private Rectangle2D.Double scaleBoxBlack2;
	private Rectangle2D.Double scaleBoxFifthWhite;
	private Rectangle2D.Double scaleBoxFifthBlack;
	private Rectangle2D.Double scaleBoxFifth2White;
	private Rectangle2D.Double scaleBoxFifth2Black;
	private int barWidthBNG;
	private double graticuleCellWidth;
	private MapContext mc;
	/**
	 * Visual interface.
	 */
	private MapPanel panel;

	public ScaleBar(MapWindow controllingWindow, MapPanel panel,double graticuleCellWidth,MapContext mc) {
		this.panel = panel;
		this.graticuleCellWidth = graticuleCellWidth;
		this.mc = mc;
		double barPixelWidth =0.3;
		
		
		// Takes 30% of the panel width at the top edge, converts both ends to BNG, and uses the X
		// difference as the ground distance to round.
		Point2D.Double bng1=PanelCoordinateTranslation.translatePanelXYToBNG(0, 0, controllingWindow.getScope(),controllingWindow.getScaling());
		Point2D.Double bng2=PanelCoordinateTranslation.translatePanelXYToBNG(panel.getWidth()*barPixelWidth, 0, controllingWindow.getScope(),controllingWindow.getScaling());
		
		double mapWidth = Math.round( Math.abs(bng2.getX()-bng1.getX())  );
		
		//Dividing mapWidth by 1000, len times, results in mapWidth/1000^len.
		//So, 3000m would give mapWidth = 3.  whereas 3000000, would give mapWidth = 3
		//with len =2.
		double [] vals = bringWithinRange(mapWidth);

		//see if can find a rounded bar value
		double roundWidth = getNearestKeyValue(vals[0]);
		// 1000 is raised to the division count, so one division gives 1000 and none gives 1,
		// which leaves the rounded value as it is.
		int times = (int)Math.pow(1000, vals[1]);
		double barValue = roundWidth;
		if(times>0){
			barValue = roundWidth * times;
		}
	
		//now reverse and find the pixel spacing for this bar width.
		
		barPixelWidth = barPixelWidth * ( panel.getWidth() * (barValue/mapWidth) );
		
		
		
		barWidthBNG = (int)barValue;

		// This is the width of the smallest segment. The next two steps multiply by 5 to get the
		// 1/5 segment and then the full bar.
		barPixelWidth = barPixelWidth / 25;

		// Each segment is a 10 px white box and a 10 px black box stacked at the bottom edge, with
		// the colours swapped in neighbouring segments to form the checker.
		scaleBoxFifth2White = new Rectangle2D.Double(0 , panel.getHeight() - 10, barPixelWidth, 10);
		scaleBoxFifth2Black = new Rectangle2D.Double(0 , panel.getHeight() - 20, barPixelWidth, 10);

		barPixelWidth = barPixelWidth * 5;

		scaleBoxFifthWhite = new Rectangle2D.Double(scaleBoxFifth2Black.getWidth(), panel.getHeight() - 20, barPixelWidth, 10);
		scaleBoxFifthBlack = new Rectangle2D.Double(scaleBoxFifth2Black.getWidth(), panel.getHeight() - 10, barPixelWidth, 10);

		barPixelWidth = barPixelWidth * 5;

		scaleBoxWhite = new Rectangle2D.Double(scaleBoxFifth2Black.getWidth() + scaleBoxFifthBlack.getWidth(), panel.getHeight() - 10, barPixelWidth / 2, 10);
		scaleBoxBlack = new Rectangle2D.Double(scaleBoxFifth2Black.getWidth() + scaleBoxFifthBlack.getWidth(), panel.getHeight() - 20, barPixelWidth / 2, 10);

		scaleBoxWhite2 = new Rectangle2D.Double(scaleBoxFifth2Black.getWidth() + scaleBoxFifthBlack.getWidth() + barPixelWidth / 2, panel.getHeight() - 20, barPixelWidth / 2, 10);
		scaleBoxBlack2 = new Rectangle2D.Double(scaleBoxFifth2Black.getWidth() + scaleBoxFifthBlack.getWidth() + barPixelWidth / 2, panel.getHeight() - 10, barPixelWidth / 2, 10);
	}

	
	
//	Iterates through the possibleValues looking for the closest match
	private double getNearestKeyValue(double val){
		// Ties keep the earlier, smaller value, so 3 snaps to 1 rather than 5.
		int closestValue = Integer.MAX_VALUE;
		for(int i: possibleValues){
			double d1 = Math.abs( closestValue - val );
			double d2 = Math.abs( i- val );
			
			if(d1 > d2){
				closestValue = i;
			}
		}
		return closestValue;
	}
	
	
//	If mapwidth is greater than 999 BNG units, then this represents a value more than 999metres;
//	By dividing by 1000 and rounding, the value is represented in whole kilometres, so 1225m becomes 1km.
//	This function continues to divide by 1000 until the value is no more than 999
	private double [] bringWithinRange(double mapWidth){
		int len = 0;

		// Recursion divides and rounds until the value is at most 999. For example, 3000000
		// becomes {3, 2} and 1225 becomes {1, 1}.
		if(mapWidth>999){
			mapWidth = Math.round(  mapWidth/1000 );
			len ++;
			double []vals = bringWithinRange(mapWidth);
			mapWidth = vals[0];
			len +=vals[1];
		}
		return new double[]{mapWidth,len};
	}
	

	/**
	 * Draw the scalebar on the screen.
	 */
	public void draw(Graphics2D g2d) {

		g2d.setPaint(Color.BLACK);

		g2d.fill(scaleBoxBlack);
		g2d.fill(scaleBoxBlack2);
		g2d.fill(scaleBoxFifthBlack);
		g2d.fill(scaleBoxFifth2Black);


		g2d.draw(scaleBoxBlack);
		g2d.draw(scaleBoxWhite);

		g2d.draw(scaleBoxBlack2);
		g2d.draw(scaleBoxWhite2);

		g2d.draw(scaleBoxFifthBlack);
		g2d.draw(scaleBoxFifthWhite);

		g2d.draw(scaleBoxFifth2Black);
		g2d.draw(scaleBoxFifth2White);

		// The black fills and all the outlines are done before switching to white. Paint is then
		// reset to black so the labels draw black.
		g2d.setPaint(Color.WHITE);

		g2d.fill(scaleBoxWhite);

		g2d.fill(scaleBoxWhite2);

		g2d.fill(scaleBoxFifthWhite);
		g2d.fill(scaleBoxFifth2White);

		g2d.setPaint(Color.BLACK);

		String suffix = "Meters";
		int barWidth = barWidthBNG;

		// The integer test switches to Km once the whole bar reaches 25000 m. For example, 25000
		// gives labels 1, 5, 12, 12.
		if((barWidth/25)>=1000){
			suffix = "Km";
			barWidth = barWidth/1000;
		}

		// The y value is the text baseline, so the labels sit on top of the upper row of boxes.
		g2d.drawString((barWidth / 25)+"", 0, panel.getHeight() - 20);
		g2d.drawString((barWidth / 5)+"", (int)(scaleBoxFifthBlack.getX() + (scaleBoxFifthBlack.getWidth()) / 2), panel.getHeight() - 20);
		g2d.drawString((barWidth / 2)+"", (int)(scaleBoxBlack.getX() + (scaleBoxBlack.getWidth()) / 2), panel.getHeight() - 20);

		g2d.drawString((barWidth / 2)+"", (int)(scaleBoxBlack2.getX() + (scaleBoxBlack.getWidth()) / 2), panel.getHeight() - 20);

		g2d.drawString(suffix, (int)(scaleBoxBlack2.getX() + (scaleBoxBlack2.getWidth()) + 5), panel.getHeight() - 5);

		if(!mc.isBoundaryVisible()){
			g2d.drawString("CELL WIDTH " + ((int)graticuleCellWidth) + "m", 100, panel.getHeight() - 10);
		}
	}

}
