/*
 * Holds one box-and-whisker summary: the percentile levels, the value found at each, the sample
 * counts between them, and the overall minimum and maximum. Callers fill it through the add and
 * set methods. getFullPercentileValuesIncludingBlank then spreads 1, 3, 5, 7 or 9 values over nine
 * centred slots for display, the same count as percentileBounds. The getters and setters share
 * lists by reference, not copies.
 */
package ogms.statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BGSExtendedBoxAndWhiskerDataset {
	/**
	 * Paired by position with percentileNumberForSampleBounds below, so both arrays must keep
	 * their five entries in step.
	 */
	public static final int[] percentilesampleNumberBounds = 		new int[] 
		{5,10,25,100,500}; 															// this indicates the ranges
	public static final int[] percentileNumberForSampleBounds = 	new int[] 
		{1,3,5,7,9}; 																// this indicates the numbers of percentiles
	/**
	 * These nine levels are symmetric about the median at index 4, and they match the nine slots
	 * filled by getFullPercentileValuesIncludingBlank.
	 */
	public static final float[] percentileBounds = 					new float[]
	         {0.5f, 2.5f, 10f, 25f, 50f, 75f, 90f, 97.5f,99.5f};							// this indicates which percentiles to use
	private List<Float> percentiles = new ArrayList<Float>();
	private List<Double>	percentileValues = new ArrayList<Double>();
	private List<Integer>	interPercentileSampleSizes = new ArrayList<Integer>();
	private double minValue, maxValue;

	

	public List<Double> getPercentileValues() {
		return percentileValues;
	}
	
	public List<Integer> getInterPercentileSampleSizes() {
		return interPercentileSampleSizes;
	}

	public void addPercentileValue(double value) 
	{
		percentileValues.add(value);
	}

	public void addSampleSize(int size) 
	{
		interPercentileSampleSizes.add(size);
	}

	public double getMinValue()
	{
		return minValue;
	}
	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}
	public double getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
	public List<Float> getPercentiles() {
		return percentiles;
	}
	/**
	 * Replaces the list by reference, so later changes made by the caller show in this object and
	 * in isEmpty.
	 */
	public void setPercentiles(List<Float> percentiles) {
		this.percentiles = percentiles;
	}
	
	public String toString()
	{
		return 	"Percentiles: "+percentiles.toString()+"\n"+
				"Percentile Values: "+percentileValues+"\n"+
				"Inter-Percentile Sample Size"+interPercentileSampleSizes+"\n"+
				"Minimum value: "+minValue+"\n"+
				"Maximum value: " +maxValue+"\n";
	}

	public void setPercentileValues(List<Double> percentileValues) {
		this.percentileValues = percentileValues;
	}
	/**
	 * Only the percentile levels decide emptiness, so values or sample sizes added without
	 * setPercentiles leave this true.
	 */
	public boolean isEmpty() {
		return percentiles.isEmpty();
	}
	
	/**
	 * This method returns a 'full set' of percentile values as a list of string
	 * of 9 items, filling up any missing ones with blanks.
	 * @return the list of strings containing the centile values 
	 */
	public List<String> getFullPercentileValuesIncludingBlank()
	{
		int percentileSize = percentileValues.size(); // e.g. 3 -> "" "" "" "val" "val" "val" "" "" ""
		// Arrays.asList gives a fixed-size list, so set works, but adding to or removing from the
		// result of any case except 9 throws UnsupportedOperationException.
		List<String> returnStringList = Arrays.asList("","","","","","","","","");
		// Prints the count to standard output on every call.
		System.out.println("percentilesize "+percentileSize);
		// Odd counts are centred on slot 4, so k values fill slots 4-(k-1)/2 to 4+(k-1)/2; for 7
		// values that is slots 1 to 7. Any other count, including 0, 2 or more than 9, returns
		// nine blanks.
		switch (percentileSize)
		{
		case 1:
				returnStringList.set(4,new Double(percentileValues.get(0)).toString());
				break;
		case 3:
				returnStringList.set(3,new Double(percentileValues.get(0)).toString());
				returnStringList.set(4,new Double(percentileValues.get(1)).toString());
				returnStringList.set(5,new Double(percentileValues.get(2)).toString());
				break;
		case 5:
				returnStringList.set(2,new Double(percentileValues.get(0)).toString());
				returnStringList.set(3,new Double(percentileValues.get(1)).toString());
				returnStringList.set(4,new Double(percentileValues.get(2)).toString());
				returnStringList.set(5,new Double(percentileValues.get(3)).toString());
				returnStringList.set(6,new Double(percentileValues.get(4)).toString());
				break;
		case 7:
				returnStringList.set(1,new Double(percentileValues.get(0)).toString());
				returnStringList.set(2,new Double(percentileValues.get(1)).toString());
				returnStringList.set(3,new Double(percentileValues.get(2)).toString());
				returnStringList.set(4,new Double(percentileValues.get(3)).toString());
				returnStringList.set(5,new Double(percentileValues.get(4)).toString());
				returnStringList.set(6,new Double(percentileValues.get(5)).toString());
				returnStringList.set(7,new Double(percentileValues.get(6)).toString());
				break;
		// A growable ArrayList is built here instead and filled by add, so this one result can be
		// extended.
		case 9:
			// the nine values fill the nine positions in order
			returnStringList = new ArrayList<String>();
			returnStringList.add(0,new Double(percentileValues.get(0)).toString());
			returnStringList.add(1,new Double(percentileValues.get(1)).toString());
			returnStringList.add(2,new Double(percentileValues.get(2)).toString());
			returnStringList.add(3,new Double(percentileValues.get(3)).toString());
			returnStringList.add(4,new Double(percentileValues.get(4)).toString());
			returnStringList.add(5,new Double(percentileValues.get(5)).toString());
			returnStringList.add(6,new Double(percentileValues.get(6)).toString());
			returnStringList.add(7,new Double(percentileValues.get(7)).toString());
			returnStringList.add(8,new Double(percentileValues.get(8)).toString());
			break;
		default: break;
		}	
		return returnStringList;
	}
}
