/*
 * Represents one remote WMS. On construction it fetches and parses the GetCapabilities document
 * through WMSCapabilitiesHandler, which fills in the name, title and viewable layers. If that
 * fails, url is set to null, which is how WMSManager tells a usable service from a failed one. The
 * EPSG code and axis-flip flag, set after construction, feed the GetMap and GetFeatureInfo URLs
 * built here, and feature info responses come back as one text block.
 */
package ogms.net.wms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ogms.api.util.NameValuePair;

public class WebMapService {

	private String url=null;
	private String name=null;
	private String title=null;
	private ArrayList<WebMapServiceLayer> viewableLayers=null;
	/**
	 * Projection code used in request URLs unless the constructor string or setEPSG replaces it.
	 */
	private String epsg="27700";
	/**
	 * When true, the GetMap and 1.3.0 GetFeatureInfo bounding boxes are sent with each coordinate
	 * pair swapped.
	 */
	private boolean flipAxis=false;
	
	public WebMapService(String url) {
		
		// "base,code" splits into URL and EPSG code; with any other number of commas url stays
		// null, so initialize fails.
		if (url.contains(",")) {
			String[] tokens = url.split(",");
			if (tokens.length == 2) {
				this.url=tokens[0];
				this.epsg=tokens[1];
			}
		} else {
			this.url=url;
		}
		
		// The capabilities request runs inside the constructor, so every new instance makes a
		// network call before it returns.
		if (!this.initialize()) {
			this.url=null;
		}
	}
	
	/**
	 * Returns the whole response as one pair named QUERY; after a read error the value holds
	 * whatever text arrived before it, possibly none.
	 */
	public ArrayList<NameValuePair> getFeatureInfoValues(String url) {

		
		ArrayList<NameValuePair> values=new ArrayList<NameValuePair>();
				
		StringBuffer sb = new StringBuffer();
		
		try {
	        URL wmsurl = new URL(url);
	        try (BufferedReader in = new BufferedReader(new InputStreamReader(wmsurl.openStream()))) {
	        String inputLine;
	        while ((inputLine = in.readLine()) != null){
	        	sb.append(inputLine+System.getProperty("line.separator"));
	        }

	        in.close();
	        }

	    } catch (MalformedURLException me) {
	        me.printStackTrace();
	    } catch (IOException ioe) {
	        ioe.printStackTrace();
	    }
		NameValuePair nvp = new NameValuePair();
		nvp.setName("QUERY");
		nvp.setValue(sb.toString());
		values.add(nvp);
		return values;		
	}
	
	

	  private List<NameValuePair> parseFields(String inputLine) {
		  	
		  inputLine=inputLine.trim();
		  
		  List<NameValuePair> values = new ArrayList<NameValuePair>();
		  
		  // Matches name=value pairs whose value is either double-quoted or a run of non-space
		  // characters; for example, a="x y" b=2 yields (a, x y) and (b, 2).
		  Pattern p =Pattern.compile("(\\w+)=\"*((?<=\")[^\"]+(?=\")|([^\\s]+))\"*");
		  Matcher m = p.matcher(inputLine);
		  while (m.find()) {
			  String name=m.group(1);
			  String value=m.group(2);
			  NameValuePair nvp = new NameValuePair(name,value);
			  values.add(nvp);
		  }
		
		
	    return values;
	  }
	
	
	public String buildInfoQueryURL(WebMapServiceLayer activeLayer, double x, double y) {
		
		// The query box is a one-unit square with its lower-left corner at (x, y); pixel position,
		// image size and radius are fixed.
		double[] bbox=new double[4];
		bbox[0]=x;
		bbox[1]=y;
		bbox[2]=x+1;
		bbox[3]=y+1;
		
		String bboxVal=bbox[0]+","+bbox[1]+","+bbox[2]+","+bbox[3];
		
		String paramChar="?";
		if (this.url.indexOf(paramChar)!=-1) {
			paramChar="&";
		}
		String retURL=this.url+"?version=1.1.1&request=GetFeatureInfo&format=image/png&layers="+activeLayer.getName()+"&query_layers="+activeLayer.getName()+"&info_format=text/plain&x=200&y=400&radius=0&srs=EPSG:"+epsg+"&BBOX="+bboxVal+"&WIDTH=450&HEIGHT=450&styles=default";
		
		return retURL;
	
	}
	
	public String buildImageURL(WebMapServiceLayer activeLayer, double[] bboxVals, String imgWidthVal, String imgHeightVal) {
		
		String retURL=this.url+"?";
		
		// Example: bboxVals {1,2,3,4} give BBOX=1.0,2.0,3.0,4.0, or 2.0,1.0,4.0,3.0 when the axis
		// is flipped.
		String bboxVal=bboxVals[0]+","+bboxVals[1]+","+bboxVals[2]+","+bboxVals[3];
		
		// flips E <-> N to cope with servers which expect N,W,S,E
		if (this.isAxisFlipped()) {
			bboxVal=bboxVals[1]+","+bboxVals[0]+","+bboxVals[3]+","+bboxVals[2];
		}
		retURL=retURL+"SERVICE=WMS&REQUEST=GetMap&VERSION=1.3.0&STYLES=&FORMAT=image/png&BGCOLOR=0xFFFFFF&TRANSPARENT=TRUE&CRS=EPSG:"+this.epsg+"&LAYERS="+activeLayer.getName()+"&BBOX="+bboxVal+"&WIDTH="+imgWidthVal+"&HEIGHT="+imgHeightVal;
		
		return retURL;
	
	}
		
	
	/**
	 * Uses the same box and image size as buildImageURL, flipped the same way, so pixel (px, py)
	 * refers to the map as drawn.
	 */
	public String buildInfoQueryURL3(WebMapServiceLayer wmsl, double[] bboxVals, String imgWidthVal, String imgHeightVal, String px, String py) {
			
			String retURL=this.url+"?";
			
			String bboxVal=bboxVals[0]+","+bboxVals[1]+","+bboxVals[2]+","+bboxVals[3];
			
			// flips E <-> N to cope with servers which expect N,W,S,E
			if (this.isAxisFlipped()) {
				bboxVal=bboxVals[1]+","+bboxVals[0]+","+bboxVals[3]+","+bboxVals[2];
			}
			retURL=retURL+"REQUEST=GetFeatureInfo&VERSION=1.3.0&INFO_FORMAT=text/plain&CRS=EPSG:"+this.epsg+"&LAYERS="+wmsl.getName()+"&QUERY_LAYERS="+wmsl.getName()+"&BBOX="+bboxVal+"&WIDTH="+imgWidthVal+"&HEIGHT="+imgHeightVal+"&X="+px+"&Y="+py+"&radius=5";
			
			System.out.println("WMS REQUEST>>>>> "+retURL);
			
			return retURL;
		}
		

	
	/**
	 * Called by the handler during parsing, so the layers exist by the time the constructor
	 * returns.
	 */
	public void addViewableLayer(WebMapServiceLayer wmsl) {
		if (this.viewableLayers==null) {
			this.viewableLayers=new ArrayList<WebMapServiceLayer>();
		}
		this.viewableLayers.add(wmsl);
	}
	
	
	
	private boolean initialize() {
		System.out.println("initializing WMS "+this.url+" for "+this.hashCode());
		if (this.url!=null) {
			System.out.println("url is not null, will attempt to parse");
			try {
				WMSCapabilitiesHandler handler=new WMSCapabilitiesHandler(this);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// do not resolve external entities or DTDs from the remote document
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	            SAXParser saxParser = factory.newSAXParser();
				String capabilitiesURL=this.url+"?service=WMS&version=1.3.0&request=GetCapabilities";
				System.out.println(">>>>> "+capabilitiesURL);
				// Parsing runs on this thread; any network, XML or number error lands in the
				// catch, and the constructor then clears url.
				saxParser.parse(capabilitiesURL,handler);
				return true;
			} catch (Exception e) {
				System.out.println("Invalid URL or not attached to the internet");
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	
	public String getName() {
		// Falls back to "WMS" when the capabilities gave no top-layer name.
		if (this.name==null) {
			return "WMS";
		} else {
			return this.name;
		}
	}
	
	public void setName(String name) {
		this.name=name;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title=title;
	}
	
	public ArrayList<WebMapServiceLayer> getViewableLayers() {
		return this.viewableLayers;
	}
	
	public boolean containsLayer(WebMapServiceLayer wmsl) {
		if (this.getViewableLayers()==null) {
			return false;
		} else {
			for (WebMapServiceLayer w : this.getViewableLayers()) {
				// WebMapServiceLayer does not override hashCode, so this compares identity hash
				// codes rather than names.
				if (w.hashCode()==wmsl.hashCode()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public String getUrl() {
		return this.url;
	}

	public String buildInfoQueryURL2(WebMapServiceLayer wmsl,
			double x, double y, int width, int height, int pixelX, int pixelY) {
		
		// The box spans two units each way, centred on (x, y); the caller supplies the image size
		// and pixel position, sent in 1.1.1 form with srs.
		double[] bbox=new double[4];
		bbox[0]=x-1;
		bbox[1]=y-1;
		bbox[2]=x+1;
		bbox[3]=y+1;
		
		String bboxVal=bbox[0]+","+bbox[1]+","+bbox[2]+","+bbox[3];
		
		String paramChar="?";
		if (this.url.indexOf(paramChar)!=-1) {
			paramChar="&";
		}
		return this.url+"?version=1.1.1&request=GetFeatureInfo&format=image/png&layers="+wmsl.getName()+"&query_layers="+wmsl.getName()+"&info_format=text/plain&x="+pixelX+"&y="
		+pixelY+"&radius=0&srs=EPSG:"+epsg+"&BBOX="+bboxVal+"&WIDTH="+width+"&HEIGHT="+height+"&styles=default";
	}
	
	public void setEPSG(String s) {
		this.epsg=s;
	}
	
	public void setAxisFlipped(boolean b) {
		this.flipAxis=b;
	}
	
	public boolean isAxisFlipped() {
		return this.flipAxis;
	}
	
}
