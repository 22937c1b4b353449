package uk.ac.draviren.squirrel.api.metadata;

/**
 * A source of modelling point data that can report its type.
 */
public interface ModellingPointDataSource
{
	/**
	 * Will return a given type depending on the implementing class.
	 * 
	 * @return the type of this source
	 */
	public Class<?> getSourceType();
}
