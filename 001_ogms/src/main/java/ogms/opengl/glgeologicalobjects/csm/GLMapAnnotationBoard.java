package ogms.opengl.glgeologicalobjects.csm;

import ogms.opengl.scene.axes.GLAxesBehaviourHorizontal;

/**
 * A board that contains map annotation objects such as callout, store label
 * etc, which is kept on the XZ plane, facing upwards. It provides a parent
 * coordinate system for the map annotation objects contained within it.
 */
public class GLMapAnnotationBoard extends GLAnnotationBoard
{

    public GLMapAnnotationBoard ()
    {
        // Contained annotations are positioned in this board's coordinate frame, as laid out by
        // the horizontal axes behaviour.
        super (new GLAxesBehaviourHorizontal ());
    }

}
