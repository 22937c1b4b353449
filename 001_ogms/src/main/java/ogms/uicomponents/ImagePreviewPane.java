package ogms.uicomponents;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JPanel;

import ogms.api.image.GenericImage;

/**
 * A panel showing an image scaled to fit the panel, keeping its proportions. Shows nothing for a
 * null image.
 */
public class ImagePreviewPane extends JPanel {

    private BufferedImage image;

    public ImagePreviewPane(GenericImage genericImage) {
        setImage(genericImage);
    }

    /**
     * Shows the given image instead of the current one. An image that cannot be read leaves the
     * pane empty.
     */
    public void setImage(GenericImage genericImage) {
        image = null;
        if (genericImage != null) {
            try {
                image = genericImage.getBufferedImage();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            double scale = Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight());
            int w = (int) (image.getWidth() * scale);
            int h = (int) (image.getHeight() * scale);
            g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
        }
    }
}
