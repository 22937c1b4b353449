/*
 * Draws a rounded checkbox for one input layer's attributes and toggles that layer's
 * HOG_INPUT_ACTIVE attribute when invoked. The tick drawn by draw is read from the same attribute,
 * so the next draw after invoke shows the new state; a caller hit-tests a click with hitDetect
 * before calling invoke.
 */
package ogms.uicomponents.interpolation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class InputCheckButton implements GenericInputButton {

  private double x = 0;

  private double y = 0;

  private double w = 1;

  private double h = 1;

  private int checkSize = 24;

  private double checkMargin = 4.0d;

  private Shape clickableShape;

  // the input layer that we represent
  private AuxiliaryAttributes layer;


  public InputCheckButton(double x, double y, double width, double height,
                          AuxiliaryAttributes layer) {
    this.x = x;
    this.y = y;
    this.w = width;
    this.h = height;

    this.layer = layer;

    // The shape is both what is painted and what hitDetect tests, and draw casts it back to
    // RoundRectangle2D.Double to read its bounds.
    this.clickableShape = new RoundRectangle2D.Double(x, y, this.w, this.h, 6, 6);
  }


  @Override
  public void draw(Graphics2D g2d) {

    // The hints are saved first because setRenderingHints below replaces them, and they are
    // restored at the end so later painting on the same Graphics2D is unaffected.
    RenderingHints defaultHints = g2d.getRenderingHints();
    RenderingHints antiAlias = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHints(antiAlias);

    //background
    g2d.setPaint(Color.WHITE);
    g2d.fill(this.clickableShape);

    //border
    g2d.setPaint(new Color(62, 128, 24));
    g2d.draw(this.clickableShape);


    boolean layerActive = this.isLayerActive();

    if (layerActive) {
      RoundRectangle2D.Double checkBox = ((RoundRectangle2D.Double) this.clickableShape);

      // For a 24 by 24 box at the origin, checkSize / 2 is 12 in integer arithmetic, so tickA runs
      // from (4, 12) to (8, 20) and tickB from (8, 20) to (20, 4).
      Line2D.Double tickA = new Line2D.Double(
          checkBox.getMinX() + this.checkMargin,
          checkBox.getMinY() + (this.checkSize / 2),

          checkBox.getMinX() + (2 * this.checkMargin),
          checkBox.getMaxY() - this.checkMargin);

      Line2D.Double tickB = new Line2D.Double(
          checkBox.getMinX() + (2 * this.checkMargin),
          checkBox.getMaxY() - this.checkMargin,

          checkBox.getMaxX() - this.checkMargin,
          checkBox.getMinY() + this.checkMargin);

      g2d.setPaint(new Color(62, 128, 24));
      g2d.setStroke(new BasicStroke(2));
      g2d.draw(tickA);
      g2d.draw(tickB);

      g2d.setStroke(new BasicStroke(1));
    }


    //reset rendering hints
    g2d.setRenderingHints(defaultHints);
  }


  private boolean isLayerActive() {
    String activeAttr = this.layer.
            getAttributeValue("HOG_INPUT_ACTIVE");
    // Only a value equal to TRUE, ignoring case, counts as active; any other text means inactive.
    return (activeAttr.equalsIgnoreCase("TRUE"));
  }


  @Override
  public boolean isActive() {
    return false;
  }


  @Override
  public void invoke() {
    // Writes the negation as the text true or false, so each call flips the state that
    // isLayerActive reads.
    this.layer.setAuxiliaryAttribute("HOG_INPUT_ACTIVE",
                                new StringBuilder().append(!isLayerActive()).toString());
  }

  @Override
  public AuxiliaryAttributes getLayerAttributes() {
    return null;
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
