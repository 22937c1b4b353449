package uk.ac.draviren.squirrel.api.metadata;

/**
 * An integer category attached to a vertex or coordinate; category 0 is the default.
 */
public class NumericCategory {

	private int value = 0;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setDefault() {
		this.value = 0;
	}

	public boolean isDefault() {
		return value == 0;
	}
}
