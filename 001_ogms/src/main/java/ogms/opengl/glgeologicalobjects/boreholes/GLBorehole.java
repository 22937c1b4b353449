/*
 * Builds the 3D scene node for one borehole: a half-transparent white polyline along the hole's
 * path, plus logs of intervals held in a map, of which only the one keyed by currentType is
 * normally shown. One constructor builds the logs from the borehole's own logs and in-situ
 * measurements. The other takes a table manager and builds a single geology log from the table
 * column that carries the GEOLOGY alias. setCurrentType hides the current log, then shows a cached
 * log or builds a new one through createLog, which turns table rows into positioned intervals.
 * Scene coordinates negate Y, and Z grows downward, so depths point down.
 */
package ogms.opengl.glgeologicalobjects.boreholes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ogms.opengl.glgeologicalobjects.GLGeologicalObject;
import ogms.opengl.shapes.GLNode;
import ogms.opengl.shapes.GLVertex;
import ogms.opengl.shapes.line.GLPolyLine;
import ogms.opengl.shapes.round.Cylinder;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.DownholeInSituMeasurement;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestResult;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.tabular.Column;
import uk.ac.draviren.squirrel.api.tabular.Row;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableManager;

public class GLBorehole extends GLGeologicalObject {

    private Borehole ghBorehole;

    /**
     * Collar position in scene coordinates; y is stored negated, so the intervals placed at it
     * line up with the negated-Y polyline.
     */
    private float x, y;

    /**
     * Collar height used to turn depths into scene Z; the table-manager constructor replaces the
     * -Double.MAX_VALUE marker with 0.
     */
    private float collarHeight;

    /**
     * Key of the visible log. inferGeology and setCurrentType write it as "TABLE:COLUMN:size" in
     * upper case. createLogInterval reads its first ':'-separated part as the interval type, so it
     * must be set before createLog runs.
     */
    private String currentType;

    /**
     * Keyed either by "TABLE:COLUMN:size" (table-built logs), by marker attribute name
     * (createLogIntervals), or by log name (createInsituIntervals); at most one entry is shown at
     * a time through currentType.
     */
    private Map<String, GLBoreholeLog> logs;

    /**
     * Assigned only by the table-manager constructor; inferGeology and the non-geology branch of
     * setCurrentType read tables from it.
     */
    private TableManager datasetTableManager;

    /**
     * The logs are created before the currentType lookup, because both builders add their logs
     * hidden; only a log whose key equals the given type is then made visible, and a type with no
     * log leaves every log hidden.
     */
    public GLBorehole(final Borehole borehole, String currentType) {
        super(borehole.getBestAvailableName(true));
        this.ghBorehole = borehole;
        this.currentType = currentType;

        final PointXY xy = ghBorehole.getCollarXYPosition();
        x = (float) xy.getX();
        y = (float) -xy.getY();
        this.collarHeight = (float) ghBorehole.getCollarHeight();

        logs = new HashMap<String, GLBoreholeLog>();

        createLogIntervals();
        createInsituIntervals();
        createLabTestIntervals();
        createWireLine();

        GLBoreholeLog log = logs.get(this.currentType);
        if (log != null) {
            log.setVisible(true);
        }
    }

    /**
     * Builds only the wire line and then at most one geology log, chosen by inferGeology, which
     * also sets currentType.
     */
    public GLBorehole(final Borehole borehole, TableManager tm) {
        super(borehole.getBestAvailableName(true));
        this.ghBorehole = borehole;

        final PointXY xy = ghBorehole.getCollarXYPosition();
        x = (float) xy.getX();
        y = (float) -xy.getY();
        this.collarHeight = (float) ghBorehole.getCollarHeight();
        // -Double.MAX_VALUE is read as "no collar height" and mapped to 0, so depths are then
        // measured from scene height zero.
        if (ghBorehole.getCollarHeight() == -Double.MAX_VALUE) {
            collarHeight = 0;
        }
        logs = new HashMap<String, GLBoreholeLog>();

        this.datasetTableManager = tm;

        createWireLine();
        inferGeology();
    }

    /**
     * Scans every table and every column name, and stops at the first column in any table that is
     * the one aliased GEOLOGY. If no table has such a column, no log is built and currentType
     * stays unset.
     */
    private void inferGeology() {
        for (final Table t : datasetTableManager.getAllTables()) {
            for (final String n : t.getColumnNamesAsArray()) {
                // Compares the column found by alias with the column found by this name, so the
                // match is on the column object rather than on the alias text.
                if (t.getColumnByAlias("GEOLOGY") != null && t.getColumnByAlias("GEOLOGY").equals(t.getColumnByName(n))) {
                    // Built in the same upper-case "TABLE:COLUMN:false" form as createLog's map
                    // key, so setCurrentType can later find this log and hide it.
                    currentType = t.getName().toUpperCase() + ":" + n.toUpperCase() + ":" + false;
                    createLog(t, n, false);
                    return;
                }
            }

        }
    }

    /**
     * The size flag chooses an in-situ log (true) or a geology log (false). The log's name keeps
     * the table's own case while its map key is upper-cased. Only rows whose LOCATION ID column
     * equals this borehole's location ID are used. A row that throws anywhere is skipped silently,
     * so malformed rows simply produce no interval.
     */
    private void createLog(final Table t, final String column, final boolean size) {
        GLBoreholeLog glLog;
        if (size) {
            glLog = new GLBoreholeInsituLog(t.getName() + ":" + column + ":" + size);
        } else {
            glLog = new GLBoreholeGeologyLog(t.getName() + ":" + column + ":" + size);
        }

        glLog.setVisible(true);
        addNode(glLog);
        logs.put(t.getName().toUpperCase() + ":" + column.toUpperCase() + ":" + size, glLog);

        // The borehole path is fetched once and reused for every row's interval placement.
        final ArrayList<Vertex3d> geom = ghBorehole.getGeometry().getVertices();

        for (final Row r : t.getData()) {
            try {
                if (r.getValue(t.getColumnByAlias("LOCATION ID")).equals(ghBorehole.getLocationID())) {
                    final String fromStr = r.getValue(t.getColumnByAlias("FROM"));
                    final String toStr = r.getValue(t.getColumnByAlias("TO"));
                    final String dpthStr = r.getValue(t.getColumnByAlias("DEPTH"));
                    final String geol = r.getValue(column);

                    // NaN marks a value that is missing or could not be parsed; the steps below
                    // fill gaps from whichever values did parse.
                    double from = Double.NaN;
                    double to = Double.NaN;
                    double dpth = Double.NaN;

                    // The parse falls back in stages. If FROM and TO parse, DEPTH is tried on its
                    // own. If either FROM or TO fails, TO and DEPTH are retried together, and then
                    // DEPTH alone. A FROM that parsed before TO failed is kept.
                    try {
                        from = Double.valueOf(fromStr);
                        to = Double.valueOf(toStr);
                        try {
                            dpth = Double.valueOf(dpthStr);
                        } catch (final Exception e) {

                        }
                    } catch (final Exception e) {
                        try {
                            to = Double.valueOf(toStr);
                            dpth = Double.valueOf(dpthStr);

                        } catch (final Exception e1) {
                            try {

                                dpth = Double.valueOf(dpthStr);
                            } catch (final Exception e2) {

                            }
                        }
                    }

                    // A row with only one of FROM/TO becomes a zero-length interval; for example,
                    // a blank FROM with TO=3.5 gives from = to = 3.5.
                    if (Double.isNaN(from) && !Double.isNaN(to)) {
                        from = to;
                    }
                    if (Double.isNaN(to) && !Double.isNaN(from)) {
                        to = from;
                    }

                    // A row with only DEPTH becomes a point at depth minus collar height; for
                    // example, DEPTH 12 with a collar height of 2 gives from = to = 10.
                    if (Double.isNaN(from) && Double.isNaN(to) && !Double.isNaN(dpth)) {
                        from = dpth - collarHeight;
                        to = dpth - collarHeight;
                    }
                    // Rows whose value equals the borehole's numeric NO_DATA_VALUE are dropped, as
                    // are rows that still lack from/to.
                    if (!Double.isNaN(from) && !Double.isNaN(to)
                            && !isGeolNull(geol, ghBorehole.getAuxiliaryAttributes().getAttributeValue("NO_DATA_VALUE"))) {
                        final GLBoreholeInterval[] intervals = createLogInterval(from, to, geol, geom, size);
                        for (final GLBoreholeInterval glbi : intervals) {
                            glLog.addInterval(glbi);
                        }
                    }
                }
            } catch (final Exception e) {

            }
        }

    }

    /**
     * Returns true only when both strings parse as numbers and are equal. Text values, or a
     * missing null marker (Double.valueOf throws on null), give false, so those rows are kept.
     */
    private boolean isGeolNull(final String geol, final String nullVal) {
        try {
            final double nv = Double.valueOf(nullVal);
            final double geolv = Double.valueOf(geol);
            if (nv != geolv) {
                return false;
            } else {
                return true;
            }

        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * from and to are distances along the hole measured from its first vertex. With zero or one
     * vertex, a single straight vertical interval is made at the collar's XY. Otherwise the path
     * is walked segment by segment, and the range is split into one interval per segment it
     * crosses.
     */
    private GLBoreholeInterval[] createLogInterval(final double from, final double to, final String geol,
            final List<Vertex3d> geom, final boolean size) {
        final String type = currentType.split(":")[0];
        if (geom.size() <= 1) {
            if (size) {
                final GLBoreholeInterval[] ret = { new GLBoreholeInsituInterval(x, y, (float) (-collarHeight + from),
                        (float) (to - from), type, geol) };
                return ret;
            } else {
                final GLBoreholeInterval[] ret = { new GLBoreholeGeologyInterval(geol, x, y, -collarHeight + from,
                        to - from) };
                return ret;

            }
        }
        ArrayList<GLBoreholeInterval> ivs = new ArrayList<GLBoreholeInterval>();

        double sx = 0, sy = 0, sz = 0;
        boolean start = false, end = false;
        double d = 0;
        // The walk starts at the collar and adds each segment's deltas, so the intervals follow
        // the geometry's shape but are anchored at (x, y, collarHeight). dy is negated to match
        // the negated y.
        double cx = x, cy = y, cz = collarHeight;
        Vertex3d prev = null;
        for (final Vertex3d v : geom) {
            if (prev != null) {
                final double dx = v.getX() - prev.getX();
                final double dy = -(v.getY() - prev.getY());
                final double dz = v.getZ() - prev.getZ();
                final double dplan = Math.sqrt(dx * dx + dy * dy);
                final double dseg = Math.sqrt(dplan * dplan + dz * dz);

                // d is the cumulative 3D length to the end of the current segment. Example: two
                // segments of length 10 with from=5 and to=15. The first segment starts at its
                // midpoint and runs to its end. In the second, to (15) is at most d (20), so the
                // interval ends halfway along it and the loop stops, giving two intervals.
                d += dseg;

                if (d >= from) {
                    if (!start) {
                        final double dprev = d - dseg;
                        // Linear interpolation inside the segment where the range begins: the
                        // start point is moved fseg/dseg of the way along it.
                        final double fseg = from - dprev;
                        final double fproportion = fseg / dseg;
                        sx = cx + fproportion * dx;
                        sy = cy + fproportion * dy;
                        sz = cz + fproportion * dz;

                        start = true;
                    }
                    if (!end) {
                        // The range runs past this segment, so the interval ends at the segment's
                        // end, and the next interval starts there.
                        if (to > d) {
                            final double ex = cx + dx;
                            final double ey = cy + dy;
                            final double ez = cz + dz;
                            if (size) {
                                // Z is negated when the interval is made, so larger heights sit
                                // higher and depth runs downward in the scene.
                                ivs.add(new GLBoreholeInsituInterval((float) sx, (float) sy, (float) -sz, (float) ex,
                                        (float) ey, (float) -ez, type, geol));
                            } else {
                                ivs.add(new GLBoreholeGeologyInterval(geol, sx, sy, -sz, ex, ey, -ez));
                            }

                            sx = ex;
                            sy = ey;
                            sz = ez;
                        } else {
                            final double dprev = d - dseg;
                            final double tseg = to - dprev;
                            final double tproportion = tseg / dseg;
                            final double ex = cx + tproportion * dx;
                            final double ey = cy + tproportion * dy;
                            final double ez = cz + tproportion * dz;
                            if (size) {
                                ivs.add(new GLBoreholeInsituInterval((float) sx, (float) sy, (float) -sz, (float) ex,
                                        (float) ey, (float) -ez, type, geol));
                            } else {
                                ivs.add(new GLBoreholeGeologyInterval(geol, sx, sy, -sz, ex, ey, -ez));
                            }

                            end = true;
                        }
                    }
                }

                cx += dx;
                cy += dy;
                cz += dz;

                // If to lies beyond the path's total length, end is never set and intervals run
                // only to the last vertex. A from beyond the path's length yields an empty array.
                if (start && end) {
                    break;
                }

            }
            prev = v;
        }

        final GLBoreholeInterval[] ret = new GLBoreholeInterval[ivs.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ivs.get(i);
        }
        return ret;
    }

    /**
     * Runs only when the borehole has logs and an XY position. Each marker is used as a
     * BoreholeInterval. Each of its auxiliary attributes gets its own hidden geology log, created
     * the first time that attribute name is seen. The interval's top is -collarHeight plus the
     * marker's top, and its length is the marker's thickness.
     */
    private void createLogIntervals() {
        if (ghBorehole.hasLogs() && ghBorehole.hasXYPosition()) {
            final List<BoreholeLog> logList = ghBorehole.getLogs();
            for (final BoreholeLog log : logList) {

                List<? extends BoreholeMarker> markers = log.getMarkers();

                for (final BoreholeMarker marker : markers) {
                    final BoreholeInterval interval = (BoreholeInterval) marker;
                    for (final String attribute : marker.getAuxiliaryAttributes().getAuxiliaryAttributes()
                            .keySet()) {
                        GLBoreholeLog glLog = logs.get(attribute);
                        if (glLog == null) {
                            glLog = new GLBoreholeGeologyLog(attribute);
                            glLog.setVisible(false);
                            addNode(glLog);
                            logs.put(attribute, glLog);
                        }

                        String value = interval.getAttributeValue(attribute);
                        double startHeight = interval.getTop();
                        double depth = interval.getThickness();

                        GLBoreholeGeologyInterval glLogInterval = new GLBoreholeGeologyInterval(value, x, y,
                                -getCollarHeight() + startHeight, depth);
                        glLog.addInterval(glLogInterval);

                    }
                }
            }
        }
    }

    /**
     * One hidden in-situ log per measurement type, named by retreveName. Markers are stacked end
     * to end down from the collar: each takes depthRange[1] as its length and pushes the next
     * marker's start down by that amount. For example, values of 2 and 3 give intervals at
     * -collarHeight (length 2) and -collarHeight+2 (length 3). Every result attribute other than
     * HOLE_ID, LOCA_ID and NAME becomes its own interval at the same position.
     */
    private void createInsituIntervals() {
        if (ghBorehole.hasInSituMeasurements()) {

            Iterable<DownholeInSituMeasurement> measurements = ghBorehole.getInSituMeasurements();

            for (final DownholeInSituMeasurement measurementType : measurements) {
                GLBoreholeInsituLog log = new GLBoreholeInsituLog(retreveName(measurementType));

                float startHeight = -getCollarHeight();
                for (BoreholeMarker marker : measurementType.getIntervalMeasurements()) {

                    double[] depthRange = marker.getDepthRange();
                    float depth = (float) depthRange[1];

                    for (TestReading reading : marker.getTestReadings().getTestReadings()) {
                        for (TestResult result : reading.getTestResults()) {

                            for (String resultTypeName : result.getResultAttribution().getAuxiliaryAttributes()
                                    .keySet()) {

                                if (!resultTypeName.equalsIgnoreCase("HOLE_ID")
                                        && !resultTypeName.equalsIgnoreCase("LOCA_ID")
                                        && !resultTypeName.equalsIgnoreCase("NAME")) {

                                    AuxiliaryAttribute resultTypeValue = result.getResultAttribution()
                                            .getAuxiliaryAttribute(resultTypeName);

                                    GLBoreholeInsituInterval interval = new GLBoreholeInsituInterval(x, y, startHeight,
                                            depth, resultTypeName, resultTypeValue.getValue());

                                    log.addInterval(interval);
                                }
                            }
                        }
                    }

                    startHeight += depth;
                }

                // The map is keyed by log name, so a later measurement with the same name replaces
                // the earlier entry.
                logs.put(log.getName(), log);
                addNode(log);
                log.setVisible(false);
            }
        }
    }

    private void createLabTestIntervals() {
    }

    /**
     * Converts the geometry's vertices to scene space by negating Y and Z, the same convention
     * that createLogInterval uses for intervals.
     */
    private void createWireLine() {

        GLVertex[] vs = new GLVertex[ghBorehole.getGeometry().getNumVertices()];
        for (int i = 0; i < vs.length; i++) {
            Vertex3d v = ghBorehole.getGeometry().getVertices().get(i);
            vs[i] = new GLVertex((float) v.getX(), -(float) v.getY(), -(float) v.getZ());
        }

        // Without a usable geometry, draw a vertical line from the collar down to the maximum depth
        if (vs.length <= 1) {
            vs = new GLVertex[2];
            // The top is the negated borehole Z; adding the maximum depth places the bottom that
            // far below it.
            float minz = -(float) ghBorehole.getZ();
            float maxz = (float) (-ghBorehole.getZ() + ghBorehole.getMaximumDepth());

            vs[0] = new GLVertex((float) ghBorehole.getX(), -(float) ghBorehole.getY(), minz);
            vs[1] = new GLVertex((float) ghBorehole.getX(), -(float) ghBorehole.getY(), maxz);
        }

        final GLPolyLine pl = new GLPolyLine(new Color(1f, 1f, 1f, 0.5f), false, vs);
        addNode(pl);
    }

    /**
     * Resolves a display name, treating null or empty values as missing. It tries, in turn: the
     * measurement code (for in-situ measurements) or else the NAME attribute; the LOCA_ID and then
     * HOLE_ID of the measurement; the borehole's name; the borehole's LOCA_ID and then HOLE_ID;
     * and finally "UNKNOWN".
     */
    private String retreveName(FlexibleAttribution log) {
        String name = log.getAuxiliaryAttributes().getAttributeValue("NAME");

        if (log instanceof DownholeInSituMeasurement) {
            name = ((DownholeInSituMeasurement) log).getMeasurementCode();
        }

        if (name == null || name.equals("")) {
            AuxiliaryAttribute loca = log.getAuxiliaryAttributes().getAuxiliaryAttribute("LOCA_ID");
            if (loca != null && !loca.getValue().equals("")) {
                name = loca.getValue();
            } else {
                loca = log.getAuxiliaryAttributes().getAuxiliaryAttribute("HOLE_ID");
                if (loca != null && !loca.getValue().equals("")) {
                    name = loca.getValue();
                } else {
                    name = ghBorehole.getName();
                    if (name == null || name.equals("")) {
                        loca = ghBorehole.getAuxiliaryAttributes().getAuxiliaryAttribute("LOCA_ID");
                        if (loca != null && !loca.getValue().equals("")) {
                            name = loca.getValue();
                        } else {
                            loca = ghBorehole.getAuxiliaryAttributes().getAuxiliaryAttribute("HOLE_ID");
                            if (loca != null && !loca.getValue().equals("")) {
                                name = loca.getValue();
                            } else {
                                name = "UNKNOWN";
                            }
                        }
                    }
                }
            }
        }
        return name;
    }

    public float getCollarHeight() {
        return collarHeight;
    }

    /**
     * Scene X of the collar.
     */
    public float getX() {
        return x;
    }

    /**
     * Scene Y of the collar, already negated from the data's Y.
     */
    public float getY() {
        return y;
    }

    public Borehole getDataObject() {
        return ghBorehole;
    }

    @Override
    public void openSettingsPanel() {
    }

    /**
     * Applies to every log, hidden ones included. Geology logs have the radius of each Cylinder
     * node set directly, while in-situ logs handle the change themselves.
     */
    public void setThickness(float thickness) {
        for (GLBoreholeLog log : logs.values()) {
            if (log instanceof GLBoreholeGeologyLog) {
                for (GLNode n : log.getAllNodes()) {
                    if (n instanceof Cylinder) {

                        ((Cylinder) n).setRadius(thickness);
                    }
                }
            } else if (log instanceof GLBoreholeInsituLog) {
                ((GLBoreholeInsituLog) log).setThickness(thickness);
            }
        }
    }

    /**
     * Returns a new list of the map keys, in HashMap order; changing the list does not change the
     * logs.
     */
    public ArrayList<String> getAllLogTypes() {
        ArrayList<String> ret = new ArrayList<String>();

        ret.addAll(logs.keySet());
        return ret;
    }

    /**
     * The key is upper-cased, so it matches the keys createLog stores. currentType is updated
     * before createLog is called, because createLogInterval reads the table name from it. A newly
     * built log is shown by createLog itself.
     */
    public void setCurrentType(final String table, final String type, final boolean size) {
        GLBoreholeLog log = logs.get(currentType);
        if (log != null) {
            logs.get(currentType).setVisible(false);
        }
        currentType = table.toUpperCase() + ":" + type.toUpperCase() + ":" + size;
        log = logs.get(currentType);
        if (log != null) {
            log.setVisible(true);
        } else {
            Table activeTable = null;

            // This special table name builds an in-memory table from the first interval-based log
            // of the borehole. Its columns are aliased LOCATION ID, FROM and TO, the names
            // createLog reads, and each row is tagged with this borehole's location ID so that it
            // passes createLog's row filter.
            if (table.equalsIgnoreCase("<< GEOLOGY INTERVALS >>")) {
                activeTable = Table.newInstance("<< GEOLOGY INTERVALS >>");

                Column idCol = activeTable.addColumn("ID");
                idCol.setAlias("LOCATION ID");

                Column fromCol = activeTable.addColumn("FROM");
                fromCol.setAlias("FROM");

                Column toCol = activeTable.addColumn("TO");
                toCol.setAlias("TO");

                activeTable.addColumn(type);

                if (ghBorehole.hasIntervalLogs()) {
                    IntervalBasedBoreholeLog intervalLog = ghBorehole.getIntervalBasedLogs().get(0);
                    if (intervalLog.hasMarkers()) {
                        for (BoreholeInterval bi : intervalLog.getMarkers()) {
                            Row r = Row.newInstance();
                            r.setValue("ID", ghBorehole.getLocationID());
                            r.setValue("FROM", bi.getTop());
                            r.setValue("TO", bi.getBase());
                            r.setValue(type, bi.getAttributeValue(type));

                            activeTable.addRow(r);
                        }
                    }
                }
            } else {
                // Any other name is looked up in the dataset's table manager.
                activeTable = datasetTableManager.getTable(table);
            }
            createLog(activeTable, type, size);
        }
    }

    /**
     * Maps each distinct geology value, or in-situ measurement type, of the current log to a
     * visibility flag. When several intervals share a value, the last one's flag wins. The map is
     * empty when no current log exists.
     */
    public Map<String, Boolean> getFilterOptions() {
        Map<String, Boolean> ret = new HashMap<String, Boolean>();
        GLBoreholeLog log = logs.get(currentType);
        if (log != null) {
            for (GLBoreholeInterval interval : log.getIntervals()) {
                if (interval instanceof GLBoreholeGeologyInterval) {
                    ret.put(((GLBoreholeGeologyInterval) interval).getValue(), interval.isVisible());
                } else if (interval instanceof GLBoreholeInsituInterval) {
                    ret.put(((GLBoreholeInsituInterval) interval).getMeasurementType(), interval.isVisible());
                }
            }
            return ret;
        } else {
            return ret;
        }
    }

    /**
     * Flips the visibility of each matching interval on its own, comparing without regard to case.
     * Intervals that share a value but differ in visibility stay out of step after the toggle.
     */
    public void filter(String type) {
        GLBoreholeLog log = logs.get(currentType);
        if (log != null) {
            for (GLBoreholeInterval interval : log.getIntervals()) {
                if (interval instanceof GLBoreholeGeologyInterval
                        && ((GLBoreholeGeologyInterval) interval).getValue().equalsIgnoreCase(type)) {
                    interval.setVisible(!interval.isVisible());
                } else if (interval instanceof GLBoreholeInsituInterval
                        && ((GLBoreholeInsituInterval) interval).getMeasurementType().equalsIgnoreCase(type)) {
                    interval.setVisible(!interval.isVisible());
                }
            }
        }
    }

}
