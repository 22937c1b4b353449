/*
 * Contract for objects that expose a rock code and their geological attribution.
 */
package uk.ac.draviren.squirrel.api.metadata;

public interface GeologicallyAttributed {
	public String getRockCode();
	public void setRockCode(String rockCode);
	public GeologicalAttribution getGeologicalAttribution();
}
