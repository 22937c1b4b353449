package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;

/**
 * Base type for borehole interpretations; carries no modification info.
 */
public abstract class BoreholeInterpretation extends GeologicalObject
{

	@Override
	public GeoObjectModificationInfo getGeoObjectModifications()
	{
		// Interpretations never report modification info; callers get null, not an empty object.
		return null;
	}

}
