package ogms.engine.graph;

import uk.ac.draviren.squirrel.api.geometry.LineString;

/**
 * Interface for a graph.
 */
public interface Graph {

	
	/**
	 * Creates an edge along the given line geometry and returns it.
	 */
	public Edge addEdge(LineString geometry);
	
	
	
}
