package uk.ac.draviren.squirrel.api.session;

/**
 * Custom grouping class to handle the "Geology" label on contents
 * 
 * 
 */
public class ProfileGeologyLayer implements ProfileLayerable {
	/**
	 * Fixed label and type. Nothing here is configurable.
	 */
	public ProfileGeologyLayer() {
		super();
	}

	public String getLayerLabel() {
		return "Geology";
	}

	public int getLayerType() {
		return ProfileWindowLayer.GEOLOGY;
	}

}
