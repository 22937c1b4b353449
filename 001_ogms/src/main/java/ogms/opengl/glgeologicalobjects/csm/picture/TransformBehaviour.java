/*
 * Applies an annotation's placement to the current GL matrix.
 */
package ogms.opengl.glgeologicalobjects.csm.picture;

import com.jogamp.opengl.GL4bc;

public interface TransformBehaviour
{
    void transform(GL4bc gl);
}
