package uk.ac.draviren.squirrel.api.metadata;

import java.util.Collection;

/**
 * Attribute that can carry further attributes of its own. The container for them is created lazily
 * on first add.
 */
public class ExtendedAuxiliaryAttribute extends AuxiliaryAttribute implements AttributeWithSecondaryDescriptiveAttribution {

	/** The convenience class that allows this attribute to have other descriptive attributes such as an attribute value or an externalReference*/
	private AuxiliaryAttributes secondaryAttributes = null;
	
	public ExtendedAuxiliaryAttribute(String name,String value) {
		super(name,value);
	}

	public ExtendedAuxiliaryAttribute() {
	}
	
	@Override
	public AuxiliaryAttributes getSecondaryAttributes() {
		return secondaryAttributes;
	}

	@Override
	public void setSecondaryAttributes(AuxiliaryAttributes secondaryAttributes) {
		this.secondaryAttributes = secondaryAttributes;
	}

	@Override
	public void addSecondaryAttributeToCollection(AuxiliaryAttribute a) {

		// Creates the container on first use, so the first add never fails on a null container.
		if(this.secondaryAttributes == null) secondaryAttributes = new AuxiliaryAttributes();
		this.secondaryAttributes.setAuxiliaryAttribute(a);
	}
	
	/**
	 * Adds a collection of {@link AuxiliaryAttribute} to this object.  All the {@link AuxiliaryAttribute} in the collection are 
	 * added to the secondary attributes.  If this object contains no secondary attributes object already then one will be created. 
	 * @param aaCollection The {@link AuxiliaryAttribute} to add
	 */
	public void addCollectionOfSecondaryAttributes(Collection<AuxiliaryAttribute> aaCollection){
		// The container is created even for an empty collection. A null collection throws
		// NullPointerException.
		if(this.secondaryAttributes == null) secondaryAttributes = new AuxiliaryAttributes();
		for(AuxiliaryAttribute aa:aaCollection){
			this.secondaryAttributes.setAuxiliaryAttribute(aa);
		}
		
	}
	
	/**
	 * The secondary block appears whenever a container exists, even an empty one.
	 */
	public String toString(){
		return new StringBuilder().append( super.toString() ).append("\n")
		.append( (this.secondaryAttributes == null ? "" : new StringBuilder("[Secondary attributes: ").append( this.secondaryAttributes.toString() ).append( "]" ) )).toString();
	}
	
	/**
	 * Returns a string representation of this class in its own right.  
	 * @return The string representation of the core attribute
	 */
	public String coreToString(){
	
		return super.toString();
	}
	
	/**
	 * Always true for this class, whatever its contents.
	 */
	public boolean isMeasurementTypeAttribute(){
		return true;
	}
	
	@Override
	public String getShortToString(boolean ignoreNullValues) {
	
		// Secondary entries are appended one after another with no separator between them.
		String superStr = toString(ignoreNullValues);
		StringBuffer sb = new StringBuffer( superStr );
		if(this.secondaryAttributes != null && secondaryAttributes.getAuxiliaryAttributes() != null){
			sb.append( "Secondary Attributes [ " );
			for(AuxiliaryAttribute secondaryAtt:secondaryAttributes.getAuxiliaryAttributes().values()){
				sb.append( secondaryAtt.getShortToString( ignoreNullValues ) );
			}
			sb.append( " ]" );
		}
		
		return sb.toString();

	}
	
}
