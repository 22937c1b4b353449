package ogms.uicomponents;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * Please note this class assumes all buttons are named buttons
 * and so must be supplied with a name.
 *
 */
public abstract class GenericButton implements Shape 
{
  /**
   * This is the shape that represents the ui component.
   */
  private Shape s;
  
  /**
   * These are the shapes that are to be painted inside the main shape.
   * These are drawn in c.
   */
  protected ArrayList<Shape> polys;
  
  /**
   * The current fill color of the button.
   */
  protected Color c;
  
  private WindowLayer w;
  
  protected MapWindow controllingWindow;
  
  private boolean active;
  
  public GenericButton(Shape s,  Color c1,WindowLayer w)
  {
    this.s = s;
    polys = new ArrayList<Shape>();
    c = c1;
    setW(w);
  }
  
  public void draw(Graphics2D g2d)
  {
    g2d.setPaint(Color.WHITE);
    g2d.fill(getS());
    g2d.setPaint(Color.BLACK);
    g2d.draw(getS());
    g2d.setPaint(c);
    for(Shape s : polys)
    {
      g2d.fill(s);
    }
  }
  
  /**
   * This method is invoked when this button is clicked.
   */
  public abstract void invoke();

  public abstract String getLabel();
  
  /******************** Passthroughs for Shape interface *******************/
  /**
   *  This region contains implementations of the Shape interface 
   *  which this class must support so that it can be treated
   *  like any other interactive element on the map ui.
   *  These methods just chain through to the 
   *  internal shape which was passed to the constructor.
   */
  
  public boolean contains(Point2D p)
  {
    boolean ret;
    if(getS().contains(p)){ret = true;}
    else{ret = false;}
    return ret;
  }

  public boolean contains(Rectangle2D r)
  {
    boolean ret;
    if(getS().contains(r)){ret = true;}
    else{ret = false;}
    return ret;  }

  public boolean contains(double x, double y)
  {
    boolean ret;
    if(getS().contains(x,y)){ret = true;}
    else{ret = false;}
    return ret;  }

  public boolean contains(double x, double y, double w, double h)
  {
    boolean ret;
    if(getS().contains(x,y,w,h)){ret = true;}
    else{ret = false;}
    return ret;  }

  public Rectangle getBounds()
  {
   return getS().getBounds();
  }

  public Rectangle2D getBounds2D()
  {
    return getS().getBounds2D();
  }

  public PathIterator getPathIterator(AffineTransform at)
  {
    return getS().getPathIterator(at);
  }

  public PathIterator getPathIterator(AffineTransform at, double flatness)
  {
    return getS().getPathIterator(at,flatness);
  }

  public boolean intersects(Rectangle2D r)
  {
    boolean ret;
    if(getS().intersects(r)){ret = true;}
    else{ret = false;}
    return ret;  }

  public boolean intersects(double x, double y, double w, double h)
  {
    boolean ret;
    if(getS().intersects(x,y,w,h)){ret = true;}
    else{ret = false;}
    return ret;  }

  /********************** End of Shape interface passthrus *****************/

  public Shape getS()
  {
    return s;
  }

  public WindowLayer getW()
  {
    return w;
  }

  public void setW( WindowLayer w )
  {
    this.w = w;
  }

  public MapWindow getControllingWindow()
  {
    return controllingWindow;
  }

  public void setControllingWindow( MapWindow controllingWindow )
  {
    this.controllingWindow = controllingWindow;
  }

  public boolean isActive()
  {
    return active;
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }
}
