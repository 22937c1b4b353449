/*
 * Turns a geology borehole log into a list of IntervalEntry objects, one for each interval marker.
 * Each entry is labelled with its description plus a bracketed summary of four classification
 * attributes. It also gets notes from an optional details log whose markers start inside that
 * interval. buildIntervals must run before getIntervals returns a list, and each call replaces the
 * previous list. The geology log must be an IntervalBasedBoreholeLog with markers, or the list
 * stays empty; a details log failing the same test adds no notes.
 */
package com.solmerix.core.borehole;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;

/** builds the interval entries */
public final class BoreholeIntervalBuilder {
	/**
	 * Null until buildIntervals runs; afterwards a fresh, possibly empty list of IntervalEntry.
	 */
	private List intervals = null;
	
	
	public final void buildIntervals(BoreholeLog geology, BoreholeLog details, double head) {
		
		// Reset first, so an early return below still leaves an empty list rather than the
		// previous run's entries.
		intervals = new ArrayList();
		
		if (geology == null || !(geology instanceof IntervalBasedBoreholeLog) || !geology.hasMarkers())
			return;
		
		IntervalBasedBoreholeLog ilog = (IntervalBasedBoreholeLog)geology;
		
		IntervalBasedBoreholeLog detailsLog = null;
		// A details log that is missing, of another type or without markers leaves detailsLog
		// null, so entries get labels but no notes.
		if (details != null && (details instanceof IntervalBasedBoreholeLog))  {
			if (details.hasMarkers()) {
				detailsLog = (IntervalBasedBoreholeLog)details;
			}
		}
		
		Iterator it = ilog.getMarkers().iterator();
		while (it.hasNext()) {
			BoreholeInterval in = (BoreholeInterval)it.next();
			IntervalEntry geol = new IntervalEntry(in);
			intervals.add(geol);
			
			String geodesc = in.getAttributeValue("GEOL_DESC");
			
			// Merges GEOL_GEOL, GEOL_GEO2, GEOL_BGS and GEOL_FORM in that order, skipping null,
			// blank or "-" values and joining with ", "; e.g. "Clay", "-", "Till", null gives
			// "Clay, Till".
			String geoGeology = "";
			String temp = in.getAttributeValue("GEOL_GEOL");
			if (temp != null) {
				if (temp.trim().length() > 0 && !temp.equalsIgnoreCase("-"))
					geoGeology = temp.trim();
			}
			
			temp = in.getAttributeValue("GEOL_GEO2");
			if (temp != null) {
				if (temp.trim().length() > 0 && !temp.equalsIgnoreCase("-")) {
					if (geoGeology.length() > 0) {
						geoGeology += ", " + temp;
					} else {
						geoGeology = temp.trim();
					}
				}
			}
			temp = in.getAttributeValue("GEOL_BGS");
			if (temp != null) {
				if (temp.trim().length() > 0 && !temp.equalsIgnoreCase("-")) {
					if (geoGeology.length() > 0) {
						geoGeology += ", " + temp;
					} else {
						geoGeology = temp.trim();
					}
				}
			}
			temp = in.getAttributeValue("GEOL_FORM");
			if (temp != null) {
				if (temp.trim().length() > 0 && !temp.equalsIgnoreCase("-")) {
					if (geoGeology.length() > 0) {
						geoGeology += ", " + temp;
					} else {
						geoGeology = temp.trim();
					}
				}
			}
			
			// The suffix is added only when the merged text is longer than one character, e.g.
			// "Sandy clay" becomes "Sandy clay [Clay, Till]".
			if (geoGeology.length() > 1) {
				geodesc += " [" + geoGeology + "]";
			}
			
			// Wrap width passed to LabelText for the label and for every note of this interval.
			double width = 67.5;
			
			LabelText label = new LabelText(geodesc, width);
			geol.setLabel(label);
			
			if (detailsLog == null)
				continue;
			
			// The whole details log is rescanned for every geology interval.
			Iterator cit = detailsLog.getMarkers().iterator();
			while (cit.hasNext()) {
				BoreholeInterval nt = (BoreholeInterval)cit.next();
				// A detail belongs here when its top lies in [top, base), so a detail starting
				// exactly at the base goes to the next interval.
				if (nt.getTop() < in.getTop() || nt.getTop() >= in.getBase())
					continue;
				
				String details_desc = nt.getAttributeValue("DETL_DESC");
				if (details_desc == null || details_desc.trim().length() <= 0)
					continue;
				
				// A depth suffix is added only when the text doesn't already end in ")" or ")."; a
				// point detail at 3.5 gets " (3.50m)", a range 3.5 to 4.25 gets " (3.50 - 4.25m)".
				if (!details_desc.endsWith(")") && !details_desc.endsWith(").")) {
					if (nt.getTop() == nt.getBase()) {
						details_desc += " (" + String.format("%.2f", new Object[] { nt.getTop() }) + "m)";
					}
					else {
						details_desc += " (" + String.format("%.2f", new Object[] { nt.getTop() }) + " - " + String.format("%.2f", new Object[] { nt.getBase() }) + "m)";
					}
				}
				
				LabelText ld = new LabelText(details_desc, width);
				ld.setWidth(nt.getTop());
				nt.getBase();
				geol.addNote(ld);
			}
		}
	}
	
	/** returns a List of IntervalEntry, each labelled with its GEOL_DESC and the GEOL_GEOL, GEOL_GEO2, GEOL_BGS and GEOL_FORM values. If details were given, the detail notes inside each interval are added to its entry.*/
	public final List getIntervals() {
		return intervals;
	}
	
	/**
	 * False both before buildIntervals runs and when it produced no entries.
	 */
	public final boolean hasIntervals() {
		if (intervals == null || intervals.isEmpty())
			return false;
		return true;
	}

}
