/*
 * Keeps static state for rockhead editing that lasts as long as the process: the accepted base-bed
 * codes, a table of alteration records keyed by string, the duplicate-hiding toggle with its Z
 * tolerance, and a list of content codes that override out-of-date results. Records enter the
 * table through addAlterationsRecord, which keeps only the newest record for each key. They can be
 * saved to, and read back from, a tab-separated file whose twelve columns the writer and the
 * reader lay out in the same order. Reading returns a list and does not fill the table, so callers
 * add each record themselves. RockheadBoreholeAlterationRecord.runIsUpToDateCheck reads the
 * override list.
 */
package ogms.porcupine.rockheadtools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JOptionPane;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.util.TypeValidator;
import ogms.context.SessionWorkspace;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;

public class RockheadSession {
        
    /**
     * Null until codes are chosen or set; getValidRockheadCodes replaces a null or empty value
     * with {"RH"}.
     */
    private static String[] validRockheadCodes;
    private static boolean hideDuplicatesInTree = false;

    /**
     * Created on first use by addAlterationsRecord and discarded by
     * resetRockheadAlterationsLookup; every reader treats null as no records.
     */
    private static Hashtable<String, RockheadBoreholeAlterationRecord> rockheadAlterationsLookup;
    
    /**
     * -1 until toggleHideDuplicatesInTree first runs; after that it is 0 or a positive value
     * entered by the user.
     */
    private static double hideDuplicatesZTolerance = -1;
    
    /**
     * Held by reference as passed in; null means there are no overrides.
     */
    private static List<String> contentCodeOODOverrides;
    
    public static double getDuplicateZTolerance() {
        return hideDuplicatesZTolerance;
    }
    
    /**
     * Lists the names in the BASE_BED dictionary in a dialog and stores the chosen ones. A missing
     * dictionary, a dialog that is not applied, or an empty choice leaves the current codes
     * unchanged.
     */
    public static void chooseValidRockheadCodes() {
        List<String> codes = new ArrayList<String>();
        
        Dictionary baseBedDic = SessionWorkspace.getDictionaryManager().getDictionary("BASE_BED");
        
        if (baseBedDic != null) {
            for (DictionaryEntry de :baseBedDic.getEntriesAsList()) {
                codes.add(de.getName());
            }
            
            CascadingListFilterDialog codesfilter = 
                    new CascadingListFilterDialog(codes, "Choose Recognized Rockhead Codes (Normally RH, RU, RA and RO)", false);
            
            if (codesfilter.isApplied()) {
                if (codesfilter.getCascadingPreferences().size() > 0) {
                    validRockheadCodes = new String[codesfilter.getCascadingPreferences().size()];
                    int ci=0;
                    for (String codeStr : codesfilter.getCascadingPreferences()) {
                        validRockheadCodes[ci] = codeStr;
                        ci++;
                    }
                }
            }
        }
    }
    
    /**
     * Falls back to {"RH"} and stores that fallback, so later calls return the same array.
     */
    public static String[] getValidRockheadCodes() {
        
        if (validRockheadCodes==null || validRockheadCodes.length==0) {
            System.out.println("List of valid rockhead codes was empty, returing default of \"RH\"");
            validRockheadCodes = new String[]{"RH"};
        }
        
        return RockheadSession.validRockheadCodes;
    }
    
    /**
     * Copies the list into a new array; null or empty input is ignored rather than clearing the
     * codes.
     */
    public static void setValidRockheadCodes(List<String> codes) {                
        
        if (codes != null && codes.size()!=0) {
            RockheadSession.validRockheadCodes = new String[codes.size()];
            
            int i=0;
            for (String code : codes) {
                RockheadSession.validRockheadCodes[i] = code;
                i++;
            }
        }
    }
        
    /**
     * Returns the table's live values view, or null when no record has been added since startup or
     * since the last reset.
     */
    public static Collection<RockheadBoreholeAlterationRecord> getAllRecords() {        
        if (rockheadAlterationsLookup == null) {
            return null;
        } else {
            return rockheadAlterationsLookup.values();
        }
    }
    
    /**
     * Inserts a record, or replaces the stored one only when the new dateTime is strictly larger:
     * with 100 stored, a new 200 replaces it, while a new 100 or 50 is dropped. The key must not
     * be null, because Hashtable rejects null keys and values.
     */
    public static void addAlterationsRecord(
            String key,
            RockheadBoreholeAlterationRecord altRecord
    )
    {
        // Create an alteration for the borehole
        if (rockheadAlterationsLookup == null)
        {
            rockheadAlterationsLookup = new Hashtable<String, RockheadBoreholeAlterationRecord>();
        }
        
        if (!rockheadAlterationsLookup.containsKey(key))
        {
            rockheadAlterationsLookup.put(key, altRecord);
        }
        else
        {
            RockheadBoreholeAlterationRecord existingAltRecord = rockheadAlterationsLookup.get(key);
            
            //  Keep only the most recent alteration for a key
            if (existingAltRecord == null)
            {
                rockheadAlterationsLookup.put(key, altRecord);
            }
            else if (existingAltRecord.getDateTime() < altRecord.getDateTime())
            {
                rockheadAlterationsLookup.put(key, altRecord);
            }
            
        }
    }
 
    public static void removeAlterationsRecord( String key)
    {
        if (rockheadAlterationsLookup != null) {
            rockheadAlterationsLookup.remove(key);
        }
    }
    
    public static void resetRockheadAlterationsLookup()
    {
        rockheadAlterationsLookup = null;
    }
    
    public static RockheadBoreholeAlterationRecord getRockheadAlterationRecordByInterpretation (
            String key)
    {
        if (rockheadAlterationsLookup == null)
        {
            return null;
        }

        return rockheadAlterationsLookup.get(key);        
    }

    /**
     * Reads a tab-separated file of the kind writeAlterationRecordsToFile writes, skipping the
     * header line. Numeric columns are converted with -1 or NaN passed to TypeValidator as
     * fallbacks, and the modified flag is true only for the text "true" in any case. A row that
     * cannot be parsed, such as one with fewer than twelve fields, is reported and skipped. An
     * error opening or reading the file is printed, and whatever was read so far is returned.
     */
    public static ArrayList<RockheadBoreholeAlterationRecord> readAlterationRecordsFromFile(File f) {
        ArrayList<RockheadBoreholeAlterationRecord> alterations = new ArrayList<RockheadBoreholeAlterationRecord>();

        FileReader filer = null;
        try {
            filer = new FileReader(f);
            BufferedReader buffr = new BufferedReader(filer);
            String line;
            int lineCounter=0;
            while ((line = buffr.readLine()) != null) {
                //  The first line is the header
                if (lineCounter==0) {
                    lineCounter++;
                    continue;
                } else {
                    try {
                        // String.split drops trailing empty fields, so a row whose last columns
                        // are blank has too few values and lands in the catch below.
                        String[] values = line.split("\t");
                        RockheadBoreholeAlterationRecord record = new RockheadBoreholeAlterationRecord();
                        record.setBgsId(TypeValidator.toLong(values[0], -1L));
                        record.setDepthToRockhead(TypeValidator.toDouble(values[1], Double.NaN));
                        record.setRockheadType(values[2]);
                        record.setInterpreter(values[3]);
                        record.setContentCode(values[4]);
                        record.setLinkId(TypeValidator.toLong(values[5], -1L));
                        record.setNewDepthToRockhead(TypeValidator.toDouble(values[6], Double.NaN));
                        record.setNewRockheadType(values[7]);
                        record.setRockheadModeller(values[8]);
                        record.setAltReason(values[9]);
                        record.setDateTime(TypeValidator.toLong(values[10],-1L));
                        record.setModified(values[11].equalsIgnoreCase("true"));
                        
                        alterations.add(record);
                    } catch (Exception e) {
                        System.err.println("Problem with alteration record at line " + (lineCounter+1));
                    }
                    
                }
                lineCounter++;
            }
            buffr.close();
            filer.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (filer != null) {
                try {
                    filer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return alterations;
    }
    
    /**
     * Writes nothing, not even a header, when the table is empty or the file is null. Doubles are
     * written with Double.toString, so NaN becomes "NaN", and null strings become "null". Rows
     * follow Hashtable iteration order and are not sorted.
     */
    public static void writeAlterationRecordsToFile(File f) {
        
        if (hasRecords() && f!=null) {
            
            FileWriter filew = null;
            BufferedWriter buffw = null;
            try {
                filew = new FileWriter(f);
                buffw = new BufferedWriter(filew);
                
                String d = "\t";
                String n = System.getProperty("line.separator");
                
                // The column order must match the indices read in readAlterationRecordsFromFile.
                String header = "BGS_ID" + d
                        + "DEPTH_TO_RH" + d
                        + "RH_TYPE" + d
                        + "INTERPRETER" + d
                        + "CONTENT_CODE" + d
                        + "LINK_ID" + d
                        + "NEW_DEPTH_TO_RH" + d
                        + "NEW_RH_TYPE" + d
                        + "MODELLER" + d
                        + "REASON" + d
                        + "CHANGE_DATE" + d
                        + "MODIFIED";
    
                buffw.write(header + n);
                
                for (RockheadBoreholeAlterationRecord record : rockheadAlterationsLookup.values()) {
                    
                    String data = record.getBgsId() + d
                            + record.getDepthToRockhead() + d 
                            + record.getRockheadType() + d 
                            + record.getInterpreter() + d 
                            + record.getContentCode() + d
                            + record.getLinkId() + d 
                            + record.getNewDepthToRockhead() + d 
                            + record.getNewRockheadType() + d 
                            + record.getRockheadModeller() + d 
                            + record.getAltReason() + d 
                            + record.getDateTime() + d 
                            + record.isModified();
                    
                    buffw.write(data + n);
                }
                
                buffw.flush();
                filew.flush();
                    
                buffw.close();
                filew.close();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing again in finally covers an exception part way through writing; closing a
                // writer that is already closed has no further effect.
                if (buffw != null) {
                    try {
                        buffw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (filew != null) {
                    try {
                        filew.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }            
        }
    }
    
    /**
     * False when the table was never created, was reset, or has had every record removed.
     */
    public static boolean hasRecords() {
        
        if (rockheadAlterationsLookup != null && rockheadAlterationsLookup.size() > 0) {
            return true;
        } else {
            return false;
        }               
    }
    
    
    /**
     * Every call first sets the tolerance to 0. Switching on asks for a value and offers "0.5";
     * only a positive number is kept, so "-1" or "0" leaves 0. Cancelling returns null, which
     * makes parseDouble throw; the exception is printed and the mode still switches on with a
     * tolerance of 0. Switching off skips the prompt and leaves the tolerance at 0.
     */
    public static void toggleHideDuplicatesInTree() {
        
        hideDuplicatesZTolerance = 0;
        
        if (!hideDuplicatesInTree) {       

            try {
                
                Object oValue = JOptionPane.showInputDialog
                    (
                     null,
                     "Enter a Z-tolerance for the consideration of duplicates (m): ", 
                     "Set Duplicates Tolerance",
                     JOptionPane.QUESTION_MESSAGE, 
                     null, 
                     null, 
                     "0.5"
                    );
                                    
                String tolValStr = (String) oValue;                                
                double tolVal = Double.parseDouble(tolValStr);
                
                if (tolVal > 0) {
                    hideDuplicatesZTolerance = tolVal;
                }

            }
            catch (Exception e1)
            {                
                e1.printStackTrace();
            }     
        }
            
        hideDuplicatesInTree = !hideDuplicatesInTree;
    }
    
    public static boolean isHideDuplicatesInTree() {
        return hideDuplicatesInTree;
    }

    
    /**
     * Stores the caller's list itself, so later changes to that list affect runIsUpToDateCheck;
     * null turns the overrides off.
     */
    public static void setOODContentCodeOverrides(List<String> vals) {
        contentCodeOODOverrides = vals;
    }
    

    public static List<String> getOODContentCodeOverrides() {
        return contentCodeOODOverrides;        
    }

}
