package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis-aligned rectangular extent in map coordinates, given by its minimum and maximum x and y.
 */
public class BoundingBox2D implements EnclosedSpatialExtent {

    private double minX, minY, maxX, maxY;

    public double getMinX() {
        return minX;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMinY() {
        return minY;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public double getWidth() {
        return maxX - minX;
    }

    public double getHeight() {
        return maxY - minY;
    }

    /**
     * Return the point halfway between the minimum and maximum on both axes.
     */
    public PointXY getCentre() {
        return new Coord((minX + maxX) / 2.0, (minY + maxY) / 2.0);
    }

    /**
     * The corners anticlockwise from (minX, minY), with the first corner repeated to close the ring.
     */
    @Override
    public List<Point2D> getVerticesAs2DList() {
        List<Point2D> corners = new ArrayList<Point2D>();
        corners.add(new Point2D.Double(minX, minY));
        corners.add(new Point2D.Double(maxX, minY));
        corners.add(new Point2D.Double(maxX, maxY));
        corners.add(new Point2D.Double(minX, maxY));
        corners.add(new Point2D.Double(minX, minY));
        return corners;
    }

    @Override
    public boolean isEnclosed() {
        return SpatialObjectValidator.isEnclosed(this);
    }

    @Override
    public String toString() {
        return "BoundingBox2D [minX=" + minX + ", minY=" + minY + ", maxX=" + maxX + ", maxY=" + maxY + "]";
    }
}
