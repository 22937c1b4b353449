/*
 * Base for indexed surface vertices, giving them an index and an ordering by that index.
 */
package uk.ac.draviren.squirrel.api.io.gocad;

abstract class AtomicElement implements Comparable{

	public int index = -1;
	
	public int getIndex() {
		return index;
	}

	/**
	 * Any value below 1 is stored as -1; for example, 0 becomes -1.
	 */
	public void setIndex(int index) {
		if (index < 1)
			this.index = -1;
		else
			this.index = index;
	}
	
	/**
	 * Orders by descending index, so an element with a larger index compares as less. A
	 * non-AtomicElement argument always gives -1.
	 */
	public int compareTo(Object o) {
		int retVal = -1;
		if (o instanceof AtomicElement){
			AtomicElement ae = (AtomicElement)o;
			if (ae.getIndex() < this.getIndex())
				retVal = -1;
			else if (ae.getIndex() == this.getIndex())
				retVal = 0;
			else
				retVal = 1;
		}
		return retVal;
	}

	
}
