package ogms.renderers;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.simplify.DouglasPeuckerLineSimplifier;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.MapContext;
import ogms.uicomponents.translate.MapScaling;
import ogms.uicomponents.translate.MapScope;
import ogms.uicomponents.translate.PanelCoordinateTranslation;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.CroplineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.MappedFaultCoord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.SideAttribute;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * A subclass of MapObject for handling Cropline objects. This class should act
 * as a wrapper to the original object, adding methods for manipulation and
 * drawing whilst allowing the currency of the original Cropline passed in to
 * remain intact
 */
@SuppressWarnings("serial")
public class DrawableCropline extends MapObject {

    /**
     * Edits through this wrapper change this cropline directly.
     */
    private Cropline cl;
    private BasicStroke originalLine;
    private BasicStroke normalLine;
    private BasicStroke longDottedLine;
    private BasicStroke shortDottedLine;
    private BasicStroke veryShortDottedLine;
    private MapScope scope;
    private MapScaling scaling;
    private boolean active = false;
    private PointXY activeNode = null;
    /**
     * Used for inserting cropline points; this records the closest line segment
     * between two points *
     */
    private Line2D.Double closestLineSegmentToMouseClick = null;
    private List<CroplineCoord> simplifiedCoords = null;
    private boolean useSimpleLine = false;
    private MapContext context;
    /**
     * The tolerance of a mouse click
     */
    private static int pixelTolerance = 4;

    public DrawableCropline(Cropline cl, MapScope scope, MapScaling scaling,
            MapContext context) {
        originalLine = new BasicStroke(1.0f);
        normalLine = new BasicStroke(2.0f);
        // Category 1: 8-pixel dashes with 10-pixel gaps.
        longDottedLine = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_MITER, 10.0f, new float[]{8, 10}, 0.0f);
        // Category 2: 5-pixel dashes with 7-pixel gaps.
        shortDottedLine = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_MITER, 10.0f, new float[]{5, 7}, 0.0f);
        // Category 3: 2.5-pixel dashes with 5-pixel gaps.
        veryShortDottedLine = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_MITER, 10.0f, new float[]{2.5f, 5}, 0.0f);
        this.cl = cl;
        this.scope = scope;
        this.scaling = scaling;
        this.context = context;
    }

    /**
     * This method sets whether the drawn line representing a cropine is an exact
     * representation of the cropline or a simplififed version based on the DP
     * algorithm. True means simplified
     */
    public void setSimplification(boolean on) {
        useSimpleLine = on;
    }

    /**
     * This method handles the line drawing.
     */
    @Override
    public void draw(Graphics2D g2d, double[] visibleExtent) {

        // An empty or null coordinate list draws nothing. This also guards the first and last
        // lookups below.
        if (cl.getCoordinates() == null || cl.getCoordinates().size() <= 0) {
            return;
        }

        boolean drawPoly = false;
        // A line counts as closed only when its first and last coordinates are exactly equal.
        CroplineCoord cStart = cl.getCoordinates().get(0);
        CroplineCoord cEnd = cl.getCoordinates().get(cl.getCoordinates().size() - 1);
        if (cStart.isSnappedToFault() && cEnd.isSnappedToFault()) {
        }
        //check to see whether we are dealing with a polygon. If we are the polygon order
        //determines where the polygon is drawn
        if (!drawPoly && cStart.getX() == cEnd.getX()
                && cStart.getY() == cEnd.getY()) {
            int polyOrder = PointLineUtils.getPolygonOrder(cl);

            // `drawPoly` is set only for orientation -1 with a RIGHT side attribute, or
            // orientation 1 with LEFT.
            if ((polyOrder == -1 && cl.getSideAttribute() == SideAttribute.RIGHT)
                    || (polyOrder == 1 && cl.getSideAttribute() == SideAttribute.LEFT)) {
                drawPoly = true;
            }
        }

        CroplineCoord previousXY = null;
        List<CroplineCoord> theCoords;
        // Simplified coordinates are new objects. Edits to them do not reach the cropline, and
        // their category is whatever `CroplineCoord`'s constructor sets.
        if (useSimpleLine) {
            theCoords = getSimplifiedCoordinates();
        } else {
            theCoords = cl.getCoordinates();
        }
        Color colour = null;
        // The active line is always black. The seed point fill uses the same colour.
        if (active) {
            colour = Color.BLACK;
        } else {
            colour = SessionWorkspace.getRockColour(cl.getRockCode());
        }

        int labelCounter = 0;
        // A segment is drawn when its second point is reached, so a single coordinate draws
        // nothing.
        for (CroplineCoord eachXY : theCoords) {

            if (previousXY != null) {
                labelCounter++;
                boolean selected = false;
                // Selected means this very cropline is selected, or a group whose rock code
                // matches ignoring case.
                if (SessionWorkspace.getSelectedObject() instanceof Cropline) {
                    if (((Cropline) SessionWorkspace.getSelectedObject()).equals(cl)) {
                        selected = true;
                    }
                } else if (SessionWorkspace.getSelectedObject() instanceof CroplineGroup) {
                    if (((CroplineGroup) SessionWorkspace.getSelectedObject()).getRockCode().equalsIgnoreCase(cl.getRockCode())) {
                        selected = true;
                    }
                }
                //setup line style
                if (previousXY.getNumericCategory() == 0) {
                    g2d.setStroke(normalLine);
                } else if (previousXY.getNumericCategory() == 1) {
                    g2d.setStroke(longDottedLine);
                } else if (previousXY.getNumericCategory() == 2) {
                    g2d.setStroke(shortDottedLine);
                } else if (previousXY.getNumericCategory() == 3) {
                    g2d.setStroke(veryShortDottedLine);
                }
                // `visibleExtent` is ordered minX, maxX, minY, maxY in map units. For example
                // {1000, 3000, 500, 1500} gives a 2000 by 1000 rectangle at (1000, 500).
                Rectangle2D.Double visibleArea = new Rectangle2D.Double(visibleExtent[0],
                        visibleExtent[2], visibleExtent[1] - visibleExtent[0], visibleExtent[3] - visibleExtent[2]);

                Line2D.Double arc = new Line2D.Double(previousXY.getX(), previousXY.getY(),
                        eachXY.getX(), eachXY.getY());
                // An intersection test rather than an end-point test, so a segment crossing the
                // view with both ends outside is still drawn.
                boolean cInScope = arc.intersects(visibleArea);
                //draw
                if (cInScope) {
                    drawLine(g2d, previousXY, eachXY, scope, scaling, active, selected, colour, cl, false);
                }

                // Resets to a plain 1-pixel stroke so snap dots and the seed point are not drawn
                // dashed.
                g2d.setStroke(originalLine);

                drawSnapDots(g2d);
            }
            previousXY = eachXY;
        }
        //now draw seed point
        if (cl.getSeedPoint() != null) {
            // The seed ellipse is 15 by 10 pixels, offset 8 left and 5 up from the seed point.
            Point2D.Double seedpt =
                    PanelCoordinateTranslation.translateBNGToPanelXY(
                    cl.getSeedPoint(), scope, scaling);
            Ellipse2D.Double seed =
                    new Ellipse2D.Double(seedpt.getX() - 8, seedpt.getY() - 5, 15, 10);
            //draw oval in rock colour and then bolder lines
            g2d.setPaint(colour);
            g2d.fill(seed);
            g2d.setPaint(Color.BLACK);
            g2d.draw(seed);
        }

    }

    private void drawSnapDots(Graphics2D g2d) {
        if (!SessionWorkspace.isMapSnapsVisible()) {
            return;
        }
        // Dots come from the full coordinate list even when the simplified line is drawn.
        for (CroplineCoord cc : cl.getCoordinates()) {
            if (cc.isSnapped()) {
                drawSnapDot(g2d, cc);
            } else {
                if (cl.isFaultCrop()) { //unsnapped nodes of fault crops are marked with a small red dot
                    g2d.setPaint(Color.RED);
                    Point2D.Double p =
                            PanelCoordinateTranslation.translateBNGToPanelXY(
                            cc, scope, scaling);
                    double size = 5;
                    Ellipse2D.Double snapDot =
                            new Ellipse2D.Double(p.x - (size / 2), p.y
                            - (size / 2), size, size);
                    if (snapDot != null) {
                        g2d.fill(snapDot);
                    }
                }
            }
        }
    }

    private void drawSnapDot(Graphics2D g2d, CroplineCoord cc) {
        if (cc.isSnapped()) {
            Point2D.Double p = PanelCoordinateTranslation.translateBNGToPanelXY(
                    cc, scope, scaling);
            // The caller's stroke is saved and restored so the dot's 1-pixel stroke does not leak
            // out.
            Stroke origStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1.0f));
            double size = 12;
            boolean fill = false;
            // End nodes get a smaller filled dot (8 pixels) and interior snapped nodes a 12-pixel
            // outline. Fault-snapped nodes always get the 12-pixel outline, whatever their
            // position.
            if (cl.isFirstNode(cc) || cl.isLastNode(cc)) {
                size = 8;
                fill = true;
            }
            Color c = fill ? Color.BLACK : null;
            if (cc.isSnappedToFault()) {
                size = 12;
                fill = false;
                c = Color.RED;
            }
            Ellipse2D.Double snapDot =
                    new Ellipse2D.Double(p.x - (size / 2), p.y - (size / 2), size, size);
            if (snapDot != null) {
                if (c != null && fill) {
                    g2d.setPaint(c);
                    g2d.fill(snapDot);
                }
                g2d.setPaint(Color.BLACK);
                g2d.draw(snapDot);
            }
            g2d.setStroke(origStroke);

        }
    }

    public Cropline getCropline() {
        return cl;
    }

    /**
     * The cropline will be drawn either as drawn or simplified, in which case we
     * use this method to work out the coords for the simplified version
     * Currently the algorithm used is the Douglas-Peucker algorithm using JTS'
     * implementation.
     */
    public List<CroplineCoord> getSimplifiedCoordinates() {
        //once only, else may take a long time to do this simplification
        if (simplifiedCoords == null) {
            List<? extends PointXY> rawCoords = cl.getCoordinates();
            Coordinate[] jtsLine = new Coordinate[rawCoords.size()];
            int i = 0;
            for (PointXY pt : rawCoords) {
                jtsLine[i] = new Coordinate(pt.getX(), pt.getY());
                i++;
            }

            DouglasPeuckerLineSimplifier simplifier = new DouglasPeuckerLineSimplifier(jtsLine);
            // The tolerance is in map units. The simplified line is built from `x` and `y` only.
            simplifier.setDistanceTolerance(50); //50 metres
            Coordinate[] simpleLine = simplifier.simplify();

            simplifiedCoords = new ArrayList<CroplineCoord>();
            CroplineCoord jtsPt;
            for (int j = 0; j < simpleLine.length; j++) {
                jtsPt = new CroplineCoord(simpleLine[j].x, simpleLine[j].y);
                simplifiedCoords.add(jtsPt);

            }

        }
        return simplifiedCoords;
    }

    @Override
    public List<? extends PointXY> getCoordinates() {
        return cl.getCoordinates();

    }

    @Override
    public void setActive(boolean b) {
        active = b;
        //deactivated, so this line is not the active one so ensure 'activeNode' is null
        if (!b) {
            activeNode = null;
        }
    }

    public boolean getActiveLine() {
        return active;
    }

    @Override
    public void setActiveNode(PointXY xy) {
        activeNode = xy;
    }

    @Override
    public PointXY getActiveNode() {
        return activeNode;
    }

    /**
     * Moves the currently active node to the supplied panel coordinates. These
     * coords must come from the mouse location. Returns true if the move results
     * in a cropline join or fault snap
     */
    @Override
    public boolean moveActiveNode(int mousePositionX, int mousePositionY,
            boolean honourConstraints) {

        // With no active node, nothing is moved and no snap is reported.
        if (activeNode == null) {
            return false;
        }
        CroplineCoord cc = (CroplineCoord) activeNode;

        //Trying to move a node that is joined to another cropline or fault
        if (honourConstraints && cc.isSnapped()) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "A snapped node cannot be moved. Hold down Ctrl key and drag node to unsnap.",
                    "Cannot move snapped node",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        } //not honouring constraints so break the join between the node also and
        //anything this node is joined to
        else if (!honourConstraints && cc.isSnapped()) {
            unSnap(cc);
        }

        // The modification is recorded before any coordinate changes.
        ObjectModifier.firstGeogicalObjectMod(cl);

        SessionWorkspace.refreshTreePane();

        //calculating delta vector
        Point2D.Double newBNGPos = PanelCoordinateTranslation.translatePanelXYToBNG(
                mousePositionX, mousePositionY, scope, scaling);
        // The old position is copied before `activeNode` is overwritten, because the delta used
        // for smoothing needs both positions. Both are map coordinates, not panel pixels.
        PointXY oldVertex = new Coord(activeNode.getX(), activeNode.getY());
        double deltaW = newBNGPos.getX() - oldVertex.getX();
        double deltaZ = newBNGPos.getY() - oldVertex.getY();

        //active node changed BNG coords
        activeNode.setX(newBNGPos.x);
        activeNode.setY(newBNGPos.y);
        simplifiedCoords = null;

        //Smoothing distance
        int vi = cl.indexOfVertex(activeNode);
        // Smoothing drags up to `influence` neighbours on each side of the moved node. The k-th
        // neighbour moves by delta/(k+1). For a 30-unit move with influence 2, the first neighbour
        // moves 15 and the second 10. The walk stops without moving anything when it reaches an
        // end node or a snapped vertex, so joins and end points stay where they are.
        int influence = SessionWorkspace.getSmoothingInfluence();
        if (influence > 0) {
            // checking from active node to first node
            if (!cl.isFirstNode(activeNode)) {
                int affectedNodeCount = 0;
                for (int i = vi - 1; i >= 0; i--) {
                    affectedNodeCount++;
                    double ratioX = deltaW / ((double) affectedNodeCount + 1);
                    double ratioY = deltaZ / ((double) affectedNodeCount + 1);
                    CroplineCoord vrtx = cl.getCoordinates().get(i);
                    if (cl.isFirstNode(vrtx)) {
                        break;
                    }
                    if (vrtx.isSnapped()) {
                        break;
                    } //stop at the first snapped vertex
                    vrtx.setX(vrtx.getX() + ratioX);
                    vrtx.setY(vrtx.getY() + ratioY);
                    if (affectedNodeCount >= influence) {
                        break;
                    }

                }
            }
            // Checking from active node to last node
            if (!cl.isLastNode(activeNode)) {

                int affectedNodeCount = 0;
                for (int i = vi + 1; i < cl.getVertices().size(); i++) {
                    affectedNodeCount++;
                    double ratioX = deltaW / ((double) affectedNodeCount + 1);
                    double ratioY = deltaZ / ((double) affectedNodeCount + 1);
                    CroplineCoord vrtx = cl.getCoordinates().get(i);
                    if (cl.isLastNode(vrtx)) {
                        break;
                    }
                    if (vrtx.isSnapped()) {
                        break;
                    } //stop at the first snapped vertex
                    vrtx.setX(vrtx.getX() + ratioX);
                    vrtx.setY(vrtx.getY() + ratioY);

                    if (affectedNodeCount >= influence) {
                        break;
                    }
                }
            }

        }

        //now we are done we can check for potential snaps to faults or croplines
        if (!cc.isSnapped() && honourConstraints) {
            if (cl.isFirstNode(cc) || cl.isLastNode(cc)) {
                //check for fault snap first
                boolean faultSnap = checkForFaultSnap(cc);
                if (faultSnap) {
                    SessionWorkspace.refreshTreePane();
                    return true;
                } //no fault snap so now check for cropline join. If we do join
                //with a cropline we need to merge only if they are the same rock code
                else {
                    return checkForJoin();
                }
            }
        }

        return false;
    }

    /**
     * Unsnap the supplied node by altering snapping on other croplines or faults
     */
    private void unSnap(CroplineCoord cc) {
        // Partners are found by position, within 1e-10 in both x and y, and by a snap object
        // carrying this line's rock code. Each partner's link is cleared, and that object is
        // flagged as modified.
        if (cc.isSnappedToFault()) {
            for (MappedFault mf : context.getMappedFaults()) {
                for (PointXY pxy : mf.getCoordinates()) {
                    MappedFaultCoord mfc = (MappedFaultCoord) pxy;
                    if (mfc.isSnappedToCropline()) {
                        CroplineSnapObject cso = (CroplineSnapObject) mfc.getSnapObject();

                        if (cso.getRockCode().equalsIgnoreCase(cl.getRockCode())) {
                            double deltaX = Math.abs(mfc.getX() - cc.getX());
                            double deltaY = Math.abs(mfc.getY() - cc.getY());
                            if (deltaX < 1.0e-10 && deltaY < 1.0e-10) {
                                mfc.setSnapObject(null);
                                ObjectModifier.firstGeogicalObjectMod(mf);
                                SessionWorkspace.refreshTreePane();
                            }
                        }
                    }
                }
            }
        } //not a fault snap, so clear a cropline join
        else if (cc.isJoinedToCropline()) {
            for (Cropline clNew : context.getCroplines()) {

                // Identity comparison, so only this exact instance is skipped.
                if (clNew == cl) {
                    continue; //check all other croplines
                }
                for (PointXY pxy : clNew.getCoordinates()) {

                    CroplineCoord clc = (CroplineCoord) pxy;
                    if (clc.isJoinedToCropline()) {
                        CroplineSnapObject cso = (CroplineSnapObject) clc.getSnappedObject();

                        if (cso.getRockCode().equalsIgnoreCase(cl.getRockCode())) {
                            double deltaX = Math.abs(clc.getX() - cc.getX());
                            double deltaY = Math.abs(clc.getY() - cc.getY());
                            if (deltaX < 1.0e-10 && deltaY < 1.0e-10) {
                                clc.setSnapObject(null);
                                ObjectModifier.firstGeogicalObjectMod(clNew);
                                SessionWorkspace.refreshTreePane();
                            }
                        }
                    }

                }
            }
        }

        // This node's own link is always cleared, even when no partner was found.
        cc.setSnapObject(null); //the supplied node may not have been joined to an object

    }

    /**
     * Checks whether the supplied node snaps to any of the visible mapped faults.
     */
    private boolean checkForFaultSnap(CroplineCoord cc) {

        ArrayList<MappedFault> faults = new ArrayList<MappedFault>();
        // Only faults currently visible are offered for snapping.
        for (GeologicalObject go : context.getVisibleGeologicalObjects()) {
            if (go instanceof MappedFault) {
                MappedFault mf = (MappedFault) go;
                faults.add(mf);
            }
        }
        return VertexSnapper.checkForFaultSnap(cc, cl, faults);
    }

    /**
     * Look to see whether this cropline is close to any other juding by the mouse
     * tolerance in panel coords.
     */
    private boolean checkForJoin() {

        // Only visible croplines are considered.
        for (GeologicalObject go : context.getVisibleGeologicalObjects()) {
            if (go instanceof Cropline) {
                Cropline eachCL = (Cropline) go;
                // The 4-pixel click tolerance is converted by the current scaling into map units,
                // so joins get harder to make as the map zooms out. The test is per axis, a square
                // box rather than a circle. If the conversion gives 10, ends within 10 in both x
                // and y count as touching.
                double realTolerance = scaling.calculateRealDistanceTolerance(pixelTolerance);
                // Self-join closes the line by copying the first coordinate onto the last. That
                // exact equality is what `draw` and `mergeCroplines` compare against. Only the two
                // ends of this line are tested, not the moved node.
                if (eachCL == cl) {
                    //need to check its start and end nodes to see whether it joins to itself
                    CroplineCoord cc1 = eachCL.getCoordinates().get(0);
                    CroplineCoord ccn =
                            eachCL.getCoordinates().get(eachCL.getCoordinates().size() - 1);
                    double deltaX = Math.abs(cc1.getX() - ccn.getX());
                    double deltaY = Math.abs(cc1.getY() - ccn.getY());
                    //inside distance tolerance...
                    if (deltaX < realTolerance && deltaY < realTolerance) {
                        //set it's start and end coords to be the same coord
                        ccn.setX(cc1.getX());
                        ccn.setY(cc1.getY());
                        ObjectModifier.firstGeogicalObjectMod(eachCL);
                        SessionWorkspace.refreshTreePane();
                        return true;

                    }

                } else {
                    //a different cropline. Join with active node if active node is near to
                    //the start or end node of the second cropline
                    if (eachCL.getRockCode().equalsIgnoreCase(cl.getRockCode())) {
                        CroplineCoord ccStart = eachCL.getCoordinates().get(0);
                        CroplineCoord ccEnd = eachCL.getCoordinates().get(
                                eachCL.getCoordinates().size() - 1);
                        double deltaXStart = Math.abs(ccStart.getX() - activeNode.getX());
                        double deltaYStart = Math.abs(ccStart.getY() - activeNode.getY());

                        double deltaXEnd = Math.abs(ccEnd.getX() - activeNode.getX());
                        double deltaYEnd = Math.abs(ccEnd.getY() - activeNode.getY());
                        boolean joinToStart = false;
                        boolean joinToEnd = false;
                        CroplineCoord snapTo = null;
                        if (deltaXStart < realTolerance && deltaYStart < realTolerance) {
                            joinToStart = true;
                            snapTo = ccStart;
                        } else if (deltaXEnd < realTolerance && deltaYEnd < realTolerance) {
                            joinToEnd = true;
                            snapTo = ccEnd;
                        }
                        //doing the join actually involves making this cropline adopt the position of the joined node
                        if (joinToStart || joinToEnd) {
                            // The active node takes the other line's end position exactly.
                            // `mergeCroplines` matches ends with exact `==`, so without this copy
                            // no merge could ever be found.
                            activeNode.setX(snapTo.getX());
                            activeNode.setY(snapTo.getY());
                            //Now check whether we want to merge the two croplines together. This is only done
                            //if the obj is not identifiable, has same rock code etc. Otherwise separate lines.
                            //Fault crop rules are also checked, i.e. do not jpin fc to non-fc.
                            boolean merge = false;
                            // A merge needs the same rock code and at least one unidentifiable
                            // line. Both lines must also have a fault-crop attribution, or neither
                            // may have one. Anything else stays as two separate lines joined by
                            // snap dots.
                            if (cl.getRockCode().equalsIgnoreCase(eachCL.getRockCode())) {
                                if (!cl.getGeoObjectIdentifier().isIdentifiable()
                                        || !eachCL.getGeoObjectIdentifier().isIdentifiable()) { //at least one line must be unidentifiable

                                    //check fault crops (or not fault crops) aren't mixed
                                    if ((cl.getFaultCropAttribution() == null && eachCL.getFaultCropAttribution() != null)
                                            || (eachCL.getFaultCropAttribution() == null && cl.getFaultCropAttribution() != null)) {
                                        //mixed, so no merge
                                    } else {

                                        //we now merge the lines together
                                        if (!eachCL.getGeoObjectIdentifier().isIdentifiable()
                                                && (eachCL.getGeoObjectIdentifier().isIdentifiable() || cl.getGeoObjectIdentifier().isIdentifiable())) {
                                            if (mergeCroplines(cl, eachCL)) {
                                                merge = true;
                                            }
                                        } else {
                                            if (mergeCroplines(eachCL, cl)) {
                                                merge = true;
                                            }
                                        }
                                    }
                                }
                            }
                            //as we didn't merge the croplines, instead apply snap dots
                            if (!merge) {
                                ObjectModifier.firstGeogicalObjectMod(eachCL);
                                ObjectModifier.firstGeogicalObjectMod(cl);
                                SessionWorkspace.refreshTreePane();
                                VertexSnapper.joinToCropline(snapTo, cl.getRockCode());
                                VertexSnapper.joinToCropline((CroplineCoord) activeNode, cl.getRockCode());
                                //now check what side of the other cropline we are located on
                                eachCL.determineSideAttribute(cl);
                            }
                            // The field is set directly instead of through `setActive`, so
                            // `activeNode` is left as it was. Returning here means the first
                            // matching line wins.
                            active = false;
                            return true;//so we exit the parent loop
                        }
                    }
                }
            }
        }
        return false; //cropline did not run into any other croplines

    } //end method join

    /**
     * @see ogms.renderers.MapObject#addNode(java.awt.geom.Point2D.Double, int)
     */
    @Override
    public void addNode(Point2D.Double bngPos, int lineStyle) {
        // New nodes are always appended to the end. `lineStyle` is the category that `draw` maps
        // to a stroke (0–3).
        CroplineCoord coord = new CroplineCoord(bngPos.getX(), bngPos.getY());
        coord.setNumericCategory(lineStyle);
        cl.addCoordinate(coord);
        simplifiedCoords = null;
    }

    /**
     * @see ogms.renderers.MapObject#deleteNode(int, int)
     */
    @Override
    public void deleteNode(int mousePositionX, int mousePositionY) {
        // Acts on the active node, not the mouse position, so an active node must be set. Partners
        // are unsnapped first so none keeps a link to the removed node.
        CroplineCoord cc = (CroplineCoord) activeNode;
        if (cc.isSnapped()) {
            unSnap(cc);
        }
        cl.getCoordinates().remove(activeNode);
        simplifiedCoords = null;

        ObjectModifier.firstGeogicalObjectMod(cl);

        SessionWorkspace.refreshTreePane();

    }

    /**
     * @see ogms.renderers.MapObject#insertNode(int, int)
     */
    @Override
    public void insertNode(int mousePositionX, int mousePositionY) {
        System.out.println("inserting node");
        Point2D.Double bngPos = new Point2D.Double();
        bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(mousePositionX,
                mousePositionY, scope, scaling);

        //closestLineSegmentToMouseClick identifies the segment that receives the new node
        int i = 0;
        PointXY previousBNG = null;
        // This relies on `closestLineSegmentToMouseClick` having been set by a previous hit test.
        // Segments are matched on the panel x of both ends, in either order.
        for (PointXY eachXY : cl.getCoordinates()) {
            Point2D.Double prevP1 = null;
            Point2D.Double currP1 = PanelCoordinateTranslation.translateBNGToPanelXY(eachXY, scope, scaling);
            if (previousBNG != null) {
                prevP1 = PanelCoordinateTranslation.translateBNGToPanelXY(previousBNG, scope, scaling);
            }

            //If _prevP & _p are same as those recorded in closestLineSegmentToMouseClick, then we 
            //know we are currently working with the active line segment which will be subdivided 
            //by the new point
            if (previousBNG != null && ((prevP1.x == closestLineSegmentToMouseClick.x1
                    && currP1.x == closestLineSegmentToMouseClick.x2)
                    || (prevP1.x == closestLineSegmentToMouseClick.x2
                    && currP1.x == closestLineSegmentToMouseClick.x1))) {
                //found the actual point on the original (previous) line - add a breakpoint point
                //right after this point and break method call
                cl.getCoordinates().add(i, new CroplineCoord(bngPos.x, bngPos.y));
                break;
            }

            previousBNG = eachXY;
            i++;
        }
        simplifiedCoords = null;

        ObjectModifier.firstGeogicalObjectMod(cl);

        SessionWorkspace.refreshTreePane();
    }

    /**
     * @see ogms.renderers.MapObject#checkIfLineSegmentWithinToleranceDistance(
     * java.awt.geom.Point2D.Double, double[], WZVertex)
     */
    @Override
    public boolean checkIfLineSegmentWithinToleranceDistance(
            Point2D.Double p3, double[] visibleExtent, WZVertex wPos) {
        // `p3` is in panel pixels and the hit tolerance is 5 pixels. The distance along the line
        // to the hit point, in map units, is written to `wPos`. With segments 100 and 80 long and
        // a hit 30 along the third, W is 210.
        List<? extends PointXY> coords = getCoordinates();
        double projectionTolerance = 5;

        PointXY bngP1, bngP2;
        int i;
        double xyTolerance = projectionTolerance;
        double cumulativeDistance = 0.0f;
        for (i = 1; i < coords.size(); i++) {

            //get the two points of the line segment
            bngP1 = coords.get(i - 1);
            bngP2 = coords.get(i);
            boolean aInScope = isInScope(bngP1, visibleExtent);
            boolean bInScope = isInScope(bngP2, visibleExtent);
            // Segments with both ends outside the view are never hit-tested, but their length
            // still counts towards the running distance.
            if (!aInScope && !bInScope) {
                //neither a nor b within scope so add distance and go straight
                //to next iteration.
                cumulativeDistance = cumulativeDistance + PointLineUtils.detectDistanceBetweenPoints2D(
                        new Point2D.Double(bngP1.getX(), bngP1.getY()),
                        new Point2D.Double(bngP2.getX(), bngP2.getY()));
                continue;
            }

            Point2D.Double p1 =
                    PanelCoordinateTranslation.translateBNGToPanelXY(
                    bngP1, scope, scaling);
            Point2D.Double p2 =
                    PanelCoordinateTranslation.translateBNGToPanelXY(
                    bngP2, scope, scaling);

            //see if the mouse x,y intersects with this line
            double distToLine =
                    Math.abs(PointLineUtils.shortestDistanceBetweenPointAndLineSegment(
                    p1, p2, p3));
            if (distToLine > -1 && distToLine < xyTolerance) {
                //need distance from mouse point to nearest node to determine nominal value

                //project in BNG rather than panel coords, as the distance computation must be BNG
                Point2D.Double nearPointBNG = PanelCoordinateTranslation.translatePanelXYToBNG(
                        p3.getX(), p3.getY(), scope, scaling);
                Point2D.Double nearestPoint = PointLineUtils.nearestPointOnLine(
                        new Point2D.Double(bngP1.getX(), bngP1.getY()),
                        new Point2D.Double(bngP2.getX(), bngP2.getY()),
                        nearPointBNG, true);

                double deltaX = nearestPoint.getX() - bngP1.getX();
                double deltaY = nearestPoint.getY() - bngP1.getY();
                double offset = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                cumulativeDistance = cumulativeDistance + offset;

                //caches the actual line segment that the mouse click is closest to - needed if we want to insert a breakpoint point
                if (!(distToLine > xyTolerance)) {
                    // The cached segment stores the end with the smaller panel x first.
                    // `insertNode` accepts either order when matching.
                    if (p1.x <= p2.x) {
                        closestLineSegmentToMouseClick = new Line2D.Double(p1, p2);
                    } else {
                        closestLineSegmentToMouseClick = new Line2D.Double(p2, p1);
                    }
                }
                // A NaN distance reports no hit rather than writing NaN into `wPos`.
                if (Double.isNaN(cumulativeDistance)) {
                    return false;
                }
                if (wPos != null) {
                    wPos.setW(cumulativeDistance);
                }


                return true;

            } else {
                cumulativeDistance = cumulativeDistance + PointLineUtils.detectDistanceBetweenPoints2D(
                        new Point2D.Double(bngP1.getX(), bngP1.getY()),
                        new Point2D.Double(bngP2.getX(), bngP2.getY()));
            }

        } //end top-level for loop
        return false;
    }

    /**
     * @see ogms.renderers.MapObject#getDataObject()
     */
    @Override
    public Object getDataObject() {
        return cl;
    }

    /**
     * This method checks that if the active line and the second had equal line
     * end points, we merge the two croplines together into a single line entity.
     * Returns true if the lines were merged.
     */
    private boolean mergeCroplines(Cropline masterLine, Cropline addition) {
        // `numCoords1` counts the addition and `numCoords2` counts the master. Exact coordinate
        // equality is expected here because `checkForJoin` copies positions.
        int numCoords1 = addition.getCoordinates().size();
        int numCoords2 = masterLine.getCoordinates().size();
        int insertIndex = 0; //position for adding from the active line, 0 = prepend
        boolean prepend = false;
        boolean reverse = false;
        //FIrst we need to work out how the active line is to be merged with the 
        //previous line by looking at their end points. We must decide whether
        //the new line is prepended or appended
        if (addition.getCoordinates().get(numCoords1 - 1).getX() == masterLine.getCoordinates().get(0).getX()
                && addition.getCoordinates().get(numCoords1 - 1).getY() == masterLine.getCoordinates().get(0).getY()) {
            insertIndex = 0;
            prepend = true;
            reverse = true;
        } else if (addition.getCoordinates().get(numCoords1 - 1).getX()
                == masterLine.getCoordinates().get(numCoords2 - 1).getX()
                && addition.getCoordinates().get(numCoords1 - 1).getY()
                == masterLine.getCoordinates().get(numCoords2 - 1).getY()) {
            insertIndex = numCoords2;
            prepend = false;
            reverse = true;
        } else if (addition.getCoordinates().get(0).getX() == masterLine.getCoordinates().get(0).getX()
                && addition.getCoordinates().get(0).getY() == masterLine.getCoordinates().get(0).getY()) {
            insertIndex = 0;
            prepend = true;
        } else if (addition.getCoordinates().get(0).getX()
                == masterLine.getCoordinates().get(numCoords2 - 1).getX()
                && addition.getCoordinates().get(0).getY()
                == masterLine.getCoordinates().get(numCoords2 - 1).getY()) {
            insertIndex = numCoords2;
            prepend = false;
        } else {
            return false;
        }
        // The actual merge is done by the session using the prepend and reverse flags.
        SessionWorkspace.mergeCroplinesInSession(masterLine, addition, prepend, reverse);
        return true;
    }

}
