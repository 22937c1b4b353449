package ogms.renderers;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import ogms.uicomponents.SectionWindow;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionLineAndVertex;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.modifier.ObjectModifier;
import uk.ac.draviren.squirrel.api.util.geom.LineInSectionUtils;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Editing state for one cross-section: the active line and node, plus the crossed line and vertex
 * index found by snapping. Several methods point activeLine or activeNode at another object for a
 * while and then restore it, so code running in between must not keep its own copy of them.
 */
public class DrawableSection implements ClockWatcher {
	private CrossSection cs = null;

	// Structures needed for line interactions
	private LineInSection intersectingLine = null;
	private LineInSection activeLine = null;
	private WZVertex activeNode = null;
	/**
	 * Index of the later vertex of the crossed segment, i.e. the position where a snap vertex goes
	 * into intersectingLine.
	 */
	private int intersectingNodeIndex = 0;

	private SectionWindow sectionWindow = null;

	/**
	 * Check for wz intersections between a line and the supplied line. Set the parameters. 
	 * Return the intersection point.
	 */
	private Point2D.Double checkLineIntersection(Line2D.Double l1, LineInSection line) {
		WZVertex previousWZ = null;
		WZVertex eachWZ = null;
		Line2D.Double l2 = null;
		Point2D.Double result = new Point2D.Double(-1, -1);
		for (int i = 1; i < line.getVertices().size(); i++) {
			eachWZ = line.getVertices().get(i);
			previousWZ = line.getVertices().get(i - 1);
			l2 = new Line2D.Double(new Point2D.Double(eachWZ.getW(), eachWZ.getZ()), new Point2D.Double(
					previousWZ.getW(), previousWZ.getZ()));
			if (l1.intersectsLine(l2)) {
				if (PointLineUtils.lineLineIntersect2D(l1, l2, result)) {
					// A crossing at l1's own start point is a duplicate snap. Instead of snapping
					// again, a midpoint vertex is put into the active line, e.g. l1 from (0,10) to
					// (4,2) gives (2,6) before the Z correction.
					if (result.x < 0 || (isDuplicateSnap(l1, result))) {
						if (result.x >= 0) {
							// Duplicate snap: insert a new vertex halfway along l1 on the active line
							Point2D.Double newPos = new Point2D.Double(l1.x1 + ((l1.x2 - l1.x1) / 2), l1.y1
									+ ((l1.y2 - l1.y1) / 2));
							newPos = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, newPos.x);
							int newPosIndex = 0;
							// The insert position depends on which way l1 runs: left to right puts
							// the new vertex before activeNode, otherwise after it.
							if (l1.x1 < l1.x2) {
								newPosIndex = activeLine.getVertices().indexOf(activeNode);
							} else {
								newPosIndex = activeLine.getVertices().indexOf(activeNode) + 1;
							}
							WZVertex activeLineNewVertex = new WZVertex(newPos.x, newPos.y);
							activeLineNewVertex.setNumericCategory(activeNode.getNumericCategory());
							activeLine.addVertex(activeLineNewVertex, newPosIndex);
							// After an insertion the next segment of line is not tested.
							i++;
						}
					} else {
						result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l2, result.x);
						intersectingLine = line;
						intersectingNodeIndex = line.getVertices().indexOf(eachWZ);
						return result;
					}

				}
			}
		}
		return result;
	}

	/**
	 * Unsnap the currently active wz node snapped on the currently active line object
	 */
	public void unsnapLineNode() {
		if (activeNode != null) {
			if (activeNode.isSnapped()) {
				// Each branch finds the partner vertex by exact W and Z equality with the active
				// node. Only interior vertices may be deleted, never a line's first or last node.
				if (activeNode.getSnappedObjectName().equals("Profile_snap")) {
					// Profile snap
					for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
						for (int i = 0; i < pLine.getVertices().size() - 1; i++) {
							WZVertex eachVertex = pLine.getVertices().get(i);
							if (eachVertex.isSnapped()) {
								if (eachVertex.getW() == activeNode.getW()
										&& eachVertex.getZ() == activeNode.getZ()) {
									VertexSnapper.removeSnap(eachVertex);
									// The previous or next line digitization will need to be cleaned
									ObjectModifier.firstLineMod(pLine, cs);
									if (!pLine.isFirstNode(eachVertex) && !pLine.isLastNode(eachVertex)) {
										// Check if will remove line
										if (LineInSectionUtils.checkIfSnapNodeToBeDeleted(pLine, eachVertex)) {
											pLine.removeVertex(eachVertex);
										}
									}
									// The break follows right after a possible removeVertex, so
									// the vertex list is not read again after it changes. At most
									// one vertex per line is unsnapped.
									break;
								}
							}
						}
					}
				} else if (activeNode.getSnappedObjectName().equals("Fault_snap")
						|| activeNode.getSnappedObjectName().equals("FaultFault_snap")) {
					// Fault snap
					for (FaultStick eachFT : cs.getFaultStickLines()) {
						// The active fault itself is skipped so it is not unsnapped from its own
						// vertex.
						if (eachFT == activeLine) {
							continue;
						}
						for (int i = 0; i < eachFT.getVertices().size(); i++) {
							WZVertex eachVertex = eachFT.getVertices().get(i);
							if (eachVertex.isSnapped()) {
								if (eachVertex.getW() == activeNode.getW()
										&& eachVertex.getZ() == activeNode.getZ()) {
									VertexSnapper.removeSnap(eachFT.getVertices().get(i));

									// The previous or next line digitization will need to be cleaned
									ObjectModifier.firstLineMod(eachFT, cs);

									if (!eachFT.isFirstNode(eachVertex) && !eachFT.isLastNode(eachVertex)) {
										// Check if will remove line
										if (LineInSectionUtils.checkIfSnapNodeToBeDeleted(eachFT, eachVertex)) {
											eachFT.removeVertex(eachVertex);
										}
									}
									break;
								}
							}
						}
					}
				} else if (activeNode.getSnappedObjectName().equalsIgnoreCase("Section_snap")) {
					if (activeNode.isSnappedToCrossingSection()) {
						if (activeLine instanceof CorrelationLine) {
							CrossSectionLineAndVertex match = detectCrossingSectionSnapVertex(activeNode,
									(CorrelationLine)activeLine);
							if (match != null) {
								VertexSnapper.removeSnap(match.getVertex());
								// The previous or next line digitization will need to be cleaned
								ObjectModifier.firstLineMod(match.getLineAsCorrelationLine(),match.getCrossSection());
								if (!match.getLine().isFirstNode(match.getVertex())
										&& !match.getLine().isLastNode(match.getVertex())) {
									// Check if will remove node
									if (LineInSectionUtils.checkIfSnapNodeToBeDeleted(match.getLine(), 
											match.getVertex())) {
										match.getLine().removeVertex(match.getVertex());
									}
								}
							}
						}
						VertexSnapper.removeSnap(activeNode);
					}
				} else {
					// Assuming a correlation line
					if (cs.hasCorrelationLines()) {
						for (CorrelationLine eachCorr : cs.getCorrelationLines()) {
							if (eachCorr.getRockCode().equals(activeNode.getSnappedObjectName())) {
								for (WZVertex eachVertex : eachCorr.getVertices()) {
									if (eachVertex.isSnapped()) {
										if (eachVertex.getW() == activeNode.getW()
												&& eachVertex.getZ() == activeNode.getZ()) {
											VertexSnapper.removeSnap(eachVertex);

											// The previous or next line digitization will need to be cleaned
											ObjectModifier.firstLineMod(eachCorr, cs);

											if (!eachCorr.isFirstNode(eachVertex)
													&& !eachCorr.isLastNode(eachVertex)) {
												// Check if will remove node
												if (LineInSectionUtils.checkIfSnapNodeToBeDeleted(eachCorr,
														eachVertex)) {
													// The for-each is left by the break just below,
													// before its iterator runs again on the changed
													// list.
													eachCorr.removeVertex(eachVertex);
												}
											}
											break;
										}
									}
								}
							}
						}
					}
				}

				// Last remove the snap of the active node itself
				VertexSnapper.removeSnap(activeNode);
			}
		}
	}

	/**
	 * Check the digitization of the currently active line. The active line may have just been added or modified.
	 * Check for duplicate vertices and valid vertices, i.e. snapping etc. All line objects.
	 */
	public void checkLineDigitization() {
		if (activeLine == null) {
			return;
		} else {
			int lineLength = activeLine.getVertices().size();
			// A line with a single vertex is removed
			if (activeLine.getVertices().size() == 1) {
				activeLine.removeAllVertices();
				if (activeLine instanceof CorrelationLine) {
					cs.removeCorrelationLine((CorrelationLine) activeLine, true);
				} else if (activeLine instanceof FaultStick) {
					cs.removeFaultStick((FaultStick) activeLine);
				}
				return;
			}
			Iterator<WZVertex> wzIt = activeLine.getVertices().iterator();
			// remove overlaying vertices
			int index = -1;
			WZVertex prevV = null;
			// Only neighbouring vertices with exactly equal W and Z are merged, e.g.
			// (1,1),(1,1),(1,1),(2,1) becomes (1,1),(2,1).
			while (wzIt.hasNext()) {
				WZVertex eachV = wzIt.next();
				if (prevV != null) {
					if (prevV.getW() == eachV.getW() && prevV.getZ() == eachV.getZ()) {
						wzIt.remove();
					}
				}
				prevV = eachV;
			}
			// Check the first and last nodes for snaps
			if (activeLine instanceof CorrelationLine) {
				// Both ends are checked in turn. The stored line is set active again before
				// reading the last vertex, so both ends come from the same line.
				LineInSection storedLine = activeLine;
				activeNode = activeLine.getVertices().get(0);
				checkForNewLineSnaps();
				// Check last
				setActiveLine(storedLine);
				activeNode = activeLine.getVertices().get(activeLine.getVertices().size() - 1);
				checkForNewLineSnaps();
				setActiveLine(storedLine);
			}
			if (activeLine instanceof FaultStick) {
				// Check if starts above the DTM
				checkIfFaultStartsAboveDTM();
				lineLength = activeLine.getVertices().size();

			}
			if (this.getActiveLine() instanceof FaultStick) {
				// Check if new fault line intersects any existing line (may need to be split)
				checkIfNewFaultLineIntersectsExistingLine();
			}

			CrossSectionUtils.forceLineLeftToRight(activeLine);
			// Travel through looking for a wz of zero

			removeVerticalEnds(activeLine);

		}
	}

	/**
	 * The node's position before snapping is kept so that handleOtherSnapNode can find nodes
	 * snapped to its old place.
	 */
	private void checkForNewLineSnaps() {
		// Check for snapping of the active node
		WZVertex oldVertex = new WZVertex(activeNode.getW(), activeNode.getZ());
		Point2D.Double snappedWZPos = null;
		snappedWZPos = checkForSnap();
		if (snappedWZPos != null) {

			// Update vertex
			activeNode.setW(snappedWZPos.x);
			// A snapped y of 99999.0 or more moves only W and leaves Z unchanged.
			if (snappedWZPos.y < 99999.0) {
				activeNode.setZ(snappedWZPos.y);
			}
		}

		// Now create a snap object if a snap has occurred
		if (intersectingLine != null) {
			createSnapObject();
		}
		// Now sort out other snapped nodes to the active node
		handleOtherSnapNode(oldVertex, snappedWZPos);
	}

	/**
	 * Cuts the active fault at its first crossing with any profile segment that has x >= 0 and
	 * snaps that point to the outcrop. Returns false when there is no valid profile or no
	 * crossing.
	 */
	private boolean checkIfFaultStartsAboveDTM() {
		if (!cs.hasValidProfile()) {
			return false;
		}
		WZVertex newVertex = null;
		List<WZVertex> removeVerticesList = new ArrayList<WZVertex>();
		Line2D.Double lF;
		Line2D.Double lP;
		Point2D.Double result = new Point2D.Double(-1, -1);
		WZVertex wzF1;
		WZVertex wzF2;
		WZVertex wzP1;
		WZVertex wzP2;
		for (int i = 1; i < activeLine.getVertices().size(); i++) {
			wzF1 = (WZVertex) activeLine.getVertices().get(i - 1);
			wzF2 = (WZVertex) activeLine.getVertices().get(i);
			lF = new Line2D.Double(new Point2D.Double(wzF1.getW(), wzF1.getZ()), new Point2D.Double(
					wzF2.getW(), wzF2.getZ()));
			for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
				for (int j = 1; j < pLine.getVertices().size(); j++) {
					wzP1 = (WZVertex) pLine.getVertices().get(j - 1);
					wzP2 = (WZVertex) pLine.getVertices().get(j);
					lP = new Line2D.Double(new Point2D.Double(wzP1.getW(), wzP1.getZ()), new Point2D.Double(
							wzP2.getW(), wzP2.getZ()));
					if (PointLineUtils.lineLineIntersect2D(lF, lP, result)) {
						if (!(result.x < 0)) {
							newVertex = new WZVertex(result.x, result.y);
							removeVerticesList.clear();
							// check is going to the top
							if (wzF1.getZ() > wzF2.getZ()) {
								// Remove vertices from i down to the start
								for (int k = i; k >= 0; k--) {
									removeVerticesList.add((WZVertex) activeLine.getVertices().get(k));
								}
							} else {
								// Remove all vertices from i onwards
								for (int k = i; k < activeLine.getVertices().size(); k++) {
									removeVerticesList.add((WZVertex) activeLine.getVertices().get(k));
								}
							}
							for (WZVertex eachVertex : removeVerticesList) {
								activeLine.removeVertex(eachVertex);
							}
							FaultStick storedLine = (FaultStick) activeLine;
							if (wzF1.getZ() > wzF2.getZ()) {
								activeLine.addVertex(newVertex, 0);
							} else {
								activeLine.addVertex(newVertex);
							}
							activeNode = newVertex;
							// now snap to the surface of the outcrop
							VertexSnapper.snapToOutcrop(activeNode);
							// insertSnapLineNode works on the active line, so the profile line is
							// made active here and the fault is put back afterwards.
							setActiveLine(pLine);
							intersectingNodeIndex = j;
							insertSnapLineNode(activeNode, "Fault_snap");
							activeLine = storedLine;

							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Example: W values 0,0,0,5 give a last w = 0 index of 2. Two leading vertices are removed,
	 * leaving 0,5. Matching is exact and ShapeLines are left unchanged.
	 */
	private void removeVerticalEnds(LineInSection lis) {
		if (lis instanceof ShapeLine) {
			return;
		}
		// Only the start of the line is checked: leading vertices before the last one at w = 0 are removed
		int lastIndexOfMinW = 0;
		int i = 0;
		for (WZVertex wzv : lis.getVertices()) {
			if (wzv.getW() == 0) {
				lastIndexOfMinW = i;
			}
			i++;

		}
		if (lastIndexOfMinW > 0) {
			for (int ii = 0; ii < lastIndexOfMinW; ii++) {
				lis.getVertices().remove(0);
			}
			return;
		}
	}

	/**
	 * Each crossing of a correlation line asks the user first. Answering No, or a crossing with
	 * negative x, stops the whole method, and the splits already collected for the current fault
	 * segment are not applied.
	 */
	public void checkIfNewFaultLineIntersectsExistingLine() {
		// Correlation lines crossed by the active fault may be split
		if (!(this.getActiveLine() instanceof FaultStick)) {
			return;
		}
		CorrelationLine clA;
		CorrelationLine clB;
		Point2D.Double intersectPos;
		boolean intersectDetected;
		Point2D.Double faultPrevNode;
		Point2D.Double faultCurrNode;
		Point2D.Double corrPrevNode;
		Point2D.Double corrCurrNode;
		Line2D.Double faultSeg;
		Line2D.Double corrSeg;
		if (cs.getCorrelationLines() == null || cs.getCorrelationLines().size() < 1) {
			return;
		}
		for (int i = 1; i < activeLine.getVertices().size(); i++) {
			faultPrevNode = new Point2D.Double(((WZVertex) activeLine.getVertices().get(i - 1)).getW(),
					((WZVertex) activeLine.getVertices().get(i - 1)).getZ());
			faultCurrNode = new Point2D.Double(((WZVertex) activeLine.getVertices().get(i)).getW(),
					((WZVertex) activeLine.getVertices().get(i)).getZ());
			faultSeg = new Line2D.Double(faultPrevNode, faultCurrNode);
			ArrayList<CorrelationLine> removeList = new ArrayList<CorrelationLine>();
			ArrayList<CorrelationLine> addList = new ArrayList<CorrelationLine>();
			for (CorrelationLine cl : cs.getCorrelationLines()) {
				for (int j = 1; j < cl.getVertices().size(); j++) {
					corrPrevNode = new Point2D.Double(
							((WZVertex) cl.getVertices().get(j - 1)).getW(),
							((WZVertex) cl.getVertices().get(j - 1)).getZ());
					corrCurrNode = new Point2D.Double(((WZVertex) cl.getVertices().get(j)).getW(),
							((WZVertex) cl.getVertices().get(j)).getZ());
					corrSeg = new Line2D.Double(corrPrevNode, corrCurrNode);
					// If either end of the correlation segment is snapped onto the fault segment, skip it
					if (((WZVertex) cl.getVertices().get(j - 1)).isSnapped()
							|| ((WZVertex) cl.getVertices().get(j)).isSnapped()) {
						// One of the ends of the corr line is snapped 
						if ((corrPrevNode.x == faultPrevNode.x && corrPrevNode.y == faultPrevNode.y)
								|| (corrPrevNode.x == faultCurrNode.x && corrPrevNode.y == faultCurrNode.y)
								|| (corrCurrNode.x == faultPrevNode.x && corrCurrNode.y == faultPrevNode.y)
								|| (corrCurrNode.x == faultCurrNode.x && corrCurrNode.y == faultCurrNode.y)) {
							continue;
						}
					}
					if (faultSeg.intersectsLine(corrSeg)) {
						// yes, so offer to split the correlation line
						int answer = JOptionPane
								.showConfirmDialog(
										sectionWindow,
										"The digitized fault crosses at least one correlation line\n\nWould you like to split the correlation lines?",
										"Cut Correlation Lines?", JOptionPane.YES_NO_OPTION);
						if (answer != JOptionPane.YES_OPTION) {
							return;
						}
						intersectPos = new Point2D.Double(-1, -1);
						intersectDetected = PointLineUtils.lineLineIntersect2D(faultSeg, corrSeg,
								intersectPos);
						if (!intersectDetected || intersectPos.getX() < 0) {
							return;
						}
						// If points are within a unit width of the intersect point, then they will be null
						// and not added to the new line segment
						Point2D.Double newPointA = null;
						Point2D.Double newPointB = null;
						// A new end point is made only when the old vertex lies more than 1 unit
						// from the crossing.
						if (PointLineUtils.lineLength2D(intersectPos, new Point2D.Double(corrPrevNode.x,
								corrPrevNode.y)) > Math.abs(1)) {
							// create A point
							Line2D.Double l1 = new Line2D.Double(intersectPos, new Point2D.Double(
									corrPrevNode.x, corrPrevNode.y));
							newPointA = PointLineUtils.findPointOnALine(l1, -1);
						}
						if (PointLineUtils.lineLength2D(intersectPos, new Point2D.Double(corrCurrNode.x,
								corrCurrNode.y)) > Math.abs(1)) {
							// create B point
							Line2D.Double l2 = new Line2D.Double(intersectPos, new Point2D.Double(
									corrCurrNode.x, corrCurrNode.y));
							newPointB = PointLineUtils.findPointOnALine(l2, 1);
						}

						removeList.add(cl);
						int toNode = j;
						int numCategory = 0;
						// Create A line
						clA = new CorrelationLine();
						clA.setRockCode(cl.getRockCode());
						// Add from start of line to j
						WZVertex oldVRTX;
						WZVertex newVRTX;
						// Part A copies vertices 0 to j-1 and part B copies j to the end. Category
						// and snap object are kept, and the new end points take the category of
						// the last vertex of part A.
						for (int vi = 0; vi < toNode; vi++) {
							oldVRTX = (WZVertex) cl.getVertices().get(vi);
							newVRTX = new WZVertex(oldVRTX.getW(), oldVRTX.getZ());
							newVRTX.setNumericCategory(oldVRTX.getNumericCategory());
							if (oldVRTX.isSnapped()) {
								newVRTX.setSnapObject(oldVRTX.getSnappedObject());
							}
							clA.addVertex(newVRTX);
							numCategory = oldVRTX.getNumericCategory();
						}
						if (newPointA != null) {
							WZVertex newVertexA = new WZVertex(newPointA.x, newPointA.y);
							newVertexA.setNumericCategory(numCategory);
							clA.addVertex(newVertexA);
						}
						// Create B line
						clB = new CorrelationLine();
						clB.setRockCode(cl.getRockCode());
						if (newPointB != null) {
							WZVertex newVertexB = new WZVertex(newPointB.x, newPointB.y);
							newVertexB.setNumericCategory(numCategory);
							clB.addVertex(newVertexB);
						}
						for (int vi = toNode; vi < cl.getVertices().size(); vi++) {
							oldVRTX = (WZVertex) cl.getVertices().get(vi);
							newVRTX = new WZVertex(oldVRTX.getW(), oldVRTX.getZ());
							newVRTX.setNumericCategory(oldVRTX.getNumericCategory());
							if (oldVRTX.isSnapped()) {
								newVRTX.setSnapObject(oldVRTX.getSnappedObject());
							}
							clB.addVertex(newVRTX);
						}
						boolean discardA = false;
						boolean discardB = false;
						// At most one part is dropped: a part with fewer than 3 vertices that is
						// under 5% of the other's length. For example, lenA 2 and lenB 100 give
						// 0.02, so A is dropped.
						if (clA.getNumVertices() < 3 || clB.getNumVertices() < 3) {
							// Only needs to be tested if one of the parts has only one or two vertices
							double lenA = clA.getLength();
							double lenB = clB.getLength();
							if (clA.getNumVertices() < 3 && lenA / lenB < 0.05) {
								discardA = true;
							} else if (clB.getNumVertices() < 3 && lenB / lenA < 0.05) {
								discardB = true;
							}
						}
						if (!discardA) {
							addList.add(clA);
						}
						if (!discardB) {
							addList.add(clB);
						}
						// Only do the first intersection found on this correlation line
						break;
					}
				}
			}
			// Lines are removed and added only after the loop over cs.getCorrelationLines(), so
			// that list does not change while it is iterated. New parts are tested against later
			// fault segments.
			for (CorrelationLine cl : removeList) {
				if (cl.getFirstVertex().isSnapped()) {
					WZVertex tmpNode = activeNode;
					activeNode = cl.getFirstVertex();
					activeNode = tmpNode;
				}
				if (cl.getLastVertex().isSnapped()) {
					WZVertex tmpNode = activeNode;
					activeNode = cl.getLastVertex();
					activeNode = tmpNode;
				}
				cs.removeCorrelationLine(cl, false);
			}
			for (CorrelationLine cl : addList) {
				cs.addCorrelationLine(cl);
				cs.detectObviousSnapsBetweenCorrelationLines(cl);
			}
		}

	}

	/**
	 * Only l1's start point is compared, with a tolerance of 1e-10 in both W and Z.
	 */
	private boolean isDuplicateSnap(Line2D.Double l1, Point2D.Double intersectPoint) {
		// Only the p1 end is tested, to 10 decimal places
		Point2D.Double testPoint = (Point2D.Double) l1.getP1();
		double deltaW = Math.abs(intersectPoint.getX() - testPoint.getX());
		double deltaZ = Math.abs(intersectPoint.getY() - testPoint.getY());
		if (deltaW < 0.0000000001 && deltaZ < 0.0000000001) {
			return true;
		} else {
			return false;
		}
	}
}
