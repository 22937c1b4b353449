package uk.ac.draviren.squirrel.api.sitemodel;

import ogms.api.image.GenericImage;

/**
 * An image placed on a conceptual site model diagram, with its top-left corner at x, y and drawn
 * w wide and h high.
 */
public class ImageLabel {

    private final GenericImage image;
    private final int x;
    private final int y;
    private final int w;
    private final int h;

    private ImageLabel(GenericImage image, int x, int y, int w, int h) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public static ImageLabel newInstance(GenericImage image, int x, int y, int w, int h) {
        return new ImageLabel(image, x, y, w, h);
    }

    public GenericImage getImage() {
        return image;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
