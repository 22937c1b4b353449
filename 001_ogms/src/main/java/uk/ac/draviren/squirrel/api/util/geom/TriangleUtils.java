package uk.ac.draviren.squirrel.api.util.geom;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.Edge3d;
import uk.ac.draviren.squirrel.api.geometry.Line3d;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Polygon3D;
import uk.ac.draviren.squirrel.api.geometry.Triangle3d;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * Utility methods for profiling, contouring and boundary building on triangle
 * meshes.
 *
 */
public class TriangleUtils {

    public static ArrayList<Point2D.Double> TMP_Intersects = new ArrayList<Point2D.Double>();

    /**
     * Profile along a polyline in W (distance along the path) and Z. Returns null for a null mesh
     * or path, or for fewer than two positions. Example: path (0,0)->(3,4)->(3,10), with a vertex
     * at (3,7) on the second segment, gives W = 5 + 3 = 8.
     */
    public static Profile getProfileMZ(TriangleMesh tMesh, List<PointXY> positions) {
        System.out.println("Building MZ (WZ) profile across mesh " + (tMesh != null ? tMesh.getName() : null));
        if (tMesh == null || positions == null || positions.size() <= 1) {
            return null;
        } else {
            //get a 3d profile line for theh whole line parts
            ArrayList<Vertex3d> line3D = new ArrayList<Vertex3d>();
            ArrayList<WZVertex> currLineWZ = new ArrayList<WZVertex>();
            //this is the cumulative distance at a point along the line. Add this to each profile vertex distance to get distance along line of vertex.
            double cumulativeDistance = 0d;
            PointXY p1 = positions.get(0);
            for (int i = 1; i < positions.size(); i++) {
                PointXY p2 = positions.get(i);
                Point2D.Double pA = new Point2D.Double(p1.getX(), p1.getY());
                Point2D.Double pB = new Point2D.Double(p2.getX(), p2.getY());
                ArrayList<Vertex3d> segmentProfile3D = getProfile(tMesh, pA, pB);
                if (segmentProfile3D != null && segmentProfile3D.size() >= 2) {
                    ArrayList<WZVertex> segmentProfile = new ArrayList<WZVertex>();
                    for (Vertex3d v3d : segmentProfile3D) {
                        Point2D.Double vertexPoint = new Point2D.Double(v3d.getX(), v3d.getY());
                        // Straight distance from the segment start, which is valid because every
                        // profile vertex lies on the segment.
                        double deltaW = PointLineUtils.detectDistanceBetweenPoints2D(pA, vertexPoint);
                        double trueW = cumulativeDistance + deltaW;
                        System.out.println("Converting 3D vertex at " + vertexPoint + " to WZ plane at W = " + trueW);
                        segmentProfile.add(new WZVertex(trueW, v3d.getZ()));
                    }
                    for (int j = 0; j < segmentProfile.size(); j++) {
                        WZVertex currentVertex = segmentProfile.get(j);
                        // The first vertex of a segment is usually the shared path point already
                        // ending the previous segment; it is skipped when W and Z both match
                        // within 1e-10.
                        if (j == 0 && currLineWZ.size() > 0) {
                            WZVertex lastVertexInMasterLine = currLineWZ.get(currLineWZ.size() - 1);
                            //only add this vertex if it is sufficiently different to the last vertex in the master line
                            //prevents the duplication of the last vertex in the master line and the first vertex in the new segment line
                            if (Math.abs(currentVertex.getW() - lastVertexInMasterLine.getW()) < 1e-10
                                    && Math.abs(currentVertex.getZ() - lastVertexInMasterLine.getZ()) < 1e-10) {
                                //do nothing as this vertex is too similar to the last one added
                            } else {
                                currLineWZ.add(currentVertex);
                            }
                        } else { //just add the vertex like normal
                            currLineWZ.add(currentVertex);
                        }
                    }
                }
                //re-set initial point for next segment
                p1 = p2;
                //now increment cumulative length with distance from last point until here
                cumulativeDistance += PointLineUtils.lineLength2D(pA, pB);
            }
            // Splitting at the boundary keeps parts of the path outside the mesh from being
            // bridged by one line.
            ArrayList<ProfileLine> profileSegments = checkForSegments(positions, currLineWZ, tMesh);
            Profile p = new Profile();
            p.setProfileSource(tMesh.getName());
            for (ProfileLine pLine : profileSegments) {
                p.addProfileLine(pLine);
            }
            System.out.println("Got " + profileSegments.size() + " profile segments");
            return p;
        }
    }

    /**
     * Splits the WZ profile into separate lines wherever the query path crosses the mesh boundary.
     * With no boundary polygons the result is empty.
     */
    private static ArrayList<ProfileLine> checkForSegments(List<PointXY> queryPath2D, ArrayList<WZVertex> nonSegmentedProfile, TriangleMesh tMesh) {
        System.out.println("Check for profile line segmentations");
        ArrayList<ProfileLine> segments = new ArrayList<ProfileLine>();
        //detect intersections of the boundary with the query path
        ArrayList<Double> boundaryIntersectPositions = new ArrayList<Double>();
        // The boundary is built on the mesh only when it has none yet, so later calls reuse it.
        if (tMesh.getBoundaryPolygons() == null) {
            System.out.println("mesh boundary is null, will build it");
            tMesh.buildBoundary();
        }
        if (tMesh.getBoundaryPolygons() != null && tMesh.getBoundaryPolygons().size() > 0) {
            //this is the cumulative distance at a point along the line. Add this to each intersect distance to get distance along line of intersect.
            double cumulativeDistance = 0d;
            // W values here are computed the same way as in getProfileMZ, so they can be compared
            // with profile vertex W values.
            PointXY p1 = queryPath2D.get(0);
            for (int i = 1; i < queryPath2D.size(); i++) {
                PointXY p2 = queryPath2D.get(i);
                Point2D.Double pA = new Point2D.Double(p1.getX(), p1.getY());
                Point2D.Double pB = new Point2D.Double(p2.getX(), p2.getY());
                //make a path segment
                Line2D.Double pathSeg = new Line2D.Double(pA, pB);
                for (Polygon3D bPoly : tMesh.getBoundaryPolygons()) {
                    // Boundary polygons are walked as consecutive vertex pairs. Polygons from
                    // buildBoundaryPolygons repeat their start vertex when closed, so the pairs
                    // include the closing edge.
                    Vertex3d v1 = bPoly.getVertices().get(0);
                    for (int j = 1; j < bPoly.getVertices().size(); j++) {
                        Vertex3d v2 = bPoly.getVertices().get(j);
                        Point2D.Double vA = new Point2D.Double(v1.getX(), v1.getY());
                        Point2D.Double vB = new Point2D.Double(v2.getX(), v2.getY());
                        Line2D.Double polySeg = new Line2D.Double(vA, vB);
                        if (pathSeg.intersectsLine(polySeg)) {
                            // (NaN,NaN) stays when no point is written. The test below accepts only
                            // points whose coordinates were set.
                            Point2D.Double iSec = new Point2D.Double(Double.NaN, Double.NaN);
                            PointLineUtils.lineLineIntersect2D(pathSeg, polySeg, iSec);
                            if (!Double.isNaN(iSec.getX())) {
                                double wVal = cumulativeDistance + PointLineUtils.detectDistanceBetweenPoints2D(pA, iSec);
                                System.out.println("Query path intersects mesh boundary at " + iSec + " which is W " + wVal);
                                //TODO; careful here - interseciton with start or end needs to not be added in?
                                boundaryIntersectPositions.add(wVal);
                            }
                        }
                        //swap for next successive line comaprison
                        v1 = v2;
                    }
                }
                //now increment cumulative length with distance from last point until here
                //re-set initial point for next segment
                cumulativeDistance += PointLineUtils.lineLength2D(pA, pB);
                p1 = p2;

            }
            System.out.println("Outputting original profile");
            for (WZVertex wzv : nonSegmentedProfile) {
                System.out.println(wzv.getW() + ", " + wzv.getZ());
            }
        
            // A vertex whose W is within 1e-10 of a crossing ends the current line. That vertex is
            // not carried into the next line, and a line is kept only with at least two vertices.
            if (boundaryIntersectPositions.size() > 0) {
                //build sub lines
                ArrayList<WZVertex> currProfile = new ArrayList<WZVertex>();
                for (WZVertex wzv : nonSegmentedProfile) {
                    //check this vertex against the break list
                    //TODO: get the check algorithm correct below
                    currProfile.add(wzv);
                    System.out.println("Considering profile vertex at W " + wzv.getW());
                    //only need to start checking after a couple of vertices
                    if (currProfile.size() > 1) {
                        for (Double wPos : boundaryIntersectPositions) {
                            double wDelta = Math.abs(wPos - wzv.getW());
                            if (wDelta < 1e-10) {
                                System.out.println("Vertex lies on boundary - will split profile and start new line at this position");
                                if (currProfile.size() > 1) {
                                    ProfileLine pl = new ProfileLine();
                                    pl.setVertices(currProfile);
                                    segments.add(pl);
                                }
                                currProfile = new ArrayList<WZVertex>();
                            }
                        }
                    }
                }
                if (currProfile.size() > 1) {
                    ProfileLine pl = new ProfileLine();
                    pl.setVertices(currProfile);
                    segments.add(pl);
                }
                return segments;
            } else {
                // No crossings: the whole profile becomes one line.
                ProfileLine pl = new ProfileLine();
                pl.setVertices(nonSegmentedProfile);
                segments.add(pl);
                return segments;
            }
        } else {
            return segments;
        }

    }

    /**
     * Same joining of segment profiles as getProfileMZ, but the 3D vertices are kept and repeats
     * are checked on X, Y and Z. An empty list results when no segment meets the mesh.
     */
    public static ArrayList<Vertex3d> getProfile(TriangleMesh tMesh, List<PointXY> positions) {
        if (tMesh == null || positions == null || positions.size() <= 1) {
            return null;
        } else {
            //get a 3d profile line for theh whole line parts
            ArrayList<Vertex3d> line3D = new ArrayList<Vertex3d>();
            PointXY p1 = positions.get(0);
            for (int i = 1; i < positions.size(); i++) {
                PointXY p2 = positions.get(i);
                Point2D.Double pA = new Point2D.Double(p1.getX(), p1.getY());
                Point2D.Double pB = new Point2D.Double(p2.getX(), p2.getY());
                ArrayList<Vertex3d> segmentProfile = getProfile(tMesh, pA, pB);
                if (segmentProfile != null && segmentProfile.size() >= 2) {
                    for (int j = 0; j < segmentProfile.size(); j++) {
                        Vertex3d currentVertex = segmentProfile.get(j);
                        // Drops the join vertex when it repeats the previous segment's last
                        // vertex.
                        if (j == 0 && line3D.size() > 0) {
                            Vertex3d lastVertexInMasterLine = line3D.get(line3D.size() - 1);
                            //only add this vertex if it is sufficiently different to the last vertex in the master line
                            //prevents the duplication of the last vertex in the master line and the first vertex in the new segment line
                            if (Math.abs(currentVertex.getX() - lastVertexInMasterLine.getX()) < 1e-10
                                    && Math.abs(currentVertex.getY() - lastVertexInMasterLine.getY()) < 1e-10
                                    && Math.abs(currentVertex.getZ() - lastVertexInMasterLine.getZ()) < 1e-10) {
                                //do nothing as this vertex is too similar to the last one added
                            } else {
                                line3D.add(currentVertex);
                            }
                        } else { //just add the vertex like normal
                            line3D.add(currentVertex);
                        }
                    }
                }
                p1 = p2;
            }
            return line3D;
        }
    }

    /**
     * Profile of one straight segment: the end points (only when they lie in a triangle) plus
     * every crossing of AB with a triangle edge, ordered from A. Returns null when fewer than two
     * points are found, e.g. when the segment misses the mesh. Every triangle is scanned, and each
     * crossing is checked against all points found so far.
     */
    public static ArrayList<Vertex3d> getProfile(TriangleMesh tMesh, Point2D.Double testPointA, Point2D.Double testPointB) {
        //start and end points relative to the test line
        ArrayList<Vertex3d> allResults = new ArrayList<Vertex3d>();
        //get containing triangle for testPointA and the height at this pt along the line
        Triangle3d triangleA = getContainingTriangle(tMesh, testPointA);
        if (triangleA != null) {
            Vertex3d v1 = tMesh.getVertex(triangleA.getV1());
            Vertex3d v2 = tMesh.getVertex(triangleA.getV2());
            Vertex3d v3 = tMesh.getVertex(triangleA.getV3());
            double elevation = TriangleUtils.elevationOnTrianglePlane(testPointA, v1, v2, v3, false);
            allResults.add(new Vertex3d(testPointA.x, testPointA.y, elevation));
        }
        //now for every triangle, work out where the test line crosses its edges and add these points to the all results array too
        Line2D.Double testLine = new Line2D.Double(testPointA, testPointB);
        for (Triangle3d t3d : tMesh.getTriangles()) {
            Vertex3d v1 = tMesh.getVertex(t3d.getV1());
            Vertex3d v2 = tMesh.getVertex(t3d.getV2());
            Vertex3d v3 = tMesh.getVertex(t3d.getV3());
            //find intersectoins of line with triangle
            ArrayList<Vertex3d> intersects = getLineTriangleEdgeIntersections(testLine, v1, v2, v3);
            //if there are intersection points, they will be plotted, e.g. giving a 3D vertex on the mesh, which could be a new vertex in the profile
            //an intersection point on the border of 2 or 3 triangles is found more than once, so only add points that are not already hit
            for (Vertex3d vi : intersects) {
                boolean ignoreVI = false;
                // Crossings on an edge shared by two triangles are found twice; a point within
                // 1e-10 in X, Y and Z of an earlier one is skipped.
                for (Vertex3d vj : allResults) {
                    if (Math.abs(vi.getX() - vj.getX()) < 1e-10
                            && Math.abs(vi.getY() - vj.getY()) < 1e-10
                            && Math.abs(vi.getZ() - vj.getZ()) < 1e-10) {
                        ignoreVI = true;
                        break;
                    }
                }
                if (!ignoreVI) {//add if not already hit
                    allResults.add(vi);
                }
            }
        }
        //add the vertex for containing testPointB
        Triangle3d triangleB = getContainingTriangle(tMesh, testPointB);
        if (triangleB != null) {
            Vertex3d v1 = tMesh.getVertex(triangleB.getV1());
            Vertex3d v2 = tMesh.getVertex(triangleB.getV2());
            Vertex3d v3 = tMesh.getVertex(triangleB.getV3());
            double elevation = TriangleUtils.elevationOnTrianglePlane(testPointB, v1, v2, v3, false);
            allResults.add(new Vertex3d(testPointB.x, testPointB.y, elevation));
        }
        //check potential results aren't bogus - e.g. exit early
        if (allResults.size() < 2) {
            return null;
        } else {
            //sort points in allResults by their distance along the line, increasing     
            ArrayList<VertexAndDistance> resultsWithDistance = new ArrayList<VertexAndDistance>();
            for (Vertex3d v3d : allResults) {
                // All points lie on AB, so straight 2D distance from A gives their order along the
                // segment.
                VertexAndDistance vad = new VertexAndDistance(v3d, PointLineUtils.detectDistanceBetweenPoints2D(testPointA, new Point2D.Double(v3d.getX(), v3d.getY())));
                resultsWithDistance.add(vad);
            }
            Collections.sort(resultsWithDistance, new VertexAndDistanceComparator());
            ArrayList<Vertex3d> sortedResults = new ArrayList<Vertex3d>();
            for (VertexAndDistance vad : resultsWithDistance) {
                sortedResults.add(vad.getVertex());
            }
            return sortedResults;
        }
    }

    /**
     * Sign-of-cross-product test. s_ab records which side of v1->v2 the point lies on, and the
     * other two tests require the matching side of v2->v3 and the opposite side of v1->v3, so
     * either vertex winding works. Example: triangle (0,0),(1,0),(0,1) and point (0.2,0.2) give
     * cross products 0.2, -0.2 and 0.6, so the point is inside. A zero cross product counts as not
     * greater than zero, so points exactly on an edge fall on one side or the other depending on
     * the edge.
     */
    public static final boolean pointInTriangle2D(Point2D.Double testPoint, Vertex3d v1, Vertex3d v2, Vertex3d v3) {
        double as_x = testPoint.x - v1.getX();
        double as_y = testPoint.y - v1.getY();
        boolean s_ab = (v2.getX() - v1.getX()) * as_y - (v2.getY() - v1.getY()) * as_x > 0;
        if ((v3.getX() - v1.getX()) * as_y - (v3.getY() - v1.getY()) * as_x > 0 == s_ab) {
            return false;
        }
        if ((v3.getX() - v2.getX()) * (testPoint.y - v2.getY()) - (v3.getY() - v2.getY()) * (testPoint.x - v2.getX()) > 0 != s_ab) {
            return false;
        }
        return true;

    }

    /**
     * Elevation of the plane through v1, v2 and v3 at testPoint. With checkInside false the plane
     * is extended past the triangle, so callers get a value even outside it. Example: v1 (0,0,0),
     * v2 (1,0,1), v3 (0,1,2) and test point (0.5,0.5) give a = 1, b = 2 and h = 1.5, matching z =
     * x + 2y. If the three vertices are collinear in XY, the denominator of a is zero.
     */
    public static double elevationOnTrianglePlane(Point2D.Double testPoint, Vertex3d v1, Vertex3d v2, Vertex3d v3, boolean checkInside) {
        if (checkInside && !pointInTriangle2D(testPoint, v1, v2, v3)) {
            return Double.NaN;
        }
        // normal plane equation is ax + by + cz +d=0; after translating the
        // test point to the origin the elevation there is h
        double x1 = v1.getX() - testPoint.x;
        double y1 = v1.getY() - testPoint.y;
        double x2 = v2.getX() - testPoint.x;
        double y2 = v2.getY() - testPoint.y;
        double x3 = v3.getX() - testPoint.x;
        double y3 = v3.getY() - testPoint.y;
        //solve plane parameters by Gauss elimination
        double a = ((v2.getZ() - v3.getZ()) * (y1 - y2) - (y2 - y3) * (v1.getZ() - v2.getZ())) / ((x2 - x3) * (y1 - y2) - (x1 - x2) * (y2 - y3));
        double b = 0d;
        // Divides by the larger of the two y differences, so b never divides by zero when one
        // vertex pair shares a y value.
        if (Math.abs(y1 - y2) > Math.abs(y2 - y3)) {
            b = (v1.getZ() - v2.getZ() - a * (x1 - x2)) / (y1 - y2);
        } else {
            b = (v2.getZ() - v3.getZ() - a * (x2 - x3)) / (y2 - y3);
        }
        //c=1
        double h = v1.getZ() - a * x1 - b * y1;
        return h;
    }

    /**
     * Linear scan. The first triangle that passes wins, so a point on a shared edge goes to
     * whichever triangle comes first. Null when the point lies outside every triangle.
     */
    public static Triangle3d getContainingTriangle(TriangleMesh tMesh, Point2D.Double testPoint) {
        for (Triangle3d t3d : tMesh.getTriangles()) {
            Vertex3d v1 = tMesh.getVertex(t3d.getV1());
            Vertex3d v2 = tMesh.getVertex(t3d.getV2());
            Vertex3d v3 = tMesh.getVertex(t3d.getV3());
            if (pointInTriangle2D(testPoint, v1, v2, v3)) {
                return t3d;
            }
        }
        return null;
    }

    /**
     * A straight line crosses at most two edges of a triangle, so the v3-v1 edge is tested only
     * when v1-v2 or v2-v3 gave no hit. At most two points are returned. A line through v2 yields
     * the same point twice, and getProfile drops the repeat.
     */
    public static ArrayList<Vertex3d> getLineTriangleEdgeIntersections(Line2D.Double testLine, Vertex3d v1, Vertex3d v2, Vertex3d v3) {
        //get the 3 intersects
        Vertex3d result1 = getLine2DEdge3DIntersect3D(testLine, v1, v2);
        Vertex3d result2 = getLine2DEdge3DIntersect3D(testLine, v2, v3);
        Vertex3d result3 = null;
        if (result1 == null || result2 == null) {
            //the v3,v1 edge is only tested when one of the other two edges was not crossed
            result3 = getLine2DEdge3DIntersect3D(testLine, v3, v1);
        }
        ArrayList<Vertex3d> intersections = new ArrayList<Vertex3d>();
        if (result1 != null) {
            intersections.add(result1);
        }
        if (result2 != null) {
            intersections.add(result2);
        }
        if (result3 != null) {
            intersections.add(result3);
        }
        return intersections;
    }

    /**
     * Z is interpolated linearly by the 2D fraction along the edge. Example: edge (0,0,10) to
     * (4,0,30) crossed at (1,0) gives ratio 0.25 and Z 15. Returns null when the 2D segments do
     * not meet.
     */
    private static Vertex3d getLine2DEdge3DIntersect3D(Line2D.Double testLine, Vertex3d vA, Vertex3d vB) {
        Vertex3d result = null;
        Line2D.Double edge2D = new Line2D.Double(vA.getX(), vA.getY(), vB.getX(), vB.getY());
        //get 2D intersection frist
        if (testLine.intersectsLine(edge2D)) {
            Point2D.Double iSec2D = new Point2D.Double();
            if (PointLineUtils.lineLineIntersect2D(testLine, edge2D, iSec2D)) {
                TMP_Intersects.add(iSec2D);
                double deltaZEdge = vB.getZ() - vA.getZ();
                Point2D.Double vA2D = new Point2D.Double(vA.getX(), vA.getY());
                Point2D.Double vB2D = new Point2D.Double(vB.getX(), vB.getY());
                double edgeLength2D = PointLineUtils.detectDistanceBetweenPoints2D(vA2D, vB2D);
                double distToIntersect2D = PointLineUtils.detectDistanceBetweenPoints2D(vA2D, iSec2D);
                //ratio along edge distance
                double ratio = distToIntersect2D / edgeLength2D;
                //delta z from a to iSec 
                double deltaZToIntersect = deltaZEdge * ratio;
                double intersectZ = vA.getZ() + deltaZToIntersect;
                result = new Vertex3d(iSec2D.x, iSec2D.y, intersectZ);
                return result;
            }
            return result;
        }
        return result;
    }

    /**
     * A boundary edge is one used by only one triangle. The first pass records, for each
     * undirected edge, the triangles using it, keyed by the two vertex indices in either order.
     * The second pass keeps each edge whose set holds no triangle but tA. Returns null when no
     * edge qualifies, e.g. for an empty mesh.
     */
    public static ArrayList<Polygon3D> buildBoundary(TriangleMesh tMesh) {
        System.out.println("Building triangle mesh boundary");
        ArrayList<Edge3d> boundaryEdges = new ArrayList<Edge3d>();
        //this cache is used for speed when checking whether an edge is a boundary edge or not
        Map<String, Set<Triangle3d>> mapEdges = new TreeMap<String, Set<Triangle3d>>();
        for (Triangle3d tA : tMesh.getTriangles()) {
            String edgeRef1 = Integer.toString(tA.getV1()) + "_" + Integer.toString(tA.getV2());
            String edgeRef2 = Integer.toString(tA.getV2()) + "_" + Integer.toString(tA.getV1());
            Set<Triangle3d> triangleSet;
            if (mapEdges.containsKey(edgeRef1)) {
                triangleSet = mapEdges.get(edgeRef1);
                triangleSet.add(tA);
                mapEdges.put(edgeRef1, triangleSet);
            } else if (mapEdges.containsKey(edgeRef2)) {
                triangleSet = mapEdges.get(edgeRef2);
                triangleSet.add(tA);
                mapEdges.put(edgeRef2, triangleSet);
            } else {
                triangleSet = new HashSet<Triangle3d>();
                triangleSet.add(tA);
                mapEdges.put(edgeRef1, triangleSet);
            }
            edgeRef1 = Integer.toString(tA.getV2()) + "_" + Integer.toString(tA.getV3());
            edgeRef2 = Integer.toString(tA.getV3()) + "_" + Integer.toString(tA.getV2());
            if (mapEdges.containsKey(edgeRef1)) {
                triangleSet = mapEdges.get(edgeRef1);
                triangleSet.add(tA);
                mapEdges.put(edgeRef1, triangleSet);
            } else if (mapEdges.containsKey(edgeRef2)) {
                triangleSet = mapEdges.get(edgeRef2);
                triangleSet.add(tA);
                mapEdges.put(edgeRef2, triangleSet);
            } else {
                triangleSet = new HashSet<Triangle3d>();
                triangleSet.add(tA);
                mapEdges.put(edgeRef1, triangleSet);
            }
            edgeRef1 = Integer.toString(tA.getV3()) + "_" + Integer.toString(tA.getV1());
            edgeRef2 = Integer.toString(tA.getV1()) + "_" + Integer.toString(tA.getV3());
            if (mapEdges.containsKey(edgeRef1)) {
                triangleSet = mapEdges.get(edgeRef1);
                triangleSet.add(tA);
                mapEdges.put(edgeRef1, triangleSet);
            } else if (mapEdges.containsKey(edgeRef2)) {
                triangleSet = mapEdges.get(edgeRef2);
                triangleSet.add(tA);
                mapEdges.put(edgeRef2, triangleSet);
            } else {
                triangleSet = new HashSet<Triangle3d>();
                triangleSet.add(tA);
                mapEdges.put(edgeRef1, triangleSet);
            }
        }
        for (Triangle3d tA : tMesh.getTriangles()) {
            //for each edge in triangle
            Edge3d edge1A = new Edge3d(tA.getV1(), tA.getV2());
            Edge3d edge2A = new Edge3d(tA.getV2(), tA.getV3());
            Edge3d edge3A = new Edge3d(tA.getV3(), tA.getV1());
            boolean discardEdge1 = false;
            boolean discardEdge2 = false;
            boolean discardEdge3 = false;
            //edge 1
            String edgeRef1 = Integer.toString(tA.getV1()) + "_" + Integer.toString(tA.getV2());
            String edgeRef2 = Integer.toString(tA.getV2()) + "_" + Integer.toString(tA.getV1());
            Set<Triangle3d> tBSet = mapEdges.get(edgeRef1);
            if (tBSet == null) {//do lookup another way
                tBSet = mapEdges.get(edgeRef2);
            }
            // tBSet is found under one of the two keys, because the first pass registered every
            // edge of every triangle.
            for (Triangle3d tB : tBSet) {
                //if this is true, we don't want to add the current edge to the boundary edge collection
                if (tA.hashCode() != tB.hashCode()) {
                    discardEdge1 = true;
                    break;
                }
            }
            //edge 2
            edgeRef1 = Integer.toString(tA.getV2()) + "_" + Integer.toString(tA.getV3());
            edgeRef2 = Integer.toString(tA.getV3()) + "_" + Integer.toString(tA.getV2());
            tBSet = mapEdges.get(edgeRef1);
            if (tBSet == null) {//do lookup another way
                tBSet = mapEdges.get(edgeRef2);
            }
            for (Triangle3d tB : tBSet) {
                //if this is true, we don't want to add the current edge to the boundary edge collection
                if (tA.hashCode() != tB.hashCode()) {
                    discardEdge2 = true;
                    break;
                }
            }
            //edge3
            edgeRef1 = Integer.toString(tA.getV3()) + "_" + Integer.toString(tA.getV1());
            edgeRef2 = Integer.toString(tA.getV1()) + "_" + Integer.toString(tA.getV3());
            tBSet = mapEdges.get(edgeRef1);
            if (tBSet == null) {//do lookup another way
                tBSet = mapEdges.get(edgeRef2);
            }
            for (Triangle3d tB : tBSet) {
                //if this is true, we don't want to add the current edge to the boundary edge collection
                if (tA.hashCode() != tB.hashCode()) {
                    discardEdge3 = true;
                    break;
                }
            }
            if (!discardEdge1) {
                boundaryEdges.add(edge1A);
            }
            if (!discardEdge2) {
                boundaryEdges.add(edge2A);
            }
            if (!discardEdge3) {
                boundaryEdges.add(edge3A);
            }
        }
        System.out.println("Detected " + boundaryEdges.size() + " boundary edges");
        if (boundaryEdges.size() > 0) {
            return TriangleUtils.buildBoundaryPolygons(tMesh, boundaryEdges);
        } else {
            return null;
        }
    }

    /**
     * Chains the edges into polygons by shared vertices. The passed list is the one emptied as
     * edges are used, so the caller's list ends up empty. The list must hold at least one edge,
     * since the first is taken unchecked. A closed ring ends with its start vertex repeated,
     * because the last edge leads back to it.
     */
    public static ArrayList<Polygon3D> buildBoundaryPolygons(TriangleMesh tMesh, ArrayList<Edge3d> edges) {
        ArrayList<Edge3d> boundaryEdges = edges;
        System.out.println("boundaryEdges.size():" + boundaryEdges.size());
        ArrayList<Polygon3D> boundaryPolys = new ArrayList<Polygon3D>();
        Polygon3D currPoly = new Polygon3D();

        //start with first edge found, hold it's v2 as the vertex of interes (the vertex cannot be v1 for first edge)
        Edge3d firstEdge = boundaryEdges.get(0);
        boundaryEdges.remove(firstEdge);
        //add the v1 and v2 vertices
        currPoly.addVertex(tMesh.getVertex(firstEdge.getV1()));
        currPoly.addVertex(tMesh.getVertex(firstEdge.getV2()));
        Edge3d currEdge = firstEdge;
        Integer vertexOfInterest = firstEdge.getV2();
        System.out.println("Building boundary polygon(s) from edges");
        while (boundaryEdges.size() > 0) {
            //retrieve connected edge available in boundary edges list
            Edge3d connEdge = getConnectedEdge(currEdge, vertexOfInterest, boundaryEdges);
            // No remaining edge touches the current vertex, so this polygon is finished and a new
            // one starts from the first edge left.
            if (connEdge == null) {//start a new poly as no more lines in boundary are adjoined
                //the current poly is complete so add to list of our found polys
                boundaryPolys.add(currPoly);
                //make a new branch poly for this discontinuous boundary section
                currPoly = new Polygon3D();
                //grab the first remaining edge for a new section
                currEdge = boundaryEdges.get(0);
                //now set the new vertex of interest
                vertexOfInterest = currEdge.getV2();
                //grab the new edge out of the set to be connected
                boundaryEdges.remove(currEdge);
                //now reset the currPoly
                currPoly.addVertex(tMesh.getVertex(currEdge.getV1()));
                currPoly.addVertex(tMesh.getVertex(currEdge.getV2()));
            } else {//add the connecting vertex to the current poly border
                //make sure vertexOfInterest is the non-vertex of the connected edge as it currently is of the current
                if (connEdge.getV1() == vertexOfInterest) {
                    vertexOfInterest = connEdge.getV2();
                } else {
                    vertexOfInterest = connEdge.getV1();
                }
                //add new vertex of ineterst to currPoly
                currPoly.addVertex(tMesh.getVertex(vertexOfInterest));
                //remove the connecting edge from list of input edges
                boundaryEdges.remove(connEdge);
                //re-asign currEdge
                currEdge = connEdge;
            }
        }
        //add what we have left
        boundaryPolys.add(currPoly);
        if (boundaryPolys != null) {
            System.out.println("Detected " + boundaryPolys.size() + " boundary polygon(s)");
        }
        return boundaryPolys;
    }

    /**
     * Drops Z. Returns null, not an empty list, when polys3 is empty.
     */
    public static ArrayList<MapShapePolygon> convert3DTo2DPolygons(ArrayList<Polygon3D> polys3) {
        ArrayList<MapShapePolygon> polys2 = null;
        for (Polygon3D p3 : polys3) {
            if (polys2 == null) {
                polys2 = new ArrayList<MapShapePolygon>();
            }
            MapShapePolygon mP = new MapShapePolygon();
            for (Vertex3d v3 : p3.getVertices()) {
                Coord c = new Coord(v3.getX(), v3.getY());
                mP.addCoord(c);
            }
            polys2.add(mP);
        }
        return polys2;
    }

    /**
     * This scans thorugh a list of potential edges and finds the edge that is
     * adjoined to the current edge, from which the connVrtx vertex originated.
     * Theoretically it is impossible for a valid dataset to encounter multiple
     * edges connecting to a particular vertex so if more than one results, then
     * we just have to take the first result. We don't look to discard the
     * connecting edge from the list in this method; the calling method
     * removes it.
     *
     * @param qEdge - the current edge who's v2 (but could I suppose be v1)
     * vertex connects to another, unseen, edge we are searching for
     * @param connVrtx - the v2 (or v1) from qEdge, the test edge we are trying
     * to match to another edge
     * @param allEdges - the collection of all interested edges to test for
     * adjoining to current edge
     * @return - the next edge connected to the test edge
     */
    public static Edge3d getConnectedEdge(Edge3d qEdge, Integer connVrtx, ArrayList<Edge3d> allEdges) {
        // Null arguments give null. Edges with the same hashCode as qEdge are skipped, so the
        // current edge is not returned as its own neighbour.
        if (allEdges != null && qEdge != null && connVrtx != null) {
            for (Edge3d edge : allEdges) {
                if (edge.hashCode() != qEdge.hashCode()) {
                    if (edge.containsVertex(connVrtx)) {
                        return edge;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * NaN for a null mesh or point, or a point outside every triangle. Test the result with
     * Double.isNaN, since NaN never equals itself.
     */
    public static double getElevation(TriangleMesh mesh, PointXY p) {
        if (p != null && mesh != null) {
            Point2D.Double p2d = new Point2D.Double(p.getX(), p.getY());
            Triangle3d t = TriangleUtils.getContainingTriangle(mesh, p2d);
            if (t != null) {
                Vertex3d v1 = mesh.getVertex(t.getV1());
                Vertex3d v2 = mesh.getVertex(t.getV2());
                Vertex3d v3 = mesh.getVertex(t.getV3());
                return TriangleUtils.elevationOnTrianglePlane(p2d, v1, v2, v3, false);
            } else {
                return Double.NaN;
            }
        } else {
            return Double.NaN;
        }

    }

    /**
     * One two-point Contour per triangle crossed. The segments are not joined into longer lines.
     * Null for a null mesh.
     */
    public static List<Contour> buildContours(TriangleMesh mesh, double elevation) {
        System.out.println("Building contours @ " + elevation);
        if (mesh == null) {
            return null;
        } else {
            List<Contour> contourSegments = new ArrayList<Contour>();
            int i = 0;
            for (Triangle3d t : mesh.getTriangles()) {
                Contour c = buildContourOnTriangle(mesh, t, elevation);
                if (c != null) {
                    contourSegments.add(c);
                }
                i++;
            }
            System.out.println("Contour building complete");
            return contourSegments;
        }
    }

    /**
     * A triangle yields a segment only when exactly two of its edges span the elevation. Any other
     * count, or a failed interpolation, yields null.
     */
    public static Contour buildContourOnTriangle(TriangleMesh mesh, Triangle3d t, double elevation) {
        if (mesh == null || t == null) {
            return null;
        } else {
            //get vertices
            Vertex3d v1 = mesh.getVertex(t.getV1());
            Vertex3d v2 = mesh.getVertex(t.getV2());
            Vertex3d v3 = mesh.getVertex(t.getV3());
            //test for edges that straddle elevation
            List<Line3d> lines = new ArrayList<Line3d>();
            lines.add(Line3d.createInstance(v1, v2));
            lines.add(Line3d.createInstance(v2, v3));
            lines.add(Line3d.createInstance(v3, v1));
            List<Line3d> matches = new ArrayList<Line3d>();
            for (Line3d line : lines) {
                if (line.spansZ(elevation)) {
                    matches.add(line);
                }
            }
            //should have exactly 2 matches, in rare cases the triangle may lie comlpetely in a plane at the elevation contour
            if (matches.size() == 2) {
                //get coordinates for intersection
                Vertex3d p1 = PointLineUtils.interpolateByZ(matches.get(0), elevation);
                Vertex3d p2 = PointLineUtils.interpolateByZ(matches.get(1), elevation);
                // Either interpolation may fail, and then the triangle gives no segment.
                if (p1 == null || p2 == null) {
                    return null;
                } else {
                    Contour contour = new Contour();
                    contour.setElevation(elevation);
                    contour.addCoord(new Coord(p1.getX(), p1.getY()));
                    contour.addCoord(new Coord(p2.getX(), p2.getY()));
                    return contour;
                }
            } else {
                return null;
            }
        }
    }

}
