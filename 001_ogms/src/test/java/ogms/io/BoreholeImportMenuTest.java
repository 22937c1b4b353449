/*
 * Drives the program's Import menu end to end: each test writes small input files into a temporary
 * folder, opens a menu item through the SwingDriver helpers and answers the file chooser and
 * dialogs from the test thread while the program works on the event thread. It then reads the
 * resulting datasets, cross-sections, colours or sequence back from SessionWorkspace. The helpers
 * at the bottom wrap the repeated steps: writing a file, pressing the OK of the next message and
 * returning its text, waiting for a dataset by name, and polling a condition with a 30 second
 * limit. The session is shared across the run, so results are looked up by the dataset name each
 * import gives, and the imported cross-section is taken out again.
 */
package ogms.io;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.chooser;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbookType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.tabular.FieldMappingPanel;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

/**
 * Runs the borehole imports of the Import menu on small files made here, answering their dialogs
 * as a user would, and checks the boreholes and objects that arrive in the session.
 */
@ExtendWith(RunningProgram.class)
class BoreholeImportMenuTest {

	/**
	 * Folder JUnit creates for the test; write puts every input file here, so file names only need
	 * to be unique within one test.
	 */
	@TempDir
	Path dir;

	@Test
	void agsVersion3And4GiveBoreholesWithGeologyAndAFileOfNeitherIsRefused() throws Exception {
		// AGS 3 layout: a "**GROUP" line, "*HEADING" names, a <UNITS> row, then data rows. BH1 has
		// one HOLE row and two GEOL rows.
		Path ags3 = write("site3.ags", "\"**HOLE\"", "\"*HOLE_ID\",\"*HOLE_NATE\",\"*HOLE_NATN\",\"*HOLE_GL\"",
				"\"<UNITS>\",\"m\",\"m\",\"m\"", "\"BH1\",\"412000\",\"285000\",\"52.3\"", "\"**GEOL\"",
				"\"*HOLE_ID\",\"*GEOL_TOP\",\"*GEOL_BASE\",\"*GEOL_DESC\"", "\"<UNITS>\",\"m\",\"m\",\"\"",
				"\"BH1\",\"0.0\",\"1.5\",\"Brown CLAY\"", "\"BH1\",\"1.5\",\"4.0\",\"Grey SAND\"");
		// Passing "OK" answers the one question the AGS import asks after the file is chosen.
		importAGS(ags3, "OK");
		Borehole bh1 = onlyBorehole(dataset("site3.ags"));
		assertEquals(412000.0, bh1.getX());
		assertEquals(285000.0, bh1.getY());
		// Both GEOL rows of BH1 (0-1.5 and 1.5-4.0) become markers of the first interval log.
		assertEquals(2, bh1.getIntervalBasedLogs().get(0).getMarkers().size());

		// AGS 4 layout: each group is a GROUP row followed by HEADING, UNIT and TYPE rows, and its
		// data rows start with "DATA".
		Path ags4 = write("site4.ags", "\"GROUP\",\"LOCA\"", "\"HEADING\",\"LOCA_ID\",\"LOCA_NATE\",\"LOCA_NATN\",\"LOCA_GL\"",
				"\"UNIT\",\"\",\"m\",\"m\",\"m\"", "\"TYPE\",\"ID\",\"2DP\",\"2DP\",\"2DP\"",
				"\"DATA\",\"BH2\",\"413000\",\"286000\",\"40.1\"", "\"GROUP\",\"GEOL\"",
				"\"HEADING\",\"LOCA_ID\",\"GEOL_TOP\",\"GEOL_BASE\",\"GEOL_DESC\"", "\"UNIT\",\"\",\"m\",\"m\",\"\"",
				"\"TYPE\",\"ID\",\"2DP\",\"2DP\",\"X\"", "\"DATA\",\"BH2\",\"0.0\",\"2.0\",\"Made ground\"");
		importAGS(ags4, "OK");
		Borehole bh2 = onlyBorehole(dataset("site4.ags"));
		// LOCA_GL of 40.1 is read as the collar height.
		assertEquals(40.1, bh2.getCollarHeight());
		assertEquals(1, bh2.getIntervalBasedLogs().get(0).getMarkers().size());

		// A plain comma table with no group rows in either AGS layout, so no dataset should be
		// created.
		Path plain = write("plain.ags", "HOLE_ID,X,Y", "BH1,1,2");
		int before = SessionWorkspace.getBoreholeDatasets().size();
		// A null answer skips the question dialog, because the refusal message comes first and
		// okMessage dismisses it.
		importAGS(plain, null);
		assertEquals("Could not load AGS file.", okMessage());
		// The session keeps the same number of datasets, which shows the refused file added
		// nothing.
		assertEquals(before, SessionWorkspace.getBoreholeDatasets().size());
	}

	@Test
	void agsVersion3ContinuationLineCompletesTheDescriptionOfTheRowAbove() throws Exception {
		// The <CONT> row carries only a description, which is added to the row above it.
		Path ags3 = write("cont3.ags", "\"**HOLE\"", "\"*HOLE_ID\",\"*HOLE_NATE\",\"*HOLE_NATN\",\"*HOLE_GL\"",
				"\"<UNITS>\",\"m\",\"m\",\"m\"", "\"BH1\",\"412000\",\"285000\",\"52.3\"", "\"**GEOL\"",
				"\"*HOLE_ID\",\"*GEOL_TOP\",\"*GEOL_BASE\",\"*GEOL_DESC\"", "\"<UNITS>\",\"m\",\"m\",\"\"",
				"\"BH1\",\"0.0\",\"1.5\",\"Brown sandy CL\"", "\"<CONT>\",\"\",\"\",\"AY\"");
		importAGS(ags3, "OK");
		Borehole bh1 = onlyBorehole(dataset("cont3.ags"));
		// "Brown sandy CL" followed by "AY" gives "Brown sandy CLAY", with nothing inserted
		// between the two pieces.
		assertEquals("Brown sandy CLAY", bh1.getIntervalBasedLogs().get(0).getMarkers().get(0).getAuxiliaryAttributes().getAttributeValue("GEOL_DESC"));
	}

	@Test
	void agsVersion4SurveyOfAStraightInclinedHoleKeepsStationsOnTheIncline() throws Exception {
		// HORN group with two 10 m stations for BH3, each with bearing 90 and incline 30.
		Path ags4 = write("incline4.ags", "\"GROUP\",\"LOCA\"", "\"HEADING\",\"LOCA_ID\",\"LOCA_NATE\",\"LOCA_NATN\",\"LOCA_GL\"",
				"\"UNIT\",\"\",\"m\",\"m\",\"m\"", "\"TYPE\",\"ID\",\"2DP\",\"2DP\",\"2DP\"",
				"\"DATA\",\"BH3\",\"413000\",\"286000\",\"40.0\"", "\"GROUP\",\"HORN\"",
				"\"HEADING\",\"LOCA_ID\",\"HORN_TOP\",\"HORN_BASE\",\"HORN_ORNT\",\"HORN_INCL\"",
				"\"UNIT\",\"\",\"m\",\"m\",\"deg\",\"deg\"", "\"TYPE\",\"ID\",\"2DP\",\"2DP\",\"0DP\",\"0DP\"",
				"\"DATA\",\"BH3\",\"0.00\",\"10.00\",\"90\",\"30\"", "\"DATA\",\"BH3\",\"10.00\",\"20.00\",\"90\",\"30\"");
		importAGS(ags4, "OK");
		List<uk.ac.draviren.squirrel.api.geometry.Vertex3d> path = onlyBorehole(dataset("incline4.ags")).getGeometry().getVertices();
		// Only the last two vertices are compared, so any vertices the import adds before them do
		// not affect the check.
		int n = path.size();
		// both stations read bearing 90 and incline 30, so the last 10 m run is a straight step east and down
		assertEquals(10 * Math.sin(Math.toRadians(30)), path.get(n - 1).getX() - path.get(n - 2).getX(), 1e-6);
		assertEquals(0.0, path.get(n - 1).getY() - path.get(n - 2).getY(), 1e-6);
		assertEquals(-10 * Math.cos(Math.toRadians(30)), path.get(n - 1).getZ() - path.get(n - 2).getZ(), 1e-6);
	}

	@Test
	void gocadWellFileGivesABoreholeWithPathAndZones() throws Exception {
		// One well: WREF gives the collar (412000, 285000) at 50, PATH gives two path stations,
		// and two ZONE lines give two intervals.
		Path wl = write("wells.wl", "GOCAD Well 1", "NAME:W1", "WREF 412000 285000 50", "ZPOSITIVE Depth",
				"PATH 0 -50 0 0", "PATH 10 -40 1 2", "ZONE TOPSOIL 0 1", "ZONE CLAY 1 10", "END");
		menu("Import", "Extra...", "GOCAD", "Wells (*.wl, *.gp) File");
		choose(wl.toFile());
		// The message only has to begin with the count, so the rest of its text may vary.
		assertTrue(okMessage().startsWith("1 boreholes were loaded"));
		Borehole w1 = onlyBorehole(dataset("wells.wl"));
		assertEquals("W1", w1.getName());
		assertEquals(50.0, w1.getCollarHeight());
		assertEquals(2, w1.getIntervalBasedLogs().get(0).getMarkers().size());
	}

	@Test
	void gocadWellWithMarkersThenZonesKeepsBothAndTheNextWell() throws Exception {
		// W1 has a marker line (MRKR) followed by a zone, and a second well W2 follows after W1's
		// END. Both wells must be read.
		Path wl = write("mixed.wl", "GOCAD Well 1", "NAME:W1", "WREF 412000 285000 50", "MRKR TOP 0 5",
				"ZONE CLAY 1 10", "END", "GOCAD Well 1", "NAME:W2", "WREF 413000 286000 40", "ZONE SAND 0 4", "END");
		menu("Import", "Extra...", "GOCAD", "Wells (*.wl, *.gp) File");
		choose(wl.toFile());
		assertTrue(okMessage().startsWith("2 boreholes were loaded"));
		Borehole w1 = dataset("mixed.wl").getBoreholes().get(0);
		// The marker goes to the pick-based log and the zone to the interval-based log, one marker
		// each.
		assertEquals(1, w1.getPickBasedLogs().get(0).getMarkers().size());
		assertEquals(1, w1.getIntervalBasedLogs().get(0).getMarkers().size());
	}

	@Test
	void gsi3dProjectLegendAndSequenceArriveInTheSession() throws Exception {
		// Project file: the first BOHRKOORDINATEN block lists boreholes as tab-separated name, x,
		// y and an optional height. PROFILVIEWOBJECT S1 holds two Coordinate rows for its map line
		// and one LINE named CLAY.
		Path gsipr = write("p.gsipr", "<GSIPR>", "<BOHRKOORDINATEN>G1\t412000\t285000\t50.5\nG2\t412100\t285100</BOHRKOORDINATEN>",
				"<PROFILVIEWOBJECT NAME=\"S1\"><BOHRKOORDINATEN>Coordinate\t412000\t285000\nCoordinate\t412100\t285100</BOHRKOORDINATEN>",
				"<LINE NAME=\"CLAY\">0\t50\n141\t45</LINE></PROFILVIEWOBJECT>", "</GSIPR>");
		menu("Import", "Extra...", "GSI3D", "Import GSI3D Project (*.GSIPR) File");
		// The autosnap question comes before the file chooser, so it is answered first.
		answer(null, "No"); // no autosnap
		choose(gsipr.toFile());
		assertEquals("The GSIPR file was loaded", okMessage());
		CrossSection s1 = null;
		for (CrossSection o : SessionWorkspace.getCrossSections()) {
			if ("S1".equals(o.getName())) {
				s1 = o;
			}
		}
		// Two Coordinate rows give a map line with two vertices.
		assertEquals(2, s1.getMapLine().getNumVertices());
		assertEquals("CLAY", s1.getCorrelationLines().get(0).getRockCode());
		// the other tests of this run share the session: take the section out again
		CrossSection imported = s1;
		// Removal runs on the event thread and completes before the next step, because
		// invokeAndWait blocks until it has run.
		SwingUtilities.invokeAndWait(() -> SessionWorkspace.removeGeologicalObject(imported));
		// G1's fourth column of 50.5 becomes its start height. G2 has no height column.
		assertTrue(SessionWorkspace.getBoreholes().stream().anyMatch(b -> "G1".equals(b.getName()) && b.getStartHeight() == 50.5));

		// Legend row: name, description, then numbers. The first three numbers are expected as the
		// RGB of the colour looked up by name.
		Path gleg = write("l.gleg", "GLEGCLAY\tclay\t10\t20\t30\t255");
		menu("Import", "Extra...", "GSI3D", "Import GSI3D Legend (*.GLEG) File");
		choose(gleg.toFile());
		assertEquals("The colours were loaded.", okMessage());
		assertEquals(new Color(10, 20, 30), RockCodeLibrary.getColourByName("GLEGCLAY"));

		// Header row followed by two units. Each data row gives one node of the sequence.
		Path gvs = write("s.gvs", "name\tid\tStratigraphy", "MGR\t5\tMade ground", "CLAY\t10\tClay");
		menu("Import", "Extra...", "GSI3D", "Import Geological Sequence (*.gvs)");
		choose(gvs.toFile());
		// No completion message is awaited here, so the test polls until the sequence holds CLAY.
		waitUntil(() -> SessionWorkspace.getStratColumn() != null && SessionWorkspace.getStratColumn().getNodeByName("CLAY") != null);
		assertEquals(2, SessionWorkspace.getStratColumn().getNodes().size());
	}

	@Test
	void csvCollarAndGeologyWithFieldMappingGiveANamedDatasetOnceTheMandatoryFieldsAreMapped() throws Exception {
		// The collar header has no column named as the key field, while the geology header does
		// (LOCATION ID).
		Path collar = write("collar.csv", "HOLE,X,Y,Z", "C1,412000,285000,52.3", "C2,412100,285100,48.0");
		Path geology = write("geology.csv", "LOCATION ID,FROM,TO,GEOLOGY", "C1,0,2,CLAY", "C1,2,5,SAND", "C2,0,3,CLAY");
		menu("Import", "Borehole Data (*.csv, *.txt...)");
		Window dialog = waitFor(w -> w instanceof ogms.uicomponents.BoreholeImportDialog);
		chooseIn(dialog, "Choose collar file", collar);
		chooseIn(dialog, "Choose geology file", geology);
		// The click is posted with invokeLater because it opens a modal message. invokeAndWait
		// would block the test thread until that message closed, and nothing would be left to
		// close it.
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		// HOLE is not a key field, so no column maps to LOCATION ID yet
		assertEquals("At least one mandatory collar data field is not mapped", okMessage());
		SwingUtilities.invokeAndWait(() -> {
			// The mapping panel is the one holding a "HOLE" label. Its children run label then
			// combo, so the combo for HOLE sits at i + 1.
			FieldMappingPanel collarMapping = find(dialog, FieldMappingPanel.class, p -> find(p, JLabel.class, l -> "HOLE".equals(l.getText())) != null);
			java.awt.Component[] cells = collarMapping.getComponents();
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] instanceof JLabel && "HOLE".equals(((JLabel) cells[i]).getText())) {
					((JComboBox<?>) cells[i + 1]).setSelectedItem(TableQueryUtilities.LOCATION_ID);
				}
			}
		});
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		// The second OK asks for a dataset name in an input dialog, found by its message text.
		Window ask = waitFor(w -> find(w, JOptionPane.class, c -> "Dataset name".equals(c.getMessage())) != null);
		// The input dialog has a single text field, so the first one found is the name box.
		SwingUtilities.invokeAndWait(() -> find(ask, JTextField.class, t -> true).setText("CSV import"));
		// The completion message is dismissed without checking its text. The dataset lookup below
		// carries the check.
		okMessage();
		BoreholeDataset bds = dataset("CSV import");
		assertEquals(2, bds.getBoreholeCount());
		// C1 is picked by its X of 412000, since the borehole order in the dataset is not relied
		// on.
		Borehole c1 = bds.getBoreholes().stream().filter(b -> b.getX() == 412000.0).findFirst().get();
		assertEquals(285000.0, c1.getY());
		// C1 has two geology rows (0-2 CLAY, 2-5 SAND), so it gets two interval markers.
		assertEquals(2, c1.getIntervalBasedLogs().get(0).getMarkers().size());
	}

	@Test
	void boreholeIndexAndLogGiveIntervalLogsPerBorehole() throws Exception {
		// Tab-separated index (ID, NAME, ground level, X, Y) and log (ID, base depth, lithology),
		// joined on ID 1001/1002.
		Path index = write("index.bid", "ID\tNAME\tGL\tX\tY", "1001\tBH1\t52.3\t412000\t285000", "1002\tBH2\t50.0\t412100\t285100");
		Path log = write("log.dat", "ID\tDEPTH\tLITH", "1001\t2.0\tCLAY", "1001\t5.0\tSAND", "1002\t3.0\tCLAY");
		menu("Import", "Extra...", "GSI3D", "Borehole Data (*.bid)");
		Window dialog = waitFor(w -> w instanceof BoreholeDATLoader);
		// Each part of the loader is a panel with a titled border. The Browse and combo lookups
		// are kept within that panel because both panels carry the same labels.
		javax.swing.JPanel indexPanel = titled(dialog, "Borehole Index/Collar");
		javax.swing.JPanel logPanel = titled(dialog, "Borehole Log Data");
		SwingUtilities.invokeLater(() -> find(indexPanel, AbstractButton.class, b -> "Browse".equals(b.getText())).doClick());
		choose(index.toFile());
		answer(null, "Yes"); // the first line is the header; tab is the default delimiter
		SwingUtilities.invokeLater(() -> find(logPanel, AbstractButton.class, b -> "Browse".equals(b.getText())).doClick());
		choose(log.toFile());
		answer(null, "Yes");
		// Combo selections change Swing state, so they run on the event thread, and this call
		// waits until all eight are done.
		SwingUtilities.invokeAndWait(() -> {
			pick(indexPanel, "Borehole ID", "ID");
			pick(indexPanel, "Name", "NAME");
			pick(indexPanel, "Ground Level", "GL");
			pick(indexPanel, "X", "X");
			pick(indexPanel, "Y", "Y");
			pick(logPanel, "Borehole ID", "ID");
			pick(logPanel, "Marker Depth", "DEPTH");
			pick(logPanel, "Lithology", "LITH");
		});
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		assertEquals("Data Import Complete (2 boreholes)", okMessage());
		BoreholeDataset bds = dataset("index.bid");
		Borehole bh1 = bds.getBoreholes().stream().filter(b -> "BH1".equals(b.getName())).findFirst().get();
		// GL of 52.3 from the index becomes BH1's start height.
		assertEquals(52.3, bh1.getStartHeight());
		// each pick is the base of an interval: CLAY 0-2, SAND 2-5
		assertEquals(5.0, bh1.getIntervalBasedLogs().get(0).getMarkers().get(1).getBase());
	}

	@Test
	void lasWellLogGivesADatasetWithWellAndCurveTables() throws Exception {
		// LAS 2.0 with depth from 0 to 1 m in 0.5 m steps and null value -999.25. The third data
		// row has a null gamma value.
		Path las = write("w.las", "~Version", "VERS. 2.0 : version", "~Well", "STRT.M 0.0 : start", "STOP.M 1.0 : stop",
				"STEP.M 0.5 : step", "NULL. -999.25 : null", "WELL. LW1 : well", "X. 412000 : easting", "Y. 285000 : northing",
				"~Curve", "DEPT.M : depth", "GR.API : gamma", "~A", "0.0 45.2", "0.5 50.1", "1.0 -999.25");
		menu("Import", "Well Log Data (*.las)");
		choose(las.toFile());
		assertEquals("LAS file Load Complete", okMessage());
		// LAS datasets are named "LAS [" plus the file name plus "]".
		BoreholeDataset bds = dataset("LAS [w.las]");
		Borehole lw1 = onlyBorehole(bds);
		assertEquals("LW1", lw1.getName());
		assertEquals(412000.0, lw1.getX());
		// At least two rows are required, which still holds whether or not the row with the null
		// reading is kept.
		assertTrue(bds.getTableManager().getTable("Curve Data").getRowCount() >= 2);

		// the Import Wizard runs the same loader
		Files.copy(las, dir.resolve("w2.las"));
		// The wizard reads a copy under another name, so dataset("LAS [w2.las]") cannot match the
		// dataset from the first import.
		menu("Import", "Import Wizard");
		Window wizard = waitFor(w -> w instanceof ogms.uicomponents.DataImportDialog);
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.JList<?> files = find(wizard, javax.swing.JList.class, l -> true);
			for (int i = 0; i < files.getModel().getSize(); i++) {
				// The wizard list holds DataAction entries, and the LAS entry is selected by its
				// label.
				if ("Well Log Data (*.LAS)".equals(((DataAction) files.getModel().getElementAt(i)).getLabel())) {
					files.setSelectedIndex(i);
				}
			}
		});
		SwingUtilities.invokeLater(() -> find(wizard, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		// OK in the wizard opens the same file chooser the LAS menu item uses.
		choose(dir.resolve("w2.las").toFile());
		assertEquals("LAS file Load Complete", okMessage());
		onlyBorehole(dataset("LAS [w2.las]"));
	}

	@Test
	void lasHeaderValueOfSeveralWordsAndABlankLineInTheCurveBlockAreRead() throws Exception {
		// A blank line sits inside the ~Curve block. The COMP value is several words after extra
		// spaces, and is expected whole and without the leading spaces.
		Path las = write("w3.las", "~Version", "VERS. 2.0 : version", "~Well", "WELL. LW3 : well",
				"COMP.   ACME DRILLING LTD : company", "~Curve", "DEPT.M : depth", "", "GR.API : gamma", "~A", "0.0 45.2",
				"0.5 50.1");
		menu("Import", "Well Log Data (*.las)");
		choose(las.toFile());
		assertEquals("LAS file Load Complete", okMessage());
		Borehole lw3 = onlyBorehole(dataset("LAS [w3.las]"));
		assertEquals("ACME DRILLING LTD", lw3.getAuxiliaryAttributes().getAttributeValue("COMP"));
	}

	@Test
	void lasWellLogWithAnUnreadableDepthIsReportedAsNotLoaded() throws Exception {
		// The second depth is written with a decimal comma, "0,5", which the loader cannot read as
		// a number.
		Path las = write("w4.las", "~Version", "VERS. 2.0 : version", "~Well", "WELL. LW4 : well",
				"~Curve", "DEPT.M : depth", "GR.API : gamma", "~A", "0.0 45.2", "0,5 50.1");
		menu("Import", "Well Log Data (*.las)");
		choose(las.toFile());
		assertTrue(okMessage().contains("could not be loaded"));
		// A failed load leaves no dataset under the file's name.
		assertTrue(SessionWorkspace.getBoreholeDatasets().stream().noneMatch(d -> "LAS [w4.las]".equals(d.getName())));
	}

	@Test
	void excelTemplateFilledWithTwoLocationsGivesTwoBoreholesAndAWorkbookOfAnotherKindIsRefused() throws Exception {
		// the blank template Import > ENTER ... opens, filled in and saved as a workbook as a user would in Excel
		Path xlsx = dir.resolve("entry.xlsx");
		// The template is read from the program's Factory Settings folder, relative to the working
		// directory the tests run in.
		try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(Path.of("Factory Settings", "CONFIGURATION", "Groundhog Data Entry Template.xltx")));
				java.io.OutputStream out = Files.newOutputStream(xlsx)) {
			Sheet loca = wb.getSheet("Locations - LOCA");
			// Each row: location ID, type, easting, northing, ground level. Cells are written from
			// column 1, so column 0 stays empty.
			Object[][] rows = { { "X1", "BH", 412000, 285000, 51.5 }, { "X2", "TP", 412100, 285100, 50 } };
			for (int r = 0; r < rows.length; r++) {
				// New rows go below the last row already present, so the template's header rows
				// stay in place.
				org.apache.poi.ss.usermodel.Row row = loca.createRow(loca.getLastRowNum() + 1);
				for (int c = 0; c < rows[r].length; c++) {
					if (rows[r][c] instanceof Number) {
						row.createCell(c + 1).setCellValue(((Number) rows[r][c]).doubleValue());
					} else {
						row.createCell(c + 1).setCellValue((String) rows[r][c]);
					}
				}
			}
			// The workbook came from a template file, so it is switched to the ordinary XLSX type
			// before saving under the .xlsx name.
			wb.setWorkbookType(XSSFWorkbookType.XLSX);
			wb.write(out);
		}
		menu("Import", "IMPORT Boreholes/Locations From " + SessionWorkspace.getApplicationName() + " Excel Template (*.xlsx)");
		choose(xlsx.toFile());
		assertEquals("XLSX Import Complete", okMessage());
		BoreholeDataset bds = dataset("entry.xlsx");
		assertEquals(2, bds.getBoreholeCount());
		Borehole x2 = bds.getBoreholeByLocationID("X2");
		assertEquals(412100.0, x2.getX());
		assertEquals(285100.0, x2.getY());
		assertEquals(50.0, x2.getCollarHeight());
		// The type column ("TP") is kept as the attribute LOCATION TYPE.
		assertEquals("TP", x2.getAuxiliaryAttributes().getAttributeValue("LOCATION TYPE"));

		// A workbook with only a default sheet lacks the template's sheets and must be refused.
		Path other = dir.resolve("other.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); java.io.OutputStream out = Files.newOutputStream(other)) {
			wb.createSheet("Sheet1").createRow(0).createCell(0).setCellValue("x");
			wb.write(out);
		}
		menu("Import", "IMPORT Boreholes/Locations From " + SessionWorkspace.getApplicationName() + " Excel Template (*.xlsx)");
		choose(other.toFile());
		assertTrue(okMessage().startsWith("The selected file does not appear to be a valid"));
	}

	@Test
	void omniholeWizardImportsCollarSurveyAndPropertySheetsOfAWorkbookAndReportsAFileOfAnotherType() throws Exception {
		Path xlsx = dir.resolve("holes.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); java.io.OutputStream out = Files.newOutputStream(xlsx)) {
			// Three sheets: collar (with depth and a coordinate system code), survey (vertical
			// holes, dip -90), and lithology intervals per hole.
			sheet(wb, "collar", new Object[][] { { "HOLEID", "EAST", "NORTH", "RL", "DEPTH", "EPSG_CODE" },
					{ "H1", 412000, 285000, 50, 10, 27700 }, { "H2", 412100, 285100, 48, 8, 27700 } });
			sheet(wb, "survey", new Object[][] { { "HOLEID", "DEPTH", "AZIM", "DIP" }, { "H1", 0, 0, -90 }, { "H2", 0, 0, -90 } });
			sheet(wb, "lith", new Object[][] { { "HOLEID", "FROM", "TO", "LITH" }, { "H1", 0, 4, "CLAY" }, { "H1", 4, 10, "SAND" },
					{ "H2", 0, 8, "CLAY" } });
			wb.write(out);
		}
		// A .dat file holding only a header, used to trigger the unsupported-type report.
		Path odd = write("holes.dat", "HOLEID,EAST,NORTH");
		// the Omnihole menu item (shown to internal users) opens this dialog
		SwingUtilities.invokeLater(() -> new ogms.uicomponents.widgets.VulcanImportDialog().setVisible(true));
		Window wizard = waitFor(w -> w instanceof ogms.uicomponents.widgets.VulcanImportDialog);
		SwingUtilities.invokeLater(() -> find(wizard, AbstractButton.class, b -> "Add file".equals(b.getText())).doClick());
		addFile(odd);
		// The rejected file opens a separate error dialog. Its text is checked and the dialog
		// closed on the event thread before the next file is added.
		Window errors = waitFor(w -> w instanceof ogms.uicomponents.widgets.vulcanWizard.ScrollableMessageDialog);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(find(errors, javax.swing.text.JTextComponent.class, t -> t.getText().contains("file type not supported")) != null);
			find(errors, AbstractButton.class, b -> "Close".equals(b.getText())).doClick();
		});

		SwingUtilities.invokeLater(() -> find(wizard, AbstractButton.class, b -> "Add file".equals(b.getText())).doClick());
		addFile(xlsx);
		// Next becomes enabled once the workbook's sheets have been read.
		waitUntil(() -> find(wizard, AbstractButton.class, b -> "Next".equals(b.getText())).isEnabled());
		// every column is found by its name and every property field is kept by default
		SwingUtilities.invokeLater(() -> find(wizard, AbstractButton.class, b -> "Next".equals(b.getText())).doClick());
		// Answering Yes skips the intermediate steps of the wizard.
		answer(null, "Yes"); // data looks good: straight to the last step
		// The last step is ready when Finish is enabled and its formatted field, used for the
		// dataset name, exists.
		waitUntil(() -> find(wizard, AbstractButton.class, b -> "Finish".equals(b.getText())).isEnabled()
				&& find(wizard, javax.swing.JFormattedTextField.class, t -> true) != null);
		SwingUtilities.invokeAndWait(() -> find(wizard, javax.swing.JFormattedTextField.class, t -> true).setText("Omni"));
		SwingUtilities.invokeLater(() -> find(wizard, AbstractButton.class, b -> "Finish".equals(b.getText())).doClick());
		assertEquals("2 boreholes succesfully imported.", okMessage());
		BoreholeDataset bds = dataset("Omni");
		assertEquals(2, bds.getBoreholeCount());
		// H1 is found by its easting. hasLogs shows the survey or lithology sheet reached it.
		Borehole h1 = bds.getBoreholes().stream().filter(b -> b.getX() == 412000.0).findFirst().get();
		assertEquals(285000.0, h1.getY());
		assertTrue(h1.hasLogs());
	}

	/** The wizard's chooser takes several files at once. */
	private static void addFile(Path f) throws Exception {
		// chooser() returns the chooser that is open now. Selecting and approving on the event
		// thread passes the file array just as a multi-file pick would.
		javax.swing.JFileChooser files = chooser();
		SwingUtilities.invokeAndWait(() -> {
			files.setSelectedFiles(new java.io.File[] { f.toFile() });
			files.approveSelection();
		});
	}

	/**
	 * Writes rows from cell (0,0). Numbers are stored as double cells and every other value is
	 * cast to String, so other value types are not supported.
	 */
	private static void sheet(XSSFWorkbook wb, String name, Object[][] rows) {
		Sheet sheet = wb.createSheet(name);
		for (int r = 0; r < rows.length; r++) {
			org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				if (rows[r][c] instanceof Number) {
					row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
				} else {
					row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
		}
	}

	// ---- helpers

	private Path write(String name, String... lines) throws Exception {
		// Each string becomes one line of the file in UTF-8, replacing any earlier file with the
		// same name.
		return Files.write(dir.resolve(name), List.of(lines));
	}

	/**
	 * The collar and geology buttons have no text, so they are found by tooltip. The click is
	 * posted so the chooser it opens can be answered.
	 */
	private static void chooseIn(Window dialog, String tip, Path f) throws Exception {
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> tip.equals(b.getToolTipText())).doClick());
		choose(f.toFile());
		// Polls until the button's grandparent holds more than one component, so the next step
		// waits for the dialog to change after the file is chosen.
		waitUntil(() -> find(dialog, AbstractButton.class, b -> tip.equals(b.getToolTipText())).getParent().getParent().getComponentCount() > 1);
	}

	private static javax.swing.JPanel titled(Window w, String title) {
		// Returns the first panel whose TitledBorder title matches exactly.
		return find(w, javax.swing.JPanel.class, p -> p.getBorder() instanceof javax.swing.border.TitledBorder
				&& title.equals(((javax.swing.border.TitledBorder) p.getBorder()).getTitle()));
	}

	/** Picks a column in the combo beside the label. */
	private static void pick(java.awt.Container panel, String label, String column) {
		// The label's parent is taken as the row, and the first combo in that row receives the
		// column name.
		java.awt.Container row = find(panel, JLabel.class, l -> label.equals(l.getText())).getParent();
		find(row, JComboBox.class, c -> true).setSelectedItem(column);
	}

	/**
	 * The answer is given only when one is passed, because a refused file shows no question.
	 */
	private void importAGS(Path f, String answer) throws Exception {
		menu("Import", "AGS Data Format Tables (v3.1 & v4)");
		choose(f.toFile());
		if (answer != null) {
			answer(null, answer);
		}
	}

	/** Presses the OK of the message shown and returns its text. */
	static String okMessage() throws Exception {
		// Waits for any window holding an option pane. Reading the message and pressing OK both
		// run on the event thread, and the text is handed back through the AtomicReference.
		Window w = waitFor(x -> find(x, JOptionPane.class, c -> true) != null);
		AtomicReference<String> text = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			// String.valueOf turns a message that is not a String into its string form, and a null
			// message into "null".
			text.set(String.valueOf(find(w, JOptionPane.class, c -> true).getMessage()));
			find(w, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		return text.get();
	}

	static BoreholeDataset dataset(String name) throws Exception {
		// Waits up to 30 s for the dataset to appear, then returns the first one with that name.
		waitUntil(() -> SessionWorkspace.getBoreholeDatasets().stream().anyMatch(d -> name.equals(d.getName())));
		return SessionWorkspace.getBoreholeDatasets().stream().filter(d -> name.equals(d.getName())).findFirst().get();
	}

	static Borehole onlyBorehole(BoreholeDataset bds) {
		// Fails the test unless the dataset holds exactly one borehole.
		assertEquals(1, bds.getBoreholeCount());
		return bds.getBoreholes().get(0);
	}

	static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
		// Polls every 100 ms and fails with "timed out" once 30 s pass while the condition is
		// still false.
		long deadline = System.currentTimeMillis() + 30_000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(100);
		}
	}
}
