/*
 * Holds a named image anchored in a vertical profile by two w/z corner vertices. It presents
 * itself to profile windows as an anchor image layer labelled with its name.
 */
package ogms.api.image;

import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.ProfileLayerable;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

public class VerticalRegisteredImage implements ProfileLayerable{
	
	private String name;
	
	//need to keep as w/z vertices!
	private WZVertex topLeft;
	private WZVertex bottomRight;
	
	public VerticalRegisteredImage(String name){
		this.name = name;
	}
	
	/**
	 * Each call builds a new vertex, replacing the previous corner rather than updating it.
	 */
	public void setTopLeft(double w, double z){
		topLeft = new WZVertex(w,z);
	}
	
	public void setBottomRight(double w, double z){
		bottomRight = new WZVertex(w,z);
	}
	
	public WZVertex getTopLeft(){
		return topLeft;
	}
	
	public WZVertex getBottomRight(){
		return bottomRight;
	}
	
	/**
	 * Both corners are needed, so setting only one leaves the image unregistered; corners are
	 * never cleared, so once true this stays true.
	 */
	public boolean isRegistered(){
		if(topLeft != null && bottomRight != null){
			return true;
		}else{
			return false;
		}
	}

	public String getName() {
		return name;
	}
	
	public String getLayerLabel() {
		return getName();
	}
	
	public int getLayerType() {
		return ProfileWindowLayer.ANCHOR_IMAGE;
	}
}
