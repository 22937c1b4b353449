package ogms.opengl.glgeologicalobjects.crosssections;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import ogms.opengl.shapes.GLVertex;
import ogms.renderers.PolygonWZ;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.geom.triangulation.EarClippingTriangulator;
import uk.ac.draviren.squirrel.api.util.geom.triangulation.ShortArray;

/**
 * Turns a polygon drawn in a cross-section's (w, z) plane into sub-polygons split at the bends of
 * the section's mapline, then into 3D triangles.
 */
public class GLCrossSectionPolygonUtils {

   
   /**
    * @return A 2d representation of the model cross section geometry. First
    * coord is offset from origin of this section's mapline.
    */
   public static ArrayList<ArrayList<WZVertex>> produceSectionPolygonVertices(PolygonWZ polygon, GLCrossSection parentSection) {
      
      CrossSection cs = parentSection.getDataObject();
      ArrayList<WZVertex> vertices = new ArrayList<WZVertex>();
      // Maps each mapline coordinate to its distance along the line. Only interior coordinates are
      // bends, so the two end coordinates are dropped before any edge is tested.
      LinkedHashMap<PointXY, Double> mCoordMap = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
      
      mCoordMap.remove(cs.getMapLine().getFirstCoord()); //remove extraneous point (end of maplines)
      mCoordMap.remove(cs.getMapLine().getLastCoord()); //remove extraneous point (end of maplines)

      ArrayList<WZVertex> inflections = new ArrayList<WZVertex>(); //points where the polygon cuts through the vertical plane

      
      //check every pair of points for where they are positioned along the mapline&insert any vertices as required
      WZVertex prevVertex = polygon.getVertices().get(polygon.getVertices().size()-1);
      // prevVertex starts at the last vertex so the closing edge from last to first is tested too.
      for(WZVertex currentVertex : polygon.getVertices()) {
         if(prevVertex != null) {
            // Any bend vertices found on this edge are appended before currentVertex, so they sit
            // between the two ends in the outline.
            checkForInflection(mCoordMap, prevVertex, currentVertex, vertices, inflections);
         }
         vertices.add(currentVertex);
         prevVertex = currentVertex;
      }
     
      ArrayList<ArrayList<WZVertex>> ret = new ArrayList<ArrayList<WZVertex>>();
      // With no bends crossed, the whole outline is a single piece.
      if(!inflections.isEmpty()) {
         //need to separate the polygon into several sub-polygons
         ArrayList<ArrayList<WZVertex>> tree = new ArrayList<ArrayList<WZVertex>>();
         ArrayList<WZVertex> verticesCopy = new ArrayList<WZVertex>();
         verticesCopy.addAll(vertices);
         ArrayList<WZVertex> inflectionCopy = new ArrayList<WZVertex>();
         inflectionCopy.addAll(inflections);

         //sort POIs so the leftmost poi is first in list
         inflections = sortWZVertexListAscendingByW(inflections);
         // Bends are handled from the smallest w upward. Each piece is cut off on the left and
         // then removed from verticesCopy.
         for(WZVertex poi : inflections) {
            if(inflectionCopy.contains(poi)) {
               //unprocessed POI -- process now
               inflectionCopy.remove(poi); //remove the POI itself
               ArrayList<WZVertex> poiPairs = new ArrayList<WZVertex>(); //find pair for POI
               for(WZVertex wzVertex : inflectionCopy) {
                  // Pairs are matched by exact double equality, so all points on one bend must
                  // carry identical w values.
                  if(wzVertex.getW() == poi.getW()) {
                     poiPairs.add(wzVertex);
                  }
               }
               if(poiPairs != null && !poiPairs.isEmpty()) {
                  ArrayList<WZVertex> leftVertices = new ArrayList<WZVertex>();
                  // Matched pairs are removed so they are not processed again as their own POI.
                  inflectionCopy.removeAll(poiPairs);
                  // Vertices left of the bend move into the left piece. Bend vertices matching the
                  // POI or a pair in both w and z join it but stay in verticesCopy, so they also
                  // bound the next piece.
                  for(WZVertex v : vertices) {
                     if(verticesCopy.contains(v)) {
                        if(v.getW()<poi.getW()) {
                           if(!leftVertices.contains(v)) {
                              leftVertices.add(v);
                           }
                           verticesCopy.remove(v);
                        }
                        else {
                           if(v.getW() == poi.getW() && v.getZ() == poi.getZ()) {
                              if(!leftVertices.contains(poi)) {
                                 leftVertices.add(poi);
                              }
                           }
                           else {
                              //vertex is on the right -- but it might be one of the pair or otherwise a duplicate to one of the pair (must have 2 vertices at same coord)
                              for(WZVertex poiPair : poiPairs) {
                                 if(v.getW() == poiPair.getW() && v.getZ() == poiPair.getZ()) {
                                    if(!leftVertices.contains(poiPair)) {
                                       leftVertices.add(poiPair);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
                  // A POI with no pair at the same w produces no piece.
                  tree.add(leftVertices);
               }
            }
         }
         // Holds every vertex right of the last cut plus the shared bend vertices.
         tree.add(verticesCopy); //add whatever remaining vertices are still on the right side
         ret = tree;
      }
      else {
         ret.add(vertices);
      }
      
      return ret;

   }
   
   
   /**
    * Triangulates one piece in 2D, then lifts each vertex to 3D using the section's map position
    * for w and z as height. A vertex whose w gives no map position is skipped.
    */
   public static ArrayList<GLVertex> triangulateSectionPolygonVertices(ArrayList<WZVertex> verticesPure, GLCrossSection parentSection) {
      //copy our vertices into a known form later recognised by 'Triangulate'
      float verticesFloat[] = new float[verticesPure.size()*2]; 
      // Flattened as [w0, z0, w1, z1, ...]. For example, 3 vertices give 6 floats.
      for (int i = 0; i < verticesFloat.length; i+=2) {  
         WZVertex v = verticesPure.get(i/2);
         verticesFloat[i] = (float)v.getW();
         verticesFloat[i+1] = (float)v.getZ();
      }

      //the above is triangulated ready for rendering.
      EarClippingTriangulator ect = new EarClippingTriangulator();
      ShortArray indices = ect.computeTriangles(verticesFloat);
      
      ArrayList<GLVertex> ret = new ArrayList<GLVertex>();
      CrossSection cs = parentSection.getDataObject();
      
      // The result is flat, and each consecutive three vertices form one triangle.
      for(int i1 : indices.items) {
         WZVertex v2d = verticesPure.get(i1);
         PointXY vXY = cs.getXY(v2d.getW());
         if(vXY != null) {
            GLVertex v3d = new GLVertex((float)vXY.getX(), (float)vXY.getY(), (float)v2d.getZ());
            ret.add(v3d);
         }
      }
      return ret;
   }
   
   
   /**
    * Sort vertices by their distance (w position)
    */
   private static ArrayList<WZVertex> sortWZVertexListAscendingByW(List<WZVertex> list) {
      
      // Parallel list of w values, kept index-aligned with the input list.
      ArrayList<Double> wMap = new ArrayList<Double>();
      for(WZVertex wzVertex : list) {
         wMap.add(wzVertex.getW());
      }
      
      List<Double> toSort = new ArrayList<Double>();
      toSort.addAll(wMap);
      
      Collections.sort(toSort);
      ArrayList<WZVertex> ret = new ArrayList<WZVertex>();

      // Retrieve the vertex belonging to each sorted w value
      for (Double d: toSort) {
         // indexOf picks the first vertex with this w. Removing it from both lists keeps them
         // aligned and makes equal w values yield different vertices. The argument list is emptied
         // by this loop.
         int i = wMap.indexOf(d);
         ret.add(list.get(i));
         wMap.remove(i);
         list.remove(i);
      }
      return ret;
   }

   /**
    * Finds a mapline w strictly inside this edge and inserts a vertex there. It then recurses on
    * both halves, so an edge crossing several bends gets a vertex at each.
    */
   public static void checkForInflection(LinkedHashMap<PointXY, Double> mCoordMap, WZVertex prevVertex, WZVertex currentVertex, ArrayList<WZVertex> vertices, ArrayList<WZVertex> inflections) {
      WZVertex newVertex = GLCrossSectionPolygonUtils.checkPointsForInflection(mCoordMap, prevVertex, currentVertex);
      if(newVertex==null) {
         // No crossing was found, but the vertex lies exactly on a bend (exact double match). It
         // is appended here and again by the caller, so the outline holds it twice. The contains
         // check stops it being recorded as an inflection more than once.
         if(mCoordMap.values().contains(currentVertex.getW()) && !inflections.contains(currentVertex)) {
            //boundary vertex of this polygon has fallen on a mapline coordinate
            addInflectionPointToArrays(currentVertex, vertices, inflections);
         }
      }
      else {
         // Exactly one of this branch and the one below runs, so newVertex is recorded once per
         // call.
         if(currentVertex.getW() >= prevVertex.getW()) { //only adding points if this is the rightmost point pair -- otherwise we'll double up
            addInflectionPointToArrays(newVertex, vertices, inflections);
         }
         checkForInflection(mCoordMap, prevVertex, newVertex, vertices, inflections);
         checkForInflection(mCoordMap, newVertex, currentVertex, vertices, inflections);
         if(currentVertex.getW() < prevVertex.getW() && !inflections.contains(newVertex)) { //only adding points if this is the rightmost point pair -- otherwise we'll double up
            addInflectionPointToArrays(newVertex, vertices, inflections);
         }
      }
   }

   private static void addInflectionPointToArrays(WZVertex newVertex, ArrayList<WZVertex> vertices, ArrayList<WZVertex> inflections) {
      vertices.add(newVertex);
      inflections.add(newVertex);
   }

   /**
    * Returns a point for the first bend, in mapline order, strictly between the two w values. Ends
    * lying exactly on a bend are not matched here. Example: edge w 10 to 30 with a bend at 20
    * gives the point on the edge at w 20.
    */
   private static WZVertex checkPointsForInflection(LinkedHashMap<PointXY, Double> mCoordMap, WZVertex v1, WZVertex v2) {
      for(PointXY eachCoord : mCoordMap.keySet()) {
         double mapW = mCoordMap.get(eachCoord);
         if((v1.getW()<mapW && v2.getW()>mapW || v1.getW()>mapW && v2.getW()<mapW)) {
            //map coordinate mapW has fallen between these two mw coords of the polygon
            Line2D.Double line = new Line2D.Double(v1.getW(), v1.getZ(), v2.getW(), v2.getZ());
            //get point on line at mW position
            Point2D.Double newPoint = PointLineUtils.forceNewPointOnLineToCorrectZPosition(line, mapW);
            System.out.println("Adding new vertex at " + newPoint);
            // The 2D point's x becomes w and its y becomes z.
            return new WZVertex(newPoint.getX(), newPoint.getY());
         }
      }
      return null;
   }

}
