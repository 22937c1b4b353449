package uk.ac.draviren.squirrel.api.metadata;

/**
 * Signifies that the object implementing this Interface is capable of having additional metadata attributed to it that are a collection of {@link AuxiliaryAttribute} objects.
 * This must be through the use of an {@link AuxiliaryAttributes} object.
 */
public interface FlexibleAttribution {

	/**
	 * Feature's implementation never returns null and creates the container on demand.
	 */
	public AuxiliaryAttributes getAuxiliaryAttributes();
}
