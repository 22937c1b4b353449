package ogms.uicomponents;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * A button that adds a window to, or removes it from, the slider layer.
 */
public class SliderButton extends GenericButton {
	
	/**
	 * Constructor to create a SliderButton with the specified dimensions and identify the
	 * window layer that the button belongs to.
	 * 
	 * @param x The x-coodinate of the anchor point.
	 * @param y The y-coordinate of the anchor point.
	 * @param w The width of the button.
	 * @param h The height of the button.
	 * @param wl The window layer.
	 */
	public SliderButton(final double x, final double y, final double w, final double h,
            final WindowLayer wl){
            // The 4 x 4 arc gives the button its slightly rounded corners.
            super(new RoundRectangle2D.Double(x, y, w, h, 4, 4), Color.LIGHT_GRAY, wl);
	}

	/** {@inheritDoc} */
	public void draw(final Graphics2D g2d) {
		super.draw(g2d);
		
		// This cast holds only while getS() returns the RoundRectangle2D.Double built in the
		// constructor.
		RoundRectangle2D.Double sliderButton = (RoundRectangle2D.Double) getS();

		// Draw triangles
		GeneralPath tri1 = new GeneralPath();
		// Two outward-pointing triangles, one per half, with a 2 px gap either side of the centre
		// line. Each is inset 2 px from the side and 3 px from the top and bottom.
		tri1.moveTo(sliderButton.getMinX() + 2, sliderButton.getCenterY());
		tri1.lineTo(sliderButton.getCenterX() - 1, sliderButton.getMinY() + 3);
		tri1.lineTo(sliderButton.getCenterX() - 1, sliderButton.getMaxY() - 3);
		tri1.closePath();

		GeneralPath tri2 = new GeneralPath();
		tri2.moveTo(sliderButton.getMaxX() - 2, sliderButton.getCenterY());
		tri2.lineTo(sliderButton.getCenterX() + 1, sliderButton.getMinY() + 3);
		tri2.lineTo(sliderButton.getCenterX() + 1, sliderButton.getMaxY() - 3);
		tri2.closePath();
		
		// The triangles are filled only while the window is in the slider layer. Their outlines
		// below are always drawn.
		if (getControllingWindow().isInSliderLayer(getW())){
			g2d.setPaint(Color.ORANGE);
			g2d.fill(tri1);
			g2d.fill(tri2);
		}

		// Draw triangle outlines
		g2d.setPaint(Color.BLACK);
		g2d.draw(tri1);
		g2d.draw(tri2);
	}

	/** {@inheritDoc} */
	public void invoke() {
		// Each call flips the state. getLabel reflects the state current when it is asked.
		getControllingWindow().toggleSliderLayer(getW());
	}
	
	/** {@inheritDoc} */
    public String getLabel() {
	    if (getControllingWindow().isInSliderLayer(getW())) {
	       return "Remove from slider layer"; 
	    }
	    else {
	        return "Add to slider layer";
	    }
    }
}
