/*
 * Serialises geological objects into GOCAD ASCII text. Cross-section correlation lines, fault
 * sticks and the ground profile are held as (w, z) pairs, where w is distance along the section's
 * map line. Each vertex is turned into map X and Y through a w-to-XY lookup built from that map
 * line. An extra vertex is inserted wherever a segment passes a map-line node, so the 3D line
 * follows the bends of the section. toPLine and faultNetworkToPLine return the text in a
 * StringBuffer that a caller can hand to write, while boreholesToWellFile writes GOCAD Well
 * objects straight to a file; the only state shared between calls is the static lithStratChoice.
 */
package uk.ac.draviren.squirrel.api.io.gocad;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.stratigraphy.RockCodeLibrary;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class GOCADExporter {

    /**
     * Platform line separator used for the GOCAD text; the group-code branch of
     * doConversionOnLineNodeAndUpdateStrBuffer writes a bare \n instead.
     */
    private static final String nl = System.getProperty("line.separator");
    /**
     * Selects which code list boreholesToWellFile writes for each marker: "Lithology" in any case
     * picks lithology codes, and anything else picks lithostratigraphy. It is static, so each call
     * overwrites it for all later calls.
     */
    private static String lithStratChoice = "Lithology";

    /**
     * Writes content to fileName, appending when append is true and otherwise replacing the file.
     * A null name or buffer returns without touching the file, and any I/O exception is printed
     * rather than thrown, so the caller gets no signal that the write failed.
     */
    public static void write(String fileName, StringBuffer content, boolean append) {

        //Sanity check
        if (fileName == null || content == null) {
            return;
        }
        FileWriter filew = null;
        BufferedWriter buffw = null;

        try {
            filew = new FileWriter(fileName, append);
            buffw = new BufferedWriter(filew);
            buffw.write(content.toString());
            buffw.flush();
            buffw.close();
            filew.close();
        } catch (Exception e) {
            e.printStackTrace(); //Add proper logging
        } finally {
            // Runs on every path, including after an exception part-way through the write, so the
            // file handle is released.
            closeQuietly(buffw, filew);
        }
    }

    /**
     * Closing the BufferedWriter also closes the FileWriter it wraps, so the FileWriter is closed
     * directly only when the buffered wrapper was never created. Exceptions from close are printed
     * and swallowed.
     */
    private static void closeQuietly(BufferedWriter buffw, FileWriter filew) {
        try {
            if (buffw != null) {
                buffw.close();
            } else if (filew != null) {
                filew.close();
            }
        } catch (Exception e) {
            e.printStackTrace(); //Add proper logging
        }
    }

    /**
     * Looks up the library colour for a rock code and returns red, green and blue as fractions
     * from 0 to 1, the form written after *line*color. For example, a channel value of 255 gives
     * 1.0 and 51 gives 0.2. A code with no library colour gets (0, 0, 1), pure blue.
     */
    private static double[] getColour(String code) {

        System.out.println("getColour() for " + code);
        double[] cVals = new double[3];

        Color c = RockCodeLibrary.getColourByName(code);

        if (c != null) {
            System.out.println("colour is not null");
            cVals[0] = 0 + ((double) c.getRed() / 255);
            cVals[1] = 0 + ((double) c.getGreen() / 255);
            cVals[2] = 0 + ((double) c.getBlue() / 255);
        }
        else {
            System.out.println("Colour is null");
            cVals[0] = 0d;
            cVals[1] = 0d;
            cVals[2] = 1d;
        }

       return cVals;
    }

    /**
     * Builds a GOCAD HomogeneousGroup of PLines for one cross-section. It returns null when the
     * section has neither correlation lines nor fault sticks, so a DTM profile on its own never
     * produces output.
     */
    public static StringBuffer toPLine(CrossSection cs, List<String> unitsToInclude,
            double faultTrimBackDistance, boolean topAndTail, boolean groupByObject, boolean includeDTM) {    

        StringBuffer out = null;

        if(cs.hasCorrelationLines() || cs.hasFaultStickLines()) {

            //Get list of maps w coordinates correspondence to known xy values
            LinkedHashMap<PointXY, Double> mCoordMap = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());

            out = new StringBuffer();
            
            // Group header; the PLine members follow. END_MEMBERS and END are added only when
            // topAndTail is true, so a caller passing false can append further members and close
            // the group itself.
            out.append("GOCAD HomogeneousGroup 1" + nl);
            out.append("HEADER{" + nl);
            out.append("name:" + cs.getName() + nl);
            out.append("}" + nl);
            out.append("TYPE PLine" + nl);
            out.append("BEGIN_MEMBERS" + nl);

            if(cs.hasCorrelationLines()) {
                
                // With groupByObject set, all correlation lines become ILINE parts of one PLine
                // with no colour or feature name. Otherwise each line gets its own PLine, coloured
                // and named by its rock code.
                if(groupByObject) {
                    out.append("GOCAD PLine 1" + nl);
                    out.append("HEADER{" + nl);
                    out.append("\tname:" + cs.getName() + nl);
                    out.append("}" + nl);
                }

                // Held in a one-element array so that doConversionOnLineNodeAndUpdateStrBuffer can
                // advance it and the change is seen here.
                int[] vrtxNum = {1};

                //Loop over cross section lines. Translating local coordinates into easting and northing.
                for (CorrelationLine line : cs.getCorrelationLines()) {

                    //Just in case there was a malformed line
                    if(line.getVertices() != null && line.getNumVertices() > 1) {

                        //Check if unit is required
                        if(unitsToInclude == null || unitsToInclude.contains(line.getRockCode().toUpperCase())) {

                            // A line reaches here only if its upper-cased rock code is in
                            // unitsToInclude, so that list must hold upper-case codes; a null list
                            // includes every unit.
                            if(!groupByObject) {
                                out.append("GOCAD PLine 1" + nl);
                                out.append("HEADER{" + nl); 

                                //If using the correlation lines then set the colour and name the unit
                                double[] colour = getColour(line.getRockCode());
                                out.append("*line*color: " + colour[0] + " " + colour[1] + " " + colour[2] + " 1" + nl);
                                out.append("\tname:" + line.getRockCode() + nl);
                                out.append("}" + nl);
                                out.append("GEOLOGICAL_TYPE ");
                                out.append("base" + nl);
                                out.append("GEOLOGICAL_FEATURE " + line.getRockCode() + nl);
                            }

                            out.append("ILINE" + nl);

                            // Per-object mode restarts numbering at 1 for each PLine. Grouped mode
                            // keeps counting across lines, so vertex numbers stay unique within
                            // the single shared PLine.
                            if(!groupByObject) {
                                vrtxNum[0] = 1;
                            }
                            // First number this line will use, so its segment indices can be
                            // offset. Example in grouped mode: a first line writing 3 vertices
                            // uses VRTX 1 to 3 with SEG 1 2 and SEG 2 3; the next line starts at 4
                            // and writes SEG 4 5 onward.
                            int firstVrtx = vrtxNum[0];
                            // Counts the vertices actually written for this line. Inserted
                            // crossing vertices are included, and nodes dropped by the coordinate
                            // check are not.
                            int[] numVertices = {0};

                            WZVertex prevVertex = null;

                            for (WZVertex vertex : line.getVertices()) {

                                out = doConversionOnLineNodeAndUpdateStrBuffer(mCoordMap, out, vertex, prevVertex, vrtxNum, numVertices, true);
                                // The previous node is kept so that the next call can look for a
                                // map node lying between the two w values.
                                prevVertex = vertex;
                            }
                            // n written vertices give n-1 consecutive segments. With 0 or 1
                            // written vertex no SEG line is emitted, although the ILINE header
                            // already is.
                            for(int i=0;i<numVertices[0]-1;i++){
                                out.append("SEG " + (firstVrtx+i) + " " + (firstVrtx+i+1) + nl);
                            }
                            if(!groupByObject) {
                                out.append("END" + nl);
                            }
                        }
                    }
                }
                if(groupByObject) {
                    out.append("END" + nl);
                }
            }

            if(cs.hasFaultStickLines()){

                String stickName = "FAULT_STICK";

                // Each fault stick becomes a separate red PLine of type fault, always named
                // FAULT_STICK, with numbering restarted at 1. The vertex conversion here is the
                // same as doConversionOnLineNodeAndUpdateStrBuffer performs for correlation lines,
                // written inline.
                for (FaultStick line : cs.getFaultStickLines()) {

                    // Sticks with fewer than two vertices are skipped entirely, header included.
                    if(line.getVertices() != null && line.getNumVertices() > 1) {

                        out.append("GOCAD PLine 1" + nl);
                        out.append("HEADER{" + nl);
                        out.append("*line*color: 1 0 0 1" + nl);
                        out.append("\tname:" + stickName + nl);
                        out.append("}" + nl);
                        out.append("GEOLOGICAL_TYPE ");
                        out.append("fault" + nl);
                        out.append("GEOLOGICAL_FEATURE " + stickName + nl);
                        out.append("ILINE" + nl);

                        int vrtxNum = 1;
                        int numVertices = 0;
                        
                        WZVertex prevVertex = null;
                        for (WZVertex vertex : line.getVertices()) {

                            if(prevVertex != null) {
                                // Any crossing vertex is written before the current node, so
                                // vertex order stays in sequence along the section.
                                WZVertex extraVertex = checkForInflection(mCoordMap, prevVertex, vertex);

                                if(extraVertex != null) {

                                    PointXY extraRealPoint = CoordinateConverter.convertMToMaplineXYCoords(extraVertex.getW(), mCoordMap);

                                    // Same check as for regular nodes: the inserted vertex is
                                    // dropped unless both its X and Y exceed -1.
                                    if(extraRealPoint.getX() > -1 && extraRealPoint.getY() > -1) {

                                        out.append("VRTX\t" + vrtxNum + "\t" + extraRealPoint.getX() + " \t" + extraRealPoint.getY() + "\t" + extraVertex.getZ() + nl);
                                        numVertices++;
                                        vrtxNum++;
                                    }
                                }
                            }

                            PointXY realPoint = CoordinateConverter.convertMToMaplineXYCoords(vertex.getW(), mCoordMap);

                            //Just in case of malformed cs w coordinate being bigger than map length
                            if(realPoint.getX() > -1 && realPoint.getY() > -1) {

                                out.append("VRTX\t" + vrtxNum + "\t" + realPoint.getX() + " \t" + realPoint.getY() + "\t" + vertex.getZ() + nl);
                                numVertices++;
                                vrtxNum++;
                            }

                            prevVertex = vertex;
                        }

                        for(int i=0;i<numVertices-1;i++){
                            out.append("SEG " + (i+1) + " " + (i+2) + nl);
                        }

                        out.append("END" + nl);
                    }
                }
            }

            // Only the first profile line is exported, and only when the caller asks for it and
            // the section reports a valid profile.
            if (cs.hasValidProfile() && includeDTM) {

                ProfileLine dtm = cs.getProfile().getProfileLines().get(0);

                // A profile needs at least two vertices to form a segment; shorter ones are
                // skipped.
                if (dtm.getVertices() != null && dtm.getNumVertices() > 1) {
                    out.append("GOCAD PLine 1" + nl);
                    out.append("HEADER{" + nl);
                    out.append("*line*color: 1 0 0 1" + nl);
                    out.append("\tname:" + "DTM" + nl);
                    out.append("}" + nl);
                    out.append("GEOLOGICAL_TYPE ");
                    out.append("DTM" + nl);
                    out.append("GEOLOGICAL_FEATURE " + "DTM" + nl);
                    out.append("ILINE" + nl);
                    int vrtxNum = 1;
                    int numVertices = 0;

                    WZVertex prevVertex = null;
                    for (WZVertex vertex : dtm.getVertices()) {

                        if(prevVertex != null) {

                            WZVertex extraVertex = checkForInflection(mCoordMap, prevVertex, vertex);

                            if(extraVertex != null) {
                                PointXY extraRealPoint = CoordinateConverter.convertMToMaplineXYCoords(extraVertex.getW(), mCoordMap);

                                if(extraRealPoint.getX() > -1 && extraRealPoint.getY() > -1) {
                                    out.append("VRTX\t" + vrtxNum + "\t" + extraRealPoint.getX() + " \t" + extraRealPoint.getY() + "\t" + extraVertex.getZ() + nl);
                                    numVertices++;
                                    vrtxNum++;
                                }
                            }
                        }

                        PointXY realPoint = CoordinateConverter.convertMToMaplineXYCoords(vertex.getW(), mCoordMap);

                        //Just in case of malformed cs w coordinate being bigger than map length
                        if(realPoint.getX() > -1 && realPoint.getY() > -1) {
                            out.append("VRTX\t" + vrtxNum + "\t" + realPoint.getX() + " \t" + realPoint.getY() + "\t" + vertex.getZ() + nl);
                            numVertices++;
                            vrtxNum++;
                        }

                        prevVertex = vertex;
                    }

                    for(int i=0;i<numVertices-1;i++){
                        out.append("SEG " + (i+1) + " " + (i+2) + nl);
                    }

                    out.append("END" + nl);
                }
            }

            if(topAndTail) {
                out.append("END_MEMBERS" + nl);
                out.append("END" + nl);
            }
        }
        // Null when the section had nothing to export; otherwise the buffer with every member
        // appended.
        return out;
    }

    /**
     * Returns an extra vertex for the first map-line node, in the map's insertion order, whose w
     * lies strictly between the w values of v1 and v2 in either direction. Returns null if no node
     * does, including when a node coincides with an endpoint. Only one vertex is returned per
     * segment, so when a segment spans several map nodes only the first one found is inserted.
     */
    private static WZVertex checkForInflection(LinkedHashMap<PointXY, Double> mCoordMap, WZVertex v1, WZVertex v2) {

        Iterator it = mCoordMap.keySet().iterator();

        while(it.hasNext()) {

            PointXY eachCoord = (PointXY)it.next();

            double mapW = mCoordMap.get(eachCoord);

            // Example: v1 at w=10, z=5 and v2 at w=30, z=15, with a map node at w=20, give a new
            // vertex at w=20 with z=10.
            if((v1.getW() < mapW && v2.getW() > mapW) || (v1.getW() > mapW && v2.getW() < mapW)) {

                //Place extra point on cross section lines where the curve would meet the map.
                //z is interpolated according to w values on each side
                Line2D.Double line = new Line2D.Double(v1.getW(), v1.getZ(), v2.getW(), v2.getZ());
                Point2D.Double newPoint = PointLineUtils.forceNewPointOnLineToCorrectZPosition(line, mapW);

                //Add extra node
                System.out.println("Adding new vertex at " + newPoint);
                // The point's X is the w position and its Y the z value, matching the line built
                // from (w, z) pairs.
                return new WZVertex(newPoint.getX(), newPoint.getY());
            }
        }
        return null;
    }

    /**
     * Converts fault sticks from cross-sections AND optionally mapped fault 
     * traces into a single GOCAD PLine file. Mapped faults use optional Elevation Grid.
     * @param crossSections sections whose fault sticks are exported
     * @param mappedFaults mapped fault traces to export
     * @param traces3D Whether to use 3D traces
     * @param cap Optional Elevation grid to drape traces on
     * @return StringBuffer containing GOCAD PLine
     */
    public static StringBuffer faultNetworkToPLine(List<CrossSection> crossSections, List<MappedFault> mappedFaults, boolean traces3D, Grid2DDataObject cap) {

        // Null is returned when there is nothing at all to export.
        if ((crossSections == null || crossSections.size() == 0) && (mappedFaults == null || mappedFaults.size() == 0)) {
            return null;
        }

        // Without mapped traces, only continue if some section has fault sticks
        if (mappedFaults == null || mappedFaults.size() == 0) {
            boolean sectionsContainSticks = false;
            for (CrossSection crossSection : crossSections) {
                if (crossSection.hasFaultStickLines()) {
                    sectionsContainSticks = true;
                    break;
                }
            }
            if (!sectionsContainSticks) {
                System.out.println("Sections contain no sticks");
                return null;
            }
        }

        StringBuffer sb = new StringBuffer();
        String nl = System.getProperty("line.separator");

        // 1. Process Mapped Fault Traces (if present)
        // They are included even if traces3D=false, at z = 0.
        if (mappedFaults != null && mappedFaults.size() > 0) {

            System.out.println("Processing " + mappedFaults.size() + " fault traces");

            // Query elevations for the entire batch of points if using a Grid
            List<Double> elevations = null;
            // Index into the flat elevations list. It runs across all traces, not per trace,
            // because the list was built by joining every trace's vertices in this same order.
            int globalVertexIndex = 0;

            if (traces3D && cap != null) {
                 System.out.println("Querying elevations from model cap grid");
                // Flatten all points from all MappedFault objects into one list
                List<PointXY> queryPoints = new ArrayList<>();
                for (MappedFault mf : mappedFaults) {
                    queryPoints.addAll(mf.getVertices());
                }
                // One grid query covers all vertices. The result is read back by position, so it
                // must hold one value per queried point, in order.
                elevations = cap.getElevationsAt(queryPoints);
            }

            int traceNum = 1;
            for (MappedFault mf : mappedFaults) {
                System.out.println("Processing trace " + traceNum + " with " + mf.getVertices().size() + " vertices");
                
                // Spaces become underscores. A null name stays null and is written as the text
                // "null" by string concatenation.
                String sanitizedName = mf.getName();
                if (sanitizedName != null) {
                    sanitizedName = sanitizedName.replaceAll(" ", "_");
                }

                sb.append("GOCAD PLine 1" + nl);
                sb.append("HEADER {" + nl);
                sb.append("name: FAULT_STICK_" + sanitizedName + nl);
                sb.append("*line*color: 1 0 0 1" + nl);
                sb.append("}" + nl);
                // Each PLine carries its own local coordinate system block, in metres with Z as
                // elevation, followed by X, Y and Z property class headers.
                sb.append("GOCAD_ORIGINAL_COORDINATE_SYSTEM" + nl);
                sb.append("NAME \"GOCAD LOCAL\" " + nl);
                sb.append("PROJECTION Unknown" + nl);
                sb.append("DATUM Unknown" + nl);
                sb.append("AXIS_NAME X Y Z" + nl);
                sb.append("AXIS_UNIT m m m" + nl);
                sb.append("ZPOSITIVE Elevation" + nl);
                sb.append("END_ORIGINAL_COORDINATE_SYSTEM" + nl);
                sb.append("GEOLOGICAL_FEATURE " + sanitizedName + nl);
                sb.append("GEOLOGICAL_TYPE fault" + nl);

                sb.append("PROPERTY_CLASS_HEADER X {" + nl);
                sb.append("kind: X" + nl);
                sb.append("unit: m" + nl);
                sb.append("}" + nl);
                sb.append("PROPERTY_CLASS_HEADER Y {" + nl);
                sb.append("kind: Y" + nl);
                sb.append("unit: m" + nl);
                sb.append("}" + nl);
                sb.append("PROPERTY_CLASS_HEADER Z {" + nl);
                sb.append("kind: Z" + nl);
                sb.append("unit: m" + nl);
                sb.append("is_z: on" + nl);
                sb.append("}" + nl);

                sb.append("ILINE" + nl);

                int vrtxNum = 1;
                for (PointXY vrtx : mf.getVertices()) {
                    double z = 0.0;
                    // Z stays 0 when no grid is used or when the grid returns NaN for the point,
                    // so traces off the grid are flattened to zero elevation.
                    if (traces3D && cap != null && elevations != null) {
                        double elev = elevations.get(globalVertexIndex);
                        if (!Double.isNaN(elev)) z = elev;
                    }

                    sb.append("VRTX " + vrtxNum + " " + vrtx.getX() + " " + vrtx.getY() + " " + z + nl);
                    vrtxNum++;
                    globalVertexIndex++;
                }

                // Mapped trace vertices are never dropped, so segments come from the vertex list
                // size: 4 vertices give SEG 1 2, SEG 2 3 and SEG 3 4.
                for (int i = 0; i < mf.getVertices().size() - 1; i++) {
                    sb.append("SEG " + (i + 1) + " " + (i + 2) + nl);
                }
                sb.append("END" + nl);
                traceNum++;
            }
        }

        // 2. Process Fault Sticks from Cross-Sections
    	System.out.println("Processing fault sticks from sections");
        // When only mapped traces were given, the buffer already holds them. Null sections are
        // allowed here because the early check let that case through.
        if (crossSections == null) {
            return sb;
        }
        for (CrossSection crossSection : crossSections) {
        	
            // Get list of maps w coordinates correspondence to known xy values
            LinkedHashMap<PointXY, Double> mCoordMap = CoordinateConverter.convertMaplineCoordsToM(crossSection.getMapLine());

        	// The w-to-XY lookup is built per section because each section has its own map line.
        	// Stick vertices are converted as in toPLine, but each PLine carries the sanitised
        	// stick name and the coordinate and property headers used for mapped traces.
        	if(crossSection.hasFaultStickLines()) {
        		System.out.println(crossSection.getName());
	            for (FaultStick line : crossSection.getFaultStickLines()) {
	                if(line.getVertices() != null && line.getNumVertices() > 1) {
	                    String sanitizedName = line.getName();
	                    if (sanitizedName != null) {
	                        sanitizedName = sanitizedName.replaceAll(" ", "_");
	                    }
	
	                    sb.append("GOCAD PLine 1" + nl);
	                    sb.append("HEADER {" + nl);
	                    sb.append("name: FAULT_STICK_" + sanitizedName + nl);
	                    sb.append("*line*color: 1 0 0 1" + nl);
	                    sb.append("}" + nl);
	                    sb.append("GOCAD_ORIGINAL_COORDINATE_SYSTEM" + nl);
	                    sb.append("NAME \"GOCAD LOCAL\" " + nl);
	                    sb.append("PROJECTION Unknown" + nl);
	                    sb.append("DATUM Unknown" + nl);
	                    sb.append("AXIS_NAME X Y Z" + nl);
	                    sb.append("AXIS_UNIT m m m" + nl);
	                    sb.append("ZPOSITIVE Elevation" + nl);
	                    sb.append("END_ORIGINAL_COORDINATE_SYSTEM" + nl);
	                    sb.append("GEOLOGICAL_FEATURE " + sanitizedName + nl);
	                    sb.append("GEOLOGICAL_TYPE fault" + nl);

	                    sb.append("PROPERTY_CLASS_HEADER X {" + nl);
	                    sb.append("kind: X" + nl);
	                    sb.append("unit: m" + nl);
	                    sb.append("}" + nl);
	                    sb.append("PROPERTY_CLASS_HEADER Y {" + nl);
	                    sb.append("kind: Y" + nl);
	                    sb.append("unit: m" + nl);
	                    sb.append("}" + nl);
	                    sb.append("PROPERTY_CLASS_HEADER Z {" + nl);
	                    sb.append("kind: Z" + nl);
	                    sb.append("unit: m" + nl);
	                    sb.append("is_z: on" + nl);
	                    sb.append("}" + nl);

	                    sb.append("ILINE" + nl);
	
	                    int vrtxNum = 1;
	                    int numVertices = 0;
	                    
	                    WZVertex prevVertex = null;
	                    for (WZVertex vertex : line.getVertices()) {
	
	                        if(prevVertex != null) {
	                            WZVertex extraVertex = checkForInflection(mCoordMap, prevVertex, vertex);
	
	                            if(extraVertex != null) {
	
	                                PointXY extraRealPoint = CoordinateConverter.convertMToMaplineXYCoords(extraVertex.getW(), mCoordMap);
	
	                                if(extraRealPoint.getX() > -1 && extraRealPoint.getY() > -1) {
	                                    sb.append("VRTX\t" + vrtxNum + "\t" + extraRealPoint.getX() + " \t" + extraRealPoint.getY() + "\t" + extraVertex.getZ() + nl);
	                                    numVertices++;
	                                    vrtxNum++;
	                                }
	                            }
	                        }
	
	                        PointXY realPoint = CoordinateConverter.convertMToMaplineXYCoords(vertex.getW(), mCoordMap);
	
	                        //Just in case of malformed cs w coordinate being bigger than map length
	                        if(realPoint.getX() > -1 && realPoint.getY() > -1) {
	                            sb.append("VRTX\t" + vrtxNum + "\t" + realPoint.getX() + " \t" + realPoint.getY() + "\t" + vertex.getZ() + nl);
	                            numVertices++;
	                            vrtxNum++;
	                        }
	                        prevVertex = vertex;
	                    }
	
	                    // Segment count follows the written vertices, not the input count, because
	                    // inserted or dropped vertices change it.
	                    for(int i=0;i<numVertices-1;i++){
	                        sb.append("SEG " + (i+1) + " " + (i+2) + nl);
	                    }
	                    sb.append("END" + nl);
	                }
	            }
        	}
        }
        return sb;
    }
    
    /**
     * Writes one GOCAD Well per log of each borehole to fileName, replacing any existing file.
     * choice is stored in the static lithStratChoice first, so it persists even when the call
     * returns early. It must be non-null if any log has markers, since it is dereferenced for each
     * marker.
     */
    public static void boreholesToWellFile(String fileName, List<Borehole> boreholes, String choice) {

        lithStratChoice = choice;

        //Sanity check
        if (fileName == null || boreholes == null || boreholes.size() == 0) {
            return;
        }
        FileWriter filew = null;
        BufferedWriter buffw = null;

        try {

            String nl = System.getProperty("line.separator");            
            filew = new FileWriter(fileName);
            buffw = new BufferedWriter(filew);

            // Boreholes with no logs produce nothing; a borehole with several logs produces
            // several Well objects sharing one name.
            for (Borehole bh : boreholes) {

                if (bh.getLogs() != null && bh.getLogs().size() > 0) {

                    for (BoreholeLog log : bh.getLogs()) {

                        buffw.write("GOCAD Well 1" + nl);
                        buffw.write("HEADER {" + nl);
                        
                        //We don't know if there is an identifier or not
                        String name = "";
                        
                        //If there is add it to the name first
                        if(bh.getIdentifier() != -1L) {
                            // An identifier of -1 means none. Example: identifier 42 and name BH1
                            // give 42_BH1, and without an identifier the name is just BH1.
                            name += bh.getIdentifier() + "_";
                        }
                        
                        //Then add the bh name
                        name += bh.getName();
                        
                        buffw.write("\tname:" + name + nl);
                        buffw.write("}" + nl);
                        buffw.write("GOCAD_ORIGINAL_COORDINATE_SYSTEM" + nl);
                        buffw.write("NAME Default" + nl);
                        buffw.write("AXIS_NAME \"X\" \"Y\" \"Z\"" + nl);
                        buffw.write("AXIS_UNIT \"m\" \"m\" \"m\"" + nl);
                        buffw.write("ZPOSITIVE Elevation" + nl);
                        buffw.write("END_ORIGINAL_COORDINATE_SYSTEM" + nl);
                        buffw.write("PATH_ZM_UNIT none" + nl);
                        // The well reference is the collar position and collar height.
                        buffw.write("WREF " + bh.getX() + " " + bh.getY() + " " + bh.getCollarHeight() + nl);
                        buffw.write("DATUM KellyBushing" + nl);
                        buffw.write("KB 0" + nl);
                        // The path is vertical. It runs from length 0 at collar height down to the
                        // drilled length at collar height minus that length. Example: collar 100
                        // and drilled length 30 give PATH 0 100 0 0 and PATH 30 70 0 0.
                        buffw.write("PATH 0 " + bh.getCollarHeight() + " 0 0" + nl);
                        buffw.write("PATH " + bh.getDrilledLength() + " " + (bh.getCollarHeight() - bh.getDrilledLength()) + " 0 0" + nl);
                        buffw.write("ZM_OFFSET 1204 =" + nl);
                        buffw.write("ZM_NPTS 2 =" + nl);

                        // Pick logs are written as MRKR lines at a single depth, and interval logs
                        // as ZONE lines with a top and a base. Any other log type gets only the
                        // header and END.
                        if (log instanceof PickBasedBoreholeLog) {

                            PickBasedBoreholeLog pLog = (PickBasedBoreholeLog) log;

                            if (pLog.hasMarkers()) {

                                for (BoreholePick marker : pLog.getMarkers()) {

                                    //Set the chosen code list of interest
                                    if (lithStratChoice.equalsIgnoreCase("Lithology")) {

                                        // A missing code is written as the literal text null, so
                                        // every marker still produces a line.
                                        if (marker.getLithology() != null) {
                                            buffw.write("MRKR " + marker.getLithology().getValue() + " 1 " + marker.getDepth() + nl);
                                        } else {
                                            buffw.write("MRKR null 1 " + marker.getDepth() + nl);
                                        }
                                    } else {

                                        if (marker.getLithostrat() != null) {
                                            buffw.write("MRKR " + marker.getLithostrat().getValue() + " 1 " + marker.getDepth() + nl);
                                        } else {
                                            buffw.write("MRKR null 1 " + marker.getDepth() + nl);
                                        }
                                    }
                                }
                            }
                        } else if (log instanceof IntervalBasedBoreholeLog) {

                            IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog) log;

                            if (iLog.hasMarkers()) {

                                for (BoreholeInterval marker : iLog.getMarkers()) {

                                    //Set the chosen code list of interest
                                    if (lithStratChoice.equalsIgnoreCase("Lithology")) {

                                        if (marker.getLithology() != null) {
                                            buffw.write("ZONE " + marker.getLithology().getValue() + " " + marker.getTop() + " " + marker.getBase() + " 1" + nl);
                                        } else {
                                            buffw.write("ZONE null " + marker.getTop() + " " + marker.getBase() + " 1" + nl);
                                        }
                                    } else {

                                        if (marker.getLithostrat() != null) {
                                            buffw.write("ZONE " + marker.getLithostrat().getValue() + " " + marker.getTop() + " " + marker.getBase() + " 1" + nl);
                                        } else {
                                            buffw.write("ZONE null " + marker.getTop() + " " + marker.getBase() + " 1" + nl);
                                        }
                                    }
                                }
                            } else {
                                // Only interval logs report an empty marker list; an empty pick
                                // log is skipped silently.
                                System.out.println("Borehole:" + iLog.getParentRecord().getIdentifier() + " has no markers");
                            }
                        }
                        // Closes this log's Well object.
                        buffw.write("END" + nl);
                    }
                }
            }
            buffw.flush();
            filew.flush();
            buffw.close();
            filew.close();
        } catch (Exception e) {
            // Errors are printed and not rethrown, so a failure can leave a partly written file
            // with no signal to the caller.
            e.printStackTrace(); //Add proper logging
        } finally {
            closeQuietly(buffw, filew);
        }
    }

    /**
     * Writes one converted line node to out. Before it, an extra inflection vertex is written when
     * the segment from prevVertex crosses a map node. When pLineOutput is true, output is GOCAD
     * VRTX lines. Otherwise it is code/value pairs 10, 20 and 30 for X, Y and Z. The same
     * StringBuffer is returned; the counters vrtxNum[0] and numVertices[0] advance per vertex written.
     */
    public static StringBuffer doConversionOnLineNodeAndUpdateStrBuffer(LinkedHashMap<PointXY, Double> mCoordMap, StringBuffer out, WZVertex corrLineNode, WZVertex prevVertex, int[] vrtxNum, int[] numVertices, boolean pLineOutput) {

        // The first node of a line gets no crossing check, since there is no previous node yet.
        if(prevVertex != null) {

            WZVertex extraVertex = checkForInflection(mCoordMap, prevVertex, corrLineNode);

            //Add new vertex using that node
            if(extraVertex != null) {

                PointXY extraRealPoint = CoordinateConverter.convertMToMaplineXYCoords(extraVertex.getW(), mCoordMap);

                //Just in case of malformed cs w coordinate being bigger than map length
                if (extraRealPoint.getX() > -1 && extraRealPoint.getY() > -1) {

                    // The vertex number is read before the counters advance, so the crossing
                    // vertex takes the current number and the node itself takes the next one.
                    if(pLineOutput) {
                        out.append("VRTX\t" + vrtxNum[0] + "\t" + extraRealPoint.getX() + " \t" + extraRealPoint.getY() + "\t" + extraVertex.getZ() + nl);
                    }
                    else {
                        // Group-code output puts each code and its value on separate lines, always
                        // ending with a bare \n whatever the platform separator.
                        out.append("10\n");
                        out.append("" + extraRealPoint.getX() + "\n");
                        out.append("20\n");
                        out.append("" + extraRealPoint.getY() + "\n");
                        out.append("30\n");
                        out.append("" + extraVertex.getZ() + "\n");
                    }

                    numVertices[0]++;
                    vrtxNum[0]++;
                }
            }
        }

        // The node's own vertex is written after any crossing vertex, and only if its converted X
        // and Y both exceed -1.
        PointXY realPoint = CoordinateConverter.convertMToMaplineXYCoords(corrLineNode.getW(), mCoordMap);

        //Just in case of malformed cs w coordinate being bigger than map length
        if(realPoint.getX() > -1 && realPoint.getY() > -1) {

            if(pLineOutput) {
                out.append("VRTX\t" + vrtxNum[0] + "\t" + realPoint.getX() + " \t" + realPoint.getY() + "\t" + corrLineNode.getZ() + nl);
            }
            else {
                out.append("10\n");
                out.append("" + realPoint.getX() + "\n");
                out.append("20\n");
                out.append("" + realPoint.getY() + "\n");
                out.append("30\n");
                out.append("" + corrLineNode.getZ() + "\n");
            }

            numVertices[0]++;
            vrtxNum[0]++;
        }

        prevVertex = corrLineNode;

        return out;
    }

    /**
     * Same conversion as doConversionOnLineNodeAndUpdateStrBuffer, but each surviving point is
     * added to vertices as a Vertex3d instead of text. The crossing vertex comes first and then
     * the node, so each call adds up to two entries. The list passed in is the list returned.
     */
    public static List<Vertex3d> doConversionOnLineNodeTo3D(LinkedHashMap<PointXY, Double> mCoordMap, 
                                                             List<Vertex3d> vertices, 
                                                             WZVertex corrLineNode, 
                                                             WZVertex prevVertex, 
                                                             Integer vrtxNum, 
                                                             Integer numVertices) {

        if (prevVertex != null) {

            WZVertex extraVertex = checkForInflection(mCoordMap, prevVertex, corrLineNode);

            if (extraVertex != null) {

                PointXY extraRealPoint = CoordinateConverter.convertMToMaplineXYCoords(extraVertex.getW(), mCoordMap);

                if (extraRealPoint.getX() > -1 && extraRealPoint.getY() > -1) {

                    Vertex3d singleVertex = new Vertex3d();
                    singleVertex.setX(extraRealPoint.getX());
                    singleVertex.setY(extraRealPoint.getY());
                    singleVertex.setZ(extraVertex.getZ());
                    vertices.add(singleVertex);
                    numVertices++;
                    vrtxNum++;
                }
            }
        }

        PointXY realPoint = CoordinateConverter.convertMToMaplineXYCoords(corrLineNode.getW(), mCoordMap);

        if (realPoint.getX() > -1 && realPoint.getY() > -1) {
            // Z is the section's z value unchanged; only w is converted to map X and Y.
            Vertex3d singleVertexB = new Vertex3d();
            singleVertexB.setX(realPoint.getX());
            singleVertexB.setY(realPoint.getY());
            singleVertexB.setZ(corrLineNode.getZ());
            vertices.add(singleVertexB);
            numVertices++;
            vrtxNum++;
        }

        prevVertex = corrLineNode;

        return vertices;
    }
}
