/*
 * Builds a borehole dataset from twenty boreholes fetched by number, attaches random dummy "ym"
 * measurements inside the interval markers whose lithostrat matches a preferred code, and then
 * draws an extended box and whisker chart from them. Control runs from main, which configures the
 * workspace, through setUpBoreholeDataset and addTestSampleMeasurement, and then into doTest.
 * doTest groups coincident measurement markers by geology code and collects their measurement
 * types. It picks one type and pools its values per code and for the whole dataset ("All"),
 * turning each pool into one percentile category. The preferredGeologyCodes list is the shared
 * state: it selects which markers get dummy values and fixes the category order.
 */
package ogms.chartdrawing.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import ogms.chartdrawing.BGSExtendedBoxAndWhiskerCategory;
import ogms.chartdrawing.DrawingFactory;
import ogms.context.SessionWorkspace;
import ogms.context.WorkspaceConfiguration;
import ogms.io.DatabaseHandler;
import ogms.io.LoadResources;
import ogms.porcupine.filters.BoreholeFilters;
import ogms.statistics.BGSExtendedBoxAndWhiskerDataset;
import ogms.statistics.StatisticsFactory;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.CoreSampleIntervalTests;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeotechnicalMeasurementType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class GeotechnicalChartDrawingTest2 {


	/**
	 * The list order fixes the order of the per-code chart categories, which always come before
	 * "All". Codes are compared after upper-casing the marker's lithostrat value, so entries here
	 * must be upper case to match.
	 */
	private static final List<String> preferredGeologyCodes = Arrays.asList("SSG", "MGR");
	
	
	/**
	 * Configuration comes first, then dataset building, then charting. doTest needs the dataset
	 * that setUpBoreholeDataset returns.
	 */
	public static final void main(String[] args) {

		String workspacePath = "C:\\Users\\exampleuser\\workspace\\ModRocks\\WORKSPACE_DEFAULT\\";
		WorkspaceConfiguration wsConfig = new WorkspaceConfiguration("x", workspacePath);
		// Both static holders are given the workspace before any DatabaseHandler call in
		// setUpBoreholeDataset, so every later lookup runs with this workspace in place.
		SessionWorkspace.setWorkspaceConfiguration(wsConfig);
		LoadResources.setWorkspace(wsConfig);

		BoreholeDataset boreholeDataset = setUpBoreholeDataset();
		doTest(boreholeDataset);
	}

	/**
	 * Each lookup keeps only the first element of the returned list. An empty result would make
	 * get(0) throw IndexOutOfBoundsException and stop the whole run, so every borehole number must
	 * resolve.
	 */
	private static BoreholeDataset setUpBoreholeDataset() {
		BoreholeDataset bds = new BoreholeDataset("test", "Chart Drawing Test");
		List<Borehole> boreholeList = new ArrayList<Borehole>();
		bds.setBoreholes(boreholeList);
		
		// FOYERS BURN - 161423 
		Borehole borehole1 = DatabaseHandler.getSOBI(161423).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole1);
		boreholeList.add(borehole1);
		
		// FOYERS BURN 7 - 161473 
		Borehole borehole2 = DatabaseHandler.getSOBI(161473).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole2);
		boreholeList.add(borehole2);
		
		
		// KINGSIDE TERRACE - 150406
		Borehole borehole3 = DatabaseHandler.getSOBI(150406).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole3);
		boreholeList.add(borehole3);

		
		// KENT ROAD - 157317
		Borehole borehole4 = DatabaseHandler.getSOBI(157317).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole4);
		boreholeList.add(borehole4);

		
		// NORTHFIELD ROAD 2 157168
		Borehole borehole5 = DatabaseHandler.getSOBI(157168).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole5);
		boreholeList.add(borehole5);
		
		
		// LOVEDAY STREET2 - 156889
		Borehole borehole6 = DatabaseHandler.getSOBI(156889).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole6);
		boreholeList.add(borehole6);

		
		// LOVEDAY STREET3 - 156902
		Borehole borehole7 = DatabaseHandler.getSOBI(156902).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole7);
		boreholeList.add(borehole7);
		
		
		// TEMPLEHALL - 157000
		Borehole borehole8 = DatabaseHandler.getSOBI(157000).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole8);
		boreholeList.add(borehole8);
		
		
		
		// CAMBUSLANG ROAD 1 - 1077568
		Borehole borehole9 = DatabaseHandler.getSOBI(1077568).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole9);
		boreholeList.add(borehole9);
		
		
		// GORBALS 3 - 1069440
		Borehole borehole10 = DatabaseHandler.getSOBI(1069440).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole10);
		boreholeList.add(borehole10);
		
		
		// GORBALS 4 - 1069420
		Borehole borehole11 = DatabaseHandler.getSOBI(1069420).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole11);
		boreholeList.add(borehole11);

		
		// GARSCUBE STREET - 1078131
		Borehole borehole12 = DatabaseHandler.getSOBI(1078131).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole12);
		boreholeList.add(borehole12);
		
		// DUNNWINDIE AVENUE 3 - 1079304
		Borehole borehole13 = DatabaseHandler.getSOBI(1079304).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole13);
		boreholeList.add(borehole13);
		
		
		// DUNNWINDIE AVENUE 5 - 1079401
		Borehole borehole14 = DatabaseHandler.getSOBI(1079401).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole14);
		boreholeList.add(borehole14);
		
		// CAIRNHILL AVENUE 2 - 1069405
		Borehole borehole15 = DatabaseHandler.getSOBI(1069405).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole15);
		boreholeList.add(borehole15);
		
		
		// COQUET STREET 2 - 876376
		Borehole borehole16 = DatabaseHandler.getSOBI(876376).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole16);
		boreholeList.add(borehole16);
		
		
		// CASTLEHILL 4 - 17160081
		Borehole borehole17 = DatabaseHandler.getSOBI(17160081).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole17);
		boreholeList.add(borehole17);
		
		
		// PROLAM KIRK 1017791
		Borehole borehole18 = DatabaseHandler.getSOBI(1017791).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole18);
		boreholeList.add(borehole18);
		
		
		// LOWER CRAIGTON 748734
		Borehole borehole19 = DatabaseHandler.getSOBI(748734).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole19);
		boreholeList.add(borehole19);
		
		// NEW LINN KNOWE 16 947420
		Borehole borehole20 = DatabaseHandler.getSOBI(947420).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole20);
		boreholeList.add(borehole20);

		
		// Add some dummy measurement values
		for(Borehole bh : boreholeList) {
			// Each borehole gets a fresh container, replacing any existing sample tests. Boreholes
			// with no logs still get one, and it stays empty.
			CoreSampleIntervalTests sampleTests = new CoreSampleIntervalTests();
			bh.setCoreSampleIntervalTests(sampleTests);

			// Loop though each marker for each log
			if (bh.getLogs() != null) {
				for (BoreholeLog log : bh.getLogs()) {
					for (BoreholeMarker marker : log.getMarkers()) {
						// Only interval markers with a lithostrat can carry a dummy measurement.
						// Other marker kinds and unclassified intervals are skipped.
						if (marker instanceof BoreholeInterval && marker.getLithostrat() != null) {
							for(String geologyCodeStr : preferredGeologyCodes) {
								// The preferred codes are distinct, so a marker matches at most
								// one of them and gets at most one dummy measurement. For example,
								// a lithostrat of "ssg" upper-cases to "SSG" and matches.
								if(marker.getLithostrat().getValue().toUpperCase().equals(geologyCodeStr)) {
									sampleTests.addMarker(addTestSampleMeasurement((BoreholeInterval) marker));
								}								
							}
						}
					}
				}
			}
		}
		return bds;
	}

	/**
	 * The new interval is pulled inward from the source marker: the top moves down by 0.1 and the
	 * base moves up by 0.2. For example, top 10.0 and base 12.0 give 10.1 to 11.8. The caller adds
	 * the result to the borehole's sample tests.
	 */
	private static BoreholeInterval addTestSampleMeasurement(BoreholeInterval marker) {

		BoreholeInterval measurementMarker = new BoreholeInterval();
		measurementMarker.setBase(marker.getBase() - 0.2);
		measurementMarker.setTop(marker.getTop() + 0.1);
		AuxiliaryAttributes aas = new AuxiliaryAttributes();
		aas.setKeyedByName(false);
		measurementMarker.setAuxiliaryAttributes(aas);
		
		// Math.random gives a value in [0, 100), so the plotted distribution differs on every run.
		double yValue = Math.random() * 100d;
		AuxiliaryAttribute aa2 = new AuxiliaryAttribute("ym", Double.valueOf(yValue).toString());
		aa2.setDescription("dummyYMeasurement");
		measurementMarker.addAuxiliaryAttribute(aa2);
		return measurementMarker;		
	}

	@SuppressWarnings("serial")
	private static void doTest(BoreholeDataset bds) {
		
		// The same preference string is passed to the coincidence filter and shown in the
		// empty-result dialog.
		String preference = "LITHOSTRAT";
		
		// To start with, get coincident measurements for each preferredGeologyCode and populate a Map holding them.
		
		Map<String, Map<Borehole, List<BoreholeMarker>>> coincidentMapForAttribute = new HashMap<String,Map<Borehole, List<BoreholeMarker>>>();
		// Builds one borehole-to-markers map per geology code. The next loop reads these maps for
		// measurement types, and the category loop reads them for values.
		for(String preferredGeologyCode : preferredGeologyCodes) {
			Map<Borehole, List<BoreholeMarker>>  coincidentMap = BoreholeFilters.listMeasMarkersCoincidentForBoreholeDataset2(bds, preference, preferredGeologyCode);
			coincidentMapForAttribute.put(preferredGeologyCode, coincidentMap);
		}
		
		
		/*
		 *  now we populate a suitable set of measurement types available in values coincident to each unique value of 
		 *  the preference
		 */
		
		Set<GeotechnicalMeasurementType> uniqueMeasurements = new HashSet<GeotechnicalMeasurementType>();
		// A union across all codes, so HashMap key order does not matter here. A type that appears
		// under several codes is kept once.
		for(String preferredGeologyCode : coincidentMapForAttribute.keySet()){
			uniqueMeasurements.addAll(BoreholeFilters.getDistinctMeasurementTypesFromList(coincidentMapForAttribute.get(preferredGeologyCode)));
		}
		
		// No coincident measurements under any code means there is nothing to chart.
		if (uniqueMeasurements.isEmpty()) {
			// Notify the user
			int answer = JOptionPane.showConfirmDialog(null, "You have no measurement data coincident with chosen " + preference + ". Try again?",
					 "No measurements found", JOptionPane.YES_NO_OPTION);
			// Only NO triggers the tree refresh. YES, or closing the dialog, simply ends the
			// method, because nothing here loops back to retry.
			if(answer == JOptionPane.NO_OPTION) {
				/*
				 * Force a refresh of the tree pane
				 */
				SessionWorkspace.refreshTreePane();				
			}
		} else {
			/*
			 * Pick a single measurement type to plot
			 */
			List<String> uniqueMeasurementsStr = new ArrayList<String>();
			for(GeotechnicalMeasurementType gmt : uniqueMeasurements) {
				uniqueMeasurementsStr.add(gmt.getMeasurementTypeDescription());
			}
			// The chosen description drives two later steps: extracting values for every category
			// and looking up the units for the axis label.
			String measurementTypeStr = BoreholeFilters.getSingleGtechMeasurementTypeFromMarkersBasedList(uniqueMeasurementsStr, 'Y');

			
			List<Double> categoryDataset = null;
			List<BGSExtendedBoxAndWhiskerCategory> categoryList = new ArrayList<BGSExtendedBoxAndWhiskerCategory>();
			
			// Iterates the code list rather than the map's keys, so categories come out in list
			// order.
			for(String preferredAttributionCode : preferredGeologyCodes) {
				categoryDataset = new ArrayList<Double>();
				Map<Borehole, List<BoreholeMarker>> coincidentMapForTheAttribute = coincidentMapForAttribute.get(preferredAttributionCode);
				for(Borehole bh : coincidentMapForTheAttribute.keySet()){
					// The accumulator is passed in and reassigned from the return value. Values
					// from all boreholes for one code are therefore pooled into a single list
					// before percentiles are computed.
					categoryDataset = BoreholeUtilities.getCoincidentMeasurementValuesFromMarkers(coincidentMapForTheAttribute.get(bh), measurementTypeStr, categoryDataset);
				}
							
				BGSExtendedBoxAndWhiskerDataset statsDataset = StatisticsFactory.calculateDistributionPercentiles(categoryDataset);
				// A category whose statistics come back empty is dropped, so the chart can show
				// fewer than three categories.
				if (!statsDataset.isEmpty()) {
					// The category count is the size of the pooled value list, not the number of
					// boreholes.
					BGSExtendedBoxAndWhiskerCategory ebwCategory = new BGSExtendedBoxAndWhiskerCategory(preferredAttributionCode, categoryDataset.size(), statsDataset);
					categoryList.add(ebwCategory);
				}
			}
			
		/*
		 * Lastly, generate the extended box and whisker data for all fragments of borehole from this borehole dataset ('ALL')
		 *
		 */
			Map<Borehole, List<BoreholeMarker>> allMap = BoreholeFilters.listAllMeasMarkersForBoreholeDataset(bds);
			// A fresh list is needed here. Reusing the last per-code list would leak that code's
			// values into the "All" pool.
			categoryDataset = new ArrayList<Double>();
			for(Borehole bh : allMap.keySet()){
				categoryDataset = BoreholeUtilities.getCoincidentMeasurementValuesFromMarkers(allMap.get(bh), measurementTypeStr, categoryDataset);
			}
			
			BGSExtendedBoxAndWhiskerDataset statsDataset = StatisticsFactory.calculateDistributionPercentiles(categoryDataset);
			if (!statsDataset.isEmpty()) {
				BGSExtendedBoxAndWhiskerCategory ebwCategory = new BGSExtendedBoxAndWhiskerCategory("All", categoryDataset.size(), statsDataset);
				categoryList.add(ebwCategory);
			}
						

			
			/*
			 *  In order to retrieve the units code for the measurement type (to be used as the data axis label)
			 */
			String unitsOfMeasurementCode = null;
			// The match is case-insensitive and stops at the first match. If nothing matches, the
			// units stay null and the label below is just the description; for example,
			// description "X" with units "U" gives "X (U)".
			for (GeotechnicalMeasurementType gmType : uniqueMeasurements) {
				if(gmType.getMeasurementTypeDescription().equalsIgnoreCase(measurementTypeStr)) {
					unitsOfMeasurementCode = gmType.getMeasurementUnitsCode();
					break;
				}
			}
			
			/*
			 * Build the axis labels and chart title, then show the chart frame.
			 */
			String dataAxisLabel = unitsOfMeasurementCode == null ? measurementTypeStr : measurementTypeStr + " (" + unitsOfMeasurementCode + ")"  ;
			// The category axis has no label; the category names themselves identify each box.
			String xAxisLabel = "";
			String title = "Extended Box and Whisker for " + measurementTypeStr;
			
			// The categories are drawn in the order they were added: the per-code categories
			// first, then "All".
			JFrame frame = DrawingFactory.runExtendedBoxAndWhisker(categoryList, title, xAxisLabel, dataAxisLabel);
			frame.setVisible(true);
		}
	}
	
	
	
}
