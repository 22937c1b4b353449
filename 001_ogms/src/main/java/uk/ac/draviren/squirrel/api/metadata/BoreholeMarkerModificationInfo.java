/*
 * Borehole marker modification record that adds nothing to GeoObjectModificationInfo.
 */
package uk.ac.draviren.squirrel.api.metadata;

public class BoreholeMarkerModificationInfo extends GeoObjectModificationInfo {

	public BoreholeMarkerModificationInfo() {
	}

}
