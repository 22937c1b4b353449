package ogms.api.image;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

/**
 * An image backed by a file path. If that path does not exist, the file is looked up by name in
 * the LINKED_DATA_CACHE folder under the cache location.
 */
public class GenericImage implements ProfileLayerable{
	
	private BufferedImage bi;
	private File file; 
	//this is the field which may be pointing to a non-existing file for registered external images
	private String name;
	private String description;
	// this field contains a cache root directory where the real file can be found
	private String cacheFileLocation;
	
	private ImageIcon iconImage;
	
	public GenericImage(String filePath){
		file = new File(filePath);
		cacheFileLocation = "";
	}
	
	public GenericImage(String filePath, String cachePath){
		file = new File(filePath);
		cacheFileLocation = cachePath;
	}
	
	/**
	 * get the nice, easy name of this image
	 * @return the nice, easy name of this image
	 */
	public String getName(){
		// Falls back to the file's own name when no name has been set.
		if(name == null){
			return getFile().getName();
		}else{
			return name;
		}
	}
	
	/**
	 * set the nice, easy name of this image
	 * @param name the nice, easy name of this image
	 */
	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * get the textual descriptor of this image
	 * @return the textual descriptor of this image
	 */
	public String getDescription(){
		return description;
	}
	
	/**
	 * set the free text descriptor of this image
	 * @param description the free text descriptor of this image
	 */
	public void setDescription(String description){
		this.description = description;
	}
	
	public File getFile(){
		return file;
	}
	
	/**
	 * Decoded once and kept. Synchronized so that concurrent callers share a single read. If
	 * ImageIO.read returns null, bi stays null and the read is tried again on the next call.
	 */
	public synchronized BufferedImage getBufferedImage() throws IOException{
		if(bi == null){
			File fileToRead = getPhysicalFile();
			if(fileToRead != null){
				bi = ImageIO.read(fileToRead);
			}
		}
		
		return bi;
	}
	
	/**
	 * Builds a 32x32 thumbnail stretched to fit, so the aspect ratio is not kept. For example, a
	 * 640x320 source scales by 0.05 in x and 0.1 in y. Any failure is printed and null is
	 * returned; it is tried again on the next call.
	 */
	public ImageIcon getIcon(){
		if(iconImage == null){
			try{
				BufferedImage source = getBufferedImage();
				// building the iconImage
				int w = 32;//is this image large enough?
				int h = 32;
				BufferedImage icon = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = icon.createGraphics();
				// calculating affine transformation
				double xScale = (double) w/ source.getWidth();
				double yScale = (double)h/source.getHeight();
				AffineTransform at = AffineTransform.getScaleInstance(xScale,yScale);
			
				g2d.drawRenderedImage(source, at);
				g2d.dispose();
				iconImage = new ImageIcon(icon);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return iconImage;
	}
	
	public void setCacheFileLocation(String location){
		cacheFileLocation = location;
	}
	
	public String getCacheFileLocation(){
		return cacheFileLocation;
	}
	
	public String toString(){
		return getName();
	}
	
	/**
	 * Never returns null. The cache lookup uses getName(), which may be a set display name rather
	 * than the file name. If neither file exists, the original path is returned.
	 */
	protected File getPhysicalFile(){
		File fileToRead = getFile();
		if(!fileToRead.exists()){
			fileToRead = new File(cacheFileLocation + File.separator + "LINKED_DATA_CACHE" + File.separator + getName());
		}

		if(fileToRead.exists()){
			return fileToRead;
		}else{
			return getFile();
		}
	}
	
	public String getLayerLabel() {
		return getName();
	}
	
	public int getLayerType() {
		return ProfileWindowLayer.IMAGE;
	}
	
}
