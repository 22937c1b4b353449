/*
 * Holds an x/y position and pushes it to observers as a Point2D.Double; callers set both
 * coordinates, then call notifyObservers to broadcast them.
 */
package ogms.observer;

import java.awt.geom.Point2D;
import java.util.Observable;
import java.util.Observer;

public class ObservableXYPos extends Observable
{
	private double xPos = 0;
	private double yPos = 0;
	
	private Point2D.Double response = null;
	
	public void register (Observer obj)
	{
		addObserver(obj);
	}
	
	public void unregister (Observer obj)
	{
		deleteObserver(obj);
	}
	
	public void notifyObservers()
	{
		// Observable only delivers while its changed flag is set, so it is raised first.
		setChanged();
		response = new Point2D.Double(xPos, yPos);
		notifyObservers(response);
	}
	
	public Object getUpdate (Observer obj)
	{
		return obj;
	}
	
	public void setXPos (double newXPos)
	{
		xPos = newXPos;
	}
	
	public void setYPos (double newYPos)
	{
		yPos = newYPos;
	}
}
