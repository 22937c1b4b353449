package ogms.opengl.glgeologicalobjects.shapes;

import java.util.ArrayList;

import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.line.GLPolyLine;
import ogms.opengl.shapes.round.GLPolygon;

import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * OGMS representation of a shape object.
 */
public class GLMapShape extends GLGeologicalObject
{
    //The main data it contains
    private MapShape dataObject = null;

    /**
     * Create an OGMS representation of a map shape.
     * @param ms The map shape to turn to OGMS
     */
    public GLMapShape(MapShape ms)
    {
        super("Shape");
        //Store the data object:
        this.dataObject = ms;

        //Get the vertices:
        ArrayList<GLVertex> verts = new ArrayList<GLVertex>();
        // The Z attribute is read for the whole shape, so every vertex gets the same elevation
        // when it is set. Terrain is sampled per vertex only for non-polygons, so a polygon
        // without Z stays at 0. Y and elevation are negated as for points.
        for(PointXY c : ms.getVertices())
        {
            // Get the elevation of the vertex:
            double z = 0.0d;
            String zv = ms.getAuxiliaryAttributes().getAttributeValue("Z");
            if(zv != null && !zv.equals(""))
            {
                z = ms.getAuxiliaryAttributes().getAuxiliaryAttribute("Z").getValueAsFloat();
            }
            else if(SessionWorkspace.getModelCap() != null && !ms.isPolygon()) // Did not find an elevation so if there is a terrain present sample that.
            {
                z = SessionWorkspace.getModelCap().getElevationAt(c);
            }
            // Add it:
            verts.add(new GLVertex((float)c.getX(), (float)-c.getY(), (float)-z));
        }
        // The shape counts as closed when its first and last vertices are equal, or it is enclosed
        // or a polygon; an empty vertex list throws at that check.
        GLVertex[] vertices = new GLVertex[verts.size()];
        for(int i = 0; i < vertices.length; i++)
        {
            vertices[i] = verts.get(i);
        }
        //Create a polygon/line
        if(ms.getVertices().get(0).equals(ms.getVertices().get(ms.getVertices().size()-1)) || ms.isEnclosed() || ms.isPolygon())
        {
            //is closed remember to disable culling
            GLPolygon p = new GLPolygon(ms.getColour(), false, vertices);
            // A closed shape is drawn as a polygon with culling off, so it stays visible whichever
            // way it faces.
            p.setCull(false);
            //Add it to the node:
            this.addNode(p);
        }
        else
        {
            //is open
            GLPolyLine pl = new GLPolyLine(ms.getColour(), false, vertices);
            // Only open shapes become polylines, and these are the only nodes that
            // GLShapeLayer.setThickness changes.
            this.addNode(pl);
        }
    }

    @Override
    public void openSettingsPanel()
    {
        //Map shape does not have any settings
    }

    public MapShape getDataObject()
    {
        return dataObject;
    }
}
