/*
 * Describes one dataset field: a name, an optional set of recent values and auxiliary attributes
 * looked up by name. Both collections are created lazily: recent values on the first non-null add,
 * and attributes on the first call to getAuxiliaryAttributes, which getValue and setValue go
 * through. Equality and hashing consider only the attributes, so two fields with different names
 * but equal attributes count as equal.
 */
package uk.ac.draviren.squirrel.api.metadata;

/**
 * used to embody qualifying/characterising attributes to a given dataset's field 
 * 
 */
@SuppressWarnings("serial")
public class AttributeField implements Named, FlexibleAttribution {
	private String name;
	private RecentValues recentValues;

	/**
	 * This stays null until getAuxiliaryAttributes first runs; equals, hashCode and toString read
	 * it directly and handle the null case.
	 */
	private AuxiliaryAttributes attributes;
	
	public AttributeField(String name) {
		this.setName(name);
	}
	
	public AttributeField() {
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void addRecentValue(String value){
		// Null values are ignored, and the holder is created only when the first real value
		// arrives.
		if(value != null){
			if(recentValues == null){
				recentValues= new RecentValues();
			}
			
			recentValues.addValue(value);
		}
	}
	
	public void removeRecentValue(String value){
		// Nothing happens before the first value is added, because recentValues is still null.
		if(value != null && recentValues != null){
			getRecentValues().removeValue(value);
		}
	}
	
	public boolean hasRecentValues(){
		if(getRecentValues() != null && getRecentValues().hasValues()){
			return true;
		}else{
			return false;
		}
	}

	public RecentValues getRecentValues() {
		return recentValues;
	}
	
	
	public String getValue(String attributeName) {
		if (attributeName == null)
			return null;
		// This lookup goes through getAuxiliaryAttributes and so creates an empty attribute set if
		// none exists; from then on, equals no longer matches this field with a field whose
		// attributes are still null.
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(attributeName);
		
		if(aa == null) {
			return null;
		}
		
		return aa.getValue();
	}

	public void setValue(String attributeName, String attributeValue) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, attributeValue);
	}
	
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AttributeField other = (AttributeField) obj;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
			
		return true;
	}

	
	/**
	 * Only the parts that are set appear, in this order: the name, each auxiliary attribute, then
	 * the recent values.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if(name != null){
			sb.append("Name: "+ name +"\n");
		}
		
		if(attributes != null && attributes.getAuxiliaryAttributes() != null){
			sb.append("Qualifying attributes of Field:\n");
			
			for (AuxiliaryAttribute aa: attributes.getAuxiliaryAttributes().values()){
				sb.append(aa.toString());
			}
		}
		
		if(recentValues != null) {
			sb.append("Recent values:\n");
			sb.append(recentValues.toString());
		}

		return sb.toString();
	}

	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if(attributes == null){
			attributes = new AuxiliaryAttributes();
		}
		return attributes;
	}
}
