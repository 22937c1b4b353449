package ogms.statistics;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Statistical helpers: correlation, linear regression, percentiles and rounding
 * to significant digits.
 */
public class StatisticsFactory {
	
	/**
	 * P-values at or below this threshold count as significant; the comparison includes .05
	 * itself.
	 */
	static final double significanceValue = .05;
	/**
	 * Holds a percentile value with the truncated list index it was read from, which callers use
	 * as a running count.
	 */
	static class PercentileResult {
		protected double percentileValue;
		protected int cumulativeDataCount;
		public PercentileResult(double percentileValue, int cumulativeDataCount) {
			super();
			this.percentileValue = percentileValue;
			this.cumulativeDataCount = cumulativeDataCount;
		}
	}
	
	/**
	 * Returns the correlation coefficient, or 0 if there are fewer than two points.
	 * @param dataset
	 * @return
	 */
	public static double calcCorrelationCoefficientOnXYSet(List<Point2D.Double> dataset) {
		// A null matrix means fewer than two points, reported as a coefficient of 0.
		PearsonsCorrelation pc = getCorrelationCoefficientsAsMatrix(dataset);
		if (pc == null) return 0;
		return pc.getCorrelationMatrix().getEntry(0, 1);
	}
	
	/**
	 * Returns true if the CC p value is not more than .05
	 * @param dataset
	 * @return
	 */
	public static boolean isSignificantCorrelationCoefficient(List<Point2D.Double> dataset) {
		PearsonsCorrelation pc = getCorrelationCoefficientsAsMatrix(dataset);
		if (pc == null) return false;
		// Starts at the maximum so a missing or failed p-value calculation always counts as not
		// significant.
		double pValue = Double.MAX_VALUE;
		try {
			if (pc.getCorrelationPValues() != null) {
				pValue = pc.getCorrelationPValues().getEntry(0, 1);
			}
		}
		catch (Exception e) {};
		// A p-value of exactly .05 counts as significant.
		if (pValue <= significanceValue) {
			return true;
		}
		else {
			return false;
		}
		
	}

	public static RegressionResults calculateLinearRegressionLine(List<Point2D.Double> dataset) {
		double [][] datasetAsArray = create2DArray(dataset);
		// guard against empty dataset
		if (datasetAsArray.length <= 1) {
			// Empty and single-point lists return empty results here.
			return new RegressionResults();
		}
		SimpleRegression regression = new SimpleRegression();
		regression.addData(datasetAsArray);
		double slope = regression.getSlope();
		double intersect = regression.getIntercept();
		// Printed to standard output on every call.
		System.out.println("Slope: " + slope + ". Intersect: " + intersect + ".");
		return new RegressionResults(slope, intersect, dataset);
		
	}
	
	/**
	 * Returns the regression line if the correlation is significant, otherwise empty results.
	 * @param dataset
	 * @return
	 */
	public static RegressionResults drawPotentialRegressionLine (List<Point2D.Double> dataset) {
		// Fewer than two points or a p-value above .05 both return empty results.
		if (isSignificantCorrelationCoefficient(dataset)) {
			return calculateLinearRegressionLine(dataset);
		}
		else {
			return new RegressionResults();
		}
	}
	
	/**
	 * Return the correlation coefficients as a matrix
	 * @param dataset
	 * @return
	 */
	private static PearsonsCorrelation getCorrelationCoefficientsAsMatrix(List<Point2D.Double> dataset) {
		double [][] datasetAsArray = create2DArray(dataset);
		// create2DArray leaves rows null for 0 or 1 points, so only arrays with at least two rows
		// reach PearsonsCorrelation.
		if (datasetAsArray != null && datasetAsArray.length > 1) {
			return new PearsonsCorrelation(datasetAsArray);
		}
		return null;
	}

	private static double [][] create2DArray(List<Point2D.Double> dataset) {
		int i = 0;
		// Sized to the list even for 0 or 1 points; those rows are never filled and stay null.
		double [][] dataArray = new double[dataset.size()][];
		if (dataset.size() <= 1) {
			return dataArray;
		}
		for (Point2D.Double pointXY : dataset) {
			dataArray[i] = new double [2];
			dataArray[i][0] = pointXY.getX();
			dataArray[i][1] = pointXY.getY();
			i++;
		}
		return dataArray;
	}
	
		/**
	 * Calculate the percentiles for the dataset and return them in an extended
	 * box and whisker dataset, together with the sample sizes between successive
	 * percentiles and the minimum and maximum values. The dataset is sorted in place.
	 * 	Rank = (dataset length + 1) * (percentile value / 100 )
	 * 
	 * This function will use interpolation if the rank
	 * lies between two values.
	 * @param dataset
	 * @return Bwdataset
	 */
	public static BGSExtendedBoxAndWhiskerDataset calculateDistributionPercentiles(List<Double> dataset) {
		// calculate the percentile list.
		List<Float> percentiles = getNumberOfPercentilesBasedOnSampleSize(dataset.size());
		BGSExtendedBoxAndWhiskerDataset bwDataset = new BGSExtendedBoxAndWhiskerDataset();
		bwDataset.setPercentiles(percentiles);
		int count = 0;
		int cumulativeCountStore = 0;
		// Sorts the caller's list in place; percentiles are read by index, so this must come
		// before the loop below.
		Collections.sort(dataset);
				// iterate through the percentile list, getting a percentile value
		for (Float percentile : percentiles) {
			PercentileResult percentileCalcResult = getPercentileValue(dataset, percentile);
			bwDataset.addPercentileValue(percentileCalcResult.percentileValue);
			// the first entry has no sample value
			if (++count > 1) {
				// Points between this percentile and the previous one: indices 2 then 7 give 5.
				// The first percentile has no predecessor, so there is one fewer sample size than
				// percentile values.
				bwDataset.addSampleSize(percentileCalcResult.cumulativeDataCount - cumulativeCountStore);
			}
			cumulativeCountStore = percentileCalcResult.cumulativeDataCount;
		}
		// set the minimum and maximum value - for the plot / chart dimensions
		if (!dataset.isEmpty()){
			bwDataset.setMinValue(dataset.get(0));
			bwDataset.setMaxValue(dataset.get(dataset.size() -1));
		}
		else {
			bwDataset.setMinValue(0);
			bwDataset.setMaxValue(0);
		}
		return bwDataset;
	}
	
	private static PercentileResult getPercentileValue(List<Double> dataset, float percentile) {
		int datasetCount = dataset.size();
		int dataPosition = 0;
		int lowerBound = 0;
		// Rank converted to a 0-based list index, for example 9 values at the 25th percentile give
		// 10 * 0.25 - 1 = 1.5.
		float position = 	(datasetCount + 1) * (percentile /100 ) - 1;
		double percentileValue;
		/*
		 * If the position is a whole number (to three decimal places) the value at that
		 * position is taken directly; otherwise the value is linearly interpolated
		 * between the two neighbouring values using the decimal part of the position.
		 */
		int modulus = (int) ((position * 1000) % 1000);
		// Fractions below .001 count as whole: position 5.0004 gives 5000.4 % 1000, which is cast
		// to 0.
		if (modulus == 0) {
			dataPosition = (int) position;
			percentileValue = dataset.get(dataPosition);
		}
		else {
			// interpolation is needed
			lowerBound = (int) position;
			float decimalPortion = position - lowerBound;
			// Position 2.5 gives get(2) + (get(3) - get(2)) * 0.5.
			percentileValue =  ((dataset.get(lowerBound + 1) - dataset.get(lowerBound)) * decimalPortion) + dataset.get(lowerBound);
		}
		// The count is the truncated position, so whole and interpolated ranks report the lower
		// index.
		return new PercentileResult(percentileValue, modulus == 0 ? dataPosition:lowerBound);
	}
	
	private static List<Float> getNumberOfPercentilesBasedOnSampleSize(int sampleSize) {
		
		List<Float> percentilesList = new ArrayList<Float>();
		int noOfPercentiles = 0;
		if (sampleSize < BGSExtendedBoxAndWhiskerDataset.percentilesampleNumberBounds[0]) {
			// Samples below the first bound get no percentiles at all.
			return percentilesList;
		}
		if (sampleSize < BGSExtendedBoxAndWhiskerDataset.percentilesampleNumberBounds[BGSExtendedBoxAndWhiskerDataset.percentilesampleNumberBounds.length -1]){
			// The search expects the bounds in ascending order, with sampleSize in [bounds[i-1],
			// bounds[i]) selecting entry i-1.
			for (int i = 1; i < BGSExtendedBoxAndWhiskerDataset.percentilesampleNumberBounds.length; i++){
				if (sampleSize < BGSExtendedBoxAndWhiskerDataset.percentilesampleNumberBounds[i]
						&& sampleSize >= BGSExtendedBoxAndWhiskerDataset.percentilesampleNumberBounds[i - 1]){
					noOfPercentiles = BGSExtendedBoxAndWhiskerDataset.percentileNumberForSampleBounds[i - 1];
					break;
				}
			}
		}
		else {
			noOfPercentiles = BGSExtendedBoxAndWhiskerDataset.percentileNumberForSampleBounds[BGSExtendedBoxAndWhiskerDataset.percentileNumberForSampleBounds.length -1];
		}
		if (noOfPercentiles > 0) {
			// Middle element of percentileBounds: a length of 9 gives medianPoint 5 and index 4.
			int medianPoint = (BGSExtendedBoxAndWhiskerDataset.percentileBounds.length + 1)/2;
			percentilesList.add(BGSExtendedBoxAndWhiskerDataset.percentileBounds[medianPoint -1]);
			// create actual percentiles				
			int limit = noOfPercentiles / 2 ;
			// Adds limit pairs on each side of the middle, so the list holds 1 + 2 * limit
			// entries. limit must not exceed medianPoint - 1 or the index leaves the array.
			for (int j = 1; j <= limit ; j++){
				percentilesList.add(BGSExtendedBoxAndWhiskerDataset.percentileBounds[medianPoint + j -1]);
				percentilesList.add(BGSExtendedBoxAndWhiskerDataset.percentileBounds[medianPoint - j -1]);
			}
			// Entries were added alternately above and below the middle, so they are sorted to
			// ascending order here.
			Collections.sort(percentilesList);
			return percentilesList;
		} // end if
		return percentilesList;
	}

	/**
	 * For a given float value, return the float value to the specified significant digits.
	 * @param floatValue
	 * @param sigDigits
	 * @return
	 */
	public static double getFloatValueToSigDigits(double floatValue, int sigDigits) {
		
		String floatAsString = new Double(floatValue).toString();
		double valueD;
		double valueA;
		char theCharacter = '!';
		int decimalPointPosn = -1;
		int sub = 0;
		boolean eos = false;
		List<Character> charList = new ArrayList<Character>();
		// convert into a character array / list
		for (char theChar : floatAsString.toCharArray()) {
			charList.add(new Character(theChar));
		}
		// initialise an iterator
		Iterator<Character> iteratorA = charList.iterator();
		// guard against invalid data
		try {
			theCharacter =iteratorA.next();
		}
		catch (NoSuchElementException e) {
			eos = true; // i.e. end of string
		}
		// skip the negative sign, if there is one
		if (theCharacter == '-') {
			// The sign is consumed here, so it is never counted by sub.
			try {
				theCharacter =iteratorA.next();
			}
			catch (NoSuchElementException e) {
				eos = true; // i.e. end of string
			}
		}
		// move through leading zeroes before a decimal point is found
		while (!eos && theCharacter == '0'){
			// Leading zeros are dropped so they do not count as integer digits; "0.5" becomes
			// ".5", which Double.valueOf still parses.
			iteratorA.remove();
			try {
				theCharacter =iteratorA.next();
			}
			catch (NoSuchElementException e) {
				eos = true; // i.e. end of string
			}
		} // end move through leading zeroes
		
		// move through the remaining values before a decimal point is found
		while (!eos && theCharacter != '.'){
			try {
				theCharacter =iteratorA.next();
			}
			catch (NoSuchElementException e) {
				eos = true; // i.e. end of string
			}
			sub++;
		} // end move to decimal point
		if (theCharacter == '.') {
			// Number of integer digits, after the sign and leading zeros: 4 for "-5130.0123".
			decimalPointPosn = sub;
		}
		// now move to the end of the string
		while (!eos) {
			try {
				theCharacter =iteratorA.next();
			}
			catch (NoSuchElementException e) {
				eos = true; // i.e. end of string
			}
			sub++;
		}
		// remove the last increment
		sub--;
		// now move from the end of the string to the decimal point
		eos = false;
		// delete this iterator
		iteratorA = null;
		ListIterator<Character> iteratorB = charList.listIterator();
		// step back from the iterator position
		try {
			theCharacter =iteratorB.previous();
		}
		catch (NoSuchElementException e) {
			eos = true; // i.e. end of string
		}
		// move through trailing zeroes (not those of an exponent)
		while (!eos && theCharacter == '0' && floatAsString.indexOf('E') < 0) {
			iteratorB.remove();
			sub--;
			try {
				theCharacter =iteratorB.previous();
			}
			catch (NoSuchElementException e) {
				eos = true; // i.e. end of string
			}
		}
		// if the end of string has been reached, there is no decimal point
		if (!eos && theCharacter == '.') {
			iteratorB.remove();
			decimalPointPosn = sub;
		}
		// now recreate the string
		StringBuffer sb = new StringBuffer();
		for (Character theChar : charList) {
			sb.append(theChar);
		}
		// recreate the double value
		valueD = Double.valueOf(sb.toString()).doubleValue();
		// create the parameter for the rounding
		int ordinate = valueD == 0 ? sigDigits - decimalPointPosn
				: sigDigits - 1 - (int) Math.floor(Math.log10(Math.abs(valueD)));
		// round to the new value
		valueA = Math.round(valueD * Math.pow(10, ordinate)) / Math.pow(10, ordinate);
		// Rounds to sigDigits minus one minus the decimal exponent. For -5130.0123 with 6 digits,
		// ordinate is 2 and round(-513001.23) / 100 gives -5130.01.
		return valueA;
		
	} // getFloatValueToSigDigits

}
