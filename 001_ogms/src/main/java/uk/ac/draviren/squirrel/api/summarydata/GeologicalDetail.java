/*
 * Holds summary figures for one rock code: a depth range, a line length and thickness statistics
 * (mean, standard deviation and maximum). Each value is exposed through a plain getter and setter
 * that performs no checks and derives nothing from the other fields.
 */
package uk.ac.draviren.squirrel.api.summarydata;

public class GeologicalDetail {
	
	private String rockCode;
	private double minDepth;
	private double maxDepth;
	private double lineLength;
	private double avgThickness;
	private double thicknessStandardDeviation;
	/**
	 * Starts at -1.0 while every other number starts at 0, so getMaxThickness returns -1.0 until
	 * setMaxThickness is called.
	 */
	private double maxThickness = -1.0;

	public String getRockCode() {
		return rockCode;
	}
	public void setRockCode(String rockCode) {
		this.rockCode = rockCode;
	}
	public double getMinDepth() {
		return minDepth;
	}
	public void setMinDepth(double minDepth) {
		this.minDepth = minDepth;
	}
	public double getMaxDepth() {
		return maxDepth;
	}
	public void setMaxDepth(double maxDepth) {
		this.maxDepth = maxDepth;
	}
	public double getLineLength() {
		return lineLength;
	}
	public void setLineLength(double lineLength) {
		this.lineLength = lineLength;
	}
	public double getAvgThickness() {
		return avgThickness;
	}
	public void setAvgThickness(double avgThickness) {
		this.avgThickness = avgThickness;
	}
	public double getMaxThickness() {
		return maxThickness;
	}
	public void setMaxThickness(double maxThickness) {
		this.maxThickness = maxThickness;
	}
	public double getThicknessStandardDeviation() {
		return thicknessStandardDeviation;
	}
	public void setThicknessStandardDeviation(double thicknessStandardDeviation) {
		this.thicknessStandardDeviation = thicknessStandardDeviation;
	}

	
}
