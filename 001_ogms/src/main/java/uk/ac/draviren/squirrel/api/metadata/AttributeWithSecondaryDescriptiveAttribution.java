/*
 * Declares get, set and add operations for a second set of auxiliary attributes that implementing
 * types carry alongside their main attribution.
 */
package uk.ac.draviren.squirrel.api.metadata;

/**
 * @see FlexibleAttribution
 * @see AttributeFieldForCodedList
 */
public interface AttributeWithSecondaryDescriptiveAttribution {
	public AuxiliaryAttributes getSecondaryAttributes();
	
	public void setSecondaryAttributes(AuxiliaryAttributes secondaryAttributes);
	
	public void addSecondaryAttributeToCollection(AuxiliaryAttribute aa);
}
