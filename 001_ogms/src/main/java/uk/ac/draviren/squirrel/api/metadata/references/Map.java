/*
 * Citation subtype for maps that adds free-text sheet and series fields, stored as given without
 * trimming or null checks.
 */
package uk.ac.draviren.squirrel.api.metadata.references;

public class Map extends Citation {

	private String sheet;
	private String series;

	public String getSheet() {
		return sheet;
	}

	public void setSheet(String sheet) {
		this.sheet = sheet;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

}
