package ogms.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Point2D.Double;
import java.awt.geom.Rectangle2D;
import java.util.List;

import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Base for objects drawn on a map or section panel. Their coordinates are world (BNG) values,
 * translated to panel pixels when drawn.
 */
public abstract class MapObject {

	private Layerable parentLayer;

	public abstract void draw(Graphics2D g2d, 
			double[]visibleExtent);
	
	/**
	 * draw a line between two bng coordinates
	 * 
	 * @param prevXY
	 * @param currXY
	 */
	protected void drawLine(Graphics2D g2d, PointXY prevXY, PointXY currXY,
			MapScope scope, MapScaling scaling, boolean active,
			boolean selected, Color colour, GeologicalObject originalObject, boolean drawNodes) {
		// This overload passes no alternate stroke, so the line keeps the 2 pixel stroke.
		drawLine (g2d, prevXY, currXY, scope, scaling, active, selected, colour, originalObject, drawNodes, null);
	}
	protected void drawLine(Graphics2D g2d, PointXY prevXY, PointXY currXY,
			MapScope scope, MapScaling scaling, boolean active,
			boolean selected, Color colour, GeologicalObject originalObject, boolean drawNodes, Stroke altStroke) {

		// set the stroke of a line
		g2d.setStroke(new BasicStroke(2));
		// altStroke applies only to inactive lines; an active line always keeps width 2.
		if((!active) && (altStroke!=null)) {
			g2d.setStroke(altStroke);
		}
	
		// The world-coordinate line supplies the crop line's angle, while the panel line supplies
		// the icon midpoint.
		Line2D.Double lineReal = new Line2D.Double(new Point2D.Double(prevXY.getX(), prevXY.getY()), new Point2D.Double(currXY.getX(), currXY.getY()));

		// convert the real world coordinates to scaled X,Y coordinates
		Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(
				prevXY, scope, scaling);
		Double p2 = PanelCoordinateTranslation.translateBNGToPanelXY(
				currXY, scope, scaling);

		// draw a line between the two points
		g2d.setColor(colour);
		Line2D line = new Line2D.Double(p1, p2);

		g2d.draw( line);

		// draw dots on the end points when selected or showing nodes, otherwise boxes when active
		if (selected || drawNodes) {
			g2d.setColor(Color.CYAN);
			// 8 pixel dots centred on each endpoint. Selection or node dots take precedence, so
			// active boxes appear only when neither flag is set.
			Ellipse2D.Double dot1 = new Ellipse2D.Double(p1.x - 4.f, p1.y - 4.f, 8.f, 8.f);
			g2d.fill(dot1);
			g2d.draw(dot1);
			//TODO: Fix the outline colours/fill colours of the end dots
			g2d.setColor(Color.CYAN);
			Ellipse2D.Double dot2 = new Ellipse2D.Double(p2.x - 4.f, p2.y - 4.f, 8.f, 8.f);
			g2d.fill(dot2);
			g2d.draw(dot2);
		} else if(active) {
			Rectangle2D.Double r1 = new Rectangle2D.Double(p1.x-2, p1.y-2, 6, 6);
			g2d.setColor(Color.CYAN);
			g2d.draw( r1);
			Rectangle2D.Double r2 = new Rectangle2D.Double(p2.x-2, p2.y-2, 6, 6);
			g2d.setColor(Color.CYAN);
			g2d.draw(r2);
		}
		
		/*
		 * In a Section Window, Crop Lines need to be drawn with icons to
		 * indicate what side of the fault has moved, similar to a standard
		 * geological crop map. To achieve this, draw these icons, rotated to
		 * match the Crop Line itself.
		 */
		/// PENDING: ALLOW CROPLINE ICONS TO BE SHOWN ALWAYS ON MAP WINDOWS AS WELL AS SECTIONS
		if (originalObject != null && originalObject instanceof Cropline) {
			Cropline cl = (Cropline)originalObject;
			if (cl.getSideAttribute() != SideAttribute.UNDEFINED) {
				// Need to draw an arrow to indicate the side moved.
				// First find the midpoint of the line
				double midX = (line.getX1()+line.getX2())/2;
				double midY = (line.getY1()+line.getY2())/2;
				// Icon ticks run diagonally, with dx = dy = iconLength, i.e. 5 pixels each way
				// from the midpoint.
				double iconLength = 5;
				
				Line2D.Double rightSideIcon = new Line2D.Double(midX, midY, midX+iconLength, midY+iconLength);
				Line2D.Double leftSideIcon = new Line2D.Double(midX, midY, midX-iconLength, midY-iconLength);
				
				// Now rotate the context so the line will match the angle of the fault
				AffineTransform origTrans = g2d.getTransform();		
				
				// Rotate the context rather than the icon itself
				double theta = 45.0;
				// theta cancels the 45 degree slope built into the icon segments, so the final
				// rotation follows lineAngle.
				double lineAngle = PointLineUtils.getLineAngleInDegrees(
						lineReal.getX2()-lineReal.getX1(), lineReal.getY2()-lineReal.getY1());
				// Rotating about the midpoint keeps the icons anchored on the line.
				g2d.rotate(Math.toRadians(lineAngle-theta), midX, midY);
				
				g2d.setStroke(new BasicStroke(1));
				
				// Draw the icon for each side that has moved
				if (cl.getSideAttribute() == SideAttribute.RIGHT || cl.getSideAttribute() == SideAttribute.BOTH) {
					g2d.draw( rightSideIcon);
				}
				if (cl.getSideAttribute() == SideAttribute.LEFT || cl.getSideAttribute() == SideAttribute.BOTH) {
					g2d.draw(leftSideIcon);
				}
				
				// Reset the stroke to the normal width
				g2d.setStroke(new BasicStroke(2));
				
				// Now reset the transform
				g2d.setTransform(origTrans);
				
			}
		}
	}	

	/**
	 * draw a line between two bng coordinates
	 * 
	 * @param prevXY
	 * @param currXY
	 */
	protected void drawCorrExtent(Graphics2D g2d, PointXY prevXY, PointXY currXY,
			MapScope scope, MapScaling scaling, boolean active,
			Color colour) {

		// convert the real world coordinates to scaled X,Y coordinates
		Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(
				prevXY, scope, scaling);
		Double p2 = PanelCoordinateTranslation.translateBNGToPanelXY(
				currXY, scope, scaling);

		// draw a line between the two points
		g2d.setColor(colour);
		// The line uses whatever stroke g2d currently holds; no stroke is set on g2d in this
		// method.
		Line2D line = new Line2D.Double(p1, p2);
		
		final float dash1[] = {1.0f,8.0f};
		final BasicStroke dashed =
		        new BasicStroke(4.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
		
		
		g2d.draw( line);

	}
	
	/*
	 * The coordinates that make up this object.
	 */
	public abstract List<? extends PointXY> getCoordinates();

	public abstract void setActive(boolean active);
	
	/**
	 * Set the activeness of a particular point 
	 * 
	 * @param xy
	 */
	public abstract void setActiveNode(PointXY xy);

	/**
	 * Get the active Node (within the line)
	 *  or returns null if no active point can be found.
	 * -> this is in World coordinates
	 * 
	 * @return
	 */
	public abstract PointXY getActiveNode();
	
	/**
	 * move the active point
	 */
	public abstract boolean moveActiveNode(int mousePositionX, int mousePositionY,
			boolean honourConstraints);

	/**
	 * add a node to the line segment
	 * 
	 * @param bngPos
	 * @param lineStyle
	 */
	public abstract void addNode(Point2D.Double bngPos, int lineStyle);

	/**
	 * delete a node from the line
	 * 
	 * @param mousePositionX
	 * @param mousePositionY
	 */
	public abstract void deleteNode(int mousePositionX, int mousePositionY);

	/*
	 * Insert a node into the line
	 */
	public abstract void insertNode(int mousePositionX, int mousePositionY);

	/**
	 * Check if the mouse is near a line object
	 * 
	 * @param mouseBNGPos
	 *            where the mouse is (image edit mode should be disallowed for
	 *            now)
	 *            
	 * @param wPos
	 *            wPos is what is returned i.e. the closest vertex(node) to the pointer, or the start node of the closest line segment
	 * 
	 * @return
	 */
	public abstract boolean checkIfLineSegmentWithinToleranceDistance(
			Double mouseBNGPos, double[] visibleExtent, WZVertex wPos);

	/**
	 * Check that the whole vertex is within the defined visible extents. This
	 * is used for data that is filtered but not automatically scoped
	 * 
	 * @param pt 
	 * @param visibleExtent
	 */
	public boolean isInScope(PointXY pt, double[] visibleExtent) {
		// A null extent means no filtering, so every point is in scope.
		if (visibleExtent == null) return true;
		
		// Only a 4-element extent is checked, and any other length accepts every point. The bounds
		// are inclusive, so a point exactly on an edge counts as in scope.
		if (visibleExtent.length == 4) {
			// scope has minX, maxX, minY, maxY
			if (pt.getX() < visibleExtent[0]
					|| pt.getX() > visibleExtent[1]
					|| pt.getY() < visibleExtent[2]
					|| pt.getY() > visibleExtent[3])
				// this point is outside the display range
				return false;
		}
		return true;
	}
	
	//Return the actual data object
	public abstract Object getDataObject();

	public Layerable getParentLayer() {
		return this.parentLayer;
	}

	/**
	 * The parent layer stays null until this is called.
	 */
	public void setParentLayer(Layerable parentLayer) {
		this.parentLayer = parentLayer;
	}
	
}
