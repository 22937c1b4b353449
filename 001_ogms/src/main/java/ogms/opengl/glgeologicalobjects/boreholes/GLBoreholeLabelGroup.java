/*
 * Label group for borehole names whose labels follow the horizontal axes behaviour passed to the
 * base class.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

import ogms.opengl.scene.axes.GLAxesBehaviourHorizontal;
import ogms.opengl.scene.axes.GLLabelGroup;

/**
 * Borehole Label Group
 *
 */
public class GLBoreholeLabelGroup extends GLLabelGroup{

    public GLBoreholeLabelGroup() {
        super(new GLAxesBehaviourHorizontal());
    }

}
