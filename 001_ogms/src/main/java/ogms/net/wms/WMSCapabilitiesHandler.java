/*
 * SAX callbacks that fill a WebMapService from a WMS capabilities document. The first Layer
 * element without a queryable attribute is taken as the top layer, and its first Name and Title go
 * to the service itself. Every other Layer becomes a new WebMapServiceLayer that gets the first
 * Name and Title after its start, scale limits and the top layer's title as parent title. It is
 * handed to the service when the Layer closes. Text collects in one shared buffer between an
 * element's start and end.
 */
package ogms.net.wms;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WMSCapabilitiesHandler extends DefaultHandler {

	private String currentElement=null;
	private WebMapService wms=null;
	private boolean readingViewableLayer=false;
	private boolean topLayerRead=false;
	private boolean readingTopLayer=false;
	private WebMapServiceLayer currentLayer=null;

	private String tmpValue=null;

	private boolean readName=false;
	private boolean readTitle=false;
	// remembers the top layer title for nested layers
	private String lastWmsTitle = "";

	public WMSCapabilitiesHandler(WebMapService wms) {
		this.wms=wms;
	}
	
	/**
	 * Collects the text chunks since the last element start; the end-element handlers read it as the element's value.
	 */
	public void characters(char[] ac, int i, int j) throws SAXException {
		   tmpValue = (tmpValue == null ? "" : tmpValue) + new String(ac, i, j);
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
		   currentElement = qName;			 
		   // Cleared on every start, so a parent element's end sees only the text after its last
		   // child started.
		   tmpValue = "";
		   if(qName.equalsIgnoreCase("layer")) {	
			   
			   // Flags are reset per Layer, so only the first Name and Title after this start
			   // count; later ones, such as those of nested styles, are ignored until the next
			   // Layer starts.
			   currentLayer=null;
			   readName=false;
			   readTitle=false;
			   
			   String attrQueryable = attributes.getValue("queryable");
			   // Once the top layer has been found, every later layer counts as viewable, with or
			   // without queryable.
			   if (attrQueryable == null && !topLayerRead) {
				   readingTopLayer=true;
				   topLayerRead=true;
			   } else {
				   currentLayer=new WebMapServiceLayer();
				   readingViewableLayer=true;
				   readingTopLayer=false;
			   }
		   }
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		currentElement = "";
		
		if (qName.equalsIgnoreCase("layer")){
			// When a viewable Layer contains nested Layers, only the nested ones reach the
			// service: the inner start replaces currentLayer, and the first Layer end clears
			// readingViewableLayer.
			if (currentLayer!=null && readingViewableLayer) {
				wms.addViewableLayer(currentLayer);
			} else if (readingTopLayer){
				topLayerRead=true;
				readingTopLayer=false;
			}
			readingViewableLayer=false;
		} else if (qName.equalsIgnoreCase("name") && !readName){
			System.out.println("//////////// Encountered NAME of "+tmpValue);
			if (readingTopLayer) {
				wms.setName(tmpValue);
				readName=true;
			} else if (currentLayer!=null) {
				currentLayer.setName(tmpValue);
				readName=true;
			} 
		} else if (qName.equalsIgnoreCase("title") && !readTitle){
			System.out.println("//////////// Encountered TITLE of "+tmpValue);
			if (readingTopLayer) {
				wms.setTitle(tmpValue);
				// remember layer title
				lastWmsTitle = tmpValue;
				readTitle=true;
			} else if (currentLayer!=null) {
				currentLayer.setTitle(tmpValue);
				// Layers read before the top layer's title, or under a top layer with no title,
				// get no parent title.
				if (lastWmsTitle.length() > 0) { currentLayer.setParentTitle(lastWmsTitle); }
				readTitle=true;
			} 
		} else if (qName.equalsIgnoreCase("MinScaleDenominator")) {
			if (currentLayer!=null) {
				// A denominator that is not a number throws NumberFormatException, which aborts
				// the parse and makes the service's initialization fail.
				currentLayer.setMinScale(Double.parseDouble(tmpValue));
			}
		} else if (qName.equalsIgnoreCase("MaxScaleDenominator")) {
			if (currentLayer!=null) {
				currentLayer.setMaxScale(Double.parseDouble(tmpValue));
			}
		}
	}
}
