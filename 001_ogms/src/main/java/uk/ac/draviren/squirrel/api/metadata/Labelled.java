package uk.ac.draviren.squirrel.api.metadata;

/**<p>
 *
 *@description To be labelled, with a tag, i.e. a string that varies between instances of the object
 */
public interface Labelled {
	/**
	 * A constant key shared by all implementers, separate from each instance's label.
	 */
	public static final String TAG="LABEL";
	
	public boolean hasLabel();
	public String getLabel();
	public void setLabel(String label);

}
