/*
 * Collects non-null BoreholeReport items. The list counts as empty when the reports' notes add up
 * to zero, so size reports 0 even when items exist.
 */
package com.solmerix.core.borehole;

import java.util.ArrayList;
import java.util.List;

public final class ItemList {
	private List items = null;

	
	public List getItems() {
		return items;
	}
	
	public void addItem(BoreholeReport item) {
		if (item == null)
			return;
		
		if (items == null)
			items = new ArrayList();
		
		items.add(item);
	}
	
	/** returns true if no notes have been set.*/
	public boolean isEmpty() {
		int count = 0;
		if (items != null && items.size() > 0) {
			for (BoreholeReport b : (List<BoreholeReport>) items) {
				count += b.getNoteCount();
			}
		}
		if (count > 0)
			return false;
		
		return true;
	}
	
	public int size() {
		
		if (isEmpty())
			return 0;
		
		return items.size();
	}
}
