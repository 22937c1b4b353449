/*
 * Extends GeoObjectModificationInfo with two flags that record whether a mapped fault's name and
 * its map line were modified. Both flags start false and are set independently.
 */
package uk.ac.draviren.squirrel.api.metadata;

public class MappedFaultModificationInfo extends GeoObjectModificationInfo{

	private boolean isFaultNameModfied=false;
	
	private boolean isMapLineModified=false;

	public MappedFaultModificationInfo() {
		super();
		isFaultNameModfied=false;
		isMapLineModified=false;
	}

	public boolean isFaultNameModified() {
		return isFaultNameModfied;
	}

	public boolean isMapLineModified() {
		return isMapLineModified;
	}

	public void setFaultNameModified(boolean name) {
		isFaultNameModfied = name;
	}

	public void setMapLineModified(boolean mapLine) {
		isMapLineModified = mapLine;
	}
	
	/**
	 * Appends both flags to the parent's text on a new line.
	 */
	public String toString(){
		return super.toString()+"\nisFaultNameModfied: "+isFaultNameModfied+ " isMapLineModified: "+isMapLineModified;
	}

}
