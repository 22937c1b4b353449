package ogms.opengl.glgeologicalobjects.csm;

import ogms.opengl.scene.axes.GLAxesBehaviourVertical;

/**
 * A board that contains profile (cross-section) annotation objects, which
 * stand upright and turn with the camera so they stay readable. It provides a
 * parent coordinate system for the annotation objects contained within it.
 */
public class GLProfileAnnotationBoard extends GLAnnotationBoard
{

    public GLProfileAnnotationBoard ()
    {
        super (new GLAxesBehaviourVertical ());
    }

}
