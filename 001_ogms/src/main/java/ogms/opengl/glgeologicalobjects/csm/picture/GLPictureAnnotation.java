/*
 * Base for picture annotations that render a list of GL shapes built from a picture. Placement
 * goes through a supplied transform behaviour instead of the base transform. Subclasses supply
 * generateShapes, which runs once inside this constructor, and call drawShapes from their own
 * drawing. Static helpers give the terrain elevation under the picture's anchor and its ROTATION
 * attribute.
 */
package ogms.opengl.glgeologicalobjects.csm.picture;

import com.jogamp.opengl.GL4bc;

import java.util.List;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.context.SessionWorkspace;
import ogms.opengl.glgeologicalobjects.csm.GLAnnotation;
import ogms.opengl.shapes.GLNode;

import uk.ac.draviren.squirrel.api.annotations.Picture;

/**
 * A more general class of annotation that has specialized transform method. It
 * has a reference to a corresponding picture.
 */
public abstract class GLPictureAnnotation extends GLAnnotation
{

    private List<GLNode> shapes;

    private TransformBehaviour tb;

    public GLPictureAnnotation (final Picture pic, final TransformBehaviour tb)
    {
        super (pic);
        // tb is set before generateShapes runs, so subclasses can adjust its scale and rotation
        // while building shapes. Subclass fields are still unassigned at that point.
        this.tb = tb;
        shapes = generateShapes (pic);
    }

    protected abstract List<GLNode> generateShapes (Picture pic);

    @Override
    public void transform (final GL4bc gl)
    {
        tb.transform (gl);
    }

    protected void drawShapes (final GL4bc gl)
    {

        for (final GLNode s : getShapes ())

        {
            // Shapes hidden through their own visibility flag are skipped, not removed.
            if (s.isVisible ())
                s.draw (gl);
        }
    }

    @Override
    public void setTransparency (final float transparency)
    {
        for (GLNode glNode : shapes)
        {
            glNode.setTransparency (transparency);
        }
        super.setTransparency (transparency);
    }

    public List<GLNode> getShapes ()
    {
        return shapes;
    }

    public static float getElevation (final Picture pic)
    {
        float elev = 0;
        // Without a model cap in the session, the elevation stays 0.
        Grid2DDataObject cap = SessionWorkspace.getModelCap ();
        if (cap != null)
        {
            elev = ( float) cap.getElevationAt (pic.getAnchorPoint ());
        }
        return elev;
    }

    protected static float getStaticRotation (final Picture pic)
    {
        // ROTATION must be an integer string. An empty value gives 0, while a value such as 12.5
        // throws NumberFormatException.
        if (!pic.getAuxiliaryAttributes ().getAttributeValue ("ROTATION").equals (""))
            return Integer.parseInt (pic.getAuxiliaryAttributes ().getAttributeValue ("ROTATION"));
        else
            return 0;
    }

    /**
     * @return the tb
     */
    public TransformBehaviour getTransformBehaviour ()
    {
        return tb;
    }

}
