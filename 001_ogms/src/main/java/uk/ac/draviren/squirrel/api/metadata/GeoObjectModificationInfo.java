package uk.ac.draviren.squirrel.api.metadata;

/**<p>
 *
 *@description class to hold information about whether an object is modified, deleted or undeleted
 */
public abstract class GeoObjectModificationInfo {
	
	private boolean isModified=false;
	private boolean isDeleted=false;
	private boolean isUndeleted=false;
	
	
	public GeoObjectModificationInfo()
	{
		isModified=false;
	}
	

	/**
	 * Flags if the object has been modified (changed from the
	 * state at instantiation or initialisation)
	 * Does not take into account whether it has been assigned a UID
	 */
	
	public boolean isModified()
	{
		return isModified;
	}
	
	public void setModified(boolean isModified)
	{
		this.isModified=isModified;
	}

	/**
	 * Flag indicating the object has been deleted
	 * 
	 * note that a deleted object CAN have a UID id and
	 * and object can be deleted BEFORE it is committed
	 * to external persistence
	 * @return
	 */

	public boolean isDeleted()
	{
		return isDeleted;
	}
	
	/**
	 * 
	 * sets the undeleted flag on the object
	 * 
	 * An object that is flagged as deleted cannot be flagged as undeleted;
	 * in that case the undeleted flag is cleared and an error is reported.
	 * 
	 * Note that an undeleted object is flagged as not modified
	 * 
	 * @param isUndeleted
	 * 		true: object is undeleted
	 * @return true if the object is flagged as deleted
	 */
	
	public boolean setUndeleted(boolean isUndeleted) 
	{
		// A true return means the request was refused and the undeleted flag is now false.
		boolean isError=false;
		if(this.isDeleted)
		{
			this.isUndeleted=false;
			isError=true;
		}
		else
		{
			this.isUndeleted=isUndeleted;
			if(isUndeleted())
				setModified(false);
		}
		return isError;
	}

	/**
	 * Flag indicating the object has been undeleted
	 * @return
	 */

	public boolean isUndeleted()
	{
		return isUndeleted;
	}
	
	/**
	 * 
	 * sets the deleted flag on the object
	 * 
	 * Only commitment to a persistent data source will permanently
	 * delete the object but the user is free to changed their minds
	 * and change the isDeleted flag back to false.
	 * 
	 * @param isDeleted
	 * 		true: object is deleted;
	 * 		false: object is to be undeleted
	 */
	
	public boolean setDeleted(boolean isDeleted) 
	{
		// Returns true when refused because the object is flagged undeleted. In that case the
		// deleted flag is forced to false. Passing false leaves the modified flag unchanged.
		boolean isError=false;
		if(this.isUndeleted)
		{
			this.isDeleted=false;
			isError=true;
		}
		else
		{
			this.isDeleted=isDeleted;
			if(isDeleted())
				setModified(true);
		}
		return isError;
	}
	


	public String toString()
	{
		return "isModified: "+isModified()+", isDeleted: "+isDeleted()+", isUndeleted: "+isUndeleted();
	}

}
