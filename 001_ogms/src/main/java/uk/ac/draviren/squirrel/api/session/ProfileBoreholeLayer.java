package uk.ac.draviren.squirrel.api.session;

/**
 * Custom grouping class to handle the "Boreholes" label on contents
 * 
 * 
 */
public class ProfileBoreholeLayer implements ProfileLayerable {
	/**
	 * Fixed label and type. Nothing here is configurable.
	 */
	public ProfileBoreholeLayer() {
		super();
	}

	public String getLayerLabel() {
		return "Boreholes";
	}

	public int getLayerType() {
		return ProfileWindowLayer.BOREHOLE;
	}

}
