/*
 * Collects authors in a lazily created HashSet, so authors with matching joined names are kept
 * once.
 */
package uk.ac.draviren.squirrel.api.metadata.references;

import java.util.HashSet;
import java.util.Set;

public class Authorship 
{	
	private Set<Author> authors;
	
	public Set<Author> getAuthors()
	{
		return authors;
	}
	
	public void add(Author author)
	{
		if(authors == null)
		{
			authors = new HashSet<Author>();
		}
		
		authors.add(author);
	}
}
