package ogms.renderers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Point2D.Double;
import java.util.ArrayList;
import java.util.List;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GraphicObjectSettings;
import ogms.uicomponents.MapContext;
import ogms.uicomponents.MapWindow;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Polygon3D;
import uk.ac.draviren.squirrel.api.geometry.Triangle3d;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.TriangleUtils;

/**
 * Renders a TriangleMesh in plan view, in this order: triangle edges, boundary polygons,
 * intersection dots, spatial coverage, then contours. Later layers paint over earlier ones. The
 * node-editing methods do nothing.
 */
public class DrawableTriangleMesh extends MapObject {

	private TriangleMesh tin;
	private MapScope scope;
	private MapScaling scaling;
	private MapContext context;
	private MapWindow controllingWindow;

	private DrawableSpatialCoverage drawableSC = null;
	
	/**
	 * Construct from a TriangleMesh and a MapWindow
	 * 
	 * @param tin
	 * @param w
	 */
	public DrawableTriangleMesh(TriangleMesh tin, MapWindow w) {
		// Scope, scaling and context are captured once from the window, and every coordinate
		// translation in draw uses these stored references.
		this.tin = tin;
		this.scope = w.getScope();
		this.scaling = w.getScaling();
		this.context = w.getContext();
		this.controllingWindow = w;
	
		// Must run after tin is assigned, because it reads the spatial coverage through getMesh().
		createDrawableSpatialCoverage();
	}

	/**
	 * Draw the triangles, boundary polygons, intersection points, spatial
	 * coverage and contours of the mesh
	 * 
	 * @param g2d
	 * @param visibleExtent
	 */
	public void draw(Graphics2D g2d, 
			double[]visibleExtent) {
		
		g2d.setPaint(Color.gray);
		// Settings are looked up on every draw, so visibility toggles take effect on the next
		// repaint.
		GraphicObjectSettings settings = context.getMapObjectSettings(getDataObject());
		
		//Draw the individual Triangles
		//=============================
		g2d.setPaint(Color.BLACK);
		g2d.setStroke(new BasicStroke(1));
		if (settings.trianglesVisible()) {
			for (Triangle3d tri : ((TriangleMesh) getDataObject()).getTriangles()) {
				// reference the vertices that make up the triangle
				try {
					// Any exception from a vertex lookup or translation is caught per triangle, so
					// one bad triangle is logged with its indices and the others still draw.
					Vertex3d v1 = ((TriangleMesh) getDataObject()).getVertex(tri.getV1());
					Vertex3d v2 = ((TriangleMesh) getDataObject()).getVertex(tri.getV2());
					Vertex3d v3 = ((TriangleMesh) getDataObject()).getVertex(tri.getV3());
					
					// Only X and Y are used; Z plays no part in the plan view.
					Coord c1 = new Coord(v1.getX(), v1.getY());
					Coord c2 = new Coord(v2.getX(), v2.getY());
					Coord c3 = new Coord(v3.getX(), v3.getY());
					
					// Convert in Panel XY
					Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(c1, scope, scaling);
					Double p2 = PanelCoordinateTranslation.translateBNGToPanelXY(c2, scope, scaling);
					Double p3 = PanelCoordinateTranslation.translateBNGToPanelXY(c3, scope, scaling);
					
					// Construct GeneralPath triangle
					GeneralPath gpTri = new GeneralPath();
					gpTri.moveTo(p1.x, p1.y);
					gpTri.lineTo(p2.x, p2.y);
					gpTri.lineTo(p3.x, p3.y);
					// Closing the path draws the third edge, from p3 back to p1.
					gpTri.closePath();// join last point with first point
					
					// This paint replaces the BLACK set before the loop, so triangle edges come
					// out light grey.
					g2d.setPaint(Color.LIGHT_GRAY);
					
					// draw triangle
					g2d.draw(gpTri);
				} catch (Exception eTriangle) {
					eTriangle.printStackTrace();
					System.out.println("Triangle Indices:"+tri.getV1()+" "+tri.getV2()+" "+tri.getV3());
				}
			}
		}
		
		//Draw the mesh boundary polygons
		//===============================
		
		if (!SessionWorkspace.isTriangleMeshThreadLoading()) {
			// Boundary polygons are skipped entirely while a triangle mesh loading thread is
			// running.
			if (((TriangleMesh) getDataObject()).boundaryPolygonsExist()) {
				//This is replaced by code to draw Spatial Coverage, but leaving this code in for clarity right now
				System.out.println("Drawing mesh boundary polygons here BUT this code needs removing, and the Spatial Coverage code used only");
				for (Polygon3D poly : ((TriangleMesh) getDataObject()).getBoundaryPolygons()) {
					GeneralPath gp = new GeneralPath();
					// The first vertex starts the path and each later one adds an edge. A polygon
					// with no vertices gives an empty path.
					boolean started = false;
					for (Vertex3d v : poly.getVertices()) {
						Coord c = new Coord(v.getX(), v.getY());
		                
						// Convert in Panel XY
		    			Double p1 = PanelCoordinateTranslation.translateBNGToPanelXY(
		    					c, scope, scaling);
		    			if (started) {
		    				gp.lineTo(p1.x, p1.y);	
		    			} else {
		    				started = true;
		    				gp.moveTo(p1.x, p1.y);
		    			}
					}
					g2d.setPaint(Color.BLUE);
					g2d.setStroke(new BasicStroke(2));
					gp.closePath();
					g2d.draw(gp);
					
				}
	             
			}
		}
		    		
		g2d.setPaint(Color.BLACK);
		// TriangleUtils.TMP_Intersects is a static list, and every point in it is drawn here with
		// no filtering by this mesh.
		for (Point2D.Double ip : TriangleUtils.TMP_Intersects) {
			PointXY pxy = new Coord(ip.getX(), ip.getY());
			Double point = PanelCoordinateTranslation.translateBNGToPanelXY(
					pxy, scope, scaling);
			 
			// A 6 pixel dot centred on the point, offset by half its diameter (3).
			Ellipse2D.Double ipDot = new Ellipse2D.Double(point.getX() - 3,
					point.getY() - 3, 6, 6);
			g2d.fill(ipDot);
			
		}
		
		if (settings.getCoverage()) {
			//Use the DrawableSpatialCoverage object
			if (drawableSC != null) {
				
				//Control the line colour/transparency of the SpatialCoverage here...
				float opacity = 0.5f;
				// Opacity is the complement of transparency; a transparency of 0.25 gives an alpha
				// of 0.75 for everything drawableSC draws.
				opacity = 1 - (float) settings.getTransparency();
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
						
				drawableSC.draw(g2d, visibleExtent);
				
				// Full opacity is restored so contours and later drawing on this g2d are not
				// faded.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			}
			
		}
		if (settings.contoursVisible()) {
			List<Contour> testContours = new ArrayList<Contour>();
			testContours = this.getMesh().getContourMap().getContours();
			double zRange = getMesh().getZRange();
			if (testContours != null) {
				for (Contour c : testContours) {
					double elevation = c.getElevation();
					double deltaZ = elevation - getMesh().getMinZ();
					// The ratio places the elevation within zRange above getMinZ. With minZ 100,
					// zRange 50 and elevation 125, the ratio is 0.5 and the hue 0.2.
					double ratio = deltaZ / zRange;
					// Hue runs from 0.0 to 0.4 over the elevation range
					double H = ratio * 0.4;
					double S = 0.9;
					double B = 0.9;
					// H only exceeds 1 when the ratio is above 2.5, so the cap applies only to
					// elevations far above the range.
					H=Math.min(1, H);
					Color col = Color.getHSBColor((float)H, (float)S, (float)B);
					g2d.setColor(col);
					
					// Each contour is drawn as one segment from its first two vertices, and any
					// further vertices are not drawn. A contour with fewer than two vertices makes
					// get throw IndexOutOfBoundsException.
					PointXY p1 = c.getVertices().get(0);
					PointXY p2 = c.getVertices().get(1);
					Double point1 = PanelCoordinateTranslation.translateBNGToPanelXY(
							p1, scope, scaling);
					Double point2 = PanelCoordinateTranslation.translateBNGToPanelXY(
							p2, scope, scaling);		
					Line2D.Double cLine = new Line2D.Double(point1, point2);
					g2d.draw(cLine);
				}
			}
		}			
	}

	/*
	 * The tin provides no coordinate list.
	 */
	public List<PointXY> getCoordinates() {
		//All TriangleMesh will be drawn in a different manner to other MapObjects, returning null will work fine for now.
		return null;
	}

	public Object getDataObject() {
		return tin;
	}

	public void setActive(boolean active) {
		// PENDING: not sure what to do about this
	}

	public void setActiveNode(PointXY xy) {
		//MapObjects aren't interactive yet so this can do nothing for now.	
	}
	
	public PointXY getActiveNode() {
		// MapObjects aren't interactive yet so this can do nothing for now.
		return null;
	}
	
	public boolean moveActiveNode(int mousePositionX, int mousePositionY,
			boolean honourConstraints) {
		//All TriangleMesh will be drawn in a different manner to other MapObjects, returning false will work fine for now.
		return false;
	}

	public void addNode(Double bngPos, int lineStyle) {
		//All TriangleMesh will be drawn in a different manner to other MapObjects, this can do nothing for now.
	}

	public void deleteNode(int mousePositionX, int mousePositionY) {
		//All TriangleMesh will be drawn in a different manner to other MapObjects, this can do nothing for now.
	}

	public void insertNode(int mousePositionX, int mousePositionY) {
		//All TriangleMesh will be drawn in a different manner to other MapObjects, this can do nothing for now.
	}

	/**
	 * Hit-testing goes only through the spatial coverage, so a mesh without one always returns
	 * false.
	 */
	public boolean checkIfLineSegmentWithinToleranceDistance(
			Double point, double[] visibleExtent, WZVertex wPos) {
		//Delegate to the spatial coverage, if there is one
		if (drawableSC == null) return false;
		return drawableSC.checkIfLineSegmentWithinToleranceDistance(point, visibleExtent, wPos);
	}
	
	private void createDrawableSpatialCoverage() {
		// Without a spatial coverage, drawableSC stays null, and both draw and hit-testing skip
		// it.
		if(this.getMesh().getSpatialCoverage() != null) {
			drawableSC = new DrawableSpatialCoverage(this.getMesh().getSpatialCoverage(), controllingWindow);
			//Also need to run through all map shapes in the SpatialCoverage Object
			List<CompoundMapShapePolygon> listCMSP = this.getMesh().getSpatialCoverage().getCoveragePolygons();
			for (CompoundMapShapePolygon cmsp : listCMSP) {
				// Every polygon from getRecursivePolygonList of each coverage polygon is added as
				// its own map shape.
				for (CompoundMapShapePolygon eachCMSP : cmsp.getRecursivePolygonList()) {
					drawableSC.addMapShape(eachCMSP);
				}
			}
		}
	}
	
	public TriangleMesh getMesh() {
		return tin;
	}
	
	public DrawableSpatialCoverage getDrawableSpatialCoverage() {
		return drawableSC;
	}
}
