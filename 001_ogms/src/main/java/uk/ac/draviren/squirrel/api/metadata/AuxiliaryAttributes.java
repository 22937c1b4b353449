package uk.ac.draviren.squirrel.api.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class which makes it easy 
 * to add an Auxiliary attribute to any class. That
 * is, it provides set and get methods.
 * <p> 
 * The internal {@link Map} is not necessarily 
 * created when this class is instantiated but when first retrieved by a getAuxiliaryAttributes() call. 
 * Similarly, it is not populated during the construction of this class but
 * by any calls to 'setAuxiliaryAttribute' etc.  
 */
public class AuxiliaryAttributes {
	
	
	public static String SUGGESTED_NAME_FIELD="NAME";
	public static String SUGGESTED_DESCRIPTION_FIELD="DESCRIPTION";
	
	public static final String SUGGESTED_SIDE_ATTRIBUTE_FIELD="HOG_SIDE_ATTRIBUTE";
	
	public static final String LIST_DELIMITER_VALUE="=1=";
	
	public static final String PREFERRED_COLOUR_ATTR="PREFERRED_COLOUR";

	/**
	 * Map of auxiliary attributes.
	 */
	protected HashMap<String,AuxiliaryAttribute> auxiliaryAttributes=null;
	
	/**
	 * Chooses the key used on insert and removal: the upper-cased name when true, the upper-cased
	 * description when false. Changing it after entries exist does not rekey them.
	 */
	private boolean isKeyedByName = true;
	
	/**
	 * Constructor.
	 */
	public AuxiliaryAttributes() { }
	
	public AuxiliaryAttributes(boolean isKeyedByName) {
		this.isKeyedByName = isKeyedByName;
	}
	
	public boolean containsAttribute(String attrName){
		// isEmpty() creates the map if needed, so this never sees a null map. The lookup ignores
		// case.
		if (attrName==null || isEmpty()){
			return false;
		}
		if (getAuxiliaryAttribute(attrName)!=null){
			return true;
		}
		return false;
	}

	public int getNumAttributes(){
		return getAuxiliaryAttributes().size();
	}
	
	/**
	 * @return Map of auxiliary attributes.
	 */
	public HashMap<String,AuxiliaryAttribute> getAuxiliaryAttributes() {
		// The map is created lazily, so this never returns null unless setAttributeMap(null) was
		// called. The returned map is the live internal map, so changes to it change this set.
		if(auxiliaryAttributes == null){
			initialiseMap();
		}
		return auxiliaryAttributes;
	}
	
	public List<AuxiliaryAttribute> getMeasurementBasedAuxiliaryAttributes(){
		List<AuxiliaryAttribute> attList = new ArrayList<AuxiliaryAttribute>();
		// Selects by LabSampleBasedAttribute type, unlike the map variant below, which selects by
		// name. This does not create the map.
		if(auxiliaryAttributes != null){
			for(AuxiliaryAttribute aa: auxiliaryAttributes.values()){			
				if(aa instanceof LabSampleBasedAttribute)
					attList.add(aa);
			}
		} else
			return attList;
		return attList;
	}
	
	public void initialiseMap(){
		auxiliaryAttributes = new HashMap<String, AuxiliaryAttribute>();
	}
	
	public Map<String, AuxiliaryAttribute> getMeasurementBasedAuxiliaryAttributesAsMap(){
		Map<String, AuxiliaryAttribute> retMap = new HashMap<String, AuxiliaryAttribute>();
		AuxiliaryAttribute attribute = null;
		// Filters with isMeasurementTypeAttribute(), that is, names outside
		// GEOLOGICALATTRIBUTIONTYPE, and copies keys as stored. It reads the field directly and
		// returns an empty map if none exists yet, without creating it.
		if(auxiliaryAttributes == null)
			return retMap;
		for(String mapString: auxiliaryAttributes.keySet()){
			attribute = auxiliaryAttributes.get(mapString);
			if(attribute.isMeasurementTypeAttribute())
				retMap.put(mapString, attribute);
		}
		return retMap;
	}
	
	/**
	 * @return True if this set of attributes is empty.
	 */
	public boolean isEmpty() {
		if ( (getAuxiliaryAttributes()==null) || (getAuxiliaryAttributes().size()==0)) return true;
		
		return false;
	}

	/**
	 * Adds an auxiliary attribute to the map (using the given name and value).
	 * If attribute already exists, then the value of the attribute is overwritten.
	 * @param name Name of the Auxiliary attribute to add
	 * @param value Value of the Auxiliary attribute to add
	 * @return AuxiliaryAttribute
	 */
	public AuxiliaryAttribute setAuxiliaryAttribute(String name,String value){
		// We dont allow an auxiliary attribute with no name
		if (name==null) return null;
		
		// Ensure Map is initialised!
		if (getAuxiliaryAttributes()==null) {
			auxiliaryAttributes = new HashMap<String, AuxiliaryAttribute>();
		}
		
		// Looks up by upper-cased name. An existing attribute is updated in place and keeps its
		// original name casing, type and field; only a missing one is created new.
		AuxiliaryAttribute aa = getAuxiliaryAttributes().get(name.toUpperCase());
		
		if (aa!=null){
			aa.setValue(value);
		}else{
			aa=new AuxiliaryAttribute(name,value);
			setAuxiliaryAttribute(aa);
		}
		
		return aa;
	}

	public void addCollectionOfAuxiliaryAttributes(List<AuxiliaryAttribute> attributeList) {
		
		// A null list throws, while null elements are skipped by setAuxiliaryAttribute(). Later
		// entries replace earlier ones with the same key.
		for (AuxiliaryAttribute aa:attributeList){
			setAuxiliaryAttribute(aa);
		}
		
	}
	
	public void removeCollectionOfAuxiliaryAttributes(List<AuxiliaryAttribute> attributeList) {
		if(auxiliaryAttributes != null){
			for(AuxiliaryAttribute aa : attributeList){
				removeAuxiliaryAttribute(aa);
			}
		} else{
			return;
		}
	}
	
	private void removeAuxiliaryAttribute(AuxiliaryAttribute aa){
		// Computes the key exactly as on insert, so an attribute is removed under the same mode in
		// which it was stored.
		if(auxiliaryAttributes != null){
			// keys are stored in upper case
			if(isKeyedByName)
				auxiliaryAttributes.remove(aa.getName() == null ? null : aa.getName().toUpperCase());
			else
				auxiliaryAttributes.remove(aa.getDescription() == null ? null : aa.getDescription().toUpperCase());
		}
	}
	
	/**
	 * Adds an auxiliary attribute to the internal map 
	 * using the attribute's name (or description, if not keyed by name) as the key.
	 * Any attribute already held under that key is replaced.
	 * @param aa The AuxiliaryAttribute to add
	 * @return AuxiliaryAttribute The previous value associated with that key or null if none 
	 */
	public AuxiliaryAttribute setAuxiliaryAttribute(AuxiliaryAttribute aa){
		if (aa==null) return null;
		AuxiliaryAttribute previousAtt = null;
		
		if (auxiliaryAttributes==null) auxiliaryAttributes=new HashMap<String, AuxiliaryAttribute>();
		
		if(isKeyedByName){
			// The name, or the description when not keyed by name, must be non-null. Keys are
			// upper-cased, so "Lithology" and "LITHOLOGY" share one entry and the later insert
			// replaces the earlier.
			previousAtt = getAuxiliaryAttributes().put(aa.getName().toUpperCase(), aa);
		} else {
			previousAtt =  getAuxiliaryAttributes().put(aa.getDescription().toUpperCase(), aa);
		}
		
		return previousAtt;
	}

	
	/**
	 * Sets an internal AuxiliaryAttribute() which is used to indicate no auxiliary 
	 * attributes exist for the spatial object.
	 * <br>
	 * It can be queried using AuxiliaryAttribute.isNoValueDummyAttribute()
	 */
	public void addExtendedNoValueAuxiliaryAttribute(){
		if (getAuxiliaryAttributes()==null){
			auxiliaryAttributes = new HashMap<String, AuxiliaryAttribute>();
		}
		
		// Its value "No value" is what isNoValueDummyAttribute() tests for. The description is set
		// so the entry can also be keyed by description.
		AuxiliaryAttribute dummyAttribute = new ExtendedAuxiliaryAttribute("No Primary Attribute recorded", "No value");
		dummyAttribute.setDescription("No Primary Attribute recorded");
		if(isKeyedByName)
			getAuxiliaryAttributes().put(dummyAttribute.getName().toUpperCase(), dummyAttribute);
		else
			getAuxiliaryAttributes().put(dummyAttribute.getDescription().toUpperCase(), dummyAttribute);
	}

	

	/**
	 * Gets an auxiliary attribute from the map by its key.
	 * @param key Get an auxiliary attribute of this key (name)
	 * @return AuxiliaryAttribute Found attribute or null if none found.
	 */
	public AuxiliaryAttribute getAuxiliaryAttribute(String key){
		if ((getAuxiliaryAttributes()==null) || (key==null) ) return null;
		// Case-insensitive: "lithology" finds an attribute stored as "LITHOLOGY". In
		// description-keyed sets the key is the description.
		return getAuxiliaryAttributes().get(key.toUpperCase());
	}
	
	/**
	 * Removes an auxiliary attribute from the map by its key.
	 * @param key Remove an auxiliary attribute of this key (name)
	 * @return true if removed.
	 */
	public boolean removeAuxiliaryAttribute(String key){
		if ((getAuxiliaryAttributes()==null) || (key==null) ) return false;
		AuxiliaryAttribute aa = getAuxiliaryAttributes().remove(key.toUpperCase());
		if(aa != null){
			return true;
		}
		return false;
	}
	
	/**
	 * @param ignoreNullValues 
	 * @return String representation of the set of attributes
	 */
	public String toLabelString(boolean ignoreNullValues){
		String s="";
		if (getAuxiliaryAttributes()!=null){
			for (AuxiliaryAttribute a:getAuxiliaryAttributes().values()){
				
				// Null results are skipped. Pieces are joined with no separator in HashMap
				// iteration order, which is unspecified; toString() has the same ordering.
				String additionStr = a.getShortToString(ignoreNullValues);
				if(additionStr != null){
					s += additionStr ;
				}
			}
		}
		return s;
	}
	
	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		String s="";
		if (getAuxiliaryAttributes()!=null){
			for (AuxiliaryAttribute a:getAuxiliaryAttributes().values()){
				s=s+"["+a.toString()+"]\n ";
			}
		}
		return s;
	}

	/**
	 * Indicates whether this set of attributes keyed by name or description.
	 * <p>
	 * Some attribute sets (such as with side dependent attributes) are keyed by 
	 * the description in order to differentiate between similarly named attributes on
	 * either side.
	 * @return True indicates keyed by name, false indicates keyed by description.
	 */
	public boolean isKeyedByName() {
		return isKeyedByName;
	}

	public void setKeyedByName(boolean isKeyedByName) {
		this.isKeyedByName = isKeyedByName;
	}
	
	
	public AuxiliaryAttribute getCommonGeologicalAttribute(AuxiliaryAttribute.GEOLOGICALATTRIBUTIONTYPE type){
		return this.getAuxiliaryAttribute(type.toString());
	}
	
	
	public AuxiliaryAttribute getLithology(){
		return getAuxiliaryAttribute("LITHOLOGY");
	}
	
	public AuxiliaryAttribute setLithology(String s){
		// Replaces any existing LITHOLOGY entry with a plain attribute, dropping its field and
		// subclass. setAuxiliaryAttribute(name, value) instead updates in place.
		AuxiliaryAttribute a=new AuxiliaryAttribute("LITHOLOGY",s);
		this.setAuxiliaryAttribute(a);
		return a;
	}
	
	
	/**
	 * Just adds a geolog attribution to the type of auxiliary attribute
	 * passed in. 
	 * <br> 
	 * In many cases you use the default setLithology call to add a simple AuxiliaryAttribute 
	 * and this method allows more complex attributions (such as those involving field-qualifications).
	 * @param s Value of setting
	 * @param auxAttToSet An instance of the sort of auxiliary attribute which the lithology attribute
	 * should be (so that it can be customised if required using its inbuilt methods)
	 * @return The attribute set into the correct place
	 */
	public <T extends AuxiliaryAttribute> T setLithologyG(String s, T auxAttToSet) {
		// The passed instance itself is renamed and stored, not copied, so later changes to it
		// show in this set.
		auxAttToSet.setName("LITHOLOGY");
		auxAttToSet.setValue(s);
		this.setAuxiliaryAttribute(auxAttToSet);
		return auxAttToSet;
	}
	
	/**
	 * Just adds a geolog attribution to the type of auxiliary attribute
	 * passed in. 
	 * <br> 
	 * See setLithologyG
	 */
	public <T extends AuxiliaryAttribute> T setLithostratG(String s, T auxAttToSet) {
		auxAttToSet.setName("LITHOSTRAT");
		auxAttToSet.setValue(s);
		setAuxiliaryAttribute(auxAttToSet);
		return auxAttToSet;
	}

	
	public AuxiliaryAttribute getLithostrat(){
		return getAuxiliaryAttribute("LITHOSTRAT");
	}
	
	public AuxiliaryAttribute setLithostrat(String s){
		AuxiliaryAttribute a=new AuxiliaryAttribute("LITHOSTRAT",s);
		this.setAuxiliaryAttribute(a);
		return a;
	}
	
	public AuxiliaryAttribute getChronostrat(){
		return getAuxiliaryAttribute("CHRONOSTRAT");
	}
	
	public void setChronostrat(String s){
		AuxiliaryAttribute a=new AuxiliaryAttribute("CHRONOSTRAT",s);
		this.setAuxiliaryAttribute(a);
	}
	
	public AuxiliaryAttribute getBaseSurfaceAttribute(){
		return getAuxiliaryAttribute("BASE_SURFACE_ATTRIBUTE");
	}
	
	public void setBaseSurfaceAttribute(String s){
		AuxiliaryAttribute a=new AuxiliaryAttribute("BASE_SURFACE_ATTRIBUTE",s);
		this.setAuxiliaryAttribute(a);
	}

	public void setAttributeMap(HashMap<String, AuxiliaryAttribute> auxiliaryAttributesMap) {
		// The map is adopted, not copied. Its keys must already be upper-cased in the current
		// keying mode, or lookups will miss them.
		this.auxiliaryAttributes=auxiliaryAttributesMap;
	}

	
	/**
	 * @return Names of attributes in the attribute list 
	 */
	public List<String> getAvailableAttributeNames(){
		List<String> names=new ArrayList<String>();
		
		// Returns the stored keys, meaning upper-cased names or descriptions, not the attributes'
		// original names.
		names.addAll(getAuxiliaryAttributes().keySet());
		
		return names;
	}


	/**
	 * Separates out any secondary attributes so they are easily available
	 * as 'normal' attributes
	 */
	public void reorganiseSeconaryAttributesAsPrimary() {

		// Secondary attributes go into a separate map first, because adding to a HashMap while
		// iterating its key set throws ConcurrentModificationException. A secondary with the same
		// key as a primary replaces it at putAll.
		Map<String, AuxiliaryAttribute> newAAMap = new HashMap<String, AuxiliaryAttribute>();
		
		for (String aaType:auxiliaryAttributes.keySet()){
			AuxiliaryAttribute aa=auxiliaryAttributes.get(aaType);
			if (aa instanceof ExtendedAuxiliaryAttribute){
				if (((ExtendedAuxiliaryAttribute) aa).getSecondaryAttributes()!=null){
					for (String eaaType:((ExtendedAuxiliaryAttribute) aa).getSecondaryAttributes().getAuxiliaryAttributes().keySet()){
						AuxiliaryAttribute eaa=
							((ExtendedAuxiliaryAttribute) aa).getSecondaryAttributes().getAuxiliaryAttributes().get(eaaType);
						newAAMap.put(eaaType, eaa);
					}
					((ExtendedAuxiliaryAttribute) aa).setSecondaryAttributes(null);
				}
			}
		}
		
		auxiliaryAttributes.putAll(newAAMap);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// hashCode and equals depend only on the map, not on the keying mode. A null map and an
		// empty one hash the same but are unequal, and just calling getAuxiliaryAttributes() turns
		// null into empty.
		int result = 1;
		result = prime * result
				+ ((auxiliaryAttributes == null) ? 0 : auxiliaryAttributes.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuxiliaryAttributes other = (AuxiliaryAttributes) obj;
		if (auxiliaryAttributes == null) {
			if (other.auxiliaryAttributes != null)
				return false;
		} else if (!auxiliaryAttributes.equals(other.auxiliaryAttributes))
			return false;
		return true;
	}
	
	/**
	 * Obtain the AuxiliaryAttribute with one of the supplied names.
	 * @param names Candidate names of AuxiliaryAttributes to retrieve.
	 * @return An Auxiliary Attribute if a match is found - otherwise null.
	 */
	public AuxiliaryAttribute getAuxiliaryAttribute(List<String> names){
		if(names == null || names.isEmpty() == true){
			return null;
		}
		for (String name : names){
			// The first name in list order that matches wins.
			AuxiliaryAttribute attr = this.getAuxiliaryAttribute(name);
			if(attr != null){
				return attr;
			}
		}
		return null;
	}
	
	/**
	 * Check for a timestamp within the current set of attributes.
	 * @return Will return null if no timestamp exists.
	 */
	public AuxiliaryAttribute getTimestampAttribute(){
		// Only the bare prefix name is found; a labelled timestamp such as "__TIMESTAMP__RUN1" is
		// not.
		AuxiliaryAttribute timeAttribute = 
			getAuxiliaryAttribute(AuxiliaryAttribute.DEFAULT_TIMESTAMP_ATTRIBUTE_NAME);
			return timeAttribute;
	}

	/**
	 * Check for the presence of a timestamp within the set of attributes.
	 */
	public boolean hasTimestamp(){
		if(getTimestampAttribute() != null){
			return true;
		}
		return false;

	}

	/**
	 * Creates a deep copy of theses attributes.
	 * @return This will return null if there are no associated attributes.
	 */
	public AuxiliaryAttributes deepCopy(){
		// An empty set yields null, not an empty copy.
		if(isEmpty() == true){
			return null;
		}
		AuxiliaryAttributes newAttrs = new AuxiliaryAttributes();
		for(String attrName : getAuxiliaryAttributes().keySet()){
			AuxiliaryAttribute attr = getAuxiliaryAttributes().get(attrName);
			// Only name and value are copied. Description, data type, field and subclass are lost,
			// and the copy is always keyed by name.
			AuxiliaryAttribute newAttr = new AuxiliaryAttribute(attr.getName(), attr.getValue());
			newAttrs.setAuxiliaryAttribute(newAttr);
		}	
		return newAttrs;
	}

	/**
	 * Will return the String value of any attribute value. 
	 * Will return an empty String if no attribute matching the given
	 * key exists.
	 * @param key Attribute key 
	 * @return Value of named attribute if it exists.
	 */
	public String getAttributeValue(String key){
		AuxiliaryAttribute attr = getAuxiliaryAttribute(key);
		String value = "";
		// An absent attribute gives "", but a present attribute with a null value gives null. An
		// empty result alone therefore does not mean absent.
		if(attr != null){
			value = attr.getValue();
		}
		return value;
		
	}
	
	/**
	 * We set a new attribute to the named value.
	 * If no attribute with that key exists, it will be created.
	 */
	public void setAttributeValue(String name, String value){
		this.setAuxiliaryAttribute(name,value);
	}

	public void clear(){
		// The same map instance is kept and emptied, so anyone holding it from
		// getAuxiliaryAttributes() sees it empty.
		if(auxiliaryAttributes != null){
			auxiliaryAttributes.clear();
		}
	}

}
