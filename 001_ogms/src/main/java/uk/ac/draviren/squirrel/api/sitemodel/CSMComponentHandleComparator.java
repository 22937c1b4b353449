package uk.ac.draviren.squirrel.api.sitemodel;

import java.util.Comparator;

/**
 * This comparator class implements sorting on the
 * handle of a ModelComponent.
 *
 */
public class CSMComponentHandleComparator implements Comparator<ModelComponent> {

    
    /**
     * Compares the Handle attribute of two ModelComponent objects, ignoring case.
     * @param o1 Compare this ModelComponent...
     * @param o2 ...to this ModelComponent
     * @return a negative integer, zero or a positive integer as the handle of o1
     * sorts before, equal to or after the handle of o2
     */
    public int compare(ModelComponent o1, ModelComponent o2) {
        // Handles that differ only in case compare as 0, so "Well" and "WELL" count as one key in
        // a sorted set. A null handle on either side throws NullPointerException.
        String aString = o1.getHandle();
        String bString = o2.getHandle();
        return aString.compareToIgnoreCase(bString);

    }

}
