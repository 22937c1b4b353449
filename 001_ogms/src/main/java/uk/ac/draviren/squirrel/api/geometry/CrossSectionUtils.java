package uk.ac.draviren.squirrel.api.geometry;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.simplify.DouglasPeuckerLineSimplifier;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import ogms.api.chaffinch.Grid2DDataObject;

import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.DiscontinuityRepresentation;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProjectedObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.math.stats.StatisticsUtils;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.summarydata.GeologicalDetail;
import uk.ac.draviren.squirrel.api.summarydata.GeologicalSummary;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Collection of utility methods that aid GIF API users in the analysis of
 * cross-sections, and their gridded and geological feature counterparts
 */

public class CrossSectionUtils {
    
    /**
     * Method to retrieve a sorted set of 'w' positions of every correlation line node snaps in a cross-section
     * (aka chainage values). Useful when generating sampled boreholes from cross-sections where we can ensure
     * that the borehole positions do not disturb the topology of all the lines correlation line nodes, since all
     * sample boreholes are cloned to all nodes in 'w'.
     * @param cs the cross-section to interrogate
     * @return A sorted set of double values representing W positions
     */
    public static SortedSet<Double> getAllUniqueCorrelationLineWPositions(CrossSection cs) {
        if (cs == null) return null;
        List<WZVertex> allVertices = getAllCorrelationLineWZVertexPositions(cs);
        if (allVertices != null) {
            /* Store the unique positions in a TreeSet; ordered in ascending order using natural ordering */
            SortedSet<Double> uniqueValues = new TreeSet<Double>();
            // Equal w values collapse in the TreeSet, so a node shared by several lines yields one
            // position. Null vertices are skipped.
            for (WZVertex wzv:allVertices) {
                if (wzv != null) uniqueValues.add(wzv.getW());
            }
            return uniqueValues;
        }
        return null;
    }
    
    /**
     * Method to retrieve the ALL w,z nodes that make up the correlation lines in the cross-section
     * @param cs The cross-section to interrogate
     * @return A list of WZVertex objects
     */
    public static List<WZVertex> getAllCorrelationLineWZVertexPositions(CrossSection cs) {
        // Returns null, not an empty list, when there are no correlation lines. Duplicate
        // positions across lines are kept.
        if (cs == null || !cs.hasCorrelationLines()) return null;
        List<WZVertex> allVertices = new ArrayList<WZVertex>();
        for (CorrelationLine line:cs.getCorrelationLines()) {
            allVertices.addAll(line.getVertices());
        }
        return allVertices;
    }
    
    /**
     * Method to sample a cross-section at every internal 'w' node (after duplicates have been discarded). This results in the
     * return of a list of Borehole objects (one for every 'w' - chainage - position inside the cross-section extent). The borehole
     * objects are NOT modified or added to the cross-section passed as the first parameter.
     * @param cs The cross-section to interrogate
     * @return A list of Borehole objects or null if none were created
     */
    public static List<Borehole> generateSampledBoreholesAtAllWVertices(CrossSection cs) {
        if (cs == null) return null;
        SortedSet<Double> wPositionSet = getAllUniqueCorrelationLineWPositions(cs);
        if (wPositionSet == null) return null;
        // Copied to a list in ascending w, so borehole names are numbered from the leftmost
        // sample.
        List<Double> wPositions = new ArrayList<Double>();
        wPositions.addAll(wPositionSet);
        return generateSampledBoreholes(cs, wPositions);
    }
    
    /**
     * Method to build a list of Borehole objects representing samples of the cross-section and correlation lines thereon at
     * that W position. All boreholes generated will have at least one interval-based borehole log and will be named
     * VH_&lt;section name&gt;_1 onwards depending on the sort order in which they were generated. Once generated, the boreholes
     * are not added to the parent section or to any other object - the decision to do that lies with the user.
     * @param cs The cross-section to interrogate
     * @param sampleWPositions The list of W (chainage) positions at which to sample the cross-section
     * @return A list of one or more Borehole objects or null if there were none generated
     */
    public static List<Borehole> generateSampledBoreholes(CrossSection cs, List<Double> sampleWPositions) {
        if (cs == null || !cs.hasCorrelationLines() || sampleWPositions == null) return null;
        List<Borehole> boreholes = new ArrayList<Borehole>();
        Borehole b;
        // Names are numbered from 1 in the order of sampleWPositions.
        int i = 1;
        for (double w:sampleWPositions) {
            b = generateSampledBorehole(cs,w);
            b.setName("VH_"+cs.getName()+"_"+i);
            boreholes.add(b);
            i++;
        }
        return boreholes;
    }
    
    /**
     * Method to build a single Borehole object representing a sample of the cross-section and correlation lines thereon at
     * that W position. The Borehole generated will have at least one interval-based borehole log. Once generated, the borehole is 
     * not added to the parent section or to any other object - the decision to do that lies with the user.
     * @param cs The cross-section to interrogate
     * @param w The W (chainage) position at which to sample the cross-section
     * @return A single Borehole objects or null if none was generated
     */
    public static Borehole generateSampledBorehole(CrossSection cs, double w) {
        if (cs == null || !cs.hasCorrelationLines() || (w < 0)) return null;
        // A sample exactly at either end of the section is moved 0.01 inward. In a 250 m section,
        // w 0 becomes 0.01 and w 250 becomes 249.99. A vertex at the very end is only ever the
        // upper vertex of its segment, so generateLog would not pick it up at w equal to the
        // length.
        if (w == 0) w = 0.01;
        else if (w == cs.getLength()) w = w - 0.01;
        Borehole bh = new Borehole();
        
        // The rounding applies to the remark text only; w itself is left unrounded for sampling.
        // For example, 12.3456 reads as 12.35.
        double w2dp = Double.valueOf(twoDPFormat.format(w));
        bh.getAuxiliaryAttributes().setAuxiliaryAttribute("LOCA_REM", "Sampled from cross-section "+cs.getName()+
                " at "+w2dp+"m (chainage)");
        
        // The first elevation returned at w becomes the top of the log, and the log's interval
        // depths are measured down from it.
        List<Double> startHeight = cs.getProfile().getFirstProfileGeometry().getElevationAtW(w);
        double sh = startHeight.get(0);
        bh.setStartHeight(sh);
        IntervalBasedBoreholeLog log = generateLog(cs,w,sh);
        bh.addLog(log);

        /* Calculate borehole coordinates as part of this generation process */
        LinkedHashMap<PointXY,Double> mCoordMap = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
        PointXY realMapPoint = CoordinateConverter.convertMToMaplineXYCoords(w,mCoordMap);
        bh.setX(realMapPoint.getX());
        bh.setY(realMapPoint.getY());
        return bh;
    }
    

    /**
     * Unlike generateLog, a vertex sitting exactly on wPos gives no pick here, because only
     * segments strictly spanning wPos are interpolated. The profile is recorded as MODEL_CAP and
     * fault sticks as FAULT. Picks are sorted by z value, highest first.
     */
    public static List<BoreholePick> generatePickLog(CrossSection cs, double wPos) {
        List<BoreholePick> picks = new ArrayList<BoreholePick>();
        List<LineInSection> lines = new ArrayList<LineInSection>();
        ProfileLine profile = cs.getProfile().getFirstProfileGeometry();
        lines.add(profile);
        if (cs.hasCorrelationLines()) lines.addAll(cs.getCorrelationLines());
        if (cs.hasFaultStickLines()) {
            lines.addAll(cs.getFaultStickLines());
        }
        WZVertex sw1,sw2,w1,w2;
        double deltaZ,deltaW,zShift,ratio,qPosDeltaW,queryZ;
        if (lines.size() > 0) {
            for (LineInSection cl : lines) {
                for (int i = 1; i < cl.getVertices().size(); i++) {
                    sw1 = cl.getVertices().get(i - 1);
                    sw2 = cl.getVertices().get(i);
                    w1 = sw1;
                    w2 = sw2;
                    if (sw1.getW() > sw2.getW()) {
                        w1 = sw2;
                        w2 = sw1;
                    }
                    // Same interpolation as in generateLog. The vertices (10, 50) and (30, 40) at
                    // wPos 15 give a pick at 47.5.
                    if (w1.getW() < wPos && w2.getW() > wPos) {
                        deltaZ = w2.getZ() - w1.getZ();
                        deltaW = w2.getW() - w1.getW();
                        qPosDeltaW = wPos - w1.getW();
                        /* The forward ratio that qPosDelta occupies within deltaW */
                        ratio = qPosDeltaW / deltaW;
                        /* Apply this ratio to deltaZ to find the Z shift at W */
                        zShift = deltaZ * ratio;
                        /* Now apply it to the Z value at base of deltaW range to find Z at query position */
                        queryZ = w1.getZ() + zShift;
                        BoreholePick p = new BoreholePick();
                        p.setDepth(queryZ);
                        String rockCode = null;
                        if (cl instanceof ProfileLine) rockCode = "MODEL_CAP";
                        else if (cl instanceof CorrelationLine) rockCode = ((CorrelationLine)cl).getRockCode();
                        else if (cl instanceof FaultStick) rockCode = "FAULT";
                        p.setRockCode(rockCode);
                        picks.add(p);
                    }
                }
            }
        }
        Comparator<BoreholePick> depthComparator = new Comparator<BoreholePick>() {
               @Override
               public int compare(BoreholePick p1, BoreholePick p2) {
                 Double d1 = p1.getDepth();
                 Double d2 = p2.getDepth();
                 return d2.compareTo(d1);
               }
             };
        Collections.sort(picks, depthComparator);
        return picks;
    }
    
    /**
     * Function which tests cross-sections against a test line. It then returns the nearest section (and the corresponding
     * local 'w' position along that intersection). If no sections intersect this test line it will return null
     *
     * @param sections A list of sections in the database
     * @param queryPoint The query location
     * @param testLine The test line starting at the query location
     * @return A CrossSectionAndWPos object with all the information required to sample a borehole. Returns null if no intersect was found
     */
    public static CrossSectionAndWPos findClosestSectionIntersect(List<CrossSection> sections, PointXY queryPoint, Line2D.Double testLine) {
        CrossSection nearestSection = null;
        double proximity = Double.MAX_VALUE;
        double wPos = 0;
        Point2D.Double intersectPoint = null;
        MapLine line;
        double wPosTmp;
        for (CrossSection cs:sections){
            line = cs.getMapLine();
            if (line == null) continue;
            wPosTmp = 0;
            // wPosTmp adds up the lengths of the arcs before the crossing arc, then the distance
            // from that arc's start to the crossing. With arcs of 100 m and 80 m, a crossing 30 m
            // into the second gives w 130.
            for (int i = 0; i < line.getCoordinates().size() - 1; i++) {
                    PointXY p1 = line.getCoordinates().get(i);
                    PointXY p2 = line.getCoordinates().get(i + 1);
                    Line2D.Double csLine = new Line2D.Double(p1.getX(),p1.getY(),p2.getX(),p2.getY());
                    if (csLine.intersectsLine(testLine)) {
                        System.out.println("Section "+cs.getName()+" is candidate");
                        /* Try to resolve the exact intersect point for this section and its map line */
                        Point2D.Double result = new Point2D.Double(Double.NaN,Double.NaN);
                        PointLineUtils.lineLineIntersect2D(csLine,testLine,result);
                        double dist = PointLineUtils.detectDistanceBetweenPoints2D(result, new Point2D.Double(queryPoint.getX(),queryPoint.getY()));
                        // A later crossing replaces the current best only when it is strictly
                        // nearer, so on a tie the section found first is kept.
                        if (nearestSection == null || dist < proximity) {
                            proximity = dist;
                            nearestSection = cs;
                            wPosTmp = wPosTmp + PointLineUtils.detectDistanceBetweenPoints2D(p1,new Coord(result.getX(),result.getY()));
                            wPos = wPosTmp;
                            intersectPoint = result;
                            /* Stop scanning this section once a matching segment has been found */
                            break;
                        }
                    }
                    wPosTmp = wPosTmp + PointLineUtils.detectDistanceBetweenPoints2D(p1,p2);
            }
        }
        CrossSectionAndWPos csw = null;
        if (nearestSection != null) {
            csw = new CrossSectionAndWPos();
            csw.setCrossSection(nearestSection);
            csw.setW(wPos);
            csw.setDistance(proximity);
            csw.setQueryPoint(queryPoint);
            csw.setSamplePoint(intersectPoint);
        }
        return csw;
    }
    
    /**
     * Method to add interval-based logs to the supplied Borehole, each formed from the nearest intersecting cross-section in one
     * of the four cardinal compass directions. Each log has auxiliary attributes recording from which cross-section the data
     * point is derived, its bearing, distance and sample location
     * @param sections The list of cross-sections enclosing the query point
     * @param queryPoint The borehole location which will form the basis of the search
     */
    public static void generateSummaryLog(List<CrossSection> sections, Borehole queryPoint) {
        if (sections == null || queryPoint == null) return;
        double minimumNorthing = Double.MAX_VALUE;
        double maximumNorthing = Double.MIN_VALUE;
        double minimumEasting = Double.MAX_VALUE;
        double maximumEasting = Double.MIN_VALUE;
        MapLine line;
        for (CrossSection cs:sections) {
            line = cs.getMapLine();
            if (line == null) continue;
            for (PointXY p:line.getCoordinates()) {
                minimumNorthing = Math.min(minimumNorthing,p.getY());
                maximumNorthing = Math.max(maximumNorthing,p.getY());
                minimumEasting = Math.min(minimumEasting, p.getX());
                maximumEasting = Math.max(maximumEasting, p.getX());                
            }
        }
        /* Above algorithm loops all sections once to determine the dimensions of the region, these
         * are used to generate search lines that extend to the outer boundaries of the section extents.
         * These lines are tested against each section one by one and the nearest intersect in each of the four compass
         * directions is taken to be the source of that branch of the summary log 
         */
        Line2D.Double testLine_N = new Line2D.Double(queryPoint.getX(),queryPoint.getY(),queryPoint.getX(),maximumNorthing);
        Line2D.Double testLine_E = new Line2D.Double(queryPoint.getX(),queryPoint.getY(),maximumEasting,queryPoint.getY());
        Line2D.Double testLine_S = new Line2D.Double(queryPoint.getX(),queryPoint.getY(),queryPoint.getX(),minimumNorthing);
        Line2D.Double testLine_W = new Line2D.Double(queryPoint.getX(),queryPoint.getY(),minimumEasting,queryPoint.getY());
        
        /* Search for similar nearest intersects for each of these compass directions */
        CrossSectionAndWPos closestNorth = findClosestSectionIntersect(sections,queryPoint,testLine_N);
        // The borehole's collar height is the start height for every log, so interval depths are
        // measured from the collar. A direction adds a log only when a crossing is found and a log
        // is produced there.
        double elevation = queryPoint.getCollarHeight();
        IntervalBasedBoreholeLog log;
        Point2D.Double samplePoint;
        if (closestNorth != null) {
            log = generateLog(closestNorth.getCrossSection(),closestNorth.getW(),elevation);
            if (log != null) {
                log.setName("N");
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("DISTANCE_FROM_QUERY_POINT", ""+closestNorth.getDistance()));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("BEARING", "NORTH"));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SOURCE_SECTION", closestNorth.getCrossSection().getName()));
                samplePoint = closestNorth.getSamplePoint();
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SAMPLE_LOCATION_X", ""+samplePoint.getX()));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SAMPLE_LOCATION_Y", ""+samplePoint.getY()));
                queryPoint.addLog(log);
            }
        }
        
        CrossSectionAndWPos closestEast = findClosestSectionIntersect(sections,queryPoint,testLine_E);
        if (closestEast != null) {
            log = generateLog(closestEast.getCrossSection(),closestEast.getW(),elevation);
            if (log != null) {
                log.setName("E");
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("DISTANCE_FROM_QUERY_POINT", ""+closestEast.getDistance()));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("BEARING", "EAST"));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SOURCE_SECTION", closestEast.getCrossSection().getName()));
                samplePoint = closestEast.getSamplePoint();
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SAMPLE_LOCATION_X", ""+samplePoint.getX()));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SAMPLE_LOCATION_Y", ""+samplePoint.getY()));
                queryPoint.addLog(log);
            }
        }

        CrossSectionAndWPos closestSouth = findClosestSectionIntersect(sections,queryPoint,testLine_S);
        if (closestSouth != null) {
            log = generateLog(closestSouth.getCrossSection(),closestSouth.getW(),elevation);
            if (log != null) {
                log.setName("S");
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("DISTANCE_FROM_QUERY_POINT", ""+closestSouth.getDistance()));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("BEARING", "SOUTH"));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SOURCE_SECTION", closestSouth.getCrossSection().getName()));
                samplePoint = closestSouth.getSamplePoint();
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SAMPLE_LOCATION_X", ""+samplePoint.getX()));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SAMPLE_LOCATION_Y", ""+samplePoint.getY()));
                queryPoint.addLog(log);
            }
        }

        CrossSectionAndWPos closestWest = findClosestSectionIntersect(sections,queryPoint,testLine_W);
        if (closestWest != null) {
            log = generateLog(closestWest.getCrossSection(),closestWest.getW(),elevation);
            if (log != null) {
                log.setName("W");
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("DISTANCE_FROM_QUERY_POINT", ""+closestWest.getDistance()));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("BEARING", "WEST"));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SOURCE_SECTION", closestWest.getCrossSection().getName()));
                samplePoint = closestWest.getSamplePoint();
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SAMPLE_LOCATION_X", ""+samplePoint.getX()));
                log.getAuxiliaryAttributes().setAuxiliaryAttribute(new AuxiliaryAttribute("SAMPLE_LOCATION_Y", ""+samplePoint.getY()));
                queryPoint.addLog(log);
            }
        }
    }

    
    /**
     * Method to create a borehole log from a cross-section at a particular w (chainage) position
     * @param cs the cross-section to interrogate
     * @param wPos the width position at which sample the data
     * @param startHeight the elevation at the top of the log
     * @return An IntervalBasedBoreholeLog object or null if there are no correlation lines at that w
     */
    public static IntervalBasedBoreholeLog generateLog(CrossSection cs, double wPos, double startHeight) {
        // Builds the log from correlation lines only; the profile and fault sticks take no part.
        // Returns null when no line crosses or touches wPos.
        IntervalBasedBoreholeLog log = null;
         /*  HashMap<Double, CorrelationLine> key: z pos, value:correlation line */
        HashMap<Double, CorrelationLine> layers = new HashMap<Double, CorrelationLine>();
        ArrayList<Double> depths = new ArrayList<Double>();
        
        WZVertex sw1,sw2,w1,w2;
        double deltaZ,deltaW,zShift,ratio,qPosDeltaW,queryZ;
        if (cs.getCorrelationLines() != null) {
            for (CorrelationLine cl:cs.getCorrelationLines()) {
                for (int i = 1; i < cl.getVertices().size(); i++) {
                    sw1 = cl.getVertices().get(i - 1);
                    sw2 = cl.getVertices().get(i);
                    w1 = sw1;
                    w2 = sw2;
                    if (sw1.getW() > sw2.getW()) {
                        w1 = sw2;
                        w2 = sw1;
                    }
                    // Linear interpolation inside a segment that strictly spans wPos. For vertices
                    // (10, 50) and (30, 40) with wPos 15: deltaZ -10, deltaW 20, qPosDeltaW 5,
                    // ratio 0.25, zShift -2.5, so queryZ is 47.5. Endpoints are swapped first
                    // because a line may run right to left.
                    if (w1.getW() < wPos && w2.getW() > wPos) {
                        deltaZ = w2.getZ() - w1.getZ();
                        deltaW = w2.getW() - w1.getW();
                        qPosDeltaW = wPos - w1.getW();
                        /* The forward ratio that qPosDelta occupies within deltaW */
                        ratio = qPosDeltaW / deltaW;
                        /* Apply this ratio to deltaZ to find the Z shift at W */
                        zShift = deltaZ * ratio;
                        /* Now apply it to the Z value at base of deltaW range to find Z at query position */
                        queryZ = w1.getZ() + zShift;
                        depths.add(queryZ);
                        // Equal z values from different lines share one key, so the line stored
                        // last supplies the rock code for both entries.
                        layers.put(queryZ, cl);
                    } else if (w1.getW() == wPos) {
                        /* A vertex sitting exactly on the query w position is not picked up by the interpolation above,
                         * so its z position is added in directly
                         */
                        if (!w1.isSnappedToCorrelationLine() || !cl.isFirstNode(w1)) {
                            // Skip first vertices snapped to another correlation line, since that line already
                            // supplies the same position
                            depths.add(w1.getZ());
                            layers.put(w1.getZ(), cl);                            
                        }
                    }
                }
            }
        }
                
        if (depths.size() > 0) {
            // Depths are sorted highest z first, so intervals run downward from the start height.
            // Each interval spans the drop from the previous surface: with a start height of 100
            // and line z values 95 and 80, the intervals are 0-5 m and 5-20 m. Each interval takes
            // the rock code of the line at its base.
            Collections.sort(depths);
            Collections.reverse(depths);
            log = new IntervalBasedBoreholeLog();
            BoreholeInterval pick = null;
            double d1;
            double prevDrilled = 0;
            double prevOD = startHeight;
            for (Double d : depths) {
                d1 = d.doubleValue();
                CorrelationLine cLine = layers.get(d1);
                pick = new BoreholeInterval();
                pick.setLithology(cLine.getRockCode());
                double thickness = prevOD - d1;
                double drilledDepth = prevDrilled + thickness;
                pick.setTop(prevDrilled);
                pick.setBase(drilledDepth);
                log.addMarker(pick);
                prevOD = d1;
                prevDrilled = drilledDepth;
            }
        }
        return log;
    }
    
        /**
     * Method to force all lines in the cross section to run from left to right (into ascending w)
     * @param cs the cross-section to interrogate
     * @return the number of lines that had to be reversed
     */
    public static int forceAllLinesLeftToRight(CrossSection cs) {
        int linesReOrdered = 0;
        boolean changedLine;
        for (LineInSection lis:cs.getAllGeologicalLinesInSection()) {
            changedLine = forceLineLeftToRight(lis);
            if (changedLine) linesReOrdered++;
        }
        return linesReOrdered;
    }

    /**
     * Method to force a line in the cross section to run from left to right (into ascending w)
     * @param lis the line to test and force if necessary
     * @return true if the line had to be reversed
     */
    public static boolean forceLineLeftToRight(LineInSection lis) {
        if (lis == null) return false;
        // Lines with fewer than two vertices are left as they are.
        if (lis.getVertices().size() > 1) {
            WZVertex wzvStart = lis.getVertices().get(0);
            WZVertex wzvEnd = lis.getVertices().get(lis.getVertices().size()-1);
            // Direction is judged from the end vertices only. The same vertex objects are re-added
            // in reverse order, so any snaps on them are kept.
            if (wzvStart.getW() > wzvEnd.getW()) {
                ArrayList<WZVertex> reOrderedVertices = new ArrayList<WZVertex>();
                for (int i = lis.getVertices().size()-1;i>=0;i--) {
                    reOrderedVertices.add(lis.getVertices().get(i));
                }
                lis.removeAllVertices();
                for (WZVertex wzv:reOrderedVertices) {
                    lis.addVertex(wzv);
                }
                return true;
            }
        }
        return false;
    }
    
    
        //Calculate the Correlation Extents
    public static CorrelatedExtent calculateCorrelationExtentsForRockCode(String rockCode, CrossSection cs) {
        CorrelatedExtent corrExtent = null;
        CorrelationLine corrLine;
        MapLine ceMapLine = null;
        double firstMapLineW;
        double lastMapLineW;
        PointXY newCoord;
        WZVertex prevVertex = null;
        LinkedHashMap<PointXY, Double> mMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
        ArrayList<Double> ceListW;
        ArrayList<Double>listMapLineWPos = new ArrayList<Double>();
        for(Double eachWPos : mMapLineCoordinates.values()){
            listMapLineWPos.add(eachWPos);
        }

        for(LineInSection eachLine : cs.getAllGeologicalLinesInSection()){
            if(eachLine instanceof CorrelationLine){
                corrLine = (CorrelationLine)eachLine;    
                // Rock codes are compared ignoring case. Each matching line adds its own map line,
                // and the method returns null when no line matches.
                if(corrLine.getRockCode().equalsIgnoreCase(rockCode)) {
                    if(corrExtent == null){
                        corrExtent = new CorrelatedExtent();                        
                        corrExtent.setRockCode(rockCode);
                    }
                    ceMapLine = new MapLine();
                    ceListW = new ArrayList<Double>();
                    firstMapLineW = Double.MAX_VALUE;
                    lastMapLineW = Double.MIN_VALUE;
                    prevVertex = null;
                    for(WZVertex eachVertex : corrLine.getVertices()){
                        if(eachVertex.getW() < firstMapLineW){
                            firstMapLineW = eachVertex.getW();
                        }
                        if(eachVertex.getW() > lastMapLineW){
                            lastMapLineW = eachVertex.getW();
                        }
                        ceListW.add(eachVertex.getW());
                        prevVertex = eachVertex;
                    }                        
                    // Map nodes strictly inside the line's w span are added, so the map trace
                    // bends where the section line bends. A line spanning w 40 to 160 over map
                    // nodes at 0, 100 and 250 gives w positions that include 100.
                    for(double eachMLWPos : listMapLineWPos){
                        if(firstMapLineW < eachMLWPos && lastMapLineW > eachMLWPos){
                            ceListW.add(eachMLWPos);                                
                        }
                    }

                    Collections.sort(ceListW);                                                
                    for(Double eachCEW: ceListW){
                        newCoord = CoordinateConverter.convertMToMaplineXYCoords(eachCEW.doubleValue(), mMapLineCoordinates);
                        if(newCoord.getX() > -1){
                            ceMapLine.addPosition(newCoord);
                        }
                    }              
                    if(ceMapLine.getCoordinates().size()>0){
                        corrExtent.addMapLineToList(ceMapLine);                            
                    }
                }
            }
        }
        return corrExtent;
    }
    
    public static TreeMap<Double,MapPlaneLine> detectMapLineIntersects(CrossSection cs, List<? extends MapPlaneLine> listLines) {      
        PointXY prevCoord;        
        PointXY eachCoord;
        Double wPos1;
        Double wPos2;
        Coord XYCoord1;
        Coord XYCoord2;
        // Stays null when nothing crosses the map line.
        TreeMap<Double,MapPlaneLine> mapIntersects = null;
            for (int i = 1; i < cs.getMapLine().getCoordinates().size(); i++) {
                Point2D.Double p1 = new Point2D.Double(cs.getMapLine().getCoordinates().get(i-1).getX(),cs.getMapLine().getCoordinates().get(i-1).getY());
                Point2D.Double p2 = new Point2D.Double(cs.getMapLine().getCoordinates().get(i).getX(),cs.getMapLine().getCoordinates().get(i).getY());
                Line2D.Double l1 = new Line2D.Double(p1,p2);
                if (listLines != null && listLines.size() > 0) {
                    for (MapPlaneLine eachLine : listLines) {
                        prevCoord = null;
                        for (int k = 0; k < eachLine.getVertices().size(); k++) {                                
                            eachCoord = eachLine.getVertices().get(k);
                            if (prevCoord != null) {
                                Point2D.Double p3 = new Point2D.Double(eachCoord.getX(),eachCoord.getY());
                                Point2D.Double p4 = new Point2D.Double(prevCoord.getX(),prevCoord.getY());
                                Line2D.Double l2 = new Line2D.Double(p3,p4);
                                Point2D.Double result = new Point2D.Double(Double.NaN,Double.NaN);
                                if (l1.intersectsLine(l2)) {
                                    PointLineUtils.lineLineIntersect2D(l1, l2,result);
                                    if(!Double.isNaN(result.x)){
                                        if(mapIntersects == null){
                                            mapIntersects = new TreeMap<Double,MapPlaneLine>();
                                        }
                                        double lineSize = PointLineUtils.detectDistanceBetweenPoints2D(p1,p2);
                                        double lengthToIntersection = PointLineUtils.detectDistanceBetweenPoints2D(p1,result);
                                        // The crossing's chainage is interpolated between the
                                        // chainages of the arc's end nodes. For an arc from w 100
                                        // to w 200, 100 m long, crossed 25 m from its start,
                                        // wRatio is 4 and the crossing lies at w 125. A crossing
                                        // exactly on the start node gives an infinite wRatio, and
                                        // so a w equal to the start node's w.
                                        double wRatio = lineSize/lengthToIntersection;                                                                                
                                        LinkedHashMap<PointXY,Double> wMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
                                        wMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());                                                
                                        wPos1 = null;
                                        XYCoord1 = new Coord(p1.x, p1.y);                                        
                                        for(PointXY pwy : wMapLineCoordinates.keySet()){
                                            if(pwy.getX() == XYCoord1.getX() && pwy.getY() == XYCoord1.getY()) { 
                                                wPos1 = wMapLineCoordinates.get(pwy);
                                            }                                                        
                                        }           
                                        wPos2 = null;
                                        XYCoord2 = new Coord(p2.x, p2.y);                                        
                                        for(PointXY pwy : wMapLineCoordinates.keySet()){
                                            if(pwy.getX() == XYCoord2.getX() && pwy.getY() == XYCoord2.getY()) { 
                                                wPos2 = wMapLineCoordinates.get(pwy);
                                            }                                                        
                                        }       
                                        // End-node chainages are found by exact x, y equality with
                                        // the converter's keys. If either one is not found, the
                                        // crossing is left out.
                                        if(wPos2 != null && wPos1 != null){
                                            double wPosXtra = (wPos2 - wPos1)/wRatio;                                                
                                            double wPosNew = wPos1 + wPosXtra;                                                                                                
                                            // The TreeMap keeps crossings in ascending chainage.
                                            // Two crossings at the same chainage keep only the
                                            // later line.
                                            mapIntersects.put(wPosNew, eachLine);
                                        }
                                    }
                                }
                            }
                            prevCoord = eachCoord;                            
                        }                        
                    }                        
                }
            }
        return mapIntersects;
    }

    public static List<CrossSectionMarker> detectMarkers(CrossSection cs, java.util.List<MapShapeLayer> layers) {
        System.out.println("detecting Cross section markers...");
        List<CrossSectionMarker> markers = new ArrayList<CrossSectionMarker>();
        // Returns an empty list, not null, when there are no layers.
        if (layers == null || layers.isEmpty()) return markers;
        for (int i = 1; i < cs.getMapLine().getCoordinates().size(); i++) {
            Point2D.Double p1 = new Point2D.Double(cs.getMapLine().getCoordinates().get(i - 1).getX(), cs.getMapLine().getCoordinates().get(i - 1).getY());
            Point2D.Double p2 = new Point2D.Double(cs.getMapLine().getCoordinates().get(i).getX(), cs.getMapLine().getCoordinates().get(i).getY());
            Line2D.Double l1 = new Line2D.Double(p1, p2);
            for (MapShapeLayer layer : layers) {
                if (layer.hasMapShapes()) {
                    for (MapShape shape : layer.getShapes()) {
                        markers.addAll(createMarker(cs, l1, layer, shape, null));
                    }
                }
                if (layer.hasPrimitiveShapes()) {
                    for (PrimitiveShape ps : layer.getPrimitiveShapes()) {
                        // Rectangles and ellipses are turned into polygons so their edges can be
                        // tested like map-shape edges. A conversion that yields null is skipped.
                        if (ps.isRectangle()) {
                            MapShape rectangleShape = ps.convertRectangleToShape();
                            if (rectangleShape == null) continue;
                            markers.addAll(createMarker(cs, l1, layer, rectangleShape, ps));
                        } else if (ps.isEllipse()) {
                            MapShape circleShape = ps.convertEllipseToShape(5);
                            if (circleShape == null) continue;
                            markers.addAll(createMarker(cs, l1, layer, circleShape, ps));
                        }
                    }
                }
            }
        }
        return markers;
    }

    /**
     * Helper method - creates a marker object for use with any shape type such as map shape, rectangle or ellipse (converted to polygons)
     */
    public static List<CrossSectionMarker> createMarker(CrossSection cs, Line2D.Double l1, MapShapeLayer layer, MapShape shape, PrimitiveShape ps) {
        List<CrossSectionMarker> markers = new ArrayList<CrossSectionMarker>();
        PointXY prevCoord = null;
        Point2D.Double result;
        for (int k = 0; k < shape.getVertices().size(); k++) {
            PointXY eachCoord = shape.getVertices().get(k);
            if (prevCoord != null) {
                Point2D.Double p3 = new Point2D.Double(eachCoord.getX(), eachCoord.getY());
                Point2D.Double p4 = new Point2D.Double(prevCoord.getX(), prevCoord.getY());
                Line2D.Double l2 = new Line2D.Double(p3, p4);
                result = new Point2D.Double(Double.NaN, Double.NaN);
                /* Does the map shape edge cross the cross-section arc */
                if (l1.intersectsLine(l2)) {
                    PointLineUtils.lineLineIntersect2D(l1, l2, result);
                    if (!Double.isNaN(result.x)) {
                        double wPosNew = determineWPos(cs, (Point2D.Double) l1.getP1(), (Point2D.Double) l1.getP2(), result);
                        if (wPosNew != -1) {
                            CrossSectionMarker marker = null;
                            // A marker made from a converted primitive references the primitive,
                            // not the generated polygon.
                            if (ps == null) marker = new CrossSectionMarker(cs, wPosNew, shape, layer);
                            else marker = new CrossSectionMarker(cs, wPosNew, ps, layer);
                            markers.add(marker);
                        }
                    }
                }
            }
            prevCoord = eachCoord;
        }
        return markers;
    }

    /**
     * Helper method - figures out the position along the cross-section where the intersection has occurred. Or -1 if the method failed to match the point on the cross-section's arc
     */
    public static double determineWPos(CrossSection cs, Point2D.Double p1, Point2D.Double p2, Point2D.Double result) {
        // Same interpolation as in detectMapLineIntersects. The result is -1 when either arc end
        // is not found among the map-line nodes.
        double lineSize = PointLineUtils.detectDistanceBetweenPoints2D(p1, p2);
        double lengthToIntersection = PointLineUtils.detectDistanceBetweenPoints2D(p1, result);
        double wRatio = lineSize / lengthToIntersection;
        LinkedHashMap<PointXY, Double> wMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
        wMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
        Double wPos1 = null;
        Coord XYCoord1 = new Coord(p1.x, p1.y);
        for (PointXY pwy : wMapLineCoordinates.keySet()) {
            if (pwy.getX() == XYCoord1.getX() && pwy.getY() == XYCoord1.getY()) wPos1 = wMapLineCoordinates.get(pwy);
        }
        Double wPos2 = null;
        Coord XYCoord2 = new Coord(p2.x, p2.y);
        for (PointXY pwy : wMapLineCoordinates.keySet()) {
            if (pwy.getX() == XYCoord2.getX() && pwy.getY() == XYCoord2.getY()) wPos2 = wMapLineCoordinates.get(pwy);
        }
        if (wPos2 != null && wPos1 != null) {
            double wPosXtra = (wPos2 - wPos1) / wRatio;
            return wPos1 + wPosXtra;
        } else {
            return -1;
        }
    }


        /**
     * Determine whether there are multiple correlations at a w position, used
     * for testing where Geological labels on cross sections need to be drawn next to a
     * correlation
     *
     * @param wPos double of the position on the cross section
     * @return List a list of correlation lines
     */
    public static List<CorrelationLine> getCorrelationLinesAtWPos(CrossSection cs, Double wPos) {
        List<CorrelationLine> listCorrLines = null;
        if (cs.getCorrelationLines() != null) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                // Only the first and last vertices are compared, both inclusively. A line whose
                // first vertex has the greater w therefore never matches. Returns null, not an
                // empty list, when no line matches.
                if (eachCorr.getVertices().get(0).getW() <= wPos.doubleValue() && eachCorr.getVertices().get(eachCorr.getVertices().size() - 1).getW() >= wPos.doubleValue()) {
                    if (listCorrLines == null) {
                        listCorrLines = new ArrayList<CorrelationLine>();
                    }
                    listCorrLines.add(eachCorr);
                }
            }
        }
        return listCorrLines;
    }

    /**
     * Determine the Z position of a profile line matched to a passed WPos
     */
    public static double getProfileZAtWPos(CrossSection cs, Double wPos) {
        ProfileLine pl;
        WZVertex prevWZ;
        WZVertex currentWZ;
        double zPos = -1;
        if (cs.hasValidProfile()) {
            pl = cs.getProfile().getFirstProfileGeometry();
            for (int i = 1; i < pl.getNumVertices(); i++) {
                prevWZ = pl.getVertices().get(i - 1);
                currentWZ = pl.getVertices().get(i);
                // The first profile segment covering wPos, ends included, supplies the z. The
                // result is -1 when the profile is not valid or no segment covers wPos.
                if (prevWZ.getW() > wPos || currentWZ.getW() < wPos) {
                    continue;
                }
                Line2D.Double l1 = new Line2D.Double(new Point2D.Double(prevWZ.getW(), prevWZ.getZ()), new Point2D.Double(currentWZ.getW(), currentWZ.getZ()));
                Point2D.Double p1 = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, wPos);
                return p1.y;
            }
        }
        return zPos;
    }


    /**
     * Determine whether there are multiple correlations at a w position, used
     * for testing where Geological labels on cross sections need to be drawn next to a
     * correlation segment
     *
     * @param wFromPos double of the from position on the cross section
     * @param wToPos double of the to position on the cross section
     * @return List a list of correlation lines
     */
    public static List<CorrelationLine> getCorrelationLinesBetweenWPositions(CrossSection cs, double wFromPos, double wToPos) {
        List<CorrelationLine> listCorrLines = null;
        if (cs.getCorrelationLines() != null) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                for (int i = 0; i < eachCorr.getNumVertices(); i++) {
                    WZVertex wz = eachCorr.getVertices().get(i);
                    WZVertex wzNext = null;
                    if (i < eachCorr.getNumVertices() - 1) wzNext = eachCorr.getVertices().get(i + 1);
                    // A line qualifies when any vertex lies in the closed range, or when a
                    // left-to-right pair jumps over the whole range. The break adds each line at
                    // most once.
                    if (((wz.getW() >= wFromPos) && (wz.getW() <= wToPos))
                    || (wzNext != null && wz.getW() < wFromPos && wzNext.getW() > wToPos)) {
                        if (listCorrLines == null) {
                            listCorrLines = new ArrayList<CorrelationLine>();
                        }
                        listCorrLines.add(eachCorr);
                        break;
                    }
                }
            }
        }
        return listCorrLines;
    }

    /**
     * Method to retrieve fault sticks between two W positions. Note that fault sticks crossing the
     * W position boundaries are included in both segments.
     * @param cs The cross-section to interrogate
     * @param wFromPos The from W position
     * @param wToPos The to W position
     * @return A list of FaultStick objects or null
     */
    public static List<FaultStick> getFaultStickLinesBetweenWPositions(CrossSection cs, double wFromPos, double wToPos) {
        List<FaultStick> listFaultSticks = null;
        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachFS : cs.getFaultStickLines()) {
                for (int i = 0; i < eachFS.getNumVertices(); i++) {
                    WZVertex wz = eachFS.getVertices().get(i);
                    WZVertex wzNext = null;
                    if (i < eachFS.getNumVertices() - 1) wzNext = eachFS.getVertices().get(i + 1);
                    // Same range test as getCorrelationLinesBetweenWPositions, applied to fault
                    // sticks.
                    if (((wz.getW() >= wFromPos) && (wz.getW() <= wToPos))
                    || (wzNext != null && wz.getW() < wFromPos && wzNext.getW() > wToPos)) {
                        if (listFaultSticks == null) {
                            listFaultSticks = new ArrayList<FaultStick>();
                        }
                        listFaultSticks.add(eachFS);
                        break;
                    }
                }
            }
        }
        return listFaultSticks;
    }

    /**
     * Method to retrieve profile lines between two W positions.
     * @param cs The cross-section to interrogate
     * @param wFromPos The from W position
     * @param wToPos The to W position
     * @return A list of ProfileLine objects or null
     */
    public static List<ProfileLine> getProfileLinesBetweenWPositions(CrossSection cs, double wFromPos, double wToPos) {
        List<ProfileLine> listProfileLines = null;
        if (cs.getProfile() != null && cs.getProfile().getProfileLines() != null) {
            for (ProfileLine eachPL : cs.getProfile().getProfileLines()) {
                for (int i = 0; i < eachPL.getNumVertices(); i++) {
                    WZVertex wz = eachPL.getVertices().get(i);
                    WZVertex wzNext = null;
                    if (i < eachPL.getNumVertices() - 1) wzNext = eachPL.getVertices().get(i + 1);
                    // Same range test as getCorrelationLinesBetweenWPositions, applied to profile
                    // lines.
                    if (((wz.getW() >= wFromPos) && (wz.getW() <= wToPos))
                    || (wzNext != null && wz.getW() < wFromPos && wzNext.getW() > wToPos)) {
                        if (listProfileLines == null) {
                            listProfileLines = new ArrayList<ProfileLine>();
                        }
                        listProfileLines.add(eachPL);
                        break;
                    }
                }
            }
        }
        return listProfileLines;
    }
    
            
    public static List<FaultStick> getFaultSticksAtWPos(CrossSection cs, Double wPos) {
        List<FaultStick> listFaultSticks = null;
        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachFault : cs.getFaultStickLines()) {
                if (eachFault.getVertices().get(0).getW() <= wPos.doubleValue() && eachFault.getVertices().get(eachFault.getVertices().size() - 1).getW() >= wPos.doubleValue()) {
                    if (listFaultSticks == null) {
                        listFaultSticks = new ArrayList<FaultStick>();
                    }
                    listFaultSticks.add(eachFault);
                }
            }
        }
        return listFaultSticks;
    }     
 
    public static HashMap<Double,Contour> detectStructureContourIntersects(CrossSection cs, List<Contour> contours) {      
        PointXY prevCoord;        
        Double wPos1;
        Double wPos2;
        Coord XYCoord1;
        Coord XYCoord2;
        // Unlike detectMapLineIntersects, this returns an unordered HashMap, and null when no
        // contour crosses. The contour list must not be null.
        HashMap<Double,Contour> mapIntersects = null;
        for (int i = 1; i < cs.getMapLine().getCoordinates().size(); i++) {                
            Point2D.Double p1 = new Point2D.Double(cs.getMapLine().getCoordinates().get(i-1).getX(),cs.getMapLine().getCoordinates().get(i-1).getY());
            Point2D.Double p2 = new Point2D.Double(cs.getMapLine().getCoordinates().get(i).getX(),cs.getMapLine().getCoordinates().get(i).getY());
            Line2D.Double l1 = new Line2D.Double(p1,p2);
            
            for(Contour eachCL : contours){
                prevCoord = null;
                for(PointXY eachCoord : eachCL.getShape().getVertices()){
                    if (prevCoord != null) {
                        Point2D.Double p3 = new Point2D.Double(eachCoord.getX(),eachCoord.getY());
                        Point2D.Double p4 = new Point2D.Double(prevCoord.getX(),prevCoord.getY());
                        Line2D.Double l2 = new Line2D.Double(p3,p4);
                        Point2D.Double result = new Point2D.Double(Double.NaN,Double.NaN);
                        if (l1.intersectsLine(l2)) {
                            PointLineUtils.lineLineIntersect2D(l1, l2,result);
                            if(!Double.isNaN(result.x)){
                                if(mapIntersects == null){
                                    mapIntersects = new HashMap<Double,Contour>();
                                }
                                double lineSize = PointLineUtils.detectDistanceBetweenPoints2D(p1,p2);
                                double lengthToIntersection = PointLineUtils.detectDistanceBetweenPoints2D(p1,result);
                                double wRatio = lineSize/lengthToIntersection;
                                
                                LinkedHashMap<PointXY,Double> wMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
                                wMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());                                                
                                wPos1 = null;
                                XYCoord1 = new Coord(p1.x, p1.y);
                                for(PointXY pwy : wMapLineCoordinates.keySet()){
                                    if(pwy.getX() == XYCoord1.getX() && pwy.getY() == XYCoord1.getY()) { 
                                        wPos1 = wMapLineCoordinates.get(pwy);
                                    }                                                        
                                }           
                                wPos2 = null;
                                XYCoord2 = new Coord(p2.x, p2.y);
                                for(PointXY pwy : wMapLineCoordinates.keySet()){
                                    if(pwy.getX() == XYCoord2.getX() && pwy.getY() == XYCoord2.getY()) { 
                                        wPos2 = wMapLineCoordinates.get(pwy);
                                    }                                                        
                                }       
                                double wPosXtra = (wPos2 - wPos1)/wRatio;                                                
                                double wPosNew = wPos1 + wPosXtra;
                                mapIntersects.put(wPosNew, eachCL);
                            }
                        }
                    }
                    prevCoord = eachCoord;
                }
            }
        }
        return mapIntersects;
    }     
    

    /**
     * Insert the supplied vertices (with W/Z values) into the cross-section profile
     * @param cs the cross-section to insert the vertices into
     * @param vertices an List of WZVertex objects
     * @param removeExistingZeroes if true, any existing inner profile vertices with 0 Z values will be removed before the vertices
     * are added
     */
    public static void insertVerticesInProfile(CrossSection cs, List<WZVertex> vertices, boolean removeExistingZeroes) {
        Profile p = cs.getProfile();
        if (p != null && p.getProfileLines() != null && p.getProfileLines().size() > 0) {
            ProfileLine line = p.getProfileLines().get(0);
            ArrayList<WZVertex> newProfile = new ArrayList<WZVertex>();
            if (removeExistingZeroes) {
                for (WZVertex wzv:line.getVertices()) {
                    // Zero-z vertices are removed from the interior only. The end nodes stay, so
                    // the profile still spans the whole section.
                    if (wzv.getZ() == 0 && (!line.isFirstNode(wzv)) && !line.isLastNode(wzv)) continue;
                    newProfile.add(wzv);
                }                
            } else {
                newProfile.addAll(line.getVertices());
            }
            for (WZVertex newVertex:vertices) {
                /* Insert this new vertex into the ArrayList into the correct position in w */
                int pos = 0;
                // Each new vertex goes in front of the first existing vertex with a greater w, so
                // a vertex with an equal w lands after the existing one. This relies on newProfile
                // being ascending in w.
                for (WZVertex v:newProfile) {
                    if (v.getW() > newVertex.getW()) {
                        newProfile.add(pos,newVertex);
                        break;
                    }
                    pos++;
                }
            }
            line.removeAllVertices();
            line.setVertices(newProfile);
        }
    }
    
    public static void insertNewPosition(CrossSection cs, PointXY pxy, int extendIndex, int activeSegmentIndex, 
            Grid2DDataObject profileGrid, int maxProfileNodes) {
        System.out.println("Insert new position in cross-section. Extend index = "+extendIndex+", segment index = "+activeSegmentIndex);
        // extendIndex 0 means a new node before the first one, and any other value besides -1
        // means after the last. A middle insertion needs extendIndex -1 and a segment index other
        // than -1. When both are -1, nothing happens.
        if (extendIndex != -1) {
            System.out.println("Extension of section");
            if (extendIndex == 0) {
                System.out.println("New position at start");
                addPositionToStartOfSection(cs,pxy,profileGrid);
            } else { // "last node"
                System.out.println("New position at end");
                addPositionToEndOfSection(cs,pxy,profileGrid);
            }
        } else if (activeSegmentIndex != -1) {
            System.out.println("Inserting new position in middle of section");
            modifyMapline(cs,pxy,activeSegmentIndex,profileGrid,maxProfileNodes);
        }
    }    
    
    /**
     * Handles both insertion (pxy not null) and deletion (pxy null) of a map-line node at
     * activeSegmentIndex. The order of steps is fixed. First the span and shift are measured on
     * the unchanged map line. Then linework is deleted, chopped or shifted, and the profile gains
     * nodes at the old node chainages. Only after that is the map line itself changed, and last
     * the profile is merged with the shift applied.
     */
    public static void modifyMapline(CrossSection cs, PointXY pxy, int activeSegmentIndex, Grid2DDataObject profileGrid, int maxProfileNodes) {
        /* Calculate the distance along the wPos axis that is affected by the addition or removal of a coordinate (i.e. the mapline
         * affected by the change will have to be shifted by this amount along its wPos axis) */
        double shiftDelta = calculateAffectedArea(activeSegmentIndex,pxy,cs);
        System.out.println("Section length will be changed by "+shiftDelta+" metres");
        
        /* Modify the geological geometry of the cross-section so that geological objects crossing the map line's vertical taint
         * are removed and objects subsequent to the change in wPos are shifted by an amount consistent with the affect of the 
         * insertion or removal.
         */
        if (cs.hasGeologicalLinework()) {
            // The boundary nodes added just below must exist before the classification loop runs.
            // The loop compares vertex w with the boundaries exactly, and without those nodes a
            // segment crossing the span would have no vertex on the boundary to cut at.
            List<LineInSection> linesToDelete = new ArrayList<LineInSection>();
            List<LineInSection> linesToChop = new ArrayList<LineInSection>();
            List<LineInSection> linesToShift = new ArrayList<LineInSection>();
            /* Split all lines at their crossing point against the affected segment boundries - this guarantees that every section line has a node 
             * at its crossing point with the affected area vertical boundry. This creates a situation where the vertices within the affected
             * area can be removed without leaving ragged ends. Note issues with fully vertical line entities remain!
             */
            CrossSectionGeomUtils.addLineNodesAtW(cs, affectedSegmentStartW);
            CrossSectionGeomUtils.addLineNodesAtW(cs, affectedSegmentEndW);
            /* Iterate through geological objects in the section, removing those vertices that are split by the vertical boundries */
            for (LineInSection line:cs.getAllGeologicalLinesInSection()) {
                /* Scan for vertex positions within the area affected by the Create/Delete coordinate event */
                boolean deleteLine = true;
                // A line is deleted when none of its vertices lies outside the closed span. A line
                // with no vertices therefore ends up on the delete list as well.
                for (WZVertex wz:line.getVertices()) {
                    if (wz.getW() < affectedSegmentStartW || wz.getW() > affectedSegmentEndW) {
                        //We have found a vertex that sits outside the deletion range
                        deleteLine = false;
                        break;
                    }
                }
                if (deleteLine) linesToDelete.add(line);
                else {
                    /* Not all vertices are inside the removal area, so scan again to see if it needs chopping */
                    boolean chopLine = false;
                    WZVertex w1,w2;
                    for (int j = 0; j < line.getNumVertices()-1; j++) {
                        w1 = line.getVertices().get(j);
                        w2 = line.getVertices().get(j+1);
                        // A segment that touches or crosses either boundary marks the line for
                        // chopping. The break stops the line from being examined twice.
                        if (w1.getW() <= affectedSegmentStartW && w2.getW() >= affectedSegmentStartW) {
                            /* Only add this line to chop list if it isn't already in it */
                            if (!linesToChop.contains(line)) {
                                chopLine = true;
                                linesToChop.add(line);
                            }
                            break;
                        } else if (w1.getW() <= affectedSegmentEndW && w2.getW() >= affectedSegmentEndW) {
                            /* Only add this line to chop list if it isn't already in it */
                            if (!linesToChop.contains(line)) {
                                chopLine = true;
                                linesToChop.add(line);
                            }
                            break;
                        }                        
                    }
                    // Lines lying wholly left of the span are left alone. Only lines that start
                    // right of the span's end move by shiftDelta.
                    if (!chopLine && !linesToDelete.contains(line) && !linesToChop.contains(line)) {
                        /* Finally, line doesn't need deleting or chopping, but we still need to shift it to compensate for the vertical
                        * taint */
                        if (line.getFirstVertex().getW() > affectedSegmentEndW) linesToShift.add(line);
                    }
                }
            }
            /* Delete each that fall inside the affected segment area */
            for (LineInSection line:linesToDelete) {
                if (line instanceof CorrelationLine) cs.removeCorrelationLine((CorrelationLine)line, true);
                else if (line instanceof FaultStick) {
                    cs.removeFaultStick((FaultStick)line);
                }
            }
            /* Chop each that cross the boundary and discard the pieces inside the affected segment area */
            for (LineInSection line:linesToChop) {
                /* Iterate through the line's vertices, splitting it into segments by the removal of the portion 
                 * that falls inside the affected area
                 */
                LineInSection line1 = null;
                // Pieces of a chopped line reuse the original vertex objects. Only vertices
                // strictly inside the span are dropped, so the boundary nodes added earlier become
                // the cut ends.
                boolean rightToLeft = false;
                WZVertex wzPrev = null;
                for (WZVertex wz:line.getVertices()) {
                    rightToLeft = false;
                    if (wzPrev != null && wz.getW() < wzPrev.getW()) rightToLeft = true;
                    // A copy is kept rather than the vertex itself, because the vertex may be
                    // shifted further down in this same iteration. The direction test for the next
                    // vertex has to compare against the unshifted w.
                    wzPrev = new WZVertex(wz.getW(),wz.getZ());
                    if (wz.getW() > affectedSegmentStartW && wz.getW() < affectedSegmentEndW) {
                        // This node is inside affected area - ignore it (i.e. don't add it to any line entity)
                        System.out.println("Node:"+wz.getW()+" within affected area - IGNORED");
                        continue;
                    } else {
                        /* Point outside affected area: is it the start or end of one of the lines in this correlation? */
                        if (line1 != null) {
                            /* Re-snap end vertices lying on the section extents */
                            WZVertex firstVertex = line1.getVertices().get(0);
                            WZVertex lastVertex = line1.getVertices().get(line1.getNumVertices()-1);
                            if (firstVertex.getW() == 0) VertexSnapper.snapToSectionExtent(firstVertex);
                            // The map line has not been changed yet, so getLength() still returns
                            // the old length. Old length plus shiftDelta is where the section will
                            // end.
                            if (lastVertex.getW() == cs.getLength()+shiftDelta) VertexSnapper.snapToSectionExtent(lastVertex);
                        }
                        // A new piece starts at the line's first vertex and again wherever the
                        // line leaves the span. For a line moving to larger w that is the end
                        // boundary; for a line moving to smaller w it is the start boundary.
                        if (wz == line.getFirstVertex() || (!rightToLeft && wz.getW() == affectedSegmentEndW) ||
                                (rightToLeft && wz.getW() == affectedSegmentStartW)) {
                            LineInSection newLine = null;
                            if (line instanceof CorrelationLine) {
                                newLine = new CorrelationLine();
                                ((CorrelationLine)newLine).setRockCode(((CorrelationLine)line).getRockCode());
                            } else if (line instanceof FaultStick) {
                                newLine = new FaultStick();
                            }
                            line1 = newLine;
                            cs.addLine(line1);

                        }
                        
                        // Vertices at or past the span's end, including the end boundary node
                        // itself, move by shiftDelta into the new chainage.
                        if (wz.getW() >= affectedSegmentEndW) wz.setW(wz.getW() + shiftDelta);
                        /* If we are here, we are on a node ouside the area of influence, and so this must be added to the new correlation */
                        line1.addVertex(wz);
                    }
                }
            }
            /* Now the lines designated for deletion and chopping have been actioned, get rid of the original parent correlation lines in the section */
            for (LineInSection line:linesToChop) {
                // Parent lines are removed only after all their pieces have been added, so the
                // pieces were built from the parents' intact vertex lists.
                if (line instanceof CorrelationLine) cs.removeCorrelationLine((CorrelationLine)line, false);
                else if (line instanceof FaultStick) {
                    cs.removeFaultStick((FaultStick)line,false);
                }
                cs.removeProfileSnapObjects(line, affectedSegmentStartW);
            }
            /* Shift all those lines flagged for shifting */
            for (LineInSection line:linesToShift) {
                // The first and last vertices are captured before the shift, so the snap checks
                // below see their new w.
                WZVertex firstVertex = line.getVertices().get(0);
                WZVertex lastVertex = line.getVertices().get(line.getNumVertices()-1);
                shiftLineToRight(line, shiftDelta);
                if (firstVertex.getW() == 0) VertexSnapper.snapToSectionExtent(firstVertex);
                if (lastVertex.getW() == cs.getLength()+shiftDelta) VertexSnapper.snapToSectionExtent(lastVertex);
                ObjectModifier.firstLineMod(line, cs);
            }            
        }
        
        ProfileLine p;
        LinkedHashMap<PointXY,Double> wVals;
        List<Double> z;
        ArrayList<WZVertex> newProfileVertices = null;
        if (cs.getProfile() != null) {
            p = cs.getProfile().getProfileLines().get(0);
            wVals = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
            /* If the coordinate is being deleted as opposed to inserted, we need to store the double position of the coordinate in the mapline that is
             * associated with affectedSegmentStartW so that we can prevent this coordinate from being replaced (since that is the behaviour required when you insert
             * a coordinate - ensuring that existing topology is not disturbed)
             */
            double delCoordWPos = -1;
            int coordNum = -1;
            // Every old map-node chainage that is not already on the profile gets a vertex, with z
            // interpolated from the profile. It is inserted at index i so that w stays ascending.
            // This gives the profile nodes at the span boundaries before the merge below splits it
            // there.
            for (double wPos:wVals.values()) {
                coordNum++;
                // Only a deletion gives a negative shiftDelta (see calculateAffectedArea).
                // delCoordWPos therefore stays -1 for insertions, and the merge below relies on
                // that to tell the two cases apart.
                if ((coordNum == activeSegmentIndex) && (shiftDelta < 0)) delCoordWPos = wPos;
                // Wpos has been added or removed from the line - if the correlation line crosses the 
                // boundaries of the modified mapline, we need to add in nodes at these position to 
                // preserve the cross section's topology
                boolean foundMatchingVertex = false;
                // i will be used by the following for-loop to track its position in the ordered w pos list, it
                // can be used to insert a new wz position in the correct location
                int i = 0;
                for (WZVertex wzv: p.getVertices()) {
                    if (wPos == wzv.getW()) {
                        foundMatchingVertex = true;
                        break;
                    }
                    else if (wPos < wzv.getW()){
                        break;
                    }
                    i++;
                }
                if (!foundMatchingVertex) {
                    z = p.getElevationAtW(wPos);
                    if (z.size() > 0) {
                        WZVertex newWZ = new WZVertex(wPos, z.get(0));
                        p.addVertex(newWZ, i);
                    }
                }
            }
            //modify the mapline
            System.out.println("old cs length:"+cs.getLength());
            // The map line changes only here, after all the w-based work above has used the old
            // chainage. A Borehole is inserted as the position itself; any other point is inserted
            // as a new Coord with the same x and y.
            if (pxy == null) cs.getMapLine().removePosition(activeSegmentIndex);
            else if (pxy instanceof Borehole) {
                cs.getMapLine().insertPosition(activeSegmentIndex+1, pxy);
            } else
                cs.getMapLine().insertCoordinate(activeSegmentIndex+1, new Coord(pxy.getX(),pxy.getY()));
            System.out.println("new cs length:"+cs.getLength());
            // The grid is sampled after the map line change, so its vertices already carry the new
            // chainage.
            if (profileGrid != null) newProfileVertices = profileGrid.getProfile(cs, maxProfileNodes);
            
            ArrayList<WZVertex> mergedLine = new ArrayList<WZVertex>();
            boolean stampedIn = false;
            // In the merge, vertices before the span are kept as they are and vertices after it
            // move by shiftDelta. Vertices inside the span are replaced, once, by the grid samples
            // lying strictly inside the new span. For a deletion, the boundary vertex at the
            // removed node's chainage is dropped as well.
            for (WZVertex wzv : p.getVertices()) {
                boolean nodeAdded = false;
                if (delCoordWPos == -1) {
                    /* The behaviour for deleting coordinates requires the isolation of a point
                     * and removing it from the line... this stanza handles additions */
                    if (wzv.getW() <= affectedSegmentStartW) {
                        mergedLine.add(wzv);
                        nodeAdded = true;
                    } else if (wzv.getW() >= affectedSegmentEndW) {
                        wzv.setW(wzv.getW()+shiftDelta);
                        mergedLine.add(wzv);
                        nodeAdded = true;
                    }
                } else {
                    /* Deleting coordinates */
                    if (wzv.getW() < affectedSegmentStartW || (wzv.getW() == affectedSegmentStartW && wzv.getW() != delCoordWPos)) {
                        /* Nothing happens here */
                        mergedLine.add(wzv);
                        nodeAdded = true;
                    } else if (wzv.getW() > affectedSegmentEndW || (wzv.getW() == affectedSegmentEndW && wzv.getW() != delCoordWPos)) {
                        wzv.setW(wzv.getW()+shiftDelta);
                        mergedLine.add(wzv);
                        nodeAdded = true;
                    }
                }

                // The replacement is stamped in at the first vertex that gets dropped, which keeps
                // the merged line in ascending w. If no vertex is dropped, nothing is stamped in.
                // Index 0 combined with a shift that is not positive never stamps anything in.
                if (!nodeAdded && !stampedIn && (activeSegmentIndex != 0 || shiftDelta > 0)) {
                    stampedIn = true;
                    if (newProfileVertices != null) {
                        for (WZVertex wzvNew : newProfileVertices) {
                            System.out.println("w:" + wzvNew.getW());
                            if (wzvNew.getW() > affectedSegmentStartW && wzvNew.getW() < (affectedSegmentEndW + shiftDelta)) {
                                mergedLine.add(wzvNew);
                            }
                        }
                    } else {
                        // Without a grid, a single vertex is added at the new end of the span,
                        // with its z read from the profile at that w.
                        z = p.getElevationAtW(affectedSegmentEndW + shiftDelta);
                        if (z != null && z.size() > 0) mergedLine.add(new WZVertex(affectedSegmentEndW + shiftDelta, z.get(0).doubleValue()));
                    }
                }
            }
            p.setVertices(mergedLine);
        } else {
            System.out.println("old cs length:"+cs.getLength());
            /* Section without a profile - only the map line is modified */
            if (pxy == null) cs.getMapLine().removePosition(activeSegmentIndex);
            else if (pxy instanceof Borehole) {
                cs.getMapLine().insertPosition(activeSegmentIndex+1, pxy);
            } else
                cs.getMapLine().insertCoordinate(activeSegmentIndex+1, new Coord(pxy.getX(),pxy.getY()));
            System.out.println("new cs length:"+cs.getLength());
        }
        /* Finally - remove any zero-length lines left over by the modification */
        CrossSectionGeomUtils.removeZeroLengthLines(cs);
        ObjectModifier.firstGeogicalObjectMod(cs);
    }

    
    /**
     * These fields are written by calculateAffectedArea and read throughout modifyMapline. They
     * always hold the span of the most recent call, so modifyMapline must calculate them before
     * any step that reads them.
     */
    private static double affectedSegmentStartW;
    private static double affectedSegmentEndW;    
    private static PointXY affectedSegmentStartPt;
    /**
     * Sets the shared affectedSegment fields and returns how far all chainage beyond the affected
     * span moves. Inserting a point P between nodes A and B can never shorten the line, because
     * |AP| + |PB| is at least |AB|. With A to B 100 m, A to P 60 m and P to B 50 m, the shift is
     * +10. Deleting a node replaces the path through it with a straight join, so a deletion gives
     * a shift of zero or less.
     */
    private static double calculateAffectedArea(int activeSegmentIndex, PointXY pxy, CrossSection cs) {
        LinkedHashMap<PointXY,Double> wVals = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
        affectedSegmentStartW = -1;
        affectedSegmentStartPt = null;
        affectedSegmentEndW = -1;
        PointXY affectedSegmentEndPt = null;
        int i = 0;
        PointXY prevP = null;
        PointXY lastP = null;
        // Node indexes are counted by walking the converter's map, which relies on that map
        // keeping the map line's node order.
        for (PointXY p:wVals.keySet()) {
            lastP = p;
            Double wPos = wVals.get(p);
            if (i == activeSegmentIndex) {
                // For a deletion, the span runs from the node before the deleted one to the node
                // after it, so it covers both arcs that meet at the deleted node. Deleting the
                // first node starts the span at w 0 on the deleted node itself. Deleting the last
                // node ends the span on the deleted node.
                if (pxy == null) {
                    //The affected segment start is previous coordinate or 0 for first node or last node for last node
                    if (prevP != null) {
                        affectedSegmentStartW = wVals.get(prevP);
                        affectedSegmentStartPt = prevP;
                        if (i == wVals.size()-1) {
                            // Active segment marker is last node
                            affectedSegmentEndW = wPos;
                            affectedSegmentEndPt = p;
                        }
                    } else {
                        affectedSegmentStartW = 0;
                        affectedSegmentStartPt = p;
                    }
                } else {
                    affectedSegmentStartW = wPos;
                    affectedSegmentStartPt = p;
                }
            } else if (i == activeSegmentIndex+1) {
                affectedSegmentEndW = wPos;
                affectedSegmentEndPt = p;
            }
            prevP = p;
            i++;
        }
        // When no node follows the active index, the span collapses to the start w, with the last
        // map node as its end point.
        if (affectedSegmentEndW == -1) {
            affectedSegmentEndW = affectedSegmentStartW;
            affectedSegmentEndPt = lastP;
        }
        
        System.out.println("Affected from "+affectedSegmentStartPt+" (w="+affectedSegmentStartW+") to "+affectedSegmentEndPt+" (w="+affectedSegmentEndW+")");
        
        double shiftDelta = 0;
        double segmentLength = affectedSegmentEndW - affectedSegmentStartW;
        if (pxy != null) {
            double newSegLength1 = PointLineUtils.detectDistanceBetweenPoints2D(affectedSegmentStartPt, pxy);
            double newSegLength2 = PointLineUtils.detectDistanceBetweenPoints2D(affectedSegmentEndPt, pxy);
            shiftDelta = (newSegLength1 + newSegLength2 - segmentLength);
        } else {
            /* Case: We are deleting a coordinate */
            double newSegLength1 = PointLineUtils.detectDistanceBetweenPoints2D(affectedSegmentStartPt, affectedSegmentEndPt);
            double affectedLineLength = affectedSegmentEndW - affectedSegmentStartW;
            
            /* A small tolerance avoids rounding errors creating a negative affected area along w */
            double tolerance= 0.00001;
            if( (newSegLength1 < affectedLineLength-tolerance) || (newSegLength1 > affectedLineLength+tolerance)) {
                shiftDelta = newSegLength1 - (affectedSegmentEndW - affectedSegmentStartW);
            } else {
                // When the straight join matches the old span length, as for a first or last node
                // where the span is a single arc, the whole span is removed. Deleting a first node
                // that lies 40 m from the second gives a shift of -40.
                shiftDelta = affectedLineLength * -1;                
            }
        }
        return shiftDelta;
    }
    
    private static void addPositionToEndOfSection(CrossSection cs, PointXY pxy, Grid2DDataObject profileGrid) {
        if (cs == null || pxy == null) return;
        // Captured before the map line grows, so only grid samples past the old end are appended
        // below.
        double originalLength = cs.getLength();
        /* Add the position at the end of the section's mapline */
        cs.getMapLine().addPosition(pxy);
        // If the last node is snapped to the section extent, remove the snap
        if (cs.hasCorrelationLines()) {
            for (CorrelationLine line:cs.getCorrelationLines()) {
                // Vertices snapped to the old end extent are released, because the extent has
                // moved away from them.
                if (line.getLastVertex().isSnappedToSectionExtent()) {
                    VertexSnapper.removeSnap(line.getLastVertex());
                }
            }
        }
        if (cs.hasFaultStickLines()) {
            for (FaultStick line:cs.getFaultStickLines()) {
                if (line.getLastVertex().isSnappedToSectionExtent()) {
                    VertexSnapper.removeSnap(line.getLastVertex());
                }
            }
        }
        if (profileGrid != null && cs.getProfile() != null) {
            ArrayList<WZVertex> newProfileVertices = profileGrid.getProfile(cs, 200);
            ProfileLine p = cs.getProfile().getProfileLines().get(0);
            for (WZVertex wzv : newProfileVertices) {
                /* Ensure only vertices beyond the site of modification are brought in */
                if (wzv.getW() > originalLength) {
                    p.addVertex(wzv);
                }
            }
        }
    }

    /* Special condition for when user want to insert position before first node. Since the cs rejects -ve Ws,
     * we have to shift everything up by the length of the new section, then add in the new point.
     */
    private static void addPositionToStartOfSection(CrossSection cs, PointXY pxy, Grid2DDataObject profileGrid) {
        if (cs == null || pxy == null) return;
        PointXY incumbentPt = cs.getVertices().get(0);
        Point2D.Double incumbent2D = new Point2D.Double(incumbentPt.getX(), incumbentPt.getY());
        Point2D.Double insertedPt2D = new Point2D.Double(pxy.getX(), pxy.getY());
        /* Store the distance between the inserted point and the current first node of section */
        double extraLength = PointLineUtils.detectDistanceBetweenPoints2D(insertedPt2D, incumbent2D);
        /* Insert the position at the beginning of the section's mapline */
        cs.getMapLine().insertPosition(0, pxy);
        // The new first node becomes w 0, and w cannot be negative, so all existing linework moves
        // right by extraLength.
        if (cs.hasCorrelationLines()) {
            for (CorrelationLine cl:cs.getCorrelationLines()) {
                // Vertices snapped to the old start extent are released before the shift, because
                // they no longer sit at the section start.
                if (cl.getFirstVertex().isSnappedToSectionExtent()) VertexSnapper.removeSnap(cl.getFirstVertex());
                shiftLineToRight(cl,extraLength);
                /* Removal of line vertices from existing correlation lines done inside above call */
            }
        }
        if (cs.hasFaultStickLines()) {
            for (FaultStick fs:cs.getFaultStickLines()) {
                if (fs.getFirstVertex().isSnappedToSectionExtent()) VertexSnapper.removeSnap(fs.getFirstVertex());
                shiftLineToRight(fs,extraLength);
                /* Removal of line vertices from existing fault stick done inside above call */
            }
        }
        if (profileGrid != null && cs.getProfile() != null) {
            // The grid is sampled after the map line changed, so its w values are already in the
            // new chainage.
            ArrayList<WZVertex> newProfileVertices = profileGrid.getProfile(cs, 200);
            ProfileLine p = cs.getProfile().getProfileLines().get(0);
            shiftLineToRight(p, extraLength);
            /* Add sampled Z positions into the Profile Line*/
            Collections.reverse(newProfileVertices);
            // The grid samples are reversed so that inserting each one at index 0 leaves them
            // ascending. Samples at 0, 20, 40 and 60 with extraLength 50 become 0, 20, 40,
            // followed by the shifted old vertices starting at 50.
            for (WZVertex wzv : newProfileVertices) {
                /* Ensure only vertices before the site of modification are brought in */
                if (wzv.getW() < extraLength) {
                    p.addVertex(wzv, 0);
                }
            }
        }        
    }
    
    /* Shifts every vertex of the line along w and drops any that end up at negative w */    
    private static void shiftLineToRight(LineInSection line, double extraLength) {
        if (line == null) return;
        // Negative vertices are collected first and removed after the loop, since removing them
        // while iterating the vertex list would break the iteration. Only a negative shift, as
        // modifyMapline passes for deletions, can push w below zero.
        ArrayList<WZVertex> negativeVertices = new ArrayList<WZVertex>();
        for (WZVertex wzv : line.getVertices()) {
            wzv.setW(wzv.getW() + extraLength);
            if (wzv.getW() < 0) {
                negativeVertices.add(wzv);
            }
        }
        for (WZVertex wzv:negativeVertices) {
            line.removeVertex(wzv);
        }
    }
    
    
    /* Handle coordinate removal events */
    public static void removePosition(CrossSection cs, int position, Grid2DDataObject profileGrid, int maxProfileNodes) {
        modifyMapline(cs, null, position, profileGrid, maxProfileNodes);        
    }

    /* Function to collect rockcodes and their frequency inside the current geological section */
     public static Map<String, Integer> getAllRockCodes(CrossSection cs) {
        Map<String, Integer> vals = null;
        if (cs == null || !cs.hasCorrelationLines()) {
            return vals;
        }        
        
        for (CorrelationLine line : cs.getCorrelationLines()) {
            if (vals == null) {
                vals = new HashMap<String, Integer>();
            }
            // "" + null gives "null", so lines without a rock code are counted under NULL. Codes
            // are uppercased, so case variants are counted together. The result is null when there
            // are no correlation lines.
            String rockCode = ("" + line.getRockCode()).toUpperCase();
            Integer count = 1;
            if (vals.containsKey(rockCode)) {
                count += vals.get(rockCode);
            }
            vals.put(rockCode, count);
        }
       
        return vals;
    }
     
     public static List<CrossSection> getIntersectingCrossSections(MapPlaneLine testLine, List<CrossSection> crossSections) {
        // Returns null for null input and an empty list when nothing crosses.
        if (testLine == null || crossSections == null) return null;
        ArrayList<CrossSection> intersectingLines = new ArrayList<CrossSection>();
        for (CrossSection crossSection : crossSections) {
            if (crossSectionIntersectsTestLine(testLine, crossSection)) {
                intersectingLines.add(crossSection);
            }
        }
        return intersectingLines;
    }
    
    /**
     * Splits a list of crossSections using the path into segments
     */
    public static List<CrossSection> splitByPath(MapPlaneLine path, List<CrossSection> sections) {
        if (path == null || sections == null || sections.size() < 1) return null;
        List<CrossSection> splitSections = new ArrayList<CrossSection>();
        for (CrossSection cs : sections) {
            List<CrossSection> splitResult = splitByPath(path, cs);
            if (splitResult != null && !splitResult.isEmpty()) {
                splitSections.addAll(splitResult);
            }
        }
        return splitSections;
    }

    public static List<CrossSection> splitByPath(MapPlaneLine path, CrossSection cs) {
        if (path == null || cs == null) return null;
        List<CrossSection> results = new ArrayList<CrossSection>();
        // A section the path does not cross comes back unchanged as the only entry.
        if (!crossSectionIntersectsTestLine(path, cs)) {
            results.add(cs);
            return results;
        }
        // Intersections are keyed by chainage. A path crossing the map line exactly at a shared
        // node is found by both adjacent arcs but gives only one split position.
        Map<Double, PointXY> intersects = new HashMap<Double, PointXY>();
        double cumulativeSegmentStartW = 0;
        for (int i = 1; i < cs.getMapLine().getCoordinates().size(); i++) {
            PointXY c1 = cs.getMapLine().getCoordinates().get(i - 1);
            PointXY c2 = cs.getMapLine().getCoordinates().get(i);
            Line2D.Double crossSectionArc = new Line2D.Double(c1.getX(), c1.getY(), c2.getX(), c2.getY());
            for (int j = 1; j < path.getVertices().size(); j++) {
                PointXY p1 = path.getVertices().get(j - 1);
                PointXY p2 = path.getVertices().get(j);
                Line2D.Double pathArc = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                if (crossSectionArc.intersectsLine(pathArc)) {
                    System.out.println("Intersect!");
                    Point2D.Double iSec = new Point2D.Double(Double.NaN, Double.NaN);
                    PointLineUtils.lineLineIntersect2D(crossSectionArc, pathArc, iSec);
                    if (!Double.isNaN(iSec.getX())) {
                        double partDist = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c1.getX(), c1.getY()), iSec);
                        double intersectWPosition = cumulativeSegmentStartW + partDist;
                        intersects.put(intersectWPosition, new Coord(iSec.getX(), iSec.getY()));
                    }
                }
            }
            double arcLength = PointLineUtils.detectDistanceBetweenPoints2D((Point2D.Double) crossSectionArc.getP1(),
                (Point2D.Double) crossSectionArc.getP2());
            cumulativeSegmentStartW += arcLength;
        }
        for (Double key : intersects.keySet()) {
            PointXY p = intersects.get(key);
            System.out.println("Intersect at " + p.getX() + "," + p.getY() + ", W=" + key);
        }
        return split(cs, intersects.keySet());
    }
    
    
    /**
     * n split positions give n + 1 segments: from 0 to the first position, between neighbouring
     * positions, and from the last position to the original length. Each segment takes the
     * original's uid and version number when the original is identifiable.
     */
    public static List<CrossSection> split(CrossSection original, Collection<Double> splitPositions) {
        if (original == null || splitPositions == null || splitPositions.size() < 1) return null;
        List<Double> sortedSplitPositions = new ArrayList<Double>();
        sortedSplitPositions.addAll(splitPositions);
        Collections.sort(sortedSplitPositions);
        List<CrossSection> segments = new ArrayList<CrossSection>();
        /* To help save recalculating it each time */
        LinkedHashMap<PointXY,Double> mMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
        mMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(original.getMapLine());
        List<Double> originalWPositions = new ArrayList<Double>();
        originalWPositions.addAll(mMapLineCoordinates.values());
        Collections.sort(originalWPositions);
        /* Start stepping through segment positions (which includes the 0 and length values) */
        Double prevPos = 0d;
        for (int i=0;i<=sortedSplitPositions.size();i++) {
            double from = prevPos.doubleValue();   //previous position
            double to;
            if (i < sortedSplitPositions.size()) {
                to = sortedSplitPositions.get(i).doubleValue();   //next split
            } else {
                to = original.getLength();
            }
            System.out.println("Creating new section from "+from+" to "+to);
            CrossSection segment = new CrossSection();
            segment.setName(original.getName());
            segment.setSegment(true);
            segment.setSegmentStartW(from);
            segment.setSegmentEndW(to);
            if (original.getGeoObjectIdentifier().isIdentifiable()) {
                segment.getGeoObjectIdentifier().setUid(original.getGeoObjectIdentifier().getUid());
                segment.getGeoObjectIdentifier().setVersionNumber(original.getGeoObjectIdentifier().getVersionNumber());
            }
            /* Build up the map line  for this segment */
            /* 1. Always add the first point */
            PointXY firstP;
            if (from == 0) {
                firstP = original.getMapLine().getFirstCoord();
            } else {
                firstP = CoordinateConverter.convertMToMaplineXYCoords(from,mMapLineCoordinates);
            }
            segment.getMapLine().addPosition(firstP);
            System.out.println("Added first point at "+firstP);
            /* 2. Add map nodes strictly between the from and to values */
            for (int j = 0; j < originalWPositions.size(); j++) {
                // originalWPositions is sorted and indexed alongside the map-line coordinates,
                // which holds while chainage increases along the line. A node lying exactly on a
                // split position is not added here, because the end points added around this loop
                // already fall on it.
                Double d = originalWPositions.get(j);
                if (d > from && d < to) {
                    PointXY midP = original.getMapLine().getCoordinates().get(j);
                    segment.getMapLine().addPosition(midP);
                    System.out.println("Added mid point at "+midP);
                }
            }
            /* 3. Add the last point */
            PointXY lastP;
            if (to == original.getLength()) {
                lastP = original.getMapLine().getLastCoord();
            } else {
                lastP = CoordinateConverter.convertMToMaplineXYCoords(to,mMapLineCoordinates);
            }
            segment.getMapLine().addPosition(lastP);
            segments.add(segment);
            /* Add relevant geological linework into this segment */            
            if (original.hasGeologicalLinework()) {
                for (LineInSection line:original.getAllGeologicalLinesInSection()) {
                    /* Generate chopping outlines - add to this new segment */
                    List<LineInSection> newLineSegments = clipLineToSegment(line,segment);
                    if (newLineSegments != null) {
                        for (LineInSection lis:newLineSegments) {
                            segment.addLine(lis);
                        }
                    }
                }
            }
            prevPos = to;
        }
        return segments;
    }    
    
    /**
     * Returns a new list of lines in section from which all parts outside of this segment have been clipped off
     */
    private static List<LineInSection> clipLineToSegment(LineInSection line, CrossSection segment) {
        // Returns null for a section that is not a segment, and for a line with no part inside the
        // segment. Vertices are copied, not moved, and rebased to local w by subtracting the
        // segment start.
        if (!segment.isSegment()) return null;
        double segStart = segment.getSegmentStartW();
        double segEnd = segment.getSegmentEndW();
        List<LineInSection> lineSegments = null;
        List<WZVertex> vertices = line.getVertices();
        LineInSection currentLine = null;
        for (int i=0; i<vertices.size()-1; i++) {
            // A pair qualifies when either end lies in the closed range, or when it spans the
            // whole range from left to right.
            WZVertex v1 = vertices.get(i);
            WZVertex v2 = vertices.get(i+1);
            /* Now check if either of these vertices is inside this segment w range, or the pair spans it */
            if (inWRange(segStart,segEnd,v1.getW()) || inWRange(segStart,segEnd,v2.getW()) ||
                    (v1.getW() < segStart && v2.getW() > segEnd)) {
                if (currentLine == null) {
                    /* We found the first vertex inside the range - start a new line */
                    if (line instanceof CorrelationLine) {
                        CorrelationLine tmp = (CorrelationLine)line;
                        currentLine = new CorrelationLine();
                        ((CorrelationLine)currentLine).setRockCode(tmp.getRockCode());
                    } else if (line instanceof FaultStick) {
                        currentLine = new FaultStick();
                    }
                    if (lineSegments == null) lineSegments = new ArrayList<LineInSection>();
                    lineSegments.add(currentLine);
                    if (line.getGeoObjectIdentifier().isIdentifiable()) {
                        currentLine.getGeoObjectIdentifier().setUid(line.getGeoObjectIdentifier().getUid());
                        currentLine.getGeoObjectIdentifier().setVersionNumber(line.getGeoObjectIdentifier().getVersionNumber());                        
                    }
                }
                WZVertex v1Copy = new WZVertex(v1.getW()-segStart,v1.getZ()); 
                if (v1.isSnapped()) VertexSnapper.copySnapFromExistingWZ(v1, v1Copy);
                WZVertex v2Copy = new WZVertex(v2.getW()-segStart,v2.getZ());
                if (v2.isSnapped()) VertexSnapper.copySnapFromExistingWZ(v2, v2Copy);
                /* Trim the copied vertices to the start and end w for the segment (i.e. since
                 * we could be dealing with part of an original line that lies outside it) */
                if (v1Copy.getW() < 0) {
                    // A copied vertex before the segment start is pulled to w 0, with z
                    // interpolated along the pair. With a segment starting at 100, the pair (90,
                    // 10) to (110, 20) becomes (-10, 10) to (10, 20) locally and is trimmed to (0,
                    // 15). That vertex is then snapped to the section extent.
                    Line2D.Double trimmableSegment = new Line2D.Double(v1Copy.getW(), v1Copy.getZ(), v2Copy.getW(), v2Copy.getZ());                    
                    Point2D.Double newPt = PointLineUtils.forceNewPointOnLineToCorrectZPosition(trimmableSegment, 0);
                    v1Copy.setW(0); v1Copy.setZ(newPt.getY());
                    VertexSnapper.snapToSectionExtent(v1Copy);
                }
                if (v2Copy.getW() > segment.getLength()) {
                    Line2D.Double trimmableSegment = new Line2D.Double(v1Copy.getW(), v1Copy.getZ(), v2Copy.getW(), v2Copy.getZ());                    
                    Point2D.Double newPt = PointLineUtils.forceNewPointOnLineToCorrectZPosition(trimmableSegment, segment.getLength());
                    v2Copy.setW(segment.getLength()); v2Copy.setZ(newPt.getY());
                    VertexSnapper.snapToSectionExtent(v2Copy);
                }
                // While the line is inside the range, each pair adds only its first vertex, so
                // interior vertices are added once. The second vertex is added when the line
                // leaves the range, or at the last pair.
                currentLine.addVertex(v1Copy);
                if (inWRange(segStart,segEnd,v1.getW()) && !inWRange(segStart,segEnd,v2.getW())) {
                    /* v1 was in range, but v2 isn't, which means we already added v1 but must add v2 */
                    currentLine.addVertex(v2Copy);
                    /* Set the pointer to null so that on detection of the next segment of the line
                     * in this cut, a new line is started */
                    currentLine = null;
                } else {
                    /* This is the last pair of verts in the loop so ensure v2 gets added */
                    if (i==vertices.size()-2) currentLine.addVertex(v2Copy);
                }
            }
        }
        return lineSegments;
    }
    
    private static boolean inWRange(double startW, double endW, double testValue) {
        if (testValue >= startW && testValue <= endW) return true;
        return false;
    }
    
    /**
     * Method to run the clipping operation orthogonally against a set of cross-sections. This method will 
     * enhance the input list of cross-sections by funnelling in the "head" cross-sections from each split it 
     * causes. The "head" is simply that part of the original cross-section that lies beyond a gap equal
     * to nudge * 2.
     *
     * Crucially, the cross-sections passed to this method are modified in situ.
     *
     * The cut line is used as a cutter that goes around each cross-section in sequence, splitting
     * each one it crosses with a gap equal to the nudge value either side. (note: if nudge value is 0, the split occurs in place.)
     * 
     * @param testLine The cutting path (with the view of cutting up all cross-sections that intersects it)
     * @param crossSections The section set that is to be modified in situ.
     * @param nudge Distance the generated cross sections need to be nudged along their arc. Can have the value 0 for instances where there is no lateral shifting
     * @return A list of the resulting cross-sections
     */
    public static List<CrossSection> splitIntersectingCrossSections(MapPlaneLine testLine,List<CrossSection> crossSections,double nudge) {
        List<CrossSection> newLines = new ArrayList<CrossSection>();
        double overallAccumW = 0;

        // crossSections grows while this loop runs. Each split appends its tail section, which a
        // later pass tests against the cut line again, so a section crossing the line several
        // times is cut at each crossing in turn. The first section is always in the result.
        for (int ci=0; ci<crossSections.size(); ci++) {
            if (ci == 0) newLines.add(crossSections.get(ci));
            CrossSection crossSection = crossSections.get(ci);
            if (crossSectionIntersectsTestLine(testLine, crossSection)) {
                double cumulativeDistance = 0;
                boolean splitFired = false;
                for (int i = 1; i < crossSection.getMapLine().getCoordinates().size(); i++) {
                    PointXY c1 = crossSection.getMapLine().getCoordinates().get(i - 1);
                    PointXY c2 = crossSection.getMapLine().getCoordinates().get(i);
                    Line2D.Double crossSectionArc = new Line2D.Double(c1.getX(), c1.getY(), c2.getX(), c2.getY());
                    double arcLength = PointLineUtils.detectDistanceBetweenPoints2D((Point2D.Double) crossSectionArc.getP1(), (Point2D.Double) crossSectionArc.getP2());
                for (int j = 1; j < testLine.getVertices().size(); j++) {
                        PointXY p1 = testLine.getVertices().get(j - 1);
                        PointXY p2 = testLine.getVertices().get(j);
                        Line2D.Double testArc = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                        // An arc lying entirely on the test arc does not count as a crossing.
                        if (crossSectionArc.intersectsLine(testArc) && !(PointLineUtils.isPointOnLine((Point2D.Double) testArc.getP1(), (Point2D.Double) testArc.getP2(), new Point2D.Double(c1.getX(), c1.getY())) && PointLineUtils.isPointOnLine((Point2D.Double) testArc.getP1(), (Point2D.Double) testArc.getP2(), new Point2D.Double(c2.getX(), c2.getY())))) {
                        Point2D.Double iSec = new Point2D.Double(Double.NaN, Double.NaN);
                        PointLineUtils.lineLineIntersect2D(crossSectionArc, testArc, iSec);
                        if (!Double.isNaN(iSec.getX())) {
                            double partDist = PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(c1.getX(), c1.getY()), iSec);
                            // A tail created with nudge 0 starts on the cut line, so its own start
                            // would intersect again. Crossings within 0.01 of a section's start
                            // are skipped below, which stops a tail from being split again at its
                            // origin.
                            cumulativeDistance+= partDist;
                            overallAccumW+= partDist;
                            /* Ignore an intersection lying (almost) at the start of the section */
                            if (cumulativeDistance < 0.01) break;
                            // In the case of the first intersection detected by iterating this cross-section
                            // we create a separate line at cumulativeDistance + nudge
                            // add this to return list ONLY IF DOESN'T EXIST
                            CrossSection newLine = split(crossSection, cumulativeDistance, nudge, overallAccumW);
                            if(!newLines.contains(newLine)) {
                                System.out.println("Adding in the second segment");
                                newLines.add(newLine);
                            }
                            if (!newLines.contains(crossSection)) {
                                System.out.println("Adding in the original (first) segment");
                                newLines.add(crossSection);
                            }
                            splitFired = true;
                            System.out.println("Adding in the second segment back to the top of the funnel");
                            crossSections.add(newLine);
                            break;
                        }
                    }
                }
                // After one split, the rest of this section is handled through the tail appended
                // to crossSections.
                if (splitFired) break;
                cumulativeDistance+= arcLength;
                overallAccumW+= arcLength;
                }
            }
            else {
                if (!newLines.contains(crossSection)) {
                    newLines.add(crossSection);
                }
            }
        }
        if (crossSections.get(crossSections.size()-1).isSegment())  crossSections.get(crossSections.size()-1).setSegmentEndW(overallAccumW);
        System.out.println("After splitting, there are "+newLines.size());
        return newLines;
    }

    /* Tests whether any arc of the cross-section's map line crosses any arc of the test line */
    public static boolean crossSectionIntersectsTestLine(MapPlaneLine testLine, CrossSection crossSection) {
        for (int i = 1; i < crossSection.getMapLine().getCoordinates().size(); i++) {
            PointXY c1 = crossSection.getMapLine().getCoordinates().get(i - 1);
            PointXY c2 = crossSection.getMapLine().getCoordinates().get(i);
            Line2D.Double crossSectionArc = new Line2D.Double(c1.getX(), c1.getY(), c2.getX(), c2.getY());
            for (int j = 1; j < testLine.getVertices().size(); j++) {
                PointXY p1 = testLine.getVertices().get(j - 1);
                PointXY p2 = testLine.getVertices().get(j);
                Line2D.Double testArc = new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                /* This first test will determine of the two arcs cross one another */
                if (crossSectionArc.intersectsLine(testArc) && 
                        /* Ignore the case where the crossSectionArc lies entirely on the testArc */ 
                        !(PointLineUtils.isPointOnLine((Point2D.Double) testArc.getP1(), (Point2D.Double) testArc.getP2(), new Point2D.Double(c1.getX(), c1.getY())) && PointLineUtils.isPointOnLine((Point2D.Double) testArc.getP1(), (Point2D.Double) testArc.getP2(), new Point2D.Double(c2.getX(), c2.getY())))) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Run a split on the cross-section at the specified distance on its arc
     * @param cs the line to split
     * @param wPos the position of the split on its w axis
     * @param nudgeVal the lateral 'firebreak' imposed either side of the split
     * @param overallW the w position of the split within the overall section
     */
    public static CrossSection split(CrossSection cs,double wPos, double nudgeVal, double overallW) {
        /* The original linework is retained for the first half, and all position geometry controls
         * data content of correlations, faults and profile geometries. A new line of the same type as the 
         * one where the split occurred is constructed from the linework from the split position to the end
         * of the line.
         * 
         * Each line is then trimmed to its w extents, but it does mean that snapped entities may have
         * different snap distance values.
         * 
         * Note: this routine won't add a copy of existing data objects.  */
        if (wPos <= 0) return null;
        
        // A negative nudge is treated as no gap at all.
        double nudge = nudgeVal;
        if (nudge < 0) {
            nudge = 0;
        }
        /* Define a new line for this cross-section */
        CrossSection newCS = new CrossSection();
        newCS.setName(cs.getName());
        newCS.setSegment(true);
        newCS.setGeoObjectIdentifier(cs.getGeoObjectIdentifier());
        /* Set the segment start and end w for the new line */
        newCS.setSegmentStartW(overallW);
        cs.setSegmentEndW(overallW);

        cs.setSegment(true);
        List<PointXY> unaffectedCoords = new ArrayList<PointXY>();
        /* Allocate each pair of nodes in the original cross-section to either the newCS or
         * retained cs based on their w value along the arc
         *
         * Note: The end point in the retained cs is displaced away from the cs who branches off
         * here and vice versa.
         */
        double cumulativeDistance = 0;
        double prevCumulativeDistance = 0;
        PointXY prevXY = null;
        boolean splitDone = false;
        for (PointXY xy:cs.getMapLine().getCoordinates()) {
            if (prevXY != null) {
                prevCumulativeDistance = cumulativeDistance;
                cumulativeDistance+= PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(prevXY.getX(),prevXY.getY()), new Point2D.Double(xy.getX(),xy.getY()));
            }
            // The first node beyond wPos closes the arc that holds the split. The retained part
            // ends at wPos - nudge and the new part starts at wPos + nudge along that arc, leaving
            // a gap of 2 * nudge. For a 100 m arc starting at chainage 100, wPos 130 with nudge 5
            // gives offset 30, ratio_A 0.25 and ratio_B 0.35, so the two cut points lie 25 m and
            // 35 m along the arc.
            if (cumulativeDistance > wPos) {
                if (!splitDone) {
                    if (prevXY != null) {
                        splitDone = true;
                        Line2D.Double splitSegment = new Line2D.Double(prevXY.getX(),prevXY.getY(),xy.getX(),xy.getY());
                        double offset = wPos - prevCumulativeDistance;
                        double deltaX = xy.getX() - prevXY.getX();
                        double deltaY = xy.getY() - prevXY.getY();
                        double ratio_A = (offset - nudge)/PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(splitSegment.getP1().getX(),splitSegment.getP1().getY()),new Point2D.Double(splitSegment.getP2().getX(),splitSegment.getP2().getY()));
                        double ratio_B = (offset + nudge)/PointLineUtils.detectDistanceBetweenPoints2D(new Point2D.Double(splitSegment.getP1().getX(),splitSegment.getP1().getY()),new Point2D.Double(splitSegment.getP2().getX(),splitSegment.getP2().getY()));
                        /* Find the (x,y) location where the split occurs, by taking the ratio we worked out above and applying it to the incremental (i.e. delta x/y)
                         * changes that exist between the vertices that bound the split w position */
                        double splitX_A = prevXY.getX() + (deltaX*ratio_A);
                        double splitY_A = prevXY.getY() + (deltaY*ratio_A);
                        double splitX_B = prevXY.getX() + (deltaX*ratio_B);
                        double splitY_B = prevXY.getY() + (deltaY*ratio_B);
                        
                        /* Add the coordinate at the position on the original cs, and whip off the rest of the coords into the new line*/
                        unaffectedCoords.add(new Coord(splitX_A,splitY_A));
                        newCS.getMapLine().addCoordinate(new Coord(splitX_B,splitY_B));
                    }
                }
                /* Add all remaining coordinages into the new section line */
                newCS.getMapLine().addPosition(xy);
            } else {
                // Nodes up to and including wPos stay with cs. Only nodes whose cumulative
                // distance is greater than wPos move to the new section.
                unaffectedCoords.add(xy);
            }
            prevXY = xy;
        }
        
        /* Having calculated the split points the following can be run
         * 1. Construct new geological scope for the now-smaller incumbent cross-section.
         * 2. Create new lines representing the portion of the incumbent that is hived from the cross-section passed.
         */
        CrossSection copyCS =  copyCrossSection(cs);
        // Both copies are taken before cs's map line is cleared. The original linework and
        // original length therefore stay available, and copyCS.getLength() below is the length
        // before the split.
        CrossSection newCopyCS =  copyCrossSection(cs);
        
        /* Set the cs up with the remaining coordinates */
        cs.getMapLine().clearCoordinates();
        for (PointXY uXY:unaffectedCoords) {
            cs.getMapLine().addPosition(uXY);
        }
        
        /* Correlations in section: Work out which lines are crossed by the split from the copy of the original */
        List<CorrelationLine> corrLines = getCorrelationLinesBetweenWPositions(copyCS,0,cs.getLength());
        // corrLines was read from the copy using cs's shortened length, so it holds only the lines
        // reaching into the retained part. Those lines are rebuilt on cs from the copy's vertices.
        cs.removeAllCorrelationLines();
        /* Transfer each line over to the cs */
        if (corrLines != null) {
            for (CorrelationLine cl:corrLines) {
                CorrelationLine newCL = new CorrelationLine();
                newCL.setRockCode(cl.getRockCode());
                for (WZVertex wz:cl.getVertices()) {
                    newCL.addVertex(wz);
                }
                cs.addCorrelationLine(newCL);
            }
        }
        /* Faults in section: Work out which lines are crossed by the split from the copy of the original */
        List<FaultStick> faultStickLines = getFaultStickLinesBetweenWPositions(copyCS,0,cs.getLength());
        cs.removeAllFaultSticks();
        /* Transfer each line over to the cs */
        if (faultStickLines != null) {
            for (FaultStick fs:faultStickLines) {
                FaultStick newFS = new FaultStick();
                newFS.setName(fs.getName());

                for (WZVertex wz:fs.getVertices()) {
                    newFS.addVertex(wz);
                }
                cs.addFaultStick(newFS);
            }
        }
        
        /* Profile lines in section: Work out which lines are crossed by the split from the copy of the original */
        if (cs.hasValidProfile()) {
            List<ProfileLine> profileLines = getProfileLinesBetweenWPositions(copyCS, 0, cs.getLength());
            /* Remove existing profile lines in section */
            cs.getProfile().removeProfileLines();
            if (profileLines != null) {
                /* Transfer each profile line over to the cs */
                for (ProfileLine pl:profileLines) {
                    ProfileLine newPL = new ProfileLine();
                    for (WZVertex wz:pl.getVertices()) {
                        newPL.addVertex(wz);
                    }
                    cs.getProfile().addProfileLine(newPL);
                }
            }
        }
        
        /* Run a topology-centric trim and add method where we search for nodes at start and end of w */
        CrossSectionGeomUtils.addThirdNode(cs);
        /* Trim any linework reaching beyond the section's w extent */
        CrossSectionGeomUtils.trimAllLinesToWExtent(cs);
        CrossSectionGeomUtils.addThirdNode(cs);
        
        /* Take the linework beyond the split from the copy, mapping it to the newCS section's local w */
        
        /* Add correlation lines in section to the newCS section */
        List<CorrelationLine> corrLinesNew = getCorrelationLinesBetweenWPositions(newCopyCS, cs.getLength(), copyCS.getLength());
        // Lines reaching past the retained part come from the second copy. They are moved to local
        // w by subtracting the retained length: with a retained length of 125, a vertex at w 180
        // becomes 55.
        if (corrLinesNew != null) {
            CorrelationLine newLine;
            for (CorrelationLine cl:corrLinesNew) {
                newLine = null;
                for (WZVertex wz:cl.getVertices()) {
                    WZVertex newWZ = new WZVertex(wz.getW()-cs.getLength(),wz.getZ());
                    if (wz.isSnapped()) VertexSnapper.copySnapFromExistingWZ(wz, newWZ);
                    if (newLine == null) {
                        newLine = new CorrelationLine();
                        newLine.setRockCode(cl.getRockCode());
                    }
                    newLine.addVertex(newWZ);
                }
                newCS.addCorrelationLine(newLine);
            }
        }
        
        /* Add fault stick lines in section to the newCS section */
        List<FaultStick> faultStickLinesNew = getFaultStickLinesBetweenWPositions(newCopyCS, cs.getLength(), copyCS.getLength());
        if (faultStickLinesNew != null) {
            FaultStick newFS;
            for (FaultStick fs:faultStickLinesNew) {
                newFS = null;
                for (WZVertex wz:fs.getVertices()) {
                    WZVertex newWZ = new WZVertex(wz.getW()-cs.getLength(),wz.getZ());
                    if (wz.isSnapped()) VertexSnapper.copySnapFromExistingWZ(wz, newWZ);
                    if (newFS == null) {
                        newFS = new FaultStick();
                        newFS.setName(fs.getName());
                    }
                    newFS.addVertex(newWZ);
                }
                newCS.addFaultStick(newFS);
            }
        }
        
        /* Add profile lines in section to the newCS section */
        Profile newProfile = new Profile();
        newCS.setProfile(newProfile);
        List<ProfileLine> profileLinesNew = getProfileLinesBetweenWPositions(newCopyCS, cs.getLength(), copyCS.getLength());
        if (profileLinesNew != null) {
             ProfileLine newPL = null;
             for (ProfileLine pl:profileLinesNew) {
                newPL = null;
                for (WZVertex wz:pl.getVertices()) {
                    WZVertex newWZ = new WZVertex(wz.getW()-cs.getLength(),wz.getZ());
                    if (wz.isSnapped()) VertexSnapper.copySnapFromExistingWZ(wz, newWZ);
                    if (newPL == null) {
                        newPL = new ProfileLine();
                    }
                    newPL.addVertex(newWZ);
                }
                newCS.getProfile().addProfileLine(newPL);
            }
        }
        /* Run a topology-centric trim and add method where we search for nodes at start and end of w */
        CrossSectionGeomUtils.addThirdNode(newCS);
        /* Trim any linework reaching beyond the section's w extent */
        CrossSectionGeomUtils.trimAllLinesToWExtent(newCS);
        CrossSectionGeomUtils.addThirdNode(newCS);
        
        newCS.setSegmentEndW(overallW + cs.getLength() + newCS.getLength());
        return newCS;
    }

    /**
     * Splits an incumbent cross-section list by relevance to a supplied cutting path.
     * @param cutPath The cutting path
     * @param lines The cross-section line set to test against.
     * @return The list of resulting segments or null
     */
    public static List<CrossSection> doCutLines(MapShape cutPath, List<CrossSection> lines) {
        if (cutPath == null || lines == null) return null;
        System.out.println("----- START NEW ROUTINE -----");
        List<CrossSection> segments = splitByPath(cutPath,lines);
        System.out.println("----- END NEW ROUTINE -----");
        return segments;
    }

    
    /**
     * Returns the cross-sections whose test point lies outside the supplied mask shape
     */
    public static List<CrossSection> discardLines(MapShape mask, List<CrossSection> lines) {
        List<CrossSection> discardPile = new ArrayList<CrossSection>();
        Path2D.Double testPolygon = null;
        boolean started;
        /* All polygon drawn shapes have more than one vertex */
        started = false;
        testPolygon = new Path2D.Double();
        int i=0;
        for (PointXY p:mask.getVertices()) {
            if (!started) {
                testPolygon.moveTo(p.getX(),p.getY());
                started = true;
            } else {
                // The last mask vertex is replaced by closePath back to the first, so the mask's
                // vertex list is expected to repeat its first point at the end.
                if (i == mask.getNumVertices()-1) {
                    testPolygon.closePath();
                    break;
                } else {
                    testPolygon.lineTo(p.getX(),p.getY());
                }
            }
            i++;
        }
        
        /* Now iterate through the sections and determine which of them have their second node (or, with only two vertices,
         * their mid point) outside the testpolygon. If so, add them to the discard pile.
         */
        for (GeologicalObject go:lines) {
            if (go instanceof CrossSection) {
                CrossSection c = (CrossSection)go;
                System.out.println("Checking section:"+c.getName());
                if (testPolygon != null && c.getMapLine().getCoordinates().size() > 1) {
                    
                    // A line is judged by one point only: its second map node, or the midpoint for
                    // a two-node line. Lines with fewer than two nodes are never discarded.
                    PointXY testPoint = c.getMapLine().getCoordinates().get(1);
                    if (c.getMapLine().getCoordinates().size() == 2) {
                        PointXY firstVertex = c.getMapLine().getCoordinates().get(0);
                        PointXY lastVertex = c.getMapLine().getCoordinates().get(1);
                        double newX = firstVertex.getX() + ((lastVertex.getX() - firstVertex.getX())/2f);
                        double newY = firstVertex.getY() + ((lastVertex.getY() - firstVertex.getY())/2f);
                        System.out.println("This line ("+c.getName()+") has only two vertices, so I'll test half way along it at "+newX+","+newY);
                        testPoint = new Coord(newX,newY);
                    }                
                    if (!(testPolygon.contains(testPoint.getX(),testPoint.getY()))) {
                        System.out.println("Skipping a line ("+c.getName()+") because it is outside the clipping shape");
                        /* discard */
                        discardPile.add(c);
                    }
                }
            }
        }
        return discardPile;
    }
    
    /**
     * Create a copy of the supplied cross-section - copies header, map line, linework and profile
     */
    private static CrossSection copyCrossSection(CrossSection cs) {
        // Map-line positions are the same objects as in cs. Linework vertices are new objects with
        // any snaps copied across, so changing the copied vertices leaves cs's linework untouched.
        CrossSection copyCS = new CrossSection();
        copyCS.setGeoObjectIdentifier(cs.getGeoObjectIdentifier());
        copyCS.setMapLine(new MapLine());
        for (PointXY xy:cs.getMapLine().getCoordinates()) {
            copyCS.getMapLine().addPosition(xy);
        }
        if (cs.getCorrelationLines() != null) {
            CorrelationLine copyCL;
            WZVertex newWZ;
            for (CorrelationLine cl:cs.getCorrelationLines()) {
                copyCL = new CorrelationLine();
                copyCL.setGoi(cl.getGeoObjectIdentifier());
                copyCL.setRockCode(cl.getRockCode());
                for (WZVertex wz:cl.getVertices()) {
                    newWZ = new WZVertex(wz.getW(),wz.getZ());
                    copyCL.addVertex(newWZ);
                    if (wz.isSnapped()) VertexSnapper.copySnapFromExistingWZ(wz, newWZ);
                }
                copyCS.addCorrelationLine(copyCL);
            }
        }
        if (cs.getFaultStickLines() != null) {
            FaultStick copyFS;
            WZVertex newWZ;
            for (FaultStick fs:cs.getFaultStickLines()) {
                copyFS = new FaultStick();
                copyFS.setGoi(fs.getGeoObjectIdentifier());
                copyFS.setName(fs.getName());
                for (WZVertex wz:fs.getVertices()) {
                    newWZ = new WZVertex(wz.getW(),wz.getZ());
                    copyFS.addVertex(newWZ);
                    if (wz.isSnapped()) VertexSnapper.copySnapFromExistingWZ(wz, newWZ);
                }
                copyCS.addFaultStick(copyFS);
            }
        }
        if (cs.getProfile() != null && cs.getProfile().getProfileLines() != null) {
            ProfileLine copyPL;
            WZVertex newWZ;
            for (ProfileLine profileLine : cs.getProfile().getProfileLines()) {
                Profile p = new Profile();
                copyPL = new ProfileLine();
                copyPL.setGoi(profileLine.getGeoObjectIdentifier());
                for (WZVertex wz : profileLine.getVertices()) {
                    newWZ = new WZVertex(wz.getW(), wz.getZ());
                    copyPL.addVertex(newWZ);
                    if (wz.isSnapped()) {
                        VertexSnapper.copySnapFromExistingWZ(wz, newWZ);
                    }
                }
                p.addProfileLine(copyPL);
                copyCS.setProfile(p);
            }
        }
        copyCS.setName(cs.getName());
        return copyCS;
    }
    
    
    /**
     * Find all correlation lines (of the specified rock code) in the specified set of cross-sections and calculate the thickness
     * between them and the closest overlying correlation line (or the profile) - for every node.
     * @param loadedSections The set of cross-sections to interrogate
     * @param rockUnit The specific rock code to apply thickness determinations to
     * @return A list of Double objects, each representing the thickness of one correlation line at one of its nodes.
     * Returns null if no thickness could be determined
     */
    public static List<Double> getThicknessAtEachNode(List<CrossSection> loadedSections, String rockUnit) {
        /* Retrieve the list of the loaded cross-sections and loop it */
        List<Double> thicknesses = null;
        if (loadedSections == null) return thicknesses;
        List<CorrelationLine> otherLines;
        double lineThicknessAtW;
            for (CrossSection cs:loadedSections) {
            System.out.println("Checking section "+cs.getGeoObjectIdentifier().getUid());
            /* Check if it has any correlation lines first of all */
            if (!cs.hasCorrelationLines()) continue;
            for (CorrelationLine cl:cs.getCorrelationLines()) {
                if (!cl.getRockCode().equalsIgnoreCase(rockUnit)) continue;
                /* Found a correlation line with the rock code specified as one of the parameters */
                for (WZVertex wz:cl.getVertices()) {
                    // Thickness is the height of the nearest overlying line above the node. For a
                    // node at z 40 with other lines at z 55 and 70 at that w, the thickness is 15.
                    otherLines = getCorrelationLinesAtWPos(cs, wz.getW());
                    double thicknessForClosestLineAtW = -1;
                    if (otherLines != null) {
                        // Lines with the node's own rock code are passed over, so a line is never
                        // measured against itself or against another line of the same unit.
                        for (CorrelationLine otherLine:otherLines) {
                            /* Cull out lines that match the specified rock type */
                            if (otherLine.getRockCode().equalsIgnoreCase(cl.getRockCode())) continue;
                            lineThicknessAtW = -1;
                            /* Otherwise work out the Z position at this node on the correlation that does the same job as the
                             * profile line
                             */
                            WZVertex prevWZ,currentWZ;
                            for (int i = 1; i < otherLine.getNumVertices(); i++) {
                                prevWZ = otherLine.getVertices().get(i - 1);
                                currentWZ = otherLine.getVertices().get(i);
                                if (prevWZ.getW() > wz.getW() || currentWZ.getW() < wz.getW()) continue;
                                Line2D.Double l1 = new Line2D.Double(new Point2D.Double(prevWZ.getW(), prevWZ.getZ()), new Point2D.Double(currentWZ.getW(), currentWZ.getZ()));
                                Point2D.Double p1 = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, wz.getW());
                                /* Only a positive difference counts as a thickness; otherwise it stays -1 */
                                if ((p1.y - wz.getZ()) > 0) lineThicknessAtW = (p1.y - wz.getZ());
                                /* Keep the smallest thickness found so far */
                                if (lineThicknessAtW != -1 && (thicknessForClosestLineAtW == -1 || lineThicknessAtW < thicknessForClosestLineAtW)) {
                                    thicknessForClosestLineAtW = lineThicknessAtW;
                                }
                                break;
                            }
                        }
                    }
                    /* Either the section has no other correlations at this 'w' or no positive
                     * thickness was found. So fall back to the profile geometry for this w
                     */
                    if (otherLines == null || thicknessForClosestLineAtW == -1) {
                        // The profile is the fallback when no other line gives a positive
                        // thickness at this w.
                        if (cs.hasValidProfile()) {
                            double profZ = CrossSectionUtils.getProfileZAtWPos(cs, wz.getW());
                            if ((profZ - wz.getZ()) > 0) thicknessForClosestLineAtW = (profZ - wz.getZ());
                        }
                    }
                    if (thicknessForClosestLineAtW != -1) {
                        if (thicknesses == null) thicknesses = new ArrayList<Double>();
                        /*
                         * We have found a positive difference for the line that has the closet z for this 
                         * node in the list
                         */
                        thicknesses.add(thicknessForClosestLineAtW);
                    }                    
                }
            }
        }
        return thicknesses;
    }
    
    public static GeologicalSummary getSummaryData(List<CrossSection> loadedSections) {
        GeologicalSummary geologicalSummary = null;
        if (loadedSections == null || loadedSections.size() == 0) return geologicalSummary;
        
        /* Get all rock units from list of Geological cross sections */
        Set<String> uniqueRockCodes = new HashSet<String>();
                // Rock codes are gathered uppercased and matched ignoring case, so one detail
                // covers every case variant.
                for (CrossSection cs : loadedSections) {
                    if (cs.getCorrelationLines() == null) continue;
                for (CorrelationLine cl : cs.getCorrelationLines()) {
                        uniqueRockCodes.add(cl.getRockCode().toUpperCase());
                    }
                }
        for (String rockCode : uniqueRockCodes) {
            List<CorrelationLine> lines = null;
                    /* Get all correlation lines for unique rock units from list of Geological cross sections */
            for (CrossSection cs : loadedSections) {
                if (cs.getCorrelationLines() == null) continue;
                for (CorrelationLine cl : cs.getCorrelationLines()) {
                            if (cl.getRockCode().equalsIgnoreCase(rockCode)) {
                                if (lines == null) {
                                    lines = new ArrayList<CorrelationLine>();
                                }
                                lines.add(cl);
                            }
                        }
                    }
            if (lines != null) {
                GeologicalDetail geologicalDetail = new GeologicalDetail();
                geologicalDetail.setRockCode(rockCode);
                geologicalDetail.setLineLength(PointLineUtils.getTotalLengthLines(lines));
                geologicalDetail.setMinDepth(PointLineUtils.calculateMinDepth(lines));
                geologicalDetail.setMaxDepth(PointLineUtils.calculateMaxDepth(lines));
                boolean validProfilesExist = true;
                // Thickness statistics are set only when every loaded section has a valid profile.
                // Otherwise the detail carries the length and depth figures only.
                for (CrossSection cs : loadedSections) {
                    if (!cs.hasValidProfile()) {
                        validProfilesExist = false;
                        break;
                    }
                }
                if (validProfilesExist) {
                    /* Retrieve the thicknesses at every node of this rock unit */
                    List<Double> thicknesses = CrossSectionUtils.getThicknessAtEachNode(loadedSections, rockCode);
                    if (thicknesses != null && thicknesses.size() > 0) {
                        geologicalDetail.setMaxThickness(StatisticsUtils.getMax(thicknesses));
                        geologicalDetail.setAvgThickness(StatisticsUtils.getMean(thicknesses));
                        geologicalDetail.setThicknessStandardDeviation(StatisticsUtils.getStandardDeviation(thicknesses));
                    }
                }
                if (geologicalSummary == null) {
                    geologicalSummary = new GeologicalSummary();
                }
                geologicalSummary.addGeologicalDetail(geologicalDetail);
            }
        }
        return geologicalSummary;        
    }
    
    public static void autonameFaultSticks(List<CrossSection> sections,boolean overwriteExistingName) {
        if (sections == null || sections.size() == 0) return;
        for (CrossSection cs:sections) {
            autonameFaultSticks(cs,overwriteExistingName);
        }
    }
    
    /**
     * Method to construct names for fault sticks
     * @param cs the cross-section to autoname linework on
     * @param overwriteExistingName true = rename fault sticks, otherwise only name unnamed fault sticks
     */
    public static void autonameFaultSticks(CrossSection cs,boolean overwriteExistingName) {
        int maxExistingAuto;
        String autoName;
        String autonameStub;
        String existingAutoNumber;
        /* Auto-numbering starts at 1 */
        int count = 1;
        boolean hasName;
        if (!cs.hasFaultStickLines()) return;
        /* Pick up the highest existing auto-number on the section so that numbering continues from it */
        autonameStub = cs.getName()+"_STICK_";
        maxExistingAuto = -1;
        for (FaultStick fs:cs.getFaultStickLines()) {
            // Numbering continues after the highest existing suffix: with SEC_STICK_3 and
            // SEC_STICK_7 on section SEC, the next name is SEC_STICK_8. The prefix match ignores
            // case, and a non-numeric suffix is reported and skipped.
            if (fs.getName() == null || !fs.getName().toUpperCase().startsWith(autonameStub.toUpperCase())) continue;
            existingAutoNumber = fs.getName().substring(autonameStub.length(),fs.getName().length());
            try {
                maxExistingAuto = Math.max(maxExistingAuto, Integer.parseInt(existingAutoNumber));
            } catch (Exception e) {
                System.err.println(existingAutoNumber+" is not a valid number");
            }
        }
        // Only a positive maximum moves the start. With no numbered sticks, or only a suffix of 0,
        // numbering starts at 1.
        if (maxExistingAuto > 0) count = maxExistingAuto + 1;
        for (FaultStick fs:cs.getFaultStickLines()) {
            // An unnamed stick takes its parent fault's name without using up a number. A parent
            // named NULL, in any case, is treated as unnamed.
            hasName = fs.getName() != null;
            /* If an unnamed fault stick has a named parent fault, assign its parent fault's name */
            if (!hasName && fs.getParentFault() != null && fs.getParentFault().getName() != null && !fs.getParentFault().getName().equalsIgnoreCase("NULL")) {
                fs.setName(fs.getParentFault().getName());
                continue;
            } else if (hasName && !overwriteExistingName) continue;
            autoName = cs.getName()+"_STICK_"+count;
            fs.setName(autoName);
            count++;
        }
    }
    
    public static void exportFaultStickSummary(String fileName,List<CrossSection> crossSections) {
        if (fileName == null || crossSections == null || crossSections.size() == 0) return;
        BufferedWriter buffw = null;
        try {
            FileWriter filew = new FileWriter(fileName);
            buffw = new BufferedWriter(filew);
            String nl = System.getProperty("line.separator");
            buffw.write("SECTION_NAME,STICK_NAME,IS_AUTO_NAME,PARENT_TRACE_NAME,STICK_TOP_W"+nl);
            String a, b, c, d, e;
            for (CrossSection cs : crossSections) {
                if (cs.hasFaultStickLines()) {
                    for (FaultStick fs : cs.getFaultStickLines()) {
                        a = cs.getName();
                        b = fs.getName();
                        // IS_AUTO_NAME is YES for any stick name that starts with the section
                        // name, not only names carrying the full _STICK_ stub.
                        boolean isAuto = fs.getName().startsWith(cs.getName());
                        c = "";
                        if (isAuto) c = "YES";
                        d = "";
                        if (fs.getParentFault() != null) {
                            d = fs.getParentFault().getName();
                        }
                        // STICK_TOP_W holds the w of the stick's top vertex.
                        e = fs.getTopVertex().getW() + "";
                        buffw.write(a + "," + b + "," + c + "," + d + "," + e + nl);
                    }
                }
            }
            buffw.flush();
            buffw.close();
        } catch (Exception e) {
            // Failures are printed here and not passed on to the caller.
            e.printStackTrace();
        } finally {
            if (buffw != null) {
                try {
                    buffw.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Method to derive a simplified profile using the Douglas Peucker algorithm. This method
     * will be used for simplifying measured and modelled profile data. Snapped vertices of the
     * original profile are retained.
     * @param cs The cross-section to interrogate
     * @param tolerance The distance tolerance that determines how much of a deviance from the original line
     * the simplified data may have
     * @param typeVal Determines whether measured (1), modelled (2) or both (3) profiles will be simplified
     */
    public static void simplifyProfile(CrossSection cs, double tolerance,int typeVal) {
        List<ProfileLine> profiles = new ArrayList<ProfileLine>();
        ProfileLine profile;
        // typeVal 1 and 3 select the measured profile's first line. typeVal 2 and 3 select every
        // line of each modelled profile that has geometry. Any other value changes nothing.
        if (cs.hasValidProfile() && (typeVal == 1 || typeVal == 3)) {
            profile = cs.getProfile().getFirstProfileGeometry();
            profiles.add(profile);
        }
        if (cs.hasModelledProfiles() && (typeVal == 2 || typeVal == 3)) {
            for (Profile mp:cs.getModelledProfiles().values()) {
                if (mp.hasGeometry()) {
                    for (ProfileLine pl:mp.getProfileLines()) {
                        profiles.add(pl);
                    }
                }
            }
        }
        for (ProfileLine profile1:profiles) {
            List<WZVertex> snappedVertices = new ArrayList<WZVertex>();
            for (WZVertex wzv:profile1.getVertices()) {
                if (wzv.isSnapped()) snappedVertices.add(wzv);
            }
            Coordinate jtsCoord;
            Coordinate jtsLine[] = new Coordinate[profile1.getNumVertices()];
            int i = 0;
            for (WZVertex pt:profile1.getVertices()) {
                jtsCoord = new Coordinate(pt.getW(), pt.getZ());
                jtsLine[i] = jtsCoord;
                i++;
            }
            // JTS Douglas-Peucker always keeps the first and last coordinates, so the simplified
            // profile still spans the same w range.
            DouglasPeuckerLineSimplifier simplifier = new DouglasPeuckerLineSimplifier(jtsLine);
            simplifier.setDistanceTolerance(tolerance);
            /* Simplify the passed JTS line */
            Coordinate[] simpleLine = simplifier.simplify();
            ArrayList<WZVertex> simplifiedCoords = new ArrayList<WZVertex>();
            WZVertex jtsPt;
            for (int j = 0; j < simpleLine.length; j++) {
                jtsPt = new WZVertex(simpleLine[j].x, simpleLine[j].y);
                simplifiedCoords.add(jtsPt);
            }
            ArrayList<WZVertex> lineWithSnaps = new ArrayList<WZVertex>();
            boolean snapReplace;
            WZVertex prevVertex = null;
            // Snapped vertices from the original are put back after simplification. A simplified
            // vertex with the same w is replaced by the snapped one. A snapped vertex lying
            // strictly between two simplified vertices is inserted before the later one.
            for (WZVertex wzv: simplifiedCoords) {
                snapReplace = false;
                for (WZVertex snap : snappedVertices) {
                    if (wzv.getW() == snap.getW()) {
                        lineWithSnaps.add(snap);
                        snapReplace = true;
                        break;
                    } else if (prevVertex != null && prevVertex.getW() < snap.getW() && wzv.getW() > snap.getW()) {
                        lineWithSnaps.add(snap);
                        break;
                    }
                }
                if (!snapReplace) {
                    lineWithSnaps.add(wzv);
                }
                prevVertex = wzv;
            }
            profile1.setVertices(lineWithSnaps);         
        }
    }    
    
    public static void updateProfile(CrossSection cs,Profile profile) {
        if (cs == null || profile == null) return;
        List<WZVertex> snappedVertices = new ArrayList<WZVertex>();
        boolean snapReplace;
        // If the section has no valid profile, the new profile is used unchanged.
        if (cs.hasValidProfile()) {
            ProfileLine existingProfileLine = cs.getProfile().getFirstProfileGeometry();
            ProfileLine newProfileLine = profile.getFirstProfileGeometry();
            //Collect the snapped vertices of the existing profile
            for (WZVertex wzv : existingProfileLine.getVertices()) {
                if (wzv.isSnapped()) {
                    snappedVertices.add(wzv);
                }
            }
            ArrayList<WZVertex> lineWithSnaps = new ArrayList<WZVertex>();
            WZVertex prevVertex = null;
            // The same snap restoration as in simplifyProfile, carrying the existing profile's
            // snapped vertices onto the new profile's first line.
            for (WZVertex wzv : newProfileLine.getVertices()) {
                snapReplace = false;
                for (WZVertex snap : snappedVertices) {
                    if (wzv.getW() == snap.getW()) {
                        lineWithSnaps.add(snap);
                        snapReplace = true;
                        break;
                    } else if (prevVertex != null && prevVertex.getW() < snap.getW() && wzv.getW() > snap.getW()) {
                        lineWithSnaps.add(snap);
                        break;
                    }
                }
                if (!snapReplace) {
                    lineWithSnaps.add(wzv);
                }
                prevVertex = wzv;
            }
            newProfileLine.setVertices(lineWithSnaps);
        }
        // Replace the section's profile
        cs.setProfile(profile);
    }
    
   /**
    * Build list of unconformities from all the correlation lines in the cross section whose vertices contain WZVertex objects
    * which have been snapped to an Unconformity object
    * @param theSection - the cross section to analyse
    * @return List<CorrelationLine> One new correlation line per unconformity snap reference is added to the list and returned 
    * to the caller. Each corrlation line has its discontinuity representation set to the appropriate Unconformity. If the 
    * parameter is invalid or if no unconformity lines have been found, null is returned to the caller.
    */
    public static List<CorrelationLine> buildUnconformitiesFromSnapReferences(CrossSection theSection) {
        Set<CorrelationLine> corrLineSet = null;
        List<WZVertex> clVertices;
        WZVertex vertex;
        DiscontinuityLineSegment theSegment = null;
        List<DiscontinuityLineSegment> discSegments = null;
        int vertexSub = 0;
        int startVertexSub = -1;
        int endVertexSub = -1;
        CorrelationLine newUnconformityLine = null;
        List<CorrelationLine> returnUcLines = new ArrayList<CorrelationLine>();
        DiscontinuityRepresentation dRep;
        Unconformity ucRef;
        boolean ucSnapVertexFound = false;
        boolean pairFound = true;

        
        // For each unconformity, the parts of its snapped correlation lines that lie between pairs
        // of vertices snapped to it are joined into one new correlation line.
        Map<Unconformity, Set<CorrelationLine>> ucToCorrelationLinesMap = readAllSnaps(theSection);
        if (ucToCorrelationLinesMap == null) {
            return(null);
        }

        // For each unconformity, collect the segments of its snapped correlation lines that lie between
        // pairs of vertices snapped to it, and join them into one new correlation line
        for(Unconformity uc: ucToCorrelationLinesMap.keySet()) {
            corrLineSet = ucToCorrelationLinesMap.get(uc);
            newUnconformityLine = new CorrelationLine();
            newUnconformityLine.setDiscontinuityRepresentation(uc);
            discSegments = new ArrayList<DiscontinuityLineSegment>();

            for(CorrelationLine cl:corrLineSet) {
                clVertices = cl.getVertices();
                vertexSub = 0;
                pairFound = true;
                theSegment = new DiscontinuityLineSegment();
                // Pairs are taken in order and do not share vertices. With snaps to this
                // unconformity at indexes 2, 5 and 8, vertices 2 to 5 go into the segment and 8 is
                // left unpaired, which ends the scan. All pairs found on one line go into the same
                // segment.
                while (vertexSub < clVertices.size() && pairFound) {
                    startVertexSub = -1;
                    endVertexSub = -1;
                    pairFound = false;
                    ucSnapVertexFound = false;
                    
                    while(vertexSub < clVertices.size() && !ucSnapVertexFound) {
                        vertex = clVertices.get(vertexSub);
                        if (vertex.isSnapped() && (vertex.getSnappedObject() instanceof DiscontinuityRepresentation)) {
                            dRep = (DiscontinuityRepresentation)vertex.getSnappedObject();
                            ucRef = (Unconformity)dRep.getDiscontinuityRepresentation();
                            if (ucRef != null) {
                                // This is an identity comparison: only the same Unconformity
                                // instance counts as a match.
                                if (ucRef == uc) {
                                    startVertexSub = vertexSub;
                                    ucSnapVertexFound = true;
                                }
                            }
                        }
                        vertexSub++;
                    }
                    
                    if (ucSnapVertexFound) {
                        ucSnapVertexFound = false;

                        while(vertexSub < clVertices.size() && !ucSnapVertexFound) {
                            vertex = clVertices.get(vertexSub);
                           if (vertex.isSnapped() && (vertex.getSnappedObject() instanceof DiscontinuityRepresentation)) {
                               dRep = (DiscontinuityRepresentation)vertex.getSnappedObject();
                               ucRef = (Unconformity)dRep.getDiscontinuityRepresentation();
                               if (ucRef == uc) {
                                   endVertexSub = vertexSub;
                                   ucSnapVertexFound = true;
                               }
                            }
                            vertexSub++;
                        }
                    }

                    if (startVertexSub >= 0 && endVertexSub >= 0) {
                        pairFound = true;
                        addVerticesToSegment(clVertices, startVertexSub, endVertexSub, theSegment);
                        // A line without a rock code is recorded as NULL, so the single-rock-unit
                        // test below still counts it.
                        if (cl.getRockCode() != null) {
                            theSegment.addRockTypeCode(cl.getRockCode());
                        } else {
                            theSegment.addRockTypeCode("NULL");
                        }
                    }      
                }

                    if (!theSegment.getVertices().isEmpty()) {
                        discSegments.add(theSegment);
                    }
            }// iterate over Set<CorrelationLine> corrLineSet
                
                if (!discSegments.isEmpty()) {
                    if (discSegments.size() == 1 && discSegments.get(0).getRockTypeCodeList().size() == 1) {
                        //only a single rock unit is involved, so treat the unconformity as a lithostrat base
                        ((Unconformity)newUnconformityLine.getDiscontinuityRepresentation()).setUnconformityToStratBase();
                    } 
                    newUnconformityLine.setVertices(addLineSegmentsToUnconformityLine(discSegments));
                    returnUcLines.add(newUnconformityLine);
                }
        }// iterate over the unconformities
        // Returns null, not an empty list, when no unconformity produced a line.
        return(returnUcLines.isEmpty() ? null : returnUcLines);
    }

    private static List<WZVertex> addLineSegmentsToUnconformityLine(List<DiscontinuityLineSegment> discSegments) {
        List<WZVertex> unconformityVertices = new ArrayList<WZVertex>();
        // Segments are ordered by their first vertex. Every segment after the first contributes
        // all but its first vertex, which assumes it starts on the vertex where the previous
        // segment ended. Callers pass only non-empty segments, so the first segment always has a
        // first vertex.
        Collections.sort(discSegments);

        unconformityVertices.add(discSegments.get(0).getVertices().get(0));
        for(DiscontinuityLineSegment dls: discSegments) {
            for(int j = 1; j < dls.getVertices().size(); j ++) {
                unconformityVertices.add(dls.getVertices().get(j));
            }
        }
        return(unconformityVertices);
    }

    private static void addVerticesToSegment(List<WZVertex> clVertices, int startVertexSub, int endVertexSub, DiscontinuityLineSegment dls) {
        for(int k = startVertexSub; k <= endVertexSub; k++)
        {
            dls.add(clVertices.get(k));
        }
    }

    /**
     * Maps each unconformity to the correlation lines that have at least one vertex snapped to it.
     * Returns null when there is no section or the section has no correlation lines.
     */
    private static Map<Unconformity, Set<CorrelationLine>> readAllSnaps(CrossSection theSection) {
        if (theSection  == null) {
            return(null);
        }

        if (!theSection.hasCorrelationLines()) {
            return(null);
        }
        
        // Each line appears once per unconformity, however many of its vertices are snapped to it.
        // A section whose lines have no such snaps gives an empty map, not null.
        Map<Unconformity, Set<CorrelationLine>> internalMap = new HashMap<Unconformity, Set<CorrelationLine>>();
        Unconformity unconformityRef = null;
        Set<CorrelationLine> corrLineSet = null;  
        DiscontinuityRepresentation dRep;
        
        for (CorrelationLine cl:theSection.getCorrelationLines()) {
            List<WZVertex> clVertices = cl.getVertices();
            for (WZVertex vertex:clVertices) {
                if (vertex.isSnapped() && (vertex.getSnappedObject() instanceof DiscontinuityRepresentation)) {
                    dRep = (DiscontinuityRepresentation)vertex.getSnappedObject();
                    if ((unconformityRef = (Unconformity)dRep.getDiscontinuityRepresentation()) != null) {
                        if ((corrLineSet = internalMap.get(unconformityRef)) == null) {
                            corrLineSet = new HashSet<CorrelationLine>();
                            corrLineSet.add(cl);
                            internalMap.put(unconformityRef, corrLineSet);

                        } else {
                            corrLineSet.add(cl);
                        }
                    }
                }
            }
        }
        return(internalMap);
    }
    
    // Links the supplied Unconformity objects to the snapped vertices of the cross section, matching them by name.
    public static void associateUnconformities(CrossSection cs, List<Unconformity> unconformities) {
        System.out.println("associateUnconformities()");
        if (cs == null || unconformities == null) {
            return;
        }

        if (cs.hasCorrelationLines()) {
            for(CorrelationLine line:cs.getCorrelationLines()) {
                for(WZVertex vertex:line.getVertices()) {
                    if (vertex.isSnappedAndUnconformityCompatible()) {
                        AuxiliaryAttribute namedAttr = vertex.getSnappedObject().
                            getAuxiliaryAttributes().getAuxiliaryAttribute(
                                "UNCONFORMITY_NAME");
                        
                        DiscontinuityRepresentation dRep = (DiscontinuityRepresentation)vertex.getSnappedObject();
                        Unconformity uc = (Unconformity)dRep.getDiscontinuityRepresentation();
                        // A name taken from an already linked unconformity takes precedence over
                        // the UNCONFORMITY_NAME attribute.
                        String ucName = null;
                        if (uc != null) {
                            //the vertex already references an unconformity, so use its name
                            System.out.println("Vertex already has a UC object, so getting name handle from there");  
                            ucName = uc.getName();
                        }
                        else if (namedAttr != null) {
                            System.out.println("Vertex has no UC object, so getting name handle from flexi attributes");
                            //otherwise fall back to the name held in the auxiliary attributes
                            ucName = namedAttr.getValue();
                        }

                        // Matching ignores case. If several unconformities share a name, the last
                        // one in the list is linked. When no name was found,
                        // equalsIgnoreCase(null) is false and nothing is linked.
                        for(Unconformity uco:unconformities) {
                            if (uco.getName().equalsIgnoreCase(ucName)) {
                                System.out.println("Matched UC to vertex by name");
                                dRep.setDiscontinuityRepresentation(uco);
                            }
                        }
                    }
                }
            }
        }
    }

    
    public static void discardUnconformityReferences(CrossSection cs, Unconformity uc) {
        if (cs == null || uc == null) {
            return;
        }

        if (cs.hasCorrelationLines()) {
            for(CorrelationLine line:cs.getCorrelationLines()) {
                for(WZVertex vertex:line.getVertices()) {
                    if (vertex.isSnappedAndUnconformityCompatible()) {
                        DiscontinuityRepresentation dRep = (DiscontinuityRepresentation)vertex.getSnappedObject();
                        // The link is removed by identity, while the attribute is removed by a
                        // case-insensitive name match, so both kinds of reference to this
                        // unconformity are cleared.
                        if (dRep.getDiscontinuityRepresentation() == uc) {
                            dRep.setDiscontinuityRepresentation(null);
                        }

                       AuxiliaryAttribute ucAttr = vertex.getSnappedObject().
                            getAuxiliaryAttributes().getAuxiliaryAttribute("UNCONFORMITY_NAME");
                       if  (ucAttr != null) {
                           if (ucAttr.getValue().equalsIgnoreCase(uc.getName())) {
                               vertex.getSnappedObject().getAuxiliaryAttributes().removeAuxiliaryAttribute(
                                "UNCONFORMITY_NAME");
                           }
                        }
                   }
                }
            }
        }
    }
    
    public static Set<String> findUnconformityLabels(CrossSection cs) {
        // Returns an empty set, not null. Labels are uppercased, so names that differ only in case
        // collapse into one.
        Set<String> ucLabels = new HashSet<String>();
        if (cs == null || !cs.hasCorrelationLines()) {
            return(ucLabels);
        }
        
        for(CorrelationLine line:cs.getCorrelationLines()) {
            for(WZVertex vertex:line.getVertices()) {
                if (vertex.isSnappedAndUnconformityCompatible()) {
                    AuxiliaryAttribute ucAttr = vertex.getSnappedObject().
                        getAuxiliaryAttributes().getAuxiliaryAttribute("UNCONFORMITY_NAME");
                    if  (ucAttr != null) {
                        ucLabels.add(ucAttr.getValue().toUpperCase());
                    }
                }
            }
        }
        return(ucLabels);
    }
    
    
    /* Turn the profiles synthesised by active gridded data layers into real correlation lines on a cross-section */
    public static void convertSyntheticLinesToRealLines(CrossSection cs, List<ProfileWindowLayer> gridLayers) {
        Grid2DDataObject gdo;
        int maxNodes;
        int fullRes;
        ArrayList<WZVertex> gridProfileVertices;
        CorrelationLine cl;
        for (ProfileWindowLayer pwl : gridLayers) {
            if (pwl.getLayer() instanceof Grid2DDataObject) {
                gdo = (Grid2DDataObject)pwl.getLayer();
                maxNodes = 100;
                 
                 fullRes = (int)(cs.getLength() / gdo.getCellsize()) + 1;
                 //The node count comes from the layer setting, and is limited to between 5 nodes and the grid's full resolution
                String nodeSetting = pwl.getAuxiliaryAttributes().getAttributeValue("MAX_PROFILE_NODES");
                if (!nodeSetting.equals("")) {
                    if (nodeSetting.equalsIgnoreCase("FULL")) {
                        maxNodes = fullRes;
                    } else {
                        // A setting other than empty or FULL must parse as an integer; otherwise
                        // Integer.valueOf throws NumberFormatException.
                        maxNodes = Integer.valueOf(nodeSetting);
                    }
                }
                // Settings below 5 are corrected: values from -5 up to 4 become 5, and anything
                // below -5 is negated, so -20 gives 20. The result is then capped at the grid's
                // full resolution; for example, a 1000 m section over 50 m cells gives 21 nodes.
                if (maxNodes < 5) {
                    if (maxNodes < -5) {
                        maxNodes = 0-maxNodes;
                    } else {
                        maxNodes = 5;
                    }
                }
                if (maxNodes > fullRes) maxNodes = fullRes;
                
                gridProfileVertices = gdo.getProfile(cs, maxNodes);
                if (gridProfileVertices.size() > 1) {
                    /* Add the generated profile as a new correlation line 
                     * If we hit some 0's in the Z position this signals a
                     * break in the cross-section and so demands start of a
                     * new line.
                     */
                    cl = new CorrelationLine();
                    cl.setRockCode(gdo.getName());
                    for (WZVertex wzv:gridProfileVertices) {
                        if (Math.abs(wzv.getZ() - 0) < 0.00000001) {
                            /* Only keep lines of more than one vertex */
                            if (cl.getNumVertices() > 1) {
                                cs.addCorrelationLine(cl);
                            }
                            cl = new CorrelationLine();
                            cl.setRockCode(gdo.getName());
                        } else {
                            cl.addVertex(wzv);
                        }
                    }
                    if (cl.getNumVertices() > 1) cs.addCorrelationLine(cl);
                }                
            }
        }
    }
    
    public static void invertSection(CrossSection cs) {
        for (LineInSection line:cs.getAllLineworkInSection()) {
            for (WZVertex wz:line.getVertices()) {
                // Mirrors w within the same length: in a 300 m section, w 50 becomes 250.
                // Reversing the map line afterwards makes chainage run from the old end, matching
                // the mirrored w. Neither step changes the length.
                wz.setW(cs.getLength()-wz.getW());
            }
            forceLineLeftToRight(line);
        }
        List<PointXY> reorderedCoordinates = new ArrayList<PointXY>();
        for (int i=cs.getNumPositions()-1;i>=0;i--) {
            PointXY pxy = cs.getMapLine().getCoordinates().get(i);
            reorderedCoordinates.add(pxy);
        }
        cs.getMapLine().setCoordinates(reorderedCoordinates);
    }
    
    /**
     * Builds up dummy boreholes at spaced intervals along a cross-section. Will always generate at least two (the 
     * start and end locations)
     * @param cs the cross-section to interrogate
     * @param distVal the separation distance in metres
     * @return A list of Borehole objects or null
     */
    public static List<Borehole> generateSampledBoreholesAtSetDistance(CrossSection cs,double distVal) {
        // A spacing below 1e-10 or longer than the section gives null.
        if (cs == null || distVal < 0.0000000001 || distVal > cs.getLength()) return null;
        List<Double> samplePositions = new ArrayList<Double>();
        double samplePos = 0;
        // For a 250 m section at 100 m spacing, the positions are 0, 100 and 200, then 250 is
        // added after the loop. The sample at w 0 is moved to 0.01 by generateSampledBorehole.
        while (samplePos < cs.getLength()) {
            samplePositions.add(samplePos);
            samplePos = samplePos + distVal;
        }
        /* Special case for when sample distance was not matched by section length, so we catch the remnant as a
         * full sample (the final piece: samplePos - distance will always be smaller than section length)
         */
        if ((samplePos-distVal) < cs.getLength()) samplePositions.add(cs.getLength());
        return generateSampledBoreholes(cs, samplePositions);
    }
    
    
    public static Geometry getBufferedLinePolygon( CrossSection cs, double bufferSize)
    { // Get a buffered lines polygon to test points in.
        // JTS rejects a LineString of exactly one point, so the map line needs either no
        // coordinates or at least two.
        Coordinate[] coordinates = new Coordinate[cs.getMapLine().getCoordinates().size()];
        Coordinate coordinate;
        int i = 0;
        for(PointXY xy : cs.getMapLine().getCoordinates())
        {                
             coordinate = new Coordinate(xy.getX(), xy.getY());
             coordinates[i] = coordinate;
             i++;
        }
        com.vividsolutions.jts.geom.LineString sectionLineAsJTSObject = new GeometryFactory().createLineString(coordinates);
        return(sectionLineAsJTSObject.buffer(bufferSize));
    }
    
    public static List<ProjectedObject> getBoreholesWithinBufferedLine(CrossSection cs, List<Borehole> boreholesIn, Geometry bufferedLine)
    {
        List<ProjectedObject> projectedObjects = null;
        Coordinate bhCoordinate;
        Point boreholePositionAsJTSPoint;
        for(Borehole bh : boreholesIn)
        {           
            bhCoordinate = new Coordinate(bh.getX(), bh.getY());
            boreholePositionAsJTSPoint = new GeometryFactory().createPoint(bhCoordinate);
            // JTS contains excludes the boundary, so a borehole lying exactly on the buffer edge
            // is not projected.
            if(bufferedLine.contains(boreholePositionAsJTSPoint))
            {     
                // Check that this isn't a borehole that was actually added to the cross section
                if(!isBHInSection(cs,bh))
                {                
                    // The list is created before it is known whether any w position exists. A
                    // borehole inside the buffer with none therefore gives an empty list rather
                    // than null.
                    if(projectedObjects == null) projectedObjects = new ArrayList<ProjectedObject>();
                    List<Double> wPositions = populateProjectedWValues(cs,bh);
                    if(wPositions != null && wPositions.size() > 0)
                    {
                        for (double wPos : wPositions)
                        {
                            ProjectedObject po = new ProjectedObject(bh,wPos);
                            projectedObjects.add(po);
                        }
                    }
                }
            }
        }
        return(projectedObjects);
    }
    
    public static boolean isBHInSection(CrossSection cs,Borehole bh)
    {
        for(PointXY pointXY : cs.getMapLine().getCoordinates())
        {
            if(pointXY instanceof Borehole)
            {
                Borehole bhInSection = (Borehole)pointXY;
                // Matches only map-line positions that are Borehole objects, and only by exact x
                // and y equality.
                if((bhInSection.getX() == bh.getX()) && (bhInSection.getY() == bh.getY()))
                {
                    return(true);
                }
            }
        }
        return(false);
    }
    
    private static List<Double> populateProjectedWValues(CrossSection cs,Borehole bh) {
        List<Double> wPositions = null;
        MapLine dummyMapLine = new MapLine();
        PointXY prevCoord;
        List<Coord> coords = null;
        LinkedHashMap<PointXY,Double> mMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
        mMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
        if (mMapLineCoordinates.size() > 0) {
            prevCoord = null;
            for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
                if (prevCoord != null) {
                    // The dummy line repeats each arc's start node, followed by the borehole's
                    // foot point on that arc when it lies strictly inside it. Chainage along the
                    // dummy line up to a foot point therefore equals chainage along the section. A
                    // borehole beside several arcs yields several w positions.
                    dummyMapLine.addCoordinate(prevCoord.getX(), prevCoord.getY());
                    Point2D.Double p1 = new Point2D.Double(prevCoord.getX(), prevCoord.getY());
                    Point2D.Double p2 = new Point2D.Double(eachCoord.getX(), eachCoord.getY());
                    Point2D.Double posOnLine = PointLineUtils.nearestPointOnLine(p1, p2, new Point2D.Double(bh.getX(), bh.getY()), true);
                    // A foot point within 1e-10 of either arc end is skipped, so a projection
                    // landing on a node gives no w.
                    if ((Math.abs(posOnLine.getX() - p1.getX()) < 0.0000000001 && Math.abs(posOnLine.getY() - p1.getY()) < 0.0000000001)) {
                        prevCoord = eachCoord;
                        continue;
                    } else if ((Math.abs(posOnLine.getX() - p2.getX()) < 0.0000000001 && Math.abs(posOnLine.getY() - p2.getY()) < 0.0000000001)) {
                        prevCoord = eachCoord;
                        continue;
                    }
                    Coord nearestPoint = new Coord(posOnLine.getX(), posOnLine.getY());
                    dummyMapLine.addCoordinate(nearestPoint);
                    if (coords == null) {
                        coords = new ArrayList<Coord>();
                    }
                    coords.add(nearestPoint);
                }
                prevCoord = eachCoord;
            }
        }
        LinkedHashMap<PointXY, Double> dummyMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
        dummyMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(dummyMapLine);
        double wPos;
        if (coords != null && coords.size() > 0) {
            for (Coord coord : coords) {
                // The lookup relies on a Coord with the same x and y finding the key added above.
                wPos = dummyMapLineCoordinates.get(coord);
                if (wPos != -1) {
                    if (wPositions == null) {
                        wPositions = new ArrayList<Double>();
                    }
                    wPositions.add(wPos);
                }
            }
            return(wPositions);
        }
        return(wPositions);
    }
    
    public static void generateMapIntersects(List<CrossSection> crossSections,List<MapShape> mapShapes) {
        if(crossSections != null && crossSections.size() > 0 && mapShapes != null && mapShapes.size() > 0){
            for(CrossSection cs : crossSections){
                cs.generateCSMMapShapeMarkers(mapShapes);
            }
        }
    }
    
    /**
     * A run of correlation-line vertices between two snaps to one unconformity, together with the
     * rock codes of the lines it came from. Segments order by their first vertex, with empty
     * segments first.
     */
    public static class DiscontinuityLineSegment implements Comparable<DiscontinuityLineSegment>{
        List<WZVertex> vertices = new ArrayList<WZVertex>();
        Set<String> rockTypeCodeList = new HashSet<String>();

        public Set<String> getRockTypeCodeList() {
            return rockTypeCodeList;
        }

        public void addRockTypeCode(String rockTypeCode) {
            rockTypeCodeList.add(rockTypeCode);
        }

        public List<WZVertex> getVertices() {
            return vertices;
        }
        
        @Override
        public int compareTo(DiscontinuityLineSegment otherSegment) {
            if (vertices.isEmpty()) {
                if (otherSegment.getVertices().isEmpty()) {
                    return(0);
                } else {
                    return(-1);
                }
            } else {
                if (otherSegment.getVertices().isEmpty()) {
                    return(1);
                } else {
                    return(vertices.get(0).compareTo(otherSegment.getVertices().get(0)));
                }
            }
        }

        public void add(WZVertex wzVertex) {
            vertices.add(wzVertex);
        }
            
    }

    /**
     * The pattern 0.00 gives two decimals and at least one integer digit, so 0.5 prints as 0.50.
     */
    private static DecimalFormat twoDPFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT));


}
