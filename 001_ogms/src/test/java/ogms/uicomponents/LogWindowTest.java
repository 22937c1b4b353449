package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.appstart.RunningProgram;
import ogms.context.SessionWorkspace;
import ogms.porcupine.BoreholeBatchRenderer;
import ogms.porcupine.uicomponents.TabularFieldMappingInputDialog;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.porcupine.DefaultCurveTrackRendererSettingsDialog;
import uk.ac.draviren.squirrel.api.porcupine.DocumentRenderer;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateFactory;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinitionObject;
import uk.ac.draviren.squirrel.api.porcupine.TrackRendererDefinition;

/**
 * Opens the borehole log window of boreholes the test makes, with a template loaded from a goml
 * file naming depth, interval and text tracks, and exports the log as the toolbar and the
 * dataset's batch export do. Opens a log from the borehole's menu with the template the workspace
 * gives a new user, and with a template saved and made active before a restart. Inserts a curve
 * column through the log's own menus and edits its curves in the column settings.
 */
class LogWindowTest {

	@TempDir
	Path dir;

	@Test
	void logWindowExportsPdfAndSvgAndBatchPdfHasAPagePerBorehole() throws Exception {
		RunningProgram.start();
		BoreholeDataset bds = new BoreholeDataset("test", "Site");
		for (int i = 1; i <= 3; i++) {
			addBorehole(bds, "BH" + i, interval(0, 2, "TOPSOIL", "Brown sandy topsoil"), interval(2, 9, "CLAY", "Firm grey clay"));
		}
		// as Load > Template reads a template file
		Template made = TemplateFactory.createBasicTemplate("Site");
		made.getTrackDefinitions().get(0).setWidth("20%");
		made.addTrackDefinition(track("Interval Track", "LITHOSTRAT", "Geology"));
		made.addTrackDefinition(track("Text Track", "DESCRIPTION", "Description"));
		LogWindow lw = logWindowWithTemplateFile(bds, bds.getBoreholes().get(0), made, "Site");

		File svg = export(lw, "Save the log as a vector graphics document", "log.svg");
		String text = Files.readString(svg.toPath());
		// the text track writes the descriptions word by word
		assertTrue(text.contains(">topsoil <") && text.contains(">clay <"), "text track drawn");
		assertTrue(text.contains("Geology") && text.contains("Depth"), "interval and depth headers drawn");
		assertFalse(text.contains("Header (DEFAULT)"), "no track fell back to the default renderer");

		File pdf = export(lw, "Save the log to a PDF document", "log.pdf");
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(1, doc.getNumberOfPages());
			assertTrue(darkPixels(new PDFRenderer(doc).renderImage(0)) > 1000, "the log is drawn on the page");
		}

		// what the dataset's Export as PDF item calls once its dialog is answered
		BoreholeBatchRenderer.renderPDF(bds, bds.getBoreholes(), dir.toString(), lw.getTemplate(), false, true);
		try (PDDocument doc = PDDocument.load(dir.resolve("Site - BOREHOLE LOG EXPORT.pdf").toFile())) {
			assertEquals(3, doc.getNumberOfPages());
		}
	}

	@Test
	void rightHandElevationScaleOfABoreholeWithoutElevationShowsTheNoDatumValue() throws Exception {
		RunningProgram.start();
		BoreholeDataset bds = new BoreholeDataset("test", "Levels");
		Borehole bh = addBorehole(bds, "BH1", interval(0, 9, "CLAY", "Firm grey clay"));
		// a template file whose depth track shows only its right-hand scale, in elevation
		Template made = TemplateFactory.createBasicTemplate("Levels");
		TrackDefinition depth = made.getTrackDefinitions().get(0);
		depth.getAuxiliaryAttributes().setAuxiliaryAttribute("measurementscale", "elevation");
		TrackDefinitionObject right = depth.getTrackDefinitionObjects().get(0);
		right.setFieldMapping("right");
		right.getAuxiliaryAttributes().setAuxiliaryAttribute("visible", "true");
		LogWindow lw = logWindowWithTemplateFile(bds, bh, made, "Levels");

		String text = Files.readString(export(lw, "Save the log as a vector graphics document", "levels.svg").toPath());
		assertTrue(text.contains(">-9999.0<"), "the borehole has no elevation, so the scale shows the no-datum value");
	}

	@Test
	void workspaceTemplateRenamedCopiedAndDeletedFromTheTreeChangesItsFile() throws Exception {
		RunningProgram.start();
		// a new workspace template, written to the workspace folder by the template save of Session > Exit
		File ws = new File(SessionWorkspace.getWorkspacePath());
		newWorkspaceTemplate("WsLog");
		SwingDriver.menu("Session", "Exit");
		SwingDriver.answer(null, "Yes");
		SwingDriver.answer(null, "Cancel");
		SwingDriver.waitUntil(() -> new File(ws, "WsLog.template.goml").isFile(), "template saved");
		Template t = SessionWorkspace.getTemplateByName("WsLog");

		SwingDriver.treeMenu(o -> o == t, "Rename Template");
		SwingDriver.answer(null, "Yes");
		SwingDriver.answer("WsLog2", "OK");
		SwingDriver.waitUntil(() -> new File(ws, "WsLog2.template.goml").isFile(), "file renamed");
		assertFalse(new File(ws, "WsLog.template.goml").exists());

		SwingDriver.treeMenu(o -> o == t, "Copy Template");
		SwingDriver.answer("WsCopy", "OK");
		SwingDriver.waitUntil(() -> SessionWorkspace.getTemplateByName("WsCopy") != null, "template copied");

		// a log window with this template and one with another are open, docked as map tabs
		Borehole bh = importBorehole();
		LogWindow closing = selectNewTemplate(bh, t);
		LogWindow staying = selectNewTemplate(bh, SessionWorkspace.getTemplateByName("Basic Log"));

		SwingDriver.treeMenu(o -> o == t, "Delete Template");
		SwingDriver.answer(null, "Yes"); // Close Log Windows?
		SwingDriver.answer(null, "Yes"); // Delete Template?
		SwingDriver.waitUntil(() -> !new File(ws, "WsLog2.template.goml").exists(), "file deleted");
		SwingUtilities.invokeAndWait(() -> {
			JTabbedPane tabs = SessionWorkspace.getMainWindow().getMapTabs();
			assertEquals(-1, tabs.indexOfComponent(closing));
			assertTrue(tabs.indexOfComponent(staying) >= 0);
			assertFalse(SessionWorkspace.getLogWindows().contains(closing));
			assertTrue(SessionWorkspace.getLogWindows().contains(staying));
			assertFalse(SessionWorkspace.getTemplates().contains(t));
			JComboBox<?> combo = find(SessionWorkspace.getMainWindow(), JComboBox.class, c -> "Global log template".equals(c.getToolTipText()));
			for (int i = 0; i < combo.getItemCount(); i++) {
				assertFalse(combo.getItemAt(i) == t);
			}
			JTree tree = find(SessionWorkspace.getTreePane(), JTree.class, x -> true);
			Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				assertFalse(((DefaultMutableTreeNode) nodes.nextElement()).getUserObject() == t);
			}
		});
	}

	/** Borehole > View Borehole Log > Select New Template, the template picked, not set as the borehole's default. */
	private static LogWindow selectNewTemplate(Borehole bh, Template template) throws Exception {
		expandTree();
		SwingDriver.treeMenu(o -> o == bh, "View Borehole Log", "Select New Template");
		SwingDriver.pick(template);
		SwingDriver.answer(null, "No");
		SwingDriver.waitUntil(() -> SessionWorkspace.getLogWindows().stream()
				.anyMatch(lw -> lw.getBorehole() == bh && lw.getTemplate() == template), template.getName() + " log");
		return SessionWorkspace.getLogWindows().stream().filter(lw -> lw.getTemplate() == template).findFirst().get();
	}

	/** Log Templates > New Template, as a workspace template. */
	private static void newWorkspaceTemplate(String name) throws Exception {
		SwingDriver.treeMenu("Log Templates"::equals, "New Template");
		Window ask = SwingDriver.waitFor(w -> find(w, JRadioButton.class, b -> "Workspace Template".equals(b.getText())) != null);
		SwingUtilities.invokeAndWait(() -> {
			find(ask, JRadioButton.class, b -> "Workspace Template".equals(b.getText())).doClick();
			find(ask, JTextField.class, t -> true).setText(name);
			find(ask, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
	}

	@Test
	void workspaceTemplatesAndTheActiveOneAreThereAfterARestart() throws Exception {
		RunningProgram.start();
		Borehole bh = importBorehole();
		// a new user's workspace, seeded from Factory Settings, names the default template
		viewLog(bh, "Basic Log");

		newWorkspaceTemplate("Second Log");
		setActiveExitAndStartAgain("Second Log", true);
		viewLog(bh, "Second Log");
		// and back: the default is the one named in SETTINGS.goml, not whichever file is read first
		setActiveExitAndStartAgain("Basic Log", false);
		viewLog(bh, "Basic Log");
	}

	@Test
	void autoLayoutTextTrackDrawsTheIntervalsAroundOneWithoutWords() throws Exception {
		RunningProgram.start();
		BoreholeDataset bds = new BoreholeDataset("test", "Site");
		Borehole bh = addBorehole(bds, "BH1", interval(0, 2, "CLAY", "Firm grey clay"), interval(2, 4, "MADE", "-"),
				interval(4, 9, "SAND", "Dense sand"));
		Template made = TemplateFactory.createBasicTemplate("Auto");
		TrackDefinition text = track("Text Track", "DESCRIPTION", "Description");
		// as the text column's settings store their automatic layout option
		text.getAuxiliaryAttributes().setAuxiliaryAttribute("AUTO_LAYOUT", "TRUE");
		made.addTrackDefinition(text);
		LogWindow lw = logWindowWithTemplateFile(bds, bh, made, "Auto");

		String svg = Files.readString(export(lw, "Save the log as a vector graphics document", "auto.svg").toPath());
		// the automatic layout writes each description as whole lines
		assertTrue(svg.contains(">Firm grey clay <") && svg.contains(">Dense sand <"), "text track drawn");
	}

	@Test
	void closingTheFillOptionsOfDeleteIntervalKeepsTheInterval() throws Exception {
		RunningProgram.start();
		BoreholeDataset bds = new BoreholeDataset("test", "Site");
		BoreholeInterval clay = interval(0, 2, "CLAY", "Firm grey clay");
		clay.setLithology("CLAY");
		BoreholeInterval sand = interval(2, 9, "SAND", "Dense sand");
		sand.setLithology("SAND");
		Borehole bh = addBorehole(bds, "BH1", clay, sand);
		SwingUtilities.invokeAndWait(() -> {
			SessionWorkspace.addBoreholeDataset(bds);
			SessionWorkspace.refreshTreePane();
		});
		expandTree();
		SwingDriver.treeMenu(o -> o == clay, "Tools", "Delete Interval");
		// the fill options are closed with the window's close button, not answered
		Window ask = SwingDriver.waitFor(w -> find(w, JOptionPane.class, p -> true) != null);
		SwingUtilities.invokeAndWait(() -> ask.dispatchEvent(new WindowEvent(ask, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(List.of(clay, sand), bh.getIntervalBasedLogs().get(0).getMarkers());
	}

	@Test
	void okInTheLogTemplateSettingsKeepsTheDefaultTemplatesWidthAndCollarMode() throws Exception {
		RunningProgram.start();
		BoreholeDataset bds = new BoreholeDataset("test", "Wide");
		Borehole bh = addBorehole(bds, "BH1", interval(0, 9, "CLAY", "Firm grey clay"));
		LogWindow lw = logWindowWithTemplateFile(bds, bh, TemplateFactory.createBasicTemplate("Wide"), "Wide");
		Template def = SessionWorkspace.getDefaultTemplate();
		List<Integer> before = List.of(def.getBoreholeWidth(), def.getCollarHeightMode());
		SwingUtilities.invokeAndWait(() -> {
			lw.getTemplate().setBoreholeWidth(before.get(0) + 7);
			lw.getTemplate().setCollarHeightMode((before.get(1) + 1) % 3);
		});
		assertTrue(def != lw.getTemplate(), "the log's template is not the default");
		SwingUtilities.invokeLater(() -> find(lw, AbstractButton.class, b -> "Log Template Settings".equals(b.getToolTipText())).doClick());
		Window settings = SwingDriver.waitFor(w -> w instanceof LogTemplateSettingsDialog);
		SwingDriver.click(settings, "OK");
		SwingDriver.waitUntil(() -> !settings.isShowing(), "settings closed");
		assertEquals(before, List.of(def.getBoreholeWidth(), def.getCollarHeightMode()));
	}

	@Test
	void cancelInTheCurveColumnSettingsKeepsTheColumnsCurves() throws Exception {
		RunningProgram.start();
		Borehole bh = importBorehole();
		newWorkspaceTemplate("Curves");
		SwingDriver.waitUntil(() -> SessionWorkspace.getTemplateByName("Curves") != null, "template made");
		LogWindow lw = selectNewTemplate(bh, SessionWorkspace.getTemplateByName("Curves"));
		LogPanel panel = SwingDriver.edt(() -> find(lw, LogPanel.class, p -> true));
		logMenu(panel, 0, "Edit Template");
		logMenu(panel, 0, "Insert Column on Right");
		SwingDriver.pick("Curve Track");
		SwingDriver.click(SwingDriver.waitFor(w -> w instanceof TabularFieldMappingInputDialog), "OK");
		SwingDriver.waitUntil(() -> lw.getTemplate().getTrackCount() == 2, "curve column inserted");
		TrackDefinition curves = lw.getTemplate().getTrackDefinitions().get(1);
		List<TrackDefinitionObject> before = SwingDriver.edt(() -> List.copyOf(curves.getTrackDefinitionObjects()));

		logMenu(panel, 1, "Edit Curve Column", "Column Settings");
		Window settings = SwingDriver.waitFor(w -> w instanceof DefaultCurveTrackRendererSettingsDialog);
		SwingDriver.click(settings, "Add Curve");
		SwingDriver.click(SwingDriver.waitFor(w -> w.getOwner() == settings), "Okay");
		JTabbedPane tabs = SwingDriver.edt(() -> find(settings, JTabbedPane.class, t -> true));
		SwingDriver.waitUntil(() -> tabs.getTabCount() == 2, "curve added");
		SwingDriver.click(settings, "Delete"); // the first curve's
		SwingDriver.answer(null, "Yes"); // Delete Curve?
		SwingDriver.waitUntil(() -> tabs.getTabCount() == 1, "curve deleted");
		SwingDriver.click(settings, "Cancel");
		SwingDriver.waitUntil(() -> !settings.isShowing(), "settings closed");
		assertEquals(before, SwingDriver.edt(curves::getTrackDefinitionObjects));
	}

	/** Right-clicks the header of the log's column at this index, then clicks the item at the path of the menu shown. */
	@SuppressWarnings("unchecked")
	private static void logMenu(LogPanel panel, int column, String... path) throws Exception {
		Field renderer = LogPanel.class.getDeclaredField("renderer");
		Field headers = DocumentRenderer.class.getDeclaredField("trackHeaderAreaBounds");
		renderer.setAccessible(true);
		headers.setAccessible(true);
		// where the column's header was last drawn
		Supplier<List<Rectangle2D>> drawn = () -> {
			try {
				return (List<Rectangle2D>) headers.get(renderer.get(panel));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		};
		// the pointer moving onto the log, which in edit mode repaints it with any column just inserted
		SwingUtilities.invokeLater(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 1, 1, 0, false)));
		SwingDriver.waitUntil(() -> drawn.get().size() > column, "column drawn");
		Rectangle2D header = SwingDriver.edt(drawn::get).get(column);
		SwingDriver.mouse(panel, header.getCenterX(), header.getCenterY(), MouseEvent.BUTTON3, 1);
		SwingDriver.popupMenu(path);
	}

	/** Import > AGS of a file holding borehole WT1, which the tree then shows. */
	private Borehole importBorehole() throws Exception {
		Path ags = Files.write(dir.resolve("site.ags"), List.of("\"**HOLE\"", "\"*HOLE_ID\",\"*HOLE_NATE\",\"*HOLE_NATN\"",
				"\"<UNITS>\",\"m\",\"m\"", "\"WT1\",\"412000\",\"285000\"", "\"**GEOL\"",
				"\"*HOLE_ID\",\"*GEOL_TOP\",\"*GEOL_BASE\",\"*GEOL_DESC\"", "\"<UNITS>\",\"m\",\"m\",\"\"",
				"\"WT1\",\"0.0\",\"1.5\",\"Brown CLAY\""));
		SwingDriver.menu("Import", "AGS Data Format Tables (v3.1 & v4)");
		SwingDriver.choose(ags.toFile());
		SwingDriver.answer(null, "OK");
		return SessionWorkspace.getBoreholes().stream().filter(b -> "WT1".equals(b.getName())).reduce((a, b) -> b).get();
	}

	/** Writes the template to a file, reads it back as Load > Template does, and opens the log as View Borehole Log does. */
	private LogWindow logWindowWithTemplateFile(BoreholeDataset bds, Borehole bh, Template made, String name) throws Exception {
		String file = dir.resolve(name + ".template.goml").toString();
		GOWriter.open(GOWriter.TYPE_TEMPLATE);
		GOWriter.write(made);
		GOWriter.close(file);
		Template t = GOReader.readTemplates(file).get(0);
		AtomicReference<LogWindow> lw = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			SessionWorkspace.addBoreholeDataset(bds);
			SessionWorkspace.addTemplate(t);
			lw.set(SessionWorkspace.makeNewLogWindow(bh, t));
		});
		return lw.get();
	}

	/** Right-clicks the borehole in the tree, View Borehole Log > Using Template ..., and waits for the log. */
	private static void viewLog(Borehole bh, String template) throws Exception {
		expandTree();
		SwingDriver.treeMenu(o -> o == bh, "View Borehole Log", "Using Template " + template);
		SwingDriver.waitUntil(() -> SessionWorkspace.getLogWindows().stream()
				.anyMatch(lw -> lw.getBorehole() == bh && template.equals(lw.getTemplate().getName())), template + " log");
	}

	private static void expandTree() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = find(SessionWorkspace.getTreePane(), JTree.class, t -> true);
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
			}
		});
	}

	/**
	 * Sets the template active in the tree and exits: the exit writes SETTINGS.goml, saves changed templates when
	 * asked to, and is then cancelled, as System.exit would end the test. A restart with the same home is then done
	 * as the start does it: a new JVM has no templates yet, and the main window runs SessionWorkspace.initialize.
	 */
	private static void setActiveExitAndStartAgain(String template, boolean saveTemplates) throws Exception {
		SwingDriver.treeMenu(o -> o instanceof Template && template.equals(((Template) o).getName()), "Set As Active Template");
		SwingDriver.menu("Session", "Exit");
		if (saveTemplates) {
			SwingDriver.answer(null, "Yes");
		}
		SwingDriver.answer(null, "Cancel");
		Field templates = SessionWorkspace.class.getDeclaredField("templateManager");
		templates.setAccessible(true);
		templates.set(null, null);
		SwingUtilities.invokeAndWait(SessionWorkspace::initialize);
	}

	/** A borehole with one interval log, added to the dataset. */
	private static Borehole addBorehole(BoreholeDataset bds, String name, BoreholeInterval... intervals) {
		Borehole bh = new Borehole();
		bh.setName(name);
		IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
		for (BoreholeInterval bi : intervals) {
			log.addMarker(bi);
		}
		bh.addLog(log);
		bds.addBorehole(bh);
		return bh;
	}

	private static BoreholeInterval interval(double top, double base, String code, String description) {
		BoreholeInterval bi = new BoreholeInterval();
		bi.setTop(top);
		bi.setBase(base);
		bi.setLithostrat(code);
		bi.addAuxiliaryAttribute(new AuxiliaryAttribute("DESCRIPTION", description));
		return bi;
	}

	private static TrackDefinition track(String renderer, String field, String label) {
		TrackDefinition td = new TrackDefinition();
		td.setWidth("40%");
		TrackRendererDefinition trd = new TrackRendererDefinition();
		trd.setImplementation(renderer);
		td.setRendererDefinition(trd);
		TrackDefinitionObject tdo = new TrackDefinitionObject();
		tdo.setFieldMapping(field);
		tdo.setLabel(label);
		td.addTrackDefinitionObject(tdo);
		return td;
	}

	private static int darkPixels(BufferedImage img) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if ((img.getRGB(x, y) & 0xff) < 128) {
					n++;
				}
			}
		}
		return n;
	}

	/** Presses the log window's toolbar button and answers its file chooser. */
	private File export(LogWindow lw, String tooltip, String name) throws Exception {
		SwingUtilities.invokeLater(() -> find(lw, AbstractButton.class, b -> tooltip.equals(b.getToolTipText())).doClick());
		File f = dir.resolve(name).toFile();
		SwingDriver.choose(f);
		// the export runs on the event thread after the chooser closes
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(f.length() > 0, name + " written; folder holds " + List.of(dir.toFile().list()));
		return f;
	}
}
