package ogms.opengl.glgeologicalobjects.obj;

import com.jogamp.opengl.GL4bc;

import java.util.ArrayList;

import ogms.opengl.scene.GLGroup;
import ogms.opengl.shapes.quad.Cuboid;

/**
 * A group is a one or more GLModelledObjects. This class allows such objects to be grouped together
 * and maintained as one object.
 */
public class GLOBJObjectContainer extends GLOBJObject
{
    /**
     * Empty vertex and normal lists are passed because the child objects carry all the geometry.
     */
    public GLOBJObjectContainer(ArrayList<GLOBJObject> objs, String geology)
    {
        super(new ArrayList<Float>(), new ArrayList<Float>() , geology, true);
        //Add the components:
        for(GLOBJObject obj : objs)
        {
            super.addNode(obj);
        }
        //Remove the oversized cuboids:
        for(GLOBJObject obj : objs)
        {
            // Every child must have at least one group, or get(0) throws. A cuboid with non-zero X
            // and Y takes index 0 of the container's own groups; any other cuboid is removed from
            // its child.
            if(obj.getGroups().get(0) instanceof Cuboid)
            {
                Cuboid c = (Cuboid)obj.getGroups().get(0);
                if(c.getPosX() != 0.0f && c.getPosY() != 0.0f)
                {
                    //This is an important cuboid, keep it as the container's first group
                    getGroups().set(0, c);
                    continue;
                }
                else
                {
                    //Remove the AAB cuboid from the rendering
                    obj.getGroups().remove(c);
                }
            }
        }
    }

    /**
     * Only visible GLOBJObject children are drawn; groups of any other type, including a cuboid
     * placed at index 0, are skipped.
     */
    @Override
    public void drawGroups(GL4bc gl)
    {
        //Iterate over the groups and draw
        for(GLGroup g : getGroups())
        {
            //Cast to its class:
            if(g instanceof GLOBJObject)
            {
                if(g.isVisible())
                    g.draw(gl);
            }
        }
    }

    @Override
    public void setTransparency(float transparency)
    {
        // The container is updated first, then every child group receives the same value.
        super.setTransparency(transparency);

        //Update the children
        for(GLGroup g : getGroups())
        {
            g.setTransparency(transparency);
        }
    }
}
