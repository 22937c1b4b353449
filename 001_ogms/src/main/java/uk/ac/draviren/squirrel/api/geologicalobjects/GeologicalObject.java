package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.metadata.ObjectVersion;
import uk.ac.draviren.squirrel.api.metadata.ObjectVersionHistory;
import uk.ac.draviren.squirrel.api.metadata.Trackable;

/**
 * The root object for all geological entities in Squirrel. The role of this class is to provide a standard access to basic objects properties. 
 * The class is made abstract to prevent GeologicalObject from being instantiated directly but require geologically 
 * relevant sub classes, like classes for 
 *   <ul>
 *   <li> matter i.e. rock or soil</li>
 *   <li> features i.e. faults, intrusions and unconformities</li>
 *   <li> manipulating objects, including virtual objects like cross sections and graticules.</li> 
 *   <li> objects for managing the non-descriptive metadata for a geological object via the GeoObjectIdentity class</li>
 * </ul>
 * Where, some of the above are of no practical use without serialisation array classes, for supporting 
 * their in-memory representations. (Arrays for support collections of the basic element, i.e. faults, 
 * unconformities via arrays of the implementing classes).  
 * As with all naming policies, there is a balance that needs to be struck between the rules and conventions that make 
 * being precise in communication easy, and the rigour of enforcing these rules. The naming conventions for getters, setter 
 * and factory methods in Squirrel set a balance that makes code verbose, but self-documenting and explicit. 
 * 
 *
 */
public abstract class GeologicalObject implements Trackable, Named, Writable, FlexibleAttribution, MetadataIdentifier, CompositeFeature {

	/** 
	 * The metadata ID.
	 */
    private String mid = null;
	/** 
	 * The feature ID.
	 */
	private String fid = null;
	/**
	 * The geological object identifier. The GeoObjectIdentifier is 
	 * an entity that provides an interface for basic naming, unique 
	 * identification and versioning. This information, called meta-data
	 * is NOT geology, but is used to make the use of Objects, having 
	 * a geological interpretation, practical.     
	 */
	private GeoObjectIdentifier goi = new GeoObjectIdentifier();
	
    /**
     * Keep track of all the versions of a geological object. 
     */
    private ObjectVersionHistory datastoreVersionHistory = new ObjectVersionHistory();
    
    /*
     * Some general attributes to associate with a geological object
     */
    private AuxiliaryAttributes auxiliaryAttributes;
	
	/**
	 * Objects like layers and unconformities are important.  Some geological 
	 * key words, like 'Devonian' are also important.  Some, like 'Carboniferous 
	 * Limestone' are both important, but use common name structure.  These types 
	 * of names are referred to as Mnemonics by the geological community.  This 
	 * attribute is used to capture this mnemonic properties.\
	 * @return A textual representation of the attribute.
	 */
	@Override
	public String getName()
	{
		// The name is held in the GeoObjectIdentifier, not in this class, so replacing the
		// identifier also replaces the name. A null name comes back as the text "NULL", so callers
		// cannot use getName() to tell whether a name was set.
		String name = getGeoObjectIdentifier().getName();
		
		// fix any legacy issues with the string
		if (name == null)
			return "NULL";
		
		return name;
	}
	
	/**
	 * Objects like layers and unconformities are important. Some geological keywords, 
	 * like 'Devonian' are also important. Some, like 'Carboniferous Limestone' are both 
	 * important, but use common name structure. These types of names are referred to as 
	 * Mnemonics by the geological community. This attribute is used to capture this mnemonic 
	 * properties. Set the Name of the object. 
	 * @param name A textual representation of the attribute.
	 */
	@Override
	public void setName(String name)
	{
		getGeoObjectIdentifier().setName(name);
	}
	
	/**
	 * The geological object identifier. The GeoObjectIdentifier is 
	 * an entity that provides an interface for basic naming, unique 
	 * identification and versioning. This information, called meta-data
	 * is NOT geology, but is used to make the use of Objects, having 
	 * a geological interpretation, practical.
	 * @return GeoObjectIdentifier
	 */
	@Override
	public GeoObjectIdentifier getGeoObjectIdentifier() {
		return goi;
	}
	
	/**
	 * Generate a text rendering of the geological object.
	 */
	@Override
	public String toString() {
		// The version history can be null after setDatastoreVersionHistory(null), hence the check;
		// goi is used without one.
		return "GeologicalObject [goi=\n" + goi.toString() + "\n, datastoreVersionHistory=\n" + (datastoreVersionHistory==null?"null":datastoreVersionHistory.toString()) + "\n]";
	}

	/**
	 * Generate a textual rendering of the geological object, but 
	 * in a 'message build-friendly' format.  
	 * @return Message text including object type and simple mnemonic 
	 */
	public String toMessageString() {
		// Prefixes the runtime class name, e.g. "FileBasedFaultRepresentation: " followed by the
		// identifier's message text.
		return getClass().getSimpleName().toString()  + ": " + goi.toMessageString();
	}
	
	/**
	 * Get the Version History for this geological object. Querying 
	 * this can be used to build lineage models, and version browsing 
	 * APIs. 
	 * 
	 * @return ObjectVersionHistory
	 */
	@Override
	public ObjectVersionHistory getDatastoreVersionHistory() {
		return datastoreVersionHistory;
	}
	
	/**
	 * Checks if the current object version (that is the version this object
	 * represents), is in the version history and returns the position in the
	 * list of GeoObjectVersions.
	 * 
	 * @return the relative position of the current version in the version history, 
	 * where a value of 1 means that this is the latest version of the object. If the 
	 * version represented doesn't exist in the version history, the size of the 
	 * history is returned. 
	 */
	public int getVersionPositionInHistory() {
		// 1-based count up to and including the first match. Example: a history of 3 with a match
		// at the second entry gives 2; no match gives 3; an empty history gives 0.
		int posn = 0;
		// Requires a non-null version history.
		for (ObjectVersion objVers: this.getDatastoreVersionHistory().getVersionHistory()) {
			posn++;
			// Matches the whole ObjectVersion by equals(), not just the number as in the overload
			// below.
			if (objVers.equals(this.goi.getVersion())) {
				break;
			}
		}
		return posn;
	}
	
	/**
	 * Checks if the version number provided exists in the version history and
	 * returns the position in the list of GeoObjectVersions.
	 * 
	 * @return the relative position of the version in the version history, 
	 * where a value of 1 means that this is the latest version of the object. If the 
	 * version number doesn't exist in the version history, the size of the 
	 * history is returned. 
	 */
	public int getVersionPositionInHistory(long versionNo) {
		int posn = 0;
		for (ObjectVersion objVers: this.getDatastoreVersionHistory().getVersionHistory()) {
			posn++;
			// Matches on the version number alone.
			if (objVers.getNumber()==versionNo) {
				break;
			}
		}
		return posn;	
	}
	
	
	
	/**
	 * Checks whether the current version of the geological object is the latest
	 * available version. 
	 * 
	 * @return true if this is the latest version of the object
	 */
	public boolean isLatestVersionOfObject() {

		// A position of 1 means the first entry in the history matched.
		if (this.getVersionPositionInHistory()==1)
			return true;
		else
			return false;
	}

	/**
	 * Set the Version History for this object. This 
	 * method is used internally by the persistence 
	 * mechanisms.
	 * 
	 * @param datastoreVersionHistory ObjectVersionHistory to be set
	 */
	public void setDatastoreVersionHistory(ObjectVersionHistory datastoreVersionHistory) {
		// Keeps the identifier's version in step with the history. A null or empty history clears
		// it; otherwise the first entry flagged as current is copied. If no entry is flagged, the
		// existing version is left unchanged.
		this.datastoreVersionHistory = datastoreVersionHistory;
		// Let us also explicitly set the version info in the GeoObjectIdentifier
		if (this.datastoreVersionHistory==null || this.datastoreVersionHistory.getVersionHistory().isEmpty()) {
			this.goi.setVersion(null);
		}
		else {
			for (ObjectVersion theVersion: this.datastoreVersionHistory.getVersionHistory()) {
				if (theVersion.isCurrentObjectVersion()) {
					this.goi.setVersion(theVersion);
					break;
				}
			}		
		}
	}

	/**
	 * Method to set the geological object identifier. A separate information
	 * holder for holding properties that are meta-data, not geology, but are 
	 * used to make the use of Objects, having a geological interpretation, 
	 * practical.
	 * <p>
	 * This method is used internally by the persistence mechanisms.
	 *
	 * @param goi of the GeologicalObject   
	 */
	public void setGeoObjectIdentifier(GeoObjectIdentifier goi) {
		// Replaces the whole identifier, including the name and version that getName() and the
		// version checks read.
		this.goi = goi;
	}

	/**
	 * Returns an AuxiliaryAttributes object. 
	 * @return AuxiliaryAttributes 
	 */
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Created lazily, so this getter never returns null.
		if (this.auxiliaryAttributes==null)
			this.auxiliaryAttributes = new AuxiliaryAttributes();
		return this.auxiliaryAttributes;
	}
		
	@Override
	public String getMetadataID()
	{
		return mid;
	}
	@Override
	public void setMetadataID(String mid)
	{
		this.mid = mid;
	}

	/**
	 * Simple check if the Metadata ID (MID) has been set.
	 * @return Boolean true if the MID has been set
	 */
	@Override
	public boolean hasMetadataID()
	{
		if (mid!=null)
			return true;
		else
			return false;
	}

	/**
	 * Will generate the Metadata Identifier.
	 * @return The metadata identifier.
	 */
	@Override
	public String generateMetadataID()
	{
		// Each call replaces any existing metadata ID with a newly generated one.
		String uid = IDGenerator.generateUID("METADATA");
		this.setMetadataID(uid);
		return this.getMetadataID();
	}
	
	/**
	 * This method returns the Feature ID of an object. 
	 * @return the Feature ID
	 */
	@Override
	public String getFeatureID()
	{
		return fid;
	}
	
	/**
	 * This method sets the Feature ID of an object. 
	 * @param uid the Feature ID
	 */
	@Override
	public void setFeatureID(String uid)
	{
		this.fid = uid;
	}

	/**
	 * Simple check if the Feature ID (FID) has been set.
	 * @return boolean true if the FID has been set
	 */
	@Override
	public boolean hasFeatureID()
	{
		if (fid!=null)
			return true;
		else
			return false;	
	}
	
	/**
	 * This method generates a Feature ID for a geological 
	 * object.    
	 * @return the Feature ID 
	 */
	@Override
	public String generateFeatureID()
	{
		// Each call replaces any existing feature ID with a newly generated one.
		String uid = IDGenerator.generateUID("FEATURE");
		this.setFeatureID(uid);
		return this.getFeatureID();
	}
	
	/**
	 * Gets the Object type handle of the geological object. 
	 * This not the same as 'blind' getClass(), this can 
	 * be provided in different ways to give better readability 
	 * to text representations of the geological objects.  
	 * @return String the object type handle for a geological object
	 */	
	public String getObjectTypeHandle() {
		// Fixed text, not derived from the runtime class as toMessageString() is.
		return "GeologicalObject";
	}
}
