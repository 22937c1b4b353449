/*
 * Creates new native boreholes and cross-sections, optionally with a name, id, location or 3D
 * path, and returns each inside its simple wrapper. This lets plugins build geological objects of
 * their own.
 */
package ogms.plugins;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

import ogms.plugins.objects.SimpleBorehole;
import ogms.plugins.objects.SimpleCrossSection;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

public class SimpleObjectFactory {
	
	public static SimpleBorehole createBorehole(){
		SimpleBorehole sbh = new SimpleBorehole();
		Borehole bh = new Borehole();
		sbh.setNativeObject(bh);
		return sbh;
	}
	
	public static SimpleBorehole createBorehole(String name, String id, double x, double y){
		SimpleBorehole sbh = new SimpleBorehole();
		Borehole bh = new Borehole();
		bh.setName(name);
		bh.setX(x);
		bh.setY(y);
		long bhId;
		try{
			// For example, id "42" gives identifier 42, while "BH-7" fails to parse, so the
			// identifier becomes -1 and the text is stored under "ID".
			bhId = Long.parseLong(id);
		}catch(Exception ex){
			// non-numeric ids are kept as an additional identity attribute
			bhId =-1;
			IdentityAttribute ia = new IdentityAttribute("ID", id);
			bh.getGeoObjectIdentifier().addAdditionalIdentityAttribute(ia);
		}
		bh.setIdentifier(bhId);

		sbh.setNativeObject(bh);
		return sbh;
	}

	/**
	 * Each list entry maps z values to x,y points. Every key of every map becomes one vertex, in
	 * list order, and within one map in the map's key order.
	 */
	public static SimpleBorehole createdBorehole(String name, String id, List<Map<Double, Point2D.Double>> xyzCoords) {
		SimpleBorehole sbh = new SimpleBorehole();
		Borehole bh = new Borehole();
		bh.setName(name);

		long bhId;
		try{
			bhId = Long.parseLong(id);
		}catch(Exception ex){
			// non-numeric ids are kept as an additional identity attribute
			bhId =-1;
			IdentityAttribute ia = new IdentityAttribute("ID", id);
			bh.getGeoObjectIdentifier().addAdditionalIdentityAttribute(ia);
		}
		bh.setIdentifier(bhId);

		//set the borehole geometry, keyed by z
		if (xyzCoords!=null){
			for(int i=0;i<xyzCoords.size();i++){
				for (Double eachZ:xyzCoords.get(i).keySet()){
					Point2D.Double eachXY=xyzCoords.get(i).get(eachZ);
					// For example, the entry {12.5 -> (300.0, 450.0)} adds Vertex3d(300.0, 450.0,
					// 12.5).
					bh.getGeometry().addVertex(new Vertex3d(eachXY.getX(),eachXY.getY(),eachZ));

				}
			}
		}
		sbh.setNativeObject(bh);
		return sbh;
	}
	
	/**
	 * The no-argument overloads wrap default native objects with no name, for the caller to fill
	 * in.
	 */
	public static SimpleCrossSection createCrossSection(){
		SimpleCrossSection scs =new SimpleCrossSection();
		CrossSection cs = new CrossSection();
		scs.setNativeObject(cs);
		return scs;
	}
	public static SimpleCrossSection createCrossSection(String name){
		SimpleCrossSection scs =new SimpleCrossSection();
		CrossSection cs = new CrossSection();
		cs.setName(name);

		scs.setNativeObject(cs);
		return scs;
	}
}
