package uk.ac.draviren.squirrel.api.io.vulcan;

import java.util.List;

/**
 * A preview of one output file of the borehole import wizard: its name, column names and rows.
 */
public class SampleOutputFile {

	private String name;
	private List<String> columns;
	private List<List<String>> data;

	public SampleOutputFile(String name, List<String> columns, List<List<String>> data) {
		this.name = name;
		this.columns = columns;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public List<String> getColumns() {
		return columns;
	}

	public List<List<String>> getData() {
		return data;
	}
}
