package uk.ac.draviren.squirrel.api.util.geom;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.simplify.DouglasPeuckerLineSimplifier;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.Line3d;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * A collection of static utility methods that help with point, line and polygon
 * handling. This may be of use to anyone working with basic lines and polygons
 * in the plane.
 *
 */
public class PointLineUtils {

    /**
     * Takes two values and a multiplier and returns true if their difference is
     * less than the level of precision implied by the number of metres. What
     * this means is that it determines if two values are within some number of
     * metres, for example, using this to decide if two numbers (of metres) are
     * within 1 metre, it would be passed (a, b, 1)
     *
     * @param a the first metres value
     * @param b the second metres value
     * @param num the multiplier for the mm to metre conversion
     * @param report whether this is a reporting run - if so add some diagnostic
     * output to stdout
     * @return true if difference within millimetre-metre iprecision implied by
     * multiplier value
     */
    public static boolean withinMillimetres(double a, double b, double num, boolean report) {

        double delta = Math.abs(a - b);

        if (report) {
            System.out.println("DELTA: " + delta);
        }

        // The test is inclusive: num = 5 allows 0.005, so 2.000 and 2.004 match. A NaN value gives
        // false.
        if (delta <= (0.001 * num)) {
            return true;
        }
        return false;

    }

    /**
     * Takes two values and a multiplier and returns true if their difference is
     * less than the level of precision implied by the number of metres. What
     * this means is that it determines if two values are within some number of
     * metres, for example, using this to decide if two numbers (of metres) are
     * within 1 metre, it would be passed (a, b, 1)
     *
     * @param a the first metres value
     * @param b the second metres value
     * @param num the multiplier for the cm to metre conversion
     * @param report whether this is a reporting run - if so add some diagnostic
     * output to stdout
     * @return true if the difference is within the number passed where this is
     * in metres
     */
    public static boolean withinCentimetres(double a, double b, double num, boolean report) {

        double delta = Math.abs(a - b);

        if (report) {
            System.out.println("DELTA: " + delta);
        }

        boolean retVal = false;

        // The test is inclusive: num = 3 allows 0.03, so 1.00 and 1.02 match.
        if (delta <= (0.01 * num)) {
            retVal = true;
        }
        return retVal;

    }

    /**
     * Get the direction of the ordering of the vertices of the polygon
     * represented by a specified MapPlaneLine. Clockwise ordering is denoted by
     * -1. Anticlockwise ordering is denoted by 1. For each two points in a
     * polygon, the product of subtracting the top left -> bottom right gives a
     * value in the form -bc+ad, when this values of this comparison are summed
     * it gives the line direction.
     *
     * Note: if the line is not a polygon just a line or single vertex, the
     * result is 0.
     *
     * @param line the line representing the polygon as a MapPlaneLine
     * @return int representing whether the line is clockwise (-1) or
     * anticlockwise (1)
     */
    public static int getPolygonOrder(MapPlaneLine line) {
        // Below, vertices 1 and 2 are better named as P1 and P2
        if (PointLineUtils.isPolygon(line)) {
            PointXY v1;
            PointXY v2;
            double signedArea = 0;
            // Two vertices define a line, so iterate to 1 vertex shy of the end
            // (the closing vertex repeats the first one)
            for (int i = 0; i < line.getVertices().size() - 1; i++) {
                // The loop stops one short because the closing vertex repeats the first, so every
                // edge is visited once.
                v1 = line.getVertices().get(i);
                v2 = line.getVertices().get(i + 1);
                // This is the shoelace term. For the square (0,0),(1,0),(1,1),(0,1),(0,0) the
                // terms are 0, 1, 1, 0, summing to 2, so the result is 1 (anticlockwise with y
                // upwards).
                signedArea += (v1.getX() * v2.getY()) - (v2.getX() * v1.getY());
            }
            if (signedArea < 0) {
                return -1;  // Clockwise
            } else if (signedArea > 0) {
                return 1;   // AntiClockwise
                // If the area is not greater than or less than zero
                // the line has no area, so no clockwise order
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * A check to see if a line is a polygon. A polygon is a line that has three
     * or more vertices and its two end points are identical.
     *
     * Used by getPolygonOrder(drawnLine).
     *
     * @param line a MapPlaneLine object
     * @return true if the line has the start and end at the same point in a 2D
     * plane
     */
    public static boolean isPolygon(MapPlaneLine line) {

        if (line != null) {
            if (line.getVertices().size() > 2) {
                PointXY c1 = line.getVertices().get(0);
                PointXY c2 = line.getVertices().get(line.getVertices().size() - 1);
                // Closure is tested without tolerance. A ring whose last vertex differs from the
                // first by any amount is not a polygon and gets order 0.
                if (pointsCoincident(c1, c2, false)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Uses pointsCoincident(p1, p2, useTolerance) and returns true when two
     * points are either the same or, if a tolerance is used, the maths has made
     * them very close.
     *
     * @param p1 point 1
     * @param p2 point 2
     * @param useTolerance whether points within a tiny tolerance also match
     * @return true or false if two pointsXY are the same
     */
    public static boolean pointsCoincident(PointXY p1, PointXY p2, boolean useTolerance) {

        Point2D.Double p1d = new Point2D.Double(p1.getX(), p1.getY());
        Point2D.Double p2d = new Point2D.Double(p2.getX(), p2.getY());

        return pointsCoincident(p1d, p2d, useTolerance);

    }

    /**
     * Returns true when two points are either the same or, if a tolerance is
     * used, the maths has made them very close (within 1e-10 in both x and y).
     *
     * @param p1 point 1
     * @param p2 point 2
     * @param useTolerance whether points within a tiny tolerance also match
     * @return true or false if two points are same
     */
    public static boolean pointsCoincident(Point2D p1, Point2D p2, boolean useTolerance) {

        // The exact match comes first, so identical points pass even without tolerance.
        if (p1.getX() == p2.getX() && p1.getY() == p2.getY()) {
            return true;
        }
        if (useTolerance) {
            double dX = Math.abs(p1.getX() - p2.getX());
            double dY = Math.abs(p1.getY() - p2.getY());
            // The tolerance applies per axis and is strict, so a difference of exactly 1e-10 on
            // either axis does not match.
            if (dX < 0.0000000001 && dY < 0.0000000001) {
                return true;
            }
        }
        return false;

    }

    /**
     * Converts an XYZLine (Vertex3d) into an MZLine(ArrayList by WZVertex). The W
     * is calculated from measuring the distance between a pA parameter and every
     * line vertex.
     *
     * The length is to be calculated from the first map point that was
     * plotted (pA).
     *
     * @param line3D an ArrayList of Vertex3d objects
     * @param pA a Point2D.Double object
     * @return an ArrayList of WZVertex objects, or null if pA or line3D is null
     * or line3D has fewer than two vertices
     */
    public static ArrayList<WZVertex> convertXYZLineToMZLine(ArrayList<Vertex3d> line3D, Point2D.Double pA) {

        // Null arguments and lines of fewer than two vertices give null, not an empty list.
        if (pA == null || line3D == null || line3D.size() < 2) {
            return null;
        }

        ArrayList<WZVertex> result = new ArrayList<>();

        for (Vertex3d v3d : line3D) {
            // w is the straight-line map distance from pA, not the distance along the line, so
            // vertices on either side of pA both get positive w. Vertex order is kept.
            double dist = detectDistanceBetweenPoints2D(new Point2D.Double(v3d.getX(), v3d.getY()), pA);
            result.add(new WZVertex(dist, v3d.getZ()));
        }

        return result;

    }

    /**
     * Gets the length of a line in a 2D plane between two points.
     *
     * Calls detectDistanceBetweenPoints2D.
     *
     * @param p1 the start point in a map plane
     * @param p2 the end point in a map plane
     * @return the line length as a double
     */
    public static double lineLength2D(Point2D.Double p1, Point2D.Double p2) {

        return detectDistanceBetweenPoints2D(p1, p2);

    }

    /**
     * Gets the length of a line in 3D space between two vertices.
     *
     * @param v1 the start point in a 3D space
     * @param v2 the end point in a 3D space
     * @return the line length as a double
     */
    public static double lineLength3D(Vertex3d v1, Vertex3d v2) {

        double deltaX = v1.getX() - v2.getX();
        double deltaY = v1.getY() - v2.getY();
        double deltaZ = v1.getZ() - v2.getZ();
        return Math.sqrt((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ));

    }

    /**
     * Intersection of two lines... Returns true or false (boolean) as to
     * whether the lines constructed by joining between point 1 (x1,y1) and
     * point 2 (x2,y2) intersect. If the segments cross and iSec is not null,
     * the intersection point is written to iSec.
     *
     * @param l1 the first line
     * @param l2 the second line
     * @param iSec a variable to store the intersection point (if there is one)
     * @return true if the lines intersect
     */
    public static boolean lineLineIntersect2D(Line2D.Double l1, Line2D.Double l2, Point2D.Double iSec) {

        double x1 = l1.x1, y1 = l1.y1;
        double x2 = l1.x2, y2 = l1.y2;
        double x3 = l2.x1, y3 = l2.y1;
        double x4 = l2.x2, y4 = l2.y2;
        // denom is the cross product of the two direction vectors; near zero means parallel or
        // collinear.
        double denom = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));
        double numera = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3));
        double numerb = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3));
        double mua, mub;
        double px, py;
        /*
         * if the lines are coincident
         */
        if (Math.abs(numera) < 1e-10 && Math.abs(numerb) < 1e-10 && Math.abs(denom) < 1e-10) {
            px = (x1 + x2) / 2;
            py = (y1 + y2) / 2;
            iSec = null;
            return l1.intersectsLine(l2);
        }
        /*
         * if the lines are parallel
         */
        if (Math.abs(denom) < 1e-10) {
            px = py = 0;
            iSec = null;
            return false;
        }
        /*
         * Is the intersection along the segments
         */
        mua = numera / denom;
        mub = numerb / denom;
        // mua and mub are the fractions along l1 and l2 where the infinite lines cross. Both lying
        // in 0..1, ends included, puts the crossing on both segments. l1 (0,0)-(2,2) and l2
        // (0,2)-(2,0) give denom -8, mua = mub = 0.5 and iSec (1,1).
        if (!(mua < 0 || mua > 1 || mub < 0 || mub > 1)) {
            px = x1 + mua * (x2 - x1);
            py = y1 + mua * (y2 - y1);
            // A point created here stays local. The caller receives the crossing point only
            // through an iSec it passed in.
            if (iSec == null) {
                iSec = new Point2D.Double();
            }
            iSec.x = px;
            iSec.y = py;
            return true;
        }
        px = py = 0;
        iSec = null;
        return false;
    }

    /**
     * Shortcut: PointXY versions of the detectDistance method for when you have
     * PointXY objects for higher-level processing.
     *
     * @param p1
     * @param p2
     * @return the distance, or NaN if either point is null
     */
    public static double detectDistanceBetweenPoints2D(PointXY p1, PointXY p2) {
        if (p1 != null && p2 != null) {
            return detectDistanceBetweenPoints2D(new Point2D.Double(p1.getX(), p1.getY()), new Point2D.Double(p2.getX(), p2.getY()));
        }
        return Double.NaN;
    }

    /**
     * The standard Euclidean method for discovering the distance between two
     * points where both points lie in a 2D plane.
     *
     * This method is called in a number of other methods in here.
     *
     * @param p1 the first point in Point2D.Double
     * @param p2 the last point in Point2D.Double
     * @return the geometric distance between the two points as measured in a 2D
     * plane. Returns double NaN if either p1 or p2 is null.
     */
    public static double detectDistanceBetweenPoints2D(Point2D.Double p1, Point2D.Double p2) {
        if (p1 == null || p2 == null) {
            return Double.NaN;
        }
        return Math.sqrt(((p1.x - p2.x) * (p1.x - p2.x)) + ((p1.y - p2.y) * (p1.y - p2.y)));

    }

    /**
     * From a point on a map plane the shortest distance to a line segment drawn
     * in a map plane (where x is the horizontal and y is the vertical pixels) is
     * calculated.
     *
     * @param segP1 the start of a line
     * @param segP2 the end of a line
     * @param queryPt the the point on the map plane to test
     * @return the shortest distance to a line segment between two points (as a
     * double), or -1 if the segment has no length
     */
    public static double shortestDistanceBetweenPointAndLineSegment(Point2D.Double segP1, Point2D.Double segP2, Point2D.Double queryPt) {

        double dX = segP2.getX() - segP1.getX();
        double dY = segP2.getY() - segP1.getY();
        // A segment shorter than 1e-10 on both axes would divide by zero below. -1 is returned
        // instead, so a negative result means there is no distance.
        if ((Math.abs(dX) < 1e-10) && (Math.abs(dY) < 1e-10)) {
            return -1;
        }
        // u is the fraction along the segment where the perpendicular from the query point lands.
        // For segment (0,0)-(10,0), query (5,3) gives u = 0.5 and distance 3. Query (-4,3) gives u
        // = -0.4, which clamps to segP1 for a distance of 5.
        double u = ((queryPt.getX() - segP1.getX()) * dX + (queryPt.getY() - segP1.getY()) * dY) / (dX * dX + dY * dY);

        Point2D.Double projectedPoint;

        if (u < 0) {
            projectedPoint = segP1;
        } else if (u > 1) {
            projectedPoint = segP2;
        } else {
            projectedPoint = new Point2D.Double(segP1.getX() + u * dX, segP1.getY() + u * dY);
        }

        return detectDistanceBetweenPoints2D(queryPt, projectedPoint);

    }

    /**
     * From a point on a map plane the shortest distance to the infinite line
     * through two points (where x is the horizontal and y is the vertical
     * pixels) is calculated.
     *
     * @param segP1
     * @param segP2
     * @param queryPt
     * @return the distance, or -1 if the two line points coincide
     */
    public static double shortestDistanceBetweenPointAndInfiniteLine(Point2D.Double segP1, Point2D.Double segP2, Point2D.Double queryPt) {

        double dX = segP2.getX() - segP1.getX();
        double dY = segP2.getY() - segP1.getY();
        // Same -1 result for two coinciding points, which define no line.
        if ((Math.abs(dX) < 1e-10) && (Math.abs(dY) < 1e-10)) {
            return -1;
        }
        // u is not clamped, so (-4,3) against (0,0)-(10,0) gives 3, not 5.
        double u = ((queryPt.getX() - segP1.getX()) * dX + (queryPt.getY() - segP1.getY()) * dY) / (dX * dX + dY * dY);
        double projectedX = segP1.getX() + u * (segP2.getX() - segP1.getX());
        double projectedY = segP1.getY() + u * (segP2.getY() - segP1.getY());
        Point2D.Double projectedPoint = new Point2D.Double(projectedX, projectedY);

        return detectDistanceBetweenPoints2D(queryPt, projectedPoint);

    }

    /**
     * Determines on which side of the line through p1 and p2 the point p3
     * lies, using the sign of the cross product of (p2 - p1) and (p3 - p1).
     *
     * @param p1 a Point2D.Double start of line
     * @param p2 a Point2D.Double end of line
     * @param p3 a Point2D.Double object point to test
     * @return 0 if on the line, 1 if on one side of the line, -1 if on the other
     * side
     */
    public static int pointLeftOrRightOfLine(Point2D.Double p1, Point2D.Double p2, Point2D.Double p3) {

        // Positive when p3 lies left of p1→p2 with y upwards: (0,0), (1,0), (0,1) gives 1. Only an
        // exact zero counts as on the line.
        double result = (p2.x - p1.x) * (p3.y - p1.y) - (p2.y - p1.y) * (p3.x - p1.x);

        if (result < 0) {
            return -1;
        } else if (result > 0) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * A shortcut for isPointOnLine (see below) with an overly small tolerance.
     *
     * @param p1 a Point2D.Double object, the start of the line
     * @param p2 a Point2D.Double, the end of the line
     * @param p3 a Point2D.Double, the test point
     * @return true if the test point lies on the original line
     */
    public static boolean isPointOnLine(Point2D.Double p1, Point2D.Double p2, Point2D.Double p3) {

        return isPointOnLine(p1, p2, p3, 1e-10);

    }

    /**
     * Returns true if the test point lies on a line drawn between points p1 and
     * p2.
     *
     * @param p1 a Point2D.Double object, the start of the line
     * @param p2 a Point2D.Double object, the end of the line
     * @param p3 a Point2D.Double object, the test point
     * @param tolerance an error tolerance - with doubles the maths can be to 10
     * decimal places, so this is the sensible level of accuracy
     * @return true if the test point lies on the original line
     */
    public static boolean isPointOnLine(Point2D.Double p1, Point2D.Double p2, Point2D.Double p3, double tolerance) {

        if (p1 != null && p2 != null && p3 != null) {
            double lineLength = detectDistanceBetweenPoints2D(p1, p2);
            double p3_p1_length = detectDistanceBetweenPoints2D(p3, p1);
            double p3_p2_length = detectDistanceBetweenPoints2D(p3, p2);

            // By the triangle inequality, the two part-lengths add up to the segment length only
            // for points on the segment, so points beyond either end are rejected. The tolerance
            // applies to lengths, not to the offset. For a 10-unit segment, a point 0.1 off the
            // middle exceeds by about 0.002, so 1e-10 admits offsets only up to about 2e-5.
            if (Math.abs(lineLength - (p3_p1_length + p3_p2_length)) <= tolerance) {
                return true;
            }
        }

        return false;

    }

    /**
     * A shortcut for isPointOnLine (PointXY version, see below) with an overly small tolerance.
     *
     * @param p1 a PointXY object, the start of the line
     * @param p2 a PointXY object, the end of the line
     * @param p3 a PointXY object, the test point
     * @return true if the test point lies on the original line
     */
    public static boolean isPointOnLine(PointXY p1, PointXY p2, PointXY p3) {

        return isPointOnLine(p1, p2, p3, 1e-10);

    }

    /**
     * Returns true if the test point lies on within specified tolerance of line drawn 
     * between points p1 and p2 (Point XY version)
     *
     * @param p1 a PointXY object, the start of the line
     * @param p2 a PointXY object, the end of the line
     * @param p3 a PointXY object, the test point
     * @param tolerance an error tolerance - with doubles the maths can be to 10
     * decimal places, so this is the sensible level of accuracy
     * @return true if the test point lies on the original line
     */
    public static boolean isPointOnLine(PointXY p1, PointXY p2, PointXY p3, double tolerance) {

        if (p1 != null && p2 != null && p3 != null) {

            return isPointOnLine(new Point2D.Double(p1.getX(), p1.getY()),
                    new Point2D.Double(p2.getX(), p2.getY()),
                    new Point2D.Double(p3.getX(), p3.getY()),
                    tolerance);
        }

        return false;

    }
    /**
     * Takes a line segment and returns a new point which lies on the
     * continuation of the line beyond the second point, at the distance
     * passed from it.
     *
     * @param p1
     * @param p2
     * @param extension
     * @return
     */
    public static Point2D.Double extendLineBySpecifiedDistance(Point2D.Double p1, Point2D.Double p2, double extension) {

        double currentLength = lineLength2D(p1, p2);
        // (p2 - p1) / length is the unit direction: p1 (0,0), p2 (3,4) and extension 5 give (6,8).
        // A negative extension moves back toward p1. Coinciding points give length 0 and NaN
        // coordinates.
        double newX = p2.x + (((p2.x - p1.x) / currentLength) * extension);
        double newY = p2.y + (((p2.y - p1.y) / currentLength) * extension);
        return new Point2D.Double(newX, newY);
    }

    /**
     * Returns the angle of a line from a line segment where x1,y1
     * p1 and x2,y2 p2 are the two ends of the line (see other function for
     * details).
     * 
     * @param p1
     * @param p2
     * @return 
     */
    public static double getLineAngleInDegrees(Point2D p1, Point2D p2) {

        // The differences are p1 minus p2, so this is the angle of the direction from p2 towards
        // p1.
        double dX = p1.getX() - p2.getX();
        double dY = p1.getY() - p2.getY();

        return getLineAngleInDegrees(dX, dY);
    }

    public static double getLineAngleInDegrees(double dX, double dY) {

        double temp = 0;

        // A zero dY would divide by zero. The angle is then 90 for dX >= 0, including when both
        // are zero, and 270 for dX < 0.
        if (dY == 0) {
            if (dX < 0) {
                temp = 270;
            } else {
                temp = 90;
            }
        } else {
            // atan(dX / dY) measures from the +y axis toward +x. dX = 1, dY = 1 gives 45 and dX =
            // -1, dY = 1 gives -45, so results for dY > 0 lie in (-90, 90) and are not wrapped to
            // 0..360.
            temp = (Math.atan(dX / dY) / (2 * Math.PI)) * 360.0;
        }
        // For dY < 0 the atan result is turned half a turn, giving values in (90, 270).
        if (dY < 0) {
            temp = temp + 180.0;
        }
        return temp;
    }

    /**
     * Calculates the angle of rotation, in screen coordinates, of the line from
     * a centre point to a target point, in the range 0-360 degrees.
     *
     * @param centerPt the centre of the rotation
     * @param targetPt the end of the line to be rotated
     * @return the angle rotated
     */
    public static double calcRotationAngleInDegreesSCREENCOORDS(Point2D centerPt, Point2D targetPt) {

        double theta = Math.atan2(targetPt.getY() - centerPt.getY(), targetPt.getX() - centerPt.getX());
        // atan2 measures from +x. Adding a quarter turn puts zero straight up on a screen where y
        // grows downwards: up is 0, right 90, down 180, left 270.
        theta += Math.PI / 2.0;
        double angle = Math.toDegrees(theta);
        // Before wrapping, the angle runs from -90 to 270 degrees, so a single +360 brings every
        // result into 0..360.
        if (angle < 0) {
            angle += 360;
        }

        return angle;

    }

    /**
     * Takes a point on the screen (specifically the x of a clicked point on the
     * z,w window) and a line segment, and returns the point on that line
     * segment at that w (x) position, with its z (y) interpolated along the
     * segment.
     *
     * @param l1
     * @param wPos
     * @return
     */
    public static Point2D.Double forceNewPointOnLineToCorrectZPosition(Line2D.Double l1, double wPos) {
        // Both w differences are absolute, so the ratio is never negative and z moves from y1
        // toward y2. l1 (0,10)-(4,2) with wPos 1 gives ratio 0.25 and z = 10 - 2 = 8. A vertical
        // segment has zero w length and divides by zero.
        double wValue;

        // find the w length of L1
        double deltaWLineSegmentP1P2 = Math.abs(l1.x1 - l1.x2);
        // find the z length of L1
        double deltaZLineSegmentP1P2 = l1.y1 - l1.y2;
        // find the 'w' distance along the line-segment p1-p2 (aka L1) where
        // the new point is to be situated
        double deltaWP1ClickedW = Math.abs(l1.x1 - wPos);
        // calculate the ratio of the positioning of the new point from segment p1 to W segment p2
        double wRatio = deltaWP1ClickedW / deltaWLineSegmentP1P2;
        // work out how far from p1 in the 'z' range the new 
        // z position lies
        double deltaZP1NewClickZ = wRatio * deltaZLineSegmentP1P2;
        // reduce the value of p1 z (y) by that amount
        wValue = l1.y1 - deltaZP1NewClickZ;
        return new Point2D.Double(wPos, wValue);
    }

    /**
     * Takes a point on the screen (specifically the y (z) of a clicked point on
     * the z,w window) and a line segment, and returns the point on that line
     * segment at that z (y) position, with its w (x) interpolated along the
     * segment.
     *
     * @param l1
     * @param wPos
     * @return
     */
    public static Point2D.Double forceNewPointOnLineToCorrectWPosition(Line2D.Double l1, double wPos) {
        // The z ratio and the w length both keep their sign, so w is moved from x1 toward
        // x2. l1 (4,10)-(0,2) with z 8 gives ratio 0.25, a w shift of 1 and the point
        // (3,8). A horizontal segment has zero z length and divides by zero.
        double wValue;
        // find the w length of L1
        double deltaWLineSegmentP1P2 = l1.x1 - l1.x2;
        // find the z length of L1
        double deltaZLineSegmentP1P2 = l1.y1 - l1.y2;
        // find the 'z' distance along the line-segment p1-p2 (aka L1) where
        // the new point is to be situated
        double deltaZP1FixedZ = l1.y1 - wPos;
        // calculate the ratio of the positioning of the new point from segment p1 to w segment p2
        double zRatio = deltaZP1FixedZ / deltaZLineSegmentP1P2;
        // work out how far from p1 in the 'w' range the new 
        // w position lies
        double deltaWP1NewW = zRatio * deltaWLineSegmentP1P2;
        // reduce the value of p1 w (x) by that amount
        wValue = l1.x1 - deltaWP1NewW;
        return new Point2D.Double(wValue, wPos);
    }

    /**
     * Given three points a, b, and c, the function returns the nearest
     * point to c on the line defined by a and b. An optional boolean
     * clampToSegment can be set to true to restrict the result to the line
     * segment defined by a and b.
     *
     * @param a line Start
     * @param b line End
     * @param c query point
     * @param clampToSegment If line is known to be start and end rather than ray
     * or infinite return value is clamped to point on the segment
     * @return point on the a-b line nearest to c.
     */
    public static Point2D.Double nearestPointOnLine(Point2D.Double a, Point2D.Double b, Point2D.Double c,
            boolean clampToSegment) {

        double ax = a.getX();
        double ay = a.getY();
        double bx = b.getX();
        double by = b.getY();

        // Get query point
        double px = c.getX();
        double py = c.getY();

        // Get vector from a to query pt p
        double apx = px - ax;
        double apy = py - ay;

        // Get vector from a to b
        double abx = bx - ax;
        double aby = by - ay;

        // Get squared mag of ab (a-b)
        double ab2 = abx * abx + aby * aby;

        // Get dot product of ap and ab
        double ap_ab = apx * abx + apy * aby;

        // Calculate project of ap onto ab (normalised to ab mag)
        double norm = ap_ab / ab2;

        // Clamp projection to 0-1 if Clamp is set 
        // (user already knows it is end-to-end line not infinite or a ray)
        if (clampToSegment) {
            // For a (0,0), b (10,0), c (12,5), norm 1.2 clamps to 1, giving (10,0). Without
            // clamping the result is (12,0).
            if (norm < 0) {
                norm = 0;
            } else if (norm > 1) {
                norm = 1;
            }
        }

        // Scale ab by the projection and translate by a,
        // giving the coord on the line
        return new Point2D.Double(ax + abx * norm, ay + aby * norm);

    }

    /**
     * Finds the point on a line that is the correct distance along it according
     * to its angle.
     *
     * @param l1 the line
     * @param distance the distance (in metres)
     * @return a Point2D.Double object in a screen space
     */
    public static Point2D.Double findPointOnALine(Line2D.Double l1, int distance) {

        Point2D.Double pointOnLine = new Point2D.Double(-1, -1);

        double dx, dy;
        // get the length of L1
        dx = Math.abs(l1.x1 - l1.x2);
        dy = Math.abs(l1.y1 - l1.y2);

        double lineAngleFromHorizontal = getLineAngleInDegrees(dx, dy);

        if (lineAngleFromHorizontal > 180) {
            lineAngleFromHorizontal = Math.abs(lineAngleFromHorizontal - 270);
        } else {
            lineAngleFromHorizontal = Math.abs(lineAngleFromHorizontal - 90);
        }

        System.out.println("line angle from horizontal:" + lineAngleFromHorizontal);

        if (lineAngleFromHorizontal == 0) {

            pointOnLine.x = l1.x1 + distance;
            pointOnLine.y = l1.y1;

        }
        // With dx and dy absolute, the angle from horizontal lies in 0..90. The sine of its
        // complement is its cosine, the horizontal share of distance: for (0,0)-(3,4) and distance
        // 10 that is 0.6 * 10 = 6.
        double angleFromVertical = 90 - lineAngleFromHorizontal;
        // get the w length of the line based on the angle from the 
        // vertical
        double wLength = Math.sin(Math.toRadians(angleFromVertical)) * distance;
        // Only x moves, in the +x direction for a positive distance; y stays at l1.y1.
        pointOnLine.x = l1.x1 + wLength;
        pointOnLine.y = l1.y1;
        return pointOnLine;
    }

    /**
     * Get the angle between two connected vectors in the plane, measured at the
     * end point of the in segment.
     *
     * @param inSegment
     * @param outPosition
     * @return
     */
    public static double angleBetweenTwoConnectedLinesInDegrees(Line2D inSegment, Point2D outPosition) {

        // The junction is the end of inSegment. The two vectors run from it back to the segment's
        // start and out to outPosition.
        double x1 = inSegment.getX2();
        double y1 = inSegment.getY2();
        double x2 = inSegment.getX1();
        double y2 = inSegment.getY1();
        double x3 = outPosition.getX();
        double y3 = outPosition.getY();

        // place the shared start point at the x,y origin
        x2 -= x1;
        x3 -= x1;
        y2 -= y1;
        y3 -= y1;

        // move the shared start point to the origin
        x1 = 0;
        y1 = 0;

        // get the length of the lines
        double len1 = Math.sqrt(x2 * x2 + y2 * y2);
        double len2 = Math.sqrt(x3 * x3 + y3 * y3);

        // normalize the lines
        x2 /= len1;
        y2 /= len1;
        x3 /= len2;
        y3 /= len2;

        // get the angle between the lines
        double c = x2 * x3 + y2 * y3;

        // Rounding can push the dot product of two unit vectors just past ±1, where Math.acos
        // returns NaN.
        if (c < -1) {
            c = -1;
        }
        if (c > 1) {
            c = 1;
        }

        double angleRadians = Math.acos(c);

        int check = isJunctionClockwise(x2, y2, x1, y1, x3, y3);

        if (check == 1) {
            // A clockwise junction gives the reflex angle, so results run 0..360. For in
            // (0,0)-(1,0), going out to (1,1) gives 90 and going out to (1,-1) gives 270.
            angleRadians = 2 * Math.PI - angleRadians;
        }

        return Math.toDegrees(angleRadians);

    }

    /**
     *
     * Returns 1 for a clockwise arrangement of the two vectors, 0 if they are
     * collinear and -1 otherwise
     *
     * Used by PointLineUtils.
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param x3
     * @param y3
     * @return
     */
    private static final int isJunctionClockwise(double x1, double y1, double x2, double y2, double x3, double y3) {

        x2 -= x1;
        x3 -= x1;

        x1 = 0;

        // This equals the cross product of (p2 - p1) and (p3 - p1). y needs no shift because it
        // appears only in differences.
        double test = (x2 * (y3 - y1) + x3 * (y1 - y2));

        // A negative cross product, which is a right turn with y upwards, is reported as clockwise
        // (1).
        if (test < 0) {
            return 1;
        } else if (test == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Converts a MapShape, defining a polygon into a a Path2D.Double object.
     *
     * @param polygon the map polygon
     * @return a Path2D.Double object
     */
    public static Path2D.Double convertMapShapeToPathPolygon(MapShape polygon) {
        Path2D.Double path = null;
        boolean started = false;
        path = new Path2D.Double();
        int i = 0;
        // the last vertex closes the path rather than being drawn to
        for (PointXY p : polygon.getVertices()) {

            if (started == false) {
                path.moveTo(p.getX(), p.getY());
                started = true;
            } else {
                // The last vertex is never drawn to; closePath returns to the first vertex
                // instead. The shape must therefore repeat its first vertex at the end, or its
                // last real corner is lost. This relies on getNumVertices matching the size of
                // getVertices.
                if (i == polygon.getNumVertices() - 1) {
                    path.closePath();
                    return path;
                }
                path.lineTo(p.getX(), p.getY());
            }
            i++;
        }
        // Reached only when the loop never hits the closing vertex, as with a single vertex, where
        // the path holds just a moveTo.
        return path;
    }

    /**
     * Test if a point is inside a polygon.
     *
     * @param point
     * @param polygon
     * @return
     */
    public static boolean isPointInPolygon(PointXY point, MapShape polygon) {
        if (point != null && polygon != null) {
            return isPointInPolygon(point, convertMapShapeToPathPolygon(polygon));
        }
        return false;
    }

    /**
     * Test if a point lies within a polygon specified as a Path2D.Double object.
     *
     * @param point a PointXY object to test
     * @param testPolygon a polygon as a Path2D.Double object
     * @return true if the point lies within the polygon
     */
    public static boolean isPointInPolygon(PointXY point, Path2D.Double testPolygon) {
        if (point != null && testPolygon != null) {
            // Path2D.Double uses the non-zero winding rule by default, and contains follows the
            // Shape insideness rules for points on the boundary.
            return testPolygon.contains(point.getX(), point.getY());
        }
        return false;
    }

    /**
     * Takes coordinates that describe a circle and a point and
     * reports whether that point falls within, on or outside that circle.
     *
     * @param x the x pos of the point to test
     * @param y the y pos of the point to test
     * @param a the x pos of the circle centre
     * @param b the y pos of the circle centre
     * @param r the radius of the circle
     * @return 0 on the circle, 1 in, -1 out
     */
    public static int isPointInCircle(double x, double y, double a, double b, double r) {

        double rVal = Math.sqrt(Math.pow((x - a), 2) + Math.pow((y - b), 2));

        // Distances within 1e-10 of r count as on the circle, so 1 and -1 mean clearly inside and
        // clearly outside.
        double deltaR = Math.abs(r - rVal);

        // if the r values are the same, then the point lies on the circle...
        if (deltaR < 1e-10) {
            return 0;
            // if the measured r of the point is definitely less than the 
            // r passed, the point is inside the circle
        } else if (rVal < r) {
            return 1;
            // otherwise the point is outside the circle
        } else {
            return -1;
        }

    }

    /**
     * Wraps the JTS buffer function in a MapShapePolygon.
     *
     * @param line a line to buffer
     * @param bufferDistance the buffer distance
     * @return a polygon representing the buffer
     */
    public static MapShapePolygon bufferLine(MapPlaneLine line, double bufferDistance) {

        // JTS will not build a LineString from a single point, hence the two-vertex minimum.
        if (line != null && line.getVertices() != null && line.getVertices().size() >= 2) {

            MapShapePolygon msp = null;

            Coordinate[] coordinates = new Coordinate[line.getVertices().size()];

            int i = 0;
            for (PointXY p : line.getVertices()) {
                coordinates[i] = new Coordinate(p.getX(), p.getY());
                i++;
            }

            LineString sectionLineAsJTSObject = new GeometryFactory().createLineString(coordinates);
            // For a line, JTS returns an empty polygon when the distance is zero or negative,
            // which gives a shape with no coordinates.
            Geometry bufferedPolygon = sectionLineAsJTSObject.buffer(bufferDistance);

            // getCoordinates lists the outer ring first, closed on its start point, followed by
            // any hole rings in the same array.
            Coordinate[] bufferedCoords = bufferedPolygon.getCoordinates();
            msp = new MapShapePolygon();
            for (Coordinate c : bufferedCoords) {
                msp.addCoord(new Coord(c.x, c.y));
            }

            return msp;
        }

        return null;

    }

    /**
     * Determines whether a polygon is clockwise or anti-clockwise. Takes a
     * sequential set of points and tests to see if they are in a clockwise
     * direction.
     *
     * @param points a an ordered list of points as a List of Coords
     * @return true if the points are ordered clockwise
     */
    public static boolean isPolygonClockwise(List<? extends PointXY> points) {

        if (points != null && points.size() >= 3) {

            double sum = 0;
            // sum over the edges, (x2 − x1)(y2 + y1)
            for (int i = 0; i < points.size() - 1; i++) {
                PointXY p1 = points.get(i);// Coord on poly to test
                PointXY p2 = points.get(i + 1); // next Coord on polygon
                // Only consecutive pairs are summed, so the edge from the last point back to the
                // first counts only if the list repeats the first point. With y upwards, the
                // square (0,0),(1,0),(1,1),(0,1),(0,0) sums to -2, which is anticlockwise, so the
                // result is false.
                sum += ((p2.getX() - p1.getX()) * (p2.getY() + p1.getY()));
            }
            System.out.println("Polgon edge sum is " + sum);
            // A zero sum, as from collinear points, counts as clockwise.
            if (sum >= 0) {
                return true;
            }
        }
        return false;

    }

    /**
     * Takes a dip and azimuth and returns the elevation (z) of a point
     * with known x,y on the dipping plane through the reference point.
     *
     * @param x1 refference point x
     * @param y1 reference point y
     * @param z1 reference siurface elevation (baseline or break) 
     * @param dip the angle of dip, in degrees
     * @param azimuth the angle of azimuth degrees
     * @param x2 the test x position
     * @param y2 the test y position
     * @return elevation of the plane at the test position
     */
    public static double getElevationAtPointOnPlaneDefinedByDipAndAzimuth(
            double x1, double y1, double z1, double dip, double azimuth, double x2, double y2) {

        double azimuthRadians = Math.toRadians(azimuth);
        double dipRadians = Math.toRadians(dip);

        double d = Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
        double a1 = getBearingBetweenPoints(x1, y1, x2, y2);
        double a2 = a1 - azimuthRadians;
        // Math.PI / Math.toRadians(180.0) is 1 up to rounding, so a3 is the cosine of the angle
        // between the bearing to the test point and the azimuth.
        double a3 = Math.cos((Math.PI / Math.toRadians(180.0)) * a2);
        // The plane falls away in the azimuth direction. With d = 100 and dip = 45, a point
        // straight along the azimuth gets dz = -100, one at right angles gets 0, and one directly
        // behind gets +100.
        double dz = -(d * Math.tan((Math.PI / Math.toRadians(180.0)) * dipRadians) * a3);

        double elevation = z1 + dz;

        System.out.println("Point at " + x1 + "," + y1 + "," + z1 + " "
                + dip + "/" + azimuth + " generates " + x2 + "," + y2
                + "," + elevation);

        return elevation;
    }

    /**
     *
     * @param x1 refference point x
     * @param y1 reference point y
     * @param x2 the test x position
     * @param y2 the test y position
     * @return a bearing in radians as double
     */
    private static double getBearingBetweenPoints(double x1, double y1, double x2, double y2) {
        // atan2 is given (dx, dy) rather than (dy, dx), which gives a bearing clockwise from +y.
        // From (0,0), the point (1,0) is at 90 degrees, (0,-1) at 180, and (-1,0) at -90, which is
        // wrapped to 270.
        double angle = Math.toDegrees(Math.atan2(x2 - x1, y2 - y1));

        // atan2 returns -180..180, so negative values are wrapped into 0..360 before converting
        // back to radians.
        if (angle < 0) {
            angle += 360;
        }

        return Math.toRadians(angle);
    }

    /**
     * Returns the smallest z of all vertices of the correlation lines.
     *
     * @param corrLines the correlation line collection
     * @return a min depth
     */
    public static double calculateMinDepth(List<CorrelationLine> corrLines) {

        // An empty list, or lines with no vertices, leaves MAX_VALUE as the result.
        double minDepth = Double.MAX_VALUE;
        for (CorrelationLine cl : corrLines) {
            for (WZVertex wz : cl.getVertices()) {
                if (wz.getZ() < minDepth) {
                    minDepth = wz.getZ();
                }
            }
        }
        return minDepth;
    }

    /**
     * Returns the largest z of all vertices of the correlation lines.
     *
     * @param corrLines the correlation line collection
     * @return a max depth
     */
    public static double calculateMaxDepth(List<CorrelationLine> corrLines) {

        // This is -MAX_VALUE because MIN_VALUE is the smallest positive double. Empty input
        // returns it unchanged.
        double maxDepth = -Double.MAX_VALUE;

        for (CorrelationLine cl : corrLines) {
            for (WZVertex wz : cl.getVertices()) {
                if (wz.getZ() > maxDepth) {
                    maxDepth = wz.getZ();
                }
            }
        }

        return maxDepth;

    }

    /**
     * Sums the w extents of all segments of the correlation lines.
     *
     * @param corrLines
     * @return the total w length
     */
    public static double getTotalLengthLines(List<CorrelationLine> corrLines) {

        double totalLength = 0;
        for (CorrelationLine cl : corrLines) {
            for (int i = 1; i < cl.getNumVertices(); i++) {
                // Only w is used, as an absolute step, so a line that turns back in w counts both
                // legs: w 0, 5, 3 gives 5 + 2 = 7.
                double segLength = Math.abs(cl.getVertices().get(i).getW() - cl.getVertices().get(i - 1).getW());
                totalLength += segLength;
            }
        }

        return totalLength;
    }

    public static boolean pointInRectangle(double[] bbox, PointXY p1) {

        // bbox is read as [minX, minY, maxX, maxY]. The comparisons are strict, so a point on an
        // edge is outside.
        if ((p1.getX() > bbox[0]) && (p1.getX() < bbox[2])
                && (p1.getY() > bbox[1]) && (p1.getY() < bbox[3])) {
            return true;
        }

        return false;
    }

    public static boolean lineIntersectsRectangle(double[] bbox, PointXY p1, PointXY p2) {

        double minx = bbox[0];
        double maxx = bbox[2];
        double miny = bbox[1];
        double maxy = bbox[3];

        if (pointInRectangle(bbox, p1) || pointInRectangle(bbox, p2)) {
            return true;
        }
        // Need to check against the rectangle boundaries
        Line2D west = new Line2D.Double(minx, miny, minx, maxy);
        Line2D north = new Line2D.Double(minx, maxy, maxx, maxy);
        Line2D east = new Line2D.Double(maxx, miny, maxx, maxy);
        Line2D south = new Line2D.Double(minx, miny, maxx, miny);

        Line2D testLine = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());

        // Line2D.intersectsLine counts touching and collinear overlap. This catches a segment
        // ending exactly on an edge, which the strict test above misses, and one crossing the box
        // with both ends outside.
        if (testLine.intersectsLine(west)) {
            return true;
        }
        if (testLine.intersectsLine(north)) {
            return true;
        }
        if (testLine.intersectsLine(east)) {
            return true;
        }
        if (testLine.intersectsLine(south)) {
            return true;
        }
        return false;
    }

    /**
     * using the implementation of the Ramer-Douglas-Peucker algorithm found in
     * the JTS DouglasPeuckerLineSimplifier class, lines of sections and
     * cross-sections can be simplified - the tolerance parameter is how
     * aggressive the simplification.
     *
     * @param line the line in section
     * @param tolerance the simplification distance tolerance
     */
    public static void simplifyLine(LineInSection line, double tolerance) {

        // Snapped vertices are collected first so they can be put back afterwards, because the
        // simplifier knows nothing of the snap flag and may drop them.
        List<WZVertex> snappedVertices = new ArrayList<>();
        for (WZVertex wzv : line.getVertices()) {
            if (wzv.isSnapped()) {
                snappedVertices.add(wzv);
            }
        }

        Coordinate[] jtsLine = new Coordinate[line.getNumVertices()];

        int i = 0;
        for (WZVertex pt : line.getVertices()) {
            // w and z are passed to JTS as x and y, so the tolerance is a distance in the w-z
            // plane.
            jtsLine[i] = new Coordinate(pt.getW(), pt.getZ());
            i++;
        }

        DouglasPeuckerLineSimplifier simplifier = new DouglasPeuckerLineSimplifier(jtsLine);
        simplifier.setDistanceTolerance(tolerance);
        Coordinate[] simpleLine = simplifier.simplify();

        // A set of new coordinates after simplifying the previous set using the JTS
        // function.
        ArrayList<WZVertex> simplifiedCoords = new ArrayList<>();
        for (int j = 0; j < simpleLine.length; j++) {
            WZVertex jtsPt = new WZVertex(simpleLine[j].x, simpleLine[j].y);
            simplifiedCoords.add(jtsPt);
        }
        // Add in the snapped points based on if they sit between two 
        // simplified vertices or replace one of them.

        ArrayList<WZVertex> lineWithSnaps = new ArrayList<>();
        WZVertex prevVertex = null;
        // A simplified vertex with the same w as a snapped vertex is replaced
        // by it; a snapped vertex lying between the previous and the current
        // simplified vertex is inserted before the current one.
        for (WZVertex wzv : simplifiedCoords) {
            boolean snapReplace = false;
            for (WZVertex snap : snappedVertices) {
                // A simplified vertex is swapped for a snapped one only when their w values are
                // exactly equal. That can happen because the JTS simplifier returns the input
                // coordinates it keeps without changing them.
                if (wzv.getW() == snap.getW()) {
                    lineWithSnaps.add(snap);
                    snapReplace = true;
                    break;
                } else if (prevVertex != null && prevVertex.getW() < snap.getW()
                        && wzv.getW() > snap.getW()) {
                    lineWithSnaps.add(snap);
                }
            }
            if (!snapReplace) {
                lineWithSnaps.add(wzv);
            }
            prevVertex = wzv;
        }

        // The caller's line is changed in place; nothing is returned.
        line.setVertices(lineWithSnaps);

    }

    /**
     * Simplifies the vertices of a map shape with the JTS
     * Douglas-Peucker simplifier.
     *
     * @param line
     * @param tolerance
     */
    public static void simplifyLine(MapShape line, double tolerance) {

        Coordinate[] inputLine = new Coordinate[line.getVertices().size()];

        int i = 0;
        for (PointXY pt : line.getVertices()) {
            inputLine[i] = new Coordinate(pt.getX(), pt.getY());
            i++;
        }
        DouglasPeuckerLineSimplifier simplifier = new DouglasPeuckerLineSimplifier(inputLine);
        simplifier.setDistanceTolerance(tolerance);

        // The JTS simplifier always keeps the first and last coordinates, so a closed ring stays
        // closed.
        Coordinate[] simpleLine = simplifier.simplify();

        // A set of new coordinates after simplifying the previous set using the JTS
        // function.
        List<Coord> simplifiedCoords = new ArrayList<>();
        for (int j = 0; j < simpleLine.length; j++) {
            Coord jtsPt = new Coord(simpleLine[j].x, simpleLine[j].y);
            simplifiedCoords.add(jtsPt);
        }

        line.setVertices(simplifiedCoords);
    }

    /**
     * Interpolates a point along a line at a given z. Returns null if the line
     * is null, does not span z, or V1 or V2 are null.
     *
     * @param line
     * @param z
     * @return a new point on the line with z at the given value
     */
    public static Vertex3d interpolateByZ(Line3d line, double z) {

        if (line != null && line.spansZ(z)) {
            Vertex3d v1 = line.getV1();
            Vertex3d v2 = line.getV2();
            if (v1 == null || v2 == null) {
                return null;
            }

            double xDim = v2.getX() - v1.getX();
            double yDim = v2.getY() - v1.getY();
            double zDim = v2.getZ() - v1.getZ();
            double deltaZ = z - v1.getZ();
            // For v1 (0,0,0), v2 (10,20,10) and z 5, the ratio is 0.5 and the result is (5,10,5).
            // Equal end z values make zDim zero.
            double ratio = deltaZ / zDim;

            Vertex3d result = new Vertex3d();
            result.setX(v1.getX() + (xDim * ratio));
            result.setY(v1.getY() + (yDim * ratio));
            result.setZ(z);
            return result;
        }

        return null;
    }

    /**
     * Takes coordinates that describe a circle and a point and reports
     * whether that point falls within, on or outside that circle, printing the
     * measured distance to stdout.
     *
     * @param x the x pos of the point to test
     * @param y the y pos of the point to test
     * @param a the x pos of the circle centre
     * @param b the y pos of the circle centre
     * @param r the radius of the circle
     * @return 0 on the circle, 1 inside, -1 outside
     */
    public static int pointInCircle(double x, double y, double a, double b, double r) {

        double rVal = Math.sqrt(Math.pow((x - a), 2) + Math.pow((y - b), 2));
        System.out.println("rVal = " + rVal);

        // Same 1e-10 band as isPointInCircle; this version also prints the measured distance.
        double deltaR = Math.abs(r - rVal);

        if (deltaR < 1e-10) {
            return 0;
        } else if (rVal < r) {
            return 1;
        } else {
            return -1;
        }

    }

    /**
     * Calculates the signed area of a polygon (shoelace formula) over its
     * successive vertex pairs; the sign gives the direction of the point
     * ordering.
     *
     * @param points
     * @return the signed area
     */
    public static double getPolygonArea(List<? extends PointXY> points) {

        double sum = 0;
        // The closing edge is included only when the last point repeats the first; that square
        // gives 0.5 * 2 = 1.0. Fewer than two points give 0.
        for (int i = 0; i < points.size() - 1; i++) {
            sum = sum + (points.get(i).getX() * points.get(i + 1).getY())
                    - (points.get(i).getY() * points.get(i + 1).getX());
        }
        return 0.5 * sum;
    }

    /**
     * Gets the screen coordinates for an arrow head that points along an already
     * drawn arrow line.
     *
     * @param xStart the start of an arrow
     * @param yStart the start of an arrow
     * @param xEnd the end of an arrow
     * @param yEnd the end of an arrow
     * @param size the arrow head size
     * @return Point2D[]
     */
    public static Point2D.Double[] getArrowHeadCoordinate(double xStart, double yStart, double xEnd, double yEnd, double size) {

        Point2D.Double[] arrHead = new Point2D.Double[2];

        // get the two coordinates for the arrow-head
        double angleA = Math.atan2(yEnd - yStart, xEnd - xStart);
        double angleB = (Math.PI / 2.0) - angleA;

        double lengthB = Math.sin(angleB) * size;
        double lengthA = Math.sin(angleA) * size;
        double xBase = xEnd - lengthB;
        double yBase = yEnd - lengthA;
        double xBottom = xBase + lengthA;
        double yBottom = yBase - lengthB;
        double xTop = xBase - lengthA;
        double yTop = yBase + lengthB;

        Point2D.Double a1 = new Point2D.Double(xBottom, yBottom);

        Point2D.Double a2 = new Point2D.Double(xTop, yTop);

        arrHead[0] = a1;
        arrHead[1] = a2;

        return arrHead;
    }

}
