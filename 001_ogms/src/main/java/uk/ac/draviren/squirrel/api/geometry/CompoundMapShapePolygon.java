package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;

/**
 * A basic container class to keep track of hierarchies for polygons
 *
 */
public class CompoundMapShapePolygon implements MapPlaneLine, CompoundGeometry
{

	private MapShapePolygon primitivePolygon = null;
	private List<CompoundMapShapePolygon> innerPolygonList;
	/**
	 * This is the depth below the root polygon. Even levels are islands and odd levels are holes
	 * (see isHole). It is set only when the polygon is added through addInnerCompoundMapPolygon.
	 */
	protected int levelNoInHierarchy = 0; // used to track level in perimeter/hole search

	public CompoundMapShapePolygon(MapShapePolygon primitivePolygon)
	{
		// A null list, not an empty one, means there are no inner polygons; isCompound and
		// hasInnerPolygons depend on that.
		innerPolygonList = null;
		setPrimitivePolygon(primitivePolygon);
	}

	/**
	 * Leaves primitivePolygon null, so getVertices throws NullPointerException until
	 * setPrimitivePolygon is called.
	 */
	public CompoundMapShapePolygon()
	{
	}

	public void setPrimitivePolygon(MapShapePolygon primitivePolygon)
	{
		this.primitivePolygon = primitivePolygon;
	}


	/**
	 * Look through hierachy and compile a list of all polygons.
	 * The first shall be top level (i.e., this), the rest are discovered
	 * recursively.
	 */
	public List<CompoundMapShapePolygon> getRecursivePolygonList()
	{
		List<CompoundMapShapePolygon> theRecursivePolygonList = new ArrayList<CompoundMapShapePolygon>();
		theRecursivePolygonList.add(this);
		theRecursivePolygonList =
			getRecursivePolygonListStep(this, theRecursivePolygonList);
		return theRecursivePolygonList;
	}


	/**
	 * Look through hierachy and compile a list of all polygons.
	 * Unlike getRecursivePolygonList, does not include this as the base.
	 */
	public List<CompoundMapShapePolygon> getExclusiveRecursivePolygonList()
	{
		List<CompoundMapShapePolygon> theRecursivePolygonList = new ArrayList<CompoundMapShapePolygon>();
		theRecursivePolygonList =
			getRecursivePolygonListStep(this, theRecursivePolygonList);
		return theRecursivePolygonList;
	}
	
	
	/**
	 * Walks depth first, so each child comes before its own descendants. It appends to the list
	 * passed in and returns that same list.
	 */
	private List<CompoundMapShapePolygon> getRecursivePolygonListStep(CompoundMapShapePolygon theCompoundPolygon,
																 List<CompoundMapShapePolygon> recursiveList)
	{
		
		if (theCompoundPolygon.getInnerPolygons() != null)
		{
			for (CompoundMapShapePolygon cmp : theCompoundPolygon.getInnerPolygons())
			{
				recursiveList.add(cmp);
				if (cmp.getInnerPolygons() != null)
				{
					recursiveList = getRecursivePolygonListStep(cmp, recursiveList);
				}
			}
			return recursiveList;
		}
		else
		{
			return recursiveList;
		}		
	}

	public List<CompoundMapShapePolygon> getInnerPolygons()
	{
		return innerPolygonList;
	}

	/**
	 * Appends to any existing children rather than replacing them; a null argument throws.
	 */
	public void setInnerPolygons(List<CompoundMapShapePolygon> interiorPolygons)
	{
		for (CompoundMapShapePolygon cmp : interiorPolygons)
		{
			addInnerCompoundMapPolygon(cmp);
		}
	}

	public void addInnerPolygon(MapShapePolygon poly)
	{
		CompoundMapShapePolygon cp = new CompoundMapShapePolygon(poly);
		addInnerCompoundMapPolygon(cp);
	}

	public void addInnerCompoundMapPolygon(CompoundMapShapePolygon theInnerPolygon)
	{
		if (innerPolygonList == null)
			innerPolygonList = new ArrayList<CompoundMapShapePolygon>();

		// The level comes from this polygon's level at the time of adding. Grandchildren that are
		// already attached are not renumbered, so build the tree from the top down.
		theInnerPolygon.setLevelNo(levelNoInHierarchy + 1);
		innerPolygonList.add(theInnerPolygon);
	}

	/**
	 * Stays true once any child has been added, even if findAndRemovePoly later empties the list.
	 */
	public boolean isCompound()
	{
		if (innerPolygonList != null)
			return true;

		return false;
	}

	public boolean isNotCompound()
	{
		if (innerPolygonList == null)
			return true;

		return false;
	}


	/**
	 * Dud implementation, will spoof out return of this linked to
	 * geometry of innerPolygons, or an empty list.
	 */
	public List<CompoundGeometry> getInnerGeometries()
	{
		// Only direct children, in insertion order; an empty list rather than null when there are
		// none.
		List<CompoundGeometry> geometryList = new ArrayList<CompoundGeometry>();
		
		if (getInnerPolygons() != null)
		{
			for (CompoundMapShapePolygon theMapPolygon : getInnerPolygons())
			{
				geometryList.add(theMapPolygon);
			}
		}
		
		return geometryList;
		
	}

	
	
	/**
	 * Dud implementation, will spoof out return of this linked to
	 * geometry of List<CompoundMapShapePolygon>, or an empty list.
	 */
	public List<CompoundGeometry> getRecursiveGeometryList()
	{
		// This polygon comes first, followed by all its descendants; unlike getInnerGeometries,
		// this is more than one level.
		List<CompoundMapShapePolygon> mapPolygons = getRecursivePolygonList();
		List<CompoundGeometry> geometryList = new ArrayList<CompoundGeometry>();
		
		for (CompoundMapShapePolygon theMapPolygon : mapPolygons)
		{
			geometryList.add(theMapPolygon);
		}
		
		return geometryList;
		
	}
	
	
	/** toString method */

	public String toString()
	{
		// super is Object, so the prefix is the class name and hash code. Children are numbered
		// from 1, and each child's toString recurses into its own children.
		StringBuffer sb = new StringBuffer();
		int i = 1;

		sb.append(super.toString());
		if (getInnerPolygons() != null)
		{
			for (CompoundMapShapePolygon cmp : getInnerPolygons())
			{
				sb.append(i + ": " + cmp.toString() + "; ");
				i++;
			}
		}
		sb.append("\n");
		return sb.toString();
	}

	public MapShapePolygon getPrimitivePolygon()
	{
		return primitivePolygon;
	}

	
	/**
	 * Spoof out to return primitivePolygon vertices
	 */
	public List<? extends PointXY> getVertices()
	{
		return primitivePolygon.getVertices();
	}
	

	private void setLevelNo(int level)
	{
		this.levelNoInHierarchy = level;
	}
	
	public int getLevelNo()
	{
		return this.levelNoInHierarchy;
	}
	
	public boolean isHole()
	{
		// Level 0 is the outer perimeter, 1 is a hole in it, 2 is an island inside that hole, and
		// so on.
		if (levelNoInHierarchy % 2 == 1)
			return true;

		return false;
	}

	
	public boolean isIsland()
	{
		return !isHole();
	}
	

	/**
	 * Does this polygon have one or more polygons inside it?
	 */
	public boolean hasInnerPolygons()
	{
		if (getInnerPolygons() != null) 
			return true;
		else
			return false;
	}
	
	
	/**
	 * A top level polygon with no inner polygons is a "simple" polygon
	 */
	public boolean isSimplePolygon()
	{
		// A nested polygon without children is not simple, because its level is above 0.
		if ((!hasInnerPolygons()) && (levelNoInHierarchy == 0))
			return true;
		else
			return false;
	}
	
	/**
	 * Removes a match at this level and stops there. Only if there is none here does it search
	 * every child subtree. The removed polygon's descendants go with it, and the levels of the
	 * rest are left unchanged.
	 */
	public void findAndRemovePoly(CompoundMapShapePolygon cMSP)
	{
		List<CompoundMapShapePolygon> innerPolygons = innerPolygonList;
		if(innerPolygons != null)
		{
			if(innerPolygons.contains(cMSP))
			{
				innerPolygons.remove(cMSP);
				return;
			}
			else
			{
				for(CompoundMapShapePolygon eachCMSP : innerPolygons)
				{
					eachCMSP.findAndRemovePoly(cMSP);
				}
			}
		}
	
	}
	
}
