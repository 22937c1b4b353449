/*
 * Holds a contaminant's name, description and handle as auxiliary attributes under the keys
 * CSM_NAME, CSM_DESCRIPTION and CSM_HANDLE, so all three live in one attribute collection. The
 * getters return null when the collection or the entry is absent.
 */
package uk.ac.draviren.squirrel.api.sitemodel;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * This class represents a <em>Contaminant</em> in the Squirrel Project's 
 * Conceptual Site Model.
 *
 *
 * @see uk.ac.draviren.squirrel.api.sitemodel.Linkage
 */
public class Contaminant implements ModelComponent, Named, FlexibleAttribution {

    private AuxiliaryAttributes attrs = new AuxiliaryAttributes();

    public String getName() {
        String retVal = null;
        if (attrs != null) {
            AuxiliaryAttribute attr = attrs.getAuxiliaryAttribute("CSM_NAME");
            if (attr != null) {
                return attr.getValue();
            }
        }
        return retVal;
    }

    /**
     * Recreates the attribute collection if it is null before storing the name.
     */
    public void setName(String name) {
        if (attrs == null) {
            attrs = new AuxiliaryAttributes();
        }
        attrs.setAuxiliaryAttribute("CSM_NAME", name);
    }

    public AuxiliaryAttributes getAuxiliaryAttributes() {
        return attrs;
    }

    public String getDescription() {
        String retVal = null;
        if (attrs != null) {
            AuxiliaryAttribute attr = attrs.getAuxiliaryAttribute("CSM_DESCRIPTION");
            if (attr != null) {
                return attr.getValue();
            }
        }
        return retVal;
    }

    public void setDescription(String description) {
        attrs.setAuxiliaryAttribute("CSM_DESCRIPTION", description);
        
    }

    /**
     * The handle comparators sort on this value and Linkage equality compares it. Changing it on a
     * component already held in a sorted set leaves that set out of order.
     */
    public String getHandle() {
        String retVal = null;
        if (attrs != null) {
            AuxiliaryAttribute attr = attrs.getAuxiliaryAttribute("CSM_HANDLE");
            if (attr != null) {
                return attr.getValue();
            }
        }
        return retVal;
    }

    public void setHandle(String handle) {
        if (attrs == null) {
            attrs = new AuxiliaryAttributes();
        }
        attrs.setAuxiliaryAttribute("CSM_HANDLE", handle);
    }

    /**
     * A missing handle or name prints as null; for example, handle C1 with no name gives C1
     * [null].
     */
    public String toString () {
        return getHandle() + " [" + getName() + "]";
    }

}
