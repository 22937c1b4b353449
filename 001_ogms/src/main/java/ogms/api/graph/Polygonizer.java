package ogms.api.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * <p>
 * Builds polygons out of croplines where it can.
 * </p>
 *
 * <p>
 * If there are two lines that are exactly next end-to-end then they are intended
 * to make up a polygon. This is done by working out how many line ends there
 * are that are identical to the geographic location of another line's end.
 * </p>
 *
 * <p>
 * If there are lines that have both ends joined to other lines' ends then a list
 * is made of all of these lines. Then we start at one of the points and work our
 * way along. When we reach another point that is joined to a line
 * then we use that line. We carry on until we reach the start point again or
 * until we reach a point that has no further connections.
 * </p>
 */
public class Polygonizer
{

	/**
	 * A list of the found polygons.
	 */
	private List <MapShape> polys;

	/**
	 * List of lines that we will be turning into a polygon, if at all.
	 */
	private List <Cropline> lines;

	/**
	 * List of lines we have already used, so we don't use them again in the
	 * polygon(s).
	 */
	private HashMap <Cropline, Cropline> usedLines;

	/**
	 * This list contains all of the lines that are connected on both ends.
	 */
	private List <ConnectedCropline> connectedCroplines;

	/**
	 * Saves which connected lines have already been used for a polygon.
	 */
	private List <ConnectedCropline> usedConnectedLines;

	/**
	 * Set to false when a line is joined on its start-point, as opposed to an
	 * end-point, to the next line.
	 */
	private boolean connectedAtEnd = true;

	/**
	 * The start position of the polygon being built; null when no polygon is
	 * being built.
	 */
	private CroplineCoord startPos = null;

	/**
	 * The current polygon - the working shape object while building its
	 * vertices.
	 */
	private MapShape currentPoly;

	/**
	 * Is set to true when a polygon has been started; if this is true then
	 * currentPoly should not be null.
	 */
	private boolean polyStarted = false;

	/**
	 * Constructor.
	 *
	 * @param lines List of the lines that make up the polygon.
	 */
	public Polygonizer(List<Cropline> lines)
	{
		this.lines = lines;
		usedLines = new HashMap <Cropline, Cropline>();
		connectedCroplines = new ArrayList <ConnectedCropline> ();
		usedConnectedLines = new ArrayList <ConnectedCropline> ();
		polys = new ArrayList <MapShape> ();
	}

	/**
	 * Retrieves the polygons built from the croplines.
	 * @return A list of the constructed polygons.
	 */
	public List <MapShape> getPolygons()
	{
		return polys;
	}

	/**
	 * For each line, look for all lines that have one or both of their ends
	 * connected at the same geographic location. For those lines that have a
	 * start AND an endpoint connected at the same geographic location with
	 * other lines we then have a group that we can turn into a polygon
	 * somewhere.
	 *
	 * We need to record the connections somehow, preferably in a lookup
	 * format.
	 */
	public void buildConnections()
	{
		// Every line is compared with every other line, so the pass is quadratic in the number of
		// lines. Only lines whose rock codes match, ignoring case, can be joined.
		for (Iterator iterator = lines.iterator(); iterator.hasNext();)
		{
			Cropline lineA = (Cropline)iterator.next();
			ConnectedCropline cc = new ConnectedCropline(lineA);
			CroplineCoord ccA1 = (CroplineCoord)lineA.getVertices().get(0);
			CroplineCoord ccA2 = (CroplineCoord)lineA.getVertices().get(lineA.getVertices().size() - 1);
			for (Iterator iterator2 = lines.iterator(); iterator2.hasNext();)
			{
				Cropline lineB = (Cropline)iterator2.next();
				// If the lines being compared have the same
				// rock code then we might polygonize them.
				// We can have two croplines connected by their ends to
				// make a longer line which has no polygon; however when
				// it crosses another outcrop which has the same rock code
				// then we have to be able to out-do this and give
				// precedence to the polygon.
				// What happens when there is a third and fourth line that
				// form a closed loop but with a crude line
				// joining the shape, like a piece of string joining up the
				// rows of triangles in a union jack flag? We need these
				// to be merged into polygons, so making the group of
				// croplines used to make the polygon different to the group
				// of croplines make up the line.
				if (lineA != lineB && lineA.getRockCode().equalsIgnoreCase(lineB.getRockCode()))
				{
					// Once both ends have a neighbour the remaining lines are not examined, so the
					// first matches found in list order are the ones kept.
					if (cc.isConnectedAtBothEnds())
					{
						break;
					}
					CroplineCoord ccB1 = (CroplineCoord)lineB.getVertices().get(0);
					CroplineCoord ccB2 = (CroplineCoord)lineB.getVertices().get(lineB.getVertices().size() - 1);
					// Both ends are tested, so a single lineB that touches both ends of
					// lineA is recorded against the start and the end.
					if (isInSamePosition(ccA1, ccB1) || isInSamePosition(ccA1, ccB2))
					{
						cc.setStartConnection(lineB);
						System.out.println("Found line connected to start at " + ccA1);
					}
					// This records what the line is connected to at its
					// end point.
					if (isInSamePosition(ccA2, ccB1) || isInSamePosition(ccA2, ccB2))
					{
						cc.setEndConnection(lineB);
						System.out.println("Found line connected to end at " + ccA2);
					}
				}
			}
			// Now we have found any neighbouring lines, see if the cropline
			// is connected at both ends.

			if (cc.isConnectedAtBothEnds())
			{
				System.out.println("The line from " + ccA1 + " to " + ccA2 + " is connected at both ends");
				// Only lines joined at both ends are candidates for a polygon walk.
				connectedCroplines.add(cc);
			}
		}
	}

		/**
		 * Generates a list of polygons for the connected croplines found
		 * previously. The algorithm works its way along the croplines, starting
		 * with the first and following the CONNECTED croplines until it
		 * reaches the starting point of the first cropline. It is only valid
		 * to call this method once the {@link #buildConnections} method has been
		 * called first and yielded a list of {@link ConnectedCropline}.
		 */
		public void polygonize()
		{
			for (Iterator <ConnectedCropline> iterator = connectedCroplines.iterator(); iterator.hasNext();)
			{
				ConnectedCropline cc = iterator.next();
				// processLine marks every line it walks through, so lines already consumed by an
				// earlier polygon are skipped here.
				if (usedConnectedLines.contains(cc))
				{
					continue;
				}
				// startPos is cleared after every walk, so each unused line starts a new
				// currentPoly.
				if (startPos == null)
				{
					startPos = cc.getStartCoord();
					currentPoly = new MapShape();
					System.out.println("Starting at " + startPos);
				}

				// ONLY call processLine() once for each CC line otherwise
				// we get duplicate vertices for this start point!
				processLine(cc);
				usedConnectedLines.add(cc);
				startPos = null;
				currentPoly = null;
				polyStarted = false;
				connectedAtEnd = true;
			}
	}

	/**
	 * Recursively adds the vertices of the cropline to the current polygon and
	 * follows its connection until the polygon closes or no further connection
	 * is found.
	 *
	 * @param cc
	 *            Connected Cropline.
	 */
	public void processLine(ConnectedCropline cc)
	{
		// Mark the line as visited before walking so the outer loop in polygonize will not start
		// from it again.
		usedConnectedLines.add(cc);
		if (startPos == null)
		{
			startPos = (CroplineCoord)cc.getCropline().getVertices().get(0);
			currentPoly = new MapShape();
		}
		for (int i = 0; i < cc.getCropline().getVertices().size(); i++)
		{
			// Add start-to-end vertices when loading from starting point.
			// Add end-to-start when connected from end.
			int ci = i;
			// Reverse the walk when we arrived at this line's end point, e.g. with 4 vertices i=0
			// gives ci=3. connectedAtEnd starts true, so the first line is added start to end.
			if (!connectedAtEnd)
			{
				ci = cc.getCropline().getVertices().size() - (1 + i);
			}
			Coord c = (Coord)cc.getCropline().getVertices().get(ci);
			currentPoly.addCoord(c);
		}
		// The polygon is closed when its first and last vertices coincide exactly. It takes its
		// name from the rock code of the line that closes it.
		if (isInSamePosition((PointXY)currentPoly.getVertices().get(0), (PointXY)currentPoly.getVertices().get(currentPoly.getVertices().size() - 1)))
		{
			currentPoly.setName(cc.getCropline().getRockCode());
			polys.add(currentPoly);
			startPos = null;
			currentPoly = null;
			polyStarted = false;
			return;
		}
		else
		{
			// Work out which cc the cropline is joined to and keep going.
			CroplineCoord connectPoint;
			ConnectedCropline nextConnection;
			// Leave the line from the end we finished on: the last vertex after a forward walk,
			// the first after a reverse walk.
			if (connectedAtEnd)
			{
				nextConnection = getNextConnection(cc.getEndConnection());
				// A neighbour that is not connected at both ends has no entry, so the walk stops
				// and the polygon is left open.
				if (nextConnection == null)
				{
					return;
				}
				connectPoint = (CroplineCoord)cc.getCropline().getVertices().get(cc.getCropline().getVertices().size() - 1);
			}
			else
			{
				nextConnection = getNextConnection(cc.getStartConnection());
				if (nextConnection == null)
				{
					return;
				}
				connectPoint = (CroplineCoord)cc.getCropline().getVertices().get(0);
			}
			if (usedConnectedLines.contains(nextConnection))
			{
				return;
			}

			CroplineCoord nextConnectionStart = (CroplineCoord)nextConnection.getCropline().getVertices().get(0);
			CroplineCoord nextConnectionEnd = (CroplineCoord)nextConnection.getCropline().getVertices().get(nextConnection.getCropline().getVertices().size() - 1);
			// If the neighbour's start point is where we are, walk it forward; otherwise we have
			// reached its end point and walk it backwards.
			if (isInSamePosition(connectPoint, nextConnectionStart))
			{
				connectedAtEnd = true;
			}
			else
			{
				connectedAtEnd = false;
			}
			// Recursion depth grows by one for each line in the ring.
			processLine(nextConnection);
		}
	}

	/**
	 * Searches the connected croplines collection for the cropline given as a
	 * parameter and returns the found {@link ConnectedCropline}.
	 *
	 * @param c
	 *            The cropline that is to be found for use as the next
	 *            connection from another cropline.
	 * @return The connected cropline from the {@link #connectedCroplines}
	 *         list that wraps the given cropline, or null if there is none.
	 */
	private ConnectedCropline getNextConnection(Cropline c)
	{
		for (Iterator iterator = connectedCroplines.iterator(); iterator.hasNext();)
		{
			ConnectedCropline cc = (ConnectedCropline)iterator.next();
			// Lines are matched by identity, not by equals.
			if (cc.getCropline() == c)
			{
				return cc;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * If there are croplines with both ends joined to others then iterate
	 * through the list of croplines. If these joined lines are in the same
	 * position then join them to make a polygon. If a line is already connected
	 * with another line then do not use that same line as the 2nd line for
	 * making a polygon.
	 * </p>
	 *
	 * <p>
	 * Poor performance due to nested for each loop. To improve it, write a
	 * method that checks if another line is connected at either end to the
	 * start point or the endpoint of the line being processed.
	 * </p>
	 */
	public void buildPolygons()
	{
		if (lines == null)
		{
			return;
		}
		for (Iterator iterator = lines.iterator(); iterator.hasNext();)
		{
			//start point
			Cropline lineA = (Cropline)iterator.next();
			// Keys and values are the same line, so this is a membership test; containsValue scans
			// the whole map.
			if (usedLines.containsValue(lineA))
			{
				continue;
			}
			CroplineCoord ccA1 = (CroplineCoord)lineA.getVertices().get(0);
			CroplineCoord ccA2 = (CroplineCoord)lineA.getVertices().get(lineA.getVertices().size() - 1);
			// A line whose first or last coordinate is not flagged as joined to a cropline cannot
			// take part in a polygon, so it is marked used and skipped.
			if (!ccA1.isJoinedToCropline() || !ccA2.isJoinedToCropline())
			{
				usedLines.put(lineA, lineA);
				continue;
			}
			for (Iterator iterator2 = lines.iterator(); iterator2.hasNext();)
			{
				Cropline lineB = (Cropline)iterator2.next();
				if (lineB == lineA)
				{
					continue;
				}
				CroplineCoord ccB1 = (CroplineCoord)lineB.getVertices().get(0);
				CroplineCoord ccB2 = (CroplineCoord)lineB.getVertices().get(lineB.getVertices().size() - 1);
				if (!ccB1.isJoinedToCropline() || !ccB2.isJoinedToCropline())
				{
					usedLines.put(lineB, lineB);
					continue;
				}
				CroplineCoord connVertex = getLineConnectionPoint(ccA2, ccB1, ccB2);
				// If the matching point on LineB is the startpoint then the
				// MapShape polygon that we are building needs to know to add
				// the lines in forward or reverse direction, depending on
				// which point on each line is joined; if the connected point
				// is the start point on LineA then the forward or reverse
				// direction is the reverse!
			}
			usedLines.put(lineA, lineA);
		}
	}

	/**
	 * Detects which CroplineCoord is returned as the connection point that
	 * match.
	 *
	 * @param query
	 *            Getting the connection point for this cropline coord.
	 * @param candidate1
	 *            First candidate to match the query.
	 * @param candidate2
	 *            Second candidate to match the query.
	 * @return The candidate in the same position as the query, or null if
	 *         neither matches.
	 */
	private CroplineCoord getLineConnectionPoint(CroplineCoord query, CroplineCoord candidate1, CroplineCoord candidate2)
	{
		// candidate1 is tested first, so if both candidates match, candidate1 is returned.
		if (isInSamePosition(query, candidate1))
		{
			return candidate1;
		}
		else if (isInSamePosition(query, candidate2))
		{
			return candidate2;
		}
		return null;
	}

	/**
	 * Gets whether two points are in the same position.
	 * @param cc1
	 *            A cropline coord.
	 * @param cc2
	 *            A cropline coord.
	 * @return True if the two points have the same geographical location.
	 */
	private boolean isInSamePosition(PointXY cc1, PointXY cc2)
	{
		// Exact double comparison with no tolerance, so line ends must have identical coordinates
		// to count as joined.
		if (cc1.getX() == cc2.getX() && cc1.getY() == cc2.getY())
		{
			return true;
		}
		return false;
	}
}
