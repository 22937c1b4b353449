/*
 * Holds an object's identity: a numeric uid, an optional version, a name, a trim offset and a
 * lazily built map of extra identity attributes keyed by attribute name. The setters turn invalid
 * input into the marker -1, so a uid below 1, a negative version and a non-positive offset all
 * read back as -1. The is-predicates and equality checks test for that marker. reset clears the
 * uid, version and extras but leaves the name, offset and universal flag as they were.
 */
package uk.ac.draviren.squirrel.api.metadata;

import java.util.HashMap;

public class 	GeoObjectIdentifier {
	
	private long uid=-1;
	/**
	 * Null until a version number is first set; while it is null, getVersionNumber reports -1.
	 */
	private ObjectVersion version;
	private HashMap<String, IdentityAttribute> extraIdentityAttributes=null;
	private String name;
	private double offset=-1;
	private boolean isUniversalIdentifier=false;
	
	public GeoObjectIdentifier() {
	}
	public GeoObjectIdentifier(long aUID, long versionNumber) {
		setUid(aUID);
		setVersionNumber(versionNumber);
	}

	public long getUid() {
		return uid;
	}

	/**
	 * Any value below 1 becomes -1, so 0 and -7 both read back as -1 and count as unidentified in
	 * isIdentifiable and equalsOnId.
	 */
	public void setUid(long uid) {
		if(uid<1)
			this.uid = -1;
		else
			this.uid = uid;
	}
	
	public void setVersionNumber(long versionNumber)
	{
		// The version object is created on first use, so even resetVersionNumber leaves a non-null
		// version that holds -1.
		if(version==null)
			version=new ObjectVersion(versionNumber);
		// Negative numbers are stored as -1, while 0 is kept as 0; isVersioned still treats 0 as
		// unversioned.
		if(versionNumber<0)
			version.setNumber(-1);
		else
			version.setNumber(versionNumber);
	}
	
	public long getVersionNumber()
	{
		if(version==null)
			return -1;
		return version.getNumber();
	}
	
	public boolean isIdentifiable()
	{
		if(uid>0)
			return true;
		return false;
	}
	
	public boolean isVersioned()
	{
		// Needs a positive number, so versions 0 and -1 both count as unversioned.
		if(version!=null && version.getNumber()>0)
			return true;
		return false;
	}
	
	public void reset()
	{
		resetUid();
		resetVersionNumber();
		resetAdditionalIdentifierAttribution();
	}
	
	
	public void resetAdditionalIdentifierAttribution()
	{
		extraIdentityAttributes=null;
	}
	
	public void resetUid()
	{
		setUid(-1);
	}
	
	public void resetVersionNumber()
	{
		setVersionNumber(-1); //yes , version number is changed in local stroage to -1
	}
	
	/**
	 * 
	 *Increments an object's version number by one and returns the new version number
	 *(assuming it has been created).  Behaviour depends on whether the object already
	 *has a version number.  If so, the number is incremented.  If not, the version
	 *number is set to 1.
	 * 
	 * @return long
	 * 		The new version number
	 * 
	 */
	
	public long incrementVersionNumber() {
		// Version 3 becomes 4, while an unversioned object (null version, -1 or 0) goes straight
		// to 1.
		if (isVersioned()) {
			setVersionNumber(getVersionNumber() + 1);
		} else {
			setVersionNumber(1);
		}
		return getVersionNumber();
	}
	
	public boolean isTrimmed()
	{
		// -1 is the unset marker written by setOffset, so any other stored offset is positive.
		if(getOffset()!=-1)
			return true;
		return false;
	}
	
	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		// Zero or negative offsets become -1; for example, 0.0 reads back as -1.0 and isTrimmed
		// turns false.
		if(offset<=0)
			this.offset = -1;
		else
			this.offset = offset;
	}

	public String toMessageString()
	{
		// The name line and the trim line are added only when a name or a positive offset is set.
		StringBuffer sb=new StringBuffer();
		sb.append("Id: "+ uid +". ");
		sb.append("Version number: "+getVersionNumber()+".\n");
		if(name!=null)
		{
			sb.append(name+".\n");
		}
		if(isTrimmed())
		{
			sb.append("Trimmed: ");
			sb.append("offset: "+offset+".\n");
		}
		return sb.toString();
	}

	public String toString()
	{
		StringBuffer sb=new StringBuffer();
		// Unlike toMessageString, this prints every field, including -1 and null markers, and then
		// lists any extra identities.
		sb.append("uid:"+uid+" versionNumber: "+getVersionNumber()+" trimmed:"+isTrimmed()+" offset: "+offset+" name: "+name+"\n\n");
		if(extraIdentityAttributes!=null)
		{
			sb.append("Extra Identities: \n");
			for(IdentityAttribute ia : extraIdentityAttributes.values())
			{
				sb.append(ia.getName()+": "+ia.getValue()+"\n");
			}
		}
		return sb.toString();
	}

	public void setName(String name) 
	{
		this.name=name;
	}

	public String getName()
	{
		return name;
	}
	public ObjectVersion getVersion() {
		return version;
	}
	public void setVersion(ObjectVersion version) {
		// Replaces the version object directly and skips the -1 normalisation in setVersionNumber;
		// passing null makes getVersionNumber return -1.
		this.version = version;
	}
	
	public void addAdditionalIdentityAttribute(IdentityAttribute iAttr)
	{
		// The map is created lazily, and an attribute whose name is already present replaces the
		// earlier entry.
		if(extraIdentityAttributes==null)
			extraIdentityAttributes=new HashMap<String, IdentityAttribute>();
		extraIdentityAttributes.put(iAttr.getName(), iAttr);
	}

	public HashMap<String, IdentityAttribute> getAdditionalIdentityAttributes()
	{
		// Returns the live map, or null when nothing has been added since construction or the last
		// reset.
		return extraIdentityAttributes;
	}

	public IdentityAttribute getAdditionalIdentityAttribute(String attrName)
	{
		if(extraIdentityAttributes==null)
			return null;
		return extraIdentityAttributes.get(attrName);
	}
	
	public void removeAdditionalIdentityAttribute(String attrName)
	{
		if(extraIdentityAttributes==null)
			return;
		extraIdentityAttributes.remove(attrName);
	}
	
	public boolean hasAlternateIdentifiers() {
		if (getAdditionalIdentityAttributes()!=null && getAdditionalIdentityAttributes().size()>0)
			return true;
		return false;
	}
	public boolean equalsOnId(GeoObjectIdentifier otherGoi) 
	{
		boolean isEqual=false;
		// The same reference counts as equal even when both uids are unset.
		if(this==otherGoi)
			isEqual=true;
		else if(otherGoi!=null)
		{
			// Otherwise both uids must match and be positive, so two unidentified objects holding
			// -1 are not equal.
			if(this.uid==otherGoi.getUid() && this.uid>0)
				isEqual=true;
		}
		return isEqual;
	}
	
	public boolean equalsOnIdPlusVersion(GeoObjectIdentifier otherGoi) 
	{
		boolean isEqual=false;
		if(equalsOnId(otherGoi))
		{
			// This object's version must also be non-null; the comparison is left to
			// ObjectVersion.equals with the other version, which may be null.
			if(this.version!=null && this.version.equals(otherGoi.getVersion()))
				isEqual=true;
		}
		return isEqual;
	}
	public boolean isUniversalIdentifier() {
		return isUniversalIdentifier;
	}
	public void setIsUniversalIdentifier(boolean isUniversalIdentifier) {
		this.isUniversalIdentifier = isUniversalIdentifier;
	}
}
