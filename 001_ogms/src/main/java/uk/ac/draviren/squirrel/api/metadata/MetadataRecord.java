/*
 * Holds a metadata ID, an optional comment, an audit trail and a list of MetadataEntry objects
 * that is created on the first add. Both constructors leave the ID and the audit trail set: a null
 * ID is replaced by a generated one, and a null trail by one for the trimmed, upper-cased user
 * name. Entries are matched loosely by name, and setEntryByName either updates the first entry
 * with the same name in place or appends the new one.
 */
package uk.ac.draviren.squirrel.api.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.draviren.squirrel.api.io.Writable;

/**
 * MetadataRecord provides a simple container class for a list of one or more MetadataEntry objects and an associated MetadataID string.
 */
public class MetadataRecord implements MetadataIdentifier, Auditable, Writable
{
	private String mid=null;
	
	private String comment=null;
	
	private List<MetadataEntry> entries=null;
	
	private AuditTrail auditTrail=null;

	public MetadataRecord()
	{
		this(null, null);
	}
	
	public MetadataRecord(String mid, AuditTrail at)
	{
		if(mid == null)
			generateMetadataID();
		else 
			setMetadataID(mid);
		
		if(at == null)
		{
			String user = System.getProperty("user.name");
			if (user == null)
				user = "USER";
			// Falls back to "USER" when the property is absent; for example " dev " becomes "DEV".
			user = user.trim().toUpperCase();
			
			auditTrail=new AuditTrail(user);
		}
		else
		{
			auditTrail=at;
		}
	}
	
	public boolean setEntryByName(MetadataEntry me)
	{
		if(me == null || me.getName() == null)
			return false;
		
		MetadataEntry match = getMetadataEntryByName(me.getName());
		if(match != null)
		{
			// The match keeps its own audit trail and only its fields are copied; false tells the
			// caller that no entry was added.
			match.copyValues(me, false);
			return false;
		}
		else 
		{
			addEntry(me);
			return true;
		}
	}
	
	public MetadataEntry getMetadataEntryByName(String name)
	{
		if(name == null || name.trim().length() == 0) return null;
		if(hasEntries())
		{
			Iterator iterator = getEntries().iterator();
			while (iterator.hasNext())
			{
				MetadataEntry me = (MetadataEntry) iterator.next();
				// Entries with a null name are skipped, both names are trimmed and compared
				// ignoring case, and the first match in list order wins.
				if(me.getName() != null && me.getName().trim().equalsIgnoreCase(name.trim()))
				{
					return me;
				}
			}
		}else {
			return null;
		}
		
		return null;
	}
	
	public void addEntry(MetadataEntry me)
	{
		if(entries == null)
			entries=new ArrayList<MetadataEntry>();
		
		// There is no name check here, so duplicate names can be added; lookups by name then see
		// only the first of them.
		entries.add(me);
	}
	
	public boolean hasEntries()
	{
		if(getEntries() != null && getEntries().size() > 0)
			return true;
		else
			return false;
	}
	
	public List<MetadataEntry> getEntries()
	{
		return entries;
	}


	public String getMetadataID()
	{
		return mid;
	}

	public void setMetadataID(String mid)
	{
		this.mid=mid;	
	}

	public boolean hasMetadataID()
	{
		if(mid != null)
			return true;
		else
			return false;
	}

	public String generateMetadataID()
	{
		setMetadataID(IDGenerator.generateUID("METADATA"));
		return getMetadataID();
	}

	public AuditTrail getAuditTrail()
	{
		return auditTrail;
	}

	public void setAuditTrail(AuditTrail auditTrail)
	{
		this.auditTrail=auditTrail;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment=comment;
	}

	public int getEntryCount()
	{
		if(!hasEntries())
			return 0;
		else 
			return getEntries().size();
		
	}

	public boolean containsEntry(MetadataEntry m)
	{
		// MetadataEntry defines no equals, so contains and remove match by identity.
		if(entries == null) return false;
		else 
			return entries.contains(m);
	}

	public boolean removeEntry(MetadataEntry me)
	{
		if(containsEntry(me))
		{
			getEntries().remove(me);
			return true;
		}
		
		return false;
		
	}

	public void removeAllEntries()
	{
		if(entries != null)
			getEntries().clear();
	}

}
