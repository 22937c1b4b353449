/*
 * Holds a lithology code and an image file path. The image is loaded lazily on the first
 * getTexture call. Every pixel whose RGB matches the top-left pixel is made fully transparent, and
 * the result is cached as an ARGB image. If loading fails, the failure is remembered, and later
 * calls return null without touching the file again.
 */
package ogms.utilities;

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

public class Texture {

	private String filePath;
	private String lithologicalCode;
	private BufferedImage texture = null;
	
	private boolean noTexture = false;
	/**
	 * Set when a load throws, so getTexture does not retry the file read on every call.
	 */
	private boolean textureLoadHasFailedPreviously = false;
	
	public Texture(String lithologicalCode, String filePath){
		this.filePath = filePath;
		this.lithologicalCode = lithologicalCode;	
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	public String getLithologicalCode(){
		return lithologicalCode;
	}
	
	public BufferedImage getTexture(){
		if (texture != null){
			return texture;
		}
		if (!textureLoadHasFailedPreviously ) {
			loadTexture();
		}
		return texture;
	}
	
	private void loadTexture(){
		File f = new File(filePath);				
		try (FileInputStream in = new FileInputStream(f.getPath())) {
		BufferedImage bi = ImageIO.read(new BufferedInputStream(in));
	
		// The top-left pixel's colour is taken as the background to make transparent
		int colour = bi.getRGB(0, 0);
		// The filtered result is a Toolkit image, not a BufferedImage, so it is redrawn into one
		// below.
		Image img = makeBackgroundTransparent(bi, new Color(colour));
		texture = imageToBufferedImage(img);
	      
		}catch(Exception e){
			System.out.println("Texture file failed to load: "+filePath);
			textureLoadHasFailedPreviously = true;
		}
	}
	
	/**
	 * Draws the image onto a new ARGB buffer of the same size, which keeps the transparency the
	 * filter produced.
	 */
	private BufferedImage imageToBufferedImage(Image image) {
        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),
                image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bufferedImage.createGraphics();
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return bufferedImage;
      }
	
	// Filter out pixels of the given colour to produce a transparent image.  
    
    private Image makeBackgroundTransparent(BufferedImage bi, final Color colour) {  
      ImageFilter filter = new RGBImageFilter() {   
        // The marker is forced to full alpha so that the comparison below looks only at RGB.
        int markerRGB;
        { markerRGB = colour.getRGB() | 0xFF000000; }

        public final int filterRGB(int x, int y, int rgb) {   
          // Forcing each pixel's alpha to full before comparing means, for example, that
          // 0x80FFFFFF matches a white marker of 0xFFFFFFFF.
          if ((rgb | 0xFF000000) == markerRGB) {   
            // Clears the alpha byte but keeps the RGB bits, which makes the pixel fully
            // transparent.
            return 0x00FFFFFF & rgb;   
          } else {   
            return rgb;   
          }   
        }   
      };

      ImageProducer ip = new FilteredImageSource(bi.getSource(), filter);   
      return Toolkit.getDefaultToolkit().createImage(ip);   
    }  
	
}
