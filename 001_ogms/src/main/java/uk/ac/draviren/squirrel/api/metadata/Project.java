/*
 * A GeologicalObjectCollection of GeologicalObject that adds a numeric uid, a description, a
 * resource folder path and an optional commercial client. Equality and hash code extend the
 * parent's with the uid, so two projects are equal only when the parent considers them equal, they
 * are of the same class and their uids match.
 */
package uk.ac.draviren.squirrel.api.metadata;

import uk.ac.draviren.squirrel.api.geologicalobjectcollections.GeologicalObjectCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.metadata.approvals.ApprovableObject;

/**
 * A Project is a collection of Geological Objects with a uid, name, description,
 * resource folder path and an optional commercial client.
 */
public class Project extends GeologicalObjectCollection<GeologicalObject> implements Identifiable,
		ApprovableObject
{

	public Project(long uid, String name, String description)
	{
		this.setUid(uid);
		this.setName(name);
		this.setDescription(description);
	}
	public Project() {}

	/**
	 * Field initializers run before the constructor body, so this -1 default does not overwrite
	 * the uid set by the three-argument constructor.
	 */
	private long uid = -1L;
	
	private String description;
	
	private String resourceFolderPath;
	
	private CommercialClientDictionaryEntry commercialClient;

	public long getUid()
	{
		return uid;
	}

	public void setUid(long uid)
	{
		// Any uid below 1 is stored as -1, the unset marker; for example setUid(0) gives -1 and
		// setUid(7) gives 7.
		if (uid < 1)
			this.uid = -1L;
		else
			this.uid = uid;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}
	
	public String getNameWithClientInfo() {
		// Adds the client value in brackets when a client is set; for example the name "North"
		// with client value "Client X" gives "North (Client X)".
		return this.getName() +
		 (this.commercialClient == null ? "" : 
		 		" (" + this.commercialClient.getValue() + ")");
	}

	public void setCommercialClient(CommercialClientDictionaryEntry client)
	{
		this.commercialClient = client;
	}
	
	public CommercialClientDictionaryEntry getCommercialClient()
	{
		return this.commercialClient;
	}

	public void setResourceFolderPath(String resourceFolderPath)
	{
		this.resourceFolderPath = resourceFolderPath;
	}

	public String getResourceFolderPath()
	{
		return resourceFolderPath;
	}
	
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (int) (uid ^ (uid >>> 32));
		return result;
	}
	
	

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The classes must match exactly, so an instance of a subclass never equals a Project.
		if (getClass() != obj.getClass())
			return false;
		final Project other = (Project) obj;
		if (uid != other.uid)
			return false;
		return true;
	}

	
	@Override
	public String toString()
	{
		return "Project [uid=" + uid + ", description=" + description + ", name=" + this.getName()
				+ ", resourceFolderPath=" + resourceFolderPath + "]" +
						"Objects:\n\n" + super.toString();
	}


}
