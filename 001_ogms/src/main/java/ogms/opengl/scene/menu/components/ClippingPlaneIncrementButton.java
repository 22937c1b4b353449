/*
 * A small rounded button in the controller's non-graphic view that steps one clipping-plane value
 * up or down. Each click passes the button's fixed control type and direction to the controller's
 * increment method. When drawn, it adds a forward or back icon on its white face.
 */
package ogms.opengl.scene.menu.components;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;

import ogms.uicomponents.GenericButton;
import ogms.utilities.ResourceLoader;

public class ClippingPlaneIncrementButton extends GenericButton
{
  private static final ImageIcon FORWARD = new ImageIcon(ResourceLoader.getInstance().getImage("FORWARD.gif"));
  private static final ImageIcon BACK = new ImageIcon(ResourceLoader.getInstance().getImage("BACK.gif"));
  private ClippingPlaneControlType type;
  private ClippingPlaneController controller;
  private boolean increase;
  private double x, y;
  /**
   * Static, so every increment button is 22 by 20.
   */
  private static double width = 22, height = 20;
  private int inset = 3;

  public ClippingPlaneIncrementButton(double x, double y, boolean increase, ClippingPlaneControlType type, ClippingPlaneController controller)
  {
    super(new RoundRectangle2D.Double(x, y, width, height, 6, 6), Color.white, null);
    this.x = x;
    this.y = y;
    this.increase = increase;
    this.type = type;
    this.controller = controller;
  }

  @Override
  public void draw(Graphics2D g2d)
  {
    super.draw(g2d);
    if (increase)
    {
      // The icon sits inset pixels inside the top-left corner, so a button at (80, 10) paints it
      // at (83, 13).
      FORWARD.paintIcon(controller, g2d, (int) x + inset, (int) y + inset);
    }
    else
    {
      BACK.paintIcon(controller, g2d, (int) x + inset, (int) y + inset);
    }
  }

  @Override
  public void invoke()
  {
    // The controller applies the step: plus or minus its x/y step for X and Y, 5 degrees for
    // azimuth, and 2.5 slider units for thickness.
    controller.increment(type, increase);
  }

  @Override
  public String getLabel()
  {
    return null;
  }
}
