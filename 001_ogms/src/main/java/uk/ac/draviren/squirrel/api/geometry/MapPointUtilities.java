package uk.ac.draviren.squirrel.api.geometry;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * Some helper methods for handling map points
 */
public class MapPointUtilities {

    public static final String CLEAN_UP = "CLEAN_UP";
    public static final String DIP = "dip";
    public static final String AZIMUTH = "azimuth";
    public static final String RADIUS = "radius";
    public static final String GEOLOGY = "geology";

    /**
     * Determine if the MapPoint object supplied to the method has the required
     * attributes to be used as a dip measurement. It checks
     * for existence and correct values of the dip and azimuth fields
     *
     * @param mp
     * @return
     */
    public static boolean isDipMeasurement(MapPoint mp) {
        // mp must not be null, unlike in isModelCleanUpPoint.
        AuxiliaryAttributes attrs = mp.getAuxiliaryAttributes();
        if (attrs.getAttributeValue(DIP).equals("") ||
                attrs.getAttributeValue(AZIMUTH).equals("")) {
            return false;
        }
        double dip = -1.0;
        double azimuth = -1.0;
        try {
            // Decimal values such as 45.5 are accepted.
            dip = Double.parseDouble(attrs.getAttributeValue(DIP));
            azimuth = Double.parseDouble(attrs.getAttributeValue(AZIMUTH));
        } catch (Exception ex) {
            System.out.println("Non numeric or non integer value in dip or azimuth field");
            return false;
        }

        // Dip must be 0 to 90 inclusive. Azimuth must be 0 to 359.9 inclusive, so 359.95 is
        // rejected.
        if (dip < 0.0 || dip > 90.0) {
            System.out.println("invalid dip/azimuth measurement");
            return false;
        }
        if (azimuth < 0.0 || azimuth > 359.9) {
            System.out.println("invalid dip/azimuth measurement");
            return false;
        }
        return true;
    }

    /**
     * Checks a supplied MapPoint object to determine if it is a "Model Cleanup" point.
     * If the CLEAN_UP auxiliary attribute of the supplied MapPoint is TRUE
     * (case-insensitive), then it is a "cleanup point"
     *
     * @param p
     * @return
     */
    public static boolean isModelCleanUpPoint(MapPoint p) {
        if (p == null) {
            return false;
        }
        AuxiliaryAttributes attrs = p.getAuxiliaryAttributes();
        // Matches "true" in any case.
        return attrs.getAttributeValue(CLEAN_UP).equalsIgnoreCase("TRUE");
    }

    /**
     * Sets whether a MapPoint should be handled as a model cleanup point
     *
     * @param p
     * @param b
     */
    public static void setModelCleanUpPoint(MapPoint p, boolean b) {
        if (p != null) {
            AuxiliaryAttributes attrs = p.getAuxiliaryAttributes();
            // Stores "TRUE" or "FALSE", which isModelCleanUpPoint reads back ignoring case.
            attrs.setAuxiliaryAttribute(CLEAN_UP, ("" + b).toUpperCase());
        }
    }
}
