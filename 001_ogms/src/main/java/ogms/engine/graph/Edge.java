/*
 * Marker interface for graph edges; it declares no methods.
 */
package ogms.engine.graph;

public interface Edge {

	
	
}
