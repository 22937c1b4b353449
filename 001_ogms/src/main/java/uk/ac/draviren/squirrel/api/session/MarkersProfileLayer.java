/*
 * Represents the markers entry of a profile window, holding its display label and a map from each
 * marker value to whether that value is shown.
 */
package uk.ac.draviren.squirrel.api.session;

import java.util.HashMap;

/**
 * Custom grouping class to handle markers
 * 
 *
 */
public class MarkersProfileLayer implements ProfileLayerable {

	private String label = "Markers";

	/**
	 * Stays null until the first addMarkerVisibility call, so getMarkerVisibility can return null.
	 * Adding a value that is already present overwrites its flag.
	 */
	private HashMap<String, Boolean> markerVisibility;

	public String getLayerLabel() {
		return label;
	}

	public void setLayerLabel(String newLabel) {
		this.label = newLabel;
	}

	public int getLayerType() {
		return ProfileWindowLayer.MARKERS;
	}

	public HashMap<String, Boolean> getMarkerVisibility() {
		return markerVisibility;
	}

	public void addMarkerVisibility(String markerValue, boolean visible) {
		if (markerVisibility == null)
			markerVisibility = new HashMap<String, Boolean>();
		markerVisibility.put(markerValue, visible);
	}

	public void clearMarkerVisibility() {
		if (markerVisibility != null)
			markerVisibility.clear();
	}

}
