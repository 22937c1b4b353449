/*
 * Read-only identity and contact accessors for an administrator, which Approver extends and
 * Employee implements.
 */
package uk.ac.draviren.squirrel.api.metadata.approvals;

public interface GOSAdministrator {

	public long getId();
	public long getSscId();
	public String getName();
	public String getTitle();
	public String getSiteLocation();
	public String getEmailAddress();
	public String getNameAndEmail();
	@Override
	public String toString();
	
}
