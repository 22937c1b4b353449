/*
 * Draws a rounded settings button marked with three horizontal bars for one input layer and, when
 * invoked, opens an editing dialog chosen by that layer's HOG_INPUT_TYPE attribute. Only the
 * FIXED_DIP_AZIMUTH type has a dialog here, and the parent panel given to the constructor is
 * handed on to that dialog.
 */
package ogms.uicomponents.interpolation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import ogms.uicomponents.DipAzimuthFixedInputDialog;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class InputFilterButton implements GenericInputButton {

  private double x = 0;

  private double y = 0;

  private double w = 1;

  private double h = 1;

  private Shape clickableShape;

  //the input layer that we represent
  private AuxiliaryAttributes layer;

  //the list of current input layers (that contains the layer we represent)
  private List<AuxiliaryAttributes> parentInputs;

  private Component parentPanel;


  public InputFilterButton(double x, double y, double width, double height,
                           List<AuxiliaryAttributes> currentInputs, AuxiliaryAttributes layer,
                           Component parentPanel) {

    this.parentPanel = parentPanel;

    this.x = x;
    this.y = y;
    this.w = width;
    this.h = height;

    this.layer = layer;

    this.parentInputs = currentInputs;

    this.clickableShape = new RoundRectangle2D.Double(x, y, this.w, this.h, 4, 4);
  }


  @Override
  public AuxiliaryAttributes getLayerAttributes() {
    return null;
  }


  @Override
  public void draw(Graphics2D g2d) {

    RenderingHints defaultHints = g2d.getRenderingHints();
    RenderingHints antiAlias = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    // Unlike the other buttons, addRenderingHints merges anti-aliasing into the caller's hints
    // instead of replacing them; the saved hints are still restored at the end.
    g2d.addRenderingHints(antiAlias);

    RoundRectangle2D.Double settingsButton = ((RoundRectangle2D.Double) this.clickableShape);

    //background
    g2d.setPaint(Color.WHITE);
    g2d.fill(settingsButton);

    //border
    g2d.setPaint(Color.BLACK);
    g2d.draw(settingsButton);


    //hamburger
    double hamburgerSpacing = settingsButton.getHeight() / 4;
    double hamburgerY = hamburgerSpacing;
    double settingsButtonMargin = 5.0d;

    Line2D.Double hamburgerA = new Line2D.Double(
        settingsButton.getMinX() + settingsButtonMargin,
        settingsButton.getMinY() + hamburgerY,

        settingsButton.getMaxX() - settingsButtonMargin,
        settingsButton.getMinY() + hamburgerY);

    hamburgerY += hamburgerSpacing;
    Line2D.Double hamburgerB = new Line2D.Double(
        settingsButton.getMinX() + settingsButtonMargin,
        settingsButton.getMinY() + hamburgerY,

        settingsButton.getMaxX() - settingsButtonMargin,
        settingsButton.getMinY() + hamburgerY);

    hamburgerY += hamburgerSpacing;
    Line2D.Double hamburgerC = new Line2D.Double(
        settingsButton.getMinX() + settingsButtonMargin,
        settingsButton.getMinY() + hamburgerY,

        settingsButton.getMaxX() - settingsButtonMargin,
        settingsButton.getMinY() + hamburgerY);

    g2d.setPaint(new Color(62, 128, 24));
    g2d.setStroke(new BasicStroke(2));
    g2d.draw(hamburgerA);
    g2d.draw(hamburgerB);
    g2d.draw(hamburgerC);

    //reset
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

    // The type is compared ignoring case, and any type other than FIXED_DIP_AZIMUTH makes invoke
    // do nothing.
    String layerType = this.layer.getAttributeValue("HOG_INPUT_TYPE");

    if (layerType.equalsIgnoreCase("FIXED_DIP_AZIMUTH")) {

      DipAzimuthFixedInputDialog dialog
          = DipAzimuthFixedInputDialog.newInstance(this.layer, null, this.parentPanel);

      // The dialog is built from this button's own attributes object, not a copy made here, and is
      // shown at once.
      dialog.setVisible(true);

    }

  }


  @Override
  public boolean hitDetect(double x, double y) {
    if (this.clickableShape != null) {
      // The test uses the rounded shape, so a point in a clipped corner of the bounding rectangle
      // is a miss.
      return this.clickableShape.contains(x, y);
    } else {
      return false;
    }
  }
}
