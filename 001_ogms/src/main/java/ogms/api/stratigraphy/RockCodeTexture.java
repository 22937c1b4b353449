package ogms.api.stratigraphy;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

/**
 * An instance of this class represents a filled pattern (image) that
 * is associated with a rock code.
 *
 * The class is a bit loose in that it does not check the file exists etc
 * at the point when it is instantiated.
 *
 */
public class RockCodeTexture {

    // The path to the file that stores the image
    private String filePath;
    // The rock code that this image represents
    private String rockCode;
    // The loaded texture image, or null if it has not been loaded yet
    private BufferedImage texture = null;

    private boolean noTexture = false;

    /**
     * A value of true indicates a previous attempt to locate or load the
     * texture has failed and there is thus no point in continually trying
     * (and wasting resources).
     */
    private boolean textureLoadHasFailedPreviously = false;

    /**
     * Creates a new RockCodeTexture and associates it with an image file.
     * The image is loaded lazily on first request.
     *
     * @param rockCode the rock code this texture represents.
     * @param filePath the file system path to the file that stores the image.
     */
    public RockCodeTexture(String rockCode, String filePath) {
        this.filePath = filePath;
        this.rockCode = rockCode;
    }

    public String getFilePath() {
        return(filePath);
    }

    public String getRockCode() {
        return(rockCode);
    }

    /**
     * Returns null when the image could not be loaded. A failed load is never retried on this
     * instance.
     */
    public BufferedImage getTexture() {
        if(texture != null) {
            return texture;
        } else {
           if(!textureLoadHasFailedPreviously) {
                loadTexture();
           }
        }
        return texture;
    }

    /**
     * Loads the texture image from the file, making the colour of the
     * top-left pixel transparent.
     */
    private void loadTexture() {
        File f = new File(filePath);
        try {
            BufferedImage bi;
            try (FileInputStream in = new FileInputStream(f.getPath())) {
                bi = ImageIO.read(new BufferedInputStream(in));
            }
            // The top-left pixel is taken as the background colour. If ImageIO.read returns null
            // for an unreadable format, the resulting NullPointerException reaches the catch below
            // and marks the load as failed.
            int colour = bi.getRGB(0, 0);
            Image img = makeBackgroundTransparent(bi, new Color(colour));
            texture = imageToBufferedImage(img);
        } catch (Exception e) {
            System.out.println("Texture file failed to load: "+filePath);
            textureLoadHasFailedPreviously = true;
        }
    }

    private BufferedImage imageToBufferedImage(Image image) {
        // Redrawn into an ARGB image so the transparent pixels keep their alpha.
        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bufferedImage.createGraphics();
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return bufferedImage;
    }

    private Image makeBackgroundTransparent(BufferedImage bi, Color colour) {
        ImageFilter filter = new RGBImageFilter() {
            int markerRGB;

            // the color we are looking for... Alpha bits are set to opaque
            {
                // Forcing alpha to opaque on both sides makes the match ignore alpha. For example,
                // 0x80FF0000 matches marker 0xFFFF0000 and becomes 0x00FF0000.
                markerRGB = colour.getRGB() | 0xFF000000;
            }

            @Override
            public int filterRGB(int x, int y, int rgb) {
                if ((rgb | 0xFF000000) == markerRGB) {
                    // Mark the alpha bits as zero - transparent
                    return 0x00FFFFFF & rgb;
                } else {
                    // nothing to do
                    return rgb;
                }
            }
        };

        ImageProducer ip = new FilteredImageSource(bi.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(ip);
    }
 }
