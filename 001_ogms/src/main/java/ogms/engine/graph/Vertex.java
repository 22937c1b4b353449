/*
 * Marker interface for graph vertices; it declares no methods.
 */
package ogms.engine.graph;

public interface Vertex {

	
	
}
