/*
 * Declares accessors for a checkout record and for a deleted-in-datastore flag that implementing
 * objects carry.
 */
package uk.ac.draviren.squirrel.api.metadata;

public interface AtomicDatastoreTransaction{

	public CheckoutInfo getCheckoutInfo();
	
	public void setCheckoutInfo(CheckoutInfo checkoutInfo);
	
	public boolean isDeletedInDatastore();
	
	public void setDeletedInDatastore(boolean deletedInDatastore);

}
