/*
 * Draws one map point as a small dot and reports whether a panel click falls within 5 pixels of
 * it. The point's coordinates are converted to panel coordinates through the shared scope and
 * scaling on each draw and hit test. The node-editing and activation methods do nothing, and
 * getCoordinates and getActiveNode return null, so callers that edit lines must allow for a point.
 */
package ogms.renderers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.List;

import ogms.uicomponents.MapContext;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class DrawableMapPoint extends MapObject {
	
	private MapPoint point;
	private MapScope scope;
    private MapScaling scaling;

    private MapContext context;
    
    public DrawableMapPoint(MapPoint point, MapScope scope, MapScaling scaling, MapContext context) {
    	this.point = point;
    	this.scope = scope;
    	this.scaling = scaling;

        this.context = context;
    }

	/**
	 * visibleExtent is not used here; the dot is drawn even when the point lies outside the view.
	 */
	public void draw(Graphics2D g2d, double[] visibleExtent) {
		Color colour = Color.gray;
			
		g2d.setColor(colour);
		
		Coord xy = new Coord(point.getX(),point.getY());
		
		Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(xy,this.scope, this.scaling);
		
		// Subtracting 4 from each axis centres the 8 by 8 circle on the point.
		Ellipse2D.Double endDot = new Ellipse2D.Double(p.getX()-4, p.getY()-4, 8, 8);
		
		g2d.fill(endDot);
		g2d.setPaint(Color.BLACK);
		g2d.draw(endDot);	
	}
	
	/**
	 * Returns null rather than a list, so callers must check for null before iterating.
	 */
	@Override
	public List<PointXY> getCoordinates() {
		return null;
	}	
	
	@Override
	public void setActive(boolean b) {
				
	}
	
	public void setActiveNode(PointXY xy) {

	}
	
	public PointXY getActiveNode() {
		return null;
	}
	
	public boolean moveActiveNode(int mousePositionX, int mousePositionY, boolean honourConstraints) {
		return false;
	}
	
    @Override
    public void addNode(Point2D.Double bngPos, int lineStyle){
    }

    @Override
    public void deleteNode(int mousePositionX, int mousePositionY){
    }
	
	@Override
	public void insertNode(int mousePositionX, int mousePositionY) {

	}

	/**
	 * wPos is never written here; a hit only returns true.
	 */
	@Override
	public boolean checkIfLineSegmentWithinToleranceDistance(Point2D.Double p3, double[] visibleExtent, WZVertex wPos) {
		PointXY coord = new Coord(this.getPoint().getX(),this.getPoint().getY());
	
		//specify the distance range which will have us assume we have clicked on the point.
		double projectionTolerance = 5;
		double xyTolerance = projectionTolerance;

        boolean aInScope = this.isInScope(coord, visibleExtent);

		// Points outside the visible extent cannot be hit, so the distance test is skipped for
		// them.
		if (!aInScope) {
			return false;
		}
		
		Point2D.Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(coord, this.scope, this.scaling);
		
		double distToLine = PointLineUtils.detectDistanceBetweenPoints2D(	p1,p3);
    			
		// The limit is strict: a click 4 pixels to the right hits, one 5 pixels to the right
		// misses.
		if (distToLine > -1 && distToLine < xyTolerance) {			
			return true;
		}
		
		return false;
	}

	@Override
	public Object getDataObject() {		
		return this.point;
	}

	public MapPoint getPoint() {		
		return this.point;
	}
}
