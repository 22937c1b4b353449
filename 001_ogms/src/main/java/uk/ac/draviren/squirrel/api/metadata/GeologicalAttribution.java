/*
 * Holds lithology and lithostratigraphy strings; the rock code accessors read and write the
 * lithostratigraphy field, so setting either one changes the other.
 */
package uk.ac.draviren.squirrel.api.metadata;

public class GeologicalAttribution {

	private String lithology;
	private String lithoStratigraphy;
	//this does not seem to ever get set
	private static final boolean isCodes=true;
	
	public GeologicalAttribution() {
	}

	public String getRockCode() {
		return this.lithoStratigraphy;
	}
	public void setRockCode(String rockCode) {
		this.lithoStratigraphy = rockCode;
	}

	public String getLithology() {
		return lithology;
	}

	public void setLithology(String lithology) {
		this.lithology = lithology;
	}

	public String getLithoStratigraphy() {
		return lithoStratigraphy;
	}

	public void setLithoStratigraphy(String lithoStratigraphy) {
		this.lithoStratigraphy = lithoStratigraphy;
	}

	/**
	 * Always true, because isCodes is a constant.
	 */
	public boolean isCodes() {
		return isCodes;
	}

}
