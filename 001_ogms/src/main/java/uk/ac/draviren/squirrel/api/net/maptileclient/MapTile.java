package uk.ac.draviren.squirrel.api.net.maptileclient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class MapTile  {
	private String url;
	private double ulcX,ulcY;
	private double width,height;
	private BufferedImage img;
	private int row,col;
	private TileLevel level;
	/**
	 * True only when the image was read from the disk cache file.
	 */
	private boolean cachedVersion = false;
	
	/*
	 * Need reference back to map service to access caching mechanisms
	 * TODO: Consider using subclasses for more distinct cache-preferences?
	 */
	private MapTileService service;
	
	public MapTile(MapTileService mts){
		service = mts;
	}
	
	public void setURL(String imageURL){
		this.url = imageURL;
	}
	
	public void setULCX(double ulcX){
		this.ulcX = ulcX;
	}
	public void setULCY(double ulcY){
		this.ulcY = ulcY;
	}
	public void setWidth(double width){
		this.width = width;
	}
	public void setHeight(double height){
		this.height = height;
	}
	
	public String getUrl(){
		return url;
	}
	public double getUlcX(){
		return ulcX;
	}
	public double getUlcY(){
		return ulcY;
	}
	public double getWidth(){
		return width;
	}
	public double getHeight(){
		return height;
	}
	
	/**
	 * Tries the disk cache file "level-row-col.png" first, then the URL unless the service is
	 * cache-only. Returns null for negative row/col, on any load error, or when cache-only and no
	 * file exists.
	 */
	public BufferedImage getImage() throws Exception{
		if(img!=null) return img;
		try{
			
			// getLevel() must be set before this call; otherwise the outer catch logs the error
			// and null is returned.
			final String diskCachePath = service.getDiskCacheLocation()+getLevel().getLevelName()+"-"+getRow()+"-"+getCol()+".png";
			
			if((getRow()<0) || (getCol()<0)){
				System.err.println("Tile out of range (negative row/col index)");
				return null;
			}
			
			//Check for local disk cache first, via the map service which is responsible for caching these tiles
			File cachedFile = new File(diskCachePath);
			if(cachedFile.exists()){
				img = ImageIO.read(cachedFile);
				setCachedVersion(true);
			}else{
				//No local version available, search via API (if they aren't cache only)
				if(service.isCacheOnly() || service.isAlwaysCacheOnly()){
					//tile not available from cache, return null
					
				}else{
					URL u = null;
					try{
						u = new URL(getUrl());
					}catch(Exception e){
						System.err.println("URL not found...");//catch open map error here
					}
					if(u!=null){
						img = ImageIO.read(u);
						setCachedVersion(false);
						//Now write the cache in the background
						Thread loaderThread = new Thread(){
							@Override
							public void run(){
								try{
									 ImageIO.write(img, "png", new File(diskCachePath));
								}catch(IOException ioe){
									System.err.println("Tile caching operation failed for "+diskCachePath);
								}
							}
						};
						loaderThread.start();
					}
				}
			}
		}catch(Exception e){
			System.err.println("Map load error!");
		}
		return img;
	}
	public boolean isCachedVersion(){
		return cachedVersion;
	}
	private void setCachedVersion(boolean b) {
		cachedVersion = b;
	}
	
	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public int getCol() {
		return col;
	}
	public void setCol(int col) {
		this.col = col;
	}
	public TileLevel getLevel() {
		return level;
	}
	public void setLevel(TileLevel level) {
		this.level = level;
	}
}
