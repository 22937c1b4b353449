/*
 * Holds one borehole interval together with its main LabelText, any note LabelTexts, and visible
 * and flagged flags. Blankness and visible text come from the labels' hidden lines. isBlank is
 * true only when the label and every note have all lines hidden. getVisibleTexts returns the label
 * first, then notes in insertion order, skipping fully hidden ones.
 */
package com.solmerix.core.borehole;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;

public final class IntervalEntry {
	
	private BoreholeInterval interval = null;
	private List notes = null;
	private boolean visible = true;
	private boolean flagged = false;
	private LabelText label= null;
	
	/**
	 * Set when a label with null or blank text is assigned; setLabel never clears it.
	 */
	private boolean labelMissing = false;
	
	public IntervalEntry(BoreholeInterval interval) {
		this.interval = interval;
	}
	
	public final boolean isLabelMissing() {
		return this.labelMissing;
	}
	
	public final void setLabel(LabelText label) {
		// The label is stored even when its text is blank.
		if (label.getText() == null || label.getText().trim().length() <= 0)
			this.labelMissing = true;
		
		this.label = label;
	}
	
	private boolean hasLabel() {
		if (label != null)
			return true;
		return false;
	}
	
	public final void addNote(LabelText label) {
		// The notes list is created lazily, so hasNotes covers both null and empty.
		if (notes == null)
			notes = new ArrayList();
		notes.add(label);
	}
	
	public final boolean hasNotes() {
		if (notes != null && notes.size() > 0)
			return true;
		return false;
	}
	
	public final BoreholeInterval getInterval() {
		return interval;
	}
	
	public final boolean isBlank() {
		
		
		// A missing label counts like a fully hidden one, so an entry with no label and no notes
		// is blank.
		if (hasLabel()) {
			if (!label.isAllHidden())
				return false;
		}
			
		if (!this.hasNotes())
			return true;
		
		
		Iterator it = notes.iterator();
		while (it.hasNext()) {
			LabelText label = (LabelText) it.next();
			if (!label.isAllHidden())
				return false;
		}
		return true;
	}
	
	public final List getVisibleTexts() {
		List rtn = new ArrayList();
		
		if (hasLabel()) {
			if (!label.isAllHidden())
				rtn.add(this.label);
		}
		
		if (hasNotes())	{
			Iterator it = this.notes.iterator();
			while (it.hasNext()) {
				LabelText label = (LabelText) it.next();
				if (!label.isAllHidden()) {
					rtn.add(label);
				}
			}
		}
		return rtn;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	public final void hide(boolean state) {
		this.visible = false;
	}

	/** returns true if the given label has been linked to this interval. */
	public final boolean hasNote(LabelText label) {
		// contains uses identity here, since LabelText does not override equals.
		if (label == null || !hasNotes())
			return false;
		return this.notes.contains(label);
	}

	public final boolean isFlagged() {
		return this.flagged;
	}
	
	public final void markFlagged(boolean b) {
		flagged = b;
	}
}
