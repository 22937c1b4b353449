package uk.ac.draviren.squirrel.api.tabular;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * Provides tools for executing common queries against {@link Table}s.
 */
public class TableQueryUtilities {

    /**
     * Borehole ID field name
     */
    public static final String LOCATION_ID = "LOCATION ID";

    /**
     * Sample field name
     */
    public static final String SAMPLE_ID = "SAMPLE ID";

    /**
     * X coordinate field name
     */
    public static final String X = "X";

    /**
     * Y coordinate field name
     */
    public static final String Y = "Y";

    /**
     * Z coordinate field name
     */
    public static final String Z = "Z";

    /**
     * Depth field name
     */
    public static final String DEPTH = "DEPTH";

    /**
     * Field name for top of interval
     */
    public static final String FROM = "FROM";

    /**
     * Field name for base of interval
     */
    public static final String TO = "TO";

    /**
     * Geology field name
     */
    public static final String GEOLOGY = "GEOLOGY";

    /**
     * Timestamp field name
     */
    public static final String TIMESTAMP = "TIMESTAMP";

    public static final String DIP = "DIP";

    public static final String AZIMUTH = "AZIMUTH";

    /**
     * AS_IS and EXCLUDE are alias-mapping values that applyTableMappings treats as clearing the
     * alias or dropping the column.
     */
    public static final String AS_IS = "<< Import As Is >>";

    public static final String EXCLUDE = "<< Exclude From Import >>";

    public static final String GEOLOGY_INTERVALS_FOLDER = "<< GEOLOGY INTERVALS >>";

    /**
     * Used both as a key field name and as the borehole attribute name that holds the no-data
     * marker.
     */
    public static final String NO_DATA_VALUE = "NO_DATA_VALUE";

    /**
     * Returns a simple list of the important data field names, presumably those
     * you might want glom onto the interface for user friendlyness, i.e. string
     * values that indicate hole IDs, geology logs etc
     * 
     * @return
     */
    public static List<String> getKeyFields() {
        List<String> vals = new ArrayList<String>();
        vals.add(LOCATION_ID);
        vals.add(SAMPLE_ID);
        vals.add(X);
        vals.add(Y);
        vals.add(Z);
        vals.add(DEPTH);
        vals.add(FROM);
        vals.add(TO);
        vals.add(GEOLOGY);
        vals.add(TIMESTAMP);
        vals.add(DIP);
        vals.add(AZIMUTH);
        // This literal equals NO_DATA_VALUE. It is listed last, after the eleven field constants.
        vals.add("NO_DATA_VALUE");
        return vals;
    }

    /**
     * Returns a unique set of values for the parameter names supplied. Values
     * are forced to be in upper case for consistency. Returns empty set if
     * params or table are null or table does not have a column with that name.
     * 
     * @param table
     * @param columnName
     * @return
     */
    public static Set<String> getUniqueValuesByColumn(Table table,
            String columnName) {
        Set<String> values = new HashSet<String>();
        if (table == null || columnName == null) {
            return values;
        }
        Iterator<Row> i = table.getData().iterator();
        while (i.hasNext()) {
            Row r = i.next();
            String val = r.getValue(columnName);
            if (val != null) {
                // Values are upper-cased before insertion, so "Clay" and "clay" give one entry.
                values.add(val.toUpperCase());
            }
        }
        return values;
    }

    /**
     * Returns a list of Rows in table that contain values in the named columns
     * that match those in the filters. Will only return the columns named in
     * desiredFields. Returns empty list if table null, and all rows unchanged
     * if filters are null or empty.
     * 
     * @param table
     * @param filters
     * @param desiredFields
     * @return
     */
    public static List<Row> getRowsByFilter(Table table,
            AuxiliaryAttributes filters, List<String> desiredFields) {
        List<Row> results = new ArrayList<Row>();
        if (table == null) {
            return results;
        }

        // no filters, return all rows
        if (filters == null || filters.isEmpty()) {
            // In this path rows are returned whole, desiredFields is ignored and null rows are
            // kept. The filtering path below skips null rows.
            results.addAll(table.getData());
            return results;
        }

        Iterator<Row> i = table.getData().iterator();
        while (i.hasNext()) {
            Row r = i.next();
            if (r == null) {
                continue;
            }
            boolean filterFailed = false;
            Iterator<AuxiliaryAttribute> i2 = filters.getAuxiliaryAttributes()
                    .values().iterator();
            while (i2.hasNext()) {
                AuxiliaryAttribute filter = i2.next();
                if (filter == null) {
                    continue;
                }
                // Every filter must match, and comparison ignores case. A row with no value for a
                // filter's column is rejected.
                String value = r.getValue(filter.getName());
                if (value == null) {
                    filterFailed = true;
                    break;
                } else if (!value.equalsIgnoreCase(filter.getValue())) {
                    filterFailed = true;
                    break;
                }
            }
            if (!filterFailed) {
                // Matching rows are reduced to desiredFields before being returned.
                results.add(r.subset(desiredFields));
            }
        }
        return results;
    }

    /**
     * Applies alias, unit and type mappings to the columns of the table and
     * removes columns mapped to {@link #EXCLUDE}.
     * 
     * @param aliasMappings   
     * @param unitMappings
     * @param typeMappings
     * @param t
     */
    public static void applyTableMappings(Map<Column, String> aliasMappings,
            Map<Column, String> unitMappings, Map<Column, String> typeMappings,
            Table t) {
        List<Column> excludedColumns = new ArrayList<Column>();
        for (Column c : t.getColumns()) {
            if (aliasMappings != null) {
                String aliasMappingValue = aliasMappings.get(c);
                // A null or blank alias counts as AS_IS, so the column's existing alias is
                // cleared.
                if (aliasMappingValue == null
                        || aliasMappingValue.trim().length() < 1) {
                    aliasMappingValue = AS_IS;
                }
                // An excluded column also gets the EXCLUDE text as its alias before it is removed
                // below.
                if (aliasMappingValue
                        .equalsIgnoreCase(EXCLUDE)) {
                    excludedColumns.add(c);
                }
                if (aliasMappingValue.equalsIgnoreCase(AS_IS)) {
                    c.clearAlias();
                } else {
                    c.setAlias(aliasMappingValue);
                }
            }
            if (unitMappings != null) {
                String unitMappingValue = unitMappings.get(c);
                // Units and types are trimmed before storing, and a null or blank mapping clears
                // the existing value.
                if (unitMappingValue == null
                        || unitMappingValue.trim().length() == 0) {
                    c.clearUnit();
                } else {
                    c.setUnit(unitMappingValue.trim());
                }
            }

            if (typeMappings != null) {
                String typeMappingValue = typeMappings.get(c);
                if (typeMappingValue == null
                        || typeMappingValue.trim().length() == 0) {
                    c.clearType();
                } else {
                    c.setType(typeMappingValue.trim());
                }
            }

        }

        // Removal waits until the loop over t.getColumns() has finished, so that list is not
        // changed while it is being iterated.
        for (Column c : excludedColumns) {
            t.removeColumn(c);
        }
    }

    /**
     * Returns a set of the minimum data field names required for a valid
     * collar {@link Table}
     * 
     * @return
     */
    public static Set<String> getMandatoryFieldsForCollar() {
        Set<String> fields = new HashSet<String>();
        fields.add(TableQueryUtilities.LOCATION_ID);
        fields.add(TableQueryUtilities.X);
        fields.add(TableQueryUtilities.Y);
        return fields;
    }

    /**
     * Returns a set of the minimum data field names required for a valid
     * survey {@link Table}
     * 
     * @return
     */
    public static Set<String> getMandatoryFieldsForSurvey() {
        Set<String> fields = new HashSet<String>();
        fields.add(TableQueryUtilities.LOCATION_ID);
        fields.add(TableQueryUtilities.DEPTH);
        fields.add(TableQueryUtilities.DIP);
        fields.add(TableQueryUtilities.AZIMUTH);
        return fields;
    }

    /**
     * Returns a set of the minimum data field names required for a valid
     * geology {@link Table}
     * 
     * @return
     */
    public static Set<String> getMandatoryFieldsForGeology() {
        Set<String> fields = new HashSet<String>();
        fields.add(TableQueryUtilities.LOCATION_ID);
        fields.add(TableQueryUtilities.FROM);
        fields.add(TableQueryUtilities.TO);
        return fields;
    }

    /**
     * Will query the queryTable and return a BoreholeLog containing rows
     * matching those which have the same locationID as the borehole. Values of
     * the desired fields that are empty or equal to the borehole's no data
     * value are not copied to the markers. Will return a log configured as an
     * interval log if the queryTable has FROM and TO columns, or with a single
     * depth column if the property is found. A null value in one or more of
     * the desired fields will cause the parsed row to be ignored. Returns null
     * if query table, borehole is null or no from/to/depth fields found.
     *
     * @param queryTable container for data you want to import
     * @param queryBorehole borehole containing lat, lon etc
     * @param desiredFields names of fields you want to import from querytable to log
     * @return BoreholeLog containing markers matching those in the mappingTable
     */
    public static BoreholeLog generateLogFromQuery(Table queryTable,
            Borehole queryBorehole, Set<String> desiredFields) {

        // get parameters
        if (queryTable == null || queryBorehole == null) {
            return null;
        }

        // The no-data marker is read from the borehole's own attributes, so it can differ from one
        // borehole to the next.
        String noDataVal = queryBorehole.getAuxiliaryAttributes().getAttributeValue(NO_DATA_VALUE);
    
        Column idColumn = queryTable.getColumnByAlias(LOCATION_ID);
        if (idColumn == null) {
            System.err.println("Can't find LOCATION ID field in table");
            return null;
        }

        Column fromColumn = queryTable.getColumnByAlias(FROM);

        Column toColumn = queryTable.getColumnByAlias(TO);

        Column depthColumn = queryTable.getColumnByAlias(DEPTH); // might be null

        List<String> desiredFieldsProcessed = new ArrayList<String>();

        // interval log defaults to true

        boolean intervalLog = true;

        // depth column takes precedence over from/to
        if (depthColumn != null) {
            // DEPTH wins even when FROM and TO also exist, and the result is then a pick log.
            desiredFieldsProcessed.add(depthColumn.getName());
            intervalLog = false;
        } else if (fromColumn != null && toColumn == null) {
            // With only one of FROM/TO present, both names point at the same column, so every
            // marker gets top equal to base.
            toColumn = fromColumn; // take a copy - reference it below

        } else if (toColumn != null && fromColumn == null) {
            fromColumn = toColumn; // take a copy - reference it below
        }

        // if so far, no FROM/TO, can't make interval log
        if (intervalLog) {
            // Without DEPTH and without either FROM or TO no log can be built, so null is returned
            // rather than an empty log.
            if (fromColumn == null || toColumn == null) {
                System.err.println("Can't find FROM and TO fields in table");
                return null;
            } else {
                desiredFieldsProcessed.add(fromColumn.getName());
                desiredFieldsProcessed.add(toColumn.getName());
            }
        }

        // The caller's fields are appended after the depth or interval columns so that the row
        // subset keeps the positional fields as well.
        desiredFieldsProcessed.addAll(desiredFields);

        // create filter pair for borehole
        AuxiliaryAttributes filters = new AuxiliaryAttributes();
        // Rows are matched to this borehole by hole ID in the table's LOCATION ID column.
        filters.setAttributeValue(idColumn.getName(), queryBorehole.getHoleID());

        List<Row> results = getRowsByFilter(queryTable, filters,
                desiredFieldsProcessed);

        BoreholeLog log = null;

        if (intervalLog) {
            log = new IntervalBasedBoreholeLog();
        } else {
            log = new PickBasedBoreholeLog();
        }
        Iterator<Row> i = results.iterator();
        while (i.hasNext()) {
            Row r = i.next();

            if (intervalLog) {
                try {
                    BoreholeInterval marker = new BoreholeInterval();

                    // get from/to fields - throws exception if not there
                    String fromVal = r.getValue(fromColumn.getName());
                    String toVal = r.getValue(toColumn.getName());

                    // A blank FROM or TO takes the other side's value, so FROM "" and TO "12.5"
                    // give a zero-thickness interval at 12.5. If both are blank,
                    // Double.valueOf("") throws and the row is dropped by the catch below.
                    if (fromVal.length() == 0 && toVal.length() > 0) {
                        fromVal = toVal;
                    } else if (toVal.length() == 0 && fromVal.length() > 0) {
                        toVal = fromVal;
                    }

                    double from = Double.valueOf(fromVal);
                    double to = Double.valueOf(toVal);

                    marker.setTop(from);
                    marker.setBase(to);

                    for (String s : desiredFields) {
                        String fieldValue = r.getValue(s);

                        // An empty no-data value turns this check off. With "-999", a field
                        // holding "-999" is not copied to the marker; the match ignores case.
                        boolean isNoDataValue = noDataVal.length() > 0 && noDataVal.equalsIgnoreCase(fieldValue);

                        // A null field value throws here and the catch drops the whole row, which
                        // is how missing desired fields exclude a row.
                        if (fieldValue.length() > 0 && !isNoDataValue) {
                            marker.setAttributeValue(s, fieldValue);
                        }
                    }

                    log.addMarker(marker);
                } catch (Exception e) {
                    System.err.println("Marker interval depth(s) not numeric");
                }

            } else {
                // pick based marker
                try {
                    BoreholePick marker = new BoreholePick();

                    // get depth field - throws if not there
                    double depth = Double.valueOf(r
                            .getValue(depthColumn.getName()));
                    marker.setDepth(depth);

                    for (String s : desiredFields) {
                        String fieldValue = r.getValue(s);

                        boolean isNoDataValue = noDataVal.length() > 0 && noDataVal.equalsIgnoreCase(fieldValue);

                        if (fieldValue.length() > 0 && !isNoDataValue) {
                            marker.setAttributeValue(s, fieldValue);
                        }
                    }

                    log.addMarker(marker);

                } catch (Exception e) {
                    System.err.println("Marker pick depth(s) not numeric");
                }
            }

        }

        return log;
    }

    /**
     * Will return null if log not done properly from generateLogFromQuery(),
     * i.e. will get results from that and convert to a pick based log. See
     * generateLogFromQuery() for details.
     * 
     * @param queryTable
     * @param bh
     * @param desiredFields
     * @return
     */
    public static PickBasedBoreholeLog generatePickLogFromQuery(
            Table queryTable, Borehole bh, Set<String> desiredFields) {

        BoreholeLog b = generateLogFromQuery(queryTable, bh, desiredFields);

        if (b == null) {
            return null;
        }

        if (b instanceof PickBasedBoreholeLog) {
            return (PickBasedBoreholeLog) b;
        } else {
            PickBasedBoreholeLog pickLog = new PickBasedBoreholeLog();
            // generateLogFromQuery builds only pick-based or interval-based logs, so a log that is
            // not pick-based here is interval-based.
            IntervalBasedBoreholeLog intervalLog = (IntervalBasedBoreholeLog) b;
            if (intervalLog != null && intervalLog.hasMarkers()) {
                Iterator<BoreholeInterval> i = intervalLog.getMarkers()
                        .iterator();
                while (i.hasNext()) {
                    BoreholeInterval bi = i.next();
                    // add upper and lower attributes

                    BoreholePick pTop = new BoreholePick();
                    // Each interval becomes two picks, so 2–5 gives picks at 2 and 5. Touching
                    // intervals produce two picks at the same depth.
                    pTop.setDepth(bi.getTop());
                    // Top and base picks are both given the interval's attributes through the same
                    // getter call.
                    pTop.setAuxiliaryAttributes(bi.getAuxiliaryAttributes());
                    pickLog.addMarker(pTop);
                    System.out.println("Adding top pick at "
                            + pTop.getDepth());

                    BoreholePick pBase = new BoreholePick();
                    pBase.setDepth(bi.getBase());
                    pBase.setAuxiliaryAttributes(bi.getAuxiliaryAttributes());
                    pickLog.addMarker(pBase);
                    System.out.println("Adding base pick at "
                            + pBase.getDepth());
                }
            }
            return pickLog;
        }
    }

    /**
     * Returns a String value to be used as the alias for this field name
     * according to the data field names defined in the getKeyFields() method.
     * Returns null if aliasStr does not match key aliases or is null. String
     * comparison is case insensitive.
     * 
     * @param aliasStr
     * @return
     */
    public static String getAliasByName(String aliasStr) {
        if (aliasStr == null) {
            return null;
        }

        // Only the twelve field constants are matched here, and NO_DATA_VALUE is not among them.
        // The constant's own spelling is returned whatever the case of the input.
        if (aliasStr.equalsIgnoreCase(LOCATION_ID)) {
            return LOCATION_ID;
        }

        if (aliasStr.equalsIgnoreCase(TableQueryUtilities.X)) {
            return TableQueryUtilities.X;
        }

        if (aliasStr.equalsIgnoreCase(TableQueryUtilities.Y)) {
            return TableQueryUtilities.Y;
        }

        if (aliasStr.equalsIgnoreCase(TableQueryUtilities.Z)) {
            return TableQueryUtilities.Z;
        }

        if (aliasStr.equalsIgnoreCase(SAMPLE_ID)) {
            return SAMPLE_ID;
        }

        if (aliasStr.equalsIgnoreCase(DEPTH)) {
            return DEPTH;
        }

        if (aliasStr.equalsIgnoreCase(FROM)) {
            return FROM;
        }

        if (aliasStr.equalsIgnoreCase(TO)) {
            return TO;
        }

        if (aliasStr.equalsIgnoreCase(GEOLOGY)) {
            return GEOLOGY;
        }

        if (aliasStr.equalsIgnoreCase(TIMESTAMP)) {
            return TIMESTAMP;
        }

        if (aliasStr.equalsIgnoreCase(TableQueryUtilities.DIP)) {
            return TableQueryUtilities.DIP;
        }

        if (aliasStr.equalsIgnoreCase(TableQueryUtilities.AZIMUTH)) {
            return TableQueryUtilities.AZIMUTH;
        }

        return null;
    }

    /**
     * Will group consecutive intervals of each borehole that share the same
     * value in the named field into single intervals, and add the result as a
     * new table to the parent table manager. Rows should be ordered by depth.
     * 
     * @param t
     * @param fieldName
     * @param parentDataset
     * @param progressBar
     */
    public static void groupIntervals(Table t, String fieldName,
            BoreholeDataset parentDataset, JProgressBar progressBar) {
        if (t == null || fieldName == null || parentDataset == null) {
            return;
        }

        TableManager tm = t.getParent();

        Table tt = Table.newInstance(t.getName() + " - GROUPED BY "
                + fieldName);

        List<Row> groupedRows = new ArrayList<Row>();

        Column locaColumn = t.getColumnByAlias(TableQueryUtilities.LOCATION_ID);

        Column fromColumn = t.getColumnByAlias(FROM);

        Column toColumn = t.getColumnByAlias(TO);

        // The grouped table keeps the source column names but re-applies the key aliases, so later
        // alias lookups on it still find LOCATION ID, FROM and TO.
        tt.addColumn(locaColumn.getName());
        tt.setAlias(locaColumn.getName(), LOCATION_ID);
        tt.addColumn(fromColumn.getName());
        tt.setAlias(fromColumn.getName(), FROM);
        tt.addColumn(toColumn.getName());
        tt.setAlias(toColumn.getName(), TO);
        tt.addColumn(fieldName);

        List<String> desiredFields = new ArrayList<String>();
        desiredFields.add(locaColumn.getName());
        desiredFields.add(fromColumn.getName());
        desiredFields.add(toColumn.getName());
        desiredFields.add(fieldName);

        if (progressBar != null) {
            progressBar.setString("Grouping on " + fieldName);
        }

        int locaCount = 0;
        int boreholeCount = parentDataset.getBoreholes().size();

        Iterator<Borehole> bhIterator = parentDataset.getBoreholes().iterator();

        while (bhIterator.hasNext()) {
            Borehole bh = bhIterator.next();
            locaCount++;
            // The anonymous Runnable can only capture a final copy, and the counter keeps changing
            // after the task is queued.
            final int locaCountFinal = locaCount;

            if (progressBar != null) {
                // invokeLater puts the progress bar updates on the Swing event thread, since this
                // loop may run on another thread.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {

                        // Three of twelve boreholes gives 25.0, truncated to 25 for setValue.
                        double pcDouble = (locaCountFinal / (double) boreholeCount) * 100d;
                        System.out.println(pcDouble + "%");
                        progressBar.setValue((int) pcDouble);
                        progressBar.validate();
                        progressBar.repaint();

                    }
                });
            }

            String loca = bh.getLocationID();

            AuxiliaryAttributes filter = new AuxiliaryAttributes();
            filter.setAttributeValue(
                    t.getColumnByAlias(TableQueryUtilities.LOCATION_ID)
                            .getName(), loca);

            List<Row> rows = TableQueryUtilities.getRowsByFilter(t, filter,
                    desiredFields);

            // Boreholes with no matching rows add nothing to the grouped table.
            if (rows == null || rows.isEmpty()) {
                continue;
            }

            String processingValue = null;
            Row lastRow = null;
            double fromVal = -1;
            double toVal = -1;

            Iterator<Row> i = rows.iterator();
            while (i.hasNext()) {
                Row r = i.next();

                // A non-numeric FROM or TO is not caught in this method. It stops the grouping
                // before anything is added to the table manager.
                double fromValCurrent = Double.valueOf(r.getValue(fromColumn
                        .getName()));
                double toValueCurrent = Double.valueOf(r.getValue(toColumn
                        .getName()));
                String fieldValueCurrent = r.getValue(fieldName);

                // A null processingValue marks the first row of a borehole's group. The -1
                // starting depths are always replaced here before they are used.
                if (processingValue == null) {
                    // store current values
                    fromVal = fromValCurrent;
                    toVal = toValueCurrent;
                    processingValue = fieldValueCurrent;
                    lastRow = r; // store row
                } else if (fieldValueCurrent.equalsIgnoreCase(processingValue)) {
                    // updated interval
                    toVal = toValueCurrent;
                    lastRow = r;
                } else {
                    /*
                     * Different values. So close current interval by setting
                     * the top of the last row to the group's top value and
                     * adding it, then start a new group from this row.
                     */
                    lastRow.setValue(fromColumn.getName(), fromVal + "");

                    groupedRows.add(lastRow);

                    // reset
                    fromVal = fromValCurrent;
                    toVal = toValueCurrent;
                    processingValue = fieldValueCurrent;
                    lastRow = r;
                }
            }

            // This closes the last open group of the borehole. rows is non-empty at this point, so
            // lastRow has been set.
            lastRow.setValue(fromColumn.getName(), fromVal + "");
            groupedRows.add(lastRow);

        }

        Iterator<Row> i2 = groupedRows.iterator();
        while (i2.hasNext()) {
            tt.addRow(i2.next());
        }

        tm.addTable(tt, true);
    }

}
