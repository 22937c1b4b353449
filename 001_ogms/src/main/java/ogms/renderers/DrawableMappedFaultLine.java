/*
 * Shows one mapped fault on the map panel and edits its coordinates in response to mouse actions.
 * draw converts each coordinate from map (BNG) position to panel position, gives each segment a
 * dash pattern from its starting node's category, and marks snapped nodes. The hit test stores the
 * panel segment nearest the cursor, and insertNode relies on it, so the test must run before an
 * insert. Moving, adding, inserting and deleting nodes change the fault's own coordinate list,
 * register the fault as modified and refresh the tree pane. Moving can also smooth neighbouring
 * nodes, break snaps to croplines or other faults, and snap a dragged end node onto a fault it
 * crosses.
 */
package ogms.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.MapContext;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.MappedFaultCoord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * This class allows the user to interact with MappedFaults on the map;
 * edits to the underlying data are registered as GeologicalObject
 * modifications.
 */
public class DrawableMappedFaultLine extends MapObject
{
	private MappedFault mappedFault;
	/**
	 * Reset after every drawn segment, so later segments and snap dots do not inherit a dash
	 * pattern.
	 */
	private BasicStroke originalLine = new BasicStroke(1.0f);
	private BasicStroke normalLine = new BasicStroke(2.0f);
	/**
	 * Dash patterns for categories 1 to 3 in draw; each array gives drawn and gap lengths in
	 * pixels, so shorter pairs give finer dots.
	 */
	private BasicStroke longDottedLine = new BasicStroke(2.0f,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] {
					8.0f, 10.0f }, 0.0f);
	private BasicStroke shortDottedLine = new BasicStroke(2.0f,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] {
					5.0f, 7.0f }, 0.0f);
	private BasicStroke veryShortDottedLine = new BasicStroke(2.0f,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] {
					2.5f, 5.0f }, 0.0f);
	private MapScope scope;
	private MapScaling scaling;
	/**
	 * True while this line is being edited; it is then drawn cyan instead of red, and clearing it
	 * also clears activeNode.
	 */
	private boolean active = false;
	/**
	 * The coordinate being edited. It is the same object held in the fault's list, so setting its
	 * position changes the fault directly.
	 */
	private PointXY activeNode = null;
	/**
	 * Panel-space segment from the last successful hit test, stored with its smaller-x end first;
	 * insertNode reads it to find where to insert.
	 */
	private Line2D.Double closestLineSegmentToMouseClick = null;
	private MapContext context;
	private Image metadataIcon;

	/** create a new DrawableMappedFaultLine */
	public DrawableMappedFaultLine(MappedFault mappedFault, MapScope scope,
			MapScaling scaling, MapContext context)
	{
		this.metadataIcon = ResourceLoader.getInstance().getImage("metanotes.gif"); 
		this.mappedFault = mappedFault;
		this.scope = scope;
		this.scaling = scaling;
		this.context = context;
	}

	/**
	 * draws the fault line segments, the metadata marker and any snap dots
	 */
	public void draw(Graphics2D g2d, double[] visibleExtent)
	{
		// Nothing is drawn for a fault with no coordinates. A single coordinate draws no segment
		// but can still show the metadata icon and a snap dot.
		if(mappedFault.getCoordinates() == null || mappedFault.getCoordinates().size() < 1)
			return;
		if(mappedFault.hasMetadataID() && SessionWorkspace.isMetadataLayerVisible())  
		{
			//draw link to metadata at the middle node
			int labelPos =  mappedFault.getCoordinates().size()/2;
			Point2D.Double pt = PanelCoordinateTranslation.translateBNGToPanelXY(mappedFault.getCoordinates().get(labelPos), scope, scaling);
			// The anchor sits 10 pixels left of and below the node. The icon is drawn a further 16
			// left and 3 up, and a black leader line joins the anchor to the node.
			int mx = (int)(pt.x - 10);
			int my = (int)(pt.y + 10);
			g2d.drawImage(metadataIcon, mx - 16, my - 3, null);
			g2d.setPaint(Color.BLACK); 
			Line2D.Double mLine = new Line2D.Double(mx, my, pt.x, pt.y);
			g2d.draw(mLine); 			
		}
		
		// Each segment is drawn when its second coordinate is reached, from previousXY to the
		// current one, so n coordinates give n-1 segments.
		MappedFaultCoord previousXY = null;
		for (PointXY eachXY : mappedFault.getCoordinates())
		{
			MappedFaultCoord mfc = (MappedFaultCoord)eachXY;

			if (previousXY != null)
			{
				Color colour = null;

				if (active) colour = Color.CYAN;
				else
					colour = Color.red;

				// The segment counts as selected when the workspace selection is this fault, or a
				// feature that contains it.
				boolean selected = false;
				if (SessionWorkspace.getSelectedObject() instanceof MappedFault)
				{
					MappedFault mf = (MappedFault) SessionWorkspace
							.getSelectedObject();
					if (mf.equals(mappedFault)) selected = true;
				}
				else if (mappedFault.hasFeatureID() && SessionWorkspace.getSelectedObject() instanceof Feature)
				{
					Feature f = (Feature)SessionWorkspace.getSelectedObject();
					selected = f.containsFeatureObject(mappedFault);
				}
				// the numeric category of the segment start selects the dash pattern
				if (previousXY.getNumericCategory() == 0) 
					g2d.setStroke(normalLine);
				else if (previousXY.getNumericCategory() == 1) 
					g2d.setStroke(longDottedLine);
				else if (previousXY.getNumericCategory() == 2) 
					g2d.setStroke(shortDottedLine);
				else if (previousXY.getNumericCategory() == 3) 
					g2d.setStroke(veryShortDottedLine);
				

				// Faults not at the surface pass a 0.5-wide stroke to drawLine as the alternative
				// stroke. A category other than 0 to 3 keeps whatever stroke was set before.
				Stroke altStroke = null;
				if (!mappedFault.isAtSurface()) altStroke = new BasicStroke(0.5f);
				drawLine(g2d, previousXY, eachXY, scope, scaling, active,
						selected, colour, mappedFault, false, altStroke);
				g2d.setStroke(originalLine);
			}
			// A dot is drawn after the segment that ends at its node, so it sits on top of that
			// segment; the first node's dot comes before any segment.
			if(mfc.isSnapped())
				drawSnapDot(g2d, mfc);
			previousXY = mfc;

		}

	}

	/**
	 * Dots appear only when the workspace shows map snaps. The default is a 12-pixel hollow red
	 * ring, and end nodes become 8-pixel filled dots. A node snapped to a cropline is an 8-pixel
	 * filled dot in the rock colour of the object it snaps to, or black if no colour is returned.
	 */
	private void drawSnapDot(Graphics2D g2d, MappedFaultCoord mfc)
	{
		if(!SessionWorkspace.isMapSnapsVisible())
			return;
		if(mfc.isSnapped())
		{
			Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(mfc, scope, scaling);
			Stroke origStroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(1.0f));
			double size = 12f;
			boolean fill = false;
			if(mappedFault.isFirstNode(mfc) || mappedFault.isLastNode(mfc))
			{
				size = 8f;
				fill = true;
			}
			Color c = null;				
			if(mfc.isSnappedToCropline())
			{
				c = SessionWorkspace.getRockColour(mfc.getSnappedObjectName());
				size = 8f;
				fill = true;
			}				
			else
			{
				c = Color.RED;
			}				
			// The ellipse is centred on the node: for size 8 at (100,50), its box runs from
			// (96,46) to (104,54).
			Ellipse2D.Double snapDot = new Ellipse2D.Double(p.x - (size /2), p.y - (size/2), size, size);
			
			if(snapDot != null )
			{
				if (c != null){
					g2d.setPaint(c);
				}
				else{
					g2d.setPaint(Color.BLACK);	
				}
				if(fill)
					g2d.fill(snapDot);
				//draw black border
				g2d.setPaint(Color.BLACK);
				g2d.draw(snapDot);
			}		
			// Gives the caller back the stroke it had.
			g2d.setStroke(origStroke);
		}	
	}

	public MappedFault getMappedFault()
	{
		return this.mappedFault;
	}

	/**
	 * Builds a new list holding the fault's coordinate objects, so callers can loop over it while
	 * the fault's own list changes. The coordinate objects themselves are shared, not copied.
	 */
	public List<PointXY> getCoordinates()
	{
		List<PointXY> coords = new ArrayList<PointXY>();
		for (PointXY eachXY : mappedFault.getCoordinates())
			coords.add(eachXY);
		return coords;
	}

	public void setActive(boolean b)
	{
		this.active = b;
		// Deactivating drops the active node, so a later move does nothing until a node is chosen
		// again.
		if (b == false) activeNode = null;
	}

	public boolean getActiveLine()
	{
		return this.active;
	}

	public void setActiveNode(PointXY xy)
	{
		this.activeNode = xy;
	}

	public PointXY getActiveNode()
	{
		return activeNode;
	}

	/**
	 * Returns true only when a dragged end node ends up snapped onto another fault. With
	 * honourConstraints set, a snapped node is refused with a warning; without it, the node's snap
	 * is broken first.
	 */
	public boolean moveActiveNode(int mousePositionX, int mousePositionY, boolean honourConstraints)
	{	
		if (activeNode == null) return false;
		
		MappedFaultCoord mfc = (MappedFaultCoord)activeNode;

		
		if(honourConstraints && mfc.isSnapped())
		{
			//popup - user needs to unsnap vertex before can move it.
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "A snapped node cannot be moved. Hold down Ctrl key and drag node to unsnap.", "Cannot move snapped node", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else if(!honourConstraints && mfc.isSnapped())
		{
			unSnap(mfc);			
		}
		
		
		// The fault is marked modified before any coordinate changes.
		ObjectModifier.firstGeogicalObjectMod(this.mappedFault);
		SessionWorkspace.refreshTreePane();

		Point2D.Double newBNGPos = PanelCoordinateTranslation
				.translatePanelXYToBNG(mousePositionX, mousePositionY, scope,
						scaling);

		// A copy of the old position is taken because activeNode is moved in place next; the delta
		// drives the smoothing below.
		PointXY oldVertex = new Coord(activeNode.getX(), activeNode.getY());
		double deltaW = newBNGPos.getX() - oldVertex.getX();
		double deltaZ = newBNGPos.getY() - oldVertex.getY();
		activeNode.setX(newBNGPos.x);
		activeNode.setY(newBNGPos.y);

		// do smoothing of the neighbouring nodes
		int vi = mappedFault.indexOfVertex(activeNode);
		int influence = SessionWorkspace.getSmoothingInfluence();

		// Neighbours on each side move by a shrinking share of the delta: the node k steps away
		// moves delta/(k+1). With influence 2 and a 10-unit drag, the nodes one and two steps away
		// move 5 and about 3.33. Each walk stops before an end node or a snapped node, leaving it
		// where it is, and stops after influence nodes.
		if (influence > 0)
		{

			// process from the start to the node before this vertex
			if (!mappedFault.isFirstNode(activeNode))
			{
				int affectedNodeCount = 0;
				for (int i = vi - 1; i >= 0; i--)
				{
					affectedNodeCount++;
					double ratioX = deltaW / (affectedNodeCount + 1);
					double ratioY = deltaZ / (affectedNodeCount + 1);

					MappedFaultCoord vrtx = (MappedFaultCoord)(this.mappedFault.getCoordinates().get(i));
					
					if (mappedFault.isFirstNode(vrtx) || vrtx.isSnapped()) break;

					vrtx.setX(vrtx.getX() + ratioX);
					vrtx.setY(vrtx.getY() + ratioY);

					if (affectedNodeCount >= influence) break;
				}
			}
			// now process from this vertex to the last node
			if (!mappedFault.isLastNode(activeNode))
			{
				int affectedNodeCount = 0;
				for (int i = vi + 1; i < mappedFault.getVertices().size(); i++)
				{
					affectedNodeCount++;
					double ratioX = deltaW / (affectedNodeCount + 1);
					double ratioY = deltaZ / (affectedNodeCount + 1);
					MappedFaultCoord vrtx = (MappedFaultCoord)(this.mappedFault.getCoordinates().get(i));

					if (mappedFault.isLastNode(vrtx) || vrtx.isSnapped()) break;

					vrtx.setX(vrtx.getX() + ratioX);
					vrtx.setY(vrtx.getY() + ratioY);

					if (affectedNodeCount >= influence) break;
				}
			}
		}
		// now do connector routine and return
		if(!mfc.isSnapped() && (mappedFault.isFirstNode(mfc) || mappedFault.isLastNode(mfc)))
		{
			return checkForFaultSnap(mfc);
		}
		return false;
	}

	/**
	 * Finds the partner as a coordinate flagged as snapped to a fault, on a cropline or on another
	 * mapped fault in the context, lying within 1e-10 of the node on both axes. Both sides lose
	 * their snap object and both owning objects are marked modified. The search goes on after a
	 * match, so every coincident partner is released.
	 */
	private void unSnap(MappedFaultCoord mfc)
	{
		if(mfc.isSnappedToCropline())
		{
			if(context.getCroplines() != null)
			{
				for(Cropline cl : context.getCroplines())
				{
					for(CroplineCoord cc : cl.getCoordinates())
					{
						if(cc.isSnappedToFault())
						{
							double deltaX = Math.abs((cc.getX()-mfc.getX()));
							double deltaY = Math.abs((cc.getY()-mfc.getY()));
							if(deltaX <0.0000000001 && deltaY < 0.0000000001)
							{
								mfc.setSnapObject(null);
								cc.setSnapObject(null);
								ObjectModifier.firstGeogicalObjectMod(mappedFault);
								ObjectModifier.firstGeogicalObjectMod(cl);
								SessionWorkspace.refreshTreePane();
							}
						}
					}
				}
			}
		}
		else if (mfc.isSnappedToFault())
		{
			if(context.getMappedFaults() != null)
			{
				for(MappedFault mf : context.getMappedFaults())
				{
					// Skipped by identity so the node never matches its own fault.
					if (mf == mappedFault) continue; //dont check myself
					
					for(PointXY p : mf.getCoordinates())
					{
						MappedFaultCoord mfp = (MappedFaultCoord)p;
						if(mfp.isSnappedToFault())
						{
							double deltaX = Math.abs((mfp.getX()-mfc.getX()));
							double deltaY = Math.abs((mfp.getY()-mfc.getY()));
							if(deltaX <0.0000000001 && deltaY < 0.0000000001)
							{
								mfc.setSnapObject(null);
								mfp.setSnapObject(null);
								System.out.println("about to set:"+mappedFault.getName() +" as mod");
								System.out.println("about to set:"+mf.getName() +" as mod");
								ObjectModifier.firstGeogicalObjectMod(mappedFault);
								ObjectModifier.firstGeogicalObjectMod(mf);
								SessionWorkspace.refreshTreePane();
							}
						}						
					}
				}
			}
		}
	}

	/**
	 * when an end node's segment crosses another visible mapped fault, moves
	 * the node onto the crossing point, snaps it and inserts a matching
	 * snapped node into the other fault
	 */
	private boolean checkForFaultSnap(MappedFaultCoord mfc)
	{
		// With fewer than three coordinates no snapping is tried, so both ends of a two-node fault
		// stay free.
		if (mappedFault.getCoordinates().size() < 3) return false;

		// The test segment runs from the dragged end node to its neighbour: index 1 for the first
		// node, or size-2 for the last.
		MappedFaultCoord lineEndVertex = null;
		if (mappedFault.isFirstNode(mfc))
			lineEndVertex = (MappedFaultCoord)mappedFault.getCoordinates().get(1);
		else if (mappedFault.isLastNode(mfc))
			lineEndVertex = (MappedFaultCoord)mappedFault.getCoordinates().get(mappedFault.getCoordinates().size()-2);
		
		Line2D.Double l1 = new Line2D.Double(new Point2D.Double(mfc.getX(), mfc.getY()), new Point2D.Double(lineEndVertex.getX(), lineEndVertex.getY()));
		// Only visible mapped faults other than this one are tested, segment by segment in list
		// order.
		for(GeologicalObject go : context.getVisibleGeologicalObjects())
		{
			if(!(go instanceof MappedFault)) continue;
			if(go == this.mappedFault) continue; //don't check myself!
			
			MappedFault mf = (MappedFault)go;
			for(int i = 1; i < mf.getCoordinates().size(); i++)
			{
				PointXY mfc1 = mf.getCoordinates().get(i-1);
				PointXY mfc2 = mf.getCoordinates().get(i); 
				Line2D.Double l2 =new Line2D.Double(new Point2D.Double(mfc1.getX(), mfc1.getY()), new Point2D.Double(mfc2.getX(), mfc2.getY()));
				// The first crossing segment ends the search. The method returns true if a point
				// was found and applied, and false otherwise.
				if(l1.intersectsLine(l2))
				{
					// The result starts at -1000000 on both axes. A coordinate not above -999999
					// is read as no intersection.
					Point2D.Double result = new Point2D.Double(-1000000.0,-1000000.0);
					boolean didIntersect = PointLineUtils.lineLineIntersect2D (l1, l2 , result);
					
					if(didIntersect && !(result.x < -999999.0))
					{
						// The crossing point is recomputed on the other fault's segment from its x
						// value before it is used.
						result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l2, result.x);
						if(result != null && result.getX() > -999999.0  && result.getY() > -999999.0)
						{
							mfc.setX(result.getX());
							mfc.setY(result.getY());
							VertexSnapper.snapToFault(mfc);
													
							// A matching snapped coordinate goes in at index i, between the ends
							// of the crossed segment, so both faults share the point.
							MappedFaultCoord mfcNew = new MappedFaultCoord(result.getX(), result.getY());	
							VertexSnapper.snapToFault(mfcNew);
						
							mf.insertCoord(i, mfcNew);
							ObjectModifier.firstGeogicalObjectMod(mf);
							SessionWorkspace.refreshTreePane();
							return true;
						}
					}
					return false;
				}
			}
		}
		return false; 		
	}

	public void addNode(Point2D.Double bngPos, int lineStyle)
	{
		// The new coordinate is appended at the end. lineStyle becomes its category, which draw
		// uses for the dash of the segment that starts there.
		MappedFaultCoord coord = new MappedFaultCoord(bngPos.getX(), bngPos.getY());
		coord.setNumericCategory(lineStyle);
		this.mappedFault.addCoordinate(coord);
		ObjectModifier.firstGeogicalObjectMod(mappedFault);
		SessionWorkspace.refreshTreePane();
	}

	/**
	 * delete a node on a mappedFault
	 */
	public void deleteNode(int mousePositionX, int mousePositionY)
	{
		// Any snap partner is released before the node leaves the list; the mouse arguments are
		// not used.
		MappedFaultCoord mfc = (MappedFaultCoord)activeNode;
		unSnap(mfc);
		
		mappedFault.getCoordinates().remove(this.activeNode);
		ObjectModifier.firstGeogicalObjectMod(mappedFault);
		SessionWorkspace.refreshTreePane();
	}

	/**
	 * insert a node into this mapped fault
	 */
	public void insertNode(int mousePositionX, int mousePositionY)
	{
		// The target segment is found by comparing the panel x values of its ends, in either
		// order, with closestLineSegmentToMouseClick. The new coordinate goes in at index i, just
		// before that segment's second coordinate. If no segment matches, nothing is inserted.
		Point2D.Double bngPos = new Point2D.Double();
		bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
				mousePositionX, mousePositionY, scope, scaling);
		int i = 0;
		PointXY previousBNG = null;
		for (PointXY eachXY : mappedFault.getCoordinates())
		{
			Point2D.Double prevP1 = null;
			Point2D.Double currP1 = PanelCoordinateTranslation
					.translateBNGToPanelXY(eachXY, scope, scaling);

			if (previousBNG != null) prevP1 = PanelCoordinateTranslation
					.translateBNGToPanelXY(previousBNG, scope, scaling);

			if (previousBNG != null
					&& ((prevP1.x == closestLineSegmentToMouseClick.x1 && currP1.x == closestLineSegmentToMouseClick.x2) || (prevP1.x == closestLineSegmentToMouseClick.x2 && currP1.x == closestLineSegmentToMouseClick.x1)))
			{
				mappedFault.insertCoord(i, new MappedFaultCoord(bngPos.x, bngPos.y));
				ObjectModifier.firstGeogicalObjectMod(mappedFault);
				SessionWorkspace.refreshTreePane();
				break;
			}
			previousBNG = eachXY;
			i++;
		}
		ObjectModifier.firstGeogicalObjectMod(mappedFault);
		SessionWorkspace.refreshTreePane();
	}

	/**
	 * Test if the panel position lies within tolerance of a visible segment;
	 * records that segment and the distance along the line
	 */
	public boolean checkIfLineSegmentWithinToleranceDistance(
			Point2D.Double p3, double[] visibleExtent, WZVertex wPos)
	{
		List<PointXY> coords = this.getCoordinates();
		// The tolerance is 5 panel pixels from the segment.
		double projectionTolerance = 5;
		double xyTolerance = projectionTolerance;

		double cumulativeDistance = 0;
		
		// cumulativeDistance sums the lengths of the in-scope segments before the hit. A segment
		// with either end outside visibleExtent is skipped and adds nothing.
		for (int i = 1; i < coords.size(); i++)
		{
			PointXY bngP1 = coords.get(i - 1);
			PointXY bngP2 = coords.get(i);
			
			boolean _aInScope = isInScope(bngP1, visibleExtent);
			boolean _bInScope = isInScope(bngP2, visibleExtent);
			if (!_aInScope || !_bInScope) continue;			
			
			Point2D.Double p1 = PanelCoordinateTranslation
					.translateBNGToPanelXY(bngP1, scope, scaling);
			Point2D.Double p2 = PanelCoordinateTranslation
					.translateBNGToPanelXY(bngP2, scope, scaling);

			double distToLine = PointLineUtils
					.shortestDistanceBetweenPointAndLineSegment(p1, p2, p3);


			// A distance of -1 or below never counts as a hit.
			if (distToLine > -1 && distToLine < xyTolerance)
			{
				// The position along the line is measured in map units. The click goes back to map
				// coordinates and is projected onto the segment, and its distance from the
				// segment's start is added. With earlier segments of 100 and 50 and a hit 30 along
				// the third, wPos gets 180.
				Point2D.Double nearPointBNG = PanelCoordinateTranslation
						.translatePanelXYToBNG(p3.getX(), p3.getY(), scope,
								scaling);
				Point2D.Double nearestPoint = PointLineUtils.nearestPointOnLine(
						new Point2D.Double(bngP1.getX(), bngP1.getY()),
						new Point2D.Double(bngP2.getX(), bngP2.getY()),
						nearPointBNG, true);

				double deltaX = nearestPoint.getX() - bngP1.getX();
				double deltaY = nearestPoint.getY() - bngP1.getY();

				double offset = Math.sqrt((deltaX * deltaX)
						+ (deltaY * deltaY));
				cumulativeDistance += offset;

				if (distToLine > xyTolerance) continue;
				// closest line segment to mouse click on current line:
				else if (distToLine >= 0)
				{
					// Stored with the smaller panel x first.
					if (p1.x <= p2.x)
						closestLineSegmentToMouseClick = new Line2D.Double(p1,
								p2);
					else
						closestLineSegmentToMouseClick = new Line2D.Double(p2,
								p1);
				}
				if (wPos != null) wPos.setW(cumulativeDistance);

				return true;
			}
			cumulativeDistance += PointLineUtils.detectDistanceBetweenPoints2D(
					new Point2D.Double(bngP1.getX(), bngP1.getY()),
					new Point2D.Double(bngP2.getX(), bngP2.getY()));

		}
		return false;
	}

	public Object getDataObject()
	{
		// Hands back the wrapped fault itself.
		return this.mappedFault;
	}

}
