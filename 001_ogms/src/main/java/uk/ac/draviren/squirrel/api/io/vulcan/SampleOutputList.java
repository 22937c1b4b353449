/*
 * Holds SampleOutputFile entries. The list constructor keeps the given list itself, so addToList
 * also changes the caller's list.
 */
package uk.ac.draviren.squirrel.api.io.vulcan;

import java.util.ArrayList;
import java.util.List;

public class SampleOutputList {
	private List<SampleOutputFile> list;
	public SampleOutputList() {
		list = new ArrayList<SampleOutputFile>();
	}
	public SampleOutputList(List<SampleOutputFile> list) {
		this.list = list;
	}
	public List<SampleOutputFile> getList() {
		return list;
	}
	
	public void addToList(SampleOutputFile sample) {
		list.add(sample);
	}

}
