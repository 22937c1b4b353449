package uk.ac.draviren.squirrel.api.metadata;

import java.util.HashMap;
import java.util.Map;

import uk.ac.draviren.squirrel.api.io.Writable;

/**
 * A named, typed grouping of {@link CompositeFeature} objects with flexible attribution.
 */
public class  Feature implements Named, FlexibleAttribution, Writable, MetadataIdentifier {

	/** This is the metadata ID, NOT TO BE USED AS PROJECT UID*/
	private String mid = null;
	/**
	 * Name and type live in the auxiliary attributes under these keys, next to any other
	 * attributes.
	 */
	private static final String NAME_STR = "NAME";
	private static final String TYPE_STR = "TYPE";
	private AuxiliaryAttributes auxiliaryAttributes = new AuxiliaryAttributes();

	/** The objects that contribute to this Feature. The key is the feature identifier*/
	private Map<String,CompositeFeature> featureObjects = new HashMap<String,CompositeFeature>();
	
	public void addFeatureObject(CompositeFeature cf){
		// An ID is generated first if missing. An object whose ID is already present replaces the
		// earlier one.
		if(!cf.hasFeatureID())cf.generateFeatureID();
		this.featureObjects.put(cf.getFeatureID(), cf);
	}
	
	/**
	 * Membership is by feature ID only, so another object with the same ID counts as contained.
	 * Anything that is not a CompositeFeature gives false.
	 */
	public boolean containsFeatureObject(Object cf){
		if(this.hasFeatureObjects() && cf instanceof CompositeFeature){
			CompositeFeature feat = (CompositeFeature)cf;
			return this.getFeatureObjects().containsKey( feat.getFeatureID() );
		}
		return false;
	}
	
	public void removeFeatureObject(CompositeFeature cf){
	
		if(this.hasFeatureObjects()) getFeatureObjects().remove( cf.getFeatureID() );
	}
	
	/**
	 * Adds an entry to the feature objects map keyed by the given feature ID, with no object mapped to it
	 * @param fid
	 */
	public void addFeatureObjectByID(String fid){
		
		// getObjectByKey returns null for this key, just as for an absent key, yet the ID counts
		// in getFeatureCount.
		featureObjects.put(fid, null);
	}
	
	public boolean hasFeatureObjects(){
		if(this.featureObjects != null && featureObjects.size() > 0){
			return true;
		}
		return false;
	}
	
	public Map<String,CompositeFeature> getFeatureObjects(){
		return featureObjects;
	}

	public String getName() {
		return getAttr(NAME_STR);
	}

	public void setName(String name) {
		setAttr( NAME_STR, name );

	}
	
	public String getType() {
		return getAttr(TYPE_STR);
	}
	
	public void setType(String val){
		setAttr( TYPE_STR, val );
	}
	
	private String getAttr(String key){
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute( key );
		if(aa != null) return aa.getValue();
		
		return null;
	}
	
	private void setAttr(String key,String val){
		getAuxiliaryAttributes().setAuxiliaryAttribute( key, val );
	}

	public AuxiliaryAttributes getAuxiliaryAttributes() {
		
		// Recreated if null, so callers never receive null.
		if(auxiliaryAttributes == null) auxiliaryAttributes = new AuxiliaryAttributes();
		return auxiliaryAttributes;
	}
	
	/**
	 * This is the metadata ID.  <b>NOT</b> TO BE USED AS PROJECT ID.
	 * @return The metadata ID, not the Project ID
	 */
	public String getMetadataID() {		
		return mid;
	}

	public void setMetadataID(String id) {
		this.mid = id;
	}

	public boolean hasMetadataID() {
		if(mid != null){
			return true;
		}
		return false;
	}

	/**
	 * Generates a new ID relating to this object 
	 */
	public String generateMetadataID(){
		
		// Overwrites any metadata ID already set.
		setMetadataID( IDGenerator.generateUID( "FEATURE" ) );
		return getMetadataID();
	}
	
	/**
	 * Returns a {@link CompositeFeature} object by looking up the argument key
	 * @param key The lookup key. 
	 * @return The associated object, or null if nothing is mapped to that key
	 */
	public CompositeFeature getObjectByKey(String key) {
		return featureObjects.get(key);
	}

	/**
	 * Returns the number of Objects contained in this Feature.
	 * @return The number of Objects contained in this Feature.  Will be 0 if there are no Objects attributed to 
	 * this Feature
	 */
	public int getFeatureCount() {
		// Entries added by ID alone, with no object, are counted too.
		if(!hasFeatureObjects()) return 0;

		return featureObjects.size();
	}
}
