package uk.ac.draviren.squirrel.api.metadata;

/**
 * Implementations of this interface suggest that the implementor may be named
 * or that this name can also be changed.
 */
public interface Named {

	/**
	 * Get the name of this object. In some cases this method may return a null value.
	 * @return this objects name or null.
	 */
	public String getName();
	
	/**
	 * Set the name of this object. In some cases this method may do nothing.
	 * @param name the value for this objects name.
	 */
	public void setName(String name);
}
