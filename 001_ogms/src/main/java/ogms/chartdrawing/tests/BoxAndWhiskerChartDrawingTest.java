/*
 * Builds two sets of twenty integer readings, converts each to a list of Double, wraps each list
 * in a named BoxAndWhiskerCategory and passes both to DrawingFactory.runBoxAndWhisker, which
 * returns a frame that is then shown.
 */
package ogms.chartdrawing.tests;

import java.util.ArrayList;
import java.util.List;

import ogms.chartdrawing.BoxAndWhiskerCategory;
import ogms.chartdrawing.DrawingFactory;

import org.jfree.chart.ChartFrame;

public class BoxAndWhiskerChartDrawingTest {
	
	public static final void main(String[] args) {
		int[] set1 = new int[]{1, 5, 4, 4, 2, 2, 2, 8, 7, 5, 3, 10, 8, 9, 4, 6, 6, 9, 9, 9};
		int[] set2 = new int[]{8, 5, 2, 4, 3, 11, 2, 8, 2, 5, 5, 12, 7, 9, 4, 8, 8, 4, 11, 2};
		
		List<Double> dataCollection1 = new ArrayList<Double>();
		List<Double> dataCollection2 = new ArrayList<Double>();
		
		// The loop runs to set1.length but reads both arrays, so set2 must hold at least as many
		// values; here both hold twenty.
		for (int i = 0; i<set1.length; i++) {
			dataCollection1.add(new Double(set1[i]));
			dataCollection2.add(new Double(set2[i]));
		}
		
		BoxAndWhiskerCategory categoryA = new BoxAndWhiskerCategory("MeasurementA");
		categoryA.setDataset(dataCollection1);
		
		BoxAndWhiskerCategory categoryB = new BoxAndWhiskerCategory("MeasurementB");
		categoryB.setDataset(dataCollection2);
		
		List<BoxAndWhiskerCategory> categoryList = new ArrayList<BoxAndWhiskerCategory>();
		categoryList.add(categoryA);
		categoryList.add(categoryB);
		
		// Both axis labels are empty strings and the chart title is "Test".
		ChartFrame frame = DrawingFactory.runBoxAndWhisker(categoryList, "", "", "Test");
		frame.setVisible(true);
	}

}
