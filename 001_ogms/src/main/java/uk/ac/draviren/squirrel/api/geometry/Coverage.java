/*
 * Holds a mutable list of polygons with holes; instances come only from newInstance, because the
 * constructor is private.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A representation of a GeoObject collection with an
 * extent geproperty.
 */
public class Coverage {
    
    private List<PolygonWithHoles>  polygons;

    private Coverage() {
	polygons = new ArrayList<PolygonWithHoles>();
    }

    public static Coverage newInstance() {
	return new Coverage();
    }

    
    public List<PolygonWithHoles> getPolygons() {
	return polygons;
    }

    /**
     * Keeps the caller's list itself, so addPolygon then writes into that list, and passing null
     * makes the next addPolygon throw.
     */
    public void setPolygons(List<PolygonWithHoles> polygons) {
	this.polygons = polygons;
    }
    
    
    public void addPolygon(PolygonWithHoles polygon) {
	polygons.add(polygon);
    }
    
}
