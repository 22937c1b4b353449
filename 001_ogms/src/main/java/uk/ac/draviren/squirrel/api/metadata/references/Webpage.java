/*
 * Citation subtype for web pages that adds no fields of its own.
 */
package uk.ac.draviren.squirrel.api.metadata.references;

public class Webpage extends Citation 
{
	
	public Webpage()
	{
		super();
	}
}
