package ogms.opengl.scene.menu.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ogms.opengl.glgeologicalobjects.WindowLayer3D;
import ogms.opengl.glgeologicalobjects.layermodel.GLModelSlice;
import ogms.opengl.scene.menu.panels.ClippingControl;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.opengl.shapes.quad.ClippingPlane;
import ogms.uicomponents.GenericButton;

/**
 * Controller class that will appear in the clipping panel to allow the edits of
 * clipping planes.
 */
public class ClippingPlaneController extends JPanel implements MouseListener, MouseMotionListener
{
  private static final long serialVersionUID = 1L;
  /**
   * Resting position of the centre point, the horizontal middle of the 180-wide panel. Drags are
   * measured from here, and the point snaps back on release.
   */
  private static final double defaultX = 90;
  private static final double defaultY = 45;
  private ClippingPlane dataObject;
  private boolean graphicControl;
  /**
   * Used as the dot's full width and height, so shapes are offset by half of it to centre an
   * 8-pixel dot on its point.
   */
  private double ellipseRadius = 8;
  private Ellipse2D.Double centrePoint, endPoint;
  private double x = defaultX;
  private double y = defaultY;
  private double lineRadius = 30;
  private double angle;
  private ArrayList<ClippingPlaneIncrementButton> nonGraphicControlButtons;
  private ArrayList<Rectangle2D.Double> textAreas;
  private double angleIncrementValue = 5;
  /**
   * Zero means not yet computed; increment fills it from the scene's clip range on first use.
   */
  private double xyIncrementValue = 0;
  private boolean pressedEndPoint = false;
  private boolean pressedCentrePoint = false;
  private ArrayList<GenericButton> buttons;
  // The following are the slice-clipping-plane specifics
  private double sliderXPos = 50, sliderWidth = 60, sliderYPos = 112, sliderXTrans = 0;
  /**
   * Built only while painting a slice in graphic mode, so it stays null until then.
   */
  private RoundRectangle2D.Double sliderBar;
  private boolean pressedSliderBar;

  /**
   * Constructor
   *
   * @param cp the clipping plane represented by this controller
   */
  public ClippingPlaneController(ClippingPlane cp)
  {
    setSize(180, 140);
    setPreferredSize(getSize());
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    buttons = new ArrayList<GenericButton>();

    // Get the angle for the clipping plane.
    dataObject = cp;
    graphicControl = true;

    // Get the data we want from the clipping plane using its string value
    String s = dataObject.toString();
    // The angle is read from the fourth comma-separated field of the plane's string form. Fewer
    // fields or a non-number there throws here.
    String[] xyda = s.split(",");

    // setAngle also pushes 180 minus this value to the plane as its azimuth and refreshes the
    // scene.
    setAngle(Double.parseDouble(xyda[3]));

    // Initialise the graphic items to display.
    centrePoint = new Ellipse2D.Double(getCentreX() - ellipseRadius / 2, getCentreY() - ellipseRadius / 2, ellipseRadius, ellipseRadius);
    // The angle runs clockwise from straight up: x adds sin and y subtracts cos because screen y
    // grows downwards. At 90 degrees the end point sits 30 pixels right of the centre.
    endPoint = new Ellipse2D.Double(getCentreX() + lineRadius * Math.sin(Math.toRadians(getAngle())) - ellipseRadius / 2, getCentreY() - lineRadius * Math.cos(
            Math.toRadians(getAngle())) - ellipseRadius / 2, ellipseRadius, ellipseRadius);

    // Create all of the non-graphic buttons.
    nonGraphicControlButtons = new ArrayList<ClippingPlaneIncrementButton>();
    textAreas = new ArrayList<Rectangle2D.Double>();
    createNonGraphicDisplay();

    // Create the checkbox, settings button and delete button.
    WindowLayer3D cpLayer = new WindowLayer3D();
    // The checkbox layer and the plane both start enabled, so the checkbox state matches the
    // clipping state.
    cpLayer.setVisible(true);
    dataObject.setClipping(true);
    ClippingPlaneCheckboxButton cb = new ClippingPlaneCheckboxButton(10, 100, 25, 25, cpLayer, dataObject);
    // Neither button uses a window layer; both act on this controller instead.
    ClippingPlaneSettingsButton sb = new ClippingPlaneSettingsButton(getSize().getWidth() - 60, 100, 25, 25, null, this);
    ClippingPlaneDeleteButton db = new ClippingPlaneDeleteButton(getSize().getWidth() - 35, 100, 25, 25, null, this);
    buttons.add(cb);
    buttons.add(sb);
    buttons.add(db);

    // Update the plane's extents and generate the model slice associated with
    // the clipping plane on a separate thread.
    Thread t = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        dataObject.updateExtents();
        GLModelSlice ms = LayerControl3D.getInstance().getSceneManager().getModelSlice(dataObject);
        dataObject.setModelSlice(ms);
      }
    });
    t.start();
  }

  /**
   * (non-Javadoc)
   *
   * @see javax.swing.JPanel#paintComponent(java.awt.Graphics)
   */
  @Override
  protected void paintComponent(Graphics g)
  {
    Graphics2D g2d = (Graphics2D) g;

    // Background and border.
    g2d.setPaint(Color.white);
    // One pixel less than the size, so the right and bottom border lines fall inside the panel.
    Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1);
    g2d.fill(bg);
    g2d.setPaint(Color.BLACK);
    g2d.draw(bg);

    // Use a boolean to check whether to draw the graphic or non-graphic set-up.
    if (graphicControl == false)
    {
      for (ClippingPlaneIncrementButton clippingPlaneIncrementButton : nonGraphicControlButtons)
      {
        clippingPlaneIncrementButton.draw(g2d);
      }

      g2d.setPaint(Color.BLACK);
      // Baselines 25, 47, 69 and 91 are the bottoms of the matching text areas, so a click on a
      // value lands in its area.
      g2d.drawString("X : " + Math.round(dataObject.getXAsPercent()) + "%", 35, 25);
      g2d.drawString("Y : " + Math.round(dataObject.getYAsPercent()) + "%", 35, 47);
      g2d.drawString("A : " + Math.round(angle), 35, 69);
    }
    else
    {
      // Draw each of the lines / circles that are required for this clipping
      // plane.
      g2d.fill(centrePoint);
      g2d.fill(endPoint);
      // The line runs from the end point through the centre to the opposite point, 60 pixels long.
      g2d.drawLine((int) (getCentreX() + lineRadius * Math.sin(Math.toRadians(getAngle()))),
              (int) (getCentreY() - lineRadius * Math.cos(Math.toRadians(getAngle()))),
              (int) (getCentreX() - lineRadius * Math.sin(Math.toRadians(getAngle()))),
              (int) (getCentreY() + lineRadius * Math.cos(Math.toRadians(getAngle()))));
      g2d.drawString("Angle : " + Math.round(angle), 2, 10);
    }

    // Iterate over the buttons drawing them.
    for (GenericButton b : buttons)
    {
      b.draw(g2d);
    }

    // If this is a slice clipping item then draw the slider componentry.
    if (dataObject.isSlice())
    {
      if (graphicControl)
      {
        Line2D.Double slider = new Line2D.Double(sliderXPos, sliderYPos, sliderXPos + sliderWidth, sliderYPos);
        g2d.setPaint(Color.BLACK);
        g2d.draw(slider);
        // The bar is a 10-by-15 rectangle centred on the slider position.
        double sliderBarPos = sliderXPos + sliderXTrans;
        sliderBar = new RoundRectangle2D.Double(sliderBarPos - 5, sliderYPos - 7, 10, 15, 6, 6);
        g2d.setColor(new Color(62, 128, 24));
        g2d.fill(sliderBar);
      }
      else
      {
        g2d.setPaint(Color.BLACK);
        // Shown as the share of the slider length, e.g. 30 of 60 pixels gives 50%.
        g2d.drawString("T : " + Math.round(sliderXTrans / sliderWidth * 100) + "%", 35, 91);
      }
    }
  }

  /**
   * Function that simply validates the display and repaints.
   */
  private void refresh()
  {
    this.validate();
    this.repaint();
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
    if (pressedEndPoint)
    {
      // The end point has been clicked, so we're translating it. Angle the
      // corrector must be 90 by default, except if we pass over the x-axis in
      // which case it must be 270.
      int angleCorrector = 90;
      // atan only covers -90 to 90, so the left half needs 270 instead of 90 to reach the other
      // side. E.g. mouse straight right gives 90, up-right at 45 degrees gives 45, and straight
      // left gives 270. Directly above or below, the division gives an infinity and atan returns
      // plus or minus 90.
      if (e.getX() < getCentreX())
      {
        angleCorrector = 270;
      }

      // Obtain the angle in degrees and then adjust the diagram.
      setAngle(angleCorrector + Math.toDegrees(Math.atan((e.getY() - getCentreY()) / (e.getX() - getCentreX()))));
      endPoint = new Ellipse2D.Double(getCentreX() + lineRadius * Math.sin(Math.toRadians(getAngle())) - ellipseRadius / 2, getCentreY() - lineRadius * Math.cos(
              Math.toRadians(getAngle())) - ellipseRadius / 2, ellipseRadius, ellipseRadius);
    }
    else if (pressedCentrePoint)
    {
      // The centre point has been clicked, so we're translating it.
      dataObject.translate((float) (e.getX() - getCentreX()), (float) (e.getY() - getCentreY()));
      setCentreX(e.getX());
      setCentreY(e.getY());
      // Translation is measured from the previous drag position.
      LayerControl3D.getInstance().getSceneManager().refresh3D();

      centrePoint = new Ellipse2D.Double(getCentreX() - ellipseRadius / 2, getCentreY() - ellipseRadius / 2, ellipseRadius, ellipseRadius);
      endPoint = new Ellipse2D.Double(getCentreX() + lineRadius * Math.sin(Math.toRadians(getAngle())) - ellipseRadius / 2, getCentreY() - lineRadius * Math.cos(
              Math.toRadians(getAngle())) - ellipseRadius / 2, ellipseRadius, ellipseRadius);
    }
    else if (pressedSliderBar)
    {
      double mouseX = e.getX();
      // check if this value is within the range of the slider bar.
      if (mouseX < sliderXPos)
      {
        mouseX = sliderXPos;
      }
      else if (mouseX > sliderXPos + sliderWidth)
      {
        mouseX = sliderXPos + sliderWidth;
      }

      // translate the bar by however much the mouse has moved in the x-axis
      // from it's starting position
      double offset = mouseX - sliderXPos;
      sliderXTrans = offset;

      // set the slice's thickness from the slider position as a proportion of
      // the scene's clip range.
      float value = (float) (sliderXTrans * ((LayerControl3D.getInstance().getSceneManager().getClipRange() - 0) / sliderWidth) + 0);
      dataObject.setThickness(value);
      LayerControl3D.getInstance().getSceneManager().refresh3D();
    }
    // Refresh the panel's display.
    refresh();
  }

  @Override
  public void mouseMoved(MouseEvent e)
  {
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    // Generic buttons take precedence over increment buttons. The first hit is invoked and the
    // rest of the click is ignored.
    for (GenericButton b : buttons)
    {
      if (b.contains(e.getPoint()))
      {
        b.invoke();
        refresh();
        return;
      }
    }

    for (ClippingPlaneIncrementButton clippingPlaneIncrementButton : nonGraphicControlButtons)
    {
      if (!graphicControl && clippingPlaneIncrementButton.contains(e.getPoint()))
      {
        clippingPlaneIncrementButton.invoke();
        refresh();
        return;
      }
    }

    // The list index decides which value is edited: 0 X, 1 Y, 2 azimuth, 3 thickness. The last
    // exists only for slices.
    for (Rectangle2D.Double r : textAreas)
    {
      if (!graphicControl && r.contains(e.getPoint()))
      {
        // Get the index in the text areas list in order to provide the label of
        // this item.
        setValueByDialog(r, textAreas.indexOf(r));
      }
    }
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    // Depending on whether this is a graphic or non-graphic control plane then
    // we may need to bind a point to a movement.
    if (graphicControl)
    {
      if (endPoint.contains(e.getX(), e.getY()))
      {
        // Mouse pressed on end point.
        pressedEndPoint = true;
      }
      else if (centrePoint.contains(e.getX(), e.getY()))
      {
        // Mouse pressed on centre point.
        pressedCentrePoint = true;
      }
      else if (sliderBar != null && dataObject.isSlice() && sliderBar.contains(e.getX(), e.getY()))
      {
        // Mouse pressed on the slider bar.
        pressedSliderBar = true;
      }
    }
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    // Reinitialise booleans.
    pressedEndPoint = false;
    pressedCentrePoint = false;
    pressedSliderBar = false;

    // Reset the graphic representation of the plane.
    setCentreX(defaultX);
    setCentreY(defaultY);
    pushTranslation();
    centrePoint = new Ellipse2D.Double(getCentreX() - ellipseRadius / 2, getCentreY() - ellipseRadius / 2, ellipseRadius, ellipseRadius);
    endPoint = new Ellipse2D.Double(getCentreX() + lineRadius * Math.sin(Math.toRadians(getAngle())) - ellipseRadius / 2, getCentreY() - lineRadius * Math.cos(
            Math.toRadians(getAngle())) - ellipseRadius / 2, ellipseRadius, ellipseRadius);

    // Regenerate the model slice on a separate thread.
    Thread t = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (ClippingPlaneController.this)
        {
          dataObject.setModelSlice(LayerControl3D.getInstance().getSceneManager().getModelSlice(dataObject));
          LayerControl3D.getInstance().getSceneManager().refresh3D();
        }
      }
    });
    t.start();
    refresh();
  }

  /**
   * Pushes the centre point's given translation to the original clipping plane.
   */
  private void pushTranslation()
  {
    // Pixel offsets go to the plane unscaled, e.g. a centre at (100, 45) translates by (10, 0).
    float dx = (float) (getCentreX() - defaultX);
    float dy = (float) (getCentreY() - defaultY);
    dataObject.translate(dx, dy);
    LayerControl3D.getInstance().getSceneManager().refresh3D();
  }

  public double getAngle()
  {
    return angle;
  }

  public void setAngle(double angle)
  {
    this.angle = angle;

    // The clipping plane's azimuth is set as 180 minus the controller's angle.
    dataObject.setAzimuth((float) (180 - angle));
    LayerControl3D.getInstance().getSceneManager().refresh3D();
  }

  public double getCentreX()
  {
    return x;
  }

  public void setCentreX(double x)
  {
    this.x = x;
  }

  public double getCentreY()
  {
    return y;
  }

  public void setCentreY(double y)
  {
    this.y = y;
  }

  /**
   * Deletes this clipping plane from the clipping plane array. 
   *
   * @param selfCall specifies whether this is the first in a chain of calls or 
   * not
   */
  public void remove(boolean selfCall)
  {
    // The plane is always removed. Only a self call also removes this controller from the clipping
    // panel.
    dataObject.remove();

    if (selfCall)
    {
      ClippingControl.getInstance().remove(this);
    }
  }

  /**
   * Creates all buttons/ checkbox containers in the non-graphic display of the clipping plane.
   */
  private void createNonGraphicDisplay()
  {
    // Initialise all of the items.
    nonGraphicControlButtons.add(new ClippingPlaneIncrementButton(10, 10, false, ClippingPlaneControlType.X, this));
    nonGraphicControlButtons.add(new ClippingPlaneIncrementButton(80, 10, true, ClippingPlaneControlType.X, this));

    nonGraphicControlButtons.add(new ClippingPlaneIncrementButton(10, 32, false, ClippingPlaneControlType.Y, this));
    nonGraphicControlButtons.add(new ClippingPlaneIncrementButton(80, 32, true, ClippingPlaneControlType.Y, this));

    nonGraphicControlButtons.add(new ClippingPlaneIncrementButton(10, 54, false, ClippingPlaneControlType.AZIMUTH, this));
    nonGraphicControlButtons.add(new ClippingPlaneIncrementButton(80, 54, true, ClippingPlaneControlType.AZIMUTH, this));

    textAreas.add(new Rectangle2D.Double(35, 3, 45, 22));
    textAreas.add(new Rectangle2D.Double(35, 25, 45, 22));
    textAreas.add(new Rectangle2D.Double(35, 47, 45, 22));

    // If it is a slice then create additional buttons.
    if (dataObject.isSlice())
    {
      nonGraphicControlButtons.add(new ClippingPlaneIncrementButton(10, 76, false, ClippingPlaneControlType.THICKNESS, this));
      nonGraphicControlButtons.add(new ClippingPlaneIncrementButton(80, 76, true, ClippingPlaneControlType.THICKNESS, this));

      sliderXTrans = dataObject.getThickness() * sliderWidth / LayerControl3D.getInstance().getSceneManager().getClipRange();

      textAreas.add(new Rectangle2D.Double(35, 69, 45, 22));
    }
  }

  /**
   * Switch the type of control used for the clipping plane, either it is a
   * graphical control system or a non-graphical set of controls.
   */
  public void controlTypeSwitch()
  {
    graphicControl = !graphicControl;
  }

  /**
   * Increments the clipping plane's parameters depending on which button is
   * pressed.
   *
   * @param type the button pressed
   * @param increase whether the value should be increased or not
   */
  public void increment(ClippingPlaneControlType type, boolean increase)
  {
    // The sign of incr sets the direction of every step below.
    float incr = 1;
    if (increase == false)
    {
      incr = -1;
    }


    // The x/y step is cached on first use as a 72nd of the clip range, e.g. 720 gives 10. A clip
    // range of 0 leaves it at 0, so it is recomputed on the next call.
    if (xyIncrementValue == 0)
    {
      xyIncrementValue = LayerControl3D.getInstance().getSceneManager().getClipRange() / 72f;
    }

    if (type == ClippingPlaneControlType.X)
    {
      dataObject.translate((float) (incr * xyIncrementValue), 0);
    }
    else if (type == ClippingPlaneControlType.Y)
    {
      dataObject.translate(0, (float) (incr * xyIncrementValue));
    }
    else if (type == ClippingPlaneControlType.AZIMUTH)
    {
      dataObject.stepAzimuth((float) (incr * angleIncrementValue));
      // The controller's angle moves opposite to the azimuth, since the azimuth is 180 minus the
      // angle.
      angle -= (incr * angleIncrementValue);
    }
    else if (type == ClippingPlaneControlType.THICKNESS)
    {
      // Thickness steps by half the angle increment, 2.5 pixels of slider, clamped to 0..60, so 24
      // steps cover the full range.
      sliderXTrans += incr * (angleIncrementValue / 2);
      if (sliderXTrans < 0)
      {
        sliderXTrans = 0;
      }
      else if (sliderXTrans > sliderWidth)
      {
        sliderXTrans = sliderWidth;
      }

      float value = (float) (sliderXTrans * (LayerControl3D.getInstance().getSceneManager().getClipRange() / sliderWidth));
      dataObject.setThickness(value);
    }

    LayerControl3D.getInstance().getSceneManager().refresh3D();
  }

  /**
   * Asks the user for a new value of the item at the given text area index and
   * applies it to the clipping plane.
   *
   * @param r the text area clicked
   * @param index the index of the text area
   */
  private void setValueByDialog(Rectangle2D.Double r, int index)
  {
    String valueName = "";
    if (index == 0)
    {
      valueName = "X";
    }
    else if (index == 1)
    {
      valueName = "Y";
    }
    else if (index == 2)
    {
      valueName = "Azimuth";
    }
    else if (index == 3)
    {
      valueName = "Thickness";
    }

    // A cancelled dialog returns null and a non-number fails to parse. Both land in the catch and
    // leave the plane unchanged.
    String valueStr = JOptionPane.showInputDialog("Input the new value for " + valueName + "(m)");

    try
    {
      float value = Float.parseFloat(valueStr);
      // The plane's x and y are the first two comma-separated fields of its string form.
      String[] xyda = dataObject.toString().split(",");
      if (index == 0)
      {
        dataObject.translate((float) (value - Float.parseFloat(xyda[0])), 0);
      }
      else if (index == 1)
      {
        dataObject.translate(0, (float) (value - Float.parseFloat(xyda[1])));
      }
      else if (index == 2)
      {
        setAngle(value);
      }
      else if (index == 3)
      {
        dataObject.setThickness(value);
      }
    }
    catch (Exception e)
    {
    }
  }
}
