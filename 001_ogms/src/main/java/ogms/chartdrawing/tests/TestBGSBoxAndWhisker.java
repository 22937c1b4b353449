/*
 * Draws two fixed box and whisker categories in a window, as a visual check of the renderer. main
 * only constructs the panel, and the constructor places it in a frame and shows it. Each repaint
 * builds two datasets from hard-coded percentile values with separate minimum and maximum values.
 * The datasets are wrapped as categories, handed to the renderer with labels, and rendered at the
 * panel's origin.
 */
package ogms.chartdrawing.tests;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import ogms.chartdrawing.BGSBoxAndWhiskerRenderer;
import ogms.chartdrawing.BGSExtendedBoxAndWhiskerCategory;
import ogms.statistics.BGSExtendedBoxAndWhiskerDataset;

public class TestBGSBoxAndWhisker extends JPanel {

	
	public static void main(String[] args) {
		new TestBGSBoxAndWhisker();
	}
	
	/**
	 * The frame is 500 by 700 pixels with this panel filling the centre. EXIT_ON_CLOSE ends the
	 * program when the window closes.
	 */
	TestBGSBoxAndWhisker() {
		JFrame f = new JFrame("Box and Whisker");
		
		f.setBounds(0, 0, 500, 700);

		JPanel p = (JPanel)f.getContentPane();
		p.setLayout(new BorderLayout());
		p.add(this, BorderLayout.CENTER);
		f.setVisible(true);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
				
		// One shared percentile list is given to both datasets.
		List<Float> percentiles = new ArrayList<Float>(Arrays.asList(0.1f, 0.5f, 2.5f, 10.0f, 25.0f, 50.0f, 75.0f, 90.0f, 97.5f, 99.5f, 99.9f));
		
		List<Double> data1 = new ArrayList<Double>();
		data1.add(-100.0);
		data1.add(-87d);
		data1.add(-53d);
		data1.add(-28d);
		data1.add(-25d);
		data1.add(5d);
		data1.add(8d);
		data1.add(15d);
		data1.add(35d);
		data1.add(47.0);
		data1.add(50d);
		data1.add(69.5d);
		data1.add(79.0);
		data1.add(90d);
		data1.add(101d);
		data1.add(130d);
				
		BGSExtendedBoxAndWhiskerDataset bwDataset1 = new BGSExtendedBoxAndWhiskerDataset();
		bwDataset1.setPercentileValues(data1);
		bwDataset1.setPercentiles(percentiles);
		// The minimum and maximum are set separately from the percentile values. Here they lie
		// outside them: -105 is below -100, and 200 is above 130.
		bwDataset1.setMinValue(-105d);
		bwDataset1.setMaxValue(200d);

		// The count passed here is 16, the number of values listed in data1.
		BGSExtendedBoxAndWhiskerCategory category1 = new BGSExtendedBoxAndWhiskerCategory("Test1", 16, bwDataset1);
				
		List<Double> data2 = new ArrayList<Double>();
		data2.add(-80.0);
		data2.add(-68.0);
		data2.add(-60d);
		data2.add(-35d);
		data2.add(-8d);
		data2.add(10.0d);
		data2.add(15.0d);
		data2.add(25.0d);
		data2.add(33.0d);
		data2.add(35.0d);
		data2.add(44.0d);
		data2.add(48.5d);
		data2.add(62.0d);
		data2.add(70.4d);
		data2.add(99d);
		data2.add(112d);
		
		
		BGSExtendedBoxAndWhiskerDataset bwDataset2 = new BGSExtendedBoxAndWhiskerDataset();
		bwDataset2.setPercentileValues(data2);
		bwDataset2.setPercentiles(percentiles);
		bwDataset2.setMinValue(-90d);
		bwDataset2.setMaxValue(125.0d);
		
		BGSExtendedBoxAndWhiskerCategory category2 = new BGSExtendedBoxAndWhiskerCategory("Test2", 16, bwDataset2);
				
		// A new renderer is built on every repaint. Categories are passed in drawing order, and
		// rendering starts at (0, 0) of the panel.
		BGSBoxAndWhiskerRenderer b = new BGSBoxAndWhiskerRenderer();
		b.addDataset(category1);
		b.addDataset(category2);
		String[] labels = {"Title", "", "Y value"};
		b.setLabels(labels);
		b.render(g2d, 0, 0);		
		
	}
	
	
}
