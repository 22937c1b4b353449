package ogms.api.graph;

import com.vividsolutions.jts.geom.Coordinate;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * A site (x, y and the z carried along) inserted into a {@link DelaunayGraph}.
 */
public class CPoint {

	final Coordinate coordinate;

	public CPoint(Vertex3d v) {
		coordinate = new Coordinate(v.getX(), v.getY(), v.getZ());
	}
}
