/*
 * Points the session workspace and resource loader at a workspace folder, then loads eight
 * boreholes by ID from the database, each with interpretations attached. Every borehole interval
 * whose lithostratigraphy code is SSG or MGR gets a generated measurement interval that carries
 * two dummy attributes. The values come from two static counters that advance on each call, so
 * they depend on the order of boreholes and markers. doTest then filters the coincident
 * measurement markers, turns them into points with depth on X, prints them, and shows a regression
 * chart or a plain scatter chart depending on the correlation test.
 */
package ogms.chartdrawing.tests;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import ogms.chartdrawing.DrawingFactory;
import ogms.context.SessionWorkspace;
import ogms.context.WorkspaceConfiguration;
import ogms.io.DatabaseHandler;
import ogms.io.LoadResources;
import ogms.porcupine.filters.BoreholeFilters;
import ogms.statistics.RegressionResults;
import ogms.statistics.StatisticsFactory;

import org.jfree.chart.ChartFrame;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.CoreSampleIntervalTests;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class GeotechnicalChartDrawingTest {
	
	/**
	 * Any measurement type name that contains this text is treated as depth instead of a stored
	 * attribute.
	 */
	private static final String depthString = "Depth"; 
	/**
	 * Lithostrat values are upper-cased before they are compared with these codes, so the codes
	 * must stay upper case.
	 */
	private static final List<String> preferredGeologyCodes = Arrays.asList(new String[] {"SSG", "MGR"});
	
	/**
	 * Counters shared across every addTestSampleMeasurement call: the first generated marker gets
	 * x 1.0 and y 1.1, the second about 3.2 and 3.35, and so on.
	 */
	private static double xValue  = 1.0;
	private static double yValue  = 1.1;
	
	public static final void main(String[] args) {
		
		String workspacePath = "C:\\Users\\exampleuser\\workspace\\ModRocks\\WORKSPACE_DEFAULT\\";
		WorkspaceConfiguration wsConfig = new WorkspaceConfiguration("x",workspacePath);
		SessionWorkspace.setWorkspaceConfiguration(wsConfig);
		LoadResources.setWorkspace(wsConfig);


		BoreholeDataset boreholeDataset = setUpBoreholeDataset();
		doTest(boreholeDataset);
	}
	
	private static BoreholeDataset setUpBoreholeDataset() {
		BoreholeDataset bds = new BoreholeDataset("test", "Chart Drawing Test");
		List<Borehole> boreholeList = new ArrayList<Borehole>();
		bds.setBoreholes(boreholeList);
		
		// getSOBI returns a list and only its first borehole is used; an empty result makes get(0)
		// throw IndexOutOfBoundsException.
		Borehole borehole1 = DatabaseHandler.getSOBI(161423L).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole1);
		boreholeList.add(borehole1);
		
		Borehole borehole2 = DatabaseHandler.getSOBI(161473L).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole2);
		boreholeList.add(borehole2);
		
		Borehole borehole3 = DatabaseHandler.getSOBI(150406L).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole3);
		boreholeList.add(borehole3);
		
		Borehole borehole4 = DatabaseHandler.getSOBI(157317L).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole4);
		boreholeList.add(borehole4);
		
		Borehole borehole5 = DatabaseHandler.getSOBI(157168L).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole5);
		boreholeList.add(borehole5);
		
		Borehole borehole6 = DatabaseHandler.getSOBI(156889L).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole6);
		boreholeList.add(borehole6);
		
		Borehole borehole7 = DatabaseHandler.getSOBI(156902L).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole7);
		boreholeList.add(borehole7);
		
		Borehole borehole8 = DatabaseHandler.getSOBI(157000L).get(0);
		DatabaseHandler.attachInterpretationsToBoreholeBOGE(borehole8);
		boreholeList.add(borehole8);
		
		// Attach dummy sample measurements to intervals of the preferred geology codes
		for (Borehole bh : boreholeList) {
			// Each borehole gets its own new container, even when none of its intervals match, so
			// boreholes without a match end up with an empty one.
			CoreSampleIntervalTests sampleTests = new CoreSampleIntervalTests();
			bh.setCoreSampleIntervalTests(sampleTests);
			
			// Boreholes without logs are skipped but still keep the empty container.
			if (bh.getLogs() != null) {
				for (BoreholeLog log : bh.getLogs()) {	
					for  (BoreholeMarker marker :log.getMarkers()) {
						if (marker instanceof BoreholeInterval) {
							if (marker.getLithostrat() != null) 	{
								for (String geologyCodeStr : preferredGeologyCodes) {
									// Since the two codes differ, a marker can match at most one
									// of them and adds at most one measurement interval.
									if (marker.getLithostrat().getValue().toUpperCase().equals(geologyCodeStr)) {
										sampleTests.addMarker(addTestSampleMeasurement((BoreholeInterval) marker));
									}
								}
							}
						}
					}
				}
			}
			
		}
		
		return bds;
	}
	
	private static BoreholeInterval addTestSampleMeasurement(BoreholeInterval marker) {
		
		// The new interval sits inside the source interval, moved 0.1 down from its top and 0.2 up
		// from its base: top 10.0 and base 12.0 become 10.1 and 11.8.
		BoreholeInterval measurementMarker = new BoreholeInterval();
		measurementMarker.setBase(marker.getBase() - 0.2);
		measurementMarker.setTop(marker.getTop() + 0.1);
		AuxiliaryAttributes aas = new AuxiliaryAttributes();
		aas.setKeyedByName(false);
		measurementMarker.setAuxiliaryAttributes(aas);
		AuxiliaryAttribute aa1 = new AuxiliaryAttribute("xm", Double.valueOf(xValue).toString());
		aa1.setDescription("dummyXMeasurement");
		measurementMarker.addAuxiliaryAttribute(aa1);
		
		AuxiliaryAttribute aa2 = new AuxiliaryAttribute("ym", Double.valueOf(yValue).toString());
		aa2 .setDescription("dummyYMeasurement");
		measurementMarker.addAuxiliaryAttribute(aa2);
	
		// The counters advance only after both attributes are built, so each marker's values are
		// the ones before the increment.
		xValue = xValue + 2.2;
		yValue = yValue + 2.25;
		return measurementMarker;
	}
	
	
	private static void doTest(BoreholeDataset bds) {
		
		String preference = "LITHOSTRAT";
		
		Map<Borehole, List<BoreholeMarker>> coincidentMap = null;
		// Get marker pairs that offer the combined measurements
		coincidentMap =	BoreholeFilters.listMeasMarkersCoincidentForBoreholeDataset(bds, preference, preferredGeologyCodes);
		
		String yMeasurementTypeStr = "dummyYMeasurement";
		String xMeasurementTypeStr = depthString;
		
		// With X set to "Depth" and Y set to the dummy measurement, only depthChosenX is true, so
		// the depth branch runs with depth on X.
		boolean depthChosenX = xMeasurementTypeStr.contains(depthString);
		boolean depthChosenY = yMeasurementTypeStr.contains(depthString);
		boolean depthChosen = depthChosenX || depthChosenY;
		String legendString = null;
		List<BoreholeMarker> depthMarkers = null;
		int noOfPoints = 0;
		List<Point2D.Double> pointsToPlot = new ArrayList<Point2D.Double>();
		// These locals hide the static counters of the same names for the rest of this method.
		Double xValue = null;
		Double yValue = null;
		if (depthChosen) {
			// Markers are picked by whichever axis is not depth, so here they are the ones
			// carrying the Y measurement.
			depthMarkers = BoreholeUtilities.getMarkersInSetWithMeasurement(coincidentMap, (depthChosenX? yMeasurementTypeStr: xMeasurementTypeStr));
			legendString =(depthChosenX? yMeasurementTypeStr: xMeasurementTypeStr);
			for (BoreholeMarker marker : depthMarkers) {
				try {
					if (depthChosenX) {
						xValue = marker.getAverageDepth();
						// The attribute map is read with the upper-cased type name,
						// "DUMMYYMEASUREMENT" here; a value that does not parse as a number throws
						// NumberFormatException and only that marker is skipped.
						yValue = marker.getAuxiliaryAttributes().getAuxiliaryAttributes().get(yMeasurementTypeStr.toUpperCase()).getValueAsFloat().doubleValue();
					} else {
						xValue = marker.getAuxiliaryAttributes().getAuxiliaryAttributes().get(xMeasurementTypeStr.toUpperCase()).getValueAsFloat().doubleValue();
						yValue = marker.getAverageDepth();
					}
				} catch (NumberFormatException nfe) {
					continue;
				}
				
				if (xValue != null && yValue != null) {
					pointsToPlot.add(new Point2D.Double(xValue, yValue));
					noOfPoints++;
				}
			}
		} else {
			legendString = "";
			// The same list is passed in and assigned back for each borehole, so pairs from all
			// boreholes collect in one list.
			for (Borehole bh : coincidentMap.keySet()) {
				pointsToPlot = BoreholeUtilities.getCoincidentMeasurementPairsFromMarkers(coincidentMap.get(bh), xMeasurementTypeStr, yMeasurementTypeStr, pointsToPlot);
			}		
			noOfPoints = pointsToPlot.size();
		}
		
		System.out.print("You have "+noOfPoints+" points to plot\n");
		System.out.println("Plot here ***********");
		for (Point2D point2d : pointsToPlot) {
			
			System.out.print(point2d.getX()+";"+point2d.getY()+"\n");
		}
		// At least two points are needed; a significant correlation gives a scatter plot with a
		// regression line whose formula appears in the title, otherwise a plain scatter chart is
		// drawn.
		if (noOfPoints > 1) {
			boolean isOK = StatisticsFactory.isSignificantCorrelationCoefficient(pointsToPlot);
			System.out.print(new Boolean(isOK).toString());
			JFrame frame =  null;
			if (isOK) {
				RegressionResults regressionResults = StatisticsFactory.calculateLinearRegressionLine(pointsToPlot);
				frame = DrawingFactory.runScatterPlotWithRegressionLine(regressionResults, "Linear Regression"+" (" +regressionResults.getLinearFormulaString() +")", xMeasurementTypeStr, yMeasurementTypeStr, legendString);
			} else {
				frame = DrawingFactory.runScatterPointChart(pointsToPlot, "Scatter Plot"+" (No significant correlation between data)", xMeasurementTypeStr, yMeasurementTypeStr, legendString);
			}
			frame.setVisible(true);
		} else {
			System.out.println("Not enough points found for chart");
		}
	}
}
