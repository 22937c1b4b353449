/*
 * Fault snap object tagged with the fault-fault type, carrying an optional rock code that stays
 * null until set.
 */
package uk.ac.draviren.squirrel.api.geometry;

public class FaultFaultSnapObject extends FaultSnapObject {

	/**
	 * Rock code
	 */
	private String rockCode = null;
	
	public FaultFaultSnapObject() {
		super();
		// Replaces the plain fault type that the superclass constructor has just set.
		this.type = FAULT_FAULT;
	}
	
	
	public FaultFaultSnapObject(String rockCode) {
		super();
		this.type = FAULT_FAULT;
		setRockCode(rockCode);
	}
	
	public void setRockCode(String name) {
		rockCode = name;
	}
	
	public String getRockCode() {
		return rockCode;
	}

	@Override
	public String toString() {
		return "FaultFault_snap";
	}
	
}
