/*
 * Orders templates alphabetically by name, ignoring case, so "alpha" sorts before "Beta".
 */
package ogms.utilities;

import java.util.Comparator;

import uk.ac.draviren.squirrel.api.porcupine.Template;

public class TemplateNameComparator implements Comparator<Template>{

	public int compare(Template t1, Template t2)
	{


		String aString=t1.getName();
		String bString=t2.getName();

		return aString.compareToIgnoreCase(bString);

	}



}
