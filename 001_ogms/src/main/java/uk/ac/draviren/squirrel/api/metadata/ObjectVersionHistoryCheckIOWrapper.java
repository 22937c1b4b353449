package uk.ac.draviren.squirrel.api.metadata;

/**
 * Holds a version history together with the user who currently has the object checked out.
 */
public class ObjectVersionHistoryCheckIOWrapper
{
	/**
	 * These fields are package-visible, so classes in this package can reassign them directly. The
	 * constructor stores both values exactly as passed.
	 */
	ObjectVersionHistory versionHistory = null;
	
	String isCheckedOutAndLockedByUser = null;
	
	public ObjectVersionHistoryCheckIOWrapper(ObjectVersionHistory history , String userCheckedOutBy)
	{
		this.versionHistory = history;
		this.isCheckedOutAndLockedByUser = userCheckedOutBy;
	}

	public ObjectVersionHistory getVersionHistory()
	{
		return versionHistory;
	}
	
	/**
	 * Get the user that currently has a checked out lock on this Object Version.
	 * @return the lock-key i.e. the user that currently keeps this ObjectVersion checked out
	 */
	public String getIsCheckedOutAndLockedByUser()
	{
		return isCheckedOutAndLockedByUser;
	}


}
