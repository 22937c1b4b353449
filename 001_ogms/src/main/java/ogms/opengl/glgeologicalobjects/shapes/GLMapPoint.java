package ogms.opengl.glgeologicalobjects.shapes;

import java.awt.Color;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.round.Sphere;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;

/**
 * OGMS representation of a map point object.
 */
public class GLMapPoint extends GLGeologicalObject
{
    //Attributes:
    public static final float DEFAULT_RADIUS = 5.0f; //The default radius.
    /**
     * One value is used for both stacks and slices.
     */
    public static final int DEFAULT_RESOLUTION = 15; //The default number of stacks / slices.

    /** The map point this represents */
    private MapPoint dataObject;

    /**
     * The sphere is placed at (x, -y, -z), so Y and elevation are negated; a point at (10, 20)
     * with Z 5 lands at (10, -20, -5).
     */
    public GLMapPoint(MapPoint p)
    {
        super("Point");
        // Store the data object:
        this.dataObject = p;
        // Work out its elevation:
        double z = 0.0d;
        // Elevation comes from a non-empty Z attribute first, then from the terrain at the point's
        // X and Y, and is 0 when neither exists.
        String zv = p.getAuxiliaryAttributes().getAttributeValue("Z");
        if(zv != null && !zv.equals(""))
        {
            z = p.getAuxiliaryAttributes().getAuxiliaryAttribute("Z").getValueAsFloat();
        }
        else if(SessionWorkspace.getModelCap() != null) // Did not find an elevation so if there is a terrain present sample that.
        {
            z = SessionWorkspace.getModelCap().getElevationAt(new Coord(p.getX(), p.getY()));
        }
        // Work out their colour:
        Color c = Color.BLACK;
        // Points are black unless a non-empty GEOLOGY attribute gives a rock colour.
        String gv = p.getAuxiliaryAttributes().getAttributeValue("GEOLOGY");
        if(gv != null && !gv.equals(""))
        {
            //There is geology attribute;
            c = SessionWorkspace.getRockColour(gv);
        }
        //Create the sphere.
        Sphere s = new Sphere(c, DEFAULT_RADIUS, (float)p.getX(), (float)-p.getY(), (float)-z);
        //Add it to the scene:
        this.addNode(s);
    }

    @Override
    public void openSettingsPanel()
    {
        //A point does not have any settings
    }

    public MapPoint getDataObject()
    {
        return dataObject;
    }

    public void setDataObject(MapPoint dataObject)
    {
        this.dataObject = dataObject;
    }    

    /**
     * Applies to every Sphere among all nodes, not only direct children.
     */
    public void setRadius(float r)
    {
        for(GLNode n : this.getAllNodes())
        {
            if(n instanceof Sphere)
            {
                ((Sphere)n).setRadius(r);
            }
        }
    }

    /**
     * Stacks and slices are always kept equal.
     */
    public void setResolution(int r)
    {
        for(GLNode n : this.getAllNodes())
        {
            if(n instanceof Sphere)
            {
                ((Sphere)n).setStacks(r);
                ((Sphere)n).setSlices(r);
            }
        }
    }
}
