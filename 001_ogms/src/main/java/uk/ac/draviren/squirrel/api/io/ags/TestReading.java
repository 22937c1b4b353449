/*
 * A named test reading that holds a list of results, each carrying its own attribute set.
 * getResultAverages turns those attributes into numeric means per key across all results, and
 * removeAMeasurementType strips one attribute from each result.
 */
package uk.ac.draviren.squirrel.api.io.ags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class TestReading {
	String groupTestName;

	List<TestResult> testResults = new ArrayList<TestResult>();
	
	public TestReading(){
		
	}
	public TestReading(String name){
		this.groupTestName = name;
	}

	public String getTestName() {
		return groupTestName;
	}

	public void setTestName(String testName) {
		this.groupTestName = testName;
	}

	@Override
	public String toString() {
		if ((groupTestName==null)||(testResults==null))
			return "Test";
		else return "Test [testName=" + groupTestName + ", testResults=" + testResults.toString() + "]";
	}
	
	public List<TestResult> getTestResults() {
		return testResults;
	}

	public void setTestResults(List<TestResult> testResults) {
		this.testResults = testResults;
	}
	public void addTestResult(TestResult result){
		testResults.add(result);
	}
	/**
	 * Returns null both when there are no results and when there are several.
	 */
	public TestResult getSingleTestResult(){
		if (testResults.size() != 1 )
			return null;
		return testResults.get(0);
	}
	/**
	 * First builds a map from each key to its values over all results, then averages each list;
	 * keys that look like identifiers, references or depths are skipped before any parsing.
	 */
	public Map<String, Double> getResultAverages() {
		
		Map<String, List<Double>> valuesMap  = new HashMap<String, List<Double>>();
		Map<String, Double> averageValuesMap  = new HashMap<String, Double>();
		AuxiliaryAttributes aas = null;
		
		for (TestResult result: testResults) {
			aas = result.getAuxiliaryAttributes();
			for (String theKey:aas.getAuxiliaryAttributes().keySet()) {
				if ( (theKey.endsWith("ID"))||(theKey.endsWith("REF"))||(theKey.contains("TESN")))
					continue;
				if ( (theKey.contains("TOP"))||(theKey.contains("BASE"))||(theKey.contains("DEPTH")))
					continue;
				// Both branches parse the value the same way; the else branch first creates the
				// key's list, so a key seen only with non-numeric values still appears in the
				// output.
				if (valuesMap.containsKey(theKey)) {
					List<Double> valuesList = valuesMap.get(theKey);
					AuxiliaryAttribute theAttribute = aas.getAuxiliaryAttributes().get(theKey);
					Double dAttributeValue = Double.NaN;
					try {
						dAttributeValue = Double.valueOf(theAttribute.getValue());
					}catch (NumberFormatException e) {
						; // non-numeric values are skipped
					}
					// Boxed Double.equals compares bit patterns, so NaN equals NaN here and values
					// that failed to parse are dropped.
					if (!(dAttributeValue.equals(Double.NaN)))
						valuesList.add(dAttributeValue);
				} else {
					List<Double> newValuesList = new ArrayList<Double>();
					valuesMap.put(theKey, newValuesList);
					AuxiliaryAttribute theAttribute = aas.getAuxiliaryAttributes().get(theKey);
					Double dAttributeValue = Double.NaN;
					try {
						dAttributeValue = Double.valueOf(theAttribute.getValue());
					}catch (NumberFormatException e) {
						; // non-numeric values are skipped
					}
					if (!(dAttributeValue.equals(Double.NaN)))
						newValuesList.add(dAttributeValue);
				}

			}
		}
		for (String theKey:valuesMap.keySet()) {
			Double ave = Double.NaN;
			List<Double> values = valuesMap.get(theKey);
			// Example: values 2.0 and 4.0 give 3.0; a key whose list stayed empty maps to NaN.
			if (!values.isEmpty()) {
				double sum = 0;
				for (Double dValue:values) {
					sum+=dValue;
				}
				ave = Double.valueOf(sum/values.size());
			}
			averageValuesMap.put(theKey, ave);
		}
		return averageValuesMap;
	}

	public void removeAMeasurementType(String type) {
		// Looks up the attribute by the given type and removes it, under its own name, from each
		// result's attribute set; results that lack it are left unchanged.
		for (TestResult result : testResults){
			AuxiliaryAttribute aa = result.getResultAttribution().getAuxiliaryAttribute(type);
			if (aa != null)
				result.getResultAttribution().getAuxiliaryAttributes().remove(aa.getName());
		}
		
	}
}
