package uk.ac.draviren.squirrel.api.session;

/**
 * Profile-window counterpart of Layerable. ProfileWindowLayer holds one and shows its label.
 */
public interface ProfileLayerable {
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
