package ogms.api.image;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * An image placed by a world file of six numeric lines: x pixel size, y rotation, x rotation, y
 * pixel size, then the x and y of the upper-left pixel centre.
 */
public class GeoregisteredImage extends GenericImage implements Layerable{
	
	// has a world file
	private boolean registered = false;
	private File worldFile;

	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one, and marks
	 * values not yet read.
	 */
	private double pixelSizeX = Double.MIN_VALUE;
	private double pixelSizeY = Double.MIN_VALUE;
	private double rotationX = 0.0;
	private double rotationY = 0.0;
	private double xulPixelCentre = Double.MIN_VALUE;
	private double yulPixelCentre = Double.MIN_VALUE;
	
	public GeoregisteredImage(String filePath) {
		super(filePath);
		// If the world file cannot be read, the image is left unregistered instead of failing
		// construction.
		try{
			init();
			System.out.println(this.toString());
		}catch(IOException ioe){
			System.err.println("Image could not be registered, world file could not be read");
			registered = false;
		}
	
	}
	
	public GeoregisteredImage(String filePath, String cachePath){
		super(filePath, cachePath);
		try{
			init();
			System.out.println(this.toString());
		}catch(IOException ioe){
			System.err.println("Image could not be registered, world file could not be read");
			registered = false;
		}
	}
	
	public boolean isGeoRegistered() {
		return registered;
	}
	
	public void init() throws IOException{
		if(getFile() != null && getPhysicalFile() != null && getPhysicalFile().exists()){
			System.out.println(getPhysicalFile().getName());
			// see if the name is a jpg, png or gif
			String fName = getFile().getName().toUpperCase();
			// try searching for the world file
			Set<String> exts = new HashSet<String>();
			exts.add("wld");
			if(fName.endsWith("JPG")||fName.endsWith("JPEG")){
				exts.add("jpgw");
				exts.add("jgw");
				exts.add("jgwx");
				exts.add("jgx");
			}else if(fName.endsWith("PNG")){
				exts.add("pngw");
				exts.add("pgw");
				exts.add("pgx");
				exts.add("pgwx");
			}else if(fName.endsWith("GIF")){
				exts.add("gifw");
				exts.add("gfw");
				exts.add("gfx");
				exts.add("gfwx");
			}else{
				// Only JPEG, PNG and GIF names are looked up; any other type stays unregistered.
				registered = false;
				return;
			}
			String parentPath = getPhysicalFile().getParent();
			String fileStub = getPhysicalFile().getName().substring(0, getFile().getName().lastIndexOf("."));
			String wf = "";
			// The first existing candidate wins. HashSet order is not defined, so when several
			// world files exist, which one is used is not fixed.
			for(Iterator<String> i = exts.iterator(); i.hasNext();){
				String eachExt = i.next();
				wf = parentPath + File.separator + fileStub +"." + eachExt;
				worldFile = new File(wf);
				if(worldFile.exists()){
					break;
				}
			}
			if(!worldFile.exists()){
				System.out.println("No world file found");
				registered = false;
				return;
			}
			FileReader filer = new FileReader(wf);
			BufferedReader buffr = new BufferedReader(filer);
			String line = "";
			// Set before reading. A blank or missing line among the six resets it and stops,
			// leaving the earlier fields assigned. A non-numeric line throws
			// NumberFormatException, which the constructors do not catch.
			registered = true;
			for(int i =0;i < 6;i++){
				line = buffr.readLine();
				if(line != null && line.trim().length() > 0){
					double d = Double.parseDouble(line.trim());
					if(i == 0){
						pixelSizeX = d;
					}else if(i == 1){
						rotationY = d;
					}else if(i == 2){
						rotationX = d;
					}else if(i == 3){
						pixelSizeY = d;
					}else if(i == 4){
						xulPixelCentre = d;
					}else if(i == 5){
						yulPixelCentre = d;
					}
				}else{
					registered = false;
					break;
				}
			}
			
			buffr.close();
			filer.close();
			
			
		}else{
			registered = false;
		}
		
	}
	
	public double getPixelSizeX(){
		return pixelSizeX;
	}
	
	/**
	 * Keeps the top-left corner fixed: the corner is taken with the old size, then the pixel
	 * centre is recomputed. For example, a corner at 1000 with new size 2 gives a centre of 1001.
	 */
	public void setPixelSizeX(double pixelSizeX){
		Point2D.Double topLeftBNG = new Point2D.Double(getTopLeftX(), getTopLeftY());
		this.pixelSizeX = pixelSizeX;
		updateTopLeftCorner(topLeftBNG);
	}
	
	public double getPixelSizeY(){
		return pixelSizeY;
	}

	public void setPixelSizeY(double pixelSizeY){
		Point2D.Double topLeftBNG = new Point2D.Double(getTopLeftX(), getTopLeftY());
		this.pixelSizeY = pixelSizeY;
		updateTopLeftCorner(topLeftBNG);
	}
	public double getRotationX(){
		return rotationX;
	}
	
	public void setRotationX(double rotationX){
		this.rotationX = rotationX;
	}
	
	public double getRotationY(){
		return rotationY;
	}
	
	public void setRotationY(double rotationY){
		this.rotationY = rotationY;
	}
	
	public double getXulPixelCentre(){
		return xulPixelCentre;
	}

	public void setXulPixelCentre(double xllPixelCentre){
		this.xulPixelCentre = xllPixelCentre;
	}
	
	public double getYulPixelCentre(){
		return yulPixelCentre;
	}

	public void setYulPixelCentre(double yllPixelCentre){
		this.yulPixelCentre = yllPixelCentre;
	}
	
	public boolean isRegistered(){
		return registered;
	}
	
	public boolean isRotated(){
		if(getRotationX() != 0.0 || getRotationY() != 0.0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Gets the x skew factor from the matrix
	 * @return the x skew factor, returns 0 if no skew
	 */
	public double getXShearFactor(){
		// Shear is the rotation's size relative to the pixel size, with the rotation's sign. For
		// example, rotation -0.5 and pixel size 2 give -0.25.
		if(isRotated()){
			double factor =  (Math.abs(getRotationX()) / Math.abs(getPixelSizeX()));
			//does it go up or down
			if(getRotationX() < 0.0){
				factor = 0.0 - factor;
			}
			return factor;
		}else{
			return 0.0;
		}
	}
	
	/**
	 * Gets the y skew factor from the matrix
	 * @return the y skew factor, returns 0 if no skew
	 */
	public double getYShearFactor(){
		if(isRotated()){
			double factor =  (Math.abs(getRotationY()) / Math.abs(getPixelSizeY()));
			//does it go up or down
			if(getRotationY() < 0.0){
				factor = 0.0 - factor;
			}
			return factor;
		}else{
			return 0.0;
		}
	}
	
	public File getWorldFile() {
		return worldFile;
	}
	public void setWorldFile(File wFile){
		worldFile = wFile;
	}
	public void setRegistered(boolean reg){
		registered=reg;
	}
	
	/**
	 * tl and br are outer corners. Both are moved by half a pixel to get pixel centres, so the
	 * span itself is unchanged. For example, x from 0 to 100 across 50 pixels gives centres 1 and
	 * 101 and a pixel size of 2.
	 */
	public void calculateAdjustedPosition(Point2D.Double tl, Point2D.Double br){
		//adjust for tl and br from unregistered scale object 
		double imageTLX = tl.getX();
		double imageTLY = tl.getY();
		double imageBRX = br.getX();
		double imageBRY = br.getY();
		
		//get image dimensions
		double imageW = 0.0;
		double imageH = 0.0;
		try{
			// If reading fails, width and height stay 0. Double division then gives Infinity or
			// NaN rather than an exception.
			imageW = (double)getBufferedImage().getWidth();
			imageH = (double)getBufferedImage().getHeight();
		}catch(IOException e){
			e.printStackTrace();
			System.out.println("Problem calculating image dimensions");
		}
		
		double pixelBNGAdjX = ((imageBRX - imageTLX)/imageW)/2.0;
		double pixelBNGAdjY = ((imageTLY - imageBRY)/imageH)/2.0;
		imageTLX = (imageTLX + pixelBNGAdjX);
		imageBRX = imageBRX + pixelBNGAdjX;
		imageTLY = imageTLY - pixelBNGAdjY;
		imageBRY = imageBRY - pixelBNGAdjY;
		
		//working out the pixel relation to the distance X and Y
		// first work out the distance presuming no rotation
		double xSizeM = Math.abs(imageBRX - imageTLX);
		double ySizeM = Math.abs(imageTLY - imageBRY);
		double pixelRatioX = 1.0;
		double pixelRatioY = -1.0;
		try{
			pixelRatioX = xSizeM /imageW;// this is ok if no rotation, otherwise need to factor in rotation
			pixelRatioY = ySizeM/imageH;
		}catch(Exception e){
			System.out.println("Problem calculating image size.");
			e.printStackTrace();
		}

		System.out.println("pixel ratio x: " + pixelRatioX + " y :" + pixelRatioY);
		
		//register image
		setPixelSizeX(pixelRatioX);
		// The y pixel size is stored negative, so y falls as rows go down.
		setPixelSizeY(pixelRatioY * -1);
		// Must follow the pixel size setters, because those rewrite the centres to keep the old
		// corner.
		setXulPixelCentre(imageTLX);
		setYulPixelCentre(imageTLY);
		setRegistered(true);
		
		
	}

	/**
	 * Input BNG coords of top left corner for the image and 
	 * this sets the xulPixelCentre and yulPixelCentre values
	 * which is essentially also the basis of the world file
	 * top left corner
	 * @param topLeftBNG
	 */
	public void setTopLeftCorner(Point2D.Double topLeftBNG){
		// Centre equals corner plus half a pixel. With a negative y size, the centre lies below
		// the corner. For example, corner (1000,5000) with sizes (2,-2) gives (1001,4999).
		setXulPixelCentre(topLeftBNG.x + (getPixelSizeX()/2));
		setYulPixelCentre(topLeftBNG.y + (getPixelSizeY()/2));
	}
	
	/**
	 * This only works for finished non-rotated images therefore only for internal use
	 * @param topLeftBNG
	 */
	private void updateTopLeftCorner(Point2D.Double topLeftBNG){
		setTopLeftCorner(topLeftBNG);
	}
	
	/**
	 * This is only possible for non-rotated images currently
	 * @param bottomRightBNG
	 * @throws IOException
	 */
	public void setBottomRight(Point2D.Double bottomRightBNG)throws IOException{
		//this is only possible for non-rotated images currently
		double adjustedBNGWidth = bottomRightBNG.x - getXulPixelCentre() + (getPixelSizeX()/2);
		double adjustedBNGHeight = bottomRightBNG.y - getYulPixelCentre() + (getPixelSizeY()/2);
		setPixelSizeX(adjustedBNGWidth / getBufferedImage().getWidth()) ;
		setPixelSizeY(adjustedBNGHeight / getBufferedImage().getHeight());
	}
	
	/**
	 * Inverse of setTopLeftCorner.
	 */
	public double getTopLeftX(){
		return getXulPixelCentre() - (getPixelSizeX()/2);
	}
	
	public double getTopLeftY(){
		return getYulPixelCentre() - (getPixelSizeY()/2);
	}
	
	public double getBottomRightX()throws IOException{
		return getTopLeftX() + (getPixelSizeX() * (double)getBufferedImage().getWidth());
	}
	
	public double getBottomRightY()throws IOException{
		return getTopLeftY() + (getPixelSizeY() * (double)getBufferedImage().getHeight());
	}
	
	public String getLayerLabel() {
		return getName();
	}
	
	public int getLayerType() {
		return WindowLayer.IMAGE;
	}
	
	/**
	 * Returns {minX, minY, maxX, maxY}, assuming a negative y pixel size so that the top edge is
	 * maxY. If the image cannot be read, maxX and minY keep their sentinels and become NaN.
	 */
	public double[] getBounds(){
		//setup extent
		double minX = java.lang.Double.MAX_VALUE;
		double maxX = -1 * java.lang.Double.MAX_VALUE;
		double minY = java.lang.Double.MAX_VALUE;
		double maxY = -1 * java.lang.Double.MAX_VALUE;
		minX = getTopLeftX();
		maxY = getTopLeftY();
		try{
			maxX = getBottomRightX();
			minY = getBottomRightY();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		
		//if a coord was never set, mark it as NaN
		if(minX == java.lang.Double.MAX_VALUE){
			minX = Double.NaN;
		}
		if(minY == java.lang.Double.MAX_VALUE){
			minY = Double.NaN;
		}
		
		if(maxX == -1 * java.lang.Double.MAX_VALUE){
			maxX = Double.NaN;
		}
		
		if(maxY == -1 * java.lang.Double.MAX_VALUE){
			maxY = Double.NaN;
		}
		
		return new double[]{minX,minY,maxX,maxY};
	}
}
