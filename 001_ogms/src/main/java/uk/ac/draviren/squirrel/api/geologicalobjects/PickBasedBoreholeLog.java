/*
 * Holds a borehole log made of pick markers, which the constructor marks as pick-based, plus a
 * running minimum and maximum that the setters can only widen. Markers arrive through the
 * inherited setMarkers hook.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

public class PickBasedBoreholeLog extends BoreholeLog {
	
	private List<BoreholePick> markers;
	
	public PickBasedBoreholeLog() {
		setLogType(BoreholeLogType.PICK_BASED);
	}
	
	private double minValue = Double.MAX_VALUE;

	private double maxValue = -Double.MAX_VALUE;
	
	public List<BoreholePick> getMarkers() {
		return markers;
	}
	
	public double getMinValue() {
		return minValue;
	}
	
	public double getMaxValue() {
		return maxValue;
	}
	
	/**
	 * Keeps the smallest value seen: passing 5 when the minimum is 3 leaves 3.
	 */
	public void setMinValue(double newValue) {
		System.out.println("Revisit this!");
		if (newValue < minValue) {
			minValue = newValue;
		}
	}
	
	public void setMaxValue(double newValue) {
		System.out.println("Revisit this!");
		if (newValue > maxValue) {
			maxValue = newValue;
		}
	}
	
	protected void setPickMarkers(ArrayList<BoreholePick> markers) {
		this.markers = markers;
	}

	@Override
	protected <E extends BoreholeMarker> void setMarkers(List<E> markerList) {
		// The list must be an ArrayList at runtime or this cast throws ClassCastException; element
		// types are not checked here, and the list is stored by reference.
		setPickMarkers((ArrayList<BoreholePick>) markerList);
	}
	
}
