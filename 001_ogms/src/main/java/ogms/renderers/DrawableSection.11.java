package ogms.renderers;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Profile;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionLineAndVertex;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DrawableSection implements ClockWatcher {

    private CrossSection cs = null; // drawn section
    /**
     * Set when the dragged end node lies on another line. handleOtherSnapNode then makes it the
     * active line.
     */
    private LineInSection intersectingLine = null; // snapped line if not null
    private LineInSection activeLine = null; // active line to manipulate
    private WZVertex activeNode = null; // active node on active line
    /** <em>Index</em> of the snapped vertex in the intersecting line vertex list */
    private int intersectingNodeIndex = 0;
    private SectionWindow sectionWindow = null; // visible area window
    /**
     * Pixel radius converted to a W/Z tolerance in checkForSnap.
     */
    private int pixelTolerance = 4; // pixel tolerance for node editing
    private Line2D.Double closestLineSegmentToMouseClick = null;
    /**
     * Cleared at each checkForSnap. The subcrop and fault crop flags choose the arrow snap path in
     * insertSnapLineNode.
     */
    private boolean isOutCropArrowSnap = false; // we clicked close to an out crop arrow
    private boolean isSubCropArrowSnap = false;
    private boolean isFaultCropArrowSnap = false;

    private void handleOtherSnapNode(WZVertex oldVertex, Point2D.Double snappedWZPos) {
        // The rock code is taken from the line being dragged before the active line is switched to
        // the intersecting line. After the switch, getActiveLine() returns the other line, so
        // reading it later would give the wrong code.
        String otherLineRockCode = null;
        // && binds tighter than ||, so this reads (activeNode non-null and snapped) or an
        // intersecting line exists.
        if (activeNode != null && activeNode.isSnapped() || intersectingLine != null) {
            if (getActiveLine() instanceof CorrelationLine) {
                otherLineRockCode = ((CorrelationLine) getActiveLine()).getRockCode();
            } else if (getActiveLine() instanceof FaultStick) {
                otherLineRockCode = "Fault_snap";
            } else if (getActiveLine() instanceof ProfileLine) {
                otherLineRockCode = "Profile_snap";
            }
            if (intersectingLine != null) {
                setActiveLine(intersectingLine);
                if (snappedWZPos != null) {
                    // then we dragged vertex on top of another line
                    insertSnapLineNode(activeNode, otherLineRockCode);
                }
            } else { //no intersectingLine just move existing snap nodes
                // Controls fall-through: the correlation search runs only if no fault vertex
                // moved, and the profile search only if neither matched.
                boolean snapNodeFound = false;
                if (activeNode.isSubdivisionMarker()) {
                    List<CrossSectionLineAndVertex> matchingMarkerVertices =
                            detectMatchingSubdivisionMarkers(oldVertex, (CorrelationLine) getActiveLine());
                    for (CrossSectionLineAndVertex match : matchingMarkerVertices) {
                        WZVertex matchVertex = match.getVertex();
                        // Only subdivision markers shift by the same Z delta, which keeps their
                        // offset. Other matches only take the new W. Example: old Z 100, new Z 95
                        // gives a delta of -5, so a marker at 120 moves to 115.
                        double deltaZ = activeNode.getZ() - oldVertex.getZ();
                        matchVertex.setW(activeNode.getW());
                        if (matchVertex.isSubdivisionMarker()) {
                            matchVertex.setZ(matchVertex.getZ() + deltaZ);
                        }
                        matchVertex.isJoinedToCorrelationLine();
                        ObjectModifier.firstLineMod(match.getLine(), cs);
                    }
                    // Returning here skips the fault, correlation and profile searches below.
                    return; //dont do other tests!
                } else if (activeNode.isSnappedToCrossingSection()) {
                    if (getActiveLine() instanceof CorrelationLine) {
                        CrossSectionLineAndVertex match =
                                detectCrossingSectionSnapVertex(oldVertex, (CorrelationLine) getActiveLine());
                        if (match != null) {
                            match.getVertex().setZ(activeNode.getZ());
                            ObjectModifier.firstLineMod(match.getLine(), match.getCrossSection());
                            return;
                        }
                    }
                }
                // snap object types 3 and 10 are the fault snaps
                if ((activeNode.getSnappedObject().getType() == 3
                        || activeNode.getSnappedObject().getType() == 10)
                        && cs.getFaultStickLines() != null) {
                    for (FaultStick eachTrace : cs.getFaultStickLines()) {
                        if ("Fault_snap".equalsIgnoreCase(activeNode.getSnappedObjectName())
                                || "FaultFault_snap".equals(activeNode.getSnappedObjectName())) {
                            for (WZVertex eachVertex : eachTrace.getVertices()) {
                                // Exact double equality on W and Z, so only a vertex sitting at
                                // precisely the old position is treated as the snap partner.
                                if (eachVertex.isSnapped() && eachVertex.getW() == oldVertex.getW()
                                        && eachVertex.getZ() == oldVertex.getZ()) {
                                    eachVertex.setW(activeNode.getW());
                                    eachVertex.setZ(activeNode.getZ());
                                    ObjectModifier.firstLineMod(eachTrace, cs);
                                    SessionWorkspace.refreshTreePane();
                                    snapNodeFound = true;
                                    // This break only leaves the vertex loop. Every fault stick is
                                    // still searched, and each can move at most one vertex.
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!snapNodeFound) {
                    if (cs.hasCorrelationLines()) {
                        for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                            // A correlation line is matched case-insensitively by its rock code
                            // against the snapped object name.
                            if (eachCorr.getRockCode().equalsIgnoreCase(activeNode.getSnappedObjectName())) {
                                for (WZVertex eachVertex : eachCorr.getVertices()) {
                                    if (eachVertex.isSnapped() && eachVertex.getW() == oldVertex.getW()
                                            && eachVertex.getZ() == oldVertex.getZ()) {
                                        eachVertex.setW(activeNode.getW());
                                        eachVertex.setZ(activeNode.getZ());

                                        if (oldVertex.isJoinedToCorrelationLine()) {
                                            List<CrossSectionLineAndVertex> matchingMarkerVertices =
                                                    detectMatchingSubdivisionMarkers(oldVertex,
                                                            (CorrelationLine) getActiveLine());
                                            for (CrossSectionLineAndVertex match : matchingMarkerVertices) {
                                                WZVertex matchVertex = match.getVertex();
                                                double deltaZ = activeNode.getZ() - oldVertex.getZ();
                                                matchVertex.setW(activeNode.getW());
                                                if (matchVertex.isSubdivisionMarker()) {
                                                    matchVertex.setZ(matchVertex.getZ() + deltaZ);
                                                }
                                                matchVertex.isJoinedToCorrelationLine();
                                                ObjectModifier.firstLineMod(match.getLine(), cs);
                                            }
                                            return; //dont do other tests
                                        } else {
                                            ObjectModifier.firstLineMod(eachCorr, cs);
                                            SessionWorkspace.refreshTreePane();
                                            snapNodeFound = true;
                                        }
                                        // This leaves only this line's vertex loop. Later
                                        // correlation lines with the same rock code are still
                                        // searched.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!snapNodeFound) {
                    if ("Profile_snap".equals(activeNode.getSnappedObjectName())) {
                        for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
                            for (WZVertex eachVertex : pLine.getVertices()) {
                                // Profile partners match on W alone, because their Z is recomputed
                                // below rather than copied.
                                if (eachVertex.isSnapped() && eachVertex.getW() == oldVertex.getW()) {
                                    eachVertex.setW(activeNode.getW());
                                    ObjectModifier.firstLineMod(pLine, cs);
                                    // update the z value at the point if the model cap gives one
                                    SessionWorkspace.refreshTreePane();
                                    PointXY pt = CoordinateConverter.convertMToMaplineXYCoords(eachVertex.getW(),
                                            getMMapLineCoordinates());
                                    Double newPointX = pt.getX();
                                    Double newPointY = pt.getY();
                                    Point2D.Double newPointXY = new Point2D.Double(newPointX, newPointY);

                                    // Without a model cap, the profile vertex takes the dragged
                                    // node's Z. With one, both vertices take the cap elevation at
                                    // the mapped XY.
                                    Double newZ = activeNode.getZ();
                                    if (SessionWorkspace.getModelCap() != null) {
                                        newZ = SessionWorkspace.getModelCap().getElevationAt(newPointXY);
                                    }
                                    // Elevations at or above 99999.0 are ignored, leaving both Z
                                    // values unchanged.
                                    if (newZ < 99999.0) {
                                        eachVertex.setZ(newZ);
                                        activeNode.setZ(newZ);
                                    }
                                    // At most one vertex per profile line is moved.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void deleteLineNode(int mousePositionX, int mousePositionY) {
        // A snapped vertex is unsnapped before it is removed from the line.
        if (activeNode.isSnapped()) {
            unsnapLineNode();
        }
        activeLine.removeVertex(activeNode);
        // A line reduced to a single vertex is removed entirely.
        if (activeLine.getNumVertices() == 1) {
            deleteLine();
        }
        sectionWindow.getGraphicsPanel().stackUndoable("Delete Vertex");
    }

    public void insertLineNode(int mousePositionX, int mousePositionY) {
        WZVertex newVertex = null;
        Point2D.Double wzPos = new Point2D.Double();
        // translate panel xy position to window w,z position
        wzPos = PanelCoordinateTranslation.translatePanelXYToWZ(mousePositionX, mousePositionY,
                sectionWindow.getScaling(), sectionWindow.getScope());
        // find closest segment and place new vertex
        int i = 0;
        WZVertex previousWZ = null;
        for (WZVertex eachWZ : getActiveLine().getVertices()) {
            Point2D.Double prevP1 = null;
            Point2D.Double currP1 = PanelCoordinateTranslation.translatePanelWZToXY(eachWZ, sectionWindow.getScaling(),
                    sectionWindow.getScope());
            if (previousWZ != null) {
                prevP1 = PanelCoordinateTranslation.translatePanelWZToXY(previousWZ, sectionWindow.getScaling(),
                        sectionWindow.getScope());
            }
            // just compare xs of the segment ends
            if (previousWZ != null && ((prevP1.x == closestLineSegmentToMouseClick.x1 && currP1.x == closestLineSegmentToMouseClick.x2)
                    || (prevP1.x == closestLineSegmentToMouseClick.x2 && currP1.x == closestLineSegmentToMouseClick.x1))) {
                newVertex = new WZVertex(wzPos.x, wzPos.y);
                // inherit same numeric category from WZVertex before
                newVertex.setNumericCategory(previousWZ.getNumericCategory());
                // Inserting at index i puts the vertex before the current one. Example: for A,B,C
                // with segment B–C matched at i = 2, the list becomes A,B,N,C.
                getActiveLine().addVertex(newVertex, i);
                sectionWindow.getGraphicsPanel().stackUndoable("Add Vertex");
                // If no segment matches, nothing is added and no undo entry is stacked.
                break;
            }
            previousWZ = eachWZ;
            i++;
        }
    }

    public void insertSnapLineNode(WZVertex newVertex, String snapToRockCode) {
        WZVertex snapVertex = new WZVertex(newVertex.getW(), newVertex.getZ());
        // Profile lines snap to a fault with snapToFault. All other lines use snapFaultToFault.
        if (snapToRockCode.equals("Fault_snap")) {
            if (getActiveLine() instanceof ProfileLine) {
                VertexSnapper.snapToFault(snapVertex);
            } else {
                VertexSnapper.snapFaultToFault(snapVertex);
            }
        } else {
            if (isSubCropArrowSnap || isFaultCropArrowSnap) {
                VertexSnapper.snapToSubCropArrow(snapVertex, snapToRockCode);
            } else {
                VertexSnapper.snapToCorrelationLine(snapVertex, snapToRockCode);
            }
        }
        if (getActiveLine() instanceof ProfileLine) {
            if (!SessionWorkspace.isAllProfileFrozen() && !sectionWindow.isProfileFrozen()) {
                if (SessionWorkspace.getModelCap() != null) {
                    // The flag is set before the dialog, so the question is asked at most once per
                    // session whatever the answer.
                    if (SessionWorkspace.isFirstProfileSnap()) {
                        SessionWorkspace.setFirstProfileSnapDone();
                        int answer = JOptionPane.showConfirmDialog(
                                sectionWindow,
                                "This is the first time you have snapped to the profile in this session."
                                        + "\nBy default, "
                                        + SessionWorkspace.getApplicationName()
                                        + " will dynamically query a new elevation value for\n"
                                        + "the snap position each time you do this.\n\n"
                                        + "Would you like "
                                        + SessionWorkspace.getApplicationName()
                                        + " to continue in this mode?\n\n"
                                        + "   - Click 'YES' to allow "
                                        + SessionWorkspace.getApplicationName()
                                        + " to perform dynamic elevation queries\n"
                                        + "   - Click 'NO' to freeze all profiles, when snapping, for the entire session\n",
                                "Profile Snapping Mode", JOptionPane.YES_NO_OPTION);
                        // Any reply other than YES, including closing the dialog, freezes all
                        // profiles for the session.
                        if (answer != JOptionPane.YES_OPTION) {
                            SessionWorkspace.setAllProfileFrozen(true);
                        }
                    }
                    // Re-checked because the dialog above may just have frozen all profiles.
                    if (!SessionWorkspace.isAllProfileFrozen()) {
                        PointXY pt = CoordinateConverter.convertMToMaplineXYCoords(newVertex.getW(),
                                getMMapLineCoordinates());
                        Double newPointX = pt.getX();
                        Double newPointY = pt.getY();
                        Point2D.Double newPointXY = new Point2D.Double(newPointX, newPointY);

                        Double newZ = SessionWorkspace.getModelCap().getElevationAt(newPointXY);
                        // As in handleOtherSnapNode, values at or above 99999.0 are ignored.
                        // Otherwise both the new snap vertex and the active node take the queried
                        // Z.
                        if (newZ < 99999.0) {
                            snapVertex.setZ(newZ);
                            activeNode.setZ(newZ);
                        }
                    }
                }
            }
        }
        // inherit same numeric category as existing vertex
        // note: must -1 here, because already beyond insertion point in vertex list
        snapVertex.setNumericCategory(
                getActiveLine().getVertices().get(intersectingNodeIndex - 1).getNumericCategory());
        // check if there is an equivalent vertex already here
        WZVertex existingVertex = vertexExists(snapVertex);
        // NB: arrow vertices should be identical
        if (existingVertex != null) {
            // A vertex already at exactly this W and Z is re-snapped instead of inserting a
            // duplicate.
            if (isSubCropArrowSnap || isFaultCropArrowSnap) {
                VertexSnapper.snapToSubCropArrow(existingVertex, snapToRockCode);
            } else {
                VertexSnapper.snapToCorrelationLine(existingVertex, snapToRockCode);
            }
        } else {
            // Inserting at intersectingNodeIndex places the vertex before the segment's end
            // vertex.
            getActiveLine().addVertex(snapVertex, intersectingNodeIndex);
        }
        deactivateLine(false);
    }

    /**
     * Returns the first vertex with exactly equal W and Z, or null.
     */
    private WZVertex vertexExists(WZVertex testVertex) {
        for (WZVertex eachWV : getActiveLine().getVertices()) {
            if (eachWV.getW() == testVertex.getW() && eachWV.getZ() == testVertex.getZ()) {
                return eachWV; // found it
            }
        }
        return null; // nope
    }

    public void appendNodeToActiveLine(Point2D.Double wzPos) {
        WZVertex newVertex = new WZVertex(wzPos.x, wzPos.y);
        // Shape lines keep the raw position and get no numeric category. Other lines are clamped
        // to the section extent.
        if (!(activeLine instanceof ShapeLine)) {
            //Check that x-coord is not greater/less than extent of section
            if (newVertex.getW() < 0.0) {
                newVertex.setW(0.0);
                newVertex.setSnapObject(new SectionExtentSnapObject());
            } else if (newVertex.getW() > sectionWindow.getScope().getMMax()) {
                newVertex.setW(sectionWindow.getScope().getMMax());
                newVertex.setSnapObject(new SectionExtentSnapObject());
            }
            // new line style based on the current workspace line style
            newVertex.setNumericCategory(SessionWorkspace.getLineStyle());
        }
        // add the vertex
        getActiveLine().addVertex(newVertex);
    }

    //
    // add a new line to the section
    //
    public void addLine(int mousePositionX, int mousePositionY) {
        addLine(mousePositionX, mousePositionY, SessionWorkspace.getNewLineName());
    }

    public void addLine(int mousePositionX, int mousePositionY, String lineName) {
        String activeDrawingCode = lineName;
        LineInSection newLine = null;
        // A line is created only when none is active. Otherwise newLine stays null and
        // setActiveLine(null) is called below.
        if (getActiveLine() == null) {
            // The undo entry is stacked before the new line is created.
            sectionWindow.getGraphicsPanel().stackUndoable("Add new shape line");
            // The line type follows the workspace's new line name, not the lineName argument. That
            // argument only becomes the rock code or NAME attribute.
            if (SessionWorkspace.getNewLineName().equalsIgnoreCase("Fault")) {
                newLine = new FaultStick();
                cs.addFaultStick((FaultStick) newLine);
                SessionWorkspace.addToTree((FaultStick) newLine, cs);
            } else if (SessionWorkspace.getNewLineName().equalsIgnoreCase("Profile")) {
                newLine = new ProfileLine();
                // A missing profile is created on demand and marked as digitized.
                Profile p = cs.getProfile();
                if (p == null) {
                    p = new Profile();
                    p.setProfileSource("Digitized");
                    cs.setProfile(p);
                }
                p.addProfileLine((ProfileLine) newLine);
            } else if (sectionWindow.getActiveLayer() != null
                    && (sectionWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer
                    || sectionWindow.getActiveLayer().getLayer() instanceof Phase)) {
                newLine = new ShapeLine();
                ((ShapeLine) newLine).getAuxiliaryAttributes().setAuxiliaryAttribute("NAME",
                        activeDrawingCode);
                if (sectionWindow.getActiveLayer() != null) {
                    if (sectionWindow.getActiveLayer().getLayer() instanceof ProfileShapeLayer) {
                        ProfileShapeLayer psl = (ProfileShapeLayer) sectionWindow.getActiveLayer().getLayer();
                        ShapeLine sl = (ShapeLine) newLine;
                        psl.addShape(sl);
                        String drawingCode = activeDrawingCode;
                        // The placeholder name "Shape" is not stored as a GEOLOGY attribute.
                        if (drawingCode != null && !drawingCode.equalsIgnoreCase("Shape")) {
                            sl.getAuxiliaryAttributes().setAttributeValue("GEOLOGY", drawingCode);
                        }
                    } else if (sectionWindow.getActiveLayer().getLayer() instanceof uk.ac.draviren.squirrel.api.sitemodel.Phase) {
                        Phase p = (Phase) sectionWindow.getActiveLayer().getLayer();
                        cs.getCSMLayer().addShape((ShapeLine) newLine);
                    }
                }
            } else {
                newLine = new CorrelationLine();
                ((CorrelationLine) newLine).setRockCode(activeDrawingCode);
                cs.addCorrelationLine((CorrelationLine) newLine);
            }
        }
        setActiveLine(newLine);
    }

    public void deleteLine() {
        // The undo entry is stacked before removal. Other line types get no undo entry and are not
        // removed, but the line is still deactivated.
        if (getActiveLine() instanceof CorrelationLine) {
            sectionWindow.getGraphicsPanel().stackUndoable("Delete Correlation Line");
            cs.removeCorrelationLine((CorrelationLine) getActiveLine(), true);
        } else if (getActiveLine() instanceof FaultStick) {
            sectionWindow.getGraphicsPanel().stackUndoable("Delete Fault Stick");
            cs.removeFaultStick((FaultStick) getActiveLine());
        } else if (getActiveLine() instanceof ShapeLine) {
            sectionWindow.getGraphicsPanel().stackUndoable("Delete Shape Line");
            cs.removeShapeLine((ShapeLine) getActiveLine());
        }
        sectionWindow.getGraphicsPanel().refreshGraphics(true);
        deactivateLine(false);
    }

    /**
     * Check if the active end node has been dragged near another line.
     * @return Returns the snap location on an intersecting line, or <code>null</code> if the
     * active node is not an end node or the found position lies before the section start.
     */
    private Point2D.Double checkForSnap() {
        Point2D.Double snappedPos = null;
        // Only the first or last node can snap. Interior nodes return null before any snap state
        // is touched.
        if (!getActiveLine().isFirstNode(activeNode)
                && !getActiveLine().isLastNode(activeNode)) {
            // you can't snap lines to themselves!
            return null;
        }
        Line2D.Double l1 = null;
        // l1 is the end segment from the adjacent node to the dragged end node.
        l1 = new Line2D.Double(new Point2D.Double(
                getActiveLine().getAdjacentNode(activeNode).getW(),
                getActiveLine().getAdjacentNode(activeNode).getZ()),
                new Point2D.Double(activeNode.getW(), activeNode.getZ()));
        if (snappedPos == null) {
            // a fault stick is also checked against existing lines
            if (activeLine instanceof FaultStick) {
                checkIfNewFaultLineIntersectsExistingLine();
            }
            snappedPos = findLineIntersection(l1);
        }
        // A position before the section start (negative W) is rejected.
        if (snappedPos != null && snappedPos.x < 0.0) {
            return null;
        }
        // reset crop snap status for dragging behaviour
        isSubCropArrowSnap = false;
        isOutCropArrowSnap = false;
        isFaultCropArrowSnap = false;
        Point2D.Double cropArrowSnapPos = null;
        if (getActiveLine() instanceof CorrelationLine) {
            System.out.println("checking for crop snaps");
            cropArrowSnapPos = checkCropArrowSnap();
        }
        // examine each line segment of the crossing line to see if there is intersection
        Point2D.Double result = new Point2D.Double(-1.0, -1.0);
        for (int i = 1; i < intersectingLine.getVertices().size(); i++) {
            WZVertex eachWZ = intersectingLine.getVertices().get(i);
            WZVertex previousWZ = intersectingLine.getVertices().get(i - 1);
            // A segment matches only when its W rises from the previous vertex to this one.
            // Segments running the other way never match.
            if (snappedPos.x >= previousWZ.getW() && snappedPos.x <= eachWZ.getW()) {
                // if M values are between these 2 z positions then join
                Line2D.Double l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()),
                        new Point2D.Double(previousWZ.getW(), previousWZ.getZ()));
                // force the point onto this segment to get its Z position
                if (cropArrowSnapPos != null) {
                    result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l2, cropArrowSnapPos.x);
                } else {
                    result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l2, snappedPos.x);
                }
                // check Z position on ortho line
                double[] wzTolerance = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance);
                double deltay = Math.abs(result.y - snappedPos.y);
                // The loop does not break, so the last qualifying segment wins. If none is within
                // tolerance, intersectingNodeIndex keeps its previous value.
                if (deltay < wzTolerance[1]) {
                    // get at position of vertex in lines
                    intersectingNodeIndex = intersectingLine.getVertices().indexOf(eachWZ);
                }
            }
        }
        // A crop arrow snap takes precedence over the plain line intersection.
        if (cropArrowSnapPos != null) {
            return cropArrowSnapPos;
        }
        return snappedPos;
    }

}
