package uk.ac.draviren.squirrel.api.net.maptileclient;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a session map keyed "level-row-col", so repeated requests return the same MapTile objects
 * and reuse their loaded images.
 */
public class MapTileServer {

	
	private MapTileService service;
	private static final int numTilesOnAxis = 4;
	private Map<String,MapTile> tileCache;
	
	
	public MapTileServer(MapTileService service){
		this.service = service;
		tileCache = new HashMap<String,MapTile>();
	}
	
	public MapTileService getService(){
		return service;
	}
	
	/**
	 * Writes every tile covering the window straight to the disk cache, overwriting existing
	 * files, for each level whose name is an integer no greater than maxLevel. A non-numeric level
	 * name throws NumberFormatException. Failed downloads are logged and skipped.
	 */
	public void bulkDownload(Rectangle2D.Double window, int maxLevel){
		
		double realWidth = window.getWidth();
		double realHeight = window.getHeight();
		
		double totalTiles = 0;
		
		List<TileLevel> allLevels = service.getTileLevels();
		for(TileLevel level : allLevels){
			int levelAsInt = Integer.parseInt(level.getLevelName());
			if(levelAsInt>maxLevel) continue;
			// Ground size of one tile is pixel width times resolution. For example, 256 px at 2
			// m/px covers 512 m, so a 5000 m wide window needs ceil(5000/512) = 10 columns.
			double tileDimOnGround = service.getTileWidth() * level.getResolution();
			//work across the window in tile-sized increments in each direction
			double numTilesX = Math.ceil((window.getMaxX() - service.getOriginX()) / tileDimOnGround) - Math.floor((window.getMinX() - service.getOriginX()) / tileDimOnGround);
			double numTilesY = Math.ceil((window.getMaxY() - service.getOriginY()) / tileDimOnGround) - Math.floor((window.getMinY() - service.getOriginY()) / tileDimOnGround);
			// This total accumulates across levels, so the per-level message prints the running
			// total.
			totalTiles+=(numTilesX*numTilesY);
			System.out.println("Downloading level "+level.getLevelName()+ " with "+totalTiles +" tiles ("+numTilesX+" X "+numTilesY+")");
			int count = 0;
			for(int coli=0;coli<numTilesX;coli++){
				for(int rowi=0;rowi<numTilesY;rowi++){
					
					count++;
					double bngX= window.getMinX() + (coli*tileDimOnGround) ;
					double bngY = window.getMinY() + (rowi*tileDimOnGround) ;
					System.out.println(count+" Querying for image at "+bngX+","+bngY);
					
					//get row and col
					double row = Math.floor((service.getOriginY() - bngY ) / tileDimOnGround );
					double col = Math.floor((bngX - service.getOriginX())/ tileDimOnGround );
					
					String key = level.getLevelName()+"-"+(int)row+"-"+(int)col;
					MapTile cachedTile = null;
					if(cachedTile==null){				
						String imageURL = service.getBaseURL()+level.getLevelName()+"/"+((int)row)+"/"+(int)col;
						String diskCachePath = service.getDiskCacheLocation()+level.getLevelName()+"-"+((int)row)+"-"+(int)col+".png";
						
						//Attempt disk cache download here
						try{
							//TODO: Refactor to use utils class
							URL u = new URL(imageURL);
							try(InputStream in = u.openStream()){
								Files.copy(in, new File(diskCachePath).toPath(),StandardCopyOption.REPLACE_EXISTING);
							}
						}catch(Exception e){
							System.out.println("Download failed");//catch open map error here
						}
						
						
					}
				}
			}
		}
		
			
			System.out.println("Total number of tiles "+totalTiles);
	}
	
	//TODO: Geographic window for retrieval here
	public List<MapTile> getMapTiles(Rectangle2D.Double window){
		List<MapTile> tiles = new ArrayList<MapTile>();
		
		double realWidth = window.getWidth();
		double realHeight = window.getHeight();
		
		//Determine level, from width of tile and largest of realWidth and realHeight
		double maxRealDim = Math.max(realWidth,realHeight);
		// The service must have at least one level, or level is null and the next line throws.
		double maxTileWidth = maxRealDim / numTilesOnAxis;
		TileLevel level = service.getClosestLevel(maxTileWidth);
		
		double tileDimOnGround = service.getTileWidth() * level.getResolution();
		//work across the window in tile-sized increments in each direction
		
		for(int coli=0;coli<numTilesOnAxis+1;coli++){
			for(int rowi=0;rowi<numTilesOnAxis;rowi++){
				
				double bngX= window.getMinX() + (coli*tileDimOnGround) ;
				double bngY = window.getMinY() - (rowi*tileDimOnGround) ;
				
				//get row and col
				double row = Math.floor((service.getOriginY() - bngY ) / tileDimOnGround );
				double col = Math.floor((bngX - service.getOriginX())/ tileDimOnGround );
				
				String key = level.getLevelName()+"-"+(int)row+"-"+(int)col;
				MapTile cachedTile = tileCache.get(key);
				if(cachedTile==null){				
					//image is not in the cache
					String imageURL = service.getBaseURL()+level.getLevelName()+"/"+((int)row)+"/"+(int)col;
					
						// The corner comes from the snapped row/col rather than the sample point,
						// so it lies on the service's tile grid.
						double ulcX = service.getOriginX() + (col *tileDimOnGround);
						double ulcY = service.getOriginY() - (row *tileDimOnGround);
						
						//TODO: bulk maptile geometry
						MapTile mt = new MapTile(this.service);
						mt.setURL(imageURL);
						mt.setULCX(ulcX);
						mt.setULCY(ulcY);
						mt.setWidth(tileDimOnGround);
						mt.setHeight(tileDimOnGround);
						mt.setLevel(level);
						mt.setRow((int)row);
						mt.setCol((int)col);
						
					//TODO: Check to see if image exists in session cache FIRST, and that only available at DIFFERENT scale
					
						//Add image to local cache, and to list for current request
						addTileToSessionCache(mt);
						
						tiles.add(mt);
					
				}else{
					tiles.add(cachedTile);
				}
			}
		}
		return tiles;
	}
	
	/**
	 * Must build the same key format that getMapTiles uses for lookups.
	 */
	private void addTileToSessionCache(MapTile mt){
		//Unique ID by level name, row and col
		String key = mt.getLevel().getLevelName()+"-"+mt.getRow()+"-"+mt.getCol();
		tileCache.put(key, mt);
	}
	
	public void clearCache() throws Exception{
		if(getService()!=null) getService().clearCache();
		
	}

}
