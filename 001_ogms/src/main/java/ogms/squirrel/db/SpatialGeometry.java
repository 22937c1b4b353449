/*
 * Holds a geometry type and a list of 2D vertices, and writes the vertices out as one string of
 * x,y pairs joined by a chosen separator; the list can be swapped whole.
 */
package ogms.squirrel.db;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpatialGeometry implements Cloneable{
	private SpatialGeometryType.GeometryTypes geomType = null;;
	private List<Point2D.Double> objectGeometryNodes;
	
	
	public SpatialGeometry(SpatialGeometryType.GeometryTypes geomType)
	{
		this.geomType = geomType;
		objectGeometryNodes = new ArrayList<Point2D.Double>();
		
		
	}

	public void setObjectGeometryVertices(List<? extends Point2D.Double> objectGeometryVertices2) {
		// The list is kept by reference, not copied, so later edits to it show up in the output.
		objectGeometryNodes = (List<Point2D.Double>) objectGeometryVertices2;
	}
	
	public String getVerticesAsListString(String xySeparator)
	{
		StringBuffer sb = new StringBuffer();
		// Returning here keeps an empty buffer away from the trailing-separator deletion below,
		// which would throw on length zero.
		if (objectGeometryNodes==null||objectGeometryNodes.isEmpty())return sb.toString();
		Iterator<Point2D.Double> oNDIt = objectGeometryNodes.iterator();
		while (oNDIt.hasNext())
		{
			Point2D.Double point = oNDIt.next();
			sb.append(point.getX()+","+point.getY());
			// A null separator is appended as "null", and the trim below measures those same four
			// characters.
			sb.append(xySeparator);
			
		}
		// drop the trailing separator
		sb.setLength(sb.length()-String.valueOf(xySeparator).length());

		return sb.toString();
	}

	public String getVerticesAsListString() 
	{	
		return getVerticesAsListString(",");
	}	
	
}
