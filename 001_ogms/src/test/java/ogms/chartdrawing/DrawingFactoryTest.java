/*
 * Checks that DrawingFactory turns box-and-whisker categories into a JFreeChart dataset. It also
 * checks that StatisticsFactory's percentile results feed the extended category and that its
 * regression fits a line through given points.
 */
package ogms.chartdrawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.junit.jupiter.api.Test;

import ogms.statistics.BGSExtendedBoxAndWhiskerDataset;
import ogms.statistics.RegressionResults;
import ogms.statistics.StatisticsFactory;

class DrawingFactoryTest {

	@Test
	void boxAndWhiskerDatasetHoldsEachCategory() {
		BoxAndWhiskerCategory a = new BoxAndWhiskerCategory("Cu");
		a.setDataset(Arrays.asList(1.0, 2.0, 3.0, 4.0, 5.0));
		BoxAndWhiskerCategory b = new BoxAndWhiskerCategory("SPT");
		b.setDataset(Arrays.asList(10.0, 20.0, 30.0));

		// Each category becomes one column of the dataset, found under an empty row key and the
		// category's name.
		DefaultBoxAndWhiskerCategoryDataset ds = DrawingFactory.constructBoxAndWhiskerDataset(Arrays.asList(a, b));

		assertEquals(2, ds.getColumnCount());
		// The median of 1 to 5 is the middle value 3; the median of 10, 20 and 30 is 20.
		assertEquals(3.0, ds.getMedianValue("", "Cu").doubleValue(), 1e-9);
		assertEquals(20.0, ds.getMedianValue("", "SPT").doubleValue(), 1e-9);
	}

	@Test
	void extendedCategoryAndRegressionBuildFromMeasurements() {
		List<Double> values = Arrays.asList(4.0, 8.0, 15.0, 16.0, 23.0, 42.0);
		BGSExtendedBoxAndWhiskerDataset stats = StatisticsFactory.calculateDistributionPercentiles(values);
		BGSExtendedBoxAndWhiskerCategory cat = new BGSExtendedBoxAndWhiskerCategory("All", values.size(), stats);
		assertNotNull(cat.getDataset());
		// The category keeps the size passed in, 6 values, alongside the computed statistics.
		assertEquals(6, cat.getOriginalDatasetSize());

		List<Point2D.Double> pts = Arrays.asList(new Point2D.Double(1, 2), new Point2D.Double(2, 4), new Point2D.Double(3, 6));
		// The three points lie exactly on y = 2x, so the fitted slope is 2.
		RegressionResults r = StatisticsFactory.calculateLinearRegressionLine(pts);
		assertEquals(2.0, r.getSlope(), 1e-9);
	}
}
