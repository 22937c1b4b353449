package uk.ac.draviren.squirrel.api.metadata;

import java.util.Set;
import java.util.TreeSet;

public class ObjectVersionHistory
{

	/**
	 * The TreeSet orders by ObjectVersion.compareTo, so iteration runs newest first. A version
	 * with the same number and timestamp as one already held is not added.
	 */
	private Set<ObjectVersion> versionHistory = new TreeSet<ObjectVersion>();
	
	public void addVersion(ObjectVersion version)
	{
		this.versionHistory.add(version);
		
	}

	public Set<ObjectVersion> getVersionHistory()
	{
		return this.versionHistory;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("version History:\n");
		for(ObjectVersion version : this.versionHistory)
		{
			sb.append("Version:\n" + version.toString() + "\n");
		}
		return sb.toString();
	}

	/**
	 * Returns the first version in the history that is already in the database
	 * (version number &gt;= 0), or null if there is none.
	 * 
	 * @return
	 * 			the first version that has been put into the database
	 */
	public ObjectVersion getLatestUnlockedVersion()
	{
		// Because of the descending order, this picks the highest-numbered version whose number is
		// 0 or more.
		ObjectVersion theVersion =  null;
		for(ObjectVersion objectVersion : this.versionHistory)
		{
			if(objectVersion.isInDatabase())
			{
				theVersion =  objectVersion;
				break;
			}
		}
		return theVersion;
	}

}
