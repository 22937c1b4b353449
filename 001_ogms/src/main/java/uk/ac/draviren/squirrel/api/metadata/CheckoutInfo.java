/*
 * Records which user holds a checkout and the pending version number; a non-blank user ID means
 * checked out, and setNotCheckedOut clears both.
 */
package uk.ac.draviren.squirrel.api.metadata;

public class CheckoutInfo {

	private String userID = null;
	/**
	 * initialise and setPendingVersionNumber store -1 for no pending version; the user-ID-only
	 * constructor leaves Java's default 0.
	 */
	private long pendingVersionNumber;
	
	public CheckoutInfo(String userIdStr) {
		userID = userIdStr;
	}

	public CheckoutInfo(String userIdStr,long pendingVersionNo) {
		userID = userIdStr;
		pendingVersionNumber = pendingVersionNo;
	}

	public CheckoutInfo() {
		initialise();
	}
	
	private void initialise() {
		userID = null;
		pendingVersionNumber = -1;
	}

	public boolean isCheckedOut(){
		// Whitespace-only IDs count as not checked out: "  " trims to length 0, giving false.
		if(this.getUserID() != null && getUserID().trim().length() > 0){
			return true;
		}
		return false;
	}
	
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setNotCheckedOut(){
		initialise();
	}
	
	/**
	 * Any non-positive value, such as 0 or -5, is stored as -1.
	 */
	public void setPendingVersionNumber(long pvn ){
		if(pvn > 0)
			this.pendingVersionNumber = pvn;
		else
			pendingVersionNumber = -1;
	}
	
	public long getPendingVersionNumber(){
		return pendingVersionNumber;
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CheckoutInfo [userID=");
		builder.append(userID);
		builder.append(", pendingVersionNumber=");
		builder.append(pendingVersionNumber);
		builder.append("]");
		return builder.toString();
	}
}
