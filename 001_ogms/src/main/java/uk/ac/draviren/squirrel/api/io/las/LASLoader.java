/*
 * Reads a LAS well-log text file into a BoreholeDataset that holds one Borehole. readData runs
 * three passes over the file, each with a fresh reader. The ~W block becomes borehole properties
 * plus a "Well Data" table, the ~C block becomes an ordered map of curve definitions plus the
 * depth unit, and the ~A block becomes the rows of a "Curve Data" table. The passes share instance
 * fields (currentLine, the curve map, the depth-unit flag and the readingWellInformation flag) and
 * static start, stop, step and null-value fields that every instance shares, so they must run in
 * that order. If any pass fails, readData returns null.
 */
package uk.ac.draviren.squirrel.api.io.las;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

public class LASLoader{


    /**
     * These four names are the columns of the well table and also the attribute keys of each curve
     * definition.
     */
    private static final String ATTRIBUTE_MNEMONIC = "MNEMONIC";
    private static final String ATTRIBUTE_UNITS = "UNITS";
    private static final String ATTRIBUTE_VALUE = "VALUE";
    private static final String ATTRIBUTE_DESCRIPTION = "DESCRIPTION";




    private String file = null;
    private Borehole aBH = null;
    /**
     * processHeaderRecord and processCurveBlock read this field rather than taking a parameter, so
     * the read loop must assign it before calling them.
     */
    private String currentLine = null;
    private String[] arrayOfStrings = null;
    private BoreholeDataset aBDS = null;
    /**
     * Keys count curves after the depth curve, starting at 0. The TreeMap makes values() follow
     * that order, which readMeasurements relies on when it adds columns.
     */
    private TreeMap<Integer, AuxiliaryAttributes> curveColumnDefinitions = null;
    /**
     * Stays true unless a DEPT curve declares the unit FT.
     */
    private boolean depthUnitIsMetres = true;
    private JProgressBar progressBar;

    /**
     * These are static, so they are shared by every loader. The value -1 means unknown, and
     * readMeasurements then shows no progress.
     */
    private static double STRT = -1;
    private static double STOP = -1;
    private static double STEP = -1;
    /**
     * Only readCurveInformation sets this, to true inside the ~C block. splitDownValues reads it
     * to choose how units are split off.
     */
    boolean readingWellInformation = false;
    private Table wellBlockTable;

    /**
     * Static, and overwritten by each NULL header record that has a value.
     */
    private static String NULL_DATA_VALUE = "";

    public LASLoader(String filePath){
        file = filePath;
    }

    /**
     * Returns null if any pass fails. Otherwise the dataset holds the borehole, the curve table
     * and the well table.
     */
    public BoreholeDataset readData(){
        aBH = new Borehole();
        // Resets the depth range before parsing the header, so a range left by an earlier file
        // cannot size this file's progress.
        STRT = -1;
        STOP = -1;
        STEP = -1;
        if (readWellInformationBlock()){
            if (readCurveInformation()){
                // The dataset is only built once both header passes have returned true.
                aBDS = new BoreholeDataset();
                aBDS.setName("LAS ["+new File(file).getName()+"]");
                aBDS.addBorehole(aBH);
                // On failure the curve table has already been added to aBDS, but the whole dataset
                // is dropped.
                if (!this.readMeasurements()){
                    return null;
                }

                if (wellBlockTable != null){
                    aBDS.getTableManager().addTable(wellBlockTable, true);
                }

                return aBDS;
            }
            else{
                return null;
            }
        }
        else{
            return null;
        }
    }

    // The header block is ~W
    private boolean readWellInformationBlock(){
        BufferedReader fReader = null;
        try{


            wellBlockTable = Table.newInstance("Well Data");
            wellBlockTable.addColumn(ATTRIBUTE_MNEMONIC);
            wellBlockTable.addColumn(ATTRIBUTE_UNITS);
            wellBlockTable.addColumn(ATTRIBUTE_VALUE);
            wellBlockTable.addColumn(ATTRIBUTE_DESCRIPTION);



            // ~W Block
            String fPath = file;
            // Each pass reopens the file and scans it from the start.
            fReader = new BufferedReader(new FileReader(fPath));
            // This local shadows the field, so splitDownValues still sees the field, which this
            // method never changes.
            boolean readingWellInformation = false;//flag to indicate we are about to read the well information

            while ((currentLine = fReader.readLine()) != null) {
                final String lineUCase = currentLine.toUpperCase();
                // The upper-case copy makes the match case-insensitive, so "~w" also opens the
                // block.
                if (lineUCase.startsWith("~W")){
                    System.out.println("Found well info block");
                    readingWellInformation = true;
                    continue;
                }
                else if (readingWellInformation && !lineUCase.startsWith("~")){
                    //read the file content
                    processHeaderRecord();
                }
                else if (readingWellInformation && lineUCase.startsWith("~")){
                    // The next section marker ends the block, and the rest of the file is left
                    // unread.
                    System.out.println("Completed well info block");
                    fReader.close();
                    return true;
                }
            }
            // Reaching end of file without a ~W line still returns true, and the well table then
            // has columns but no rows.
            fReader.close();
            return true;
        }
        catch(Exception e){
                // This also catches exceptions thrown by splitDownValues on a malformed record, so
                // one such line fails the whole header pass.
                e.printStackTrace();
                System.out.println("Error opening the file");
                closeReader(fReader);
                return false;
        }
    }

    /**
     * Returns null for a null line, for a line starting with # or ~, and for any line lacking
     * either a space or a colon, such as a blank line. Otherwise it returns the four tokens. The
     * check is made on the untrimmed line, so an indented # line that holds a space and a colon is
     * still parsed.
     */
    private String[] splitDelimitedLine(String line){

        String[] values = new String[4];
        values[0] = null;
        values[1] = null; 
        values[2] = null;
        values[3] = null;

        if(line == null) { 
            return null; 
        }
        else if (line.startsWith("#") || line.startsWith("~")){
            return null;
        }
        else{	
            if (line.contains(" ") && line.contains(":")){
                line = line.trim();

                values = splitDownValues(line);

                return values;
            }
        }
        return null;
    }

    /*
    * e.g. GR.F_API 110               : Gamma Ray        
    * e.g. RHOB.KG/M3 2660            : Bulk Density Compensated        
    */
    private String[] splitDownValues(String line){
        // Break the string into 4 pieces based on the colon
        final int lastColonIndex = line.lastIndexOf(":"); // Find the last colon - This is assuming the mnemonic could contain a colon.
        String description = line.substring(lastColonIndex+1).trim(); // The description will be after the last colon
        line = line.substring(0, lastColonIndex); // Remove the description from the original string
        // The mnemonic will be until the first dot
        int firstDotIndex = line.indexOf(".");
        // A record needs a dot before its last colon. With no dot, indexOf gives -1, substring
        // throws, and the calling pass returns false.
        String mnemonic = line.substring(0,firstDotIndex).trim();
        // Units exist only when a non-space character directly follows the dot. "WELL. NAME" has a
        // space after the dot, so it has no units.
        boolean unitsFollowDot = firstDotIndex+1 < line.length() && !Character.isWhitespace(line.charAt(firstDotIndex+1));
        line = line.substring(firstDotIndex+1).trim(); // Remove the mnemonic from the original text remaining text will be separated by spaces
        int firstSpaceAfterFirstDotIndex = line.indexOf(" ");
        String units = "";
        // Taken only while the flag field is false, as in the first header pass. Trace for "STRT.M
        // 100.0 : START": the mnemonic is STRT, the remaining line is "M 100.0", units become "M"
        // and the value becomes "100.0".
        if (unitsFollowDot && firstSpaceAfterFirstDotIndex > 0 && (!mnemonic.equalsIgnoreCase("WELL") && !readingWellInformation)){
            units = line.substring(0, firstSpaceAfterFirstDotIndex).trim();
            line = line.substring(firstSpaceAfterFirstDotIndex+1).trim();
        }
        // e.g. BH.DIAM                  8.5000000         :   Borehole Diameter
        else if (readingWellInformation && !mnemonic.equalsIgnoreCase("WELL") && (line.length() > 0 && !line.substring(0, 1).equals(" "))){
            // In the curve pass the flag is true, so for "GR.F_API 110 : Gamma Ray" this branch
            // takes "F_API" up to the first space and leaves "110" as the value. For "GR.API :
            // Gamma" there is no space, so units are "API" and the value is "".
            int len = line.length();
            if (line.contains(" ")){
                len = line.indexOf(" ");
            }
            units = line.substring(0, len);
            line = line.substring(len).trim();
        }
        //Line must equal the value
        String value = line.trim();
        // The units are "" when no branch matched, never null. A WELL value keeps its inner
        // spaces.
        String[] values = { mnemonic , units, value, description };
        return values;
    }
    // ~C Block
    private boolean readCurveInformation(){
        System.out.println("Reading curve information");
        // Counts every parsed ~C record, including DEPT. With DEPT first, the first real curve is
        // called with 1 and stored under key 0.
        int index = 0;
        BufferedReader fReader = null;
        try{

            fReader = new BufferedReader(new FileReader(file));

            // After this pass ends inside ~C the field stays true, which changes how any later
            // splitDownValues call splits units.
            readingWellInformation = false;//flag to indicate we are about to read the curve information
            while ((currentLine = fReader.readLine()) != null) {
                final String lineUCase = currentLine.toUpperCase();
                // Comment lines are skipped before the section test, so they neither end the block
                // nor count as curves.
                if (lineUCase.startsWith("#")){
                    continue;
                }
                if (lineUCase.startsWith("~C")){
                    System.out.println("Found curve info block");
                    readingWellInformation = true;
                    continue;
                }
                else if (readingWellInformation && !lineUCase.startsWith("~") && splitDelimitedLine(currentLine) != null){
                    //read the each curve information
                    processCurveBlock(index);
                    // The counter advances only after processCurveBlock, so it matches the record
                    // just handled.
                    index++;
                }
                else if (readingWellInformation && lineUCase.startsWith("~")){
                    System.out.println("Completed curve info block");
                    fReader.close();
                    return true;
                }
            }
            fReader.close();
            // With no ~C block this still returns true, leaving curveColumnDefinitions null;
            // readMeasurements then creates an empty map.
            return true;
        }
        catch (Exception ex) {
                ex.printStackTrace();
                closeReader(fReader);
                return false;
        }
    }

    // ~A Block
    // Measurements are separated by spaces
    public boolean readMeasurements(){
        System.out.println("readMeasurements()...");
        String[] values = null;
        AuxiliaryAttribute aAA = aBH.getAuxiliaryAttributes().getAuxiliaryAttribute("NULL");
        double NULL = (aAA != null) ? aAA.getValueAsFloat().doubleValue() : Double.NaN;
        // Add a curve data table
        Table t = Table.newInstance("Curve Data");
        // The table is registered before it is filled, and its rows are added below.
        if (t != null && aBDS != null)
            aBDS.getTableManager().addTable(t, true);

        // Now keep track of the column names
        // Keep track of the unit associated
        Map<Column, String> fieldMappings = new HashMap<Column, String>();
        // Only the two fixed columns get field mappings, while every column gets a unit mapping.
        // typeMappings stays empty, and all three maps are passed to applyTableMappings at the
        // end.
        Map<Column, String> unitMappings = new HashMap<Column, String>();
        Map<Column, String> typeMappings = new HashMap<Column, String>();

        // The location ID and depth columns come first
        t.addColumn("LOCATION ID");
        fieldMappings.put(t.getColumnAt(0), "LOCATION ID");
        unitMappings.put(t.getColumnAt(0),"");

        t.addColumn("DEPTH");
        fieldMappings.put(t.getColumnAt(1), "DEPTH");
        // The depth unit label follows the flag set from the DEPT curve.
        if (depthUnitIsMetres)
            unitMappings.put(t.getColumnAt(1), "METRES");
        else
            unitMappings.put(t.getColumnAt(1), "FEET");

        // Curve columns start after the two fixed ones. With curves GR and RHOB, GR is column 2
        // and RHOB is column 3.
        int attributeCount = 2;
        if (curveColumnDefinitions == null)
            curveColumnDefinitions = new TreeMap<Integer, AuxiliaryAttributes>();
        for (AuxiliaryAttributes fieldAttrs : curveColumnDefinitions.values()){
            t.addColumn(fieldAttrs.getAttributeValue(ATTRIBUTE_MNEMONIC));
            unitMappings.put(t.getColumnAt(attributeCount), fieldAttrs.getAttributeValue(ATTRIBUTE_UNITS));
            attributeCount++;
        }

        BufferedReader fReader = null;
        try{

            double numLines = -1;
            // For example, STRT 100, STOP 200 and STEP 0.5 give an expected 200 data lines.
            if (STRT > -1 && STOP > -1 && STEP > -1){
                numLines = (STOP - STRT) / STEP;
            }

            fReader = new BufferedReader(new FileReader(file));

            boolean readingValues = false;
            // Counts every line inside ~A, including comment and blank lines, starting at 1.
            int lineCount = 1;
            String line;
            while((line = fReader.readLine()) != null) {
                // This match is case-sensitive, unlike the ~W and ~C tests.
                if (line.startsWith("~A")){
                    System.out.println("Reading ~A block");
                    readingValues = true;
                    continue;
                }
                else if (readingValues){
                    // The next section marker ends the data.
                    if (line.startsWith("~")){
                        break;
                    }
                    else if (!line.startsWith("#") && line.trim().length() > 0){
                        if (numLines > -1 && progressBar != null){
                                double pcD = ((double)lineCount / numLines) * (double) 100;
                            final int percent = (int)pcD;

                            SwingUtilities.invokeLater(new Runnable(){
                                 @Override
                                 public void run() {
                                     progressBar.setString("Loading LAS Curves "+percent+"%");
                                     progressBar.setValue(percent);
                                 }
                            });
                        }

                        // Splits on runs of whitespace. Token 0 is the depth, and the rest follow
                        // the ~C curve order.
                        values = line.trim().split("\\s+");
                        // There are n many values => n-1 curves + 1 depth value
                        int startIndex = 1;
                        // Some logs actually have a preceding space before the first depth....
                        if (values[0].trim().length() == 0) 
                            startIndex++;
                        // A depth that is not numeric throws NumberFormatException, and the catch
                        // makes the method return false.
                        double depthVal = Double.parseDouble(values[startIndex-1]); // Line must equal the depth measurement
                        // Depths are stored in metres. For example, 100 ft becomes 100 × 304.8 /
                        // 1000 = 30.48 m.
                        if (!depthUnitIsMetres)
                            depthVal = convertToMetric(depthVal);
                        int columnLookupIndex = 0;
                        // Create a new row with the location ID and depth first
                        Row r = Row.newInstance();
                        // The row joins the table first and is filled in afterwards.
                        t.addRow(r);
                        // The location ID comes from the WELL header record, which set it on the
                        // borehole.
                        r.setValue(t.getColumnAt(0).getKey(), aBH.getLocationID());
                        r.setValue(t.getColumnAt(1).getKey(), depthVal);
                        // The token at i is matched to the curve definition with key i −
                        // startIndex.
                        for(int i = startIndex; i<values.length; i++) {
                            String measVal = values[i];
                            if (measVal == null)
                                measVal = "";
                            measVal = measVal.trim();
                            AuxiliaryAttributes columnAttrs = curveColumnDefinitions.get(columnLookupIndex);
                            // Tokens beyond the last curve definition are dropped.
                            if (columnAttrs == null)
                                break;
                            AuxiliaryAttribute mnemonicAttr = columnAttrs.getAuxiliaryAttribute(ATTRIBUTE_MNEMONIC);
                            AuxiliaryAttribute unitAttr = columnAttrs.getAuxiliaryAttribute(ATTRIBUTE_UNITS);
                            String columnName = "?";
                            String unit = "";
                            if (mnemonicAttr != null)
                                columnName = mnemonicAttr.getValue();
                            if (unitAttr != null)
                                unit = unitAttr.getValue();
                            // Finds the first column whose name matches case-insensitively. Two
                            // curves with the same mnemonic both write to that column, and the
                            // later value wins. Values are stored as the raw trimmed strings.
                            for(Column c: t.getColumns()){
                                String fieldValue = "";
                                if (c.getName().equalsIgnoreCase(columnName)){
                                    fieldValue = measVal; 
                                    r.setValue(c.getKey(), fieldValue);
                                    break;
                                }
                            }
                            columnLookupIndex++;
                        }
                    }
                    lineCount++;
                }
            }
            fReader.close();
        }
        catch(Exception e){
                // On any exception the half-filled table remains in the dataset, but readData
                // returns null.
                closeReader(fReader);
                System.err.println("Error processing the file" + e);
                e.printStackTrace();
                return false;
        }

        // Reached only after the whole ~A block has been read without error.
        TableQueryUtilities.applyTableMappings(fieldMappings, unitMappings, typeMappings, t);

        return true;
    }

    /**
     * Uses the exact 304.8 mm per foot.
     */
    private double convertToMetric(double depthVal){
        double mmInFt  = 304.8;
        double metres = (depthVal * mmInFt) / 1000;
        return metres;
    }


    public void printStrings(String[] arrayOfStrings){
        for(int i=0;i<arrayOfStrings.length;i++){
        }
    }

    /*
    * Reads one record of the well information block: mnemonic, units, value and description.
    * The start, stop and step depths are stored, as are the X and Y values,
    * the start height (EKB) and the well name.
    */

    private void processHeaderRecord(){
        // Comment, blank and section lines give null and leave no trace.
        String[] tokens = splitDelimitedLine(currentLine);
        if (tokens == null)
            return;
        String fieldName = tokens[0];
        String fieldUnits = tokens[1];
        String fieldValue = tokens[2];
        String fieldDescription = tokens[3];

        // Every parsed record becomes a table row, even one with an empty value, before the filter
        // below.
        if (wellBlockTable != null){
            Row r = Row.newInstance();
            r.setValue(ATTRIBUTE_MNEMONIC, fieldName);
            r.setValue(ATTRIBUTE_UNITS, fieldUnits);
            r.setValue(ATTRIBUTE_VALUE, fieldValue);
            r.setValue(ATTRIBUTE_DESCRIPTION, fieldDescription);
            wellBlockTable.addRow(r);
        }

        // Records with an empty name or value reach the table but not the borehole.
        if (fieldName == null || fieldName.trim().length() == 0 || fieldValue == null || fieldValue.trim().length() == 0) // we dont need to capture empty attributes
            return;

        // Stays NaN when the value is not numeric. A non-numeric X, Y or EKB then skips its branch
        // below and is stored as an auxiliary attribute.
        double fieldValueAsDouble = Double.NaN;
        try{
            fieldValueAsDouble = Double.parseDouble(fieldValue);
        }
        catch(Exception e){
            // Ignore
        }
        // Keep track of the start, stop and step values
        if (fieldName.equalsIgnoreCase("STRT")){
            try{
                double d = Double.parseDouble(fieldValue.trim());
                STRT = d;
            }
            catch(Exception e){
                // Ignore
            }
        }

        if (fieldName.equalsIgnoreCase("STOP")){
            try{
                double d = Double.parseDouble(fieldValue.trim());
                STOP = d;
            }
            catch(Exception e){
                // Ignore
            }
        }

        if (fieldName.equalsIgnoreCase("STEP")){
            try{
                double d = Double.parseDouble(fieldValue.trim());
                STEP = d;
            }
            catch(Exception e){
                // Ignore
            }
        }

        // X, Y and EKB return early, so they are not stored as auxiliary attributes.
        if (fieldName.equalsIgnoreCase("X") && !Double.isNaN(fieldValueAsDouble)){
            aBH.getGeometry().setStartX(fieldValueAsDouble);
            return;
        }

        if (fieldName.equalsIgnoreCase("Y") && !Double.isNaN(fieldValueAsDouble)){
            aBH.getGeometry().setStartY(fieldValueAsDouble);
            return;
        }	

        if (fieldName.equalsIgnoreCase("EKB") && !Double.isNaN(fieldValueAsDouble)){
            aBH.setStartHeight(fieldValueAsDouble);
            return;
        }

        // The WELL value becomes the borehole name and its location ID. That ID fills the LOCATION
        // ID column of each curve row.
        if (fieldName.equalsIgnoreCase("WELL")){
            IdentityAttribute iAttr = new IdentityAttribute("WELL" ,fieldValue);
            aBH.getGeoObjectIdentifier().addAdditionalIdentityAttribute(iAttr);
            aBH.setName(fieldValue);
            aBH.setLocationID(aBH.getName());
            return;
        }

        // NULL falls through, so an auxiliary attribute named "NULL" is also stored, and
        // readMeasurements looks it up by that name.
        if (fieldName.equalsIgnoreCase("NULL")){
            NULL_DATA_VALUE = fieldValue.trim();
            aBH.getAuxiliaryAttributes().setAttributeValue("NO_DATA_VALUE", NULL_DATA_VALUE);
        }

        // Use the auxiliary attributes class
        AuxiliaryAttribute aAA = new AuxiliaryAttribute(fieldName, fieldValue);
        aAA.deduceDataTypeFromValue();
        aAA.setDescription(fieldDescription.trim());
        aBH.getAuxiliaryAttributes().setAuxiliaryAttribute(aAA);
    }

    private void processCurveBlock(int measurementIndex){
        // The tokens are not null here because the caller has already checked splitDelimitedLine
        // on this same line.
        String[] tokens = splitDelimitedLine(currentLine);

        // Check if we have encountered the depth line
        if (tokens[0] != null && tokens[0].toUpperCase().startsWith("DEPT")){
            depthUnitIsMetres = true;
            if (tokens[1] != null && tokens[1].equalsIgnoreCase("FT")){
                depthUnitIsMetres = false;
            }
            return;
        }

        // Create the column definitions map if needed
        if (curveColumnDefinitions == null)
            curveColumnDefinitions = new TreeMap<Integer, AuxiliaryAttributes>();

        AuxiliaryAttributes attrs = new AuxiliaryAttributes();

        attrs.setAuxiliaryAttribute(ATTRIBUTE_MNEMONIC, tokens[0]);
        if (tokens[1] != null)
            attrs.setAuxiliaryAttribute(ATTRIBUTE_UNITS, tokens[1]);
        if (tokens[2] != null)
            attrs.setAuxiliaryAttribute(ATTRIBUTE_VALUE, tokens[2]);
        if (tokens[3] != null)
            attrs.setAuxiliaryAttribute(ATTRIBUTE_DESCRIPTION, tokens[3]);

        // The key shifts down by one to skip the depth record. DEPT at index 0 stores nothing, and
        // GR at index 1 is stored under key 0.
        curveColumnDefinitions.put(measurementIndex-1, attrs);
    }

    /**
     * Accepts null and ignores errors from close, so the catch blocks can call it whatever state
     * the reader is in.
     */
    private void closeReader(BufferedReader reader){
        if (reader == null)
            return;
        try{
            reader.close();
        }
        catch(Exception e){
            // Ignore
        }
    }

    /**
     * Must be called before readData for progress to show; with no widget set, no progress is
     * reported.
     */
    public void setProgressWidget(JProgressBar progressWidget){
        this.progressBar = progressWidget;
    }
}
