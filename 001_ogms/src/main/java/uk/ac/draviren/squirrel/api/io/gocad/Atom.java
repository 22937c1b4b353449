/*
 * An ATOM record of a triangulated surface: a vertex index that reuses the position of the vertex
 * given by cloneOfIndex.
 */
package uk.ac.draviren.squirrel.api.io.gocad;

public class Atom extends AtomicElement{


	/**
	 * Stays Integer.MIN_VALUE until the constructor or the setter assigns it.
	 */
	private int cloneOfIndex = Integer.MIN_VALUE;
	
	public Atom(){}
	
	/**
	 * Assigns index directly, so values below 1 are kept rather than turned into -1 as setIndex
	 * would.
	 */
	public Atom(int index, int cloneOfIndex){
		this.index = index;
		this.cloneOfIndex = cloneOfIndex;
	}

	public int getCloneOfIndex() {
		return cloneOfIndex;
	}

	public void setCloneOfIndex(int cloneOfIndex) {
		this.cloneOfIndex = cloneOfIndex;
	}
	
	public String toString(){
		return "ATOM:::" + index + ":::" + cloneOfIndex;
	}
}
