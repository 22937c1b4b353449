/*
 * Tells whether any template in a list has the given name, ignoring case and skipping unnamed
 * templates; a null or empty list gives false.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.util.List;

public class TemplateUtils {
	
	public static boolean nameExists(List<Template> temps, String name) {
		if(temps == null || temps.size() <= 0) {
			return false;
		}
		
		for(Template temp : temps) {
			if(temp.getName() != null && temp.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		
		return false;
	}

}
