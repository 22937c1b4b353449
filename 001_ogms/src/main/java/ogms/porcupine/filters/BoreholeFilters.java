package ogms.porcupine.filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.porcupine.filters.uicomponents.DrilledDepthFilterDialog;
import ogms.porcupine.uicomponents.BoreholeDownholeAttributeString;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDownholeMeasurementMarkerCollectionHolder;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.CoreSampleIntervalTests;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeotechnicalMeasurementType;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestReadings;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttributeBroadCategory;
import uk.ac.draviren.squirrel.api.metadata.HierarchicalAuxiliaryAttributes;

/**
 * Static filters that narrow a BoreholeDataset, most after asking the user through a dialog. Most
 * of them replace the dataset's borehole list and change the boreholes' logs and measurements in
 * place.
 */
public class BoreholeFilters {
	
	/**
	 * 
	 * @param bds
	 */
	public static void filterByCascadingInterpreter(BoreholeDataset bds) {
		CascadingListFilterDialog filter = new CascadingListFilterDialog(getInterpreters(bds), "Filter by interpreter name", true);
		if (filter.isApplied()) {
			filterByInterpreter(filter.getCascadingPreferences(), bds);
		} 
	}
	
	
	/**
	 * 
	 * @param bds
	 */
	public static void filterByCascadingProject(BoreholeDataset bds) {
		CascadingListFilterDialog filter = new CascadingListFilterDialog(getProjectCodes(bds), "Filter by project code (content code)", true);
		if (filter.isApplied()) {
			filterByProject(filter.getCascadingPreferences(), bds);
		} 
	}
	
	
	/**
	 * 
	 * @param bds
	 */
	public static void filterByCascadingInterpreterAndProject(BoreholeDataset bds) {
		CascadingListFilterDialog filter = new CascadingListFilterDialog(getUniqueInterpretationsAsString(bds), "Filter by interpreter and project code (content code)", true);
		if (filter.isApplied()) {
			filterByInterpreterAndProject(filter.getCascadingPreferences(), bds);
		} 
	}
	
	/**
	 * 
	 * @param bds
	 */
	public static void filterBySpecifiedDrilledDepth(BoreholeDataset bds) {
		DrilledDepthFilterDialog filter = new DrilledDepthFilterDialog();
		if (filter.isApplied()) {
			filterByDrilledDepth(filter.getDepthValue(), filter.isMoreThanFilter(), bds);
		}
	}
	
	/**
	 * 
	 * @param bds
	 */
	public static void filterBySpecifiedLithostratigraphy(BoreholeDataset bds, GeologicalLogFieldNames ePreference) {
		CascadingListFilterDialog filter = new CascadingListFilterDialog(getUniqueGeoAttributeCodesAsString(bds, ePreference), "Filter by lithostratigraphy", true);
		if (filter.isApplied()) {
			bds = filterByAttribute(filter.getCascadingPreferences(), bds, ePreference);
		} 
	}
	
	/**
	 * this method will return a list of one or more selected groups, terms or attributes using the relevant
	 * filtering dialog 
	 * 
	 * @param bds
	 * @param message
	 * @param ePreference - enum for desired attribution
	 * @return List<String> - either an empty List or list of gropu/terms selected
	 */
	
	public static List<String> buildLithostratigraphySelectionListFromBDS(BoreholeDataset bds, String message, GeologicalLogFieldNames ePreference) {
		CascadingListFilterDialog filter = null;
		List<String>  returnList = new ArrayList<String>();
		String dicTranslationString = null;
		
		filter = new CascadingListFilterDialog(getUniqueGeoAttributeCodesAsString(bds, ePreference), message, true);
		
		// Each chosen entry is reduced to the text inside its last pair of brackets. When the
		// dialog is not applied or nothing is chosen, the list is empty.
		if ((filter.isApplied()) && (filter.getCascadingPreferences() != null) && (! filter.getCascadingPreferences().isEmpty())) {
			for (String filterLithostratString: filter.getCascadingPreferences()) {
				dicTranslationString = retrieveADictionaryCodeFromFilteringProcess(filterLithostratString, false);
				returnList.add(dicTranslationString);
			}
		return returnList;
		}
		return returnList;
	}
	
	/**
	 * this method will return a list of one or more selected groups, terms or attributes using the relevant
	 * filtering dialog 
	 * 
	 * @param bds
	 * @param message
	 * @param ePreference - enum for desired attribution
	 * @return List<String> - either an empty List or list of attributes/terms selected
	 */
	
	public static List<String> buildLithologySelectionListFromBDS(BoreholeDataset bds, String message, GeologicalLogFieldNames ePreference) {
		CascadingListFilterDialog filter = null;
		List<String>  returnList = new ArrayList<String>();
		String dicTranslationString = null;
		
		filter = new CascadingListFilterDialog(getUniqueGeoAttributeCodesAsString(bds, ePreference), message, true);
		
		// Each chosen entry is reduced to the text inside its last pair of brackets. When the
		// dialog is not applied or nothing is chosen, the list is empty.
		if ((filter.isApplied()) && (filter.getCascadingPreferences() != null) && (! filter.getCascadingPreferences().isEmpty())) {
			for (String filterLithologyString: filter.getCascadingPreferences()) {
				dicTranslationString = retrieveADictionaryCodeFromFilteringProcess(filterLithologyString, false);
				returnList.add(dicTranslationString);
			}
		return returnList;
		}
		return returnList;
	}

	/**
	 * 
	 * @param bds
	 */
	public static void filterBySpecifiedLithology(BoreholeDataset bds, GeologicalLogFieldNames ePreference) {
		CascadingListFilterDialog filter = new CascadingListFilterDialog(getUniqueGeoAttributeCodesAsString(bds, ePreference), "Filter by lithology", true);
		if (filter.isApplied()) {
			bds = filterByAttribute(filter.getCascadingPreferences(), bds, ePreference);
		} 
	}

	/**
	 *  single attribution method - force prompt for user to choose a type of log attribution 
	 *  
	 * @param bds
	 */
	public static String filterByAvailableLogAttribution(BoreholeDataset bds, boolean rockTypesOnly) {
		
		boolean ok = false;
		CascadingListFilterDialog filter = null;
		
		// The dialog is shown again until it returns no selection (null) or exactly one entry. The
		// filter runs on every pass where the dialog reports that it was applied.
		while (ok != true) {
			filter = new CascadingListFilterDialog(getUniqueLogAttributeTypes(bds, rockTypesOnly), "Filter by available geological log attributes. Choose single entry ONLY", true);
			if (filter.getCascadingPreferences() == null) {
				ok = true;
			} else {
				if (filter.getCascadingPreferences().size() != 1) { 
					ok = false;
				} else {
					ok = true;
				}
			}
			if (filter.isApplied()) {
				filterByGeologicalLogAttributionType(filter.getCascadingPreferences(), bds, false);
			} 
		}
		
		// Returns the single chosen type, or "" when the dialog gave no selection.
		if (filter.getCascadingPreferences() != null) {
			return filter.getCascadingPreferences().get(0);
		}
		
		return "";	
	}

	/**
	 * 
	 * @param bds 
	 */
	public static void filterByGtechMeasurementType(BoreholeDataset bds) {

		CascadingListFilterDialog filter = new CascadingListFilterDialog(getUniqueMeasurementTypes(bds), "Filter by Measurement type", false);
		if (filter.isApplied()) {
			bds = filterByGtechMeasType(filter.getCascadingPreferences(), bds);
		} 

	}
	
	/**
	 * a filter to choose single measuement type
	 * 
	 * @param measurementTypeList
	 * @param axisForGraph
	 * @return selected measurement style
	 */
	public static String getSingleGtechMeasurementTypeFromMarkersBasedList(List<String> measurementTypeList, char axisForGraph) {
		boolean ok = false;
		CascadingListFilterDialog filter = null;
		
		while (ok != true) {
			filter = new CascadingListFilterDialog(measurementTypeList, "Measurement type for " + axisForGraph +" axis. Choose one ONLY", false);
			if (filter.getCascadingPreferences() == null) {
				ok = true;
			} else {
				if (filter.getCascadingPreferences().size() != 1) { 
					ok = false;
				} else {
					ok = true;
				}
			}
		}
		// Returns null when nothing was chosen, unlike filterByAvailableLogAttribution, which
		// returns "".
		if (filter.getCascadingPreferences() != null) {
			return filter.getCascadingPreferences().get(0);
		}
		
		return null;	
	}
	
	/**
	 * multi- handling method - for now, could be for one or more of the general attribution types..
	 *  
	 * @param borehole
	 */
	public static Map<String, List<BoreholeMarker>> filterByGeneralAttribution(Borehole borehole) {

		//list of possible string values i.e. LITHLOGY/BGS:LOGLITH*SS
		CascadingListFilterDialog filter = new CascadingListFilterDialog(getUniqueLogAttributes(borehole), "Filter by Attribution", false);
		Map<String, List<BoreholeMarker>> filteredMarkersMap = new HashMap<String, List<BoreholeMarker>>();

		// The result depends only on whether the preferences are non-null; isApplied is not
		// checked. With no selection, the returned map is empty.
		if (filter.getCascadingPreferences() != null) {
			filteredMarkersMap = filterByGeneralAttributeType(filter.getCascadingPreferences(), borehole);
		} 
		return filteredMarkersMap;
	}
	
	/**
	 * 
	 * @param bds
	 */
	public static void filterByConfidentiality(BoreholeDataset bds) {
		// dictionary call
		Dictionary confDict = SessionWorkspace.getDictionaryManager().getDictionary("BOREHOLE_CONFIDENTIALITY");
		
		// get dictionary entries in Arraylist
		ArrayList<DictionaryEntry> dictEntries = confDict.getEntriesAsList();
		
		// build strings with both code and description
		ArrayList<String> levelsConcat = new ArrayList<String>();
		String descAsCode;
		String desc;
		
		// now extract as codes and descriptions
		for (DictionaryEntry dictEntry:dictEntries) {
			// get code and representing text
			descAsCode = dictEntry.getName();  // should be 1 character - could be code
			desc = dictEntry.getValue();
			
			levelsConcat.add(descAsCode + " - " + desc);
		}
		
		// Each string begins with its code, so sorting the strings orders the choices by code.
		Collections.sort(levelsConcat);
		
		// now get a list of all the confidentiality levels
		CascadingListFilterDialog filter = new CascadingListFilterDialog(levelsConcat, "Filter by confidentiality", true);
		
		// determine what was chosen
		if (filter.isApplied()) {
			ArrayList<String> choicesAsCodes = new ArrayList<String>();
			String filterCode;
			
			// for each choice selected
			for (String choiceDesc: filter.getCascadingPreferences()) {
				// get the code(character) for each of the entries chosen
				filterCode = choiceDesc.substring(0, 1);
				choicesAsCodes.add(filterCode);
			}
			
			filterByConfidentiality(choicesAsCodes, bds);
		} 
	}
	

	/**
	 * 
	 * @param bds
	 * @return 
	 */
	private static ArrayList<String> getInterpreters(BoreholeDataset bds) {

		ArrayList<String> interpreterList = new ArrayList<String>();

		for (Borehole borehole:bds.getBoreholes()) {
			String interpreter;
			if (borehole.getLogs() != null) {
				if (borehole.getLogs().size() > 0) {
					List<BoreholeLog> boreholeInterps = borehole.getLogs();
					for (BoreholeLog boreholeInterp:boreholeInterps) {
						// Every log must carry an INTERPRETER identity attribute. Duplicates are
						// skipped with contains, and the list is sorted before it is returned.
						interpreter = boreholeInterp.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue();
						if (!interpreterList.contains(interpreter)) {
							interpreterList.add(interpreter);
						}
					}
				}
			}
		}
		Collections.sort(interpreterList);
		return interpreterList;
	}
	
	/**
	 * 
	 * @param bds
	 * @return 
	 */
	private static ArrayList<String> getProjectCodes(BoreholeDataset bds) {

		ArrayList<String> projectList = new ArrayList<String>();

		for (Borehole borehole:bds.getBoreholes()) {
			if ((borehole.getLogs() == null) || (borehole.getLogs().size() == 0)) {
				// nothing to do here
			} else {
				String project;
				if (borehole.getLogs() != null) {
					if (borehole.getLogs().size() > 0) {
						List<BoreholeLog> boreholeInterps = borehole.getLogs();
						for (BoreholeLog boreholeInterp:boreholeInterps) {
							// Every log must carry a CONTENT_CODE identity attribute. Values are
							// deduplicated and then sorted.
							project = boreholeInterp.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
							if (!projectList.contains(project)) {
								projectList.add(project);
							}
						}
					}
				}
			}
		}
		Collections.sort(projectList);
		return projectList;
	}
	

	/**
	 * 
	 * @param bds
	 * @return
	 */
	public static List<String> getUniqueProjectCodes(BoreholeDataset bds){
		// Returns null for a null or empty dataset. getProjectCodes would return an empty list
		// instead.
		if ((bds == null) || (bds.getBoreholeCount() == 0))
			return null;
		return getProjectCodes(bds);
	}
	

	/**
	 * 
	 * @param bds
	 * @return
	 */
	private static ArrayList<String> getUniqueInterpretationsAsString(BoreholeDataset bds) {
		ArrayList<String> results = null;
		ArrayList<BoreholeLog> biList = getUniqueInterpretations(bds);
		Hashtable ht = new Hashtable();
		String s;
		for (BoreholeLog bInterp:biList) {
			s = bInterp.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue() + 	" - " +
			bInterp.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
			// The Hashtable is used only to remove duplicates. Its key order is arbitrary, so the
			// result is sorted afterwards, and an empty list is returned rather than null.
			ht.put(s, s);
		}
		Enumeration e = ht.keys();
		while (e.hasMoreElements()) {
			if (results == null) results = new ArrayList<String>();
			results.add("" + e.nextElement());
		}
		if (results == null) {
			return new ArrayList<String>();
		}
		Collections.sort(results);
		return results;
	}
	
	
	/**
	 * 
	 * @param bds
	 * @return
	 */
	private static ArrayList<BoreholeLog> getUniqueInterpretations(BoreholeDataset bds) {
		ArrayList<BoreholeLog> interpreterList = new ArrayList<BoreholeLog>();
		for (Borehole borehole:bds.getBoreholes()) {
			if ((borehole.getLogs() == null) || (borehole.getLogs().size() == 0)) {
				// nothing to do here
			} else {
				if (borehole.getLogs() != null) {
					if (borehole.getLogs().size() > 0) {
						List<BoreholeLog> boreholeInterpretations = borehole.getLogs();
						for (BoreholeLog interpretation:boreholeInterpretations) {
							String projecta = interpretation.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
							String interpretera = interpretation.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue();
							boolean exists = false;
							// The first log found for each pair of content code and interpreter is
							// kept. The comparison is case-sensitive and looks through every log
							// kept so far.
							for (BoreholeLog existing:interpreterList) {
								String projectb = existing.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
								String interpreterb = existing.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue();
								if ((projecta.equals(projectb)) && (interpretera.equals(interpreterb))) {
									exists = true;
									break;
								}
							}
							if (!exists) {
								interpreterList.add(interpretation);
							}
						}
					}
				}
			}

		}
		return interpreterList;
	}
	
	/**
	 * 
	 * @param bds
	 * @return
	 */
	private static ArrayList<DictionaryEntry> getUniqueGeoAttributeCodesAsString(BoreholeDataset bds, GeologicalLogFieldNames ePreference) {
		ArrayList<DictionaryEntry> results = null;
		Hashtable<String, DictionaryEntry> ht = new Hashtable<String, DictionaryEntry>();
		for (Borehole borehole:bds.getBoreholes()) {
			if ((borehole.getLogs() == null) || (borehole.getLogs().size() == 0)) {
				// nothing to do here
			} else {
				if (borehole.getLogs() != null) {
					if (borehole.getLogs().size() > 0) {
						for (BoreholeLog boreholeInterp:borehole.getLogs()) {
							// Only IntervalBasedBoreholeLog logs are read. Any other log type is
							// skipped.
							if (!(boreholeInterp instanceof IntervalBasedBoreholeLog)) continue;
							IntervalBasedBoreholeLog ibb = (IntervalBasedBoreholeLog) boreholeInterp;
							if (ibb.getMarkers() != null) {
								for (BoreholeInterval interval:ibb.getMarkers()) {
									AuxiliaryAttribute lithostratAttr = interval.getAttribute(ePreference.toString());		
									if (lithostratAttr != null) {
										String bhLithostratValue = lithostratAttr.getValue();
										DictionaryEntry dicEntry = null;
										if (bhLithostratValue != null) {
											// A value that has no dictionary entry still appears
											// in the list, as an entry with an empty description.
											// The Hashtable keyed on the raw value keeps one entry
											// per distinct value.
											dicEntry = SessionWorkspace.getDictionaryManager().getEntryByCode(ePreference.toString(), bhLithostratValue);
											if (dicEntry == null) {
												dicEntry = new DictionaryEntry(bhLithostratValue, "");
											}
											ht.put(bhLithostratValue, dicEntry);  
										}
									}
								}
							}
						}
					}
				}
			}
		}
		Enumeration<String> e = ht.keys();
		while (e.hasMoreElements()) {
			String nextElement = e.nextElement();
			if (results == null) results = new ArrayList<DictionaryEntry>();
			// Empty keys are skipped, so a blank attribute value never shows up as a choice.
			if ((nextElement !=null) && (! nextElement.isEmpty())) {
				results.add(ht.get(nextElement));
			}
		}
		if (results == null) {
			return (new ArrayList<DictionaryEntry>());
		} else if (results.size() > 1) {
			Collections.sort(results);
		}
		return results;
	}
	

	/**
	 * 
	 * @param bds
	 * @return
	 */
	private static ArrayList<String> getUniqueMeasurementTypes(BoreholeDataset bds) {
		// The TreeSet removes duplicate measurement types across boreholes and keeps them in
		// sorted order.
		Set<String> measurementSet = new TreeSet<String>();
		Set<String> boreholeFoundSet = null;
		for (Borehole borehole:bds.getBoreholes()) {
			if (borehole.hasGeotechnicalMeasurementData()) {
				boreholeFoundSet = borehole.getAllMeasurements().get(GeologicalAttributeBroadCategory.GEOTECHNICAL).keySet();
				for (String measurementType:boreholeFoundSet) {
					measurementSet.add(measurementType);
				}
			}
		}
		return new ArrayList<String>(measurementSet);
	}

	
	/**
	 * 
	 * @param borehole
	 * @return
	 */
	private static List<BoreholeDownholeAttribute> getUniqueLogAttributes(Borehole borehole){

		//First we create a BoreholeDataset and pass in the borehole, otherwise we will have to
		//alter all the sub methods which only deal with datasets.
		BoreholeDataset bds = new BoreholeDataset();
		bds.addBorehole(borehole);
		BoreholeDownholeAttribute bda = null;
		List<BoreholeDownholeAttribute> bdaLisdt = new ArrayList<BoreholeDownholeAttribute>();

		List<String> measurementSet = getUniqueMeasurementTypes(bds);

		//Create a seperate BoreholeDownholeAttribute object for the measurements
		bda = new BoreholeDownholeAttribute();
		bda.addCollectionOfAttNames(measurementSet);
		bdaLisdt.add(bda);

		if (borehole.hasLogs()){
			for(BoreholeLog log : borehole.getLogs()){
				bda = new BoreholeDownholeAttribute();
				bda.setParentIdentifiers(log.getUniqueInterpretationAttributes());
				if(log.getMarkers() != null){
					for(BoreholeMarker bm: log.getMarkers()){
						for(String aaType : bm.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet()){
							bda.addAttributeName(aaType);
						}
					}
				}
				bdaLisdt.add(bda);
			}

			return bdaLisdt;
		}
		System.out.print("Has no logs");
		return bdaLisdt;
	}
	
	
	public static List<String> getUniqueLogAttributeTypes(BoreholeDataset boreholeDataset, boolean limitToRockType){
		
		// A HashSet removes duplicate attribute types, so the returned order is unspecified.
		Set<String> uniqueLogAttributeList = new HashSet<String>();

		for (Borehole borehole : boreholeDataset.getBoreholes()){
			if (borehole.hasLogs()){
				for(BoreholeLog log : borehole.getLogs()){
					if(log.getMarkers() != null){
						for(BoreholeMarker bm: log.getMarkers()){
							for(String aaType : bm.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet()){
								uniqueLogAttributeList.add(aaType);
							}
						}
					}
				}
			}
		}
		
		List<String> retList = new ArrayList<String>();
		retList.addAll(uniqueLogAttributeList);
		if (limitToRockType) {
			//Remove any types that do not map to a geological log field name so that the list is all
			//rock specific
			Iterator<String> retListIterator = retList.iterator();
			String type = null;
			while(retListIterator.hasNext()){
				type = retListIterator.next();
				// With limitToRockType, types that have no GeologicalLogFieldNames mapping are
				// removed.
				if(GeologicalLogFieldNames.getEFieldName(type) == null){
					retListIterator.remove();
				}
			}
			return retList;
		}

		return retList;

	}
	

	/**
	 * 
	 * @param borehole
	 * @param limitToRockType
	 * @return
	 */
	public static List<String> getUniqueLogAttributeTypes(Borehole borehole, boolean limitToRockType){
		BoreholeDataset bds = new BoreholeDataset();
		bds.add(borehole);
		
		return getUniqueLogAttributeTypes(bds, limitToRockType);
		
	}


	/**
	 * 
	 * @param cascadingPreferences
	 * @param bds
	 */
	private static void filterByInterpreter(ArrayList<String> cascadingPreferences, BoreholeDataset bds) {
		List<Borehole> filteredList = new ArrayList<Borehole>();
		for (Borehole borehole:bds.getBoreholes()) {
			BoreholeLog preferredInterpretation = null;
			// Preferences are tried in list order and the first one that matches any log wins, so
			// the order of the list sets the priority. Inside one preference, the first matching
			// log in the borehole's own order is chosen.
			for (String preference:cascadingPreferences) {
				if (preferredInterpretation != null) break;
				if (borehole.getLogs() != null) {
					if (borehole.getLogs().size() > 0) {
						for (BoreholeLog bi:borehole.getLogs()) {
							if (bi.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue().equalsIgnoreCase(preference)) {
								preferredInterpretation = bi;
								break;
							}
						}
					}
				}
			}
			// The borehole is changed in place so that it keeps only the chosen log. Boreholes
			// with no matching log are left out of the dataset altogether.
			if (preferredInterpretation != null) {
				borehole.clearInterpretations();
				borehole.addLog(preferredInterpretation);
				filteredList.add(borehole);
			}
		}
		bds.setBoreholes((ArrayList<Borehole>) filteredList);
	}
	

	/**
	 * 
	 * @param cascadingPreferences
	 * @param bds 
	 */
	private static void filterByProject(ArrayList<String> cascadingPreferences, BoreholeDataset bds) {
		List<Borehole> filteredList = new ArrayList<Borehole>();
		for (Borehole borehole:bds.getBoreholes()) {
			BoreholeLog preferredInterpretation = null;
			for (String preference:cascadingPreferences) {
				if (preferredInterpretation != null) break;
				if (borehole.getLogs() != null) {
					if (borehole.getLogs().size() > 0) {
						for (BoreholeLog bi:borehole.getLogs()) {
							if (bi.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue().equalsIgnoreCase(preference)) {
								preferredInterpretation = bi;
								break;
							}
						}
					}
				}
			}
			if (preferredInterpretation != null) {
				borehole.clearInterpretations();
				borehole.addLog(preferredInterpretation);
				filteredList.add(borehole);
			}
		}
		bds.setBoreholes((ArrayList<Borehole>) filteredList);
	}
	
	
	/**
	 * 
	 * @param cascadingPreferences
	 * @param bds 
	 */
	private static void filterByInterpreterAndProject(ArrayList<String> cascadingPreferences, BoreholeDataset bds) {
		List<Borehole> filteredList = new ArrayList<Borehole>();
		for (Borehole borehole:bds.getBoreholes()) {
			BoreholeLog preferredInterpretation = null;
			String interpreter, project;
			for (String preference:cascadingPreferences) {
				if (preferredInterpretation != null) break;
				// Each preference is split at its first '-' and both halves are trimmed, so "AB -
				// XYZ" gives interpreter "AB" and project "XYZ". This matches the "interpreter -
				// content code" form built by getUniqueInterpretationsAsString. An interpreter
				// name that contains '-' would be split too early.
				interpreter = preference.substring(0, preference.indexOf("-")).trim();
				project = preference.substring(preference.indexOf("-") + 1, preference.length()).trim();
				if (borehole.getLogs() != null) {
					if (borehole.getLogs().size() > 0) {
						for (BoreholeLog bi:borehole.getLogs()) {
							if ((bi.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue().equalsIgnoreCase(interpreter)) &&
								(bi.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue().equalsIgnoreCase(project))) {
								preferredInterpretation = bi;
								break;
							}
						}
					}
				}
			}
			if (preferredInterpretation != null) {
				borehole.clearInterpretations();
				borehole.addLog(preferredInterpretation);
				filteredList.add(borehole);
			}
		}
		bds.setBoreholes((ArrayList<Borehole>) filteredList);
	}

	
	/**
	 * 
	 * @param filterDepth
	 * @param isMoreThanFilter
	 * @param bds 
	 */
	private static void filterByDrilledDepth(double filterDepth, boolean isMoreThanFilter, BoreholeDataset bds) {
		List<Borehole> filteredList = new ArrayList<Borehole>();
		for (Borehole borehole:bds.getBoreholes()) {

			ArrayList<BoreholeLog> interpretationsMatchingFilter = null;
			if ((borehole.getLogs() == null) || (borehole.getLogs().size() == 0)) {
				// nothing to do here
			} else {
				if (borehole.getLogs() != null) {
					if (borehole.getLogs().size() > 0) {
						for (BoreholeLog bi:borehole.getLogs()) {
							// Logs that are not IntervalBasedBoreholeLog are never kept by the
							// depth filter. A borehole whose logs are all of another kind is
							// dropped.
							if (bi instanceof IntervalBasedBoreholeLog) {
								IntervalBasedBoreholeLog ibb = (IntervalBasedBoreholeLog) bi;
								// The depth of a log is the deepest base among its intervals,
								// starting from 0. A log with no markers therefore counts as depth
								// 0.
								double lowestDepthInThisInterpretation = 0;
								if (ibb.getMarkers() != null) {
									for (BoreholeInterval inter:ibb.getMarkers()) {							
										lowestDepthInThisInterpretation = Math.max(lowestDepthInThisInterpretation, inter.getBase());
									}
								}
								boolean interpretationMatchesFilter = false;
								// Both comparisons are strict. With a filter depth of 100 and a
								// deepest base of exactly 100, the log is kept under neither "more
								// than" nor "less than".
								if ((lowestDepthInThisInterpretation > filterDepth) && (isMoreThanFilter)) {
									interpretationMatchesFilter = true;
								} else if ((lowestDepthInThisInterpretation < filterDepth) && (!isMoreThanFilter)) {
									interpretationMatchesFilter = true;
								}
								if (interpretationMatchesFilter) {
									if (interpretationsMatchingFilter == null) {
										interpretationsMatchingFilter = new ArrayList<BoreholeLog>();
									}
									interpretationsMatchingFilter.add(bi);
								}
							}
						}
					}
				}
			}
			// The borehole keeps only the logs that passed the depth test. Boreholes with none are
			// dropped from the dataset.
			if (interpretationsMatchingFilter != null) {
				borehole.clearInterpretations();
				for (BoreholeLog bi:interpretationsMatchingFilter) {
					borehole.addLog(bi);
				}
				filteredList.add(borehole);
			}
		}
		bds.setBoreholes((ArrayList<Borehole>) filteredList);
	}
	

	/**
	 * 
	 * @param desiredAttributes
	 * @param bds
	 */
	public static BoreholeDataset filterByAttribute(ArrayList<String> desiredAttributes, BoreholeDataset bds, GeologicalLogFieldNames ePreference) {
		List<Borehole> filteredList = new ArrayList<Borehole>();
		for (Borehole borehole:bds.getBoreholes()) {
			ArrayList<BoreholeLog> interpretationsMatchingFilter = new ArrayList<BoreholeLog>();
			if (borehole.getLogs() != null) {
				if (borehole.getLogs().size() > 0) {
					for (BoreholeLog bi:borehole.getLogs()) {
						if (bi instanceof IntervalBasedBoreholeLog) {
							IntervalBasedBoreholeLog ibb = (IntervalBasedBoreholeLog) bi;
							if (ibb.getMarkers() != null) {
								intervalLoop:
								for (BoreholeInterval interval:ibb.getMarkers()) {
									AuxiliaryAttribute GeoAttr = interval.getAttribute(ePreference.toString());
									String bhGeoAttrValue = null;
									if ((GeoAttr != null) && (GeoAttr.getValue() != null)) {
										bhGeoAttrValue = GeoAttr.getValue();	
									}
									
									if (bhGeoAttrValue != null)  {
										// determine if this is an attribute that was requested by user
										String attribCode = null;
										for (String attrib:desiredAttributes) {
											// Each requested entry is reduced to its bracketed
											// text and compared with the interval's value, trimmed
											// and ignoring case. The log is kept as soon as one
											// interval matches, and its remaining intervals are
											// not checked.
											attribCode = retrieveADictionaryCodeFromFilteringProcess(attrib, false);
											if (attribCode.trim().equalsIgnoreCase(bhGeoAttrValue.trim())) {
												// if user requested this attribute type then, keep this BI
												// and break out of looping
												interpretationsMatchingFilter.add(bi);
												break intervalLoop;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// The borehole is changed in place to keep only the matching logs. Boreholes with none
			// are dropped. The same dataset object is returned.
			if ((interpretationsMatchingFilter != null) && (interpretationsMatchingFilter.size() > 0)) {
				borehole.clearInterpretations();
				for (BoreholeLog bi:interpretationsMatchingFilter) {
					borehole.addLog(bi);
				}
				filteredList.add(borehole);
				interpretationsMatchingFilter = null;
			}
		}
		bds.setBoreholes((ArrayList<Borehole>) filteredList);
		return bds;
	}
	
	
	/**
	 * 
	 * @param attributeType
	 * @param desiredValues
	 * @param bds 
	 */
	@SuppressWarnings("unused")
	private static void filterByListOfAttributeValues(String attributeType, ArrayList<String> desiredValues, BoreholeDataset bds) {
		List<Borehole> filteredList = new ArrayList<Borehole>();
		for (Borehole borehole:bds.getBoreholes()) {

			ArrayList<BoreholeLog> interpretationsMatchingFilter = new ArrayList<BoreholeLog>();
			if (borehole.getLogs() != null) {
				if (borehole.getLogs().size() > 0) {
					interpretationMatchingFilterLoop:
					for (BoreholeLog bi:borehole.getLogs()) {
						if (bi instanceof IntervalBasedBoreholeLog) {
							IntervalBasedBoreholeLog ibb = (IntervalBasedBoreholeLog) bi;
							if (ibb.getMarkers() != null) {
								for (BoreholeInterval interval:ibb.getMarkers()) {
									for (AuxiliaryAttribute aa:interval.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
										if ((aa.getName().equals(attributeType)) && (aa.getValue() != null)) {
											String bhAttValue = aa.getValue();
											for (String value:desiredValues) {
												// Values are compared trimmed and ignoring case. The
												// first matching interval keeps the log, and
												// checking moves on to the next log.
												if (value.trim().equalsIgnoreCase(bhAttValue.trim())) {
													interpretationsMatchingFilter.add(bi);
													continue interpretationMatchingFilterLoop;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			if ((interpretationsMatchingFilter != null) && (interpretationsMatchingFilter.size() > 0)) {
				borehole.clearInterpretations();
				for (BoreholeLog bi:interpretationsMatchingFilter) {
					borehole.addLog(bi);
				}
				filteredList.add(borehole);
				interpretationsMatchingFilter = null;
			}
		}
		bds.setBoreholes((ArrayList<Borehole>) filteredList);
	}

	
	/**
	 * 
	 * @param desiredAttributionTypeList
	 * @param bds
	 */
	public static List<Borehole> filterByGeologicalLogAttributionType(ArrayList<String> desiredAttributionTypeList, BoreholeDataset bds, boolean removeUnwanted){
		List<Borehole> filteredList = new ArrayList<Borehole>();
		boolean boreholeHasData = false;
		Set<String> foundTypes = null;
		
		for (Borehole borehole : bds.getBoreholes()){
			boreholeHasData = false;
			foundTypes = new HashSet<String>();
			
			if (borehole.hasLogs()){
				for(BoreholeLog log : borehole.getLogs()){
					if(log.getMarkers() != null){
						for(BoreholeMarker marker: log.getMarkers()){

							// Attribute types are matched against the chosen types ignoring case.
							// A borehole is returned if any marker in any log has at least one
							// chosen type.
							for(String type : marker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet()){
								for(String desired : desiredAttributionTypeList){
									if(desired.equalsIgnoreCase(type)){
										boreholeHasData = true;
										foundTypes.add(type);
									}
								}
							}
						}
					}
				}
			}
			
			// The found types are upper-cased because removeUnwantedAttribution compares
			// upper-cased names with List.contains.
			List<String> foundTypesListUCase = new ArrayList<String>();
			for (String type : foundTypes){
				foundTypesListUCase.add(type.toUpperCase());
			}

			if(boreholeHasData == true){
				// bds itself is never changed here; only the returned list reflects the filter.
				// With removeUnwanted set, the borehole objects are stripped in place before they
				// are returned.
				if (removeUnwanted) {
					borehole = removeUnwantedAttribution(borehole, foundTypesListUCase);
				}
				filteredList.add(borehole);
			}
		}
		return filteredList;
	}
	
	
	/**
	 * This is a method to remove any unwanted markers, either interval or points, from within a 
	 * borehole. markers which match the any of the selected attribution types remain, all unwanted ones removed
	 * 
	 * 
	 * 
	 * @param borehole
	 * @param foundTypes
	 * @return
	 */
	private static Borehole removeUnwantedAttribution(Borehole borehole, List<String> foundTypes) {
		
		Iterator<? extends BoreholeMarker> markerIterator = null;
		Iterator<BoreholeLog> logIterator = borehole.getLogs().iterator();
		boolean found = false;
		BoreholeMarker marker = null;	
		BoreholeLog log = null;
		
		while(logIterator.hasNext()){
			log = logIterator.next();
			
			if(log.getMarkers() != null){
				// Markers and logs are removed through the iterators of the lists returned by
				// getMarkers() and getLogs(). This only changes the borehole if those are its
				// live, mutable lists.
				markerIterator = log.getMarkers().iterator();
				
				while(markerIterator.hasNext()){
					marker = markerIterator.next();
					found = false;
					
					for(String type : marker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet()){
						String typeUCase = type.toUpperCase();
						if(foundTypes.contains(typeUCase)){
							found = true;
							break;
						}
					}
					
					if(found != true){
						markerIterator.remove();
					}
				}
				// A log that ends up with no markers is removed, and so is a log whose marker list
				// was empty to begin with. A log whose markers are null is kept.
				if(log.getMarkers().isEmpty()){
					logIterator.remove();
				}
			}
		}
		return borehole;
	}
	
	
	/**
	 * 
	 * 
	 * This is a multi- handling method - for now, could be for one or more of the types.
	 * This method will return a Map object that it is build of where the key is an individual unique
	 * attribution string and value is list of all markers found across the selected boreholes that have
	 * that attribition type label
	 * 
	 * @param attributeStringUniqueList
	 * @param borehole
	 * @return
	 */
	private static Map<String, List<BoreholeMarker>> filterByGeneralAttributeType(ArrayList<String> attributeStringUniqueList, Borehole borehole) {

		Map<String, List<BoreholeMarker>> markersMap = new HashMap<String, List<BoreholeMarker>>();
		BoreholeDownholeAttributeString baString = null;
		List<BoreholeMarker> bMarkerList = null;
		Map<String, AuxiliaryAttribute> attributesMap = null;
		boolean hasInterpreter = false;
		AuxiliaryAttributes auxAttributes = null;
		
			for (String attString : attributeStringUniqueList){
				baString = new BoreholeDownholeAttributeString(attString);
				bMarkerList = new ArrayList<BoreholeMarker>();
				BoreholeMarker bMarker = null;

				for(BoreholeMarker marker : borehole.getMarkerHorizons()){
					auxAttributes = marker.getAuxiliaryAttributes();
					if(auxAttributes instanceof HierarchicalAuxiliaryAttributes){
						hasInterpreter = true;
					} else {
						hasInterpreter = false;
					}
					
					attributesMap = auxAttributes.getAuxiliaryAttributes();

					for (AuxiliaryAttribute auxAtt : attributesMap.values()){
						if(auxAtt.getName().equals(baString.attributeType)){
							if(hasInterpreter){
								Map<String,AuxiliaryAttribute> interpreterDetails =(
										(HierarchicalAuxiliaryAttributes) auxAttributes).getPrimaryAuxiliaryAttributes();
								
								AuxiliaryAttribute aa1 = interpreterDetails.get(BoreholeLog.THEWHOANDWHYATTRIBUTELABELS[0]);
								AuxiliaryAttribute aa2 = interpreterDetails.get(BoreholeLog.THEWHOANDWHYATTRIBUTELABELS[1]);
								
								// For hierarchical attributes, the first two who-and-why labels
								// must equal the first two parent identifiers of the selection.
								// When they do, those identifiers are written onto the parent log.
								if(aa1.equals(baString.parentIdentifyingAttributes.get(0)) && 
										aa2.equals(baString.parentIdentifyingAttributes.get(1))){
									
									((HierarchicalAuxiliaryAttributes) auxAttributes).
												getParentLogRef().setUniqueInterpretationAttributes(baString.parentIdentifyingAttributes);									
								}
							}
							
							String newAttributeString = null;
							// Markers from every marker horizon are grouped under the full
							// selection string. The map is filled only when the first match for
							// that string is found.
							if(markersMap.containsKey(attString)){
								bMarkerList = markersMap.get(attString);
							} else {
								bMarkerList = new ArrayList<BoreholeMarker>();
								newAttributeString = attString;
							}
							
							// Each match adds a new marker of the same kind, interval or pick,
							// that carries only the matching attribute. The borehole's own markers
							// are not put in the map.
							if(marker instanceof BoreholeInterval){
								bMarker = new BoreholeInterval();
							}
							else {
								bMarker = new BoreholePick();
							}
							bMarker.addAuxiliaryAttribute(auxAtt);

							bMarkerList.add(bMarker);
							if(newAttributeString != null){
								markersMap.put(newAttributeString, bMarkerList);
							}
						}
					}

				}
				// bMarkerList is the same object that the map holds for this selection, so sorting
				// it orders the map's list in place. When nothing matched, it is an empty list
				// that is not in the map.
				Collections.sort(bMarkerList);
			}
		return markersMap;
	}
	
	

	/**
	 * 
	 * @param measurementsUniqueList
	 * @param bds
	 */

	private static BoreholeDataset filterByGtechMeasType(ArrayList<String> measurementsUniqueList, BoreholeDataset bds) {

		// a set to hold any interval measurements that relate to measurement types chosen by user
		Set<DownholeInSituMeasurement> dismSet = null;
		
		// a list to hold any samples that that relate to measurement types chosen by user
		List<BoreholeMarker> labSampleIntervalTestList = null;

		// flags for whether a measurment type has been found to be of a type expected 
		// by user - one for overall and one for specific borehole
		boolean foundMeasType = false;
		boolean foundMeasTypeInBh = false;

		Borehole borehole = null;
		boolean foundEntry = false;
		
		Iterator<Borehole> boreholeIterator = bds.getBoreholes().iterator();
		while (boreholeIterator.hasNext()){
			borehole = boreholeIterator.next();
			
			// a Set object that should to hold any measurements from this borehole that are of required type
			dismSet = new HashSet<DownholeInSituMeasurement>();
			labSampleIntervalTestList = new ArrayList<BoreholeMarker>();

			// this flag is set to false at start, so as to reset from any borehole with such data
			foundMeasTypeInBh = false;

			// only filter measurements if this borehole has geotechnical field data;
			// otherwise it is kept only if it has log objects
			if (borehole.hasGeotechnicalMeasurementData()) {

				//*****************************************************************
				// IN SITU MEASUREMENTS(DownholeInSituMeasurement objects)
				//*****************************************************************
				if (borehole.getIntervalMeasurements() != null) {
					for (DownholeInSituMeasurement dism:borehole.getIntervalMeasurements()) {
						foundMeasType = false;
						
						// for each downholeInSitu object get list of measurement markers
						for (BoreholeMarker marker:dism.getMarkerHorizons()) {			

							// only renderable objects should have marker horizon objects with test readings data
							// so if this object is null, just move on to next one
							InSituMarkerReadingCollection readings = (InSituMarkerReadingCollection) marker.getTestReadings();

							// if test readings object found
							if (readings != null) {
								
								//now get the TestReading 
								TestReading testReading = readings.getTestReading();

								// use reading to determine what TYPES of measurements were conducted
								// these type are goign to be names of measurement types
								// e.g. DIMX, ANSO etc

								Map<String, Double> resultsMap = null;
								resultsMap = testReading.getResultAverages();
								
								for (String aaDescription:resultsMap.keySet()) {
									String aaDescriptionA = aaDescription.toUpperCase();
								
									foundEntry = false;
									
									// compare against each unique list entry with its prefix
									// up to and including ':' removed
									
									for (String uniqueListEntryStr:measurementsUniqueList) {
										// List entries may carry a prefix that ends in ':'.
										// Everything up to and including the first ':' is dropped
										// before a case-insensitive comparison, so
										// "GEOTECHNICAL:DIMX" matches a result key of "dimx". An
										// entry without ':' is compared as a whole, because
										// indexOf gives -1 and -1 + 1 = 0.
										String subString = uniqueListEntryStr.substring(uniqueListEntryStr.indexOf(':') + 1);
										if (subString.toUpperCase().equals(aaDescriptionA)) {
											foundMeasType = true;
											foundEntry = true;
											break;
										}	
									}
									// Measurement types that were not chosen are removed from the
									// reading itself. The caller's marker objects therefore lose
									// those results for good, not just in this filtered view.
									if (!foundEntry) {
										testReading.removeAMeasurementType(aaDescription);
									}
								}
							}
						}

						if (foundMeasType) {
							dismSet.add(dism);
							foundMeasTypeInBh = true;
						}
					}
				}

				//*****************************************************************
				// LAB TESTS ON CORE SAMPLES  (BoreholeMarker objects)
				//*****************************************************************
				if (borehole.getCoreSampleIntervalTests() != null) {
					if (borehole.getCoreSampleIntervalTests().getIntervalTests() != null) {

						boolean foundEntry2 = false;
						for (BoreholeMarker marker:borehole.getCoreSampleIntervalTests().getIntervalTests()) {
							foundMeasType = false;
							TestReadings readings = marker.getTestReadings();
							if (readings!= null) {

								List<TestReading> testReadingList = readings.getTestReadings();

								Map<String, Double> resultsMap = null;
								for (TestReading testReading:testReadingList) {			
									resultsMap = testReading.getResultAverages();
									for (String aaDescription:resultsMap.keySet()) {
										String aaDescription2  = aaDescription.toUpperCase();
										foundEntry2 = false;
										for (String uniqueListEntryStr:measurementsUniqueList) {
											
											String subString = uniqueListEntryStr.substring(uniqueListEntryStr.indexOf(':') + 1);									
							
											if (subString.toUpperCase().equals(aaDescription2)) {
												foundMeasType = true;
												foundEntry2 = true;
												break;
											}
										}
										if (!foundEntry2) {
											// remove this measurement!!
											testReading.removeAMeasurementType(aaDescription);
										}
									}
								}

								if (foundMeasType) {
									labSampleIntervalTestList.add(marker);
									foundMeasTypeInBh = true;
								}
							}
						}
					}
				}

				// A borehole with at least one matching measurement gets new in-situ and lab-test
				// collections that hold only the matched items. The cast works because dismSet is
				// always created as a HashSet.
				if (foundMeasTypeInBh) {
					// set Interval measurements set for this borehole
					borehole.setIntervalMeasurements((HashSet<DownholeInSituMeasurement>) dismSet);
				
					// set lab tests list for this borehole
					CoreSampleIntervalTests sits  = new CoreSampleIntervalTests();
					for (BoreholeMarker marker:labSampleIntervalTestList) {
						sits.addMarker(marker);
					}
					borehole.setCoreSampleIntervalTests(sits);
				} else {
					// removed all measurements from this borehole  - and only if it does
					// not have logging data
					if (borehole.hasLogs()) {
						borehole.clearAllMeasurements();
					} else {
						boreholeIterator.remove();
					}
				}
			} else {
				
				// need to remove this borehole UNLESS it has log objects!!
				if (! borehole.hasLogs())
					boreholeIterator.remove();
			}
			
		}

		return bds;
	}
	
	
	/**
	 * this method will either keep all boreholes with logs OR
	 * those boreholes WITHOUT any logs
	 * 
	 * @param bds
	 * @param keepWithLogs
	 */
	public static void filterByDownholeData(BoreholeDataset bds, boolean keepWithLogs) {
		
		List<Borehole> filteredList = new ArrayList<Borehole>();
		for (Borehole borehole:bds.getBoreholes()) {
			// Keeps either only the boreholes with logs or only those without, depending on
			// keepWithLogs.
			if ((keepWithLogs) && (borehole.hasLogs())) {
				filteredList.add(borehole);
			} else if ((! keepWithLogs) && (! borehole.hasLogs())) {
				filteredList.add(borehole);
			}
		}
		bds.setBoreholes((ArrayList<Borehole>) filteredList);
	}
	

	/**
	 * 
	 * @param desiredCodes
	 * @param bds 
	 */
	public static void filterByConfidentiality(ArrayList<String> desiredCodes, BoreholeDataset bds) {
		List<Borehole> filteredList = new ArrayList<Borehole>();
		for (Borehole borehole:bds.getBoreholes()) {
			// looping through all desired confidentiality codes
			for (String code: desiredCodes) {
				// if warehouse record has a confidnetiality value and matches one of desired
				// codes then add to retained list
				if ((borehole.getConfidentiality() != null) && (borehole.getConfidentiality().equalsIgnoreCase(code) )) {
					filteredList.add(borehole);
					break;
				}		
			}
		}
		bds.setBoreholes(filteredList);
	}

	
	/**
	 * 
	 * @param bds
	 * @param keep
	 */
	public static void filterBySelection(BoreholeDataset bds, boolean keep) {
		// A null dataset is ignored. Otherwise, keep chooses whether the boreholes selected in the
		// session or the unselected ones remain.
		if (bds == null) return;
		List<Borehole> filteredList = new ArrayList<Borehole>();
		for (Borehole borehole:bds.getBoreholes()) {
			if ((keep) && (SessionWorkspace.isObjectSelected(borehole))) {
				filteredList.add(borehole);
			} else if ((! keep) && (! SessionWorkspace.isObjectSelected(borehole))) {
				filteredList.add(borehole);
			}
		}
		bds.setBoreholes(filteredList);
	}
	
	
	/**
	 * A method to determine all laboratory or in situ measurements that coincide in depth
	 * with a log marker of the same type and attribution type. This allows user to choose
	 * to use a specific subset of markers for example to display only lab tests which 
	 * occur within grouped with attributions of 'MTC', or 'SS'
	 * 
	 * @param theBorehole
	 * @param logAttributionTypeForCoincidence
	 * @param logAttributionValuesForCoincidence
	 * @return
	 */
	public static List<BoreholeMarker> listMeasMarkersCoincidentWithLogMarkersOfType(Borehole theBorehole, String logAttributionTypeForCoincidence, List<String> logAttributionValuesForCoincidence){
        
        List<BoreholeLog> boreholeLogs = theBorehole.getLogs();
        List<BoreholeDownholeMeasurementMarkerCollectionHolder> markerCollection = theBorehole.getMeasurementMarkerCollectionObjects();

		String typeDesc;
		String typeStr;
		String typeValue;
		
       //Now, create a set to capture all the coincident markers from the marker collection
       // but read the logs into my own set so that it is distinct
        List<BoreholeMarker> measurementMarkersCoincident2 = new ArrayList<BoreholeMarker>();
        // A HashSet is used so that a measurement marker coincident with several log markers is
        // listed only once. The order of the returned list is therefore unspecified.
        Set<BoreholeMarker> measurementMarkersCoincident = new HashSet<BoreholeMarker>();

        if (boreholeLogs != null) {
        	for (BoreholeLog log:boreholeLogs) {
        		if (log.getMarkers() != null) {
        			// loop through each marker
        			for (BoreholeMarker logMarker:log.getMarkers()) {
        				for (String typeTemp:logMarker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet()) {
        					typeDesc = typeTemp;
        					typeStr = logMarker.getAuxiliaryAttributes().getAuxiliaryAttributes().get(typeDesc).getName();
        					typeValue = logMarker.getAuxiliaryAttributes().getAuxiliaryAttributes().get(typeDesc).getValue();
        					// The attribute name is matched ignoring case. The value must be in
        					// the list exactly, with case respected.
        					if (typeStr.equalsIgnoreCase(logAttributionTypeForCoincidence)) {
        						if (logAttributionValuesForCoincidence.contains(typeValue)) {
        							// now we should add the measurement markers to my set
        							measurementMarkersCoincident = readMeasurementMarkersAndFilter(logMarker, markerCollection, measurementMarkersCoincident);
        						}
        					}
        				}
        			}
        		}
        	}
        }
        	
        measurementMarkersCoincident2.addAll(measurementMarkersCoincident);
        return measurementMarkersCoincident2;
	}
	
	
	/**
	 * A method to determine all laboratory or in situ measurements that coincide in depth
	 * with a log marker of the same type and attribution type. This allows user to choose
	 * to use a specific subset of markers for example to display only lab tests which 
	 * occur within grouped with attributions of 'MTC', or 'SS'
	 * 
	 * @param theBorehole
	 * @param logAttributionTypeForCoincidence
	 * @param logAttributionValueForCoincidence
	 * @return
	 */
	public static List<BoreholeMarker> listMeasMarkersCoincidentWithLogMarkerOfType(Borehole theBorehole, String logAttributionTypeForCoincidence, String logAttributionValueForCoincidence){
        
        List<BoreholeLog> boreholeLogs = theBorehole.getLogs();
        List<BoreholeDownholeMeasurementMarkerCollectionHolder> markerCollection = theBorehole.getMeasurementMarkerCollectionObjects();

		String typeDesc;
		String typeStr;
		String typeValue;
		
       //Now, create a set to capture all the coincident markers from the marker collection
       // but read the logs into my own set so that it is distinct
        List<BoreholeMarker> measurementMarkersCoincident2 = new ArrayList<BoreholeMarker>();
        Set<BoreholeMarker> measurementMarkersCoincident = new HashSet<BoreholeMarker>();

        if (boreholeLogs != null) {
        	for (BoreholeLog log:boreholeLogs) {
        		if (log.getMarkers() != null) {
        			// loop through each marker
        			for (BoreholeMarker logMarker:log.getMarkers()) {
        				for (String typeTemp:logMarker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet()) {
        					typeDesc = typeTemp;
        					typeStr = logMarker.getAuxiliaryAttributes().getAuxiliaryAttributes().get(typeDesc).getName();
        					typeValue = logMarker.getAuxiliaryAttributes().getAuxiliaryAttributes().get(typeDesc).getValue();
        					if (typeStr.equalsIgnoreCase(logAttributionTypeForCoincidence)) {
        						// The value must equal the given one exactly, with case respected.
        						// A marker whose attribute value is null never matches.
        						if (logAttributionValueForCoincidence.equals(typeValue)) {
        							// now we should add the measurement markers to my set
        							measurementMarkersCoincident = readMeasurementMarkersAndFilter(logMarker, markerCollection, measurementMarkersCoincident);
        						}
        					}
        				}
        			}
        		}
        	}
        }
        	
        measurementMarkersCoincident2.addAll(measurementMarkersCoincident);
        return measurementMarkersCoincident2;
	}
	
	/**
	 * A method to read a collection of measurement marker holders and add to final list of coincident markers
	 * 
	 * @param logMarker
	 * @param markerCollections
	 * @param coincidentMarkers
	 * @return
	 */
	private static Set<BoreholeMarker> readMeasurementMarkersAndFilter(BoreholeMarker logMarker, List<BoreholeDownholeMeasurementMarkerCollectionHolder> markerCollections, Set<BoreholeMarker> coincidentMarkers){
        
		// each element in this list is an InSitu group of marker objects
        for(BoreholeDownholeMeasurementMarkerCollectionHolder measMarkerCollection : markerCollections){
        	for(BoreholeMarker measurementMarker : measMarkerCollection.getMarkerHorizons()){
        		// Every measurement marker in every holder is tested against the log marker.
        		// Coincident ones are added to the caller's set, and that same set is returned.
        		if(logMarker.isCoincident(measurementMarker)){
        			coincidentMarkers.add(measurementMarker);
        		}
        	}
        	
        }
        return coincidentMarkers;
	}
	
	
	/**
	 * 
	 * 
	 * @param theBoreholeDataset
	 * @param logAttributionTypeForCoincidence
	 * @param logAttributionValuesForCoincidence
	 * @return Map<Borehole, List<BoreholeMarker>>
	 */
	public static Map<Borehole, List<BoreholeMarker>>  listMeasMarkersCoincidentForBoreholeDataset(BoreholeDataset theBoreholeDataset, String logAttributionTypeForCoincidence, List<String> logAttributionValuesForCoincidence) {
		Map<Borehole, List<BoreholeMarker>> markersWithBoreholeMap = new HashMap<Borehole, List<BoreholeMarker>>();
		List<BoreholeMarker> measurementMarkersCoincident = new ArrayList<BoreholeMarker>();
		
		for (Borehole theBorehole:theBoreholeDataset.getBoreholes()) {
			// reset marker list
			measurementMarkersCoincident = new ArrayList<BoreholeMarker>();
			measurementMarkersCoincident.addAll(listMeasMarkersCoincidentWithLogMarkersOfType(theBorehole, logAttributionTypeForCoincidence, logAttributionValuesForCoincidence));
			// Boreholes with no coincident markers are left out of the map. They do not appear
			// with an empty list.
			if (! measurementMarkersCoincident.isEmpty())
				markersWithBoreholeMap.put(theBorehole, measurementMarkersCoincident);
		}
		return markersWithBoreholeMap;
	}
	

	/**
	 * 
	 * @param theBoreholeDataset
	 * @param logAttributionTypeForCoincidence
	 * @param logAttributionValueForCoincidence
	 * @return
	 */
	public static Map<Borehole, List<BoreholeMarker>>  listMeasMarkersCoincidentForBoreholeDataset2(BoreholeDataset theBoreholeDataset, String logAttributionTypeForCoincidence, String logAttributionValueForCoincidence) {
		Map<Borehole, List<BoreholeMarker>> markersWithBoreholeMap = new HashMap<Borehole, List<BoreholeMarker>>();
		List<BoreholeMarker> measurementMarkersCoincident = new ArrayList<BoreholeMarker>();
		
		for (Borehole theBorehole:theBoreholeDataset.getBoreholes()) {
			// reset marker list
			measurementMarkersCoincident = new ArrayList<BoreholeMarker>();
			measurementMarkersCoincident.addAll(listMeasMarkersCoincidentWithLogMarkerOfType(theBorehole, logAttributionTypeForCoincidence, logAttributionValueForCoincidence));
			if (! measurementMarkersCoincident.isEmpty())
				markersWithBoreholeMap.put(theBorehole, measurementMarkersCoincident);
		}
		return markersWithBoreholeMap;
	}
	
	/**
	 * 
	 * @param theBoreholeDataset
	 * @return
	 */
	public static Map<Borehole, List<BoreholeMarker>> listAllMeasMarkersForBoreholeDataset(BoreholeDataset theBoreholeDataset) {
		Map<Borehole, List<BoreholeMarker>> markersWithBoreholeMap = new HashMap<Borehole, List<BoreholeMarker>>();
		List<BoreholeMarker> measurementMarkers = null;
		
		for (Borehole theBorehole:theBoreholeDataset.getBoreholes()) {
			
			measurementMarkers = new ArrayList<BoreholeMarker>();
			
			for (BoreholeDownholeMeasurementMarkerCollectionHolder bdmc:theBorehole.getMeasurementMarkerCollectionObjects()) {
				for (BoreholeMarker bm:bdmc.getMarkerHorizons()) {
					measurementMarkers.add(bm);
				}
			}
			
			// Unlike the coincidence methods, this puts every borehole in the map, even when its
			// list is empty.
			markersWithBoreholeMap.put(theBorehole, measurementMarkers);
		}
		return markersWithBoreholeMap;
	}
	
	/**
	 * A utility method to put all distinct measurement types into a single list.
	 * 
	 * @param markersMap
	 * @return
	 */
	public static List<GeotechnicalMeasurementType> getDistinctMeasurementTypesFromList(Map<Borehole, List<BoreholeMarker>> markersMap) {
		// The TreeSet removes duplicates and orders the result by GeotechnicalMeasurementType's
		// compareTo.
		Set<GeotechnicalMeasurementType> returnSet = new TreeSet<GeotechnicalMeasurementType>();
		GeotechnicalMeasurementType gmt = null;
		String resultsKey;
		for (Borehole borehole:markersMap.keySet()) {
			for (BoreholeMarker marker:markersMap.get(borehole)) {
				TestReadings readings = marker.getTestReadings();
				if (readings != null) {
					for (TestReading testReading:readings.getTestReadings()) {
						Map<String, Double> resultsMap = null;
						resultsMap = testReading.getResultAverages();
								
						for (String resultsKey2:resultsMap.keySet()) {
							resultsKey = resultsKey2;
							// Result keys whose average is null are skipped.
							if (resultsMap.get(resultsKey) != null) {
								gmt = new GeotechnicalMeasurementType();
								gmt.setMeasurementTypeDescription(resultsKey);
								gmt.setMeasurementTypeCode(resultsKey);
								// Units come from the first test result whose attribute for this
								// key has a UNITS qualifier. Without one, both units fields are
								// set to "Unknown Units".
								for (TestResult result : testReading.getTestResults()){
									AuxiliaryAttributes aas = result.getAuxiliaryAttributes();
									AuxiliaryAttribute aAtt = aas.getAuxiliaryAttribute(resultsKey);
									if(aAtt != null){
										AuxiliaryAttribute unitsAttribution = aAtt.getQualifyingAttributeByKeyName("UNITS");
										if(unitsAttribution != null ){
											gmt.setMeasurementUnitsDescription(unitsAttribution.getName());
											gmt.setMeasurementUnitsCode(unitsAttribution.getValue());
											break;
										}
									}
								}
								if (gmt.getMeasurementUnitsCode() == null) {
									gmt.setMeasurementUnitsDescription("Unknown Units");
									gmt.setMeasurementUnitsCode("Unknown Units");
								}
								returnSet.add(gmt);
							}
						}
					}
				}
			}
		}
		List<GeotechnicalMeasurementType> returnList = new ArrayList<GeotechnicalMeasurementType>();
		for (GeotechnicalMeasurementType meas:returnSet) {
			returnList.add(meas);
		}
		return returnList;
	}
	
		
	
	/**
	 * This method takes a full string construct for a list choice in the filtering process and returns
	 * either the code part or the dictionary value where the code is between brackets
	 * e.g. SS (SANDSTONE)
	 * 
	 * @param fullDictionaryString
	 * @param isCodeAsValue
	 * @return
	 */
	private static String retrieveADictionaryCodeFromFilteringProcess(String fullDictionaryString, boolean isCodeAsValue) {
		
		String retString = null;
		int posn1 = 0;
		int posn2 = 0;
		
		if (isCodeAsValue) {
			// With isCodeAsValue true, the text before the first '(' is returned, minus the one
			// character just ahead of it (normally a space). For "SS (SANDSTONE)" the '(' is at 3,
			// so substring(0, 2) gives "SS". When the string has no '(' the result is null.
			posn2= fullDictionaryString.indexOf('(') - 1;
			if (posn2 >= 0) {
				return fullDictionaryString.substring(posn1, posn2);
			} 
		} else {
			// With isCodeAsValue false, the text between the last '(' and the last ')' is
			// returned, so "SS (SANDSTONE)" gives "SANDSTONE". lastIndexOf returns -1 when there
			// is no '(', which makes posn1 0, so this test always passes and the text is taken
			// from the start. When there is no ')' the result is null.
			posn1 = fullDictionaryString.lastIndexOf('(') + 1;
			if (posn1>= 0) {
				posn2 = fullDictionaryString.lastIndexOf(')');
				if (posn2 >= 0) {
					retString = fullDictionaryString.substring(posn1, posn2);
				}
			}
		}
		return retString;
	}
	
}
