/*
 * Enumerates the kinds of citation, one constant per reference style.
 */
package uk.ac.draviren.squirrel.api.metadata.references;

public enum CitationTypes 
{
	DEFAULT,
	BOOK,
	JOURNAL,
	MAP,
	MEMOIR,
	MODEL,
	PUBLICATION,
	REPORT
}
