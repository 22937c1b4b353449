/*
 * Paints a light-grey rounded button with a small tree icon on it: one orange parent dot joined by
 * black elbow lines to two smaller orange child dots. When invoked, it passes getW() to
 * openInObjectExplorer on the LayerControl3D singleton. getLabel supplies fixed text for the
 * button.
 */
package ogms.opengl.scene.menu.components;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.uicomponents.GenericButton;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class LayerControl3DObjectExplorerButton extends GenericButton {
	public LayerControl3DObjectExplorerButton(double x, double y, double w, double h, WindowLayer wl) {
		super(new RoundRectangle2D.Double(x, y, w, h, 4, 4), Color.LIGHT_GRAY, wl);
	}

	public void draw(Graphics2D g2d) {
		super.draw(g2d);
		// The cast throws ClassCastException unless getS() yields a RoundRectangle2D.Double, such
		// as the one handed to super in the constructor.
		RoundRectangle2D.Double sliderButton = (RoundRectangle2D.Double)getS();
		// Example for a 16x16 button at (0,0): the parent is a 5x5 circle at (3,3) centred on
		// (5.5,5.5), child1 is 3x3 at (10,8) centred on (11.5,9.5), and child2 is 3x3 at (10,12)
		// centred on (11.5,13.5).
		Ellipse2D.Double parent = new Ellipse2D.Double(
				sliderButton.getMinX() +3,
				sliderButton.getMinY() +3, 5, 5);
		Ellipse2D.Double child1 = new Ellipse2D.Double(
				sliderButton.getMaxX() -6,
				(sliderButton.getMinY() +sliderButton.getMaxY())/2, 3, 3);
		Ellipse2D.Double child2 = new Ellipse2D.Double(
				sliderButton.getMaxX() -6,
				sliderButton.getMaxY() -4, 3, 3);
		// tri1 and tri3 drop vertically from the parent centre to each child's row, and tri2 and
		// tri4 run across to each child, giving an elbow connector.
		Line2D.Double tri1 = new Line2D.Double(
				parent.getCenterX(), parent.getCenterY(), parent.getCenterX(), child1.getCenterY());
		Line2D.Double tri2 = new Line2D.Double(
				parent.getCenterX(), child1.getCenterY(), child1.getCenterX(), child1.getCenterY());
		Line2D.Double tri3 = new Line2D.Double(
				parent.getCenterX(), child1.getCenterY(), parent.getCenterX(), child2.getCenterY());
		Line2D.Double tri4 = new Line2D.Double(
				parent.getCenterX(), child2.getCenterY(), child2.getCenterX(), child2.getCenterY());
		g2d.setPaint(Color.BLACK);
		g2d.draw(tri1);
		g2d.draw(tri2);
		g2d.draw(tri3);
		g2d.draw(tri4);
		// The dots are filled after the lines so the orange covers the line ends.
		g2d.setPaint(Color.ORANGE);
		g2d.fill(parent);
		g2d.fill(child1);
		g2d.fill(child2);
	}

	public void invoke() {
		LayerControl3D.getInstance().openInObjectExplorer(getW());
	}

	public String getLabel() {
		return "Open in Object Explorer";
	}
}
