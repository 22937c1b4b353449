package com.solmerix.core.borehole;

public final class ValueHolder {
	private double value = -1.0;
	
	public ValueHolder(double value) {
		this.value = value;
	}

	/**
	 * Returns the value given at construction until setValue stores a value.
	 */
	public final double getValue() {
		return value;
	}

	public final void setValue(double value) {
		this.value = value;
	}
	
	

}
