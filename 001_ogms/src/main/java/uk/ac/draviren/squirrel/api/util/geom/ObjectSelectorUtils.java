package uk.ac.draviren.squirrel.api.util.geom;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Util methods for selecting objects
 *
 */
public class ObjectSelectorUtils {
    /**
     * Select boreholes that were sunk later than the specified year
     * @param yearVal the year
     * @param allBoreholes the boreholes to filter
     * @return the boreholes younger than yearVal
     */
    public static List<Borehole> selectBoreholesYoungerThan(int yearVal, List<Borehole> allBoreholes) {
        // Null input gives null, but empty input gives an empty list.
        if (allBoreholes == null) {
            return null;
        }

        List<Borehole> selection = new ArrayList<Borehole>();

        for (Borehole bh: allBoreholes) {
            // Only years strictly greater than yearVal are selected, and the YEAR value must parse
            // as a decimal int.
            if (bh.getAuxiliaryAttributes().getAuxiliaryAttribute("YEAR") != null) {
                try {
                    int yearInt = Integer.parseInt(bh.getAuxiliaryAttributes()
                            .getAuxiliaryAttribute("YEAR").getValue());

                    if (yearInt > yearVal) {
                        selection.add(bh);
                    }
                } catch (NumberFormatException e) {
                    // A borehole with an unparsable year is only logged; it can still be added by
                    // the WATERSTRIKE check below.
                    System.err.println("Number formatting problem for a year value");
                }
            }

            // This check is separate from the year test. A borehole with a WATERSTRIKE attribute
            // is added whatever its year, and one that also passes the year test is added twice.
            if (bh.getAuxiliaryAttributes().getAuxiliaryAttribute("WATERSTRIKE") != null) {
                selection.add(bh);
            }
        }

        return selection;
    }

    /**
     * Select boreholes based on whether specific data are available.
     * @param attrName the name of attribute to use for filtering
     * @param allBoreholes a list of boreholes to filter
     * @return a list of boreholes with specific data
     */
    public static List<Borehole> selectBoreholesByAttributeAvailability(String attrName,
            List<Borehole> allBoreholes) {
        if (attrName == null || allBoreholes == null) {
            return null;
        }

        List<Borehole> selection = new ArrayList<Borehole>();

        for (Borehole bh: allBoreholes) {
            if (bh.getAuxiliaryAttributes().getAuxiliaryAttribute(attrName) != null) {
                selection.add(bh);
            }
        }

        return selection;
    }

    /**
     * Select boreholes within the given shape
     * @param selectionPolygon a polygon to filter the boreholes
     * @param allBoreholes a list of all boreholes
     * @return a list of boreholes that are within the given polygon
     */
    public static List<Borehole> selectBoreholes(MapShape selectionPolygon,
            List<Borehole> allBoreholes) {
        // Null or empty input returns null, and so does a search with no match, because the list
        // is only created on the first hit.
        if (selectionPolygon == null || allBoreholes == null || allBoreholes.size() == 0) {
            return null;
        }

        List<Borehole> selection = null;

        // The polygon is converted once, before the loop, rather than once per borehole.
        Path2D.Double path = PointLineUtils.convertMapShapeToPathPolygon(selectionPolygon);
        for (Borehole bh: allBoreholes) {
            if (PointLineUtils.isPointInPolygon(bh, path)) {
                if (selection == null) {
                    selection = new ArrayList<Borehole>();
                }

                selection.add(bh);
            }
        }

        return selection;
    }

    /**
     * Select boreholes with a base bed that matches one of the selected codes
     * @param selectedCodes the rock codes to use for filtering. Boreholes must
     * bottom in one of these units.
     * @param boreholes boreholes to filter
     * @return a list of boreholes that satisfies criteria
     */
    public static List<Borehole> selectBoreholesByBaseBedCode(List<String> selectedCodes,
            List<Borehole> boreholes) {
        // Null or empty arguments return null, and so does a search that finds no matching
        // borehole.
        if (boreholes == null || selectedCodes == null || boreholes.size() == 0 ||
                selectedCodes.size() == 0) {
            return null;
        }

        List<Borehole> selection = null;

        for (Borehole bh: boreholes) {
            boolean matchFound = false;
            // Null boreholes and boreholes without interval logs are skipped.
            if (bh != null && bh.hasLogs() && bh.getIntervalBasedLogs().size() > 0) {
                for (IntervalBasedBoreholeLog log: bh.getIntervalBasedLogs()) {
                    if (log.hasMarkers()) {
                        for (BoreholeInterval interval: log.getMarkers()) {
                            // Markers without a base surface attribute cannot match and are
                            // skipped.
                            AuxiliaryAttribute attr = interval.getBaseSurfaceAttribute();
                            if (attr == null) {
                                continue;
                            }
                            String baseBed = attr.getValue();
                            for (String s: selectedCodes) {
                                // Matching ignores case. A null baseBed never matches, because
                                // equalsIgnoreCase returns false for null.
                                if (s.equalsIgnoreCase(baseBed)) {
                                    if (selection == null) {
                                        selection = new ArrayList<Borehole>();
                                    }

                                    selection.add(bh);
                                    matchFound = true;
                                    break;
                                }
                            }

                            // These breaks leave every loop at the first match, so each borehole
                            // is added at most once.
                            if (matchFound) {
                                break;
                            }
                        }
                    }

                    if (matchFound) {
                        break;
                    }
                }
            }
        }

        return selection;
    }
}
