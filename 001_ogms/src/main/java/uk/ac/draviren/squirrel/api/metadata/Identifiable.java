package uk.ac.draviren.squirrel.api.metadata;

/**<p>
 *@description Ensures objects can be uniquely identified when they need to persist or be mediated
 *
 */
public interface Identifiable {
	
	public long getUid();
	public void setUid(long uid);
}
