package uk.ac.draviren.squirrel.api.metadata;

import java.util.Map;

/**
 * Some data classes in the system can be qualified by one or more qualifying attributes,
 * stored as key/value pairs.
 */
public interface RequiresFieldQualification {

	/**
	 * 
	 * @return true if object has any qualifying keys, false otherwise
	 */
	public boolean hasFieldQualifiers();

	/**
	 * 
	 * @return a Map of qualifying keys (qualifier names) and qualifying attributes.
	 */
	public Map<String, AuxiliaryAttribute> getQualifyingAttributes();
	
	/**
	 * 
	 * @return null if no AuxiliaryAttribute is qualified by this key or the qualifying AuxiliaryAttribute
	 */
	public AuxiliaryAttribute getQualifyingAttributeByKeyName(String keyName);
	
	/**
	 * 
	 * @return the object that is used to qualify a field.
	 */
	public Object getFieldQualifyingObject();
	
	/**
	 * Add some qualifying key value pair
	 */
	public void addAQualifyingAttribute(String key, String value);
}
