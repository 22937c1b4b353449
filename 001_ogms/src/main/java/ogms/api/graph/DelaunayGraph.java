package ogms.api.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;
import com.vividsolutions.jts.triangulate.VoronoiDiagramBuilder;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * Delaunay triangulation (and Voronoi cells) of the inserted sites, built with the JTS
 * triangulation package. Hull triangles thinner than the border angle can be cleaned away.
 */
public class DelaunayGraph {

	private final GeometryFactory factory = new GeometryFactory();
	private final List<Coordinate> sites = new ArrayList<Coordinate>();
	private List<Coordinate[]> triangles = null;
	private float borderAngle = 0;

	/**
	 * Starts a new, empty graph for sites within the given extent.
	 */
	public void init(double xmin, double ymin, double xmax, double ymax) {
		sites.clear();
		triangles = null;
	}

	public void InsertSite(CPoint p) {
		sites.add(p.coordinate);
		triangles = null;
	}

	/**
	 * @param a Smallest interior angle, in degrees, a hull triangle must have to survive {@link #cleanTriangles()}.
	 */
	public void setBorderAngle(float a) {
		borderAngle = a;
	}

	private List<Coordinate[]> getTriangles() {
		if (triangles == null) {
			triangles = new ArrayList<Coordinate[]>();
			if (sites.size() >= 3) {
				DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
				builder.setSites(sites);
				Geometry tris = builder.getTriangles(factory);
				for (int i = 0; i < tris.getNumGeometries(); i++) {
					Coordinate[] c = tris.getGeometryN(i).getCoordinates();
					triangles.add(new Coordinate[] {c[0], c[1], c[2]});
				}
			}
		}
		return triangles;
	}

	private static String edgeKey(Coordinate a, Coordinate b) {
		return a.compareTo(b) < 0 ? a.x + "," + a.y + ";" + b.x + "," + b.y : b.x + "," + b.y + ";" + a.x + "," + a.y;
	}

	/** Number of triangles using each edge: 1 for a hull edge, 2 for an inner edge. */
	private Map<String, Integer> countEdges() {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (Coordinate[] t : getTriangles()) {
			for (int i = 0; i < 3; i++) {
				String key = edgeKey(t[i], t[(i + 1) % 3]);
				Integer n = counts.get(key);
				counts.put(key, n == null ? 1 : n + 1);
			}
		}
		return counts;
	}

	private static double angleAt(Coordinate p, Coordinate a, Coordinate b) {
		double a1 = Math.atan2(a.y - p.y, a.x - p.x);
		double a2 = Math.atan2(b.y - p.y, b.x - p.x);
		double d = Math.abs(Math.toDegrees(a1 - a2));
		return d > 180 ? 360 - d : d;
	}

	/**
	 * Removes hull triangles whose smallest angle is below the border angle, repeating as
	 * triangles behind them come onto the hull.
	 */
	public void cleanTriangles() {
		boolean removed = true;
		while (removed) {
			removed = false;
			Map<String, Integer> counts = countEdges();
			List<Coordinate[]> kept = new ArrayList<Coordinate[]>();
			for (Coordinate[] t : getTriangles()) {
				boolean onHull = false;
				for (int i = 0; i < 3; i++) {
					onHull |= counts.get(edgeKey(t[i], t[(i + 1) % 3])) == 1;
				}
				double minAngle = Math.min(angleAt(t[0], t[1], t[2]), Math.min(angleAt(t[1], t[2], t[0]), angleAt(t[2], t[0], t[1])));
				if (onHull && minAngle < borderAngle) {
					removed = true;
				} else {
					kept.add(t);
				}
			}
			triangles = kept;
		}
	}

	private static Vertex3d toVertex(Coordinate c) {
		return new Vertex3d(c.x, c.y, c.z);
	}

	/**
	 * @return The triangles as a flat array, three vertices per triangle.
	 */
	public Vertex3d[] collate() {
		List<Coordinate[]> tris = getTriangles();
		Vertex3d[] result = new Vertex3d[tris.size() * 3];
		for (int i = 0; i < tris.size(); i++) {
			for (int j = 0; j < 3; j++) {
				result[i * 3 + j] = toVertex(tris.get(i)[j]);
			}
		}
		return result;
	}

	/**
	 * Adds edges to result, each as a two-vertex array.
	 * @param innerEdges Add the edges shared by two triangles.
	 * @param voronoiEdges Add the edges of the Voronoi cells.
	 * @param hullEdges Add the edges on the outside of the triangulation.
	 */
	public void draw(boolean innerEdges, boolean voronoiEdges, boolean hullEdges, Vector result) {
		Map<String, Integer> counts = countEdges();
		for (Coordinate[] t : getTriangles()) {
			for (int i = 0; i < 3; i++) {
				Coordinate a = t[i], b = t[(i + 1) % 3];
				int n = counts.get(edgeKey(a, b));
				// An inner edge is met twice; only add it from one side.
				if ((n == 1 && hullEdges) || (n == 2 && innerEdges && a.compareTo(b) < 0)) {
					result.add(new Vertex3d[] {toVertex(a), toVertex(b)});
				}
			}
		}
		if (voronoiEdges) {
			for (Object cell : getVoronoyPolygons()) {
				Vertex3d[] ring = (Vertex3d[]) cell;
				for (int i = 0; i + 1 < ring.length; i++) {
					result.add(new Vertex3d[] {ring[i], ring[i + 1]});
				}
			}
		}
	}

	/**
	 * @return One closed ring of vertices (Vertex3d[]) per site: its Voronoi cell.
	 */
	public Vector getVoronoyPolygons() {
		Vector<Vertex3d[]> result = new Vector<Vertex3d[]>();
		if (sites.size() < 2) {
			return result;
		}
		VoronoiDiagramBuilder builder = new VoronoiDiagramBuilder();
		builder.setSites(sites);
		Geometry cells = builder.getDiagram(factory);
		for (int i = 0; i < cells.getNumGeometries(); i++) {
			Coordinate[] c = cells.getGeometryN(i).getCoordinates();
			Vertex3d[] ring = new Vertex3d[c.length];
			for (int j = 0; j < c.length; j++) {
				ring[j] = toVertex(c[j]);
			}
			result.add(ring);
		}
		return result;
	}
}
