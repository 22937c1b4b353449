/*
 * Checks that the clone of an interval with top 10 and base 14 reports Double.MIN_VALUE, the
 * smallest positive double, as its measurement value.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BoreholeIntervalTest {

	@Test
	void clonedIntervalHasNoMeasurementValue() {
		BoreholeInterval interval = new BoreholeInterval();
		interval.setBase(14);
		interval.setTop(10);
		assertEquals(Double.MIN_VALUE, interval.clone().getMeasurementValue());
	}
}
