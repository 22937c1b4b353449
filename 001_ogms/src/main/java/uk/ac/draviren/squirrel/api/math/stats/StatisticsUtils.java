/*
 * Computes simple statistics over lists of doubles and over point sets: minimum, maximum, sample
 * variance and standard deviation, mean, a chi-square statistic against the mean, a least-squares
 * line and Pearson's correlation coefficient. Variance, standard deviation and chi-square all
 * build on getMean. The line fit copies the x and y coordinates into separate lists so that it can
 * reuse getMean as well. Every method is static and none keeps state between calls.
 */
package uk.ac.draviren.squirrel.api.math.stats;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.math.LineEquation;

public class StatisticsUtils {

	/**
	 * The running minimum starts at Double.MAX_VALUE, so an empty list returns that value instead
	 * of failing.
	 */
	public static double getMin(List<Double> values){
		double minVal = Double.MAX_VALUE;
		
		for(double d:values){
			try {
				minVal = Math.min(d, minVal);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return minVal;
	}
	
	public static double getMax(List<Double> values){
		// Negative MAX_VALUE is the most negative finite double, so any real value replaces it; an
		// empty list returns it unchanged.
		double maxVal = -Double.MAX_VALUE;
		for(double d:values){
			try {
				maxVal = Math.max(d, maxVal);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return maxVal;
	}
	
	public static double getVariance(List<Double> values){
		double mean = getMean(values);
		double totalVar = 0;
		for(double d:values){
			try {
				totalVar += (d-mean)*(d-mean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Dividing by n-1 gives the sample variance; for values 2 and 4 the mean is 3, the squared
		// deviations sum to 2, and the variance is 2/1 = 2. A single value gives 0/0, which is
		// NaN.
		double variance = totalVar/(values.size()-1);
		return variance;
	}
	
	public static double getStandardDeviation(List<Double> values){
		return Math.sqrt(getVariance(values));
	}
	
	public static double getMean(List<Double> values) {
		
		double m = Double.NaN;
		double total = 0;
		
		for (double d:values) {
			try {
				total += d;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// An empty list divides 0 by 0 and yields NaN.
		m = total / values.size();
		
		return m;
		
	}
	
	public static double getChiSquare(List<Double> values){
		//Assuming the null hypothesis is that there is a constant uniform rate
		double expected = getMean(values);
		
		double chi2 = 0;
		
		for(double obs:values){
			// Each term is (observed - expected)^2 / expected, with the mean as the expected
			// value; for 2 and 4 the expected value is 3 and chi2 = 1/3 + 1/3 ≈ 0.667.
			chi2 += ((obs-expected)*(obs-expected))/expected;
		}
		
		return chi2;
		
	}
	
	public static LineEquation getLineOfBestFit(List<PointXY> observations){
		LineEquation lineOfBestFit = null;
		
		List<Double> obsX = new ArrayList<Double>();
		List<Double> obsY = new ArrayList<Double>();
		
		for(PointXY obs:observations){
			obsX.add(obs.getX());
			obsY.add(obs.getY());
		}
		
		double xBar = getMean(obsX);
		double yBar = getMean(obsY);
		double numerator = 0;
		double denominator = 0;
		// The sums of (x-xBar)(y-yBar) and (x-xBar)^2 need both means first, which is why the
		// points are traversed twice.
		for(PointXY obs:observations){
			double xComponent = obs.getX() - xBar;
			double yComponent = obs.getY() - yBar;
			
			double numeratorComponent = xComponent * yComponent;
			
			numerator += numeratorComponent;
			
			double denominatorTerm = xComponent * xComponent;
			
			denominator += denominatorTerm;
		}
		
		// For the points (-1,1) and (1,-1), both means are 0, the numerator is -1 + -1 = -2 and
		// the denominator is 1 + 1 = 2, so the gradient is -1 and the intercept is 0. When every x
		// is the same, the denominator is 0.
		double gradient = numerator/denominator;
		// This places the line through the point (xBar, yBar).
		double intercept = yBar - gradient * xBar;
	
		lineOfBestFit = new LineEquation(gradient, intercept);
		
		return lineOfBestFit;
		
		
	}
	
	public static double getPearsonsCoefficient(List<PointXY> observations){
		double coefficient = 0;
		// A null list or one with fewer than two points returns 0 rather than a ratio.
		if(observations == null || observations.size() < 2) return coefficient;
		
		double n = observations.size();
		double sigmaX = 0;
		double sigmaY = 0;
		double sigmaXY = 0;
		double sigmaX2 = 0;
		double sigmaY2 = 0;
		
		for(PointXY obs:observations){
			sigmaX += obs.getX();
			sigmaY += obs.getY();
			sigmaXY += (obs.getX()*obs.getY());
			sigmaX2 += (obs.getX()*obs.getX());
			sigmaY2 += (obs.getY()*obs.getY());
		}
		
		double numerator = (n*sigmaXY) - (sigmaX*sigmaY);
		double denominator = Math.sqrt(((n*sigmaX2) - (sigmaX*sigmaX))*((n*sigmaY2) - (sigmaY*sigmaY)));
		
		// This is r = (nΣxy − ΣxΣy) / sqrt((nΣx² − (Σx)²)(nΣy² − (Σy)²)); for (-1,1) and (1,-1)
		// the numerator is 2·(-2) − 0 = -4 and the denominator is sqrt(4·4) = 4, so r = -1.
		coefficient = numerator/denominator;
		
		return coefficient;
	}
	
	/**
	 * Fits the two points (-1,1) and (1,-1) and prints slope -1.0 and intercept 0.0; the Pearson
	 * result is computed but not printed.
	 */
	public static void main(String[] args){
		Coord c1 = new Coord(-1, 1);
		Coord c2 = new Coord(1, -1);
		
		List<PointXY> observations = new ArrayList<PointXY>();
		observations.add(c1);
		observations.add(c2);
		
		LineEquation line = StatisticsUtils.getLineOfBestFit(observations);
		System.out.println("Line of best fit; slope = " + line.getGradient() + ", intercept = " + line.getIntercept());
		
		StatisticsUtils.getPearsonsCoefficient(observations);
	}
}
