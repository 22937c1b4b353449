/*
 * Describes one sample, identified either by a primary id or by a hole id plus a hole-relative
 * reference, and collects the test readings attached to it. Equality matches on either identifier,
 * so readings found under either key can be gathered onto one Sample. toString prints the
 * identifiers followed by each test.
 */
package uk.ac.draviren.squirrel.api.io.ags;

import java.util.ArrayList;
import java.util.List;

public class Sample implements TestReadings{
		
	String primaryId;

	String holeId;
	
	/**
	 * "0" is the default, and hasIdentifier and the equality checks treat it as no reference.
	 */
	String holeRelativeRefId = "0";
	
	String sampleDescription = null;
		
	/**
	 * NaN marks a depth that has not been set.
	 */
	double localBaseDepth = Double.NaN;
	 
	double localTopDepth = Double.NaN;

	private List<TestReading> labTests = new ArrayList <TestReading> ();

	/**
	 * True when a primary id exists, or when a hole id and a relative reference other than "0"
	 * both exist; a hole id alone does not count.
	 */
	public boolean hasIdentifier () {
		if ((this.primaryId==null)&&((holeId==null)||(holeRelativeRefId==null)||(holeRelativeRefId.equals("0"))) )
			return false;
		return true;
	}
	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	/**
	 * Element 0 is the primary id when one is set, and element 1 is then left null; otherwise the
	 * pair is hole id and relative reference, e.g. {"BH1", "3"}.
	 */
	public String[] getIdentifier() {
		String retStrArr[] = new String[2];
		if (primaryId!=null) {
			retStrArr[0] = primaryId;
		}
		else {
			retStrArr[0] = holeId;
			retStrArr[1] = holeRelativeRefId;
		}
		return retStrArr;
	}
	
	private boolean isEqualOnRelativeId (Sample otherSample){
		boolean isEqual = false;
		
		if (
				(holeId!=null)
				&&(holeRelativeRefId!=null)
				&&(!holeRelativeRefId.equals("0"))
				&&(otherSample.holeId!=null)
				&&(otherSample.holeRelativeRefId!=null)
				&&(!otherSample.holeRelativeRefId.equals("0"))
				&&(this.holeId.equals(otherSample.holeId))
				&&(this.holeRelativeRefId.equals(otherSample.holeRelativeRefId))//Assume unique regardless of (localTopDepth,localBaseDepth)
			)
			isEqual = true;
		
		return isEqual;
	}
	private boolean isEqualOnPrimaryId (Sample otherSample) {
				
		boolean isEqual = false;
		if ((primaryId!=null)
				&&(otherSample.primaryId!=null)
				&&(primaryId.equals(otherSample.primaryId)))
			isEqual = true;
		
		return isEqual;
	}
	
	
	@Override
	public int hashCode() {
		// Every sample hashes to 0, so hash-based collections compare samples with equals alone.
		return 0;
	}

	@Override
	public boolean equals(Object otherObjj) {
		if (this == otherObjj)
			return true;
		if (otherObjj == null)
			return false;
		if (getClass() != otherObjj.getClass())
			return false;
		Sample otherSample = (Sample) otherObjj;
		
		// Either key is enough: a sample with only primary id "S1" equals one with primary id "S1"
		// and any hole fields.
		if ((isEqualOnRelativeId(otherSample))||(isEqualOnPrimaryId(otherSample)))
			return true;
		return false;		
	}

	public String toString() {
		StringBuffer sb = new StringBuffer
				("Id="+(primaryId==null?"":primaryId)
						+"Hole Id="+(holeId==null?"":holeId)
						+" Relative Id="+holeRelativeRefId
						+"\n\n");
				for (TestReading test: labTests){
					sb.append("Test: "+test.toString()+ "\n");
				}
		return sb.toString();
	}
	/**
	 * Same as addTest; both append without checking for duplicates.
	 */
	public void addLabTest(TestReading theTest){
		labTests.add(theTest);
	}
		
	public void addTest(TestReading theTest) {
		labTests.add(theTest);
	}
	public List<TestReading> getTestReadings(){
		return labTests;
	}
	public List<TestReading> getSampleTestResults(){
		return getTestReadings();
	}

	public String getHoleId() {
		return holeId;
	}

	public void setHoleId(String holeId) {
		this.holeId = holeId;
	}

	public String getHoleRelativeRefId() {
		return holeRelativeRefId;
	}

	public void setHoleRelativeRefId(String holeRelativeRefId) {
		this.holeRelativeRefId = holeRelativeRefId;
	}


	public String getSampleDescription() {
		return sampleDescription;
	}

	public void setSampleDescription(String sampleDescription) {
		this.sampleDescription = sampleDescription;
	}


	public List<TestReading> getLabTests() {
		return labTests;
	}

	public void setLabTests(List<TestReading> labTests) {
		this.labTests = labTests;
	}

	public double getLocalBaseDepth() {
		return localBaseDepth;
	}

	public void setLocalBaseDepth(double localBaseDepth) {
		this.localBaseDepth = localBaseDepth;
	}

	public double getLocalTopDepth() {
		return localTopDepth;
	}

	public void setLocalTopDepth(double localTopDepth) {
		this.localTopDepth = localTopDepth;
	}
}
