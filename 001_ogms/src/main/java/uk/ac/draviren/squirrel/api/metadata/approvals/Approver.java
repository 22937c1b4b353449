/*
 * Extends the administrator accessors into an approver that can be compared with other approvers.
 * It also reports whether it is extant, whether it has super-administrator status and what its
 * seniority level is. Employee is the implementation here, and it orders approvers by seniority
 * first.
 */
package uk.ac.draviren.squirrel.api.metadata.approvals;

public interface Approver extends GOSAdministrator, Comparable<Approver> {
	
	@Override
	public long getId();
	@Override
	public long getSscId();
	@Override
	public String getName();
	@Override
	public String getTitle();
	@Override
	public String getSiteLocation();
	@Override
	public String getEmailAddress();
	@Override
	public String getNameAndEmail();
	public boolean isExtant();
	public boolean isSuperAdministrator();
	public int getSeniorityLevel();
	@Override
	public String toString();
	@Override
	public boolean equals(Object other);
	@Override
	public int hashCode();
	@Override
	public int compareTo(Approver other);
	
}
