package ogms.renderers;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ogms.api.image.VerticalRegisteredImage;
import ogms.intersections.IntersectingSection;
import ogms.intersections.IntersectingSectionLine;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProjectedObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.ProfileGeologyLayer;
import uk.ac.draviren.squirrel.api.session.TerrainProfileLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Hit-testing state for one cross section drawn in a SectionWindow. It maps mouse pixels to the
 * image, line, node, borehole or crossing section under the cursor, and keeps the resulting active
 * selections.
 */
public class DrawableSection implements ClockWatcher {
    private VerticalRegisteredImage activeImage = null;
    /* These are used in the image-moving translations */
    private boolean imageDragging = false;
    /**
     * After a corner hit in findActiveImage, exactly one of these flags is true.
     */
    private boolean imageResizing = false;

    /* The actual cross section to draw */
    private CrossSection cs = null;
    /* Map to store the 'width' position for each item on the page. The 'width' position is the distance along the line */
    private LinkedHashMap<PointXY, Double> mMapLineCoordinates = null;

    private LineInSection activeLine = null;
    /**
     * The vertex of activeLine under the mouse, or null. It is set only by findActiveLineNode.
     */
    private WZVertex activeNode = null;

    private SectionWindow sectionWindow = null;

    private ArrayList<IntersectingSection> intersectingSectionsList = null;

    /**
     * Starts a move or a resize of the active registered image when the press falls within 10
     * pixels, on both axes, of one of its corners. The top-left corner is tested first, so on an
     * image small enough for both corners to be in range, moving wins. If no corner is hit,
     * activeImage and both flags keep their previous values.
     */
    public void findActiveImage(int mx, int my) {
        // Does this section have any images attached to it, and is an image layer active?
        if (cs.getAssociatedImages() != null && sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() instanceof VerticalRegisteredImage) {
            // For each of the images...
            for (VerticalRegisteredImage vri : cs.getAssociatedImages()) {
                // Only the registered image that is the active layer is considered
                if (vri.isRegistered() && sectionWindow.getActiveLayer() != null && vri == sectionWindow.getActiveLayer().getLayer()) {
                    // Work out the suitable pixel location of this image
                    Point2D.Double screenTopLeft = PanelCoordinateTranslation.translatePanelWZToXY(vri.getTopLeft(), sectionWindow.getScaling(), sectionWindow.getScope());

                    // Is the click near the top-left corner of the image?
                    int deltaX1 = Math.abs((int) screenTopLeft.getX() - mx);
                    // The casts truncate the screen position before subtracting, so the 10-pixel
                    // box can be off by up to one pixel.
                    int deltaY1 = Math.abs((int) screenTopLeft.getY() - my);
                    // If so, it's considered to be a known move operation for this image
                    if (deltaX1 < 10 && deltaY1 < 10) {
                        // Mouse was pressed relatively near the top-left corner.
                        activeImage = vri;
                        // Set the move and resize flags appropriately
                        imageDragging = true;
                        imageResizing = false;
                        return;
                    }

                    // Check the bottom-right corner for this image
                    Point2D.Double screenBottomRight = PanelCoordinateTranslation.translatePanelWZToXY(vri.getBottomRight(), sectionWindow.getScaling(), sectionWindow.getScope());

                    // Is the click near the bottom-right corner of the image?
                    int deltaX2 = Math.abs((int) screenBottomRight.getX() - mx);
                    int deltaY2 = Math.abs((int) screenBottomRight.getY() - my);
                    // If so, it's considered to be a known resize operation for this image
                    if (deltaX2 < 10 && deltaY2 < 10) {
                        // Mouse was pressed relatively near the bottom-right corner.
                        activeImage = vri;
                        // Set the move and resize flags appropriately
                        imageDragging = false;
                        imageResizing = true;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Takes the mouse position and returns the line (if any) that is being 'hovered' over.
     *
     * @param mousePositionX - X position on screen, currently uses pixels
     * @param mousePositionY - Y position on screen,
     * @return lineInSection - the line found under the mouse.
     */
    public LineInSection findWhichLine(int mousePositionX, int mousePositionY) {
        // Nothing can be selected without an active layer, and each layer type only exposes its
        // own kind of line.
        if (sectionWindow.getActiveLayer() != null && sectionWindow.getActiveLayer().getLayer() != null) {
            // Transform mousePosition into Point2D.Double so we can use it in the
            //  checkIfLineSegmentWithinToleranceDistance() function
            Point2D.Double mousePoint = new Point2D.Double(mousePositionX, mousePositionY);

            // Check if the mouse is being hovered over a correlation line
            if (sectionWindow.getActiveLayer().getLayer() instanceof ProfileGeologyLayer) {
                // Correlation lines are tested before faults, so where both lie within tolerance
                // the correlation line is returned.
                if (cs.getCorrelationLines() != null && cs.getCorrelationLines().size() > 0) {
                    for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                        if (checkIfLineSegmentWithinToleranceDistance(mousePoint, eachCorr))
                            return eachCorr;
                    }
                }

                // Check if the mouse is being hovered over a fault
                if (cs.getFaultStickLines() != null && cs.getFaultStickLines().size() > 0) {
                    for (FaultStick eachFT : cs.getFaultStickLines()) {
                        if (checkIfLineSegmentWithinToleranceDistance(mousePoint, eachFT))
                            return eachFT;
                    }
                }
            }
            // Check if the mouse is being hovered over a shape line
            if ((sectionWindow.getActiveLayer().getLayer() instanceof Phase || sectionWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer) &&
                    cs.hasShapeLayers()) {
                for (ProfileShapeLayer psl : cs.getAllShapeLayers()) {
                    if (psl.hasShapes()) {
                        for (ShapeLine sLine : psl.getShapes()) {

                            if (checkIfLineSegmentWithinToleranceDistance(mousePoint, sLine)) {
                                // Layer type 8: phase layer
                                if (sectionWindow.getActiveLayer().getType().intValue() == 8) {
                                    // For a phase layer the hit counts only if the shape belongs
                                    // to that phase among the CSM layer's shapes. Otherwise the
                                    // search goes on through the remaining shapes.
                                    ProfileShapeLayer shapeBucket = cs.getCSMLayer();
                                    Phase p = (Phase) sectionWindow.getActiveLayer().getLayer();
                                    List<ShapeLine> phaseShapes = CSMManager.getShapeLinesByPhase(p, shapeBucket.getShapes());
                                    if (phaseShapes != null && phaseShapes.contains(sLine)) return sLine;
                                // Layer type 7: shape layer
                                } else if (sectionWindow.getActiveLayer().getType().intValue() == 7 && sectionWindow.getActiveLayer().getLayer() == psl)
                                    return sLine;
                            }
                        }
                    }
                }
            }

            if (sectionWindow.getActiveLayer().getLayer() instanceof TerrainProfileLayer) {
                // Check if the mouse is being hovered over the profile line itself
                if (cs.hasValidProfile()) {
                    for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
                        if (checkIfLineSegmentWithinToleranceDistance(mousePoint, pLine))
                            return pLine;
                    }
                }
            }
            // Also reached when the active layer is of a type that none of the tests above handle.
            return null;
        } else
            return null;
    }

    /**
     * Takes the mouse position and returns the rock bands intersecting dot (if any) that is being 'hovered' over.
     *
     * @param mousePositionX - X position on screen, currently uses pixels
     * @param mousePositionY - Y position on screen,
     * @return the fault label or rock code of the dot found under the mouse.
     */
    public String findCrossingSectionDot(int mousePositionX, int mousePositionY) {
        // intersectingSectionsList must be set before this is called, since the loop does not
        // allow for null.
        for (IntersectingSection eachIS : intersectingSectionsList) {

            for (IntersectingSectionLine eachISL : eachIS.getIntersectingLines()) {
                Point2D.Double screenPoint = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(
                        eachIS.getWPos(), eachISL.getZ()), sectionWindow.getScaling(), sectionWindow.getScope());
                // Check to see if the click was within a certain tolerance when compared to the location of the real point
                double deltaX = Math.abs(screenPoint.getX() - mousePositionX);
                double deltaY = Math.abs(screenPoint.getY() - mousePositionY);
                // The dot tolerance is a fixed 4 pixels on each axis, separate from
                // pixelTolerance. A dot that is neither a fault stick nor a correlation line is
                // passed over and the search continues.
                if (deltaX < 4 && deltaY < 4) {
                    String val = "";
                    if (eachISL.isFaultStick()) return "FAULT - " + eachISL.getIntersectingFaultStick().getName();
                    else if (eachISL.isCorrelationLine())
                        return eachISL.getIntersectingCorrelationLine().getRockCode();
                }
            }
        }

        return null;
    }

    /**
     * Takes the mouse position and returns the section (if any) that is being 'hovered' over.
     *
     * @param mousePositionX - X position on screen, currently uses pixels
     * @param mousePositionY - Y position on screen,
     * @return the crossing section found under the mouse.
     */
    public CrossSection findCrossingSection(int mousePositionX, int mousePositionY) {
        for (IntersectingSection eachIS : intersectingSectionsList) {

            // A Z of 0 only serves the translation; the screen y is never used.
            Point2D.Double screenPoint = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(
                    eachIS.getWPos(), 0),
                    sectionWindow.getScaling(), sectionWindow.getScope());
            // Check to see if the click was within a certain tolerance when compared to the intersection point
            double deltaX = Math.abs(screenPoint.getX() - mousePositionX);
            // Only the horizontal distance is compared, so the mouse may be at any height along
            // the intersection. The first section in list order within 5 pixels wins.
            if (deltaX < 5) return eachIS.getCrossSection();
        }
        return null;
    }

    private Map<Borehole, DrawableBorehole> drawableBoreholes;
    private Map<ProjectedObject, DrawableBorehole> drawableProjectedBoreholes;

    /**
     * Takes the mouse position and returns the borehole (if any) that is being 'hovered' over.
     *
     * @param mousePositionX - X position on screen, currently uses pixels
     * @param mousePositionY - Y position on screen,
     * @return the borehole found under the mouse.
     */
    public Borehole findBoreholePosition(int mousePositionX, int mousePositionY) {
        // Check if user clicked on a Borehole
        for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
            if (eachCoord instanceof Borehole) {
                Borehole bh = (Borehole) eachCoord;
                // Distance along the section line for this borehole, used as its W position.
                double wPos = mMapLineCoordinates.get(eachCoord);
                Point2D.Double screenPoint = PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(
                        wPos, bh.getStartHeight()),
                        sectionWindow.getScaling(), sectionWindow.getScope());
                // Get the DrawableBorehole for this Borehole.
                DrawableBorehole db = drawableBoreholes.get(bh);
                // Get the position of the top-left corner of the log
                double topLeftX = db.findLogTopLeftXPosition(screenPoint.getX());
                // Now check if we have clicked it
                if (topLeftX <= mousePositionX && topLeftX + db.getBoreholeWidthPixel() >= mousePositionX)
                    return bh;
            }
        }
        return null;
    }

    public Borehole findBorehole(int mousePositionX, int mousePositionY) {
        // Check if user clicked on a Borehole
        for (PointXY eachCoord : mMapLineCoordinates.keySet()) {
            if (eachCoord instanceof Borehole) {
                Borehole bh = (Borehole) eachCoord;
                double wPos = mMapLineCoordinates.get(eachCoord);
                PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(
                        wPos, bh.getStartHeight()),
                        sectionWindow.getScaling(), sectionWindow.getScope());
                // Get the DrawableBorehole for this Borehole.
                DrawableBorehole db = drawableBoreholes.get(bh);
                // Unlike findBoreholePosition, this hit test uses the derrick rectangle in screen
                // pixels, and it skips boreholes that have no drawable or no rectangle.
                if (db != null && db.getDerrickRectangle() != null && db.getDerrickRectangle().contains(mousePositionX, mousePositionY))
                    return bh;
            }
        }
        return null;
    }

    public Borehole findProjectedBorehole(int mousePositionX, int mousePositionY) {
        // Check if user clicked on a Borehole
        if (drawableProjectedBoreholes != null) {
            for (ProjectedObject po : drawableProjectedBoreholes.keySet()) {
                DrawableBorehole db = drawableProjectedBoreholes.get(po);
                // Only projected objects that wrap a Borehole are returned; a hit on any other
                // kind is skipped.
                if (db != null && db.getDerrickRectangle() != null && db.getDerrickRectangle().contains(mousePositionX, mousePositionY))
                    if (po.getProjectedObject() instanceof Borehole)
                        return (Borehole) po.getProjectedObject();
            }
        }
        return null;
    }

    /**
     * Set as a side effect of checkIfLineSegmentWithinToleranceDistance. It holds the last segment
     * hit, left end first, or null after a miss.
     */
    private Line2D.Double closestLineSegmentToMouseClick = null;

    /**
     * Shared by the line hit tests and the node hit test, so changing it changes both.
     */
    private int pixelTolerance = 4;

    /**
     * Checks to see whether the given mouse position is under the specified line in terms of pixel position on screen.
     *
     * @param mousePoint - pointwise location of mouse
     * @param line       - the line to test
     * @return Boolean - true if within tolerance distance of the line, or false if not.
     */
    private boolean checkIfLineSegmentWithinToleranceDistance(Point2D.Double mousePoint, LineInSection line) {
        // Cleared on every call so that a miss never leaves the segment from an earlier hit
        // behind. A line with fewer than two vertices has no segments and always yields false.
        closestLineSegmentToMouseClick = null;

        // Loop through all the line segments of the section line
        for (int i = 1; i < line.getVertices().size(); i++) {
            // Assign each point individually
            WZVertex wzP1 = line.getVertices().get(i - 1);
            Point2D.Double p1 = PanelCoordinateTranslation.translatePanelWZToXY(wzP1, sectionWindow.getScaling(), sectionWindow.getScope());
            WZVertex wzP2 = line.getVertices().get(i);
            // Both ends are now in screen pixels. The test below accepts the mouse only if its x
            // lies within the segment's x span, widened by pixelTolerance on each side, whichever
            // end is leftmost. For ends at x=100 and x=50, mouse x from 46 to 104 passes.
            Point2D.Double p2 = PanelCoordinateTranslation.translatePanelWZToXY(wzP2, sectionWindow.getScaling(), sectionWindow.getScope());
            // Only go ahead with test point if it lies within the X-range of the line segment

            if ((p1.x <= p2.x && !(mousePoint.x < p1.x - pixelTolerance) && !(mousePoint.x > p2.x + pixelTolerance)) ||
                    (p1.x > p2.x && !(mousePoint.x < p2.x - pixelTolerance) && !(mousePoint.x > p1.x + pixelTolerance))) {
                double distToLine;
                // Calculate the distance from the mouse click position to this line
                if (p1.x <= p2.x)
                    distToLine = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(p1, p2, mousePoint);
                else
                    distToLine = PointLineUtils.shortestDistanceBetweenPointAndLineSegment(p2, p1, mousePoint);

                // The first segment in vertex order that is close enough wins, not the nearest
                // one. The stored segment always has its left end first.
                if (distToLine <= this.pixelTolerance && distToLine > 0) {
                    if (p1.x <= p2.x)
                        closestLineSegmentToMouseClick = new Line2D.Double(p1, p2);
                    else
                        closestLineSegmentToMouseClick = new Line2D.Double(p2, p1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each vertex of the line, find the one that coincides with the mouse click with the given
     * tolerances for W and Z. If one is found, set the active_node to that point. The points coincide
     * if the difference between the W and the X positions, as well as the difference between the Z
     * and the Y positions are both less than the tolerances for W and Z respectively.
     * <p/>
     * The active node is used to highlight the correct point on the screen.
     */
    public void findActiveLineNode(int mousePositionX, int mousePositionY) {
        // If no active line has been set, we go no further
        if (activeLine == null) return;

        // Get the tolerances that apply to the X and Y directions
        double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(this.pixelTolerance);

        // How close is the mouse to a node point?
        WZVertex eachWZ;
        double deltaW, deltaZ;
        // Transform the click position into WZ coordinates using the current scaling factors
        Point2D.Double wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(mousePositionX, mousePositionY, sectionWindow.getScaling(), sectionWindow.getScope());

        // Counter for the index of the node
        int i = 0;

        for (Iterator iterator = getActiveLine().getVertices().iterator(); iterator.hasNext(); i++) {
            eachWZ = (WZVertex) iterator.next();

            // Test to see if the drag-point is within tolerance distances for the W and the Z
            // Calculate the distance between this junction and the mouse click
            deltaW = Math.abs(eachWZ.getW() - wzPos.getX());
            deltaZ = Math.abs(eachWZ.getZ() - wzPos.getY());

            // The tolerances are in W and Z units, derived from pixelTolerance by the current
            // scaling. Both differences must be strictly below them, and the first vertex in list
            // order that passes is taken.
            if (deltaW < wzTolerance[0] && deltaZ < wzTolerance[1]) {

                // Remember the node under the mouse
                this.activeNode = eachWZ;
                return;
            }
        }
        // No vertex matched, so any node kept from an earlier call is cleared.
        this.activeNode = null;
    }

}
