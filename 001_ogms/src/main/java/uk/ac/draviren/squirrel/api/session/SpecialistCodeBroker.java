package uk.ac.draviren.squirrel.api.session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * This central location provides tools for creating, attaching, and removing user-defined tags which fall outside normal attribute cycles.
 * 
 * 
 * 
 */
public class SpecialistCodeBroker {

    /**
     * Static initialisers run in text order, so this list must be declared before the static
     * blocks that call addCode. Moved below them, addCode would find the list null.
     */
    private static List<String> codes = new ArrayList<String>();

    static {

        // Provide initial codes here

        addCode("WATER LEVEL");
    }

    // Predefined codes available for programatic use

    public final static String WATER_LEVEL = "WATER LEVEL";
    static {
    	// This literal must stay equal to SITE_BOUNDARY below, or the constant will name a code
    	// that is not in the approved list.
    	addCode("SITE BOUNDARY");
    }
    public final static String SITE_BOUNDARY = "SITE BOUNDARY";

    public static final String DEFAULT_ATTRIBUTE_NAME = "HOG_SPECIALIST_CODES";

    /**
     * Adds a specialist coding to the approved set
     * 
     * @param s
     */

    public static void addCode(String s) {
        // Duplicates are kept. The list is re-sorted after every add, so getCodes stays in natural
        // String order. Codes are stored as given here, while attachCode upper-cases them.
        codes.add(s);
        Collections.sort(codes);
    }

    /**
     * Provides a list of all specialist codes which are approved at the time of the request.
     * 
     * @return a list of all approved specialist codes.
     */

    public static List<String> getCodes() {
        // This is the live shared list, so anything a caller adds through it bypasses the sort in
        // addCode.
        return codes;
    }

    /**
     * Reads all specialist codes from a single object (regardless of whether they are approved)
     * 
     * @param obj
     * @return a list of specialist codes applied to the object.
     */
    public static List<String> getCodes(FlexibleAttribution obj) {
        List<String> values = new ArrayList<String>();
        if (obj != null) {
            // An empty list comes back, never null, when obj is null or carries no codes.
            AuxiliaryAttribute attr = obj.getAuxiliaryAttributes().getAuxiliaryAttribute(SpecialistCodeBroker.DEFAULT_ATTRIBUTE_NAME);
            if (attr != null) values.addAll(attr.getValueAsList());
        }
        return values;
    }

    /**
     * Adds a code into a flexible attribution object. Note that no check is made as to whether this is an 'approved' means of tagging.
     * 
     * @param obj where to store the code
     * @param code what to store in the attributes list
     */

    public static void attachCode(FlexibleAttribution obj, String code) {
        if (obj == null) return;
        if (code == null) return;
        AuxiliaryAttribute attr = obj.getAuxiliaryAttributes().getAuxiliaryAttribute(SpecialistCodeBroker.DEFAULT_ATTRIBUTE_NAME);
        if (attr != null) {
            // Codes are stored upper-cased, so "water level" and "WATER LEVEL" give the same tag.
            // isTaggedWith upper-cases its argument to match.
            attr.addValueToList(code.toUpperCase());
        } else {
            obj.getAuxiliaryAttributes().setAttributeValue(SpecialistCodeBroker.DEFAULT_ATTRIBUTE_NAME, code.toUpperCase());
        }
    }

    /**
     * Removes all tags from a flexible attribution object.
     * 
     * @param obj the object from which all tags should be removed.
     */

    public static void clearTags(FlexibleAttribution obj) {
        // Unlike the other methods, this one does not check obj for null.
        obj.getAuxiliaryAttributes().removeAuxiliaryAttribute(SpecialistCodeBroker.DEFAULT_ATTRIBUTE_NAME);
    }

    /**
     * Query whether an object has been tagged with a particular code.
     * 
     * @param obj The object to be tested
     * @param codeValue The code to be tested
     * @return True if the code has been applied to the object.
     */

    public static boolean isTaggedWith(FlexibleAttribution obj, String codeValue) {
        if (obj == null) return false;
        if (codeValue == null) return false;
        AuxiliaryAttribute attr = obj.getAuxiliaryAttributes().getAuxiliaryAttribute(SpecialistCodeBroker.DEFAULT_ATTRIBUTE_NAME);
        if (attr != null) {
            // Only the query is upper-cased. A stored value holding lower case, put there by any
            // route other than attachCode, will never match.
            return attr.getValueAsList().contains(codeValue.toUpperCase());
        } else {
            return false;
        }
    }

}
