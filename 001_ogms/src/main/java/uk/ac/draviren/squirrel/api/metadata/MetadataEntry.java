package uk.ac.draviren.squirrel.api.metadata;

/**
 * MetadataEntry is a container for a piece of metadata which may be accompanied by a reference ID which may be used as a citation
 * in, for example, a report, book, or other kind of document.
 */
public class MetadataEntry implements Auditable
{
	private AuditTrail auditTrail=null;
	
	private String description;
	
	private String name;
	
	private String value;
	
	private String path;
	
	private String referenceID;
	
	public MetadataEntry()
	{
		this(null);
	}

	public MetadataEntry(AuditTrail at)
	{
		// Without a trail, one is made for the current OS user, trimmed and upper-cased, falling
		// back to "USER" when the property is absent.
		if (at == null)
		{
			String user = System.getProperty("user.name");
			if (user == null)
				user = "USER";
			user = user.trim().toUpperCase();

			
			auditTrail = new AuditTrail(user);
		}
		else
		{
			auditTrail = at;
		}
	}

	public void setReference(String referenceID)
	{
		this.referenceID = referenceID;
	}
	
	public String getReferenceID()
	{
		return referenceID;
	}
	
	public boolean hasReferenceID()
	{
		if (getReferenceID() != null)
			return true;
		else
			return false;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = checkString(description);
	}
	
	/**
	 * Applied to name, value, description and path. No spaces are added, so "a<b" becomes "aLESS
	 * THANb". Null passes through unchanged.
	 */
	private String checkString(String s)
	{
		if(s != null) {
			/* Replace angle brackets with words and double quotes with single quotes. */
			s = s.replaceAll("<", "LESS THAN");
			s = s.replaceAll(">", "GREATER THAN");
			s = s.replaceAll("\"", "'");
		}
		return s;
	}

	public AuditTrail getAuditTrail()
	{
		return auditTrail;
	}

	public void setAuditTrail(AuditTrail at)
	{
		auditTrail = at;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = checkString(name);
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = checkString(value);
	}
	
	/**
	 * Copy the attribute values of me to this instance.
	 * 
	 * @param me
	 * @param updateAudit also copy the audit trail of me
	 */
	public void copyValues(MetadataEntry me, boolean updateAudit)
	{
		// Values go through the setters, so text is sanitized again. With updateAudit, both
		// entries then share the same trail object.
		setDescription(me.getDescription());
		setName(me.getName());
		setReference(me.getReferenceID());
		setValue(me.getValue());
		setPath(me.getPath());
		
		if(updateAudit) 
			setAuditTrail(me.getAuditTrail());
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = checkString(path);
	}
	
}
