/*
 * Keeps queryable layers in an in-memory list that the first accepted addLayer creates, skipping
 * null layers and layers equal to one already held.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;

/**
 * Simple in-memory generic model implementation
 *
 */
public class GenericLayerModel  implements LayerModel {
	private List<QueryableLayer> layers;
	
    /**
     * Returns null before any layer is added, and otherwise the held list itself, so changes made
     * through it change the model.
     */
    @Override
    public List<QueryableLayer> getLayers() {
        return layers;
    }
    @Override
    public void addLayer(QueryableLayer layer) {
        if (layer != null) {
	    	if (this.layers==null)
	    		this.layers = new ArrayList<QueryableLayer>();
            // contains uses equals, so an equal layer is not added a second time.
            if (!this.layers.contains(layer))
            	this.layers.add(layer);
        }
    }
    @Override
    public void removeLayer(QueryableLayer layer) {
        if (layer!=null) {
	    	// Does nothing before the first add; List.remove drops only the first equal layer.
	    	if (this.layers!=null)
	    		this.layers.remove(layer);
        }
    }
}
