/*
 * Holds an ordered list of coordinates and a colour for a 2D polygon, and can export the vertices
 * as Point2D values. The coordinate list stays null until the first addCoord or setCoords call,
 * and the enclosure check is handed to SpatialObjectValidator.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a polygon with interlinking lines which are
 * specified by their coordinates.
 *
 */
public class Polygon2D implements EnclosedSpatialExtent {

    private List<Coord> coords;

    private Color colour;

    public void addCoord(Coord coord) {
        if (coords == null) {
            coords = new ArrayList<Coord>();
        }
        coords.add(coord);
    }

    public void addCoord(int indexPosition, Coord coord) {
        if (coords == null) {
            coords = new ArrayList<Coord>();
            // On the first insert the list is empty, so any requested index is replaced by 0 to
            // avoid an IndexOutOfBoundsException.
            indexPosition = 0;
        }
        coords.add(indexPosition, coord);
    }

    public void setCoords(ArrayList<Coord> coords) {
        this.coords = coords;
    }

    public List<Coord> getCoords() {
        return coords;
    }

    public void setColour(Color c) {
        colour = c;
    }

    public Color getColour() {
        return colour;
    }

    public List<Point2D> getVerticesAs2DList() {
        List<Point2D> returnList = new ArrayList<Point2D>();
        if (this.getCoords() == null) {
            // A polygon with no coordinate list gives an empty list rather than null.
            return returnList;
        }
        for (Coord coord : this.getCoords()) {
            returnList.add(coord.getCoordsAsPoint2D());
        }
        return returnList;
    }

    public boolean isEnclosed() {
        return SpatialObjectValidator.isEnclosed(this);
    }
}
