// Stand-in for com.qoppa.pdfWriter.PDFPage (Qoppa jPDFWriter, not served by any registry here):
// only the members the project calls. The page is drawn as an image, see PDFDocument.
package com.qoppa.pdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * One page of a {@link PDFDocument}: a white, high-resolution image the size of the page,
 * drawn on through {@link #createGraphics()} in page units (1/72 inch).
 */
public class PDFPage {

    /** Image pixels per page unit: 3 gives 216 dpi. */
    private static final double SCALE = 3;

    /** Largest image, in pixels, a page may use; bigger pages get a lower resolution. */
    private static final double MAX_PIXELS = 40e6;

    private final float width;
    private final float height;
    private final double scale;
    private BufferedImage image;

    PDFPage(double width, double height) {
        this.width = (float) width;
        this.height = (float) height;
        this.scale = Math.min(SCALE, Math.sqrt(MAX_PIXELS / Math.max(1, width * height)));
        image = new BufferedImage((int) Math.max(1, Math.ceil(width * scale)),
                (int) Math.max(1, Math.ceil(height * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
    }

    /**
     * Returns a graphics context drawing on this page, with the origin at the top left and
     * one unit per point of the page.
     */
    public Graphics2D createGraphics() {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setColor(Color.BLACK);
        g.scale(scale, scale);
        return g;
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        return height;
    }

    /** Returns what was drawn and lets go of the image, so a page held by a document keeps no pixels. */
    BufferedImage takeImage() {
        BufferedImage drawn = image;
        image = null;
        return drawn;
    }
}
