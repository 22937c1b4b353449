/*
 * Receives positions broadcast as Point2D.Double, caches the coordinates for the getters and
 * repaints the attached panel when it is a MapPanel.
 */
package ogms.observer;

import java.awt.geom.Point2D;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import ogms.uicomponents.MapPanel;

public class WindowObserver implements Observer
{
	private double xPos = 0;
	private double yPos = 0;
	private JPanel panel = null;
	
	public void update (Observable observable, Object arg)
	{
		// Arguments of any other type are ignored, so the stored position stays unchanged.
		if (arg instanceof Point2D.Double)
		{
			xPos = ((Point2D.Double) arg).getX();
			yPos = ((Point2D.Double) arg).getY();
			if ((panel != null) && (panel instanceof MapPanel))
			{
				((MapPanel) panel).repaint();
			}
		}
	}
	
	public double getXPos()
	{
		return xPos;
	}
	
	public double getYPos()
	{
		return yPos;
	}
	
	public void setPanel (JPanel panel)
	{
		this.panel = panel;
	}
}
