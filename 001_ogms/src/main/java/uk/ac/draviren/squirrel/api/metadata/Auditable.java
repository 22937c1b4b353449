package uk.ac.draviren.squirrel.api.metadata;

/**
 * This interface defines domain entities that have attached metadata
 */
public interface Auditable {
	/**
	 * Exposes the creator and creation time attached to this entity.
	 */
	public AuditTrail getAuditTrail();

	public void setAuditTrail(AuditTrail metadata);
}
