package uk.ac.draviren.squirrel.api.io.ags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.IDGenerator;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

/**
 * Class containing static methods and AGS enums supporting AGS file and
 * dataset checking and manipulation.
 * 
 */
public class AGSUtilities {

	/**
	 * Both names are written into every dictionary returned by
	 * getAllAGSNonStandardMappingDictionaries: the first as the source and the second as the main
	 * dictionary's name and map key.
	 */
	public static final String AGSMappingName = "AGSMAPPINGS"; // Do not change
																// this.
	public static final String AGSGroupDictionaryName = "DBTABLETOAGSGROUP"; // Do
																				// not
	                                                                            // change
	                                                                            // this.

	/**
	 * Sets up the expected hierarchy of AGS groups for the standard AGS, if
	 * feasible. Defines levels for the core groups and where possible the child
	 * groups. This should not be used if the group hierarchy defined by PARENT
	 * records is present.
	 * 
	 * @param allGroups
	 * @return the top borehole group hierarchy once fully constructed.
	 */
	public static AGSGroupHierarchy buildStandardAGSHierarchy(List<AGSGroup> allGroups) {

		// level 2 = HOLE or LOCA
		// level 3 = SAMP and all remaining groups not contained in samples
		// level 4 = all groups contained in samples

		AGSGroupHierarchy singleTopGrpHierarchy = new AGSGroupHierarchy();

		// If neither HOLE nor LOCA is present, the level 2 head group is null.
		AGSGroup boreholeGroup1 = getGroupByName(EAGSGROUP.HOLE.toString(), allGroups);
		AGSGroup boreholeGroup2 = getGroupByName(EAGSGROUP.LOCA.toString(), allGroups);

		// HOLE is preferred over LOCA when both are present.
		singleTopGrpHierarchy.headGroup = (boreholeGroup1 == null) ? boreholeGroup2 : boreholeGroup1;
		singleTopGrpHierarchy.level = 2;

		AGSGroupHierarchy sampleGrpHierarchy = new AGSGroupHierarchy();
		// SAMP may be absent. The sample level is still attached, with a null head, so that
		// sample-contained groups have a parent.
		sampleGrpHierarchy.headGroup = getGroupByName(EAGSGROUP.SAMP.toString(), allGroups);
		sampleGrpHierarchy.level = 3;
		sampleGrpHierarchy.parentGroup = singleTopGrpHierarchy;
		singleTopGrpHierarchy.addChildGroup(sampleGrpHierarchy);

		for (AGSGroup group : allGroups) {

			if (!group.isSampleContainedGroup()) {

				if (group.name.equals(EAGSGROUP.LOCA) || group.name.equals(EAGSGROUP.HOLE)) {
					continue;
				}
				AGSGroupHierarchy grpHierarchy = new AGSGroupHierarchy();
				grpHierarchy.headGroup = group;
				grpHierarchy.level = 3;
				grpHierarchy.parentGroup = singleTopGrpHierarchy;
				singleTopGrpHierarchy.addChildGroup(grpHierarchy);
			} else {

				// SAMP already heads the sample hierarchy, so it is not added again beneath
				// itself.
				if (!group.name.equals(EAGSGROUP.SAMP)) {
					AGSGroupHierarchy grpHierarchy = new AGSGroupHierarchy();
					grpHierarchy.headGroup = group;
					grpHierarchy.level = 4;
					grpHierarchy.parentGroup = sampleGrpHierarchy;
					sampleGrpHierarchy.addChildGroup(grpHierarchy);
				}
			}
		}
		return singleTopGrpHierarchy;
	}

	/**
	 * Returns the last group with that name, or null if there is none.
	 */
	private static AGSGroup getGroupByName(String name, List<AGSGroup> boreholeGroups) {

		AGSGroup retGroup = null;
		for (AGSGroup group : boreholeGroups) {
			if (group.getName().equals(name)) {
				retGroup = group;
			}
		}
		return retGroup;
	}

	/**
	 * Returns the words of the description that are wholly upper case once punctuation is
	 * stripped, in order. A null description gives an empty list.
	 */
	public static List<String> findValuesInDescription(String description) {
		List<String> uCaseWords = new ArrayList<String>();
		if (description == null) {
			return uCaseWords;
		}

		// Leading whitespace yields an empty first token, which the length check below skips.
		String[] words = description.split("\\s+");
		for (String word : words) {

			// The length is checked before and after punctuation is removed. Example: "BGS (MADE GROUND)."
			// gives BGS, MADE and GROUND.
			if ((word.length() < 2)) {
				continue; // Ignore single letters. If present they usually
							// refer to E, N, W etc.
			}
			word = word.replace(",", ""); // Strip off commas and dots before
											// checking upper case.
			word = word.replace(".", "");
			word = word.replace(":", "");
			word = word.replace(";", "");
			word = word.replaceAll("[()]", "");
			if (word.length() < 2) {
				continue;
			}
			boolean wordIsUpperCase = true;
			for (char c : word.toCharArray()) {
				// Digits are not upper case, so a word like "A1" is rejected.
				if (!Character.isUpperCase(c)) {
					wordIsUpperCase = false;
					break;
				}
			}
			if (wordIsUpperCase) {
				uCaseWords.add(word);
			}
		}

		return uCaseWords;
	}

	/**
	 * Returns a set of mappings for where a named sample table will produce
	 * multiple records of the same subgroup when exported. Each map records the
	 * DBtableName and the required subgroup, plus the column names
	 * mapping[column in OGMS attribute numbered dbtable] = [column in AGS]
	 * 
	 * @return Mappings for sample tables where there are issues with multiple
	 *         records per AGS group or other non-conformity
	 */
	private static Map<String, Map<String, Map<String, String>>> constructNonConformableSampleColumnMappings() {

		Map<String, Map<String, Map<String, String>>> returnMap = new HashMap<String, Map<String, Map<String, String>>>();
		Map<String, String> colmappings = null;

		Map<String, Map<String, String>> returnMapA = null;

		for (GEOTECHNICALMEASURESAMPLETABLES eSampleTable : GEOTECHNICALMEASURESAMPLETABLES.values()) {

			// It is not yet clear how to differentiate each of these groups
			// where more than one exists,
			// so just multiply out for each.
			returnMapA = new HashMap<String, Map<String, String>>();
			colmappings = new HashMap<String, String>();

			switch (eSampleTable) {

			case GTCH_SHORE:
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					// Names are read from position A onwards and the first empty name ends the
					// loop. Names must therefore be packed from the start, because any name after
					// a gap is ignored.
					if (AGSNameStr.isEmpty()) {
						break;
					}
					colmappings.put("ROCK_SHOR", "RSHR_SHOR");
					colmappings.put("SHOR_REM", "RSHR_REM");
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;
			case GTCH_GRAD:
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					if (AGSNameStr.isEmpty()) {
						break;
					}
					// Many source columns map to one AGS column. The map is keyed by source
					// column, so this many-to-one form is allowed.
					colmappings.put("PP00_002", "GRAT_PERP");
					colmappings.put("PP00_006", "GRAT_PERP");
					colmappings.put("PP00_020", "GRAT_PERP");
					colmappings.put("PP00_063", "GRAT_PERP");
					colmappings.put("PP00_150", "GRAT_PERP");
					colmappings.put("PP00_212", "GRAT_PERP");
					colmappings.put("PP00_300", "GRAT_PERP");
					colmappings.put("PP00_425", "GRAT_PERP");
					colmappings.put("PP00_600", "GRAT_PERP");
					colmappings.put("PP01_18", "GRAT_PERP");
					colmappings.put("PP02_00", "GRAT_PERP");
					colmappings.put("PP03_35", "GRAT_PERP");
					colmappings.put("PP05_00", "GRAT_PERP");
					colmappings.put("PP06_30", "GRAT_PERP");
					colmappings.put("PP10_00", "GRAT_PERP");
					colmappings.put("PP14_00", "GRAT_PERP");
					colmappings.put("PP20_00", "GRAT_PERP");
					colmappings.put("PP28_00", "GRAT_PERP");
					colmappings.put("PP37_50", "GRAT_PERP");
					colmappings.put("PP50_00", "GRAT_PERP");
					colmappings.put("PP63_00", "GRAT_PERP");
					colmappings.put("PP75_00", "GRAT_PERP");
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;
			case GTCH_SHRINKAGE:
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					if (AGSNameStr.isEmpty()) {
						break;
					}
					colmappings.put("CLSS_LS", "LLIN_LS");
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;
			case GTCH_BRAZ:
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					if (AGSNameStr.isEmpty()) {
						break;
					}
					colmappings.put("ROCK_BRAZ", "RTEN_TENS");
					colmappings.put("ROCK_BREM", "RTEN_REM");
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;
			case GTCH_MODULUS:
				// count is the 1-based position of the AGS name in AGSNamesList, so it decides
				// which column pairs go with that name. The first name (RUCS) is reached with
				// ROCK_E and ROCK_MU.
				int count = 0;
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					if (AGSNameStr.isEmpty()) {
						break;
					}
					count++;
					colmappings = new HashMap<String, String>();
					if (count == 1) {
						colmappings.put("ROCK_E", "RUCS_E");
						colmappings.put("ROCK_MU", "RUCS_MU");
					} else if (count == 2) {
						colmappings.put("ROCK_EMOD", "LDYN_EMOD");
						colmappings.put("ROCK_SG", "LDYN_SG");
					} else if (count == 3) {
						colmappings.put("ROCK_SWEL", "LSWL_SWSI");
					}
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;
			case GTCH_VELOCITY:
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					if (AGSNameStr.isEmpty()) {
						break;
					}
					colmappings.put("ROCK_PWAV", "LDYN_PWAV");
					colmappings.put("ROCK_SWAV", "LDYN_SWAV");
					colmappings.put("VELOCITY_REM", "LDYN_REM");
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;
			case GTCH_CHLK:
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					if (AGSNameStr.isEmpty()) {
						break;
					}
					colmappings.put("CHLK_CCV", "RCCV_CCV");
					colmappings.put("CHLK_MC", "RCCV_MC");
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;
			case GTCH_VANE:
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					if (AGSNameStr.isEmpty()) {
						break;
					}
					colmappings.put("CLSS_VNPK", "LVAN_VNPK");
					colmappings.put("CLSS_VNRM", "LVAN_VNRM");
					colmappings.put("CLSS_REM", "LVAN_REM");
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;
			case GTCH_SDI:
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					if (AGSNameStr.isEmpty()) {
						break;
					}
					colmappings.put("ROCK_SDI", "ASDI_SDI1");
					colmappings.put("ROCK_SREM", "ASDI_REM");
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;
			case GTCH_AGGREGATE:
				// Same positional scheme as GTCH_MODULUS. Reordering the enum's names changes
				// which columns each AGS group receives.
				int count2 = 0;
				for (String AGSNameStr : eSampleTable.AGSNamesList()) {
					if (AGSNameStr.isEmpty()) {
						break;
					}
					count2++;
					colmappings = new HashMap<String, String>();
					if (count2 == 1) {
						colmappings.put("ROCK_SOUN", "ASNS_SOUN");
						colmappings.put("ROCK_MREM", "ASNS_REM");
					} else if (count2 == 2) {
						colmappings.put("ROCK_AAV", "AAVT_AAV");
					} else if (count2 == 3) {
						colmappings.put("ROCK_ACV", "ACVT_ACV");
					} else if (count2 == 4) {
						colmappings.put("ROCK_EI", "AELO_EI");
					} else if (count2 == 5) {
						colmappings.put("ROCK_AIV", "AIVT_AIV");
					} else if (count2 == 6) {
						colmappings.put("ROCK_LOSA", "ALOS_LOSA");
					} else if (count2 == 7) {
						colmappings.put("ROCK_WTAB", "AWAD_WTAB");
						colmappings.put("ROCK_WREM", "AWAD_REM");
					} else if (count2 == 8) {
						colmappings.put("ROCK_PSV", "APSV_PSV");
					} else if (count2 == 9) {
						colmappings.put("ROCK_FI", "AFLK_FI");
					}
					returnMapA.put(AGSNameStr, colmappings);
				}
				break;

			default: // For all conformably mapped tables:
				break;
			}
			// If its not one of those we dealt with in the switch statement
			// (which have returnMapA populated)
			// then it is a standard table. Ignore that. Only return the special
			// cases.
			if (!returnMapA.isEmpty()) {
				returnMap.put(eSampleTable.toString(), returnMapA);
			}

		}
		return returnMap;
	}

	/**
	 * Returns a set of mappings for where a named downhole table will produce
	 * multiple records of the same subgroup when exported. Each map records the
	 * DBtableName and the required subgroup, plus the column names
	 * mapping[column in OGMS attribute numbered dbtable] = [column in AGS]
	 * 
	 * @return Mappings for downhole tables where there are issues with multiple
	 *         records per AGS group or other non-conformity
	 */
	private static Map<String, Map<String, Map<String, String>>> constructNonConformableDownholeColumnMappings() {
		Map<String, Map<String, Map<String, String>>> returnMap = new HashMap<String, Map<String, Map<String, String>>>();
		Map<String, String> colmappings = null;

		Map<String, Map<String, String>> returnMapA = null;

		for (GEOTECHNICALMEASUREHOLETABLES eSampleTable : GEOTECHNICALMEASUREHOLETABLES.values()) {

			returnMapA = new HashMap<String, Map<String, String>>();
			colmappings = new HashMap<String, String>();

			switch (eSampleTable) {

			case GTCH_IPRM:
				// Other fields are left alone.
				colmappings.put("IPRM_STG", "_IPRG_STG");
				colmappings.put("IPRM_TESN", "_IPRG_TESN");
				colmappings.put("IPRM_TYPE_CODE", "IPRG_TESN");
				colmappings.put("IPRM_PRWL", "IPRG_PRWL");
				colmappings.put("IPRM_SWAL", "IPRG_SWAL");
				colmappings.put("IPRM_TDIA", "IPRG_TDIA");
				colmappings.put("IPRM_SDIA", "IPRG_SDIA");
				colmappings.put("IPRM_IPRM", "IPRG_IPRM");
				colmappings.put("IPRM_REM", "IPRG_REM");
				colmappings.put("IPRM_FLOW", "IPRG_FLOW");
				colmappings.put("IPRM_AWL", "IPRG_AWL");
				colmappings.put("IPRM_HEAD", "IPRG_HEAD");
				colmappings.put("IPRM_DATE", "IPRG_DATE");
				// Downhole tables have a single AGS name, so there is exactly one group per table
				// key and no "|n" numbering.
				returnMapA.put(eSampleTable.AGSName(), colmappings);
				break;
			case GTCH_PUMP:
				colmappings.put("PUMP_DATE", "PUMT_TEST");
				colmappings.put("PUMP_TIME", "PUMT_TEST");
				colmappings.put("PUMP_QUAT", "PUMT_QUAT");
				colmappings.put("PUMP_REM", "PUMT_REM");
				returnMapA.put(eSampleTable.AGSName(), colmappings);
				break;
			case GTCH_GEOL:
				colmappings.put("LITHOLOGY", "GEOL_GEO2");
				colmappings.put("LITHOSTRAT", "GEOL_GEOL");
				colmappings.put("DESCRIPTION", "GEOL_DESC");
				returnMapA.put(eSampleTable.AGSName(), colmappings);
				break;
			default:
				break;
			}
			if (!returnMapA.isEmpty()) {
				returnMap.put(eSampleTable.toString(), returnMapA);
			}
		}
		return returnMap;
	}

	/**
	 * Returns a collection of AGSNonStandard Mapping Dictionaries which will
	 * each link back to the main dictionary for DBTABLETOAGSGROUP with an AGS
	 * group name. Each dictionary is keyed by the AGS Group name for the top
	 * level non conformable map with list of column level mappings.
	 * 
	 * @return Mappings for downhole tables & sample tables where there are
	 *         issues with multiple records per AGS group or other
	 *         non-conformity. The main Dictionary
	 *         for DBTABLES TO "DBTABLETOAGSGROUP" is always returned.
	 */
	public static Map<String, Dictionary> getAllAGSNonStandardMappingDictionaries() {

		Map<String, Map<String, Map<String, String>>> sampleBasedMappings = constructNonConformableSampleColumnMappings();
		Map<String, Map<String, Map<String, String>>> holeBasedMappings = constructNonConformableDownholeColumnMappings();

		// Compile the entries into a dictionary. Caution: Sample and borehole
		// tables may have the same table names.
		// Dictionary are maintained separately for borehole tables and sample
		// tables.

		Dictionary newDictionary = new Dictionary(AGSGroupDictionaryName);
		Dictionary newDictionarySamples = new Dictionary("DBTABLETOAGSGROUP_S");
		Dictionary newDictionaryHoleBased = new Dictionary("DBTABLETOAGSGROUP_H");
		Dictionary secondaryDictionary = null;
		int AGSGroupCount;
		Map<String, Dictionary> returnMap = new HashMap<String, Dictionary>();

		for (String dbTableKey : sampleBasedMappings.keySet()) {
			AGSGroupCount = 0;
			// A table with one AGS group gets an entry named after the table alone, e.g.
			// GTCH_SHORE -> RSHR. A table with several groups gets one entry per group, named
			// "table|n".
			if (sampleBasedMappings.get(dbTableKey).size() == 1) {
				// One AGS group for this db table. Label the dictionary entry
				// simply as the dbtable name.
				DictionaryEntry newEntry = new DictionaryEntry(dbTableKey,
						(String) sampleBasedMappings.get(dbTableKey).keySet().toArray()[0]);
				newDictionarySamples.addEntry(newEntry);
			} else {
				// Multiple AGS groups for this dbTable.
				// Label the dictionary entries as dbtable | n where n is the
				// AGS group number for that table.

				for (String AGSGroupKey : sampleBasedMappings.get(dbTableKey).keySet()) {
					AGSGroupCount++;
					// n counts in HashMap iteration order of the group names, not their position
					// in the enum. GTCH_AGGREGATE|1 is therefore not guaranteed to be ASNS.
					DictionaryEntry newEntry = new DictionaryEntry(dbTableKey + "|" + AGSGroupCount, AGSGroupKey);
					newDictionarySamples.addEntry(newEntry);
				}
			}
		}
		// Now we have a list of dictionary names/values for the sample based
		// entries, where value is the name of the AGS group dictionary.
		// Using the sample based dictionary, index the dictionary entries for
		// that table from the map of maps.
		for (DictionaryEntry dicEntry : newDictionarySamples.getEntriesAsList()) {
			secondaryDictionary = new Dictionary(dicEntry.getValue());

			String AGSGroupStr = null;
			int strPosn = 0;
			// Strip the "|n" suffix to recover the table key, e.g. "GTCH_MODULUS|2" ->
			// "GTCH_MODULUS". The entry value is the AGS group whose column map is fetched next.
			if (dicEntry.getName().contains("|")) {
				strPosn = dicEntry.getName().indexOf('|');
				AGSGroupStr = dicEntry.getName().substring(0, strPosn);
			} else {
				AGSGroupStr = dicEntry.getName();
			}

			Map<String, Map<String, String>> columnMappingsMap = sampleBasedMappings.get(AGSGroupStr);
			Map<String, String> colMappingsForAgsGroup = columnMappingsMap.get(dicEntry.getValue());

			for (String colMappingsKey : colMappingsForAgsGroup.keySet()) {
				// Now add each column mapping to a dictionary.
				DictionaryEntry secDictEntry = new DictionaryEntry(colMappingsKey,
						colMappingsForAgsGroup.get(colMappingsKey));
				secondaryDictionary.addEntry(secDictEntry);
			}
			secondaryDictionary.setSource(AGSMappingName);
			// Secondary dictionaries are keyed by the upper-cased AGS group name, so a later one
			// with the same name replaces an earlier one. LDYN, for example, is produced by both
			// GTCH_MODULUS and GTCH_VELOCITY.
			returnMap.put(secondaryDictionary.getName().toUpperCase(), secondaryDictionary);
		}

		// Repeat for downhole tables.
		for (String dbTableKey : holeBasedMappings.keySet()) {
			for (String AGSGroupKey : holeBasedMappings.get(dbTableKey).keySet()) {
				DictionaryEntry newEntry = new DictionaryEntry(dbTableKey, AGSGroupKey);
				newDictionaryHoleBased.addEntry(newEntry);
			}
		}

		for (DictionaryEntry dicEntry : newDictionaryHoleBased.getEntriesAsList()) {
			secondaryDictionary = new Dictionary(dicEntry.getValue());
			String AGSGroupStr2 = null;
			int strPosn2 = 0;
			if (dicEntry.getName().contains("|")) {
				strPosn2 = dicEntry.getName().indexOf('|');
				AGSGroupStr2 = dicEntry.getName().substring(0, strPosn2);
			} else {
				AGSGroupStr2 = dicEntry.getName();
			}
			Map<String, Map<String, String>> columnMappingsMap = holeBasedMappings.get(AGSGroupStr2);
			Map<String, String> colMappingsForAgsGroup = columnMappingsMap.get(dicEntry.getValue());

			for (String colMappingsKey : colMappingsForAgsGroup.keySet()) {
				// Now add each column mapping to a dictionary.
				DictionaryEntry secDictEntry = new DictionaryEntry(colMappingsKey,
						colMappingsForAgsGroup.get(colMappingsKey));
				secondaryDictionary.addEntry(secDictEntry);
			}
			secondaryDictionary.setSource(AGSMappingName);
			// Downhole dictionaries are put after the sample ones, so on a shared group name the
			// downhole one is kept.
			returnMap.put(secondaryDictionary.getName().toUpperCase(), secondaryDictionary);
		}

		// Merge the sample and borehole based dictionaries.
		newDictionary.setSource(AGSMappingName);
		newDictionary.merge(newDictionarySamples);
		newDictionary.merge(newDictionaryHoleBased);
		// The main dictionary is always present in the result, even when no table has a
		// non-standard mapping.
		returnMap.put(AGSGroupDictionaryName, newDictionary);
		return returnMap;
	}

	/**
	 * Check that the input dataset contains data that is at a suitable level
	 * to (potentially) export to AGS.
	 * 
	 * @param externalProject the dataset to check.
	 * @return true if the dataset has a LOCA_ID or HOLE_ID on all boreholes.
	 *         Warning: Result does not prevent against other issues that may
	 *         later cause an AGS file to be non conformant at compilation or analysis.
	 */
	public static boolean isDatasetAGSExportable(ExternalProject externalProject) {

		// A null project is not exportable. A project with no boreholes passes, because no
		// borehole fails the check.
		if (externalProject == null) {
			return false;
		}

		List<String> idNameOptions = new ArrayList<String>();
		idNameOptions.add("LOCA_ID");
		idNameOptions.add("HOLE_ID");

		AuxiliaryAttribute idAttr;

		for (Borehole bh : externalProject.getBoreholes()) {

			idAttr = bh.getAuxiliaryAttributes().getAuxiliaryAttribute(idNameOptions);
			if (idAttr == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fix the imported dataset to be more AGS compliant as far as possible..
	 * 
	 * @param externalProject the dataset to modify.
	 * @return true if modifications completed, false if nothing undertaken.
	 */
	public static boolean fixAGSCompatibility(ExternalProject externalProject) {

		if (externalProject == null) {
			return false;
		}

		// Copy the LITHOLOGY values into GEOL_GEO2 in the boreholes where they
		// exist.
		BoreholeUtilities.copyAttribute(externalProject.getBoreholes(), "LITHOLOGY", "GEOL_GEO2", true);

		for (Borehole b : externalProject.getBoreholes()) {
			// The identifier is taken in this order: the universal identifier unless it is -1,
			// then the name if not null, then a newly generated UID. The UID is generated even
			// when it is not used.
			String locaStr = IDGenerator.generateBasicUID() + "";
			if (b.getUniversalIdentifier() != -1) {
				locaStr = b.getUniversalIdentifier() + "";
			} else if (b.getName() != null) {
				locaStr = b.getName();
			}
			// Every borehole receives a LOCA_ID identity attribute. For any non-null project the
			// method returns true.
			b.getGeoObjectIdentifier().addAdditionalIdentityAttribute(new IdentityAttribute("LOCA_ID", locaStr));
		}

		return true;
	}

	/**
	 * Builds an AGSGroupHierarchy from the AGS parent elements, which will
	 * start from the PROJ group if present.
	 * 
	 * @param rawDataAsGroups as set of AGSGroups organised into an AGS hierarchy
	 *            given the parent links available. The AGSGroups return may
	 *            have null or empty parent links if unable to determine. Simply
	 *            suspends the checks and error reporting for an external system
	 *            to determine.
	 * 
	 * @return the set of project/borehole group Hierachies once constructed.
	 */
	public static List<AGSGroupHierarchy> sortRawGroupsIntoHierarchy(Collection<AGSGroup> rawDataAsGroups) {

		List<AGSGroupHierarchy> groupHierarchy = new ArrayList<AGSGroupHierarchy>();
		List<AGSGroup> topLevelGroups = new ArrayList<AGSGroup>();

		// If PROJ has been used, all other groups will derive from it. If not,
		// then multiple borehole groups will be
		// found below the working level.

		// We need to construct our own hierarchy of the groups present in the
		// file.

		boolean projectFound = false;
		for (AGSGroup group : rawDataAsGroups) {

			if (group.isRelevantGroup() == null) {
				continue; // Don't include groups which are not relevant.
							// Means we also don't need any future
							// null-checks for parent relationships for those
							// not included.
			}
			// Groups with no PARENT links are the top of the hierarchy. Every other group is
			// attached later by processHierarchicalStep.
			if (group.getParentHierarchyLinks().isEmpty()) {
				// This is a group that has no parent group.

				if (group.name != null && group.name.toString().equals(AGSGroup.RELEVANTGROUP.PROJ.toString())) {
					// PROJ is inserted at index 0 so the check below sees it first. If several
					// PROJ groups exist, the last one seen ends up first and the others become its
					// children.
					topLevelGroups.add(0, group);// Project must be first in list
													// of top groups!
				} else {
					topLevelGroups.add(group);
				}
			}
		}
		// With no top-level groups, the empty list is returned.
		if (topLevelGroups.size() >= 1) {

			if (topLevelGroups.get(0).name != null && topLevelGroups.get(0).name.toString().equals(AGSGroup.RELEVANTGROUP.PROJ.toString())) {
				// We have a project top level group.
				projectFound = true;
				AGSGroupHierarchy singleTopGrpHierarchy = new AGSGroupHierarchy();
				singleTopGrpHierarchy.headGroup = topLevelGroups.get(0);
				singleTopGrpHierarchy.level = 1;

				for (int j = 1; j < topLevelGroups.size(); j++) {
					// Each of these will all be childed to the project.
					AGSGroupHierarchy childHierarchy = new AGSGroupHierarchy();
					childHierarchy.headGroup = topLevelGroups.get(j);
					childHierarchy.level = singleTopGrpHierarchy.level + 1;
					singleTopGrpHierarchy.addChildGroup(childHierarchy);
				}// Only one proj group extracted so this is added to the list
					// once.
				groupHierarchy.add(singleTopGrpHierarchy);

			} else {
				// We have a borehole level top.
				for (AGSGroup theGroup : topLevelGroups) {
					AGSGroupHierarchy boreholeTopGrpHierarchy = new AGSGroupHierarchy();
					boreholeTopGrpHierarchy.headGroup = theGroup;
					boreholeTopGrpHierarchy.level = 1;
					groupHierarchy.add(boreholeTopGrpHierarchy);
				}
			}
		}

		if (groupHierarchy != null) {

			if (projectFound) {
				// With a project at the top, the search starts from its direct children, which
				// were already attached from the top-level list.
				for (AGSGroupHierarchy gh : groupHierarchy.get(0).childGroups) {
					processHierarchicalStep(gh, rawDataAsGroups);
				}
			} else {
				for (AGSGroupHierarchy gh : groupHierarchy) {
					processHierarchicalStep(gh, rawDataAsGroups);
				}
			}

		}
		return groupHierarchy;
	}

	/**
	 * Adds to the supplied hierarchy entry every group whose PARENT links name
	 * its head group, recursing into each added child.
	 * 
	 * @param childGroup the group and group level under which child groups are
	 *            to be added.
	 * 
	 */
	private static void processHierarchicalStep(AGSGroupHierarchy childGroup, Collection<AGSGroup> allGroups) {

		String potentialParentGrpName = childGroup.headGroup.getName(); // Match
																		// this
																		// group
																		// name
																		// to
																		// the
																		// PARENT
																		// data.

		boolean found = false;
		for (AGSGroup group : allGroups) {
			// Skip the head group itself, so a group naming itself as PARENT is not attached under
			// itself.
			if (group.equals(childGroup.headGroup)) {
				continue;
			}
			Set<String> parentLinks = group.getParentHierarchyLinks();
			if (parentLinks.isEmpty()) {
				continue;
			}
			// found is reset for every candidate group. Only the first matching link of a group is
			// acted on before breaking.
			found = false;
			for (String parentGrpStr : parentLinks) {

				if (parentGrpStr.equals(potentialParentGrpName)) {
					found = true;
					// Where several PARENT links exist and SAMP is among them,
					// do not link to the borehole level groups.
					if (parentLinks.size() > 1) {
						if ((parentGrpStr.equals(AGSGroup.RELEVANTGROUP.values()[1].toString())
								|| (parentGrpStr.equals(AGSGroup.RELEVANTGROUP.values()[2].toString())))) {
							if (parentLinks.contains("SAMP")) {
								found = false;
							}
						}
					}
					if (found) {

						AGSGroupHierarchy gh = new AGSGroupHierarchy();
						gh.headGroup = group;
						gh.level = childGroup.level + 1;
						gh.parentGroup = childGroup;
						childGroup.addChildGroup(gh);

						// Recursion follows PARENT links downwards. The links must not form a
						// cycle, or this never ends. A group whose PARENT link names a group
						// placed at several points is added under each of them.
						processHierarchicalStep(gh, allGroups);
					}
				}
				if (found) {
					break;
				}
			}

		}
	}

	/**
	 * Processes the supplied set of AGS groups which are to be added to an
	 * AGSExport resultset. Adds all necessary parent groups to ensure the
	 * hierarchy will be correct.
	 * 
	 * @param filteredAGSGroupList this is the list of AGSGroups to be supplied.
	 * @param fullAGSList this is the full list of AGSgroups filtered from this
	 *            is what we want.
	 * 
	 * @return the set of AGS groups plus parent groups that are to be added to
	 *         the export set.
	 */
	public static Set<AGSGroup> addParentGroupsForAGSGroupList(Set<AGSGroup> filteredAGSGroupList, Set<AGSGroup> fullAGSList) {

		// The hierarchy is rebuilt from the full list on every call.
		List<AGSGroupHierarchy> groupsHierarchy = sortRawGroupsIntoHierarchy(fullAGSList);

		Set<AGSGroup> additionsSet = new HashSet<AGSGroup>();

		for (AGSGroup group : filteredAGSGroupList) {
			// Navigate the group Hierarchy to find where the parents are.
			for (AGSGroupHierarchy groupHier : groupsHierarchy) {

				// Every hierarchy is searched, so a group placed at several points gets the
				// ancestors from all of them.
				doHierarchySearch(groupHier, group, additionsSet);
			}
		}
		// Always include the group matching the first relevant group, even
		// when it is not part of the user filter.
		for (AGSGroup groupB : fullAGSList) {
			// Only the first group with that name is added.
			if (groupB.getName().equals(AGSGroup.RELEVANTGROUP.values()[0].toString())) {
				additionsSet.add(groupB);
				break;
			}
		}
		// The caller's set is changed in place and also returned.
		filteredAGSGroupList.addAll(additionsSet);
		return filteredAGSGroupList;
	}

	/**
	 * Searches the hierarchy for the given group and adds all of its parent
	 * groups to the additions set.
	 *
	 * @param groupHierarchyEntry the main hierarchy, either from topmost
	 *                            level or it's child hierarchies.
	 * @param theGroup            which is referenced in this hierarchy
	 * 							matrix.
	 * @param additionsSet the Set into which parents of any hit in the hierarchy will be added
	 */
	private static void doHierarchySearch(AGSGroupHierarchy groupHierarchyEntry,
			AGSGroup theGroup, Set<AGSGroup> additionsSet) {

		AGSGroupHierarchy foundHierarchyEntry = null;

		if (theGroup.equals(groupHierarchyEntry.headGroup)) {
			foundHierarchyEntry = groupHierarchyEntry;
			// Only ancestors are added, never the matched group itself. The walk ends at the entry
			// whose parentGroup is null.
			while (true) {// Navigate up to parents and add until parent == null
				if (foundHierarchyEntry.parentGroup == null) {
					break;
				}
				foundHierarchyEntry = foundHierarchyEntry.parentGroup;
				additionsSet.add(foundHierarchyEntry.headGroup);
			}
			return;
		}
		// Search any/all child groups:

		if (groupHierarchyEntry.childGroups != null) {

			for (AGSGroupHierarchy groupHierEntry : groupHierarchyEntry.childGroups) {
				doHierarchySearch(groupHierEntry, theGroup, additionsSet);
			}
		}
		return;

	}

	/**
	 * Removes the unwanted groups contained in the input list of AGSGroup.
	 * 
	 * @param rawDataAsGroups the list of AGSGroups from which the check for
	 *            unwanted entries will be checked. This list will be updated if
	 *            required.
	 * @param groupFilter a list of required AGSGroup objects (so we don't have
	 *            to deal in strings!)
	 * 
	 * @return the adjusted list of AGSGroups
	 *            only if they are defined in the groupFilter collection.
	 */
	public static List<AGSGroup> removeUnwantedGroups(List<AGSGroup> rawDataAsGroups,
			Set<AGSGroup> groupFilter) {

		// Removal goes through the iterator so the list can be changed while being walked.
		// Membership relies on AGSGroup equals and hashCode.
		Iterator<AGSGroup> groupsIterator = rawDataAsGroups.iterator();
		AGSGroup theGroup = null;
		while (groupsIterator.hasNext()) {
			theGroup = groupsIterator.next();
			if (!groupFilter.contains(theGroup)) {
				groupsIterator.remove();
			}
		}

		return rawDataAsGroups;
	}

	/**
	 * Returns the AGS Groups whose names start with one of the
	 * HOLEPLUSGEOLOGICALLOGAGSGROUPS values.
	 * 
	 * @param fullGroupAsMap. A map keyed by the AGS Group name and the assigned
	 *            entry.
	 * 
	 * @return a Set of all AGSGroups that correspond to the
	 *         HOLEPLUSGEOLOGICALLOGAGSGROUPS values that are present (if any).
	 */
	public static Set<AGSGroup> getHolePlusGeologyOnly(Map<String, AGSGroup> fullGroupAsMap) {

		Set<AGSGroup> returnSet = new HashSet<AGSGroup>();

		AGSGroup theAGSGroup = null;

		for (HOLEPLUSGEOLOGICALLOGAGSGROUPS AGSSubset : HOLEPLUSGEOLOGICALLOGAGSGROUPS.values()) {

			theAGSGroup = null;
			for (String keyStr : fullGroupAsMap.keySet()) {

				// Keys are matched by prefix. When several keys share a prefix, which one is kept
				// depends on the map's iteration order, and at most one group is returned per enum
				// value.
				if (keyStr.startsWith(AGSSubset.toString())) {
					theAGSGroup = fullGroupAsMap.get(keyStr);
					break;
				}
			}
			if (theAGSGroup != null) {
				returnSet.add(theAGSGroup);
			}
		}
		return returnSet;
	}
	
	
	/**
	 * Return true if the passed borehole is a trial pit.
	 * 
	 * @param bh Borehole to examine
	 * 
	 * @return true if a trial pit, false otherwise.
	 */
	public static boolean isTrialPit(Borehole bh) {
		if (bh == null) return false;
		
		AuxiliaryAttributes attrs = bh.getAuxiliaryAttributes();
		if (attrs == null) return false;
		
		
		AuxiliaryAttribute locaTypeAttr = attrs.getAuxiliaryAttribute("LOCA_TYPE");
		// HOLE_TYPE is read only when LOCA_TYPE is absent. A LOCA_TYPE with any other value
		// decides the result on its own.
		if (locaTypeAttr == null) {
			//Check if there is a hole_type parameter
			locaTypeAttr = attrs.getAuxiliaryAttribute("HOLE_TYPE");
			if (locaTypeAttr == null) return false;
		}
		
		String value = locaTypeAttr.getValue();
		// The comparison ignores case, so "tp" also counts. A null value counts as not a trial
		// pit.
		if (value != null && value.equalsIgnoreCase("TP")) return true;
		return false;
	}
	
	
	/**
	 * Enum containing possible Borehole Geotechnical table name Tables which may
	 * use the HOLE element as parent.
	 */
	public enum GEOTECHNICALMEASUREHOLETABLES {

		GTCH_PRTG(""),
		GTCH_WETH(""), GTCH_CORE(""), GTCH_POBS(""), GTCH_ICBR(""), GTCH_STCN(""), GTCH_CDIA(""), GTCH_IRDX(""), GTCH_WSTK(""),
		GTCH_PRTD(""), GTCH_IRES(""), GTCH_IVAN(""), GTCH_RWL(""), GTCH_PREF(""),
		GTCH_ISPT(""), GTCH_DISC(""), GTCH_CHLK_ENG(""),
		GTCH_IPRM("IPRG"), GTCH_PRTL(""), GTCH_IDEN(""), GTCH_FRAC(""),
		GTCH_PUMP("PUMG"), GTCH_IUCS(""), GTCH_GEOL("GEOL");

		public String AGSName;

		// Solely for AGSGroups that are borehole and not sample level.

		GEOTECHNICALMEASUREHOLETABLES(String AgsName) {
			// An empty name means the table has no special downhole mapping.
			AGSName = AgsName;
		}

		public String AGSName() {
			return AGSName;
		}
	}

	/**
	 * Enum containing possible Borehole Geotechnical table names which may use
	 * the sample element as a group, or as a table name. Includes multiple
	 * iterations of the same AGS Group name. Each member is a list of up to 9
	 * potential AGS4 names. For those not requiring more than 1 AGS4 name,
	 * position A is used.
	 */
	public enum GEOTECHNICALMEASURESAMPLETABLES {

		/**
		 * Each constant holds up to nine AGS names in positions A to I. Empty strings must trail,
		 * because mapping stops at the first empty one.
		 */
		GTCH_SHORE("RSHR", "", "", "", "", "", "", "", ""),
		GTCH_TRIG("", "", "", "", "", "", "", "", ""), GTCH_CBRG("", "", "", "", "", "", "", "", ""), GTCH_CONS("", "", "", "", "", "", "", "", ""), GTCH_CMPG("", "", "", "", "", "", "", "", ""),
		GTCH_GRAD("GRAT", "", "", "", "", "", "", "", ""), GTCH_RELD("", "", "", "", "", "", "", "", ""), GTCH_SHRINKAGE("LLIN", "", "", "", "", "", "", "", ""), GTCH_BRAZ("RTEN", "", "", "", "", "", "", "", ""), GTCH_CBRT("", "", "", "", "", "", "", "", ""), GTCH_SHBG("", "", "", "", "", "", "", "", ""), GTCH_CNMT("", "", "", "", "", "", "", "", ""), GTCH_CONG("", "", "", "", "", "", "", "", ""), GTCH_MODULUS("RUCS", "LDYN", "LSWL", "", "", "", "", "", ""), GTCH_SUCT("", "", "", "", "", "", "", "", ""), GTCH_VELOCITY("LDYN", "", "", "", "", "", "", "", ""), GTCH_CHLK("RCCV", "", "", "", "", "", "", "", ""), GTCH_PTST("", "", "", "", "", "", "", "", ""), GTCH_VANE("LVAN", "", "", "", "", "", "", "", ""), GTCH_FRST("", "", "", "", "", "", "", "", ""), GTCH_SDI("ASDI", "", "", "", "", "", "", "", ""), GTCH_AGGREGATE("ASNS", "AAVT", "ACVT", "AELO", "AIVT", "ALOS", "AWAD", "APSV", "AFLK"),
		GTCH_MCVT("", "", "", "", "", "", "", "", ""), GTCH_PTLD("", "", "", "", "", "", "", "", ""), GTCH_ROCK("", "", "", "", "", "", "", "", "");

		private String AGSNameA;
		private String AGSNameB;
		private String AGSNameC;
		private String AGSNameD;
		private String AGSNameE;
		private String AGSNameF;
		private String AGSNameG;
		private String AGSNameH;
		private String AGSNameI;

		GEOTECHNICALMEASURESAMPLETABLES(String AgsName1, String AgsName2, String AgsName3, String AgsName4, String AgsName5, String AgsName6, String AgsName7, String AgsName8, String AgsName9) {
			AGSNameA = AgsName1;
			AGSNameB = AgsName2;
			AGSNameC = AgsName3;
			AGSNameD = AgsName4;
			AGSNameE = AgsName5;
			AGSNameF = AgsName6;
			AGSNameG = AgsName7;
			AGSNameH = AgsName8;
			AGSNameI = AgsName9;
		}

		List<String> AGSNamesList() {
			List<String> agsNamesList = new ArrayList<String>();
			agsNamesList.add(AGSNameA);
			agsNamesList.add(AGSNameB);
			agsNamesList.add(AGSNameC);
			agsNamesList.add(AGSNameD);
			agsNamesList.add(AGSNameE);
			agsNamesList.add(AGSNameF);
			agsNamesList.add(AGSNameG);
			agsNamesList.add(AGSNameH);
			agsNamesList.add(AGSNameI);
			return agsNamesList;
		}

		/*
		 * Returns number of AGS names that are populated.
		 */
		public int namesListSize() {
			int sizeOfList = 0;
			List<String> agsNamesList = AGSNamesList();
			for (String agsName : agsNamesList) {
				if (!agsName.isEmpty()) {
					sizeOfList++;
				}
			}
			return sizeOfList;
		}

		/*
		 * Returns true if there are multiple AGS names associated with this
		 * enum.
		 */
		public boolean isList() {
			if (namesListSize() > 1) {
				return true;
			} else {
				return false;
			}
		}

		/*
		 * Returns true if there is no AGS names currently forming part of this
		 * enum.
		 */
		public boolean isEmpty() {
			if (namesListSize() == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Enum for those AGS Group names that are hierachically included at some level with the HOLE group, or the 
	 * geological log data table.
	 */
	public enum HOLEPLUSGEOLOGICALLOGAGSGROUPS {
		/**
		 * getHolePlusGeologyOnly matches these by name prefix, so the constant names must match
		 * the AGS group names.
		 */
		LOCA, HOLE, PROJ, TRAN, FILE, GEOL;
	}
}
