/*
 * Describes one workspace resource by type, name and path, plus optional extra attributes built
 * from a flat string array of alternating names and values. The attributes stay null when no
 * complete pair is given.
 */
package ogms.context;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class WorkspaceResource
{

	private WorkspaceObjectType type;
	private String name;
	private String path;
	private AuxiliaryAttributes extraAttrs;

	public WorkspaceResource(WorkspaceObjectType type, String name, String path, String[] extra)
	{
		this.type = type;
		this.name = name;
		this.path = path;
		if (extra != null)
			convertExtraAttributes(extra);
	}
	
	/**
	 * Reads the array in name-value pairs and drops an odd trailing element; for example
	 * {"a","1","b"} gives only the attribute a=1, and an array of length 0 or 1 gives none.
	 */
	private void convertExtraAttributes(String[] extra)
	{
		if ((extra == null) || (extra.length <= 1)) return;
		for (int i = 0; i < extra.length; i+=2)
		{
			if (i+1 < extra.length)
			{
				AuxiliaryAttribute aa = new AuxiliaryAttribute(extra[i], extra[i+1]);
				if (extraAttrs == null)
					extraAttrs = new AuxiliaryAttributes();
				extraAttrs.setAuxiliaryAttribute(aa);
			}
		}
	}

	/**
	 * May return null when the constructor got no complete name-value pair.
	 */
	public AuxiliaryAttributes getExtraAttributes()
	{
		return extraAttrs;
	}

	public WorkspaceObjectType getType()
	{
		return type;
	}

	public void setType(WorkspaceObjectType type)
	{
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * Returns only the name, which is what appears wherever the resource is shown as text.
	 */
	@Override
	public String toString()
	{
		return (getName());
	}
}
