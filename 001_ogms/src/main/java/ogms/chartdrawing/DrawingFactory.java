/*
 * Builds chart windows for statistics results: JFreeChart scatter plots, a scatter plot with a
 * fitted line, a standard JFreeChart box-and-whisker chart, and a custom extended box-and-whisker
 * window that pairs BGSBoxAndWhiskerPanel with a table of percentile values. Each run method
 * builds a dataset, wraps it in a frame, packs or sizes it and returns it without showing it, so
 * the caller must make it visible. Both scatter variants use createXYDataset to turn point lists
 * into a one-series dataset.
 */
package ogms.chartdrawing;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.statistics.BGSExtendedBoxAndWhiskerDataset;
import ogms.statistics.RegressionResults;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.ApplicationFrame;

public class DrawingFactory 
{
	public static ChartFrame runScatterPointChart(
			List<Point2D.Double> datasetPoints, String title, String xAxisLabel,
			String yAxisLabel, String legendLabel) 
	{
		// The three flags turn on the legend and tooltips and turn off URL generation.
		JFreeChart chart = ChartFactory.createScatterPlot(
				title, xAxisLabel, yAxisLabel, 
				createXYDataset(datasetPoints, legendLabel), 
				PlotOrientation.VERTICAL, true, true, false);
		
		ChartFrame frame = new ChartFrame(title, chart);

		frame.pack();
		
		return frame;
	}
	
	private static XYDataset createXYDataset(
			List<Point2D.Double> points, String legend) 
	{
		XYSeriesCollection result = new XYSeriesCollection();
		
		// All points go into one series keyed by the legend text, which becomes its legend entry.
		XYSeries series = new XYSeries(legend);
		
		for (int i=0; i<points.size(); i++) 
		{
			double x = points.get(i).getX();
			double y = points.get(i).getY();
			series.add(x,y);
		}

		result.addSeries(series);
		
		return result;
	}
	
	public static ChartFrame runScatterPlotWithRegressionLine(
			RegressionResults regressionLineCalc, String title, 
			String xAxisLabel, String yAxisLabel, String legendLabel) 
	{
		//scatter points dataset...
		XYPlot plot = new XYPlot();
		// Dataset 0 holds the observed points, drawn as shapes only, on axes fixed to the
		// regression results' x and y extents.
		XYDataset collection1 = createXYDataset(
				regressionLineCalc.getScatterPoints(), legendLabel);
		XYItemRenderer renderer1 = new XYLineAndShapeRenderer(false, true);
		ValueAxis domain1 = new NumberAxis(xAxisLabel);
		ValueAxis range1 = new NumberAxis(yAxisLabel);
		domain1.setRange(regressionLineCalc.getMinX(), regressionLineCalc.getMaxX());
		range1.setRange(regressionLineCalc.getMinY(), regressionLineCalc.getMaxY());

		plot.setDataset(0, collection1);
		plot.setRenderer(0, renderer1);
		plot.setDomainAxis(0, domain1);
		plot.setRangeAxis(0, range1);
		plot.mapDatasetToDomainAxis(0, 0);
		plot.mapDatasetToRangeAxis(0, 0);

		//regression line dataset...
		XYDataset collection2 = createXYDataset(
				regressionLineCalc.create2PointDoubleListToPlot(), legendLabel);
		// Dataset 1 is the fitted line, drawn as a line without shapes and mapped to the same axes
		// as the points so both share one scale.
		XYItemRenderer renderer2 = new XYLineAndShapeRenderer(true, false);

		plot.setDataset(1, collection2);
		plot.setRenderer(1, renderer2);
		plot.mapDatasetToDomainAxis(1, 0);
		plot.mapDatasetToRangeAxis(1, 0);

		//create chart...
		JFreeChart chart = new JFreeChart(title, 
				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		
		ChartFrame frame = new ChartFrame(title, chart);
		
		frame.pack();
		
		return frame;
	}
	
	public static DefaultBoxAndWhiskerCategoryDataset constructBoxAndWhiskerDataset(
			List<BoxAndWhiskerCategory> categorisedPoints) 
	{
		// Each category goes under the same row key "", so all of them form one series with one
		// column per category name.
		DefaultBoxAndWhiskerCategoryDataset defaultBWdataset = 
			new DefaultBoxAndWhiskerCategoryDataset();
		
		for (BoxAndWhiskerCategory bwCategory : categorisedPoints) 
			defaultBWdataset.add(bwCategory.getDataset(), 
					"", bwCategory.getCategoryName());

		return defaultBWdataset;
	}
	
	public static ChartFrame runBoxAndWhisker(
			final List<BoxAndWhiskerCategory> categorisedPoints,  
			final String title, final String xAxisLabel, final String yAxisLabel) 
	{
		// A local class, so the final parameters are visible to doChart; the chart is returned in
		// its own ChartFrame.
		class BoxAndWhisker extends ApplicationFrame 
		{
			private static final long serialVersionUID = 1L;

			public BoxAndWhisker() 
			{
				super(title);
			}
			
			public ChartFrame doChart() 
			{
				DefaultBoxAndWhiskerCategoryDataset dataset = 
					constructBoxAndWhiskerDataset(categorisedPoints);
				CategoryAxis xAxis = new CategoryAxis(xAxisLabel);
				NumberAxis yAxis = new NumberAxis(yAxisLabel);
				// Lets the y-axis range fit the data instead of stretching down to zero.
				yAxis.setAutoRangeIncludesZero(false);
				
				BoxAndWhiskerRenderer renderer = new BoxAndWhiskerRenderer();
				renderer.setFillBox(true);
				CategoryPlot plot = 
					new CategoryPlot(dataset, xAxis, yAxis, renderer);
				
				JFreeChart chart = new JFreeChart(title,
				        new Font("SansSerif", Font.BOLD, 14),
				        plot, true);
				ChartFrame chartFrame = new ChartFrame(title,chart);
				
				chartFrame.pack();

				return chartFrame;
			}
		}
		BoxAndWhisker bw = new BoxAndWhisker();
		return bw.doChart();
	}
	 	
	public static JFrame runExtendedBoxAndWhisker(
			final List<BGSExtendedBoxAndWhiskerCategory> 
			categorisedBoxAndWhiskerResultDatasets,  
			final String title, final String xAxisLabel, final String yAxisLabel) 
	{
		// Order matches what BGSBoxAndWhiskerRenderer.setLabels reads: title, x-axis label, y-axis
		// label.
		String[] labels = { title, xAxisLabel, yAxisLabel };
		
		//main frame and panel
		final JFrame f = new JFrame();
		f.setSize(500, 750);
		
		JPanel mainPanel = (JPanel)f.getContentPane();
		
		//scrollable Box and Whisker panel
		final BGSBoxAndWhiskerPanel boxGraphicsPanel = 
			new BGSBoxAndWhiskerPanel(
					categorisedBoxAndWhiskerResultDatasets, labels);
		
		JScrollPane bwScrollPane = new JScrollPane(boxGraphicsPanel);
		// On each viewport change the panel is revalidated so the preferred size it set during its
		// last paint reaches the scroll pane, then the frame repaints.
		bwScrollPane.getViewport().addChangeListener(new ChangeListener() 
		{
			public void stateChanged(ChangeEvent e) 
			{
				System.out.println("State changed");
				boxGraphicsPanel.revalidate();
				f.repaint();
			}
		} );
		
		//scrollable table of data
		JPanel valuesPanel = new JPanel(new BorderLayout());
		JTable dataTable = constructDataTable(categorisedBoxAndWhiskerResultDatasets, labels);
		JScrollPane valuesScrollPane = new JScrollPane(dataTable);
		valuesPanel.add(valuesScrollPane, BorderLayout.CENTER);
		
		//put them all together
		JSplitPane jsp1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
				bwScrollPane, valuesPanel);
        jsp1.setOneTouchExpandable(true);
        // The chart scroll pane takes the top 400 pixels and the table takes the area below the
        // 20-pixel divider.
        jsp1.setDividerLocation(400);
        jsp1.setDividerSize(20);
        
		mainPanel.add(jsp1, BorderLayout.CENTER);
		
		return f;
	}
	
	/**
	 * Builds a table with one row per entry in BGSExtendedBoxAndWhiskerDataset.percentileBounds
	 * and one column per category after a PERCENTILE column. Each category's value list must have
	 * at least as many entries as there are percentile bounds.
	 */
	private static JTable constructDataTable(
			List<BGSExtendedBoxAndWhiskerCategory> 
			categorisedBoxAndWhiskerResultDatasets, String[] labels) 
	{
		int percentilesSize = BGSExtendedBoxAndWhiskerDataset.percentileBounds.length;
		
		Object[] columnNames = 
			new String[categorisedBoxAndWhiskerResultDatasets.size() + 1];
		
		Object tableDataArr[][] = 
			new String[percentilesSize][categorisedBoxAndWhiskerResultDatasets.size() + 1];

		columnNames[0] = "PERCENTILE";
		BGSExtendedBoxAndWhiskerCategory bwCategory = null;

		//populate column data that lists the percentiles 
		int pi = 0;
		for (float f : BGSExtendedBoxAndWhiskerDataset.percentileBounds) 
		{
			// The bound is stored as text because the table array is a String array.
			tableDataArr[pi][0] = f + "";
			pi++;
		}
		
		//populate remaining data
		for (int i=0; i<categorisedBoxAndWhiskerResultDatasets.size(); i++)
		{
			bwCategory = categorisedBoxAndWhiskerResultDatasets.get(i);
			columnNames[i+1] = bwCategory.getCategoryName();
			// Column i+1 is filled row by row from this list, so its order must follow
			// percentileBounds.
			List<String> values = bwCategory.getDataset().getFullPercentileValuesIncludingBlank();

			System.out.print("values = null " + (values==null));
			for (int j=0; j<percentilesSize; j++) 
				tableDataArr[j][i+1] = values.get(j);
		}
		
		return new JTable(tableDataArr, columnNames);
	}

}
