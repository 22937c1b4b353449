/*
 * Copies a Cropline, returning null for null: rock code, side attribute when present, and each
 * coordinate's x and y into new CroplineCoord objects, so no coordinate instance is shared.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;

public class ObjectCloner {
	
	public static Cropline clone(Cropline c){
		if(c==null)
			return null;
		
		Cropline cc = new Cropline();
		
		cc.setRockCode(c.getRockCode());
		if(c.hasSideAttribution())
			cc.setSideAttribute(c.getSideAttribute());
		
		for(CroplineCoord coord : c.getCoordinates()){			
			double x = coord.getX();
			double y = coord.getY();		
			CroplineCoord coord2 = new CroplineCoord(x,y);
			cc.addCoordinate(coord2);
		}
		return cc;
	}
}
