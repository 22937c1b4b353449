/*
 * Draws a small rounded delete button, outlined in black by the base class and marked with a red
 * cross. On invoke it removes its layer from the controlling window's configuration and repaints
 * the graphics panel.
 */
package ogms.uicomponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * A map button that deletes the layer connected to it.
 */
public class DeleteButton extends GenericButton {

  public DeleteButton(double x, double y, double w, double h, WindowLayer wl) {
    // Corner arcs of 4 give the rounded outline, and draw reads this same shape back through getS.
    super(new RoundRectangle2D.Double(x, y, w, h, 4, 4), Color.black, wl);
  }

  @Override
  public void draw(Graphics2D g2d) {
    super.draw(g2d);
    RoundRectangle2D.Double deleteButton = (RoundRectangle2D.Double) getS();
    // The cross runs corner to corner, inset by 3 on each side. For a button at (10, 10) sized 12
    // by 12, the lines go from (13, 13) to (19, 19) and from (13, 19) to (19, 13).
    Line2D.Double c1 =
            new Line2D.Double(deleteButton.getMinX() + 3, deleteButton.getMinY() + 3, deleteButton.getMaxX() - 3, deleteButton
                    .getMaxY() - 3);
    Line2D.Double c2 =
            new Line2D.Double(deleteButton.getMinX() + 3, deleteButton.getMaxY() - 3, deleteButton.getMaxX() - 3, deleteButton
                    .getMinY() + 3);
    g2d.setStroke(new BasicStroke(2));
    g2d.setPaint(Color.RED);
    g2d.draw(c1);
    g2d.draw(c2);
    // Sets the stroke back to width 1 for later drawing.
    g2d.setStroke(new BasicStroke(1));
  }

  @Override
  public void invoke() {
    // Clears the active layer first if it is the one being deleted, so the window does not keep it
    // active after removal.
    if ((getControllingWindow().getActiveLayer() != null) && (getControllingWindow().getActiveLayer().equals(getW()))) {
      getControllingWindow().setActiveLayer(null);
    }
    getControllingWindow().getMapWindowConfiguration().removeLayer(getW());
    getControllingWindow().getGraphicsPanel().refreshGraphics();
  }

  public String getLabel() {
    return "Delete";
  }

}
