/*
 * Checks rounding to significant digits and two statistics of `StatisticsFactory` against values
 * worked out by hand.
 */
package ogms.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class StatisticsFactoryTest {

	@Test
	void roundsToSignificantDigits() {
		// Six significant digits of -5130.0123 are 5, 1, 3, 0, 0, 1, giving -5130.01.
		assertEquals(-5130.01, StatisticsFactory.getFloatValueToSigDigits(-5130.0123, 6), 1e-9);
	}

	@Test
	void roundsSmallValuesToSignificantDigits() {
		// The leading zeros do not count, so three digits of 0.00123456 give 0.00123.
		assertEquals(0.00123, StatisticsFactory.getFloatValueToSigDigits(0.00123456, 3), 1e-12);
	}

	@Test
	void medianOfFiveValuesIsTheMiddleValue() {
		// The input is unsorted; sorted it is 1 to 5, so the middle value is 3 and it is the only
		// percentile value.
		BGSExtendedBoxAndWhiskerDataset stats = StatisticsFactory.calculateDistributionPercentiles(Arrays.asList(5.0, 1.0, 4.0, 2.0, 3.0));
		assertEquals(List.of(3.0), stats.getPercentileValues());
	}

	@Test
	void regressionLineFitsPoints() {
		// The three points lie on y = 2x + 1, so slope 2 and intersect 1 are exact.
		List<Point2D.Double> pts = List.of(new Point2D.Double(0, 1), new Point2D.Double(1, 3), new Point2D.Double(2, 5));
		RegressionResults r = StatisticsFactory.calculateLinearRegressionLine(pts);
		assertEquals(2.0, r.getSlope(), 1e-9);
		assertEquals(1.0, r.getIntersect(), 1e-9);
	}
}
