/*
 * Declares access to the directly nested geometries and to a recursive list of nested geometries.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.util.List;

public interface CompoundGeometry
{
	public List<CompoundGeometry> getInnerGeometries();
	
	public List<CompoundGeometry> getRecursiveGeometryList();

}
