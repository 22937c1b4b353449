package uk.ac.draviren.squirrel.api.metadata;

/**
 * This interface indicates that this type of object can be grouped together to form a {@link Feature}.  
 * 
 *
 */
public interface CompositeFeature {

	public String getFeatureID();
	public void setFeatureID(String id);
	public boolean hasFeatureID();
	/**
	 * Feature.addFeatureObject ignores the return value and reads getFeatureID afterwards, so
	 * implementations must store the generated ID.
	 */
	public String generateFeatureID();
}
