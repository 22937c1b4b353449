/*
 * Runs the workspace tree's context-menu export items, and the imports some of them need, inside
 * the running program, then reads the written files back, often with the program's own readers.
 * load adds one dataset of two boreholes to the session. Each test adds whatever else it needs.
 * treeMenu right-clicks the matching node and clicks a menu path, and the SwingDriver and
 * BoreholeImportMenuTest helpers answer the chooser and message dialogs that follow. The static
 * tree and dataset, and every object added to SessionWorkspace, stay in place across tests. Most
 * node matchers therefore compare by identity, and later tests must not rely on the tree holding
 * only their own objects.
 */
package ogms.io;

import static ogms.io.BoreholeImportMenuTest.dataset;
import static ogms.io.BoreholeImportMenuTest.okMessage;
import static ogms.io.ExportMenuTest.waitForFile;
import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.byText;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbookType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.DataIO;
import ogms.api.grid.Regular3DGrid;
import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.uicomponents.DataTreePanel;
import ogms.uicomponents.NetworkDiagramFontChooserDialog;
import ogms.uicomponents.csm.NetworkDiagramDialog;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLogTypeConverter;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.io.BoreholeDATReader;
import uk.ac.draviren.squirrel.api.io.ContourLoader;
import uk.ac.draviren.squirrel.api.io.geovisionary.VoxelIO;
import uk.ac.draviren.squirrel.api.io.gocad.TSurfLoader;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileReader;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.style.StyleUtilities;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;

/**
 * Runs the export items of the workspace tree's context menus, right-clicking the objects in the
 * running program's tree and answering the dialogs as a user would, and checks the files written.
 */
class TreeMenuExportTest {

	/**
	 * Set once by load. treeMenu finds the JTree inside it and sends its synthesised right-click
	 * to it.
	 */
	static DataTreePanel tree;
	/**
	 * Two boreholes: BH1, ground 50.0, clay base at 4.0 and sand base at 9.0; BH2, ground 40.0,
	 * clay base at 2.5 and sand base at 6.0.
	 */
	static BoreholeDataset logs;

	@TempDir
	Path dir;

	@BeforeAll
	static void load(@TempDir Path in) throws Exception {
		RunningProgram.start();
		tree = SessionWorkspace.getTreePane();
		// as Import > GSI3D > Borehole Data (*.bid) reads them, logs interval based: a depth is a unit's base
		Path bid = Files.writeString(in.resolve("layers.bid"), "2001\tBH1\t50.0\t412000\t285000\tnote\n2002\tBH2\t40.0\t412100\t285000\tnote\n");
		// Four log rows keyed by the collar IDs 2001 and 2002.
		Path dat = Files.writeString(in.resolve("layers.dat"), "2001\t4.0\tCLAY\tLC\tPALEOGENE\tb\n2001\t9.0\tSAND\tTS\tPALEOGENE\tg\n"
				+ "2002\t2.5\tCLAY\tLC\tPALEOGENE\tb\n2002\t6.0\tSAND\tTS\tPALEOGENE\tg\n");
		// Both files are read as tab-separated.
		BoreholeDATReader reader = new BoreholeDATReader(bid.toString(), dat.toString(), false, false, "\t", "\t");
		reader.initCollar(0, 1, 2, 3, 4, 5);
		reader.initLog(0, 1, 2, 3, 4, 5, new int[0], new ArrayList<Object>());
		logs = new BoreholeDataset();
		logs.setName("layers.bid");
		// Each borehole's first pick-based log is replaced by its interval-based conversion, so a
		// log depth marks the base of the unit on that row.
		for (Borehole b : reader.getBoreholes()) {
			IntervalBasedBoreholeLog log = BoreholeLogTypeConverter.convert(b.getPickBasedLogs().get(0));
			b.deleteAllLogs();
			b.addLog(log);
		}
		logs.setBoreholes(reader.getBoreholes());
		// Added on the event thread because adding a dataset changes the tree model.
		SwingUtilities.invokeAndWait(() -> SessionWorkspace.addBoreholeDataset(logs));
	}

	@Test
	void physicalPropertiesToDatWritesOneRowAMeasurement() throws Exception {
		// One measurement, id P1, value 2.1 of DENS between z 1.0 and 2.0.
		PhysicalPropertyMeasurement m = new PhysicalPropertyMeasurement("P1", 412000.0, 285000.0);
		m.setName("DENS");
		m.setValue("2.1");
		m.setZMin(1.0);
		m.setZMax(2.0);
		SwingUtilities.invokeAndWait(() -> {
			SessionWorkspace.addPhysicalProperty(m);
			// The tree is rebuilt so the Physical Properties folder has a node for treeMenu to
			// find.
			SessionWorkspace.updateTree();
		});
		treeMenu(n -> "Physical Properties".equals(String.valueOf(n)), "Import / Export", "Export", "Export Physical Properties To DAT File");
		// Chosen without an extension; waitForFile then waits for the exporter's props.dat.
		choose(dir.resolve("props").toFile());
		List<String> lines = Files.readAllLines(waitForFile(dir.resolve("props.dat")).toPath());
		// the measurement's id is an attribute of its own: a value and a description column
		assertEquals("MEAS_TYPE\tMEAS_TYPE_DESCRIPTION\tVALUE\tX\tY\tZ_MIN\tZ_MAX\tID\tID_DESCRIPTION", lines.get(0));
		// Exactly one data row. The two description columns are empty because nothing in the
		// measurement sets them.
		assertEquals(List.of("DENS\t\t2.1\t412000.0\t285000.0\t1.0\t2.0\tP1\t"), lines.subList(1, lines.size()));
	}

	@Test
	void layerBasesOfTheChosenUnitGiveOneFileWithAnElevationPerBorehole() throws Exception {
		// Matched by identity with the shared dataset from load.
		treeMenu(n -> n == logs, "Import / Export", "Export", "Export Layer(s) [Base Or Top]");
		// Picks the Lithology attribute in the question that opens first.
		answer(null, "Lithology");
		applyFilter("CLAY");
		// A folder is chosen; the file name is built from the unit, the attribute and BASE.
		choose(dir.toFile());
		List<String> lines = Files.readAllLines(waitForFile(dir.resolve("CLAY_LITHOLOGY_BASE.txt")).toPath());
		// A header plus one row per borehole gives 3 lines.
		assertEquals(3, lines.size(), lines.toString());
		assertTrue(lines.get(1).startsWith("CLAY\tBASE\t"), lines.toString());
		// BH1's clay base lies 4.0 m below ground at 50.0, so its elevation is 50.0 - 4.0 = 46.0;
		// the unit below it is SAND.
		assertTrue(lines.contains("CLAY\tBASE\t2001\tBH1\t50.0\t412000.0\t285000.0\tLOG_2001\t?\t?\t4.0\t46.0\tN\tSAND"), lines.toString());
		// For BH2, 40.0 - 2.5 gives an elevation of 37.5.
		assertTrue(lines.get(2).endsWith("\t2.5\t37.5\tN\tSAND"), lines.toString());
	}

	@Test
	void excelTemplateDatasetExportsAsAgsThatTheAgsReaderReadsBack() throws Exception {
		Path xlsx = dir.resolve("agsentry.xlsx");
		// The AGS code row, an alias row and a field-name row, then one data row with its first
		// cell left empty.
		writeLocationsWorkbook(xlsx, new Object[][] { { "AGS", "LOCA_ID", "LOCA_NATE", "LOCA_NATN", "LOCA_GL" },
					{ "Alias", "LOCATION ID", "X", "Y", "Z" }, { "Field Name", "Location Id", "Easting", "Northing", "Ground Level" },
					{ null, "A1", 412000.0, 285000.0, 51.5 } });
		menu("Import", "IMPORT Boreholes/Locations From " + SessionWorkspace.getApplicationName() + " Excel Template (*.xlsx)");
		choose(xlsx.toFile());
		assertEquals("XLSX Import Complete", okMessage());
		// The dataset is looked up by the workbook's file name.
		BoreholeDataset entry = dataset("agsentry.xlsx");
		treeMenu(n -> n == entry, "Import / Export", "Export", "Export as AGS");
		choose(dir.resolve("entry").toFile());
		Path ags = dir.resolve("entry.ags");
		waitForFile(ags);
		// The file can exist before the LOCA group has been written, so the wait continues until
		// its contents appear.
		BoreholeImportMenuTest.waitUntil(() -> {
			try {
				return Files.readString(ags).contains("\"GROUP\",\"LOCA\"");
			} catch (java.io.IOException e) {
				return false;
			}
		});
		assertEquals("AGS Export Complete", okMessage());
		// read back as Import > AGS Data Format Tables does
		menu("Import", "AGS Data Format Tables (v3.1 & v4)");
		choose(ags.toFile());
		// Accepts the dialog the AGS import shows after the file is chosen.
		answer(null, "OK");
		Borehole a1 = BoreholeImportMenuTest.onlyBorehole(dataset("entry.ags"));
		assertEquals("A1", a1.getName());
		assertEquals(412000.0, a1.getX());
		assertEquals(51.5, a1.getCollarHeight());

		// the dataset's location table, to CSV, read back as the CSV borehole import reads it
		treeMenu(n -> n instanceof Table && entry.getTableManager().getAllTables().contains(n), "Export Table (*.csv)");
		choose(dir.resolve("loca").toFile());
		// Read comma-separated with a header row; values are then looked up by the field names
		// from the workbook.
		Table read = TableImporter.importTable(waitForFile(dir.resolve("loca.csv")).getPath(), ",", true, true);
		assertEquals(1, read.getData().size());
		assertEquals("A1", read.getData().get(0).getValue("Location Id"));
		// Ground level comes back as the text 51.5.
		assertEquals("51.5", read.getData().get(0).getValue("Ground Level"));

		// the whole dataset, Export as CSV: a file a table, then _COLLAR_ and _GEOLOGY_, inside the chosen folder
		treeMenu(n -> n == entry, "Import / Export", "Export", "Export as CSV");
		Path csv = dir.resolve("csv");
		choose(csv.toFile());
		assertEquals("CSV Export Complete", okMessage());
		List<String> collar = Files.readAllLines(csv.resolve("_COLLAR_.csv"));
		// A header plus one row, beginning with X, Y and Z quoted.
		assertTrue(collar.size() == 2 && collar.get(1).startsWith("\"412000.0\",\"285000.0\",\"51.5\""), collar.toString());
		String table = entry.getTableManager().getAllTables().iterator().next().getName();
		// On failure, the message lists what the folder actually holds.
		assertTrue(Files.exists(csv.resolve("_GEOLOGY_.csv")) && Files.exists(csv.resolve(table + ".csv")), List.of(csv.toFile().list()).toString());
	}

	@Test
	void agsExportWritesDecimalPlacesWithAPointWhereTheLocaleUsesAComma() throws Exception {
		Path xlsx = dir.resolve("agstyped.xlsx");
		// The AGS Type row declares 2DP, two decimal places, for the coordinates and ground level.
		writeLocationsWorkbook(xlsx, new Object[][] { { "AGS", "LOCA_ID", "LOCA_NATE", "LOCA_NATN", "LOCA_GL" },
					{ "AGS Type", "ID", "2DP", "2DP", "2DP" }, { "Field Name", "Location Id", "Easting", "Northing", "Ground Level" },
					{ null, "T1", 412000.0, 285000.0, 51.5 } });
		menu("Import", "IMPORT Boreholes/Locations From " + SessionWorkspace.getApplicationName() + " Excel Template (*.xlsx)");
		choose(xlsx.toFile());
		assertEquals("XLSX Import Complete", okMessage());
		BoreholeDataset typed = dataset("agstyped.xlsx");
		// a machine whose locale writes numbers with a decimal comma
		java.util.Locale format = java.util.Locale.getDefault(java.util.Locale.Category.FORMAT);
		// The GERMANY locale formats decimals with a comma, for example 51,50.
		java.util.Locale.setDefault(java.util.Locale.Category.FORMAT, java.util.Locale.GERMANY);
		try {
			treeMenu(n -> n == typed, "Import / Export", "Export", "Export as AGS");
			choose(dir.resolve("typed").toFile());
			assertEquals("AGS Export Complete", okMessage());
		} finally {
			java.util.Locale.setDefault(java.util.Locale.Category.FORMAT, format);
		}
		String text = Files.readString(dir.resolve("typed.ags"));
		// Each 2DP value keeps a point, 51.5 becoming 51.50, and an OSGB column appears between
		// northing and ground level.
		assertTrue(text.contains("\"DATA\",\"T1\",\"412000.00\",\"285000.00\",\"OSGB\",\"51.50\""), text);
	}

	@Test
	void agsExportWritesATextInADecimalPlacesColumnAsItIs() throws Exception {
		Path xlsx = dir.resolve("agsnr.xlsx");
		// A LOCA_FDEP column typed 2DP whose value is the text NR.
		writeLocationsWorkbook(xlsx, new Object[][] { { "AGS", "LOCA_ID", "LOCA_NATE", "LOCA_NATN", "LOCA_GL", "LOCA_FDEP" },
					{ "AGS Type", "ID", "2DP", "2DP", "2DP", "2DP" }, { "Alias", "LOCATION ID", "X", "Y", "Z" },
					{ "Field Name", "Location Id", "Easting", "Northing", "Ground Level", "Final Depth" },
					{ null, "N1", 412000.0, 285000.0, 51.5, "NR" } });
		String text = importAndExportAsAgs(xlsx, "nr");
		// NR is written unchanged where the other 2DP values gain two decimals.
		assertTrue(text.contains("\"DATA\",\"N1\",\"412000.00\",\"285000.00\",\"OSGB\",\"51.50\",\"NR\""), text);
	}

	@Test
	void agsExportKeepsTheRowsOfTwoSheetsOfTheSameGroup() throws Exception {
		Path xlsx = dir.resolve("agstwo.xlsx");
		// This workbook has no type row.
		writeLocationsWorkbook(xlsx, new Object[][] { { "AGS", "LOCA_ID", "LOCA_NATE", "LOCA_NATN", "LOCA_GL" },
					{ "Field Name", "Location Id", "Easting", "Northing", "Ground Level" }, { null, "G1", 412000.0, 285000.0, 51.5 } });
		// the geology logged by each of two rigs, on a sheet of its own
		XSSFWorkbook wb;
		// The constructor reads the whole workbook, and the input stream is closed before the same
		// path is opened for writing below.
		try (java.io.InputStream in = Files.newInputStream(xlsx)) {
			wb = new XSSFWorkbook(in);
		}
		try (wb; OutputStream out = Files.newOutputStream(xlsx)) {
			// Each rig gets its own sheet holding a GEOL group for the same location G1.
			for (String[] rig : new String[][] { { "Rig 1", "0.5", "Topsoil" }, { "Rig 2", "3.0", "Firm clay" } }) {
				Sheet geol = wb.createSheet(rig[0]);
				String[][] rows = { { "AGS", "LOCA_ID", "GEOL_BASE", "GEOL_DESC" }, { "Field Name", "Location Id", "Base", "Description" },
						{ null, "G1", rig[1], rig[2] } };
				for (int r = 0; r < rows.length; r++) {
					org.apache.poi.ss.usermodel.Row row = geol.createRow(r);
					for (int c = 0; c < rows[r].length; c++) {
						if (rows[r][c] != null) {
							row.createCell(c).setCellValue(rows[r][c]);
						}
					}
				}
			}
			wb.write(out);
		}
		String text = importAndExportAsAgs(xlsx, "two");
		// Searches only from the first GEOL group onward.
		String geol = text.substring(text.indexOf("\"GROUP\",\"GEOL\""));
		// Both rigs' rows must appear, and the first and last GEOL group headers must be the same
		// one, so the two sheets merge into a single group.
		assertTrue(geol.contains("\"DATA\",\"G1\",\"0.5\",\"Topsoil\"") && geol.contains("\"DATA\",\"G1\",\"3.0\",\"Firm clay\"")
				&& text.indexOf("\"GROUP\",\"GEOL\"") == text.lastIndexOf("\"GROUP\",\"GEOL\""), text);
	}

	@Test
	void csmTemplateFilledWithTwoSourcesAndAReceptorImportsIntoAPhaseWhoseExportImportsBackTheSame() throws Exception {
		// the blank template Import > ENTER CSM Components ... opens, filled in and saved as a workbook
		Path filled = dir.resolve("csm.xlsx");
		// The template is read from a path relative to the working directory.
		try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(Path.of("Factory Settings", "CONFIGURATION", "CSM Components Import Template.xltx")));
				OutputStream out = Files.newOutputStream(filled)) {
			Sheet csm = wb.getSheetAt(0);
			// Row 2, column 0 holds a source and column 3 a receptor. Row 3 adds a second source,
			// giving the three expected components.
			csm.createRow(2).createCell(0).setCellValue("Landfill");
			csm.getRow(2).createCell(3).setCellValue("Residents");
			csm.createRow(3).createCell(0).setCellValue("Fuel tank");
			// The file read is a template, so the workbook type is switched before it is saved as
			// a plain .xlsx.
			wb.setWorkbookType(XSSFWorkbookType.XLSX);
			wb.write(out);
		}
		Phase p1 = newPhase("P1");
		treeMenu(n -> n == p1, "Import CSM Components from Excel file");
		choose(filled.toFile());
		assertEquals("CSM Components Import Successful!", okMessage());
		List<String> imported = components(p1);
		// Sorted text made of the first letter of each handle and the name: one R component and
		// two S components.
		assertEquals(List.of("R Residents", "S Fuel tank", "S Landfill"), imported);

		treeMenu(n -> n == p1, "Export CSM Components to Excel File");
		// The exporter adds .xlsx to the chosen name, which is the file imported next.
		choose(dir.resolve("exported").toFile());
		assertTrue(okMessage().startsWith("Components exported successfully"));
		treeMenu(n -> n == p1, "Import CSM Components from Excel file");
		choose(dir.resolve("exported.xlsx").toFile());
		answer(null, "Yes"); // the phase's components are replaced
		assertEquals("CSM Components Import Successful!", okMessage());
		// A replace-and-reimport of the exported file gives the same sorted components.
		assertEquals(imported, components(p1));
	}

	@Test
	void csmImportOfAWorkbookOfAnotherTemplateKeepsThePhasesComponents() throws Exception {
		Path filled = dir.resolve("csm3.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(Path.of("Factory Settings", "CONFIGURATION", "CSM Components Import Template.xltx")));
				OutputStream out = Files.newOutputStream(filled)) {
			wb.getSheetAt(0).createRow(2).createCell(0).setCellValue("Landfill");
			wb.setWorkbookType(XSSFWorkbookType.XLSX);
			wb.write(out);
		}
		Path other = dir.resolve("other.xlsx");
		// A workbook holding one cell in one sheet, with none of the template's layout.
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(other)) {
			wb.createSheet("Sheet1").createRow(0).createCell(0).setCellValue("Borehole");
			wb.write(out);
		}
		Phase p3 = newPhase("P3");
		treeMenu(n -> n == p3, "Import CSM Components from Excel file");
		choose(filled.toFile());
		assertEquals("CSM Components Import Successful!", okMessage());

		treeMenu(n -> n == p3, "Import CSM Components from Excel file");
		choose(other.toFile());
		// The replace question is answered Yes, but the file is rejected before the phase's
		// components change.
		answer(null, "Yes");
		assertTrue(okMessage().startsWith("The selected file does not appear to be a valid"));
		assertEquals(List.of("S Landfill"), components(p3));
		Thread.sleep(500); // a success message would follow the error at once
		// Checked on the event thread: no showing window may contain a JOptionPane once the error
		// has been dismissed.
		SwingUtilities.invokeAndWait(() -> assertTrue(java.util.Arrays.stream(Window.getWindows())
				.noneMatch(w -> w.isShowing() && find(w, JOptionPane.class, c -> true) != null), "no success message"));
	}

	/** Adds a phase of this name through the Phases folder's New Phase. */
	private static Phase newPhase(String name) throws Exception {
		// The name is typed into the input dialog that New Phase opens. The phase is then awaited
		// and returned from the site's phase list.
		treeMenu(n -> "Phases".equals(String.valueOf(n)), "New Phase");
		answer(name, "OK");
		BoreholeImportMenuTest.waitUntil(() -> CSMManager.getSite().getPhases().stream().anyMatch(p -> name.equals(p.getName())));
		return CSMManager.getSite().getPhases().stream().filter(p -> name.equals(p.getName())).findFirst().get();
	}

	@Test
	void closingTheAutoRebuildQuestionKeepsTheNetworkDiagramsFont() throws Exception {
		// Makes sure the Phases folder has a phase before the network diagram is created.
		treeMenu(n -> "Phases".equals(String.valueOf(n)), "New Phase");
		answer("P2", "OK");
		treeMenu(n -> "Network Diagrams".equals(String.valueOf(n)), "Create Network Diagram");
		// Chooses the S-P-R kind in the question that Create Network Diagram asks.
		answer(null, "S-P-R");
		NetworkDiagramDialog diagram = (NetworkDiagramDialog) waitFor(x -> x instanceof NetworkDiagramDialog);
		// Buttons that open dialogs are clicked with invokeLater so the test thread is not held by
		// the new window.
		SwingUtilities.invokeLater(() -> find(diagram, AbstractButton.class, b -> "Change font".equals(b.getToolTipText())).doClick());
		Window font = waitFor(x -> x instanceof NetworkDiagramFontChooserDialog);
		SwingUtilities.invokeLater(() -> find(font, AbstractButton.class, b -> "Apply".equals(b.getText())).doClick());
		AuxiliaryAttributes style = diagram.getNetworkDiagramPanel().getNetworkDiagram().getAuxiliaryAttributes();
		// Waits until Apply has stored a font name in the diagram's style attributes.
		BoreholeImportMenuTest.waitUntil(() -> style.getAttributeValue(StyleUtilities.FONT_NAME) != null);
		SwingUtilities.invokeLater(() -> find(diagram, AbstractButton.class, b -> "Auto re-build the diagram from all objects".equals(b.getToolTipText())).doClick());
		// the question is closed with its window's close control rather than answered
		Window question = waitFor(x -> x != diagram && find(x, JOptionPane.class, c -> true) != null);
		// WINDOW_CLOSING is the event the window's close control sends.
		SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
		BoreholeImportMenuTest.waitUntil(() -> !question.isShowing());
		SwingUtilities.invokeAndWait(() -> diagram.setVisible(false));
		// The font name must still not be the empty string after the question is dismissed.
		assertTrue(!"".equals(style.getAttributeValue(StyleUtilities.FONT_NAME)), "the diagram keeps its font");
	}

	/** The first letter of each component's handle and its name, sorted. */
	private static List<String> components(Phase p) {
		// getModelComponentsByPhase is called with true. Each entry is the first character of the
		// handle, a space and the name, so sources and receptors sort into groups.
		return CSMManager.getSite().getModelComponentsByPhase(p, true).stream().map(c -> c.getHandle().charAt(0) + " " + c.getName())
				.sorted().collect(java.util.stream.Collectors.toList());
	}

	@Test
	void coastalMeRastersHoldEachBoreholesSedimentThicknessAboveTheDatum() throws Exception {
		// A new list that holds the same Borehole objects as the shared dataset, so the marker
		// attributes set below also appear on those boreholes.
		BoreholeDataset grid = new BoreholeDataset();
		grid.setName("grid samples");
		grid.setBoreholes(new ArrayList<>(logs.getBoreholes()));
		grid.setSampledOnGrid(true); // as sampling a grid as boreholes marks it
		// as Create CoastalME Layer and Set Sediment Layer attribute the markers
		BoreholeUtilities.populateMarkerAttributesConditionally(grid.getBoreholes(), "COASTAL_ME_LAYER", "L1", "LITHOLOGY", "CLAY", "EQUALS");
		BoreholeUtilities.populateMarkerAttributesConditionally(grid.getBoreholes(), "SAND_PC", "50", "LITHOLOGY", "CLAY", "EQUALS");
		SwingUtilities.invokeAndWait(() -> SessionWorkspace.addBoreholeDataset(grid));
		treeMenu(n -> n == grid, "Import / Export", "Export", "CoastalME", "Export Rasters");
		applyFilter("SAND_PC");
		// The datum dialog is recognised as a window holding both a text field and a JOptionPane.
		Window datum = waitFor(x -> find(x, javax.swing.JTextField.class, c -> c.getParent() != null) != null && find(x, javax.swing.JOptionPane.class, c -> true) != null);
		SwingUtilities.invokeAndWait(() -> {
			// A datum of 0 is entered and confirmed with OK.
			find(datum, javax.swing.JTextField.class, c -> true).setText("0");
			find(datum, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		choose(dir.toFile());
		assertEquals("CoastalME export complete.", okMessage());
		// The file name joins the layer value, L1, and the attribute, SAND_PC.
		List<String> asc = Files.readAllLines(dir.resolve("L1_SAND_PC.asc"));
		// The two boreholes lie 100 apart on the same northing, so the grid has two columns and
		// one row.
		assertEquals(List.of("ncols 2", "nrows 1"), asc.subList(0, 2));
		// half of 4 m of clay at BH1, half of 2.5 m at BH2
		assertEquals("2.0 1.25", asc.get(6).trim());
	}

	@Test
	void shapePointAndContourLayersReadBackFromTheirShapefiles() throws Exception {
		// as the Shape Layers and Location Layers folders' New Layer items make them
		MapShapeLayer shapes = ShapeLayerManager.addLayer("Outcrops");
		// Three vertices; the one at index 2 is (10, 10).
		MapShape square = new MapShape(new ArrayList<>(List.of(new Coord(0.0, 0.0), new Coord(10.0, 0.0), new Coord(10.0, 10.0))));
		square.setName("S1");
		shapes.addMapShape(square);
		AtomicReference<MapPointLayer> layer = new AtomicReference<>();
		// The point layer is created on the event thread, and the AtomicReference carries it back
		// out.
		SwingUtilities.invokeAndWait(() -> layer.set(SessionWorkspace.createMapPointLayer("Wells")));
		MapPointLayer points = layer.get();
		MapPoint p = new MapPoint(412000.0, 285000.0);
		p.setName("W1");
		points.getPoints().add(p);
		// One contour at level 20 through three points.
		Path txt = Files.writeString(dir.resolve("c.txt"), "CONTOUR\n0\t0\t20\n5\t5\t20\n9\t2\t20\n");
		ContourMap contours = new ContourMap("Heights", new ContourLoader(txt.toString()).loadContours());
		SwingUtilities.invokeAndWait(() -> {
			SessionWorkspace.addContourMap(contours);
		});

		treeMenu(n -> n == shapes, "Import / Export", "Export", "Shapefile (*.SHP)");
		// shapes is chosen; the writer produces shapes.shp.
		choose(dir.resolve("shapes").toFile());
		List<GenericGeometry> read = ShapefileReader.readShapefile(waitForFile(dir.resolve("shapes.shp")), null);
		assertEquals(1, read.size());
		// Reads back the third vertex's y, 10.
		assertEquals(10.0, ((MapShape) read.get(0)).getVertices().get(2).getY(), 1e-9);

		treeMenu(n -> n == points, "Import / Export", "Export", "Shapefile (*.SHP)");
		choose(dir.resolve("points").toFile());
		read = ShapefileReader.readShapefile(waitForFile(dir.resolve("points.shp")), null);
		assertEquals(1, read.size());
		assertEquals(285000.0, ((PointXY) read.get(0)).getY(), 1e-9);

		treeMenu(n -> n == contours, "Export Contours To ESRI Shapefile");
		choose(dir.resolve("contours").toFile());
		read = ShapefileReader.readShapefile(waitForFile(dir.resolve("contours.shp")), null);
		assertEquals(1, read.size());
		// The contour returns as a single shape with its three points.
		assertEquals(3, ((MapShape) read.get(0)).getVertices().size());
	}

	@Test
	void voxelChannelExportsToGeoVisionaryXmlAndRaw() throws Exception {
		// Two cells of size 10 by 10 by 5 with a UNIT column.
		Path xyz = Files.writeString(dir.resolve("v.csv"), "x,y,z,dx,dy,dz,id,UNIT\n0,0,0,10,10,5,1,CLAY\n10,10,5,10,10,5,2,SAND\n");
		// The property data is written into the test folder.
		Regular3DGrid grid = DataIO.readXYZ(xyz.toString(), dir.toString());
		// UNIT is the only property, so the first one is cast to a categorised property.
		CategorizedProperty unit = (CategorizedProperty) grid.getProperties().values().iterator().next();
		unit.addCategory("CLAY"); // as the property's Add Category item does
		SwingUtilities.invokeAndWait(() -> SessionWorkspace.addGridDataObject(grid));
		treeMenu(n -> n == unit, "Export To GeoVisionary");
		// The folder must already exist before it is chosen as the export target.
		Path gv = Files.createDirectory(dir.resolve("gv"));
		choose(gv.toFile());
		assertEquals("Export complete", okMessage());
		Regular3DGrid read = VoxelIO.readXML(gv.resolve("UNIT.xml").toString());
		assertEquals(List.of(grid.getNx(), grid.getNy(), grid.getNz()), List.of(read.getNx(), read.getNy(), read.getNz()));
		// The raw file holds one byte per cell.
		assertEquals(grid.getNx() * grid.getNy() * grid.getNz(), Files.size(gv.resolve("UNIT.raw")));
		assertTrue(Files.size(gv.resolve("UNIT.png")) > 0);
	}

	@Test
	void voxelImportGivesTheLastRowOfDataItsOwnCell() throws Exception {
		// Three cells at x 0, 10 and 20, each 10 wide, on one row and one layer.
		Path xyz = Files.writeString(dir.resolve("rows.csv"), "x,y,z,dx,dy,dz,id,UNIT\n0,0,0,10,10,5,1,CLAY\n10,0,0,10,10,5,2,CLAY\n20,0,0,10,10,5,3,SAND\n");
		Regular3DGrid grid = DataIO.readXYZ(xyz.toString(), dir.toString());
		// The row at x 20 adds a third column, so the grid is 3 by 1 by 1.
		assertEquals(List.of(3L, 1L, 1L), List.of(grid.getNx(), grid.getNy(), grid.getNz()));
	}

	@Test
	void voxelImportDeclaresItsCategoryCellsAsShorts() throws Exception {
		Path xyz = Files.writeString(dir.resolve("types.csv"), "x,y,z,dx,dy,dz,id,UNIT\n0,0,0,10,10,5,1,CLAY\n10,0,0,10,10,5,2,SAND\n");
		Regular3DGrid grid = DataIO.readXYZ(xyz.toString(), dir.toString());
		// Reads the property file that the import wrote for the only property.
		byte[] data = Files.readAllBytes(Path.of(grid.getPropertyFilePath(grid.getProperties().values().iterator().next())));
		// the type code after the 2-byte identifier names the width of the cells after the 75-byte header
		assertEquals(2, data[2]);
		// Two cells of 2 bytes after the header give 75 + 2 * 2 * 1 * 1 = 79 bytes.
		assertEquals(75 + 2 * grid.getNx() * grid.getNy() * grid.getNz(), data.length);
	}

	@Test
	void meshExportsAsWavefrontObject() throws Exception {
		// Three vertices and one triangle joining them.
		Path ts = Files.writeString(dir.resolve("tin.ts"), "GOCAD TSurf 1\nTFACE\nVRTX 1 0 0 10\nVRTX 2 100 0 12\nVRTX 3 0 100 11\nTRGL 1 2 3\nEND\n");
		TriangleMesh mesh = new TSurfLoader(ts.toString()).getMesh();
		SwingUtilities.invokeAndWait(() -> SessionWorkspace.addMeshObject(mesh));
		treeMenu(n -> n == mesh, "Import / Export", "Export Mesh As Wavefront Object");
		choose(dir.resolve("tin").toFile());
		List<String> lines = Files.readAllLines(waitForFile(dir.resolve("tin.obj")).toPath());
		assertEquals(3, lines.stream().filter(l -> l.startsWith("v ")).count(), lines.toString());
		// The pattern accepts each coordinate written either as an integer or with .0.
		assertTrue(lines.stream().anyMatch(l -> l.matches("v 100(\\.0)? 0(\\.0)? 12(\\.0)?")), lines.toString());
		// The one face keeps the vertex order 1 2 3.
		assertEquals(List.of("f 1 2 3"), lines.stream().filter(l -> l.startsWith("f ")).toList());
	}

	@Test
	void mapWindowSvgButtonWritesAnSvgDocument() throws Exception {
		// Queued with invokeLater because the new window opens a layers dialog straight away.
		SwingUtilities.invokeLater(SessionWorkspace::makeNewMapWindow);
		// the new window first offers the session's layers
		Window layers = waitFor(w -> w instanceof java.awt.Dialog && find(w, AbstractButton.class, b -> "Skip".equals(b.getText())) != null);
		SwingUtilities.invokeAndWait(() -> find(layers, AbstractButton.class, b -> "Skip".equals(b.getText())).doClick());
		Window main = SessionWorkspace.getMainWindow();
		String tip = "Save the map as a vector graphics document";
		// The button is searched in the main window and must be showing before it is clicked.
		BoreholeImportMenuTest.waitUntil(() -> find(main, AbstractButton.class, b -> b.isShowing() && tip.equals(b.getToolTipText())) != null);
		SwingUtilities.invokeLater(() -> find(main, AbstractButton.class, b -> b.isShowing() && tip.equals(b.getToolTipText())).doClick());
		choose(dir.resolve("map").toFile());
		javax.xml.parsers.DocumentBuilderFactory xml = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		// Stops the parser from loading any external DTD the document declares.
		xml.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		org.w3c.dom.Document svg = xml.newDocumentBuilder().parse(waitForFile(dir.resolve("map.svg")));
		assertEquals("svg", svg.getDocumentElement().getNodeName());
		// The root must hold at least one element.
		assertTrue(svg.getDocumentElement().getElementsByTagName("*").getLength() > 0);
	}

	// ---- driving the tree's context menus

	/** Right-clicks the first tree node whose object passes the test and clicks the item at the end of path. */
	static void treeMenu(java.util.function.Predicate<Object> object, String... path) throws Exception {
		JTree jtree = find(tree, JTree.class, t -> true);
		// Tree updates run asynchronously, so this waits until a matching node exists.
		BoreholeImportMenuTest.waitUntil(() -> node(jtree, object) != null);
		SwingUtilities.invokeAndWait(() -> {
			// The node is found again on the event thread, since the model may have changed after
			// the wait.
			TreePath tp = new TreePath(node(jtree, object).getPath());
			jtree.makeVisible(tp);
			jtree.scrollPathToVisible(tp);
			Rectangle r = jtree.getPathBounds(tp);
			// The click goes straight to the panel's mouseClicked as a button-3 popup trigger, 5
			// pixels inside the row's left edge and halfway down it.
			tree.mouseClicked(new MouseEvent(jtree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
		});
		AtomicReference<JMenuItem> item = new AtomicReference<>();
		// Waits for any window that holds a showing popup menu.
		Window w = waitFor(x -> find(x, JPopupMenu.class, Component::isShowing) != null);
		SwingUtilities.invokeAndWait(() -> {
			MenuElement e = find(w, JPopupMenu.class, Component::isShowing);
			for (String name : path) {
				// Each step searches below the element found by the previous step.
				e = byText(e, name);
				assertTrue(e != null, "menu item " + name);
			}
			item.set((JMenuItem) e);
			// The popup is hidden before the click, as clicking a real item would do.
			find(w, JPopupMenu.class, Component::isShowing).setVisible(false);
		});
		// Queued because the item may open a modal dialog.
		SwingUtilities.invokeLater(() -> item.get().doClick());
	}

	private static DefaultMutableTreeNode node(JTree jtree, java.util.function.Predicate<Object> object) {
		// Depth-first enumeration visits children before their parents, so the deepest match found
		// first in that order is returned. Nodes whose user object is null are skipped.
		Enumeration<?> e = ((DefaultMutableTreeNode) jtree.getModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (n.getUserObject() != null && object.test(n.getUserObject())) {
				return n;
			}
		}
		return null;
	}

	/** Copies the named values into the filter dialog's selection and applies it. */
	static void applyFilter(String... values) throws Exception {
		// Waits for the filter dialog that the export opens.
		Window d = waitFor(x -> x instanceof CascadingListFilterDialog);
		SwingUtilities.invokeAndWait(() -> {
			JList<?> list = find(d, JList.class, l -> true);
			List<Integer> idx = new ArrayList<>();
			for (String v : values) {
				// Every list entry whose text equals a wanted value is selected, including
				// repeats.
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (v.equals(String.valueOf(list.getModel().getElementAt(i)))) {
						idx.add(i);
					}
				}
			}
			list.setSelectedIndices(idx.stream().mapToInt(Integer::intValue).toArray());
			find(d, AbstractButton.class, b -> "Copy to selection >>>".equals(b.getText())).doClick();
		});
		// Apply is queued because what it opens next may be modal.
		SwingUtilities.invokeLater(() -> find(d, AbstractButton.class, b -> "Apply".equals(b.getText())).doClick());
	}

	/** A template workbook as a user fills it in Excel: its marker sheet and the rows of its locations sheet. */
	/** Imports the workbook through the Excel-template import and exports its dataset as AGS under the given name. */
	private String importAndExportAsAgs(Path xlsx, String name) throws Exception {
		// Shared by the two tests that only need the exported AGS text; the dataset is found by
		// the workbook's file name.
		menu("Import", "IMPORT Boreholes/Locations From " + SessionWorkspace.getApplicationName() + " Excel Template (*.xlsx)");
		choose(xlsx.toFile());
		assertEquals("XLSX Import Complete", okMessage());
		BoreholeDataset imported = dataset(xlsx.getFileName().toString());
		treeMenu(n -> n == imported, "Import / Export", "Export", "Export as AGS");
		choose(dir.resolve(name).toFile());
		assertEquals("AGS Export Complete", okMessage());
		return Files.readString(dir.resolve(name + ".ags"));
	}

	private static void writeLocationsWorkbook(Path xlsx, Object[][] rows) throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
			// An instructions sheet with a marker text in its first column at row index 49, placed
			// before the locations sheet.
			wb.createSheet(">>> INSTRUCTIONS <<<").createRow(49).createCell(0).setCellValue("GROUNDHOG TEMPLATE v1");
			Sheet loca = wb.createSheet("Locations - LOCA");
			for (int r = 0; r < rows.length; r++) {
				org.apache.poi.ss.usermodel.Row row = loca.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					// Doubles become numeric cells and any other non-null value a text cell; a
					// null leaves the cell absent.
					if (rows[r][c] instanceof Double) {
						row.createCell(c).setCellValue((Double) rows[r][c]);
					} else if (rows[r][c] != null) {
						row.createCell(c).setCellValue((String) rows[r][c]);
					}
				}
			}
			wb.write(out);
		}
	}
}
