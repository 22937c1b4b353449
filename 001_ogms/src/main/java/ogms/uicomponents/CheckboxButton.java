package ogms.uicomponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * A button with a tick in it, to toggle visibilty of an associated visible
 * element
 *
 */
public class CheckboxButton extends GenericButton {

	private int checkSize = 24;
	private double checkMargin = 4;

	/**
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param wl
	 */
	public CheckboxButton(double x, double y, double w, double h,
			WindowLayer wl) {
		// The corner arcs are 6 wide and 6 high. The same green is used for the tick.
		super(new RoundRectangle2D.Double(x, y, w, h, 6, 6), new Color(62,128,24), wl);
	}
	
	

	/**
	 * Draw this button
	 */
	public void draw(Graphics2D g2d) {
		super.draw(g2d);
		
		if (getW().isVisible()) {			
				// This cast relies on the constructor always passing a RoundRectangle2D.Double.
				RoundRectangle2D.Double checkBox = (RoundRectangle2D.Double)getS();
				// checkSize/2 is integer division, so the tick starts 12 pixels below the top
				// whatever the height. It runs down to (minX+8, maxY-4) and then up to the
				// top-right corner inset by 4.
				Line2D.Double tickA = new Line2D.Double(checkBox.getMinX()+checkMargin,checkBox.getMinY() + checkSize/2,checkBox.getMinX() + 2*checkMargin,checkBox.getMaxY() - checkMargin);
				Line2D.Double tickB = new Line2D.Double(checkBox.getMinX() + 2*checkMargin,checkBox.getMaxY() - checkMargin,checkBox.getMaxX() - checkMargin,checkBox.getMinY() + checkMargin);
				
				g2d.setPaint(new Color(62,128,24));
				g2d.setStroke(new BasicStroke(2));
				g2d.draw(tickA);
				g2d.draw(tickB);
				// The stroke goes back to 1 so that later drawing on this Graphics2D is not 2
				// pixels thick.
				g2d.setStroke(new BasicStroke(1));
		}
	}
	
	
	/* (non-Javadoc)
	 * @see ogms.uicomponents.GenericButton#invoke()
	 */
	public void invoke() {
		System.out.println("CheckboxButton.invoke()");
		// This toggles the layer's visibility. draw() shows the tick only while the layer is
		// visible.
		getW().setVisible(!getW().isVisible());
	}
	
	
		
	/* (non-Javadoc)
	 * @see ogms.uicomponents.GenericButton#getLabel()
	 */
	public String getLabel() {	
		 return "Show/Hide";
	}
	

}
