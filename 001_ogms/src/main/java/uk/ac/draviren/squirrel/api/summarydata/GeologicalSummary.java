/*
 * Collects GeologicalDetail entries for a summary in a list that is created on the first add, so
 * getGeologicaldetails returns null until a detail is added or a list is set. A list passed to the
 * setter is kept by reference, and later adds go into that same list.
 */
package uk.ac.draviren.squirrel.api.summarydata;

import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.io.Writable;

/**
 * This is a representation of the set of Geological Details present in a
 * summary.
 */
public class GeologicalSummary implements Writable {

	private List<GeologicalDetail> geologicalDetails;

	public List<GeologicalDetail> getGeologicaldetails() {
		return geologicalDetails;
	}

	public void setGeologicaldetails(List<GeologicalDetail> geologicaldetails) {
		this.geologicalDetails = geologicaldetails;
	}

	public void addGeologicalDetail(GeologicalDetail geologicalDetail) {
		if (geologicalDetails == null) {
			geologicalDetails = new ArrayList<GeologicalDetail>();
		}
		geologicalDetails.add(geologicalDetail);
	}
}
