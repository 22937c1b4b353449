/*
 * Contract for an editable line in a section, made of WZVertex points held in order. Vertices can
 * be added, inserted at an index, removed by object or index, or cleared. Implementers also answer
 * endpoint and index queries, a neighbour lookup, the line's length, the list of values found at
 * one w position, and the line's identity and modification records.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;

public interface LineInSection {
	
	public void setVertices(List<WZVertex> vertices);
	public String getLabel();
	public void addVertex(WZVertex node);
	public void addVertex(WZVertex node, int index);
	public void removeVertex(WZVertex node);
	public void removeVertex(int index);
	public void removeAllVertices();
	public boolean isFirstNode(WZVertex node);
	public boolean isLastNode(WZVertex node);
	public WZVertex getAdjacentNode(WZVertex node);	
	public int indexOfVertex(WZVertex v);
	public List<WZVertex> getVertices();
	public int getNumVertices();
	public WZVertex getLastVertex();
	public WZVertex getFirstVertex();
	public GeoObjectIdentifier getGeoObjectIdentifier();
	public GeoObjectModificationInfo getGeoObjectModifications();
	public List<Double> getElevationAtW(double w);
	public double getLength();
	@Override
	public String toString();
	@Override
	public boolean equals(Object obj);
		
}
