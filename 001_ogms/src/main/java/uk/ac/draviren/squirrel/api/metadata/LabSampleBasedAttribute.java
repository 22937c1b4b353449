/*
 * Adds no behaviour of its own; both constructors pass straight through to
 * ExtendedAuxiliaryAttribute.
 */
package uk.ac.draviren.squirrel.api.metadata;

public class LabSampleBasedAttribute extends ExtendedAuxiliaryAttribute {
	
	public LabSampleBasedAttribute(String name, String value) {
		super(name, value);
	}

	public LabSampleBasedAttribute() {
		super();
	}

}
