/*
 * Groups map shape polygons into one geometry that also carries auxiliary attributes. The polygon
 * list stays null until the first addPolygon call, so getPolygons on a fresh instance returns null
 * rather than an empty list.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

public class MultiMapShapePolygon implements GenericGeometry, FlexibleAttribution {

    private List<MapShapePolygon> listPolygons = null;

    private AuxiliaryAttributes auxiliaryAttributes;

    private ArrayList<String> visibleCodes = null;

    public MultiMapShapePolygon() {
    }

    public List<MapShapePolygon> getPolygons() {
        return listPolygons;
    }

    public void addPolygon(MapShapePolygon msp) {
        // Polygons keep the order they were added in, and adding the same one twice stores it
        // twice.
        if (listPolygons == null) {
            listPolygons = new ArrayList<MapShapePolygon>();
        }
        listPolygons.add(msp);
    }

    public AuxiliaryAttributes getAuxiliaryAttributes() {
        // Created on first request and then reused, so callers always get the same non-null
        // object.
        if (auxiliaryAttributes == null) {
            auxiliaryAttributes = new AuxiliaryAttributes();
        }
        return auxiliaryAttributes;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MultiPolygon");
        return sb.toString();
    }
}
