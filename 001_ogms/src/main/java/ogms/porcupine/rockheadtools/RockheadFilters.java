/*
 * Static helpers for the rockhead tools. They pick a rockhead interval from each borehole
 * interpretation, tag boreholes with a drift coverage flag from a grid, and match alteration
 * records from a database or a file to interpretations. They also flag boreholes with competing
 * interpretations and export one tab-separated row per interpretation. Loading runs on background
 * threads (DriftCoverageLoader, AlterationsLoader or an anonymous thread) that report through
 * dialogs. Shared state lives in RockheadSession: the alteration lookup keyed by borehole uid,
 * interpreter and content code, plus valid codes, the duplicate tolerance and out-of-date
 * overrides. detectAndAttachRockheadAlterations fills the lookup that export, duplicate checks and
 * override checks read.
 */
package ogms.porcupine.rockheadtools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.context.SessionWorkspace;
import ogms.porcupine.filters.BoreholeFilters;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.AttributeDataType;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

/**
 * Container for common utility methods used throughout the Rockhead Project components
 */
public class RockheadFilters
{
    /**
     * Name of the auxiliary attribute that holds the drift coverage flag; it is written by
     * setDriftCoverageValue and read by the two getters.
     */
    private static final String DRIFT_COVERAGE_FLAG = "DRIFT_COVERAGE_FLAG";

    /**
     * Detects rockhead on the supplied IntervalBasedBoreholeLog by checking all
     * intervals to see if they match one of the valid rockhead type codes.
     * This function is permissive and will return the base value of what it thinks
     * is rockhead immediately, without looking for duplicates, and without
     * checking to see if there is a greater valued rockhead code farther down the column.
     * If no rockhead code is found, the deepest interval is returned.
     * 
     * @param validCodes String array of recognised rockhead indicative codes
     */
    public static BoreholeInterval detectRockhead(String[] validCodes, IntervalBasedBoreholeLog log)
    {
        //Detect rockhead
        BoreholeInterval rockheadBaseInterval = null;
        BoreholeInterval deepestInterval = null;
        // Starting point for the deepest-base search. An interval whose base is not above this
        // value never becomes deepestInterval, so when no code matches, a log with only such
        // intervals, or no intervals, yields null.
        double deepestValue = -999999;
        boolean rockheadFound = false;
        // Example: bases 2.0 (code MG), 5.5 (code RH) and 9.0, with validCodes {"RH"}, return the
        // 5.5 interval at once. With no matching code, the 9.0 interval is returned.
        for(BoreholeInterval interval : log.getMarkers())
        {
            double intervalBase = interval.getBase();
            if(intervalBase > deepestValue)
            {
                deepestValue = intervalBase;
                deepestInterval = interval;
            }
            AuxiliaryAttribute baseAttr = interval.getBaseSurfaceAttribute();
            // Intervals without a base surface attribute, or with no string value, only take part
            // in the deepest-interval fallback.
            if(baseAttr != null && baseAttr.getValueAsString() != null)
            {
                boolean validRockheadCode = false;
                for(int i=0; i<validCodes.length; i++)
                {
                    // The comparison ignores case, so a stored "rh" matches the code "RH".
                    if(validCodes[i].equalsIgnoreCase(baseAttr.getValue()))
                    {
                        validRockheadCode = true;
                        break;
                    }
                }
                if(validRockheadCode)
                {
                    rockheadFound = true;
                    rockheadBaseInterval = interval;
                    // The loop stops here, so deeper intervals are never examined once a code
                    // matches.
                    break;
                }
            }
        }
        if(!rockheadFound)
            rockheadBaseInterval = deepestInterval;
        return rockheadBaseInterval;
    }



    /**
     * Attaches drift coverage flags based on the loaded grid file.
     * The supplied dataset should already be created when this function is called.
     */
    public static void attachDriftCoverage(BoreholeDataset bds, String gridFilePath)
    {
        //Check that we actually have boreholes!!!
        if(bds.getBoreholes() == null || bds.getBoreholes().size() <=0) return;

        // Returns straight away while the thread reads the grid. Flags appear on the boreholes
        // only after the thread finishes, and DriftCoverageAttachedNotifier then refreshes the
        // tree.
        Thread loaderThread = new DriftCoverageLoader(gridFilePath, bds);
        loaderThread.start();
    }



    /**
     * Keeps only boreholes whose flag is 1. Boreholes with flag 2, or with no flag yet because the
     * drift coverage thread has not reached them, are removed from the dataset.
     */
    public static void filterByDriftCoverage(BoreholeDataset bds)
    {
        List<Borehole> filteredList = new ArrayList<Borehole>();
        for(Borehole borehole : bds.getBoreholes())
            if(isInDriftCoverage(borehole))
                filteredList.add(borehole);
        // The cast holds because filteredList was created as an ArrayList.
        bds.setBoreholes((ArrayList<Borehole>)filteredList);
        SessionWorkspace.updateTree();
    }



    /**
     * File path of alteration loading: reading, matching and the dialogs all happen on one new
     * thread, so the caller returns before any record is attached.
     */
    public static void attachRockheadAlterations(final BoreholeDataset bds, final File f)
    {
        Thread loaderThread = new Thread()
        {
            public void run()
            {
                ArrayList<RockheadBoreholeAlterationRecord> alterations = RockheadSession.readAlterationRecordsFromFile(f);
                // A null or empty list only shows a message; the existing session lookup is reset
                // only when there are records to match.
                if(alterations == null || alterations.size() < 1)
                {
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                "No alteration data was found in the file.",
                                "No Alteration data", JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    RockheadFilters.detectAndAttachRockheadAlterations(bds.getBoreholes(), alterations);
                    // The match count is the number of records in RockheadSession after matching,
                    // which can differ from the number of alterations read.
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                alterations.size() + " alterations were loaded and " +
                                RockheadSession.getAllRecords().size() + " matches were made with in-session boreholes.",
                                "Alterations Loaded", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };
        loaderThread.start();
    }

    /**
     * Database path: the table name is asked for only while RockheadAlterationRecordReader has
     * none set; the query and matching then run on an AlterationsLoader thread.
     */
    public static void attachRockheadAlterations(BoreholeDataset bds)
    {
        if(RockheadAlterationRecordReader.getAlterationsTableName() == null)
        {
            String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                                "Please enter the name of the alterations table.\nUsually BGS.SUP_THICKNESS_ALTN",
                                "Alterations Table Name",
                                JOptionPane.QUESTION_MESSAGE);
            // A cancelled input dialog returns null, so no table name is stored and no thread
            // starts.
            if(name == null)
            {
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Action not completed.",
                                              "Table Name Not Set",
                                              JOptionPane.WARNING_MESSAGE);
                return;
            }
            else
            {
                // Stored upper-cased, so the entry "sup.altn" is kept as "SUP.ALTN".
                RockheadAlterationRecordReader.setAlterationsTableName(name.toUpperCase());
            }
        }

        Thread loaderThread = new AlterationsLoader(bds);
        loaderThread.start();
    }



    public static void filterByRockheadAlterations(BoreholeDataset bds)
    {

    }



    /**
     * Lets the user pick project codes as out-of-date overrides, then reruns the up-to-date check
     * for every interpretation that has an alteration record, so the records reflect the new
     * override list.
     */
    public static void applyOutOfDateOverrideFilterByContentCode(BoreholeDataset bds)
    {
        if(bds == null || bds.getBoreholeCount() == 0)
            return;

        // Nothing is asked for when the dataset has no project codes.
        List<String> codes = BoreholeFilters.getUniqueProjectCodes(bds);
        if(codes == null || codes.size() == 0)
            return;

        CascadingListFilterDialog codesfilter = new CascadingListFilterDialog(codes, "Choose project codes to filter on", false);
        // Each call replaces the previous overrides: an applied dialog with at least one choice
        // stores them, and cancelling or choosing none sets them to null.
        if(codesfilter.isApplied() && codesfilter.getCascadingPreferences().size() > 0)
            RockheadSession.setOODContentCodeOverrides(codesfilter.getCascadingPreferences());
        else
            RockheadSession.setOODContentCodeOverrides(null);

        for(Borehole bh : bds.getBoreholes())
        {
            if(bh.hasLogs())
            {
                for(IntervalBasedBoreholeLog log : bh.getIntervalBasedLogs())
                {
                    // Lookup key pattern uid-interpreter-content code; for example uid 42,
                    // interpreter ABC and code XYZ give "42-ABC-XYZ". exportRockhead,
                    // getDuplicateCount and hasDuplicates build the key the same way, with
                    // untrimmed values.
                    String rhKey = bh.getGeoObjectIdentifier().getUid() + "-" +
                                   log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue() + "-" +
                                   log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
                    RockheadBoreholeAlterationRecord rec = RockheadSession.getRockheadAlterationRecordByInterpretation(rhKey);
                    if(rec != null)
                        rec.runIsUpToDateCheck(log);
                }
            }
        }
    }




    /**
     * Matches each alteration to an interpretation whose borehole identifier equals the record's
     * id, and whose interpreter and content code equal the record's, ignoring case. It runs the
     * record's up-to-date check and stores it in the session lookup. The work grows with
     * alterations times boreholes.
     */
    public static void detectAndAttachRockheadAlterations(List<Borehole> theBoreholes, ArrayList<RockheadBoreholeAlterationRecord> alterations)
    {
        // Clearing first drops records from any earlier load, so after this call the lookup holds
        // only alterations matched here.
        RockheadSession.resetRockheadAlterationsLookup();

        ArrayList<RockheadBoreholeAlterationRecord> recordsWithMatches = new ArrayList<RockheadBoreholeAlterationRecord>();
        int counter = 0;
        for(RockheadBoreholeAlterationRecord altRecord : alterations)
        {
            counter++;
            // Percent of alterations processed, truncated: record 3 of 8 gives 37, and the last
            // record always gives 100.
            final int currPercent = (int)((double)counter/(double)(alterations.size()) * 100d);
                // The progress widget is updated only on the event thread and only when it exists.
                // currPercent is final so that the Runnable can capture this iteration's value.
                if(SessionWorkspace.getProgressWidget() != null)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            SessionWorkspace.getProgressWidget().setString("Matching rockhead alterations to loaded boreholes " + currPercent + "%");
                            SessionWorkspace.getProgressWidget().setValue(currPercent);
                        }
                    });
                }

            //Find the matching borehole and interpretation
            for(Borehole bh : theBoreholes)
            {
                if(bh.getIdentifier() == altRecord.getBgsId())
                {
                    for(IntervalBasedBoreholeLog interpretation : bh.getIntervalBasedLogs())
                    {
                        // Borehole-side values are trimmed before comparison, so trailing spaces
                        // in the interpreter or content code do not prevent a match.
                        String bInterpreter   = interpretation.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue().trim();
                        String bContentCode   = interpretation.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue().trim();
                        if(bInterpreter.equalsIgnoreCase(altRecord.getInterpreter()) && bContentCode.equalsIgnoreCase(altRecord.getContentCode()))
                        {
                            //These record belong to each other!
                            altRecord.runIsUpToDateCheck(interpretation);
                            String key = altRecord.getKeyString();
                            RockheadSession.addAlterationsRecord(key, altRecord);
                        }
                    }
                }
            }
        }
    }









    /***************************************************************************
     * Drift Coverage Util Methods
     **************************************************************************/
    public static boolean isInDriftCoverage(Borehole b)
    {
        //Check the value of the 'DRIFT_COVERAGE_FLAG' auxiliary attribute
        AuxiliaryAttribute aa = b.getAuxiliaryAttributes().getAuxiliaryAttribute(DRIFT_COVERAGE_FLAG);

        // Only a stored flag of exactly 1 counts as covered. A missing attribute, a null integer
        // value, or the value 2 gives false.
        if(aa == null)
            return false;
        
        Integer value = aa.getValueAsInteger();

        if(value == null)
            return false;

        if(value == 1)
            return true;

        return false;
    }


    /**
     * Returns 0 when no flag is stored, which keeps it apart from the 1 and 2 written by
     * DriftCoverageLoader.
     */
    public static int getDriftCoverageValue(Borehole b)
    {
        //Check the value of the 'DRIFT_COVERAGE_FLAG' auxiliary attribute
        AuxiliaryAttribute aa = b.getAuxiliaryAttributes().getAuxiliaryAttribute(DRIFT_COVERAGE_FLAG);

        if(aa == null)
            return 0;

        Integer value = aa.getValueAsInteger();

        if(value == null)
            return 0;
        else
            return value;
    }


    /**
     * The flag is stored as a decimal string tagged with the INTEGER data type; for example, 2
     * becomes "2".
     */
    public static void setDriftCoverageValue(Borehole b, int driftCoverageValue)
    {
        AuxiliaryAttribute aa = new AuxiliaryAttribute(DRIFT_COVERAGE_FLAG, driftCoverageValue+"");
        aa.setDataType(AttributeDataType.INTEGER);
        b.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
    }


    /****************************************************************************
     *****************  Data     Export To File   *****************************
     ****************************************************************************/

    public static void exportRockhead(BoreholeDataset bds, String fileName)
    {
        // Rows end with the platform line separator and columns are split by tabs.
        String nl = System.getProperty("line.separator");
        String t = "\t";
        // Default codes, used when there is no BASE_BED dictionary or its dialog is cancelled or
        // left empty.
        String[] validRockheadCodes = {"RH"};
        BufferedWriter buffw = null;

        try
        {
            //Prompt user to check the list of recognised rockhead codes
            List<String> codes = new ArrayList<String>();
            Dictionary baseBedDic = SessionWorkspace.getDictionaryManager().getDictionary("BASE_BED");
            if(baseBedDic != null)
            {
                for(DictionaryEntry de : baseBedDic.getEntriesAsList())
                    codes.add(de.getName());

                CascadingListFilterDialog codesfilter = new CascadingListFilterDialog(codes, "Choose Recognized Rockhead Codes", false);
                if(codesfilter.isApplied() && codesfilter.getCascadingPreferences().size() > 0)
                {
                    // The chosen codes replace the default entirely, so "RH" counts only if it was
                    // selected.
                    validRockheadCodes = new String[codesfilter.getCascadingPreferences().size()];
                    int ci=0;
                    for(String codeStr : codesfilter.getCascadingPreferences())
                    {
                        validRockheadCodes[ci] = codeStr;
                        ci++;
                    }
                }
            }

            //Check to see if the user wants to sample an elevation grid for a comparator
            //elevation (or any other grid)
            HashMap<Grid2DDataObject, HashMap<PointXY,Double>> sampledGrids = new HashMap<Grid2DDataObject, HashMap<PointXY,Double>>();
            // Grids are listed in the order they were sampled. This order sets both the extra
            // header columns and the values appended to each row, which keeps the two aligned.
            List<Grid2DDataObject> sampledGridsList = new ArrayList<Grid2DDataObject>();

            // The eleven fixed columns match the eleven fields each row writes before any grid
            // values.
            String headerStr = "X"+ t +"Y"+ t +"START_HEIGHT"+ t +"BGS_ID"+ t +"OLD_ID"+ t +"INTERPRETER"+ t +"CONTENT_CODE"+ t +"LINK_ID"+ t +"RH_DEPTH"+ t +"BASE_BED_CODE"+ t +"IS_ALTERATION";
            if(SessionWorkspace.getLoadedGrids() != null)
            {
                List<String> availableGridLayers = new ArrayList<String>();
                for(GridDataObject gdo : SessionWorkspace.getLoadedGrids())
                    if(gdo instanceof Grid2DDataObject)
                        availableGridLayers.add(((Grid2DDataObject)gdo).getName());

                if(availableGridLayers.size() > 0)
                {
                    CascadingListFilterDialog filter = new CascadingListFilterDialog(availableGridLayers, "Choose Elevation Grids To Sample", false);
                    if(filter.isApplied() && filter.getCascadingPreferences().size() > 0)
                    {
                        JOptionPane.showMessageDialog(null, "The export will sample elevation values from the selected layer(s)\n\nPlease note, this process may take several minutes.", "Elevation Sampling Selected", JOptionPane.WARNING_MESSAGE);                        
                        for(String gridLayerName : filter.getCascadingPreferences())
                        {
                            Grid2DDataObject grid = SessionWorkspace.getGrid2DByName(gridLayerName);
                            // A chosen name that resolves to no grid is skipped, so it gets no
                            // column.
                            if(grid != null)
                            {
                                System.out.println(">>> Sampling elevations from grid " + gridLayerName +  "...");
                                HashMap<PointXY,Double> results = BoreholeUtilities.getElevationsFromGridLayer(bds.getBoreholes(), grid);
                                sampledGrids.put(grid,results);
                                sampledGridsList.add(grid);
                                System.out.println("<<< Grid sampling complete.");
                            }
                        }
                        for(Grid2DDataObject grid2d : sampledGridsList)
                        {
                            String gridHeaderName = grid2d.getName();
                            // Header names are cut to seven characters; for example,
                            // "DTM_50m_grid" becomes "DTM_50m".
                            if(gridHeaderName.length() > 7) gridHeaderName = gridHeaderName.substring(0,7);
                            headerStr = headerStr + t + gridHeaderName;
                        }
                    }
                }
            }



            // FileWriter without an append flag overwrites any existing file at this path.
            FileWriter filew = new FileWriter(fileName);
            buffw = new BufferedWriter(filew);
            buffw.write(headerStr + nl);
            System.out.println("Exporting " + bds.getBoreholeCount() + " boreholes");
            int numRecords=0;
            for(Borehole bh : bds.getBoreholes())
            {
                int recordsForThisBorehole=0;
                for(IntervalBasedBoreholeLog log : bh.getIntervalBasedLogs())
                {
                    //Check if this interpretation is a rejection
                    String rhKey = bh.getGeoObjectIdentifier().getUid() + "-" +
                                   log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue() + "-" +
                                   log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
                    RockheadBoreholeAlterationRecord rec = RockheadSession.getRockheadAlterationRecordByInterpretation(rhKey);                    
                    // Rejected interpretations produce no row and are not counted.
                    if(rec != null && rec.isRejection())
                    {
                        System.out.println("Skipping rejected interpretation of " + bh.getGeoObjectIdentifier().getUid() + " , " + rhKey);
                        continue;
                    }

                    // Every additional identity value is followed by a space, so values A1 and B2
                    // give "A1 B2 " in the OLD_ID column.
                    String altId = "";
                    if(bh.getGeoObjectIdentifier().hasAlternateIdentifiers())
                    {
                        for(IdentityAttribute attr : bh.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values())
                            altId = altId + attr.getValue() + " ";
                    }

                    // The first seven columns, ending with a tab ready for the source-specific
                    // fields.
                    String record = bh.getX()                                                                       + t +
                                    bh.getY()                                                                       + t +
                                    bh.getCollarHeight()                                                            + t +
                                    bh.getGeoObjectIdentifier().getUid()                                            + t + altId + t +                                    
                                    log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue() + t +
                                    log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue() + t;
                    // With an alteration record, the row takes that record's link id, new depth
                    // and new rockhead type, and IS_ALTERATION is TRUE.
                    if(rec != null)
                    {
                        record = record + rec.getLinkId() + t +
                                          rec.getNewDepthToRockhead() + t +
                                          rec.getNewRockheadType() + t +
                                          "TRUE";
                    }
                    else
                    {
                        // Without a record, rockhead is detected with the codes chosen above; a
                        // null result writes no row for this interpretation.
                        BoreholeInterval rhInterval = detectRockhead(validRockheadCodes, log);
                        if(rhInterval == null)
                            continue;
                                                
                        // "TD" marks an interval with no base surface attribute, which the
                        // deepest-interval fallback can return.
                        String rhCodeStr = "TD";
                        if(rhInterval.getBaseSurfaceAttribute() != null)
                            rhCodeStr = rhInterval.getBaseSurfaceAttribute().getValueAsString();

                        // "-1" stands in the LINK_ID column when the interval has no identifier.
                        String linkIdStr = "-1";
                        if(rhInterval.getGeoObjectIdentifier() != null)
                            linkIdStr = rhInterval.getGeoObjectIdentifier().getUid()+"";
                        
                        record = record + linkIdStr + t +
                                          rhInterval.getBase() + t +
                                          rhCodeStr + t +
                                         "FALSE";
                    }

                    //Add any sampled grids to this record
                    if(sampledGridsList != null && sampledGridsList.size() > 0)
                    {
                        for(Grid2DDataObject grid2d : sampledGridsList)
                        {
                            // Values are appended in sampledGridsList order, matching the header
                            // columns added earlier.
                            record = record + t + sampledGrids.get(grid2d).get(bh);
                        }
                    }


                    //Write out the new concatenated string
                    buffw.write(record + nl);
                    // Both counters count only rows actually written, after the rejected and
                    // no-rockhead cases have been skipped.
                    numRecords++;
                    recordsForThisBorehole++;
                }

                if(recordsForThisBorehole > 1)
                    System.out.println("Wrote " + recordsForThisBorehole + " for borehole " + bh.getGeoObjectIdentifier().getUid());
            }
            System.out.println("Wrote " + numRecords + " records");
            buffw.flush();
            buffw.close();
        }
        catch(IOException e)
        {
            // Errors are only printed and are not passed on to the caller, so a partly written
            // file may remain on disk.
            System.err.println("Error writing to data file");
            e.printStackTrace();
        }
        finally
        {
            // This runs on both the success and the error path; after a failure partway through,
            // it is the step that closes the file.
            if(buffw != null)
            {
                try
                {
                    buffw.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Counts boreholes that have more than one interpretation that is not rejected. When
     * duplicates are hidden in the tree, only boreholes for which hasDuplicates is true are
     * considered.
     */
    public static int getDuplicateCount(BoreholeDataset bds)
    {
        int attentionCount=0;
        //Find boreholes where multiple interpretations are equally
        // suited to be rockhead
        for(Borehole bh : bds.getBoreholes())
        {
            ArrayList<IntervalBasedBoreholeLog> attachedLogs = bh.getIntervalBasedLogs();
            // With hiding turned off, every borehole that has logs is checked, whatever the spread
            // of its rockhead depths.
            if(attachedLogs != null && attachedLogs.size() > 0 && ((!RockheadSession.isHideDuplicatesInTree()) || hasDuplicates(bh)))
            {
                int rejectionCount=0;
                for(IntervalBasedBoreholeLog log : attachedLogs)
                {
                    //Check if this interpretation is a rejection
                    String rhKey = bh.getGeoObjectIdentifier().getUid() + "-" +
                                   log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue() + "-" +
                                   log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
                    RockheadBoreholeAlterationRecord rec = RockheadSession.getRockheadAlterationRecordByInterpretation(rhKey);
                    if(rec != null && rec.isRejection())
                        rejectionCount++;
                }
                // Example: three logs with one rejection leave two interpretations, so this
                // borehole adds one.
                if((attachedLogs.size() - rejectionCount) > 1)
                        attentionCount++;
            }
        }

        return attentionCount;
    }


    /**
     * True when a borehole has more than one interpretation that is not rejected, unless the
     * detected rockhead bases of those interpretations all lie within the session's duplicate Z
     * tolerance.
     */
    public static boolean hasDuplicates(Borehole bh)
    {
        ArrayList<IntervalBasedBoreholeLog> attachedLogs = bh.getIntervalBasedLogs();
        if(attachedLogs == null || attachedLogs.size() == 0) return false;

        // Sentinels: if no interpretation yields a rockhead interval, min stays above max, and the
        // tolerance test below is skipped.
        double minRHZ=Double.MAX_VALUE;
        double maxRHZ=-Double.MAX_VALUE;

        int rejectionCount=0;
        for(IntervalBasedBoreholeLog log : attachedLogs)
        {
            //Check if this interpretation is a rejection
            String rhKey = bh.getGeoObjectIdentifier().getUid() + "-" +
                           log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue() + "-" +
                           log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
            RockheadBoreholeAlterationRecord rec = RockheadSession.getRockheadAlterationRecordByInterpretation(rhKey);
            if(rec != null && rec.isRejection())
            {
                rejectionCount++;
                continue;
            }

            // Uses the session's valid rockhead codes, not the codes chosen during export.
            BoreholeInterval rhInterval = detectRockhead(RockheadSession.getValidRockheadCodes(), log);
            if(rhInterval != null)
            {
                minRHZ = Math.min(minRHZ, rhInterval.getBase());
                maxRHZ = Math.max(maxRHZ, rhInterval.getBase());
            }
        }

        // A negative tolerance turns the depth test off. Example: bases 10.2 and 10.5 with
        // tolerance 0.5 give a spread of 0.3, so the method returns false.
        if(RockheadSession.getDuplicateZTolerance() >= 0d)
        {
            //Compare the rockhead z values to the specified tolerance
            if(minRHZ <= maxRHZ && (maxRHZ - minRHZ) <= RockheadSession.getDuplicateZTolerance())
            {
                System.out.println("There may be duplicates, but their RH equivalent depths are within the tolerance of " + RockheadSession.getDuplicateZTolerance());
                return false;
            }
        }
        
        // Rejected interpretations are excluded, so two logs with one rejected return false.
        if((attachedLogs.size() - rejectionCount) > 1)
            return true;
        return false;
    }
}
