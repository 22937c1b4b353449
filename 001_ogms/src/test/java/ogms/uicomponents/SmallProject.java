package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.click;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;

/**
 * A small project made once per test run through the program's own imports: three boreholes with geology
 * (collar and geology CSV), the line of section AB that runs past them, and a shapefile of two lines
 * loaded as a shape layer. Coordinates are British National Grid metres around (400000, 300000).
 */
final class SmallProject {

	static final String SECTION = "AB";
	static final String SHAPE_LAYER = "streams";

	private static Path dir;

	private SmallProject() {
	}

	/** Starts the program and loads the project if that has not happened yet; returns the folder of its files. */
	static synchronized Path load() throws Exception {
		RunningProgram.start();
		if (dir != null) {
			return dir;
		}
		dir = Files.createTempDirectory("smallproject");
		Path collar = Files.writeString(dir.resolve("collar.csv"), "LOCATION ID,X,Y,Z\n"
				+ "BH1,400100,300010,50\nBH2,400500,299990,45\nBH3,400900,300005,40\n");
		Path geology = Files.writeString(dir.resolve("geology.csv"), "LOCATION ID,FROM,TO,GEOLOGY\n"
				+ "BH1,0,2,TOPSOIL\nBH1,2,12,CLAY\nBH1,12,25,SAND\n"
				+ "BH2,0,1,TOPSOIL\nBH2,1,9,CLAY\nBH2,9,22,SAND\n"
				+ "BH3,0,1,TOPSOIL\nBH3,1,7,CLAY\nBH3,7,20,SAND\n");
		Path lines = Files.writeString(dir.resolve("sections.dat"),
				SECTION + "\t400000\t300000\n" + SECTION + "\t401000\t300000\n");

		// Import > Borehole Data (*.csv, *.txt...): collar and geology tables, columns mapped by their names
		menu("Import", "Borehole Data (*.csv, *.txt...)");
		JDialog dialog = (JDialog) waitFor(w -> w instanceof BoreholeImportDialog);
		click(dialog, "Choose collar file");
		choose(collar.toFile());
		waitUntil(() -> SwingDriver.find(dialog, JTabbedPane.class, t -> "Mappings".equals(t.getTitleAt(0))) != null,
				"collar table read");
		click(dialog, "Choose geology file");
		choose(geology.toFile());
		Thread.sleep(500);
		click(dialog, "OK");
		answer("site", "OK");
		waitUntil(() -> !dialog.isShowing(), "borehole import done");

		// Import > Extra... > ASCII/Text Files (Generic) > Lines Of Cross-Section (Alignments)
		menu("Import", "Extra...", "ASCII/Text Files (Generic)", "Lines Of Cross-Section (Alignments)");
		choose(lines.toFile());
		answer(null, "OK");

		// Import > Shapefile (*.shp): British National Grid, loaded as map shapes
		File shp = writePolylineShapefile(dir.resolve(SHAPE_LAYER + ".shp"),
				new double[][] { { 400200, 299800, 400800, 300300 }, { 400000, 300400, 400500, 300150, 401000, 300400 } });
		menu("Import", "Shapefile (*.shp)");
		choose(shp);
		JDialog crs = (JDialog) waitFor(w -> w instanceof JDialog && String.valueOf(((JDialog) w).getTitle()).startsWith("Coordinate System"));
		click(crs, "OK");
		answer(null, "Map Shapes");
		waitUntil(() -> ShapeLayerManager.getLayer(SHAPE_LAYER + ".shp") != null, "shape layer loaded");

		// a section window needs a log template: Log Templates > New Template
		SwingDriver.treeMenu(o -> "Log Templates".equals(String.valueOf(o)), "New Template");
		answer("Basic", "OK");
		waitUntil(() -> !SessionWorkspace.getTemplates().isEmpty(), "template made");
		return dir;
	}

	static CrossSection section() {
		for (CrossSection cs : SessionWorkspace.getCrossSections()) {
			if (SECTION.equals(cs.getName())) {
				return cs;
			}
		}
		throw new AssertionError("no section " + SECTION);
	}

	/** Writes a polyline shapefile (.shp and a .dbf with a NAME column), one record per line of x,y pairs. */
	private static File writePolylineShapefile(Path shp, double[][] lines) throws IOException {
		int contentBytes = 0;
		for (double[] line : lines) {
			contentBytes += 8 + 44 + 4 + line.length * 8;
		}
		ByteBuffer b = ByteBuffer.allocate(100 + contentBytes);
		b.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, (100 + contentBytes) / 2);
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 3);
		b.putDouble(36, 400000).putDouble(44, 299800).putDouble(52, 401000).putDouble(60, 300400);
		b.position(100);
		int record = 1;
		for (double[] line : lines) {
			b.order(ByteOrder.BIG_ENDIAN).putInt(record++).putInt((44 + 4 + line.length * 8) / 2);
			b.order(ByteOrder.LITTLE_ENDIAN).putInt(3);
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (int i = 0; i < line.length; i += 2) {
				minX = Math.min(minX, line[i]);
				maxX = Math.max(maxX, line[i]);
				minY = Math.min(minY, line[i + 1]);
				maxY = Math.max(maxY, line[i + 1]);
			}
			b.putDouble(minX).putDouble(minY).putDouble(maxX).putDouble(maxY).putInt(1).putInt(line.length / 2).putInt(0);
			for (double v : line) {
				b.putDouble(v);
			}
		}
		Files.write(shp, b.array());
		// dBASE table: one character field NAME of 10 bytes
		ByteBuffer d = ByteBuffer.allocate(32 + 32 + 1 + lines.length * 11 + 1).order(ByteOrder.LITTLE_ENDIAN);
		d.put(0, (byte) 3).putInt(4, lines.length).putShort(8, (short) 65).putShort(10, (short) 11);
		d.position(32);
		d.put("NAME".getBytes(StandardCharsets.US_ASCII)).position(43);
		d.put((byte) 'C').position(48);
		d.put((byte) 10).position(64);
		d.put((byte) 0x0D);
		for (int i = 0; i < lines.length; i++) {
			d.put(String.format(" %-10s", "stream" + (i + 1)).getBytes(StandardCharsets.US_ASCII));
		}
		d.put((byte) 0x1A);
		String base = shp.getFileName().toString().replace(".shp", "");
		Files.write(shp.resolveSibling(base + ".dbf"), d.array());
		return shp.toFile();
	}
}
