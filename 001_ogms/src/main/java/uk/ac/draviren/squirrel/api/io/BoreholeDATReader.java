package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

/**
 * A parser for borehole index and log files (.DAT).
 */
public class BoreholeDATReader {
    
    /** The path of the index data file */
    private String indexFilePath;
    
    /** The path of the log data file */
    private String logFilePath;
    
    /** Does the index file come with header values for each column? */
    private boolean indexHasHeaders;

    /** Does the log file come with header values for each column? */
    private boolean logHasHeaders;

    /** The index file data */
    private TabularDataArray indexData;

    /** The log file data */
    private TabularDataArray logData;

    /** A list of boreholes read from the index file */
    private List<Borehole> boreholes;

    /** Provides a lookup mechanism for finding Boreholes by their unique id, as included in the DAT file */
    private HashMap<String, Borehole> boreholeLookup;
    
    /** The delimiter to use for separating values in the DAT file index */
    private String indexDelimiter;

    /** The delimiter to use for separating values in the DAT file log data */
    private String logDelimiter;
    
    /**
     * Instantiate a DAT file reader on an index file and an optional log file,
     * and read both files.
     * 
     * @param indexFilePath The path of the index data file
     * @param logFilePath The path of the log data file, or null
     * @param indexHasHeaders Does the index file come with header values for each column?
     * @param logHasHeaders Does the log file come with header values for each column?
     * @param indexDelimStr The delimiter separating values in the index text file
     * @param logDelimStr The delimiter separating values in the log text file
     */
    public BoreholeDATReader(String indexFilePath,
                             String logFilePath,
                             boolean indexHasHeaders,
                             boolean logHasHeaders,
                             String indexDelimStr,
                             String logDelimStr)
    {
        this.indexFilePath = indexFilePath;
        this.indexHasHeaders = indexHasHeaders;
        this.logFilePath = logFilePath;
        this.logHasHeaders = logHasHeaders;
        this.indexDelimiter = indexDelimStr;
        this.logDelimiter = logDelimStr;

        this.boreholeLookup = new HashMap<String, Borehole>();

        System.out.println("DAT file index delimiter is >" + indexDelimStr + "<");
        System.out.println("DAT file log delimiter is >" + logDelimStr + "<");

        // Both files are read at construction time. The init methods only work on data already in
        // memory.
        read();
        
    }
    
    private void read() {
        
        // With no index path nothing is read and indexData stays null, so initCollar cannot be
        // used.
        if(indexFilePath == null) return;
        
        // read the DAT file
        this.indexData = readFile(indexFilePath, indexHasHeaders, indexDelimiter);

        if(logFilePath != null) {
            // logData is set only when a log path is given, and initLog iterates it.
            this.logData = readFile(logFilePath, logHasHeaders, logDelimiter);

            System.out.println("Log file has " + this.logData.getRows().size() + " rows");
            
        }
        
    }
    
    /**
     * Null until initCollar has run.
     */
    public List<Borehole> getBoreholes() {
        return boreholes;
    }
    
    /**
     * Returns an empty table when the file cannot be opened or read, after printing the stack trace.
     */
    private TabularDataArray readFile(String path, boolean hasHeaders, String delimiter) {
        if(path == null) return null;
        TabularDataArray data = new TabularDataArray();
        try {
            FileReader filer = new FileReader(path);
            BufferedReader buffr = new BufferedReader(filer);
            String line;
            boolean firstLine = true;
            while((line=buffr.readLine()) !=null) {
                // Blank lines are skipped before the header check, so leading blank lines never
                // become the header row.
                if(line.trim().length()==0) continue; //ignore blank lines
                List<String> values = parseLine(line, delimiter);
                // Only the first non-blank line is taken as headers, and only when hasHeaders is
                // set. Otherwise it is a data row.
                if(firstLine && hasHeaders) {
                    firstLine = false;
                    data.setHeaders(values);
                    continue;
                } else {                    
                    data.addRow(new TabularDataRow(values));
                }
            }
            buffr.close();
            filer.close();
        }
        catch(Exception e) {
            e.printStackTrace();
            return new TabularDataArray();
        }
        return data;
    }
    
    private List<String> parseLine(String line, String delimiter) {
        
        // use the general parser; pass this one back
        return IOUtilities.parseTextLine(line,delimiter);

    }
    
    
    /**
     * Initialise the collar and header data for the boreholes.
     * 
     * @param idFieldIndex The column index of the 'id' field, as in the text file
     * @param nameFieldIndex The column index of the 'name' field, as in the text file
     * @param collarHeightFieldIndex The column index of the 'collar height' field, as in the text file
     * @param xFieldIndex The column index of the 'X' field, as in the text file
     * @param yFieldIndex The column index of the 'Y' field, as in the text file
     * @param descriptionFieldIndex The column index of the 'description' field, as in the text file
     */
    public void initCollar(int idFieldIndex,
                           int nameFieldIndex,
                           int collarHeightFieldIndex,
                           int xFieldIndex,
                           int yFieldIndex,
                           int descriptionFieldIndex)
    {
        
        // Each call starts a fresh list. Note that boreholeLookup keeps entries from any earlier
        // call.
        this.boreholes = new ArrayList<Borehole>();

        // Counts data rows from 1, excluding the header and blank lines, so it is not the line
        // number in the file.
        int rowIndex = 0;

        for(TabularDataRow row : this.indexData.getRows()) { // for each row (not the header)

            rowIndex++;

            Borehole b = new Borehole();
            String idStr = null;

            // A negative index disables a column. Without an id column idStr stays null and there
            // is no duplicate check.
            if(idFieldIndex >= 0) {
                String str = row.getValue(idFieldIndex);
                if(str == null) {
                    System.err.println("Borehole at row " + rowIndex + " has no identifier and therefore cannot be loaded");
                    continue; //skip to next row
                } else {
                    idStr = str;
                    // The first row seen for an id wins, and later rows with the same id are
                    // ignored entirely.
                    if(boreholeLookup.containsKey(idStr)) continue; //skip over duplicates
                }
                try {
                    b.setIdentifier(Long.parseLong(str));
                } catch(NumberFormatException e) {
                    System.err.println("Borehole ID must be a number, setting ID as ALT_ID");
                    IdentityAttribute iAttr = new IdentityAttribute("ALT_ID", str);
                    b.getGeoObjectIdentifier().addAdditionalIdentityAttribute(iAttr);
                }
            }

            if(xFieldIndex >= 0) {
                String str = row.getValue(xFieldIndex);
                try {
                    b.setX(Double.parseDouble(str));
                } catch(Exception e) {
                    System.err.println("Borehole Easting must be a number"); // FIX column name
                }
            }
            if(yFieldIndex >= 0) {
                String str = row.getValue(yFieldIndex);
                try {
                    b.setY(Double.parseDouble(str));
                } catch(Exception e) {
                    System.err.println("Borehole Northing must be a number"); // FIX column name
                }
            }

            if(collarHeightFieldIndex >= 0) {
                String str = row.getValue(collarHeightFieldIndex);
                try {
                    b.setStartHeight(Double.parseDouble(str));
                } catch(Exception e) {
                    System.err.println("Collar height/start height must be a number");
                }
            }

            if(nameFieldIndex >= 0) {
                String str = row.getValue(nameFieldIndex);
                if(str != null) {
                    b.setName(str);
                }
            }

            if(descriptionFieldIndex >= 0) {
                String str = row.getValue(descriptionFieldIndex);
                if(str != null) {
                    b.getAuxiliaryAttributes().setAuxiliaryAttribute(
                            new AuxiliaryAttribute("DESCRIPTION", str));
                }
            }

            boreholes.add(b);
            // The key is the raw id text, which is how initLog matches log rows to boreholes.
            boreholeLookup.put(idStr, b);

        }

    }

    /**
     * Initialise the log data for the boreholes.
     */
    public void initLog(int logIdField,
                        int markerField,
                        int lithField,
                        int stratField,
                        int chronField,
                        int descField,
                        int[] measurementFieldIndices,
                        List<Object> measurementFieldNames) {

        // Run initCollar first: log rows find their borehole only through the lookup it fills.
        int rowIndex = 0;

        // Needs a log file path in the constructor, because logData is otherwise null.
        for(TabularDataRow row : this.logData.getRows()) { // for each row (not the header)

            rowIndex++;

            Borehole b = null;
            PickBasedBoreholeLog log = null;

            BoreholePick marker = new BoreholePick();

            if(logIdField >= 0) {
                String str = row.getValue(logIdField);
                if(str == null) {
                    System.err.println("Borehole log entry at row " + rowIndex + " has no identifier and therefore cannot be added to any borehole");
                    continue; // don't process this entry; skip to next
                } else {
                    // The lookup is an exact string match on the id text, so "0042" in the log
                    // does not match "42" in the index.
                    b = this.boreholeLookup.get(str); // find the parent

                    if(b == null) {
                        System.err.println("Cannot find a matching borehole with ID " + str + " at row " + rowIndex);
                        continue; // don't process this entry; skip to next
                    }

                    // we found the borehole with that id
                    // do we need to create a new log, or contribute to another log entry that was already created?
                    if(b.hasLogs()) {
                        // All rows for one borehole go into a single pick-based log: the first
                        // one, created on that borehole's first matching row.
                        log = b.getPickBasedLogs().get(0); // take the first (should only be one)
                    } else {
                        // set up a new log
                        log = new PickBasedBoreholeLog();
                        log.setName("LOG_" + str);
                        log.setParentRecord(b);
                        b.addLog(log);
                    }
                }
            }

            if(markerField >= 0) {
                String str = row.getValue(markerField);
                try {
                    // A marker joins the log only when its depth parses. The lithology and other
                    // fields set below still reach it, because the log holds the same object.
                    marker.setDepth(Double.parseDouble(str));

                    // On the basis that we got a sensible depth value, add this marker
                    // TODO: any detect/remove duplicates?
                    log.addMarker(marker);
                    
                }
                catch(Exception e) {
                    System.err.println("Borehole marker depth at row " + rowIndex + " is not a number and therefore cannot be added to the log");
                    // A row whose depth does not parse is dropped whole, so none of its other
                    // columns are read.
                    continue; // skip to the next
                }

            }
            if(lithField >= 0) {
                String str = row.getValue(lithField);
                if(str != null) marker.setLithology(str);
            }
            if(stratField >= 0) {
                String str = row.getValue(stratField);
                if(str != null) marker.setLithostrat(str);
            }
            if(chronField >= 0) {
                String str = row.getValue(chronField);
                if(str != null) marker.setChronostrat(str);
            }
            if(descField >= 0) {
                String str = row.getValue(descField);
                if(str != null) {
                    marker.addAuxiliaryAttribute(new AuxiliaryAttribute("DESCRIPTION", str));
                }
            }
            // measurementFieldNames is read in parallel by position, so it needs at least as many
            // entries as measurementFieldIndices.
            if(measurementFieldIndices != null && measurementFieldIndices.length > 0) {
                for(int i = 0; i < measurementFieldIndices.length; i++) {
                    String measVal = row.getValue(measurementFieldIndices[i]);
                    AuxiliaryAttribute meas = new AuxiliaryAttribute("" + measurementFieldNames.get(i), measVal);
                    marker.addAuxiliaryAttribute(meas);
                }
            }

        }
        
    }
    
}
