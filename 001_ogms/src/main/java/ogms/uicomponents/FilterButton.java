package ogms.uicomponents;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JOptionPane;

import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * You should extend this button class to provide button functionality for 
 * any particular layer in the map.
 * 
 * You can extend the creation of the filter button using this class 
 * to support the creation of filter components for particular features.
 * All you do in that particular sub-class is define what clicking the
 * button does and add/remove polygons to the polys variable.
 * Draw these extra polygons again the current fill color and they will
 * get added.
 * 
 */
public class FilterButton extends GenericButton 
{

  public FilterButton( double x, double y, double w, double h, WindowLayer w1)
  {
    super(new RoundRectangle2D.Double( x,  y,  w,  h,  4.0,  4.0), Color.GRAY,w1);
  }
  
  public void draw(Graphics2D g2d)
  {
    super.draw(g2d);
    RoundRectangle2D.Double b = (RoundRectangle2D.Double)getS();
    GeneralPath gp = new GeneralPath();
    gp.moveTo(b.getMinX()+2,b.getMinY()+2);
    gp.lineTo(b.getMaxX()-2,b.getMinY()+2);
    gp.lineTo(b.getCenterX()+2, b.getCenterY());
    gp.lineTo(b.getCenterX()+2, b.getMaxY()-2);
    gp.lineTo(b.getCenterX()-2, b.getMaxY()-2);
    gp.lineTo(b.getCenterX()-2, b.getCenterY());
    gp.closePath();
    g2d.setPaint(Color.GRAY);
    g2d.fill(gp);
  }
  
  public void invoke()
  {
    // default behaviour only reports that no filter exists; subclasses should override
    JOptionPane.showMessageDialog(
        getControllingWindow(), 
        "No filter for "+getW().getLayer().getLayerLabel(), 
        "Filter", 
        JOptionPane.INFORMATION_MESSAGE);
  }

  @Override
  public String getLabel()
  {
    return "Filter";
  }
  
  
}
