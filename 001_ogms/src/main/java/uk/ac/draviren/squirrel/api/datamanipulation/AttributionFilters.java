package uk.ac.draviren.squirrel.api.datamanipulation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;

/**
 * Collects the distinct rock codes across all cross-sections. Null entries and objects that are
 * not CrossSection are skipped, so the result can be an empty set.
 */
public class AttributionFilters {

	/**
	 * Returns the distinct rock codes found on the cross-sections in objects; null if there are no objects
	 * @param objects
	 */
	public static Set<String> getAllLayerCodes(List<GeologicalObject> objects){
		Map<String, String> vals = null;
		if(objects != null && objects.size() > 0){
			vals = new HashMap<String, String>();
			for(GeologicalObject go : objects){
				if(go == null){
					continue;
				}
				if(!(go instanceof CrossSection)){
					continue;
				}
				CrossSection cs = (CrossSection)go;
				// The map acts as a set, so a code found on several cross-sections appears only
				// once.
				for(String s : CrossSectionUtils.getAllRockCodes(cs).keySet()){
					vals.put(s, s);
				}
			}
		}
		return vals == null ? null : vals.keySet();
	}

}//end AttributionFilters
