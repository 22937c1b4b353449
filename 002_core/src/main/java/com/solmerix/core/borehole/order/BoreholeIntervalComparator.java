/*
 * Orders BoreholeInterval objects by ascending base value using explicit less-than and
 * greater-than tests. Equal bases, or a NaN base, give 0, and an argument of another type throws
 * ClassCastException.
 */
package com.solmerix.core.borehole.order;

import java.util.Comparator;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;

/**
 * Comparator that orders borehole intervals by their base.
 */
final public class BoreholeIntervalComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		final BoreholeInterval i1 = (BoreholeInterval) o1;
		final BoreholeInterval i2 = (BoreholeInterval) o2;

		final double val1 = i1.getBase();
		final double val2 = i2.getBase();

		if (val1 < val2) {
			return -1;
		}
		else if (val1 > val2) {
			return 1;
		}
		else {
			return 0;
		}

	}

}
