/*
 * Flags geological objects and their lines as modified, and returns true only for an object's
 * first recorded change; firstLineMod flags the line and then delegates to firstGeogicalObjectMod.
 */
package uk.ac.draviren.squirrel.api.modifier;

import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.LineInSection;

public class ObjectModifier {

	public static boolean firstGeogicalObjectMod(GeologicalObject go) {
		boolean firstMod = false;
		
		// The flag is read before it is set, so a second call on the same object returns false.
		if (!go.getGeoObjectModifications().isModified()) {
			firstMod=true;
		}

		// mark the GeologicalObject as having been modified
		go.getGeoObjectModifications().setModified(true);

		
		return firstMod;
	}
	
	public static boolean firstLineMod(LineInSection line, GeologicalObject go) {
		
		if (!go.getGeoObjectIdentifier().isIdentifiable()) {
			return false;
		}
		
		// mark the LineInSection as having been modified
		line.getGeoObjectModifications().setModified(true);
		
		return firstGeogicalObjectMod(go);
	}
	

}
