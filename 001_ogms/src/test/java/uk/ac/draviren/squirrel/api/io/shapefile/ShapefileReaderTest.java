/*
 * Builds the three files of a shapefile by hand with ByteBuffer, then reads them with
 * ShapefileReader and checks the geometry and attributes. write assembles the main and index files
 * from record contents made by pointRecord or polygonRecord, and dbf writes the attribute table
 * from the fixed FIELDS layout, one row per record. Every record's row is expected on each shape
 * made from that record, so a polygon with a hole or a polyline with two parts yields several
 * shapes that share one row.
 */
package uk.ac.draviren.squirrel.api.io.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * Writes small ESRI shapefiles (.shp, .shx, .dbf) byte by byte and reads them back through
 * ShapefileReader.
 */
class ShapefileReaderTest {

	@TempDir
	File dir;

	/** Fields NAME (C 10), COUNT (N 5.0), VAL (N 8.2), SURVEYED (D 8). */
	private static final Object[][] FIELDS = { { "NAME", 'C', 10, 0 }, { "COUNT", 'N', 5, 0 }, { "VAL", 'N', 8, 2 },
			{ "SURVEYED", 'D', 8, 0 } };

	@Test
	void polygonsGiveOneShapePerRingWithTheirAttributes() throws IOException {
		// Record 1: a clockwise 10 x 10 square with a counter-clockwise 2 x 2 hole; record 2: a triangle.
		byte[] square = polygonRecord(5, new double[][][] {
				{ { 0, 0 }, { 0, 10 }, { 10, 10 }, { 10, 0 }, { 0, 0 } },
				{ { 2, 2 }, { 4, 2 }, { 4, 4 }, { 2, 4 }, { 2, 2 } } });
		byte[] triangle = polygonRecord(5, new double[][][] { { { 20, 0 }, { 20, 5 }, { 25, 0 }, { 20, 0 } } });
		File shp = write("zones", 5, Arrays.asList(square, triangle),
				new String[][] { { "Quarry", "42", "3.50", "20210315" }, { "Pond", "7", "-1.25", "" } });

		List<GenericGeometry> shapes = ShapefileReader.readShapefile(shp, null);

		// Two rings in the first record and one in the second give three shapes, in record order
		// and then part order.
		assertEquals(3, shapes.size());
		MapShape outer = (MapShape) shapes.get(0);
		MapShape hole = (MapShape) shapes.get(1);
		MapShape tri = (MapShape) shapes.get(2);
		assertEquals(5, outer.getNumVertices());
		assertVertex(outer.getVertices().get(1), 0, 10);
		assertVertex(outer.getVertices().get(3), 10, 0);
		assertEquals(5, hole.getNumVertices());
		assertVertex(hole.getVertices().get(2), 4, 4);
		assertEquals(4, tri.getNumVertices());
		assertVertex(tri.getVertices().get(2), 25, 0);

		for (MapShape ring : new MapShape[] { outer, hole }) {
			assertEquals("Quarry", attr(ring, "NAME"));
			assertEquals("42", attr(ring, "COUNT"));
			// The value written as "3.50" in an 8-wide field with two decimals is read back as
			// "3.5".
			assertEquals("3.5", attr(ring, "VAL"));
			// Date text written as year, month and day is returned as day/month/year.
			assertEquals("15/03/2021", attr(ring, "SURVEYED"));
		}
		assertEquals("Pond", attr(tri, "NAME"));
		assertEquals("7", attr(tri, "COUNT"));
		assertEquals("-1.25", attr(tri, "VAL"));
		// A blank date has no value, so no attribute is made for it.
		assertEquals(null, tri.getAuxiliaryAttributes().getAuxiliaryAttribute("SURVEYED"));
		// The geometry column is not turned into an attribute.
		assertEquals(null, tri.getAuxiliaryAttributes().getAuxiliaryAttribute("the_geom"));

		// Property names come back in alphabetical order, not in the table's field order.
		assertEquals(Arrays.asList("COUNT", "NAME", "SURVEYED", "VAL"), ShapefileReader.getListProperties(shp));
	}

	@Test
	void polylinePartsAndPointsAreRead() throws IOException {
		// Type 3 is a polyline, so its parts are not closed: a three-point line and a two-point
		// line.
		byte[] line = polygonRecord(3, new double[][][] { { { 1, 1 }, { 2, 3 }, { 4, 3 } }, { { 10, 10 }, { 12, 11 } } });
		File lines = write("faults", 3, Arrays.asList(line), new String[][] { { "F1", "1", "0.00", "19991231" } });

		List<GenericGeometry> shapes = ShapefileReader.readShapefile(lines, null);
		// Each part becomes its own shape, and the second part also carries the record's
		// attributes.
		assertEquals(2, shapes.size());
		assertEquals(3, ((MapShape) shapes.get(0)).getNumVertices());
		assertVertex(((MapShape) shapes.get(1)).getVertices().get(1), 12, 11);
		assertEquals("F1", attr((FlexibleAttribution) shapes.get(1), "NAME"));
		assertEquals("31/12/1999", attr((FlexibleAttribution) shapes.get(1), "SURVEYED"));

		// Type 1 point records; the second row is blank except for its name.
		File points = write("wells", 1, Arrays.asList(pointRecord(412345.5, 287654.25), pointRecord(-3, 7)),
				new String[][] { { "BH01", "12", "105.75", "20000101" }, { "BH02", "", "", "" } });

		shapes = ShapefileReader.readShapefile(points, null);
		assertEquals(2, shapes.size());
		MapPoint p1 = (MapPoint) shapes.get(0);
		MapPoint p2 = (MapPoint) shapes.get(1);
		assertVertex(p1, 412345.5, 287654.25);
		assertVertex(p2, -3, 7);
		assertEquals("BH01", attr(p1, "NAME"));
		assertEquals("12", attr(p1, "COUNT"));
		assertEquals("105.75", attr(p1, "VAL"));
		assertEquals("BH02", attr(p2, "NAME"));
		// A blank numeric field gives no attribute at all, as the blank date does.
		assertTrue(p2.getAuxiliaryAttributes().getAuxiliaryAttribute("COUNT") == null);
	}

	private static void assertVertex(PointXY p, double x, double y) {
		assertEquals(x, p.getX(), 0);
		assertEquals(y, p.getY(), 0);
	}

	private static String attr(FlexibleAttribution obj, String name) {
		return obj.getAuxiliaryAttributes().getAuxiliaryAttribute(name).getValue();
	}

	/** Content of a point record (type 1). */
	private static byte[] pointRecord(double x, double y) {
		ByteBuffer b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(1).putDouble(x).putDouble(y);
		return b.array();
	}

	/** Content of a polyline (type 3) or polygon (type 5) record with the given parts. */
	private static byte[] polygonRecord(int type, double[][][] parts) {
		int numPoints = 0;
		for (double[][] part : parts) {
			numPoints += part.length;
		}
		ByteBuffer b = ByteBuffer.allocate(44 + 4 * parts.length + 16 * numPoints).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(type);
		double[] box = bbox(parts);
		for (double v : box) {
			b.putDouble(v);
		}
		b.putInt(parts.length).putInt(numPoints);
		// Each part's start is the index of its first point in the flat point list: 0 and 5 for
		// the square and its hole.
		int start = 0;
		for (double[][] part : parts) {
			b.putInt(start);
			start += part.length;
		}
		for (double[][] part : parts) {
			for (double[] p : part) {
				b.putDouble(p[0]).putDouble(p[1]);
			}
		}
		return b.array();
	}

	private static double[] bbox(double[][][] parts) {
		// Returns min x, min y, max x and max y over all points; starting from ±Double.MAX_VALUE
		// lets the first point set every bound.
		double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (double[][] part : parts) {
			for (double[] p : part) {
				box[0] = Math.min(box[0], p[0]);
				box[1] = Math.min(box[1], p[1]);
				box[2] = Math.max(box[2], p[0]);
				box[3] = Math.max(box[3], p[1]);
			}
		}
		return box;
	}

	/** Writes name.shp, name.shx and name.dbf into the temporary folder and returns the .shp file. */
	private File write(String name, int shapeType, List<byte[]> records, String[][] rows) throws IOException {
		int shpLength = 100;
		for (byte[] r : records) {
			// Each record adds an 8-byte record header, so the zones file is 100 + (8 + 212) + (8
			// + 112) = 440 bytes.
			shpLength += 8 + r.length;
		}
		ByteBuffer shp = header(shpLength, shapeType);
		// Eight bytes per index entry: 100 + 8 × 2 = 116 bytes for two records.
		ByteBuffer shx = header(100 + 8 * records.size(), shapeType);
		int offset = 100;
		for (int i = 0; i < records.size(); i++) {
			byte[] r = records.get(i);
			// Record numbers start at 1; the record header is big-endian, while the content bytes
			// were built little-endian.
			shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(r.length / 2).put(r);
			// The first offset is 100 bytes, stored as 50; in the zones file the second is 100 +
			// 220 = 320, stored as 160.
			shx.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(r.length / 2);
			offset += 8 + r.length;
		}
		File shpFile = new File(dir, name + ".shp");
		Files.write(shpFile.toPath(), shp.array());
		Files.write(new File(dir, name + ".shx").toPath(), shx.array());
		Files.write(new File(dir, name + ".dbf").toPath(), dbf(rows));
		return shpFile;
	}

	/**
	 * The buffer is the whole file, and the header fields are written at absolute positions: the
	 * file length in 16-bit words at byte 24, big-endian, and the shape type at byte 32,
	 * little-endian. The position is left at 100 so that records follow the header.
	 */
	private static ByteBuffer header(int length, int shapeType) {
		ByteBuffer b = ByteBuffer.allocate(length);
		b.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, length / 2);
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, shapeType);
		b.position(100);
		return b;
	}

	private static byte[] dbf(String[][] rows) {
		// One byte per record for the deletion flag, plus the field widths: 1 + 10 + 5 + 8 + 8 =
		// 32.
		int recordLength = 1;
		for (Object[] f : FIELDS) {
			recordLength += (Integer) f[2];
		}
		// A 32-byte table header, 32 bytes per field descriptor and one terminator byte: 32 + 128
		// + 1 = 161.
		int headerLength = 32 + 32 * FIELDS.length + 1;
		ByteBuffer b = ByteBuffer.allocate(headerLength + rows.length * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 3).put((byte) 124).put((byte) 1).put((byte) 1);
		// The record count, header length and record length follow the first four bytes,
		// little-endian.
		b.putInt(rows.length).putShort((short) headerLength).putShort((short) recordLength);
		b.position(32);
		for (Object[] f : FIELDS) {
			// Each descriptor is the name padded with zeros to 11 bytes, the type letter, four
			// zero bytes, the width, the decimal count and 14 zero bytes, 32 bytes in all.
			byte[] fieldName = Arrays.copyOf(((String) f[0]).getBytes(StandardCharsets.US_ASCII), 11);
			b.put(fieldName).put((byte) (char) (Character) f[1]).putInt(0);
			b.put((byte) (int) (Integer) f[2]).put((byte) (int) (Integer) f[3]).put(new byte[14]);
		}
		// This byte ends the field descriptors and falls at the last byte of the header length
		// counted above.
		b.put((byte) 0x0D);
		for (String[] row : rows) {
			// A leading space marks the record as not deleted.
			b.put((byte) ' ');
			for (int i = 0; i < FIELDS.length; i++) {
				int width = (Integer) FIELDS[i][2];
				// Numeric fields are right-aligned and all others left-aligned, each padded to its
				// width, so every row value must fit within its field's width.
				String text = (Character) FIELDS[i][1] == 'N' ? String.format("%" + width + "s", row[i])
						: String.format("%-" + width + "s", row[i]);
				b.put(text.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		// The table ends with a single end-of-file byte, which uses the extra byte allocated
		// above.
		b.put((byte) 0x1A);
		return b.array();
	}
}
