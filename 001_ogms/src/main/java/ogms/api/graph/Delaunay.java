package ogms.api.graph;

import java.util.ArrayList;
import java.util.Vector;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * The main Java class implementing the Delaunay triangulation
 */
public class Delaunay {
	private float borderAngle = 0;
	DelaunayGraph dg = null;
	/**
	 * Extreme starting values, so the first point replaces each bound.
	 */
	private double xmax = -1e33;
	private double xmin = 1e33;
	private double ymax = -1e33;
	private double ymin = 1e33;

	public Delaunay(){
		dg = new DelaunayGraph();
	}

/*****************************************************
 * Tool class to add point to the triangulation
 *
 * @param v3d point to be added
 */
	public void addPoint(final Vertex3d v3d){
		// Inserts the point as given, with no shift. Points passed here directly must already be
		// relative to (xmin, ymin) to line up with getAllTriangles().
		final CPoint cp = new CPoint(v3d);
		dg.InsertSite(cp);
	}

/*******************************************************
 * Add all input points to the triangulation, shifted so that
 * the minimum x and y lie at the origin
 *
 * @param thePoints
 */
	public void buildAll(final ArrayList<Vertex3d> thePoints) {
		// Bounds must be known before init, because every point is shifted by (xmin, ymin).
		checkMinMax(thePoints);
		// Replaces the graph, discarding any points added earlier through addPoint.
		dg = new DelaunayGraph();
		dg.init(xmin, ymin, xmax, ymax);

		final int count = thePoints.size() - 1;
		Vertex3d p;
		for (int i=0;i<=count;i++){
			p = thePoints.get(i);
			// Points are inserted relative to the minimum. For example, (500, 200) with minimum
			// (100, 50) is inserted as (400, 150).
			addPoint(
				new Vertex3d(
					p.getX()-xmin,
					p.getY()-ymin,
					p.getZ()
				)
			);
		}
		dg.setBorderAngle(borderAngle);

		// Cleaning runs only for a non-zero angle, so setBorderAngle must be called before
		// buildAll to have any effect.
		if (borderAngle != 0) {
			dg.cleanTriangles();
			}
		}

/********************************************
 * Compute the x & y min&max
 *
 * @param thePoints
 */
        private void checkMinMax(final ArrayList<Vertex3d> thePoints) {
				// Reset on each call, so bounds from an earlier buildAll do not carry over. With
				// an empty list, the sentinels are what init receives.
				xmax = -1e33;
				ymax = -1e33;
				xmin = 1e33;
				ymin = 1e33;
                        Vertex3d p;
                        for (int i=0;i<thePoints.size();i++){
                                p = thePoints.get(i);
                                if (p.getX()>xmax) xmax=p.getX();
                                if (p.getX()<xmin) xmin=p.getX();
                                if (p.getY()>ymax) ymax=p.getY();
                                if (p.getY()<ymin) ymin=p.getY();

                        }
        }

/***********************************************
 * Get all edges in the triangulation
 *
 * @return
 */
	public Vector getAllEdges(){
		final Vector result = new Vector();
		dg.draw(true,false,true,result);
		return result;
	}

/**********************************************
* Get the triangle vertices shifted back to the input coordinates
*
* @return
*/
        public Vertex3d[] getAllTriangles(){
                // Adds back the offsets removed in buildAll, changing the returned vertices in
                // place.
                final Vertex3d[] res = dg.collate();
                for (int i=0;i<res.length;i++) {
                        res[i].setX(res[i].getX() + xmin);
                        res[i].setY(res[i].getY() + ymin);
                }
                return res;
        }

/*****************************************
 * Get a Vector of the edges only no triangles, edges that
 * belong to hull
 *
 * @return
 */
	public Vector getHullEdges(){
		final Vector result = new Vector();
		dg.draw(false,false,true,result);
		return result;
	}

        public Vector getVoronoyPolygons(){
				return dg.getVoronoyPolygons();
        }

/*************************************************************
 * Set the border angle used to clean the triangulation
 *
 * @param a
 */
	public void setBorderAngle(final float a) {
		borderAngle = a;
		}
}
