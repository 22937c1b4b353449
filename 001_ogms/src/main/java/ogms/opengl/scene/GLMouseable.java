package ogms.opengl.scene;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Contains methods to process mouse interaction.
 */
public interface GLMouseable {
    /**
     * Process what happens after the mouse moves,
     * and what happens to the object that the mouse moved over.
     * @param e The mouse event that was provoked.
     */
    void mouseMove(MouseEvent e);

    /**
     * Process what happens after the mouse button is pressed and held.
     * @param e The mouse event that was provoked.
     */
    void mousePressed(MouseEvent e);

    /**
     * Process what happens after the mouse button is released.
     * @param e The mouse event that was provoked.
     */
    void mouseReleased(MouseEvent e);

    /**
     * Process what happens after the mouse button is pressed and released, or clicked.
     * @param e The mouse event that was provoked.
     */
    void mouseClicked(MouseEvent e);

    /**
     * Process what happens after mouse wheel scrolled up while hovering over the scene.
     * @param e The mouse event that was provoked.
     */
    void mouseWheelUp(MouseWheelEvent e);

    /**
     * Process what happens after mouse wheel scrolled down while hovering over the scene.
     * @param e The mouse event that was provoked.
     */
    void mouseWheelDown(MouseWheelEvent e);
}
