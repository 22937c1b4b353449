package uk.ac.draviren.squirrel.api.session;

/**
 * Implemented by objects shown as entries in a map window's contents. MapWindowConfiguration
 * matches them by identity, not equals.
 */
public interface Layerable {
	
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

	/**
	 * Gets the bounding box for the layerable item.
	 * 
	 * @return an array containing the bounding box values.
	 */
	public double[] getBounds();
}
