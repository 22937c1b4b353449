/*
 * Holds a borehole's path as an ordered list of 3D vertices, where the first vertex is the start
 * position. The start setters create that first vertex when it is missing, setDrilledLength adds a
 * straight-down end point only when just the start exists, and getDrilledLength sums the segment
 * lengths along the path. Verticality is judged by comparing every later vertex with the start.
 * Auxiliary attributes are created on first request.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

public class BoreholeGeometry implements FlexibleAttribution
{

    private ArrayList<Vertex3d> positions = null;

    private AuxiliaryAttributes attributes = null;


    public BoreholeGeometry()
    {
        positions = new ArrayList<Vertex3d>();
    }

    public double getStartX()
    {
        // An empty path gives Double.MIN_VALUE, the smallest positive double and not a negative
        // number, whereas getStartZ uses -Double.MAX_VALUE for the same case.
        if((positions == null) || (positions.size() <= 0) || (positions.get(0) == null))
            return Double.MIN_VALUE;
        return positions.get(0).getX();
    }

    public double getStartY()
    {
        if((positions == null) || (positions.size() <= 0) || (positions.get(0) == null))
            return Double.MIN_VALUE;
        return positions.get(0).getY();
    }

    public double getStartZ()
    {
        double val = -Double.MAX_VALUE;

        if((positions != null) && (positions.size() > 0) && (positions.get(0) != null))
            val = positions.get(0).getZ();

        return val;
    }

    public void setStartX(double x)
    {
        // If the list holds elements but index 0 is null, a new vertex is inserted ahead of it and
        // the null moves to index 1.
        if((positions == null) || (positions.size() < 1) || (positions.get(0) == null))
            positions.add(0, new Vertex3d());

        positions.get(0).setX(x);
    }

    public void setStartY(double y)
    {
        if((positions == null) || (positions.size() < 1) || (positions.get(0) == null))
            positions.add(0, new Vertex3d());

        positions.get(0).setY(y);
    }

    public void setStartZ(double z)
    {
        if((positions == null) || (positions.size() < 1) || (positions.get(0) == null))
            positions.add(0, new Vertex3d());

        positions.get(0).setZ(z);
    }

    public void addVertex(Vertex3d v3d)
    {
        if(positions == null)
            initialize();

        positions.add(v3d);
    }

    public void addVertex(int index, Vertex3d v3d)
    {
        // A negative index is ignored; an index beyond the end is appended instead, so with 3
        // vertices, index 7 puts the vertex at index 3.
        if(index < 0)
            return;

        if(positions == null)
            initialize();

        try
        {
            positions.add(index, v3d);
        }
        catch(Exception e)
        { // index was out of range so treat as a regular add
            positions.add(v3d);
        }
    }

    private void initialize()
    {
        if(positions == null)
            positions = new ArrayList<Vertex3d>();
    }

    public int getNumVertices()
    {
        if(positions == null)
            return 0;
        else
            return positions.size();
    }

    public void clear()
    {
        if(positions != null)
            positions.clear();
    }

    /**
     * Zero or one vertex counts as vertical. Otherwise, each vertex must match the start's x and y
     * within 1e-10 and lie no higher than the start; any rise in z makes the path deviated.
     */
    public boolean isVertical()
    {
        if((positions == null) || (positions.size() == 1) || (positions.size() == 0))
            return true;
        else
        {
            Vertex3d vStart = positions.get(0);
            for(int i = 1; i < positions.size(); i++)
            {
                Vertex3d vNext = positions.get(i);
                double deltaX = Math.abs(vStart.getX() - vNext.getX());
                double deltaY = Math.abs(vStart.getY() - vNext.getY());
                if((deltaX > 1e-10) || (deltaY > 1e-10)
                        || (vStart.getZ() < vNext.getZ()))
                    return false;
            }
            return true;
        }
    }

    public boolean isDeviated()
    {
        return !isVertical();
    }

    public boolean hasGeometry()
    {
        if((positions != null) && (positions.size() >= 1))
            return true;
        else
            return false;
    }

    public void setDrilledLength(double drilledLength)
    {
        // Applies only to a positive length when exactly one start vertex with a set z exists;
        // -Double.MAX_VALUE is the unset-z value from getStartZ. A second call does nothing
        // because the path then has two vertices.
        if((drilledLength > 0.0) && (positions != null) && (positions.size() == 1)
                && (positions.get(0) != null) && (positions.get(0).getZ() > -Double.MAX_VALUE))
        {
            Vertex3d startPosition = positions.get(0);
            // The end lies straight below the start: a start at (100, 200, 50) with length 30
            // gives an end at (100, 200, 20).
            Vertex3d endPosition = new Vertex3d(startPosition.getX(), startPosition.getY(),
                    startPosition.getZ() - drilledLength);
            addVertex(endPosition);
        }

    }

    public double getDrilledLength()
    {
        // Sums the 3D lengths of consecutive segments: (0,0,50) to (0,0,20) to (40,0,-10) gives 30
        // + 50 = 80. Fewer than two vertices gives -Double.MAX_VALUE.
        if((positions != null) && (positions.size() >= 2) && (positions.get(0) != null))
        {
            double length = 0.0;
            Vertex3d v1 = positions.get(0);
            for(int i = 1; i < positions.size(); i++)
            {
                Vertex3d v2 = positions.get(i);
                length += PointLineUtils.lineLength3D(v1, v2);
                v1 = v2;
            }
            return length;
        }
        else
        {
            return -Double.MAX_VALUE;
        }
    }

    public ArrayList<Vertex3d> getVertices()
    {
        // Returns the internal list itself, so changes made by the caller change this geometry.
        return positions;
    }

    // ////////////////////////////////
    // // AUXILLARY ATTRIBUTE METHODS
    // ////////////////////////////////

    public AuxiliaryAttributes getAuxiliaryAttributes()
    {
        if(attributes == null)
            attributes = new AuxiliaryAttributes();

        return attributes;
    }


}
