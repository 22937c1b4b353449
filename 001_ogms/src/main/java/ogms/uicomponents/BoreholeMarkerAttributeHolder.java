/*
 * Wraps a single AuxiliaryAttribute in an object whose toString returns a fixed text regardless of
 * the attribute; the attribute is set through create and can later be read or replaced.
 */
package ogms.uicomponents;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class BoreholeMarkerAttributeHolder {

    private AuxiliaryAttribute attribute;

    private BoreholeMarkerAttributeHolder(AuxiliaryAttribute aa) {
        setAttribute(aa);
    }

    public static BoreholeMarkerAttributeHolder create(AuxiliaryAttribute aa) {
        return new BoreholeMarkerAttributeHolder(aa);
    }

    /**
     * @return the value
     */
    public AuxiliaryAttribute getAttribute() {
        return attribute;
    }

    /**
     * @param attribute the value to set
     */
    public void setAttribute(AuxiliaryAttribute attribute) {
        this.attribute = attribute;
    }
    
    @Override
    public String toString() {
    	return "BOOM!";
    }
     
}
