// Part of the stand-in for the GeoTools shapefile reader (not served by any registry here):
// reads the ESRI shapefile (.shp) and dBASE (.dbf) formats into JTS geometries and values.
package org.geotools.data.simple;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Reads shapefile records: points give a Point, multipoints a MultiPoint, polylines a
 * MultiLineString and polygons a MultiPolygon (holes put in the shell that holds them); null
 * shapes give an empty GeometryCollection. Z values are kept, M values dropped.
 */
class ShapefileParser {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    /** Returns the geometry of every record of the .shp file, in file order. */
    static List<Geometry> readGeometries(File shpFile) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(shpFile.toPath()));
        if (buf.getInt(0) != 9994) {
            throw new IOException("Not a shapefile: " + shpFile);
        }
        int fileEnd = Math.min(buf.capacity(), buf.getInt(24) * 2);
        List<Geometry> geometries = new ArrayList<Geometry>();
        int pos = 100;
        while (pos + 8 <= fileEnd) {
            int length = buf.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
            ByteBuffer rec = ByteBuffer.wrap(buf.array(), pos + 8, length).slice().order(ByteOrder.LITTLE_ENDIAN);
            geometries.add(readShape(rec));
            pos += 8 + length;
        }
        return geometries;
    }

    private static Geometry readShape(ByteBuffer rec) {
        int type = rec.getInt();
        boolean hasZ = type == 11 || type == 13 || type == 15 || type == 18;
        switch (type) {
        case 1: case 11: case 21: {
            Coordinate c = new Coordinate(rec.getDouble(), rec.getDouble());
            if (hasZ) {
                c.z = rec.getDouble();
            }
            return FACTORY.createPoint(c);
        }
        case 8: case 18: case 28: {
            rec.position(rec.position() + 32);
            Coordinate[] points = readPoints(rec, rec.getInt(), hasZ);
            return FACTORY.createMultiPoint(points);
        }
        case 3: case 13: case 23: case 5: case 15: case 25: {
            rec.position(rec.position() + 32);
            int numParts = rec.getInt();
            int numPoints = rec.getInt();
            int[] starts = new int[numParts + 1];
            for (int i = 0; i < numParts; i++) {
                starts[i] = rec.getInt();
            }
            starts[numParts] = numPoints;
            Coordinate[] points = readPoints(rec, numPoints, hasZ);
            List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
            for (int i = 0; i < numParts; i++) {
                Coordinate[] part = new Coordinate[starts[i + 1] - starts[i]];
                System.arraycopy(points, starts[i], part, 0, part.length);
                parts.add(part);
            }
            if (type % 10 == 3) {
                LineString[] lines = new LineString[numParts];
                for (int i = 0; i < numParts; i++) {
                    lines[i] = FACTORY.createLineString(parts.get(i));
                }
                return FACTORY.createMultiLineString(lines);
            }
            return buildPolygons(parts);
        }
        default:
            return FACTORY.createGeometryCollection(new Geometry[0]);
        }
    }

    /** Reads x,y pairs, then (for Z shapes) the z range and the z values. */
    private static Coordinate[] readPoints(ByteBuffer rec, int numPoints, boolean hasZ) {
        Coordinate[] points = new Coordinate[numPoints];
        for (int i = 0; i < numPoints; i++) {
            points[i] = new Coordinate(rec.getDouble(), rec.getDouble());
        }
        if (hasZ) {
            rec.position(rec.position() + 16);
            for (int i = 0; i < numPoints; i++) {
                points[i].z = rec.getDouble();
            }
        }
        return points;
    }

    /**
     * Clockwise rings are shells, counter-clockwise rings holes; each hole goes into the smallest
     * shell around it. A hole that no shell holds, or rings that are all counter-clockwise, are
     * taken as shells.
     */
    private static Geometry buildPolygons(List<Coordinate[]> rings) {
        List<Coordinate[]> shells = new ArrayList<Coordinate[]>();
        List<Coordinate[]> holes = new ArrayList<Coordinate[]>();
        for (Coordinate[] ring : rings) {
            (CGAlgorithms.isCCW(ring) ? holes : shells).add(ring);
        }
        if (shells.isEmpty()) {
            shells.addAll(holes);
            holes.clear();
        }
        List<List<LinearRing>> shellHoles = new ArrayList<List<LinearRing>>();
        for (int s = 0; s < shells.size(); s++) {
            shellHoles.add(new ArrayList<LinearRing>());
        }
        for (Coordinate[] hole : holes) {
            int best = -1;
            double bestArea = Double.MAX_VALUE;
            for (int s = 0; s < shells.size(); s++) {
                double area = Math.abs(CGAlgorithms.signedArea(shells.get(s)));
                if (area < bestArea && CGAlgorithms.isPointInRing(hole[0], shells.get(s))) {
                    best = s;
                    bestArea = area;
                }
            }
            if (best < 0) {
                shells.add(hole);
                shellHoles.add(new ArrayList<LinearRing>());
            } else {
                shellHoles.get(best).add(FACTORY.createLinearRing(hole));
            }
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int s = 0; s < shells.size(); s++) {
            polygons[s] = FACTORY.createPolygon(FACTORY.createLinearRing(shells.get(s)),
                    shellHoles.get(s).toArray(new LinearRing[0]));
        }
        return FACTORY.createMultiPolygon(polygons);
    }

    /**
     * Reads the rows of a .dbf table and puts its field names into fieldNames. Values are
     * String (C and other types, trimmed), Integer or Long (N without decimals), Double (N with
     * decimals, F), java.util.Date (D) and Boolean (L); blank or unreadable values are null.
     */
    static List<Object[]> readTable(File dbfFile, List<String> fieldNames) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(dbfFile.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int numRecords = buf.getInt(4);
        int headerLength = buf.getShort(8) & 0xFFFF;
        int recordLength = buf.getShort(10) & 0xFFFF;
        List<Character> types = new ArrayList<Character>();
        List<int[]> layout = new ArrayList<int[]>();
        int offset = 1;
        for (int pos = 32; pos + 32 <= headerLength && buf.get(pos) != 0x0D; pos += 32) {
            int nameEnd = 0;
            while (nameEnd < 11 && buf.get(pos + nameEnd) != 0) {
                nameEnd++;
            }
            fieldNames.add(new String(buf.array(), pos, nameEnd, StandardCharsets.ISO_8859_1));
            types.add(Character.toUpperCase((char) buf.get(pos + 11)));
            int length = buf.get(pos + 16) & 0xFF;
            layout.add(new int[] { offset, length, buf.get(pos + 17) & 0xFF });
            offset += length;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int r = 0; r < numRecords; r++) {
            int start = headerLength + r * recordLength;
            if (start + recordLength > buf.capacity()) {
                break;
            }
            Object[] row = new Object[fieldNames.size()];
            for (int f = 0; f < row.length; f++) {
                int[] field = layout.get(f);
                String text = new String(buf.array(), start + field[0], field[1], StandardCharsets.ISO_8859_1).trim();
                row[f] = parseValue(types.get(f), field[2], text);
            }
            rows.add(row);
        }
        return rows;
    }

    private static Object parseValue(char type, int decimals, String text) {
        if (text.isEmpty()) {
            return null;
        }
        try {
            switch (type) {
            case 'N':
                if (decimals == 0 && text.indexOf('.') < 0) {
                    long value = Long.parseLong(text);
                    // Chooses Integer or Long for each value from that value's size, so a single
                    // column can hold both classes. GeoTools instead picks one class for the whole
                    // field from the header's length and decimal count, so every value in a column
                    // has the same type.
                    return value == (int) value ? Integer.valueOf((int) value) : (Object) Long.valueOf(value);
                }
                return Double.valueOf(text);
            case 'F':
                return Double.valueOf(text);
            case 'D': {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(4, 6)) - 1,
                        Integer.parseInt(text.substring(6, 8)));
                return calendar.getTime();
            }
            case 'L':
                return "TtYy".indexOf(text.charAt(0)) >= 0 ? Boolean.TRUE
                        : "FfNn".indexOf(text.charAt(0)) >= 0 ? Boolean.FALSE : null;
            default:
                return text;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }
}
