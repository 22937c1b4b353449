package uk.ac.draviren.squirrel.api.metadata;

/*
 * Possessing this trait means that the object carries an identifier, modification info
 * and a datastore version history.
 *
 */
public interface Trackable {

	/**
	 * UIDUtils calls this on every object without a null check, so it must not return null.
	 */
	GeoObjectIdentifier getGeoObjectIdentifier();
	GeoObjectModificationInfo getGeoObjectModifications();
	ObjectVersionHistory getDatastoreVersionHistory();

}
