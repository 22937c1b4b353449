package uk.ac.draviren.squirrel.api.metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ogms.api.reference.AGSFieldsExtendedDictionary;
import ogms.api.reference.ProcessError;

import uk.ac.draviren.squirrel.api.geologicalobjectcollections.GeologicalObjectCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geometry.Polygon2D;

/**
 * Pure class for parsed external files containing a new project and all its Borehole objects.
 *
 */
public class ExternalProject implements GenericProject, ProcessError {


	/**
	 * When uid and name are both null the project counts as boreholes only; see isBoreholesOnly.
	 */
	private String uid;
	private String name;
	private String description;
	private File sourceFile;
	private List<Polygon2D> location;
	private String locationAsString;
	private CommercialClientDictionaryEntry commercialClient;
	private String engineeringCompanyName;
	private String drillingContractorName;
	private GeologicalObjectCollection<Borehole> boreholeCollection;
	private String comments;
	private Map<String,AGSFieldsExtendedDictionary> dictionaryReferences = null;
	/**
	 * Held apart from the auxiliary attributes. getMainDataAsAuxiliaryAttributes never exports
	 * these lists.
	 */
	private List<AGSMetadataRecord> AGSFileMetadata;
	private List<AGSMetadataRecord> AGSTranMetadata;
	
	/** Further attributes that have no specific field within this class*/
	private AuxiliaryAttributes attrs;
	
	public GeologicalObjectCollection<Borehole> getBoreholeCollection(){
		return boreholeCollection;
	}
	
	/**
	 * Throws NullPointerException until a collection has been created by adding, initialising or
	 * setting one.
	 */
	public List<Borehole> getBoreholes() {
		return getBoreholeCollection().getObjects();
	}
	
	/**
	 * Initialises a new collection capable of holding a Borehole dataset that was loaded with a specific loader.
	 * @param datasetType The type of Borehole dataset
	 */
	public void initialiseBoreholeCollectionAsDataset(int datasetType){
	 // Replaces any existing collection, so boreholes added earlier are dropped.
	 boreholeCollection = new BoreholeDataset();
	 ((BoreholeDataset)boreholeCollection).setType( datasetType );
	}
	/**
	 * Adds a Borehole to the members of this project.  If no collection exists to hold the borehole one is created. The caller 
	 * must supply a flag indicating whether the collection should be a regular collection that only the storage provider cares about, or 
	 * a dataset with type information 
	 * @param borehole The borehole to add.
	 * @param dataset true if the new collection where the borehole will be added needs to hold type information that 
	 * 		is accessible to the client
	 *  
	 */
	public void addBoreholeToCollection(Borehole borehole,boolean dataset){
		// The dataset flag only matters on the first add. Later calls reuse the existing
		// collection whatever its type.
		if(boreholeCollection == null){
			if(dataset){
				boreholeCollection = new BoreholeDataset();
			}else{
				// create one that the client doesn't care about
				boreholeCollection = new GeologicalObjectCollection<Borehole>();
			}
		}
		boreholeCollection.add(borehole)  ;
	}
	
	
	/**
	 * @param boreholeCollection the boreholeCollection to set
	 */
	public void setBoreholeCollection(GeologicalObjectCollection<Borehole> boreholeCollection) {
		this.boreholeCollection = boreholeCollection;
	}
	
	
	
	/**
	 * name is not set here. A project built this way with a null uid still counts as boreholes
	 * only.
	 */
	public ExternalProject(String uid, String description,
			String engineeringCompany,List<Polygon2D> location, CommercialClientDictionaryEntry commercialClient, 
			String drillingContractor) {
		super();
		this.uid = uid;
		this.description = description;
		this.location = location;
		this.commercialClient = commercialClient;
		this.drillingContractorName = drillingContractor;
		this.engineeringCompanyName = engineeringCompany;
	}

	public ExternalProject() {
	}

	/**
	 * Creates a project with this only message.  This is to support process errors.
	 * @param processErrorMessage The error message
	 */
	public ExternalProject(String processErrorMessage) {
		// Only comments is set, so uid and name stay null and isBoreholesOnly returns true.
		this.comments = processErrorMessage;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Polygon2D> getLocation() {
		return location;
	}

	public void setLocation(List<Polygon2D> location) {
		this.location = location;
	}

	public CommercialClientDictionaryEntry getCommercialClient() {
		return commercialClient;
	}

	public void setCommercialClient(
			CommercialClientDictionaryEntry commercialClient) {
		this.commercialClient = commercialClient;
	}

	public String getDrillingContractorName() {
		return drillingContractorName;
	}

	public void setDrillingContractorName(String drillingContractor) {
		this.drillingContractorName = drillingContractor;
	}

	public String getEngineeringCompanyName() {
		return engineeringCompanyName;
	}

	public void setEngineeringCompanyName(String engineeringCompanyName) {
		this.engineeringCompanyName = engineeringCompanyName;
	}

	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getLocationAsString() {
		return locationAsString;
	}

	public void setLocationAsString(String locationAsString) {
		this.locationAsString = locationAsString;
	}

	/**
	 * @return the dictionaryReferences
	 */
	public Map<String, AGSFieldsExtendedDictionary> getDictionaryReferences() {
		return dictionaryReferences;
	}

	/**
	 * @param dictionaryReferences the dictionaryReferences to set
	 */
	public void setDictionaryReferences(
			Map<String, AGSFieldsExtendedDictionary> dictionaryReferences) {
		this.dictionaryReferences = dictionaryReferences;
	}
	
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		
		// engineeringCompanyName, drillingContractorName, comments and the metadata lists print
		// "N/A" when null. uid, name, description and location print "null".
		sb.append( "ExternalProject [" ).append( "uid=" ).append( uid  )
		.append( ", name=" ).append( name )
		.append( ", description=" ).append( description )

		.append( ", location=" ).append( location )
		.append( ", locationAsString=" ).append( locationAsString )
		.append( ", " ).append( "commercialClient=" ).append( (commercialClient == null ? "N?A" :commercialClient) )
		.append( ", engineeringCompanyName=" ).append( (this.engineeringCompanyName == null ? "N/A" : this.engineeringCompanyName) )
		.append( ", " ).append( "drillingContractorName=" ).append( (this.drillingContractorName == null ? "N/A" : this.drillingContractorName) )
		.append( ", comments=" ).append( (this.comments == null ? "N/A" : this.comments) )
		.append( ", FileMetadataAttributes=" ).append( (this.AGSFileMetadata == null ? "N/A" : this.AGSFileMetadata.toString()) )
		.append( ", TranMetadataAttributes=" ).append( (this.AGSTranMetadata == null ? "N/A" : this.AGSTranMetadata.toString()) )
		
		.append( "\n\n" );
		
		sb
		.append( "Boreholes:\n" );
			// A missing collection prints "None"; an empty one prints nothing after the header.
			// Each borehole gives its identifier line, then its summary.
			if(this.boreholeCollection != null){
				for(Borehole bh : boreholeCollection.getObjects()){
					sb.append( "Borehole: " ).append( bh.getIdentifier()).append( "\n");
					sb.append(bh.getSummary()).append("\n");
				}
			}else{
				sb.append("None\n");
			}
		
		return sb.toString();
	}

	/**
	 * @return the source file
	 */
	public File getSourceFile() {
		return sourceFile;
	}

	/**
	 * @param rawFile the source file to set
	 */
	public void setSourceFile(File rawFile) {
		this.sourceFile = rawFile;
	}

	public boolean isBoreholesOnly(){
		// Setting either uid or name makes this a full project.
		if(this.uid == null && this.name == null) return true;
		return false;
	}
	
	/**
	 * Returns the {@link ProcessError} error message of this object only, not the error message of any contained or associated objects.
	 * @return The error message
	 */
	@Override
	public String getProcessErrorMessage(){
		// Shares the comments field, so setting an error message overwrites any comments and
		// PROJ_MEMO.
		return comments;
	}
	
	/**
	 * Sets the {@link ProcessError} interface method error message for this object only. Does not 
	 * update the error message for any contained or associated objects
	 * @param message
	 */
	@Override
	public void setProcessErrorMessage(String message){
		// Overwrites comments; the message then appears as PROJ_MEMO in
		// getMainDataAsAuxiliaryAttributes.
		this.comments = message;
	}
	
	/**
	 * Collects all the non-null properties of this object and curates them into a specific {@link AuxiliaryAttributes}.
	 *  All the properties will be represented as {@link AuxiliaryAttribute} objects within the returned {@link AuxiliaryAttributes} object.  
	 *  The {@link AGSMetadataRecord} metadata held in the variables AGSFileMetadata and AGSTranMetadata
	 *  are not returned by this method
	 * @return The {@link AuxiliaryAttributes} object that contains the properties of this instance.
	 */
	public AuxiliaryAttributes getMainDataAsAuxiliaryAttributes(){
		
		// The {@link AuxiliaryAttribute} object that will collect and return the data for this method call.
		// If it has been set previously then there is no need to set it again.
		if(attrs == null){
			// The same attrs instance is kept and returned. Results build up across calls and
			// include anything put in by addAttribute.
			attrs = new AuxiliaryAttributes();
		}
		
		
		AuxiliaryAttributes aas = attrs;
		AuxiliaryAttribute aa = null;
		// The project ID is only added if it has not been added before
		if(this.uid != null && !aas.getAuxiliaryAttributes().containsKey("PROJ_ID")){
			aa = new AuxiliaryAttribute("PROJ_ID",uid);
			aas.setAuxiliaryAttribute( aa );
		}
		
		// A field that has since become null is skipped, so its earlier entry stays in attrs.
		if(this.name != null){
			aa = new AuxiliaryAttribute("PROJ_NAME",name);
			aas.setAuxiliaryAttribute( aa );
		}
		if(this.description != null){
			aa = new AuxiliaryAttribute("PROJ_DESC",this.description);
			aas.setAuxiliaryAttribute( aa );
		}
		if(this.sourceFile != null){
			// Stores the path as the File holds it, not an absolute path.
			aa = new AuxiliaryAttribute("PROJ_FILE",this.sourceFile.getPath());
			aas.setAuxiliaryAttribute( aa );
		}
		if(this.locationAsString != null){
			aa = new AuxiliaryAttribute("PROJ_LOC",this.locationAsString);
			aas.setAuxiliaryAttribute( aa );
		}
		// Exports the entry's value; the client location is not exported.
		if(this.commercialClient != null && commercialClient.getValue() != null){
			aa = new AuxiliaryAttribute("PROJ_CLNT",commercialClient.getValue());
			aas.setAuxiliaryAttribute( aa );
		}
		if(this.drillingContractorName != null){
			aa = new AuxiliaryAttribute("PROJ_CONT",this.drillingContractorName);
			aas.setAuxiliaryAttribute( aa );
		}
		if(this.comments != null){
			aa = new AuxiliaryAttribute("PROJ_MEMO",this.comments);
			aas.setAuxiliaryAttribute( aa );
		}
		if(this.engineeringCompanyName != null){
			aa = new AuxiliaryAttribute("PROJ_ENG",this.engineeringCompanyName);
			aas.setAuxiliaryAttribute( aa );
		}

		return aas;
	}
	
	/**
	 * Returns the collection of {@link AuxiliaryAttribute}s representing the data of this object.
	 * This has the same meaning as getMainDataAsAuxiliaryAttributes()
	 * @return This method will always return a collection of attributes
	 */
	public AuxiliaryAttributes getOtherAttributes(){
		// Returns the shared attrs object, so changes made to it by the caller persist into later
		// calls.
		return getMainDataAsAuxiliaryAttributes(); 
	}

	public List<AGSMetadataRecord> getAGSFileMetadata() {
		return AGSFileMetadata;
	}

	public void setAGSFileMetadata(List<AGSMetadataRecord> metadata_FILE) {
		AGSFileMetadata = metadata_FILE;
	}

	public List<AGSMetadataRecord> getAGSTranMetadata() {
		return AGSTranMetadata;
	}

	public void setAGSTranMetadata(List<AGSMetadataRecord> metadata_TRAN) {
		AGSTranMetadata = metadata_TRAN;
	}
	
	public void addTranMetadataRecord(AGSMetadataRecord r){
		// Null records are ignored. The list is created on the first non-null add.
		if(r == null) return;
		
		if(AGSTranMetadata == null) AGSTranMetadata = new ArrayList<AGSMetadataRecord>();
		AGSTranMetadata.add(r);
		
	}
	
	/**
	 * Sets an attribute directly onto the AuxiliaryAttributes collection for this object
	 * @param a
	 */
	public void addAttribute(AuxiliaryAttribute a){
		if(attrs == null) attrs = new AuxiliaryAttributes();
		
		// Replaces any entry with the same name. Adding PROJ_ID here stops
		// getMainDataAsAuxiliaryAttributes from writing uid. A null attribute throws
		// NullPointerException.
		attrs.getAuxiliaryAttributes().put(a.getName(), a);
	}
}
