/*
 * Holds the placement of a solid picture annotation and applies it to the GL matrix. The scale can
 * be changed after construction.
 */
package ogms.opengl.glgeologicalobjects.csm.picture;

import com.jogamp.opengl.GL4bc;

public class SolidTransformBehaviour implements TransformBehaviour
{
    private float centreX;
    private float centreY;
    private float centreZ;
    private float scaleX;
    private float scaleY;
    /**
     * Rotation about Z in degrees, as glRotatef takes it.
     */
    private float rotateZ;

    public SolidTransformBehaviour(float centreX, float centreY, float centreZ, float scaleX, float scaleY, float rotateZ)
    {
        this.centreX = centreX;
        this.centreY = centreY;
        this.centreZ = centreZ;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotateZ = rotateZ;
    }
    
    @Override
    public void transform(GL4bc gl)
    {
        // Vertices receive these calls in reverse order: first a -90 degree turn about X, so model
        // Z becomes world Y, then the translation, then the Z rotation, then the scale.
        gl.glScalef(scaleX, scaleY, 1);
        gl.glRotatef(rotateZ, 0, 0, 1);
        gl.glTranslatef(centreX, centreY, centreZ);
        gl.glRotatef(-90f, 1, 0, 0);
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public void setScaleX(float scaleX)
    {
        this.scaleX = scaleX;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public void setScaleY(float scaleY)
    {
        this.scaleY = scaleY;
    }
    
    
    
    
}
