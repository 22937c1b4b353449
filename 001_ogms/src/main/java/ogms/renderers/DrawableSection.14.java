package ogms.renderers;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import ogms.api.image.VerticalRegisteredImage;
import ogms.context.SessionWorkspace;
import ogms.intersections.IntersectingSection;
import ogms.uicomponents.SectionWindow;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.geom.TriangleUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Holds the in memory cross section used for rendering and interaction with the
 * cross sectional graphics panel, together with the active line, node, borehole
 * and image, the profiles and the polygon generator of the section.
 */
public class DrawableSection implements ClockWatcher {
    /**
     * The currently selected vertical registered image.
     */
    private VerticalRegisteredImage activeImage = null;
    /**
     * True if the active image is being dragged around the cross sectional canvas.
     */
    private boolean imageDragging = false;
    /**
     * True if the active image is being resized.
     */
    private boolean imageResizing = false;
    /**
     * The section instance to be drawn.
     */
    private CrossSection cs = null;
    /**
     * The section map line coordinates mapped to their distance in metres along the line.
     */
    private LinkedHashMap<PointXY, Double> mMapLineCoordinates = null;
    /**
     * Top left corner of the section canvas.
     */
    private Point2D.Double sectionTopLeftXY = null;
    /**
     * Bottom right corner of the section canvas.
     */
    private Point2D.Double sectionBotRightXY = null;
    /**
     * The currently selected line of the section.
     */
    private LineInSection activeLine = null;
    /**
     * The current active node/vertex.
     */
    private WZVertex activeNode = null;
    /**
     * The current active borehole.
     */
    private Borehole activeBorehole = null;
    /**
     * The {@link SectionWindow} instance drawn to.
     */
    private SectionWindow sectionWindow = null;
    /**
     * The instance of the polygon generation class.
     */
    private SectionPolygonGenerator polygonGenerator = null;
    /**
     * True if the section has been edited and requires a polygon calculation update.
     */
    private boolean sectionChanged = true;
    /**
     * The tolerance (in pixels) used when testing for snapping.
     */
    private int pixelTolerance = 4;
    /**
     * The other sections of the session intersecting this one.
     */
    private ArrayList<IntersectingSection> intersectingSectionsList = null;
    /**
     * True if gathering a profile
     */
    private boolean loadingProfile = false;
    
    /**
     * One profile per mesh, keyed by the mesh instance.
     */
    private HashMap<TriangleMesh, Profile> meshProfiles = new HashMap<TriangleMesh, Profile>();
    
    private boolean meaningfulEdit;
    
    private boolean iSLoaded = true;

    /**
     * Tests the segment between the active node's position before the move and its
     * adjacent node against every segment of the other correlation lines, the fault
     * stick lines and the profile lines of the section.
     * @param activeNodeB4Move The node before it was moved.
     * @return The List of lines crossed by the segment, or null if there are none.
     * @see Line2D#intersectsLine(double, double, double, double)
     */
    private List<LineInSection> crossesOtherLine(WZVertex activeNodeB4Move) {
        // Needs a non-null activeLine and activeNode, and activeNode must have an adjacent node.
        // The segment runs from the node's position before the move to that neighbour.
        Line2D.Double activeLineSection = new Line2D.Double(new Point2D.Double(activeNodeB4Move.getW(), activeNodeB4Move.getZ()), new Point2D.Double(activeLine.getAdjacentNode(activeNode).getW(), activeLine.getAdjacentNode(activeNode).getZ()));
        // Stays null unless some line is crossed, so callers must check for null rather than for
        // an empty list.
        List<LineInSection> intersectingLines = null;
        if (cs.getCorrelationLines() != null) {
            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                //Skip the active line itself
                if (eachCorr.equals(activeLine)) {
                    continue;
                }
                for (int i = 1; i < eachCorr.getVertices().size(); i++) {
                    WZVertex eachWZ = (WZVertex) eachCorr.getVertices().get(i);
                    WZVertex previousWZ = (WZVertex) eachCorr.getVertices().get(i - 1);
                    //Build a line section given the start and end point
                    Line2D.Double l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()), new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));
                    if (activeLineSection.intersectsLine(l2)) {
                        if (intersectingLines == null) {
                            intersectingLines = new ArrayList<LineInSection>();
                        }
                        //This line processing has completed.
                        intersectingLines.add(eachCorr);
                        // Stop at the first crossing segment, so each line is added at most once.
                        break;
                    }
                }
            }
        }

        if (cs.getFaultStickLines() != null) {
            for (FaultStick eachFT : cs.getFaultStickLines()) {
                new Point2D.Double(-1, -1);
                for (int i = 1; i < eachFT.getVertices().size(); i++) {
                    WZVertex eachWZ = (WZVertex) eachFT.getVertices().get(i);
                    WZVertex previousWZ = (WZVertex) eachFT.getVertices().get(i - 1);
                    //Build a line section given the start and end point
                    Line2D.Double l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()), new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));
                    if (activeLineSection.intersectsLine(l2)) {
                        if (intersectingLines == null) {
                            intersectingLines = new ArrayList<LineInSection>();
                        }
                        //This line processing has completed.
                        intersectingLines.add(eachFT);
                        break;
                    }
                }
            }
        }
        //Finally check profile lines
        if (cs.hasValidProfile()) {
            for (ProfileLine eachPL : cs.getProfile().getProfileLines()) {
                new Point2D.Double(-1, -1);
                for (int i = 1; i < eachPL.getVertices().size(); i++) {
                    WZVertex eachWZ = (WZVertex) eachPL.getVertices().get(i);
                    WZVertex previousWZ = (WZVertex) eachPL.getVertices().get(i - 1);
                    //Build a line section given the start and end point
                    Line2D.Double l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()), new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));
                    if (activeLineSection.intersectsLine(l2)) {
                        if (intersectingLines == null) {
                            intersectingLines = new ArrayList<LineInSection>();
                        }
                        //This line processing has completed.
                        intersectingLines.add(eachPL);
                        break;
                    }
                }
            }
            return intersectingLines;
        } else {
            return intersectingLines;
        }
    }

    /**
     * Checks the distance between the first and last node of the given line. If the
     * two are within the snap tolerance of each other given the current scaling,
     * the last node is moved onto the first.
     * @param line The line to check for self-snapping.
     * @return True if the first and last vertices of the line are closed.
     */
    private boolean checkForSelfSnap(LineInSection line) {
        WZVertex firstVertex = (WZVertex) line.getVertices().get(0);
        WZVertex lastVertex = (WZVertex) line.getVertices().get(line.getVertices().size() - 1);

        // Converts the pixel tolerance into separate W and Z tolerances for the current scaling.
        // Both deltas must be strictly below their own tolerance.
        double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance);

        double deltaW = Math.abs(firstVertex.getW() - lastVertex.getW());
        double deltaZ = Math.abs(firstVertex.getZ() - lastVertex.getZ());

        if ((deltaW < wzTolerance[0]) && (deltaZ < wzTolerance[1])) {
            // Moves the last vertex exactly onto the first, so the closed line has coincident ends
            // rather than nearly coincident ones.
            lastVertex.setW(firstVertex.getW());
            lastVertex.setZ(firstVertex.getZ());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls {@link #checkProfileSnapping(uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection, uk.ac.draviren.squirrel.api.geometry.WZVertex)}
     * for each vertex of each correlation line and fault stick line. Removes any
     * line in the section with only a single vertex.
     */
    private void checkProfileSnappingOnLoad() {
        if (this.cs.getCorrelationLines() != null) {
            Iterator<CorrelationLine> correlationLineIterator = this.cs.getCorrelationLines().iterator();
            CorrelationLine corrLine = null;
            while (correlationLineIterator.hasNext()) {
                corrLine = correlationLineIterator.next();
                // Only lines with exactly one vertex are removed, through the iterator so the list
                // can change while it is walked. Empty lines pass on to the loop, which does
                // nothing for them.
                if (corrLine.getVertices().size() == 1) {
                    correlationLineIterator.remove();
                    continue;
                }
                for (WZVertex eachCorrVertex : corrLine.getVertices()) {
                    checkProfileSnapping(corrLine, eachCorrVertex);
                }
            }
        }

        if (this.cs.getFaultStickLines() != null) {
            Iterator<FaultStick> stickLineIterator = this.cs.getFaultStickLines().iterator();
            FaultStick stickLine = null;
            while (stickLineIterator.hasNext()) {
                stickLine = stickLineIterator.next();
                if (stickLine.getVertices().size() == 1) {
                    stickLineIterator.remove();
                    continue;
                }
                for (WZVertex eachStickVertex : stickLine.getVertices()) {
                    checkProfileSnapping(stickLine, eachStickVertex);
                }
            }
        }
    }

    /**
     * If the given vertex is snapped to the profile ("Profile_snap") and the profile
     * has no vertex at the same W,Z position, a new snapped vertex is inserted into
     * the profile line before the first profile vertex further along W.
     * 
     * @param line The line the vertex belongs to.
     * @param eachCorrVertex The vertex requiring profile snapping.
     */
    private void checkProfileSnapping(LineInSection line, WZVertex eachCorrVertex) {
        // A snapped vertex must have a non-null snapped object name, since equals is called on it.
        if (eachCorrVertex.isSnapped() && eachCorrVertex.getSnappedObjectName().equals("Profile_snap")) {
            boolean profileNodeFound = false;
            ProfileLine snappedToProfileLine = null;
            int profileIndex = 0;
            for (ProfileLine pLine : this.cs.getProfile().getProfileLines()) {
                profileIndex = 0;
                for (WZVertex eachProfileVertex : pLine.getVertices()) {
                    //Check to see if we have a node on the profile at the same point as the node on the line
                    if ((eachProfileVertex.getW() == eachCorrVertex.getW()) && (eachProfileVertex.getZ() == eachCorrVertex.getZ())) {
                        profileNodeFound = true;
                        snappedToProfileLine = pLine;
                        break;
                    } else if (eachProfileVertex.getW() > eachCorrVertex.getW()) {
                        snappedToProfileLine = pLine;
                        break;
                    } else {
                        profileIndex++;
                    }
                }
            }
            if (!profileNodeFound) {
                WZVertex newProfileVertex = new WZVertex(eachCorrVertex.getW(), eachCorrVertex.getZ());
                if (line instanceof CorrelationLine) {
                    // The new profile vertex is snapped back to the line type it came from: a
                    // correlation line by rock code, otherwise a fault.
                    VertexSnapper.snapToCorrelationLine(newProfileVertex, ((CorrelationLine) line).getRockCode());
                } else {
                    VertexSnapper.snapToFault(newProfileVertex);
                }
                // Inserting at profileIndex keeps the profile ordered by W. For example, with
                // profile W values 0, 50 and 100, a vertex at W 70 goes in at index 2.
                snappedToProfileLine.addVertex(newProfileVertex, profileIndex);
            }
        }
    }

    /**
     * Builds the list of other cross sections of the session this section
     * intersects with. Every segment of this section's map line is tested for
     * intersection with every segment of the map line of each other section.
     * For every intersection found a new instance of
     * {@link IntersectingSection} is created.
     * 
     * @see IntersectingSection
     */
    public void createIntersectingSectionsList() {
        // The list is rebuilt from scratch on each call, so sections removed from the session drop
        // out. Every segment pair is tested, so one pair of sections can yield several entries.
        this.intersectingSectionsList = new ArrayList<IntersectingSection>();
        for (int i = 1; i < this.cs.getMapLine().getCoordinates().size(); i++) {
            // Below is the segment of the current section, in X,Y Map coords
            Point2D.Double p1 = new Point2D.Double(this.cs.getMapLine().getCoordinates().get(i - 1).getX(), this.cs.getMapLine().getCoordinates().get(i - 1).getY());
            Point2D.Double p2 = new Point2D.Double(this.cs.getMapLine().getCoordinates().get(i).getX(), this.cs.getMapLine().getCoordinates().get(i).getY());
            // Get a line2D block out of the current section segment
            Line2D.Double l1 = new Line2D.Double(p1, p2);
            // Iterate over all sections (from session)
            for (CrossSection eachCS : SessionWorkspace.getCrossSections()) {
                if (eachCS == this.cs) {
                    continue; // skip over this section
                }
                LinkedHashMap<PointXY, Double> mIntSectionMapLineCoordinates = new LinkedHashMap<PointXY, Double>();
                mIntSectionMapLineCoordinates = CoordinateConverter.convertMaplineCoordsToM(eachCS.getMapLine());
                // Iterate over segments in mapline of intersecting section cs
                for (int k = 1; k < eachCS.getMapLine().getCoordinates().size(); k++) {
                    // Below is the intersecting section x, y coords
                    Point2D.Double p3 = new Point2D.Double(eachCS.getMapLine().getCoordinates().get(k - 1).getX(), eachCS.getMapLine().getCoordinates().get(k - 1).getY());
                    Point2D.Double p4 = new Point2D.Double(eachCS.getMapLine().getCoordinates().get(k).getX(), eachCS.getMapLine().getCoordinates().get(k).getY());
                    // Get a line2D block out of the intersecting section segment
                    Line2D.Double l2 = new Line2D.Double(p3, p4);

                    /*
                     * Test to see if the line segment from 'this' section intersects with
                     * the line segment on the other section, and get the intersection point in X/Y coords.
                     */
                    Point2D.Double result = new Point2D.Double(-1, -1);
                    if (l1.intersectsLine(l2)) {
                        PointLineUtils.lineLineIntersect2D(l1, l2, result);
                        // Only intersection points with a positive X are accepted. Result starts
                        // at (-1, -1), so a crossing that lineLineIntersect2D leaves unset, or one
                        // at X of zero or less, is dropped.
                        if (result.x > 0) {
                            // p1 is the first point of the current section segment, get the
                            // m val at that point from the map line m coordinates
                            double wPosPrev = 0d;
                            // Finds the distance along this map line at p1 by exact coordinate
                            // match. If no key matches, the distance stays 0; if several match,
                            // the last one wins.
                            for (PointXY eachPoint : mMapLineCoordinates.keySet()) {
                                if ((eachPoint.getX() == p1.x) && (eachPoint.getY() == p1.y)) {
                                    wPosPrev = mMapLineCoordinates.get(eachPoint);
                                }
                            }
                            // intersect_in_m is wPosPrev + distance from p1 to the intersection point result(x,y) then return the x,y equiv of that in the current section space
                            double wPos = wPosPrev + Math.sqrt(Math.pow(result.getX() - p1.getX(), 2) + (Math.pow(result.getY() - p1.getY(), 2)));
                            PointXY pxy = CoordinateConverter.convertMToMaplineXYCoords(wPos, this.mMapLineCoordinates);
                            /*
                             * Do the same to get the w distance (distance along that section map line)
                             * of the intersecting point of the intersecting section.
                             */
                            double wIntPosPrev = 0;
                            for (PointXY eachIntPoint : mIntSectionMapLineCoordinates.keySet()) {
                                if ((eachIntPoint.getX() == p3.x) && (eachIntPoint.getY() == p3.y)) {
                                    wIntPosPrev = mIntSectionMapLineCoordinates.get(eachIntPoint);
                                }
                            }
                            // The same measure, taken along the other section's map line from p3.
                            // Each section therefore gets its own W position for the shared point.
                            double wIntPos = wIntPosPrev + Math.sqrt(Math.pow(result.getX() - p3.getX(), 2) + (Math.pow(result.getY() - p3.getY(), 2)));
                            IntersectingSection is = new IntersectingSection(eachCS, wPos, wIntPos, pxy.getX(), pxy.getY());
                            is.createIntersectingCorrelationLines(wPos, wIntPos);
                            intersectingSectionsList.add(is);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes each correlation line and fault stick vertex that has the same
     * W,Z coordinates as the previous vertex of its line.
     */
    private void findAndEradicateDuplicateNodes() {
        if (this.cs.getCorrelationLines() != null) {
            for (CorrelationLine cl : this.cs.getCorrelationLines()) {
                WZVertex prevNode = null;
                List<WZVertex> removeList = new ArrayList<WZVertex>();
                // Each vertex is compared with its predecessor, so a run such as A, A, A leaves a
                // single A. Removal is deferred so the vertex list is not changed while it is
                // iterated.
                for (WZVertex currNode : cl.getVertices()) {
                    if (prevNode != null) {
                        if ((currNode.getW() == prevNode.getW()) && (currNode.getZ() == prevNode.getZ())) {
                            removeList.add(currNode);
                        }
                    }
                    prevNode = currNode;
                }
                if (removeList.size() > 0) {
                    for (WZVertex eachRemoveVertex : removeList) {
                        cl.removeVertex(eachRemoveVertex);
                    }
                }
            }
        }

        if (this.cs.getFaultStickLines() != null) {
            for (FaultStick ft : this.cs.getFaultStickLines()) {
                WZVertex prevNode = null;
                List<WZVertex> removeList = new ArrayList<WZVertex>();
                for (WZVertex currNode : ft.getVertices()) {
                    if (prevNode != null) {
                        if ((currNode.getW() == prevNode.getW()) && (currNode.getZ() == prevNode.getZ())) {
                            removeList.add(currNode);
                        }
                    }
                    prevNode = currNode;
                }
                if (removeList.size() > 0) {
                    for (WZVertex eachRemoveVertex : removeList) {
                        ft.removeVertex(eachRemoveVertex);
                    }
                }
            }
        }
    }

    /**
     * Returns the top left corner of the section canvas.
     * @return A 2D point object indicating the top left corner of the graphics panel
     * @see DrawableSection#sectionTopLeftXY
     */
    public Point2D.Double getSectionTopLeftXY() {
        return sectionTopLeftXY;
    }

    /**
     * As above {@link #getSectionTopLeftXY() }
     * @return A 2D point object indicating the bottom right corner of the graphics panel
     * @see DrawableSection#sectionBotRightXY
     */
    public Point2D.Double getSectionBotRightXY() {
        return sectionBotRightXY;
    }

    /**
     * Returns the active line.
     * @return The active line.
     */
    public LineInSection getActiveLine() {
        return activeLine;
    }

    /**
     * Sets the active line.
     * @param newActiveLine The line to set as active.
     */
    public void setActiveLine(LineInSection newActiveLine) {
        this.activeLine = newActiveLine;
    }

    /**
     * Returns the current active node.
     * @return The active node.
     */
    public WZVertex getActiveNode() {
        return activeNode;
    }

    /**
     * Sets the active cross-sectional node.
     * @param newActiveNode The new cross-sectional active node.
     */
    public void setActiveNode(WZVertex newActiveNode) {
        this.activeNode = newActiveNode;
    }

    /**
     * Returns the current active borehole.
     * @return The active borehole.
     */
    public Borehole getActiveBorehole() {
        return activeBorehole;
    }

    /**
     * Sets the active borehole, refreshing the graphics when an active borehole is cleared.
     * @param bh The new active borehole, or null.
     */
    public void setActiveBorehole(Borehole bh) {
        // Graphics are refreshed only when an existing borehole is cleared to null, and before the
        // field changes. Setting one borehole over another does not refresh.
        if (activeBorehole != null && bh == null) {
            if (sectionWindow != null) {
                sectionWindow.getGraphicsPanel().refreshGraphics(false);
            }
        }
        activeBorehole = bh;
    }

    private void setMMax() {
        // The M extent is the full map-line length of the section.
        sectionWindow.getScope().setMMax(cs.getMapLine().getLength());
    }


    /**
     * Updates the section polygons. If the section window does not show polygons,
     * a new polygon generator for the section is created and nothing else is done.
     * Otherwise the M extent is updated and, if a polygon generator exists, it is
     * pointed at the live {@link #cs} where needed and its polygons are recreated.
     * 
     * @see DrawableSection#polygonGenerator
     */
    public void updatePolygons() {
        System.out.println("updatePolygons()");
        // With polygons hidden, the generator is replaced but createPolygons is not called here.
        if (!sectionWindow.isShowPolygons()) {
            polygonGenerator = new SectionPolygonGenerator(cs);
            return;
        }
        // The M extent is updated before polygons are created.
        setMMax();
        if (polygonGenerator != null) {
            // Compared by identity, so the generator is re-pointed whenever cs is replaced by
            // another instance.
            if (polygonGenerator.getCs() != cs) {
                polygonGenerator.setCs(cs);
            }
            polygonGenerator.createPolygons();
        }
    }

    /**
     * Flags the section as changed.
     */
    public void setSectionChanged() {
        this.sectionChanged = true;
    }

    /**
     * If the section has no profile and a capping model is set in the session, the
     * profile is sampled from the capping model in a background thread.
     * If no capping model is set, the user is offered a profile at a fixed elevation.
     */
    public void setProfile() {
        if ((this.cs.getProfile() == null) && (SessionWorkspace.getModelCap() != null)) {
            try {
                // Sampling runs off the Swing event thread. The catch below only covers creating
                // and starting the thread, not exceptions thrown inside run.
                Thread loaderThread = new Thread() {

                    @Override
                    public void run() {
                        // loadingProfile is true only while the terrain is being sampled and the
                        // profile set on cs.
                        loadingProfile = true;
                        Profile p = new Profile();
                        p.setProfileSource(SessionWorkspace.getModelCap().toString());
                        int numVertices = SessionWorkspace.getMaxProfileNodes();
                        if (SessionWorkspace.isProfileFullRes()) {
                            System.out.println("Getting terrain profile at full resolution...");
                            // At full resolution there is one node per grid cell along the
                            // section, e.g. 5000 m / 50 m cells = 100 nodes.
                            numVertices = (int) (cs.getLength() / SessionWorkspace.getModelCap().getCellsize());
                        }
                        System.out.println("Sampling terrain with max nodes of " + numVertices);
                        ArrayList<WZVertex> vertices = SessionWorkspace.getModelCap().getProfile(cs, numVertices);
                        ProfileLine pLine = new ProfileLine(vertices);
                        p.addProfileLine(pLine);
                        cs.setProfile(p);
                        loadingProfile = false;
                        // Polygon and graphics updates go back onto the event thread, since Swing
                        // components are updated there.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                updatePolygons();
                                if (sectionWindow.getGraphicsPanel() != null) {
                                    sectionWindow.getGraphicsPanel().refreshGraphics(false);
                                }
                            }
                        });
                    }
                };
                loaderThread.start();
            } catch (Exception ex) {
                System.out.println("Problem loading terrain profile");
                ex.printStackTrace();
            }
        } else if (this.cs.getProfile() == null) {
            int theSelection = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "Cannot generate cross-section capping layer as no\n" + "capping layer grid is set in the session.\n\n" + "Would you like to generate a cap at a fixed\n" + "elevation instead?\n\n" + "(The line will be editable within the cross-section).", "No Capping Layer Detected", JOptionPane.YES_NO_OPTION);
            if (theSelection == JOptionPane.YES_OPTION) {
                String elevation = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Absolute Elevation (metres)", "Elevation", JOptionPane.QUESTION_MESSAGE);
                if (elevation != null) {
                    double elevationD = 0;
                    try {
                        // A non-numeric entry leaves the elevation at 0 and still builds the
                        // profile. Cancelling the dialog returns null and builds nothing.
                        elevationD = Double.parseDouble(elevation);
                    } catch (Exception e) {
                        System.out.println("Elevation not a number");
                    }
                    // A fixed elevation cap uses 10 evenly spaced vertices.
                    setFixedElevationProfile(elevationD, 10);
                }
            }
        }
    }

    /**
     * Creates a profile line of length of the active section with a capping layer at the input
     * elevation.
     * @param elevation The elevation of the profile.
     * @param numVertices The number of evenly spaced vertices of the profile line.
     */
    public void setFixedElevationProfile(double elevation, int numVertices) {
        Profile p = new Profile();
        p.setProfileSource("Digitized");
        // The profile is attached to cs before its line is added, and the line is filled before
        // polygons are regenerated.
        this.cs.setProfile(p);
        ProfileLine fixedLine = new ProfileLine();
        // The interior vertices start one increment along. For example, a length of 900 m with 10
        // vertices puts vertices at 0, 100, ..., 900.
        double currPos = this.cs.getLength() / (numVertices - 1);
        double increment = this.cs.getLength() / (numVertices - 1);
        WZVertex firstVertex = new WZVertex(0, elevation);
        fixedLine.addVertex(firstVertex);
        for (int i = 1; i < (numVertices - 1); i++) {
            WZVertex syntheticVertex = new WZVertex(currPos, elevation);
            fixedLine.addVertex(syntheticVertex);
            currPos += increment;
        }
        // The last vertex is placed at the exact section length rather than at the accumulated
        // currPos. The first and last vertices are always added, so the line has at least two.
        WZVertex lastVertex = new WZVertex(this.cs.getLength(), elevation);
        fixedLine.addVertex(lastVertex);
        p.addProfileLine(fixedLine);
        if (this.sectionWindow != null) {
            if (this.sectionWindow.getGraphicsPanel() != null) {
                // The undo entry is stacked only when a window and graphics panel exist, and
                // always before updatePolygons.
                sectionWindow.getGraphicsPanel().stackUndoable("Profile Change");
            }
        }
        updatePolygons();
    }

    /**
     * Builds a profile with a vertex at each map-line point, using the collar
     * height where the point is a borehole that has one, otherwise zero.
     */
    public void generateProfileFromBoreholeTops() {
        Profile p = new Profile();
        p.setProfileSource("Digitized");
        this.cs.setProfile(p);
        ProfileLine fixedLine = new ProfileLine();
        // The map keeps insertion order, so profile vertices come out in map-line order with their
        // distance in metres as W.
        for (PointXY pxy : this.mMapLineCoordinates.keySet()) {
            double wPos = mMapLineCoordinates.get(pxy);
            double zValue = 0d;
            // Only map-line points that are Borehole instances with a collar height get a non-zero
            // Z.
            if (pxy instanceof Borehole) {
                Borehole bh = ((Borehole) pxy);
                if (bh.hasCollarHeight()) {
                    zValue = bh.getCollarHeight();
                }
            }
            fixedLine.addVertex(new WZVertex(wPos, zValue));
        }
        p.addProfileLine(fixedLine);
        // Unlike setFixedElevationProfile, this needs sectionWindow and its graphics panel to be
        // non-null.
        sectionWindow.getGraphicsPanel().stackUndoable("Profile Change");
        updatePolygons();
    }

    /**
     * Rebuilds the mesh profiles of the section for each mesh loaded in the session.
     *
     * @see #loadSingleMeshProfile(TriangleMesh)
     */
    public void loadMeshProfiles() {
        System.out.println("loadMeshProfiles()");
        // Cleared first, so meshes no longer loaded in the session lose their profiles.
        this.meshProfiles.clear();
        if (SessionWorkspace.getLoadedMeshes() != null) {
            if (SessionWorkspace.getLoadedMeshes().size() > 0) {
                for (TriangleMesh tMesh : SessionWorkspace.getLoadedMeshes()) {
                    loadSingleMeshProfile(tMesh);
                }
                return;
            }
        }
    }

    /**
     * Loads a mesh profile and stores the returned Profile instance into the {@link DrawableSection#meshProfiles}
     * hash map if it has any profile lines.
     * 
     * @param theMesh The triangle mesh to use to create the profile
     */
    public void loadSingleMeshProfile(TriangleMesh theMesh) {
        System.out.println("Building profile through mesh " + theMesh.getName());
        // The shared TriangleUtils.TMP_Intersects collection is emptied before each mesh, so
        // entries from an earlier mesh are not carried into this one.
        TriangleUtils.TMP_Intersects.clear();
        Profile p = TriangleUtils.getProfileMZ(theMesh, this.cs.getMapLine().getCoordinates());
        // Meshes that give a null profile or no profile lines have no entry in meshProfiles.
        if (p != null && p.getProfileLines().size() > 0) {
            this.meshProfiles.put(theMesh, p);
        }
    }


    public void setMeaningfulEdit(boolean b) {
        this.meaningfulEdit = b;
    }

    public boolean isMeaningfulEdit() {
        return meaningfulEdit;
    }
    
    public void clearActiveImage() {
    	// The drag and resize flags are reset together with the image, so neither stays set
    	// without an active image.
    	this.activeImage = null;
    	this.imageDragging = false;
        this.imageResizing = false;
    }
    
    public VerticalRegisteredImage getActiveImage() {
    	return activeImage;
    }
    
    public boolean isImageDragging() {
    	return imageDragging;
    }
    
    public boolean isImageResizing() {
    	return imageResizing;
    }

	public SectionPolygonGenerator getPolygonEngine() {
		return polygonGenerator;
	}
	
	public boolean isiSLoaded() {
		return iSLoaded;
	}
}
