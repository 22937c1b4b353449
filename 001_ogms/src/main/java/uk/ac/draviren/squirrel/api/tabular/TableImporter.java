/*
 * Reads delimited text files, AGS 3 and AGS 4 files and a quoted table format of its own into
 * Table objects, builds boreholes from AGS tables and from collar, interval and survey tables, and
 * writes tables and boreholes back out as CSV. The AGS path starts at loadAGS, which finds the
 * version and then parses each group into a Table held by a TableManager. It then sets column
 * aliases, builds one borehole per HOLE or LOCA row and attaches GEOL intervals, and for AGS 4 it
 * also adds HORN survey geometry. The shared helpers cleanValues, processRow and appendToLastRow
 * turn split lines into rows whose values line up with the table's columns by position. saveTable
 * and readTable are a matched pair for the quoted format, while saveCSV and toCSV only write.
 */
package uk.ac.draviren.squirrel.api.tabular;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * Stateless collection of static readers, converters and writers. Each method opens and closes its
 * own files and passes data on only through the Table, TableManager and BoreholeDataset objects it
 * is given or returns.
 */
public class TableImporter {

    /**
     * Builds a Table named after the file without its extension, so "bores.csv" becomes "bores"
     * and ".hidden" keeps its whole name because the dot is at index 0. The first non-blank line
     * fixes the column set, and each later line becomes a row padded or cut to that many columns.
     * Blank lines are skipped, and when firstLineIsHeader is false the first line is both a
     * template for generic column names and the first data row.
     */
    public static Table importTable(String filePath, String delimiter, boolean quotes, boolean firstLineIsHeader) throws IOException {
        String fName = new File(filePath).getName();
        int extensionIndex = fName.lastIndexOf(".");
        Table t = Table.newInstance(extensionIndex > 0 ? fName.substring(0, extensionIndex) : fName);
        FileReader filer = new FileReader(filePath);
        BufferedReader buffr = new BufferedReader(filer);
        String line;
        boolean headerProcessed = false;
        List<String> columnNames = new ArrayList();
        boolean firstLine = true;
        while ((line = buffr.readLine()) != null) {
            line = line.trim();
            //HEALTH WARNING : This is how the BOM shows in UTF-8
            String UTF8_BOM = "\uFEFF";
            // trim() only removes characters up to U+0020, so a leading byte order mark survives
            // the trim and can still be detected here.
            if (firstLine && line.startsWith(UTF8_BOM)) {
                line = line.substring(1);
            }
            // The flag is cleared even when the first line is blank, so a byte order mark is only
            // looked for on the very first physical line.
            firstLine = false;

            if (line.length() == 0) {
                continue;
            }
            String[] vals;
            // A comma delimiter gets the quote-aware splitter so commas inside quoted values are
            // kept. Any other delimiter goes to String.split, which treats it as a regular
            // expression, so a delimiter such as "|" or "." must already be escaped by the caller.
            if (delimiter.equalsIgnoreCase(",")) {
                List<String> csvVals = splitCSV(line);
                vals = new String[csvVals.size()];
                vals = csvVals.toArray(vals);
            } else {
                vals = line.split(delimiter);
            }
            List<String> cleanedValues = cleanValues(vals, quotes);
            // Only the first non-blank line reaches this block. It defines the columns once, and
            // every later line is matched to those columns by position in processRow.
            if (!headerProcessed) {
                if (!firstLineIsHeader) {
                    // The generic names only count the values. A first line with four values
                    // yields "COLUMN 1" to "COLUMN 4".
                    int columnNumber = 1;
                    for (String s : cleanedValues) {
                        columnNames.add("COLUMN " + columnNumber);
                        ++columnNumber;
                    }
                } else {
                    columnNames.addAll(cleanedValues);
                }
                for (String s : columnNames) {
                    t.addColumn(s);
                }
                headerProcessed = true;
                //process line as row if we don't have a header
                if (firstLineIsHeader) {
                    continue;
                }
            }
            processRow(cleanedValues, t);

        }
        buffr.close();
        filer.close();
        return t;
    }

    /**
     * Walks the line one character at a time and toggles an in-quotes flag on each double quote. A
     * comma splits only when outside quotes, so the line a,"b,c",d yields a, b,c and d. Quote
     * characters themselves are never copied into a value, so a doubled quote inside a value
     * disappears. Spaces around values are kept here and trimmed later by cleanValues.
     */
    public static List<String> splitCSV(String line) {
        String rawLine = line.trim();
        List<String> valsTMP = new ArrayList();
        List<String> valsFINAL = new ArrayList();
        boolean insideQuotes = false;
        String currentVal = "";
        for (char c : rawLine.toCharArray()) {
            if (c == ',') {
                if (!insideQuotes) {
                    valsTMP.add(currentVal);
                    currentVal = "";
                } else {
                    currentVal += c;
                }
            } else if (c == '"') {
                insideQuotes = !insideQuotes;
            } else {
                currentVal += c;
            }
        }
        // The last value has no trailing comma, so it is added after the loop. A line ending in a
        // comma therefore yields a final empty value.
        valsTMP.add(currentVal);
        for (String s : valsTMP) {
            if (s.startsWith("\"") && s.endsWith("\"")) {
                s = s.substring(1, s.length() - 1);
            }
            valsFINAL.add(s);
        }
        return valsFINAL;
    }

    /**
     * Handles an AGS 3 continuation line by extending the values of the table's last row rather
     * than creating a new row. It returns null when the table has no rows yet.
     */
    private static Row appendToLastRow(List<String> cleanValues, Table t) {
        Row r = t.getLastRow();
        if (r == null) {
            return null;
        }
        // The first column holds the row key and is never continued. The continuation values
        // therefore map from the second column onward: value 0 goes to column 2, value 1 to column
        // 3, and so on.
        boolean headSkipped = false;
        int i = 0;
        for (Column c : t.getColumns()) {
            if (!headSkipped) {
                headSkipped = true;
                continue;
            }
            String fieldValue = "";
            // A continuation line shorter than the column list leaves the remaining columns
            // unchanged, because missing entries become empty strings and are then skipped.
            if (i < cleanValues.size()) {
                fieldValue = cleanValues.get(i);
            }
            fieldValue = fieldValue.trim();
            if (fieldValue.length() > 0) {
                // The new text is joined directly onto the existing value with no separator, so
                // "SILTY" followed by "CLAY" becomes "SILTYCLAY".
                r.setValue(c.getKey(), r.getValue(c) + fieldValue);
            }
            i++;
        }
        return r;
    }

    /**
     * Creates a row holding exactly one value per existing column, matched by position. Missing
     * trailing values become empty strings and surplus values are dropped, so a three-column table
     * given the values a and b stores a, b and "".
     */
    private static Row processRow(List<String> cleanValues, Table t) {
        Row r = Row.newInstance();
        int i = 0;
        for (Column c : t.getColumns()) {
            String fieldValue = "";
            if (i < cleanValues.size()) {
                fieldValue = cleanValues.get(i);
            }
            r.setValue(c.getKey(), fieldValue);
            i++;
        }
        t.addRow(r);
        return r;
    }

    /**
     * Trims every value and, when quotes is true, removes at most one leading and one trailing
     * double quote. "\"abc\"" becomes abc, and a value that is just a single quote becomes empty.
     */
    private static List<String> cleanValues(String[] vals, boolean quotes) {
        List<String> values = new ArrayList();
        for (String val : vals) {
            val = val.trim();
            if (quotes && val.startsWith("\"")) {
                val = val.substring(1, val.length());
            }
            if (quotes && val.endsWith("\"")) {
                val = val.substring(0, val.length() - 1);
            }
            values.add(val);
        }
        return values;
    }

    /**
     * Parses an AGS 3 file into one Table per "**" group. Inside a group, a "*" line defines
     * columns, a <UNITS> line sets each column's UNIT value, a <CONT> line continues the previous
     * row and any other line is a data row. A heading, units or data line must come after a group
     * line, because currentTable is used without a null check. Both readers are closed in the
     * finally block even if parsing fails.
     */
    public static TableManager readAGS3ToTables(String filePath) throws IOException {
        List<Table> tables = new ArrayList();
        FileReader filer = new FileReader(filePath);
        BufferedReader buffr = new BufferedReader(filer);
        try {
        Table currentTable = null;
        String line = "";
        boolean firstLine = true;
        while ((line = buffr.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            //HEALTH WARNING : This is how the BOM shows in UTF-8
            String UTF8_BOM = "\uFEFF";
            if (firstLine && line.startsWith(UTF8_BOM)) {
                line = line.substring(1);
            }
            firstLine = false;
            // Splitting on the three-character sequence quote-comma-quote keeps commas that sit
            // inside a quoted value. cleanValues then removes the opening quote of the first value
            // and the closing quote of the last.
            String[] rawValues = line.split("\",\"");
            List<String> cleanValues = cleanValues(rawValues, true);
            if (cleanValues.size() < 1) {
                continue;
            }
            String firstValue = cleanValues.get(0);
            // A group line such as "**?GEOL" gives the table name GEOL once the two asterisks and
            // the optional question mark are removed.
            if (firstValue.startsWith("**")) {
                firstValue = firstValue.substring(2, firstValue.length());
                if (firstValue.startsWith("?")) {
                    firstValue = firstValue.substring(1, firstValue.length());
                }
                currentTable = Table.newInstance(firstValue);
                tables.add(currentTable);
                continue;
            }
            // Each heading value loses its leading asterisk and optional question mark. When a
            // line ends with a quote followed by a comma, the last value still carries that pair,
            // because cleanValues only strips a trailing quote, so it is removed here.
            if (firstValue.startsWith("*")) {
                for (String s : cleanValues) {
                    s = s.substring(1, s.length());
                    if (s.startsWith("?")) {
                        s = s.substring(1, s.length());
                    }
                    if (s.endsWith("\",")) {
                        s = s.substring(0, s.length() - 2);
                    }
                    currentTable.addColumn(s);
                }
                continue;
            }
            if (firstValue.equalsIgnoreCase("<UNITS>")) {
                boolean primed = false;
                // UNITS values are assigned starting at column index 1, after the <UNITS> label
                // itself is skipped.
                int columnIndex = 1;
                for (String s : cleanValues) {
                    if (!primed) {
                        primed = true;
                        continue;
                    }
                    Column c = currentTable.getColumnAt(columnIndex);
                    c.setValue("UNIT", s);
                    columnIndex++;
                }
                continue;
            }
            // The <CONT> marker is dropped before the remaining values are appended, so the first
            // value after it lines up with the table's second column.
            if (cleanValues.get(0).equalsIgnoreCase("<CONT>")) {
                appendToLastRow(cleanValues.subList(1, cleanValues.size()), currentTable);
                continue;
            }
            // The whole value list, including the first value, becomes the row, because AGS 3 data
            // lines carry no line-type keyword.
            processRow(cleanValues, currentTable);
        }
        } finally {
            buffr.close();
            filer.close();
        }
        // Tables are registered only after the file is fully read, so a parse failure leaves no
        // partial TableManager behind.
        TableManager tm = TableManager.newInstance();
        for (Table t : tables) {
            tm.addTable(t, true);
        }
        return tm;
    }

    /**
     * Parses an AGS 4 file, where the first value of every line names its role. GROUP starts a new
     * table, HEADING adds columns, UNIT and TYPE set per-column values, and DATA adds a row. Lines
     * with any other first value are ignored, and as with AGS 3 every non-GROUP line needs an
     * earlier GROUP line.
     */
    public static TableManager readAGS4ToTables(String filePath) throws IOException {
        List<Table> tables = new ArrayList();
        FileReader filer = new FileReader(filePath);
        BufferedReader buffr = new BufferedReader(filer);
        try {
        Table currentTable = null;
        String line = "";
        boolean firstLine = true;
        while ((line = buffr.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            //HEALTH WARNING : This is how the BOM shows in UTF-8
            String UTF8_BOM = "\uFEFF";
            if (firstLine && line.startsWith(UTF8_BOM)) {
                line = line.substring(1);
            }
            firstLine = false;

            // Same quote-comma-quote split and quote stripping as the AGS 3 reader.
            String[] rawValues = line.split("\",\"");
            List<String> cleanValues = cleanValues(rawValues, true);
            if (cleanValues.size() < 1) {
                continue;
            }
            String lineType = cleanValues.get(0);
            boolean firstValue = true;
            // The table name is the second value, so a GROUP line needs at least two values.
            if (lineType.equalsIgnoreCase("GROUP")) {
                currentTable = Table.newInstance(cleanValues.get(1));
                tables.add(currentTable);
            } else if (lineType.equalsIgnoreCase("HEADING")) {
                for (String s : cleanValues) {
                    if (firstValue) {
                        firstValue = false;
                        continue;
                    }
                    currentTable.addColumn(s);
                }
            } else if (lineType.equalsIgnoreCase("UNIT")) {
                // UNIT and TYPE values map to columns from index 0, because the keyword is skipped
                // before the counter is used.
                int columnIndex = 0;
                for (String s : cleanValues) {
                    if (firstValue) {
                        firstValue = false;
                        continue;
                    }
                    Column c = currentTable.getColumnAt(columnIndex);
                    c.setValue("UNIT", s);
                    columnIndex++;
                }
            } else if (lineType.equalsIgnoreCase("TYPE")) {
                int columnIndex = 0;
                for (String s : cleanValues) {
                    if (firstValue) {
                        firstValue = false;
                        continue;
                    }
                    Column c = currentTable.getColumnAt(columnIndex);
                    c.setValue("TYPE", s);
                    columnIndex++;
                }
            } else if (lineType.equalsIgnoreCase("DATA")) {
                // The DATA keyword is removed so that the first real value lands in the first
                // column.
                processRow(cleanValues.subList(1, cleanValues.size()), currentTable);
            }
        }
        } finally {
            buffr.close();
            filer.close();
        }
        TableManager tm = TableManager.newInstance();
        for (Table t : tables) {
            tm.addTable(t, true);
        }
        return tm;
    }

    /**
     * Builds a dataset from an AGS 3 file. Any exception from parsing or conversion is printed and
     * turned into a null return, so callers must check for null.
     */
    private static BoreholeDataset loadAGS3(String filePath) {
        try {
            TableManager tm = readAGS3ToTables(filePath);
            BoreholeDataset bds = new BoreholeDataset();
            bds.setName(new File(filePath).getName());
            bds.getAuxiliaryAttributes().setAttributeValue("AGS_VERSION", "3.x");
            // Aliases are set before boreholes are built, so that later steps can find the
            // location and depth columns by alias rather than by their AGS 3 names.
            processAGS3Aliases(tm);
            // The HOLE table supplies the boreholes and the GEOL table supplies their intervals. A
            // missing table comes back as null from getTable and is handled inside each step.
            List<Borehole> boreholes = processAGS3_HOLE(tm.getTable("HOLE"));
            processAGS3_GEOL(tm.getTable("GEOL"), boreholes);
            bds.addAll(boreholes);
            bds.setTableManager(tm);
            return bds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AGS 4 counterpart of loadAGS3, reading LOCA, GEOL and HORN. It also returns null after
     * printing any exception.
     */
    private static BoreholeDataset loadAGS4(String filePath) {
        try {
            TableManager tm = readAGS4ToTables(filePath);
            BoreholeDataset bds = new BoreholeDataset();
            bds.setName(new File(filePath).getName());
            bds.getAuxiliaryAttributes().setAttributeValue("AGS_VERSION", "4.x");
            // Aliases must be set before HORN processing, because that step finds the location,
            // azimuth, dip and depth columns only by alias.
            processAGS4Aliases(tm);
            List<Borehole> boreholes = processAGS_LOCA(tm.getTable("LOCA"));
            processAGS_GEOL(tm.getTable("GEOL"), boreholes);
            bds.addAll(boreholes);
            // Boreholes are added to the dataset before this call because the survey step looks
            // them up through the dataset and adds vertices to their geometry.
            processAGS_HORN(tm.getTable("HORN"), bds);
            bds.setTableManager(tm);
            return bds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives every table the standard aliases used later: the hole id becomes LOCATION ID, the
     * sample id becomes SAMPLE ID, and any column ending in _TOP, _BASE or _BOT becomes FROM or
     * TO. It does nothing for a null or empty manager.
     */
    private static void processAGS3Aliases(TableManager tm) throws Exception {
        if (tm == null || !tm.hasTables()) {
            return;
        }
        for (Table t : tm.getAllTables()) {
            checkAlias(t, "HOLE_ID", "LOCATION ID");
            checkAlias(t, "SAMP_ID", "SAMPLE ID");
            // A name starting with four asterisks is a suffix pattern handled by checkAlias, so
            // "****_TOP" matches GEOL_TOP, SAMP_TOP and any other column ending in _TOP.
            checkAlias(t, "****_TOP", "FROM");
            checkAlias(t, "****_BASE", "TO");
            checkAlias(t, "****_BOT", "TO");
        }
    }

    private static void processAGS4Aliases(TableManager tm) throws Exception {
        if (tm == null || !tm.hasTables()) {
            return;
        }
        for (Table t : tm.getAllTables()) {
            checkAlias(t, "LOCA_ID", "LOCATION ID");
            checkAlias(t, "SAMP_ID", "SAMPLE ID");
            checkAlias(t, "****_TOP", "FROM");
            checkAlias(t, "****_BASE", "TO");
            checkAlias(t, "****_DPTH", "DEPTH");
        }
    }

    /**
     * With a "****" prefix, the alias is applied to every column whose upper-cased name ends with
     * the rest of the pattern. Otherwise the alias is set on the exact field name. Several columns
     * in one table can match the same pattern and all receive the same alias.
     */
    private static void checkAlias(Table t, String fieldName, String autoAliasValue) {
        if (fieldName.startsWith("****")) {
            for (Column c : t.getColumns()) {
                if (c.getName().toUpperCase().endsWith(fieldName.substring(4, fieldName.length()))) {
                    t.setAlias(c.getName(), autoAliasValue);
                }
            }
        } else {
            t.setAlias(fieldName, autoAliasValue);
        }
    }

    /**
     * Turns the HORN table into survey stations. It fills a DEPTH column with a running measured
     * depth, points the AZIMUTH and DIP aliases at the orientation and inclination columns, and
     * then builds borehole geometry from the table.
     */
    private static void processAGS_HORN(Table t, BoreholeDataset boreholes) throws Exception {
        if (t == null) {
            return;
        }
        // A DEPTH column is created only when none is aliased DEPTH yet, and the alias is then set
        // on the column named DEPTH.
        if (t.getColumnByAlias("DEPTH") == null) {
            t.addColumn("DEPTH");
        }
        t.setAlias("DEPTH", "DEPTH");

        //Calculate depth of survey measurements.
        double measuredDepth = 0;
        String id = "";
        // Depth accumulates the length of each interval per location and resets when the location
        // id changes. For rows of one hole with top and base of 0 to 5 and then 5 to 12, DEPTH
        // becomes 5 and then 12. The HORN rows of one location must therefore be consecutive.
        for (Row r : t.getData()) {
            String tempID = r.getValue(t.getColumnByAlias("LOCATION ID"));
            if (tempID != null) {
                if (!tempID.equals(id)) {
                    id = tempID;
                    measuredDepth = 0;
                }
                String baseStr = r.getValue("HORN_BASE");
                String topStr = r.getValue("HORN_TOP");
                if (baseStr != null && !baseStr.equals("") && topStr != null && !topStr.equals("")) {
                    double base = Double.valueOf(baseStr);
                    double top = Double.valueOf(topStr);
                    measuredDepth = measuredDepth + (base - top);
                    r.setValue("DEPTH", measuredDepth);
                } else {
                    // One row without a top or base ends the whole method. The azimuth and dip
                    // aliases are then not set and no survey geometry is built for any borehole.
                    return;
                }
            }

        }
        t.setAlias("HORN_ORNT", "AZIMUTH");
        t.setAlias("HORN_INCL", "DIP");
        processSurveyToBoreholes(t, boreholes);
    }

    /**
     * For each borehole, scans every GEOL row with a matching HOLE_ID (compared
     * case-insensitively) and builds one interval log from GEOL_TOP and GEOL_BASE, carrying all of
     * the row's values as interval attributes. The work grows with boreholes times rows.
     */
    private static void processAGS3_GEOL(Table t, List<Borehole> boreholes) throws Exception {
        if (t == null || boreholes == null || boreholes.isEmpty()) {
            return;
        }
        for (Borehole bh : boreholes) {
            // The id is read from the borehole's auxiliary attributes. Boreholes without a
            // non-blank HOLE_ID attribute get no log.
            String loca = bh.getAuxiliaryAttributes().getAttributeValue("HOLE_ID");
            if (loca == null || loca.trim().length() <= 0) {
                continue;
            }
            IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
            boolean logDataFound = false;
            for (Row r : t.getData()) {

                String rowLoca = r.getValue("HOLE_ID");
                if (rowLoca == null || rowLoca.trim().length() == 0) {
                    continue;
                }
                if (rowLoca.equalsIgnoreCase(loca)) {
                    String topStr = r.getValue("GEOL_TOP");
                    String baseStr = r.getValue("GEOL_BASE");
                    if (topStr == null || topStr.trim().length() == 0 || baseStr == null || baseStr.trim().length() == 0) {
                        continue;
                    }
                    // A non-numeric top or base is not caught here. It ends the load, and loadAGS3
                    // then returns null.
                    double top = Double.valueOf(topStr);
                    double base = Double.valueOf(baseStr);
                    BoreholeInterval bi = new BoreholeInterval();
                    bi.setTop(top);
                    bi.setBase(base);
                    bi.getAuxiliaryAttributes().addCollectionOfAuxiliaryAttributes(r.getAsFlexibleAttributes());
                    log.addMarker(bi);
                    logDataFound = true;
                }
            }
            // A log is attached only when at least one interval was found, so boreholes without
            // geology have no empty log.
            if (logDataFound) {
                bh.addLog(log);
                log.setParentRecord(bh);
            }
        }
    }

    /**
     * AGS 4 version of the GEOL pass, matching on LOCA_ID instead of HOLE_ID and otherwise
     * following the same steps.
     */
    private static void processAGS_GEOL(Table t, List<Borehole> boreholes) throws Exception {
        if (t == null || boreholes == null || boreholes.isEmpty()) {
            return;
        }
        for (Borehole bh : boreholes) {
            String loca = bh.getAuxiliaryAttributes().getAttributeValue("LOCA_ID");
            if (loca == null || loca.trim().length() <= 0) {
                continue;
            }
            IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
            boolean logDataFound = false;
            for (Row r : t.getData()) {

                String rowLoca = r.getValue("LOCA_ID");
                if (rowLoca == null || rowLoca.trim().length() == 0) {
                    continue;
                }
                if (rowLoca.equalsIgnoreCase(loca)) {
                    String topStr = r.getValue("GEOL_TOP");
                    String baseStr = r.getValue("GEOL_BASE");
                    if (topStr == null || topStr.trim().length() == 0 || baseStr == null || baseStr.trim().length() == 0) {
                        continue;
                    }
                    double top = Double.valueOf(topStr);
                    double base = Double.valueOf(baseStr);
                    BoreholeInterval bi = new BoreholeInterval();
                    bi.setTop(top);
                    bi.setBase(base);
                    bi.getAuxiliaryAttributes().addCollectionOfAuxiliaryAttributes(r.getAsFlexibleAttributes());
                    log.addMarker(bi);
                    logDataFound = true;
                }
            }

            if (logDataFound) {
                bh.addLog(log);
                log.setParentRecord(bh);
            }
        }

    }

    /**
     * Creates one borehole per HOLE row with a non-blank HOLE_ID, named after that id and tagged
     * with it as LOCATION ID. Duplicate ids produce separate boreholes.
     */
    private static List<Borehole> processAGS3_HOLE(Table t) throws Exception {
        List<Borehole> boreholes = new ArrayList();
        if (t == null) {
            return boreholes;
        }

        for (Row r : t.getData()) {
            String loca = r.getValue("HOLE_ID");
            if (loca == null || loca.trim().length() == 0) {
                continue;
            }

            Borehole bh = new Borehole();
            bh.getAuxiliaryAttributes().setAuxiliaryAttribute("LOCATION ID", loca);
            bh.setName(loca);
            boreholes.add(bh);

            // Easting, northing and ground level become X, Y and Z. Each one is parsed separately,
            // and a bad value is reported and left unset without dropping the borehole.
            String nateStr = r.getValue("HOLE_NATE");

            if (nateStr != null && nateStr.trim().length() > 0) {
                try {
                    double x = Double.valueOf(nateStr);
                    bh.setX(x);
                } catch (Exception e) {
                    System.err.println("NATE isn't a number");
                }
            }
            String natnStr = r.getValue("HOLE_NATN");
            if (natnStr != null && natnStr.trim().length() > 0) {
                try {
                    double y = Double.valueOf(natnStr);
                    bh.setY(y);
                } catch (Exception e) {
                    System.err.println("NATN isn't a number");
                }
            }

            String glStr = r.getValue("HOLE_GL");
            if (glStr != null && glStr.trim().length() > 0) {
                try {
                    double z = Double.valueOf(glStr);
                    bh.setZ(z);
                } catch (Exception e) {
                    System.err.println("GL isn't a number");
                }
            }

            // The row's values are copied onto the borehole as attributes, which is where later
            // lookups such as HOLE_ID in the GEOL pass can find them.
            bh.getAuxiliaryAttributes().addCollectionOfAuxiliaryAttributes(r.getAsFlexibleAttributes());
        }
        return boreholes;
    }

    /**
     * AGS 4 version of the HOLE pass, reading LOCA_ID and the LOCA_NATE, LOCA_NATN and LOCA_GL
     * columns.
     */
    private static List<Borehole> processAGS_LOCA(Table t) throws Exception {
        List<Borehole> boreholes = new ArrayList();
        if (t == null) {
            return boreholes;
        }

        for (Row r : t.getData()) {
            String loca = r.getValue("LOCA_ID");
            if (loca == null || loca.trim().length() == 0) {
                continue;
            }

            Borehole bh = new Borehole();
            bh.getAuxiliaryAttributes().setAuxiliaryAttribute("LOCATION ID", loca);
            bh.setName(loca);
            boreholes.add(bh);

            String nateStr = r.getValue("LOCA_NATE");

            if (nateStr != null && nateStr.trim().length() > 0) {
                try {
                    double x = Double.valueOf(nateStr);
                    bh.setX(x);
                } catch (Exception e) {
                    System.err.println("NATE isn't a number");
                }
            }
            String natnStr = r.getValue("LOCA_NATN");
            if (natnStr != null && natnStr.trim().length() > 0) {
                try {
                    double y = Double.valueOf(natnStr);
                    bh.setY(y);
                } catch (Exception e) {
                    System.err.println("NATN isn't a number");
                }
            }

            String glStr = r.getValue("LOCA_GL");
            if (glStr != null && glStr.trim().length() > 0) {
                try {
                    double z = Double.valueOf(glStr);
                    bh.setZ(z);
                } catch (Exception e) {
                    System.err.println("GL isn't a number");
                }
            }

            bh.getAuxiliaryAttributes().addCollectionOfAuxiliaryAttributes(r.getAsFlexibleAttributes());
        }
        return boreholes;
    }

    /**
     * Builds boreholes from a collar table through the LOCATION ID, X, Y and Z aliases. The result
     * is the value view of a HashMap keyed by location id, so its order is unspecified and a
     * repeated id keeps only the last row's borehole.
     */
    public static Collection<Borehole> processCollarToBoreholes(Table t) {
        Map<String, Borehole> boreholes = new HashMap();
        if (t == null) {
            return boreholes.values();
        }

        for (Row r : t.getData()) {
            Borehole b = new Borehole();
            try {
                AuxiliaryAttributes attrs = b.getAuxiliaryAttributes();

                Column holeIDColumn = t.getColumnByAlias("LOCATION ID");
                if (holeIDColumn != null) {
                    attrs.setAttributeValue("LOCATION ID", r.getValue(holeIDColumn));
                }

                Column xColumn = t.getColumnByAlias("X");
                if (xColumn != null) {
                    // A non-numeric X or Y throws before the map insert, so that row is reported
                    // and left out of the result.
                    b.setX(Double.valueOf(r.getValue(xColumn)));
                }

                Column yColumn = t.getColumnByAlias("Y");
                if (yColumn != null) {
                    b.setY(Double.valueOf(r.getValue(yColumn)));
                }

                Column zColumn = t.getColumnByAlias("Z");
                if (zColumn != null) {
                    try {
                        b.setZ(Double.valueOf(r.getValue(zColumn)));
                    } catch (NumberFormatException ex) {
                        // A non-numeric Z does not drop the borehole. Z is set to
                        // -Double.MAX_VALUE instead, and callers can test for that value.
                        b.setZ(-Double.MAX_VALUE);
                    }
                }
                // Attributes are copied after the insert, which still reaches the stored borehole
                // because the map holds the same object.
                boreholes.put(r.getValue(holeIDColumn), b);
                b.getAuxiliaryAttributes().addCollectionOfAuxiliaryAttributes(r.getAsFlexibleAttributes());

            } catch (NumberFormatException ex) {
                System.err.println("Non-numeric data found for borehole collar : " + b.getAttributeValueByName("LOCATION ID", false));
            }

        }

        return boreholes.values();
    }

    /**
     * Adds one interval per row to the borehole whose LOCATION ID matches the row's, using the
     * columns aliased FROM and TO. When fromToAsElevation is true, the values are treated as
     * elevations and turned into depths below the collar Z. The method returns without changes if
     * either alias is missing.
     */
    public static void processGeologyIntervalsToBoreholes(Table t, BoreholeDataset bds, boolean fromToAsElevation) {
        if (t == null) {
            return;
        }
        System.out.println("TableImporter.processGeologyIntervalsToBoreholes()");
        Column topColumn = t.getColumnByAlias("FROM");
        Column baseColumn = t.getColumnByAlias("TO");
        if (topColumn == null || baseColumn == null) {
            return;
        }
        for (Row r : t.getData()) {
            // Each row is compared against every borehole, so the cost grows with rows times
            // boreholes.
            Column holeIDColumn = t.getColumnByAlias("LOCATION ID");
            String holeID = r.getValue(holeIDColumn);

            for (Borehole bh : bds.getBoreholes()) {
                String loca = bh.getAuxiliaryAttributes().getAttributeValue("LOCATION ID");
                if (loca == null || loca.trim().length() <= 0) {
                    continue;
                }
                if (loca.equalsIgnoreCase(holeID)) {
                    IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
                    // All intervals for a borehole go into its first interval log, and a log is
                    // created and attached only when the borehole has none.
                    if (bh.hasIntervalLogs()) {
                        log = bh.getIntervalBasedLogs().get(0);
                    } else {
                        bh.addLog(log);
                        log.setParentRecord(bh);
                    }

                    try {
                        double top = Double.valueOf(r.getValue(topColumn));
                        double base = Double.valueOf(r.getValue(baseColumn));
                        // With a collar Z of 50, FROM 45 and TO 40 become a top of 5 and a base of
                        // 10.
                        if (fromToAsElevation) {
                            top = bh.getZ() - top;
                            base = bh.getZ() - base;
                        }
                        BoreholeInterval bi = new BoreholeInterval();
                        bi.setTop(top);
                        bi.setBase(base);
                        AuxiliaryAttributes attrs = bi.getAuxiliaryAttributes();
                        attrs.addCollectionOfAuxiliaryAttributes(r.getAsFlexibleAttributes());
                        log.addMarker(bi);
                        attrs.addCollectionOfAuxiliaryAttributes(r.getAsFlexibleAttributes());
                        //Add support for BGS Geology field
                        Column geolColumn = t.getColumnByAlias("GEOLOGY");
                        // A GEOLOGY column fills LITHOLOGY only when the row's own attributes did
                        // not already supply one.
                        if (geolColumn != null && !attrs.containsAttribute("LITHOLOGY")) {
                            attrs.setAttributeValue("LITHOLOGY", r.getValue(geolColumn));
                        }
                    } catch (Exception ex) {

                        // A parse failure skips only this interval. If this borehole had no
                        // interval log before, the new empty log has already been attached at this
                        // point.
                        System.err.println("Non-numeric data found for borehole intervals:" + bh.getAttributeValueByName("LOCATION ID", false));
                    }
                }

            }

        }
    }

    /**
     * Builds each borehole's 3D path from survey rows using the minimum-curvature method. The
     * previous station's position, angles and measured depth carry from row to row, so the rows of
     * one borehole must be consecutive and in increasing depth. Columns are found through the
     * LOCATION ID, DIP, AZIMUTH and DEPTH aliases.
     */
    public static void processSurveyToBoreholes(Table t, BoreholeDataset bds) {
        if (t == null) {
            return;
        }
        // State of the last station placed, which the next row's segment starts from.
        // previousSurveyZ is an elevation, and the angles are held in radians.
        double previousSurveyX = 0;
        double previousSurveyY = 0;
        double previousSurveyZ = 0;
        double previousSurveyDip = 0;
        double previousSurveyAzm = 0;
        double previousSurveyMDB = 0;
        Borehole currentSurveyBorehole = null;
        for (Row r : t.getData()) {
            Column holeIDColumn = t.getColumnByAlias("LOCATION ID");
            String holeID = r.getValue(holeIDColumn);

            for (Borehole bh : bds.getBoreholes()) {
                String loca = bh.getAuxiliaryAttributes().getAttributeValue("LOCATION ID");
                if (loca == null || loca.trim().length() <= 0) {
                    continue;
                }
                if (loca.equalsIgnoreCase(holeID)) {
                    // A new borehole resets the station to its collar, with an angle of 90
                    // degrees, azimuth 0 and measured depth 0. A borehole whose rows reappear
                    // after another borehole's rows starts again from the collar.
                    if (bh == null || !bh.equals(currentSurveyBorehole)) {
                        previousSurveyX = bh.getX();
                        previousSurveyY = bh.getY();
                        previousSurveyZ = bh.getCollarHeight();
                        previousSurveyDip = Math.toRadians(90);
                        previousSurveyAzm = 0;
                        previousSurveyMDB = 0;
                        currentSurveyBorehole = bh;
                    }

                    Column dipColumn = t.getColumnByAlias("DIP");
                    Column azmColumn = t.getColumnByAlias("AZIMUTH");
                    Column mdbColumn = t.getColumnByAlias("DEPTH");
                    String dipValue = r.getValue(dipColumn);
                    String azmValue = r.getValue(azmColumn);
                    String mdbValue = r.getValue(mdbColumn);
                    // 9999 marks a value that failed to parse. Parsing stops at the first failure,
                    // so the row is skipped unless all three values parse.
                    double dip = 9999;
                    double azm = 9999;
                    double mdb = 9999;

                    try {
                        dip = Double.valueOf(dipValue);
                        azm = Double.valueOf(azmValue);
                        mdb = Double.valueOf(mdbValue);
                    } catch (Exception e) {

                    }
                    if (dip != 9999 && azm != 9999 && mdb != 9999) {
                        double dipRad = Math.toRadians(dip);
                        double azmRad = Math.toRadians(azm);
                        // The segment length is the change in measured depth since the previous
                        // station, in the depth column's unit.
                        double measuredDepthDif = mdb - previousSurveyMDB;

                        // B is the dogleg angle between the previous station and this one, taken
                        // from the cosines and sines of both angle pairs.
                        double B = Math.acos(
                                Math.cos(Math.toRadians(dip - Math.toDegrees(previousSurveyDip))) //cos(dip2-dip1)
                                - ((Math.sin(dipRad) * Math.sin(previousSurveyDip)) * (1 - Math.cos(Math.toRadians(azm - Math.toDegrees(previousSurveyAzm))))));  //cos(azm2-azm1)
                        // rf is the minimum-curvature ratio factor 2/B·tan(B/2) for dogleg angle
                        // B. When two stations have identical angles, B is 0 and rf takes its
                        // limit of 1. acos gives NaN if rounding pushes its
                        // argument past 1, so the NaN check catches that case.
                        double rf = B == 0 ? 1 : (2 / B) * Math.tan(B / 2);
                        if (!Double.isNaN(rf)) {
                            // For a previous and current angle of 0 and a segment of 10, B is 0
                            // and rf is 1. n and e are 0, and tvd is 10 minus the previous
                            // elevation, so the new z is the previous z lowered by 10.
                            double n = (measuredDepthDif / 2) * ((Math.sin(previousSurveyDip) * Math.cos(previousSurveyAzm)) + (Math.sin(dipRad) * Math.cos(azmRad))) * rf;
                            double e = (measuredDepthDif / 2) * ((Math.sin(previousSurveyDip) * Math.sin(previousSurveyAzm)) + (Math.sin(dipRad) * Math.sin(azmRad))) * rf;
                            // tvd has the previous elevation subtracted into it, so the line z =
                            // -tvd gives an elevation directly.
                            double tvd = (measuredDepthDif / 2) * (Math.cos(previousSurveyDip) + Math.cos(dipRad)) * rf + (-previousSurveyZ);

                            // When the depth column's unit is ft, the east, north and vertical offsets are
                            // scaled by 0.3048 so they are added to the metre collar coordinates.
                            if (mdbColumn.getUnit().equalsIgnoreCase("ft")) {
                                e = e * 0.3048;
                                n = n * 0.3048;
                                tvd = (tvd + previousSurveyZ) * 0.3048 - previousSurveyZ;
                            }

                            // The vertex is appended to the borehole's geometry, and this station
                            // becomes the start of the next segment.
                            double x = previousSurveyX + e;
                            double y = previousSurveyY + n;
                            double z = -tvd;
                            currentSurveyBorehole.getGeometry().addVertex(new Vertex3d(x, y, z));

                            if (mdbColumn.getUnit().equalsIgnoreCase("ft")) {
                                currentSurveyBorehole.getGeometry().getVertices().get(currentSurveyBorehole.getGeometry().getNumVertices() - 1).setZ(z);
                            }

                            previousSurveyX = x;
                            previousSurveyY = y;
                            previousSurveyZ = z;
                            previousSurveyDip = dipRad;
                            previousSurveyAzm = azmRad;
                            previousSurveyMDB = mdb;
                        } else {
                            // When rf is NaN, the vertex is placed straight below the collar at
                            // collar height minus measured depth. The previous station state is
                            // not updated, so the next segment still starts from the last good
                            // station.
                            currentSurveyBorehole.getGeometry().addVertex(new Vertex3d(bh.getX(), bh.getY(), bh.getCollarHeight() - mdb));
                        }
                    }

                }

            }

        }

    }

    /**
     * Writes the quoted table format that readTable reads back. It writes name and UUID lines,
     * then column, alias, type and unit lines, then one line per AUX_ attribute, then the data
     * rows. Each header line starts with a quoted label in double angle brackets followed by one
     * quoted value per column.
     */
    public static void saveTable(Table t, String filePath) throws IOException {
        if (t == null || filePath == null) {
            return;
        }
        String nl = System.getProperty("line.separator");
        FileWriter filew = new FileWriter(filePath);
        BufferedWriter buffw = new BufferedWriter(filew);

        // Every value is quoted, so readTable's split on quote-comma-quote recovers it even when
        // it contains commas.
        buffw.write(wrapQuotes("<< NAME >>") + "," + wrapQuotes(t.getName()) + nl);
        buffw.write(wrapQuotes("<< UUID >>") + "," + wrapQuotes(t.getUUID()) + nl);

        String colStr = "";
        String aliasStr = "";
        String typeStr = "";
        String unitStr = "";
        Set<String> flexibleAttributes = new HashSet();

        // Collects, across all columns, every auxiliary attribute name starting with AUX_ in any
        // letter case. Each name gets its own line even if only one column has it.
        for (Column c : t.getColumns()) {
            List<String> attrNames = c.getAuxiliaryAttributes().getAvailableAttributeNames();
            if (attrNames == null || attrNames.isEmpty()) {
                continue;
            }
            for (String s : attrNames) {
                if (s.toUpperCase().startsWith("AUX_")) {
                    flexibleAttributes.add(s.trim().toString());
                }
            }
        }

        // Each AUX_ name maps to a growing string of comma-prefixed quoted values, one per column,
        // built in the same column pass as the other header lines so that all of them align by
        // position.
        Map<String, String> flexibleAttributeValueStrings = new HashMap();

        for (String attrName : flexibleAttributes) {
            flexibleAttributeValueStrings.put(attrName, "");
        }

        for (Column c : t.getColumns()) {
            colStr += "," + wrapQuotes(c.getName());
            aliasStr += "," + wrapQuotes(c.getAlias());
            typeStr += "," + wrapQuotes(c.getType());
            unitStr += "," + wrapQuotes(c.getUnit());

            for (String attrName : flexibleAttributes) {
                String attrVal = c.getAuxiliaryAttributes().getAttributeValue(attrName);
                String valueStringBuilder = flexibleAttributeValueStrings.get(attrName);
                valueStringBuilder += "," + wrapQuotes(attrVal);
                flexibleAttributeValueStrings.put(attrName, valueStringBuilder);
            }
        }

        buffw.write(wrapQuotes("<< COLUMNS >>") + colStr + nl);
        buffw.write(wrapQuotes("<< ALIASES >>") + aliasStr + nl);
        buffw.write(wrapQuotes("<< TYPES >>") + typeStr + nl);
        buffw.write(wrapQuotes("<< UNITS >>") + unitStr + nl);

        // The names come from a HashSet, so the order of these lines in the file is unspecified.
        // readTable does not depend on that order.
        for (String attrName : flexibleAttributes) {
            buffw.write(wrapQuotes("<< " + attrName + " >>") + flexibleAttributeValueStrings.get(attrName) + nl);
        }

        // Data lines have no label. readTable treats any line whose first value is not a
        // recognized label as data.
        for (Row r : t.getData()) {
            buffw.write(r.toCSV(t) + nl);
        }

        buffw.flush();
        filew.flush();
        buffw.close();
        filew.close();

    }

    /**
     * String concatenation turns a null argument into the text null, so a missing alias, unit or
     * attribute is written as "null" in quotes.
     */
    private static String wrapQuotes(String s) {
        return "\"" + s + "\"";
    }

    /**
     * Accepts only non-null names with no forward slash, backslash, platform separator or colon.
     * "GEOL" passes and "a/b" does not. toCSV uses it before turning a table name into a file
     * name.
     */
    private static boolean isPlainFileName(String name) {
        return name != null
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0
                && name.indexOf(':') < 0;
    }

    /**
     * Reads the format written by saveTable. The first value of each line selects NAME, UUID,
     * COLUMNS, ALIASES, TYPES, UNITS, any other label in double angle brackets as a column
     * attribute, or otherwise a data row. The NAME line must come first, because every other label
     * is ignored while the table is null and a data line then fails. Columns must be declared
     * before aliases, types, units, attributes or data refer to them by position.
     */
    public static Table readTable(String filePath) throws IOException {
        FileReader filer = new FileReader(filePath);
        BufferedReader buffr = new BufferedReader(filer);
        Table t = null;
        try {
        String line = "";
        while ((line = buffr.readLine()) != null) {
            String in = line.trim();
            if (in.length() < 1) {
                continue;
            }
            // The untrimmed line is split, and cleanValues trims each piece and strips the outer
            // quotes.
            String[] vals = line.split("\",\"");
            List<String> cleanedValues = cleanValues(vals, true);

            // Labels are matched on the value with its quotes already removed, for example << NAME
            // >>.
            if (cleanedValues.get(0).equalsIgnoreCase("<< NAME >>")) {
                t = Table.newInstance(cleanedValues.get(1));
            } else if (cleanedValues.get(0).equalsIgnoreCase("<< UUID >>") && t != null) {
                t.setUUID(cleanedValues.get(1));
            } else if (cleanedValues.get(0).equalsIgnoreCase("<< COLUMNS >>") && t != null) {
                int i = 0;
                for (String s : cleanedValues) {
                    if (i <= 0) {
                        i++;
                        continue;
                    }
                    t.addColumn(s);
                    i++;
                }
            } else if (cleanedValues.get(0).equalsIgnoreCase("<< ALIASES >>") && t != null) {
                int i = 0;
                for (String s : cleanedValues) {
                    if (i <= 0) {
                        i++;
                        continue;
                    }
                    // i counts the label as position 0, so value i belongs to column i - 1.
                    t.getColumnAt(i - 1).setAlias(s);
                    i++;
                }
            } else if (cleanedValues.get(0).equalsIgnoreCase("<< TYPES >>") && t != null) {
                int i = 0;
                for (String s : cleanedValues) {
                    if (i <= 0) {
                        i++;
                        continue;
                    }
                    t.getColumnAt(i - 1).setType(s);
                    i++;
                }
            } else if (cleanedValues.get(0).equalsIgnoreCase("<< UNITS >>") && t != null) {
                int i = 0;
                for (String s : cleanedValues) {
                    if (i <= 0) {
                        i++;
                        continue;
                    }
                    t.getColumnAt(i - 1).setUnit(s);
                    i++;
                }
            } else if (cleanedValues.get(0).startsWith("<<") && cleanedValues.get(0).endsWith(">>") && t != null) {
                // The attribute name is the text between the brackets, trimmed and upper-cased, so
                // "<< aux_colour >>" becomes AUX_COLOUR on each column.
                String attributeName = cleanedValues.get(0).substring(2, cleanedValues.get(0).lastIndexOf(">>")).trim().toUpperCase();
                System.out.println("Processing flexible attribute of " + attributeName);
                int i = 0;
                for (String s : cleanedValues) {
                    if (i <= 0) {
                        i++;
                        continue;
                    }
                    Column c = t.getColumnAt(i - 1);

                    c.getAuxiliaryAttributes().setAuxiliaryAttribute(attributeName, s);

                    i++;
                }
            } else {
                //its time for the data
                Row r = Row.newInstance();
                int i = 0;

                for (String s : cleanedValues) {
                    // Values are stored under the name of the column at the same position, and a
                    // data line with more values than columns fails.
                    r.setValue(t.getColumnAt(i).getName(), s);
                    i++;
                }
                t.addRow(r);

            }

        }
        } finally {
            buffr.close();
            filer.close();
        }

        return t;
    }

    /**
     * Returns null for a null or missing path, for a file whose version cannot be found, and for
     * any failure while loading. Otherwise it returns the dataset built by the AGS 3 or AGS 4
     * loader.
     */
    public static BoreholeDataset loadAGS(String filePath) {
        if (filePath == null || !new File(filePath).exists()) {
            return null;
        }

        String version = "?";
        try {
            FileReader filer = new FileReader(filePath);
            BufferedReader buffr = new BufferedReader(filer);
            String line = "";

            // The first trimmed line that starts with a quote followed by ** marks AGS 3, and the
            // first that starts with a quote followed by GROUP marks AGS 4. Scanning stops at
            // whichever comes first.
            while ((line = buffr.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("\"**")) {
                    version = "3";
                    break;
                }
                if (line.startsWith("\"GROUP")) {
                    version = "4";
                    break;
                }
            }
            buffr.close();
            filer.close();
        } catch (Exception e) {
            // A read failure here leaves the version as "?", so the method returns null.
            System.err.println("AGS file can't be read from " + filePath);

        }
        if (version.equalsIgnoreCase("3")) {
            System.out.println("AGS 3");
            return loadAGS3(filePath);
        } else if (version.equalsIgnoreCase("4")) {
            System.out.println("AGS 4");
            return loadAGS4(filePath);
        } else {
            return null;
        }
    }

    /**
     * Looks only at the first non-blank line. It returns a tab if that line contains a tab and a
     * comma otherwise, and it also returns a comma when the path is null, the file is missing or
     * the file has no non-blank lines.
     */
    public static String autoDetectDelimiter(String inputFile) throws IOException {
        String delimiter = ",";
        String tab = "\t";
        if (inputFile != null && new File(inputFile).exists()) {
            FileReader filer = new FileReader(inputFile);
            BufferedReader buffr = new BufferedReader(filer);
            String line = "";
            while ((line = buffr.readLine()) != null) {
                if (line.trim().length() <= 0) {
                    continue;
                }

                // A single tab anywhere in the first line is enough to choose tab, even if that
                // line also has commas.
                if (line.contains(tab)) {
                    delimiter = tab;
                }
                break;
            }
            buffr.close();
            filer.close();
            return delimiter;
        } else {
            return delimiter;
        }
    }

    /**
     * Writes a plain CSV with a quoted header of column names and one quoted line per row, taking
     * values by column name in the same order. A .csv extension is added unless the path already
     * ends with one in any letter case.
     */
    public static void saveCSV(Table t, String filePath) throws IOException {
        if (t == null || filePath == null) {
            return;
        }

        String nl = System.getProperty("line.separator");
        if (!filePath.toLowerCase().endsWith(".csv")) {
            filePath += ".csv";
        }
        FileWriter filew = new FileWriter(filePath);
        BufferedWriter buffw = new BufferedWriter(filew);

        boolean firstValue = true;

        for (String s : t.getColumnNamesAsArray()) {
            String val = wrapQuotes(s);
            if (firstValue) {
                buffw.write(val);
            } else {
                buffw.write("," + val);
            }
            firstValue = false;
        }
        buffw.write(nl);

        // The column-name array is fetched again for each row, so the value order always matches
        // the header order.
        for (Row r : t.getData()) {
            boolean firstRowValue = true;
            for (String s : t.getColumnNamesAsArray()) {
                String val = wrapQuotes(r.getValue(s));
                if (firstRowValue) {
                    buffw.write(val);
                } else {
                    buffw.write("," + val);
                }
                firstRowValue = false;
            }
            buffw.write(nl);
        }

        buffw.flush();
        buffw.close();
        filew.close();
    }

    /**
     * Writes every table of the dataset to its own CSV file in the output folder, creating the
     * folder if needed. It then writes _COLLAR_.csv with one line per borehole and _GEOLOGY_.csv
     * with one line per marker.
     */
    public static void toCSV(BoreholeDataset bds, String outputFolder) throws IOException {
        System.out.println("Exporting CSV");
        String nl = System.getProperty("line.separator");
        if (outputFolder == null) {
            return;
        }
        File folder = new File(outputFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        for (Table t : bds.getTableManager().getAllTables()) {
            // The check runs table by table, so an unusable name stops the export with the tables
            // before it already written and no collar or geology file created.
            if (!isPlainFileName(t.getName())) {
                throw new IOException("Table name can't be used as a file name: " + t.getName());
            }
            String fileName = outputFolder + File.separator + t.getName() + ".csv";
            saveCSV(t, fileName);
        }

        String collarFile = outputFolder + File.separator + "_COLLAR_.csv";

        FileWriter filewCOLLAR = new FileWriter(collarFile);
        BufferedWriter buffwCOLLAR = new BufferedWriter(filewCOLLAR);

        String geologyFile = outputFolder + File.separator + "_GEOLOGY_.csv";
        FileWriter filewGEOLOGY = new FileWriter(geologyFile);
        BufferedWriter buffwGEOLOGY = new BufferedWriter(filewGEOLOGY);

        // The extra column sets are gathered over all boreholes so every line has the same
        // columns. A borehole or marker lacking an attribute gets whatever getAttributeValue
        // returns for it.
        Set<String> collarAttrs = BoreholeUtilities.getAvailableBoreholeAttributes(bds.getBoreholes());
        Set<String> geologyAttrs = BoreholeUtilities.getAvailableMarkerAttributes(bds.getBoreholes());

        String collarHeader = "";
        String geologyHeader = "";

        collarHeader += "\"X\",\"Y\",\"GL\"";
        for (String s : collarAttrs) {
            collarHeader += ",\"" + s + "\"";
        }

        buffwCOLLAR.write(collarHeader + nl);

        geologyHeader += "\"ID\",\"FROM\",\"TO\"";
        for (String s : geologyAttrs) {
            geologyHeader += ",\"" + s + "\"";
        }

        buffwGEOLOGY.write(geologyHeader + nl);

        for (Borehole b : bds.getBoreholes()) {
            AuxiliaryAttributes bhAttrs = b.getAuxiliaryAttributes();
            String collarRow = "\"" + b.getX() + "\",\"" + b.getY() + "\",\"" + b.getZ() + "\"";
            for (String attr : collarAttrs) {
                collarRow += ",\"" + bhAttrs.getAttributeValue(attr) + "\"";
            }
            buffwCOLLAR.write(collarRow + nl);

            // Only the first interval log is exported. Pick logs are used only when a borehole has
            // no interval log, and only the first pick log is used.
            if (b.hasIntervalLogs()) {
                IntervalBasedBoreholeLog log = b.getIntervalBasedLogs().get(0);
                if (log.hasMarkers()) {
                    for (BoreholeInterval interval : log.getMarkers()) {
                        AuxiliaryAttributes intervalAttrs = interval.getAuxiliaryAttributes();
                        String id = b.getLocationID();
                        // The location id is used as the row id, and the borehole name is used
                        // when the id is empty.
                        if (id.length() < 1) {
                            id = b.getName();
                        }
                        String geologyRow = "\"" + id + "\",\"" + interval.getTop() + "\",\"" + interval.getBase() + "\"";
                        for (String attr : geologyAttrs) {
                            geologyRow += ",\"" + intervalAttrs.getAttributeValue(attr) + "\"";
                        }
                        buffwGEOLOGY.write(geologyRow + nl);
                    }
                }
            } else if (b.hasPickLogs()) {
                PickBasedBoreholeLog log = b.getPickBasedLogs().get(0);
                if (log.hasMarkers()) {
                    for (BoreholePick interval : log.getMarkers()) {
                        AuxiliaryAttributes intervalAttrs = interval.getAuxiliaryAttributes();
                        String id = b.getLocationID();
                        if (id.length() < 1) {
                            id = b.getName();
                        }
                        // A pick has one depth, so the same depth is written as both FROM and TO,
                        // giving a zero-thickness row.
                        String geologyRow = "\"" + id + "\",\"" + interval.getDepth() + "\",\"" + interval.getDepth() + "\"";
                        for (String attr : geologyAttrs) {
                            geologyRow += ",\"" + intervalAttrs.getAttributeValue(attr) + "\"";
                        }
                        buffwGEOLOGY.write(geologyRow + nl);
                    }
                }
            }

        }
        buffwCOLLAR.flush();
        buffwCOLLAR.close();

        buffwGEOLOGY.flush();
        buffwGEOLOGY.close();
    }

}
