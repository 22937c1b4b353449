package ogms.api.chaffinch;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

/**
 * 
 * The FastGrid class can read binary grid files directly from the hard disk, without having to read the entire
 * thing into memory. It can be used to extract values for a grid (by reading from disk), interpolate values, view
 * metadata etc.. It is a fast grid implementation in the sense that it reads data from a grid but doesn't keep the
 * grid in memory. However, the metadata (header) information IS kept in memory, and this header is minimal (null
 * values, dimensions and cellsize), which means the FastGrid can handle grids of virtually any size.
 * 
 */
public class FastGrid
{
    private String filePath = null;
    private GridMetadata metadata = null;

    // Allows for Z values to be in float (.BGRID) format or half float (.GRID)
    private int bytesPerValue = 2;

    public FastGrid(final String filePath)
    {
        // Only a non-empty path loads metadata. Without one, getBoundingBox returns null and the
        // other metadata accessors cannot be used.
        if (filePath != null && filePath.length() > 0)
        {
            setFilePath(filePath.trim());
            if (getFilePath().toUpperCase().endsWith(".BGRID"))
            {
                // The extension check ignores case after trimming; every other extension keeps 2
                // bytes per value.
                bytesPerValue = 4;
            }
            // bytesPerValue is already set when GridMetadata is constructed with this instance.
            initialize();
        }

    }

    public double[] getBoundingBox()
    {
        // Null when the grid was built without a path.
        if (metadata != null)
        {
            return metadata.getBoundingBox();
        }
        return null;
    }

    /**
     * Gets the closest point to the specified grid position, with no interpolation
     * 
     * @param point the grid position
     * @return the closest grid point, or null if there is none
     */
    public Point3DFloat getClosestPoint(final Point2D.Float point)
    {
        final ArrayList<Point2D.Float> points = new ArrayList<Point2D.Float>();
        points.add(point);
        final ArrayList<Point3DFloat> result = getClosestPoints(points);
        // Null when the cell holds nodata or the lookup failed. A position off the grid instead
        // returns a point with the nodata Z.
        if (result != null && result.size() > 0)
        {
            return result.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the interpolated point.
     * 
     * @param point the query position
     * @return the interpolated point, or null if there is none
     */
    public Point3DFloat getInterpolatedPoint(final Point2D.Float point)
    {
        final ArrayList<Point2D.Float> points = new ArrayList<Point2D.Float>();
        points.add(point);
        final ArrayList<Point3DFloat> result = getInterpolatedPoints(points);
        if (result != null && result.size() > 0)
        {
            return result.get(0);
        }
        return null;

    }

    /**
     * Interpolates a Z value for each query point from the plane through three of its four surrounding grid nodes.
     * Points that cannot be interpolated get a Z of 99999.99.
     * 
     * @param points the query positions
     * @return the interpolated points, in the same order as the input
     */
    public ArrayList<Point3DFloat> getInterpolatedPoints(final ArrayList<Point2D.Float> points)
    {
        final ArrayList<Point3DFloat> results = new ArrayList<Point3DFloat>();
        final ArrayList<Point2D.Float> tripletList = new ArrayList<Point2D.Float>();
        final TreeMap<Integer, Point3DFloat> nullMap = new TreeMap<Integer, Point3DFloat>();
        final List<Point2D.Float> filteredPoints = new ArrayList<Point2D.Float>();
        // counter is incremented before use, so counter - 2 is the zero-based index of the current
        // input point.
        int counter = 1;

        // Step1 - build list of triplet points (the ones closest to the querise)
        for (final Point2D.Float pt : points)
        {
            counter++;
            // Z 99999.99 marks a point that could not be interpolated.
            final Point3DFloat retObj = new Point3DFloat(pt.x, pt.y, 99999.99f); // Placeholder used if the point
            // cannot be interpolated, still
            // included in the final inventory of
            // inerpolated outputs

            // Find the surrounding points that form the bounding box
            final float east = pt.x;
            final float north = pt.y;
            final Point2D.Float[] surroundingPoints = getSurroundingPoints(east, north);
            final Point2D.Float llPt = surroundingPoints[0];
            final Point2D.Float ulPt = surroundingPoints[1];
            final Point2D.Float urPt = surroundingPoints[2];
            final Point2D.Float lrPt = surroundingPoints[3];

            // If the surroundingPoints were outside the data grids bounds, bail
            if (llPt == null || ulPt == null || urPt == null || lrPt == null)
            {
                // The key is the point's position in the input list.
                nullMap.put(counter - 2, retObj); // Stash the placeholder, so result has same row as input list for
                // clarity (so client will know which returned placeholder matches raw failed query)
                continue;
            }

            // All 4 points are good - examine distances and eliminate longest
            filteredPoints.add(pt);

            // Calc distance from query point to each of the four surrounding points
            final float distToLLPt = (float) Math.sqrt(Math.pow(east - llPt.x, 2) + Math.pow(north - llPt.y, 2));
            final float distToULPt = (float) Math.sqrt(Math.pow(east - ulPt.x, 2) + Math.pow(ulPt.y - north, 2));
            final float distToURPt = (float) Math.sqrt(Math.pow(urPt.x - east, 2) + Math.pow(urPt.y - north, 2));
            final float distToLRPt = (float) Math.sqrt(Math.pow(lrPt.x - east, 2) + Math.pow(north - lrPt.y, 2));

            // Find the longest one, then discard the longest one, take the remaining three points, and reject the
            // longest distance
            int discardIndex = -1;
            float maxDist = -1;
            // Strict comparison means ties go to the lower index, so a point at the exact centre
            // of a cell discards the lower-left corner. Repeating the four comparisons gives the
            // same result as doing them once.
            for (int i = 0; i < 4; i++)
            {
                if (distToLLPt > maxDist)
                {
                    maxDist = distToLLPt;
                    discardIndex = 0;
                }
                if (distToULPt > maxDist)
                {
                    maxDist = distToULPt;
                    discardIndex = 1;
                }
                if (distToURPt > maxDist)
                {
                    maxDist = distToURPt;
                    discardIndex = 2;
                }
                if (distToLRPt > maxDist)
                {
                    maxDist = distToLRPt;
                    discardIndex = 3;
                }
            }

            // Copy the three points we will use to form a plane
            final Point2D.Float[] triPoints2D = new Point2D.Float[3];
            // Dropping the farthest corner leaves the nearest corner and its two neighbours. The
            // query point always lies inside that triangle: if it is nearest the lower-left
            // corner, it is below the diagonal from upper-left to lower-right.
            int triIndex = 0;
            for (int i = 0; i < 4; i++)
            {
                if (i != discardIndex)
                {
                    triPoints2D[triIndex] = surroundingPoints[i];
                    triIndex++;
                }
            }

            // Store the three points, which will get sent to getClosestPoints() later with the other triplets in a
            // single batch
            for (int i = 0; i < 3; i++)
            {
                final Point2D.Float currPt = triPoints2D[i];
                // Exactly three positions are added per entry of filteredPoints, in the same
                // order. Step 3 relies on this to pair each triplet with its query point.
                tripletList.add(currPt);
            }
        }

        // Step 2 - we have a list of all trippoints, so submit them in a single batch, which is faster than one at a
        // time.
        final ArrayList<Point3DFloat> allRawClosestPoints = getClosestPoints(tripletList);

        // Step 3 - Group up the triplets, and interpolate
        for (int i = 0; i < allRawClosestPoints.size(); i += 3)
        {
            // Triplet i / 3 belongs to filteredPoints entry i / 3, because skipped points added
            // nothing to either list.
            final Point2D.Float queryPoint = filteredPoints.get(i / 3);
            final Point3DFloat retObj = new Point3DFloat(queryPoint.x, queryPoint.y, 99999.99f); // Default for any
            // failed calc
            final Point3DFloat[] triPoints3D = new Point3DFloat[3];
            triPoints3D[0] = allRawClosestPoints.get(i);
            triPoints3D[1] = allRawClosestPoints.get(i + 1);
            triPoints3D[2] = allRawClosestPoints.get(i + 2);

            float tmpNull = 0;
            if (triPoints3D[0] == null || triPoints3D[1] == null || triPoints3D[2] == null)
            {
                results.add(retObj);
                continue;
            }

            final double interpolatedZ = getElevationOnTrianglePlane(triPoints3D[0], triPoints3D[1], triPoints3D[2], queryPoint.x,
                    queryPoint.y);
            retObj.setZ((float) interpolatedZ);
            results.add(retObj);
        }

        // Step 4 - insert the placeholders back at their original positions so the output has the same number of
        // eleements as the input
        if (nullMap.size() > 0)
        {
            // TreeMap iterates keys in ascending order, so inserting each placeholder at its key
            // restores the input order. Example: with inputs 0 to 3 and point 1 out of range,
            // results [r0, r2, r3] become [r0, p1, r2, r3].
            for (final Integer pos : nullMap.keySet())
            {
                // Keys beyond the current size can only be trailing failures, so they are
                // appended.
                if (pos >= results.size())
                {
                    results.add(nullMap.get(pos));
                }
                else
                {
                    results.add(pos.intValue(), nullMap.get(pos));
                }
            }
            return results;
        }

        return results;
    }

    /**
     * Superceded by getInterpolatedPoints(ArrayList<Point2D.Float> points). This old version submits each query point
     * individually (slower).
     * 
     * @param points the query positions
     * @return the interpolated points, with null where no value could be found
     */
    public ArrayList<Point3DFloat> getInterpolatedPoints_OLD(final ArrayList<Point2D.Float> points)
    {
        final ArrayList<Point3DFloat> results = new ArrayList<Point3DFloat>();
        int counter = 1;

        for (final Point2D.Float pt : points)
        {
            counter++;
            Point3DFloat retObj = null;

            // Find the surrounding points that form the bounding box
            final float east = pt.x;
            final float north = pt.y;
            final Point2D.Float[] surroundingPoints = getSurroundingPoints(east, north);
            final Point2D.Float llPt = surroundingPoints[0];
            final Point2D.Float ulPt = surroundingPoints[1];
            final Point2D.Float urPt = surroundingPoints[2];
            final Point2D.Float lrPt = surroundingPoints[3];

            // If the surroundingPoints were outside the data grids bounds, bail
            if (llPt == null || ulPt == null || urPt == null || lrPt == null)
            {
                // Points outside the grid get a null entry in this older version.
                results.add(retObj);
                continue;
            }

            // Calc distance from query point to each of the four surrounding points
            final float distToLLPt = (float) Math.sqrt(Math.pow(east - llPt.x, 2) + Math.pow(north - llPt.y, 2));
            final float distToULPt = (float) Math.sqrt(Math.pow(east - ulPt.x, 2) + Math.pow(ulPt.y - north, 2));
            final float distToURPt = (float) Math.sqrt(Math.pow(urPt.x - east, 2) + Math.pow(urPt.y - north, 2));
            final float distToLRPt = (float) Math.sqrt(Math.pow(lrPt.x - east, 2) + Math.pow(north - lrPt.y, 2));

            // Find the longest one, then discard the longest one, take the remaining three points, and reject the
            // longest distance
            int discardIndex = -1;
            float maxDist = -1;
            for (int i = 0; i < 4; i++)
            {
                if (distToLLPt > maxDist)
                {
                    maxDist = distToLLPt;
                    discardIndex = 0;
                }
                if (distToULPt > maxDist)
                {
                    maxDist = distToULPt;
                    discardIndex = 1;
                }
                if (distToURPt > maxDist)
                {
                    maxDist = distToURPt;
                    discardIndex = 2;
                }
                if (distToLRPt > maxDist)
                {
                    maxDist = distToLRPt;
                    discardIndex = 3;
                }
            }

            // Copy the three points we will use to form a plane
            final Point2D.Float[] triPoints2D = new Point2D.Float[3];
            int triIndex = 0;
            for (int i = 0; i < 4; i++)
            {
                if (i != discardIndex)
                {
                    triPoints2D[triIndex] = surroundingPoints[i];
                    triIndex++;
                }
            }

            // Store the three points
            final Point3DFloat[] triPoints3D = new Point3DFloat[3];
            for (int i = 0; i < 3; i++)
            {
                final Point2D.Float currPt = triPoints2D[i];
                triPoints3D[i] = getClosestPoint(currPt);
                if (triPoints3D[i] == null)
                {
                    results.add(null);
                }
            }

            float tmpNull = 0;
            if (triPoints3D[0] == null || triPoints3D[1] == null || triPoints3D[2] == null)
            {
                results.add(null);
                continue;
            }

            final double interpolatedZ = getElevationOnTrianglePlane(triPoints3D[0], triPoints3D[1], triPoints3D[2], east, north);
            retObj = new Point3DFloat(east, north, (float) interpolatedZ);
            results.add(retObj);

        }
        return results;
    }

    /**
     * Get a list of the closest points to the specified grid coordinates. Does not do any interpolation. While the
     * interpolation approach is correct, and can yield points that are more acurrate than those delivered from this
     * method, they may be based on guesswork. Points returned from this method are not guesses.
     * 
     * @param positions the positions to get heights for
     * @return the closest grid points to each position
     */
    public ArrayList<Point3DFloat> getClosestPoints(final List<Point2D.Float> positions)
    {
        final ArrayList<Point3DFloat> closestPoints = new ArrayList<Point3DFloat>();
        int pi = 1;
        RandomAccessFile raf = null;
        try
        {
            // One file handle serves the whole batch, which is why callers collect all lookups
            // first and pass them in one call.
            raf = new RandomAccessFile(getFilePath(), "r");

            for (final Point2D.Float pt : positions)
            {
                pi++;
                // Convert position to grid location
                float east = pt.x;
                float north = pt.y;
                Point3DFloat p3d = null;
                float z = 0;

                // Snap the point to the nearest grid node
                final float distPastLastColNode = (east - metadata.getXllnode()) % metadata.getCellsize();

                final float distAboveLastRowNode = (north - metadata.getYllnode()) % metadata.getCellsize();

                // Shift east and north coordinates to the nearest node
                if (distPastLastColNode <= metadata.getCellsize() / 2)
                {
                    // Exactly half a cell counts as the lower node: with cellsize 10, east 115
                    // snaps back to 110.
                    east -= distPastLastColNode;
                }
                else
                {
                    east += metadata.getCellsize() - distPastLastColNode;
                }

                if (distAboveLastRowNode <= metadata.getCellsize() / 2)
                {
                    north -= distAboveLastRowNode;
                }
                else
                {
                    north += metadata.getCellsize() - distAboveLastRowNode;
                }

                // Worked example: xll 100, cellsize 10 and east 117 leave a remainder of 7. That
                // is more than half a cell, so east moves up to 120, which is column index 2.
                final int top_left_col_index = (int) ((east - metadata.getXllnode()) / metadata.getCellsize());
                // Rows are counted down from the top of the file, while northings grow upward.
                // With nrows 50, yll 200 and cellsize 10, a node at north 230 is 3 rows above the
                // bottom, so it is row index 46.
                final int top_left_row_index = (metadata.getNrows() - 1) - (int) ((north - metadata.getYllnode()) / metadata.getCellsize());

                // The file starts with a 24-byte header of six 4-byte fields: ncols, nrows, x and
                // y of the lower-left node, cellsize and nodata. Values follow row by row with the
                // top row first, each bytesPerValue wide and big-endian, which is how
                // RandomAccessFile reads them.
                final long headerSize = 24;
                final long maxSeekPos = headerSize + ((long) bytesPerValue * metadata.getNcols() * metadata.getNrows());
                long seek_pos = headerSize;
                // Worked example: ncols 200, bytesPerValue 2, row 46 and column 2 give 24 + 46 *
                // 400 + 2 * 2 = 18428. surplus_rows is a long, so this row offset is multiplied in
                // long arithmetic.
                final long surplus_rows = top_left_row_index;
                final long surplus_cols = top_left_col_index;

                // Move down to the correct row
                seek_pos += surplus_rows * metadata.getNcols() * bytesPerValue;

                // Move across to the correct column
                seek_pos += surplus_cols * bytesPerValue;

                z = metadata.getNoDataValue();

                // Check if the request is off the edge of the grid data, if it is, return nodata as the value
                if (seek_pos < headerSize || seek_pos > maxSeekPos)
                {
                    // A position off the grid yields a point carrying the nodata Z, but a nodata
                    // cell inside the grid yields null, so callers must handle both forms.
                    closestPoints.add(new Point3DFloat(east, north, metadata.getNoDataValue())); // add null
                    continue;
                }

                // A seek_pos equal to maxSeekPos passes the check above. The read there runs past
                // the end of the file, and the catch below records null.
                raf.seek(seek_pos);

                try
                {
                    boolean doDivide = false;
                    if (bytesPerValue == 4)
                    {
                        z = raf.readFloat();
                    }
                    else
                    {
                        // A 2-byte value is stored in tenths, so a short of 1234 becomes 123.4.
                        // Only 32767, the largest short, is kept unscaled, so it can still compare
                        // equal to a nodata value of 32767.
                        final short tempShort = raf.readShort();
                        z = tempShort;
                        if (z < 32767)
                        {
                            doDivide = true;
                        }
                        if (doDivide)
                        {
                            z /= 10f;
                        }
                    }

                    // Keep a null result null so its easy for clients to spot
                    if (z == metadata.getNoDataValue())
                    {
                        // Only an exact match with the header's nodata value becomes null.
                        p3d = null;
                    }
                    else
                    {
                        p3d = new Point3DFloat(east, north, z);
                    }

                    // Store
                    closestPoints.add(p3d);

                }
                // Handle attempts to read points past the end of the file AND handle regions with no data
                catch (final Exception e)
                {
                    // If the request is off the edge of the point cloud, just return null and don't choke
                    closestPoints.add(null);
                }
            }

        }
        catch (final Exception e)
        {
            // Stop reading; the points found so far are returned
        }
        finally
        {
            try
            {
                // raf is still null if opening failed; the exception from close is then swallowed
                // here.
                raf.close();
            }
            catch (final Exception e)
            {
                // Ignore
            }
        }
        raf = null;
        // Garbage Collection, etc..

        System.gc();
        // If an exception ends the outer loop early, the list holds fewer entries than positions.
        // Callers that pair results with inputs by index must check the size.
        return closestPoints;
    }

    /**
     * Given an easting and northing, returns the four closest points that form a square bounding the query point
     * location, in the order lower left, upper left, upper right, lower right. All four are null if the query point
     * lies outside the grid.
     * 
     * @param east easting of the query point
     * @param north northing of the query point
     * @return the four surrounding points
     */
    private Point2D.Float[] getSurroundingPoints(final float east, final float north)
    {
        final Point2D.Float[] surroundingPoints = new Point2D.Float[4];

        // Check bounding box of data file. So make a rectance then check if point lies within
        final float maxX = metadata.getXllnode() + ((metadata.getNcols() - 1) * metadata.getCellsize());
        final float maxY = metadata.getYllnode() + ((metadata.getNrows() - 1) * metadata.getCellsize());
        // The box spans the nodes, from the lower-left node to the last column and the top row.
        // Rectangle2D.outcode is zero for points inside or on any edge.
        final Rectangle2D.Float databox = new Rectangle2D.Float(metadata.getXllnode(), metadata.getYllnode(), maxX
                - metadata.getXllnode(), maxY - metadata.getYllnode());
        if (databox.outcode(east, north) != 0)
        {
            surroundingPoints[0] = null;
            surroundingPoints[1] = null;
            surroundingPoints[2] = null;
            surroundingPoints[3] = null;
        }
        else
        {
            // This is the location
            final float distEastOfLastColumn = (east - metadata.getXllnode()) % metadata.getCellsize();
            final float distNorthOfLastRow = (north - metadata.getYllnode()) % metadata.getCellsize();

            // Lower left; a point on the last column or the top row uses the cell west or south of it
            final Point2D.Float llPt = new Point2D.Float(Math.min(east - distEastOfLastColumn, maxX - metadata.getCellsize()),
                    Math.min(north - distNorthOfLastRow, maxY - metadata.getCellsize()));
            // Worked example: xll 100, yll 200, cellsize 10 and query (117, 223) give ll (110,
            // 220), ul (110, 230), ur (120, 230) and lr (120, 220).
            surroundingPoints[0] = llPt;

            // Upper left
            final Point2D.Float ulPt = new Point2D.Float(llPt.x, llPt.y + metadata.getCellsize());
            surroundingPoints[1] = ulPt;

            // Upper right
            final Point2D.Float urPt = new Point2D.Float(llPt.x + metadata.getCellsize(), ulPt.y);
            surroundingPoints[2] = urPt;

            // Lower right
            final Point2D.Float lrPt = new Point2D.Float(urPt.x, llPt.y);
            surroundingPoints[3] = lrPt;
        }

        return surroundingPoints;
    }

    /**
     * Interpolate using a plane defined by the three specified points.
     * 
     * @param p1
     * @param p2
     * @param p3
     * @param queryX
     * @param queryY
     * @return interpolated Z at queryX, queryY
     */
    public double getElevationOnTrianglePlane(final Point3DFloat p1, final Point3DFloat p2, final Point3DFloat p3,
        final double queryX, final double queryY)
    {

        double x1 = p1.getX();
        double y1 = p1.getY();
        double z1 = p1.getZ();

        double x2 = p2.getX();
        double y2 = p2.getY();
        double z2 = p2.getZ();

        double x3 = p3.getX();
        double y3 = p3.getY();
        double z3 = p3.getZ();

        // Translate points to origin
        x1 -= queryX;
        // After shifting the points so the query sits at the origin, the value at the query is the
        // constant term of the plane z = a x + b y + c.
        y1 -= queryY;

        x2 -= queryX;
        y2 -= queryY;

        x3 -= queryX;
        y3 -= queryY;

        // The denominator is zero only when the three points are collinear in x and y.
        final double a = ((z2 - z3) * (y1 - y2) - (y2 - y3) * (z1 - z2))
                / ((x2 - x3) * (y1 - y2) - (x1 - x2) * (y2 - y3));
        double b = 0.0;
        // Two corners of a grid triangle share a northing, so one of these differences is zero.
        // Dividing by the larger one avoids dividing by that zero.
        if (Math.abs(y1 - y2) > Math.abs(y2 - y3))
        {
            b = (z1 - z2 - a * (x1 - x2)) / (y1 - y2);
        }
        else
        {
            b = (z2 - z3 - a * (x2 - x3)) / (y2 - y3);
        }

        // Worked example: nodes (0,0,10), (10,0,20) and (0,10,30) lie on z = 10 + x + 2y. At query
        // (2,3) this gives a = 1, b = 2 and a result of 18.
        final double result = z1 - a * x1 - b * y1;

        return result;
    }

    /**
     * Initialize metadata stored in the header
     */
    private void initialize()
    {
        System.out.println("FastGrid.initialize()");
        metadata = new GridMetadata(this);
        metadata.printInfo();
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(final String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * @return the filePath
     */
    public String getFilePath()
    {
        return filePath;
    }

    public float getCellsize()
    {
        return metadata.getCellsize();
    }

    /**
     * @return a new stream reading the grid file
     * @throws IOException
     */
    public DataInputStream getInputStream() throws IOException
    {
        return new DataInputStream(new FileInputStream(filePath));
    }

    public void toASCII(String path) throws IOException
    {
        // The extension check ignores case, so "out.ASC" is kept as given.
        if (!path.toLowerCase().endsWith(".asc"))
        {
            path += ".asc";
        }

        // Writer
        final String n = System.getProperty("line.separator");
        final String t = "\t";
        final FileWriter filew = new FileWriter(path);
        final BufferedWriter buffw = new BufferedWriter(filew);
        buffw.write("ncols" + t + metadata.getNcols() + n);
        buffw.write("nrows" + t + metadata.getNrows() + n);
        // Grid coordinates refer to nodes, so the origin is written as a cell centre.
        buffw.write("xllcenter" + t + metadata.getXllnode() + n);
        buffw.write("yllcenter" + t + metadata.getYllnode() + n);
        buffw.write("cellsize" + t + metadata.getCellsize() + n);
        buffw.write("NODATA_value" + t + metadata.getNoDataValue() + n);
        // Reader
        final DataInputStream dis = new DataInputStream(new FileInputStream(filePath));

        // Read in metadata
        dis.readInt(); // ncols
        dis.readInt(); // nrows
        dis.readFloat(); // minX
        dis.readFloat(); // minY
        dis.readFloat(); // cellsize
        dis.readFloat(); // nodata
        // Now read in the grid and write each value immediately
        double val = 0;
        for (int i = 0; i < metadata.getNrows(); i++)
        {
            for (int j = 0; j < metadata.getNcols(); j++)
            {
                val = 0;
                if (bytesPerValue == 2)
                {
                    // Shorts are stored in tenths, so 1234 is written as 123.4. The nodata short
                    // is written unscaled, so it matches the NODATA_value above.
                    final short valS = dis.readShort();
                    val = valS == metadata.getNoDataValue() ? valS : valS / 10d;
                }
                else
                {
                    val = dis.readFloat();
                }

                String s = val + " ";
                // Values in a row are separated by spaces, and the last value of each row is
                // followed by the line separator. Rows keep the file order, top row first.
                if (j == (metadata.getNcols() - 1)) // last column in a row
                {
                    s = val + n;
                }
                buffw.write(s);
            }
        }
        dis.close();
        buffw.flush();
        filew.flush();
        buffw.close();
        filew.close();
    }

    /**
     * @return the metadata
     */
    public GridMetadata getMetadata()
    {
        return metadata;
    }

    /**
     * @return the bytesPerValue
     */
    public int getBytesPerValue()
    {
        return bytesPerValue;
    }

    /**
     * A quick test to run through reading all of the values without storing them.
     * 
     * @param pathToBGRIDFile
     * @throws IOException
     */
    public void readData(final String pathToBGRIDFile) throws IOException
    {
        final String filePath = pathToBGRIDFile;

        // Reader
        final DataInputStream dis = new DataInputStream(new FileInputStream(filePath));

        // Read in metadata
        final int columnCount = dis.readInt(); // ncols
        final int rowCount = dis.readInt(); // nrows
        final float xLowerLeftOrigin = dis.readFloat(); // minX
        final float yLowerLeftOrigin = dis.readFloat(); // minY
        final float cellsize = dis.readFloat(); // cellsize
        dis.readFloat(); // nodata

        // Now read through the grid
        for (int rowi = 0; rowi < rowCount; rowi++)
        {
            for (int coli = 0; coli < columnCount; coli++)
            {
                // Get the position to query the grid
                final float xCoord = xLowerLeftOrigin + (coli * cellsize);
                // rowi 0 is the top row, so its y is yLowerLeftOrigin + (rowCount - 1) * cellsize.
                final float yCoord = yLowerLeftOrigin + ((rowCount - rowi - 1) * cellsize);

                dis.readFloat();
            }
        }

        dis.close();
    }

    public Vertex3d getInterpolatedPoint(final PointXY position, final double defaultValue)
    {
        // A null position returns null. An empty result returns a vertex carrying defaultValue.
        if (position == null)
        {
            return null;
        }

        final List<PointXY> positionAsList = new ArrayList<PointXY>();
        positionAsList.add(position);

        final List<Vertex3d> results = getInterpolatedPoints(positionAsList, defaultValue);
        if (results.size() > 0)
        {
            return results.get(0);
        }

        return new Vertex3d(position.getX(), position.getY(), defaultValue);

    }

    /**
     * Interpolates a Z value for each position; positions outside the grid or without usable data get the default
     * value.
     * 
     * @param positions
     * @param defaultValue
     * @return the interpolated points
     */
    public List<Vertex3d> getInterpolatedPoints(final List<PointXY> positions, final double defaultValue)
    {
        final List<Vertex3d> results = new ArrayList<Vertex3d>();

        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(getFilePath(), "r");
        }
        catch (final FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        // If the file cannot be opened, the result is empty rather than filled with default
        // values.
        if (raf == null)
        {
            return results;
        }

        // Each position is resolved separately but all reads share the one open file, which is
        // closed after the loop.
        for (final PointXY p : positions)
        {
            // Check if this position is within the range of grid file
            if (inRange(p))
            {
                // Find the surrounding points that form the bounding box
                final float east = (float) p.getX();
                final float north = (float) p.getY();

                final Coord[] surroundingPoints = new Coord[4];
                int pi = 0;
                for (final Point2D.Float pf : getSurroundingPoints(east, north))
                {
                    surroundingPoints[pi] = new Coord(pf);
                    pi++;
                }

                final PointXY llPt = surroundingPoints[0];
                final PointXY ulPt = surroundingPoints[1];
                final PointXY urPt = surroundingPoints[2];
                final PointXY lrPt = surroundingPoints[3];

                // Calc distance from query point to each of the four surrounding points
                final double distToLLPt = Math.sqrt(Math.pow(east - llPt.getX(), 2) + Math.pow(north - llPt.getY(), 2));
                final double distToULPt = Math.sqrt(Math.pow(east - ulPt.getX(), 2) + Math.pow(ulPt.getY() - north, 2));
                final double distToURPt = Math.sqrt(Math.pow(urPt.getX() - east, 2) + Math.pow(urPt.getY() - north, 2));
                final double distToLRPt = Math.sqrt(Math.pow(lrPt.getX() - east, 2) + Math.pow(north - lrPt.getY(), 2));

                // Find the longest one, then discard the longest one, take the remaining three points, and reject the
                // longest distance
                int discardIndex = -1;
                double maxDist = -1;
                for (int i = 0; i < 4; i++)
                {
                    if (distToLLPt > maxDist)
                    {
                        maxDist = distToLLPt;
                        discardIndex = 0;
                    }
                    if (distToULPt > maxDist)
                    {
                        maxDist = distToULPt;
                        discardIndex = 1;
                    }
                    if (distToURPt > maxDist)
                    {
                        maxDist = distToURPt;
                        discardIndex = 2;
                    }
                    if (distToLRPt > maxDist)
                    {
                        maxDist = distToLRPt;
                        discardIndex = 3;
                    }
                }

                // Copy the three points we will use to form a plane
                final PointXY[] triPoints2D = new PointXY[3];
                int triIndex = 0;
                for (int i = 0; i < 4; i++)
                {
                    if (i != discardIndex)
                    {
                        triPoints2D[triIndex] = surroundingPoints[i];
                        triIndex++;
                    }
                }

                // Store the three points
                try
                {
                    final List<Vertex3d> p3d = getClosestPoints(triPoints2D, raf);

                    if (p3d.size() == 3)
                    {
                        final Vertex3d v1 = p3d.get(0);
                        final Vertex3d v2 = p3d.get(1);
                        final Vertex3d v3 = p3d.get(2);

                        if (v1 != null && v2 != null && v3 != null)
                        {
                            // Make sure the three triangle Z values are usable values (gt nodata value -9998)
                            double interpolatedZ = Double.MAX_VALUE;
                            final List<Vertex3d> usablePoints = checkUsable(v1, v2, v3);
                            // One usable vertex gives its own Z, two give their mean, and three
                            // use the plane. The plane branch is also taken when none pass
                            // checkUsable.
                            if (usablePoints.size() == 1)
                            {
                                interpolatedZ = usablePoints.get(0).getZ();

                            }
                            else if (usablePoints.size() == 2)
                            {
                                interpolatedZ = (usablePoints.get(0).getZ() + usablePoints.get(1).getZ()) / 2.0;
                            }
                            else
                            // all 3
                            {
                                interpolatedZ = getElevationOnTrianglePlane(v1, v2, v3, east, north);
                            }
                            // Any result above 5000 is replaced by defaultValue.
                            if (interpolatedZ > 5000)
                            {
                                interpolatedZ = defaultValue;
                            }
                            results.add(new Vertex3d(p.getX(), p.getY(), interpolatedZ));
                        }
                        else
                        // too much nodata
                        {
                            results.add(new Vertex3d(p.getX(), p.getY(), defaultValue));
                        }
                    }
                    else
                    {
                        results.add(new Vertex3d(p.getX(), p.getY(), defaultValue));
                    }
                }
                catch (final IOException e)
                {
                    // On a read failure no entry is added for this position, so results can be
                    // shorter than positions.
                    e.printStackTrace();
                }
            }
            else
            {
                results.add(new Vertex3d(p.getX(), p.getY(), defaultValue));
            }
        }

        try
        {
            raf.close();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Returns those of the three vertices whose Z is above the nodata threshold.
     * 
     * @param v1
     * @param v2
     * @param v3
     * @return the usable vertices
     */
    private List<Vertex3d> checkUsable(final Vertex3d v1, final Vertex3d v2, final Vertex3d v3)
    {
        final List<Vertex3d> rtn = new ArrayList<Vertex3d>();
        // A vertex counts as usable only when its Z is strictly above -9998.
        if (v1.getZ() > -9998)
        {
            rtn.add(v1);
        }
        if (v2.getZ() > -9998)
        {
            rtn.add(v2);
        }
        if (v3.getZ() > -9998)
        {
            rtn.add(v3);
        }
        return rtn;
    }

    /**
     * Interpolate Z value at easting/northing position given plane formed by Z values at v1, v2, v3
     * 
     * @param v1
     * @param v2
     * @param v3
     * @param east
     * @param north
     * @return interpolated Z value
     */
    private double getElevationOnTrianglePlane(final Vertex3d v1, final Vertex3d v2, final Vertex3d v3, final float east,
            final float north)
    {
        // Convert Vertex3d to Point3dFloat
        final Point3DFloat p1 = new Point3DFloat((float) v1.getX(), (float) v1.getY(), (float) v1.getZ());
        // Coordinates and Z are narrowed to float here, so double inputs lose precision before the
        // plane is solved.
        final Point3DFloat p2 = new Point3DFloat((float) v2.getX(), (float) v2.getY(), (float) v2.getZ());
        final Point3DFloat p3 = new Point3DFloat((float) v3.getX(), (float) v3.getY(), (float) v3.getZ());

        // Interpolate
        return this.getElevationOnTrianglePlane(p1, p2, p3, east, north);

    }

    /**
     * Check if this position is within the data in this GridFile
     * 
     * @param p
     * @return true if the position lies strictly inside the box of grid nodes
     */
    private boolean inRange(final PointXY p)
    {
        if (p == null)
        {
            return false;
        }

        final double[] bbox = getBoundingBox();
        final double px = p.getX();
        final double py = p.getY();
        // The box is read as min x, min y, max x, max y; the last node lies one cell inside the
        // max. Points on the edge of the nodes count as out of range and get the default value.
        if (px > bbox[0] && px < bbox[2] - metadata.getCellsize() && py > bbox[1] && py < bbox[3] - metadata.getCellsize())
        {
            return true;
        }

        return false;
    }

    /**
     * Takes an array of positions, which should be triangles from some queries (for speed on batch), and reads the
     * closest grid value for each from the already open file.
     * 
     * @param positions the positions to get heights for
     * @param raf the open grid file
     * @return the closest grid points to each position
     * @throws IOException if the file cannot be read.
     */
    public List<Vertex3d> getClosestPoints(final PointXY[] positions, final RandomAccessFile raf) throws IOException
    {
        // The caller owns raf and must close it; this method only seeks and reads. A seek failure
        // propagates as IOException, while a failed read becomes a null entry.
        final List<Vertex3d> closestPoints = new ArrayList<Vertex3d>();
        int pi = 1;
        for (final PointXY pt : positions)
        {
            pi++;
            // Convert position to grid location
            double east = pt.getX();
            double north = pt.getY();
            Vertex3d p3d = null;
            float z = 0;

            // Snap the point to the nearest grid node
            final double distPastLastColNode = (east - metadata.getXllnode()) % metadata.getCellsize();

            final double distAboveLastRowNode = (north - metadata.getYllnode()) % metadata.getCellsize();

            // Shift east and north coordinates to the nearest node
            if (distPastLastColNode <= metadata.getCellsize() / 2)
            {
                east -= distPastLastColNode;
            }
            else
            {
                east += metadata.getCellsize() - distPastLastColNode;
            }

            if (distAboveLastRowNode <= metadata.getCellsize() / 2)
            {
                north -= distAboveLastRowNode;
            }
            else
            {
                north += metadata.getCellsize() - distAboveLastRowNode;
            }

            final int top_left_col_index = (int) ((east - metadata.getXllnode()) / metadata.getCellsize());
            final int top_left_row_index = (metadata.getNrows() - 1) - (int) ((north - metadata.getYllnode()) / metadata.getCellsize());

            final long headerSize = 24;
            final long maxSeekPos = headerSize + ((long) bytesPerValue * metadata.getNcols() * metadata.getNrows());
            long seek_pos = headerSize;
            final long surplus_rows = top_left_row_index;
            final long surplus_cols = top_left_col_index;

            // Move down to the correct row
            seek_pos += surplus_rows * metadata.getNcols() * bytesPerValue;

            // Move across to the correct column
            seek_pos += surplus_cols * bytesPerValue;

            z = metadata.getNoDataValue();

            // Check if the request is off the edge of the grid data, if it is, return nodata as the value
            if (seek_pos < headerSize || seek_pos > maxSeekPos)
            {
                // Off the grid gives a vertex with the nodata Z; a nodata cell gives null below.
                closestPoints.add(new Vertex3d(east, north, metadata.getNoDataValue())); // add null
                continue;
            }

            raf.seek(seek_pos);

            try
            {
                boolean doDivide = false;
                if (bytesPerValue == 4)
                {
                    z = raf.readFloat();
                }
                else
                {
                    // Same scaling as the list version: every short except 32767 is divided by 10,
                    // so -512 becomes -51.2.
                    final short tempShort = raf.readShort();
                    z = tempShort;
                    if (z < 32767)
                    {
                        doDivide = true;
                    }
                    if (doDivide)
                    {
                        z /= 10f;
                    }
                }

                // Keep a null result null so its easy for clients to spot
                if (z == metadata.getNoDataValue())
                {
                    p3d = null;
                }
                else
                {
                    p3d = new Vertex3d(east, north, z);
                }

                // Store
                closestPoints.add(p3d);

            }
            // Handle attempts to read points past the end of the file AND handle regions with no data
            catch (final Exception e)
            {
                // If the request is off the edge of the point cloud, just return null and don't choke
                closestPoints.add(null);
            }
        }
        return closestPoints;
    }

    /**
     * Returns all of the data from the file as a one-dimensional list of values. You must keep track of the ordering
     * and spatial position for any point to make sense of the returnedvalues.
     * 
     * @return all grid values, row by row
     * @throws IOException
     */
    public List<Double> getAllValues() throws IOException
    {
        // Unlike the lookups, this holds the whole grid in memory as boxed Doubles.
        final List<Double> values = new ArrayList<Double>();

        // Read
        final DataInputStream dis = new DataInputStream(new FileInputStream(filePath));
        final int ncols = dis.readInt(); // ncols
        final int nrows = dis.readInt(); // nrows
        dis.readFloat(); // minX
        dis.readFloat(); // minY
        dis.readFloat(); // cellsize
        dis.readFloat(); // nodata

        // Now read in the grid
        System.out.println("Reading entire grid at " + filePath + ", expecting " + ncols + " rows x " + nrows + " cols = "
                + (ncols * nrows) + " values");
        for (int i = 0; i < nrows; i++)
        {
            for (int j = 0; j < ncols; j++)
            {
                double val = 0;
                if (bytesPerValue == 2)
                {
                    // Shorts are stored in tenths, so 1234 becomes 123.4; the nodata short is kept
                    // unscaled, so it still matches the header's nodata value.
                    final short valS = dis.readShort();
                    val = valS == metadata.getNoDataValue() ? valS : valS / 10d;
                }
                else
                {
                    val = dis.readFloat();
                }

                values.add(val);
            }
        }
        dis.close();
        return values;
    }

    /**
     * Simple decimation on a grid file; extract every Nth point given by 'factor'. Good for making alternative
     * versions of the grid data at lower resolutions.
     * 
     * @param factor the decimation step; 2 keeps every other cell
     * @param newFile the new smaller file
     * @throws IOException
     */
    public void resample(final int factor, final String newFile) throws IOException
    {
        // Reader
        final DataInputStream dis = new DataInputStream(new FileInputStream(filePath));

        // Writer
        final FileOutputStream fout = new FileOutputStream(newFile);
        final BufferedOutputStream buffOut = new BufferedOutputStream(fout);
        final DataOutputStream binaryOut = new DataOutputStream(buffOut);

        // Gather metadata
        final int columnCount = dis.readInt(); // ncols
        final int rowCount = dis.readInt(); // nrows
        final float xLowerLeftOrigin = dis.readFloat(); // minX
        final float yLowerLeftOrigin = dis.readFloat(); // minY
        final float cellsize = dis.readFloat(); // cellsize
        final float nodata = dis.readFloat(); // nodata

        // Update metadata for exported file; counts include a partial last step, matching the cells written below
        final int newColumnCount = (columnCount + factor - 1) / factor;
        // Counts round up so they match the cells written below: 1001 columns with factor 10 keep
        // 0, 10, ..., 1000, which is 101. factor must be at least 1; 0 throws ArithmeticException
        // here.
        final int newRowCount = (rowCount + factor - 1) / factor;
        // Each kept cell stands for factor cells of the source, so the spacing grows by the same
        // factor.
        final float newCellsize = cellsize * factor;

        // Write header of new file
        binaryOut.writeInt(newColumnCount);
        binaryOut.writeInt(newRowCount);
        binaryOut.writeFloat(xLowerLeftOrigin);
        // Rows are kept from the top one down, so the lowest kept row lies (rowCount - 1) % factor
        // rows above the source's bottom row.
        binaryOut.writeFloat(yLowerLeftOrigin + ((rowCount - 1) % factor) * cellsize);
        binaryOut.writeFloat(newCellsize);
        // Cells are copied unchanged, so the nodata field is copied from the source header.
        binaryOut.writeFloat(nodata); // nodata

        // Now read in the grid and write the kept values immediately
        long outCount = 0;
        for (int i = 0; i < rowCount; i++)
        {
            if ((i % 100) == 0)
            {
                System.out.println("Row " + (i + 1) + " of " + metadata.getNrows());
            }
            for (int j = 0; j < columnCount; j++)
            {
                float val = 0;
                short valS = 0;
                if (bytesPerValue == 2)
                {
                    // Every value must be read even when it is skipped, because the stream is read
                    // in sequence.
                    valS = dis.readShort();
                }
                else
                {
                    val = dis.readFloat();
                }

                // Only store if we hit one of the 'every nth' elements
                if ((i % factor) == 0 && (j % factor) == 0)
                {
                    // A cell is kept only when both its row and column indexes are multiples of
                    // factor.
                    outCount++;
                    if (bytesPerValue == 2)
                    {
                        binaryOut.writeShort(valS);
                    }
                    else
                    {
                        binaryOut.writeFloat(val);
                    }
                }

            }
        }
        dis.close();

        binaryOut.flush();
        binaryOut.close();

        System.out.println("Exported " + outCount + " of " + (rowCount * columnCount));
    }
}
