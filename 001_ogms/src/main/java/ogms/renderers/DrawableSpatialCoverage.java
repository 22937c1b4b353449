/*
 * Renders a SpatialCoverage as filled polygons with holes, optionally overlaid with a texture, and
 * passes hit-testing on to per-polygon DrawableMapShape outlines. draw chooses the fill paint from
 * the coverage name and turns each compound polygon tree into one nested Path2D through
 * convertCoveragePolygonToDrawable. It then outlines in red any member that is the session's
 * selected object and draws every registered map shape on top. Scope, scaling and context are
 * taken from the controlling MapWindow at construction. The map of drawable shapes is filled only
 * through addMapShape, and the active and node methods hold no state.
 */
package ogms.renderers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.api.stratigraphy.RockCodeTexture;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.MapContext;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

public class DrawableSpatialCoverage extends MapObject {

	private SpatialCoverage sc;
	private MapScope scope;
	private MapScaling scaling;
	private MapContext context;
	private MapWindow controllingWindow;
	
	/**
	 * Pairs a polygon's panel path with its parent's path and its nesting level, so the tree can
	 * be merged bottom-up after sorting.
	 */
	class PolygonPath implements Comparable<PolygonPath> {
		
		Path2D.Double parentPath;
		Path2D.Double thePath;
		int levelNo;
		
		PolygonPath(Path2D.Double parent, Path2D.Double path, int level) {
			parentPath = parent;
			thePath = path;
			levelNo = level;
		}
		
		public String toString(){
			return new StringBuilder().append((parentPath == null ? "NULL" : parentPath.toString())).append(" : ")
					.append(thePath.toString()).append(" : ").append(levelNo).append("\n").toString();
		}
		
		/**
		 * Orders by levelNo descending, so entries at levels 0, 2 and 1 sort as 2, 1, 0.
		 */
		public int compareTo(PolygonPath otherPath){
			return ((levelNo - otherPath.levelNo) * -1);
		}
	}
	
	private boolean active = false;
	private PointXY activeNode = null;
	private Line2D.Double closestLineSegmentToMouseClick = null;
	
	/**
	 * Outline shapes keyed by compound polygon; the map stays null until addMapShape is first
	 * called.
	 */
	private Map<CompoundMapShapePolygon, DrawableMapShape> mapShapes = null;

	/**
	 * Texture for the coverage name, set in draw and read by convertCoveragePolygonToDrawable for
	 * the overlay fill.
	 */
	private RockCodeTexture tex = null;
	
	private static int pixelTolerance = 4;
	
	public DrawableSpatialCoverage(SpatialCoverage sc, MapWindow w) {
			this.sc = sc;
			scope = w.getScope();
			scaling = w.getScaling();
			context = w.getContext();
			controllingWindow = w;
	}
	
	/**
	 * If the spatialcoverage name has a texture different colours need to be used for the MapPolys that this represents.
	 */
	@Override
	public void draw(Graphics2D g2d, double[] visibleExtent) {		
		tex = null;
		
		g2d.setPaint(Color.LIGHT_GRAY);
		
		//Check for Colour - first resource colour, then rock colour
		if(SessionWorkspace.getLoadedMeshes() != null){
			// Takes the colour of the first loaded mesh whose coverage equals this one, then stops
			// searching.
			for(TriangleMesh eachTM : SessionWorkspace.getLoadedMeshes()){
				if(eachTM.getSpatialCoverage() != null){
					if(eachTM.getSpatialCoverage().equals(sc)){
						if(eachTM.getColour() != null) g2d.setPaint(eachTM.getColour());
						break;
					}
				}
			}
		}

		// The rock colour for the coverage name becomes the paint used by the polygon fills below.
		g2d.setPaint(SessionWorkspace.getRockColour(sc.getName()));
		tex = RockCodeLibrary.getTexture(sc.getName());
		
		//loop through compound polygons
		for(CompoundMapShapePolygon cmsp : sc.getCoveragePolygons()){
			
			convertCoveragePolygonToDrawable(cmsp, g2d);
			
			List<CompoundMapShapePolygon> listPolys = cmsp.getRecursivePolygonList();
			// The outer polygon is put at the front of the list so it is checked for selection
			// along with its nested polygons.
			listPolys.add(0, cmsp);
			
			for(CompoundMapShapePolygon eachPoly : listPolys){

				if(SessionWorkspace.getSelectedObject() != null  && SessionWorkspace.getSelectedObject().equals(eachPoly)){
					
					if(eachPoly.getPrimitivePolygon().getVertices() != null && eachPoly.getPrimitivePolygon().getVertices().size() > 0){

						Color prevColour = g2d.getColor();
						
						g2d.setPaint(Color.red);
						
						// The selection outline joins the vertices without closing the path.
						boolean begun = false;
						GeneralPath gp = new GeneralPath();
						for(PointXY eachXY : eachPoly.getPrimitivePolygon().getVertices()){
							Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, scope, scaling);
							if(!begun){
								begun = true;
								gp.moveTo(p.x, p.y);
							}else{
								gp.lineTo(p.x, p.y);
							}
						}
						
						g2d.draw(gp);
						
						// Restores the colour that was in use before the red outline.
						g2d.setColor(prevColour);
					}
				}
				
			}
			
		}
			
		Color colour = Color.BLACK;
		
		// Map shapes are drawn after all fills so their outlines sit on top; HashMap iteration
		// gives them no fixed order.
		if(mapShapes != null && mapShapes.size() > 0){
			Set<CompoundMapShapePolygon> keys = mapShapes.keySet();
			
			for(CompoundMapShapePolygon cmsp : keys){
				
				DrawableMapShape dms = mapShapes.get(cmsp);
				
				dms.draw(g2d, visibleExtent);
			}
		}
		
	}
	
	@Override
	public List<PointXY> getCoordinates() {
		// Returns null rather than a list, so callers must handle null.
		return null;
	}

	@Override
	public Object getDataObject() {
		return sc;
	}
	
	public SpatialCoverage getCoverage() {
		return sc;
	}	
	
	public void convertCoveragePolygonToDrawable(CompoundMapShapePolygon cmsp, Graphics2D g2d) {
		List<PolygonPath> pathList = new ArrayList<PolygonPath>();
		Path2D.Double thePathStore = null;
		
		pathList = convertCompoundPolygonRecursive(cmsp, null, pathList, g2d);

		// Deeper entries are merged first: with levels 2, 1 and 0, a level-2 path is appended into
		// its parent before that parent is appended to its own parent.
		Collections.sort(pathList);
		
		for (PolygonPath pp : pathList) {
			if(pp.parentPath != null){
				 // connect=false makes each appended ring start its own sub-path instead of being
				 // joined by a line to the parent's last point.
				 pp.parentPath.append(pp.thePath, false);
			}else{
				// The entry without a parent is the root passed in by this method, and all rings
				// end up merged into its path.
				thePathStore = pp.thePath;
			}
		}
		
		//paint polygon
		g2d.fill(thePathStore);
		
		if(tex != null){
			BufferedImage bi = tex.getTexture();
			if(bi != null){
				// Tiles are anchored at the panel origin with the image's own size, so the texture
				// repeats across the polygon over the colour fill.
				TexturePaint tp = new TexturePaint(bi, new Rectangle(0,0,bi.getWidth(),bi.getHeight()));
				
				java.awt.Paint basePaint = g2d.getPaint();
				g2d.setPaint(tp);
				g2d.fill(thePathStore);
				// Restores the base paint so the next compound polygon is filled in the rock
				// colour first.
				g2d.setPaint(basePaint);
			}
		}	
	}
		
	private List<PolygonPath> convertCompoundPolygonRecursive(CompoundMapShapePolygon cmsp, Path2D.Double pathOfParentPolygon, List<PolygonPath> polygonPathList, Graphics2D g2d) {
	
		//get vertices
		List<Point2D.Double> polygonLocalCoordVertices = translatePolygonCoords((List<PointXY>) cmsp.getPrimitivePolygon().getVertices());
			
		Path2D.Double pathOfPolygon = new Path2D.Double();
		PolygonPath polygonPath = null;
		
		// Requires at least one vertex; an empty vertex list makes get(0) throw.
		pathOfPolygon.moveTo(polygonLocalCoordVertices.get(0).getX(), polygonLocalCoordVertices.get(0).getY());
		
		// Add every remaining vertex to the path.
		for (int i = 1; i < polygonLocalCoordVertices.size(); i++) {
			pathOfPolygon.lineTo(polygonLocalCoordVertices.get(i).getX(), polygonLocalCoordVertices.get(i).getY());
			
		}

		// Only the root path gets even-odd winding, because inner rings are appended into it and
		// the root's rule decides how the merged path is filled.
		if(pathOfParentPolygon == null) pathOfPolygon.setWindingRule(Path2D.WIND_EVEN_ODD);
		
		// add the new pathOfPolygon to the path list
		polygonPath = new PolygonPath(pathOfParentPolygon, pathOfPolygon, cmsp.getLevelNo());
		polygonPathList.add(polygonPath);
		
		if (cmsp.hasInnerPolygons()) {

			// recursively work through polygons
			for (CompoundMapShapePolygon cPolygon : cmsp.getInnerPolygons()) {
				// The return value is not needed because each recursive call adds to the same
				// list.
				convertCompoundPolygonRecursive(cPolygon, pathOfPolygon, polygonPathList, g2d);
			}
		
		}
				
		return polygonPathList;
	
	}
	
	/**
	 * Convert the PointXYs that are the mapshape vertices into local coordinates for the panel
	 */
	private List<Point2D.Double> translatePolygonCoords(List<PointXY> BNGVertices) {
	
		List<Point2D.Double> localVertexList = new ArrayList<Point2D.Double>();
	
		for (PointXY theBNGPoint : BNGVertices) {
			localVertexList.add(PanelCoordinateTranslation.translateBNGToPanelXY(theBNGPoint, scope, scaling));
		}
	
		return localVertexList;
	}
	
	/**
	 * Holds no active state, so this call has no effect and getActiveNode always returns null.
	 */
	@Override
	public void setActive(boolean isActive) {
	}

	@Override
	public void setActiveNode(PointXY node) {
	}

	@Override
	public PointXY getActiveNode() {
		return null;
	}
	
	/**
	 * Stub - not yet implemented for DrawableSpatialCoverage
	 */
	@Override
	public boolean moveActiveNode(int mousePositionX, int mousePositionY, boolean honourConstraints) {
		return false;
	}

	/**
	 * Stub - not yet implemented for DrawableSpatialCoverage
	 */
	@Override
	public void addNode(Point2D.Double bngPos, int lineStyle) {
	}
	
	/**
	 * Stub - not yet implemented for DrawableSpatialCoverage
	 */
	@Override
	public void deleteNode(int mousePositionX, int mousePositionY) {
	}
	
	/**
	 * Stub - not yet implemented for DrawableSpatialCoverage
	 */
	@Override
	public void insertNode(int mousePositionX, int mousePositionY) {
	}
	
	@Override
	public boolean checkIfLineSegmentWithinToleranceDistance(Point2D.Double mousePos, double[] visibleExtent, WZVertex wPos) {
		CompoundMapShapePolygon cmsp;
		DrawableMapShape dms;
		
		// The map is null until addMapShape is first called, and then nothing can be hit. Returns
		// on the first map shape that reports a hit.
		if(getMapShapes() == null) return false;
		for(Iterator<CompoundMapShapePolygon> iter = getMapShapes().keySet().iterator(); iter.hasNext();){		
			cmsp = iter.next();
			dms = getMapShapes().get(cmsp);
					
			if(dms.checkIfLineSegmentWithinToleranceDistance(mousePos, visibleExtent,  wPos)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void addMapShape(CompoundMapShapePolygon cmsp){
		if(mapShapes == null) mapShapes = new HashMap<CompoundMapShapePolygon, DrawableMapShape>();
		// A polygon added a second time replaces its earlier DrawableMapShape.
		this.mapShapes.put(cmsp, new DrawableMapShape(cmsp.getPrimitivePolygon(), controllingWindow));
	}
	
	public Map<CompoundMapShapePolygon, DrawableMapShape> getMapShapes(){
		return this.mapShapes;
	}
}
