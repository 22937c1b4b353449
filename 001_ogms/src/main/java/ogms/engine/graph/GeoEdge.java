/*
 * Graph edge holding a code and a LineString geometry, both starting null.
 */
package ogms.engine.graph;

import uk.ac.draviren.squirrel.api.geometry.LineString;

public class GeoEdge implements Edge {

	
	private String code = null;
	private LineString geometry = null;
	
}
