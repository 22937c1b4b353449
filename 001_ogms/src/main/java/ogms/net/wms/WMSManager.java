/*
 * Keeps the list of WMS services loaded in the session, creates each one from a configuration
 * string and applies a chosen EPSG code to all of them. The list stays null until the first
 * loadWMS call, so getServices can return null; getParentService and hasServices handle that case.
 */
package ogms.net.wms;

import java.util.ArrayList;

import ogms.context.SessionWorkspace;

public class WMSManager {

	private ArrayList<WebMapService> services=null;
	
	public WMSManager() {	
	}
	
	public void setEPSG(String epsg){
		// The code is not stored here, so services loaded after this call keep their own default
		// or configured code.
		if (services==null) {
			// no services loaded yet
		} else if (services.isEmpty()) {
			// no services loaded yet
		} else {
			for (WebMapService wms : services) {
				wms.setEPSG(epsg);
			}
		}
	}
	
	/**
	 * Accepts "url,crs,flip"; for example, "base,4326,true" gives url base, EPSG 4326 and flipped
	 * axes. With fewer than three parts the whole string goes to WebMapService, which splits
	 * "url,code" itself. Returns false, and keeps nothing, when the capabilities could not be
	 * read.
	 */
	public boolean loadWMS (String url) {

		String crs = null;
		boolean flipAxis = false;
		if (url.contains(",")) {
			String[] vals = url.split(",");
			if (vals.length >= 3) {
				url = vals[0];
				crs = vals[1];
				flipAxis = vals[2].trim().equalsIgnoreCase("true");
			}
		}
		
		WebMapService wms = new WebMapService(url);
		if (crs != null) {
			wms.setEPSG(crs);
		}
		wms.setAxisFlipped(flipAxis);
		if (services==null) {
			services = new ArrayList<WebMapService>();
		}
		if (wms.getUrl()!=null) {
			services.add(wms);
			System.out.println("Loaded WMS "+url+" into manager "+this.hashCode()+" there are now "+services.size()+" wms's - URL is..."+wms.getUrl());
			return true;
		}
		return false;
	}
	
	public ArrayList<WebMapService> getServices() {
		return this.services;
	}
	
	public WebMapService getParentService(WebMapServiceLayer wmsl) {
		if(getServices()==null) {
			return null;
		}
		for (WebMapService wms : this.getServices()) {
			if (wms.containsLayer(wmsl)) {
				return wms;
			}
		}
		return null;
	}
	
	public boolean hasServices() {
		boolean servicesPrimed = (this.getServices() != null);
		System.out.println("WMS services list primed: "+servicesPrimed+", manager = "+this.hashCode());
		if (servicesPrimed) {
			boolean atLeastOneService = this.getServices().size() > 0;
			System.out.println("WMS services list has at least one entry: "+atLeastOneService);
			return atLeastOneService;
		} else {
			return false;
		}
	}
}
