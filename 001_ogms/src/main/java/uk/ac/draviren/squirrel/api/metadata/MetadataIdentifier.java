/*
 * Contract for objects that carry a metadata ID string and can generate one.
 */
package uk.ac.draviren.squirrel.api.metadata;

public interface MetadataIdentifier
{
	public String getMetadataID();

	public void setMetadataID(String mid);

	public boolean hasMetadataID();

	public String generateMetadataID();
}
