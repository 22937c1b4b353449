/*
 * Adds a new identity attribute under a caller-chosen token to each tracked object, giving it a
 * freshly generated value and a fixed source label. If the collection is null or empty, or the
 * token is null, nothing happens.
 */
package uk.ac.draviren.squirrel.api.metadata;

import java.util.Collection;

public class UIDUtils {

	public UIDUtils() {
	}

	public static void assignUIDs(Collection<? extends Trackable> theObjects, String theTokenForUID, boolean overwrite) {
		if(theObjects!=null && theObjects.size()>0 && theTokenForUID!=null) {
			for(Trackable t : theObjects) {
				IdentityAttribute ia = new IdentityAttribute(theTokenForUID, IDGenerator.generateBasicUID());
				ia.setSource("Groundhog Desktop Auto-Generated UID");
				boolean proceed = true;
				// With overwrite off, an object that already holds an attribute under this token
				// is skipped, and the attribute built above for it is dropped.
				if(!overwrite) {
					IdentityAttribute existingAttr = t.getGeoObjectIdentifier().getAdditionalIdentityAttribute(theTokenForUID);
					if(existingAttr!=null) {
						proceed = false;
					}
				}
				
				if(proceed)
					t.getGeoObjectIdentifier().addAdditionalIdentityAttribute(ia);
			}
		}
	}

}
