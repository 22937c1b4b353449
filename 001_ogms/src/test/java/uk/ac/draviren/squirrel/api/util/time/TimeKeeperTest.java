/*
 * Checks TimeKeeper on a UTC range from 0 to 10 hours stepped every 3 hours. It covers stepping,
 * clamping at the ends, wrapping, active ranges, formatting and parsing, and clock-watcher
 * notification. setUp rebuilds the keeper before each test, so no state carries over between
 * tests.
 */
package uk.ac.draviren.squirrel.api.util.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimeKeeperTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600000L;

	private TimeKeeper tk;

	@BeforeEach
	void setUp() {
		tk = new TimeKeeper("TEST");
		tk.setTimeZoneId("UTC");
		tk.setStart(0L);
		tk.setEnd(10 * HOUR);
		tk.setIntervalChronoUnit(ChronoUnit.HOURS);
		tk.setIntervalStep(3);
		tk.toStart();
	}

	@Test
	void stepsByIntervalAndStopsAtRangeEnds() {
		assertEquals(3 * HOUR, tk.getIntervalDurationMillis());
		// The timestamps are 0, 3, 6 and 9 hours, which makes 4 steps, the partial one included.
		assertEquals(4, tk.getTimestepCount());
		tk.next();
		assertEquals(3 * HOUR, tk.getTimestamp());
		tk.next();
		tk.next();
		tk.next();
		// From 9 hours, one more step would reach 12, but next() stops at the 10-hour end.
		assertEquals(10 * HOUR, tk.getTimestamp());
		tk.previous();
		// Stepping back from the clamped end takes a full interval off it (10 - 3 = 7) rather than
		// returning to 9.
		assertEquals(7 * HOUR, tk.getTimestamp());
		tk.toStart();
		tk.previous();
		// previous() at the start stays at the start.
		assertEquals(0L, tk.getTimestamp());
	}

	@Test
	void sliceLoopOfModelBuilderEnds() {
		int slices = 0;
		tk.toStart();
		// The cap of 100 makes a keeper that never reaches its end fail the test instead of
		// hanging. Here the loop runs 0, 3, 6, 9, then 10 hours, for 4 passes.
		while (tk.getTimestamp() < tk.getEnd() && slices < 100) {
			slices++;
			tk.next();
		}
		assertEquals(tk.getTimestepCount(), slices);
	}

	@Test
	void nextForeverWrapsToStart() {
		tk.setTimestamp(9 * HOUR);
		// 9 + 3 = 12 passes the end, so nextForever wraps to the start rather than clamping.
		tk.nextForever();
		assertEquals(0L, tk.getTimestamp());
		tk.nextForever();
		assertEquals(3 * HOUR, tk.getTimestamp());
	}

	@Test
	void activeRangeIsCurrentStepOrEverythingBeforeItsEnd() {
		tk.setTimestamp(3 * HOUR);
		assertTrue(tk.valueInActiveRange(3 * HOUR));
		assertTrue(tk.valueInActiveRange(6 * HOUR - 1));
		// The active range is the half-open step from 3 to 6 hours.
		assertFalse(tk.valueInActiveRange(6 * HOUR));
		assertFalse(tk.valueInActiveRange(HOUR));
		tk.setCumulative(true);
		// When cumulative, everything before the step's end is active, but the end itself is still
		// excluded.
		assertTrue(tk.valueInActiveRange(HOUR));
		assertFalse(tk.valueInActiveRange(6 * HOUR));
	}

	@Test
	void currentTimeWithinHalfOpenInterval() {
		tk.setTimestamp(5 * HOUR);
		assertTrue(tk.currentTimeWithinInterval(TimeInterval.newInstance(5 * HOUR, 6 * HOUR)));
		// The interval includes its start and excludes its end, so 5 hours is outside the 4-to-5
		// interval.
		assertFalse(tk.currentTimeWithinInterval(TimeInterval.newInstance(4 * HOUR, 5 * HOUR)));
	}

	@Test
	void formatsAndParsesInRegionalFormatAndZone() {
		// The default regional format is day/month/year with a 24-hour time.
		long t = tk.formattedDateTimeToMillis("25/03/2018 08:35");
		assertEquals("25/03/2018 08:35", tk.getFormattedDateTime(t));
		tk.setRegionalDateFormat("Month/Day/Year");
		assertEquals("03/25/2018", tk.getFormattedDate(t));
		// After the format change, start strings are parsed month first.
		tk.setStart("03/25/2018 08:35");
		assertEquals(t, tk.getStart());
		tk.setTimeZoneId("Europe/Berlin");
		// On that day Berlin is two hours ahead of UTC, so 08:35 shows as 10:35.
		assertEquals("10:35", tk.getFormattedTime(t));
	}

	@Test
	void watchersAreToldOnRegisteringAndOnceEachTimeTheClockMoves() {
		List<TimeKeeper> calls = new ArrayList<TimeKeeper>();
		ClockWatcher cw = calls::add;
		tk.registerClockWatcher(cw);
		// The same watcher is registered twice.
		tk.registerClockWatcher(cw);
		tk.next();
		tk.setEnabled(true);
		// Three calls means two come from the registrations and one from next(). So next() reaches
		// the twice-registered watcher only once, and setEnabled(true) adds no call.
		assertEquals(3, calls.size());
		assertEquals(tk, calls.get(0));
	}
}
