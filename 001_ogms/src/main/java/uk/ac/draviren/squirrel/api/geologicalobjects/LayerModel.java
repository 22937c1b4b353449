/*
 * Contract for an editable set of QueryableLayer objects, read back as a list and changed one
 * layer at a time.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.List;

import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;

public interface LayerModel {
	public List<QueryableLayer> getLayers();
	public void addLayer(QueryableLayer layer);	
	public void removeLayer(QueryableLayer layer);	
}
