package ogms.opengl.scene;

import com.jogamp.opengl.GL4bc;

/**
 * Has methods to be able to draw the shape onto the opengl interface.
 */
public interface Drawable {
    /**
     * Renders this object onto the given GL each time it is called.
     */
    void draw(GL4bc gl);
}
