/*
 * Orders image files by comparing the strings BoreholeImages.baseName returns for their names, as
 * used when listImages sorts.
 */
package com.solmerix.core.borehole;

import java.io.File;
import java.util.Comparator;

final class ImageNameComparator implements Comparator
{

  @Override
  public final int compare(Object o1, Object o2)
  {
    File f1 = (File)o1;
    File f2 = (File)o2;
    String s1 = BoreholeImages.baseName(f1.getName());
    String s2 = BoreholeImages.baseName(f2.getName());
    return s1.compareTo(s2);
  }
}
