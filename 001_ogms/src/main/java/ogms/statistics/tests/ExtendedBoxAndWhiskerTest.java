/*
 * Fills a list with 1550 random values in the range 0 to 10, turns it into extended
 * box-and-whisker percentiles, shows them in a 500 by 500 window and prints the dataset's text
 * form.
 */
package ogms.statistics.tests;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import ogms.chartdrawing.BGSExtendedBoxAndWhiskerCategory;
import ogms.chartdrawing.DrawingFactory;
import ogms.statistics.BGSExtendedBoxAndWhiskerDataset;
import ogms.statistics.StatisticsFactory;

/**
 * Test the plotting of the resultant percentiles onto an extended box and whisker plot
 * When run as application.
*/

public class ExtendedBoxAndWhiskerTest {
public static final void main(String [] args) {
	// The same size is handed to the category below, so both counts stay equal if this changes.
	int datasetSize = 1550;
	List<Double> dataset = new ArrayList<Double>();
	for (int count = 0; count < datasetSize; count++) {
		double rndDouble = 10 * Math.random() ;
		dataset.add(rndDouble);
	}
	// Sorts the list in place; how many percentiles are produced depends on the sample size, and a
	// size below the smallest bound gives none.
	BGSExtendedBoxAndWhiskerDataset ebwDataset = StatisticsFactory.calculateDistributionPercentiles(dataset);
	BGSExtendedBoxAndWhiskerCategory ebwCategory = new BGSExtendedBoxAndWhiskerCategory("Test1", datasetSize, ebwDataset);
	List<BGSExtendedBoxAndWhiskerCategory> ebwCategoryList = new ArrayList<BGSExtendedBoxAndWhiskerCategory>();
	ebwCategoryList.add(ebwCategory);
	
	JFrame f = DrawingFactory.runExtendedBoxAndWhisker (ebwCategoryList, "", "", "");
	f.setBounds(0, 0, 500, 500);
	f.setVisible(true);
	System.out.print(ebwDataset.toString());
}

}
