/*
 * Holds one physical constant as a plain mutable bean of name, numeric value, units and
 * description, set through accessors with no checks; unset fields keep their Java defaults, null
 * or 0.0.
 */
package uk.ac.draviren.squirrel.api.properties;

/**
 * A named physical constant with its value, units and a description.
 */
public class PhysicalConstant {

	private String name;
	/**
	 * Kept as a double, so a decimal constant may be stored only approximately.
	 */
	private double value;
	private String units;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
