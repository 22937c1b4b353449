package uk.ac.draviren.squirrel.api.io.ags;

import java.util.Set;

/**
 * 
 * Class attempting to deal with errors in returning a set of AGSGroup instances.
 * Basically, setting an errorMessage allows for more detailed information on how
 * a set of AGSGroups did not appear.
 *
 */
public class AGSGroupSetWithError {
	
	/** The set of AGSGroups that may or may not be null - if so an error occured. */
	private Set<AGSGroup> agsGroupSet = null;
	
	/** The string giving some information as to the circumstances surrounding the error. */
	public String errorMessage = null;

	/**
	 * Gets the ags group set.
	 *
	 * @return the ags group set
	 */
	public Set<AGSGroup> getAgsGroupSet() {
		// Null signals that no set could be produced, in which case errorMessage carries the
		// circumstances.
		return agsGroupSet;
	}

	/**
	 * Sets the ags group set.
	 *
	 * @param agsGroupSet the new ags group set
	 */
	public void setAgsGroupSet(Set<AGSGroup> agsGroupSet) {
		this.agsGroupSet = agsGroupSet;
	}
}
