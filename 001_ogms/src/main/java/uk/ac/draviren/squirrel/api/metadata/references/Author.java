/*
 * Holds an author's trimmed surname and ordered forenames, and treats two authors as equal when
 * the surname followed by the forenames, joined with no separator, matches ignoring case. hashCode
 * folds case over that same joined string, so authors that compare equal also hash alike, which
 * the HashSet in Authorship relies on.
 */
package uk.ac.draviren.squirrel.api.metadata.references;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an author.
 */
public class Author {
	
	private String surname;
	private List<String> forenames;

	public String getSurname()
	{
		return surname;
	}
	
	public void setSurname(String surname)
	{
		// A null surname is stored as an empty string, so getSurname returns null only before the
		// first set.
		if(surname == null)
			surname = "";
		
		this.surname = surname.trim();
	}
	
	public List<String> getForenames()
	{
		return forenames;
	}
	
	public void addForename(String forename)
	{
		if(forename == null)
			return;
		
		// The forename list is created on the first add, so getForenames returns null until then.
		if(this.forenames == null)
			this.forenames = new ArrayList<String>();		
		
		this.forenames.add(forename.trim());
	}
	
	/**
	 * This tries to establish that two author objects are equal by comparing 
	 * the concatenated series of author names, ignoring case.
	 */
	public boolean equals(Object obj)
	{
		if(!(obj instanceof Author))
		{
			return false;
		}
		
		Author auth = (Author)obj;
		
		// Names are joined with no separator, so surname "Smith" with forename "John" equals
		// surname "SmithJ" with forename "ohn", since both give "SmithJohn".
		String str1 = this.getSurname() == null ? "" : this.getSurname();
		if(this.getForenames() != null)
		{
			for(String forename : this.getForenames())
			{
				str1 += forename;
			}
		}
		
		String str2 = auth.getSurname() == null ? "" : auth.getSurname();
		if(auth.getForenames() != null)
		{
			for(String forename : auth.getForenames())
			{
				str2 += forename;
			}
		}
		
		if(str1.equalsIgnoreCase(str2))
		{
			System.out.println("Concatenated names match");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Hashes the concatenated series of author names, ignoring case, consistently with equals.
	 */
	public int hashCode()
	{
		String str = this.getSurname() == null ? "" : this.getSurname();
		if(this.getForenames() != null)
		{
			for(String forename : this.getForenames())
			{
				str += forename;
			}
		}
		
		int h = 0;
		for(int i = 0; i < str.length(); )
		{
			int cp = str.codePointAt(i);
			// Each code point is upper-cased then lower-cased, the same folding equalsIgnoreCase
			// applies, before being mixed in.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}
}
