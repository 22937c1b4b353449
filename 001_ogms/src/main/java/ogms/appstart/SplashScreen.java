/*
 * Borderless start-up window that draws a bundled image with three white text lines on top: a
 * progress message, a version label and a larger mode line. Construction loads the image, sizes
 * and centres the frame to it, shows and paints it at once, then blocks the calling thread for two
 * seconds. setMessage and setMode replace a line and request a repaint, so later start-up steps
 * can report progress.
 */
package ogms.appstart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JFrame;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

/**
 * This is a simple splashscreen that occurs during startup
 *
 */
public class SplashScreen extends JFrame {

    /**
     * Loaded once in the constructor; its width and height set the frame size.
     */
    private final Image image;
    private String message = "Starting Up...";
    /**
     * Completed in the constructor with the session version and a " (BETA)" suffix.
     */
    private String versionInf = "Version: ";
    private String mode = "Checking License...";

    public SplashScreen() {
        this.setUndecorated(true);

        String imageName = "GenericSplash.png";
        if (SessionWorkspace.isGroundhog()) {
            imageName = "splash5.png";
        }

        // ////////////////////////////////////////////////////////////////////////////
        // Bit of debug if things all go wrong
        System.out.println(">>>>>>>>>>>>>>>>>>>>>    Loadng splash image " + imageName);
        image = ResourceLoader.getInstance().getImage(imageName);
        // /////////////////////////////////////////////////////////////////////////////

        versionInf += SessionWorkspace.getVersion() + " (BETA)";
        setSize(image.getWidth(this), image.getHeight(this));
        setLocationRelativeTo(null);
        this.toFront();
        setVisible(true);
        // Painting directly here draws the splash at once, before the sleep holds this thread.
        paint(getGraphics());
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void paint(final Graphics g) {
        this.toFront();
        final Graphics2D g2d = (Graphics2D) g;
        final RenderingHints rh = new RenderingHints(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHints(rh);

        // Text positions are fixed pixel offsets from the image's top-left corner, so they assume
        // an image large enough to hold them.
        g2d.drawImage(image, 0, 0, this);
        g2d.setFont(new Font("Verdana", Font.BOLD, 14));
        g2d.setColor(Color.WHITE);
        g2d.drawString(message, 45, 295);
        g2d.drawString(versionInf, 40, 150);
        g2d.setFont(new Font("Verdana", Font.ITALIC, 30));
        g2d.drawString(mode, 45, 270);

    }

    public void setMessage(final String message) {
        this.message = message;
        this.validate();
        this.repaint();
    }

    public void setMode(final String mode) {
        this.mode = mode;
        this.validate();
        this.repaint();
    }
}
