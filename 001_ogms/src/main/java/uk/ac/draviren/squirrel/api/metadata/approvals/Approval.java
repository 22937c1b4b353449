package uk.ac.draviren.squirrel.api.metadata.approvals;

import java.sql.Timestamp;

/**
 * Approval status represents a combined unit of all information we need to customize approval steps
 * 
 *
 */
public class Approval implements Comparable<Approval> {
	
	private Approver approver;
    private Timestamp statusSetDate;
    private String status;
    private String statement=null; // If the status no longer be conditional then no statement recorded
    private int levelInSet = 0; // Used for assigning seniority levels to approvals in an approval set

    public Approval(Approver approver, Timestamp statusSetDate, String status, String statement, int levelInSet) {
    	this.approver = approver;
    	this.statusSetDate = statusSetDate;
    	this.status = status;
    	this.statement = statement;
    	this.levelInSet=levelInSet;
    }

    /**
     * Leaves every field null and the level at 0. ApprovalHistory returns one of these when it is
     * empty, so isApproved then gives false.
     */
    public Approval() {} // empty constructor

    public Approver getApprover() {
		return approver;
	}

	public void setApprover(Approver approver) {
		this.approver = approver;
	}

	public Timestamp getStatusSetDate() {
		return statusSetDate;
	}

	/**
	 * Returns the status set date as milliseconds since the epoch.
	 */
	public long getStatusSetTimestampAsMillisecs() {
		// Throws NullPointerException when no date has been set.
		return statusSetDate.getTime();
	}

	public void setStatusSetDate(Timestamp statusSetDate) {
		this.statusSetDate = statusSetDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	/**
     * Check if this approval can even be placed in a valid approval chain.
     */
    public boolean isInApprovalChain() {
        // Any non-null status except UNAPPROVED counts, ignoring case. isApproved below instead
        // needs exactly APPROVED, case included.
        if (status==null) return false;
        if(!status.equalsIgnoreCase("UNAPPROVED")) return true;
        return false;
    }

    public boolean isApproved() {
        if (status == null) return false;
        return status.equals("APPROVED");
    }

	public int getLevelInSet() {
		return levelInSet;
	}

	public void setLevelInSet(int levelInSet) {
		this.levelInSet = levelInSet;
	}
	
	/**
	 * Uses approver, date and status only; statement and level are ignored. All three must be
	 * non-null here, and the argument must be an Approval.
	 */
	@Override
	public boolean equals(Object otherApprovalStatus) {
		Approval otherAppStatus = (Approval) otherApprovalStatus;
		if(this.approver.equals(otherAppStatus.getApprover()) 
				&& this.statusSetDate.equals(otherAppStatus.getStatusSetDate()) 
				&& this.status.equals(otherAppStatus.getStatus()))
				return true;
		
		return false;
	}
	
	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal approvals hash alike.
		return approver.hashCode() + statusSetDate.hashCode() + status.hashCode();
	}
	
	/**
	 * Sorts the newest date first, then the higher level, then by approver order. A result of 0
	 * makes a TreeSet reject the new entry as a duplicate. Approvers must be Employees and dates
	 * non-null.
	 */
	@Override
	public int compareTo(Approval otherApprovalStatus) {
		int comp = 0;
		// Descending sort of date
		comp = this.statusSetDate.compareTo(otherApprovalStatus.getStatusSetDate()) * -1;
		if(comp==0) {
			// Descending sort of level in set
			comp = Integer.valueOf(this.levelInSet).compareTo(Integer.valueOf(otherApprovalStatus.getLevelInSet())) * -1;
			if(comp==0) {
				// Otherwise just compare by Approver
				comp = this.approver.compareTo( (Employee) otherApprovalStatus.getApprover());
			}
		} 
		
		return comp;
		
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Status: "+status+"\n");
		sb.append("Step set By: \n");

		if(approver!=null)
			sb.append(approver.toString() + "\n");
		else
			sb.append("No approver\n");

		if(statusSetDate!=null)
			sb.append("Date: "+statusSetDate.toString()+"\n");
		if(statement!=null)
			sb.append("Conditional Statement: "+statement+"\n");

		return sb.toString();
	}
	
}
