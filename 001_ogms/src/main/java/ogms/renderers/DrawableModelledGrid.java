/*
 * Presents a modelled grid as a map object that draws nothing, has no nodes and ignores every edit
 * call; getDataObject returns the grid. buildCoverage can sample the grid on a background thread
 * into coarse tiles that hold a value, and it sets coverageBuilt when it finishes.
 */
package ogms.renderers;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * map object wrapping a modelled grid; it draws nothing and has no
 * editable nodes.
 */
public class DrawableModelledGrid extends MapObject
{
	private Grid2DDataObject grid = null; 
	private boolean coverageBuilt;
	private MapScope scope;
	private MapScaling scaling;
		
	/**
	 * Each entry is a tile box {minX, minY, maxX, maxY}, in the same order the grid's bounding box
	 * is read.
	 */
	private ArrayList<double[]> coverageTiles = null; 

	/** create a new DrawableModelledGrid */
	public DrawableModelledGrid(Grid2DDataObject grid, MapScope scope,
			MapScaling scaling)
	{		
		this.grid = grid; 
		this.scope = scope;
		this.scaling = scaling;
	}

	public void draw(Graphics2D g2d, double[] visibleExtent)
	{
	}
	
	/**
	 * Samples at 20 steps along the longer side. A 2000 by 1000 extent gives 100-unit cells, 20 by
	 * 10 queries, and a first query at (50,50). Cells whose elevation is below 10000 become tiles.
	 * The list is replaced when the run starts, and coverageBuilt is set only after every row is
	 * done.
	 */
	private void buildCoverage()
	{
		// The catch covers only creating and starting the thread; exceptions inside run are not
		// caught here.
		try{
			Thread loaderThread = new Thread()
			{
			    public void run()
			    {
			    	coverageTiles = new ArrayList<double[]>();
			    	
			    	double [] extent = grid.getBoundingBox();
			    	
			    	boolean portrait = true;
			    	double maxDim = extent[3]-extent[1];
			    	if((extent[2]-extent[0]) > (extent[3]-extent[1])){
			    		portrait = false;
			    		maxDim = extent[2]-extent[0];
			    	}
			    			
			    	//query the grid at 20 points along the longest side
			    	double sampleCellsize = maxDim/20.0;
			    	double cellsize = grid.getCellsize();
			    	
			    	int numCellsWide = (int) ((extent[2]-extent[0])/sampleCellsize);
			    	int numCellsHigh = (int) ((extent[3]-extent[1])/sampleCellsize);
			    	
			    	Point2D.Double qPoint = new Point2D.Double(extent[0]+(sampleCellsize/2.0), extent[1]+(sampleCellsize/2.0));
			    	double value;
			    	
			    	int numQueries = numCellsWide*numCellsHigh;
			    	int currQuery = 1;
			    	
			    	for(int i = 0; i < numCellsHigh; i++)
			    	{
				    	for(int j = 0; j < numCellsWide; j++)
				    	{
				    		currQuery++;
				    		
				    		value = grid.getElevationAt(qPoint);
				    		if(value < 10000)
				    		{
				    			double[] tile = new double[4];
				    			tile[0] = qPoint.x-(sampleCellsize/2.0);
				    			tile[1] = qPoint.y-(sampleCellsize/2.0);
				    			tile[2] = qPoint.x+(sampleCellsize/2.0);
				    			tile[3] = qPoint.y+(sampleCellsize/2.0);
				    			coverageTiles.add(tile);
				    		}
				    		
				    		qPoint.x += sampleCellsize;
				    	}
				    	
				    	// Each row starts again half a cell in from the left edge, one cell
				    	// higher.
				    	qPoint.x = extent[0]+(sampleCellsize/2.0);
				    	qPoint.y += sampleCellsize;
			    	}
			    	
			    	coverageBuilt = true;
			    }
			};
			loaderThread.start();
		}
		catch(Exception ex)
		{
			System.out.println("My problem is:" + ex);
		}
		
	}

	public List< ? extends PointXY> getCoordinates()
	{
		// Returns null rather than an empty list, so callers must check for it.
		return null;
	}

	public void setActive(boolean b)
	{
		
	}

	public void setActiveNode(PointXY xy){
		
	}

	public PointXY getActiveNode()
	{
		return null;
	}

	public boolean moveActiveNode(int mousePositionX, int mousePositionY, boolean honourConstraints){ 
		return false;
	}

	public void addNode(Point2D.Double bngPos, int lineStyle)
	{
		
	}

	public void deleteNode(int mousePositionX, int mousePositionY)
	{
		
	}

	public void insertNode(int mousePositionX, int mousePositionY){
		
	}

	/**
	 * Never reports a hit, so the grid cannot be picked on the map.
	 */
	public boolean checkIfLineSegmentWithinToleranceDistance(Point2D.Double p3,
			double[] visibleExtent, WZVertex wPos)
	{
		return false;
	}

	public Object getDataObject()
	{		
		return grid;
	}

}
