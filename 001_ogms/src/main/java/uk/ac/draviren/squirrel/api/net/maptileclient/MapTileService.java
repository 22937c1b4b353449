package uk.ac.draviren.squirrel.api.net.maptileclient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapTileService {
	private String label;
	private String name;
	private double originX,originY;
	private double tileWidth,tileHeight;
	private List<TileLevel> levels;
	private String baseURL;
	private String copyrightText;
	private String diskCacheLocation;
	
	//Configuration options for service, e.g. caching available
	
	//Note: Internal API use only, hide from client code
	private boolean cacheOnly = false;
	
	//TODO: Needed to prevent connect to Open Map when cache empty
	private boolean alwaysCacheOnly;
	
	
	public MapTileService(){
	
		
	}
	
	/**
	 * Re-sorting after every add keeps levels in ascending resolution order, which getClosestLevel
	 * relies on.
	 */
	public void addLevel(TileLevel t){
		if(levels==null){
			levels = new ArrayList<TileLevel>();
		}
		levels.add(t);
		Collections.sort(levels);
	}
	
	//Highest resolution for the ppm required
	public TileLevel getClosestLevel(double maxDim){
		if(levels==null) return null;
		TileLevel finalLevel = null;
		for(TileLevel level : levels){
			
			double tileDim = getTileWidth() * level.getResolution();
			if(!(tileDim < maxDim)){
				return level;
			}
			finalLevel = level;
		}
		return finalLevel;
	}
	
	public int getNumLevels(){
		if(levels==null) return 0;
		return levels.size();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getOriginX() {
		return originX;
	}
	public void setOriginX(double originX) {
		this.originX = originX;
	}
	public double getOriginY() {
		return originY;
	}
	public void setOriginY(double originY) {
		this.originY = originY;
	}
	public double getTileWidth() {
		return tileWidth;
	}
	public void setTileWidth(double tileWidth) {
		this.tileWidth = tileWidth;
	}
	public double getTileHeight() {
		return tileHeight;
	}
	public void setTileHeight(double tileHeight) {
		this.tileHeight = tileHeight;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}
	public String getBaseURL(){
		return this.baseURL;
	}

	public String getCopyrightText() {
		return copyrightText;
	}

	public void setCopyrightText(String s) {
		copyrightText = s;
	}

	public String getDiskCacheLocation() {
		return diskCacheLocation;
	}

	//TODO: Check that the folder is valid here
	public void setDiskCacheLocation(String folderPath) {
		
		// folderPath must be non-null. A trailing separator is added because callers append file
		// names directly to this path.
		diskCacheLocation = folderPath;
		if(!folderPath.endsWith(File.separator)){
			//add on missing separator
			diskCacheLocation = diskCacheLocation+File.separator;
		}
		System.out.println("Tile server disk cache registered at "+diskCacheLocation);
	}

	public String getLabel() {
	
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isCacheOnly() {
		return cacheOnly;
	}
	public void setCacheOnly(boolean b){
		cacheOnly = b;
	}
	public void setAlwaysCacheOnly(boolean b) {
		this.alwaysCacheOnly = b;
	}
	public boolean isAlwaysCacheOnly() {
		return alwaysCacheOnly;
	}
	public void clearCache() throws Exception {
		System.out.println("Clearing "+getDiskCacheLocation());
		File dir = new File(getDiskCacheLocation());
		if(dir.exists()){
			if(dir.isDirectory()){
				// Only direct entries are deleted; File.delete fails on non-empty subfolders, so
				// they remain.
				for(File file: dir.listFiles()) file.delete();
			}
		}
	}
	/**
	 * Returns the live internal list, or null if no level was ever added.
	 */
	public List<TileLevel> getTileLevels() {
	
		return levels;
	}
}
