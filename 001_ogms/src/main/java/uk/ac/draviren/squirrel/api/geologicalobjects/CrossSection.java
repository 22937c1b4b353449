/*
 * Models one cross-section: a map line in plan (XY), an optional depth profile and linework drawn
 * in the section's W–Z plane (correlation lines keyed by rock code, fault sticks, shape and
 * annotation layers), together with attached images, rasters, point layers, projected objects and
 * markers. Most collections are created on first add and set back to null when cleared, so callers
 * go through the has… methods before iterating. Snapping ties lines together: two vertices are
 * partners only when their W and Z are exactly equal, and removal or renaming walks every line to
 * update or drop those partner snaps. Distance W along the map line links the section plane back
 * to map XY through CoordinateConverter.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.image.GenericImage;
import ogms.api.image.VerticalRegisteredImage;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.datamanipulation.CrossSectionMarkerCollection;
import uk.ac.draviren.squirrel.api.geometry.CorrelatedExtent;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZContourMarker;
import uk.ac.draviren.squirrel.api.geometry.WZCroplineArrowVertex;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.CrossSectionModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicallyAttributed;
import uk.ac.draviren.squirrel.api.metadata.RockCoded;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;

/** 
* A basic model for a cross-section the core 
* feature within Squirrel. It contains a 
* defined map line, a depth profile, and any 
* cropline interpretation lines. 
*/

public class CrossSection extends AtomicGeologicalObject implements MapPlaneLine, GeologicallyAttributed, RockCoded {

    /**
     * Starts as an empty MapLine rather than null, so getLength, getCoordinates and bounds work
     * before setMapLine is called; setMapLine replaces it whole.
     */
    private MapLine mapLine = new MapLine();
    /**
     * Null until the first addCorrelationLine and set back to null by removeAllCorrelationLines,
     * so null and empty both mean "no lines"; hasCorrelationLines covers both cases.
     */
    private List<CorrelationLine> correlationLines = null;
    /**
     * Null until the first addFaultStick and reset to null by removeAllFaultSticks;
     * hasFaultStickLines treats null and empty alike.
     */
    private List<FaultStick> faultStickLines = null;
    /**
     * Holds ordinary layers and the CSM layer together; getShapeLayers() filters the CSM layer
     * out, getAllShapeLayers() does not.
     */
    private List<ProfileShapeLayer> shapeLayers;
    private List<AnnotationCollection> annotationLayers;
    /**
     * Counts as usable only when hasValidProfile passes, i.e. it has at least one profile line
     * whose first line holds two or more vertices.
     */
    private Profile profile = null;
    /**
     * Created on the first setRockCode call and returned by getGeologicalAttribution; it is the
     * only place a rock code set on the section itself is kept.
     */
    private GeologicalAttribution geolAttrToBaseCutOff = null;
    /**
     * One profile per grid object, filled by loadModelProfiles; loading the same grid again
     * replaces its entry.
     */
    private HashMap<Grid2DDataObject, Profile> modelledProfiles = null;
    /**
     * The same instance is returned for the section's lifetime; it is never replaced.
     */
    private CrossSectionModificationInfo gom = new CrossSectionModificationInfo();
    /**
     * Keys are upper-cased rock codes; calculateCorrelatedExtents discards and rebuilds the whole
     * map.
     */
    private HashMap<String, CorrelatedExtent> correlatedExtentsMap = null;
    private List<WZCroplineArrowVertex> outSubCropMarkersList = null;
    private List<WZContourMarker> contourMarkers = null;
    /**
     * Created eagerly, so associateImage(VerticalRegisteredImage) and dissociateImage can use it
     * directly; the name-based associateImage methods still guard against null.
     */
    private List<VerticalRegisteredImage> associatedImages = new ArrayList<VerticalRegisteredImage>();
    /**
     * May be replaced wholesale, including with null, through setProjectedObjects.
     */
    private List<ProjectedObject> projectedObjects = null;
    /**
     * Maps a projected-object type to its buffer distance; a later put for the same type
     * overwrites the earlier value.
     */
    private Map<Integer, Integer> bufferDistances = null;


    public static final int BOREHOLES = 1;
    /**
     * A HashSet, so adding a transect equal to one already present leaves a single entry.
     */
    private Set<RasterTransect> rasterTransects = null;
    /**
     * Created eagerly, which lets hasRasterGrids call isEmpty without a null check.
     */
    private List<ProfileRaster> rasterGrids = new ArrayList<ProfileRaster>();
    
    // point/borehole layers that have been included in this cross section.
    // These layers don't represent the input borehole layers; the objects in each layer are
    // profiled and written out when this section is serialised.
    private List<ProfilePointValues> pointLayers = new ArrayList<ProfilePointValues>();
    
    //boolean indicating whether this cross-section is the whole of a site model's section (false) or if it
    //is just a subset (a datamanipulation active area; true)
    private boolean segment;
    
    //boolean indicating that the cutoff depth for this line should be variable
    private boolean isRelativeToElevationCutOff = false;

    /**
     * W bounds of the section when it is a segment; the constructor sets the start to 0 and the
     * end stays at the default 0 until setSegmentEndW is called.
     */
    private double segmentStartW;
    private double segmentEndW;
    
    /**
     * Stored and returned as set; this class does no calculation with it.
     */
    private double baseCutOff;

    /**
     * A TreeMap keyed by Double, so iteration runs in ascending key order; filled by
     * generateCSMMapShapeMarkers or setMapCSMShapeIntersections.
     */
    private TreeMap<Double, MapPlaneLine> mapCSMShapeIntersections = null;
    private CrossSectionMarkerCollection markers;
    /**
     * Only changed through setMarkersChanged; nothing in this class raises it when markers are
     * replaced.
     */
    private boolean markersChanged = false;

    /**
     * A new section is a full section, not a segment, with its segment start at W 0.
     */
    public CrossSection() {
    	segment = false;
    	
    	segmentStartW =0;
    }

    /**
     * Builds a fresh list with correlation lines first, then fault sticks, so callers can add to
     * it without touching the section's own lists; returns an empty list, never null, when there
     * are none.
     */
    public List<LineInSection> getAllGeologicalLinesInSection() {
        List<LineInSection> allLines = new ArrayList<LineInSection>();

        if (getCorrelationLines() != null) {
            allLines.addAll(getCorrelationLines());
        }

        if (getFaultStickLines() != null) {
            allLines.addAll(getFaultStickLines());
        }

        return allLines;

    }

    /**
     * Adds profile lines to the fresh list from getAllGeologicalLinesInSection only when
     * hasValidProfile passes, so a profile whose first line has fewer than two vertices
     * contributes nothing.
     */
    public List<LineInSection> getAllLineworkInSection() {
        List<LineInSection> allLines = getAllGeologicalLinesInSection();

        if (hasValidProfile()) {
            allLines.addAll(profile.getProfileLines());
        }
        return allLines;
    }


    /**
     * Each line is passed to CrossSectionUtils.forceLineLeftToRight before it is stored; unlike
     * addFaultStick, no parent section is set on it.
     */
    public void addCorrelationLine(CorrelationLine correlationLine) {
        if (correlationLines == null) {
            correlationLines = new ArrayList<CorrelationLine>();
        }

        CrossSectionUtils.forceLineLeftToRight(correlationLine);
        correlationLines.add(correlationLine);
    }

    /**
     * Snap partners are removed before the line leaves the list, while its vertices can still be
     * read; returns false when there are no lines or the line is not among them.
     */
    public boolean removeCorrelationLine(CorrelationLine correlationLine, boolean deleteRelatedSnaps) {
        if ((getCorrelationLines() != null) && getCorrelationLines().contains(correlationLine)) {
            if(deleteRelatedSnaps) {
                removeSnapObjects(correlationLine);
            }
            getCorrelationLines().remove(correlationLine);
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Searches every layer including the CSM layer, removes the shape from the first layer that
     * holds it and stops; returns false when there are no layers or no layer holds it.
     */
    public boolean removeShapeLine(ShapeLine sLine) {
        if(hasShapeLayers()) {
            for(ProfileShapeLayer psl : getAllShapeLayers()) {
                if(psl.getShapes().contains(sLine)){
                    psl.removeShape(sLine);
                    return true;
                }   
            }
        }
        
        return false;
    }
    
    /**
     * Only layers that report hasPrimitiveShapes are searched; the first layer holding the shape
     * loses it and the method returns true.
     */
    public boolean removePrimitiveShape(PrimitiveShape ps) {
        if(hasShapeLayers()) {
            for(ProfileShapeLayer psl : getAllShapeLayers()) {
                if(psl.hasPrimitiveShapes() && psl.getPrimitiveShapes().contains(ps)){
                    psl.removePrimitiveShape(ps);
                    return true;
                }   
            }
        }
        
        return false;
    }
    
    /**
     * Always clears related snaps, the same as calling the two-argument form with true.
     */
    public boolean removeFaultStick(FaultStick faultStick) {
        if (getFaultStickLines().contains(faultStick)) {
            removeSnapObjects(faultStick);
            getFaultStickLines().remove(faultStick);
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * With deleteRelatedSnaps false the stick is removed but partner vertices elsewhere stay
     * snapped.
     */
    public boolean removeFaultStick(FaultStick faultStick, boolean deleteRelatedSnaps) {
        if (getFaultStickLines().contains(faultStick)) {
            if(deleteRelatedSnaps){
                removeSnapObjects(faultStick);
            }
            getFaultStickLines().remove(faultStick);
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * For each snapped vertex of the given line, finds snapped vertices on other linework at
     * exactly the same W and Z and removes their snap, calling ObjectModifier.firstLineMod with
     * the owning line and this section before each removal; correlation lines, fault sticks and
     * valid profile lines are searched in that order.
     */
    private void removeSnapObjects(LineInSection line){
        for(WZVertex eachVertex:line.getVertices()) {
            
            // An unsnapped vertex has no partner to release, so it is skipped.
            if(!eachVertex.isSnapped()) {
                continue; 
            }
            
            if(hasCorrelationLines()) {
                for(CorrelationLine eachCorr:getCorrelationLines()) {
                    // Only correlation lines whose rock code equals the vertex's snapped object
                    // name are searched; this comparison is exact and case-sensitive.
                    if(!eachCorr.getRockCode().equals(eachVertex.getSnappedObjectName())) {
                        continue; 
                    }
                    
                    for(WZVertex snapVertex:eachCorr.getVertices()) {
                        // Exact double equality: a partner differing by any amount in W or Z is
                        // not released.
                        if(snapVertex.isSnapped() && (snapVertex.getW() == eachVertex.getW()) && (snapVertex.getZ() == eachVertex.getZ())) {
                            ObjectModifier.firstLineMod(eachCorr, this);
                            VertexSnapper.removeSnap(snapVertex);
                        }
                    }
                }
            }
            
            // Fault sticks are searched without any name filter.
            if(hasFaultStickLines()) {
                for(FaultStick stick:getFaultStickLines()) {
                    for(WZVertex snapVertex:stick.getVertices()) {
                        if(snapVertex.isSnapped() && (snapVertex.getW() == eachVertex.getW()) && (snapVertex.getZ() == eachVertex.getZ())) {
                            ObjectModifier.firstLineMod(stick, this);
                            VertexSnapper.removeSnap(snapVertex);
                        }
                    }
                }
            }
            
            // Profile lines are searched only when the profile passes hasValidProfile.
            if(hasValidProfile()) {
                for(ProfileLine pLine:getProfile().getProfileLines()) {
                    for(WZVertex profileVertex:pLine.getVertices()) {
                        if(profileVertex.isSnapped() && (profileVertex.getW() == eachVertex.getW()) && (profileVertex.getZ() == eachVertex.getZ())) {
                            ObjectModifier.firstLineMod(pLine, this);
                            VertexSnapper.removeSnap(profileVertex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Like removeSnapObjects but only releases partners on profile lines; startPos of -1.0 means
     * no limit, otherwise partners with W below startPos keep their snap, e.g. with startPos 250 a
     * partner at W 200 stays snapped and one at W 300 is released.
     */
    public void removeProfileSnapObjects(LineInSection line, double startPos){
        for(WZVertex eachVertex:line.getVertices()) {

            if(!eachVertex.isSnapped()) {
                continue;
            }
            
            if(hasValidProfile()) {
                for(ProfileLine pLine:getProfile().getProfileLines()) {
                    for(WZVertex profileVertex:pLine.getVertices()) {
                        if(profileVertex.isSnapped() && (profileVertex.getW() == eachVertex.getW()) && (profileVertex.getZ() == eachVertex.getZ())) {
                            if((startPos != -1.0) && (profileVertex.getW() < startPos)) {
                                continue;
                            }
                            ObjectModifier.firstLineMod(pLine, this);
                            VertexSnapper.removeSnap(profileVertex);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * For each snapped vertex of the line, finds the first partner at the same W and Z whose snap
     * object is a CorrelationLineSnapObject naming a different code (ignoring case), and rewrites
     * it to the line's rock code upper-cased; e.g. line "sst" turns a partner snapped to "MDST"
     * into "SST", but leaves one snapped to "SST" alone.
     */
    public void updateSnapObjectRockCodes(CorrelationLine line) {
        for(WZVertex eachVertex:line.getVertices()) {
            if(eachVertex.isSnapped()) {
                // Reset for each vertex, so at most one partner snap is updated per snapped
                // vertex.
                boolean matchFound = false;
                for(LineInSection eachLine:getAllLineworkInSection()) {
                    // Fault sticks and profile lines are always searched; correlation lines only
                    // when their rock code equals the vertex's snapped object name exactly.
                    if(!(eachLine instanceof CorrelationLine) || ((CorrelationLine)eachLine).getRockCode().equals(eachVertex.getSnappedObjectName()))  {
                        for(WZVertex snapVertex:eachLine.getVertices()) {
                            if(snapVertex.isSnapped() && (snapVertex.getW() == eachVertex.getW()) && (snapVertex.getZ() == eachVertex.getZ())) {
                                if((snapVertex.getSnappedObject() instanceof CorrelationLineSnapObject) && !snapVertex.getSnappedObjectName().equalsIgnoreCase(line.getRockCode())) {
                                    ((CorrelationLineSnapObject)snapVertex.getSnappedObject()).setRockCode(line.getRockCode().toUpperCase());
                                    matchFound = true;
                                    // Leaves the vertex loop after the first update; the check
                                    // below then leaves the line loop too.
                                    break;
                                }
                            }
                        }
                    }
                    
                    if(matchFound) {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Takes the first and last vertex of the line (the same vertex twice for a one-vertex line)
     * and, for every correlation line with a different rock code ignoring case, snaps each end to
     * any unsnapped vertex at exactly the same W and Z, each vertex snapped to the other line's
     * rock code; the line itself is skipped because its code matches.
     */
    public void detectObviousSnapsBetweenCorrelationLines(CorrelationLine line) {
        ArrayList<WZVertex> endVertices = new ArrayList<WZVertex>();
        // get(0) throws IndexOutOfBoundsException if the line has no vertices.
        endVertices.add(line.getVertices().get(0));
        endVertices.add(line.getVertices().get(line.getVertices().size() - 1));
        
        for(WZVertex endVertex:endVertices) {
            for(CorrelationLine cLine:getCorrelationLines()) {
                if(!cLine.getRockCode().equalsIgnoreCase(line.getRockCode())){
                    for(WZVertex snapCandidate:cLine.getVertices()) {
                        // Once an end vertex has snapped this test fails for every later
                        // candidate, so each end snaps at most once.
                        if(!snapCandidate.isSnapped() && !endVertex.isSnapped()) {
                            if((snapCandidate.getW() == endVertex.getW()) && (snapCandidate.getZ() == endVertex.getZ())) {
                                VertexSnapper.snapToCorrelationLine(endVertex, cLine.getRockCode());
                                VertexSnapper.snapToCorrelationLine(snapCandidate, line.getRockCode());
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Runs the tolerance search with each correlation line in turn as the source; the correlation
     * line list must not be null.
     */
    public void autoDetectAllSnapsBetweenCorrelationLines(double tolerance) {
        for(CorrelationLine cLine:getCorrelationLines()) {
            detectObviousSnapsBetweenCorrelationLinesWithTolerance(cLine, tolerance);
        }
    }
    
    /**
     * Same pairing as the exact version, but a candidate matches when its W and Z each differ from
     * the end by strictly less than tolerance, a square window rather than a radius, and the end
     * vertex is moved onto the candidate before both are snapped.
     */
    public void detectObviousSnapsBetweenCorrelationLinesWithTolerance(CorrelationLine line, double tolerance) {
        ArrayList<WZVertex> endVertices = new ArrayList<WZVertex>();
        endVertices.add(line.getVertices().get(0));
        endVertices.add(line.getVertices().get(line.getVertices().size() - 1));
        
        for(WZVertex endVertex:endVertices) {
            for(CorrelationLine cLine:getCorrelationLines()) {
                if(!cLine.getRockCode().equalsIgnoreCase(line.getRockCode())){
                    for(WZVertex snapCandidate:cLine.getVertices()) {
                        // Only the candidate must be unsnapped; the end vertex's own snap state is
                        // not tested, so a later candidate within tolerance of its new position
                        // moves and snaps it again.
                        if(!snapCandidate.isSnapped()) {
                            // With tolerance 0.5, an end at (100.0, -20.0) and a candidate at
                            // (100.3, -20.4) differ by 0.3 and 0.4, so they match; a candidate at
                            // (100.5, -20.0) differs by exactly 0.5 and does not.
                            if((Math.abs(snapCandidate.getW() - endVertex.getW()) < tolerance) && (Math.abs(snapCandidate.getZ() - endVertex.getZ()) < tolerance)) {
                                endVertex.setW(snapCandidate.getW());
                                endVertex.setZ(snapCandidate.getZ());
                                VertexSnapper.snapToCorrelationLine(endVertex, cLine.getRockCode());
                                VertexSnapper.snapToCorrelationLine(snapCandidate, line.getRockCode());
                            }
                        }
                    }
                }
            }
        }
    }

    public void setMapLine(MapLine mapLine) {
        this.mapLine = mapLine;
    }

    /**
     * removeProfile uses this with null, after which hasValidProfile is false.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public List<CorrelationLine> getCorrelationLines() {
        return correlationLines;
    }
    
    /**
     * Compares rock codes ignoring case; returns null both when there are no lines and when
     * nothing matches, never an empty list.
     */
    public List<CorrelationLine> getCorrelationLinesByName(String rockCode) {
        List<CorrelationLine> matches = null;
        if (hasCorrelationLines()) {
            for (CorrelationLine line : getCorrelationLines()) {
                if (line.getRockCode().equalsIgnoreCase(rockCode)) {
                    if (matches == null) {
                        matches = new ArrayList<CorrelationLine>();
                    }
                    matches.add(line);
                }
            }
            
            return matches;
        }
        
        return null; 
    }

    public MapLine getMapLine() {
        return mapLine;
    }

    public Profile getProfile() {
        return profile;
    }

    public boolean hasModelledProfiles() {
        if ((modelledProfiles != null) && (modelledProfiles.size() > 0)) {
            return true;
        }
        return false;
    }

    public HashMap<Grid2DDataObject, Profile> getModelledProfiles() {
        return modelledProfiles;
    }

    /**
     * Replaces the map-line vertex at the given index, so every W value after that vertex may
     * change.
     */
    public void setObjectAtMapPosition(PointXY p, int index) {
        getMapLine().replacePosition(p, index);
    }

    /**
     * Sets the stick's parent section to this one before storing it; unlike correlation lines, its
     * vertex order is not changed.
     */
    public void addFaultStick(FaultStick fStick) {
        if (faultStickLines == null) {
            faultStickLines = new ArrayList<FaultStick>();
        }
        fStick.setParentSection(this);
        faultStickLines.add(fStick);
        }

    public List<FaultStick> getFaultStickLines() {
        return faultStickLines;
    }

    @Override
    public CrossSectionModificationInfo getGeoObjectModifications() {
        return gom;
    }

    /**
     * Only the first profile line's vertex count is checked; later profile lines may be shorter.
     */
    public boolean hasValidProfile() {
        if ((getProfile() != null)
                && (getProfile().getProfileLines() != null)
                && (getProfile().getProfileLines().size() > 0)
                && (getProfile().getProfileLines().get(0).getVertices().size() > 1)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps rock codes in order of first appearance, treating "SST" and "sst" as different;
     * returns an empty list, never null, when there are no lines.
     */
    public ArrayList<String> getUniqueRockCodes() {
        ArrayList<String> listRockCodes = new ArrayList<String>();

        if ((getCorrelationLines() == null) || (getCorrelationLines().size() < 1)) {
            return listRockCodes;
        }

        //loop through this instances correlation lines and get the rock codes
        for (CorrelationLine cl : getCorrelationLines()) {
            if (!listRockCodes.contains(cl.getRockCode())) {
                listRockCodes.add(cl.getRockCode());
            }
        }

        return listRockCodes;

    }

    /**
     * Returns 0 when the map line has been set to null.
     */
    public double getLength() {
        if (getMapLine() == null) {
            return 0;
        }
        return getMapLine().getLength();
    }

    /**
     * Lists the map line, correlation lines and fault sticks; the profile, layers and images are
     * not included.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Section:\n");
        sb.append(super.toString() + "\n");
        sb.append("Map Line:\n");
        sb.append(mapLine.toString() + "\n");


        sb.append("Correlation Lines: \n");
        if (correlationLines != null) {
            for (CorrelationLine correlationLine : correlationLines) {
                sb.append(correlationLine.toString() + "\n");
            }
        }

        sb.append("Fault Stick Lines: \n");
        if (faultStickLines != null) {
            for (FaultStick faultStickLine : faultStickLines) {
                sb.append(faultStickLine.toString() + "\n");
            }
        }

        return sb.toString();
    }

    /**
     * Returns the map line's XY coordinates, not W–Z vertices of the section linework.
     */
    @Override
    public List<? extends PointXY> getVertices() {
        return getMapLine().getCoordinates();
    }

    public boolean hasCorrelationLines() {
        if ((getCorrelationLines() != null) && (getCorrelationLines().size() > 0)) {
            return true;
        }
        return false;
    }

    public boolean hasFaultStickLines() {
        if ((getFaultStickLines() != null) && (getFaultStickLines().size() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * calculate the correlated extents for each rock code
     * used by the correlation lines within this section.
     */
    public void calculateCorrelatedExtents() {
        // The map is reset to null first, so with no correlation lines it stays null and
        // getCorrelatedExtentMap returns null rather than an empty map.
        correlatedExtentsMap = null;

        List<String> listRockCodes = new ArrayList<String>();
        CorrelatedExtent ce;
        CorrelationLine cl;

        //get the rock codes for all correlation lines
        for (LineInSection eachLine : getAllGeologicalLinesInSection()) {
            if (eachLine instanceof CorrelationLine) {
                cl = (CorrelationLine) eachLine;

                // Codes are gathered by exact string but stored upper-cased, so "sst" and "SST"
                // are each computed and the later one overwrites the key "SST".
                if (!listRockCodes.contains(cl.getRockCode())) {
                    listRockCodes.add(cl.getRockCode());
                }

            }
        }

        for (String eachRC : listRockCodes) {
            // CrossSectionUtils receives this whole section and works out the extent from its
            // lines.
            ce = CrossSectionUtils.calculateCorrelationExtentsForRockCode(eachRC, this);

            if (correlatedExtentsMap == null) {
                correlatedExtentsMap = new HashMap<String, CorrelatedExtent>();
            }

            addCorrelatedExtentToMap(eachRC, ce);
            
        }
    }

    /**
     * calculate the correlation extents for one name/rock code
     * @param rockCode the rock code to calculate the extents for
     */
    public void calculateCorrelatedExtentsForRockCode(String rockCode) {
        CorrelatedExtent ce = null;

        // Recomputes only this code's entry; other entries stay as they were.
        ce = CrossSectionUtils.calculateCorrelationExtentsForRockCode(rockCode, this);

        if (correlatedExtentsMap == null) {
            correlatedExtentsMap = new HashMap<String, CorrelatedExtent>();
        }

        addCorrelatedExtentToMap(rockCode, ce);
    }

    /**
     * add an extent to the collection
     * @param rockCode the rock code, stored upper case
     * @param corrExt the extent to store
     */
    public void addCorrelatedExtentToMap(String rockCode, CorrelatedExtent corrExt) {
        if (correlatedExtentsMap == null) {
            correlatedExtentsMap = new HashMap<String, CorrelatedExtent>();
        }

        // The key is upper-cased but not trimmed, while getCorrelatedExtentForRockCode trims
        // before looking up.
        correlatedExtentsMap.put(rockCode.toUpperCase(), corrExt);
    }

    /**
     * @return the collection of correlated extents
     */
    public HashMap<String, CorrelatedExtent> getCorrelatedExtentMap() {
        return correlatedExtentsMap;
    }

    /**
     * get the correlated extent for one rock code
     * @param rockCode the rock code to look up
     * @return the extent, or null if there is none
     */
    public CorrelatedExtent getCorrelatedExtentForRockCode(String rockCode) {
        // A null, empty or all-space rock code returns null without touching the map.
        if ((correlatedExtentsMap == null) || (rockCode == null) || (rockCode.trim().length() <= 0)) {
            return null;
        }

        // Lookup ignores case and surrounding spaces, e.g. " sst " finds the entry stored under
        // "SST".
        return correlatedExtentsMap.get(rockCode.trim().toUpperCase());
    }

    public List<WZCroplineArrowVertex> getOutSubCropMarkersList() {
        return outSubCropMarkersList;
    }

    public void addItemToOutSubCropMarkersList(WZCroplineArrowVertex wzV) {
        if (outSubCropMarkersList == null) {
            outSubCropMarkersList = new ArrayList<WZCroplineArrowVertex>();
        }

        outSubCropMarkersList.add(wzV);
    }

    /**
     * Sets the list to null rather than emptying it; a list already obtained from
     * getOutSubCropMarkersList keeps its markers.
     */
    public void clearOutSubCropMarkersList() {
        outSubCropMarkersList = null;
    }

    /**
     * Like the other removeAll methods, this sets the field to null; the old list stays intact for
     * anyone who already holds it, and snaps on other lines are not touched.
     */
    public void removeAllCorrelationLines() {
        correlationLines = null;
    }
    
    public void removeAllShapeLayers() {
        shapeLayers = null;
    }
    
    public void removeAllAnnotationLayers() {
        annotationLayers = null;
    }

    public void removeAllFaultSticks() {
        faultStickLines = null;
    }

    /**
     * Places the new image with top-left at (0, 0) and bottom-right at (100, -100) and returns it
     * so the caller can reposition it.
     */
    public VerticalRegisteredImage associateImage(String name) {
        if (associatedImages == null) {
            associatedImages = new ArrayList<VerticalRegisteredImage>();
        }

        VerticalRegisteredImage vri = new VerticalRegisteredImage(name);
        vri.setTopLeft(0, 0);
        vri.setBottomRight(100, -100);
        associatedImages.add(vri);
        return vri;
    }

    /**
     * Same as the single-name form but with caller-given corners; the created image is not
     * returned.
     */
    public void associateImage(String name,
            double topLeftX, double topLeftY,
            double bottomRightX, double bottomRightY) {
        if (associatedImages == null) {
            associatedImages = new ArrayList<VerticalRegisteredImage>();
        }

        VerticalRegisteredImage vri = new VerticalRegisteredImage(name);
        vri.setTopLeft(topLeftX, topLeftY);
        vri.setBottomRight(bottomRightX, bottomRightY);

        associatedImages.add(vri);
    }

    /**
     * disassociate the associated image whose name matches the given image
     * @param image the image to match by name
     * @return the removed image, or null if none matched
     */
    public VerticalRegisteredImage disassociateImage(GenericImage image) {
        // Matches by name ignoring case and removes only the first match; returns null when
        // nothing matches or there are no images.
        if ((associatedImages == null) || (associatedImages.size() == 0)) {
            return null;
        }

        VerticalRegisteredImage chosenImage = null;

        for (VerticalRegisteredImage vi : associatedImages) {
            if (vi.getName().equalsIgnoreCase(image.getName())) {
                chosenImage = vi;
                break;
            }
        }

        if (chosenImage != null) {
            associatedImages.remove(chosenImage);
        }

        return chosenImage;
    }

    @Override
    public List<? extends PointXY> getCoordinates() {
        return mapLine.getCoordinates();
    }

    /**
     * True when any map-line vertex is a Borehole; checking stops at the first one found.
     */
    public boolean hasBoreholes() {
        for (PointXY xy : mapLine.getCoordinates()) {
            if (xy instanceof Borehole) {
                return true;
            }
        }

        return false;
    }

    public List<VerticalRegisteredImage> getAssociatedImages() {
        return associatedImages;
    }

    public boolean hasAssociatedImages() {
        if ((associatedImages != null) && (associatedImages.size() > 0)) {
            return true;
        }

        return false;
    }

    public void clearContourMarkers() {
        contourMarkers = null;
    }

    public void addContourMarker(WZContourMarker marker) {
        if (contourMarkers == null) {
            contourMarkers = new ArrayList<WZContourMarker>();
        }

        contourMarkers.add(marker);
    }

    public List<WZContourMarker> getContourMarkers() {
        return contourMarkers;
    }

    /**
     * Routes correlation lines and fault sticks to their add methods; null and any other type,
     * including shape lines, are ignored.
     */
    public void addLine(LineInSection line) {
        if(line == null) { 
            return; 
        }
        
        if (line instanceof CorrelationLine) {
            addCorrelationLine((CorrelationLine) line);
        }
        
        else if (line instanceof FaultStick) {
           addFaultStick((FaultStick) line);
        }
    }
    
    /**
     * Correlation lines and fault sticks are removed with their partner snaps released; shape
     * lines are removed from their layer without any snap handling; other types are ignored.
     */
    public void removeLine(LineInSection line) {
        if(line == null) { 
            return; 
        }
        
        if (line instanceof CorrelationLine) {
            removeCorrelationLine((CorrelationLine) line, true);
        }
        
        else if (line instanceof FaultStick) {
           removeFaultStick((FaultStick) line);
        }
        
        else if (line instanceof ShapeLine) {
            removeShapeLine((ShapeLine)line);
        }
    }

    public void removeProfile() {
        setProfile(null);
    }

    /**
     * Returns 0 when the map line is null, otherwise its vertex count.
     */
    public int getNumPositions() {
        if (getMapLine() == null) {
            return 0;
        }

        return getMapLine().getNumVertices();
    }

    public boolean isSegment() {
        return segment;
    }

    public void setSegment(boolean segment) {
        this.segment = segment;
    }

    public double getSegmentStartW() {
        return segmentStartW;
    }

    public void setSegmentStartW(double segmentStartW) {
        this.segmentStartW = segmentStartW;
    }

    public double getSegmentEndW() {
        return segmentEndW;
    }

    public void setSegmentEndW(double segmentEndW) {
        this.segmentEndW = segmentEndW;
    }
    
    @Override
    public ATOMICGEOLOGICALOBJECTTYPE getObjectType(){    	
    	return ATOMICGEOLOGICALOBJECTTYPE.SECTION;
    }

    public void loadModelProfiles(Grid2DDataObject gdo, int maxProfileNodes) {
        // gdo must not be null, because its name is read unconditionally below.
        if ((modelledProfiles != null) && (gdo != null)) {
            modelledProfiles.get(gdo);
        }

        System.out.println(new StringBuilder("Loading profile for ").append(gdo.getName()).toString());
        Profile mgProfile = new Profile();
        mgProfile.setProfileSource(gdo.getName());
        mgProfile.setProfileSource(gdo.toString());
        // The grid object builds the vertices from this section, limited by maxProfileNodes; they
        // become the single profile line of the new Profile.
        ArrayList<WZVertex> modvertices = gdo.getProfile(this, maxProfileNodes);

        ProfileLine modpLine = new ProfileLine(modvertices);
        mgProfile.addProfileLine(modpLine);
        if (modelledProfiles == null) {
            modelledProfiles = new HashMap<Grid2DDataObject, Profile>();
        }
        // Replaces any profile loaded earlier for the same grid object.
        modelledProfiles.put(gdo, mgProfile);
    }

    /**
     * Does nothing unless both names are non-null and correlation lines exist, so fault-stick
     * snaps are left alone in a section with sticks but no correlation lines.
     */
    public void changeRockCode(String oldName, String newName) {
        if ((oldName != null) && (newName != null) && hasCorrelationLines()) {
            if (hasCorrelationLines()) {
                for (CorrelationLine line : getCorrelationLines()) {
                    // A line whose code matches oldName (ignoring case) is renamed; its own
                    // vertices' snaps are not examined, only those of lines that were not renamed.
                    if (line.getRockCode().equalsIgnoreCase(oldName)) {
                        line.setRockCode(newName);
                    } else {
                        for (WZVertex vertex : line.getVertices()) {
                            // Snap objects are renamed only when they implement RockCoded and
                            // carry oldName ignoring case; null codes are skipped.
                            if (vertex.isSnapped() && (vertex.getSnappedObject() instanceof RockCoded)) {
                                RockCoded rockCodedSnap = (RockCoded) vertex.getSnappedObject();
                                if ((rockCodedSnap.getRockCode() != null) && rockCodedSnap.getRockCode().equalsIgnoreCase(oldName)) {
                                    rockCodedSnap.setRockCode(newName);
                                }
                            }
                        }
                    }
                }
            }

            // Fault-stick snaps are always examined, since sticks have no rock code of their own
            // to rename; profile lines are not visited.
            if (hasFaultStickLines()) {
                for (FaultStick stick : getFaultStickLines()) {
                    for (WZVertex vertex : stick.getVertices()) {
                        if (vertex.isSnapped() && (vertex.getSnappedObject() instanceof RockCoded)) {
                            RockCoded rockCodedSnap = (RockCoded) vertex.getSnappedObject();
                            if ((rockCodedSnap.getRockCode() != null) && rockCodedSnap.getRockCode().equalsIgnoreCase(oldName)) {
                                rockCodedSnap.setRockCode(newName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for W outside 0..length inclusive; for example, on a 500-long line W 600 gives
     * null and W 500 is converted.
     */
    public PointXY getXY(double w) {
        
//        check w is within the mapline length range
        if((w < 0) || (w > getLength())) {
            return null;
        }
        
//        convert to xy coords
        LinkedHashMap<PointXY, Double> mMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
        // Builds the point-to-W map from the map line and interpolates the requested W along it;
        // the same map comes back from getWPositions.
        mMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(this.getMapLine());
        
        return CoordinateConverter.convertMToMaplineXYCoords(w, mMapLineCoordinates);
    }
    
    public boolean hasGeologicalLinework() {
        if (hasCorrelationLines() || hasFaultStickLines()) {
            return true;
        }

        return false;
    }
    
    /**
     * Derived from snap references on every call; nothing is cached.
     */
    public List<CorrelationLine> getImpliedUnconformityLines() {
        return CrossSectionUtils.buildUnconformitiesFromSnapReferences(this);
    }

    /**
     * Always returns null, even after setRockCode; a code set on the section is read through
     * getGeologicalAttribution().getRockCode().
     */
    @Override
    public String getRockCode() {
        return null;
    }

    @Override
    public void setRockCode(String rockCode) {
        // A null or blank code is stored as the literal "NULL".
        if (rockCode == null || rockCode.trim().length() < 1) {
            rockCode = "NULL";
        }
        if (getGeologicalAttribution() == null) {
            geolAttrToBaseCutOff = new GeologicalAttribution();
        }
        getGeologicalAttribution().setRockCode(rockCode);
    }

    @Override
    public GeologicalAttribution getGeologicalAttribution() {
        return this.geolAttrToBaseCutOff;
    }

    public double getBaseCutOff() {
    	return baseCutOff;
    }

	public void setBaseCutOff(double baseCutOff) {
		this.baseCutOff = baseCutOff;
	}

	public boolean isRelativeToElevationCutOff() {
	   return isRelativeToElevationCutOff;
	}
	
	public void setRelativeToElevationCutOff(boolean isRelativeToElevation) {
	    this.isRelativeToElevationCutOff = isRelativeToElevation;
	}

    @Override
    public String getObjectTypeHandle() {
        return "CrossSection";
    }

    /**
     * Null is ignored; the set is created on the first real add.
     */
    public void addRasterTransect(RasterTransect rt) {
        if (rt == null) {
            return;
        }

        if (rasterTransects == null) {
            rasterTransects = new HashSet<RasterTransect>();
        }
        rasterTransects.add(rt);
    }

    public void removeRasterTransect(RasterTransect rt) {
        // Null is ignored.
        if (rt == null) {
            return;
        }

        rasterTransects.remove(rt);
    }

    public boolean hasRasterTransects() {
        if ((rasterTransects != null) && (!rasterTransects.isEmpty())) {
            return true;
        }
        return false;
    }

    public Set<RasterTransect> getRasterTransects() {
        return rasterTransects;
    }

    /**
     * A TreeSet, so codes come back sorted and exact duplicates collapse; returns null when there
     * are no lines, unlike getUniqueRockCodes which returns an empty list.
     */
    public Set<String> getCorrelatedUnits() {
        if (hasCorrelationLines()) {
            Set<String> units = new TreeSet<String>();
            for (CorrelationLine line : getCorrelationLines()) {
                units.add(line.getRockCode());
            }
            return units;
        }
        return null;
    }

    public List<ProjectedObject> getProjectedObjects() {
        return projectedObjects;
    }

    public void setProjectedObjects(List<ProjectedObject> projectedObjects) {
        this.projectedObjects = projectedObjects;
    }
    
    /**
     * Null is ignored, so the list never gains null entries through this method.
     */
    public void addProjectedObject(ProjectedObject po) {
        if(po != null){
            if ((projectedObjects == null)) {
                projectedObjects = new ArrayList<ProjectedObject>();
            }
            projectedObjects.add(po);
        }
    }

    public Map<Integer, Integer> getBufferDistances() {
        return bufferDistances;
    }

    /**
     * Returns null both when no distances exist and when this type has none.
     */
    public Integer getBufferDistanceByType(Integer projectedObjectType) {
        if(getBufferDistances() == null) {
            return null;
        }
        
        return getBufferDistances().get(projectedObjectType);
    }
    
    public void addBufferDistances(int objType, int buffDistance) {
        if (bufferDistances == null) {
            bufferDistances = new HashMap<Integer, Integer>();
        }
        bufferDistances.put(objType, buffDistance);
    }
    
    /**
     * Replaces any earlier intersection result with CrossSectionUtils's result for the given
     * shapes.
     */
    public void generateCSMMapShapeMarkers(List<MapShape> shapes){
        mapCSMShapeIntersections = CrossSectionUtils.detectMapLineIntersects(this, shapes);
    }
    
    public TreeMap<Double, MapPlaneLine> getMapCSMShapeIntersections(){
        return mapCSMShapeIntersections;
    }
    
    public void setMapCSMShapeIntersections(TreeMap<Double, MapPlaneLine> map) {
        mapCSMShapeIntersections = map;
    }
    
    /**
     * Excludes the CSM layer.
     */
    public List<ProfileShapeLayer> getShapeLayers() {
        return getShapeLayers(false);
    }
    
    /**
     * Always returns a fresh list, empty rather than null when there are no layers.
     */
    public List<ProfileShapeLayer> getShapeLayers(boolean includeCSM) {
        List<ProfileShapeLayer> layers = new ArrayList<ProfileShapeLayer>();
        if (shapeLayers == null) {
            return layers;
        }

        for (ProfileShapeLayer psl : shapeLayers) {
            if (!includeCSM && psl.isCSMLayer()) {
                continue;
            }

            layers.add(psl);
        }

        return layers;
    }

    /**
     * Returns the existing CSM layer if there is one; otherwise, when the site from CSMManager has
     * at least one phase, creates a layer named "CSM Layer", marks it as CSM and appends it so
     * later calls find it; with no phases nothing is created and null is returned.
     */
    public ProfileShapeLayer getCSMLayer() {
        if (shapeLayers != null) {
            for (ProfileShapeLayer psl : shapeLayers) {
                if (psl.isCSMLayer()) {
                    return psl;
                }
            }
        }

        if ((CSMManager.getSite().getPhases() != null) && (CSMManager.getSite().getPhases().size() > 0)) {
            ProfileShapeLayer csmLayer = ProfileShapeLayer.newInstance("CSM Layer");
            csmLayer.setAsCSMLayer(true);

            if (shapeLayers == null) {
                shapeLayers = new ArrayList<ProfileShapeLayer>();
            }

            shapeLayers.add(csmLayer);

            return csmLayer;
        }

        return null;
    }

    /**
     * The stored list itself: may be null and includes the CSM layer.
     */
    public List<ProfileShapeLayer> getAllShapeLayers() {
        return shapeLayers;
    }

    /**
     * Matches names ignoring case and returns the first match, which may be the CSM layer.
     */
    public ProfileShapeLayer getShapeLayer(String layerName) {
        if ((getAllShapeLayers() != null) && (getAllShapeLayers().size() > 0)) {
            for (ProfileShapeLayer psl : getAllShapeLayers()) {
                if (psl.getName().equalsIgnoreCase(layerName)) {
                    return psl;
                }
            }
        }

        return null;
    }

    public boolean hasShapeLayers() {
        if ((shapeLayers != null) && (shapeLayers.size() > 0)) {
            return true;
        }

        return false;
    }

    /**
     * Names are not checked for duplicates; if two layers share a name, getShapeLayer finds the
     * earlier one.
     */
    public ProfileShapeLayer addShapeLayer(String layerName) {
        ProfileShapeLayer psl = ProfileShapeLayer.newInstance(layerName);

        if (shapeLayers == null) {
            shapeLayers = new ArrayList<ProfileShapeLayer>();
        }

        shapeLayers.add(psl);
        return psl;
    }

    public void addExistingShapeLayer(ProfileShapeLayer layer) {
        if (shapeLayers == null) {
            shapeLayers = new ArrayList<ProfileShapeLayer>();
        }
        shapeLayers.add(layer);
    }

    public boolean isValidShapeLayer(ProfileShapeLayer psl) {
        if (getAllShapeLayers().contains(psl)) {
            return true;
        }

        return false;
    }

    /**
     * Offers the non-CSM shape layers, plus (when includePhases is true and the site has phases)
     * each phase that has both a CSM and model components, in a combo box; OK returns the chosen
     * entry, the middle button asks for a name and creates a new layer, Cancel or closing returns
     * null.
     */
    public FlexibleAttribution selectShapeLayer(Container parentWindow, boolean includePhases) {
        int numValidPhases = 0;
        if (CSMManager.getSite().hasPhases() && includePhases) {
            System.out.println("has phases and include phases");
            for (Phase p : CSMManager.getSite().getPhases()) {
                if (p.hasCSM() && p.hasModelComponents()) {
                    numValidPhases++;
                }
            }
        }

        // Array size is valid phases plus shape layers, e.g. 2 shape layers and 1 valid phase give
        // 3 slots: layers at 0 and 1, the phase at 2.
        int numExistingLayers = numValidPhases;
        if (getShapeLayers() != null) {
            numExistingLayers += getShapeLayers().size();
        }
        FlexibleAttribution[] existingLayers = new FlexibleAttribution[numExistingLayers];
        int index = 0;
        if (getShapeLayers() != null) {

            for (int i = 0; i < getShapeLayers().size(); i++) {
                existingLayers[i] = getShapeLayers().get(i);
                // Leaves index just past the last shape layer, where phases start; with no shape
                // layers it stays 0.
                index = i + 1;
            }
        }

        // Uses the same phase test as the counting loop, so the number of phases placed matches
        // the slots reserved for them.
        if (CSMManager.getSite().hasPhases() && includePhases) {
            for (Phase p : CSMManager.getSite().getPhases()) {
                if (p.hasCSM() && p.hasModelComponents()) {
                    existingLayers[index] = p;
                    index++;
                }
            }
        }

        JComboBox<FlexibleAttribution> layers = new JComboBox<FlexibleAttribution>(existingLayers);
        Object[] options = {"OK",
            "Create New Shape Layer",
            "Cancel"
        };

        int action = JOptionPane.showOptionDialog(parentWindow,
                layers,
                "Select a Value",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);

        // With custom options the dialog returns the chosen option's index: 0 for "OK" (equal to
        // OK_OPTION), 2 for "Cancel" (equal to CANCEL_OPTION) and -1 when closed (CLOSED_OPTION).
        if ((action == JOptionPane.CANCEL_OPTION) || (action == JOptionPane.CLOSED_OPTION)) {
            return null;
        } else if (action == JOptionPane.OK_OPTION) {
            if (layers.getSelectedItem() instanceof MapShapeLayer) {
                return (MapShapeLayer) layers.getSelectedItem();
            } else {
                return (Phase) layers.getSelectedItem();
            }
        } else {
            // Reached for index 1, "Create New Shape Layer"; a null or blank name creates nothing
            // and returns null.
            String name = JOptionPane.showInputDialog(
                    parentWindow, "New Layer Name", "Enter Name", JOptionPane.QUESTION_MESSAGE);

            if (name != null && name.trim().length() > 0) {
                return addShapeLayer(name);
            }
        }

        return null;
    }
    
    public boolean hasAnnotationLayers() {
        if ((annotationLayers != null) && (annotationLayers.size() > 0)) {
            return true;
        }

        return false;
    }
    
    public List<AnnotationCollection> getAnnotationLayers() {
        return annotationLayers;
    }
    
    /**
     * New layers are created with the type string "PROFILE_LAYER"; names are not checked for
     * duplicates.
     */
    public AnnotationCollection addAnnotationLayer(String layerName) {
        AnnotationCollection ac = AnnotationCollection.newInstance(layerName, "PROFILE_LAYER");
        
        if (annotationLayers == null) {
            annotationLayers = new ArrayList<AnnotationCollection>();
        }
        
        annotationLayers.add(ac);
        
        return ac;
    }
    
    public void addExistingAnnotationLayer(AnnotationCollection ac) {
        if (annotationLayers == null) {
            annotationLayers = new ArrayList<AnnotationCollection>();
        }
        
        annotationLayers.add(ac);
    }

    /**
     * Adds the given image object directly, without the name handling of the other associateImage
     * forms.
     */
    public void associateImage(VerticalRegisteredImage vri) {
        if(vri != null) {
            associatedImages.add(vri);
        }
    }

    /**
     * Removes this object by list equality, unlike disassociateImage which matches by name.
     */
    public void dissociateImage(VerticalRegisteredImage vri) {
        if(vri != null) {
            associatedImages.remove(vri);
        }
    }
    
    public CrossSectionMarkerCollection getMarkerCollection() {
        return markers;
    }
    
    public void setMarkerCollection(CrossSectionMarkerCollection markers){
        this.markers = markers;
    }
    
    public boolean haveMarkersChanged() {
        return markersChanged;
    }
    
    public void setMarkersChanged(boolean markersChanged){
        this.markersChanged = markersChanged;
    }
    

    public boolean hasRasterGrids() {
        return !this.getRasterGrids().isEmpty();
    }

    public List<ProfileRaster> getRasterGrids() {
        return rasterGrids;
    }
    
    public void addRaster(ProfileRaster currentRaster) {
        this.rasterGrids.add(currentRaster);
    }

    public void addPointLayer(ProfilePointValues layer){
        this.pointLayers.add(layer);
    }
    public List<ProfilePointValues> getPointLayers(){
        return this.pointLayers;
    }
    /**
     * The list is created eagerly, so no null check is needed.
     */
    public boolean hasPointLayers(){
        if(this.getPointLayers().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * The same point-to-W map that getXY builds, keyed in map-line order because it is a
     * LinkedHashMap.
     */
    public LinkedHashMap<PointXY,Double> getWPositions(){
        LinkedHashMap<PointXY,Double> mMapLineCoordinates = new LinkedHashMap<PointXY,Double>();
        mMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(this.getMapLine());
        return mMapLineCoordinates;
    } 

    /**
     * Searches shape layers, including the CSM layer, before annotation layers and returns the
     * first exact UUID match, or null.
     */
    public ProfileLayerable getLayer(String uuid) {
        if (hasShapeLayers()) {
            for (ProfileShapeLayer psl : shapeLayers) {
                if (psl.getUUID().equals(uuid)) {
                    return psl;
                }
            }
        }
        if(hasAnnotationLayers()){
            for(AnnotationCollection ac:annotationLayers){
                if(ac.getUUID().equals(uuid)){
                    return ac;
                }
            }
        }
        return null;

    }
    
    public boolean hasProjectedObjects(){
        if (getProjectedObjects() != null && getProjectedObjects().size() > 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns {minX, maxX, minY, maxY} over the map-line vertices, with each coordinate passed
     * through float; e.g. vertices (10, 5) and (30, -2) give {10, 30, -2, 5}; with no vertices the
     * minimums stay at Float.MAX_VALUE and the maximums at -Float.MAX_VALUE.
     */
    public double[] getBounds() {
        MapLine ml = getMapLine();
        
        float maxX = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        
        for(PointXY xy:ml.getCoordinates()){
            maxX = Math.max(maxX, (float)xy.getX());
            minX = Math.min(minX, (float)xy.getX());
            maxY = Math.max(maxY, (float)xy.getY());
            minY = Math.min(minY, (float)xy.getY());
        }
        
        return new double[]{minX, maxX, minY, maxY};
    }
    
    /**
     * Covers correlation lines, fault sticks and valid profile lines, but not shape or annotation
     * layers; returns {minZ, maxZ}, or {Float.MAX_VALUE, -Float.MAX_VALUE} when there are no
     * vertices.
     */
    public float[] getMinMaxZ(){
        float maxZ = -Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE;

        if(getAllLineworkInSection() != null) {
            for(LineInSection eachLine:getAllLineworkInSection()){
                for(WZVertex eachWZ:eachLine.getVertices()){
                    maxZ = Math.max((float)eachWZ.getZ(), maxZ);
                    minZ = Math.min((float)eachWZ.getZ(), minZ);
                }
            }
        }

        return new float[] {minZ, maxZ};
    }
}
