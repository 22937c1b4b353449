package ogms.renderers;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.CorrelationLineSnapObject;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionLineAndVertex;
import uk.ac.draviren.squirrel.api.geometry.FaultFaultSnapObject;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.SectionExtentSnapObject;
import uk.ac.draviren.squirrel.api.geometry.SnapObject;
import uk.ac.draviren.squirrel.api.geometry.VertexSnapper;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Builds the polygons of a cross-section from its correlation lines and fault stick
 * lines, and collects closed shapes ("blobs") from its shape layers and correlation lines.
 */
public class SectionPolygonGenerator {

	private static final int MAX_OPERATIONS = 250;
	private static final double END_SECTION_TOLERANCE = 0.001;

	private CrossSection cs = null; // the cross-section to process
	private LineInSection currentLine = null;
	private String currentBaseLineName = null; // rock code of base line
	// string used where processing blobs created partly from Fault Sticks which are a different rock code
	private String previousCorrelationLineName = null;
	// flag indicating direction of currentLine
	private boolean decreasingNodes = false;
	// the finished polygons
	private List<PolygonWZ> listPolygons = new ArrayList<PolygonWZ>();
	// polygons from "blobs" of shapes
	private List<PolygonWZ> listBlobs = new ArrayList<PolygonWZ>();
	private List<WZVertex> listPolygonNodes = null; // used when creating a polygon
	private boolean polygonComplete = false; // flag indicating polygon complete
	private boolean alreadyReversed = false; // flag indicating whether fault stick has already been reversed
	private int newLineIndex = -1;
	private int dummyIndex = -1;
	private boolean foundSnap, upFault;
	private List<CorrelationLine> usedCorrLines;
	// list of W,Z positions at which discordant polygons meet a join line
	private List<WZVertex> joinWZPositions = null;
	// flag indicating that base line is also present in Join Zone
	private boolean joinLine = false;
	private CorrelationLine currentBaseLine = null;
    private CorrelationLine storedCL_TMP;

	public SectionPolygonGenerator(CrossSection cs) {
		this.cs = cs;
	}

	/**
	 * Populate the polygon list and the blob list from the line data.
	 *
	 * @return the polygons, or null if there are no correlation lines
	 */
	public List<PolygonWZ> createPolygons() {
		// Results and walk state are rebuilt on every call. All walk state lives in fields, so one
		// instance must run only one createPolygons at a time.
		listPolygons = new ArrayList<PolygonWZ>();
		listBlobs = new ArrayList<PolygonWZ>();
		usedCorrLines = new ArrayList<CorrelationLine>();
		joinWZPositions = null;

		// -----------------------------------------------------------------------------
		// process any shape lines fed in (PSLs should have shapes precalculated)
		// -----------------------------------------------------------------------------
		if (cs.hasShapeLayers()) {
			for (ProfileShapeLayer psl : cs.getAllShapeLayers()) {
				// Layers without shapes and shapes without vertices are skipped; only closed,
				// non-self-intersecting shapes become blobs.
				if (psl.getShapes() == null || psl.getShapes().size() <= 0) continue;
				for (ShapeLine sl : psl.getShapes()) {
					if (sl.getNumVertices() <= 0) continue;
					PolygonWZ blob =
						checkIfListIsPolygon(sl.getVertices(), false);
					// check that any blobs are not self-intersecting
					if (blob != null && polygonIsSimple(blob)) {
						blob.setShape(sl);
						blob.setRockName(sl.getName());
						blob.setPsl(psl);
						listBlobs.add(blob);
					}
				}
			}
		}

		// -------------------------------------------------------------------------
		// no correlation lines so just exit...
		// -------------------------------------------------------------------------
		if (cs.getCorrelationLines() == null || cs.getCorrelationLines().size() < 1) {
			// Blobs from shape layers are already collected and stay available through
			// getListBlobs.
			return null;
		}

		// -------------------------------------------------------------------------
		// make a single list of all of the lines to process
		// -------------------------------------------------------------------------
		ArrayList<CorrelationLine> allCLLines = new ArrayList<CorrelationLine>();
		allCLLines.addAll(cs.getCorrelationLines());
		List<WZVertex> tempFaultVertices = new ArrayList<WZVertex>();
		HashMap<WZVertex, WZVertex> tempNodes = new HashMap<WZVertex, WZVertex>();
		ArrayList<CorrelationLine> dummyCLLinesA = null;
		ArrayList<CorrelationLine> dummyCLLines = null;
		// find Y-shaped faults - and insert copy vertices
		dummyCLLinesA = findAndProcessYShapedFaults(tempFaultVertices, tempNodes);
		if (dummyCLLinesA != null) {
			allCLLines.addAll(dummyCLLinesA); // Deal with new dummy correlation lines
			if (dummyCLLines == null) dummyCLLines = new ArrayList<CorrelationLine>();
			dummyCLLines.addAll(dummyCLLinesA);
		}
		// find fault sections at the start or end of the cross-section
		// - these should form blobs - and insert copy vertices into the fault stick
		ArrayList<CorrelationLine> dummyCLLinesB = findAndProcessFaultsAtSectionEdges(tempFaultVertices, tempNodes);
		if (dummyCLLinesB != null) {
			allCLLines.addAll(dummyCLLinesB); // Deal with new dummy correlation lines
			if (dummyCLLines == null) dummyCLLines = new ArrayList<CorrelationLine>();
			dummyCLLines.addAll(dummyCLLinesB);
		}
		// -------------------------------------------------------------------------------------------
		// now check for subdivision markers / Join lines
		// -------------------------------------------------------------------------------------------
		// look through all lines for line end points that join two lines
		for (CorrelationLine cl : allCLLines) {
			// Dummy lines are included, so their joined end vertices also mark join positions.
			if (cl != null && cl.getLastVertex() != null && cl.getLastVertex().isJoinedToCorrelationLine()) {
				if (joinWZPositions == null) joinWZPositions = new ArrayList<WZVertex>();
				joinWZPositions.add(cl.getLastVertex());
			}
		}

		int pi = 0;
		// ----------------------------------------------------------------------------------------------
		// process all base lines in a consistent order to try to remove processing order dependencies...
		// ----------------------------------------------------------------------------------------------
		for (CorrelationLine cl : allCLLines) {
			if (cl.getNumVertices() < 2) {
				continue; // invalid line
			}
            if (!usedCorrLines.contains(cl)) {
				pi++;

                decreasingNodes = false;
				alreadyReversed = false;
				currentLine = cl; // start with a new line
				currentBaseLineName = cl.getRockCode();
				previousCorrelationLineName = cl.getRockCode();

				// Does this correlation line enclose a simple polygon (blob)?
				PolygonWZ blob = checkIfListIsPolygon(cl.getVertices(), false);
				// A correlation line that closes on itself becomes a blob and is not used as a
				// base line.
				if (blob != null && polygonIsSimple(blob)) {
					blob.setRockName(cl.getRockCode());
					listBlobs.add(blob);
					continue; // get next correlation line for processing
				}

				// build the polygon outline starting from this base line
				processBaseLine();

				// replace dummy nodes with the correct Fault-Fault junction points
				replaceDummyNodesWithRealOnes(tempNodes);

				// remove any internal duplicate vertices
				if (listPolygonNodes != null && listPolygonNodes.iterator() != null) {
					Iterator<WZVertex> wzIt = listPolygonNodes.iterator();
					int index = -1;
					while (wzIt.hasNext()) {
						index++;
						WZVertex eachV = wzIt.next();
						// A vertex occurring more than once is dropped at interior positions.
						// Positions 0 and last are kept so a closed outline's repeated start and
						// end survive.
						if (listPolygonNodes.indexOf(eachV) != listPolygonNodes.lastIndexOf(eachV)) {
							if (index != 0 && index != listPolygonNodes.size() - 1) { // allow start and end vertices to be duplicates
								wzIt.remove();
								index--;
							}
						}
					}
				}

				// add to final list
				PolygonWZ pol = checkIfListIsPolygon(listPolygonNodes, false);
				if (pol != null) {
					pol.setRockName(cl.getRockCode());
					if (polygonIsSimple(pol)) {
						if (!duplicatePolygon(listPolygonNodes, cl.getRockCode())) {
							listPolygons.add(pol);
						}
					}
				}
			}
		}

		// Delete any temporary fault stick vertices inserted into the cross-section
		if (tempFaultVertices != null) {
			// Each temporary vertex was inserted into exactly one stick, so the search moves on
			// after the first removal. This restores the sticks the section owns.
			faultVertexLoop:
			for (WZVertex eachV : tempFaultVertices) {
				for (FaultStick eachFT : cs.getFaultStickLines()) {
					if (eachFT.getVertices().contains(eachV)) {
						eachFT.getVertices().remove(eachV);
						continue faultVertexLoop;
					}
				}
			}
		}

		// Delete any temporary correlation lines inserted into the cross-section
		if (dummyCLLines != null) {
			for (CorrelationLine eachDummyCL : dummyCLLines) {
				// The contains check makes this a no-op for dummy lines that are not in the
				// section's own list.
				if (cs.getCorrelationLines().contains(eachDummyCL)) {
					cs.getCorrelationLines().remove(eachDummyCL); // return list of CL to original state
				}
			}
		}

		return listPolygons;
	}


	/**
	 * Process the next base line - either correlation line (simple) or fault stick (tricky)
	 *
	 */
	private void processBaseLine() {
		if (currentLine.getNumVertices() < 2) {
			System.out.println("Line is too short to process");
			return;
		}
		polygonComplete = false;
		listPolygonNodes = new ArrayList<WZVertex>();
		// add basic nodes to polygon
		for (int i = 0; i < currentLine.getVertices().size(); i++) {
			WZVertex baseNode = currentLine.getVertices().get(i);
			// the following code fixes problems with slight misalignment between marker vertices
			// at the edges of the section and the edges of the section...
			if (baseNode.isSnappedToSectionExtent()) {
				// The edge snap mutates the section's vertex in place. A first or last node within
				// the tolerance of W 0 or of the section length is moved exactly onto that edge.
				double toleranceMM = 1000;
				if (currentLine.isFirstNode(baseNode) && baseNode.getW() != 0) {
					if (PointLineUtils.withinMillimetres(0, baseNode.getW(), toleranceMM, true)) {
						baseNode.setW(0.0);
					}
				} else if (currentLine.isLastNode(baseNode) && baseNode.getW() != cs.getLength()) {
					if (PointLineUtils.withinMillimetres(cs.getLength(), baseNode.getW(), toleranceMM, true)) {
						baseNode.setW(cs.getLength());
					}
				}
			}

			if (baseNode.getW() < 0 || baseNode.getW() > cs.getLength()) {
				// Stopping here leaves the nodes gathered so far, and createPolygons still tests
				// them as a polygon.
				return; // ignore invalid W positions
			}
			listPolygonNodes.add(currentLine.getVertices().get(i));
		}
		// find out whether the base line is a join line
		if (inJoinList(currentLine.getVertices().get(0)) || currentLine.getVertices().get(0).isSubdivisionMarker()) {
			joinLine = true;
		} else {
			joinLine = false;
		}
		// Base lines always come from the correlation line list, so the cast holds here.
		currentBaseLine = (CorrelationLine)currentLine;
		// exit if end vertex is not snapped to another object
		if (currentBaseLine != null && currentBaseLine.getLastVertex() != null && !currentBaseLine.getLastVertex().isSnapped() && !inJoinList(currentBaseLine.getLastVertex())) {
			return;
		}
		boolean turnOff = false;
		LineInSection intLine = null;
		// ------------------------------------------------------------------------
		// check to see if the correlation line is attached to another CL or a FT
		// ------------------------------------------------------------------------
		if (currentBaseLine.getLastVertex() != null && currentBaseLine.getLastVertex().isSnapped()) {
			intLine = findSnappedLine(currentBaseLine.getLastVertex());
		}
		if (intLine != null) {
			// if a line has been found then it is necessary to determine which
			// way to turn
			turnOff = determineWhichWayIsLeft(currentLine.getVertices().size() - 1, intLine, currentLine, newLineIndex);
			currentLine = intLine;
		} else if (currentBaseLine.getLastVertex() != null && (currentBaseLine.getLastVertex()
				.isSnappedToSectionExtent() || currentBaseLine.getLastVertex().isSnappedToCrossingSection())) {
			turnOff = checkForEndOfSection(); // check if another SECTION has been clipped here
		}
		// ----------------------------------------------------------------------------
		// Look for any complex subdivision marker join points
		// ----------------------------------------------------------------------------
		if (currentBaseLine.getLastVertex() != null) {
			if (currentBaseLine.getLastVertex().isJoinedToCorrelationLine() ||
					inJoinList(currentBaseLine.getLastVertex()) || currentBaseLine.getLastVertex().isSubdivisionMarker()) {
				turnOff = checkForJoinRockMatches();
				// There can be a subdivision marker snapped to the base line
				// but the base line does not touch a join zone
				if (currentBaseLine.getLastVertex().isSubdivisionMarker() &&
					(!currentBaseLine.getFirstVertex().isSnapped()))
					return;

			}
		}

		int loopCheck = 0;
		// --------------------------------------------------------------------------------------------------
		// loop through looking up, down, left or right based on what is attached at each vertex
		// --------------------------------------------------------------------------------------------------
		while (!polygonComplete && turnOff) {
			// Caps the walk so an outline that never closes cannot loop forever.
			if (++loopCheck > MAX_OPERATIONS) { // catch complex (un-intentional) discordant polygons
				System.err.println("Polygon being built for unit " + currentBaseLine.getRockCode() +
					" is too complex, corrupt, or could not be completed within the max permitted " +
					MAX_OPERATIONS + " operations");
				break;
			}
			// --------------------------------------------------------------------------------------------------
			// if processing a discordant line then remove any discordant snapped points
			// otherwise they would cause an infinite loop
			// --------------------------------------------------------------------------------------------------
			firstVertex = null;
			lastVertex = null;
			if (currentLine instanceof CorrelationLine && ((CorrelationLine) currentLine).getRockCode().equalsIgnoreCase(currentBaseLineName)) {
				if (newLineIndex == 0) {
					firstVertex = ((CorrelationLine) currentLine).getVertices().get(0);
				} else if (newLineIndex == currentLine.getNumVertices() - 1) {
					lastVertex = currentLine.getVertices().get(currentLine.getNumVertices() - 1);
				}
			}

			CorrelationLine storedCL = null;
			// if snapped to same corr line at same mechanism ...
			if (currentLine instanceof CorrelationLine && (firstVertex != null || lastVertex != null)) {
				storedCL = (CorrelationLine) currentLine;
			}
			// ----------------------------------------------------------------------------------
			// Follow each line around until another snap point is found then loop again
			// ----------------------------------------------------------------------------------
			turnOff = processLine();
			if (!turnOff && !polygonComplete &&
					(inJoinList(currentBaseLine.getLastVertex()) ||
							inJoinList(currentLine.getLastVertex()) || currentBaseLine.getLastVertex().isSubdivisionMarker()))
				turnOff = checkForJoinRockMatches();

			// If the current line has a snapped first and last vertex it's possible that it is truncated
			// and may be clipped by a section edge etc.
			if (!turnOff && !polygonComplete && currentLine instanceof CorrelationLine
					&& ((CorrelationLine) currentLine).getFirstVertex().isSnapped()
					&& ((CorrelationLine) currentLine).getLastVertex().isSnapped()) {
				turnOff = checkForEndOfSection();
			} else if (!turnOff && !polygonComplete && currentLine instanceof FaultStick && ((FaultStick) currentLine).getLastVertex().isSnapped()) {
				turnOff = checkForEndOfSection();
			}
			// add correlation line used to list of used lines - so not processed again
			if (turnOff && firstVertex != null && lastVertex != null && storedCL != null) {
				usedCorrLines.add(storedCL);
			}

			// ------------------------------------------------------------------------------------------------------
			// Check if polygon has been closed, avoiding processing the base line itself in case it does not have snap
			// points and therefore does not trigger turnOff.
			// ------------------------------------------------------------------------------------------------------
			if (!turnOff && !polygonComplete && currentLine instanceof CorrelationLine) {
				// Strict test: only a line whose ends coincide counts here, not one that merely
				// starts and ends on the same section edge.
				PolygonWZ blob = checkIfListIsPolygon(currentLine.getVertices(), true); // look for a line that forms a closed blob
				if (blob != null && polygonIsSimple(blob)) {
					if (decreasingNodes) { // when going right to left hit end of polygon - start from other end of other line
						// processLine starts at startNode - 1, so the value numVertices makes the
						// walk begin at the last vertex. With 0 and increasing order it begins at
						// index 1, because vertex 0 is skipped.
						newLineIndex = currentLine.getNumVertices(); // start past the last vertex...
						turnOff = processLine();
					} else { // start from other end of other line
						newLineIndex = 0; // make new index = 0...
						turnOff = processLine();
					}
				}
			}
		}
	}

	/**
	 * Determine which way to turn when a line intersection is found
	 *
	 * @param nodeIndex
	 * @param intLine
	 * @param tmpCurrLine
	 * @param tmpnewLineInd
	 * @return Left turn (true) or right turn (false)
	 */
	private boolean determineWhichWayIsLeft(int nodeIndex, LineInSection intLine, LineInSection tmpCurrLine, int tmpnewLineInd) {
		// A terrain profile is always turned onto and walked towards lower indices, whatever the
		// angles.
		if (intLine instanceof ProfileLine) {
			decreasingNodes = true;
			return true; // no need to take angle into consideration for PSL's (obsolete..)
		}
		if (tmpCurrLine.getVertices().size() == 1) {
			// base line with just one point...
			return false;
		}
		// The angle is measured against the segment leading into nodeIndex. That segment does not
		// exist when walking down from the last vertex or up from vertex 0, so the turn is refused
		// there.
		if ((decreasingNodes && (nodeIndex == tmpCurrLine.getNumVertices() - 1)) ||
				(!decreasingNodes && (nodeIndex == 0))) {
			System.out.println("Cannot form a polygon for:" + currentBaseLine.getRockCode() +
					" there is a linework problem");
			return false; // linework warning!
		}
		Line2D.Double l1 = null;
		Point2D.Double p1 = null;
		double angle1 = Double.MAX_VALUE, angle2 = Double.MAX_VALUE, angle3 = Double.MAX_VALUE;
		// construct line segments to measure angle against
		if (!decreasingNodes) {
			l1 = new Line2D.Double(
					new Point2D.Double(tmpCurrLine.getVertices().get(nodeIndex - 1).getW(),
							tmpCurrLine.getVertices().get(nodeIndex - 1).getZ()),
					new Point2D.Double(tmpCurrLine.getVertices().get(nodeIndex).getW(),
							tmpCurrLine.getVertices().get(nodeIndex).getZ()));
			if (nodeIndex < tmpCurrLine.getNumVertices() - 1) {
				p1 =
					new Point2D.Double(tmpCurrLine.getVertices().get(nodeIndex + 1).getW(),
							tmpCurrLine.getVertices().get(nodeIndex + 1).getZ());
			}
		} else {
			l1 = new Line2D.Double(
					new Point2D.Double(tmpCurrLine.getVertices().get(nodeIndex + 1).getW(),
							tmpCurrLine.getVertices().get(nodeIndex + 1).getZ()),
					new Point2D.Double(tmpCurrLine.getVertices().get(nodeIndex).getW(),
							tmpCurrLine.getVertices().get(nodeIndex).getZ()));
			if (nodeIndex > 0) {
				p1 =
					new Point2D.Double(tmpCurrLine.getVertices().get(nodeIndex - 1).getW(),
							tmpCurrLine.getVertices().get(nodeIndex - 1).getZ());
			}
		}
		if (p1 != null) {
			angle1 = PointLineUtils.angleBetweenTwoConnectedLinesInDegrees(l1, p1);
		}
		// check whether it is attached to another correlation line
		if (tmpnewLineInd > 0 && intLine.getNumVertices() > 0) {
			p1 = new Point2D.Double(
					intLine.getVertices().get(tmpnewLineInd - 1).getW(),
					intLine.getVertices().get(tmpnewLineInd - 1).getZ());
			angle2 = PointLineUtils.angleBetweenTwoConnectedLinesInDegrees(l1, p1);
		}
		// check whether it is attached to another correlation line
		if (tmpnewLineInd < intLine.getNumVertices() - 1) {
			p1 = new Point2D.Double(
					intLine.getVertices().get(tmpnewLineInd + 1).getW(),
					intLine.getVertices().get(tmpnewLineInd + 1).getZ());
			angle3 = PointLineUtils.angleBetweenTwoConnectedLinesInDegrees(l1, p1);
		}

		// The continuation with the smallest angle wins. Double.MAX_VALUE marks a neighbour that
		// does not exist. If staying on the current line is strictly smallest, the walk does not
		// turn. On a tie it turns, and it goes decreasing only when the previous vertex of intLine
		// beats the next one. With neither neighbour present it goes increasing.
		if (angle1 < angle2 && angle1 < angle3) {
			return false; // base line on the left
		}
		if (angle2 < angle3) {
			decreasingNodes = true; // continue action on the left...
		} else {
			decreasingNodes = false; // continue action on the right...
		}
		return true; // rock line on the left
	}

	/**
	 * Process the current line.
	 *
	 * @return leftTurn flag
	 */
	private boolean processLine() {
		String lineLabel = "?";
		if (currentLine instanceof CorrelationLine) {
			lineLabel = ((CorrelationLine) currentLine).getRockCode();
		} else if (currentLine instanceof FaultStick) {
			lineLabel = "Fault Stick";
		} else {
			lineLabel = "Terrain Profile";
		}

		int startNode = newLineIndex;
		boolean leftTurn = false;
		if (currentLine instanceof FaultStick) {
			alreadyReversed = false;
		}
		boolean readLine = true;
		foundSnap = false;
		while (readLine) {
			if (decreasingNodes) {    // process down
				for (int i = startNode - 1; i >= 0; i--) {
					leftTurn = processVertex(i);
					if (leftTurn) {
						return leftTurn;
					}
					if (polygonComplete) {
						return false;
					}
				}
			} else { // process up
				for (int i = startNode + 1; i < currentLine.getNumVertices(); i++) {
					leftTurn = processVertex(i);
					if (leftTurn) {
						return leftTurn;
					}
					if (polygonComplete) {
						return false;
					}
				}
			}

			// A fault stick that does not end on the section extent is walked back once, to pick
			// up points on its other side. alreadyReversed limits this to one reversal per stick
			// and is reset whenever a new stick is entered.
			if (currentLine instanceof FaultStick && !alreadyReversed) {
				// has it been snapped to the start or end of the section?
				if (decreasingNodes && ((FaultStick) currentLine).getFirstVertex().isSnappedToSectionExtent()) {
					readLine = false;
				} else if (decreasingNodes == false && ((FaultStick) currentLine).getLastVertex().isSnappedToSectionExtent()) {
					readLine = false;
				} else {
					// once that has been done, reverse
					// direction and pick up points above it for polygon.
					// This only works for base lines, and not when shapes are generated
					// from them
					alreadyReversed = true;
					decreasingNodes = !decreasingNodes;
					if (decreasingNodes) {
						// A start of numVertices - 1 makes the walk begin one below it, so the end
						// vertex just reached is not revisited.
						startNode = currentLine.getNumVertices() - 1;
					} else {
						startNode = 0;
					}
					// The end vertex that was just added is dropped on reversal, so the turn point
					// does not enter the outline twice.
					listPolygonNodes.remove(listPolygonNodes.size() - 1);
				}
			} else { // no reason to continue
				readLine = false;
			}
		}
		return leftTurn;
	}

	private WZVertex firstVertex = null;
	private WZVertex lastVertex = null;

	/**
	 * Process the current vertex while parsing the current line.
	 *
	 * @param i the node index
	 * @return true if the walk has turned onto another line
	 */
	private boolean processVertex(final int i) {
        storedCL_TMP = null;

        boolean turnOff = false;
		WZVertex currVertex = currentLine.getVertices().get(i);

		// ---------------------------------------------------------------------------
		// look to see if polygon has been closed
		// ---------------------------------------------------------------------------
		WZVertex firstPolygonNode = listPolygonNodes.get(0);
		double deltaW = Math.abs(firstPolygonNode.getW() - currVertex.getW());
		double deltaZ = Math.abs(firstPolygonNode.getZ() - currVertex.getZ());
		boolean backToJoin = (joinLine && currVertex.getW() <= currentBaseLine.getVertices().get(0).getW());

		// The outline closes when the walk reaches W == 0 or returns to the first polygon node
		// (within 1e-10 in W and Z). Near a join zone this closure is suppressed and handled by
		// the join check below.
		if (!backToJoin && (currVertex.getW() == 0 || (deltaW < 0.0000000001 && deltaZ < 0.0000000001))) {
			// see if we're at the start of a fault that is snapped to the edge of a section
			if (currVertex.getW() == 0 && cs.hasFaultStickLines()) {
				double verticalDistance = Double.MAX_VALUE;
				FaultStick closestStickBelowThatIsSnappedToStartOfSection = null;
				// Takes the stick whose top vertex is snapped at W == 0 and lies below the current
				// vertex, choosing the nearest one. Example: current Z -10 and sticks topping at
				// -30 and -60 give -30, at a distance of 20.
				for (FaultStick stick : cs.getFaultStickLines()) {
					if (stick.getTopVertex().isSnappedToSectionExtent() &&
							stick.getTopVertex().getW() == 0.0 &&
							stick.getTopVertex().getZ() < currVertex.getZ()) {
						double dist = Math.abs(currVertex.getZ() - stick.getTopVertex().getZ());
						if (dist < verticalDistance) {
							verticalDistance = dist;
							closestStickBelowThatIsSnappedToStartOfSection = stick;
						}
					}
				}
				// there's a fault that snaps to the start of the section...
				if (closestStickBelowThatIsSnappedToStartOfSection != null) {
					System.out.println("Found a fault stick " + verticalDistance + "m below that is snapped to the start of the section");
					boolean lineInTheWay = false;
					// A correlation line starting on the section edge vertically closer than the
					// stick blocks the jump, and the outline closes at the edge instead.
					for (CorrelationLine c : cs.getCorrelationLines()) {
						if (c != currentLine && c.getFirstVertex().isSnappedToSectionExtent()) {
							double dist = Math.abs(currVertex.getZ() - c.getFirstVertex().getZ());
							if (dist < verticalDistance) {
								System.out.println("...but it's not connected because there's a line of " + c.getRockCode() + " in the way");
								lineInTheWay = true;
								break;
							}
						}
					}
					if (!lineInTheWay) {
						System.out.println("There's nothing in the way, so jump down to the fault stick!!!");
						newLineIndex = 0;
						currentLine = closestStickBelowThatIsSnappedToStartOfSection;
						firstVertex = currentLine.getFirstVertex();
						lastVertex = currentLine.getLastVertex();
						decreasingNodes = false;
						System.out.println("Does this fix the problem with the fault at the start of the section?");
						// close off the polygon at this join between a line and a fault
						listPolygonNodes.add(currVertex);
						listPolygonNodes.add(firstVertex);
						return true;
					}
				}
			}
			polygonComplete = true;
			// The closing vertex repeats the start. checkIfListIsPolygon relies on this to detect
			// the blob and drops the repeat.
			listPolygonNodes.add(currVertex);
			return false;
		}

		// ---------------------------------------------------------------------------
		// catch when snapped to a Marker vertex
		// ---------------------------------------------------------------------------
		boolean backToSubdivision =
			currVertex.isSubdivisionMarker() && currentLine.isFirstNode(currVertex)
				&& PointLineUtils.withinMillimetres(currVertex.getW(), currentBaseLine.getVertices().get(0).getW(), 10, false);
		// Joins and subdivision markers close the outline only while walking towards lower
		// indices. The marker test allows 10 mm of W between the marker and the base line's first
		// vertex.
		if (decreasingNodes && (backToJoin || backToSubdivision)) {
			polygonComplete = true;
			if (currVertex.isSubdivisionMarker())
				listPolygonNodes.add(currVertex);
			else {
				// inject edge of join zone
				addNewNodeAtW(currentBaseLine.getVertices().get(0).getW());
			}
			insertZigZag(listPolygonNodes.get(listPolygonNodes.size() - 2).getZ(),
				listPolygonNodes.get(listPolygonNodes.size() - 1).getZ(),
				currentBaseLine.getVertices().get(0).getW(), true);
			listPolygonNodes.add(firstPolygonNode);

			return false;
		}
		// ---------------------------------------------------------------------------
		// look to see if any vertices are repeated
		// ---------------------------------------------------------------------------
		WZVertex dupVertex = checkForDuplicateVertex(currVertex);
		// A correlation-line vertex already in the outline is neither re-added nor removed. On a
		// reversed fault stick, the earlier copy is removed once, until a snapped vertex locks
		// further removals via foundSnap.
		if (dupVertex != null) {
			if (currentLine instanceof CorrelationLine) {
				return false; // never remove vertices belong to base lines
			}
			// Correlation line always wins, so remove the vertex...
			// ensure it is not yet already found so the vertex is
			// not deleted twice...
			if (currentLine instanceof FaultStick && alreadyReversed && !foundSnap) {
				listPolygonNodes.remove(dupVertex);
				if (alreadyReversed && currVertex.isSnapped()) {
					foundSnap = true; // now lock down - if snapped again (but
					// not overlain)
				}
			}
			// A snapped vertex is re-added so the outline keeps the turn point, unless it is
			// already the last node.
			if (currVertex.isSnapped() && listPolygonNodes.get(listPolygonNodes.size() - 1) != currVertex) {
				listPolygonNodes.add(currVertex);
			}
		} else {
			listPolygonNodes.add(currVertex);
		}
		WZVertex checkV = null;
		// On a reversed stick, the end vertex adjacent to the one just processed is dropped from
		// the outline unless it is snapped to an object of type 2.
		if (currentLine instanceof FaultStick && alreadyReversed && (i == 1 || i == currentLine.getNumVertices() - 2)) {
			if (i == 1) {
				checkV = currentLine.getVertices().get(0);
			} else {
				checkV = currentLine.getVertices().get(currentLine.getNumVertices() - 1);
			}
			// keep the end vertex only when it is snapped to an object of type 2
			if (!checkV.isSnapped() || checkV.getSnappedObject().getType() != SnapObject.OUTCROP) {
				listPolygonNodes.remove(checkV);
			}
		}
		// ---------------------------------------------------------------------------
		// if the current vertex is attached to a line
		// ---------------------------------------------------------------------------
		if (currVertex.isSnapped() && (currVertex.getSnappedObject().getType() == SnapObject.CORRELATION_LINE ||
				currVertex.getSnappedObject().getType() == SnapObject.FAULT ||
				currVertex.getSnappedObject().getType() == SnapObject.FAULT_FAULT ||
				currVertex.getSnappedObject().getType() == SnapObject.OUTCROP ||
				currVertex.getSnappedObject().getType() == SnapObject.CORRELATION_LINE_JOIN)) {
			// findSnappedLine sets newLineIndex only on a match, so -1 marks that no line was
			// found.
			newLineIndex = -1;
			LineInSection intLine = findSnappedLine(currVertex);
			// ---------------------------------------------------------------------------
			// if a line has been found, process it
			// ---------------------------------------------------------------------------
			if (intLine != null && newLineIndex >= 0) {
				turnOff = determineWhichWayIsLeft(i, intLine, currentLine, newLineIndex);
				if (turnOff) {
					// now move next to the new line - keeping snap vertices if concordant
					if (currentLine instanceof CorrelationLine && i == 0) {
						firstVertex = ((CorrelationLine) currentLine).getFirstVertex();
					} else if (currentLine instanceof CorrelationLine && i == currentLine.getNumVertices() - 1) {
						lastVertex = ((CorrelationLine) currentLine).getLastVertex();
					}
					currentLine = intLine;
					if (currentLine instanceof FaultStick) {
						boolean faultFaultSnap = currVertex.getSnappedObject() instanceof FaultFaultSnapObject;
					}
				}
			} else {
				turnOff = false;
			}
		}
		return turnOff;
	}

	/**
	 * Find the line that is snapped to the current vertex. The index of the line is
	 * stored in newLineIndex.
	 *
	 * @param currVertex
	 * @return the snapped line, or null if none is found
	 */
	private LineInSection findSnappedLine(WZVertex currVertex) {
		SnapObject sO = currVertex.getSnappedObject();
		LineInSection newLine = null;
		// snapped to a correlation line
		if (sO.getType() == SnapObject.CORRELATION_LINE) {
			for (CorrelationLine cl : cs.getCorrelationLines()) {
				if (cl.getRockCode().equalsIgnoreCase(((CorrelationLineSnapObject)sO).getRockCode())) {
					for (int i = 0; i < cl.getVertices().size(); i++) {
						WZVertex corrVertex = cl.getVertices().get(i);
						// search by position...
						if (corrVertex.getW() == currVertex.getW() && corrVertex.getZ() == currVertex.getZ()) {
							newLine = cl;
							newLineIndex = i;
							break;
						}
					}
					if (newLine != null) {
						return newLine;
					}
				}
			}
		}
		// This branch requires currentLine to be a correlation line, because it is cast without a
		// check. It compares rock codes case-sensitively, and only the first and last vertices of
		// the other line can match.
		if (sO.getType() == SnapObject.CORRELATION_LINE_JOIN && !((CorrelationLine) currentLine).getRockCode().equals(currentBaseLineName)) {
			for (CorrelationLine cl : cs.getCorrelationLines()) {
				if (cl.getRockCode().equalsIgnoreCase(((CorrelationLineSnapObject)sO).getRockCode())) {
					// --------------------------------------------------------
					// only consider joins between discordant lines
					// --------------------------------------------------------
					if (cl.getVertices().get(0).getW() == currVertex.getW() && cl.getVertices().get(0).getZ() == currVertex.getZ()) {
						newLine = cl;
						newLineIndex = 0;
					} else if (cl.getVertices().get(cl.getNumVertices() - 1).getW() == currVertex.getW()
						&& cl.getVertices().get(cl.getNumVertices() - 1).getZ() == currVertex.getZ()) {
						newLine = cl;
						newLineIndex = cl.getNumVertices() - 1;
					}
					if (newLine != null) {
						return newLine;
					}
				}
			}
		}

		// snapped to a fault stick
		if ((sO.getType() == SnapObject.FAULT || sO.getType() == SnapObject.FAULT_FAULT) && cs.getFaultStickLines() != null) {
			for (FaultStick ft : cs.getFaultStickLines()) {
				// The stick being walked is skipped, so a vertex never snaps back to its own line.
				if (currentLine.equals(ft)) {
					continue; // skip the line being processed
				}
				for (int i = 0; i < ft.getVertices().size(); i++) {
					WZVertex faultVertex = ft.getVertices().get(i);
					// by grid reference...
					if (faultVertex.getW() == currVertex.getW() && faultVertex.getZ() == currVertex.getZ()) {
						newLine = ft;
						newLineIndex = i;
						break;
					}
				}
				if (newLine != null) {
					return newLine;
				}
			}
		}

		if (cs.hasValidProfile()) {
			for (ProfileLine pLine : cs.getProfile().getProfileLines()) {
				// The loop bound means the last profile vertex is never compared.
				for (int i = 0; i < pLine.getVertices().size() - 1; i++) {
					WZVertex pLineVertex = pLine.getVertices().get(i);
					if (pLineVertex.getW() == currVertex.getW() && pLineVertex.getZ() == currVertex.getZ()) {
						newLine = pLine;
						newLineIndex = i;
						break;
					}
				}
				if (newLine != null) {
					return newLine;
				}
			}
		}
		return null;
	}

	/**
	 * Check if a line has finished at the start or end of a section and attached to another
	 * smaller section. If so, redirect to the line and return true.
	 *
	 * @return true if a new path was found
	 */
	private boolean checkForEndOfSection() {
		if (!(currentLine instanceof CorrelationLine) && !(currentLine instanceof FaultStick)) {
			return false;
		}
		WZVertex testVertex = currentLine.getLastVertex();
		double deltaW = Math.abs(testVertex.getW() - cs.getLength());
		// Only a line ending within 0.001 of the section length is redirected.
		if (deltaW > END_SECTION_TOLERANCE) { // only lines ending at the end of the section extent are handled
			return false;
		}
		double deltaZ = testVertex.getZ();
		LineInSection detectedLineAbove = null;
		double lineAboveElevation = Double.MAX_VALUE;
		for (LineInSection line : cs.getAllGeologicalLinesInSection()) {
			if (line != currentLine && (line instanceof CorrelationLine || line instanceof FaultStick)) {
				WZVertex compareVertex = line.getLastVertex();
				// A candidate is another correlation line or stick whose last vertex is on the end
				// extent (or at W equal to the section length) and not at W 0, and whose first
				// vertex is not also snapped at the section end.
				if (compareVertex != null && (compareVertex.isSnappedToSectionExtent() || compareVertex.getW() == cs.getLength())
					&& !(line.getFirstVertex().isSnappedToSectionExtent() && line.getFirstVertex().getW() == cs.getLength())
					&& compareVertex.getW() != 0.0) { // section type extent
					// look for  a line above
					if (compareVertex.getZ() > testVertex.getZ() && compareVertex.getZ() < lineAboveElevation) {
						lineAboveElevation = compareVertex.getZ();
						detectedLineAbove = line;
					}
				}
			}
		}
		boolean foundNewPath = false;
		if (detectedLineAbove != null) {
			lastVertex = detectedLineAbove.getLastVertex();
			currentLine = detectedLineAbove;
			decreasingNodes = true;
			// The last vertex is added here directly, and the walk then resumes at index size - 2.
			newLineIndex = currentLine.getVertices().size() - 1;
			listPolygonNodes.add(currentLine.getLastVertex());
			foundNewPath = true;
		} else if (cs.hasValidProfile()) {
			// With nothing above, the walk falls back to the first terrain profile line.
			ProfileLine profileLine = cs.getProfile().getProfileLines().get(0);
			lastVertex = profileLine.getLastVertex();
			currentLine = profileLine;
			decreasingNodes = true;
			newLineIndex = profileLine.getVertices().size() - 1;
			listPolygonNodes.add(profileLine.getLastVertex());
			foundNewPath = true;
		}

		return foundNewPath;
	}

	/**
	 * Check if the given vertex list forms a simple polygon.
	 *
	 * @param list
	 * @param strictTest flag indicating that strict check must be performed
	 * @return PolygonWZ
	 */
	private PolygonWZ checkIfListIsPolygon(List<WZVertex> list, boolean strictTest) {
		// Fewer than three vertices cannot enclose an area.
		if (list == null || list.size() < 3) {
			return null;
		}
		PolygonWZ pol = null;
		WZVertex startPt = list.get(0);
		WZVertex endPt = list.get(list.size() - 1);
		double sectionLength = cs.getLength();
		// if there is time, consider removing this restriction
		if (!strictTest &&
				Math.abs(startPt.getW() - endPt.getW()) < 0.0000000001) /* coincide */ {
			if (Math.abs(0.0 - startPt.getW()) < 0.0000000001 || // at start of section...
					Math.abs(sectionLength - startPt.getW()) < 0.0000000001) // at end of section...
			{
				pol = new PolygonWZ();
				for (int i = 0; i < list.size(); i++) {
					pol.addVertex(list.get(i));
				}
				return pol;
			}
		}
		if (isABlob(startPt, endPt)) {
			pol = new PolygonWZ();
			// For a closed blob the last vertex repeats the first and is left out. Example: A, B,
			// C, A gives A, B, C.
			for (int i = 0; i < list.size() - 1; i++) {
				pol.addVertex(list.get(i));
			}
			return pol;
		}
		return null;
	}

	/**
	 * Check if the start and end nodes actually coincide, forming a closed polygon or
	 * "blob".
	 *
	 * @param startPt
	 * @param endPt
	 * @return true if blob
	 */
	private boolean isABlob(WZVertex startPt, WZVertex endPt) {
		double wDiff = Math.abs(startPt.getW() - endPt.getW());
		double zDiff = Math.abs(startPt.getZ() - endPt.getZ());
		if (wDiff < 0.0000000001 && zDiff < 0.0000000001) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if the current vertex has already been added to the polygon.
	 *
	 * @param intVertex
	 * @return the duplicate WZ vertex or null if not found
	 */
	private WZVertex checkForDuplicateVertex(WZVertex intVertex) {
		if (listPolygonNodes.contains(intVertex)) {
			return intVertex;
		}
		// otherwise look at location...
		for (WZVertex eachV : listPolygonNodes) {
			if (eachV.getW() == intVertex.getW() && eachV.getZ() == intVertex.getZ()) {
				return eachV; // finds vertices at the same position as the correlation line
			}
		}
		return null;
	}

	/**
	 * Check if a polygon is a duplicate of an already created polygon using the same rock.
	 *
	 * @param list
	 * @param rockCode
	 * @return true if duplicate
	 */
	private boolean duplicatePolygon(List<WZVertex> list, String rockCode) {
		for (PolygonWZ eachPol : getListPolygons()) {
			// An earlier polygon of the same rock (case-insensitive) counts as a duplicate when
			// every one of its vertices has an exact W,Z match in the list. The list may hold
			// extra vertices.
			if (eachPol.getRockName().equalsIgnoreCase(rockCode)) {
				// look through polygon to see if it has exactly the same nodes
				boolean duplicatePolygon = true;
				for (WZVertex eachPolVertex : eachPol.getVertices()) {
					boolean foundNode = false;
					for (WZVertex eachVertex : list) {
						if (eachPolVertex.getW() == eachVertex.getW() && eachPolVertex.getZ() == eachVertex.getZ()) {
							foundNode = true;
							break;
						}
					}
					if (!foundNode) { // a node of the existing polygon is missing from the list
						duplicatePolygon = false;
					}
				}
				if (duplicatePolygon) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Get the list of polygons
	 *
	 * @return List<PolygonWZ>
	 */
	public List<PolygonWZ> getListPolygons() {
		return listPolygons;
	}

	/**
	 * Get the list of blob polygons
	 *
	 * @return List<PolygonWZ>
	 */
	public List<PolygonWZ> getListBlobs() {
		return listBlobs;
	}

	/**
	 * Check if a polygon is simple.
	 *
	 * @param eachPol
	 * @return true if simple
	 */
	private boolean polygonIsSimple(PolygonWZ eachPol) {
		ArrayList<Line2D.Double> lineArcs = new ArrayList<Line2D.Double>();
		// Only consecutive vertices form segments; no closing segment from the last vertex back to
		// the first is built.
		for (int i = 1; i < eachPol.getVertices().size(); i++) {
			Point2D.Double p1 = new Point2D.Double(eachPol.getVertices().get(i - 1).getW(),
				eachPol.getVertices().get(i - 1).getZ());
			Point2D.Double p2 = new Point2D.Double(eachPol.getVertices().get(i).getW(), eachPol.getVertices().get(i).getZ());
			Line2D.Double l1 = new Line2D.Double(p1, p2);
			lineArcs.add(l1);
		}
		for (Line2D.Double arc : lineArcs) {
			for (Line2D.Double testArc : lineArcs) {
				// Skips comparing a segment with itself.
				if (arc.hashCode() != testArc.hashCode()) {
					// if the arcs are connected at the start or end NODE - don't consider the intersection
					Point2D p1A = arc.getP1();
					Point2D p2A = arc.getP2();
					Point2D p1B = testArc.getP1();
					Point2D p2B = testArc.getP2();
					// Segments sharing an endpoint are adjacent and are not tested. Any other
					// contact, including touching or overlap, makes the polygon non-simple.
					if (!PointLineUtils.pointsCoincident(p1A, p1B, true) && !PointLineUtils.pointsCoincident(p1A, p2B, true) &&
						!PointLineUtils.pointsCoincident(p2A, p1B, true) && !PointLineUtils.pointsCoincident(p2A, p2B, true)) {
						if (arc.intersectsLine(testArc)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Check for Y-shaped faults, ie adjacent to a snap point. If there is a fault-fault
	 * snap, then add real junction points in order to break up poylgons correctly. This
	 * will be done by making dummy correlation lines which link two damaged lines and
	 * allow the repair algorithm to fix the lines. The actual junction vertex is added
	 * later.
	 *
	 * @param tempFV
	 * @param tempVertex
	 */
	private ArrayList<CorrelationLine> findAndProcessYShapedFaults(List<WZVertex> tempFV, HashMap<WZVertex, WZVertex> tempVertex) {
		ArrayList<CorrelationLine> dummyCLines = null;
		if (cs.getFaultStickLines() == null) {
			return null;
		}
		for (FaultStick eachFT : cs.getFaultStickLines()) {
			dummyIndex = -1;
			WZVertex dummyCLVertex1 = null;
			String rockCode = null;
			upFault = false;
			List<WZVertex> copyVertices = new CopyOnWriteArrayList<WZVertex>();
			copyVertices.addAll(eachFT.getVertices());
			// The walk runs over a copy of the vertices because vertices are inserted into eachFT
			// below. dummyIndex tracks positions in the live stick and is bumped again after each
			// insertion so it stays aligned.
			Iterator<WZVertex> verticesIT = copyVertices.iterator();
			while (verticesIT.hasNext()) {
				WZVertex eachV1 = verticesIT.next();
				dummyIndex++;
				if (eachV1.isSnapped() && (dummyIndex != 0) && dummyIndex != eachFT.getNumVertices() - 1) {
					SnapObject sO = null;
					if (eachV1.getSnappedObject() instanceof FaultFaultSnapObject) {
						sO = eachV1.getSnappedObject();
						rockCode = ((FaultFaultSnapObject) sO).getRockCode(); // get rock code together with the snapped fault
						// findSnappedLine and createDummyLineVertex both read currentLine, so it
						// is pointed at the stick being examined before each call. createPolygons
						// resets it for every base line afterwards.
						currentLine = eachFT;
						LineInSection snappedFT = findSnappedLine(eachV1);
						if (snappedFT != null && rockCode != null) {
							// ------------------------------------------------------------
							// now create a temporary correlation line...
							// ------------------------------------------------------------
							CorrelationLine dummyCL = new CorrelationLine();
							dummyCL.setRockCode(rockCode);
							dummyCLVertex1 = createDummyLineVertex(dummyIndex);
							VertexSnapper.snapToFault(dummyCLVertex1);
							WZVertex dummyCLVertex2 = null;
							currentLine = snappedFT;
							// newLineIndex was set by findSnappedLine to the junction's index on
							// the other stick. When that index is 0, createDummyLineVertex
							// increments it, so the insertion below goes after the first vertex
							// rather than before it.
							dummyCLVertex2 = createDummyLineVertex(newLineIndex);
							if (dummyCLVertex1.getW() < dummyCLVertex2.getW()) {
								dummyCL.addVertex(dummyCLVertex1);
								dummyCL.addVertex(dummyCLVertex2);
								// The dummy line's first vertex (lower W) maps to the real
								// fault-fault junction eachV1. Its second vertex maps to null, so
								// replaceDummyNodesWithRealOnes swaps the first for the junction
								// and deletes the second.
								tempVertex.put(dummyCLVertex1, eachV1);
								tempVertex.put(dummyCLVertex2, null);
							} else {
								dummyCL.addVertex(dummyCLVertex2);
								dummyCL.addVertex(dummyCLVertex1);
								tempVertex.put(dummyCLVertex2, eachV1);
								tempVertex.put(dummyCLVertex1, null);
							}
							VertexSnapper.snapToFault(dummyCLVertex2);
							// only need to add one temp vertex per fault stick line
							WZVertex dummyFaultVertex2 = new WZVertex(dummyCLVertex2.getW(), dummyCLVertex2.getZ());
							VertexSnapper.snapToCorrelationLine(dummyFaultVertex2, rockCode);
							snappedFT.addVertex(
								dummyFaultVertex2, newLineIndex);
							tempFV.add(dummyFaultVertex2);
							// ------------------------------------------------------------
							// collect the dummy line
							// ------------------------------------------------------------
							if (dummyCLines == null) {
								dummyCLines = new ArrayList<CorrelationLine>();
							}
							dummyCLines.add(dummyCL);

							if (dummyCLVertex1 != null) {
								// only need to add one temp vertex per fault stick line
								WZVertex dummyFaultVertex1 = new WZVertex(dummyCLVertex1.getW(), dummyCLVertex1.getZ());
								VertexSnapper.snapToCorrelationLine(dummyFaultVertex1, rockCode);
								// upFault holds the value set by the most recent
								// createDummyLineVertex call. It selects whether the copy goes
								// just after the junction (dummyIndex + 1) or just before it.
								if (upFault) {
									eachFT.addVertex(dummyFaultVertex1, dummyIndex + 1);
								} else {
									eachFT.addVertex(dummyFaultVertex1, dummyIndex);
								}
								tempFV.add(dummyFaultVertex1);
								dummyIndex++; // keep consistent when adding the vertex
							}
						}
					}
				}
			}
		}
		return dummyCLines;
	}

	/**
	 * Get the new position on the dummy vertex (will be snapped to existing vertex
	 * later).
	 * Function is also responsible for determining orientation and therefore whether
	 * another vertex should be read first
	 *
	 * @param i
	 * @return new dummy C-L vertex
	 */
	private WZVertex createDummyLineVertex(int i) {
		Line2D.Double l1 = null;
		double newWPos;
		// For i == 0 the stick needs at least two vertices. The increment makes the caller's later
		// insertion land after the first vertex.
		if (i == 0) { // first vertex: use the segment to the next vertex
			l1 = new Line2D.Double(new Point2D.Double(currentLine.getVertices().get(i).getW(),
				currentLine.getVertices().get(i).getZ()),
				new Point2D.Double(currentLine.getVertices().get(i + 1).getW(),
					currentLine.getVertices().get(i + 1).getZ()));
			newLineIndex++;
		} else if (i == currentLine.getVertices().size() - 1) {
			l1 = new Line2D.Double(new Point2D.Double(currentLine.getVertices().get(i).getW(),
				currentLine.getVertices().get(i).getZ()),
				new Point2D.Double(currentLine.getVertices().get(i - 1).getW(),
					currentLine.getVertices().get(i - 1).getZ()));
		} else if (currentLine.getVertices().get(0).getZ() < currentLine.getVertices().get(currentLine.getVertices().size() - 1).getZ()) { // line rises along its vertex order: use the next vertex
			l1 = new Line2D.Double(new Point2D.Double(currentLine.getVertices().get(i).getW(),
				currentLine.getVertices().get(i).getZ()),
				new Point2D.Double(currentLine.getVertices().get(i + 1).getW(),
					currentLine.getVertices().get(i + 1).getZ()));
			upFault = true;
		} else { // otherwise use the previous vertex
			l1 = new Line2D.Double(new Point2D.Double(currentLine.getVertices().get(i).getW(),
				currentLine.getVertices().get(i).getZ()),
				new Point2D.Double(currentLine.getVertices().get(i - 1).getW(),
					currentLine.getVertices().get(i - 1).getZ()));
			upFault = false;
		}
		if (l1.getX1() < l1.getX2()) {
			newWPos = currentLine.getVertices().get(i).getW() + 1.0 / 100.0;
		} else {
			newWPos = currentLine.getVertices().get(i).getW() - 1.0 / 100.0;
		}
		double nudge = -1.0 / 100.0;
		// The dummy sits 1/100 from vertex i on the line through the chosen segment. That keeps it
		// distinct from the real junction while staying close to it, and the real vertex is
		// restored later by replaceDummyNodesWithRealOnes.
		Point2D.Double newPos = PointLineUtils.extendLineBySpecifiedDistance((Point2D.Double) l1.getP2(), (Point2D.Double) l1.getP1(), nudge);
		return new WZVertex(newPos.x, newPos.y);
	}

	/**
	 * Replace the dummy vertices with the real junction points.
	 *
	 * @param tempFV
	 */
	private void replaceDummyNodesWithRealOnes(HashMap<WZVertex, WZVertex> tempFV) {
		// Keys mapped to a real vertex are replaced by it in place. Keys mapped to null are simply
		// removed, so only one end of each dummy line leaves a trace in the polygon.
		for (WZVertex eachTempV : tempFV.keySet()) {
			if (listPolygonNodes.contains(eachTempV)) {
				if (tempFV.get(eachTempV) != null) {
					int i = listPolygonNodes.indexOf(eachTempV);
					listPolygonNodes.add(i, tempFV.get(eachTempV));
					// dummy was the first node: also close the polygon with the real node at the end
					if (i == 0 && listPolygonNodes.contains(eachTempV)) {
						listPolygonNodes.remove(eachTempV);
						listPolygonNodes.add(tempFV.get(eachTempV));
					}
				}
				listPolygonNodes.remove(eachTempV);
			}
		}
	}

	/**
	 * Check for matches between the current rock at the end of the line and other joined
	 * lines. If one is found then select the lowest one above the end of the line
	 *
	 * @return turnOff
	 */
	private boolean checkForJoinRockMatches() {
		/* TODO: ... there is no way of determining from the polygon whether the most relevant
          subdivision marker has been used (the first subdivision marker that reads down from
           the layer should be the one to consider...)*/
		if (!(currentLine instanceof CorrelationLine)) {
			return false;
		}
		double originalZVal = ((CorrelationLine) currentLine).getVertices().get(((CorrelationLine) currentLine).getVertices().size() - 1).getZ();
		double wPos = ((CorrelationLine) currentLine).getVertices().get(((CorrelationLine) currentLine).getVertices().size() - 1).getW();
		// At or beyond the section length there is no line further along to join.
		if (wPos >= cs.getLength()) {
			// ---------------------------------------------------------------------
			// no need to process if at the end of the section - no more checks possible
			// ---------------------------------------------------------------------
			return false;
		} else {
			// ---------------------------------------------------------------------
			// look for any lines that cross the end of the current line
			// ---------------------------------------------------------------------
			TreeMap<Double, CorrelationLine> corrLinesAtW = null;
			for (CorrelationLine eachCL : cs.getCorrelationLines()) {
				if (eachCL == currentLine) {
					continue;
				}
				for (int i = 0; i < eachCL.getNumVertices() - 1; i++) {
					WZVertex v1 = eachCL.getVertices().get(i);
					WZVertex v2 = eachCL.getVertices().get(i + 1);
					// Only segments whose W increases across wPos are collected, with v1 strictly
					// before wPos and v2 at or after it.
					if (v1.getW() < wPos && v2.getW() >= wPos) {
						// ---------------------------------------------------------
						// found start node
						// ---------------------------------------------------------
						if (corrLinesAtW == null) {
							corrLinesAtW = new TreeMap<Double, CorrelationLine>();
						}
						Point2D.Double p1 = new Point2D.Double(v1.getW(), v1.getZ());
						Point2D.Double p2 = new Point2D.Double(v2.getW(), v2.getZ());
						Line2D.Double l1 = new Line2D.Double(p1, p2);
						Point2D.Double result =
							PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, wPos);
						// The TreeMap orders crossings by interpolated Z. Two lines crossing at
						// the same Z leave only the one put last.
						corrLinesAtW.put(result.y, eachCL);
					}
				}
			}
			if (corrLinesAtW != null && corrLinesAtW.size() > 0) {
				// ---------------------------------------------------------------------
				// take the lowest line above the end of the current line
				// ---------------------------------------------------------------------
				Iterator<Double> i = corrLinesAtW.keySet().iterator();
				double zPos;
				while (i.hasNext()) {
					zPos = i.next();
					// Takes the lowest crossing above the line end. Example: end Z 10 with
					// crossings at 5, 12 and 30 picks 12.
					if (zPos > originalZVal) {
						currentLine = corrLinesAtW.get(zPos);
						decreasingNodes = true;
						// add new node to current correlation line at w position
						// (nothing is added if the join w position
						// matches the start or end of the other line)
						newLineIndex = addNewNodeAtW(wPos);
						// check for slice between line above and line below
						insertZigZag(originalZVal, listPolygonNodes.get(listPolygonNodes.size() - 1).getZ(), wPos, false);
						return true;
					}
				}
			}

			// ---------------------------------------------------------------------
			// now look for any intersections with the terrain profile?
			// ---------------------------------------------------------------------
			if (cs.hasValidProfile()) {
				// get the first profile
				currentLine = cs.getProfile().getProfileLines().get(0);
				decreasingNodes = true;
				// add new node to current correlation line at w position
				// ensuring it is co-incident with the terrain profile first!
				newLineIndex = addNewNodeAtW(wPos);
				// check for slice between line above and line below
				insertZigZag(originalZVal, listPolygonNodes.get(listPolygonNodes.size() - 1).getZ(), wPos, false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Slicing between two lines; not implemented, only reports that fact.
	 *
	 * @param lineZ
	 * @param destinationZ
	 * @param wLimit
	 * @param hangLeft
	 */
	private void insertZigZag(double lineZ, double destinationZ, double wLimit, boolean hangLeft) {
		// Only prints a message; callers get no change to the outline.
		System.out.println("Zig-zag (layer transition) not implemented");
	}

	/**
	 * Add a polygon node on the current line at the given W position
	 *
	 * @param wPos
	 * @return node index
	 */
	private int addNewNodeAtW(double wPos) {
		int index = 0;
		for (WZVertex eachVertex : currentLine.getVertices()) {
			// The interpolated node goes into the outline, not into the line. The index returned
			// is the first vertex past wPos, so a decreasing walk resumes one below it. Example: W
			// values 0, 50 and 100 with wPos 70 add a node at 70, return 2, and resume at the
			// vertex at W 50.
			if (eachVertex.getW() > wPos && index > 0) { // first vertex beyond the new W position
				Line2D.Double l1 = new Line2D.Double(new Point2D.Double(currentLine.getVertices().get(index - 1).getW(),
					currentLine.getVertices().get(index - 1).getZ()),
					new Point2D.Double(currentLine.getVertices().get(index).getW(),
						currentLine.getVertices().get(index).getZ()));
				Point2D.Double result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(l1, wPos);
				WZVertex newWZ = new WZVertex(wPos, result.y);
				listPolygonNodes.add(newWZ);
				break;
			}
			index++;
		}
		// if none found then the join W position coincides with the W position on the other line
		// and the next part of the line can be read as normal.... this is fine
		return index;
	}

	/**
	 * Check if the current vertex represents a subdivision marker join between two lines.
	 *
	 * @param wzPos
	 * @return true if join position
	 */
	private boolean inJoinList(WZVertex wzPos) {
		if (joinWZPositions == null) {
			return false;
		}
		for (WZVertex eachWZ : joinWZPositions) {
			// A match needs exact W. Z must be at or above the join while walking up and at or
			// below it while walking down.
			if (eachWZ.getW() == wzPos.getW()) {
				if ((wzPos.getZ() >= eachWZ.getZ() && !decreasingNodes) || (wzPos.getZ() <= eachWZ.getZ() && decreasingNodes)) {
					// only process join lines if they are belong to a line
					// positioned above the current line
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Find all subdivision markers in the cross-section.
	 *
	 * @return list
	 */
	@SuppressWarnings("unused")
	private List<CrossSectionLineAndVertex> findAllSubdivionsMarkers() {

		List<CrossSectionLineAndVertex> markers = new ArrayList<CrossSectionLineAndVertex>();
		for (CorrelationLine line : cs.getCorrelationLines()) {
			WZVertex v1 = line.getFirstVertex();
			WZVertex v2 = line.getLastVertex();
			if (v1 != null && v2 != null) {
				if (v1.isSubdivisionMarker()) {
					System.out.println("Adding marker pos at " + v1.getW());
					markers.add(new CrossSectionLineAndVertex(cs, line, v1));
				}
				if (v2.isSubdivisionMarker()) {
					System.out.println("Adding marker pos at " + v2.getW());
					markers.add(new CrossSectionLineAndVertex(cs, line, v2));
				}
			}
		}
		return markers;
	}

	/**
	 * Find fault sections at the start or end of the cross-section. If found, add a
	 * dummy correlation line from the edge of the cross-section to the corresponding
	 * point on the fault stick line.
	 */
	private ArrayList<CorrelationLine> findAndProcessFaultsAtSectionEdges(List<WZVertex> tempFV, HashMap<WZVertex, WZVertex> tempVertex) {
		ArrayList<CorrelationLine> dummyCLines = null;
		if (cs.getFaultStickLines() == null) {
			return null;
		}
		for (FaultStick eachFT : cs.getFaultStickLines()) {
			if (eachFT.getNumVertices() < 2) {
				continue; // not a valid line
			}
			WZVertex snappedVertex = null;
			WZVertex nextVertexOnFault = null;
			boolean forwards = true;
			// A stick snapped to the extent at both ends is handled only at its first vertex.
			if (eachFT.getFirstVertex().isSnappedToSectionExtent()) {
				snappedVertex = eachFT.getFirstVertex();
				nextVertexOnFault = eachFT.getVertices().get(1);
				forwards = true;
			} else if (eachFT.getLastVertex().isSnappedToSectionExtent()) {
				snappedVertex = eachFT.getLastVertex();
				nextVertexOnFault = eachFT.getVertices().get(eachFT.getVertices().size() - 2);
				forwards = false;
			} else {
				continue; // doesn't connect to the section edges
			}
			SectionExtentSnapObject seso = (SectionExtentSnapObject)snappedVertex
				.getSnappedObject();
			if (seso.getRockCode() == null) {
				continue; // fault does not actually join a rock that is drawn...                
			}
			final String TEST_ROCK_CODE = seso.getRockCode();
			double wNudge = 1.0 / 100.0;
			if (!forwards) {
				wNudge = 0.00 - wNudge;
			}
			Line2D.Double l1 =
				new Line2D.Double(new Point2D.Double(snappedVertex.getW(), snappedVertex.getZ()),
					new Point2D.Double(nextVertexOnFault.getW(), nextVertexOnFault.getZ()));
			// Example: a snapped vertex at (0, -100) on a forwards stick gives B at (0.01, -99.99)
			// and A on the edge at (0, -99.99). A backwards stick uses -0.01 in W.
			Point2D.Double nudgedPoint = new Point2D.Double(snappedVertex.getW() + wNudge, snappedVertex.getZ() + (1.0 / 100.0));
			WZVertex dummyVertexB = new WZVertex(nudgedPoint.getX(), nudgedPoint.getY());
			VertexSnapper.snapToFault(dummyVertexB); // ensure it is splitting the fault line
			WZVertex dummyVertexA = new WZVertex(snappedVertex.getW(), snappedVertex.getZ() + (1.0 / 100.0));
			VertexSnapper.snapToSectionExtent(dummyVertexA); // ensure it is vertical to the start or end section edge
			CorrelationLine dummyCorrLine = new CorrelationLine();
			dummyCorrLine.setRockCode(TEST_ROCK_CODE);
			// The dummy line runs from the edge vertex to the fault vertex in the same direction
			// as the stick, so both ends meet the section in vertex order.
			if (forwards) {
				dummyCorrLine.addVertex(dummyVertexA);
				dummyCorrLine.addVertex(dummyVertexB);
			} else {
				dummyCorrLine.addVertex(dummyVertexB);
				dummyCorrLine.addVertex(dummyVertexA);
			}
			// collect the dummy line
			if (dummyCLines == null) {
				dummyCLines = new ArrayList<CorrelationLine>();
			}
			dummyCLines.add(dummyCorrLine);

			// now add the point to the Fault Stick Line at the correct position
			WZVertex dummyVertexC = new WZVertex(nudgedPoint.getX(), nudgedPoint.getY());
			VertexSnapper.snapToCorrelationLine(dummyVertexC, TEST_ROCK_CODE);
			tempFV.add(dummyVertexC);
			if (forwards) {
				// The copy of B goes next to the snapped end, as the second or second-to-last
				// vertex, and is deleted again at the end of createPolygons.
				eachFT.addVertex(dummyVertexC, 1); // intermediate fault point
			} else {
				eachFT.addVertex(dummyVertexC, eachFT.getNumVertices() - 1); // one before last vertex at end of fault stick
			}
		}
		return dummyCLines;
	}


	// --------------------------------------------------------------------------------------
	// return the cross-section which the polygon manager is processing
	// --------------------------------------------------------------------------------------
	public CrossSection getCs() {
		return cs;
	}

	public void setCs(CrossSection cs) {
		this.cs = cs;
	}
}
