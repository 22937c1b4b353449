/*
 * Renders a ShapeGroup onto a map panel and hit-tests mouse clicks against its outlines. draw
 * walks the group's geometries and converts each vertex from model coordinates to panel pixels
 * through PanelCoordinateTranslation, using the shared scope and scaling. It paints
 * multi-polygons, plain shapes and points in colours chosen from selection state, rock codes or a
 * named attribute. The two tolerance methods walk consecutive vertex pairs that lie inside the
 * visible extent and compare the click in pixel space. On a hit they report, through the WZVertex,
 * the distance along the outline in model units. Node editing methods are empty or return false,
 * and the active flag only affects colouring.
 */
package ogms.renderers;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GraphicObjectSettings;
import ogms.uicomponents.MapContext;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.MultiMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class DrawableShapeGroup extends MapObject {
    
	private ShapeGroup sg;
	private MapScope scope;
	private MapScaling scaling;
	private MapContext context;
	/**
	 * When true, every polygon or shape not in the group's selected set is drawn red by draw;
	 * setActive(false) also clears activeNode.
	 */
	private boolean active = false;
	private PointXY activeNode = null;
	/**
	 * Panel-space segment found by the last successful tolerance check, stored with its left-hand
	 * end first; both tolerance methods write it.
	 */
	private Line2D.Double closestLineSegmentToMouseClick = null;
	/**
	 * Half the side, in pixels, of the box around each point marker, so a marker is a circle 8
	 * pixels across.
	 */
	private static int pixelTolerance = 4;
	
	public DrawableShapeGroup(ShapeGroup sg, MapScope scope, MapScaling scaling, MapContext context) {
		this.sg = sg;
		this.scope = scope;
		this.scaling = scaling;
		this.context = context;	
	}

	@Override
	public void draw(Graphics2D g2d, double[] visibleExtent) {
		Color colour = Color.BLACK;
		GraphicObjectSettings settings = context.getMapObjectSettings(getDataObject());
		if(settings.getCoverage()){
			float opacity = .5f;
			// Opacity is one minus the configured transparency, so a transparency of 0.3 gives 0.7
			// alpha; this composite applies to every geometry until the reset after the loop.
			opacity = 1.0f - (float)settings.getTransparency();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		
		for(GenericGeometry gg : sg.getGenericGeometry()){
			boolean drawShapes = false;
		
			// only draw shapes marked as visible
			if(sg.getVisibleShapes() != null && sg.getVisibleShapes().contains(gg)) drawShapes = true;
						
			if(drawShapes){
									
				if(gg instanceof MultiMapShapePolygon){
					
					// One path collects every ring of the multi-polygon, and even-odd winding
					// makes a ring lying inside another render as a hole rather than being filled
					// twice.
					GeneralPath gp = new GeneralPath();
					gp.setWindingRule(GeneralPath.WIND_EVEN_ODD);
					
					MultiMapShapePolygon multiPoly = (MultiMapShapePolygon)gg;
					if(multiPoly.getPolygons() != null && multiPoly.getPolygons().size() > 0){
			
						for(MapShapePolygon msp : multiPoly.getPolygons()){
							
							if(msp.getVertices() != null && msp.getVertices().size() > 0 ){
								
								// Members of the group's selected set are drawn black. Otherwise
								// red is used when this object is active or when the session's
								// selected object is this polygon, and the rock colour is used in
								// all other cases.
								if(sg.getSelectedShapes().contains(gg)){
									colour = Color.BLACK;
								}else{
									// A selected or active shape is highlighted in red
									if(!active && ((SessionWorkspace.getSelectedObject() == null) || (SessionWorkspace.getSelectedObject() != null && !SessionWorkspace.getSelectedObject().equals(msp)))){
										
											//paint the shape using its rock colour
										if(msp.getRockCode() != null) colour = SessionWorkspace.getRockColour(msp.getRockCode());
									}else{
										colour = Color.RED;
									}
								}
								
								g2d.setColor(colour);
								
								// The first vertex starts a new sub-path with moveTo and later
								// vertices extend it; closePath then joins the last vertex back to
								// the first, so each ring is a closed outline within the shared
								// path.
								boolean begun = false;
								for(PointXY eachXY : msp.getVertices()){
									Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, scope, scaling);
									if(!begun){
										begun = true;
										gp.moveTo(p.x, p.y);
									}else{
										gp.lineTo(p.x, p.y);
									}
								}	
								gp.closePath();
							}
						}
						
						// With filling on, the rings are filled in the chosen colour and then
						// outlined in dark grey; otherwise only the outline is drawn, in the
						// chosen colour.
						if(sg.getFillShapes()){
							g2d.fill(gp);
							g2d.setColor(Color.DARK_GRAY);
							g2d.draw(gp);
						}else{
							g2d.draw(gp);
						}
						gp.closePath();
					}
				}else if(gg instanceof MapShape){
					
					System.out.println("drawing mapshape");
					
					// A MapShape is drawn as an open line: its vertices are joined, but the path
					// is not closed before drawing and is never filled.
					GeneralPath gp = new GeneralPath();
					gp.setWindingRule(GeneralPath.WIND_EVEN_ODD);
					
					MapShape ms = (MapShape)gg;
					if(ms.getVertices() != null && ms.getVertices().size() > 0 ){				
						
						if(sg.getSelectedShapes().contains(gg)){
							colour = Color.BLACK;
						}else{
							// A selected or active shape is highlighted in red
							if(!active && ((SessionWorkspace.getSelectedObject() == null) || (SessionWorkspace.getSelectedObject() != null && !SessionWorkspace.getSelectedObject().equals(ms)))){
								
									//paint the shape using its rock colour
								if(ms.getRockCode() != null) colour = SessionWorkspace.getRockColour(ms.getRockCode());
							}else{
								colour = Color.RED;
							}
						}
						
						g2d.setColor(colour);
						
						boolean begun = false;
						for(PointXY eachXY : ms.getVertices()){
							Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, scope, scaling);
							if(!begun){
								begun = true;
								gp.moveTo(p.x, p.y);
							}else{
								gp.lineTo(p.x, p.y);
							}
						}
					}	
					
					// Runs even when the shape has no vertices; in that case the empty path paints
					// nothing.
					g2d.draw(gp);
					gp.closePath();
				}else if(gg instanceof MapPoint){				
					
					MapPoint mp = (MapPoint)gg;
					
					// Point colour comes from the named auxiliary attribute, looked up as a rock
					// code. With no attribute name set the point is grey, and a missing attribute
					// or value keeps whatever colour was last set.
					if(sg.getColourFieldAttributeName() != null){
						AuxiliaryAttribute colourAtt = ((MapPoint)gg).getAuxiliaryAttributes().getAuxiliaryAttribute(sg.getColourFieldAttributeName());
						if(colourAtt != null && colourAtt.getValue() != null){
							colour = SessionWorkspace.getRockColour(colourAtt.getValue());
						}
					}else{
						colour = Color.gray;
					}
					
					g2d.setColor(colour);
					
					Coord xy = new Coord(mp.getX(),mp.getY());
					Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(xy, scope, scaling);
					
					// The marker is centred on the translated point: a point at panel (50, 30)
					// gets a bounding box starting at (46, 26) that is 8 by 8 pixels.
					Ellipse2D.Double endDot = new Ellipse2D.Double(
							p.getX() - pixelTolerance,
							p.getY() - pixelTolerance,
							pixelTolerance * 2,
							pixelTolerance * 2);
					
					// The marker is filled in the point colour and then outlined in black.
					g2d.fill(endDot);
					g2d.setPaint(Color.BLACK);	
					
					g2d.draw(endDot);			
				}
			}
		}	
		//reset 
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
	}

	@Override
	public List<PointXY> getCoordinates() {
		// Collects vertices only from MultiMapShapePolygon geometries, flattening every ring of
		// every polygon into one ordered list; MapShape and MapPoint geometries add nothing.
		List<PointXY> coords = new ArrayList<PointXY>();
		for(GenericGeometry gg : sg.getGenericGeometry()){
			
			if(gg instanceof MultiMapShapePolygon){
				MultiMapShapePolygon multiPoly = (MultiMapShapePolygon)gg;		
	
				for(MapShapePolygon msp : multiPoly.getPolygons()){
					
					for(PointXY eachXY : msp.getVertices()){
						
						coords.add(eachXY);
					}
				}
			}
		}
		
		return coords;
	}

	@Override
	public void setActive(boolean isActive) {
		active = isActive;
		if (!isActive) {
			activeNode = null;
		}
	}

	@Override
	public void setActiveNode(PointXY node) {
		activeNode = node;
	}

	@Override
	public PointXY getActiveNode() {
		return activeNode;
	}
	
	/**
	 * Stub - not yet implemented for DrawableShapeGroups
	 */
	@Override
	public boolean moveActiveNode(int mousePositionX, int mousePositionY, boolean honourConstraints) {
		return false;
	}

	/**
	 * Stub - not yet implemented for DrawableShapeGroups
	 */
	@Override
	public void addNode(Point2D.Double bngPos, int lineStyle) {
	}
	
	/**
	 * Stub - not yet implemented for DrawableShapeGroups
	 */
	@Override
	public void deleteNode(int mousePositionX, int mousePositionY) {
	}
	
	/**
	 * Stub - not yet implemented for DrawableShapeGroups
	 */
	@Override
	public void insertNode(int mousePositionX, int mousePositionY) {
	}
	
	@Override
	public boolean checkIfLineSegmentWithinToleranceDistance(Point2D.Double mousePos, double[] visibleExtent, WZVertex wPos) {
	    // Segments are formed from consecutive entries of getCoordinates, so the rings of all
	    // multi-polygons in the group are tested as one continuous chain.
	    List<PointXY> coords = getCoordinates();
	    // Tolerance is in panel pixels: a segment counts as hit when the click is less than 5
	    // pixels from it.
	    double projectionTolerance = 5.0;
	    double xyTolerance = projectionTolerance;
	    
	    // Running length in model units along the chain, up to the start of the segment being
	    // tested.
	    double cumulativeDistance = 0.0;
	    
	    for (int i=1; i < coords.size(); i++) {
		PointXY bngP1 = coords.get(i - 1);
		PointXY bngP2 = coords.get(i);		
		
		boolean aInScope = isInScope(bngP1, visibleExtent);
		boolean bInScope = isInScope(bngP2, visibleExtent);
		
		// A segment is tested only when both endpoints are in the visible extent; a segment with
		// an endpoint outside is skipped and its length is not added to cumulativeDistance.
		if (aInScope && bInScope) {
		
		    // Convert from model space to panel space.
		    Point2D.Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(bngP1, scope, scaling);
		    Point2D.Double p2 = PanelCoordinateTranslation.translateBNGToPanelXY(bngP2, scope, scaling);

		    // See how far away the line segment is from the point at which the
		    // mouse was clicked.
		    double distToLine = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(p1, p2, mousePos);

		    // Test if the shortest distance to this line segment is
		    // within tolerance.
		    if ((distToLine > -1.0) && (distToLine < xyTolerance)) {
		        // Work out w value for this point in model space.
		        Point2D.Double nearPointBNG = PanelCoordinateTranslation.translatePanelXYToBNG(mousePos.getX(), mousePos.getY(),
		                        scope, scaling);
		        // The click is converted back to model coordinates and projected onto the segment,
		        // so the offset is measured in model units from the segment's first vertex.
		        Point2D.Double nearestPoint = PointLineUtils.nearestPointOnLine(new Point2D.Double(bngP1.getX(), bngP1.getY()), new Point2D.Double(bngP2.getX(), bngP2.getY()),
		                        nearPointBNG, true);
		        double deltaX = nearestPoint.getX() - bngP1.getX();
                        double deltaY = nearestPoint.getY() - bngP1.getY();
                        double offset = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                        // For vertices (0,0), (100,0) and (100,50) with a click near (100,20), the
                        // first segment misses and adds 100; the second hits with an offset of 20,
                        // giving w = 120.
                        cumulativeDistance += offset;

		        // Set the highlighted line segment so we can easily see what
		        // the user clicked on.
		        if (!(distToLine > xyTolerance) && distToLine > 0.0) {
		            // The segment is stored with the smaller panel x first, whatever the vertex
		            // order.
		            if (p1.x <= p2.x) {
		                closestLineSegmentToMouseClick = new Line2D.Double(p1,
		                                p2);
		            }
		            else {
		                closestLineSegmentToMouseClick = new Line2D.Double(p2,
		                                p1);
		            }
		        }
		        // wPos is optional; when it is null the hit is still reported, but no distance is
		        // passed back.
		        if (wPos != null) {
		            wPos.setW(cumulativeDistance);
                        }
	
		        return true;
			
		    }
	
		    // A segment that is in view but missed adds its full model length before the next
		    // segment is tested.
		    cumulativeDistance += PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(bngP1.getX(), bngP1.getY()), new Point2D.Double(bngP2.getX(), bngP2.getY()));
	
		}
	
	    }
	    
	    return false;
	}
	
	/**
	 * Returns the first object (not all) it finds that is within tolerance of the mouse
	 */
	public GenericGeometry returnAnyObjectWithinToleranceDistance(Point2D.Double mousePos, double[] visibleExtent, WZVertex wPos) {
	    // Reads the group through getDataObject, which returns the same ShapeGroup held in the
	    // field.
	    ShapeGroup sg = (ShapeGroup)getDataObject();
	    
	    List<PointXY> coords = null;
	    
	    // Each geometry forms its own chain here, so cumulativeDistance restarts at zero for each
	    // geometry and no segment spans two geometries; the rings of one multi-polygon are still
	    // joined in order.
	    for(GenericGeometry gg : sg.getGenericGeometry()){

		    // each geometry is tested against its own vertices only
		    coords = null;

		    if(gg instanceof MultiMapShapePolygon){
			MultiMapShapePolygon multiPoly = (MultiMapShapePolygon)gg;
			
			if(multiPoly.getPolygons() != null && multiPoly.getPolygons().size() > 0){
			    
			    for(MapShape ms : multiPoly.getPolygons()){
				if(ms.getVertices() != null && ms.getVertices().size() > 0) {
				    if(coords == null) coords = new ArrayList<PointXY>();
				    coords.addAll(ms.getVertices());
				}
			    }
			}
		    }
		    else if(gg instanceof MapShape) {
			    MapShape ms = (MapShape)gg;
			    if(ms.getVertices() != null && ms.getVertices().size() > 0) {
				// Uses the list returned by getVertices as it is, without building a new list.
				coords = (List<PointXY>)((MapShape)gg).getVertices();
			    }				
		    }	    
		    
		    // MapPoints and geometries with no vertices are skipped, so a point can never be
		    // returned.
		    if (coords == null || coords.size() == 0) continue;
		    
		    double projectionTolerance = 5.0;
		    double xyTolerance = projectionTolerance;
		    
		    double cumulativeDistance = 0.0;
		    
		    for (int i=1; i < coords.size(); i++) {
			PointXY bngP1 = coords.get(i - 1);
			PointXY bngP2 = coords.get(i);		
			
			boolean aInScope = isInScope(bngP1, visibleExtent);
			boolean bInScope = isInScope(bngP2, visibleExtent);
			
			if (aInScope && bInScope) {
			
			    // Convert from model space to panel space.
			    Point2D.Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(bngP1, scope, scaling);
			    Point2D.Double p2 = PanelCoordinateTranslation.translateBNGToPanelXY(bngP2, scope, scaling);
			    
			    // See how far away the line segment is from the point at which the
			    // mouse was clicked.
			    double distToLine = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(p1, p2, mousePos);

			    // Test if the shortest distance to this line segment is
			    // within tolerance.
			    if ((distToLine > -1.0) && (distToLine < xyTolerance)) {
				// Work out w value for this point in model space.
				Point2D.Double nearPointBNG = PanelCoordinateTranslation.translatePanelXYToBNG(mousePos.getX(), mousePos.getY(),
						scope, scaling);
				Point2D.Double nearestPoint = PointLineUtils.nearestPointOnLine(new Point2D.Double(bngP1.getX(), bngP1.getY()), new Point2D.Double(bngP2.getX(), bngP2.getY()),
						nearPointBNG, true);
				double deltaX = nearestPoint.getX() - bngP1.getX();
                                double deltaY = nearestPoint.getY() - bngP1.getY();
                                double offset = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                                cumulativeDistance += offset;

                                // Set the highlighted line segment so we can easily see what
                                // the user clicked on.
                                if (!(distToLine > xyTolerance) && distToLine > 0.0) {
                                    if (p1.x <= p2.x) {
                                        closestLineSegmentToMouseClick = new Line2D.Double(p1,
                                                        p2);
                                    }
                                    else {
                                        closestLineSegmentToMouseClick = new Line2D.Double(p2,
                                                        p1);
                                    }
                                }
                                if (wPos != null) {
                                    wPos.setW(cumulativeDistance);
                                }
			
                                // Returns the first geometry, in group order, that has a hit
                                // segment, so where outlines overlap the earlier geometry wins.
                                return gg;
		    
			    }
			    
			    cumulativeDistance += PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(bngP1.getX(), bngP1.getY()), new Point2D.Double(bngP2.getX(), bngP2.getY()));
			
			}
			
		    }
	    }

	    // No segment of any geometry was within tolerance.
	    return null;
	}	
	
	@Override
	public Object getDataObject() {
		return sg;
	}
	
	public ShapeGroup getShape() {
		return sg;
	}

}
