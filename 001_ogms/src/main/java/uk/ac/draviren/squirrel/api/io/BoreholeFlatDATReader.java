/*
 * Reads a delimited text file whose first line names the columns and turns each later row into a
 * Borehole with an interval log. getBoreholeDataset runs readFile, then process, and wraps the
 * result in a BoreholeDataset named after the file. Columns named elevation, x and y set the
 * collar; columns ending in _top, _base and _lith, ignoring case, share a name prefix that groups
 * them into one BoreholeInterval. A non-numeric value in a numeric column throws
 * NumberFormatException from Double.parseDouble and aborts the whole read.
 */
package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;

/**
 * A parser for a flattened borehole log file (.DAT).
 */
public class BoreholeFlatDATReader {
    
    /**
     * Depth values must be strictly greater than this to count; -9999.0 and -9998.0 are both
     * skipped, while 12.5 is used.
     */
    private static final double NULL_VALUE = -9998.0;
    
    /** The path of the data file */
    private String datFilePath;
    
    /** The index file data */
    private TabularDataArray indexData;
    
    /** The log file data */
    private TabularDataArray logData;
    
    /** A list of boreholes read from the DAT file */
    private List<Borehole> boreholes;
    
    /** The delimiter to use for separating values in the DAT file; by calling the
     regular expression splitter we'll allow whitespace
     */
    private String delimiter;
    
    /**
     * Nothing is read here; the file is opened only when getBoreholeDataset is called.
     */
    public BoreholeFlatDATReader(String datFilePath, String delimiter) {
        
        this.datFilePath = datFilePath;
        this.delimiter = delimiter;
        this.boreholes = new ArrayList<Borehole>();
        
    }
    
    /**
     * Each call reads the file again into a fresh boreholes list, and ids restart at 1.
     */
    public BoreholeDataset getBoreholeDataset() {
        boreholes = new ArrayList<Borehole>();
        TabularDataArray data = readFile();
        process(data);
        
        BoreholeDataset bds = new BoreholeDataset();
        bds.setName(new File(datFilePath).getName());
        bds.setBoreholes(boreholes);
        return bds;
        
    }
    
    private void process(TabularDataArray data) {
        
        // the first row of the file holds the column names
        
        List<String> headers = data.getHeaders();
        
        // Identifiers run 1, 2, 3 and so on in row order, with no id column read from the file.
        long id = 0;
        
        for(TabularDataRow row : data.getRows()) { //process each row
            
            id++;
            // A fresh map for each row, keyed by layer prefix, so that Chalk_top and Chalk_base
            // fill the same interval.
            HashMap<String, BoreholeInterval> layers = new HashMap<String, BoreholeInterval>(); //minor inefficiency!
            
            Borehole b = new Borehole();
            b.setIdentifier(id);
            
            IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
            
            
            int colIndex = 0;
            
            // Values are matched to headers by position, so column n of a row is read under header
            // n.
            for(String header : data.getHeaders()) { //process each value in the row
                
                
                String dataValue = row.getValue(colIndex);
                
                if(header.equalsIgnoreCase("elevation")) {
                    
                    double elevation = Double.parseDouble(dataValue);
                    b.setStartHeight(elevation);
                    
                } else if (header.equalsIgnoreCase("x")) {
                    
                    double x = Double.parseDouble(dataValue);
                    b.setX(x);
                    
                } else if (header.equalsIgnoreCase("y")) {
                    
                    double y = Double.parseDouble(dataValue);
                    b.setY(y);
                    
                } else if(header.toLowerCase().endsWith("_top")) {
                    
                    //the top of a layer
                    
                    String layerName = header.substring(0, header.toLowerCase().indexOf("_top"));
                    
                    // For header "Chalk_top" the prefix is "Chalk"; only the suffix match ignores
                    // case, and the prefix keeps its case as written.
                    double top = Double.parseDouble(dataValue);
                    if (top > NULL_VALUE) {
                        
                        BoreholeInterval bi = layers.get(layerName);
                        if(bi == null) {
                            bi = new BoreholeInterval();
                            bi.setRockCode(layerName);
                            layers.put(layerName,bi); // FIX assuming name is unique identifier
                        }
                        // Converts depth to elevation using the start height set so far: elevation
                        // 100 and top 12.5 give 87.5. The elevation column must therefore come
                        // before the layer columns.
                        bi.setTop(b.getStartHeight()-top); // interval top measured from the start height
                    }
                    
                } else if(header.toLowerCase().endsWith("_base")) {
                    
                    //the base of a layer
                    
                    String layerName = header.substring(0, header.toLowerCase().indexOf("_base"));
                    
                    double base = Double.parseDouble(dataValue);
                    if (base > NULL_VALUE) {
                        
                        BoreholeInterval bi = layers.get(layerName);
                        if(bi == null) {
                            bi = new BoreholeInterval();
                            bi.setRockCode(layerName);
                            layers.put(layerName,bi); // FIX assuming name is unique identifier
                        }
                        // Same conversion as the top, so with elevation 100 a base depth of 30
                        // becomes 70.
                        bi.setBase(b.getStartHeight() - base); // interval base measured from the start height
                    }
                    
                } else if(header.toLowerCase().endsWith("_lith")) {
                    // Lithology is stored only if an earlier _top or _base column already created
                    // the interval for this prefix, so a _lith column placed first is ignored.
                    String layerName = header.substring(0, header.toLowerCase().indexOf("_lith"));
                    BoreholeInterval bi = layers.get(layerName);
                    if(bi != null) {
                        bi.setLithology(dataValue);
                    }
                }
                
                colIndex++;
                
            }
            
            // HashMap iteration order is not defined, so intervals are added to the log in no
            // guaranteed order.
            for(BoreholeInterval bi : layers.values()) log.addMarker(bi);
            
            b.addLog(log);
            
            boreholes.add(b);
            
        }
        
    }
    
    private TabularDataArray readFile() {
        
        if(datFilePath == null) return null;
        TabularDataArray data = new TabularDataArray();
        
        try {
            FileReader filer = new FileReader(datFilePath);
            BufferedReader buffr = new BufferedReader(filer);
            String line;
            boolean firstLine = true;
            
            while((line=buffr.readLine()) !=null) {
                
                // String.split treats the delimiter as a regular expression and drops trailing
                // empty strings, so with "," the line "a,b,," yields two values.
                List<String> values = Arrays.asList(line.split(delimiter));
                
                // The first line always becomes the headers, even if it is blank, and later blank
                // lines are not skipped.
                if(firstLine) {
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
            // Read failures are rethrown unchecked, so callers get an exception rather than an
            // empty table.
            throw new RuntimeException(e);
        }
        
        return data;
    }
    
}
