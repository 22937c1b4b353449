package uk.ac.draviren.squirrel.api.metadata;

/**
 * Holds the default numeric category value.
 */
public class NumericCategoryLookup
{
	/**
	 * A compile-time constant, so callers inline it and need recompiling if it changes.
	 */
	public static final int DEFAULT_VALUE = 1000;
}
