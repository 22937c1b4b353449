package ogms.renderers;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JOptionPane;
import ogms.context.SessionWorkspace;
import ogms.intersections.IntersectingSection;
import ogms.uicomponents.SectionWindow;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionLineAndVertex;
import uk.ac.draviren.squirrel.api.geometry.FaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.OutcropSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SectionSnapObject;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DrawableSection implements ClockWatcher {

    private CrossSection cs = null;
    private LineInSection intersectingLine = null;
    private LineInSection activeLine = null;
    private WZVertex activeNode = null;
    private SectionWindow sectionWindow = null;
    private int pixelTolerance = 4;
    private boolean selfSnapped = false;
    private boolean isOutCropArrowSnap = false;
    private boolean isSubCropArrowSnap = false;
    private boolean isFaultCropArrowSnap = false;
    private List<LineInSection> crossingLines = null;
    private boolean iSLoaded = true;
    private boolean snappedToCropline = false;

    /**
     * Moves the active node to the mouse position, smoothing neighbouring
     * nodes and checking for snaps and joins. Control-dragging skips snapping
     * and can break the top node of a fault stick away from its mapped fault.
     *
     * @param e the mouse event
     * @return - true if the node snapped or joined so that the line is
     * deactivated, and the caller is to handle that.
     */
    public boolean moveActiveLineNode(MouseEvent e) {
        if (activeNode == null) {
            return false;
        }
        int mousePositionX = e.getX();
        int mousePositionY = e.getY();
        // A copy of the node's position and snap object is taken before anything moves. The
        // deltas, the restores for section and cropline snaps, and the crossing-section test
        // further down all read this start-of-drag state.
        WZVertex oldVertex = new WZVertex(activeNode.getW(), activeNode.getZ());
        oldVertex.setSnapObject(activeNode.getSnappedObject());
        snappedToCropline = false;

        if (activeLine != null && activeNode != null) {
            iSLoaded = true;
            
            //check user is not trying to move a node snapped to a crossing section
            if (activeLine instanceof CorrelationLine) {
                // Holding control skips this guard, so a node snapped to a crossing section can
                // still be dragged.
                if (activeNode.isSnappedToCrossingSection() && !e.isControlDown()) {
                    CorrelationLine testLine = (CorrelationLine) activeLine;
                    CrossSectionLineAndVertex match
                            = detectCrossingSectionSnapVertex(activeNode, testLine);
                    // Without a matching vertex in the crossing section, the node is left where it
                    // is.
                    if (match == null) {
                        JOptionPane.showMessageDialog
                                (null, "Cannot find any snapped vertex in "
                                + "crossing section - can only unsnap or "
                                + "delete this node.", "Cannot move node",
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
            
            // On a segment, a node held at the section extent cannot be dragged.
            if(cs.isSegment() && activeNode.isSnappedToSectionExtent()){
            	return false;
            } else if ((activeNode.isSnappedToCorrelationLine() 
                            && ((CorrelationLineSnapObject) activeNode
                                .getSnappedObject()).isSnappedToCropline()) 
                            || (activeNode.isSnappedToFault() &&
                               ((activeNode.getSnappedObject() 
                                    instanceof CorrelationLineSnapObject 
                                    && ((CorrelationLineSnapObject) activeNode
                                        .getSnappedObject()).isSnappedToCropline())    
                                || (activeNode.getSnappedObject() 
                                        instanceof FaultSnapObject 
                                        && ((FaultSnapObject) activeNode
                                            .getSnappedObject()).isSnappedToCropline())))) {
                // A node on a cropline is not moved. The method ends with false.
                snappedToCropline = true;
            } else {
                // Cleared on every drag, so only a line found during this call leads to
                // createSnapObject below.
                intersectingLine = null;

                // Snapped profile nodes, and any snapped node of a profile line, stay fixed.
                if (activeNode.isSnapped()
                        && (activeNode.getSnappedObjectName().equals("Profile_snap")
                        || activeLine instanceof ProfileLine)) {
                    return false;
                }
                Point2D.Double newWZPos
                        = PanelCoordinateTranslation.translatePanelXYToWZ(
                                mousePositionX,
                                mousePositionY,
                                sectionWindow.getScaling(),
                                sectionWindow.getScope());

                setMeaningfulEdit(true);

                ObjectModifier.firstLineMod(getActiveLine(), cs);
                SessionWorkspace.refreshTreePane();

                // Control-dragging the top vertex of a stick snapped to a mapped fault moves it
                // freely and detaches the stick from its fault. Smoothing and snap checks are
                // skipped.
                if (activeLine instanceof FaultStick) {
                    FaultStick fs = (FaultStick) activeLine;
                    if (fs.isSnappedToMappedFault()
                            && activeNode == fs.getTopVertex()) {
                        if (e.isControlDown()) {
                            activeNode.setW(newWZPos.getX());
                            activeNode.setZ(newWZPos.getY());
                            MappedFault parent = fs.getParentFault();
                            fs.setSnappedToMappedFault(false);
                            SessionWorkspace.dissociateFaultStick(fs, parent);
                            return false;
                        }
                    }
                }

                // The deltas are measured from the start-of-drag position. For example, an old W
                // of 100 and a mouse W of 112 give a deltaW of 12.
                double deltaW = newWZPos.getX() - oldVertex.getW();
                double deltaZ = newWZPos.getY() - oldVertex.getZ();

                // The top vertex of a stick snapped to its mapped fault only moves in Z. deltaW
                // stays the full value, so smoothing below still shifts neighbouring W values.
                boolean adjustW = true;

                if (activeLine instanceof FaultStick) {
                    if (((FaultStick) activeLine).isSnappedToMappedFault()
                            && activeNode == ((FaultStick) activeLine).getTopVertex()) {
                        adjustW = false;
                    }
                }

                if (adjustW) {
                    activeNode.setW(oldVertex.getW() + deltaW);
                }

                activeNode.setZ(oldVertex.getZ() + deltaZ);

                int vi = getActiveLine().indexOfVertex(activeNode);

                int influence = SessionWorkspace.getSmoothingInfluence();

                boolean doSmoothing
                        = SessionWorkspace.isLineSmoothingOn();

                // Each neighbour moves by a shrinking share of the drag. The first neighbour moves
                // by influence times the increment, which equals the full delta. With influence 4
                // and deltaZ 8, the increment is 2, so neighbours move 8, 6, 4 and 2, and at most
                // 4 are touched on each side.
                if (doSmoothing && influence > 0) {
                    double wIncrement = deltaW / influence;
                    double zIncrement = deltaZ / influence;

                    if (!getActiveLine().isFirstNode(activeNode)) {

                        int influenceCountdown = influence;
                        int affectedNodeCount = 0;

                        for (int i = vi - 1; i >= 0; i--) {
                            double influenceOffset = influenceCountdown;
                            influenceCountdown--;
                            affectedNodeCount++;
                            WZVertex vrtx = (WZVertex) getActiveLine().getVertices().get(i);
                            // The walk stops at the line's first node or at any snapped vertex, so
                            // neither is ever moved by smoothing.
                            if (getActiveLine().isFirstNode(vrtx) || vrtx.isSnapped()) {
                                break;
                            }
                            vrtx.setW(vrtx.getW() + (influenceOffset * wIncrement));
                            vrtx.setZ(vrtx.getZ() + (influenceOffset * zIncrement));
                            // Smoothed neighbours pushed past an end of the section are pulled 1
                            // unit inside it, not onto the extent, so they do not land on the
                            // section edge.
                            if (vrtx.getW() < 0.0) {
                                vrtx.setW(1.0d);
                            } else if (vrtx.getW() > cs.getLength()) {
                                vrtx.setW(cs.getLength() - 1.0D);
                            }
                            if (affectedNodeCount >= influence) {
                                break;
                            }
                        }
                    }

                    if (!getActiveLine().isLastNode(activeNode)) {
                        int influenceCountdown = influence;
                        int affectedNodeCount = 0;

                        for (int i = (vi + 1);
                                i < getActiveLine().getVertices().size();
                                i++) {

                            double influenceOffset = influenceCountdown;
                            influenceCountdown--;
                            affectedNodeCount++;
                            WZVertex vrtx = (WZVertex) getActiveLine().getVertices().get(i);
                            // Mirrors the backward walk: the last node and snapped vertices stop
                            // the forward walk unmoved.
                            if (getActiveLine().isLastNode(vrtx) || vrtx.isSnapped()) {
                                break;
                            }
                            vrtx.setW(vrtx.getW() + (influenceOffset * wIncrement));
                            vrtx.setZ(vrtx.getZ() + (influenceOffset * zIncrement));
                            if (vrtx.getW() < 0.0) {
                                vrtx.setW(1.0d);
                            } else if (vrtx.getW() > cs.getLength()) {
                                vrtx.setW(cs.getLength() - 1.0D);
                            }
                            if (affectedNodeCount >= influence) {
                                break;
                            }
                        }
                    }
                }

                // A node that has left the section extent, now strictly inside the section, loses
                // its extent snap.
                if (activeNode.isSnappedToSectionExtent()
                        && activeNode.getW() > 0.0d
                        && activeNode.getW() < cs.getLength()) {

                    unsnapLineNode();
                }

                // Profile nodes are clamped onto the section, not inset, and get no snap or join
                // checks.
                if (activeLine instanceof ProfileLine) {
                    if (activeNode.getW() < 0.0d) {
                        activeNode.setW(0.0d);
                    } else if (activeNode.getW() > cs.getLength()) {
                        activeNode.setW(cs.getLength());
                    }
                    return false;
                }

                /**
                 * A node snapped to a section keeps its W position; a node
                 * snapped to an outcrop cropline stays where it was.
                 */
                if (activeNode.isSnapped()
                        && activeNode.getSnappedObject() instanceof SectionSnapObject) {
                    // A section snap keeps the node's old W, so only Z follows the mouse. An
                    // outcrop cropline snap restores both W and Z.
                    activeNode.setW(oldVertex.getW());
                } else if (activeNode.isSnapped()
                        && activeNode.getSnappedObject() instanceof OutcropSnapObject) {
                    if (((OutcropSnapObject) activeNode.getSnappedObject()).isSnappedToCropline()) {
                        activeNode.setW(oldVertex.getW());
                        activeNode.setZ(oldVertex.getZ());
                    }
                }

                // Crossing lines are only recomputed for end nodes, using the start-of-drag
                // position.
                if (getActiveLine().isLastNode(activeNode)
                        || getActiveLine().isFirstNode(activeNode)) {
                    crossingLines = crossesOtherLine(oldVertex);
                }

                boolean nodeSnapped = false;
                boolean boreholeSnapped = false;
                boolean mappedFaultSnapped = false;
                Point2D.Double snappedWZPos = null;

                // Snap checks run only for an unsnapped node without control held. They run in
                // order: borehole, mapped fault, related join on another section, snap to other
                // lines, then joins. The first one that succeeds ends the chain.
                if (!activeNode.isSnapped() && !e.isControlDown()) {
                    selfSnapped = false;

                    boreholeSnapped = checkForBoreholeSnap();

                    /**
                     * Check for snaps. If snapped, then variable snappedWZPos
                     * is set to the snap position.
                     */
                    if (!boreholeSnapped) {
                        mappedFaultSnapped = checkForMappedFaultSnaps();

                        /**
                         * If not snapped and if last or first node, attempt to
                         * re-draw to mesh with related lines on other sections.
                         */
                        if (!mappedFaultSnapped) {
                            if (getActiveLine().isLastNode(activeNode)
                                    || getActiveLine().isFirstNode(activeNode)) {
                                double wPos = wPosForRelatedJoin();
                                // Double.MAX_VALUE means no related line end was found.
                                if (wPos < Double.MAX_VALUE) {
                                    activeNode.setW(wPos);
                                    VertexSnapper.markAsSubdivision(activeNode);
                                    deactivateLine(false);
                                    return true;
                                }
                            }

                            if (!(activeLine instanceof ShapeLine)) {
                                snappedWZPos = checkForSnap();
                            }

                            // selfSnapped was cleared when these checks began, so true here means
                            // one of the checks above set it.
                            if (selfSnapped) {
                                return false;
                            }

                            if (snappedWZPos != null) {
                                activeNode.setW(snappedWZPos.x);
                                // A snapped Z of 99999 or more is not applied, so only W takes the
                                // snap position.
                                if (snappedWZPos.y < 99999) {
                                    activeNode.setZ(snappedWZPos.y);
                                }

                                nodeSnapped = true;

                            } else {
                                // Result 1 means the lines were merged and 2 means the ends were
                                // snapped. Both deactivate the line inside checkForJoins, but only
                                // 2 is reported to the caller as true.
                                int joinedLines = checkForJoins(true);
                                if (joinedLines == 1) {
                                    return false;
                                }
                                if (joinedLines == 2) {
                                    return true;
                                }
                            }
                        }
                    }
                }

                if (intersectingLine != null) {
                    createSnapObject();
                }

                // Borehole and mapped-fault snaps are excluded here.
                if (activeNode != null && activeNode.isSnapped() && !boreholeSnapped && !mappedFaultSnapped) {
                    handleOtherSnapNode(oldVertex, snappedWZPos);
                }

                /**
                 * Check against intersecting cross sections, and snap the
                 * intersecting vertex to the cross section if necessary.
                 */
                if (!oldVertex.isSnappedToCrossingSection() && !e.isControlDown()) {
                    IntersectingSection amendedIS = snapToIntersectingCrossSection(oldVertex);
                    if (amendedIS != null) {
                        SessionWorkspace.synchronizeIntersectionSection(amendedIS.getCrossSection());
                        ObjectModifier.firstGeogicalObjectMod(amendedIS.getCrossSection());
                        SessionWorkspace.refreshTreePane();

                        return true; /*signals deactivate line*/
                    }
                }

                // ShapeLines may extend past the section. Any other node pushed beyond either end
                // is clamped to it, snapped to the extent, and the line is deactivated.
                if (activeNode != null && !(activeLine instanceof ShapeLine)) {
                    if (activeNode.getW() < 0.0d) {
                        activeNode.setW(0.0d);
                        activeNode.setSnapObject(new SectionExtentSnapObject());
                        return true; /*signals deactivate line*/

                    } else if (activeNode.getW() > cs.getLength()) {
                        activeNode.setW(cs.getLength());
                        activeNode.setSnapObject(new SectionExtentSnapObject());
                        return true; /*signals deactivate line*/
                    }
                }
                // True only when checkForSnap supplied a position.
                return nodeSnapped;
            }
        }
        return false;
    }

    /**
     * Each consecutive vertex pair of every stick is one segment. A stick with fewer than two
     * vertices adds none, and a missing stick list counts as no crossing.
     */
    private boolean segmentCrossesFaultStick(Line2D.Double line) {

        /**
         * return true if the line passed as a parameter crosses any segment
         * of a fault stick in the section.
         */
        if (cs.getFaultStickLines() != null) {
            for (FaultStick fs : cs.getFaultStickLines()) {
                for (int i = 1; i < fs.getVertices().size(); i++) {
                    WZVertex wzF1 = (WZVertex) fs.getVertices().get(i - 1);
                    WZVertex wzF2 = (WZVertex) fs.getVertices().get(i);

                    Line2D.Double fline = new Line2D.Double(
                            new Point2D.Double(wzF1.getW(),
                                    wzF1.getZ()),
                            new Point2D.Double(wzF2.getW(),
                                    wzF2.getZ())
                    );

                    if (line.intersectsLine(fline)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Check if the active end node has joined to another correlation line. If
     * the rock codes match the other line is merged into this one; otherwise
     * the two end nodes are snapped together.
     *
     * @return 1 if the lines were merged, 2 if the nodes were snapped
     * together, otherwise 0.
     */
    private int checkForJoins(boolean checkAll) {

        /**
         * Only end nodes can join.
         */
        if (!getActiveLine().isFirstNode(activeNode)
                && !getActiveLine().isLastNode(activeNode)) {
            return 0;
        }

        Line2D.Double l1 = null;
        WZVertex lineEndVertex = null;

        if (getActiveLine().isFirstNode(activeNode)) {
            lineEndVertex = (WZVertex) getActiveLine().getVertices().get(0);
        } else if (getActiveLine().isLastNode(activeNode)) {
            int endPos = getActiveLine().getVertices().size() - 1;
            lineEndVertex = (WZVertex) getActiveLine().getVertices().get(endPos);
        }
        l1 = new Line2D.Double(new Point2D.Double(getActiveLine().getAdjacentNode(activeNode).getW(),
                        getActiveLine().getAdjacentNode(activeNode).getZ()),
                        new Point2D.Double(lineEndVertex.getW(), lineEndVertex.getZ()));

        if (segmentCrossesFaultStick(l1)) {
            System.out.println("Active segment crosses a fault, so don't even think about joining to something else");
            return 0;
        }

        if (cs.getCorrelationLines() != null
                && getActiveLine() instanceof CorrelationLine) {

            CorrelationLine cl = (CorrelationLine) getActiveLine();

            for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
                boolean codesMatch = eachCorr.getRockCode().equalsIgnoreCase(
                        cl.getRockCode());

                //can join to another but codes don't match, to snap instead
                if (eachCorr.hashCode() != getActiveLine().hashCode()
                        && (checkAll || codesMatch)) {
                    // Decides whether merged vertices are appended or inserted at the front.
                    boolean activeNodeIsLastNode = true;

                    if (cl.isLastNode(getActiveNode())) {
                        activeNodeIsLastNode = true;
                    } else {
                        activeNodeIsLastNode = false;
                    }
                    WZVertex v1 = eachCorr.getFirstVertex();

                    // The pixel tolerance is converted to separate W and Z tolerances. Both
                    // differences must be strictly below them.
                    double[] wzTolerance
                            = sectionWindow.getScaling().calculateWZTolerance(pixelTolerance);
                    if (v1 != null) {
                        double deltaW_1 = Math.abs(v1.getW() - getActiveNode().getW());
                        double deltaZ_1 = Math.abs(v1.getZ() - getActiveNode().getZ());

                        if (deltaW_1 < wzTolerance[0] && deltaZ_1 < wzTolerance[1]) {
                            System.out.println("Join to first node of other line");
                             Line2D.Double joinGap
                                    = new Line2D.Double(
                                            new Point2D.Double(v1.getW(),
                                                    v1.getZ()),
                                            new Point2D.Double(getActiveNode().getW(),
                                                    getActiveNode().getZ()));

                            // If the join gap crosses a fault, the last-vertex check of the same
                            // line is still tried.
                            if (!segmentCrossesFaultStick(joinGap)) {
                                if (codesMatch) {
                                    //add the vertices of the other line onto this and then delete other line
                                    for (int i = 1; i < eachCorr.getVertices().size(); i++) {
                                        if (activeNodeIsLastNode) {
                                            cl.addVertex((WZVertex) eachCorr.getVertices().get(i));
                                        } else {
                                            cl.addVertex((WZVertex) eachCorr.getVertices().get(i), 0);
                                        }
                                    }
                                    cs.removeCorrelationLine(eachCorr, false);
                                    sectionWindow.updateVisibilityWithDeletedLines(cl.getRockCode());
                                    deactivateLine(false);
                                    sectionWindow.getGraphicsPanel().stackUndoable("Join");
                                    return 1;

                                } else {
                                    // Here a snapped target is refused before the active node is
                                    // moved, so the node stays where the drag put it.
                                    if (v1.isSnapped()) {
                                        System.out.println("cannot join to this line - already snapped to another");
                                        return 0;
                                    }
                                    getActiveNode().setW(v1.getW());
                                    getActiveNode().setZ(v1.getZ());
                                    VertexSnapper.joinToCorrelationLine(getActiveNode(), eachCorr.getRockCode());
                                    VertexSnapper.joinToCorrelationLine(v1, cl.getRockCode());
                                    ObjectModifier.firstLineMod(eachCorr, cs);
                                    deactivateLine(false);
                                    sectionWindow.getGraphicsPanel().stackUndoable("Join");
                                    return 2;
                                }
                            }
                        }
                    }
                    WZVertex v2 = eachCorr.getLastVertex();
                    if (v2 != null) {
                        double deltaW_2 = Math.abs(v2.getW() - getActiveNode().getW());
                        double deltaZ_2 = Math.abs(v2.getZ() - getActiveNode().getZ());

                        if (deltaW_2 < wzTolerance[0] && deltaZ_2 < wzTolerance[1]) {
                            System.out.println("Join to last node of other line");
                            Line2D.Double joinGap
                                = new Line2D.Double(
                                    new Point2D.Double(v2.getW(),
                                        v2.getZ()),
                                    new Point2D.Double(getActiveNode().getW(),
                                            getActiveNode().getZ()));

                            // Here a fault in the gap moves on to the next correlation line.
                            if (segmentCrossesFaultStick(joinGap)) continue;
                            if (codesMatch) {
                                //  add the vertices of the other line onto this and then delete other line

                                for (int i = eachCorr.getVertices().size() - 2; i > -1; i--) {
                                    if (activeNodeIsLastNode) {
                                        cl.addVertex((WZVertex) eachCorr.getVertices().get(i));
                                    } else {
                                        cl.addVertex((WZVertex) eachCorr.getVertices().get(i), 0);
                                    }
                                }
                                cs.removeCorrelationLine(eachCorr, false);
                                sectionWindow.updateVisibilityWithDeletedLines(cl.getRockCode());
                                deactivateLine(false);
                                sectionWindow.getGraphicsPanel().stackUndoable("Join");
                                return 1;

                            } else {
                                System.out.println("Codes don't match, so I won't join, I'll just snap");
                                getActiveNode().setW(v2.getW());
                                getActiveNode().setZ(v2.getZ());
                                // Unlike the first-vertex case, the active node has already been
                                // moved onto v2 before this refusal, so it keeps that position.
                                if (v2.isSnapped()) {
                                    System.out.println("cannot join to this line - already snapped to another");
                                    return 0;
                                }
                                VertexSnapper.joinToCorrelationLine(getActiveNode(),
                                        eachCorr.getRockCode());
                                VertexSnapper.joinToCorrelationLine(v2,
                                        cl.getRockCode());
                                ObjectModifier.firstLineMod(eachCorr, cs);
                                deactivateLine(false);
                                sectionWindow.getGraphicsPanel().stackUndoable("Join");
                                return 2;
                            }
                        }
                    }
                }
            }
            return 0;

        } else if ((getActiveLine() instanceof ShapeLine && activeLine.isFirstNode(activeNode))
                || activeLine.isLastNode(activeNode)) {
            boolean snapped = checkForSelfSnap(activeLine);
            if (snapped && getActiveLine() != null) {
                convertShapeLineToPolygon(getActiveLine());
            }
            return 0;
        }
        return 0;
    }

    private void convertShapeLineToPolygon(LineInSection line) {
        // The first vertex is appended again, so the line ends where it starts.
        line.addVertex(line.getFirstVertex());
    }

    /**
     * Marks the active node as snapped to the intersecting line, choosing the
     * kind of snap from the type of that line and of the active line.
     */
    private void createSnapObject() {

        // The arrow snaps are tested before the plain correlation and outcrop snaps that would
        // otherwise catch the same lines. A fault stick meeting a fault stick gets a
        // fault-to-fault snap.
        if (intersectingLine instanceof CorrelationLine && isSubCropArrowSnap) {
            VertexSnapper.snapToSubCropArrow(activeNode,
                    ((CorrelationLine) intersectingLine).getRockCode());
        } else if (intersectingLine instanceof ProfileLine && isOutCropArrowSnap) {
            VertexSnapper.snapToOutCropArrow(activeNode);
        } else if (intersectingLine instanceof CorrelationLine) {
            VertexSnapper.snapToCorrelationLine(activeNode,
                    ((CorrelationLine) intersectingLine).getRockCode());
        } else if (intersectingLine instanceof FaultStick
                && !(activeLine instanceof FaultStick)) {
            if (isFaultCropArrowSnap) {
                VertexSnapper.snapToFaultCrop(activeNode);
            } else {
                VertexSnapper.snapToFault(activeNode);
            }
        } else if (intersectingLine instanceof ProfileLine) {
            VertexSnapper.snapToOutcrop(activeNode);
        } else if (intersectingLine instanceof FaultStick) {
            VertexSnapper.snapFaultToFault(activeNode);
        }
    }

}
