/*
 * Builds string ids from random UUIDs, optionally prefixed with a tag or the upper-cased user
 * name, and numeric ids from the clock or from random numbers.
 */
package uk.ac.draviren.squirrel.api.metadata;

public class IDGenerator 
{
	public static String generateUID(String tag)
	{
		if(tag==null) 
		{
			String user = System.getProperty("user.name");
			if(user==null)
				user="USER";
			else {
				user = user.trim().toUpperCase();
			}
			tag=user;
		}
		return tag+"_"+java.util.UUID.randomUUID().toString();
	}
	
	public static String generateBasicUID()
	{
		return  java.util.UUID.randomUUID().toString();
	}
	
	public static long generateBasicNumericUID()
	{
		// Two calls within the same millisecond return the same value.
		return System.currentTimeMillis();
	}
	
	public static long generatePseudoRandomNumericUID()
	{
		return (long)(Math.random()*100000000);
	}

}
