package uk.ac.draviren.squirrel.api.metadata;

/**
 * ReferenceCitation is a subclass of MetadataEntry because the ReferenceCitation is basically an attribute/value pair
 * or key/value value pair as MetadataEntry designates, with its own reference ID.
 */
public class ReferenceCitation extends MetadataEntry
{
	/**
	 * Separate from the inherited reference. getReferenceID reads only this field, which
	 * setReferenceID sets and setReference does not.
	 */
	private String referenceID;

	public ReferenceCitation(AuditTrail at, String referenceID)
	{
		super(at);
		setReferenceID(referenceID);
	}

	@Override
	public String getReferenceID()
	{
		return referenceID;
	}

	public void setReferenceID(String referenceID)
	{
		this.referenceID = referenceID;
	}

}
