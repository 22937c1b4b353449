/*
 * Computes the Pearson correlation of ten fixed, roughly rising points, tests whether its p-value
 * is at most .05, prints both and shows a scatter chart. Only when the correlation is significant
 * does it fit a least-squares line and open a second chart with the line's formula in the title.
 */
package ogms.statistics.tests;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import ogms.chartdrawing.DrawingFactory;
import ogms.statistics.RegressionResults;
import ogms.statistics.StatisticsFactory;

/**
 * Test to determine that the correlation coefficient is correctly computed
 *
 */
public class TestCorrelationCoefficient {

	public static final void main(String [] args) {
		List<Point2D.Double> dataset = new ArrayList<Point2D.Double>();
		Point2D.Double point = null;
		point = new Point2D.Double(1.12, 4.4);
		dataset.add(point);
		point = new Point2D.Double(2.32, 6.78);
		dataset.add(point);
		point = new Point2D.Double(5.1, 7.58);
		dataset.add(point);
		point = new Point2D.Double(5.95, 9.355);
		dataset.add(point);
		point = new Point2D.Double(6.631, 12.05);
		dataset.add(point);
		point = new Point2D.Double(8.01, 17.05);
		dataset.add(point);
		point = new Point2D.Double(12.01, 17.305);
		dataset.add(point);
		point = new Point2D.Double(13.91, 19.41);
		dataset.add(point);
		point = new Point2D.Double(16.11, 22.21);
		dataset.add(point);
		point = new Point2D.Double(22.31, 23.01);
		dataset.add(point);
		// Ten points clear the two-point minimum, so a real coefficient is returned rather than
		// the 0 given for smaller sets.
		double cc = StatisticsFactory.calcCorrelationCoefficientOnXYSet(dataset);
		// Builds a second correlation from the same data; if the p-value lookup fails, the result
		// is false.
		boolean isSignificant = StatisticsFactory.isSignificantCorrelationCoefficient(dataset);
		System.out.println("Correlation coefficient = " + cc);
		System.out.println(((Boolean) isSignificant).toString());

		String title = "Test - " + TestCorrelationCoefficient.class.getSimpleName();
		String legend = "test data";
		JFrame frame1 = null, frame2 = null;
		// The scatter frame is shown whether or not the correlation is significant.
		frame1 = DrawingFactory.runScatterPointChart(dataset, title, "x", "y", legend);
		frame1.setVisible(true);
		// also draw the regression line if test is successful
		if (isSignificant) {
			// Calls the regression directly because significance was already checked; it also
			// prints the slope and intercept itself.
			RegressionResults regressionResults = StatisticsFactory.calculateLinearRegressionLine(dataset);
			List<Point2D.Double> regressionLinePlotPoints = regressionResults.create2PointDoubleListToPlot();
			System.out.println("Regression: Point1: " + regressionLinePlotPoints.get(0) + " and Point2: " + regressionLinePlotPoints.get(1));
			frame2 = DrawingFactory.runScatterPlotWithRegressionLine(regressionResults, (title +" (" +regressionResults.getLinearFormulaString() + ")"), "x", "y", legend);
			frame2.setVisible(true);
		}
	}

	
}
