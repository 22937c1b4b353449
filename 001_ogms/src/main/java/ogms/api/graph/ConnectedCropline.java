package ogms.api.graph;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geometry.CroplineCoord;

/**
 * 
 * Wraps a cropline we want to test for connection. The class stores
 * for each Cropline also the start and end Cropline objects when connected.
 *
 */
public class ConnectedCropline {
	
	private Cropline cropline;
	private Cropline startConnection;
	private Cropline endConnection;
	
	public ConnectedCropline(Cropline c) {
		cropline = c;
	}
	
	public void setStartConnection(Cropline start) {
		startConnection = start;
	}
	
	public Cropline getStartConnection() {
		return startConnection;
	}
	
	public void setEndConnection(Cropline end) {
		endConnection = end;
	}
	
	public Cropline getEndConnection() {
		return endConnection;
	}
	
	/**
	 * True only when both the start and end connections are non-null.
	 */
	public boolean isConnectedAtBothEnds() {
		if (getStartConnection() != null) {
			if (getEndConnection() != null) {
				return true;
			}
		}
		return false;
	}
	
	public CroplineCoord getStartCoord() {
		// Assumes the vertex list is non-empty and holds CroplineCoord objects. An empty list
		// throws IndexOutOfBoundsException.
		return (CroplineCoord)cropline.getVertices().get(0);
	}
	
	public CroplineCoord getEndCoord() {
		return (CroplineCoord)cropline.getVertices().get(cropline.getVertices().size()-1);
	}
	
	public Cropline getCropline() {
		return this.cropline;
	}

}
