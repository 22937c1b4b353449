/*
 * SAX handler that builds a Regular3DGrid from a volume XML description. A volume element creates
 * the grid and, when its cell-size, cell-count and local-box-min attributes are all present, sets
 * the origin, cell sizes and counts from comma-separated triples. Each channel element that comes
 * after a volume adds a CategorizedProperty named by its filename attribute. A second volume
 * replaces the grid, and getGrid returns the result once parsing ends.
 */
package uk.ac.draviren.squirrel.api.io.geovisionary;

import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.Regular3DGrid;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geometry.Vertex3d;

public class GeoVisionaryVolumeXMLHandler extends DefaultHandler {

	private Regular3DGrid r3d = null;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		//make a new grid object on opening of the element
		if (qName.equalsIgnoreCase("volume")) {
			
			r3d = new Regular3DGrid();
			
			//scale parameters
			String cellSize_STR=attributes.getValue("cell-size");
			String cellCount_STR=attributes.getValue("cell-count");
			String origin_STR=attributes.getValue("local-box-min");
			
			String azimuth=attributes.getValue("azimuth");

			String dip=attributes.getValue("dip");
			
			// If any of the three attributes is missing, the grid is created but no origin or
			// scaling is set on it.
			if(!(cellSize_STR==null)&&!(cellCount_STR==null)&&!(origin_STR==null)){
				
				//set the origin
				Vertex3d origin = parseOrigin(origin_STR);
				
				r3d.setOrigin(origin);
				
				//set scaling
				double [] deltas = splitAndParse3Values(cellSize_STR);
				double [] counts = splitAndParse3Values(cellCount_STR);
				r3d.setDx(deltas[0]);
				r3d.setDy(deltas[1]);
				r3d.setDz(deltas[2]);
				// Counts are parsed as doubles and then truncated to long, so "10.7" gives 10.
				r3d.setNx((long)counts[0]);
				r3d.setNy((long)counts[1]);
				r3d.setNz((long)counts[2]);
				
			}
			
		}
		else if(qName.equalsIgnoreCase("channel")){
			//read the name of the channel and add it as a property
			if(r3d!=null){
				String fieldName=attributes.getValue("filename");
				CategorizedProperty cp = new CategorizedProperty();
				cp.setName(fieldName);
				r3d.addProperty(cp);
			}
		}
		
	}
	public Regular3DGrid getGrid() {
		return r3d;
	}
	
	//parses three comma separated values, swapping the second and third
	private double [] splitAndParse3Values(String s){
		// For "1, 2, 3" this returns {1, 3, 2}. Fewer than three values throws
		// ArrayIndexOutOfBoundsException, and a value that is not a number throws
		// NumberFormatException.
		String [] vals = s.split(",");
		double a = Double.parseDouble(vals[0].trim());
		double b = Double.parseDouble(vals[2].trim());
		double c = Double.parseDouble(vals[1].trim());
		return new double [] {a,b,c};
	}
	
	/**
	 * The origin gets the same reordering as cell sizes and counts.
	 */
	private Vertex3d parseOrigin(String s){
		double [] vals = splitAndParse3Values(s);
		double x=vals[0];
		double y=vals[1];
		double z=vals[2];
		
		return new Vertex3d(x,y,z);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		//do nothing
		
	}
}
