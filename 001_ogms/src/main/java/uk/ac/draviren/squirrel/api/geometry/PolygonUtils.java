package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Static helpers for containment between map polygons and compound polygon trees.
 */
public class PolygonUtils {
    //gets a CompoundMapShapePolygon of a picked MapShapePolygon object from a List of SpatialCoverage
    //objects

    public static CompoundMapShapePolygon findCompoundMapPolygon(MapShapePolygon mp, List<SpatialCoverage> listSC) {
        if (listSC == null) {
            return null;
        }
        // Returns the first match in list order, searching each coverage's trees depth-first.
        for (SpatialCoverage sc : listSC) {
            for (CompoundMapShapePolygon eachCMSP : sc.getCoveragePolygons()) {
                //call a recursive search for the polygon. The matching compound polygon needs to be returned.
                CompoundMapShapePolygon match = findCompoundPolygonRecursiveSearch(eachCMSP, mp);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    public static CompoundMapShapePolygon findCompoundPolygonRecursiveSearch(CompoundMapShapePolygon cmsp, MapShapePolygon mp) {
        // This compares identity, not equals, so only the same instance matches.
        if (cmsp.getPrimitivePolygon() == mp) {
            return cmsp;
        } else {
            if (cmsp.hasInnerPolygons()) {
                for (CompoundMapShapePolygon poly : cmsp.getInnerPolygons()) {
                    CompoundMapShapePolygon match = findCompoundPolygonRecursiveSearch(poly, mp);
                    if (match != null) {
                        return match;
                    }
                }
            } else {
                // A leaf that does not match ends this branch.
                return null;
            }
        }
        return null;
    }

    //Takes a compound map shape polygon and a point and returns the level
    //in which the point is inside, -1 = not found
    public static int getPointInCompoundPolygonLevelNo(PointXY point, CompoundMapShapePolygon cmsp) {
        Path2D p1 = null;
        Point2D.Double thePoint = new Point2D.Double(point.getX(), point.getY());
        int levelNoStore = -1;
        // Each containing polygon overwrites the stored level, so the result is the level of the
        // last containing polygon in list order. Path2D.contains closes each path implicitly.
        for (CompoundMapShapePolygon cmspRecursive : cmsp.getRecursivePolygonList()) {
            //construct a polygon object from this list
            boolean begun = false;
            p1 = new Path2D.Double();
            //construct the outer polygon 2D path
            for (PointXY eachXY : cmspRecursive.getVertices()) {
                if (!begun) {
                    begun = true;
                    p1.moveTo(eachXY.getX(), eachXY.getY());
                } else {
                    p1.lineTo(eachXY.getX(), eachXY.getY());
                }
            }
            //check if it contains the point
            if (p1.contains(thePoint)) {
                levelNoStore = cmspRecursive.getLevelNo();
            }
        }
        return levelNoStore;
    }

    public static int checkIfPolygon1InsidePolygon2(MapShapePolygon msp1, MapShapePolygon msp2)
    {
        Path2D p1 = new Path2D.Double();
        Path2D p2 = new Path2D.Double();
        //if the first point of poly 1 is inside poly 2 and no lines intersect
        //then return 1, if the first point of poly 2 is inside poly 1, then return 2
        //otherwise return 0
        boolean begun = false;
        //construct the outer polygon 2D path
        for (PointXY eachXY : msp1.getVertices()) {
            if (!begun) {
                begun = true;
                p1.moveTo(eachXY.getX(), eachXY.getY());
            } else {
                p1.lineTo(eachXY.getX(), eachXY.getY());
            }
        }
        p1.closePath();

        begun = false;
        //construct the outer polygon 2D path

        for (PointXY eachXY : msp2.getVertices()) {
            if (!begun) {
                begun = true;
                p2.moveTo(eachXY.getX(), eachXY.getY());
            } else {
                p2.lineTo(eachXY.getX(), eachXY.getY());
            }
        }
        p2.closePath();
        boolean poly2PointInsidePoly1 = false, poly1PointInsidePoly2 = false;
        // Poly 2's first vertex is tested first, so if each first vertex lies inside the other,
        // the result leans toward 2. Both polygons need at least one vertex, or get(0) throws.
        if (p1.contains(msp2.getVertices().get(0).getX(), msp2.getVertices().get(0).getY())) {
            poly2PointInsidePoly1 = true;
        } else if (p2.contains(msp1.getVertices().get(0).getX(), msp1.getVertices().get(0).getY())) {
            poly1PointInsidePoly2 = true;
        } else {
            return 0;
        }

        if (poly2PointInsidePoly1 || poly1PointInsidePoly2) {
            //need to see if lines intersect
            for (int i = 0; i < msp1.getNumVertices(); i++) {
                int i2 = (i + 1) % msp1.getNumVertices();
                Line2D l1 = new Line2D.Double(new Point2D.Double(msp1.getVertices().get(i).getX(), msp1.getVertices().get(i).getY()),
                        new Point2D.Double(msp1.getVertices().get(i2).getX(), msp1.getVertices().get(i2).getY()));

                for (int k = 0; k < msp2.getNumVertices(); k++) {
                    int k2 = (k + 1) % msp2.getNumVertices();
                    Line2D l2 = new Line2D.Double(new Point2D.Double(msp2.getVertices().get(k).getX(), msp2.getVertices().get(k).getY()),
                            new Point2D.Double(msp2.getVertices().get(k2).getX(), msp2.getVertices().get(k2).getY()));
                    if (l1.intersectsLine(l2)) {
                        return 0;
                    }
                }
            }
        }
        // For example, if poly 1's first vertex is inside poly 2 and no edges meet, the result is
        // 1.
        if (poly1PointInsidePoly2) {
            return 1;
        } else {
            return 2;
        }
    }
}
