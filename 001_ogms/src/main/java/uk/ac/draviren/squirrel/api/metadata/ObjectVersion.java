package uk.ac.draviren.squirrel.api.metadata;

import java.sql.Timestamp;
import java.util.Date;

import uk.ac.draviren.squirrel.api.metadata.approvals.ApprovalHistory;

/**
 * ObjectVersion declares a specific individual version of an object.
 * Versions are collected in an {@link ObjectVersionHistory}.
 * 
 * A version number below '0' marks a version that is not yet in the database.
 */
public class ObjectVersion implements Identifiable, Comparable<ObjectVersion>
{
	private String user;
	
	private Timestamp ioTimestamp;
	
	private long number = -1L;
	
	private String comment;
	
	private String softwareProduct;
	
	private ApprovalHistory approvalHistory;
	
	private boolean isCurrentObjectVersion = false;
	
	public ObjectVersion(String user, Timestamp date, long number,
			String comment, String softwareProduct, ApprovalHistory approvals)
	{
		super();
		this.user = user;
		ioTimestamp = date;
		this.number = number;
		this.comment = comment;
		this.softwareProduct = softwareProduct;
		this.approvalHistory = approvals;
	}
	
	public ObjectVersion(long versionNo) {
		this.number = versionNo;
	}

	public long getUid()
	{
		return number;
	}

	public void setUid(long uid)
	{
		number = uid;
	}

	public String getUser()
	{
		return user;
	}

	/**
	 * Timestamp extends Date, so this returns the same object typed as Date.
	 */
	public Date getIoTimestamp()
	{
		return ioTimestamp;
	}
	
	public Timestamp getIoTimestampAsTimestamp()
	{
		return ioTimestamp;
	}
	
	public long getIoTimestampAsMillisecs()
	{
		return ioTimestamp.getTime();
	}

	public long getNumber()
	{
		return number;
	}

	public String getComment()
	{
		return comment;
	}
	
	public String getSoftwareProduct() {
		return softwareProduct;
	}

	public void setSoftwareProduct(String softwareProduct) {
		this.softwareProduct = softwareProduct;
	}


	public void setUser(String user)
	{
		this.user = user;
	}

	public void setIoTimestamp(Timestamp ioTimestamp)
	{
		this.ioTimestamp = ioTimestamp;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setNumber(long number)
	{
		this.number = number;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(ObjectVersion otherObjectVersion)
	{

		// Orders by number and then by timestamp, both descending, with a null timestamp treated
		// as the epoch. For example, numbers 5, 3 and 7 sort as 7, 5, 3. A result of 0 makes a
		// TreeSet treat two versions as one.
		int compareA =  new Long(this.number).compareTo(new Long(otherObjectVersion.getNumber()));

		Timestamp a = this.ioTimestamp == null ? new Timestamp(0) : this.ioTimestamp;
		Timestamp b = otherObjectVersion.getIoTimestampAsTimestamp() == null ? new Timestamp(0) : otherObjectVersion.getIoTimestampAsTimestamp();
		if(compareA == 0) {
			compareA = a.compareTo(b);
		}
		// we want to sort descending (newest first)
		return compareA *-1;
	}

	@Override
	public boolean equals(Object otherVersion)
	{
		// A version numbered 0 or below equals only itself. Above 0, the same number and timestamp
		// make two versions equal, with a null timestamp counting as the epoch.
		boolean isEqual = false;
		if(this == otherVersion) 
		{
			isEqual = true;
		} else if(otherVersion instanceof ObjectVersion) {
			/* only versions with a number > 0 are compared by number and timestamp */
			if(this.number == ((ObjectVersion) otherVersion).getNumber() && this.number > 0)
			{
				Timestamp a = ioTimestamp == null ? new Timestamp(0) : ioTimestamp;
				Timestamp b = ((ObjectVersion) otherVersion).getIoTimestampAsTimestamp() == null ? new Timestamp(0) : 
					((ObjectVersion) otherVersion).getIoTimestampAsTimestamp();
				if(a.equals(b)) {
					isEqual = true;
				}
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode()
	{
		// Uses the same two fields that equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ioTimestamp == null) ? 0 : ioTimestamp.hashCode());
		result = prime * result + (int) (number ^ (number >>> 32));
		return result;
	}

	public boolean isCurrentObjectVersion()
	{
		return isCurrentObjectVersion;
	}

	public void setCurrentObjectVersion(boolean isCurrentObjectVersion)
	{
		this.isCurrentObjectVersion = isCurrentObjectVersion;
	}

	@Override
	public String toString()
	{
		return "ObjectVersion ["
		+ (user == null? ", " : "user=" + user + ", ")
		+ (ioTimestamp == null ? ", " : "ioTimestamp="
				+ ioTimestamp.toString() + ", ")
				+ (number <= 0 ? ", " : ", number=" + number + ", ")
				+ (comment == null ? ", " : "comment=" + comment + ", ")
				+ ((isCurrentObjectVersion) ? "isCurrentObjectVersion=TRUE" : "isCurrentObjectVersion=FALSE" )
				+ (approvalHistory == null ? "," : "\nApprovals history:\n" + approvalHistory.toString() + "\n")
				+"]";
	}

	/**
	 * 
	 * @return if is only a comment created because an object version has been <b>UNLOCKED</b> or un-checked out without any change made to it
	 */
	public boolean isUnlockedOnlyVersion()
	{
		// A case-sensitive prefix test on the comment. A null comment gives false.
		if(comment != null && comment.startsWith("UNLOCKED"))
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	public long versionDateDifference(ObjectVersion otherVersion)
	{
		// Positive when this version is later. Both timestamps must be set.
		return this.getIoTimestampAsMillisecs() - otherVersion.getIoTimestampAsMillisecs();
	}

	/**
	 * 
	 * @return
	 * 			{@link ApprovalHistory} approvalHistory holds the status of the approvals history of the objects versioned by this object version
	 * 
	 */
	public ApprovalHistory getApprovalHistory()
	{
		return this.approvalHistory;

	}
	
	/**
	 * This checks if this is an object version that is just a placemark yet to be put
	 * into the database.
	 * @return
	 */
	public boolean isNotYetInDatabase()
	{
		// Number 0 counts as already in the database; only negative numbers do not.
		if(number < 0)
			return true;
		else 
			return false;
	}
	
	/**
	 * This checks if this is an object version that is already in the database
	 * @return
	 */
	public boolean isInDatabase() {
		if(number >= 0) {
			return true;
		} else {
			return false;
		}
	}

}
