package uk.ac.draviren.squirrel.api.geometry;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ogms.api.chaffinch.Grid2DDataObject;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * A collection of static geometry manipulation utility methods
 * for use in conjunction with the CrossSection class.
 */
public class CrossSectionGeomUtils {
//==============================================================================    
    /**
     * Remove duplicate nodes from the vertices on all lines and traces in the
     * section
     * @param cs The CrossSection we want to clean
     * @return The count of duplicates found
     */
    public static int deDupeVertices(CrossSection cs){
        int duplicatesFound = 0;
        if (cs.getCorrelationLines() != null){
            for (CorrelationLine cl: cs.getCorrelationLines()){
                WZVertex prevNode = null;
                // Duplicates are collected first and removed after the scan, so the list being
                // walked is not changed during the loop.
                List<WZVertex> removeList = new ArrayList<>();
                for (WZVertex currNode: cl.getVertices()){
                    if (prevNode != null){
                        // Exact equality is used here, unlike the 1e-10 tolerance in
                        // verticesCoincident. Only neighbouring vertices are compared.
                        if ((currNode.getW() == prevNode.getW()) && (currNode.getZ() == prevNode.getZ())){
                            // For a run of three equal vertices with only the middle one snapped,
                            // the first and third are removed and the snapped one stays.
                            if (currNode.isSnapped() == true){
                                removeList.add(prevNode); //allows the snapped node to be retained instead
                            }else{
                                removeList.add(currNode);
                            }
                        }
                    }
                    prevNode = currNode;
                }
                // The count is the number of removal calls made.
                if (removeList.size() > 0){
                    for (WZVertex eachRemoveVertex : removeList){
                        cl.removeVertex(eachRemoveVertex);
                        duplicatesFound++;
                    }
                }
            }
        }
        
        if (cs.getFaultStickLines() != null){
            
            for (FaultStick ft: cs.getFaultStickLines()){
                WZVertex prevNode = null;
                List<WZVertex> removeList = new ArrayList<>();
                for (WZVertex currNode: ft.getVertices()){
                    if (prevNode != null){
                        if ((currNode.getW() == prevNode.getW()) && (currNode.getZ() == prevNode.getZ())){
                            if (currNode.isSnapped() == true){
                                removeList.add(prevNode); //allows the snapped node to be retained instead
                            }else{
                                removeList.add(currNode);
                            }
                        }
                    }
                    prevNode = currNode;
                }
                if (removeList.size() > 0){
                    for (WZVertex eachRemoveVertex : removeList){
                        ft.removeVertex(eachRemoveVertex);
                        duplicatesFound++;
                    }
                }
            }
        }
        
        if (cs.getProfile() != null){
            for (ProfileLine pLine: cs.getProfile().getProfileLines()){
                WZVertex prevNode = null;
                List<WZVertex> removeList = new ArrayList<>();
                for (WZVertex currNode: pLine.getVertices()){
                    if (prevNode != null){
                        if ((currNode.getW() == prevNode.getW()) && (currNode.getZ() == prevNode.getZ())){
                            if (currNode.isSnapped() == true){
                                removeList.add(prevNode); //allows the snapped node to be retained instead
                            }else{
                                removeList.add(currNode);
                            }
                        }
                    }
                    prevNode = currNode;
                }
                if (removeList.size() > 0){
                    for (WZVertex eachRemoveVertex : removeList){
                        pLine.removeVertex(eachRemoveVertex);
                        duplicatesFound++;
                    }
                }
            }
        }
        return duplicatesFound;
    } 
//==============================================================================     
    /**
     * Test if vertices v1 and v2 are coincident - it does this by looking for a 
     * very small distance on both the w and z axes
     * @param v1 One vertex
     * @param v2 The other vertex
     * @return True if the vertices are judged to be coincident, false otherwise
     */
    public static boolean verticesCoincident(WZVertex v1, WZVertex v2){
        
        double deltaW = Math.abs(v1.getW() - v2.getW());
        double deltaZ = Math.abs(v1.getZ() - v2.getZ());
        
        // Both axes must differ by strictly less than 1e-10; this is a box test, not a distance.
        if (deltaW < 1.0e-10 && deltaZ < 1.0e-10){
            return true;
        }
        
        return false;
    }
//==============================================================================    
    /**
     * If a geological line vertex is snapped to the outcrop then we should 
     * find a vertex on the profile line which is at the same W.
     * If this is found and it is not also snapped to the outcrop, it is marked
     * as snapped to the outcrop. However if there is no vertex at that same
     * W position, then we insert one into the profile line.
     */
    public static void checkOutcropSnaps(CrossSection cs, Grid2DDataObject capGrid){
        
        System.out.println("Check outcrop snaps");

        for (LineInSection line : cs.getAllGeologicalLinesInSection() ){
            
            for (WZVertex wzv : line.getVertices()){

                boolean matched = false;
                if (wzv.isSnappedToOutcrop()== true){
                    
                    WZVertex exactMatch = null;
                    
                    // A profile vertex that coincides counts as a match, whether or not it is
                    // already snapped, and the search stops.
                    for (ProfileLine pLine : cs.getProfile().getProfileLines()){   
                        WZVertex closestOnLeft = null;
                        WZVertex closestOnRight = null;
                        
                        for (WZVertex pv : pLine.getVertices() ){
                            
                            if (CrossSectionGeomUtils.verticesCoincident(wzv, pv)){
                                System.out.println("Vertices are coincident");
                                if (pv.isSnappedToOutcrop() == false)
                                {
                                    pv.setSnapObject(new OutcropSnapObject());
                                }
                                matched = true;
                                // This leaves only the vertex loop; the check just after the
                                // loop stops the profile-line loop.
                                break; 
                            }else{
                                // Coincident vertices never become left or right neighbours. These
                                // track the nearest profile vertex on each side by W.
                                if (pv.getW() < wzv.getW()){
                                    if (closestOnLeft == null){
                                        closestOnLeft = pv;
                                    }else if (pv.getW() > closestOnLeft.getW()){
                                        closestOnLeft = pv;
                                    }
                                }else if (pv.getW() > wzv.getW()){
                                    if (closestOnRight == null){
                                        closestOnRight = pv;
                                    }else if (pv.getW() < closestOnRight.getW()){
                                        closestOnRight = pv;
                                    }
                                }
                            }
                        } 

                        if (matched == true) break;
                        
                        //no exact match was found
                        if (closestOnLeft != null && closestOnRight != null){
                            // A vertex is inserted only when the snapped vertex has profile
                            // vertices on both sides and no grid is given; with a grid nothing is
                            // added.
                            if (capGrid == null){
                                //create a new node - not proper sampling to the DEM
                                WZVertex profileSnapVertex = new WZVertex(wzv.getW(), wzv.getZ());
                                profileSnapVertex.setSnapObject(new OutcropSnapObject());
                                
                                // Inserting straight after the nearest left neighbour keeps a
                                // profile ordered by W in order.
                                int i = pLine.indexOfVertex(closestOnLeft);
                                pLine.addVertex(profileSnapVertex, i + 1); //insert to the right
                            }
                        }
                    }
                }
            }
        }
    }
//==============================================================================    
    /**
     * The first and or last vertices of the correlation lines in a 
     * cross-section may lie off one or both of the ends of the cross-section.
     * Here those end vertices are moved onto the W boundaries, with a z value
     * interpolated along the adjacent segment, and snapped to the section extent.
     * Vertices lying further beyond the ends are dropped.
     * 
     * @param cs The CrossSection whose lines we wish to trim
     */
    public static void trimToWExtent(CrossSection cs){
        
        System.out.println("Trim to W");
        double csLength = cs.getLength();
        
        ArrayList<CorrelationLine> linesToTrim = new ArrayList<>();
        
        for (CorrelationLine cl : cs.getCorrelationLines()){
            
            // Null lines and lines with fewer than two vertices are never trimmed.
            if (cl != null && cl.getVertices().size() > 1){
                
                double w1 = cl.getVertices().get(0).getW();
                double w2 = cl.getVertices().get(cl.getVertices().size() - 1).getW();
                
                // Only the two end vertices decide whether a line is trimmed; a line whose ends
                // both lie within 0..length is left as it is.
                if (w1 < 0.0 || w1 > csLength || w2 < 0.0 || w2 > csLength){
                    linesToTrim.add(cl);
                }
            }
        }

        //we have a list of correlation lines to trim - now lets do so
        for (CorrelationLine lineToTrim : linesToTrim){

            ArrayList<WZVertex> trimmedVertexList = new ArrayList<>();
            List<WZVertex> existingVertices = lineToTrim.getVertices();
            for (int i = 0; i < existingVertices.size(); i++){
                WZVertex vrtx = existingVertices.get(i);
                WZVertex nextVrtx = null;
                if (i < (existingVertices.size() - 1)){
                    nextVrtx = existingVertices.get(i + 1);
                }
                
                // A vertex left of w = 0 is kept only when the next vertex is right of 0, so only
                // the last vertex before the line enters the section survives. If the next vertex
                // is exactly 0, this vertex is dropped.
                if (vrtx.getW() < 0.0){
                    if (nextVrtx != null && nextVrtx.getW() > 0.0){
                        trimmedVertexList.add(vrtx);
                    }
                }else if (vrtx.getW() > csLength){
                    // The first vertex beyond the section length is kept and everything after it
                    // is dropped. Example with length 100 and W values -20, -5, 10, 60, 120, 150:
                    // the vertices -5, 10, 60 and 120 are kept, then -5 moves to 0 and 120 moves
                    // to 100.
                    trimmedVertexList.add(vrtx);
                    break;
                }else{
                    trimmedVertexList.add(vrtx);
                }
            }

            // With fewer than two survivors there is no segment to interpolate along, and the line
            // is left unchanged.
            if (trimmedVertexList.size() >= 2){

                //first process a trim on the start of the line
                WZVertex firstVrtx = trimmedVertexList.get(0);
                WZVertex firstVrtxAdj = trimmedVertexList.get(1);
                
                if (firstVrtx.getW() < 0.0){    
                    //move onto the border - it is remotely possible that this could introduce
                    //a crossing line
                    
                    Line2D.Double trimmableSegment = new Line2D.Double(firstVrtx.getW(), firstVrtx.getZ(), firstVrtxAdj.getW(), firstVrtxAdj.getZ());
                    
                    // The new z is taken along the segment to the next kept vertex at w = 0, so
                    // the line's shape inside the section is unchanged.
                    Point2D.Double newPt = PointLineUtils.forceNewPointOnLineToCorrectZPosition(trimmableSegment, 0.0);
                    firstVrtx.setW(0.0);
                    firstVrtx.setZ(newPt.getY());
                    VertexSnapper.snapToSectionExtent(firstVrtx);
                }

                //now process a trim on the end of the line
                WZVertex lastGoodVrtx = trimmedVertexList.get(trimmedVertexList.size() - 2);                        
                // With only two survivors the last-but-one vertex is the first vertex already
                // moved to 0. It still lies on the same segment, so the z at csLength comes out
                // the same.
                WZVertex lastVrtx = trimmedVertexList.get(trimmedVertexList.size() - 1);
                if (lastVrtx.getW() > csLength){
                    Line2D.Double trimmableSegment = new Line2D.Double(lastGoodVrtx.getW(), lastGoodVrtx.getZ(), lastVrtx.getW(), lastVrtx.getZ());
                    
                    Point2D.Double newPt = PointLineUtils.forceNewPointOnLineToCorrectZPosition(trimmableSegment, csLength);
                    lastVrtx.setW(csLength);
                    lastVrtx.setZ(newPt.getY());

                    VertexSnapper.snapToSectionExtent(lastVrtx);
                }
                
                //now remove all vertices from the line and replace with the ones in our list
                lineToTrim.removeAllVertices();
                // The kept vertices are the original objects, so the moved end vertices are the
                // ones put back.
                for (WZVertex vrtx : trimmedVertexList){
                    lineToTrim.addVertex(vrtx);
                }
            }
        }
    } 
//==============================================================================    
    /**
     * The first and or last vertices of lines in a cross-section
     * may lie off one or both of the ends of the cross-section.
     * Here those end vertices are moved onto the W boundaries, with a z value
     * interpolated along the adjacent segment; only correlation line vertices
     * are snapped to the section extent. Vertices lying further beyond the
     * ends are dropped.
     * 
     * @param cs The CrossSection whose lines we wish to trim
     */
    public static void trimAllLinesToWExtent(CrossSection cs){
        
        System.out.println("Trim to W");
        double csLength = cs.getLength();
        
        ArrayList<LineInSection> linesToTrim = new ArrayList<>();
        
        // Unlike trimToWExtent, this covers all linework in the section, not only correlation
        // lines.
        for (LineInSection line : cs.getAllLineworkInSection()){
            
            if (line != null && line.getVertices().size() > 1){
                
                double w1 = line.getVertices().get(0).getW();
                double w2 = line.getVertices().get(line.getVertices().size() - 1).getW();
                
                if (w1 < 0.0 || w1 > csLength || w2 < 0.0 || w2 > csLength){
                    linesToTrim.add(line);
                }
            }
        }

        //we have a list of lines to trim - now lets do so
        for (LineInSection lineToTrim : linesToTrim){

            ArrayList<WZVertex> trimmedVertexList = new ArrayList<>();
            List<WZVertex> existingVertices = lineToTrim.getVertices();
            for (int i = 0; i < existingVertices.size(); i++){
                WZVertex vrtx = existingVertices.get(i);
                WZVertex nextVrtx = null;
                if (i < (existingVertices.size() - 1)){
                    nextVrtx = existingVertices.get(i + 1);
                }
                
                if (vrtx.getW() < 0.0){
                    if (nextVrtx != null && nextVrtx.getW() > 0.0){
                        trimmedVertexList.add(vrtx);
                    }
                }else if (vrtx.getW() > csLength){
                    trimmedVertexList.add(vrtx);
                    break;
                }else{
                    trimmedVertexList.add(vrtx);
                }
            }

            if (trimmedVertexList.size() >= 2){

                //first process a trim on the start of the line
                WZVertex firstVrtx = trimmedVertexList.get(0);
                WZVertex firstVrtxAdj = trimmedVertexList.get(1);
                
                if (firstVrtx.getW() < 0.0){    
                    //move onto the border - it is remotely possible that this could introduce
                    //a crossing line
                    
                    Line2D.Double trimmableSegment = new Line2D.Double(firstVrtx.getW(), firstVrtx.getZ(), firstVrtxAdj.getW(), firstVrtxAdj.getZ());
                    
                    Point2D.Double newPt = PointLineUtils.forceNewPointOnLineToCorrectZPosition(trimmableSegment, 0.0);
                    firstVrtx.setW(0.0);
                    firstVrtx.setZ(newPt.getY());
                    // Only correlation line ends are snapped to the section extent; other lines
                    // are just moved.
                    if (lineToTrim instanceof CorrelationLine){
                        VertexSnapper.snapToSectionExtent(firstVrtx);
                    }
                }

                //now process a trim on the end of the line
                WZVertex lastGoodVrtx = trimmedVertexList.get(trimmedVertexList.size() - 2);                        
                WZVertex lastVrtx = trimmedVertexList.get(trimmedVertexList.size() - 1);
                if (lastVrtx.getW() > csLength){
                    Line2D.Double trimmableSegment = new Line2D.Double(lastGoodVrtx.getW(), lastGoodVrtx.getZ(), lastVrtx.getW(), lastVrtx.getZ());
                    
                    Point2D.Double newPt = PointLineUtils.forceNewPointOnLineToCorrectZPosition(trimmableSegment, csLength);
                    lastVrtx.setW(csLength);
                    lastVrtx.setZ(newPt.getY());
                    if (lineToTrim instanceof CorrelationLine){
                        VertexSnapper.snapToSectionExtent(lastVrtx);
                    }
                }
                
                //now remove all vertices from the line and replace with the ones in our list
                lineToTrim.removeAllVertices();
                for (WZVertex vrtx : trimmedVertexList){
                    lineToTrim.addVertex(vrtx);
                }
            }
        }
    }
//==============================================================================    
    /**
     * Detects the location, in w terms, where the cross-section crosses 
     * mapped (2D) faults
     * @param cs The CrossSection for which we want to detect the intersecting
     * fault locations
     * @param mappedFaults A list of MappedFault objects
     * @return A hash map containing a list mapped fault w positions and the MappedFault
     * associated with those positions, null if either argument is null
     */
    public static HashMap<Double,MappedFault> detectMappedFaultPositions(CrossSection cs, List<MappedFault> mappedFaults){
        
        // Both arguments null-checked. An empty fault list gives an empty map, not null.
        if (cs == null || mappedFaults == null)return null;
        
        HashMap<Double, MappedFault> result = new HashMap<>();
        
        List<PointXY> sectionLine = cs.getMapLine().getCoordinates();
        
        double wPos = 0.0; //default start
        for (int i = 0; i < (sectionLine.size() - 1); i++ ){
            
            PointXY p1 = sectionLine.get(i);
            PointXY p2 = sectionLine.get(i + 1);
            
            //now consider each mapped fault to see if it is crossed
            for (MappedFault mf : mappedFaults){
                List<PointXY> faultLine = mf.getMapLine().getCoordinates();
                
                for (int j = 0; j < (faultLine.size() - 1); j++ ){

                    PointXY p3 = faultLine.get(j);
                    PointXY p4 = faultLine.get(j + 1);
                    // The point keeps its NaN start unless an intersection is written into
                    // it, so the test below treats only a set x as a crossing.
                    Point2D.Double iSec = new Point2D.Double(Double.NaN, Double.NaN);
                    Line2D.Double sLine = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                    Line2D.Double fLine = new Line2D.Double(p3.getX(), p3.getY(), p4.getX(), p4.getY());
                    PointLineUtils.lineLineIntersect2D(sLine, fLine, iSec);
                    if (!Double.isNaN(iSec.getX())){
                        double partDist = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(p1.getX(), p1.getY()), iSec);
                        // Example: the earlier section segments total 100 and the fault is crossed
                        // 20 along the current one, giving w = 120.
                        double iSecW = wPos + partDist;
                        // The map is keyed by w, so a second fault crossing at exactly the same w
                        // replaces the first.
                        result.put(iSecW, mf);
                        
                        //associate any unparented fault sticks whose top lies at this
                        //w position with this mapped fault
                        if (cs.getFaultStickLines() != null){
                            for(FaultStick ft: cs.getFaultStickLines()){
                                // Only sticks with at least two vertices and no parent yet are
                                // taken. Once a parent is set, a later crossing cannot take the
                                // stick over.
                                if (ft.getNumVertices() > 1 && ft.getParentFault()== null){
                                    double deltaW = Math.abs(ft.getTopVertex().getW() - iSecW);
                                    // The top vertex must sit at the crossing w to within 1e-10,
                                    // which is in effect an exact match.
                                    if (deltaW < 1.0e-10){
                                        ft.setParentFault(mf);
                                        ft.setName(mf.getName());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The running w grows by the full segment length only after every fault has been
            // tested against this segment.
            wPos += PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(p1.getX(), p1.getY()), new Point2D.Double(p2.getX(), p2.getY()));
        }
        return result;
    }
//==============================================================================    
    /**
     * Renames the fault sticks in the section which are snapped to, and
     * parented by, the given mapped fault to the name of that fault.
     * 
     * @return The renamed sticks mapped to the section, or null if none were renamed
     */
    public static HashMap<FaultStick,CrossSection> renameAssociatedFaults(CrossSection cs, MappedFault mf){
     
        // Left null until a match is found, so callers get null rather than an empty map when
        // nothing is renamed.
        HashMap<FaultStick,CrossSection> renamedSticks = null;

        if (cs.getFaultStickLines() != null){
            for(FaultStick ft: cs.getFaultStickLines()){
                if (ft.isSnappedToMappedFault() == true && ft.getParentFault() != null){
                    // The parent must be this very object; equal but separate objects do not
                    // match.
                    if (ft.getParentFault() == mf){
                        
                        if (renamedSticks == null){
                            renamedSticks = new HashMap<>();
                        }
                        ft.getGeoObjectIdentifier().setName(mf.getName());
                        renamedSticks.put(ft, cs);
                        
                        System.out.println("renaming to:" + mf.getName());
                    }
                }
            }
        }
        
        return renamedSticks;
    }
//============================================================================== 
    /**
     * Removes lines that have fewer than two vertices in the CrossSection
     * @param cs The CrossSection we want to tidy up
     * @return The number of lines removed from the CrossSection
     */
    public static int removeZeroLengthLines(CrossSection cs){
        
        int numRemoved = 0;
        ArrayList<CorrelationLine> zeroLengthCorrelationLines = new ArrayList<>();
        ArrayList<FaultStick> zeroLengthFaultTraces = new ArrayList<>();
        
        if (cs.hasCorrelationLines() == true){
            
            for (CorrelationLine cl : cs.getCorrelationLines()){
                if (cl.getVertices().size() < 2){
                    zeroLengthCorrelationLines.add(cl);
                    numRemoved++;
                }
            }
            // Removal waits until the scan is done, so the section's list is not changed while it
            // is being iterated.
            for (CorrelationLine cl : zeroLengthCorrelationLines){
                cs.removeCorrelationLine(cl, true);
            }
        }
        if (cs.hasFaultStickLines() == true){
            
            for (FaultStick ft : cs.getFaultStickLines()){
                if (ft.getVertices().size() < 2){
                    zeroLengthFaultTraces.add(ft);
                    numRemoved++;
                }
            }
            for (FaultStick ft : zeroLengthFaultTraces){
                cs.removeFaultStick(ft);
            }
        }
        
        return numRemoved;
    }
//==============================================================================
    /**
     * A straight line with only two vertices is difficult to snap to, so
     * here we find all lines in the CrossSection whose vertex count is 2 and
     * give them a third node on the line at their mid W position.
     * @param cs The CrossSection we want to tidy up
     * @return The number of straight 2 vertex lines in the CrossSection
     */
    public static int addThirdNode(CrossSection cs){
        
        int numAdded = 0;
        
        if (cs.hasCorrelationLines() == true){
            
            for (CorrelationLine cl : cs.getCorrelationLines()){
                if (cl.getNumVertices() == 2){
                    numAdded++;
                    
                    // Example: ends at W 10 and 30 give middleW 10 and a new vertex at W 20, with
                    // z interpolated on the straight segment.
                    double middleW = (cl.getLastVertex().getW() - cl.getFirstVertex().getW())/2.0;

                    Line2D.Double l1 = new Line2D.Double(
                            new Point2D.Double(cl.getFirstVertex().getW(), cl.getFirstVertex().getZ()), 
                            new Point2D.Double(cl.getLastVertex().getW(), cl.getLastVertex().getZ()));
                    double wPos = cl.getFirstVertex().getW() + middleW;
                    Point2D.Double newNode = (middleW == 0.0)
                            ? new Point2D.Double(wPos, (cl.getFirstVertex().getZ() + cl.getLastVertex().getZ())/2.0)
                            : PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, wPos);

                    WZVertex newWZVertex = new WZVertex(wPos, newNode.y);
                    // Index 1 places the new vertex between the two ends.
                    cl.addVertex(newWZVertex, 1);
                }
            }
        }
        
        if (cs.hasFaultStickLines() == true){
            for (FaultStick ft: cs.getFaultStickLines()){
                if (ft.getNumVertices() == 2){
                    numAdded++;
                    
                    double middleW = (ft.getLastVertex().getW() - ft.getFirstVertex().getW())/2.0;

                    Line2D.Double l1 = new Line2D.Double(
                            new Point2D.Double(ft.getFirstVertex().getW(), ft.getFirstVertex().getZ()), 
                            new Point2D.Double(ft.getLastVertex().getW(), ft.getLastVertex().getZ()));
                    double wPos = ft.getFirstVertex().getW() + middleW;
                    Point2D.Double newNode = (middleW == 0.0)
                            ? new Point2D.Double(wPos, (ft.getFirstVertex().getZ() + ft.getLastVertex().getZ())/2.0)
                            : PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, wPos);
                    WZVertex newWZVertex = new WZVertex(wPos, newNode.y);
                    ft.addVertex(newWZVertex, 1);
                }
            }
        }

        return numAdded;
    }
//==============================================================================
    
    /**
     * For a cross-section, force defining nodes into all geological linework
     * at the given w position, wherever a line segment crosses that position.
     * The z value of each new node is interpolated along the crossed segment.
     * 
     * @param cs The CrossSection we wish to alter
     * @param wPos The w position for which we wish to add defining vertices
     */
    public static void addLineNodesAtW(CrossSection cs, double wPos){
        
        if (cs.hasGeologicalLinework() == true){
            
            for (LineInSection line : cs.getAllGeologicalLinesInSection()){
                
                List<WZVertex> newLineVertices = new ArrayList<>();
                
                for (int i = 0; i < line.getNumVertices(); i++){
                    WZVertex wz = line.getVertices().get(i);
                    
                    //look back
                    if (i > 0){
                        WZVertex prevWZ = line.getVertices().get(i - 1);
                        
                        // Only segments that cross wPos strictly, in either direction, get a node;
                        // a vertex already at wPos adds nothing.
                        if ((prevWZ.getW() < wPos && wz.getW() > wPos) ||
                                (wz.getW() < wPos && prevWZ.getW() > wPos)){
                            
                            Line2D.Double l1 = new Line2D.Double(
                                    new Point2D.Double(prevWZ.getW(), prevWZ.getZ()), 
                                    new Point2D.Double(wz.getW(), wz.getZ()));
                            Point2D.Double newNode = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, wPos);

                            WZVertex newWZVertex = new WZVertex(wPos, newNode.y);
                            System.out.println("adding node at:" + wz.getW());
                            newLineVertices.add(newWZVertex);
                        }
                    }
                    // The new node is added before wz, so it lands between prevWZ and wz.
                    newLineVertices.add(wz);
                }
                
                // The line is rebuilt only when at least one node was added.
                if (newLineVertices.size() != line.getNumVertices()){
                    line.removeAllVertices();
                    line.setVertices(newLineVertices);
                }
            }
        }
    }
    
//==============================================================================
    
    /**
     * Find the closest correlation line lying below the first vertex of the
     * given line, at the w position of that vertex. If a line is found, split
     * it at the w position of the first vertex of the given line (if that is
     * not zero), and again at the w position of its last vertex (unless that
     * vertex is snapped with snap type 6), then join the split ends together.
     * 
     * @return True if a line was found and split, false otherwise.
     */
    
    public static boolean splitUnderlyingCorrelationLine(CorrelationLine cl, CrossSection cs){
        
        System.out.println("Splitting a line below one of " + cl.getRockCode());
        
        double minDelta = Double.MAX_VALUE;
        
        CorrelationLine splitCandidate = null;
        
        for (CorrelationLine line : cs.getCorrelationLines()){
            
            System.out.println("Considering correlation line of "+ line.getRockCode());
            
            if (line != cl){
                // A candidate must span the first W of cl, that is, its first W is no greater and
                // its last W no smaller.
                if ((line.getFirstVertex().getW() > cl.getFirstVertex().getW()) ||
                        (line.getLastVertex().getW() < cl.getFirstVertex().getW())){
                    //do nowt - line is outside of our bounds
                }else{
                
                    // The first elevation returned is used; any further crossings of the line at
                    // this w are ignored.
                    List<Double> elevations = line.getElevationAtW(cl.getFirstVertex().getW());
                    
                    if  (elevations != null && elevations.size() != 0){
                        
                        double elevation = elevations.get(0);
                        
                        System.out.println("Found another line " + line.getRockCode() + " at this W at elevation (Z) " + elevation);
                        
                        // Lines level with or above the first vertex of cl are skipped; of those
                        // below, the one closest in z wins.
                        if (elevation < cl.getFirstVertex().getZ()){
                        
                            double zDelta = Math.abs(cl.getFirstVertex().getZ() - elevation);
                            
                            System.out.println("Line is " + zDelta+"m away");
                            
                            if (zDelta < minDelta){
                                minDelta = zDelta;
                                splitCandidate = line;
                            }
                        }else{
                            System.out.println("The line is above, not below, the sub-division at " + cl.getFirstVertex().getZ() + "m , so it will be ignored");
                        }
                    }
                }
            }
        }
        if (splitCandidate != null){
            System.out.println("Will split line of "+ splitCandidate.getRockCode());
            
            CorrelationLine newLine1 = null;
            // A first vertex at w = 0 gives no first split.
            if (cl.getFirstVertex().getW() != 0.0){
                newLine1 = splitLineAtW(splitCandidate, cl.getFirstVertex().getW(), cs);
            }
            CorrelationLine newLine2 = null;
            // After the first split, splitCandidate ends at cl's first W, so the second cut at
            // cl's last W falls on newLine1. Without newLine1, it is made on splitCandidate. A
            // last vertex snapped with type 6 prevents the second cut in either case.
            if (newLine1!= null && (cl.getLastVertex().isSnapped() == false ||
                    cl.getLastVertex().getSnappedObject().getType() != SnapObject.SECTION_EXTENT)){
                
                newLine2 = splitLineAtW(newLine1, cl.getLastVertex().getW(), cs);
            }else if (cl.getLastVertex().isSnapped() == false ||
                    cl.getLastVertex().getSnappedObject().getType() != SnapObject.SECTION_EXTENT){
                newLine2 = splitLineAtW(splitCandidate, cl.getLastVertex().getW(), cs);
            }
            
            //join the split ends back together
            VertexSnapper.joinToCorrelationLine(splitCandidate.getLastVertex(), splitCandidate.getRockCode());
            
            // The ends created by the cuts are joined with the rock code of splitCandidate, which
            // all the pieces share.
            if (newLine1 != null){
                VertexSnapper.joinToCorrelationLine(newLine1.getFirstVertex(), splitCandidate.getRockCode());
                
                if (newLine2!=null){
                    VertexSnapper.joinToCorrelationLine(newLine1.getLastVertex(), splitCandidate.getRockCode());
                }
            }
            if (newLine2 != null){
                VertexSnapper.joinToCorrelationLine(newLine2.getFirstVertex(), splitCandidate.getRockCode());
            }
                    
            // The split line is reported as modified only after all cuts and joins are done.
            ObjectModifier.firstLineMod(splitCandidate, cs);
            return true;
        }
        
        return false;
    }
    
//==============================================================================    
    
    /**
     * Split the given CorrelationLine at the given w position. This will
     * split that line (in place) at that position, and add a new line in the
     * cross-section for the section of the line from the splitting position
     * to the original line end point. 
     * @return The new CorrelationLine with the same rock code, null if it fails
     */
    public static CorrelationLine splitLineAtW(CorrelationLine cl, double w, CrossSection cs){
        
        System.out.println("Splitting correlation line");
        
        // The split position must lie strictly between the end W values; a null line or a w at or
        // beyond an end returns null without changing anything.
        if (cl == null || w <= cl.getFirstVertex().getW() || w >= cl.getLastVertex().getW()){
            return null;
        }
       
        // The elevation is read before any vertices move, since afterwards the original line no
        // longer reaches w.
        List<Double> elevations = cl.getElevationAtW(w);
        
        if (elevations == null || elevations.isEmpty() == true){
            return null;
        }
        
        double splitElevation = elevations.get(0);
        
        CorrelationLine newLine = new CorrelationLine();
        newLine.setRockCode(cl.getRockCode());
        // The new line is registered with the section before it has any vertices.
        cs.addCorrelationLine(newLine);
        
        List<WZVertex> truncatedVertices = new ArrayList<>();
        for (WZVertex wzv : cl.getVertices()){
            // A vertex lying exactly at w moves to the new line.
            if (wzv.getW() >= w ){
                newLine.addVertex(wzv);
                truncatedVertices.add(wzv);
            }
        }
        
        //now remove those that have moved to the new line from the original
        for (WZVertex wzv : truncatedVertices){
            cl.removeVertex(wzv);
        }

        // The original line gains a vertex at the split position, and the new line gets its own
        // separate vertex object there at index 0, so the two lines share no vertex.
        cl.addVertex(w, splitElevation);
        newLine.addVertex(new WZVertex(w, splitElevation), 0);
        
        cl.getGeoObjectModifications().setModified(true);

        return newLine;
    }

 //==============================================================================
        /**
         * Detect the parts of the cross-section line that lie within each of the
         * spatial coverage objects - these may be component parts of a merged coverage
         * 
         * @return a hashmap containing, for each crossed coverage, a list of the
         * horizontal lines (in w, z terms) where the section lies within that
         * coverage, together with the coverage that has been crossed
         */
        public static HashMap<List<Line2D.Double>,SpatialCoverage> detectSpatialCoverageLineIntersects(CrossSection cs, List<SpatialCoverage> coverages, double sectionZMax){
            

            HashMap<List<Line2D.Double>,SpatialCoverage> result = new HashMap<>();
            double zValue = 0.0;//This will be some way above the top of the section
            int coverageCount = 0;

            double totalSectionLength = 0;
            Double w1 = null;
            Double w2 = null;
            boolean inIsland = false;
            
            double wStartPos = 0.0; //default start
            TreeMap<Double,CompoundMapShapePolygon> intersectMap = null;
            List<Double> wOnCrossedBoundary = null;
            Map<Line2DDoubleExtn, Line2D> crossingLinesMap = null;
            List<Line2D.Double> lineIntersectList = null;

            List<PointXY> sectionLine = cs.getMapLine().getCoordinates();
            
            if (coverages == null || coverages.isEmpty() == true){
                return result;
            }
            // Serial numbers are reassigned as 1, 2, 3… in list order on every call, replacing any
            // earlier numbers, so the zValue below depends on the order of the list.
            for (SpatialCoverage coverage: coverages) {
                coverageCount++;
                coverage.setSerialNumber(coverageCount);
            }
                
            //now consider each section segment
            for (int i = 0; i < (sectionLine.size() - 1); i++ ){

                PointXY p1 = sectionLine.get(i);
                PointXY p2 = sectionLine.get(i + 1);
                
                double sectionSegmentLength = Math.sqrt(Math.pow((p2.getX() - p1.getX()), 2.0) + Math.pow((p2.getY() - p1.getY()), 2.0)) ;
                totalSectionLength = totalSectionLength + sectionSegmentLength;
                    
                for (SpatialCoverage coverage: coverages) {
                    // Each coverage gets a fresh list of runs for every section segment, and its
                    // own zValue of sectionZMax + 100 + 10 × serial number. For example,
                    // sectionZMax 500 and serial 3 give 630, so runs from different coverages
                    // never share a height.
                    lineIntersectList = new ArrayList<>();

                    //A different zValue for each coverage so as not to join different extents
                    zValue = sectionZMax + 100 + (coverage.getSerialNumber() * 10);
                    
                    List<CompoundMapShapePolygon> coveragePolygons = coverage.getCoveragePolygons();
                    
                    for(CompoundMapShapePolygon cmsp : coveragePolygons) {

                        // The crossing map, the crossed-boundary list and inIsland start again for
                        // every top-level polygon of the coverage, so runs are worked out one
                        // polygon at a time.
                        intersectMap = new TreeMap<>();
                        wOnCrossedBoundary = new ArrayList<>();
                        
                        //if we were to fall outside of the polygon before reaching our first point
                        //of intersection then we should account for this
                        inIsland = true;
                        for (CompoundMapShapePolygon cmsp2 : cmsp.getRecursivePolygonList()) {
                            // Cleared for every sub-polygon, so each sub-polygon looks up its own
                            // crossing segments.
                            crossingLinesMap = null;
                            
                            List<Coord> polygonVertices = (List<Coord>) cmsp2.getVertices();
                            
                            for (int j = 0; j < (polygonVertices.size() - 1); j++ ){

                                PointXY p3 = polygonVertices.get(j);
                                PointXY p4 = polygonVertices.get(j + 1);
                                Point2D.Double iSec = new Point2D.Double(Double.NaN, Double.NaN);
                                Line2D.Double sLine = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                                Line2D.Double pLine = new Line2D.Double(p3.getX(), p3.getY(), p4.getX(), p4.getY());
                                PointLineUtils.lineLineIntersect2D(sLine, pLine, iSec);
                                
                                if (!Double.isNaN(iSec.getX())){
                                    // Looked up lazily, at most once per sub-polygon, and only if
                                    // the section segment actually meets one of its edges.
                                    if(crossingLinesMap == null){
                                        //crossingLinesMap contains those line segments of the polygon that are 
                                        //actually crossing a boundary
                                        crossingLinesMap = cmsp2.getPrimitivePolygon().getCrossingLinePathSegments(false);
                                    }

                                    double partDist = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(p1.getX(), p1.getY()), iSec);
                                    double iSecW = wStartPos + partDist;
                                    
                                    Line2DDoubleExtn pLine2DExtn = new Line2DDoubleExtn(pLine.getX1(),pLine.getY1(),pLine.getX2(),pLine.getY2());
                                    // Only crossings on segments listed in the crossing-lines map
                                    // are remembered here, but every crossing still goes into
                                    // intersectMap.
                                    if(crossingLinesMap.containsKey(pLine2DExtn) == true) {

                                        wOnCrossedBoundary.add(iSecW);
                                    } 
                                    // The w is measured from the start of the section, not the
                                    // segment: wStartPos plus the distance from p1.
                                    addToIntersectMap(intersectMap,iSecW,cmsp2);
                                }
                            }
                        }
                        
                        if(intersectMap.size() > 0) {
                            //We have found at least one point where the cross-section
                            //starting point is either inside or outside the polygon at
                            //the point where intersections are encountered
                            int startLineLevelNo = PolygonUtils.getPointInCompoundPolygonLevelNo(p1, cmsp);
                            // TreeMap keys are kept in ascending order, so element 0 is the
                            // smallest crossing w on this segment.
                            w1 = (Double)intersectMap.keySet().toArray()[0];//Always a start of a line
                            // An even, non-negative level number for p1 opens a run from the start
                            // of the segment to the first crossing, and the walk then begins
                            // outside.
                            if(startLineLevelNo >= 0 && startLineLevelNo % 2 == 0) {

                                lineIntersectList.add(new Line2D.Double(new Point2D.Double(wStartPos, zValue), new Point2D.Double(w1, zValue)));
                                inIsland = false;
                            }
                            
                            // With two or more crossings, each successive pair of w values is
                            // visited in order, toggling inIsland. A run is emitted from an
                            // inIsland state, or from an outside state only if either end lies on
                            // a crossed boundary segment.
                            if(intersectMap.size() != 1) {
                                //Need to cope with lines associated with multiple intersections with polygons that
                                //can be within fully multi-enclosed polygons. This means that we must
                                //toggle line start/end descriptions throughout the section
                                //so any w as given in intersectMap must be included
                                for (int k = 1; k <intersectMap.size(); k++ ) {
                                    w2 = (Double)intersectMap.keySet().toArray()[k];
                                    if(inIsland) {
                                        
                                        lineIntersectList.add(new Line2D.Double(new Point2D.Double(w1, zValue), new Point2D.Double(w2, zValue)));
                                        inIsland = false;
                                    } else {
                                        
                                        if(wOnCrossedBoundary.contains(w2) || wOnCrossedBoundary.contains(w1)){

                                            lineIntersectList.add(new Line2D.Double(new Point2D.Double(w1, zValue), new Point2D.Double(w2, zValue)));
                                        }
                                        inIsland = true;
                                    }
                                    // The current crossing becomes the start of the next pair.
                                    w1 = w2;
                                }
                            } else {
                                //Add section to end of length
                                if(inIsland) {
                                    
                                    // totalSectionLength already includes this segment, so it is
                                    // the w at p2, and a run with a single crossing reaches to the
                                    // end of the segment.
                                    lineIntersectList.add(new Line2D.Double(new Point2D.Double(w1, zValue), new Point2D.Double(totalSectionLength, zValue)));
                                    inIsland = false;
                                }
                            }
                            
                            // The level of p2 decides whether a still-open run is carried on to
                            // the end of the segment.
                            int endLineLevelNo = PolygonUtils.getPointInCompoundPolygonLevelNo(p2, cmsp);
                            if(endLineLevelNo >= 0) {
                                
                                if(inIsland) {
                                    
                                    lineIntersectList.add(new Line2D.Double(new Point2D.Double(w1, zValue), new Point2D.Double(totalSectionLength, zValue)));
                                }
                            }
                        }  else {
                            
                            // With no crossings the segment lies wholly inside or wholly outside
                            // the polygon. The whole segment, from wStartPos to the w at p2, is
                            // added when p1's level is even. Java's % keeps the sign, so a level
                            // of -1 gives -1 and is not counted.
                            int startLineLevelNo = PolygonUtils.getPointInCompoundPolygonLevelNo(p1, cmsp);
                            if(startLineLevelNo % 2 == 0) {
                                
                                lineIntersectList.add(new Line2D.Double(new Point2D.Double(wStartPos, zValue), new Point2D.Double(totalSectionLength, zValue)));
                            }
                        }
                        
                    }
                    // Coverages that give no runs on this segment leave no entry, and a coverage
                    // can appear as a value once per section segment.
                    if(! lineIntersectList.isEmpty()){
                        result.put(lineIntersectList,coverage);
                    }
                }
                // Advanced only after every coverage has been tested, so all distances within the
                // segment stay measured from p1.
                wStartPos += PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(p1.getX(), p1.getY()), new Point2D.Double(p2.getX(), p2.getY()));
            }
            
            return result;
        }
      
//==============================================================================
        /**
         * Avoids inadvertent overwrite of theIntersectMap where map already has a 
         * key containing wPosn - the key is then raised by 0.01.
         * @return theIntersectMap
         */
        private static TreeMap<Double,CompoundMapShapePolygon> addToIntersectMap(TreeMap<Double,CompoundMapShapePolygon> theIntersectMap,double wPosn, 
            CompoundMapShapePolygon theCompoundPolygon) {
        
        double wPosition;
        
        // Only one shift of 0.01 is made. If wPosn + 0.01 is also already a key, that entry is
        // replaced by this one.
        if(theIntersectMap.get(wPosn) != null) {
            //There is already a key matching the requested wPosition
            wPosition = wPosn + 0.01;
        } else {
            wPosition = wPosn;
        }
        theIntersectMap.put(wPosition, theCompoundPolygon);
        
        return theIntersectMap;
    }
//==============================================================================

    /**
     * Detect and remove erratic spikes in the correlation lines
     * @param cs The given CrossSection 
     * 
     * @return The number of spikes removed
     */
    public static int removeSpikes(CrossSection cs){
        
        int spikeCount = 0; 
        if (cs.getCorrelationLines() == null || cs.getCorrelationLines().size() == 0) return spikeCount;
        
        for (CorrelationLine cl: cs.getCorrelationLines()){
            
            // Lines of fewer than three vertices have no middle vertex to judge.
            if (cl.getNumVertices() < 3)continue;
            
            List<WZVertex> removeList = new ArrayList<>();
            // Each window is three consecutive vertices; v2 is judged against its neighbours v1
            // and v3. Vertices are only collected here, so the indices stay fixed during the scan.
            for (int i = 2; i < cl.getNumVertices(); i++ ){
                
                WZVertex v1 = cl.getVertices().get(i - 2);
                WZVertex v2 = cl.getVertices().get(i - 1);
                WZVertex v3 = cl.getVertices().get(i);
                
                double dist1to3 = Math.sqrt(Math.pow(v1.getW() - v3.getW(), 2) + Math.pow(v1.getZ() - v3.getZ(), 2));
                double dist1to2 = Math.sqrt(Math.pow(v1.getW() - v2.getW(), 2) + Math.pow(v1.getZ() - v2.getZ(), 2));
                
                // Example: v1 (0,0), v3 (1,0) and v2 (50,200) give roughly 206 / 1, which exceeds
                // 100, so v2 is removed. If v1 and v3 coincide, the ratio is Infinity for any v2
                // away from them, or NaN (never above 100) if v2 coincides too.
                double distanceRatio = dist1to2/dist1to3;
                
                if (distanceRatio > 100.0 ){
                    removeList.add(v2);
                }else if (dist1to3 < 1.0 && v1.getW() > v3.getW()){
                    // This second case takes a line that doubles back, with v3 less than 1 unit
                    // from v1 and left of it; v2 is removed only if it lies more than 3 units from
                    // v1.
                    if (dist1to2 > 3.0){
                        removeList.add(v2);
                    }
                }
            }
            
            if (removeList.size() > 0){
                for (WZVertex eachRemoveVertex : removeList){
                    cl.removeVertex(eachRemoveVertex);
                    spikeCount++;
                }
            }
        }
        
        return spikeCount;
    }
//==============================================================================
    /**
     * Ensure the start and end points on the first profile line
     * for each of our cross-sections are correct - they should always start at w=0
     * and end at the full length defined for that section
     * @param sections The cross-sections we wish to tidy up
     */
    public static void checkProfileEnds(List<CrossSection> sections){
        if (sections == null || sections.size() == 0) return;
        
        for (CrossSection cs : sections){
            if (cs.hasValidProfile() == true){

                // Only the first profile line is corrected, and only its W values; the z values
                // stay as they are.
                ProfileLine profile = cs.getProfile().getProfileLines().get(0);
                WZVertex pFirst = profile.getFirstVertex();
                WZVertex pLast = profile.getLastVertex();
                
                if (pFirst.getW() != 0.0){
                    pFirst.setW(0.0);
                }
                if (pLast.getW() != cs.getLength()){
                    pLast.setW(cs.getLength());
                }
            }
        }
    }
//==============================================================================    

    /**
     * Attempt to automatically snap the correlation lines of each of the
     * given CrossSections.
     * 
     * @param sections The sections to process
     * @param tolerance Distance that determines whether two nodes coincide
     */
    public static void autoSnap(List<CrossSection> sections, double tolerance){
        
        if (sections == null || sections.size() == 0) return;
        
        for (CrossSection cs : sections){
            CrossSectionGeomUtils.autoSnap(cs, tolerance);
        }
    }
    
//==============================================================================    
    
    /**
     * Attempt to automatically snap the correlation lines of each of the
     * given CrossSections, declared in the form of GeologicalObject instances.
     * Objects which are not CrossSections are ignored.
     * 
     * @param crossSections The sections to process (wrapped in GeologicalObject instances)
     * @param tolerance Distance that determines whether two nodes coincide
     */    
    public static void autoSnap(ArrayList<GeologicalObject> crossSections, double tolerance){
        
        if (crossSections == null || crossSections.size() == 0) return;
        
        List<CrossSection> sections = new ArrayList<>();
        
        // Objects that are not CrossSections are skipped without notice.
        for (GeologicalObject go : crossSections){
            if (go instanceof CrossSection){
                sections.add((CrossSection)go);
            }
        }
        
        CrossSectionGeomUtils.autoSnap(sections, tolerance);
    }
    
//==============================================================================    
    /**
     * Automatic snapping of the end vertices of each correlation line. The
     * lines are first trimmed to the W extent of the section. An end vertex
     * within the tolerance of either end of the section is snapped to the
     * section extent. Otherwise, any vertex on another line of a different
     * rock code within the tolerance is moved onto and snapped together with
     * the end vertex; and if the end vertex lies within the tolerance of a
     * segment of another line, the two are snapped and a new vertex is
     * inserted into that other line at that position.
     *  
     * @param cs The CrossSection to process
     * @param tolerance The maximum distance between two vertices, or a vertex
     * and a line, that allows them to be considered coincident
     */    
    public static void autoSnap(CrossSection cs, double tolerance){

        System.out.println("Auto Snap");
        if (cs == null || cs.hasCorrelationLines() == false){
            System.out.println("Section is null");
            return;
        }
        
        if (cs.hasCorrelationLines() == false){
            System.out.println("Section " + cs.getName() + " contains no linework");
            return;
        }
        
        System.out.println("Auto Snap: " + cs.getName());

        for (CorrelationLine line : cs.getCorrelationLines()){
         
            if (line.getNumVertices() == 0) continue;
            try {
                // The trim runs before the end vertices are read, so the vertices tested are those
                // of the trimmed line. A failure is printed and snapping carries on.
                trimToWExtent(cs);
            }catch (Exception e){
                e.printStackTrace();
            }

            List<WZVertex> testVertices = new ArrayList<>();
            testVertices.add(line.getFirstVertex());
            testVertices.add(line.getLastVertex());

            for (WZVertex v : testVertices) {
                
                // Math.abs lets an end slightly left of 0 count as being at the start. Ends
                // snapped to the section extent skip all line tests.
                if (Math.abs(v.getW()) <= tolerance){

                    VertexSnapper.snapToSectionExtent(v);
                    continue;
                }else if (Math.abs(v.getW() - cs.getLength()) <= tolerance){
                    
                    VertexSnapper.snapToSectionExtent(v);
                    continue;
                }
                
                for (CorrelationLine otherLine : cs.getCorrelationLines()){
                    
                    if (otherLine == line) continue;
                    // Lines with the same rock code, in any case, are never snapped to each other.
                    if (otherLine.getRockCode().equalsIgnoreCase(line.getRockCode())) continue;
                                    
                    //test firstly if the vertex is coincident within the toleranced radius
                    for (WZVertex v2: otherLine.getVertices()){//Vertex v2 is some other vertex on another line

                        double deltaW = Math.abs(v.getW() - v2.getW());
                        double deltaZ = Math.abs(v.getZ() - v2.getZ());
                        
                        // This is a square test, inclusive on both axes, not a radius. If several
                        // vertices match, v ends up on the last one found.
                        if (deltaW <= tolerance && deltaZ <= tolerance){
                            System.out.println("Found an existing vertex on another line which can be autosnapepd to");
                            v.setW(v2.getW());
                            v.setZ(v2.getZ());
                            VertexSnapper.snapToCorrelationLine(v, otherLine.getRockCode());
                            VertexSnapper.snapToCorrelationLine(v2, line.getRockCode());
                        }
                    }
                    
                    //test, if not coincident - is the vertex close to another line?
                    WZVertex newPosition = null;
                    int newPositionIndex = -1;
                    for (int i = 0; i < (otherLine.getNumVertices() - 1); i++ ){

                        WZVertex segA = otherLine.getVertices().get(i);
                        WZVertex segB = otherLine.getVertices().get(i + 1);

                        // Only a segment whose W increases from segA to segB, with v strictly
                        // between them, is tested, and the first one within tolerance is used.
                        if (v.getW() > segA.getW() && v.getW() < segB.getW()){

                            double distToLine = Math.abs(PointLineUtils.shortestDistanceBetweenPointAndLineSegment(new Point2D.Double(segA.getW(), segA.getZ()),
                                                                                                        new Point2D.Double(segB.getW(), segB.getZ()),
                                                                                                        new Point2D.Double(v.getW(), v.getZ())));

                            // Strictly less than tolerance here, whereas the vertex test above
                            // accepts equality.
                            if (distToLine < tolerance){
                                System.out.println("Vertex lies pretty much on the line");

                                //v is already in place here for us
                                VertexSnapper.snapToCorrelationLine(v, otherLine.getRockCode());

                                // v stays where it is; a separate copy is made for the other line
                                // so the two lines do not share one object.
                                newPosition = new WZVertex(v.getW(), v.getZ());

                                VertexSnapper.snapToCorrelationLine(newPosition, line.getRockCode());
                                newPositionIndex = i + 1;
                                break; //drop out
                            }
                        }
                    }
                    // The insertion waits until the segment loop is over, so the list is not
                    // changed while it is being walked.
                    if (newPosition != null){
                        otherLine.addVertex(newPosition, newPositionIndex);                    
                    }
                }
            }
        }
    }

//==============================================================================   
    
}
