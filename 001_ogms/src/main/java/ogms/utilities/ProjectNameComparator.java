package ogms.utilities;

import java.util.Comparator;

import uk.ac.draviren.squirrel.api.metadata.Project;

/**
* A comparator for comparing project names.  It implements the
* java.util.Comparator interface.
* @see java.util.Comparator
*/
public class ProjectNameComparator implements Comparator<Project>{
      /**
       * Compares project names.
       * @param p1 is the first project to be compared.
       * @param p2 is the second project to be compared.
       * @return Returns a negative integer, zero, or a positive integer as the
       *         first argument is less than, equal to, or greater than the second.
       */

public int compare(Project p1, Project p2){
  String aString = p1.getName();
  String bString = p2.getName();
  // Ignores case, so "alpha" and "Alpha" compare as equal. Both names must be non-null, or a
  // NullPointerException is thrown.
  return aString.compareToIgnoreCase(bString);
}
}
