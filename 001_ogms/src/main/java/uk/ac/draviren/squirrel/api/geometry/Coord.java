package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Point2D;

/**
 * A single coordinate location (x, y and an optional z) on a map or section.
 */
public class Coord implements PointXY {

    private double x, y, z;

    public Coord() {
    }

    public Coord(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Coord(Point2D p) {
        this(p.getX(), p.getY());
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    @Override
    public void setZ(double z) {
        this.z = z;
    }

    /**
     * Return the x and y of this coordinate as a Point2D.
     */
    public Point2D getCoordsAsPoint2D() {
        return new Point2D.Double(x, y);
    }

    @Override
    public String toString() {
        return x + ", " + y;
    }

    @Override
    public String positionalToString() {
        return toString();
    }
}
