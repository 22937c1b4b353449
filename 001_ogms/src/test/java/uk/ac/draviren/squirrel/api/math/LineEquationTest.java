/*
 * Checks LineEquation.solve for y = gradient * x + intercept, its natural-log subclass that puts
 * ln x in place of x, and the Utils helpers logB and isNumeric.
 */
package uk.ac.draviren.squirrel.api.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LineEquationTest {

	@Test
	void straightLineValueAtX() {
		LineEquation line = new LineEquation(2.5, -1.0);
		assertEquals(-1.0, line.solve(0), 1e-12);
		// With gradient 2.5 and intercept -1, x = 4 gives 2.5 * 4 - 1 = 9.
		assertEquals(9.0, line.solve(4), 1e-12);
		line.setGradient(-1);
		line.setIntercept(3);
		// The setters change the line in place: -1 * 2 + 3 = 1.
		assertEquals(1.0, line.solve(2), 1e-12);
	}

	@Test
	void naturalLogLineUsesLnOfX() {
		LineEquation line = new NaturalLogLineEquation(2.0, 1.0);
		assertEquals(1.0, line.solve(1.0), 1e-12);
		// ln e is 1, so the result is 1 + 2 * 1 = 3.
		assertEquals(3.0, line.solve(Math.E), 1e-12);
		assertEquals(1.0 + 2.0 * Math.log(10), line.solve(10), 1e-12);
	}

	@Test
	void logToAnyBaseAndNumericText() {
		assertEquals(3.0, Utils.logB(1000, 10), 1e-12);
		assertEquals(5.0, Utils.logB(32, 2), 1e-12);
		assertEquals(true, Utils.isNumeric("2.5"));
		// A lone "e" is not taken as a number.
		assertEquals(false, Utils.isNumeric("e"));
	}
}
