package ogms.statistics;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class RegressionResults 
{	
	/**
	 * Both stay NaN after the no-argument constructor, so isOK is false and no plot line is made.
	 */
	double slope = Double.NaN;
	double intersect = Double.NaN;
	List<Point2D.Double> scatterPoints = null;
	/**
	 * Construct a point to introduce values for slope and intersect of line on a scatter graph
	 * @param slope the parameter value for x^1 coefficient
	 * @param intersect the paramter value for x^0 coefficient
	 * @param pointsList the list of points on the scatter graph
	 */
	RegressionResults(double slope, double intersect,List<Point2D.Double> pointsList)
	{
		this.slope = slope;
		this.intersect = intersect;
		// Stored without copying. The min and max getters iterate it, so it must be non-null.
		scatterPoints = pointsList; 
	}
	RegressionResults()
	{

	}
	/**
	 * 
	 * @return the slope , the x value coefficient
	 */
	public double getSlope() 
	{
		return slope;
	}
	/**
	 * 
	 * @return the value for the intercept, the x^0 value coefficient
	 */
	public double getIntersect() 
	{
		return intersect;
	}
	
	public String getLinearFormulaString()
	{
		// Prints e.g. "y=2.0x + 1.0". A negative intercept shows as "+ -1.0".
		return "y="+slope+"x + "+intersect;
	}
	
	public List<Point2D.Double> getScatterPoints()
	{
		return scatterPoints;
	}
	/**
	 * This method creates a list of line endpoints which may be used to plot a line between 
	 * @return list of line endpoints, namely 2 points on a scatter graph. 
	 */
	public List<Point2D.Double> create2PointDoubleListToPlot()
	{
		List<Point2D.Double> retList = new ArrayList<Point2D.Double>();
		// The line spans the smallest to the largest x, e.g. slope 2, intercept 1, x from 0 to 3
		// gives (0,1) and (3,7). An empty list is returned if either coefficient is NaN.
		if (!Double.isNaN(slope) && !Double.isNaN(intersect))
		{
			// y = Ax+B
			Point2D.Double point = null;
			double xMin = getMinX();
			double y1 = slope*xMin+intersect;
			point = new Point2D.Double(xMin,y1);
			retList.add(point);
			double xMax = getMaxX();
			double y2 = slope*xMax+intersect;
			point = new Point2D.Double(xMax,y2);
			retList.add(point);
			// 2 points on a scatter graph basically
			return retList;
		}
		else
		{
			return retList;
		}
	}
	
	/**
	 * @return the maximum x
	 */
	public double getMaxX()
	{
		// -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive value. An
		// empty list returns -Double.MAX_VALUE.
		double maxStore = -Double.MAX_VALUE;
		for (Point2D.Double point: scatterPoints)
		{
			if (point.getX() > maxStore) maxStore = point.getX();
		}
		return maxStore;
	}
	
	/**
	 * @return the maximum y
	 */
	public double getMaxY()
	{
		double maxStore = -Double.MAX_VALUE;
		for (Point2D.Double point: scatterPoints)
		{
			if (point.getY() > maxStore) maxStore = point.getY();
		}
		return maxStore;
	}
	/**
	 * @return the minimum X
	 */
	public double getMinX()
	{
		// An empty list returns Double.MAX_VALUE.
		double minStore = Double.MAX_VALUE;
		for (Point2D.Double point: scatterPoints)
		{
			if (point.getX() < minStore) minStore = point.getX();
		}
		return minStore;
	}
	
	/**
	 * @return the minimum Y
	 */
	public double getMinY()
	{
		double minStore = Double.MAX_VALUE;
		for (Point2D.Double point: scatterPoints)
		{
			if (point.getY() < minStore) minStore = point.getY();
		}
		return minStore;
	}
	
	public boolean isOK()
	{
		if (!Double.isNaN(slope) && !Double.isNaN(intersect))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
