/*
 * Prints -5130.0123 to six significant digits: exponent 3 gives ordinate 6 - 1 - 3 = 2, so
 * -5130.01.
 */
package ogms.statistics.tests;

import ogms.statistics.StatisticsFactory;

public class FloatValueToSigDigitsTest {

	public static final void main(String [] args) {
		double testValueD = -5130.0123;
		double result = StatisticsFactory.getFloatValueToSigDigits(testValueD, 6);
		System.out.print("Result = " + result);	
	}


	
}
