/*
 * Common contract for objects that hold test readings under a primary id.
 */
package uk.ac.draviren.squirrel.api.io.ags;

import java.util.List;

public interface TestReadings {

	abstract public void addTest(TestReading theTest);

	abstract public List<TestReading> getTestReadings();
	
	abstract public void setPrimaryId(String id);
	
	abstract public String getPrimaryId();
		
	public String toString ();
}
