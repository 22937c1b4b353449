/*
 * Holds at most one test reading under a primary id and exposes it through the shared
 * test-readings interface; addTest and setTestReading both replace that single slot rather than
 * appending to it.
 */
package uk.ac.draviren.squirrel.api.io.ags;

import java.util.ArrayList;
import java.util.List;

public class InSituMarkerReadingCollection implements TestReadings{

	String primaryId;
	
	private TestReading inSituTestReading = null;
	
	public void addTest(TestReading theTest) {
		inSituTestReading = theTest;
	}

	public void setPrimaryId(String id) {
		this.primaryId = id;
	}

	public String getPrimaryId() {
		return this.primaryId;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer("InSituMarkerReadingCollection [primaryId=" + primaryId + "\n");
		if (inSituTestReading!=null)
				sb.append("Tests: "+ inSituTestReading.toString()+ "\n");
		return sb.toString();
	}
	public boolean hasTest() {
		if (inSituTestReading!=null)
			return true;
		return false;
	}
	@Override
	public List<TestReading> getTestReadings() {
		// Always returns a new one-element list, so the element is null when no reading has been
		// stored; hasTest tells the two cases apart.
		List<TestReading> testReadingList = new ArrayList<TestReading>();
		testReadingList.add(inSituTestReading);
		return testReadingList;
	}
	public TestReading getTestReading() {
		return inSituTestReading;
	}
	public void setTestReading(TestReading theTest) {
		this.inSituTestReading = theTest;
	}
}
