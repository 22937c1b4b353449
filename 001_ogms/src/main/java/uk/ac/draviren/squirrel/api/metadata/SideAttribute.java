package uk.ac.draviren.squirrel.api.metadata;

/**
 * Used for specifying which side of a line.
 *
 */
public enum SideAttribute {

	/**
	 * Reordering these constants changes ordinal() and the enum's compareTo results.
	 */
	LEFT,RIGHT,BOTH,UNDEFINED
	
}
