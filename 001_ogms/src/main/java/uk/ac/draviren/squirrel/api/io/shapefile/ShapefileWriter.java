package uk.ac.draviren.squirrel.api.io.shapefile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;

/**
 * Writes lines (PolyLine, shape type 3) or points (Point, shape type 1) to an ESRI shapefile: the
 * .shp geometry, the .shx index and the dBASE III .dbf attribute table beside it. Attributes are
 * given as columns: each field name (at most 10 characters) maps to a list of text values running
 * parallel to the features. With no attributes, an ID column numbers the features from 1.
 */
public class ShapefileWriter {

	private static final int SHAPE_NULL = 0;
	private static final int SHAPE_POINT = 1;
	private static final int SHAPE_POLYLINE = 3;

	/**
	 * Writes the lines; if metadata is given, each entry of a line's metadata record becomes a
	 * column named after the entry (cut to 10 characters).
	 */
	public static void writeLines(File file, List<? extends MapPlaneLine> lines, HashMap<String, List<String>> attributes,
			HashMap<MapPlaneLine, MetadataRecord> metadata) throws IOException {
		if (metadata != null) {
			if (attributes == null) attributes = new HashMap<String, List<String>>();
			for (int i = 0; i < lines.size(); i++) {
				MetadataRecord mr = metadata.get(lines.get(i));
				if (mr == null || mr.getEntries() == null) continue;
				for (MetadataEntry me : mr.getEntries()) {
					String name = me.getName().length() > 10 ? me.getName().substring(0, 10) : me.getName();
					if (!attributes.containsKey(name)) attributes.put(name, new ArrayList<String>(Collections.nCopies(lines.size(), "")));
					attributes.get(name).set(i, me.getValue());
				}
			}
		}
		writeLines(file, lines, attributes, null, null);
	}

	/**
	 * Writes the lines with the attribute columns, idField first; prj, if not null, is written to
	 * the .prj file as the coordinate system.
	 */
	public static void writeLines(File file, List<? extends MapPlaneLine> lines, HashMap<String, List<String>> attributes,
			String idField, String prj) throws IOException {
		List<double[]> geometries = new ArrayList<double[]>();
		for (MapPlaneLine line : lines) {
			List<? extends PointXY> vertices = line.getVertices();
			double[] xy = new double[vertices == null ? 0 : vertices.size() * 2];
			for (int i = 0; i < xy.length / 2; i++) {
				xy[2 * i] = vertices.get(i).getX();
				xy[2 * i + 1] = vertices.get(i).getY();
			}
			geometries.add(xy);
		}
		write(file, SHAPE_POLYLINE, geometries, attributes, idField, prj);
	}

	/**
	 * Writes the points with the attribute columns, idField first; prj, if not null, is written to
	 * the .prj file as the coordinate system.
	 */
	public static void writePoints(File file, List<? extends PointXY> points, HashMap<String, List<String>> attributes,
			String idField, String prj) throws IOException {
		List<double[]> geometries = new ArrayList<double[]>();
		for (PointXY p : points) {
			geometries.add(new double[] { p.getX(), p.getY() });
		}
		write(file, SHAPE_POINT, geometries, attributes, idField, prj);
	}

	/**
	 * Each geometry is its x, y pairs; a line without vertices is written as a null shape.
	 */
	private static void write(File file, int shapeType, List<double[]> geometries, HashMap<String, List<String>> attributes,
			String idField, String prj) throws IOException {
		String base = file.getPath();
		if (base.toLowerCase().endsWith(".shp")) base = base.substring(0, base.length() - 4);

		// record contents and the bounding box of all of them
		List<byte[]> records = new ArrayList<byte[]>();
		double[] box = null;
		for (double[] xy : geometries) {
			if (xy.length == 0) {
				records.add(littleEndian(4).putInt(SHAPE_NULL).array());
				continue;
			}
			double[] b = bounds(xy);
			box = box == null ? b : new double[] { Math.min(box[0], b[0]), Math.min(box[1], b[1]), Math.max(box[2], b[2]), Math.max(box[3], b[3]) };
			ByteBuffer r;
			if (shapeType == SHAPE_POINT) {
				r = littleEndian(20).putInt(SHAPE_POINT).putDouble(xy[0]).putDouble(xy[1]);
			} else {
				int n = xy.length / 2;
				r = littleEndian(48 + 16 * n).putInt(SHAPE_POLYLINE);
				r.putDouble(b[0]).putDouble(b[1]).putDouble(b[2]).putDouble(b[3]);
				r.putInt(1).putInt(n).putInt(0);
				for (double v : xy) r.putDouble(v);
			}
			records.add(r.array());
		}
		if (box == null) box = new double[4];

		int shpLength = 100;
		for (byte[] r : records) shpLength += 8 + r.length;
		try (OutputStream shp = new FileOutputStream(base + ".shp"); OutputStream shx = new FileOutputStream(base + ".shx")) {
			shp.write(header(shapeType, shpLength, box));
			shx.write(header(shapeType, 100 + 8 * records.size(), box));
			int offset = 100;
			for (int i = 0; i < records.size(); i++) {
				byte[] r = records.get(i);
				shp.write(ByteBuffer.allocate(8).putInt(i + 1).putInt(r.length / 2).array());
				shp.write(r);
				shx.write(ByteBuffer.allocate(8).putInt(offset / 2).putInt(r.length / 2).array());
				offset += 8 + r.length;
			}
		}

		writeDbf(base + ".dbf", geometries.size(), attributes, idField);

		if (prj != null) {
			try (OutputStream out = new FileOutputStream(base + ".prj")) {
				out.write(prj.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
	}

	/**
	 * The 100 byte main file header; lengths are in bytes here and in 16 bit words in the file.
	 */
	private static byte[] header(int shapeType, int fileLength, double[] box) {
		ByteBuffer h = ByteBuffer.allocate(100);
		h.putInt(9994).position(24);
		h.putInt(fileLength / 2);
		h.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
		h.putDouble(box[0]).putDouble(box[1]).putDouble(box[2]).putDouble(box[3]);
		return h.array();
	}

	/**
	 * Writes a dBASE III table of character fields, idField first and the others in name order.
	 */
	private static void writeDbf(String path, int recordCount, HashMap<String, List<String>> attributes, String idField)
			throws IOException {
		List<String> names = new ArrayList<String>();
		List<List<String>> columns = new ArrayList<List<String>>();
		if (attributes == null || attributes.isEmpty()) {
			List<String> ids = new ArrayList<String>();
			for (int i = 1; i <= recordCount; i++) ids.add(i + "");
			names.add("ID");
			columns.add(ids);
		} else {
			List<String> keys = new ArrayList<String>(attributes.keySet());
			keys.remove(idField);
			Collections.sort(keys);
			if (idField != null && attributes.containsKey(idField)) keys.add(0, idField);
			for (String key : keys) {
				names.add(key);
				columns.add(attributes.get(key));
			}
		}

		// cell texts and the width of each field (1 to 254 bytes)
		byte[][][] cells = new byte[columns.size()][recordCount][];
		int[] widths = new int[columns.size()];
		int recordLength = 1;
		for (int c = 0; c < columns.size(); c++) {
			widths[c] = 1;
			for (int r = 0; r < recordCount; r++) {
				List<String> column = columns.get(c);
				String value = column != null && r < column.size() && column.get(r) != null ? column.get(r) : "";
				cells[c][r] = value.getBytes(StandardCharsets.ISO_8859_1);
				widths[c] = Math.min(254, Math.max(widths[c], cells[c][r].length));
			}
			recordLength += widths[c];
		}

		int headerLength = 32 + 32 * names.size() + 1;
		ByteBuffer dbf = littleEndian(headerLength + recordCount * recordLength + 1);
		Calendar now = Calendar.getInstance();
		dbf.put((byte) 3).put((byte) (now.get(Calendar.YEAR) - 1900)).put((byte) (now.get(Calendar.MONTH) + 1))
				.put((byte) now.get(Calendar.DAY_OF_MONTH));
		dbf.putInt(recordCount).putShort((short) headerLength).putShort((short) recordLength);
		dbf.position(32);
		for (int c = 0; c < names.size(); c++) {
			byte[] name = names.get(c).getBytes(StandardCharsets.ISO_8859_1);
			int start = dbf.position();
			dbf.put(name, 0, Math.min(10, name.length));
			dbf.position(start + 11);
			dbf.put((byte) 'C').putInt(0).put((byte) widths[c]).put((byte) 0);
			dbf.position(start + 32);
		}
		dbf.put((byte) 0x0D);
		for (int r = 0; r < recordCount; r++) {
			dbf.put((byte) ' ');
			for (int c = 0; c < columns.size(); c++) {
				int n = Math.min(widths[c], cells[c][r].length);
				dbf.put(cells[c][r], 0, n);
				for (int i = n; i < widths[c]; i++) dbf.put((byte) ' ');
			}
		}
		dbf.put((byte) 0x1A);
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(dbf.array());
		}
	}

	private static ByteBuffer littleEndian(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * minX, minY, maxX, maxY of x, y pairs.
	 */
	private static double[] bounds(double[] xy) {
		double[] b = { xy[0], xy[1], xy[0], xy[1] };
		for (int i = 2; i < xy.length; i += 2) {
			b[0] = Math.min(b[0], xy[i]);
			b[1] = Math.min(b[1], xy[i + 1]);
			b[2] = Math.max(b[2], xy[i]);
			b[3] = Math.max(b[3], xy[i + 1]);
		}
		return b;
	}
}
