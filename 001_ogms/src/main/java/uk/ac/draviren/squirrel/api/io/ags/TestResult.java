/*
 * One named result whose attributes live in a lazily created attribute set. getResultAttribution,
 * addResultAttribute and the interface getter all create the set on first use, so the getters
 * never return null.
 */
package uk.ac.draviren.squirrel.api.io.ags;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

public class TestResult implements FlexibleAttribution {

	private String testName = null;
	
	private AuxiliaryAttributes resultAttribution = null;
	
	public TestResult() {
		
	}
	public TestResult(String name, AuxiliaryAttributes attribution) {
		this.testName = name;
		this.resultAttribution = attribution;
	}
	public AuxiliaryAttributes getResultAttribution() {
		if (resultAttribution == null) {
			resultAttribution = new AuxiliaryAttributes();
		}
		return resultAttribution;
	}
	
	public void addResultAttribute(AuxiliaryAttribute aa) {
		if (resultAttribution == null) {
			resultAttribution = new AuxiliaryAttributes();
		}
		resultAttribution.setAuxiliaryAttribute(aa);
	}

	/**
	 * Replaces the whole set; passing null is allowed, since the next getter call creates an empty
	 * one.
	 */
	public void setResultAttributes(AuxiliaryAttributes theAttributes) {
		resultAttribution=theAttributes;			
	}

	public String getTestName() {
		return testName;
	}
	public void setTestName(String testName) {
		this.testName = testName;
	}
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		return getResultAttribution();
	}
	public String toString() {
		return "Test Result";
	}
	
	/**
	 * Alias of addResultAttribute, so both names update the same attribute set.
	 */
	public void addAuxiliaryAttribute(AuxiliaryAttribute auxiliaryAttribute) {
		this.addResultAttribute(auxiliaryAttribute);
	}
}
