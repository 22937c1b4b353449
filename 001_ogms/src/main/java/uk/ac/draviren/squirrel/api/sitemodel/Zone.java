package uk.ac.draviren.squirrel.api.sitemodel;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;

/**
 * Zone.
 */
public class Zone implements Named,FlexibleAttribution{

    /**
     * Name of the NAME field
     */
    private static final String NAME_FIELD = "NAME";
    /**
     * Stays null until setName is first called, and getAuxiliaryAttributes returns that null until
     * then.
     */
    private AuxiliaryAttributes attrs;

    
    /**
     * Get the name of the zone
     * @return the value of the NAME attribute or null if not defined
     */

    @Override
    public String getName() {
        String retVal = null;
        if (this.attrs != null) {
            // Zone uses the key NAME, not the CSM_NAME key that Source uses.
            AuxiliaryAttribute attr = this.attrs.getAuxiliaryAttribute(NAME_FIELD);
            if (attr != null) {
                return attr.getValue();
            }
        }
        return retVal;
    }

    /**
     * Set the name of the zone
     * @param name the name to set
     */
    @Override
    public void setName(String name) {
        if (this.attrs == null){
            this.attrs = new AuxiliaryAttributes();
        }
        this.attrs.setAuxiliaryAttribute(NAME_FIELD, name);
    }
    
    @Override
    public AuxiliaryAttributes getAuxiliaryAttributes() {
        return  this.attrs;
    }  
}
