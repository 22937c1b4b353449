/*
 * Holds scale, translation and rotation angles for a picture and applies them to the current
 * OpenGL matrix each time transform is called. Translation is fixed at construction. Scale and the
 * three rotation angles can be changed later through setters, and picture annotations use these
 * when a picture resizes or rotates. A change takes effect on the next transform call.
 */
package ogms.opengl.glgeologicalobjects.csm.picture;

import com.jogamp.opengl.GL4bc;

public class FlatTransformBehaviour implements TransformBehaviour
{

    private float scaleX;

    private float scaleY;

    private float translateX;

    private float translateY;

    private float translateZ;

    private float rotateX;

    private float rotateY;

    private float rotateZ;

    public FlatTransformBehaviour (final float scaleX, final float scaleY, final float rotateX, final float rotateY,
            final float rotateZ,
            final float translateX, final float translateY, final float translateZ)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotateX = rotateX;
        // This assignment goes through the setter, but it has the same effect as a direct
        // assignment.
        setRotateY (rotateY);
        this.rotateZ = rotateZ;
        this.translateX = translateX;
        this.translateY = translateY;
        this.translateZ = translateZ;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ogms.opengl.glgeologicalobjects.csm.picture.TransformBehaviour#transform(com.jogamp.opengl.GL4bc)
     */
    @Override
    public void transform (final GL4bc gl)
    {
        // Each call post-multiplies the matrix, so vertices are rotated about Z, then Y, then X
        // (in degrees), then translated, then scaled. The translation is therefore scaled too:
        // scaleX 2 with translateX 10 moves the picture 20 units. Z scale is always 1.
        gl.glScalef (scaleX, scaleY, 1f);
        gl.glTranslatef (translateX, translateY, translateZ);
        gl.glRotatef (rotateX, 1f, 0f, 0.0f);
        gl.glRotatef (rotateY, 0.0f, 1f, 0f);
        gl.glRotatef (rotateZ, 0f, 0f, 1f);

    }

    public float getScaleX ()
    {
        return scaleX;
    }

    public void setScaleX (final float scaleX)
    {
        this.scaleX = scaleX;
    }

    public float getScaleY ()
    {
        return scaleY;
    }

    public void setScaleY (final float scaleY)
    {
        this.scaleY = scaleY;
    }

    public float getRotateX ()
    {
        return rotateX;
    }

    public void setRotateX (final float rotateX)
    {
        this.rotateX = rotateX;
    }

    public float getRotateZ ()
    {
        return rotateZ;
    }

    public void setRotateZ (final float angle)
    {
        rotateZ = angle;
    }

    public float getRotateY ()
    {
        return rotateY;
    }

    public void setRotateY (final float rotateY)
    {
        this.rotateY = rotateY;
    }

}
