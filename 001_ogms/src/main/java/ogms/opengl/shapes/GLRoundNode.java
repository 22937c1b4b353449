package ogms.opengl.shapes;

import com.jogamp.opengl.GL4bc;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;

import java.awt.Color;

import ogms.opengl.scene.GLSceneBuilder;

/**
 * Abstract Class which represents shapes build in GLU
 *
 */
public abstract class GLRoundNode extends GLNode
{
    /**
     * Shared by all round nodes. It must be set with setGlu before any drawShape, because
     * drawShape uses only this static instance.
     */
    private static GLU glu;

    private float radius;
    private int stacks;
    private int slices;

    public GLRoundNode(Color c, boolean selectable, GLU glu)
    {
        super(c, selectable);
        setName("Round Node"); // default name
    }

    /**
     * Class implementing this method should use glu.gluSphere() or glu.gluPartialDisk() 
     * @param gl
     * @param quadric 
     */
    public abstract void drawQuadric(GL4bc gl, GLUquadric quadric);

    /**
     * build a quadric and draw it to the screen
     * @param gl 
     */
    @Override
    public void drawShape(GL4bc gl)
    {
        // build a quadric
        GLUquadric roundNode = getGlu().gluNewQuadric();
        // set the way the quadric is drawn outline, polygon, etc...
        getGlu().gluQuadricDrawStyle(roundNode, getDrawStyle());
        
        // set the normals and orientation of the quadric
        getGlu().gluQuadricNormals(roundNode, GLU.GLU_FLAT);
        // A new quadric is made on every draw and deleted afterwards. Normals are flat and face
        // outward.
        getGlu().gluQuadricOrientation(roundNode, GLU.GLU_OUTSIDE);
        
        // draw the object
        drawQuadric(gl, roundNode);
        
        // delete the object 
        glu.gluDeleteQuadric(roundNode);
    }

    @Override
    public void drawOptimised(GL4bc gl)
    {        
        
    }

    /**
     * Get a glu instance
     * @return 
     */
    public GLU getGlu()
    {
        return glu;
    }

    /**
     * Set the glu instance
     * @param glu 
     */
    public static void setGlu(GLU glu)
    {
        GLRoundNode.glu = glu;
    }

    /**
     * Get the radius of the sphere
     * @return 
     */
    public float getRadius()
    {
        return radius;
    }

    /**
     * Set the radius of the sphere
     * @param radius 
     */
    public void setRadius(float radius)
    {
        this.radius = radius;
    }

    /**
     * Get the number of stacks
     * @return 
     */
    public int getStacks()
    {
        return stacks;
    }

    /**
     * Set the number of stacks
     * @param stacks 
     */
    public void setStacks(int stacks)
    {
        this.stacks = stacks;
    }

    /**
     * Get the number of slices
     * @return 
     */
    public int getSlices()
    {
        return slices;
    }

    /**
     * Set the number of slices
     * @param slices 
     */
    public void setSlices(int slices)
    {
        this.slices = slices;
    }

    /**
     * Set the resolution of the sphere => number of stacks and slices
     * @param stacksAndSlices 
     */
    public void setResolution(int stacksAndSlices)
    {
        // Uses the same count for stacks and slices.
        setStacks(stacksAndSlices);
        setSlices(stacksAndSlices);
    }

    /**
     * Set the x position of the object 
     * @param posX 
     */
    @Override
    public void setPosX(float posX)
    {
        // Translate is kept equal to position so that draw moves the quadric to it. The same holds
        // for y and z.
        super.setPosX(posX);
        setTranslateX(posX);
    }

    /**
     * Set the y position of the object 
     * @param posY 
     */
    @Override
    public void setPosY(float posY)
    {
        super.setPosY(posY);
        setTranslateY(posY);
    }

    /**
     * Set the z position of the object
     * @param posZ 
     */
    @Override
    public void setPosZ(float posZ)
    {
        super.setPosZ(posZ);
        setTranslateZ(posZ);
    }
        
    @Override
    public float getSceneX()
    {
        // Translate always mirrors position here, so only position is counted, unlike in GLNode.
        return  -getPosX() * getScaleX();
    }

    @Override
    public float getSceneY()
    {
        return  -getPosY() * getScaleY();
    }

    @Override
    public float getSceneZ()
    {
        // Scaled by the scene builder's z scale, not by this node's scaleZ.
        return -getPosZ() * GLSceneBuilder.getInstance().getScaleZ();
    }
}
