package ogms.plugins.objects;

/**
 * String name/value access to the attributes of a wrapped object. Each implementation decides
 * whether and where values are stored.
 */
public interface SimpleAttribution {
	
	/** Get the value associated with an attribute from the attributed object.
	 * @param attributeName the name of the attribute.
	 * @return the value associated with the attribute.
	 */
	public String getValue(String attributeName);
	
	/**
	 * 
	 * Set the value of the attribute in the attributed object.
	 * @param attName The name of the attribute.
	 * @param value the new value to be set.
	 * 
	 * 
	 */
	public void setValue(String attName,String value);
	
}
