package uk.ac.draviren.squirrel.api.session;

/**
 * Redeclares the Layerable methods unchanged and adds no further contract.
 */
public interface Layerable3D extends Layerable {
	
	/**
	 * Gets the name to use for the layer.
	 * 
	 * @return String label representing the layerable object in the contents window.
	 */
	public String getLayerLabel();

	/**
	 * Gets the type of the layer.
	 * 
	 * This is used to identify the type of layerable.
	 * 
	 * @return int representing one of a number of possible layer types.
	 */
	public int getLayerType();
}
