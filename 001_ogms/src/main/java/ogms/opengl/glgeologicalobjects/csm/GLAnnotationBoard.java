/*
 * Abstract label group that subclasses build by passing their rotate behaviour through.
 */
package ogms.opengl.glgeologicalobjects.csm;

import ogms.opengl.scene.axes.GLLabelGroup;
import ogms.opengl.scene.axes.GLRotateBehaviour;

public abstract class GLAnnotationBoard extends GLLabelGroup {

    public GLAnnotationBoard(GLRotateBehaviour rb) {
        super(rb);
    }
    
}
