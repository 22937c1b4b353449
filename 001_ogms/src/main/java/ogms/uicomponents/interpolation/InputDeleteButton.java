/*
 * Draws a small rounded button with a red X for one input layer and, when invoked, removes that
 * layer's attributes from the list of current inputs. The list is the caller's own reference, so
 * the removal is seen by whoever holds that list.
 */
package ogms.uicomponents.interpolation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class InputDeleteButton implements GenericInputButton {

  private double x = 0;

  private double y = 0;

  private double w = 1;

  private double h = 1;

  private Shape clickableShape;

  //the input layer that we represent
  private AuxiliaryAttributes layer;

  //the list of current input layers (that contains the layer we represent)
  private List<AuxiliaryAttributes> parentInputs;


  public InputDeleteButton(double x, double y, double width, double height,
                           List<AuxiliaryAttributes> currentInputs,
                           AuxiliaryAttributes layer) {

    this.x = x;
    this.y = y;
    this.w = width;
    this.h = height;

    this.layer = layer;

    this.parentInputs = currentInputs;

    // Corner arcs of 4 make the clickable area slightly smaller than the full width by height
    // rectangle, since hitDetect tests this same shape.
    this.clickableShape = new RoundRectangle2D.Double(x, y, this.w, this.h, 4, 4);
  }


  @Override
  public AuxiliaryAttributes getLayerAttributes() {
    return null;
  }


  @Override
  public void draw(Graphics2D g2d) {

    // Hints are saved and restored around the anti-aliased drawing because setRenderingHints
    // replaces the caller's hints.
    RenderingHints defaultHints = g2d.getRenderingHints();
    RenderingHints antiAlias = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHints(antiAlias);

    //background
    g2d.setPaint(Color.WHITE);
    g2d.fill(this.clickableShape);

    //border
    g2d.setPaint(Color.BLACK);
    g2d.draw(this.clickableShape);


    //X
    RoundRectangle2D.Double deleteButton = ((RoundRectangle2D.Double) this.clickableShape);

    // Both diagonals are inset 3 units from each edge; for a 16 by 16 button at (0, 0) they run
    // from (3, 3) to (13, 13) and from (3, 13) to (13, 3).
    Line2D.Double c1 = new Line2D.Double(deleteButton.getMinX() + 3, deleteButton.getMinY() + 3,
                                         deleteButton.getMaxX() - 3, deleteButton.getMaxY() - 3);

    Line2D.Double c2 = new Line2D.Double(deleteButton.getMinX() + 3, deleteButton.getMaxY() - 3,
                                         deleteButton.getMaxX() - 3, deleteButton.getMinY() + 3);

    g2d.setStroke(new BasicStroke(2));
    g2d.setPaint(Color.RED);
    g2d.draw(c1);
    g2d.draw(c2);

    g2d.setStroke(new BasicStroke(1));

    //reset rendering hints
    g2d.setRenderingHints(defaultHints);
  }


  @Override
  public boolean isActive() {
    return false;
  }


  @Override
  public void invoke() {

    System.out.println("Invoke delete button");
    // List.remove(Object) drops the first element equal to this layer and leaves the list
    // unchanged if it is absent, so a second call does nothing.
    this.parentInputs.remove(this.layer);
  }


  @Override
  public boolean hitDetect(double x, double y) {
    if (this.clickableShape != null) {
      return this.clickableShape.contains(x, y);
    } else {
      return false;
    }
  }
  
}
