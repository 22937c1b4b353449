package uk.ac.draviren.squirrel.api.metadata;

/**
 * Responsible for encapsulating the metadata records of our system to link it to an Entity
 */
public class AuditTrail {

	/**
	 * Both constructors overwrite the -1 default.
	 */
	private long creationTimeStamp = -1;
	private String creator;
	

	/**
	 * Stamps the current time in milliseconds since the epoch.
	 */
	public AuditTrail(String aCreator) {
		super();
		setCreationTimeStamp(System.currentTimeMillis());
		setCreator(aCreator);
	}


	/**
	 * The given timestamp is kept as passed, even when it is negative.
	 */
	public AuditTrail(String aCreator, long aCreationTimestamp) {
		super();
		setCreationTimeStamp(aCreationTimestamp);
		setCreator(aCreator);
	}

	
	/**
	 * The creation time in milliseconds since the epoch
	 * @return long
	 */
	public long getCreationTimeStamp() {
		return creationTimeStamp;
	}
	

	/**
	 * The creation time in milliseconds since the epoch
	 * @param val
	 */
	public void setCreationTimeStamp(long val) {
		creationTimeStamp = val;
	}

	/**
	 * @return String
	 */
	public String getCreator() {
		return creator;
	}
	
	public void setCreator(String creator) {
		this.creator = creator;
	}
	
}
