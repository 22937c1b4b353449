package uk.ac.draviren.squirrel.api.sitemodel;

import java.util.Comparator;

/**
 * This comparator class implements sorting on the
 * handle of a ModelComponent held in a ConnectedBox.
 *
 */
public class CSMConnectedBoxHandleComparator implements Comparator<ConnectedBox> {

    
    /**
     * Compares the Handle attribute of the ModelComponent objects held in two
     * ConnectedBox objects, ignoring case.
     * @param o1 Compare this ConnectedBox...
     * @param o2 ...to this ConnectedBox
     * @return a negative integer, zero or a positive integer as the handle of o1
     * sorts before, equal to or after the handle of o2
     */
    public int compare(ConnectedBox o1, ConnectedBox o2) {
        // Both boxes must hold a component with a non-null handle, or this throws
        // NullPointerException. The ordering matches CSMComponentHandleComparator and ignores
        // case.
        String aString = o1.getModelComponent().getHandle();
        String bString = o2.getModelComponent().getHandle();
        return aString.compareToIgnoreCase(bString);

    }

}
