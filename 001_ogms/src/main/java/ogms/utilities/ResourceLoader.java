package ogms.utilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

/**
 * A class to load external dependent files.
 */
public class ResourceLoader
{
    /**
     * A name with no leading slash is resolved by getResourceAsStream relative to this class's
     * package.
     */
    private static final String EULA_PATH = "EULA.txt";
    /**
     * The prefix for images from the configured resources.
     */
    public static final String CONFIG_IMAGE = "images/";    
    /**
     * The prefix for bundles from the configured resources.
     */
    public static final String CONFIG_BUNDLE = ".properties.";
    /**
     * The prefix for Translation Files from the configured resources.
     */
    public final static String CONFIG_TRANSLATION = "properties/";
    
    /**
     * Private constructor for singleton support.
     */
    private ResourceLoader()
    {
        
    }
    
    /**
     * Get an instance
     */
    public static ResourceLoader getInstance()
    {
    	// The instance is created when the holder class is first loaded, which class
    	// initialisation makes thread-safe.
    	return ResourceLoaderHolder.INSTANCE;
    }
    
    
    /**
     * Given a relative path string, return an image with that name 
     * 
     * @param name - filename of image to return
     * @return Image
     */
    public Image getImage(String name)
    {
        // Any failure, or an image that ImageIO cannot decode (read returns null), falls back to
        // the default image, so this never returns null.
        BufferedImage bi = null;
        try (InputStream in = getClass().getResourceAsStream(CONFIG_IMAGE+name))
        {
            bi = ImageIO.read(new BufferedInputStream(in));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println("Unable to read Image file: " + name + "\n");
        }
        if (bi == null) {
        	bi = buildDefaultImage();
        }
        return bi;
    }
    
    private BufferedImage buildDefaultImage() {
    	// A 16x16 ARGB image filled with opaque white.
    	BufferedImage img = new BufferedImage(16,16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		Rectangle2D.Double bg = new Rectangle2D.Double(0, 0, 16, 16);
		
		g2d.setPaint(Color.WHITE);
		
		g2d.fill(bg);
		
		return img;
    }
    
    /**
     * Given a relative path string, return an input stream for a sound 
     * with that name 
     * 
     * @param name - filename of sound to return
     * @return InputStream
     */
    public InputStream getSound(String name)
    {
        try
        {
            // Sounds are looked up under the same images/ prefix as images. Returns null if the
            // resource is absent.
            InputStream in = getClass().getResourceAsStream(CONFIG_IMAGE+name);
            return in;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Return a ResourceBundle from a string name of a properties file.
     * 
     * @param name The name of the bundle to return.
     */
    public ResourceBundle getBundle(String name)
    {
        return getBundle(name, null);
    }
    
    /**
     * Return a Resource Bundle from a string name of a properties file,
     * using a  specified locale.
     * 
     * @param name The name of the bundle to return.
     * @param locale The locale to use for the bundle.
     */
    public ResourceBundle getBundle(String name, Locale locale)
    {
        // Base name is package + ".properties." + name, e.g. "Messages" becomes
        // "ogms.utilities.properties.Messages". A null locale uses the default locale.
        name = this.getClass().getPackage().getName()+CONFIG_BUNDLE+name;
        
        if (locale == null)
        {
            return ResourceBundle.getBundle(name);
        }
        else
        {
            return ResourceBundle.getBundle(name, locale);
        }
    }
    /**
     * Return a Reader for a translation file
     * 
     * @param name The name of the file to return
     */
    public Reader getTranslationFile(String name)
    {
    	// Returns null when the file is absent under properties/. The reader decodes with the
    	// platform default charset.
    	InputStream in = getClass().getResourceAsStream(CONFIG_TRANSLATION+name);
  	    if (in != null)
  	    	return new InputStreamReader(in);
  	    else
  	    	return null; 
    }
    /**
     * Return a BufferedReader for the EULA
     */
    public BufferedReader readEULA()
    {
    	// EULA.txt must be present beside this class on the classpath.
    	InputStream in = getClass().getResourceAsStream(EULA_PATH);  		
  	    return new BufferedReader(new InputStreamReader(in));
    }
    /**
     * Lazily initialised holder for the singleton instance
     */
    private static class ResourceLoaderHolder
    {
    	private static final ResourceLoader INSTANCE = new ResourceLoader();
    }    

  
}
