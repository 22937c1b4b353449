/*
 * Holds a list of 3D vertices and narrows or reshapes it in place. Instances come only from the
 * newInstance factories, which add vertices one at a time with an optional duplicate check. Each
 * filter builds a fresh list of the kept points and swaps it in through setPoints, so the order in
 * which filters are called decides the final set. average collapses points that share an x/y
 * position into one point holding their mean z.
 */
package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ogms.api.chaffinch.Grid2DDataObject;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.util.time.TimeInterval;

public class PointCloud {

    /**
     * Never null, because setPoints swaps a null argument for an empty list.
     */
    private List<Vertex3d> points = new ArrayList<Vertex3d>();

    private TimeInterval timeInterval;

    /**
     * Private, so clouds are built only through the newInstance methods.
     */
    private PointCloud() {
    }

    public List<Vertex3d> getPoints() {
        return points;
    }

    public void setPoints(List<Vertex3d> p) {
        if (p == null) {
            p = new ArrayList<Vertex3d>();
        }
        // Stores the caller's list itself, not a copy, so later changes to that list show up in
        // this cloud.
        points = p;
    }

    public void addPoint(Vertex3d v3d, boolean checkDuplicates) {
        if (checkDuplicates) {
            // The duplicate test uses Vertex3d equality in a linear scan, so adding n points this
            // way costs on the order of n squared.
            if (!points.contains(v3d)) {
                points.add(v3d);
            }
        } else {
            points.add(v3d);
        }
    }

    public void addPoint(Vertex3d v3d) {
        points.add(v3d);
    }

    public void removeDuplicates() {
        // Keeps the first occurrence of each vertex, and the survivors stay in their original
        // order.
        ArrayList<Vertex3d> filteredList = new ArrayList<Vertex3d>();
        for (Vertex3d v3d : getPoints()) {
            if (!filteredList.contains(v3d)) {
                filteredList.add(v3d);
            }
        }
        setPoints(filteredList);
    }

    public static PointCloud newInstance(List<Vertex3d> input, boolean checkDuplicates) {
        System.out.println("Building new point cloud from " + input.size() + " raw input vertices");
        PointCloud pc = new PointCloud();
        for (Vertex3d v : input) {
            pc.addPoint(v, checkDuplicates);
        }
        return pc;
    }

    //This filters the point cloud by calculating
    //the averages of all equal x/y positions
    public void average() {
        System.out.println("PointCloud.average() on " + getNumPoints());
        List<Vertex3d> averagedValues = new ArrayList<Vertex3d>();
        // Keyed by exact x/y equality of Point2D.Double, so positions that differ by any rounding
        // stay separate; for example (1,2,3) and (1,2,5) become the single point (1,2,4).
        Map<Point2D.Double, List<Double>> valuesMap = new HashMap<Point2D.Double, List<Double>>();
        for (Vertex3d v3d : getPoints()) {
            Point2D.Double p = new Point2D.Double(v3d.getX(), v3d.getY());
            List<Double> existingValues = valuesMap.get(p);
            if (existingValues == null) {
                List<Double> holder = new ArrayList<Double>();
                holder.add(v3d.getZ());
                valuesMap.put(p, holder);
            } else {
                existingValues.add(v3d.getZ());
            }
        }
        // HashMap iteration order sets the output order, so the original point order is not kept.
        for (Point2D.Double position : valuesMap.keySet()) {
            List<Double> values = valuesMap.get(position);
            double sum = 0;
            for (double d : values) {
                sum += d;
            }
            double ave = sum / (double) values.size();
            System.out.println("Average of " + values.size() + " values at position " + position + " is " + ave);
            averagedValues.add(new Vertex3d(position.getX(), position.getY(), ave));
        }
        this.setPoints(averagedValues);
        System.out.println(getNumPoints() + " averaged points generated");
    }

    public int getNumPoints() {
        return getPoints().size();
    }

    public void filterByGrid(Grid2DDataObject grid, boolean keepIfAbove) {
        if (grid == null) {
            return;
        }
        System.out.println("Filtering point cloud by grid values");
        List<Vertex3d> filteredValues = new ArrayList<Vertex3d>();
        // Relies on the grid returning one elevation per coordinate, in point order, because index
        // i pairs each point with its elevation.
        List<Double> elevations = grid.getElevationsAt(getCoords());
        int i = 0;
        for (Vertex3d v3d : getPoints()) {
            // A point exactly at the grid elevation fails both tests and is dropped whichever way
            // keepIfAbove is set.
            if (keepIfAbove && v3d.getZ() > elevations.get(i) || !keepIfAbove && v3d.getZ() < elevations.get(i)) {
                filteredValues.add(v3d);
            }
            i++;
        }
        System.out.println((getNumPoints() - filteredValues.size())
                + " points filtered out by the grid");
        setPoints(filteredValues);
    }

    public List<Coord> getCoords() {
        List<Coord> coords = new ArrayList<Coord>();
        for (Vertex3d v3d : getPoints()) {
            coords.add(new Coord(v3d.getX(), v3d.getY()));
        }
        return coords;
    }

    public void filterByTimestamp(long from, long to) {
        List<Vertex3d> filteredPoints = new ArrayList<Vertex3d>();
        for (Vertex3d v3d : getPoints()) {
            // Points without the timestamp attribute are dropped; a value that is not a whole
            // number makes Long.valueOf throw NumberFormatException.
            AuxiliaryAttribute time = v3d.getAuxiliaryAttributes().getAuxiliaryAttribute("__TIMESTAMP__");
            if (time != null) {
                long timestamp = Long.valueOf(time.getValue());
                // The interval is half-open: with from 100 and to 200, a timestamp of 100 is kept
                // and one of 200 is dropped.
                if (timestamp >= from && timestamp < to) {
                    filteredPoints.add(v3d);
                }
            }
        }
        System.out.println("Filtered by time from " + this.getNumPoints() + " down to " + filteredPoints.size());
        setPoints(filteredPoints);
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }

    public static PointCloud newInstance(PointCloud pc, boolean checkDuplicates) {
        if (pc == null) {
            return null;
        }
        // The copy gets a new list but holds the same Vertex3d objects, and it does not carry over
        // the time interval.
        return newInstance(pc.getPoints(), checkDuplicates);
    }

    public void addPoints(List<Vertex3d> pts, boolean checkDuplicates) {
        if (pts == null || pts.isEmpty()) {
            return;
        }
        for (Vertex3d p : pts) {
            addPoint(p, checkDuplicates);
        }
    }

    /*
     * Filter by the bounding box of x,y
     */
    public void filterByBoundary2D(double[] bounds) {
        List<Vertex3d> filteredPoints = new ArrayList<Vertex3d>();
        // Bounds are read as minx, maxx, miny, maxy, and all edges are inclusive, so a point lying
        // on the box edge is kept.
        double minx = bounds[0], maxx = bounds[1], miny = bounds[2], maxy = bounds[3];
        for (Vertex3d v : getPoints()) {
            double vx = v.getX();
            double vy = v.getY();
            if (vx >= minx && vx <= maxx && vy >= miny && vy <= maxy) {
                filteredPoints.add(v);
            }
        }
        this.setPoints(filteredPoints);
    }

    public void filterByBoundary3D(double bounds[]) {
        List<Vertex3d> filteredPoints = new ArrayList<Vertex3d>();
        double minx = bounds[0], maxx = bounds[1], miny = bounds[2],
                maxy = bounds[3], minz = bounds[4], maxz = bounds[5];
        // The x/y box is applied first and the survivors are then filtered by z, inclusive; bounds
        // are read as minx, maxx, miny, maxy, minz, maxz.
        filterByBoundary2D(new double[]{minx, maxx, miny, maxy});
        for (Vertex3d v : this.getPoints()) {
            double vz = v.getZ();
            if (vz >= minz && vz <= maxz) {
                filteredPoints.add(v);
            }
        }
        this.setPoints(filteredPoints);
    }

    public void filterByShapeBoundary(MapShape boundaryShape) {
        System.out.println("PointCloud.filterByShapeBoundary()");
        // A shape with fewer than three vertices cannot enclose an area, so the cloud is left
        // unchanged.
        if (boundaryShape == null || boundaryShape.getNumVertices() <= 2) {
            return;
        }
        boolean started = false;
        GeneralPath gp = new GeneralPath();
        for (PointXY p : boundaryShape.getVertices()) {
            if (!started) {
                gp.moveTo(p.getX(), p.getY());
                started = true;
            } else {
                gp.lineTo(p.getX(), p.getY());
            }
        }
        // Closing the path joins the last vertex back to the first, so the shape need not repeat
        // its start point.
        gp.closePath();
        List<Vertex3d> filteredPoints = new ArrayList<Vertex3d>();
        for (Vertex3d v : getPoints()) {
            Point2D.Double p2d = new Point2D.Double(v.getX(), v.getY());
            // Uses the path's non-zero winding rule and Shape insideness, so a point lying exactly
            // on the boundary may be excluded.
            if (gp.contains(p2d)) {
                filteredPoints.add(v);
            }
        }
        this.setPoints(filteredPoints);
    }
}
