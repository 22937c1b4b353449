package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;

/**
 * The default track renderer does not render anything into the track 
 * via the two render methods, just draws the track bounds and displays
 *  some simple information.
 */
public class DefaultTrackRenderer implements TrackRenderer
{
  private Object dataObject;
  
  @Override
  public void renderHeader(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex)
  {
    g2d.draw(bounds);
    g2d.drawString("Header (DEFAULT)", (int) bounds.getMinX(), (int) (bounds.getMinY() + 20));
  }

	@Override
  public void renderRotatedHeader(Document d, Graphics2D g2d, java.awt.geom.Point2D labelBase,
		    TrackDefinition td, int pageIndex) 
	{
		// default header: just print "TRACK" rotated to read upwards
		String label = "TRACK";
		g2d.setPaint(Color.BLACK);
		
    // The transform is saved so the rotation below does not carry into later drawing on this
    // Graphics2D. It is restored once the label is drawn.
    AffineTransform origTrans = g2d.getTransform();
		
    double xPos = labelBase.getX() + 3;
    double yPos = labelBase.getY() - 5;
		// A 270 degree turn about the anchor point makes the text read bottom to top, and the
		// anchor itself stays fixed.
		g2d.rotate(Math.toRadians(270), xPos, yPos);
		g2d.drawString(label, (int) xPos, (int) yPos);
		g2d.setTransform(origTrans);
	}

  @Override
  public void renderLog(Document d, Graphics2D g2d, Rectangle2D bounds, TrackDefinition td, int pageIndex)
  {
    Template t = d.getTemplate();
    
    g2d.draw(bounds);
    // pageIndex starts at zero, so the first page is shown as "Log page 1".
    g2d.drawString("Log page " + (pageIndex + 1), (int) bounds.getMinX(), (int) (bounds.getMinY() + 20));
    
    // Example: page index 2 at 10 units per page gives TOP 20.0 and BASE 30.0. No start depth is
    // added here.
    double topVal	= ((double) pageIndex) * t.getUnitsPerPage();
    double baseVal = ((double) pageIndex + 1) * t.getUnitsPerPage();
    
    g2d.drawString("TOP " + topVal, (int) bounds.getMinX(), (int) (bounds.getMinY() + 10));
    g2d.drawString("BASE " + baseVal, (int) bounds.getMinX(), (int) (bounds.getMaxY() - 10));
  }

  @Override
  public ImageIcon getIcon()
  {
    return null;
  }

  @Override
  public JMenu getContextMenu(TrackDefinition td, Template t, MouseEvent e, 
  	  boolean templateIsEditable, JComponent c, Borehole bh, BoreholeDataset bds)
  {
    return new JMenu("Default Track");
  }
  
  /**
   * given a mouse event, how would the track recognise and remember the object 
   * which the click pointed at/to?
   */
  public Object getActiveObject(MouseEvent e)
  {
    return null;
  }

	@Override
	public boolean hasDataObject() 
	{
		// True whenever a non-null object has been set. Setting null makes this false again.
		if (this.getDataObject() != null)
			return true;
		else
			return false;
	}

	@Override
	public Object getDataObject() 
	{
		return dataObject;
	}

	@Override
	public void setDataObject(Object dataObject) 
	{
		this.dataObject = dataObject;
	}

}
