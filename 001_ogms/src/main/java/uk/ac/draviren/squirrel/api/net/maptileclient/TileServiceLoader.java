package uk.ac.draviren.squirrel.api.net.maptileclient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.net.json.JSONUtils;

/**
* This class reads a JSON definition of a map tile service and loads the MapTileService object with given properties.
* <p>
* The JSON definition is downloaded locally if not already present in the cache folder.
*/
public class TileServiceLoader {

    /**
     * Appended to the cache base folder, or to baseURL for a local service, to form the service's
     * cache location.
     */
    private String serviceLabel = null;
    /**
     * Set on the service as its base URL; for a local service it is also the folder that the label
     * is appended to. A null value makes load2 return before any service is built.
     */
    private String baseURL = null;
    /**
     * Where the JSON definition is fetched from. The value LOCAL, in any letter case, marks a
     * service that works only from its folder; null stops loading before a service is created.
     */
    private String jsonDefURL = null;
    /**
     * Ends with File.separator once the constructor has run, so the label can be joined straight
     * onto it.
     */
    private String diskCacheBaseFolder = null;
    
    /**
     * Parse state kept on the instance: nameSet lets only the first NAME key set the service name,
     * and later NAME keys are ignored.
     */
    private boolean nameSet = false;
    /**
     * True from a TILEINFO key until the next segment that starts with a closing brace; while it
     * is set, only ROWS, COLS, X and Y are examined.
     */
    private boolean readingTileInfo = false;
    /**
     * True from a LODS key until the next segment containing ']'; while it is set, LEVEL,
     * RESOLUTION and SCALE segments build TileLevel objects.
     */
    private boolean readingLODs = false;


    /**
     * Result of load2; it stays null when baseURL or jsonDefURL is null.
     */
    private MapTileService loadedService = null;
    
    
    
    
    /**
     * diskCacheBaseFolder must not be null, since endsWith is called on it straight away. A
     * separator is appended when missing, so the service label can be concatenated directly after it.
     */
    public TileServiceLoader(String serviceLabel, String baseURL, String jsonDefURL, String diskCacheBaseFolder) {

    	this.serviceLabel = serviceLabel;
    	this.baseURL = baseURL;
    	this.jsonDefURL = jsonDefURL;
    	
    	this.diskCacheBaseFolder = diskCacheBaseFolder;
    	
    	// Example: with '/' as the separator, "cache" becomes "cache/", so the label "osm" later
    	// gives the cache location "cache/osm".
    	if (this.diskCacheBaseFolder.endsWith(File.separator) == false) {
    		this.diskCacheBaseFolder += File.separator;
    	}
    	
        // All loading, including network calls and file writes, runs inside the constructor, so
        // getService returns a result as soon as the object exists.
        load2();
    }




	/**
	 * Returns null if loading stopped on a missing URL. After an I/O failure it returns the
	 * service with whatever fields were set before the error.
	 */
	public MapTileService getService() {
		return loadedService;
	}
    
	
	
	
	
    private void load() {
    
    	if (baseURL == null) { return; }
    	if (jsonDefURL == null) { return; }
    	
    	boolean localService = false;
    	if (jsonDefURL.equalsIgnoreCase("LOCAL")) {
    		localService = true;
    	}
    	
    	MapTileService service = new MapTileService();
    	
    	service.setLabel(serviceLabel);
    	service.setBaseURL(baseURL);
    	
    	String cacheBaseFolder = diskCacheBaseFolder + service.getLabel();
    	if (localService) {
    		cacheBaseFolder = baseURL + service.getLabel();
    	}
    	service.setDiskCacheLocation(cacheBaseFolder);
    	
    	String cacheJSONPath = service.getDiskCacheLocation() + "DEFINITION.json";

        try {  
        	
        	   
        	boolean connectOK = true;
        	URL jsonurl = null;
        	
        	if (localService) {
        		
        		connectOK = false;
        		System.out.println("This service is defined as a local service only, working from a folder cache at " + service.getDiskCacheLocation());
        		
        	} else {
        		
        		System.out.println("Reading tile service definition from " + jsonDefURL);
        		jsonurl = new URL(jsonDefURL);
        		
        		try {
        			HttpURLConnection connection = (HttpURLConnection)jsonurl.openConnection();     
        			connection.setRequestMethod("HEAD");
        			@SuppressWarnings("unused")
					int code = connection.getResponseCode();

        		} catch (Exception e1) {
        			System.err.println("Cannot connect to tile server JSON definition");
        			connectOK = false;

        		}
        		
				
        	}

        	InputStream definitionInputStream = null;
        	
        	if (connectOK) {
        		
        		definitionInputStream = jsonurl.openStream();
        		
        	} else {
        		
        		System.out.println("Reading service definition from cache");
        		definitionInputStream = new FileInputStream(cacheJSONPath);
        		service.setCacheOnly(true);
        		
        		if (localService) {
	        		// if using a single local service don't even attempt to read from internet
	        		service.setAlwaysCacheOnly(true);
    			}
        	}

            BufferedReader in = new BufferedReader(new InputStreamReader(definitionInputStream));
 
            String inputLine;
            String line = null;
            
            
            
            // strings to work with temporarily during a level read
            
            String levelName = null;
            
            
            TileLevel currLevel = null;
            
            while ((inputLine = in.readLine()) != null) {
            	
                line = inputLine;
                line = line.trim();
                
                List<String> individualLines = new ArrayList<String>();
                
                String lineSep = ",\"";
                if (line.contains(lineSep)) {
                	System.out.println("Looks like the JSON response may be all on one line");
                	String[] lines = line.split(lineSep);
                	
                	
                	for (String segment : lines) {
                		individualLines.add(segment + "\",");
                	}
                	
                } else {                	
                	individualLines.add(line);
                }
                
                
                for (String currLine : individualLines) {

	                String lineUC = currLine.toUpperCase();
	                
	                if ((lineUC.startsWith("\"NAME\"")) && (nameSet == false)) {
	                	
	                	service.setName(JSONUtils.stripValue(currLine));
	                	nameSet = true;
	                	
	                } else
	                
	                if (lineUC.startsWith("\"COPYRIGHTTEXT\"")) {
	                	service.setCopyrightText(JSONUtils.stripValue(currLine));
	                } else
	                
	                if (lineUC.startsWith("\"TILEINFO\"")) {
	                	readingTileInfo = true;
	                	System.out.println("Reading tile info...");
	                } else
	                
	                if ((lineUC.startsWith("}")) && (readingTileInfo == true)) {
	                	readingTileInfo = false;
	                	System.out.println("Finished reading tile info.");
	                } else	                
	                
	                if (readingTileInfo == true) {
	                	
	                	if (lineUC.startsWith("\"ROWS\"")) {
	                		double rows = JSONUtils.getNumber(JSONUtils.stripValue(currLine));
	                		if (Double.isNaN(rows) == false) { service.setTileHeight(rows); } 
	                	} else
	                		
	                	if (lineUC.startsWith("\"COLS\"")) {
	                		double cols = JSONUtils.getNumber(JSONUtils.stripValue(currLine));
	                		if (Double.isNaN(cols) == false) { service.setTileWidth(cols); } 
	                	} else	
	                		
	                	if (lineUC.startsWith("\"X\"")) {
	                		double x = JSONUtils.getNumber(JSONUtils.stripValue(currLine));
	                		if (Double.isNaN(x) == false) { service.setOriginX(x); } 
	                	} else	
	                		
	                	if (lineUC.startsWith("\"Y\"")) {
	                		double y = JSONUtils.getNumber(JSONUtils.stripValue(currLine));
	                		if (Double.isNaN(y) == false) { service.setOriginY(y); }
	                	}
	                	
	                } else // end tile info section only
	                	
		            if (lineUC.startsWith("\"LODS\"")) {
			        	readingLODs = true;
			        	System.out.println("Reading LODs...");
		            } else
		            
			        if ((lineUC.contains("]")) && (readingLODs == true)) {
			        	readingLODs = false;
			        	System.out.println("Finished reading LODs.");
			        } else		
		        	
			        if (readingLODs == true) {
			        	
			        	if (lineUC.startsWith("\"LEVEL\"")) {		
			        		
		        			if (currLevel != null) {
		        				// a new level starts, so store the previously read one first
		        				service.addLevel(currLevel);
		        			}
		        			
		        			currLevel = new TileLevel();
		        			levelName = JSONUtils.stripValue(currLine);
		        			currLevel.setLevelName(levelName);		        			
			        	
		        		} else	
		
			        	if (lineUC.startsWith("\"RESOLUTION\"")) {		
			        		currLevel.setResolution(JSONUtils.getNumber(JSONUtils.stripValue(currLine)));		        		
			        	} else
			        		
			        	if (lineUC.startsWith("\"SCALE\"")) { 	
			        		currLevel.setScale(JSONUtils.getNumber(JSONUtils.stripValue(currLine)));
			        	}
			        	
			        	
			        } // end reading LODs

                } // end reading individual lines that may have been on the same line
                
            }
             
            // store the last level read
            if (currLevel != null) {
                service.addLevel(currLevel);
            }
            
            in.close();
            definitionInputStream.close();
                        
            
            if (localService == false) {
            
                // ensure the cache folder exists
	            File cacheFolder = new File(service.getDiskCacheLocation());
	            if (cacheFolder.exists() == false) {
	            	System.out.println("Map tile cache folder " + service.getLabel() + " does not exist. Will attempt to create it.");
	            	try {
	            		if (cacheFolder.mkdir()) {
	            			System.out.println("Cache folder created");
	            		} else {
	            			System.out.println("Cache folder cannot be created");	
	            		}
	            	} catch (Exception e) { e.printStackTrace(); }
	            }
	            
	            
	            // copy the JSON file to the cache, if it's not already there
	            File jsonDefFile = new File(cacheJSONPath);
	            if (jsonDefFile.exists() == false) {
	            	System.out.println("JSON definition missing from cache, downloading service definition JSON file...");
	            	URL jsonURL = new URL(jsonDefURL);
	            	try (InputStream inJSON = jsonURL.openStream()) {
	            		Files.copy(inJSON, Paths.get(cacheJSONPath), StandardCopyOption.REPLACE_EXISTING);
	            	} catch (Exception e) { System.err.println("Problem copying JSON definition to cache"); }
	            }
	        
            }

           
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        loadedService = service;
        
    }
    
    
    
    
    /**
     * Parses the JSON definition by reading it into a single String and splitting it on braces and commas.
     */
    private void load2() {
        
        // Both URLs are required; returning here leaves loadedService null.
        if (baseURL == null) { return; }
        if (jsonDefURL == null) { return; }
        
        boolean localService = false;
        if (jsonDefURL.equalsIgnoreCase("LOCAL")) {
            localService = true;
        }
        
        MapTileService service = new MapTileService();
        
        service.setLabel(serviceLabel);
        service.setBaseURL(baseURL);
        
        // A remote service caches under the cache base plus its label. A local service appends the
        // label to baseURL instead, so baseURL acts as the folder that holds the local tiles.
        String cacheBaseFolder = diskCacheBaseFolder + service.getLabel();
        if (localService) {
            cacheBaseFolder = baseURL + service.getLabel();
        }
        service.setDiskCacheLocation(cacheBaseFolder);
        
        // The definition file name is appended to the cache location exactly as the service
        // returns it; no separator is added here.
        String cacheJSONPath = service.getDiskCacheLocation() + "DEFINITION.json";

        try {  
            
               
            // connectOK picks the source: true reads the remote URL, false reads the cached
            // DEFINITION.json and marks the service cache-only.
            boolean connectOK = true;
            URL jsonurl = null;
            
            // A local service never touches the network. connectOK is cleared so the definition
            // comes from the DEFINITION.json in its own folder.
            if (localService) {
                
                connectOK = false;
                System.out.println("This service is defined as a local service only, working from a folder cache at " + service.getDiskCacheLocation());
                
            } else {
                
                System.out.println("Reading tile service definition from " + jsonDefURL);
                // A badly formed address throws MalformedURLException here, and the outer handler
                // skips all remaining loading steps.
                jsonurl = new URL(jsonDefURL);
                
                try {
                    // The HEAD request is only a reachability probe. Any exception or an error
                    // status switches to the cache.
                    HttpURLConnection connection = (HttpURLConnection)jsonurl.openConnection();     
                    connection.setRequestMethod("HEAD");
                    // Example: a 404 response gives 404 >= 400, so the definition is read from the
                    // cache; a 200 keeps the remote source.
                    int code = connection.getResponseCode();
                    if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        System.err.println("Cannot connect to tile server JSON definition");
                        connectOK = false;
                    }

                } catch (Exception e1) {
                    System.err.println("Cannot connect to tile server JSON definition");
                    connectOK = false;

                }
                
                
            }

            InputStream definitionInputStream = null;
            
            if (connectOK) {
                
                // A second connection is opened for the actual read; the HEAD connection above is
                // used only for its status code.
                definitionInputStream = jsonurl.openStream();
                
            } else {
                
                System.out.println("Reading service definition from cache");
                // If the cached file is missing, this throws FileNotFoundException, which the
                // outer IOException handler reports. The service is then stored with only its
                // label, base URL and cache location set.
                definitionInputStream = new FileInputStream(cacheJSONPath);
                // Cache-only is set on every fallback, but always-cache-only is added only for
                // LOCAL services. A remote service that failed its probe is therefore marked
                // differently from a purely local one.
                service.setCacheOnly(true);
                
                if (localService) {
                    // if using a single local service don't even attempt to read from internet
                    service.setAlwaysCacheOnly(true);
                }
            }

            // No encoding is given to InputStreamReader, so the platform default charset decodes
            // the definition.
            BufferedReader in = new BufferedReader(new InputStreamReader(definitionInputStream));
 
            String inputLine;
            String line = null;
            
            // Holds the level being filled until the next LEVEL key, or the end of parsing, adds
            // it to the service.
            TileLevel currLevel = null;
            
            // Stays null when the input has no lines; that case is turned into an IOException
            // below.
            String rawJsonContents = null;
            
            // first read the whole JSON definition into a String, then parse it
            try {
            
            while ((inputLine = in.readLine()) != null) {
                
                line = inputLine;
                // Trimming removes surrounding whitespace so that the text begins directly with
                // the JSON.
                line = line.trim();
                
                // only the last line is kept; the definition is expected to be on a single line
                rawJsonContents = line;
   
            } // end JSON read
            } finally {

            
            
            // Closing in the finally block releases the streams even when readLine throws; the
            // exception still propagates to the outer handler.
            in.close();
            definitionInputStream.close();
            
            }
            if (rawJsonContents == null) {
                // Reuses the outer IOException handler: the stack trace is printed and the partly
                // filled service is still stored.
                throw new IOException("Empty service definition");
            }
            
            // insert a marker string after opening braces and commas and before closing braces, then split on it
            rawJsonContents = rawJsonContents.replaceAll("\\{", "{THISWILLBEUNIQUE");
            // The marker goes before a closing brace so that the brace starts its own segment,
            // which the tile-info end test depends on.
            rawJsonContents = rawJsonContents.replaceAll("\\}", "THISWILLBEUNIQUE}");
            rawJsonContents = rawJsonContents.replaceAll(",", ",THISWILLBEUNIQUE");                    
            
            // Example: {"rows":256,"cols":256} becomes the segments {, "rows":256, then "cols":256
            // and }. Every key begins a segment and each closing brace leads one, which the
            // startsWith tests below rely on.
            String[] lines = rawJsonContents.split("THISWILLBEUNIQUE");
            
            
            for (String currLine : lines) {

                // Keys are compared in upper case, so "rows" and "ROWS" match alike. The original
                // segment is still passed to JSONUtils so values keep their case.
                String lineUC = currLine.toUpperCase();
                
                // These branches form a single else-if chain, so each segment is handled by at
                // most one of them, tested in the order written.
                if ((lineUC.startsWith("\"NAME\"")) && (nameSet == false)) {
                    
                    service.setName(JSONUtils.stripValue(currLine));
                    nameSet = true;
                    
                } else
                
                if (lineUC.startsWith("\"COPYRIGHTTEXT\"")) {
                    service.setCopyrightText(JSONUtils.stripValue(currLine));
                } else
                
                if (lineUC.startsWith("\"TILEINFO\"")) {
                    // From here on, segments go to the tile-info branch until one starts with '}'.
                    // In the example above, rows and cols are read, and the lone } segment ends
                    // the section.
                    readingTileInfo = true;
                    System.out.println("Reading tile info...");
                } else
                
                if ((lineUC.startsWith("}")) && (readingTileInfo == true)) {
                    readingTileInfo = false;
                    System.out.println("Finished reading tile info.");
                } else                  
                
                if (readingTileInfo == true) {
                    
                    // This branch is tested before the LODS check, so while the tile-info flag is
                    // set every key, LODS included, is compared only against these four names.
                    if (lineUC.startsWith("\"ROWS\"")) {
                        double rows = JSONUtils.getNumber(JSONUtils.stripValue(currLine));
                        // A NaN result from getNumber is skipped, keeping whatever tile height the
                        // service already had.
                        if (Double.isNaN(rows) == false) { service.setTileHeight(rows); } 
                    } else
                        
                    if (lineUC.startsWith("\"COLS\"")) {
                        // COLS maps to tile width, just as ROWS maps to tile height.
                        double cols = JSONUtils.getNumber(JSONUtils.stripValue(currLine));
                        if (Double.isNaN(cols) == false) { service.setTileWidth(cols); } 
                    } else  
                        
                    if (lineUC.startsWith("\"X\"")) {
                        // X and Y are read only inside the tile-info section, so keys with the
                        // same names elsewhere are ignored.
                        double x = JSONUtils.getNumber(JSONUtils.stripValue(currLine));
                        if (Double.isNaN(x) == false) { service.setOriginX(x); } 
                    } else  
                        
                    if (lineUC.startsWith("\"Y\"")) {
                        double y = JSONUtils.getNumber(JSONUtils.stripValue(currLine));
                        if (Double.isNaN(y) == false) { service.setOriginY(y); }
                    }
                    
                } else // end tile info section only
                    
                if (lineUC.startsWith("\"LODS\"")) {
                    // Reached only after tile-info reading has ended, because the tile-info branch
                    // is tested first.
                    readingLODs = true;
                    System.out.println("Reading LODs...");
                } else
                
                if ((lineUC.contains("]")) && (readingLODs == true)) {
                    // Example: an array ending in "scale":500}], splits into "scale":500 and }],
                    // so the bracket follows a brace and only a contains test finds it.
                    readingLODs = false;
                    System.out.println("Finished reading LODs.");
                } else      
                
                if (readingLODs == true) {
                    
                    // A LEVEL key opens a new level. With levels 0, 1 and 2, level 0 is added when
                    // level 1 starts, level 1 when level 2 starts, and level 2 after the loop.
                    if (lineUC.startsWith("\"LEVEL\"")) {       
                        
                        if (currLevel != null) {
                            // a new level starts, so store the previously read one first
                            service.addLevel(currLevel);
                        }
                        
                        currLevel = new TileLevel();
                        String levelName = JSONUtils.stripValue(currLine);
                        currLevel.setLevelName(levelName);                      
                    
                    } else  
    
                    if (lineUC.startsWith("\"RESOLUTION\"")) {      
                        // currLevel must already exist here, so RESOLUTION and SCALE are expected
                        // after the LEVEL key of the same entry.
                        currLevel.setResolution(JSONUtils.getNumber(JSONUtils.stripValue(currLine)));                       
                    } else
                        
                    if (lineUC.startsWith("\"SCALE\"")) {   
                        // Unlike the tile-info values, resolution and scale are stored even when
                        // getNumber returns NaN.
                        currLevel.setScale(JSONUtils.getNumber(JSONUtils.stripValue(currLine)));
                    }
                    
                    
                } // end reading LODs

            } // end parsing the split segments

            // store the last level read
            if (currLevel != null) {
                // Without this step the final level would be lost, because levels are otherwise
                // added only when the next LEVEL key appears.
                service.addLevel(currLevel);
            }
            
            // Cache maintenance is skipped for local services, whose folder is given by baseURL
            // and is only read from.
            if (localService == false) {
            
                // ensure the cache folder exists
                File cacheFolder = new File(service.getDiskCacheLocation());
                if (cacheFolder.exists() == false) {
                    System.out.println("Map tile cache folder " + service.getLabel() + " does not exist. Will attempt to create it.");
                    try {
                        // mkdir creates only the last folder of the path, so it returns false if
                        // the cache base folder itself is absent. The outcome is only printed and
                        // loading continues.
                        if (cacheFolder.mkdir()) {
                            System.out.println("Cache folder created");
                        } else {
                            System.out.println("Cache folder cannot be created");     
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }
                
                
                // copy the JSON file to the cache, if it's not already there
                File jsonDefFile = new File(cacheJSONPath);
                // An existing cached definition is not replaced here. When the file is absent, the
                // definition is fetched again over a fresh connection rather than written from the
                // text already read.
                if (jsonDefFile.exists() == false) {
                    System.out.println("JSON definition missing from cache, downloading service definition JSON file...");
                    URL jsonURL = new URL(jsonDefURL);
                    try (InputStream inJSON = jsonURL.openStream()) {
                        // A failed copy only prints a message; the service is still stored
                        // afterwards.
                        Files.copy(inJSON, Paths.get(cacheJSONPath), StandardCopyOption.REPLACE_EXISTING);
                    } catch (Exception e) { System.err.println("Problem copying JSON definition to cache"); }
                }
            
            }

           
        } catch (MalformedURLException e) {
            // A badly formed jsonDefURL ends up here before anything is read. The service is still
            // stored with its label, base URL and cache location.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Assigned on every path that passed the null checks at the start, including after a
        // caught exception.
        loadedService = service;
        
    } // end load2()

}
