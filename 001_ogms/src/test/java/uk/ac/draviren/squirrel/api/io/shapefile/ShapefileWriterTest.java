/*
 * Tests ShapefileWriter by writing two lines and then two points into a temporary folder. Each
 * test checks raw header bytes of the .shp file, and sometimes of the .shx and .dbf files, and
 * then reads the shapes back with ShapefileReader. The header checks read big-endian fields before
 * calling order(LITTLE_ENDIAN) and little-endian fields after it.
 */
package uk.ac.draviren.squirrel.api.io.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * Writes lines and points with ShapefileWriter, checks the file headers and reads them back
 * through ShapefileReader.
 */
class ShapefileWriterTest {

	/**
	 * JUnit gives each test a new empty folder, so the two tests' files never clash.
	 */
	@TempDir
	File dir;

	@Test
	void linesAreWrittenAsPolylinesWithTheirAttributes() throws IOException {
		// MapPlaneLine is used as a lambda whose only method returns the vertex list.
		MapPlaneLine a = () -> Arrays.asList(new Coord(1, 2), new Coord(3, 5), new Coord(6, 4));
		MapPlaneLine b = () -> Arrays.asList(new Coord(-10, 0), new Coord(-8, 20));
		HashMap<String, List<String>> attributes = new HashMap<String, List<String>>();
		attributes.put("Shape Name", Arrays.asList("Fault A", "Fault B"));
		// Fault B has no THROW value, so the writer must accept a null entry in an attribute list.
		attributes.put("THROW", Arrays.asList("12.5", null));
		File shp = new File(dir, "faults.shp");

		ShapefileWriter.writeLines(shp, Arrays.asList(a, b), attributes, "Shape Name", null);

		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
		// The file code is the first big-endian int.
		assertEquals(9994, header.getInt(0));
		// The int at byte 24 is the file length counted in 16-bit words, so doubling it must give
		// the size in bytes.
		assertEquals(shp.length(), 2L * header.getInt(24));
		header.order(ByteOrder.LITTLE_ENDIAN);
		// Shape type 3 marks polylines.
		assertEquals(3, header.getInt(32));
		// The bounding box covers the vertices of both lines: x runs from -10 (line b) to 6 (line
		// a), and y runs from 0 (line b) to 20 (line b).
		assertEquals(-10, header.getDouble(36), 0);
		assertEquals(0, header.getDouble(44), 0);
		assertEquals(6, header.getDouble(52), 0);
		assertEquals(20, header.getDouble(60), 0);
		// The index file has a 100-byte header plus 8 bytes (offset and length) for each of the
		// two records.
		assertEquals(100 + 2 * 8, new File(dir, "faults.shx").length());
		ByteBuffer dbf = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "faults.dbf").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// The record count of the .dbf is a little-endian int at byte 4.
		assertEquals(2, dbf.getInt(4));
		// The first field descriptor starts at byte 32, and its name is "Shape Name", the column
		// passed to writeLines.
		assertEquals("Shape Name", new String(Arrays.copyOfRange(dbf.array(), 32, 42), "ISO-8859-1"));

		List<GenericGeometry> read = ShapefileReader.readShapefile(shp, null);
		assertEquals(2, read.size());
		MapShape first = (MapShape) read.get(0);
		assertEquals(3, first.getVertices().size());
		assertEquals(5, first.getVertices().get(1).getY(), 0);
		assertEquals("Fault A", first.getAuxiliaryAttributes().getAttributeValue("Shape Name"));
		assertEquals("12.5", first.getAuxiliaryAttributes().getAttributeValue("THROW"));
		assertEquals(-8, ((MapShape) read.get(1)).getVertices().get(1).getX(), 0);
		assertEquals("Fault B", ((MapShape) read.get(1)).getAuxiliaryAttributes().getAttributeValue("Shape Name"));
	}

	@Test
	void pointsAreWrittenWithAnIdColumnWhenThereAreNoAttributes() throws IOException {
		List<PointXY> points = new ArrayList<PointXY>();
		points.add(new Coord(412000.5, 285000.25));
		points.add(new Coord(7, 8));
		File shp = new File(dir, "wells.shp");

		ShapefileWriter.writePoints(shp, points, null, null, null);

		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
		// Each point record is an 8-byte record header plus 20 bytes of content (a 4-byte shape
		// type and two 8-byte doubles), so two points give 100 + 56 bytes.
		assertEquals(100 + 2 * (8 + 20), shp.length());
		assertEquals(shp.length(), 2L * header.getInt(24));
		// Shape type 1 marks points.
		assertEquals(1, header.order(ByteOrder.LITTLE_ENDIAN).getInt(32));

		List<GenericGeometry> read = ShapefileReader.readShapefile(shp, null);
		assertEquals(2, read.size());
		MapPoint p = (MapPoint) read.get(0);
		assertEquals(412000.5, p.getX(), 0);
		assertEquals(285000.25, p.getY(), 0);
		// With no attributes, the writer adds an ID column counting from 1, so the second point
		// gets "2".
		assertEquals("2", ((MapPoint) read.get(1)).getAuxiliaryAttributes().getAttributeValue("ID"));
	}
}
