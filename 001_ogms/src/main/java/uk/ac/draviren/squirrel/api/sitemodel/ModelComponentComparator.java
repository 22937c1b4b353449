package uk.ac.draviren.squirrel.api.sitemodel;

import java.util.Comparator;

/**
 * This comparator class implements sorting on the handle attribute
 * of a ModelComponent object.
 *
 */
public class ModelComponentComparator implements Comparator<ModelComponent> {

    /**
     * Compares the Handle attribute of two ModelComponent objects, case-sensitively.
     * @param mc1 Compare this ModelComponent...
     * @param mc2 ..to this ModelComponent
     * @return a negative integer, zero or a positive integer as the handle of mc1
     * sorts before, equal to or after the handle of mc2
     */
    public int compare(ModelComponent mc1, ModelComponent mc2) {
        // This comparison is case-sensitive, unlike CSMComponentHandleComparator. "ABC" sorts
        // before "abc", and they are not equal. A null handle throws NullPointerException.
        return mc1.getHandle().compareTo(mc2.getHandle());
    }

}
