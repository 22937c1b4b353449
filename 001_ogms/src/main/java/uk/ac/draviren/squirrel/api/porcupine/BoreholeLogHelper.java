/*
 * Utility functions for drawing and labelling borehole log pages. They convert page sizes from
 * centimetres to pixels at a fixed resolution, and expand #_BOREHOLE., #_FOLDER. and #_TABLE.
 * variables in text against a borehole and its parent dataset. They also test whether markers fall
 * inside a depth window, find the plain or log10 range of a marker attribute while skipping the
 * borehole's no-data value, and interpolate an attribute between two markers. All methods are
 * static and share no state except the pixels-per-inch value, and parseFieldVariables finds
 * variable tokens and hands each one to matchVariable for its value.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.ProjectManager;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

public class BoreholeLogHelper
{
    /**
     * Resolution assumed for every unit conversion in this class; getPixelsPerCM and both page
     * size methods derive from it, so changing it rescales all page dimensions.
     */
    private static double PIXELS_PER_INCH = 72.0;

    /**
     * At 72 pixels per inch this gives about 28.35 pixels per centimetre.
     */
    public static double getPixelsPerCM()
    {
        // 1 inch = 2.54 cm, so pixels per cm = pixels per inch / 2.54
        return PIXELS_PER_INCH / 2.54;
    }
    
    public static double getPixelsPerInch()
    {
        return PIXELS_PER_INCH;
    }

    /**
     * Treats the template's page size as centimetres, so a 21 cm wide portrait page comes out at
     * 21 * 28.35, about 595 pixels. In landscape the page height is used instead, so width and
     * height swap roles. With no page size a large fallback of 10000 is returned.
     */
    public static double getPageWidth(Document d, boolean isPortrait)
    {
        PageSize ps = d.getTemplate().getPageSize();
        if(ps == null)
            return 10000;
        if(isPortrait)
            return ps.getWidth() * getPixelsPerCM();
        else
            return ps.getHeight() * getPixelsPerCM();
    }
    
    /**
     * Mirror of getPageWidth: portrait uses the page height and landscape the width, with the same
     * 10000 fallback when the template has no page size.
     */
    public static double getPageHeight(Document d, boolean isPortrait)
    {
        PageSize ps = d.getTemplate().getPageSize();
        if(ps == null)
            return 10000;
        if(isPortrait)
            return ps.getHeight() * getPixelsPerCM();
        else
            return ps.getWidth() * getPixelsPerCM();
    }

    /**
     * Shows a modal input dialog with no parent window; the result is null when the user cancels,
     * so callers must tell a cancel apart from an empty entry.
     */
    public static String editField(String titleString)
    {
        String val = JOptionPane.showInputDialog(null, "Edit Field", titleString, JOptionPane.QUESTION_MESSAGE);

        return val;
    }

    /**
     * Replaces each variable in the text with its value from matchVariable; a null or empty input
     * gives an empty string. Variables are found by splitting on whitespace, so a variable must be
     * set off by spaces, and any punctuation attached to it becomes part of its name. For example
     * 'Depth of #_BOREHOLE.NAME' becomes 'Depth of ' followed by the borehole's name.
     */
    public static String parseFieldVariables(String value, Borehole borehole, BoreholeDataset parentFolder)
    {
        if(value == null || value.length() == 0) return "";
        // Maps each distinct variable token to its value, so a variable that appears several times
        // is resolved once and String.replace then swaps every occurrence.
        HashMap<String, String> lookup = new HashMap<String, String>();
        String[] tokens = value.split("\\s+");
        for(int i = 0; i < tokens.length; i++)
        {
            String token = tokens[i];
            if(token.startsWith("#_BOREHOLE.") || token.startsWith("#_FOLDER.") || token.startsWith("#_TABLE."))
            {
                lookup.put(token, matchVariable(token, borehole, parentFolder));
            }
        }
        String retVal = value;
        for(String key : lookup.keySet())
        {
            String val = lookup.get(key);
            // A null value removes the variable from the output rather than leaving the raw token
            // in place.
            if(val != null)
            {
                retVal = retVal.replace(key, val);
            }
            else
            {
                retVal = retVal.replace(key, "");
            }
        }
        return retVal;
    }

    /**
     * Resolves one variable to text. It returns '?' when the borehole or name is null or the name
     * lacks a known prefix, and an empty string when a known prefix finds no value. BOREHOLE
     * fields ID/LOCATION_ID, NAME, X/EASTING, Y/NORTHING and Z/COLLAR_HEIGHT map to borehole
     * properties, and any other field is looked up as a borehole attribute. FOLDER fields come
     * from the folder's attributes, then its external project's, and TABLE fields query a table in
     * the folder.
     */
    public static String matchVariable(String variableName, Borehole borehole, BoreholeDataset parentFolder)
    {
        if(borehole == null)
            return "?";
        if(variableName == null)
            return "?";
        // Check we have a valid variable name
        if(variableName.startsWith("#_TABLE.") ||
                variableName.startsWith("#_BOREHOLE.") ||
                variableName.startsWith("#_FOLDER."))
        {
            // Drops the leading '#_' and uppercases the rest, so matching ignores case and every
            // attribute, table and field name reaches the lookups in upper case; tildes stand for
            // spaces, so '#_TABLE.my~table.depth' becomes 'TABLE.MY TABLE.DEPTH'.
            String var = variableName.substring(2, variableName.length()).toUpperCase();
            var = var.replaceAll("~", " ");
            if(var.startsWith("BOREHOLE."))
            {
                // Skips the nine characters of 'BOREHOLE.', leaving only the field name.
                String field = var.substring(9, var.length());
                if(field.equalsIgnoreCase("ID") || field.equalsIgnoreCase("LOCATION_ID"))
                {
                    return "" + borehole.getLocationID();
                }
                else if(field.equalsIgnoreCase("NAME"))
                {
                    return "" + borehole.getName();
                }
                else if(field.equalsIgnoreCase("X") || field.equalsIgnoreCase("EASTING"))
                {
                    return "" + borehole.getX();
                }
                else if(field.equalsIgnoreCase("Y") || field.equalsIgnoreCase("NORTHING"))
                {
                    return "" + borehole.getY();
                }
                else if(field.equalsIgnoreCase("Z") || field.equalsIgnoreCase("COLLAR_HEIGHT"))
                {
                    return "" + borehole.getZ();
                }
                else
                {
                    return borehole.getAttributeValueByName(field, false);
                }
            }
            if(var.startsWith("FOLDER."))
            {
                // Skips 'FOLDER.'; when neither the folder nor its project has the field, control
                // falls past the TABLE check to the empty-string return.
                String field = var.substring(7, var.length());
                AuxiliaryAttributes folderAttrs = parentFolder.getAuxiliaryAttributes();
                if(folderAttrs != null)
                {
                    String val = folderAttrs.getAttributeValue(field);
                    // An empty value counts as missing, so the external project is tried next.
                    if(val.length() > 0)
                        return val;
                }
                // Try the parent external project...
                ExternalProject externalProject = ProjectManager.getExternalProjectByContents(parentFolder);
                if(externalProject != null)
                {
                    AuxiliaryAttributes pattrs = externalProject.getMainDataAsAuxiliaryAttributes();
                    if(pattrs != null)
                    {
                        String val = pattrs.getAttributeValue(field);
                        if(val.length() > 0)
                            return val;
                    }
                }
            }
            
            if(var.startsWith("TABLE."))
            {
                // The remainder must be exactly TABLE.FIELD; names with more or fewer dots give an
                // empty result.
                String tableMapping = var.substring(6, var.length());
                if(tableMapping.contains("."))
                {
                    String[] splitVals = tableMapping.split(Pattern.quote("."));
                    if(splitVals.length == 2)
                    {
                        String table = splitVals[0];
                        String field = splitVals[1];
                        // Query the table...
                        Table queryTable = parentFolder.getTableManager().getTable(table);
                        if(queryTable != null)
                        {
                            // Check if we have a location id field
                            AuxiliaryAttributes filters = new AuxiliaryAttributes();
                            // When the table has a location column, only rows for this borehole's
                            // location ID are matched; otherwise rows from the whole table
                            // qualify.
                            if(queryTable.hasLocationField())
                            {
                                AuxiliaryAttribute idFilter = new AuxiliaryAttribute(queryTable.getColumnByAlias("LOCATION ID").getName(), borehole.getLocationID());
                                filters.setAuxiliaryAttribute(idFilter);
                            }
                            List<String> desiredFields = new ArrayList<String>();
                            desiredFields.add(field);
                            List<Row> results = TableQueryUtilities.getRowsByFilter(queryTable, filters, desiredFields);
                            if(results != null && results.size() > 0)
                            {
                                // Only the first returned row is used, however many rows match.
                                Row r = results.get(0);
                                String fieldVal = r.getValue(field);
                                if(fieldVal != null)
                                    return fieldVal;
                            }
                        }
                    }
                }
            }
            return "";
        }
        return "?";
    }

    /**
     * Decides whether a marker belongs in the depth window from topVal to baseVal; the tests
     * assume topVal is not greater than baseVal. An interval qualifies if its top lies in the
     * window, its base lies in the window, or it spans the whole window. A pick qualifies when its
     * depth is inside the window, both ends included, and any other marker type returns false.
     */
    public static boolean inRange(double topVal, double baseVal, BoreholeMarker bm)
    {
        if(bm instanceof BoreholeInterval)
        {
            BoreholeInterval interval = (BoreholeInterval)bm;
            // With a window of 10 to 20, an interval from 5 to 25 passes only the spanning test.
            // An interval from 20 to 30 fails all three tests because a top equal to baseVal is
            // excluded, and likewise a base equal to topVal.
            if(interval.getTop() >= topVal && interval.getTop() < baseVal) return true;
            if(interval.getBase() > topVal && interval.getBase() <= baseVal) return true;
            if(interval.getTop() <= topVal && interval.getBase() >= baseVal) return true;
            return false;
        }
        else if(bm instanceof BoreholePick)
        {
            BoreholePick pick = (BoreholePick)bm;
            if(pick.getDepth() >= topVal && pick.getDepth() <= baseVal)
            {
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Returns {min, max} of the attribute over every marker, deleted ones included, skipping
     * values equal to the borehole's no-data value. When no marker is counted the array stays
     * {Double.MAX_VALUE, -Double.MAX_VALUE}, so a min greater than the max signals an empty range.
     */
    public static double[] getMaxMinX(List<BoreholeMarker> allMarkers, String attribute, Document d)
    {        
        double[] minMax = new double[2];
        minMax[0] = Double.MAX_VALUE; // The largest possible min value
        minMax[1] = -Double.MAX_VALUE;    // The smallest possible max value
        if(allMarkers == null || allMarkers.isEmpty()) return minMax;
        // Look through each marker's measurement for the attribute
        for(BoreholeMarker pick : allMarkers)
        {
            // Markers without the attribute, or whose value cannot be read as a number, add this
            // default 0 to the range.
            double pickMeasurement = 0;
            AuxiliaryAttribute aa = pick.getAttribute(attribute);
            if(aa != null)
            {
                try
                {
                    pickMeasurement = aa.getValueAsFloat();
                    // check if null value
                    String noDataStr = BoreholeUtilities.getNullValue(d.getBorehole());
                    // An empty no-data string turns the check off; otherwise a matching value is
                    // skipped with continue and leaves min and max unchanged.
                    if(noDataStr.length() > 0)
                    {
                        double noDataNum = Double.parseDouble(noDataStr);
                        if(noDataNum == pickMeasurement)
                            continue;
                    }
                }
                catch(Exception e)
                {
                    System.err.println("Measurement value "+aa.getValue()+" is not numeric");
                }
            }
            if(pickMeasurement != -Double.MAX_VALUE)
            {                
                minMax[0] = Math.min(minMax[0], pickMeasurement);
                minMax[1] = Math.max(minMax[1], pickMeasurement);
            }
        }
        return minMax;
    }
    
    /**
     * Works like getMaxMinX but over log10 values, and skips markers flagged as deleted. Positive
     * values add their base-10 logarithm. A zero, including the default for a missing or
     * unreadable attribute, adds 0, while negative values and Double.MIN_VALUE are ignored. Values
     * of 10 and 1000 give {1, 3}, and adding a zero value lowers the min to 0.
     */
    public static double[] getLogMaxMinX(List<BoreholeMarker> allMarkers, String attribute, Document d)
    {        
        double[] minMax = new double[2];
        minMax[0] = Double.MAX_VALUE; // The largest possible min value
        // The max starts at the most negative double so that any log value beats it.
        minMax[1] = -Double.MAX_VALUE;    // Initial max value
        if(allMarkers == null || allMarkers.isEmpty()) return minMax;
        // Look through each non-deleted marker's measurement for the attribute
        for(BoreholeMarker pick : allMarkers)
        {
            if(!pick.getGeoObjectModifications().isDeleted())
            {
                double pickMeasurement = 0;
                AuxiliaryAttribute aa = pick.getAttribute(attribute);
                if(aa != null)
                {
                    try
                    {
                        pickMeasurement = aa.getValueAsFloat();
                        // check if null value
                        String noDataStr = BoreholeUtilities.getNullValue(d.getBorehole());
                        if(noDataStr.length() > 0)
                        {
                            double noDataNum = Double.parseDouble(noDataStr);
                            if(noDataNum == pickMeasurement)
                                continue;
                        }
                    }
                    catch(Exception ex)
                    {
                        System.err.println("Measurement value "+aa.getValue()+" is not numeric");
                    }
                }
                // zeros are treated as 0 in log space
                if(pickMeasurement == 0)
                {
                    minMax[0] = Math.min(minMax[0], 0);
                    minMax[1] = Math.max(minMax[1], 0);
                }
                else if(pickMeasurement > 0 && pickMeasurement != Double.MIN_VALUE)
                {
                    // Take logs
                    minMax[0] = Math.min(minMax[0], Math.log10(pickMeasurement));
                    minMax[1] = Math.max(minMax[1], Math.log10(pickMeasurement));
                }
            }
        }
        return minMax;
    }
    
    /**
     * Linearly interpolates the attribute between two markers at the given depth, using each
     * marker's getDepth. With A at depth 10 holding 2 and B at depth 20 holding 6, depth 15 gives
     * a ratio of 0.5 and a result of 2 + 4 * 0.5 = 4. Depths outside the pair extrapolate along
     * the same line, and the method returns -9999.9999 when either marker lacks the attribute.
     */
    public static double calcMeasurmentAtSpecifiedDepth(BoreholeMarker pickA, BoreholeMarker pickB, double depth, String attribute)
    {
        double measA = -9999.9999;
        double measB = -9999.9999;
        
        AuxiliaryAttribute attrA = pickA.getAttribute(attribute);
        AuxiliaryAttribute attrB = pickB.getAttribute(attribute);
        
        if (attrA != null && attrB != null)
        {
            measA = attrA.getValueAsFloat();
            measB = attrB.getValueAsFloat();
        }
        else return -9999.9999;
        
        double measRange = measB - measA;
        
        double depthRange = pickB.getDepth() - pickA.getDepth();
        
        // If both markers share a depth, depthRange is zero and double division makes the result
        // infinite or NaN.
        double depthRatio = (depth - pickA.getDepth()) / depthRange;
        
        return measA + (measRange * depthRatio);
        
    }
}
