package uk.ac.draviren.squirrel.api.io.ags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ogms.api.reference.AGSFieldsExtendedDictionary;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.util.NameValuePair;

import uk.ac.draviren.squirrel.api.geologicalobjectcollections.GeologicalObjectCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.CoreSampleIntervalTests;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeGeotechnicalMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AGSMetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.CommercialClientDictionaryEntry;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

/**
 * Reads AGS 3 and AGS 4 format files and builds an ExternalProject holding the boreholes,
 * metadata and dictionaries found in the file.
 */
public class AGSFileLoader {

	/**
	 * Recorded as the source of the project's borehole collection.
	 */
	private static final String THISAPPNAME="AGS File Loader";
	/**
	 * Indexes line up with the LINEDESCRIPTOR ordinals GROUP, HEADING and UNIT, and are tested in
	 * this order. "**" must come before "*", because a group line such as **HOLE also starts with
	 * "*" and would otherwise be read as a heading line.
	 */
	private static final String[] AGS3LineIndicators={"**","*","<UNITS>"};
	private static final String AGS3ContinuationLineIndicator="<CONT>";
	/**
	 * A field name ending with this suffix is treated as an identifier column throughout the
	 * loader.
	 */
	public static final String idSuffix = "_ID";
	public static final String refSuffix = "_REF";
	
	//** constants for AGS 4 format
	private static final String groupLineIndicatorFor4=
							new StringBuilder("\"").append(LINEDESCRIPTOR.values()[0]).append("\"").toString();
	
	//** constants for AGS 3 format
	private static final String groupLineIndicatorFor3="\"**";
	private static final List<Character> indicatorCharacterListFor3=Arrays.asList(new Character[]{'*','?'});
	
	/**
	 * Shared by every load in the process and never cleared here, so dictionaries from an earlier
	 * file stay visible to later loads. A standard dictionary group replaces an entry of the same
	 * name, while abbreviation headings append to it. Each project is handed this map itself.
	 */
	private static Map<String, AGSFieldsExtendedDictionary> dictionaries=new HashMap<String, AGSFieldsExtendedDictionary>(); 
	
	//*  returns just the ags groups in a file
	public static AGSGroupSetWithError getUniqueAGSGroups(String filePath){
		
		// Returns the groups after the DICT additions have been applied and the DICT group
		// removed, collapsed by AGSGroup equality. File-not-found or an unreadable first line set
		// errorMessage and leave the group set unset.
		BufferedReader reader=null;
		AGSGroupReceiver agsGroupsReceiver;
		AGSGroupSetWithError returnGroupSet=new AGSGroupSetWithError();
		
		try {		//try to set up a reference to the source AGS file
			reader=createFileRef(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			returnGroupSet.errorMessage=new StringBuilder(">>>> Source File Not Found: ").append(filePath.toString()).toString();
			return returnGroupSet;
		}
		
		String dataLine;
		try {	//try to load the first line of the file
			dataLine=reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			returnGroupSet.errorMessage=new StringBuilder("(").append(e.getMessage()).append(")")
						.append("\n>>>> Exception reading file: ").append(filePath).toString();
			return returnGroupSet;
		}
		
		//** call the private static, sister method to parse the file and extract AGS meta-data
		File fileReference=new File(filePath);
		
		agsGroupsReceiver=findAGSGroups(fileReference, dataLine, reader);
	
		if(agsGroupsReceiver.agsGroups==null){
			returnGroupSet.errorMessage=new StringBuilder(">>>> Text Formatting error encountered. Invalid AGS File Format?\n")
						.append(filePath).toString();
			return returnGroupSet;
		}
		returnGroupSet.setAgsGroupSet(new HashSet<AGSGroup>(agsGroupsReceiver.agsGroups));
		return returnGroupSet;
		
	}
	
	/**
	 * Loads the file into an ExternalProject. AGSGroupColumnDic receives the user-defined column
	 * descriptions and supplies attribute descriptions, so it must not be null. A null groupFilter
	 * keeps every group. File-not-found, read and format errors come back as an ExternalProject
	 * built with the message.
	 */
	public static ExternalProject loadBoreholesFromAGSFile(String filePath, Dictionary AGSGroupColumnDic, Set<AGSGroup> groupFilter){
		
		BufferedReader reader=null;
		ExternalProject AGSproject=null;
		AGSGroupReceiver agsGroupsReceiver;
		
		try {		//try to set up a reference to the source AGS file
			reader=createFileRef(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AGSproject=new ExternalProject(new StringBuilder(">>>> Source File Not Found: ").append(filePath).toString());
			return(AGSproject);
		}
		
		String dataLine;
		try {	//try to load the first line of the file
			dataLine=reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			AGSproject=new ExternalProject(new StringBuilder("(").append(e.getMessage()).append(")")
						.append("\n>>>> Exception reading file: ").append(filePath).toString());
			return(AGSproject);
		}
		
		//** call the private static method to parse the file and extract AGS meta-data
		File fileReference=new File(filePath);
		
		agsGroupsReceiver=findAGSGroups(fileReference, dataLine, reader);
		
		AGSproject=agsGroupsReceiver.project;
		// project is set only when parsing failed, and that error project is then returned as it
		// is.
		if(agsGroupsReceiver.project==null){
		
			List<AGSGroup> rawDataAsGroups=agsGroupsReceiver.agsGroups;
			
			// The filter runs after the DICT additions but before the CODE group is read. A filter
			// that leaves out CODE therefore also drops the user-defined column descriptions.
			if(groupFilter!=null){		//remove groups from the incoming data that are not wanted
				rawDataAsGroups=AGSUtilities.removeUnwantedGroups(rawDataAsGroups, groupFilter);
			}
		
			//*** gather up user defined columns (i.e those starting "??") and add to the Dictionary referenced by the passed in parameter
			
			AGSGroupColumnDic=setUpUserDefinedColumns(rawDataAsGroups, AGSGroupColumnDic);
			
			//*** set up cross references in all fields in all groups, to their attribute equivalents
			with_attrib_cross_references:for(AGSGroup group:rawDataAsGroups){
				group.setUpAttributeFieldCrossRefs();
			}
			
			//** initially,the data in the raw data structure is extracted into individual groups (mapped to the AGS*.AGS file in a one-to-many relationship) 
			//** in one list, stored at individual level by group
			List<AGSGroupHierarchy> groupDataHierarchy=null, boreholeDataHierarchy=null;
			
			if(!rawDataAsGroups.isEmpty()){
				//This returns the data as an ordered list, in order of precedence.  In this instance we store an ordered List of an ordered List at the head level and its subordinates groups as a List of Lists:
				//The head level Is defined in Squirrel conventions to be the first Group encountered (bearing an implicit one-to-one relationship to the Project entity), 
				// and  the subordinate group list below the head is defined as those having dependent foreign key(s) on the primary keys of the head group.
				//If a file has more than one head group (i.e the file conventions have been violated), it will be filtered down to a single head group to maintain the implicit one to one relationship.
				//It follows that the subordinate group list is a list of Groups These are held as a List of Lists, such that the first member list has
				//a one to one relationship with the head group, and the second List (in the List of Lists) has a one to one relationship with the second group, and so on.
				groupDataHierarchy=AGSUtilities.sortRawGroupsIntoHierarchy(rawDataAsGroups);
			
				if(!groupDataHierarchy.isEmpty()){
	
					//*** construct ProjectCollection and set 'head' dataset
					// we will choose a project group as the head, if there is one
					if(groupDataHierarchy.get(0).headGroup.name!=null 
						&& groupDataHierarchy.get(0).headGroup.name.toString().equals(AGSGroup.RELEVANTGROUP.values()[0].toString())) {
						
						// if head group is the project group, then this will become the top level project.  This will typically form the Dataset at the head of a Collection, as the user sees it.
						AGSproject=createProject(groupDataHierarchy.get(0).headGroup);
						// With a project head group, only its child hierarchies are scanned for
						// boreholes. Otherwise every top-level hierarchy is scanned, and the
						// project gets no project-group details.
						boreholeDataHierarchy=groupDataHierarchy.get(0).childGroups; 
					}
					else {
						AGSproject=new ExternalProject();
						boreholeDataHierarchy=groupDataHierarchy; 
					}
		
					//*** set up the metadata tree structure, here
	
					List<List<AGSMetadataRecord>> metadataGroupsList=setUpMetadataGroups(rawDataAsGroups, AGSproject);
		
	
					// The first list's first record decides which list is FILE and which is TRAN,
					// so the order follows the order in which the metadata groups appear in the
					// file.
					if(!metadataGroupsList.isEmpty()){
						List<AGSMetadataRecord> metadata1=metadataGroupsList.get(0);
						List<AGSMetadataRecord> metadata2=null;
						if(metadata1.get(0).getMetadatagroup().equals(AGSGroup.METADATAGROUP.FILE)){
							AGSproject.setAGSFileMetadata(metadata1);
							if(metadataGroupsList.size()>1){
								metadata2=metadataGroupsList.get(1);
								AGSproject.setAGSTranMetadata(metadata2);
							}
						}
						else{
							AGSproject.setAGSTranMetadata(metadata1);
							if(metadataGroupsList.size()>1){
								metadata2=metadataGroupsList.get(1);
								AGSproject.setAGSFileMetadata(metadata2);
							}
						}
					}
	
						
					// Must run before constructBoreholes, because setUpValue decodes PA, X and PU
					// values through the dictionaries registered here. Dictionary groups are
					// removed from the raw list, which does not affect the boreholes since
					// boreholeDataHierarchy was already built.
					setUpDictionaries(rawDataAsGroups, AGSproject);
						
					constructBoreholes(boreholeDataHierarchy, AGSproject, AGSGroupColumnDic);
					AGSproject.setSourceFile(fileReference);
					AGSproject.setDictionaryReferences(dictionaries);
					rawDataAsGroups=null;
					groupDataHierarchy=null;
				}
			}
		}
			
		try {
			// After a successful parse, findAGSGroups has already closed the reader, and a second
			// close has no effect on a BufferedReader.
			closeFileRef(reader);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Never returns null. A file with no groups, or a hierarchy that comes back empty, yields
		// an empty ExternalProject.
		if(AGSproject==null) AGSproject=new ExternalProject();
		return AGSproject;
		
	}
	
	public static ExternalProject loadBoreholesFromAGSFile(String filePath, Dictionary AGSGroupColumnDic){
		return(loadBoreholesFromAGSFile(filePath, AGSGroupColumnDic, null));
	}

	private static AGSGroupReceiver findAGSGroups(File fileReference, String dataLine, BufferedReader reader) {
		//*** assuming we have successfully read the first data line.
		
		List<AGSGroup> rawDataAsGroups=null;
		AGSGroupReceiver returnGroups=new AGSGroupReceiver();
		
		try {
			// The format is chosen from the first line alone. A line starting with the quoted
			// GROUP descriptor means AGS 4, and anything else is parsed as AGS 3.
			if(dataLine.startsWith(groupLineIndicatorFor4)){
				rawDataAsGroups=loadIntoStructureFor4(reader, dataLine);
			}
			else {
				rawDataAsGroups=loadIntoStructureFor3(reader, dataLine);
			}
		}catch(Exception e){		//File structure is not AGS-compliant
			e.printStackTrace();
			ExternalProject AGSproject=new ExternalProject(new StringBuilder("(").append(e.getMessage())
					.append(")\n>>>> Text Formatting error encountered. Invalid AGS File Format?\n")
					.append(fileReference.getName()).toString()  );	//return the empty Dataset with the error message set.
			
			returnGroups.project=AGSproject;
			return returnGroups;
		}
		
		//*** gather up user defined groups (i.e those starting "?") and implement. Add implied field(s) to receiving group.
		setUpUserDefinedAdditions(rawDataAsGroups);
		returnGroups.agsGroups=rawDataAsGroups;
		try {
			closeFileRef(reader);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return returnGroups;
		
	}

	/**
	 * In the CODE group, column 0 is taken as the name and column 1 as the description of each
	 * user-defined column. Only the first CODE group is used, and the passed dictionary is filled
	 * in place and returned. The group is then removed, and because this runs before
	 * setUpDictionaries, CODE never becomes a dictionary.
	 */
	private static Dictionary setUpUserDefinedColumns(List<AGSGroup> rawDataAsGroups, Dictionary AGSColumnsDic) {

		//The following illustrates the variables in a UD Code line: *NB within CODE grp, look for PA datatype where groupname is like '?' followed by column name.
		//Name L/F CODE_ABBR Code returned in data NAME UD ILTYP CODE_DESC
		//UNITS Varchar null null STRG 1 CODE_DESC Description of the code generated in Student Data Entry.
		//UNITS Varchar null null STRG 1 CODE_HDNG Heading of the column to which this code description refers.
		//UNITS Varchar null null HX 1 CODE_STAT Status of the code at the time it was generated.
		//in POSNs 1,2,3 above
		AGSGroup userDefinedColumnDefinitionsGroup=null;
		walk_groups:for(AGSGroup agsGroup:rawDataAsGroups){
			if(agsGroup.name!=null && agsGroup.name.equals(EAGSGROUP.CODE)){
				userDefinedColumnDefinitionsGroup=agsGroup;
				break walk_groups;
			}
		}
		
		if(userDefinedColumnDefinitionsGroup!=null){
			String colName, colDescription;
			//task is to walk data, and extract pair-wise column name/description entries
			for(List<GroupDataColumnEntry> dataRow:userDefinedColumnDefinitionsGroup.theDataRows){
				colName=dataRow.get(0).theValue;
				colDescription=dataRow.get(1).theValue;
				AGSColumnsDic.addEntry(new DictionaryEntry(colName, colDescription));
			}
			rawDataAsGroups.remove(userDefinedColumnDefinitionsGroup);
			return AGSColumnsDic;
		}
		return AGSColumnsDic;
	}

	//***** Project creation methods section
	private static ExternalProject createProject(AGSGroup projectGroup) {
		// Only the head group's first data row is read, so the group needs at least one row. Empty
		// values are skipped, leaving that property unset. The collection name copies the project
		// name, which is null when PROJ_NAME is missing or blank.
		ExternalProject project=new ExternalProject();
		project.initialiseBoreholeCollectionAsDataset(1);
		
		List<GroupDataColumnEntry> rowData=projectGroup.theDataRows.get(0);	//should only be one data row

		for(GroupDataColumnEntry col:rowData){
			if(col.theValue==null || col.theValue.isEmpty() ) continue;
			switch(col.theField.name){
			
				case "PROJ_ID":{
					project.setUid(col.theValue);
					break;
				}
				case "PROJ_ENG":{
					project.setEngineeringCompanyName(col.theValue);
					break;
				}
				case "PROJ_MEMO":{
					project.setComments(col.theValue);
					break;
				}
				case "PROJ_NAME":{
					project.setName(col.theValue);
					break;
				}
				case "PROJ_CONT":{
					project.setDrillingContractorName(col.theValue);
					break;
				}
				case "PROJ_CLNT":{
					// Only the client name is known here, so code and description are passed
					// empty.
					project.setCommercialClient(new CommercialClientDictionaryEntry("", col.theValue, ""));
					break;
				}
				case "PROJ_LOC":{
					project.setLocationAsString(col.theValue);
					break;
				}
				default:{
					break;
				}
			}
		}
		
		project.getBoreholeCollection().setSource(THISAPPNAME);
		project.getBoreholeCollection().setName(project.getName());
		return project;
	}


	/**
	 * Each dictionary group is removed from the raw list as it is processed. ABBR is split into
	 * one dictionary per heading. Any other name, including names not listed in DICTIONARYGROUP,
	 * becomes one dictionary named after the group.
	 */
	private static void setUpDictionaries(List<AGSGroup> rawDataAsGroups, ExternalProject project){
		
		//*** cycle through the groups, looking for dictionary groups
		
		Iterator<AGSGroup> rawDataGrpsIterator=rawDataAsGroups.iterator();
		AGSGroup agsGroup;
		
		//** step through items in iterator, and process dictionaries
		while(rawDataGrpsIterator.hasNext()){
			agsGroup=rawDataGrpsIterator.next();
			if(agsGroup.isDictionaryGroup()){
				switch(DICTIONARYGROUP.getLineDescriptorfromString(agsGroup.getName())){
					case ABBR:{
						processAbbreviationsGroup(agsGroup, project);
						break;
					}
					default:{
						AGSFieldsExtendedDictionary dict=processStandardDictionaryGroup(agsGroup, project);
						dictionaries.put(dict.getName(), dict);
						break;
					}
				}
				rawDataGrpsIterator.remove();
			}
			
		}
		
	}


	/**
	 * FILE groups stay in the raw list while TRAN groups are removed. Both are returned, in file
	 * order.
	 */
	private static List<List<AGSMetadataRecord>> setUpMetadataGroups(List<AGSGroup> rawDataAsGroups, ExternalProject project){
		
		//*** cycle through the groups, looking for any metadata groups
		
		Iterator<AGSGroup> rawDataGrpsIterator=rawDataAsGroups.iterator();
		AGSGroup agsGroup;
		AGSGroup.METADATAGROUP mg=null;
		List<AGSMetadataRecord> metadataRecordList=null;
		List<List<AGSMetadataRecord>> returnList=new ArrayList<List<AGSMetadataRecord>>();

		//** walk groups and process metadata groups
		while(rawDataGrpsIterator.hasNext()){
			agsGroup=rawDataGrpsIterator.next();
			if((mg=agsGroup.isMetadataGroup())!=null ){
				//decipher if we have metadata group of type 1 (FILE) or metadata group of type 2 (TRAN)
				// then build a metadata record list; only the TRAN group is removed from the raw data
				switch(mg){
					case FILE:{
						metadataRecordList=processMetadataGroup(agsGroup, project);
						returnList.add(metadataRecordList);
						break;
					}
					case TRAN:{
						metadataRecordList=processMetadataGroup(agsGroup, project);
						returnList.add(metadataRecordList);
						rawDataGrpsIterator.remove();
						break;
					}
					default:{
						break;
					}
				}
			}
		}
		return(returnList);
		
	}

	
	/**
	 * Builds one AGSMetadataRecord per data row, registering every field name of the group first
	 * so each column value can be named. Rows keyed by FILE_FSET or TRAN_ISNO get an entry number
	 * that counts consecutive rows with the same ID. IDs A, A, B, A give 1, 2, 1, 1, because the
	 * count resets whenever the ID changes.
	 */
	private static List<AGSMetadataRecord> processMetadataGroup(AGSGroup agsGroup, ExternalProject project){
		AuxiliaryAttribute aa=null;
		AuxiliaryAttribute partPopulatedAA=null;
		AuxiliaryAttribute newAA;
		AuxiliaryAttributes fileAuxAttr=new AuxiliaryAttributes();
		AGSMetadataRecord metadataRec=new AGSMetadataRecord();
		List<AGSMetadataRecord> returnMetadataRecordList=new ArrayList<AGSMetadataRecord>();
		int primaryIdCount=0;
		String dataFieldValueStore="";
		
		for(AGSField field:agsGroup.fieldDefinitions){
			aa=new AuxiliaryAttribute();
			aa.setName(field.getName());
			fileAuxAttr.setAuxiliaryAttribute(aa);
		}
	
		for(List<GroupDataColumnEntry> dataLine:agsGroup.theDataRows){
			//we aim to gather up the fields for a row of entries, 
			//so create metadatarecord per dataline
			metadataRec=new AGSMetadataRecord();
			for(GroupDataColumnEntry dataField:dataLine){
				
				String fieldName=dataField.theField.name;
				// Any field ending _FSET in the FILE group is stored under the fixed name
				// FILE_FSET. Likewise, a field ending _ISNO in TRAN is stored under TRAN_ISNO.
				if(agsGroup.getName().equals(AGSGroup.METADATAGROUP.FILE.toString())&& (fieldName.endsWith("_FSET"))){
					//FSET
					partPopulatedAA=fileAuxAttr.getAuxiliaryAttribute(
										new StringBuilder().append(AGSGroup.METADATAGROUP.FILE.toString())
														   .append("_FSET").toString());					
					metadataRec.setMetadataID(dataField.theValue);
					
					if(!dataFieldValueStore.equals(dataField.theValue)){
						//we now need to keep track of where we are in terms of processing
						//the nested entries which have the same parent ID
						 dataFieldValueStore=dataField.theValue;
						primaryIdCount=1;
					}
					else{
						primaryIdCount++;
					}
					metadataRec.setElementEntryNo(primaryIdCount);
				}
				else if(agsGroup.getName().equals(AGSGroup.METADATAGROUP.TRAN.toString())&& (fieldName.endsWith("_ISNO"))){
					
					partPopulatedAA=fileAuxAttr.getAuxiliaryAttribute(
									new StringBuilder().append(AGSGroup.METADATAGROUP.TRAN.toString())
													   .append("_ISNO").toString());
					
					metadataRec.setMetadataID(dataField.theValue);
					
					if(!dataFieldValueStore.equals(dataField.theValue)){
						//we now need to keep track of where we are in terms of processing
						//the nested entries which have the same parent ID
						 dataFieldValueStore=dataField.theValue;
						primaryIdCount=1;
					}
					else {
						primaryIdCount++;
					}
					metadataRec.setElementEntryNo(primaryIdCount);
				}
				else {
					//for other fields, the fieldName is used as a key
					partPopulatedAA=fileAuxAttr.getAuxiliaryAttribute(fieldName);
				}
				
				newAA=new AuxiliaryAttribute();
				newAA.setName(partPopulatedAA.getName()); 
				newAA.setValue(dataField.theValue);

				metadataRec.getAttributes().setAuxiliaryAttribute(newAA);
			}
			if(agsGroup.getName().equals(AGSGroup.METADATAGROUP.FILE.toString())){
				metadataRec.setMetadatagroup(AGSGroup.METADATAGROUP.FILE);
			}
			else if(agsGroup.getName().equals(AGSGroup.METADATAGROUP.TRAN.toString())){
				metadataRec.setMetadatagroup(AGSGroup.METADATAGROUP.TRAN);
			}
			returnMetadataRecordList.add(metadataRec);
		}
		return(returnMetadataRecordList);
	}
	
	
	
	//*** called by above, per group
	private static AGSFieldsExtendedDictionary processStandardDictionaryGroup(AGSGroup agsGroup, ExternalProject project){
		
		// Units from the field definitions are stored as attributes, because a dictionary entry
		// carries no units. No units column is passed, so buildDictionaryFromDataRows adds no
		// attribute units here.
		AGSFieldsExtendedDictionary dict=new AGSFieldsExtendedDictionary(agsGroup.getName()); 
		
		dict.setDescription(agsGroup.getName()); //set the description to what the AGSGroup name is
		dict.setSource("AGS File");
		dict.setAGSSource(project); 
		
		//*** add any attached units into the dictionary as units.  The concept of a dictionary entity does not carry units
		for(AGSField field:agsGroup.fieldDefinitions){
			if(field.unitsOfMeasurement!=null && !field.unitsOfMeasurement.isEmpty()){
				dict.addAttribute(field.name, field.unitsOfMeasurement);
			}
		}
		
		AGSField descriptiveField=agsGroup.getDescriptionField();
		AGSField codeField=agsGroup.getExactCodeField();
		//*** now build up the dictionary from the data rows in the group
		dict=buildDictionaryFromDataRows(dict, agsGroup.theDataRows, descriptiveField,  codeField, null);
		return dict;
	}
	
	//** uses the column names as 'secondary' codes as the attribute names, and the additional column values as the attribute values
	private static AGSFieldsExtendedDictionary buildDictionaryFromDataRows(AGSFieldsExtendedDictionary theDictionary, List<List<GroupDataColumnEntry>> rows,
			AGSField descriptiveField, AGSField codeField, AGSField unitsField){
		
		// Adds one entry per row once both a code entry and a description entry are found. The
		// other non-blank columns become secondary attributes named after their column. A row with
		// code FI, description Fissured and an extra column X_REM holding x gives entry FI →
		// Fissured with attribute X_REM = x.
		DictionaryEntry singleEntry=null;
		GroupDataColumnEntry descriptionDataEntry=null;
		GroupDataColumnEntry codeDataEntry=null;
		
		for(List<GroupDataColumnEntry> singleDataLine:rows){
			
			if(descriptiveField!=null){
				for(GroupDataColumnEntry columnEntry:singleDataLine){
					if(descriptiveField.equals(columnEntry.theField)){
						descriptionDataEntry=columnEntry;
						break;
					}
				}
			}
			
			if(codeField!=null){
				for(GroupDataColumnEntry columnEntry:singleDataLine){
					if(codeField.equals(columnEntry.theField)){
						codeDataEntry=columnEntry;
						break;
					}
				}
			}
			
			if(unitsField!=null){
				for(GroupDataColumnEntry columnEntry:singleDataLine){
					if(unitsField.equals(columnEntry.theField)){
						theDictionary.addAttributeUnits(columnEntry.theField.name, columnEntry.theValue);
						break;
					}
				}
			}
			
			if(codeDataEntry!=null && descriptionDataEntry!=null){
				
				singleEntry=new DictionaryEntry( (codeDataEntry==null)? "" : codeDataEntry.theValue,
						 						 (descriptionDataEntry==null)? "" : descriptionDataEntry.theValue);
				// These removals change the group's own row lists, so after a dictionary is built
				// its code and description columns are gone from the AGSGroup rows. Removing them
				// before the loop below keeps them out of the secondary attributes.
				singleDataLine.remove(descriptionDataEntry);
				singleDataLine.remove(codeDataEntry);
				//** having removed the code and description columns, if anything left over, they are additional attributes
				//** add them to the dictionary entity, with column name as the attribute name and the entry as the attribute value
				AuxiliaryAttributes dictSecondaryAttributes = singleEntry.getAuxiliaryAttributes();
				for(GroupDataColumnEntry columnEntry:singleDataLine){
					if(columnEntry.theValue!=null && columnEntry.theValue.trim().length()>0){
						dictSecondaryAttributes.setAuxiliaryAttribute(columnEntry.theField.name, columnEntry.theValue);
					}
				}
				theDictionary.addEntry(singleEntry);
			}
		}
		
		return theDictionary;
	}


	

	//*** applies the user-defined group and field definitions held in the DICT group, then removes the DICT group
	private static List<AGSGroup> setUpUserDefinedAdditions(List<AGSGroup> rawDataAsGroups){
		
		//*** cycle through the groups, looking for the DICT group

		boolean theGroupExists;
			
		//The following illustrates the variables in a UD Group line: *NB within DICT grp, look for data rows where DICT_TYPE indicates new GROUP - apply POSN9.
		//and add as new group - using attributes in POSN locations 10,11,3
		//FILE DICT DICT_TYPE DICT_HDNG DICT_DESC DICT_STAT ?LOCA POSN9 ?LOCA_X POSN10 POSN11 POSN3 1.0
		//NAME L/F CODE_ABBR Code returned in data NAME UD ILTYP CODE_DESC
		//UNITS Varchar null null STRG 1 CODE_DESC Description of the code generated in Student Data Entry.
		//UNITS Varchar null null STRG 1 CODE_HDNG Heading of the column to which this code description refers.
		//UNITS Varchar null null HX 1 CODE_STAT Status of the code at the time it was generated.
		//in POSNs 1,2,3 above
		AGSGroup userDefinedDefinitionsGroup=null;
		// In DICT rows, column 0 is the type (GROUP or HEADING descriptor text) and column 1 the
		// group name. A GROUP row adds an empty group unless one of that name exists. A HEADING
		// row adds or updates a field in every group of that name. Rows apply in order, so a
		// heading row can target a group created by an earlier row. Only the first DICT group is
		// used, and it is removed at the end.
		walk_groups:for(AGSGroup agsGroup:rawDataAsGroups){
			if(agsGroup.name!=null && agsGroup.name.equals(EAGSGROUP.DICT)){
				userDefinedDefinitionsGroup=agsGroup;
				break walk_groups;
			}
		}
		
		if(userDefinedDefinitionsGroup!=null){
			String dataRowGroupStr=null;
			List<AGSGroup> theGroups;
			//** task is to walk the data rows, and apply each group or field definition
			for(List<GroupDataColumnEntry> dataRow:userDefinedDefinitionsGroup.theDataRows){
				dataRowGroupStr=dataRow.get(1).theValue;
				if(dataRow.get(0).theValue.equals(LINEDESCRIPTOR.values()[0].toString())){	//meaning a group data line
					theGroupExists=false;
					
					walk_for_existing: for(AGSGroup agsGroup:rawDataAsGroups){
						if(agsGroup.getName().equals(dataRowGroupStr)){
							theGroupExists=true;
							break walk_for_existing;
						}
					}
					if(!theGroupExists){
						// The new group is added only after the inner loop has finished, so the
						// raw list is not changed while it is being iterated.
						rawDataAsGroups.add(processNewUDGroup(dataRow, userDefinedDefinitionsGroup));
					}
				}
				else if(dataRow.get(0).theValue.equals(LINEDESCRIPTOR.values()[1].toString())){	//meaning a field/column data line
					theGroups=new ArrayList<AGSGroup>();
					for(AGSGroup agsGroup:rawDataAsGroups){
						if(agsGroup.getName().equals(dataRowGroupStr)){
							theGroups.add(agsGroup);
						}
					}
					for(AGSGroup theGroup:theGroups){
						// The DICT group itself never gains fields, even when a row names it.
						if(theGroup!=null && !theGroup.name.equals(EAGSGROUP.DICT)){
							processFieldAdditionToGroup(dataRow, userDefinedDefinitionsGroup, theGroup);
						}
					}
				}
			}
			rawDataAsGroups.remove(userDefinedDefinitionsGroup);
			return rawDataAsGroups;
		}
		return rawDataAsGroups;
	}

	
	//*** called by above to process a group creation line
	private static AGSGroup processNewUDGroup(List<GroupDataColumnEntry> theDataRow, AGSGroup dictGroup){
		
		//add group, which will have no recognised type (ab initio)
		AGSGroup newGroup=new AGSGroup();
		// The group is typed OTHER. Its name and description come from the DICT columns ending
		// _GRP and _DESC, the description only when a _GRP column exists. A negative position from
		// getFieldSubBasedOnSuffixName means the column is absent.
		newGroup.name=EAGSGROUP.OTHER;
		int posn=dictGroup.getFieldSubBasedOnSuffixName("_GRP");
		if(posn>=0){
			newGroup.userDefinedName=theDataRow.get(posn).theValue;
			
			posn=dictGroup.getFieldSubBasedOnSuffixName("_DESC");
			if(posn>=0){
				newGroup.userDefinedDescription=theDataRow.get(posn).theValue;
			}
		}
		return newGroup;
	}

	/**
	 * Does nothing without a _HDNG column. A new field is appended after the existing ones, so
	 * existing field positions are unchanged. Data rows read before the addition hold no entry for
	 * the new field.
	 */
	private static void processFieldAdditionToGroup(List<GroupDataColumnEntry> theDataRow, AGSGroup dictGroup,
			AGSGroup groupToUpdate) {
		//add field, which will have no recognised type (ab initio)
		String descriptionOfField;
		AGSField newField=new AGSField();
		int posn=dictGroup.getFieldSubBasedOnSuffixName("_HDNG");	//may not be present
		if(posn>=0){
			newField.name=theDataRow.get(posn).theValue;
			posn=dictGroup.getFieldSubBasedOnSuffixName("_UNIT");	//may not be present
			if(posn>=0){
				newField.unitsOfMeasurement=theDataRow.get(posn).theValue;
			}
			
			if(newField.name.endsWith(idSuffix)){
				newField.dataType="ID";
			}

			AGSField existingField = null;
			walk_for_existing: for(AGSField theField:groupToUpdate.fieldDefinitions){
				if(theField.equals(newField)){
					existingField=theField;
					break walk_for_existing;
				}
			}
			
			descriptionOfField=null;
			posn=dictGroup.getFieldSubBasedOnSuffixName("_DESC");
			if(posn>=0){
				descriptionOfField=theDataRow.get(posn).theValue;
			}
			
			if(existingField==null){
				//* not existing, so update it and add it
				newField=updateIsValueIndicator(descriptionOfField, newField);
				if(newField!=null) groupToUpdate.fieldDefinitions.add(newField);
				return;
			}
			else{
				//* existed, so update units if new entry has units, and update the boolean too
				if(newField.unitsOfMeasurement!=null && 
				  !newField.unitsOfMeasurement.isEmpty()){
					// Units are copied before classification so that the new units count in
					// updateIsValueIndicator.
					existingField.unitsOfMeasurement=newField.unitsOfMeasurement;
				}
				existingField=updateIsValueIndicator(descriptionOfField, existingField);
			}
		}
	}

		
	/**
	 * Classifies a field as value-bearing from its DICT description. The field is left alone for
	 * an empty description, a PA type, or a field already marked as a value field. Otherwise it
	 * needs units plus a MEASUREMENTVALUEKEYWORD in the upper-cased description and no
	 * NONMEASUREMENTVALUEKEYWORD; a field without units is set to false. Matching is by substring.
	 * With units kN, "Shear strength result" is a value field and "Strength remarks" is not, and
	 * "MAXIMUM" matches MAX.
	 */
	private static AGSField updateIsValueIndicator(String descriptionField, AGSField theAGSField){
		
		if(descriptionField==null || descriptionField.isEmpty()) return theAGSField;
		
		//* no change needed if description already knows this to be a PARAMETER not VALUE-bearing
		if(theAGSField.dataType!=null && theAGSField.dataType.equals("PA")) return theAGSField;
		
		//return if we already know this is a value-bearing field 
		if(theAGSField.isValueField) return theAGSField;
		
		boolean isProbableValueField=false;
		
		//* simple rules: a field with units is a probable value field if its description contains a measurement keyword,
		//* unless it also contains a non-measurement keyword
	
		if(theAGSField.unitsOfMeasurement!=null 
			&& !theAGSField.unitsOfMeasurement.isEmpty() ){
			for(MEASUREMENTVALUEKEYWORD eKeywordA:MEASUREMENTVALUEKEYWORD.values()){
				String keywordA=eKeywordA.toString();
				if(descriptionField.toUpperCase().contains(keywordA)){
					isProbableValueField=true;
					break;
				}
			}
			
			for(NONMEASUREMENTVALUEKEYWORD eKeywordB:NONMEASUREMENTVALUEKEYWORD.values()){
				String keywordB=eKeywordB.toString();
				if(descriptionField.toUpperCase().contains(keywordB)){
					isProbableValueField=false;
					break;
				}
			}
		}
		
		theAGSField.isValueField=isProbableValueField;
		
		return theAGSField;
	}

	/**
	 * Splits the rows into runs of consecutive rows sharing the same first-column value (the
	 * ABBR_HDNG heading), and each run becomes one dictionary named after that heading. Headings
	 * A, A, B, A give dictionary A from two rows and B from one, then a second A run whose entries
	 * are appended to the first A. A name already in the shared map, from an earlier group or
	 * file, is extended rather than replaced. The group needs at least one data row.
	 */
	private static void processAbbreviationsGroup(AGSGroup agsAbbrGroup, ExternalProject project){
		
		AGSField descriptiveField=agsAbbrGroup.getDescriptionField();
		AGSField codeField=agsAbbrGroup.getExactCodeField();
		

		List<List<GroupDataColumnEntry>> dictionaryDataRows=null;
		List<GroupDataColumnEntry> theRowEntry=null;
		String dictionaryNameStore=null;
		AGSFieldsExtendedDictionary theDictionary=null;
		boolean endOfDataRows=false;
		int sub=0;
		theRowEntry=agsAbbrGroup.theDataRows.get(sub);
		
		//** task is to walk data, and this is aimed at extracting
		//** pairwise column name/description entries from the data
		while(!endOfDataRows){
			
			//** while we have the 1st header, this subframe is extracted from the raw data
			dictionaryNameStore=theRowEntry.get(0).theValue;		//under heading of ABBR_HDNG, retrieves dictionary name into store
			theDictionary=new AGSFieldsExtendedDictionary(dictionaryNameStore);
			theDictionary.setDescription(dictionaryNameStore);
			theDictionary.setAGSSource(project);
			
			dictionaryDataRows=new ArrayList<List<GroupDataColumnEntry>>();
			
			// Each row of the run loses its heading column, which shifts every later column left
			// by one. Code and description are still found afterwards because
			// buildDictionaryFromDataRows matches entries by field, not by index.
			while(theRowEntry.get(0).theValue.equals(dictionaryNameStore) && !endOfDataRows){
				//strip off under heading of ABBR_HDNG
				theRowEntry.remove(0);
				//correct single record entry is ready to be written to Dictionary entity.
				dictionaryDataRows.add(theRowEntry);
				sub++;
				if(sub>=agsAbbrGroup.theDataRows.size()) {
					endOfDataRows=true;
				}
				else
					theRowEntry=agsAbbrGroup.theDataRows.get(sub);
			}
			
			//** now here we can use this new framed set of sub-data entries to create our dictionary as before
			//** but there is a caveat that if there is an exact match for the dictionary name, we will stack it on the end of the one already there, rather than overwrite
			//** this should not lose data as far as Abbreviations go
			theDictionary=buildDictionaryFromDataRows(theDictionary, dictionaryDataRows, descriptiveField, codeField, null);
			
			Dictionary dict=dictionaries.get(theDictionary.getName());
			if(dict==null){
				dictionaries.put(theDictionary.getName(), theDictionary);
			}
			else{
				for(DictionaryEntry entry:theDictionary.getEntriesAsList()){
					dict.addEntry(entry);
				}
			}
			
		}
		
		return;
	}

	
	//***** Reader methods section
	private static BufferedReader createFileRef(String filePath) throws FileNotFoundException{
		// FileReader decodes the file with the platform default charset.
		FileReader fileReader=new FileReader(filePath);
		return new BufferedReader(fileReader);
	}
	
	private static void closeFileRef(BufferedReader reader) throws IOException{
		reader.close();
	}
	
	
	//*** AGS 4 loading section
	
	private static List<AGSGroup> loadIntoStructureFor4(BufferedReader filePtr, String theDataLine){
	
		List<AGSGroup> groupList=new ArrayList<AGSGroup>();
		
		int quoteCount=0, charSub=0;
		char separator=',';
		char quote='\"';
		boolean endOfLine=false;
		boolean endOfGroup=false;
	
		String dataLine=theDataLine;
		while(dataLine!=null){
			
			AGSGroup currentAGSGroup=new AGSGroup();
			endOfGroup=false;
		
			while(!endOfGroup && dataLine!=null){
				
				List<String> wordsInLine=new ArrayList<String>();
				
				//** step through the line
				quoteCount=0;
				char[] lineAsCharArray=dataLine.toCharArray();
				charSub=0;
				// An empty line yields no words and is skipped by the switch below.
				if(lineAsCharArray.length==0)	endOfLine=true;
				else endOfLine=false;
				
				while(!endOfLine){
					
					char theCharInLine=lineAsCharArray[charSub];;
					List<Character> textInQuotes=new ArrayList<Character>();
					
					//** gather up the characters that represents one word that we retain
					while( (theCharInLine!=separator || quoteCount%2!=0 ) && !endOfLine){
						if(theCharInLine==quote) quoteCount++;
						textInQuotes.add(theCharInLine);
						charSub++;
						if(charSub>=lineAsCharArray.length){
							endOfLine=true;
						}
						else{
							theCharInLine=lineAsCharArray[charSub];
						}
					}
					//** drop the enclosing quote chars, and append this to the wordsInLine
					char[] intermCharArray=new char[textInQuotes.size()-2];
					for(int j=1; j<textInQuotes.size()-1; j++){
						intermCharArray[j-1]=textInQuotes.get(j);
					}
					wordsInLine.add(new String(intermCharArray));
					
					//** at this point we have either run out of characters (endOfLine) or work more for this line (more data commas)
					if(!endOfLine){
						charSub++;
						theCharInLine=lineAsCharArray[charSub];
					}
				}
				//** so at this point we have all the words for an AGS line:
				//** first word is the descriptor/header which we need to check and note. All subsequent words are used with descriptor 
				if(!wordsInLine.isEmpty()){
					String lineType=wordsInLine.get(0);
					LINEDESCRIPTOR eLineTypedesc=LINEDESCRIPTOR.getLineDescriptorfromString(lineType);
					switch(eLineTypedesc){
						case GROUP:{
							// Names not found in EAGSGROUP become OTHER, and the original text is
							// kept as userDefinedName.
							currentAGSGroup.name=EAGSGROUP.getEAGSGroupFromString(wordsInLine.get(1));
							if(currentAGSGroup.name.equals(EAGSGROUP.OTHER)){
								currentAGSGroup.userDefinedName=wordsInLine.get(1);
							}
							break;
						}
						case HEADING:{
							AGSField field1=null;
							for(int i=1; i<wordsInLine.size(); i++){
								field1=new AGSField();
								field1.name=wordsInLine.get(i);
								// The suffix is the text after the last underscore, so LOCA_NATE
								// gives NATE. A name without an underscore is used whole.
								int posn=field1.name.lastIndexOf('_');
								String fieldSuffix=field1.name.substring(posn+1);
								if(currentAGSGroup.name!=null){
									field1.isValueField=currentAGSGroup.name.isValueBasedColumnName(fieldSuffix);
								}
								currentAGSGroup.fieldDefinitions.add(field1);
							}
							break;
						}
						case UNIT:{
							AGSField field3=null;
							for(int k=1; k<wordsInLine.size(); k++){
								field3=currentAGSGroup.fieldDefinitions.get(k-1);
								field3.unitsOfMeasurement=wordsInLine.get(k);
							}
							break;
						}
						case TYPE:{
							AGSField field2=null;
							for(int j=1; j<wordsInLine.size(); j++){
								field2=currentAGSGroup.fieldDefinitions.get(j-1);
								field2.dataType=wordsInLine.get(j);
							}
						break;
						}
						case DATA:{
							List<GroupDataColumnEntry> columnEntries=new ArrayList<GroupDataColumnEntry>();
							GroupDataColumnEntry columnEntry=null;
							AGSField field=null;
							// AGS 4 lines carry the descriptor as word 0, so word n maps to field
							// n-1. The same holds for UNIT and TYPE lines, which must therefore
							// follow the HEADING line of the same group. More words than fields
							// throws, and the throw is reported as a format error.
							for(int n=1; n<wordsInLine.size(); n++){
								columnEntry=new GroupDataColumnEntry();
								field=currentAGSGroup.fieldDefinitions.get(n-1);
								columnEntry.theField=field;
								columnEntry.theValue=wordsInLine.get(n);
								columnEntries.add(columnEntry);
							}
							currentAGSGroup.theDataRows.add(columnEntries);
							break;
						}
						default:{
							break;
						}
					}
				}
				
				//** read the next line
				try {
					dataLine=filePtr.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				// A group runs from its GROUP line up to, but not including, the next line
				// starting with the quoted GROUP descriptor. The last group ends at end of file,
				// and every group is added, even one without a name.
				if(dataLine==null || (dataLine!=null && dataLine.startsWith(groupLineIndicatorFor4))) endOfGroup=true;
				
			}
			groupList.add(currentAGSGroup);
		}
		return groupList;
	}
	
	//*** AGS 3.1 loading section
	private static List<AGSGroup> loadIntoStructureFor3(BufferedReader filePtr, String theDataLine){
		
		List<AGSGroup> groupList=new ArrayList<AGSGroup>();
		
		List<String> wordsInLine;
		List<String> wordsInLineStore=null;
		int quoteCount=0, charSub=0;
		char separator=',';
		char quote='\"';
		boolean endOfLine=false;
		boolean endOfGroup=false;
		boolean commaForContinuation=false, isCommaContinuationStore=false;
		
		String dataLine=theDataLine;
		while(dataLine!=null){
			
			AGSGroup currentAGSGroup=new AGSGroup();
			endOfGroup=false;
		
			while(!endOfGroup && dataLine!=null){
				
				wordsInLine=new ArrayList<String>();
				
				//** step through the line
				char[] lineAsCharArray=dataLine.toCharArray();
				charSub=0;
				if(lineAsCharArray.length==0)	endOfLine=true;
				else endOfLine=false;
				
				while(!endOfLine){
					
					char theCharInLine=lineAsCharArray[charSub];;
					List<Character> textInQuotes=new ArrayList<Character>();
					
					//** gather up the characters that represents one word that we retain
					commaForContinuation=false;
					quoteCount=0;
					while( (theCharInLine!=separator || quoteCount%2!=0 ) && !endOfLine){
						if(theCharInLine==quote){
							quoteCount++;
						}
						textInQuotes.add(theCharInLine);
						charSub++;
						
						if(charSub>=lineAsCharArray.length){
							endOfLine=true;
						}
						else{
							theCharInLine=lineAsCharArray[charSub];
						}
					}
					
					//** drop the enclosing quote chars, and append this to the wordsInLine
					char[] intermCharArray=new char[textInQuotes.size()-quoteCount];
					// Words with exactly two quotes lose both enclosing quotes, and unquoted words
					// are kept whole. Both "SAMP_ID" and SAMP_ID give SAMP_ID.
					if(quoteCount==2){
						for(int j=1; j<textInQuotes.size()-1; j++){
							intermCharArray[j-1]=textInQuotes.get(j);
						}
					}
					else{
						for(int j=0; j<textInQuotes.size()-quoteCount; j++){
							intermCharArray[j]=textInQuotes.get(j);
						}
					}
					wordsInLine.add(new String(intermCharArray));
					
					//** at this point we have either run out of characters (endOfLine) or work more for this line (more data commas)
					if(!endOfLine){
						charSub++;
						if(charSub>=lineAsCharArray.length){
							endOfLine=true;
							// A separator as the last character adds no empty word but marks the
							// line as continued. Only a <UNITS> line makes use of this flag: the
							// next unmarked line is then read as further units.
							commaForContinuation=true;
						}
						else{
							theCharInLine=lineAsCharArray[charSub];
						}
					}
				}
				
				//** so at this point we have all the words for an AGS line:
				//** first word is the descriptor/header which we use below to deduce information type. All subsequent words are used with descriptor 
				if(!wordsInLine.isEmpty()){
					String firstWordInLine=wordsInLine.get(0);
					
					//** decipher whether GROUP, DATA, HEADING, or UNITS
					int posn=0;		//position in enum declaration
					LINEDESCRIPTOR eLineTypedesc=LINEDESCRIPTOR.DATA;
					for(String startingCharString:AGS3LineIndicators){
						if(firstWordInLine.startsWith(startingCharString)) {
							eLineTypedesc=LINEDESCRIPTOR.values()[posn];
							break;
						}
						posn++;
					}
					//** special case, where we check the previous line for <UNITS> keyword and no current indicator 
					if(eLineTypedesc.equals(LINEDESCRIPTOR.DATA) && wordsInLineStore!=null 
							&& !wordsInLineStore.isEmpty() 
							&& wordsInLineStore.get(0).equals(AGS3LineIndicators[2]) && isCommaContinuationStore ){
						// For example, "<UNITS>","","m", ends in a comma, so the following
						// unmarked line "","%" is treated as units for the fields after the three
						// already covered.
						eLineTypedesc=LINEDESCRIPTOR.UNIT;
					}

					switch(eLineTypedesc){
						case GROUP:{
							String groupString=stripNameStringOfAGS3Characters(wordsInLine.get(0));
							currentAGSGroup.name=EAGSGROUP.getEAGSGroupFromString(groupString);
							if(currentAGSGroup.name.equals(EAGSGROUP.OTHER)){
								currentAGSGroup.userDefinedName=groupString;
							}
							break;
						}
						case HEADING:{
							String headingString;
							AGSField field1=null;
							// AGS 3 heading words start at index 0 because there is no separate
							// descriptor column. Continued heading lines also start with "*", so
							// their fields simply append to the group.
							for(int i=0; i<wordsInLine.size(); i++){
								headingString=stripNameStringOfAGS3Characters(wordsInLine.get(i));
								field1=new AGSField();
								field1.name=headingString;
								
								// AGS 3 has no TYPE line, so the type is derived. A name ending
								// _ID gives "ID" and a non-value suffix gives "PA", which makes
								// setUpValue decode the value through a dictionary named after the
								// field. A value suffix, or a group with no name, gives "".
								if(headingString.endsWith(idSuffix))
									field1.dataType="ID";
								else{
									//** a further rule here then
									int suffixStartPosn=headingString.lastIndexOf('_');
									String theSuffix=headingString.substring(suffixStartPosn+1);
									if(currentAGSGroup.name!=null){
										field1.isValueField=currentAGSGroup.name.isValueBasedColumnName(theSuffix);
										if(!field1.isValueField) field1.dataType="PA";
										else field1.dataType="";
									}
									else{
										field1.dataType="";
									}
								}
								
								currentAGSGroup.fieldDefinitions.add(field1);
							}
							break;
						}
						case UNIT:{
							AGSField field3=null;
							int k=0;
							if(isCommaContinuationStore){
								// Offset by the word count of the continued units line: after
								// three words there, the first word here sets the units of field 3
								// (zero-based). On the <UNITS> line itself, word 0 is the marker
								// and lands on field 0.
								k+=wordsInLineStore.size();
							}
							for(int j=0; j<wordsInLine.size(); j++){
								field3=currentAGSGroup.fieldDefinitions.get(k+j);
								field3.unitsOfMeasurement=wordsInLine.get(j);
							}
							break;
						}
						case DATA:{
							//** simple protection test - data should only be expected after a group has been specified
							if(currentAGSGroup==null) break;
							List<GroupDataColumnEntry> columnEntries=new ArrayList<GroupDataColumnEntry>();
							// A <CONT> line is merged word by word into the previous data row,
							// keeping the previous first word and appending each later word. For
							// example, ["BH1","Soft cl"] plus ["<CONT>","ay"] gives ["BH1","Soft
							// clay"]. The continuation needs at least as many words as the
							// previous row. The stored row is replaced, and because the merged
							// words become the stored line, a further <CONT> extends it again.
							if(firstWordInLine.equals(AGS3ContinuationLineIndicator)){
								if(wordsInLineStore==null) break;
								List<String> newWordsInLine=new ArrayList<String>();
								newWordsInLine.add(wordsInLineStore.get(0));
								for(int k=1; k<wordsInLineStore.size(); k++){
									String wordString=new StringBuilder(wordsInLineStore.get(k)).append(wordsInLine.get(k)).toString();
									newWordsInLine.add(k, wordString);
								}
								wordsInLine=newWordsInLine;
								//** (physically) replace last entry in collection for duration of this frame
								currentAGSGroup.theDataRows.remove(currentAGSGroup.theDataRows.size()-1);
							}
							GroupDataColumnEntry columnEntry=null;
							AGSField field=null;
							// Data words map to fields by position from index 0. A row with more
							// words than fields throws, and findAGSGroups reports this as a format
							// error.
							for(int n=0; n<wordsInLine.size(); n++){
								columnEntry=new GroupDataColumnEntry();
								field=currentAGSGroup.fieldDefinitions.get(n);
								columnEntry.theField=field;
								columnEntry.theValue=wordsInLine.get(n);
								columnEntries.add(columnEntry);
							}
							currentAGSGroup.theDataRows.add(columnEntries);
							break;
						}
						default:{
							break;
						}
					}
				}
				
				//** stash away the prior line to deal with continuation
				wordsInLineStore=wordsInLine;
				isCommaContinuationStore=commaForContinuation;
				
				//** read the next line
				try {
					dataLine=filePtr.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				// AGS 3 group boundaries are recognised only on lines that start with a quote
				// followed by "**".
				if(dataLine==null || (dataLine!=null && dataLine.startsWith(groupLineIndicatorFor3))) endOfGroup=true;
			}
			groupList.add(currentAGSGroup);
		}
		return groupList;
	}
	
	/**
	 * Removes every '*' and '?' anywhere in the string. "**?LOCA" becomes LOCA and "*HOLE_ID"
	 * becomes HOLE_ID, so user-defined AGS 3 names lose their '?'.
	 */
	private static String stripNameStringOfAGS3Characters(String AGS3Header){
		char[] charArr=AGS3Header.toCharArray();
		List<Character> charList=new ArrayList<Character>();
		for(char theChar:charArr){
			charList.add(theChar);
		}
			
		Iterator<Character> charSeqIterator=charList.iterator();
		while(charSeqIterator.hasNext()){
			char theCharInSeq=charSeqIterator.next();
			if(indicatorCharacterListFor3.contains(theCharInSeq)){
				charSeqIterator.remove();
			}
		}
		
		char[] retCharArr=new char[charList.size()];
		for(int i=0; i<charList.size(); i++){
			retCharArr[i]=charList.get(i);
		}
		
		return new String(retCharArr);
	}


	//***** Conversion methods section

	private static ExternalProject constructBoreholes(List<AGSGroupHierarchy> boreholeGroupList, ExternalProject theProject, Dictionary AGSGroupColumnDic){
		
		// Only hierarchies headed by the second or third RELEVANTGROUP constant are read, and each
		// head row is one borehole candidate. A row whose hole id matches a borehole already in
		// the project is merged into it as extra attributes, so repeated rows for one hole
		// collapse into one borehole. Rows without a hole id are dropped.
		Borehole theBorehole;
		String[] primaryKeys=new String[1];
		boolean boreholeExists=false;
		Borehole existingBh;
		int count=0;
		
		for(AGSGroupHierarchy grpHierarchy:boreholeGroupList){			//so looping down to a list of hierarchies
			
			//the convention is that a hole is either LOCA or HOLE, so only those head groups are acted on
			
			if( grpHierarchy.headGroup.name!=null && 
					( grpHierarchy.headGroup.name.toString().equals( AGSGroup.RELEVANTGROUP.values()[1].toString() ) || 
					  grpHierarchy.headGroup.name.toString().equals( AGSGroup.RELEVANTGROUP.values()[2].toString() ) ) ) 
			{
				theBorehole=null;
				
				for(List<GroupDataColumnEntry> dataRowEntry:grpHierarchy.headGroup.theDataRows){
					count++;
					theBorehole=new Borehole();
					theBorehole=constructIndexLevelElements(theBorehole, grpHierarchy.headGroup, dataRowEntry, AGSGroupColumnDic);
					existingBh=null;
					if(theProject!=null)
						existingBh=isDuplicationOfBorehole(theProject, theBorehole);
					
					if(existingBh!=null)  {
						boreholeExists=true;
					}
					else{
						boreholeExists=false;
					}
					
					if(!boreholeExists){
						
						Object AGSIdField=null;
						String holeId=null;
						try {
							AGSIdField=theBorehole.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values().toArray()[0];
							holeId=((IdentityAttribute)AGSIdField).getValue();
							
						} catch (java.lang.NullPointerException e) {
							System.err.println("Record has no LOCA id, so it will be ignored");
						}
						
						
						//need is to firstly use the group to create the boreholeIndexLevel and then progressively apply its child groups 
						//Then the other groups need to be added according to their relationship to HOLE
						if(holeId!=null){
							// The one-element key array is reused for every borehole, and children
							// are matched only on this hole id.
							primaryKeys[0]=holeId;
							
							//** attach the data below the group entities to the Borehole element hierarchy
							theBorehole=processChildElementsOfBorehole(grpHierarchy.childGroups, theBorehole, primaryKeys, AGSGroupColumnDic);
		
							//** now add new Borehole to the collection
							theProject.addBoreholeToCollection(theBorehole, true);
						}
					}
					else {
						//there was a Borehole by this name; lets assume it is a duplicate, i.e
						//we ARE in a basic HOLE table with n entries for the same hole name
						//add the parameter for this iteration to the previous one
					
						existingBh=addDataToExistingBorehole(existingBh, dataRowEntry, grpHierarchy.headGroup, AGSGroupColumnDic);
					}
				}
			}
		}
		return theProject;
	}

	private static Borehole addDataToExistingBorehole(Borehole theBorehole, List<GroupDataColumnEntry> dataRowEntry, AGSGroup theGroup, Dictionary AGSColsDic) {
		
		for(GroupDataColumnEntry columnEntry:dataRowEntry){
			theBorehole=(Borehole)addBoreholeIndexLevelFlexibleAttribute(columnEntry, theBorehole, theGroup, AGSColsDic);
		}
		return theBorehole;
	}

	//evaluates the identity of a putative borehole by comparing its AGS id with the identifiers of boreholes already in the project
	private static Borehole isDuplicationOfBorehole(ExternalProject theProject, Borehole theBorehole) {
		
		// Compares the first additional identity attribute against every identifier of each
		// existing borehole, and the first match wins. A borehole without an identifier matches
		// nothing.
		String boreholeIdentifier=null;
		Borehole returnBorehole=null;
		
		Object AGSIdField=null;
		try {
			AGSIdField=theBorehole.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values().toArray()[0];
			boreholeIdentifier=((IdentityAttribute)AGSIdField).getValue();
		} catch (java.lang.NullPointerException e) {
			System.err.print("Borehole hs no identifier, so can't match on duplictes");
		}
		
		if(boreholeIdentifier==null) return null;
		
		GeologicalObjectCollection<Borehole> boreholeCollection = theProject.getBoreholeCollection();
		
		List<String> bhIdentifiers = null;
		
		if(boreholeCollection!=null){
			for (Borehole bh : boreholeCollection.getObjects()) {
				
				bhIdentifiers = bh.getAllIdentifiers();
				if (bhIdentifiers.contains(boreholeIdentifier)) {
					returnBorehole = bh;
					break;
				}
			}
		}
		
		return returnBorehole;
	}
	/**
	 * Column positions come from fields whose names start with a hole group name: _NATE gives X,
	 * _NATN gives Y, _ID gives the identity and _GL gives Z. Row entries are read at the same
	 * index as their field definitions. Coordinates that fail to parse are left unset.
	 */
	private static Borehole constructIndexLevelElements(Borehole theBorehole, AGSGroup holeGroup, 
									  List<GroupDataColumnEntry> dataRowCols, Dictionary aGSGroupColumnDic){
		
		int xCoordFieldPosn=-1, yCoordFieldPosn=-1, idFieldPosn=-1, zPosn=-1;
		String boreholeId;
		String AGSIdName;
		int sub=0;
		
		for(AGSField field:holeGroup.fieldDefinitions){
			if(field.name.startsWith(AGSGroup.RELEVANTGROUP.values()[1].toString()) ||
			   field.name.startsWith(AGSGroup.RELEVANTGROUP.values()[2].toString())){
				
				if(field.name.endsWith("_NATE"))
					xCoordFieldPosn=sub;
				else if(field.name.endsWith("_NATN"))
					yCoordFieldPosn=sub;
				else if(field.name.endsWith(idSuffix))
					idFieldPosn=sub;
				else if(field.name.endsWith("_GL"))
					zPosn=sub;
			}
			sub++;
		}
		
		if(idFieldPosn>=0 && !dataRowCols.get(idFieldPosn).theValue.isEmpty()){
			boreholeId=dataRowCols.get(idFieldPosn).theValue;
			AGSIdName=dataRowCols.get(idFieldPosn).getColumnName();
			boolean isNumeric=true;
			Long theId=null;
			try{
				theId=Long.valueOf(boreholeId);
			}
			catch(NumberFormatException e){
				isNumeric=false;
			}
			if (isNumeric)
				theBorehole.setIdentifier(theId);
			// The identity attribute is stored under the column name for every id, numeric or not,
			// and isDuplicationOfBorehole reads it back. "101" also sets the numeric identifier
			// 101, while "BH01" sets only this attribute.
			theBorehole.getGeoObjectIdentifier().addAdditionalIdentityAttribute(new IdentityAttribute(AGSIdName, boreholeId));
		}
		
		if(xCoordFieldPosn>=0 && !dataRowCols.get(xCoordFieldPosn).theValue.isEmpty()){
			try{
				theBorehole.setX(Double.valueOf(dataRowCols.get(xCoordFieldPosn).theValue));
			}catch(NumberFormatException nfe){
				nfe.toString();
			}
		}
		if(yCoordFieldPosn>=0 && !dataRowCols.get(yCoordFieldPosn).theValue.isEmpty()){
			try{
				theBorehole.setY(Double.valueOf(dataRowCols.get(yCoordFieldPosn).theValue));
			}catch(NumberFormatException nfe){
				nfe.toString();
			}
		}
		if(zPosn>=0 && !dataRowCols.get(zPosn).theValue.isEmpty()){
			try{
				theBorehole.setZ(Double.valueOf(dataRowCols.get(zPosn).theValue));
			}catch(NumberFormatException nfe){
				nfe.toString();
			}
			
		}
		
		for(GroupDataColumnEntry columnEntry:dataRowCols){
			theBorehole=(Borehole)addBoreholeIndexLevelFlexibleAttribute(columnEntry, theBorehole, holeGroup, aGSGroupColumnDic);	
		}
		
		return theBorehole;
	}
	
	/**
	 * An attribute is added only when setUpValue gives a value, so empty columns leave none, and
	 * the raw code is kept rather than its description. The AGS_DATA_TYPE of the linked field is
	 * filled from the deduced type only when the field has no declared type.
	 */
	private static FlexibleAttribution addBoreholeIndexLevelFlexibleAttribute(GroupDataColumnEntry colEntry, 
										FlexibleAttribution theObject, AGSGroup theGroup, Dictionary aGSGroupColumnDic){
		
		AuxiliaryAttributes aa=theObject.getAuxiliaryAttributes();
		AuxiliaryAttribute auxAtt;

		//attribute-ised objects will have (unless N/A or N/K) value set to the code
		String theValueString=setUpValue(colEntry, false);
		
		if(theValueString!=null){
			
			auxAtt = aa.setAuxiliaryAttribute(colEntry.theField.name, theValueString);
			
			//Adding linked Field for reverse lookup
			auxAtt.setField(theGroup.getAttributeFieldFromAGSField(colEntry.theField));
			auxAtt = addAGSColumnDescToAttribute(auxAtt, aGSGroupColumnDic);
			
			//deduce the data type from the value, and store it with the field 
			auxAtt.deduceDataTypeFromValue();
			if(colEntry.theField.dataType==null){
				auxAtt.getField().getAuxiliaryAttributes().getAuxiliaryAttribute("AGS_DATA_TYPE").setValue(auxAtt.getDataType().agsTypeCode());
			}
		}
		
		return theObject;
		
	}
	
	/**
	 * Returns null for null or empty values. PA and X values are looked up, upper-cased, in the
	 * dictionary named after the field, and PU values in the UNIT dictionary. With useDescriptions
	 * the dictionary description is returned, otherwise the raw value. A PA field GEOL_GEOL
	 * holding "cl", with an entry CL → Clay, gives Clay with descriptions and cl without. Other
	 * types pass through unchanged.
	 */
	private static String setUpValue(GroupDataColumnEntry colEntry, boolean useDescriptions){
		
		String finalValue=null;
		AGSFieldsExtendedDictionary theDictionary=null;	// Description is a code or units value
		
		if(colEntry.theValue==null || colEntry.theValue.isEmpty()) return finalValue;
		
		String theDataType=colEntry.theField.dataType;
		if(theDataType!=null){
			if(theDataType.equals("PA") || theDataType.equals("X")){
				//should have a matching data dictionary to refer to
				//therefore decode the equivalent entry in the value column, and use that as the value
				theDictionary=dictionaries.get(colEntry.theField.name);
				if(theDictionary!=null){
					DictionaryEntry de=null; // key value pair(GEOL_GEOL_FISSURED_INTACT, FISSURED)
					if((de=theDictionary.getEntry(colEntry.theValue.toUpperCase()))!=null){
						if(useDescriptions){
							finalValue=de.getValue();
						//** may use incoming units field if there is one
							List<NameValuePair> additionalAttr = theDictionary.getAdditionalAttributeUnits();
							if(additionalAttr!=null && !additionalAttr.isEmpty()) {
								// Writes to the AGSField shared by every row of the group, so
								// later rows see the changed units. The change from X to PA below
								// has the same reach.
								colEntry.theField.unitsOfMeasurement=additionalAttr.get(0).getName();
							}
						//** may use incoming data type field if there is one
							List<NameValuePair> additionalTemplates = theDictionary.getAdditionalAttributeTemplates();
							if(additionalTemplates!=null && !additionalTemplates.isEmpty()) {
								colEntry.theField.unitsOfMeasurement=additionalTemplates.get(0).getName();
							}
							if(theDataType.equals("X")) colEntry.theField.dataType="PA";
						}
						else
							finalValue=colEntry.theValue;
					}
					else{
						finalValue=colEntry.theValue;
					}
					
				}
				else{
					finalValue=colEntry.theValue;
				}
			}
			else if(theDataType.equals("PU")){
				//should exist in a data dictionary for units of measurements
				//if the value exists in the dictionary, replace the value with the description, if required
				theDictionary=dictionaries.get("UNIT");
				DictionaryEntry de=null;
				if(theDictionary!=null){
					if((de=theDictionary.getEntry(colEntry.theValue.toUpperCase()))!=null){
						if(useDescriptions)
							finalValue=de.getValue();
						else
							finalValue=colEntry.theValue;
					}
					else{
						finalValue=colEntry.theValue;
					}
				}
				else{
					finalValue=colEntry.theValue;
				}
			}
			else {
				finalValue=colEntry.theValue;
			}
		}
		
		else finalValue=colEntry.theValue;
		
		return finalValue;

	}
	
	private static Borehole processChildElementsOfBorehole(List<AGSGroupHierarchy> childGroups, Borehole theBorehole, 
												String[] theForeignKeyIdentifiers, Dictionary AGSGroupColumnDic){
		
		// In-situ groups are handled before the sample group, and either list may be empty.
		List<List<AGSGroupHierarchy>> hierarchyGroups=splitHierarchyByInSituVsSampleBased(childGroups);
		
		if(hierarchyGroups!=null && !hierarchyGroups.isEmpty()){
			if(!hierarchyGroups.get(0).isEmpty()) //this is the set of (GEOL, DETL, GRID, PTIM, RBCP,.. etc.) data
				theBorehole=processInSituGroups(hierarchyGroups.get(0), theBorehole, theForeignKeyIdentifiers, AGSGroupColumnDic);
			if(!hierarchyGroups.get(1).isEmpty()) // this is the set of SAMP groups
				theBorehole=processSampleGroup(hierarchyGroups.get(1), theBorehole, theForeignKeyIdentifiers, AGSGroupColumnDic);
		}
		
		return theBorehole;
	}
	
	
	/**
	 * Only the first SAMP hierarchy is used. Each matched row gives a marker and a sample, and
	 * because setUpMarker never returns null, every row yields a marker. Lab tests below a sample
	 * are attached only when the sample has an identifier.
	 */
	private static Borehole processSampleGroup(List<AGSGroupHierarchy> sampleHier, Borehole theBorehole, String[] theForeignKeyIdentifiers, Dictionary AGSGroupColumnDic){
		
			List<BoreholeMarker> returnMarkerList=new ArrayList<BoreholeMarker>();
			List<List<GroupDataColumnEntry>> foundDataRows=findHoleDataRowsByForeignKey(sampleHier.get(0), sampleHier.get(0).headGroup, theForeignKeyIdentifiers);
			
			//** now have data columns for a single sample entity.

			BoreholeMarker marker;
			Sample newSample;
			int[] topBasePosns;

			for(List<GroupDataColumnEntry> sampleDataRow:foundDataRows){
				
				topBasePosns=getTopAndBaseFieldPositions(sampleHier.get(0).headGroup);
				//** following checks for the presence of top and base columns and their values to decide if we have an pick or interval
				marker=setUpMarker(topBasePosns[0], topBasePosns[1], sampleDataRow);
				
				newSample=addSample(marker, sampleHier.get(0).headGroup, sampleHier.get(0).parentGroup.headGroup, sampleDataRow, AGSGroupColumnDic);
				if(marker!=null){
					marker.setSampleFromThisHorizon(newSample);
					if(newSample.hasIdentifier()){
						//** and then recursively try
						marker=processSampleChildren(sampleHier.get(0).childGroups, marker, newSample, newSample.getIdentifier(), AGSGroupColumnDic);
						returnMarkerList.add(marker);
					}
					else{
						returnMarkerList.add(marker);
					}
				}
			}
			
			if(!returnMarkerList.isEmpty()){
				CoreSampleIntervalTests sampleTests=new CoreSampleIntervalTests();
				sampleTests.setIntervalTests(returnMarkerList);
				theBorehole.setCoreSampleIntervalTests(sampleTests);
			}
			
			return theBorehole;	//NB no child groups to process
	}
	
	//** the set up of a sample is set up for the return entity and recursive structure for the sample children
	//** at borehole level.  The code here is set to pass the internal and foreign keys to establish the relative identity of the sample 
	//** at each recursion level, for matching with foreign keys on child entities. This is needed since child entities require the knowledge of their
	//** complex id pair values if they have one, or singular id if they have the other type of key.  So it is convenient for the sample to
	//** figure that out.
	
	private static BoreholeMarker processSampleChildren(List<AGSGroupHierarchy> childGroups, BoreholeMarker marker, Sample theSample, String[] fkIdentifiers, Dictionary AGSGroupColumnDic){
		
		// Each child group with matching rows becomes one TestReading named after the group, its
		// rows numbered 1..n as results. A row matches when every non-null key from
		// getKeyValuesInChildGroup equals the identifier at the same position. Keys ["BH1","S1"]
		// match ids ["BH1","S1"] but not ["BH1","S2"], and a row with no key values never matches.
		// Deeper groups are reached with the identifying value of the last matched row.
		String identifyingFieldValue;
		String[] identifyingKeyValues=null;
		int sub=0, arrSize=0;
		boolean linkFound=false;
		boolean[] isFoundFlag=null;
		List<List<GroupDataColumnEntry>> relevantRows=null;
		
		if(childGroups==null) return marker;
		
		TestResult result;
		TestReading labTest;
		int testCount;
		identifyingFieldValue=null;
		
		for(AGSGroupHierarchy groupHier: childGroups){		//looping down sub child groups here (GRID, and more)
			
			AGSGroup agsGroup=groupHier.headGroup;
			relevantRows=new ArrayList<List<GroupDataColumnEntry>>();
			
			//** all the test child groups must be returned 
			
			for(List<GroupDataColumnEntry> dataRow:agsGroup.theDataRows){
				
				identifyingKeyValues=getKeyValuesInChildGroup(agsGroup, groupHier.parentGroup.headGroup, dataRow);
				
				//** from this (usually pair), every non-null key value must match
				isFoundFlag=null;
				arrSize=0;
				for(String idKeyValue:identifyingKeyValues){
					if(idKeyValue!=null) arrSize++;
				}
				if(arrSize>0){
					isFoundFlag=new boolean[arrSize];
					sub=0;
					linkFound=false;
					for(String idColValue:fkIdentifiers){
						if(idColValue!=null){
							if(identifyingKeyValues[sub]!=null && idColValue.equals(identifyingKeyValues[sub])){
								isFoundFlag[sub]=true;
							}
						}
						sub++;
					}
				}
				
				linkFound=true;
				if(isFoundFlag!=null) {
					for(boolean found:isFoundFlag){
						if(found==false) {
							linkFound=false;
							break;
						}
					}
				}
				else{
					linkFound=false;
				}
				
				if(linkFound){
					relevantRows.add(dataRow);
				}
				
			}
			
			//** now have all the test child groups
			
			if(!relevantRows.isEmpty()){
				
				AuxiliaryAttributes aas;
				labTest=new TestReading(agsGroup.getName());
				testCount=0;			//restart for this test
				identifyingFieldValue=null;
				
				for(List<GroupDataColumnEntry> dataRow:relevantRows){			//descend through individual lines in a group 
					testCount++;	
					aas=new AuxiliaryAttributes();

					for(GroupDataColumnEntry colEntry:dataRow){
						
						//attribute-ised objects will have (unless N/A or N/K) value set to the code
						String theValue=setUpValue(colEntry, false);
						if(theValue!=null){
							AuxiliaryAttribute auxAtt = aas.setAuxiliaryAttribute(colEntry.theField.name, theValue);
							auxAtt.setField(agsGroup.getAttributeFieldFromAGSField(colEntry.theField));
							auxAtt=addAGSColumnDescToAttribute(auxAtt, AGSGroupColumnDic);
							auxAtt.deduceDataTypeFromValue();
							if(colEntry.theField.dataType==null){
								auxAtt.getField().getAuxiliaryAttributes().getAuxiliaryAttribute("AGS_DATA_TYPE").setValue(auxAtt.getDataType().agsTypeCode());
							}
						}
						
						//special processing for the case where we are to use this test as the target entity 
						//of a recursive data tree (does this child have further child groups?)
						if(agsGroup.getIdentifyingField()!=null && agsGroup.getIdentifyingField().equals(colEntry.theField)){
							identifyingFieldValue=colEntry.theValue;
						}
					}
					
					result=new TestResult(Integer.toString(testCount), aas);
					labTest.addTestResult(result);
				}
				theSample.addLabTest(labTest);
				
				//** now here we have the vehicle (identifying field) to recursively call the child of this group
				if(groupHier.childGroups!=null && (identifyingFieldValue!=null)){
					String[] idsArr=new String[1];
					idsArr[0]=identifyingFieldValue;
					processSampleChildren(groupHier.childGroups, marker, theSample, idsArr, AGSGroupColumnDic);
				}

			}
		}
		return marker;
	}
	
	/**
	 * GEOL hierarchies go into a BoreholeLog whose kind, interval or pick, is fixed by the first
	 * matched row. Each other group becomes one DownholeGeotechnicalMeasurement with one marker
	 * per matched row, each marker holding a single result named "1". The collected set replaces
	 * the borehole's interval measurements once, after all groups are read.
	 */
	private static Borehole processInSituGroups(List<AGSGroupHierarchy> aghList, Borehole theBorehole,
							String[] theForeignKeyIdentifiers, Dictionary AGSGroupColumnDic){
		
		AGSGroup theAGSGroup=null;
		DownholeInSituMeasurement dism=null;
		BoreholeLog theLog=null;
		HashSet<DownholeInSituMeasurement> dismList=new HashSet<DownholeInSituMeasurement>();
		
		for(AGSGroupHierarchy agh:aghList){

			theAGSGroup=agh.headGroup;
			
			// theLog is reset at each GEOL hierarchy, so each one gets its own log.
			if(agh.headGroup.name!=null && agh.headGroup.name.toString().equals("GEOL")){	
				//for geology the borehole markers are collected in a BoreholeLog, which is created
				//when the first data row for it is seen
				theLog=null;
			}
			
			dism=new DownholeGeotechnicalMeasurement();
			dism.setMeasurementType(theAGSGroup.getDescription());
			dism.setMeasurementCode(theAGSGroup.getName());
			
			//** aiming to pass the foreign keys, and the target group, and to get the data row(s) back
			List<List<GroupDataColumnEntry>> foundDataRows=findHoleDataRowsByForeignKey(agh, theAGSGroup, theForeignKeyIdentifiers);
			
			int[] topBasePosns=getTopAndBaseFieldPositions(theAGSGroup);
			
			String identifyingFieldValue=null;
			for(List<GroupDataColumnEntry> dataRowFound:foundDataRows){
				
				//** Geology is different and hence processed in a dedicated method for clarity
				if(agh.headGroup.name!=null && agh.headGroup.name.toString().equals("GEOL")){	//geology group
					
					if(theLog==null){
						if(firstMarkerTypeIsIntervalType(agh.headGroup, dataRowFound)){
							theLog=new IntervalBasedBoreholeLog();
						}
						else{
							theLog=new PickBasedBoreholeLog();
						}
					}
						
					theLog=addGeologicalLogMarker(agh.headGroup, dataRowFound, theLog, AGSGroupColumnDic);
				}
				else{
				
					//** following checks for the presence of top and base columns and their values to decide if we have an pick or interval
					BoreholeMarker marker=setUpMarker(topBasePosns[0], topBasePosns[1], dataRowFound);
					
					if(marker!=null){
						
						String theValue = null;
						InSituMarkerReadingCollection readingsCollection=new InSituMarkerReadingCollection();
						marker.setReadingsCollectionForThisHorizon(readingsCollection);
						
						TestReading testReading=new TestReading(dism.getMeasurementCode());
						TestResult testResult=new TestResult();
						testResult.setTestName("1");
						
						for(GroupDataColumnEntry dataColumn:dataRowFound){
							//attribute-ised objects will have (unless N/A or N/K) value set to the code
							theValue=setUpValue(dataColumn, false);
							if(theValue!=null){
								AuxiliaryAttribute aa1 = new AuxiliaryAttribute (dataColumn.theField.name, theValue);
								aa1=addAGSColumnDescToAttribute(aa1, AGSGroupColumnDic);
								aa1.setField(agh.headGroup.getAttributeFieldFromAGSField(dataColumn.theField));
								aa1=addAGSColumnDescToAttribute(aa1, AGSGroupColumnDic);
								aa1.deduceDataTypeFromValue();
								
								if(dataColumn.theField.dataType==null){
									aa1.getField().getAuxiliaryAttributes().getAuxiliaryAttribute("AGS_DATA_TYPE").setValue(aa1.getDataType().agsTypeCode());
								}
								testResult.addAuxiliaryAttribute(aa1);
							}
							
							//pick up the identifying value of this row, used as fk for the child table 
							if(theAGSGroup.getIdentifyingField()!=null && theAGSGroup.getIdentifyingField().equals(dataColumn.theField)){
								identifyingFieldValue=dataColumn.theValue;
							}
						}
						
						testReading.addTestResult(testResult);		
						readingsCollection.addTest(testReading);
						
						//** now here we have the vehicle (identifying field) to recursively call the child of this group
						if(agh.childGroups!=null && (identifyingFieldValue!=null)){
							String[] fkIds=new String[1];
							fkIds[0]=identifyingFieldValue;
							
							if(fkIds[0]!=null)
								readingsCollection=processChildInSituGroups(agh.childGroups, fkIds, readingsCollection, AGSGroupColumnDic);
						}
						
						dism.addMarker(marker);
						
					}
				}
				
			}
			if(dism.getIntervalMeasurements()!=null){
				dismList.add(dism);
			}
			
			if(agh.headGroup.name!=null && agh.headGroup.name.toString().equals("GEOL") && theLog!=null){
				// the BoreholeLog is added to the Borehole; all other InSituMeasurement objects go as a set.
				theBorehole.addLog(theLog);
			}
		}
		theBorehole.setIntervalMeasurements(dismList);
		return theBorehole;
	}

	/**
	 * Child in-situ rows carry no depths and are attached to the parent marker's reading
	 * collection. Several matching rows become results 1..n with no further descent. A single row
	 * becomes result 1, and its child groups are searched next.
	 */
	private static InSituMarkerReadingCollection processChildInSituGroups(
					List<AGSGroupHierarchy> childGroups, String[] fkIds,
					InSituMarkerReadingCollection readingCollection, Dictionary AGSGroupColumnDic) {
		
		String identifyingFieldValue=null;
		
		for(AGSGroupHierarchy agh:childGroups){
			
			AGSGroup theAGSGroup=agh.headGroup;
			List<List<GroupDataColumnEntry>> foundDataRows=findHoleDataRowsByForeignKey(agh, theAGSGroup, fkIds);
			
			//** not like their parents, the in situ tables don't have top and base fields
			
			if(!foundDataRows.isEmpty()){
					
				AuxiliaryAttributes aas;
				TestResult result;
				TestReading inSituReading=new TestReading(theAGSGroup.getName());
				int testCount;
				
				//if multiple record results in parent table - or extra field added to merge key
				if(foundDataRows.size()>1){
					testCount=0;
					for(List<GroupDataColumnEntry> dataRowFound:foundDataRows){
						testCount++;
						aas=new AuxiliaryAttributes();
		
						for(GroupDataColumnEntry colEntry:dataRowFound){
							
							//attribute-ised objects will have (unless N/A or N/K) value set to the code
							String theValue=setUpValue(colEntry, false);
							if(theValue!=null){
								AuxiliaryAttribute auxAtt = aas.setAuxiliaryAttribute(colEntry.theField.name, theValue);
								auxAtt.setField(theAGSGroup.getAttributeFieldFromAGSField(colEntry.theField));
								auxAtt=addAGSColumnDescToAttribute(auxAtt, AGSGroupColumnDic);
								auxAtt.deduceDataTypeFromValue();
								if(colEntry.theField.dataType==null){
									auxAtt.getField().getAuxiliaryAttributes().getAuxiliaryAttribute("AGS_DATA_TYPE").setValue(auxAtt.getDataType().agsTypeCode());
								}
							}
							
							//special processing for the case where we are to use this test as the target entity 
							//of a recursive data tree (does this child have further child groups?)
							if(theAGSGroup.getIdentifyingField()!=null && theAGSGroup.getIdentifyingField().equals(colEntry.theField)){
								identifyingFieldValue=colEntry.theValue;
							}
						}
						result=new TestResult(Integer.toString(testCount), aas);
						inSituReading.addTestResult(result);
					}
				}
				else{
	
					aas=new AuxiliaryAttributes(); 
					identifyingFieldValue=null;
					for(GroupDataColumnEntry dataColumn:foundDataRows.get(0)){
						
						//** each data column here is a column in the ragged table of results; a name value pair stores each item
						
						//attribute-ised objects will have (unless N/A or N/K) value set to the code
						String theValue=setUpValue(dataColumn, false);
						if(theValue!=null){
							AuxiliaryAttribute auxAtt = aas.setAuxiliaryAttribute(dataColumn.theField.name, theValue);
							auxAtt.setField(theAGSGroup.getAttributeFieldFromAGSField(dataColumn.theField));
							auxAtt=addAGSColumnDescToAttribute(auxAtt, AGSGroupColumnDic);
							auxAtt.deduceDataTypeFromValue();
							if(dataColumn.theField.dataType==null){
								auxAtt.getField().getAuxiliaryAttributes().getAuxiliaryAttribute("AGS_DATA_TYPE").setValue(auxAtt.getDataType().agsTypeCode());
							}
						}
						if(theAGSGroup.getIdentifyingField()!=null && theAGSGroup.getIdentifyingField().equals(dataColumn.theField)){
							identifyingFieldValue=dataColumn.theValue;
						}
					}
					result=new TestResult(new Integer(1).toString(), aas);
					inSituReading.addTestResult(result);
					
					if(agh.childGroups!=null){
						String[] fkIds2=new String[1];
						fkIds2[0]=identifyingFieldValue;
						processChildInSituGroups(agh.childGroups, fkIds2, readingCollection, AGSGroupColumnDic);
					}
					
				}
				
				readingCollection.addTest(inSituReading);
			}
		}
		return readingCollection;
	}
	

	private static List<List<AGSGroupHierarchy>> splitHierarchyByInSituVsSampleBased(List<AGSGroupHierarchy> childGroups){
		
		if(childGroups==null) return null;
		
		//** first list is all non-sample groups (GEOL, DETL, MONG, RBCP, etc), second list is SAMP groups
		List<List<AGSGroupHierarchy>> groupHierarchyPair=new ArrayList<List<AGSGroupHierarchy>>();
		List<AGSGroupHierarchy> inSituGroupHierarchy=new ArrayList<AGSGroupHierarchy>();
		List<AGSGroupHierarchy> sampleGroupHierarchy=new ArrayList<AGSGroupHierarchy>();
		
		for(AGSGroupHierarchy agh:childGroups){
			
			if(agh.headGroup.name!=null && agh.headGroup.name.equals(EAGSGROUP.SAMP))
			{
				sampleGroupHierarchy.add(agh);
			}
			else {
				inSituGroupHierarchy.add(agh);
			}
		}
		
		groupHierarchyPair.add(inSituGroupHierarchy);
		groupHierarchyPair.add(sampleGroupHierarchy);
		
		return groupHierarchyPair;
	}
	
	/**
	 * TOP gives the top column, and BASE, DPTH, DIS and DEP all give the base, the last such
	 * column winning. Fields LOCA_ID, SAMP_TOP, SAMP_BASE give [1, 2], and -1 means none. Names
	 * that merely end with one of these suffixes are used only while no position has been set.
	 */
	private static int[] getTopAndBaseFieldPositions(AGSGroup theAGSGroup){
		
		int sub=0;
		int topFieldPosn=-1, baseFieldPosn=-1;
		
		for(AGSField field:theAGSGroup.fieldDefinitions){
			if(field.getNameSuffix().equals(NONMEASURENUMERICFIELDSUFFIX.values()[2].toString())){
				topFieldPosn=sub;
			}
			else if(field.getNameSuffix().equals(NONMEASURENUMERICFIELDSUFFIX.values()[3].toString())){
				baseFieldPosn=sub;
			}
			else if(field.getNameSuffix().equals(NONMEASURENUMERICFIELDSUFFIX.values()[4].toString())){
				baseFieldPosn=sub;
			}
			else if(field.getNameSuffix().equals(NONMEASURENUMERICFIELDSUFFIX.values()[5].toString())){
				baseFieldPosn=sub;
			}
			else if(field.getNameSuffix().equals(NONMEASURENUMERICFIELDSUFFIX.values()[6].toString())){
				baseFieldPosn=sub;
			}
			//** further check here for safety - in case of field names that only end with one of the depth suffixes
			if(topFieldPosn<0 && field.getName().endsWith(NONMEASURENUMERICFIELDSUFFIX.values()[2].toString())){
				topFieldPosn=sub;
			}
			if(baseFieldPosn<0){
				if(field.getName().endsWith(NONMEASURENUMERICFIELDSUFFIX.values()[3].toString())){
					baseFieldPosn=sub;
				}
				else if(field.getName().endsWith(NONMEASURENUMERICFIELDSUFFIX.values()[4].toString())){
					baseFieldPosn=sub;
				}
				else if(field.getName().endsWith(NONMEASURENUMERICFIELDSUFFIX.values()[5].toString())){
					baseFieldPosn=sub;
				}
				else if(field.getName().endsWith(NONMEASURENUMERICFIELDSUFFIX.values()[6].toString())){
					baseFieldPosn=sub;
				}
			}
			sub++;
		}
		
		int[] returnPosnArr=new int[2];
		returnPosnArr[0]=topFieldPosn;
		returnPosnArr[1]=baseFieldPosn;
		return returnPosnArr;
	}

	//** Assumes AGS suffix convention...foreign key is of the form '<parent-group>_ID'
	private static List<List<GroupDataColumnEntry>> findHoleDataRowsByForeignKey(AGSGroupHierarchy agh, AGSGroup theAGSGroup, String[] theForeignKeyIdentifiers){
		
		// The foreign key column is the parent group name plus _ID, such as LOCA_ID under a LOCA
		// parent. A parent without a name gives "", which matches no field. Only the first key
		// value is compared, rows are read at the field's index, and a missing key column gives an
		// empty list.
		String fkIdentifyingFieldStr=(agh.parentGroup.headGroup.name==null)? 
									"" : new StringBuilder(agh.parentGroup.headGroup.name.toString()).append(idSuffix).toString();
		
		int idFieldPosn=-1;
		int sub=0;
		for(AGSField field:theAGSGroup.fieldDefinitions){
			if(field.getName().equals(fkIdentifyingFieldStr)){
				idFieldPosn=sub;
				break;
			}
			sub++;
		}
		
		GroupDataColumnEntry columnEntry=null;
		List<List<GroupDataColumnEntry>> foundDataRows=new ArrayList<List<GroupDataColumnEntry>>();
		
		if(idFieldPosn>=0){
			for(List<GroupDataColumnEntry> dataRow:theAGSGroup.theDataRows){
				columnEntry=dataRow.get(idFieldPosn);
				if(columnEntry.theValue.equals(theForeignKeyIdentifiers[0])){
					//** this entry matches the foreignKeyId
					foundDataRows.add(dataRow);
				}
			}
			return foundDataRows;
		}
		return foundDataRows;
	}
	
	//** sensitive to _TOP or _BASE
	private static boolean firstMarkerTypeIsIntervalType(AGSGroup geologyGroup, List<GroupDataColumnEntry> dataRow){
		
		// Uses only the _TOP and _BASE columns. Top 0.00 with base 1.20 gives an interval, and a
		// top alone gives a pick.
		int sub=0;
		int topFieldPosn=-1, baseFieldPosn=-1;
		for(AGSField field:geologyGroup.fieldDefinitions){
			//** put in a rule here then
			if(field.name.endsWith("_TOP")) topFieldPosn=sub;
			else if(field.name.endsWith("_BASE")) baseFieldPosn=sub;
			sub++;
		}
		
		BoreholeMarker marker=setUpMarker(topFieldPosn, baseFieldPosn, dataRow);
		
		if(marker==null)
			return true;
		
		if(marker instanceof BoreholeInterval) return true;
		else return false;
	}

	/**
	 * _BGS and _GEO2 values set lithostratigraphy and lithology from the dictionary description.
	 * Upper-case words from a _DESC value are joined with spaces into GEOL_DESC_LITH. Every
	 * non-empty column also becomes an attribute holding the raw code, except GEOL_TOP and
	 * GEOL_BASE, whose depths the marker already holds. Each row adds one marker to the log.
	 */
	private static BoreholeLog addGeologicalLogMarker(AGSGroup geologyGroup,
			List<GroupDataColumnEntry> dataRow, BoreholeLog theLog,
			Dictionary aGSGroupColumnDic) {
		
		int sub=0;
		int topFieldPosn=-1, baseFieldPosn=-1;
		for(AGSField field:geologyGroup.fieldDefinitions){
			//** put in a rule here then
			if(field.name.endsWith("_TOP")) topFieldPosn=sub;
			else if(field.name.endsWith("_BASE")) baseFieldPosn=sub;
			sub++;
		}
		
		BoreholeMarker marker=setUpMarker(topFieldPosn, baseFieldPosn, dataRow);
		
		if(marker!=null){
			String fieldName, theValue;
			for(GroupDataColumnEntry dataColEntry:dataRow){
				
				if(!dataColEntry.theValue.isEmpty()){
					
					fieldName=dataColEntry.theField.name;
					
					//setup the attribute for the associated Dictionary value, if there is one, so the classification is easier for the user
					theValue=setUpValue(dataColEntry, true);
					
					if (!fieldName.endsWith("_GEOL")){

						if(fieldName.endsWith("_BGS")){
							// the found value in the Dictionary should be a lithostratigraphic designation like Member/Group/Formation, etc
							if(theValue!=null)
								marker.setLithostrat(theValue);
						}
						else if(fieldName.endsWith("_GEO2")){
							//similar lithology value here
							if(theValue!=null)
								marker.setLithology(theValue);
						}
						else if(fieldName.endsWith("_DESC") && theValue!=null){
							//pick out the upper case values from the description and store them as an extra attribute
							List<String> uCaseWords=AGSUtilities.findValuesInDescription(theValue);
							
							if(!uCaseWords.isEmpty()){
								String value="";
								for(String s:uCaseWords){
									value=new StringBuilder(value).append(s).append(" ").toString();
								}
								value=value.trim();
								AuxiliaryAttribute aa=new AuxiliaryAttribute();
								aa.setName("GEOL_DESC_LITH");
								aa.setValue(value);
								aa.setDescription("Upper case values extracted from the field GEOL_DESC");
								marker.addAuxiliaryAttribute(aa);
							}
						}
					}
					
					if(theValue!=null){
						// setUpValue runs twice: once with descriptions for the checks above, and
						// once without for the stored value.
						AuxiliaryAttribute aa=new AuxiliaryAttribute(dataColEntry.theField.getName(), setUpValue(dataColEntry, false));
						aa.setField(geologyGroup.getAttributeFieldFromAGSField(dataColEntry.theField));
						if(aa.getDescription()==null || aa.getDescription().isEmpty())
							aa=addAGSColumnDescToAttribute(aa, aGSGroupColumnDic);

						aa.deduceDataTypeFromValue();
						if(dataColEntry.theField.dataType==null){
							aa.getField().getAuxiliaryAttributes().getAuxiliaryAttribute("AGS_DATA_TYPE").setValue(aa.getDataType().agsTypeCode());
						}
							
						if(!(fieldName.equalsIgnoreCase("GEOL_TOP") || fieldName.equalsIgnoreCase("GEOL_BASE")) )
							marker.addAuxiliaryAttribute(aa);
					}
				}
			}
			theLog.addMarker(marker);
		}
		return theLog;
	}

	//** return the new sample
	private static Sample addSample(BoreholeMarker marker, AGSGroup sampleGroup, AGSGroup parentGroup, 
						List<GroupDataColumnEntry> dataRow, Dictionary AGSGroupColumnDic){
		
		// Key columns are found by the suffix after the last underscore, on fields starting SAMP.
		// All non-empty columns go onto the marker, which is flagged as a sample, so the marker
		// must not be null. The Sample holds only keys: primaryId from the _ID column, plus
		// holeRelativeRefId and holeId when the _REF column and a HOLE_ID or LOCA_ID column both
		// hold values.
		Sample theSample=null;
		int idFieldPosn=-1, holeIdFieldposn=-1, refIdFieldPosn=-1;
		int sub=0, sub2=0;
		
		for(AGSField field:sampleGroup.fieldDefinitions){
			
			if(field.name.startsWith("SAMP")){
				SAMPLEPOSITIONALCOLUMNSUFFIX ePositionalColSuffix=SAMPLEPOSITIONALCOLUMNSUFFIX.getEPositionalColumnSuffix(field.name);
				if(ePositionalColSuffix!=null){
					switch(ePositionalColSuffix){
						case ID: 	{idFieldPosn=sub; break;}
						case REF:	{refIdFieldPosn=sub; break;}
						default:	{break;}
					}
				}
			}
			sub++;
		}
		
		//** at this point we know if we have an complex key, a single key, or neither
		theSample=new Sample();
		marker.setAsSample(true);

		
		for(GroupDataColumnEntry colEntry:dataRow){
			
			String theValue=setUpValue(colEntry, false);
			if(theValue!=null){
				AuxiliaryAttribute aa=new AuxiliaryAttribute(colEntry.theField.name, theValue);
				aa.setField(sampleGroup.getAttributeFieldFromAGSField(colEntry.theField));
				aa=addAGSColumnDescToAttribute(aa, AGSGroupColumnDic);
				aa.deduceDataTypeFromValue();
				if(colEntry.theField.dataType==null){
					aa.getField().getAuxiliaryAttributes().getAuxiliaryAttribute("AGS_DATA_TYPE").setValue(aa.getDataType().agsTypeCode());
				}
				marker.addAuxiliaryAttribute(aa);
			}
		}
		
		//*** first run the primary id - it may be the only key id
		if(idFieldPosn>=0 && idFieldPosn<dataRow.size()){
			String idStr=dataRow.get(idFieldPosn).theValue;
			if(!idStr.isEmpty()){
				theSample.primaryId=idStr;
			}
		}
		
		//*** next run the combined key of holeId and ref, following on from a found REF key value
		if(refIdFieldPosn>=0 && refIdFieldPosn<dataRow.size()){
			String refIdStr=dataRow.get(refIdFieldPosn).theValue;
			if(!refIdStr.isEmpty()){		//this should always be the case
				theSample.holeRelativeRefId=dataRow.get(refIdFieldPosn).theValue;

				//** get the id for the hole. Only if value is valid do we bank it in
				for(AGSField agsField:sampleGroup.fieldDefinitions){
					if(agsField.name.equals(new StringBuilder(AGSGroup.RELEVANTGROUP.HOLE.toString()).append(idSuffix).toString()) ||
					   agsField.name.equals(new StringBuilder(AGSGroup.RELEVANTGROUP.LOCA.toString()).append(idSuffix).toString())){
						holeIdFieldposn=sub2;
						break;
					}
					sub2++;
				}
				if(holeIdFieldposn>=0 && holeIdFieldposn<dataRow.size()){
					String holeIdStr=dataRow.get(holeIdFieldposn).theValue;
					if(!holeIdStr.isEmpty()){		//this should always be the case
						theSample.holeId=dataRow.get(holeIdFieldposn).theValue;
						return theSample;
					}
				}
			}
		}
		
		//fall through to here
		return theSample;
		
	}
	

	/**
	 * Returns [id, null], such as ["S12", null], when a field starting with the parent name and
	 * ending _ID holds a value. Otherwise it uses the _REF column and the hole id to return
	 * [holeId, ref], such as ["BH1","R1"], with holeId null when missing. Both slots stay null
	 * when neither key is found.
	 */
	private static String[] getKeyValuesInChildGroup(AGSGroup childGroup, AGSGroup parentGroup, List<GroupDataColumnEntry> dataRow){

		String[] retStringArr=new String[2];
		
		int idFieldPosn=-1, holeIdFieldposn=-1, refIdFieldPosn=-1;
		int sub=0, sub2=0;
		
		for(AGSField field:childGroup.fieldDefinitions){
			if(field.name.startsWith(parentGroup.getName())){
				if(field.name.endsWith(idSuffix))
					idFieldPosn=sub;
				else if(field.name.endsWith(refSuffix))
					refIdFieldPosn=sub;
			}
			sub++;
		}
		
		//*** first run the primary id (given that this is most likely a single field foreign key to 'sample')
		if(idFieldPosn>=0 && idFieldPosn<dataRow.size()){
			String idStr=dataRow.get(idFieldPosn).theValue;
			if(!idStr.isEmpty()){
				retStringArr[0]=idStr;
			}
		}
		
		//*** second run of the combined key (as a pair) employs the hole id as well. This test will only be run if the first test was a miss
		if(retStringArr[0]==null && refIdFieldPosn>=0 && refIdFieldPosn<dataRow.size()){
			String refIdStr=dataRow.get(refIdFieldPosn).theValue;
			if(!refIdStr.isEmpty()){		//this should always be the case
				retStringArr[1]=refIdStr;

				//** get the id for the hole
				for(AGSField field:childGroup.fieldDefinitions){
					if(field.name.equals(AGSGroup.RELEVANTGROUP.values()[1]+idSuffix) ||
					   field.name.equals(AGSGroup.RELEVANTGROUP.values()[2]+idSuffix)){
						holeIdFieldposn=sub2;
						break;
					}
					sub2++;
				}
				if(holeIdFieldposn>=0 && holeIdFieldposn<dataRow.size()){
					String holeIdStr=dataRow.get(holeIdFieldposn).theValue;
					if(!holeIdStr.isEmpty()){		//this should always be the case
						retStringArr[0]=holeIdStr;
					}
					else retStringArr[0]=null;
				}
				else retStringArr[0]=null;
			}
		}
		
		return retStringArr;
		
	}
	
	
	
	//** factored out of method for marker class to support use with sample processing
	private static BoreholeMarker setUpMarker(int topHorizonFieldPosn, int baseHorizonFieldPosn, List<GroupDataColumnEntry> dataRow){
		
		// Both values present and equal gives a pick at that depth. Both present and different
		// gives an interval with depth at the base and the given top. Only a base, or only a top,
		// gives a pick at that value, and neither gives a pick at NaN, so the result is never
		// null. Positions out of range count as absent. Non-empty values must parse as doubles,
		// since Double.valueOf throws otherwise. Equality is by string, so "1.2" and "1.20" give
		// an interval whose top and base are equal.
		BoreholeMarker marker=null;
		
		String topValueStr=null, baseValueStr=null;
		boolean topExists=false, baseExists=false;
		
		//look for and delegate to topBaseColumns to make the decision on pick vs interval plus depth. 
		if(topHorizonFieldPosn>=0 && topHorizonFieldPosn<dataRow.size())
			topValueStr=dataRow.get(topHorizonFieldPosn).theValue;
		
		if(baseHorizonFieldPosn>=0 && baseHorizonFieldPosn<dataRow.size())
			baseValueStr=dataRow.get(baseHorizonFieldPosn).theValue;
		
		if(topValueStr!=null && !topValueStr.isEmpty()) topExists=true;
		if(baseValueStr!=null && !baseValueStr.isEmpty()) baseExists=true;
				
		if(baseExists){
			if(topExists){		//both base and top have a value
								
				if(topValueStr.equals(baseValueStr)){
					//firstly deal with the case where the values are the same, for a pick
					//ie top-base are the same, so 'use' base as the displayed pick depth
					marker=new BoreholePick();
					marker.setDepth(Double.valueOf(baseValueStr).doubleValue());
				}
				else{
					//this case where top and base are present, but are different - ie a boreholeInterval
					//example would be geology table
					marker=new BoreholeInterval();
					marker.setDepth(Double.valueOf(baseValueStr).doubleValue());
					((BoreholeInterval)marker).setTop(Double.valueOf(topValueStr));
				}	
			}
			else{	//the case where only base exists ...use this as a depth
					//ie so 'use' base as the displayed pick/horizon depth
				marker=new BoreholePick();
				marker.setDepth(Double.valueOf(baseValueStr).doubleValue());
			}
		}
		else{		//meaning the base definitely doesn't exist
			if(topExists){		//meaning the top exists and the base doesn't
				//ie so 'use' top as the pick depth
				marker=new BoreholePick();
				marker.setDepth(Double.valueOf(topValueStr).doubleValue());	
			}
			else{				//meaning neither base nor top exist
				marker=new BoreholePick();
				marker.setDepth(Double.NaN);	
			}
		}
		
		return marker;
		
	}
	
	/**
	 * The description comes from the column dictionary, keyed by attribute name. With no entry,
	 * the attribute's description is left as it was.
	 */
	private static AuxiliaryAttribute addAGSColumnDescToAttribute(
			AuxiliaryAttribute aa1,	Dictionary aGSGroupColumnDic) {
		
		DictionaryEntry entry = aGSGroupColumnDic.getEntry(aa1.getName());
		
		if(entry!=null)
			aa1.setDescription(entry.getValue());
		
		return aa1;
	}
	

	//*********************************************************************************
	//*** private types for AGS data structures
	//*********************************************************************************
	
	private static class AGSGroupReceiver{
		/**
		 * project is set only on a parse failure, and agsGroups only on success.
		 */
		List<AGSGroup> agsGroups=null;
		ExternalProject project=null;
	}
	
	/**
	 * Group names not listed here map to OTHER, which setUpDictionaries treats as a standard
	 * dictionary.
	 */
	private static enum DICTIONARYGROUP{
		ABBR, CODE, FILE, UNIT, TYPE, OTHER;
		
		private static DICTIONARYGROUP getLineDescriptorfromString(String desc){
			
			DICTIONARYGROUP eReturn=DICTIONARYGROUP.OTHER;		
			for(DICTIONARYGROUP eLineDesc:DICTIONARYGROUP.values()){
				if(eLineDesc.toString().equals(desc))
					eReturn=eLineDesc;
			}
			return eReturn;
		}
	}
	
	private static enum LINEDESCRIPTOR{
		/**
		 * The order of these constants is relied on elsewhere. values()[0] builds the AGS 4
		 * group-line prefix and marks DICT group rows, and values()[1] marks DICT heading rows.
		 * The AGS 3 indicators map to the first three constants by index, so GROUP, HEADING and
		 * UNIT must stay first and in this order.
		 */
		GROUP, HEADING, UNIT, TYPE, DATA, OTHER;

		private static LINEDESCRIPTOR getLineDescriptorfromString(String desc){
			LINEDESCRIPTOR eReturn=LINEDESCRIPTOR.OTHER;		
			for(LINEDESCRIPTOR eLineDesc:LINEDESCRIPTOR.values()){
				if(eLineDesc.toString().equals(desc)){
					eReturn=eLineDesc;
					break;
				}
			}
			return eReturn;
		}
	}
	/**
	 * Matched as substrings of the upper-cased description, and any NONMEASUREMENTVALUEKEYWORD
	 * match overrides these.
	 */
	private static enum MEASUREMENTVALUEKEYWORD{
		CALCULATED, RESULT, COEFFICIENT, CONTENT, READING, STRENGTH, MIN, MAX, ROTATION, STRAIN, FORCE, WATER
	}
	private static enum NONMEASUREMENTVALUEKEYWORD{
		TEXT, DESCRIPTION, DESC, REMARK, REMARKS
	}

	private static enum NONMEASURENUMERICFIELDSUFFIX{
		
		/**
		 * Positions 2 to 6 (TOP, BASE, DPTH, DIS, DEP) are read by index in
		 * getTopAndBaseFieldPositions. Inserting or reordering constants changes which columns
		 * count as depths.
		 */
		ID, REF, TOP, BASE, DPTH, DIS, DEP, TESTN;
		
		private static EnumSet<NONMEASURENUMERICFIELDSUFFIX> depthFields=EnumSet.of(
				NONMEASURENUMERICFIELDSUFFIX.TOP,   NONMEASURENUMERICFIELDSUFFIX.BASE, 
				NONMEASURENUMERICFIELDSUFFIX.DPTH,  NONMEASURENUMERICFIELDSUFFIX.DIS, 
				NONMEASURENUMERICFIELDSUFFIX.DEP);

	}
	/**
	 * Only the part after the last underscore is compared, so SAMP_ID gives ID and a name without
	 * an underscore is compared whole. No match returns null.
	 */
	private static enum SAMPLEPOSITIONALCOLUMNSUFFIX{
		ID, REF, TOP, BASE;
		
		private static SAMPLEPOSITIONALCOLUMNSUFFIX getEPositionalColumnSuffix(String fieldName){
			SAMPLEPOSITIONALCOLUMNSUFFIX returnType=null;
			int posn=fieldName.lastIndexOf('_');
			String suffixStr=fieldName.substring(posn+1);
			for(SAMPLEPOSITIONALCOLUMNSUFFIX eSuffix:SAMPLEPOSITIONALCOLUMNSUFFIX.values()){
				if(eSuffix.toString().equals(suffixStr)){
					returnType=eSuffix;
					break;
				}
			}
			return returnType;
		}
	}

}
