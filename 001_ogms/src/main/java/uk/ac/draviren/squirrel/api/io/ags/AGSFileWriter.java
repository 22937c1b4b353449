/*
 * Exports a project's boreholes as an AGS 4.0 text file of quoted, comma-separated rows.
 * writeBoreholeCollectionToAGSFile first builds AGSGroup objects in memory, each holding field
 * definitions and rows of GroupDataColumnEntry values, and writeToFile prints them in list order.
 * The groups are project, location and geology, plus abbreviation, downhole measurement, sample
 * and sample-test groups when any borehole has geotechnical measurement data. Afterwards TRAN,
 * TYPE, UNIT and ABBR are written straight to the stream from state gathered while building: the
 * unit and type codes looked up for each field, and the geology values recorded as abbreviations.
 * That state, the open writer and the dictionaries live in static fields shared by every call, so
 * a builder must run before any writer that reads what it recorded.
 */
package uk.ac.draviren.squirrel.api.io.ags;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ogms.api.reference.AGSFieldsExtendedDictionary;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.reference.DictionaryManager;

import uk.ac.draviren.squirrel.api.geologicalobjectcollections.GeologicalObjectCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AGSMetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.AttributeDataType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;

/**
 * This class can be used to output a collection of Boreholes to an AGS Data
 * Transfer file (AGS4.0)
 */
public class AGSFileWriter {

	/**
	 * Separator placed between quoted cells; every row starts with a quoted keyword such as GROUP,
	 * HEADING, UNIT, TYPE or DATA.
	 */
	private static final String COMMA = ",";
	private static DecimalFormat oneDPFormat = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
	/**
	 * Two-decimal format for coordinates, ground level and the GEOL_TOP and GEOL_BASE fallbacks;
	 * static, so one instance serves every export.
	 */
	private static DecimalFormat twoDPFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
	/**
	 * Writer pair opened by openFileWriter for each export and closed in its finally block; every
	 * write method goes through bufferedWriter, so they can only run while an export has the file
	 * open.
	 */
	private static FileWriter fileWriter = null;
	private static BufferedWriter bufferedWriter = null;
	/**
	 * Lookup dictionaries for the UNIT and TYPE cells, taken from the manager as
	 * UNITS_OF_MEASUREMENT and PRB_MEAS_TYPE. When no manager is passed they keep whatever an
	 * earlier export set, and while null getFieldUnit gives "" and getFieldType gives "X".
	 */
	private static Dictionary unitDictionary, typeDictionary;
	/**
	 * Sorted sets of every non-null unit and type code returned by the lookups during this export;
	 * null until the first such lookup, then written out as the TYPE and UNIT groups.
	 */
	private static Set<String> unitsUsed, typesUsed;
	/**
	 * Dictionaries giving descriptions for the codes in the TYPE and UNIT groups; a code with no
	 * entry gets an empty description.
	 */
	private static Dictionary typeAbbrDictionary, unitAbbrDictionary;
	/**
	 * Geology values seen while building GEOL rows, keyed by field heading, each dictionary named
	 * after its heading; null until the first value, and writeABBR writes nothing while it stays
	 * null.
	 */
	private static HashMap<String, Dictionary> abbreviations;
	/**
	 * Names of groups already written by writeToFile; the later TYPE, UNIT and ABBR writers skip
	 * any name found here, so a group built from project dictionaries is not written a second
	 * time.
	 */
	private static Set<String> groupsWritten;
	/**
	 * Prefix on database column and table names; writeToFile strips it from headings and
	 * sampleTestGroupConstruction prepends it to test names when matching table names.
	 */
	private static final String DBTABLEPREFIX = "GTCH_";
	
	/**
	 * Writes out borehole data to AGS 4.0 format
	 * @param externalProject		the SQUIRREL External Project that is being output
	 * @param filePath				the file path of the destination file 
	 * @param dictionaryManager		the DictionaryManager that holds the AGS requirements defaults
	 * @throws IOException
	 */
	public static void writeBoreholeCollectionToAGSFile(ExternalProject externalProject, String filePath, DictionaryManager dictionaryManager) throws IOException {

		GeologicalObjectCollection<Borehole> boreholeCollection = externalProject.getBoreholeCollection();
		// Usage sets and abbreviations are cleared so only codes and values met during this export
		// reach the TYPE, UNIT and ABBR groups; groupsWritten starts empty for the same reason.
		unitsUsed = null;
		typesUsed = null;
		abbreviations = null;
		groupsWritten = new HashSet<String>();
		// A null manager is still dereferenced later by the geotechnical builders.
		if (dictionaryManager != null) {
			typeDictionary = dictionaryManager.getDictionary("PRB_MEAS_TYPE");
			unitDictionary = dictionaryManager.getDictionary("UNITS_OF_MEASUREMENT");
			// The TYPE and UNIT writers look codes up in these two by the code itself, not by
			// field name.
			typeAbbrDictionary = dictionaryManager.getDictionary("PRB_MEAS_TYPE");
			unitAbbrDictionary = dictionaryManager.getDictionary("UNITS_OF_MEASUREMENT");
		}

		// If the file cannot be opened, nothing is written, the stack trace is printed and an
		// IOException reaches the caller.
		boolean openedOK = openFileWriter(filePath);
		if (!openedOK) {
			throw new IOException("Unable to open file for writing: " + filePath);
		}

		if (openedOK) try {

			AGSGroup projectGroup = null;

			// Boreholes-only projects get no PROJ group; otherwise it is the first group in the
			// file.
			if (!externalProject.isBoreholesOnly()) {
				projectGroup = groupConstruction_PROJ(externalProject);
			}

			// LOCA and GEOL are always built; the GEOL rows also fill the abbreviations later
			// written as ABBR.
			AGSGroup boreholeGroup = groupConstruction_LOCA(boreholeCollection);
			AGSGroup geolAgsGroup = groupConstruction_GEOL(boreholeCollection, dictionaryManager);
			List<AGSGroup> dismAgsGroups = new ArrayList<AGSGroup>();
			AGSGroup sampleAgsGroup = null;
			List<AGSGroup> sampleAgsSubGroups = new ArrayList<AGSGroup>();
			List<AGSGroup> abbrAgsSubGroups = new ArrayList<AGSGroup>();

			// The geotechnical groups are built only when at least one borehole reports
			// measurement data; the abbreviation groups come from the project's AGS-sourced
			// dictionaries.
			if (collectionHasGeotechnicalLogs(boreholeCollection)) {
				dismAgsGroups = dismGroupConstruction(boreholeCollection, dictionaryManager);
				sampleAgsGroup = groupConstruction_SAMP(boreholeCollection);
				sampleAgsSubGroups = sampleTestGroupConstruction(boreholeCollection, dictionaryManager);
				abbrAgsSubGroups = abbreviationsGroupConstruction(dictionaryManager, externalProject);
			}

			// Write order is PROJ, LOCA, GEOL, then ABBR, UNIT and TYPE from dictionaries, the
			// downhole measurement groups, SAMP and the sample test groups; writeToFile skips
			// empty groups and those named OTHER.
			List<AGSGroup> fullGroupList = new ArrayList<AGSGroup>();

			if (projectGroup != null) {
				fullGroupList.add(projectGroup);
			}
			fullGroupList.add(boreholeGroup);
			fullGroupList.add(geolAgsGroup);
			if (collectionHasGeotechnicalLogs(boreholeCollection)) {
				fullGroupList.addAll(abbrAgsSubGroups);
				fullGroupList.addAll(dismAgsGroups);
				fullGroupList.add(sampleAgsGroup);
				fullGroupList.addAll(sampleAgsSubGroups);
			}

			// writeToFile must come first because it fills groupsWritten, which the TYPE, UNIT and
			// ABBR writers check. updateTRAN adds this export's record before
			// groupConstruction_TRAN writes the project's TRAN records, and the TRAN lookups add
			// their codes before writeUnitsAndTypes prints the collected sets.
			writeToFile(fullGroupList, dictionaryManager);
			updateTRAN(externalProject);
			groupConstruction_TRAN(externalProject);
			writeUnitsAndTypes();
			writeABBR();
			// Flushing here lets a write error reach the caller as an IOException; closeFileWriter
			// only prints errors raised while closing.
			bufferedWriter.flush();
		} finally {
			// Runs after any exception from the builders or writers as well, so the file is always
			// released once opened.
			closeFileWriter();
		}
	}

	/**
	 * Writes the TRAN group straight to the stream rather than through an AGSGroup: ten fixed
	 * headings, their UNIT and TYPE codes from the dictionaries, then one DATA row per TRAN
	 * metadata record of the project. A null project writes nothing.
	 */
	private static void groupConstruction_TRAN(ExternalProject externalProject) throws IOException {

		if (externalProject == null) {
			return;
		}
		
		// The order of this list fixes the column order of every row below; each DATA cell is
		// looked up by the same name.
		List<String> tranFields = new ArrayList<String>();
		tranFields.add("TRAN_ISNO");
		tranFields.add("TRAN_DATE");
		tranFields.add("TRAN_PROD");
		tranFields.add("TRAN_STAT");
		tranFields.add("TRAN_DESC");
		tranFields.add("TRAN_AGS");
		tranFields.add("TRAN_RECV");
		tranFields.add("TRAN_DLIM");
		tranFields.add("TRAN_RCON");
		tranFields.add("TRAN_REM");
		
		// The leading newline puts a blank line between this group and the one before it.
		bufferedWriter.newLine();
		bufferedWriter.write(wrapInQuotes("GROUP") + COMMA + wrapInQuotes("TRAN"));
		bufferedWriter.newLine();
		String headingStr = wrapInQuotes("HEADING");
		for (String s : tranFields) {
			headingStr = headingStr + COMMA + wrapInQuotes(s);
		}
		bufferedWriter.write(headingStr);
		bufferedWriter.newLine();
		
		// getFieldUnit returns "" and getFieldType returns "X" for a heading with no dictionary
		// entry, so both rows always have ten cells after the keyword.
		String unitStr = wrapInQuotes("UNIT");
		for (String s : tranFields) {
			unitStr = unitStr + COMMA + wrapInQuotes(getFieldUnit(s));
		}
		bufferedWriter.write(unitStr);
		bufferedWriter.newLine();
		
		String typeStr = wrapInQuotes("TYPE");
		for (String s : tranFields) {
			typeStr = typeStr + COMMA + wrapInQuotes(getFieldType(s));
		}
		bufferedWriter.write(typeStr);
		bufferedWriter.newLine();
		
		// An attribute the record lacks is written as an empty cell, so every DATA row also has
		// ten cells.
		for (AGSMetadataRecord record : externalProject.getAGSTranMetadata()) {
			
			bufferedWriter.write(wrapInQuotes("DATA"));
			AuxiliaryAttributes attrs = record.getAttributes();
			
			for (String s : tranFields) {
				AuxiliaryAttribute attr = attrs.getAuxiliaryAttribute(s);
				String val = "";
				if (attr != null) {
					val = attr.getValue();
				}
				bufferedWriter.write(COMMA + wrapInQuotes(val));
			}
			bufferedWriter.newLine();
		}
		
	}
	
	/**
	 * Adds the record describing this export to the project's TRAN metadata: issue number "1",
	 * status Preliminary, AGS version 4.0, delimiter "|" and concatenation marker "+".
	 */
	private static void updateTRAN(ExternalProject externalProject) {

		AGSMetadataRecord tranRecord = new AGSMetadataRecord();
		AuxiliaryAttributes attrs = tranRecord.getAttributes();
		// The yyyy-MM-dd pattern gives a four-digit year, two-digit month and two-digit day joined
		// by hyphens, in the default time zone.
		String datetimeStr = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(System.currentTimeMillis()));
		attrs.setAuxiliaryAttribute("TRAN_ISNO", "1");
		attrs.setAuxiliaryAttribute("TRAN_DATE", datetimeStr);
		attrs.setAuxiliaryAttribute("TRAN_PROD", "UNSPECIFIED");
		attrs.setAuxiliaryAttribute("TRAN_STAT", "Preliminary");
		attrs.setAuxiliaryAttribute("TRAN_DESC", "Groundhog Desktop Borehole Dataset");
		attrs.setAuxiliaryAttribute("TRAN_AGS", "4.0");
		attrs.setAuxiliaryAttribute("TRAN_RECV", "UNSPECIFIED");
		attrs.setAuxiliaryAttribute("TRAN_DLIM", "|");
		attrs.setAuxiliaryAttribute("TRAN_RCON", "+");
		attrs.setAuxiliaryAttribute("TRAN_REM", "Export from BGS Groundhog Desktop software");
		externalProject.addTranMetadataRecord(tranRecord);
	}

	/**
	 * Returns true as soon as one borehole reports geotechnical measurement data; an empty
	 * collection gives false.
	 */
	private static boolean collectionHasGeotechnicalLogs(GeologicalObjectCollection<Borehole> bhCollection) {

		boolean hasGeotechData = false;

		for (Borehole bh : bhCollection.getGeologicalObjects()) {
			if (bh.hasGeotechnicalMeasurementData()) {
				hasGeotechData = true;
				break;
			}
		}

		return hasGeotechData;
	}

	/**
	 * Builds PROJ as a single data row whose columns are the project's other attributes, with the
	 * first field whose name suffix is ID moved to the front. A null attribute map gives a group
	 * with no fields and no rows.
	 */
	private static AGSGroup groupConstruction_PROJ(ExternalProject externalProject) {

		// project group exists as a single record at the start of the file.
		AGSGroup projectGroup = new AGSGroup();
		projectGroup.name = EAGSGROUP.PROJ;
		// A hash set: apart from the ID field moved to the front, column order follows the set's
		// iteration, not the order of the attributes.
		Set<AGSField> fieldSet = new HashSet<AGSField>();

		AuxiliaryAttributes aa = externalProject.getOtherAttributes();
		if (aa.getAuxiliaryAttributes() == null) {
			return projectGroup;
		}

		Collection<AuxiliaryAttribute> aaCollection = aa.getAuxiliaryAttributes().values();
		for (AuxiliaryAttribute auxAtt : aaCollection) {
			AGSField agsField = new AGSField();
			agsField.setName(auxAtt.getName());
			attachUnitAndType(agsField);
			fieldSet.add(agsField);
		}

		projectGroup.fieldDefinitions = new ArrayList<AGSField>(fieldSet);

		// Move the first field with an ID suffix to the start if it exists
		Iterator<AGSField> fieldIterator = projectGroup.fieldDefinitions.iterator();
		AGSField idField = null;
		while (fieldIterator.hasNext()) {
			AGSField theField = fieldIterator.next();
			if (theField.getNameSuffix().equals("ID")) {
				idField = theField;
				// Removing it through the iterator before reinserting at index 0 leaves exactly
				// one copy in the list.
				fieldIterator.remove();
				break;
			}
		}

		if (idField != null) {
			projectGroup.fieldDefinitions.add(0, idField);
		}

		List<GroupDataColumnEntry> dataRowList = null;
		dataRowList = new ArrayList<GroupDataColumnEntry>();

		// Each column value is read back from the project by field name; a missing attribute
		// becomes an empty cell.
		for (AGSField theField : projectGroup.fieldDefinitions) {

			attachUnitAndType(theField);

			AuxiliaryAttribute theAttribute = externalProject.getOtherAttributes().getAuxiliaryAttribute(theField.name);

			GroupDataColumnEntry colEntry = new GroupDataColumnEntry();
			if (theAttribute != null) {
				String theAttributeValue = theAttribute.getValue();
				colEntry = new GroupDataColumnEntry();
				colEntry.theField = theField;
				colEntry.theValue = theAttributeValue;
			} else {
				colEntry = new GroupDataColumnEntry();
				colEntry.theField = theField;
				colEntry.theValue = "";
			}

			dataRowList.add(colEntry);
		}

		projectGroup.theDataRows.add(dataRowList);

		return projectGroup;

	}

	/**
	 * Turns the project's AGS-sourced dictionaries into up to three groups. Dictionaries named
	 * UNIT or TYPE, case ignored, feed UNIT and TYPE rows; every other dictionary feeds ABBR rows
	 * headed by its own name. Only groups that received rows are returned, so an empty list means
	 * there were no such dictionaries or entries.
	 */
	private static List<AGSGroup> abbreviationsGroupConstruction(DictionaryManager dictionaryManager,
			ExternalProject externalProject) {

		AGSDATADICTIONARYGROUP eDictionaryGroup = null;
		// 3 dictionary groups exist (ABBR, UNIT, TYPE)

		AGSGroup abbrGroup = new AGSGroup();
		abbrGroup.name = EAGSGROUP.ABBR;

		AGSGroup typesGroup = new AGSGroup();
		typesGroup.name = EAGSGROUP.TYPE;

		AGSGroup unitsGroup = new AGSGroup();
		unitsGroup.name = EAGSGROUP.UNIT;

		List<AGSGroup> dictionaryGroups = new ArrayList<AGSGroup>();
		List<AGSField> fieldSetA = new ArrayList<AGSField>();

		// Column definitions for ABBR, all string-typed; the same field objects are referenced by
		// the row entries built below.
		AGSField fieldh = new AGSField();
		fieldh.name = "ABBR_HDNG";
		fieldh.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetA.add(fieldh);

		AGSField field1 = new AGSField();
		field1.name = "ABBR_CODE";
		field1.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetA.add(field1);

		AGSField field2 = new AGSField();
		field2.name = "ABBR_DESC";
		field2.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetA.add(field2);

		AGSField field3 = new AGSField();
		field3.name = "ABBR_LIST";
		field3.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetA.add(field3);

		AGSField field4 = new AGSField();
		field4.name = "ABBR_REM";
		field4.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetA.add(field4);

		AGSField field5 = new AGSField();
		field5.name = "FILE_FSET";
		field5.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetA.add(field5);

		abbrGroup.fieldDefinitions = fieldSetA;

		List<AGSField> fieldSetB = new ArrayList<AGSField>();

		AGSField field6 = new AGSField();
		field6.name = "UNIT_UNIT";
		field6.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetB.add(field6);

		AGSField field7 = new AGSField();
		field7.name = "UNIT_DESC";
		field7.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetB.add(field7);

		AGSField field8 = new AGSField();
		field8.name = "UNIT_REM";
		field8.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetB.add(field8);

		AGSField field9 = new AGSField();
		field9.name = "FILE_FSET";
		field9.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetB.add(field9);

		unitsGroup.fieldDefinitions = fieldSetB;

		List<AGSField> fieldSetC = new ArrayList<AGSField>();

		AGSField field10 = new AGSField();
		field10.name = "TYPE_TYPE";
		field10.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetC.add(field10);

		AGSField field11 = new AGSField();
		field11.name = "TYPE_DESC";
		field11.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetC.add(field11);

		AGSField field12 = new AGSField();
		field12.name = "FILE_FSET";
		field12.dataType = AttributeDataType.STRING.agsTypeCode();
		fieldSetC.add(field12);

		typesGroup.fieldDefinitions = fieldSetC;

		Collection<Dictionary> dictionaries = dictionaryManager.getDictionaries();
		List<Dictionary> dictionariesForProcessing = new ArrayList<Dictionary>();

		Iterator<Dictionary> dictIterator = dictionaries.iterator();
		Dictionary theDictionary = null;

		// process only dictionaries marked as being used in AGS
		while (dictIterator.hasNext()) {
			theDictionary = dictIterator.next();

			// A dictionary is taken when it is AGS-extended and has a data source. If it names a
			// project source, that must equal the project UID; only when the project source is
			// null is the file source compared with the absolute path of the project's source
			// file.
			if (theDictionary instanceof AGSFieldsExtendedDictionary
					&& ((AGSFieldsExtendedDictionary) theDictionary).hasDataSource()) {

				AGSFieldsExtendedDictionary extendedDictionary = (AGSFieldsExtendedDictionary) theDictionary;
				if (extendedDictionary.getAGSProjectSource() != null) {
					if (extendedDictionary.getAGSProjectSource().equals(externalProject.getUid())) {
						dictionariesForProcessing.add(extendedDictionary);
					}
				} else {
					if (extendedDictionary.getAGSFileSource() != null) {
						if (extendedDictionary.getAGSFileSource()
								.equals(externalProject.getSourceFile().getAbsolutePath())) {
							dictionariesForProcessing.add(extendedDictionary);
						}
					}
				}
			}
		}

		// Loop through all of these dictionaries and their entries
		List<GroupDataColumnEntry> dataRowList = null;

		for (Dictionary dict : dictionariesForProcessing) {
			// Built once per dictionary, so every ABBR row of that dictionary shares this heading
			// cell object.
			GroupDataColumnEntry headingColEntry = new GroupDataColumnEntry(fieldh, dict.getName());

			for (DictionaryEntry dictEntry : dict.getEntriesAsList()) {
				// getFromString matches the dictionary name ignoring case; any other name,
				// including null, takes the ABBR branch. For example, a dictionary named "unit"
				// fills UNIT rows with each entry's name as code and its value as description.
				eDictionaryGroup = AGSDATADICTIONARYGROUP.getFromString(dict.getName());

				switch (eDictionaryGroup) {

				case UNIT: {
					dataRowList = new ArrayList<GroupDataColumnEntry>();
					dataRowList.add(new GroupDataColumnEntry(field6, dictEntry.getName()));
					dataRowList.add(new GroupDataColumnEntry(field7, dictEntry.getValue()));
					dataRowList.add(new GroupDataColumnEntry(field8, ""));
					dataRowList.add(new GroupDataColumnEntry(field9, ""));
					unitsGroup.theDataRows.add(dataRowList);
				}
					break;
				case TYPE: {
					dataRowList = new ArrayList<GroupDataColumnEntry>();
					dataRowList.add(new GroupDataColumnEntry(field10, dictEntry.getName()));
					dataRowList.add(new GroupDataColumnEntry(field11, dictEntry.getValue()));
					dataRowList.add(new GroupDataColumnEntry(field12, ""));
					typesGroup.theDataRows.add(dataRowList);
				}
					break;
				default: {
					dataRowList = new ArrayList<GroupDataColumnEntry>();
					dataRowList.add(headingColEntry);
					dataRowList.add(new GroupDataColumnEntry(field1, dictEntry.getName()));
					dataRowList.add(new GroupDataColumnEntry(field2, dictEntry.getValue()));
					dataRowList.add(new GroupDataColumnEntry(field3, ""));
					dataRowList.add(new GroupDataColumnEntry(field4, ""));
					dataRowList.add(new GroupDataColumnEntry(field5, ""));
					abbrGroup.theDataRows.add(dataRowList);
				}
					break;
				}
			}

		}

		// Groups are returned in the order ABBR, UNIT, TYPE, leaving out any without rows.
		if (!abbrGroup.theDataRows.isEmpty()) {
			dictionaryGroups.add(abbrGroup);
		}
		if (!unitsGroup.theDataRows.isEmpty()) {
			dictionaryGroups.add(unitsGroup);
		}
		if (!typesGroup.theDataRows.isEmpty()) {
			dictionaryGroups.add(typesGroup);
		}

		return dictionaryGroups;
	}

	/**
	 * Builds LOCA with one row per borehole. Fields are the union over all boreholes of LOCA_ID,
	 * LOCA_REM, LOCA_NATE, LOCA_NATN, LOCA_GL and, when non-blank, LOCA_STAR and LOCA_FDEP; a
	 * borehole lacking an optional field gets an empty cell there.
	 */
	private static AGSGroup groupConstruction_LOCA(GeologicalObjectCollection<Borehole> boreholeCollection) {

		AGSGroup boreholeGroup = new AGSGroup();
		boreholeGroup.name = EAGSGROUP.LOCA;
		// Tree set: columns come out in the sort order of AGSField, and equal fields from
		// different boreholes collapse into one.
		Set<AGSField> fieldDefinitions = new TreeSet<AGSField>();

		// list of one set of Borehole Data Row Data for each Borehole in the collection
		List<GroupDataColumnEntry> dataRowList = new ArrayList<GroupDataColumnEntry>();
		// Per-borehole attribute maps; rows are later emitted in this hash map's key order, not in
		// the collection's order.
		Map<Borehole, Map<String, AuxiliaryAttribute>> boreholesAttributeMap = new HashMap<Borehole, Map<String, AuxiliaryAttribute>>();

		// capture location data fields
		for (Borehole bh : boreholeCollection.getGeologicalObjects()) {

			Map<String, AuxiliaryAttribute> bhMap = new HashMap<String, AuxiliaryAttribute>();

			bh.getAuxiliaryAttributes().getAuxiliaryAttributes();
			boreholesAttributeMap.put(bh, bhMap);

			// Identifier fallback: the LOCA_ID attribute, then HOLE_ID, then the borehole's
			// location ID, each used only when the one before trims to empty.
			// groupConstruction_GEOL repeats the same chain, so GEOL rows carry matching IDs.
			String locaIDVal = bh.getAuxiliaryAttributes().getAttributeValue("LOCA_ID").trim();

			if (locaIDVal.length() < 1) {
				locaIDVal = bh.getAuxiliaryAttributes().getAttributeValue("HOLE_ID").trim();
			}

			if (locaIDVal.length() < 1) {
				locaIDVal = bh.getLocationID();
			}

			bhMap.put("LOCA_ID", new AuxiliaryAttribute("LOCA_ID", locaIDVal));
			// LOCA_REM always carries the location ID, even when LOCA_ID came from an attribute.
			bhMap.put("LOCA_REM", new AuxiliaryAttribute("LOCA_REM", bh.getLocationID()));
			bhMap.get("LOCA_ID").addAQualifyingAttribute("AGS_DATA_TYPE", "ID");
			bhMap.get("LOCA_ID").addAQualifyingAttribute("UNIT", "");

			double bhX = bh.getX();
			// "#0.00" keeps at least one integer digit and two decimals, e.g. 412345.678 gives
			// "412345.68" and 0.5 gives "0.50". The formats use root-locale symbols, so the
			// decimal separator is always a point.
			String xVal = twoDPFormat.format(bhX);

			double bhY = bh.getY();
			String yVal = twoDPFormat.format(bhY);

			double bhZ = bh.getZ();
			String zVal = twoDPFormat.format(bhZ);

			String fieldNATE = "LOCA_NATE";
			bhMap.put(fieldNATE, new AuxiliaryAttribute(fieldNATE, xVal));
			bhMap.get(fieldNATE).addAQualifyingAttribute("AGS_DATA_TYPE", getFieldType(fieldNATE));
			bhMap.get(fieldNATE).addAQualifyingAttribute("UNIT", getFieldUnit(fieldNATE));

			String fieldNATN = "LOCA_NATN";
			bhMap.put(fieldNATN, new AuxiliaryAttribute(fieldNATN, yVal));
			bhMap.get(fieldNATN).addAQualifyingAttribute("AGS_DATA_TYPE", getFieldType(fieldNATN));
			bhMap.get(fieldNATN).addAQualifyingAttribute("UNIT", getFieldUnit(fieldNATN));

			String fieldGL = "LOCA_GL";
			// Ground level comes from the LOCA_GL attribute, else from the Z coordinate formatted
			// to two decimals, e.g. Z of 52.5 gives "52.50".
			String locaGLVal = bh.getAuxiliaryAttributes().getAttributeValue("LOCA_GL").trim();

			if (locaGLVal.trim().length() < 1) {
				locaGLVal = zVal + "";
			}
			bhMap.put(fieldGL, new AuxiliaryAttribute(fieldGL, locaGLVal));
			bhMap.get(fieldGL).addAQualifyingAttribute("AGS_DATA_TYPE", getFieldType(fieldGL));
			bhMap.get(fieldGL).addAQualifyingAttribute("UNIT", getFieldUnit(fieldGL));

			// LOCA_STAR and LOCA_FDEP are copied untrimmed, and only when they contain non-blank
			// text.
			String fieldSTAR = "LOCA_STAR";
			String valSTAR = bh.getAuxiliaryAttributes().getAttributeValue("LOCA_STAR");

			if (valSTAR.trim().length() > 0) {
				bhMap.put(fieldSTAR, new AuxiliaryAttribute(fieldSTAR, valSTAR));
			}

			String fieldFDEP = "LOCA_FDEP";
			String valFDEP = bh.getAuxiliaryAttributes().getAttributeValue("LOCA_FDEP");

			if (valFDEP.trim().length() > 0) {
				bhMap.put(fieldFDEP, new AuxiliaryAttribute(fieldFDEP, valFDEP));
			}

			AGSField agsField = null;
			// Attaching unit and type per field name also records the codes for the UNIT and TYPE
			// groups.
			for (AuxiliaryAttribute auxAtt : bhMap.values()) {
				agsField = new AGSField();
				agsField.setName(auxAtt.getName());
				attachUnitAndType(agsField);
				fieldDefinitions.add(agsField);
			}

			// Reassigned for each borehole; after the loop it holds the union of all boreholes'
			// fields.
			boreholeGroup.fieldDefinitions = new ArrayList<AGSField>(fieldDefinitions);
		}

		for (Borehole bhKey : boreholesAttributeMap.keySet()) {

			dataRowList = new ArrayList<GroupDataColumnEntry>();
			Map<String, AuxiliaryAttribute> bhAttributeMap = boreholesAttributeMap.get(bhKey);

			// Cells are produced in the tree set's order, the same order as fieldDefinitions, so
			// each cell sits under its heading.
			for (AGSField field : fieldDefinitions) {

				// field exists - get value from map, else default to empty
				GroupDataColumnEntry colEntry = null;
				AuxiliaryAttribute auxAtt = bhAttributeMap.get(field.name);

				if (auxAtt != null) {
					String theAttributeValue = auxAtt.getValue();
					colEntry = new GroupDataColumnEntry();
					colEntry.theField = field;
					colEntry.theValue = theAttributeValue;
				} else {
					colEntry = new GroupDataColumnEntry();
					colEntry.theField = field;
					colEntry.theValue = "";
				}

				dataRowList.add(colEntry);

			}

			boreholeGroup.theDataRows.add(dataRowList);
		}
		
		return boreholeGroup;

	}

	/**
	 * Opens the destination for writing; FileWriter creates or truncates the file and uses the
	 * platform default charset. On failure the stack trace is printed and false is returned,
	 * leaving the static writers unchanged.
	 */
	private static boolean openFileWriter(String filePath) {
		
		boolean isOK = true;
		File outputFile = new File(filePath);

		try {
			fileWriter = new FileWriter(outputFile);
		} catch (IOException e) {
			e.printStackTrace();
			isOK = false;
			return false;
		}
		
		if (isOK) {
			bufferedWriter = new BufferedWriter(fileWriter);
		}
		
		return isOK;
	}

	/**
	 * Writes each AGSGroup as a GROUP line, then HEADING, UNIT and TYPE lines with one quoted cell
	 * per field definition, then one DATA line per row, and finally a blank line.
	 */
	private static void writeToFile(List<AGSGroup> groups, DictionaryManager dictManager) throws IOException {

		String groupHeader = "GROUP";
		String headingHeader = "HEADING";
		String dataRowHeader = "DATA";
		String unitsHeader = "UNIT";
		String typesHeader = "TYPE";
	
		for (AGSGroup group : groups) {

			// Ignore OTHER groups or empty groups
			if (group.isEmptyOfData() || group.getName().equals("OTHER")) {
				continue;
			}
			// Only groups that are actually written are recorded, so a skipped group does not stop
			// later TYPE, UNIT or ABBR output.
			groupsWritten.add(group.getName());
			
			bufferedWriter.write(wrapInQuotes(groupHeader) + COMMA + wrapInQuotes(group.getName()));
			bufferedWriter.newLine();
			bufferedWriter.write(wrapInQuotes(headingHeader));
	
			for (AGSField theField : group.fieldDefinitions) {
				
				// Prefixed names are renamed in place on the shared AGSField before output:
				// "GTCH_HOLE_ID" becomes "LOCA_ID" via RELEVANTGROUP's third and second constants,
				// and e.g. "GTCH_SAMP_REF" becomes "SAMP_REF". Rows already hold their values, so
				// only the headings change.
				if (theField.name.startsWith(DBTABLEPREFIX)) {
					String newName = theField.name.substring(DBTABLEPREFIX.length());
					if (newName.equals(RELEVANTGROUP.values()[2].toString() + "_ID")) {
						theField.name = RELEVANTGROUP.values()[1].toString() + "_ID";
					}
					else {
						theField.name = newName;
					}
				}
				bufferedWriter.write(COMMA + wrapInQuotes(theField.name));
			}
	
			bufferedWriter.newLine();
			bufferedWriter.write(wrapInQuotes(unitsHeader));
	
			for (AGSField field : group.fieldDefinitions) {
				// A null unit, and likewise a null type below, prints as an empty cell rather than
				// the word null.
				if (field.unitsOfMeasurement != null) {
					bufferedWriter.write(COMMA + wrapInQuotes(field.unitsOfMeasurement));
				} else {
					bufferedWriter.write(COMMA + wrapInQuotes(""));
				}
			}
	
			bufferedWriter.newLine();
			bufferedWriter.write(wrapInQuotes(typesHeader));
	
			for (AGSField field : group.fieldDefinitions) {
				if (field.dataType == null) {
					bufferedWriter.write(COMMA + wrapInQuotes(""));
					continue;
				}
				bufferedWriter.write(COMMA + wrapInQuotes(field.dataType));
			}
	
			bufferedWriter.newLine();
	
			// Cells are written in the order of each row list as built; this loop does not reorder
			// them against the headings.
			for (List<GroupDataColumnEntry> dataRow : group.theDataRows) {
				bufferedWriter.write(wrapInQuotes(dataRowHeader));
	
				for (GroupDataColumnEntry colEntry : dataRow) {
					bufferedWriter.write(COMMA + wrapInQuotes(colEntry.theValue));
				}
				bufferedWriter.newLine();
			}
	
			bufferedWriter.newLine();
		}

	}

	/**
	 * Surrounds the text with double quotes without altering it; a null argument yields "null"
	 * between the quotes through string concatenation.
	 */
	private static String wrapInQuotes(String inString) {
		char quoteCharacter = '"';
		return (quoteCharacter + inString + quoteCharacter);
	}

	/**
	 * Closing the BufferedWriter also closes the FileWriter beneath it; an error here is printed
	 * rather than thrown.
	 */
	private static void closeFileWriter() {
		try {
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the downhole in-situ measurement groups in two passes. The first maps each
	 * measurement to one or more groups, from its code or, when the borehole's classification asks
	 * for conversion, through the DBTABLETOAGSGROUP dictionary, and collects the fields each group
	 * needs. The second emits one row per test result of the reading matched to each group.
	 */
	private static List<AGSGroup> dismGroupConstruction(GeologicalObjectCollection<Borehole> boreholeCollection,
			DictionaryManager dictionaryManager) {

		// Measurements that map to the same group name share one AGSGroup object, kept in
		// knownDismGroups. The set's iteration order also decides the output order of these groups.
		Set<AGSGroup> dismGroups = new HashSet<AGSGroup>();
		// Measurements that resolve to the same group name share one AGSGroup through this map.
		Map<EAGSGROUP, AGSGroup> knownDismGroups = new HashMap<EAGSGROUP, AGSGroup>();
		boolean boreholeNeedsDbaseNamingConversion = false;
		Map<AGSGroup, Set<AGSField>> fieldSetMap = new HashMap<AGSGroup, Set<AGSField>>();
		Dictionary tableToGroupDic = null;
		List<DictionaryEntry> dicAGSEntryList = null;
		Map<EAGSGROUP, AGSGroup> groupMappingListFromDBTable = null;
		// Remembers, per borehole and measurement, the column-mapping dictionaries found in the
		// first pass, so the second pass can map AGS headings back to database column names.
		Map<Borehole, Map<DownholeInSituMeasurement, List<Dictionary>>> bhGroupMappingListFromDBTable = new HashMap<Borehole, Map<DownholeInSituMeasurement, List<Dictionary>>>();
		Map<DownholeInSituMeasurement, List<Dictionary>> dismToDictionariesMap = null;

		for (Borehole bh : boreholeCollection.getGeologicalObjects()) {

			// Conversion is decided per borehole from its broad classification.
			boreholeNeedsDbaseNamingConversion = bh.getBroadClassification().AGSFileOutputConversionRequired();

			if (bh.getIntervalMeasurements() == null) {
				continue;
			} else {

				dismToDictionariesMap = new HashMap<DownholeInSituMeasurement, List<Dictionary>>();
				bhGroupMappingListFromDBTable.put(bh, dismToDictionariesMap);

				for (DownholeInSituMeasurement dism : bh.getIntervalMeasurements()) {

					if (dism.getIntervalMeasurements() == null) {
						continue;
					} else {

						groupMappingListFromDBTable = new HashMap<EAGSGROUP, AGSGroup>();

						if (boreholeNeedsDbaseNamingConversion) {

							dicAGSEntryList = new ArrayList<DictionaryEntry>();
							tableToGroupDic = dictionaryManager.getDictionary("DBTABLETOAGSGROUP");

							// Collects every table-to-group entry whose name starts with the
							// measurement code; each match's value names one target group.
							for (DictionaryEntry dicEntry : tableToGroupDic.getEntriesAsList()) {

								if (dicEntry.getName().startsWith(dism.getMeasurementCode())) {
									dicAGSEntryList.add(dicEntry);
								}
							}

							if (dicAGSEntryList.isEmpty()) {

								// there are no specific table names starting with this measurementCode name, so
								// derive the group from the measurementCode itself
								AGSGroup dismGroup = sharedGroup(convertMeasurementTypeCode(dism.getMeasurementCode()),
										knownDismGroups, fieldSetMap);
								if (dismGroup.name.equals(EAGSGROUP.OTHER)) {
									dismGroup.userDefinedName = "OTHER";
								}
								groupMappingListFromDBTable.put(dismGroup.name, dismGroup);
								dismGroups.add(dismGroup);

							} else {

								// A code matching several table entries feeds several groups, all
								// kept in groupMappingListFromDBTable for this measurement.
								for (DictionaryEntry dictionaryEntry : dicAGSEntryList) {
									AGSGroup dismGroup = sharedGroup(EAGSGROUP.getEAGSGroupFromString(dictionaryEntry.getValue()),
											knownDismGroups, fieldSetMap);
									groupMappingListFromDBTable.put(dismGroup.name, dismGroup);
									dismGroups.add(dismGroup);
								}

							}
						} else {

							// simply set name as measurementCode string and don't interrogate the
							// dictionaries for alternatives
							AGSGroup dismGroup = sharedGroup(EAGSGROUP.getEAGSGroupFromString(dism.getMeasurementCode()),
									knownDismGroups, fieldSetMap);
							groupMappingListFromDBTable.put(dismGroup.name, dismGroup);
							dismGroups.add(dismGroup);
						}

						List<Dictionary> columnDictionaryList = retrieveAllTabColumnDictionaries(
								groupMappingListFromDBTable, dictionaryManager);
						dismToDictionariesMap.put(dism, columnDictionaryList);

						for (BoreholeMarker bm : dism.getIntervalMeasurements()) {
							TestReadings tReadings = bm.getTestReadings();
							List<TestReading> readingList = tReadings.getTestReadings();

							for (TestReading tr : readingList) {
								for (TestResult tResult : tr.getTestResults()) {
									AuxiliaryAttributes aa = tResult.getResultAttribution();
									Collection<AuxiliaryAttribute> aaCollection = aa.getAuxiliaryAttributes().values();

									for (AuxiliaryAttribute auxAtt : aaCollection) {
										AGSField agsField = new AGSField();

										// need to get the group to ensure we place this attribute into the correct
										// group!!!
										AGSGroup theGroup = null;

										// With conversion, a column-mapping match decides both the
										// group, from the matched dictionary's name, and the AGS
										// heading, from the entry's value. Without a match the
										// attribute keeps its own name and goes to the first group
										// in the map's iteration order, which is the only group
										// when the map holds one.
										if (boreholeNeedsDbaseNamingConversion) {
											DictionaryAndEntry columnDicEntry = findColumnMappingInGroupsList(
													auxAtt.getName(), columnDictionaryList);

											if (columnDicEntry != null) {

												theGroup = groupMappingListFromDBTable.get(EAGSGROUP
														.getEAGSGroupFromString(columnDicEntry.theDictionary.getName()));
												// A reading with no name takes the group name; a
												// named one gets "/" and the group name appended,
												// e.g. "A" with group G gives "A/G".
												tr.setTestName(
														tr.getTestName() == null ? theGroup.name.toString()
																: tr.getTestName() + "/" + theGroup.name.toString());

												agsField.name = columnDicEntry.theDicEntry.getValue();

											} else {
												theGroup = (AGSGroup) groupMappingListFromDBTable.values().toArray()[0];
												tr.setTestName(theGroup.name.toString());
												agsField.name = auxAtt.getName();
											}

										} else {
											theGroup = (AGSGroup) groupMappingListFromDBTable.values().toArray()[0];
											tr.setTestName(theGroup.name.toString());
											agsField.name = auxAtt.getName();
										}

										attachUnitAndType(agsField);
										fieldSetMap.get(theGroup).add(agsField);
									}
								}

								// Definitions are refreshed from the shared tree sets after each
								// reading, so after the pass every group lists the union of fields
								// from all boreholes.
								for (AGSGroup dismGrp : groupMappingListFromDBTable.values()) {
									Set<AGSField> fieldSet = fieldSetMap.get(dismGrp);
									dismGrp.fieldDefinitions = new ArrayList<AGSField>(fieldSet);
								}
							}
						}

					}
				}
			}

		}

		// list of one set of Borehole Data Row Data for each Borehole in the collection
		List<GroupDataColumnEntry> dataRowList = null;

		for (Borehole bh : boreholeCollection.getGeologicalObjects()) {

			boreholeNeedsDbaseNamingConversion = bh.getBroadClassification().AGSFileOutputConversionRequired();

			if (bh.getIntervalMeasurements() == null) {
				continue;
			} else {

				for (DownholeInSituMeasurement dism : bh.getIntervalMeasurements()) {

					if (dism.getIntervalMeasurements() == null) {
						continue;
					} else {

						// Each instance of BoreholeMarker should correspond to the AGSField values of
						// one row.
						for (BoreholeMarker bm : dism.getIntervalMeasurements()) {
							InSituMarkerReadingCollection readingCollection = (InSituMarkerReadingCollection) bm
									.getTestReadings();

							// For each group, only the first reading whose groupTestName contains
							// the group's name is used.
							for (AGSGroup theAGSGroup : dismGroups) {

								TestReading theTestReading = null;

								for (TestReading testReading : readingCollection.getTestReadings()) {

									if (testReading.groupTestName.contains(theAGSGroup.getName())) {
										theTestReading = testReading;
										break;
									}
								}

								if (theTestReading != null && theTestReading.getTestResults() != null) {
									for (TestResult testResult : theTestReading.getTestResults()) {

										dataRowList = new ArrayList<GroupDataColumnEntry>();
										boolean dataValueFound = false;

										// One cell per field definition, in definition order, so
										// cells line up with the headings.
										for (AGSField theField : theAGSGroup.fieldDefinitions) {
											AuxiliaryAttribute theAttribute = null;

											// boreholeNeedsDbaseNamingConversion is recomputed
											// for each borehole in this second pass.
											if (boreholeNeedsDbaseNamingConversion) {
												List<Dictionary> dictionaryList = bhGroupMappingListFromDBTable.get(bh)
														.get(dism);

												// With no column dictionaries for this measurement
												// the AGS heading is looked up directly. Otherwise
												// the heading is mapped back to the database column
												// name, falling back to the heading when no entry
												// matches.
												if (dictionaryList.isEmpty()) {
													theAttribute = testResult.getAuxiliaryAttributes()
															.getAuxiliaryAttribute(theField.name);
												} else {
													// place values into db table column names, not AGS equivalents!!
													DictionaryAndEntry columnDicEntry = reverseFindColumnMappingInGroupsList(
															theField.getName(), dictionaryList);
													if (columnDicEntry != null && columnDicEntry.theDicEntry != null) {
														theAttribute = testResult.getAuxiliaryAttributes()
																.getAuxiliaryAttribute(
																		columnDicEntry.theDicEntry.getName());
													} else {

														theAttribute = testResult.getAuxiliaryAttributes()
																.getAuxiliaryAttribute(theField.name);
													}
												}

											} else {
												theAttribute = testResult.getAuxiliaryAttributes()
														.getAuxiliaryAttribute(theField.name);
											}

											GroupDataColumnEntry colEntry = new GroupDataColumnEntry();
											if (theAttribute != null) {
												String theAttributeValue = theAttribute.getValue();
												colEntry = new GroupDataColumnEntry();
												colEntry.theField = theField;
												colEntry.theValue = theAttributeValue;

												// A row is kept only if some field whose name suffix
												// is not ID has an attribute; rows carrying only
												// identifiers are dropped.
												if (!colEntry.theField.getNameSuffix().equals("ID")) {
													dataValueFound = true;
												}
											} else {
												colEntry = new GroupDataColumnEntry();
												colEntry.theField = theField;
												colEntry.theValue = "";
											}

											dataRowList.add(colEntry);
										}

										if (dataValueFound) {
											theAGSGroup.theDataRows.add(dataRowList);
										}
									}

								}
							}

						}
					}
				}

			}
		}

		// Output order is the hash set's iteration order.
		return new ArrayList<AGSGroup>(dismGroups);
	}

	/**
	 * Returns the single AGSGroup for a group name, creating it with an empty tree set of fields
	 * on first request, so measurements from different boreholes that map to one name add rows and
	 * fields to the same group.
	 */
	private static AGSGroup sharedGroup(EAGSGROUP name, Map<EAGSGROUP, AGSGroup> knownGroups,
			Map<AGSGroup, Set<AGSField>> fieldSetMap) {
		AGSGroup group = knownGroups.get(name);
		if (group == null) {
			group = new AGSGroup();
			group.name = name;
			knownGroups.put(name, group);
			fieldSetMap.put(group, new TreeSet<AGSField>());
		}
		return group;
	}

	/**
	 * Takes the text between the first and second underscores of a code and resolves it as a group
	 * name. E.g. "AB_CDEF_GH" and "AB_CDEF" both give "CDEF"; a code with no underscore is used
	 * whole, because indexOf returns -1 and substring(0) keeps everything.
	 */
	private static EAGSGROUP convertMeasurementTypeCode(String measurementCode) {

		String convStringFinal;
		int posn = measurementCode.indexOf('_');
		String convString = measurementCode.substring(posn + 1);
		int posn2;

		// The test is > 0, so an underscore directly after the first one does not cut: "AB__C"
		// keeps "_C".
		if ((posn2 = convString.indexOf('_')) > 0) {
			convStringFinal = convString.substring(0, posn2);
		} else {
			convStringFinal = convString;
		}

		return EAGSGROUP.getEAGSGroupFromString(convStringFinal);
	}

	/**
	 * Finds the first entry, searching the dictionaries in list order, whose name equals the
	 * attribute name ignoring case, and returns it with its dictionary; null when nothing matches.
	 */
	private static DictionaryAndEntry findColumnMappingInGroupsList(String attributeName,
			List<Dictionary> columnDictionaryList) {

		DictionaryAndEntry returnEntry = null;

		for (Dictionary dic : columnDictionaryList) {
			for (DictionaryEntry dicEntry : dic.getEntriesAsList()) {

				if (dicEntry.getName().toUpperCase().equals(attributeName.toUpperCase())) {
					returnEntry = new DictionaryAndEntry();
					returnEntry.theDicEntry = dicEntry;
					returnEntry.theDictionary = dic;

					return returnEntry;
				}
			}
		}

		return returnEntry;
	}

	/**
	 * Mirror of findColumnMappingInGroupsList that matches the entry's value, the AGS heading, so
	 * the entry's name gives back the source column name; null when nothing matches.
	 */
	private static DictionaryAndEntry reverseFindColumnMappingInGroupsList(String AGSName,
			List<Dictionary> columnDictionaryList) {

		DictionaryAndEntry returnEntry = null;

		for (Dictionary dic : columnDictionaryList) {
			for (DictionaryEntry dicEntry : dic.getEntriesAsList()) {

				if (dicEntry.getValue().toUpperCase().equals(AGSName.toUpperCase())) {
					returnEntry = new DictionaryAndEntry();
					returnEntry.theDicEntry = dicEntry;
					returnEntry.theDictionary = dic;

					return returnEntry;
				}
			}
		}

		return returnEntry;
	}

	/**
	 * Returns the AGSMAPPINGS-sourced dictionaries whose key equals the name of a group in the
	 * map; the inner break adds each dictionary at most once. A null manager gives an empty list,
	 * which callers treat as having no mapping.
	 */
	private static List<Dictionary> retrieveAllTabColumnDictionaries(Map<EAGSGROUP, AGSGroup> groupsMap,
			DictionaryManager dicManager) {

		List<Dictionary> agsLookUpColsDictionary = new ArrayList<Dictionary>();
		if (dicManager == null) {
			return agsLookUpColsDictionary;
		}
		Map<String, Dictionary> AGSDictionaries = dicManager.getSubsetBasedOnSource("AGSMAPPINGS");

		for (String nameKey : AGSDictionaries.keySet()) {
			for (EAGSGROUP eGroup : groupsMap.keySet()) {
				if (eGroup.toString().equals(nameKey)) {
					agsLookUpColsDictionary.add(AGSDictionaries.get(nameKey));
					break;
				}
			}
		}

		return agsLookUpColsDictionary;
	}

	/**
	 * Builds SAMP from the attributes of every core sample interval test: fields are the union of
	 * attribute names in tree-set order, and each test gives one row unless its only values sit in
	 * ID-suffixed fields.
	 */
	private static AGSGroup groupConstruction_SAMP(GeologicalObjectCollection<Borehole> boreholeCollection) {

		AGSGroup sampleGroup = new AGSGroup();
		sampleGroup.name = EAGSGROUP.SAMP;
		Set<AGSField> fieldSet = new TreeSet<AGSField>();

		for (Borehole bh : boreholeCollection.getGeologicalObjects()) {

			if (bh.getCoreSampleIntervalTests() == null) {
				continue;
			} else {

				for (BoreholeMarker bi : bh.getCoreSampleIntervalTests().getIntervalTests()) {

					AuxiliaryAttributes aa = bi.getAuxiliaryAttributes();
					Collection<AuxiliaryAttribute> aaCollection = aa.getAuxiliaryAttributes().values();

					for (AuxiliaryAttribute auxAtt : aaCollection) {
						AGSField agsField = new AGSField();
						agsField.name = auxAtt.getName();

						attachUnitAndType(agsField);
						fieldSet.add(agsField);
					}
				}
			}

			// end of Sample borehole
		}

		// finished adding borehole SAMPLE Group Fields
		sampleGroup.fieldDefinitions = new ArrayList<AGSField>(fieldSet);

		// create all data rows and columns
		// list of one set of Borehole Data Row Data for each Borehole in the collection
		List<GroupDataColumnEntry> dataRowList = null;

		for (Borehole bh : boreholeCollection.getGeologicalObjects()) {

			if (bh.getCoreSampleIntervalTests() == null) {
				continue;
			} else {
				for (BoreholeMarker bi : bh.getCoreSampleIntervalTests().getIntervalTests()) {

					dataRowList = new ArrayList<GroupDataColumnEntry>();
					boolean dataValueFound = false;

					for (AGSField theField : sampleGroup.fieldDefinitions) {

						AuxiliaryAttribute theAttribute = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(theField.name);
						GroupDataColumnEntry colEntry = new GroupDataColumnEntry();
						if (theAttribute != null) {
							String theAttributeValue = theAttribute.getValue();
							colEntry = new GroupDataColumnEntry();
							colEntry.theField = theField;
							colEntry.theValue = theAttributeValue;

							// Any field whose suffix is not ID marks the row as holding data.
							if (!colEntry.theField.getNameSuffix().equals("ID")
									|| colEntry.theField.getNameSuffix().equals("REF")) {
								dataValueFound = true;
							}
						} else {
							colEntry = new GroupDataColumnEntry();
							colEntry.theField = theField;
							colEntry.theValue = "";
						}

						dataRowList.add(colEntry);
					}

					if (dataValueFound) {
						sampleGroup.theDataRows.add(dataRowList);
					}

				}

			}

		}

		return sampleGroup;
	}

	/**
	 * Builds the sample test groups much like dismGroupConstruction, but from each test reading of
	 * each core sample test. The group comes from the reading's test name or, with conversion,
	 * from DBTABLETOAGSGROUP entries starting with the prefix and test name. A fresh AGSGroup and
	 * field set is made for each reading rather than shared.
	 */
	private static List<AGSGroup> sampleTestGroupConstruction(GeologicalObjectCollection<Borehole> boreholeCollection,
			DictionaryManager dictionaryManager) {

		boolean boreholeNeedsDbaseNamingConversion = false;
		Map<AGSGroup, Set<AGSField>> fieldSetMap = new HashMap<AGSGroup, Set<AGSField>>();
		Dictionary tableToGroupDic = null;
		List<DictionaryEntry> dicAGSEntryList = null;
		Map<EAGSGROUP, AGSGroup> groupMappingListFromDBTable = null;
		Set<AGSGroup> sampleTestGroups = new HashSet<AGSGroup>();
		Map<Borehole, Map<Sample, List<Dictionary>>> bhGroupMappingListFromDBTable = new HashMap<Borehole, Map<Sample, List<Dictionary>>>();
		Map<Sample, List<Dictionary>> sampleToDictionariesMap = null;

		for (Borehole bh : boreholeCollection.getGeologicalObjects()) {

			boreholeNeedsDbaseNamingConversion = bh.getBroadClassification().AGSFileOutputConversionRequired();

			if (bh.getCoreSampleIntervalTests() == null) {
				continue;
			}

			sampleToDictionariesMap = new HashMap<Sample, List<Dictionary>>();
			bhGroupMappingListFromDBTable.put(bh, sampleToDictionariesMap);

			for (BoreholeMarker bi : bh.getCoreSampleIntervalTests().getIntervalTests()) {
				Sample sampTestReadings = (Sample) bi.getTestReadings();
				List<TestReading> readingList = sampTestReadings.getTestReadings();

				for (TestReading tr : readingList) {

					groupMappingListFromDBTable = new HashMap<EAGSGROUP, AGSGroup>();

					if (boreholeNeedsDbaseNamingConversion) {

						dicAGSEntryList = new ArrayList<DictionaryEntry>();

						tableToGroupDic = dictionaryManager.getDictionary("DBTABLETOAGSGROUP");

						for (DictionaryEntry dicEntry : tableToGroupDic.getEntriesAsList()) {

							// Table names carry the prefix, so a test named T is matched against
							// entries starting with "GTCH_T".
							if (dicEntry.getName().startsWith(DBTABLEPREFIX + tr.getTestName())) {
								dicAGSEntryList.add(dicEntry);
							}
						}

						if (dicAGSEntryList.isEmpty()) {

							// there are no specific table names starting with this test name, so
							// derive the group from the test name itself

							AGSGroup testGroup = new AGSGroup();
							testGroup.name = convertMeasurementTypeCode(tr.getTestName());
							if (testGroup.name.equals(EAGSGROUP.OTHER)) {
								testGroup.userDefinedName = "OTHER";
							}
							fieldSetMap.put(testGroup, new TreeSet<AGSField>());
							groupMappingListFromDBTable.put(testGroup.name, testGroup);
							sampleTestGroups.add(testGroup);
						} else {

							for (DictionaryEntry dictionaryEntry : dicAGSEntryList) {

								AGSGroup testGroup = new AGSGroup();
								testGroup.name = EAGSGROUP.getEAGSGroupFromString(dictionaryEntry.getValue());
								fieldSetMap.put(testGroup, new TreeSet<AGSField>());
								groupMappingListFromDBTable.put(testGroup.name, testGroup);
								sampleTestGroups.add(testGroup);
							}
						}
					} else {
						// derive the group from the test name and don't interrogate the
						// dictionaries for alternatives
						AGSGroup testGroup = new AGSGroup();
						testGroup.name = convertMeasurementTypeCode(tr.getTestName());
						fieldSetMap.put(testGroup, new TreeSet<AGSField>());
						groupMappingListFromDBTable.put(testGroup.name, testGroup);
						sampleTestGroups.add(testGroup);
					}

					// keep list of mapping tables per borehole as they may be different for each one
					List<Dictionary> columnDictionaryList = retrieveAllTabColumnDictionaries(groupMappingListFromDBTable, dictionaryManager);
					sampleToDictionariesMap.put(sampTestReadings, columnDictionaryList);
					
					for (TestResult tResult : tr.getTestResults()) {
						AuxiliaryAttributes aa = tResult.getResultAttribution();
						Collection<AuxiliaryAttribute> aaCollection = aa.getAuxiliaryAttributes().values();

						for (AuxiliaryAttribute auxAtt : aaCollection) {
							AGSField agsField = new AGSField();

							// need to get the group to ensure we place this attribute into the correct
							// group!!!
							AGSGroup theGroup = null;
							if (boreholeNeedsDbaseNamingConversion) {
								DictionaryAndEntry columnDicEntry = findColumnMappingInGroupsList(auxAtt.getName(),
										columnDictionaryList);

								if (columnDicEntry != null) {

									theGroup = groupMappingListFromDBTable.get(EAGSGROUP
											.getEAGSGroupFromString(columnDicEntry.theDictionary.getName()));
									// Here the test name is replaced by the group name rather than
									// appended to.
									tr.setTestName(theGroup.name.toString());
									agsField.name = columnDicEntry.theDicEntry.getValue();

								} else {
									theGroup = (AGSGroup) groupMappingListFromDBTable.values().toArray()[0];
									tr.setTestName(theGroup.name.toString());
									agsField.name = auxAtt.getName();
								}
							} else {
								theGroup = (AGSGroup) groupMappingListFromDBTable.values().toArray()[0];
								tr.setTestName(theGroup.name.toString());
								agsField.name = auxAtt.getName();
							}

							attachUnitAndType(agsField);
							fieldSetMap.get(theGroup).add(agsField);
						}

					}

					// Each reading's groups take their definitions from that reading's field sets.
					for (AGSGroup sampGrp : groupMappingListFromDBTable.values()) {
						Set<AGSField> fieldSetB = fieldSetMap.get(sampGrp);
						sampGrp.fieldDefinitions = new ArrayList<AGSField>(fieldSetB);
					}

				}
			}
		}

		// list of one set of Borehole Data Row Data for each Borehole in the collection
		List<GroupDataColumnEntry> dataRowList = null;

		for (Borehole bh : boreholeCollection.getGeologicalObjects()) {

			boreholeNeedsDbaseNamingConversion = bh.getBroadClassification().AGSFileOutputConversionRequired();

			if (bh.getCoreSampleIntervalTests() != null) {

				// Each instance of BoreholeMarker should correspond to the AGSField values of
				// one row.
				for (BoreholeMarker bi : bh.getCoreSampleIntervalTests().getIntervalTests()) {
					Sample readingCollection = (Sample) bi.getTestReadings();

					for (AGSGroup theAGSGroup : sampleTestGroups) {

						TestReading theTestReading = null;

						for (TestReading testReading : readingCollection.getTestReadings()) {

							// Unlike the downhole pass, the reading's groupTestName must equal the
							// group's name exactly.
							if (testReading.groupTestName.equals(theAGSGroup.getName())) {
								theTestReading = testReading;
								break;
							}
						}

						if (theTestReading != null && theTestReading.getTestResults() != null) {
							for (TestResult testResult : theTestReading.getTestResults()) {

								dataRowList = new ArrayList<GroupDataColumnEntry>();
								boolean dataValueFound = false;

								for (AGSField theField : theAGSGroup.fieldDefinitions) {
									AuxiliaryAttribute theAttribute = null;
									if (boreholeNeedsDbaseNamingConversion) {
										// The dictionary list is fetched by borehole and by the
										// Sample instance stored in the first pass.
										List<Dictionary> dictionaryList = bhGroupMappingListFromDBTable.get(bh).get(readingCollection);

										if (dictionaryList.isEmpty()) {
											theAttribute = testResult.getAuxiliaryAttributes().getAuxiliaryAttribute(theField.name);
										} else {
											// place values into db table column names, not AGS equivalents!!
											DictionaryAndEntry columnDicEntry = reverseFindColumnMappingInGroupsList(
													theField.getName(), dictionaryList);
											if (columnDicEntry != null && columnDicEntry.theDicEntry != null) {
												theAttribute = testResult.getAuxiliaryAttributes().getAuxiliaryAttribute(
														columnDicEntry.theDicEntry.getName());
											} else {

												theAttribute = testResult.getAuxiliaryAttributes().getAuxiliaryAttribute(theField.name);
											}
										}

									} else {
										theAttribute = testResult.getAuxiliaryAttributes().getAuxiliaryAttribute(theField.name);
									}

									GroupDataColumnEntry colEntry = new GroupDataColumnEntry();
									if (theAttribute != null) {
										String theAttributeValue = theAttribute.getValue();
										colEntry = new GroupDataColumnEntry();
										colEntry.theField = theField;
										colEntry.theValue = theAttributeValue;

										if (!colEntry.theField.getNameSuffix().equals("ID")
												|| colEntry.theField.getNameSuffix().equals("REF")) {
											dataValueFound = true;
										}
									} else {
										colEntry = new GroupDataColumnEntry();
										colEntry.theField = theField;
										colEntry.theValue = "";
									}

									dataRowList.add(colEntry);
								}

								if (dataValueFound) {
									theAGSGroup.theDataRows.add(dataRowList);
								}

							}

						}

					}
				}
			}

		}

		return new ArrayList<AGSGroup>(sampleTestGroups);

	}

	/**
	 * Builds GEOL. Fields come from the markers of each borehole's first log, plus GEOL_TOP,
	 * GEOL_BASE and a leading location ID column; rows come from every marker of every
	 * interval-based log. With conversion, database column names map to AGS headings through the
	 * GEOL column dictionaries, and each written value is recorded as an abbreviation.
	 */
	private static AGSGroup groupConstruction_GEOL(GeologicalObjectCollection<Borehole> boreholeCollection,
			DictionaryManager dictionaryManager) {

		Set<AGSField> fieldSet = new TreeSet<AGSField>();
		AGSGroup theGeolAGSGroup = new AGSGroup();
		boolean boreholeNeedsDbaseNamingConversion = false;

		for (Borehole bh : boreholeCollection.getGeologicalObjects()) {

			boreholeNeedsDbaseNamingConversion = bh.getBroadClassification().AGSFileOutputConversionRequired();

			if (bh.hasLogs()) {
				// Only the first log contributes field definitions.
				BoreholeLog bLog = bh.getLogs().get(0);

				if (bLog != null && bLog.hasMarkers()) {

					Map<EAGSGROUP, AGSGroup> agsGroupMap = new HashMap<EAGSGROUP, AGSGroup>();
					agsGroupMap.put(EAGSGROUP.GEOL, theGeolAGSGroup);
					List<Dictionary> columnDictionaryList = retrieveAllTabColumnDictionaries(agsGroupMap, dictionaryManager);

					for (BoreholeMarker bi : bLog.getMarkers()) {
						// When GEOL_GEOL is empty a LITHOSTRAT value is copied into it, and
						// likewise LITHOLOGY into GEOL_GEO2. These writes change the marker's own
						// attributes, and the two source names are left out of the fields.
						AuxiliaryAttributes aa = bi.getAuxiliaryAttributes();
						Collection<AuxiliaryAttribute> aaCollection = aa.getAuxiliaryAttributes().values();

						// some conversions of attribute names are needed
						if (aa.getAttributeValue("GEOL_GEOL").length() < 1) {
							if (aa.getAttributeValue("LITHOSTRAT").length() > 0) {
								aa.setAttributeValue("GEOL_GEOL", aa.getAttributeValue("LITHOSTRAT"));
							}
						}

						if (aa.getAttributeValue("GEOL_GEO2").length() < 1) {
							if (aa.getAttributeValue("LITHOLOGY").length() > 0) {
								aa.setAttributeValue("GEOL_GEO2", aa.getAttributeValue("LITHOLOGY"));
							}
						}

						for (AuxiliaryAttribute auxAtt : aaCollection) {

							if (!auxAtt.getName().equalsIgnoreCase("LITHOLOGY")
									&& !auxAtt.getName().equalsIgnoreCase("LITHOSTRAT")) {

								AGSField agsField = new AGSField();

								if (boreholeNeedsDbaseNamingConversion) {
									DictionaryAndEntry columnDicEntry = findColumnMappingInGroupsList(auxAtt.getName(),
											columnDictionaryList);

									if (columnDicEntry != null) {
										agsField.name = columnDicEntry.theDicEntry.getValue();
									} else {
										agsField.name = auxAtt.getName();
									}
								} else {
									agsField.name = auxAtt.getName();
								}

								attachUnitAndType(agsField);
								fieldSet.add(agsField);
							}
						}

						// TOP and BASE fields
						AGSField topField = new AGSField();
						// GEOL_TOP and GEOL_BASE are always fields, so depths can be filled from
						// the marker when no attribute supplies them.
						topField.setName("GEOL_TOP");
						attachUnitAndType(topField);
						fieldSet.add(topField);

						AGSField baseField = new AGSField();
						baseField.setName("GEOL_BASE");
						attachUnitAndType(baseField);
						fieldSet.add(baseField);

					}

					// Rebuilt from the growing tree set for each borehole with markers; the ID
					// field, built from RELEVANTGROUP's second constant as "LOCA_ID", is put first
					// each time.
					theGeolAGSGroup.fieldDefinitions = new ArrayList<AGSField>(fieldSet);

					AGSField fkAgsField = new AGSField();
					fkAgsField.name = RELEVANTGROUP.values()[1] + "_ID";

					attachUnitAndType(fkAgsField);
					theGeolAGSGroup.fieldDefinitions.add(0, fkAgsField);
				}

			}

		}

		// create all data rows and columns
		// list of one set of Borehole Data Row Data for each Borehole in the collection
		List<GroupDataColumnEntry> dataRowList = null;
		Map<EAGSGROUP, AGSGroup> geolGroupMap = new HashMap<EAGSGROUP, AGSGroup>();
		geolGroupMap.put(EAGSGROUP.GEOL, theGeolAGSGroup);
		// The GEOL column dictionaries are fetched once for the row pass and reused for every
		// borehole.
		List<Dictionary> geolColumnDictionaryList = retrieveAllTabColumnDictionaries(geolGroupMap, dictionaryManager);

		for (Borehole bh : boreholeCollection.getGeologicalObjects()) {

			boreholeNeedsDbaseNamingConversion = bh.getBroadClassification().AGSFileOutputConversionRequired();
			// One ID cell object per borehole, shared as the first cell of every row from that
			// borehole; its value follows the same LOCA_ID, HOLE_ID, location ID fallback as LOCA.
			GroupDataColumnEntry bhIdColEntry = new GroupDataColumnEntry();

			AGSField bhIdField = new AGSField();
			bhIdField.name = RELEVANTGROUP.values()[1].toString() + "_ID";
			bhIdField.dataType = "ID";
			bhIdColEntry.theField = bhIdField;

			String locaIDVal = bh.getAuxiliaryAttributes().getAttributeValue("LOCA_ID").trim();

			if (locaIDVal.length() < 1) {

				locaIDVal = bh.getAuxiliaryAttributes().getAttributeValue("HOLE_ID").trim();
			}

			if (locaIDVal.length() < 1) {
				locaIDVal = bh.getLocationID();
			}

			bhIdColEntry.theValue = locaIDVal;

			theGeolAGSGroup.name = EAGSGROUP.GEOL;

			if (bh.hasLogs()) {
				// Only interval-based logs with markers give rows, although field definitions came
				// from the first log of any kind.
				for (BoreholeLog bLog : bh.getLogs()) {

					// Each instance of BoreholeMarker should correspond to the AGSField values of
					// one row.
					if (!(bLog instanceof IntervalBasedBoreholeLog) || !bLog.hasMarkers()) {
						continue;
					}

					for (BoreholeMarker bi : bLog.getMarkers()) {

						dataRowList = new ArrayList<GroupDataColumnEntry>();

						dataRowList.add(bhIdColEntry);

						GroupDataColumnEntry colEntry = null;
						// skip identifying fields, the borehole id column has already been added
						for (AGSField theField : theGeolAGSGroup.fieldDefinitions) {

							// Identifying fields are skipped because the ID cell is already first
							// in the row.
							if (theField.isIdentifyingField()) {
								continue;
							}

							colEntry = new GroupDataColumnEntry();
							colEntry.theField = theField;

							// With conversion, the AGS heading is mapped back to its database
							// column name to find the attribute; without a match the heading
							// itself is used.
							String sourceName = theField.name;
							if (boreholeNeedsDbaseNamingConversion) {
								DictionaryAndEntry columnDicEntry = reverseFindColumnMappingInGroupsList(theField.name,
										geolColumnDictionaryList);
								if (columnDicEntry != null) {
									sourceName = columnDicEntry.theDicEntry.getName();
								}
							}
							AuxiliaryAttribute theAttribute = bi.getAuxiliaryAttributes().getAuxiliaryAttribute(sourceName);

							if (theAttribute != null) {
								colEntry.theValue = theAttribute.getValue();
								// Each value found is recorded as an abbreviation code under its
								// heading, with the value itself as description.
								addAbbreviation(theField.name, theAttribute.getValue(), theAttribute.getValue());
							} else {

								// When no attribute is found, GEOL_TOP comes from the interval top
								// and GEOL_BASE from the marker depth, both to two decimals, e.g.
								// a depth of 3.5 gives "3.50"; a marker that is not a
								// BoreholeInterval gets no top value set here.
								if (theField.name.equals("GEOL_TOP")) {
									if (bi instanceof BoreholeInterval) {
										colEntry.theValue = twoDPFormat.format(((BoreholeInterval) bi).getTop());
									}
								} else if (theField.name.equals("GEOL_BASE")) {
									colEntry.theValue = twoDPFormat.format(bi.getDepth());
								} else {
									colEntry.theValue = "";
								}

							}

							dataRowList.add(colEntry);
						}

						theGeolAGSGroup.theDataRows.add(dataRowList);

					}
				}
			}

		}

		return theGeolAGSGroup;
	}

	/**
	 * Returns the unit dictionary's value for a field name, or "" when there is no dictionary or
	 * entry; an entry with a null value returns null. Non-null values are added to unitsUsed,
	 * which is created on first use.
	 */
	private static String getFieldUnit(String fieldName) {
		if (unitDictionary != null) {
			DictionaryEntry de = unitDictionary.getEntry(fieldName);
			if (de != null) {
				String value = de.getValue();
				if (value != null) {
					if (unitsUsed == null) {
						unitsUsed = new TreeSet<String>();
					}
					unitsUsed.add(value);
				}
				return value;
			}
		}
		return "";
	}

	/**
	 * Same lookup against the type dictionary, with "X" as the fallback; the fallback itself is
	 * not added to typesUsed.
	 */
	private static String getFieldType(String fieldName) {
		if (typeDictionary != null) {
			DictionaryEntry de = typeDictionary.getEntry(fieldName);
			if (de != null) {
				String value = de.getValue();
				if (value != null) {
					if (typesUsed == null) {
						typesUsed = new TreeSet<String>();
					}
					typesUsed.add(value);
				}
				return value;
			}
		}
		return "X";
	}

	/**
	 * Writes ABBR from the geology values recorded by addAbbreviation, one DATA row per entry
	 * giving heading, code and description. Nothing is written when no values were recorded or an
	 * ABBR group was already written from dictionaries.
	 */
	private static void writeABBR() throws IOException {
		if (abbreviations == null || groupsWritten.contains("ABBR")) {
			return;
		}

		bufferedWriter.newLine();
		bufferedWriter.write(wrapInQuotes("GROUP") + COMMA + wrapInQuotes("ABBR"));
		bufferedWriter.newLine();
		bufferedWriter.write(wrapInQuotes("HEADING") + COMMA + wrapInQuotes("ABBR_HDNG") + COMMA
				+ wrapInQuotes("ABBR_CODE") + COMMA + wrapInQuotes("ABBR_DESC"));
		bufferedWriter.newLine();
		// Fixed UNIT and TYPE rows with one cell per heading: three empty units and three X types.
		bufferedWriter.write("\"UNIT\",\"\",\"\",\"\"");
		bufferedWriter.newLine();
		bufferedWriter.write("\"TYPE\",\"X\",\"X\",\"X\"");
		bufferedWriter.newLine();

		// Headings appear in hash-map order and entries in each dictionary's list order.
		for (Dictionary d : abbreviations.values()) {
			for (DictionaryEntry de : d.getEntriesAsList()) {
				bufferedWriter.write(wrapInQuotes("DATA") + COMMA + wrapInQuotes(d.getName()) + COMMA
						+ wrapInQuotes(de.getName()) + COMMA + wrapInQuotes(de.getValue()));
				bufferedWriter.newLine();
			}
		}
	}

	/**
	 * Writes TYPE, then UNIT, from the codes the lookups collected. If none were recorded, TYPE
	 * gets the single code X and UNIT a single empty code.
	 */
	private static void writeUnitsAndTypes() throws IOException {

		if (typesUsed == null) {
			typesUsed = new TreeSet<String>();
			typesUsed.add("X");
		}

		if (unitsUsed == null) {
			unitsUsed = new TreeSet<String>();
			unitsUsed.add("");
		}

		writeAbbreviationGroup("TYPE", typesUsed, typeAbbrDictionary);
		writeAbbreviationGroup("UNIT", unitsUsed, unitAbbrDictionary);
	}

	/**
	 * Writes one two-column dictionary group, e.g. "TYPE" gives headings TYPE_TYPE and TYPE_DESC,
	 * with one DATA row per code in the set's order, sorted for the tree sets passed in. It does
	 * nothing for a null name, a null or empty set, or a group already written. With no dictionary
	 * each code becomes its own description; a code absent from a given dictionary gets an empty
	 * description.
	 */
	private static void writeAbbreviationGroup(String groupName, Set<String> data, Dictionary d) throws IOException {

		if (groupName == null || data == null || data.isEmpty() || groupsWritten.contains(groupName)) {
			return;
		}
		if (d == null) {
			d = new Dictionary();
			for (String s : data) {
				d.addEntry(new DictionaryEntry(s, s));
			}
		}

		bufferedWriter.newLine();
		bufferedWriter.write(wrapInQuotes("GROUP") + COMMA + wrapInQuotes(groupName));
		bufferedWriter.newLine();
		bufferedWriter.write(wrapInQuotes("HEADING") + COMMA + wrapInQuotes(groupName + "_" + groupName) + COMMA
				+ wrapInQuotes(groupName + "_DESC"));
		bufferedWriter.newLine();
		bufferedWriter.write("\"UNIT\",\"\",\"\"");
		bufferedWriter.newLine();
		bufferedWriter.write("\"TYPE\",\"X\",\"X\"");
		bufferedWriter.newLine();

		for (String s : data) {
			DictionaryEntry de = d.getEntry(s);
			String dVal = "";
			if (de != null) {
				dVal = de.getValue();
			}
			bufferedWriter.write(wrapInQuotes("DATA") + COMMA + wrapInQuotes(s) + COMMA + wrapInQuotes(dVal));
			bufferedWriter.newLine();
		}
	}

	/**
	 * Fills a field's unit and type from the dictionaries, recording the codes for the UNIT and
	 * TYPE groups; a null field or name is left untouched.
	 */
	private static void attachUnitAndType(AGSField f) {
		if (f == null || f.getName() == null) {
			return;
		}
		f.setUnitsOfMeasurement(getFieldUnit(f.getName()));
		f.setDataType(getFieldType(f.getName()));
	}

	/**
	 * Adds the code to the per-heading abbreviation dictionary, creating the map and the
	 * dictionary on first use; a null field or code is ignored, and a null description falls back
	 * to the code.
	 */
	private static void addAbbreviation(String field, String code, String desc) {
		if (field == null || code == null) {
			return;
		}
		if (desc == null) {
			desc = code;
		}
		if (abbreviations == null) {
			abbreviations = new HashMap<String, Dictionary>();
		}
		Dictionary d = abbreviations.get(field);
		if (d == null) {
			d = new Dictionary();
			d.setName(field);
			abbreviations.put(field, d);
		}
		d.addEntry(new DictionaryEntry(code, desc));
	}

	/**
	 * Classifies a dictionary name for abbreviationsGroupConstruction.
	 */
	private static enum AGSDATADICTIONARYGROUP {
		UNIT, TYPE, OTHER;

		/**
		 * Case-insensitive match against the constant names; anything else, including null, gives
		 * OTHER.
		 */
		private static AGSDATADICTIONARYGROUP getFromString(String theString) {

			AGSDATADICTIONARYGROUP eReturn = AGSDATADICTIONARYGROUP.OTHER;

			for (AGSDATADICTIONARYGROUP eDesc : AGSDATADICTIONARYGROUP.values()) {

				if (eDesc.toString().equalsIgnoreCase(theString)) {
					eReturn = eDesc;
				}
			}

			return eReturn;
		}
	}

	/**
	 * Callers use these by position: index 1 is LOCA and index 2 is HOLE, used to build and rename
	 * the location ID heading.
	 */
	private static enum RELEVANTGROUP {
		PROJ, LOCA, HOLE, SAMP;
	}

	/**
	 * Pairs a matched dictionary entry with the dictionary holding it; callers use the
	 * dictionary's name to pick the group and the entry to map the column name.
	 */
	private static class DictionaryAndEntry {
		protected Dictionary theDictionary;
		protected DictionaryEntry theDicEntry;
	}
}
