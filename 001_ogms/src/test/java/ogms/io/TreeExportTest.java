package ogms.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.appstart.RunningProgram;
import ogms.importexport.FlatFileExport;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLogTypeConverter;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.io.BoreholeDATReader;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.io.dxf.DxfWriter;
import uk.ac.draviren.squirrel.api.io.geovisionary.OmniholeExporter;
import uk.ac.draviren.squirrel.api.io.gocad.BoreholeWellLoader;
import uk.ac.draviren.squirrel.api.io.gocad.GOCADExporter;

/**
 * Runs what the workspace tree's export items call, on boreholes and a cross-section loaded from
 * files, in the running program, and checks the files written.
 */
class TreeExportTest {

	static BoreholeDataset bds;
	static CrossSection section;

	@TempDir
	Path dir;

	@BeforeAll
	static void load(@TempDir Path in) throws Exception {
		RunningProgram.start();
		// as Import > GSI3D > Borehole Data (*.bid) reads them: collar ID NAME GL X Y DESC, log ID DEPTH LITH STRAT CHRON DESC
		Path bid = Files.writeString(in.resolve("site.bid"), "1001\tBH1\t52.5\t412000\t285000\tnote\n");
		Path dat = Files.writeString(in.resolve("site.dat"), "1001\t0.0\tCLAY\tLC\tPALEOGENE\tbrown\n1001\t4.0\tSAND\tTS\tPALEOGENE\tgrey\n1001\t9.0\tSAND\tTS\tPALEOGENE\tend\n");
		BoreholeDATReader reader = new BoreholeDATReader(bid.toString(), dat.toString(), false, false, "\t", "\t");
		reader.initCollar(0, 1, 2, 3, 4, 5);
		reader.initLog(0, 1, 2, 3, 4, 5, new int[0], new ArrayList<Object>());
		bds = new BoreholeDataset();
		bds.setName("site.bid");
		// "Logs are interval based", as the loader converts them
		for (Borehole b : reader.getBoreholes()) {
			IntervalBasedBoreholeLog log = BoreholeLogTypeConverter.convert(b.getPickBasedLogs().get(0));
			b.deleteAllLogs();
			b.addLog(log);
		}
		bds.setBoreholes(reader.getBoreholes());

		CrossSection cs = ExportMenuTest.sectionAB();
		String file = in.resolve("site.cross-sections.goml").toString();
		GOWriter.open(GOWriter.TYPE_CROSS_SECTION);
		GOWriter.write(cs);
		GOWriter.close(file);
		section = GOReader.readCrossSections(file).get(0);
	}

	@Test
	void boreholesToGocadWellsReadBackWithTheWellLoader() throws Exception {
		String wl = dir.resolve("site.wl").toString();
		GOCADExporter.boreholesToWellFile(wl, bds.getBoreholes(), "Lithology");
		BoreholeWellLoader loader = new BoreholeWellLoader(wl);
		loader.load();
		List<Borehole> read = loader.getBoreholeDataset().getBoreholes();
		assertEquals(1, read.size());
		assertEquals(412000.0, read.get(0).getX(), 1e-6);
		assertEquals(285000.0, read.get(0).getY(), 1e-6);
	}

	@Test
	void boreholesToTextAndOmniholeFiles() throws Exception {
		String txt = dir.resolve("site.txt").toString();
		FlatFileExport.exportBoreholes(txt, bds.getBoreholes());
		String text = Files.readString(Path.of(txt));
		assertTrue(text.contains("412000") && text.contains("CLAY") && text.contains("SAND"), text);

		Path oh = dir.resolve("omnihole");
		OmniholeExporter.exportBoreholesToOmniHoleCSV(oh.toString(), bds, true, 1.0, false, false);
		assertEquals(2, Files.readAllLines(oh.resolve("DrillHole.csv")).size(), "header and one hole");
		assertTrue(Files.readString(oh.resolve("Geometry.csv")).contains("285000"));
		assertTrue(Files.readString(oh.resolve("Property_GEOL.csv")).contains("SAND"));
	}

	@Test
	void sectionToSvgAndDxf() throws Exception {
		Path svg = dir.resolve("AB.svg");
		SVGExporter.write(svg.toString(), SVGExporter.toSVG(section), false);
		String svgText = Files.readString(svg);
		// the exporter draws unit polygons; one line bounds none, so the section is named only
		assertTrue(svgText.contains("<svg") && svgText.contains(">AB</text>"), svgText);

		Path dxf = dir.resolve("AB.dxf");
		DxfWriter.writeSectionsToDxfFile(List.of(section), dxf.toString(), false);
		String dxfText = Files.readString(dxf);
		assertTrue(dxfText.contains("POLYLINE") && dxfText.contains("CLAY"), dxfText);
		// the far end of the line, w=500, lies at the section's second map point
		assertTrue(dxfText.contains("10\n1300.0\n20\n2400.0\n30\n5.0\n"), dxfText);
		// Cross-Sections > CAD (*.dxf) writes a file a section inside the chosen folder
		Path folder = Files.createDirectory(dir.resolve("allcsdxf"));
		DxfWriter.writeSectionsToDxfFile(List.of(section), folder.toString(), false);
		assertEquals(dxfText, Files.readString(folder.resolve("AB.dxf")));
	}

	@Test
	void sectionToDxfThatCannotBeOpenedIsReported() throws Exception {
		// a folder of that name stands where the file would go
		Path taken = Files.createDirectory(dir.resolve("taken.dxf"));
		assertThrows(java.io.IOException.class, () -> DxfWriter.writeSectionsToDxfFile(List.of(section), taken.toString(), false));
	}
}
