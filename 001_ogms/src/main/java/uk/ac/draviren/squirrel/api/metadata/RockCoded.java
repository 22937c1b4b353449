package uk.ac.draviren.squirrel.api.metadata;

/**
 * Any objects implementing this interface have acceptable 'rockcode's attached to them
 */
public interface RockCoded
{
	/**
	 * Only a contract; implementors decide how a null rock code is handled.
	 */
	public void setRockCode(String rockCode);
	public String getRockCode();
}
