package uk.ac.draviren.squirrel.api.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Reads a delimited DAT file containing points to be displayed in the 3D view.
 * The x and y (eastings/northings) columns are chosen by index.
 * Values of other chosen columns are added as AuxiliaryAttributes for a point.
 */
public class PointDatReader {
    
    private String pointFilePath;
    private boolean hasHeaders;
    private TabularDataArray pointData;
    private List<MapPoint> points;
    private String delimiter;
    
    /**
     * Sets up the reader class.
     * @param filePath of DAT file
     * @param hasHeaders if <code>true</code> row 0 contains header names
     * @param delimStr delimiter between values on a line
     */
    public PointDatReader(String filePath, boolean hasHeaders, String delimStr){
        // The file is read once at construction. Points are built only by updateFields, so
        // getPoints returns null until that is called.
        this.pointFilePath = filePath;
        this.hasHeaders = hasHeaders;
        this.delimiter = delimStr;
        System.out.println("DAT file index delimiter is >"+delimStr+"<");
        this.read();
    }    
    
    private void read(){
        if (this.pointFilePath == null) {
            return;
        }
        // pointData stays null when the path is null or reading fails.
        this.pointData = this.readFile(this.pointFilePath, this.hasHeaders, this.delimiter);
    }
    
    public List<MapPoint> getPoints(){
        return this.points;
    }
    
    /**
     * Reads the point data from a DAT file.
     * @param path
     * @param hasHeaders
     * @param delimiter
     * @return the data or null if failed.
     */
    private TabularDataArray readFile(String path, boolean hasHeaders, String delimiter){
         if (path == null) {
            return null;
        }
        
        TabularDataArray data = new TabularDataArray();
        
        FileReader filer = null;
        try {
            filer = new FileReader(path);
            BufferedReader buffr = new BufferedReader(filer);
            
            String line;
            List<String> values;
            boolean firstLine = true;
            
            // Blank or whitespace-only lines are skipped and are not taken as the header, so
            // headers come from the first non-blank line.
            while ((line = buffr.readLine()) != null) {
                if (line.trim().length() == 0) {
                    //skip blank line
                    continue;
                }
                values = this.parseLine(line, delimiter);
                if (firstLine && hasHeaders) {
                    //set header names
                    firstLine = false;
                    data.setHeaders(values);
                } else {
                    //add row
                    data.addRow(new TabularDataRow(values));
                }
            }
            buffr.close();
            filer.close();
            
            return data;
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (filer != null) {
                try {
                    filer.close();
                } catch (Exception ex) {
                    // already closed or cannot be closed
                }
            }
        }
        
        return null;
    }

    /**
     * Parses a line into a list of values.
     * @param line
     * @param delimiter
     * @return 
     */
    private List<String> parseLine(String line, String delimiter) {
        return IOUtilities.parseTextLine(line, delimiter);
    }
    
    /**
     * Points will be re-generated using the settings you choose. To access them you must call getPoints()
     * 
     * @param xFieldIndex
     * @param yFieldIndex
     * @param flexiFieldIndices
     * @param flexiFieldNames
     */
    public void updateFields(int xFieldIndex, int yFieldIndex, int[] flexiFieldIndices, List<Object> flexiFieldNames){
        
        // The point list is rebuilt from scratch on each call. Without a successful read there
        // is no data, and the points stay null.
        if (this.pointData == null) {
            return;
        }
        this.points = new ArrayList<MapPoint>();
        int rowIndex = 0;
        for (TabularDataRow row: this.pointData.getRows()) {
            
            rowIndex++;
            
            MapPoint p = new MapPoint();
            
            // A negative index leaves that coordinate at MapPoint's default. A non-numeric cell is
            // reported and also leaves the default.
            if (xFieldIndex >= 0) {
                String str = row.getValue(xFieldIndex);
                try {
                    p.setX(Double.parseDouble(str));
                } catch (Exception e) {
                    System.err.println("Point Easting must be a number");
                }
            }
            
            if (yFieldIndex >= 0) {
                String str = row.getValue(yFieldIndex);
                try {
                    p.setY(Double.parseDouble(str));
                } catch (Exception e) {
                    System.err.println("Point Northing must be a number");
                }
            }

            // Names are matched to indices by position, so flexiFieldNames must be at least as
            // long. Each name is turned into text by concatenation, so a null name becomes "null".
            // For example, indices {3,5} with names ["depth","temp"] give depth from column 3 and
            // temp from column 5.
            if (flexiFieldIndices!=null && flexiFieldIndices.length > 0) {
                for (int i = 0; i < flexiFieldIndices.length; i++) {
                    String measVal = row.getValue(flexiFieldIndices[i]);
                    AuxiliaryAttribute meas = new AuxiliaryAttribute(flexiFieldNames.get(i)+"", measVal);
                    p.addAuxiliaryAttribute(meas);
                }
            }
           
            this.points.add(p);
        }
    }

}
