package ogms.api.util;

import java.util.Comparator;

import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * An object comparator which compares Named objects by their names.
 * Used for sorting objects by name value.
 *
 */
public class NamedObjectComparator implements Comparator<Named>{
    @Override
    public int compare(Named n1, Named n2){
        // Case-sensitive String ordering; a null name on either side throws NullPointerException.
        return n1.getName().compareTo(n2.getName());
    }
}
