/*
 * Supports editing and resampling of section lines drawn in the W–Z plane. A comparator orders
 * lines by the lowest vertex in each after sorting, and a test reports whether a vertex sits on a
 * nearly straight run between its neighbours. A densifier rebuilds a line of the same kind with
 * extra vertices at fixed W steps, and PointLineUtils supplies the Z value for each new W on a
 * segment.
 */
package uk.ac.draviren.squirrel.api.util.geom;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfileLine;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;

/**
 * Utility methods for lines types.
 * 
 */
public class LineInSectionUtils {

	/**
	 * Compares two lines by the first vertex of each after the vertices are sorted into WZVertex
	 * natural order. A line with no vertices compares as if that vertex were (0, 0).
	 */
	static class LineInSectionCompare implements Comparator<LineInSection> {

		public int compare(LineInSection lineInSection1,
				LineInSection lineInSection2) {

			// needs to sort the sections by leftmost lower corner nodes
			List<WZVertex> vertices1 = new ArrayList<WZVertex>(lineInSection1
					.getVertices());
			// Sorts a fresh ArrayList copy, so the line's own vertex order is left as it is.
			Collections.sort(vertices1);

			List<WZVertex> vertices2 = new ArrayList<WZVertex>(lineInSection2
					.getVertices());
			Collections.sort(vertices2);

			WZVertex vertexA = (vertices1.size() == 0)? new WZVertex(0, 0) : vertices1.get(0);
			WZVertex vertexB = (vertices2.size() == 0)? new WZVertex(0, 0) : vertices2.get(0);

			return vertexA.compareTo(vertexB);
		}

	}
	
	/**
	 * currVertex must have a vertex before and after it in lineInSect, or one of the get calls
	 * below goes out of range.
	 */
	public static boolean checkIfSnapNodeToBeDeleted(LineInSection lineInSect, WZVertex currVertex) {
		WZVertex prevVertex = lineInSect.getVertices().get(lineInSect.indexOfVertex(currVertex) - 1);
		WZVertex nextVertex = lineInSect.getVertices().get(lineInSect.indexOfVertex(currVertex) + 1);
		
		Line2D.Double line1 = new Line2D.Double(new Point2D.Double(prevVertex.getW(), prevVertex.getZ()), 
				new Point2D.Double(currVertex.getW(), currVertex.getZ()));
		double angleBetweenLines = PointLineUtils.angleBetweenTwoConnectedLinesInDegrees(line1, new Point2D.Double(nextVertex.getW(), nextVertex.getZ()));
		
		final double ANGLE_TOLERANCE = 1;
		
		// The bounds are strict: an angle of 179.5 returns true, while exactly 181 or 179 returns
		// false.
		if (angleBetweenLines < (180 + ANGLE_TOLERANCE) && angleBetweenLines > (180 - ANGLE_TOLERANCE)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Densifies a line that was gridded/sampled from a mapline with a 
	 * first index/node being at map intersection
	 * @param line Gridded/Sampled line to densify
	 * @param nodeDistance Distance between each consecutive node
	 * @return Return densified gridded/sampled line
	 */
	public static LineInSection densifyLine(LineInSection line, double nodeDistance) {
		LineInSection densifiedLine = null;
		
		// Creates an empty line of the same subtype; a CorrelationLine also carries over its rock
		// code.
		if (line instanceof ProfileLine) {
			densifiedLine = new ProfileLine();
		} else if (line instanceof CorrelationLine) {
			densifiedLine = new CorrelationLine();
			
			((CorrelationLine)densifiedLine).setRockCode(
					((CorrelationLine)line).getRockCode());
		} else if (line instanceof FaultStick) {
			densifiedLine = new FaultStick();
		}
		
		WZVertex prevWZ = null;
		
		// Each segment adds its start vertex, then points at prevW + nodeDistance, prevW +
		// 2·nodeDistance and so on while below the end W. For example, W 0 to 25 with a step of 10
		// adds points at W 10 and 20. If W does not increase along a segment, no points are added
		// for it. nodeDistance must be positive, or segmentDistance never advances.
		for (WZVertex wz: line.getVertices()){
			System.out.println("original line:" + wz.getW());
			if (prevWZ != null) {
				densifiedLine.addVertex(new WZVertex(prevWZ.getW(), prevWZ.getZ()));
				System.out.println("adding nodes after:" + prevWZ.getW());
				double segmentDistance = prevWZ.getW();
				segmentDistance += nodeDistance;
				while (segmentDistance < wz.getW()) {
					double newW = segmentDistance;
					java.awt.geom.Line2D.Double l1 = new java.awt.geom.Line2D.Double
						(wz.getW(), wz.getZ(), prevWZ.getW(), prevWZ.getZ());

					// Only the X value is passed on; the -1e6 Y is replaced by the Z that the call
					// returns for that W.
					Point2D.Double result = new Point2D.Double(newW, -1e6);
					result = PointLineUtils.forceNewPointOnLineToCorrectZPosition(
							l1, result.getX());

					// A point is kept only if the call returned one and both of its coordinates
					// are above -999999.
					if (result != null && 
							result.getX() > -999999 && result.getY() > -999999) {
						densifiedLine.addVertex(new WZVertex(
								result.getX(), result.getY()));
						System.out.println("adding a node at:" + result.getX() + "," + result.getY());
					}

					segmentDistance += nodeDistance;
				}
			}
			prevWZ = wz;
		}
		// The loop adds only segment start vertices, so the final vertex has to be appended here.
		densifiedLine.addVertex(new WZVertex(line.getLastVertex().getW(), 
				line.getLastVertex().getZ()));
		return densifiedLine;
	}
	
	
	
}
