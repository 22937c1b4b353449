/*
 * Describes one map image endpoint by base URL, a fixed query string and the names of its bounding
 * box, width and height parameters. It builds request URLs from these and downloads an image from
 * a given URL.
 */
package ogms.net.wms;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

public class WMSResource {

	private String name;
	private String url;
	
	// name value pairs such as 'REQUEST=GETMAP&VERSION=1.3.0' etc. (typically without the servicename or styles)
	private String fixedParamString;
	/**
	 * Parameter names, not values; buildURL pairs each with the value passed in.
	 */
	private String bboxParamName;
	private String widthParamName;
	private String heightParamName;
	
	
	
	public WMSResource(String name, String url, String fixedParamString, String bboxName, String widthName, String heightName) {
		
		setName(name);
		setURL(url);
		setFixedParamString(fixedParamString);
		setBboxParamName(bboxName);
		setWidthParamName(widthName);
		setHeightParamName(heightName);
	}
	
	/**
	 * Example: url "u", fixed "REQUEST=GETMAP" and names BBOX, W, H with values "0,0,1,1", "256",
	 * "256" give "u?REQUEST=GETMAP&BBOX=0,0,1,1&W=256&H=256"; values are not URL-encoded, so
	 * callers must pass them ready to use.
	 */
	public String buildURL(String bboxVal, String imgWidthVal, String imgHeightVal) {
		String retVal=url+"?"+this.fixedParamString+"&"+getBboxParamName()+"="+bboxVal+"&"+getWidthParamName()+"="+imgWidthVal+"&"+getHeightParamName()+"="+imgHeightVal;
		return retVal;
		
	}
	
	/**
	 * Reads from the URL given, not the stored one; returns null when the read fails or ImageIO
	 * has no reader for the data.
	 */
	public BufferedImage getMapImage(String url) {
		BufferedImage img=null;
		try {
			img=ImageIO.read(new URL(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return img;
	}
	
	
	
	public void setName(String name) {
		this.name=name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setURL(String url) {
		this.url=url;
	}
	
	public String getURL() {
		return this.url;
	}
	
	public void setFixedParamString(String fixedParamString) {
		this.fixedParamString=fixedParamString;
	}
	
	public String getFixedParamString() {
		return this.fixedParamString;
	}
	
	public void setBboxParamName(String bboxParamName) {
		this.bboxParamName=bboxParamName;
	}
	
	public String getBboxParamName() {
		return this.bboxParamName;
	}
	
	public void setWidthParamName(String widthParamName) {
		this.widthParamName=widthParamName;
	}
	
	public String getWidthParamName() {
		return this.widthParamName;
	}
	
	public void setHeightParamName(String heightParamName) {
		this.heightParamName=heightParamName;
	}
	
	public String getHeightParamName() {
		return this.heightParamName;
	}
	
}
