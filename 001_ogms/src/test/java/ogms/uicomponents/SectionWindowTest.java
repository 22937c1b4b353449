/*
 * These tests load the shared small project, open the cross-section window for section AB from the
 * workspace tree with its cap at a fixed elevation of 50, and digitise a three-node line in its
 * Geology layer, all once in openSection. Every test then works on that one static window, the
 * section's first correlation line and its first profile line. User actions go through
 * SwingDriver: clicks and menu items are queued on the event thread without waiting. The calls
 * that follow (answer, choose, waitFor, waitUntil) poll for the dialog or state change each action
 * causes, so they must come in the order the program asks. Several tests change the shared line or
 * profile, so tests read values such as the rock code at run time rather than assuming the
 * digitised state.
 */
package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.click;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.mouse;
import static ogms.uicomponents.SwingDriver.popupMenu;
import static ogms.uicomponents.SwingDriver.treeMenu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.context.SessionWorkspace;
import ogms.uicomponents.stratigraphy.UnitListPanel;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

/**
 * The cross-section window on section AB of the small project: opened from the tree's View Cross-Section with a
 * fixed-elevation cap, a line digitised in it, exported through its toolbar, and the advanced tools run on it.
 */
class SectionWindowTest {

	static SectionWindow window;

	/**
	 * A fresh folder from JUnit for each test, holding the exported PNG, PDF and SVG files and the
	 * imported grid.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void openSection() throws Exception {
		// load starts the program and builds the project only on its first call, so other test
		// classes that call it reuse the same project.
		SmallProject.load();
		// The window count before opening is taken so that the entry at index before can be read
		// as the window this test opened.
		int before = SessionWorkspace.getListSectionWindows().size();
		treeMenu(o -> o instanceof CrossSection && SmallProject.SECTION.equals(((CrossSection) o).getName()), "View Cross-Section");
		// The first question is answered Yes; the elevation 50 typed next is checked against the
		// first profile vertex below.
		answer(null, "Yes"); // no capping grid: cap at a fixed elevation
		answer("50", "OK");
		waitUntil(() -> SessionWorkspace.getListSectionWindows().size() > before, "section window opened");
		window = SessionWorkspace.getListSectionWindows().get(before);
		waitUntil(window::isShowing, "section window shown");
		assertEquals(50, SmallProject.section().getProfile().getProfileLines().get(0).getVertices().get(0).getZ(), 1e-9);

		// digitise a line in the Geology layer: w 100, 400, 700 at elevations 45, 38, 30
		ProfileLayerControl layers = edt(() -> find(window, ProfileLayerControl.class, c -> true));
		// Finds the position of the Geology layer in the window's layer list, which gives its row
		// in the layer control.
		int geology = edt(() -> {
			int i = 0;
			for (uk.ac.draviren.squirrel.api.session.ProfileWindowLayer l : window.getWindowConfiguration().getLayers()) {
				if ("Geology".equals(l.getLabel())) {
					return i;
				}
				i++;
			}
			throw new AssertionError("no Geology layer");
		});
		// Rows of the layer control are taken as 45 pixels high, clicked 20 pixels down; Geology
		// at index 2, for example, is clicked at y = 110.
		mouse(layers, 100, geology * 45 + 20, MouseEvent.BUTTON1, 1);
		waitUntil(() -> window.getActiveLayer() != null && "Geology".equals(window.getActiveLayer().getLabel()), "Geology active");
		edt(() -> {
			// The polyline mode must be on before the clicks below, or they would not add nodes to
			// a new line.
			window.newLine(true); // the palette's polyline button
			return null;
		});
		// Each node is given as distance along the section (w) and elevation (z), then turned into
		// panel pixels with the window's current scaling and scope.
		double[][] nodes = { { 100, 45 }, { 400, 38 }, { 700, 30 } };
		for (double[] n : nodes) {
			Point2D.Double p = edt(() -> PanelCoordinateTranslation.translatePanelWZToXY(new WZVertex(n[0], n[1]),
					window.getScaling(), window.getScope()));
			mouse(window.getGraphicsPanel(), p.x, p.y, MouseEvent.BUTTON1, 1);
			// The comparison is by reference to the last node's array; that node gets an extra
			// double click, which finishes the line.
			if (n == nodes[2]) {
				mouse(window.getGraphicsPanel(), p.x, p.y, MouseEvent.BUTTON1, 2);
			}
		}
		// The line counts as done when it has at least three vertices and the window has left
		// new-line mode.
		waitUntil(() -> SmallProject.section().hasCorrelationLines() && line().getNumVertices() >= 3
				&& !window.getDrawingModes().newLine(), "line digitised");
		// The tolerance is 1 m because mouse truncates the panel coordinates to whole pixels, so
		// the stored elevation can differ slightly from 30.
		assertEquals(30, line().getVertices().get(line().getNumVertices() - 1).getZ(), 1);
	}

	@Test
	void pngPdfAndSvgHoldTheSectionAndPrintingWithoutAPrinterDoesNotFail() throws Exception {
		// The image save may first ask whether to include the map image; the helper below answers
		// that question whenever it shows.
		File png = dir.resolve("section.png").toFile();
		click(window, "Save the section window as an image");
		chooseAnsweringMapQuestion(png);
		waitUntil(() -> png.length() > 0, "PNG written");
		// The file can already be non-empty while it is still being written, so the test waits a
		// little longer before reading it.
		Thread.sleep(500);
		// More than 100 dark pixels is taken as evidence that the section was actually drawn, not
		// just a blank background.
		assertTrue(MapWindowTest.darkPixels(ImageIO.read(png)) > 100, "section drawn in the PNG");

		File pdf = dir.resolve("section.pdf").toFile();
		click(window, "Save the section as a PDF document");
		choose(pdf);
		waitUntil(() -> pdf.length() > 0, "PDF written");
		Thread.sleep(500);
		try (PDDocument doc = PDDocument.load(pdf)) {
			// Page 0 of the PDF is rendered to an image and checked with the same dark-pixel count
			// as the PNG.
			assertTrue(MapWindowTest.darkPixels(new PDFRenderer(doc).renderImage(0)) > 100, "section drawn in the PDF");
		}

		File svg = dir.resolve("section.svg").toFile();
		click(window, "Save the section as a vector graphics document");
		choose(svg);
		waitUntil(() -> svg.length() > 0, "SVG written");
		Thread.sleep(500);
		String text = Files.readString(svg.toPath());
		assertTrue(text.contains("<line") || text.contains("<path"), "drawn elements in the SVG");

		click(window, "Print");
		// With no print service the program shows a message, which is dismissed; the window must
		// still be showing afterwards.
		answer(null, "OK"); // no print service here
		assertTrue(window.isShowing());
	}

	@Test
	void advancedToolsChangeTheSection() throws Exception {
		// vertical exaggeration: the combo of the section window rescales the drawing
		JComboBox<?> exaggeration = edt(() -> find(window, JComboBox.class, c -> "Vertical exaggeration".equals(c.getToolTipText())));
		edt(() -> {
			// The value is a Double, so it must match the combo's items by equals for the
			// selection to take.
			exaggeration.setSelectedItem(5.0);
			return null;
		});
		waitUntil(() -> window.getScaling().getVerticalExag() == 5.0, "exaggeration 5");

		// Advanced > Tools > Global Attribute Re-Name: every line of the old code takes the new one
		String code = line().getRockCode();
		menu("Advanced", "Tools", "Global Attribute Re-Name");
		answer(code, "OK");
		answer("CLAY", "OK");
		waitUntil(() -> "CLAY".equals(line().getRockCode()), "line renamed CLAY");

		// Cross-Sections > Tools > Depth Cut-off at 35 m OD: the node at 30 m goes, the line stops at the cut
		treeMenu(o -> "Cross-Sections".equals(String.valueOf(o)), "Tools", "Depth Cut-off");
		answer("35", "OK");
		waitUntil(() -> line().getVertices().stream().allMatch(v -> v.getZ() >= 35), "nodes below 35 m cut off");
		List<WZVertex> cut = line().getVertices();
		assertEquals(45, cut.get(0).getZ(), 1e-9);
		assertEquals("CLAY", line().getRockCode());
	}

	@Test
	void aBoreholeBufferSetBackToZeroIsApplied() throws Exception {
		// Options for Boreholes from the layer list: the buffer goes to 10 m and back to 0 before Apply
		ProfileLayerControl layers = edt(() -> find(window, ProfileLayerControl.class, c -> true));
		int boreholes = edt(() -> window.getWindowConfiguration().getLayers().stream().map(l -> l.getLabel()).toList().indexOf("Boreholes"));
		// A right-click on the Boreholes row opens its popup menu, using the same 45-pixel row
		// arithmetic as above.
		mouse(layers, 100, boreholes * 45 + 20, MouseEvent.BUTTON3, 1);
		popupMenu("Options for Boreholes");
		Window options = waitFor(w -> w instanceof BoreholeOptionsDialog && w.isShowing());
		JSpinner buffer = edt(() -> find(options, JSpinner.class, c -> "Buffer distance (m)".equals(c.getToolTipText())));
		edt(() -> {
			// Setting 10 and then 0 makes the spinner see a change that ends at zero, and Apply
			// must still store 0 for type 1.
			buffer.setValue(10);
			buffer.setValue(0);
			return null;
		});
		click(options, "Apply");
		waitUntil(() -> !options.isShowing(), "options applied and closed");
		assertEquals(Integer.valueOf(0), SmallProject.section().getBufferDistanceByType(1));
	}

	@Test
	void selectingAUnitInTheCheckListSwitchesItsLines() throws Exception {
		boolean visible = edt(() -> {
			String unit = line().getRockCode();
			// The unit is switched off first so the test can see the render of a selected row turn
			// it on.
			window.updateVisibilityOfLines(unit, false); // its lines are off before the click
			JList<String> list = new JList<>(new String[] { unit });
			list.setCellRenderer(new CheckCellRenderer(new UnitListPanel(window)));
			list.setSize(200, 40);
			list.setSelectedIndex(0); // the user clicks the unit's row
			// Painting twice renders the selected row twice; the unit must end up visible, so the
			// switch cannot be undone by the second paint.
			for (int paint = 0; paint < 2; paint++) {
				list.paint(new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB).getGraphics());
			}
			return window.isUnitVisible(unit);
		});
		assertTrue(visible, "the clicked unit's tick switched its lines on");
	}

	@Test
	void eachUnitOfTheCheckListKeepsItsOwnTickAndAClickSwitchesItOnce() throws Exception {
		List<Boolean> visible = edt(() -> {
			String shown = line().getRockCode();
			window.updateVisibilityOfLines(shown, true);
			// HIDDEN is a unit name with no lines, set off so that only the clicked row should
			// change.
			window.updateVisibilityOfLines("HIDDEN", false);
			JList<String> list = new JList<>(new String[] { "HIDDEN", shown });
			list.setCellRenderer(new CheckCellRenderer(new UnitListPanel(window)));
			list.setSize(200, 60);
			list.setSelectedIndex(0); // the user clicks the hidden unit's row
			for (int paint = 0; paint < 2; paint++) {
				list.paint(new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB).getGraphics());
			}
			return List.of(window.isUnitVisible(shown), window.isUnitVisible("HIDDEN"));
		});
		assertEquals(List.of(true, true), visible, "the shown unit stays on and the clicked one is switched on once");
	}

	@Test
	void undoAfterSimplifyingTheProfileBringsBackItsNodes() throws Exception {
		// The profile's node count is recorded so the undo can be checked against it.
		int nodes = edt(() -> profileNodes());
		click(window, "Settings");
		Window settings = waitFor(w -> w instanceof SectionWindowSettingsDialog);
		click(settings, "Simplify profiles");
		answer(null, "Yes");
		answer(null, "OK"); // Simplify All
		answer("1", "OK"); // tolerance in metres
		answer(null, "OK"); // Simplification complete
		// the fixed-elevation profile is straight, so only its ends stay
		waitUntil(() -> profileNodes() == 2, "profile simplified");
		closeAndUndo(settings);
		waitUntil(() -> profileNodes() == nodes, "profile nodes back");
	}

	@Test
	void undoAfterCreatingAFixedElevationProfileBringsBackTheOldOne() throws Exception {
		// The elevation before the change; the exact comparison later holds because undo should
		// restore the stored value.
		double z = edt(() -> profileZ());
		click(window, "Settings");
		Window settings = waitFor(w -> w instanceof SectionWindowSettingsDialog);
		click(settings, "Create fixed elevation profile");
		answer(null, "Yes");
		answer("123", "OK"); // absolute elevation
		waitUntil(() -> profileZ() == 123, "fixed profile made");
		closeAndUndo(settings);
		waitUntil(() -> profileZ() == z, "old profile back");
	}

	/** Closes the settings dialog and clicks the window's Undo. */
	private static void closeAndUndo(Window settings) throws Exception {
		edt(() -> {
			// Sends the same event as the dialog's close button, so the dialog closes before Undo
			// is clicked on the section window.
			settings.dispatchEvent(new WindowEvent(settings, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		click(window, "Undo");
	}

	private static double profileZ() {
		return SmallProject.section().getProfile().getProfileLines().get(0).getFirstVertex().getZ();
	}

	@Test
	void aTypedProfileNodeCountSurvivesReopeningItsSettings() throws Exception {
		// Twelve columns and two rows of 100 m cells from corner (399900, 299900) cover x 399900
		// to 401100 and y 299900 to 300100, which spans section AB along y 300000.
		String row = "50 50 50 50 50 50 50 50 50 50 50 50";
		menu("Import", "ESRI ASCII Grid (*.asc)");
		choose(Files.write(dir.resolve("relief.asc"), List.of("ncols 12", "nrows 2", "xllcorner 399900", "yllcorner 299900",
				"cellsize 100", "NODATA_value -9999", row, row)).toFile());
		// The loaded grid takes its name from the file, relief.asc giving relief.
		waitUntil(() -> SessionWorkspace.getLoadedGrids().stream().anyMatch(g -> "relief".equals(g.getName())), "grid loaded");
		click(window, "Add existing layers to this profile");
		Window chooser = waitFor(w -> w instanceof ProfileLayerChooser);
		edt(() -> {
			JList<?> list = find(chooser, JList.class, l -> true);
			// Every row is checked; if several grids were named relief, the last match would stay
			// selected.
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (list.getModel().getElementAt(i) instanceof Grid2DDataObject && "relief".equals(((Grid2DDataObject) list.getModel().getElementAt(i)).getName())) {
					list.setSelectedIndex(i);
				}
			}
			return null;
		});
		click(chooser, "Apply");
		waitUntil(() -> window.getWindowConfiguration().getLayers().stream().anyMatch(l -> l.getLayer() instanceof Grid2DDataObject), "grid layer added");
		ProfileWindowLayer relief = edt(() -> window.getWindowConfiguration().getLayers().stream().filter(l -> l.getLayer() instanceof Grid2DDataObject).findFirst().get());

		// the user types 25 nodes, applies, then opens the settings again and applies them unchanged
		Window first = profileSettings(relief);
		edt(() -> {
			find(first, JComboBox.class, c -> "Change node count setting".equals(c.getToolTipText())).setSelectedItem("25");
			return null;
		});
		click(first, "Apply");
		waitUntil(() -> !first.isShowing(), "settings applied");
		Window second = profileSettings(relief);
		click(second, "Apply");
		waitUntil(() -> !second.isShowing(), "settings applied again");
		assertEquals("25", relief.getAuxiliaryAttributes().getAttributeValue("MAX_PROFILE_NODES"));
	}

	/** Right-clicks the layer in the layer list and opens its options. */
	private static Window profileSettings(ProfileWindowLayer layer) throws Exception {
		ProfileLayerControl layers = edt(() -> find(window, ProfileLayerControl.class, c -> true));
		// The layer's index in the configuration gives its row in the layer control for the
		// right-click.
		int row = edt(() -> window.getWindowConfiguration().getLayers().indexOf(layer));
		mouse(layers, 100, row * 45 + 20, MouseEvent.BUTTON3, 1);
		// The popup item is labelled with the layer's own label, so it is built from the layer
		// rather than fixed.
		popupMenu("Options for " + layer.getLayer().getLayerLabel());
		return waitFor(w -> w instanceof ProfileSettingsDialog && w.isShowing());
	}

	private static int profileNodes() {
		return SmallProject.section().getProfile().getProfileLines().get(0).getNumVertices();
	}

	private static CorrelationLine line() {
		return SmallProject.section().getCorrelationLines().get(0);
	}

	/** Answers No when the program asks to include the map image, then approves the chooser with f. */
	private static void chooseAnsweringMapQuestion(File f) throws Exception {
		// Waits for whichever shows first, the map question or the file chooser; after No is
		// clicked, choose waits for the chooser itself.
		Window w = waitFor(x -> find(x, JFileChooser.class, c -> true) != null || find(x, JOptionPane.class, c -> true) != null);
		if (find(w, JOptionPane.class, c -> true) != null) {
			edt(() -> {
				find(w, AbstractButton.class, b -> "No".equals(b.getText())).doClick();
				return null;
			});
		}
		choose(f);
	}
}
