/*
 * Drives a map window of the small project through the Swing event thread and checks what it
 * exports, draws and reports. openMap loads the project once and opens the window through the menu
 * and the layer chooser. The tests that use the static window share it, so the active layer,
 * drawing mode and scale one test leaves behind are where the next one starts. Mouse input is
 * placed by turning map coordinates into panel pixels with PanelCoordinateTranslation and the
 * window's current scope and scaling. Results are checked by polling session state with waitUntil,
 * or by counting pixel colours in saved or rendered images.
 */
package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.click;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.mouse;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.renderers.DrawableSpatialCoverage;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import stubs.wms.WMSStubServer;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * The map window on the small project: opened from Session > Windows > New Map Window with the project's layers,
 * exported through its toolbar, drawn in with the mouse, and showing a layer of a local WMS.
 */
class MapWindowTest {

	/**
	 * Opened once for the class and shared. The zoom test zooms back out to the scale it found
	 * before it pans, so its pan check runs at that scale.
	 */
	static MapWindow map;

	/**
	 * A fresh temporary folder for each test, which receives the exported map files.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void openMap() throws Exception {
		// The project is loaded first so that the layer chooser has its layers to offer.
		SmallProject.load();
		// Selects every entry of the data list except the create-layer options, so the window
		// shows each of the project's existing layers.
		map = openMapWindow(l -> !(l instanceof CreateLayerOption), 0);
	}

	/** Session > Windows > New Map Window, choosing the layers of one list of the layer chooser that match. */
	static MapWindow openMapWindow(java.util.function.Predicate<Object> layers, int list) throws Exception {
		// The count taken before the menu action is both the wait condition and the index of the
		// new window, which is expected to be appended at the end of the list.
		int before = SessionWorkspace.getListMapWindows().size();
		menu("Session", "Windows", "New Map Window");
		chooseLayers(layers, list);
		waitUntil(() -> SessionWorkspace.getListMapWindows().size() > before, "map window opened");
		MapWindow mw = SessionWorkspace.getListMapWindows().get(before);
		waitUntil(mw::isShowing, "map window shown");
		return mw;
	}

	/** Selects the layers that match in one list of the layer chooser showing next (0: data, 1: web services), and applies. */
	static void chooseLayers(java.util.function.Predicate<Object> layers, int list) throws Exception {
		// Waits for the chooser window that the menu or toolbar action opens. The selection below
		// runs on the event thread because it changes a live Swing list.
		Window chooser = waitFor(w -> w instanceof LayerChooser);
		edt(() -> {
			// List 0 is the first JList the search finds.
			JList<?> l = find(chooser, JList.class, x -> true);
			// For list 1 the search is narrowed to the second child of the two-cell GridLayout
			// container, which holds the web-service list.
			if (list == 1) {
				l = find(((java.awt.Container) find(chooser, java.awt.Container.class, c -> c.getComponentCount() == 2
						&& c.getLayout() instanceof java.awt.GridLayout)).getComponent(1), JList.class, x -> true);
			}
			// An effectively final copy is needed so the lambdas below can use it.
			JList<?> ll = l;
			// All indices whose model element passes the predicate are selected in one call. If no
			// element passes, the array is empty and nothing is left selected.
			ll.setSelectedIndices(IntStream.range(0, ll.getModel().getSize())
					.filter(i -> layers.test(ll.getModel().getElementAt(i))).toArray());
			return null;
		});
		click(chooser, "Apply");
		// The chooser hiding marks the choice as applied. Callers then wait for its effect on the
		// map.
		waitUntil(() -> !chooser.isShowing(), "layers chosen");
	}

	@Test
	void pngPdfAndSvgHoldTheDrawingAndPrintingWithoutAPrinterDoesNotFail() throws Exception {
		File png = dir.resolve("map.png").toFile();
		click(map, "Save the map window as an image");
		choose(png);
		// The world file is named by appending w to the image path, so map.png gives map.pngw.
		waitUntil(() -> new File(png.getPath() + "w").length() > 0, "world file written");
		// More than 100 pixels whose red, green and blue sum to under 450.
		assertTrue(darkPixels(ImageIO.read(png)) > 100, "lines drawn in the PNG");
		// the world file: pixel size, then the top left corner of the map
		List<String> world = Files.readAllLines(dir.resolve("map.pngw"));
		assertEquals(6, world.size());
		// The last two lines of the world file hold the top-left corner. It must lie west of
		// 400100 and north of 300010, the position of BH1, so the exported view reaches past that
		// borehole.
		assertTrue(Double.parseDouble(world.get(4)) < 400100 && Double.parseDouble(world.get(5)) > 300010, world.toString());

		File pdf = dir.resolve("map.pdf").toFile();
		click(map, "Save the map as a PDF document");
		choose(pdf);
		waitUntil(() -> pdf.length() > 0, "PDF written");
		// A non-zero length only shows that writing has started. The pause lets the file finish
		// before it is parsed.
		Thread.sleep(500);
		try (PDDocument doc = PDDocument.load(pdf)) {
			// Page 0 is rendered and checked with the same dark-pixel count as the PNG.
			assertTrue(darkPixels(new PDFRenderer(doc).renderImage(0)) > 100, "lines drawn in the PDF");
		}

		File svg = dir.resolve("map.svg").toFile();
		click(map, "Save the map as a vector graphics document");
		choose(svg);
		waitUntil(() -> svg.length() > 0, "SVG written");
		Thread.sleep(500);
		String text = Files.readString(svg.toPath());
		// Only the presence of line and path elements is checked, not where they are.
		assertTrue(text.contains("<line") && text.contains("<path"), "drawn elements in the SVG");

		click(map, "Print");
		answer(null, "OK"); // no printer here: the print dialog says there is no print service
		assertTrue(map.isShowing());
	}

	@Test
	void linesDrawnInTheShapeLayerUndoRedoAndALineOnTheSectionLayerMakesASectionThroughTheBoreholes() throws Exception {
		MapPanel panel = map.getGraphicsPanel();
		LayerControl layers = edt(() -> find(map, LayerControl.class, c -> true));
		// Drawing goes into the active layer, so the shape layer is activated before the polyline
		// mode is set.
		activate(layers, SmallProject.SHAPE_LAYER + ".shp");
		// The count before drawing is the baseline for the add, undo and redo checks.
		int before = shapes();
		edt(() -> {
			map.setPolylineMode(); // the palette's polyline button
			return null;
		});
		// Three clicks and a closing double-click make one polyline, which must add exactly one
		// shape.
		drawLine(panel, new Coord(400100, 300300), new Coord(400400, 300200), new Coord(400700, 300350));
		waitUntil(() -> shapes() == before + 1, "line added to the shape layer");
		click(map, "Undo last change to active layer");
		waitUntil(() -> shapes() == before, "undone");
		click(map, "Redo last change to active layer");
		waitUntil(() -> shapes() == before + 1, "redone");

		// a line drawn on the Cross-Sections layer that ends on boreholes becomes a section through them
		activate(layers, "Cross-Sections");
		edt(() -> {
			map.setPolylineMode();
			return null;
		});
		// The first two points lie a metre or two from boreholes: (400101, 300011) beside BH1 at
		// (400100, 300010), and (400499, 299991) beside BH2 at (400500, 299990). The middle vertex
		// coming back with x 400500 rather than 400499 shows it was moved onto BH2.
		drawLine(panel, new Coord(400101, 300011), new Coord(400499, 299991), new Coord(400900, 300005));
		// The name dialog raised by the section line is answered with CD.
		answer("CD", "OK");
		waitUntil(() -> SessionWorkspace.getCrossSections().stream().anyMatch(cs -> "CD".equals(cs.getName())), "section CD made");
		CrossSection cd = SessionWorkspace.getCrossSections().stream().filter(cs -> "CD".equals(cs.getName())).findFirst().get();
		List<? extends PointXY> vertices = cd.getMapLine().getCoordinates();
		assertEquals(3, vertices.size());
		assertTrue(vertices.stream().allMatch(v -> v instanceof Borehole), "each end snapped to its borehole: " + vertices);
		assertEquals(400500, vertices.get(1).getX(), 1e-6);
	}

	@Test
	void aLayerOfALocalWmsIsDrawnInAMapWindow() throws Exception {
		// A 100 by 100 image, red in columns 0 to 49 and blue in columns 50 to 99.
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				img.setRGB(x, y, x < 50 ? Color.RED.getRGB() : Color.BLUE.getRGB());
			}
		}
		// Served over x 399000 to 402000, the 3000 m across 100 columns gives 30 m a column. The
		// colour change at column 50 therefore falls at x = 399000 + 50 * 30 = 400500.
		WMSStubServer server = new WMSStubServer(img, 399000, 299000, 402000, 302000, "geology", "27700");
		server.start(0);
		try {
			menu("Import", "Extra...", "Web Services", "Web Map Service [WMS]");
			// The server address is typed into the URL dialog. The service's layers then appear in
			// the chooser's second list, and all of them are added.
			answer(server.getUrl(), "OK");
			click(map, "Add existing layers to this map");
			chooseLayers(l -> true, 1);
			// drawn half transparent over the map: red west of x 400500, blue east of it
			waitUntil(() -> tinted(map.getGraphicsPanel().toImage(), true) > 1000, "the WMS image drawn in the map");
			BufferedImage drawn = map.getGraphicsPanel().toImage();
			// Two sample points 200 m either side of the colour boundary, at the same northing.
			Point2D.Double west = edt(() -> PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(400300, 300600), map.getScope(), map.getScaling()));
			Point2D.Double east = edt(() -> PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(400700, 300600), map.getScope(), map.getScaling()));
			Color w = new Color(drawn.getRGB((int) west.x, (int) west.y)), e = new Color(drawn.getRGB((int) east.x, (int) east.y));
			// A margin of 30 levels leaves room for the map drawn beneath the half-transparent
			// image.
			assertTrue(w.getRed() > w.getBlue() + 30 && e.getBlue() > e.getRed() + 30, w + " west, " + e + " east");
		} finally {
			// The server is stopped whether or not the checks pass.
			server.stop();
		}
	}

	@Test
	void zoomKeepsTheCentreDraggingPansAndIdentifyReportsTheBoreholeUnderTheMouse() throws Exception {
		MapPanel panel = map.getGraphicsPanel();
		// Gives the ground position of the panel's middle pixel. It is evaluated each time it is
		// called, so it reflects the current scope and scaling.
		java.util.concurrent.Callable<Point2D.Double> centre = () -> PanelCoordinateTranslation.translatePanelXYToBNG(
				panel.getWidth() / 2, panel.getHeight() / 2, map.getScope(), map.getScaling());
		double scale = edt(() -> map.getScaling().getScale());
		Point2D.Double before = edt(centre);
		click(map, "Zoom in");
		waitUntil(() -> map.getScaling().getScale() > scale, "zoomed in");
		Point2D.Double after = edt(centre);
		// The inverse of the scale is used as metres per pixel, so the centre may drift by up to
		// two pixels' worth.
		double metresPerPixel = 1 / map.getScaling().getScale();
		assertEquals(before.x, after.x, 2 * metresPerPixel, "the centre stays put");
		assertEquals(before.y, after.y, 2 * metresPerPixel, "the centre stays put");
		click(map, "Zoom out");
		// The relative tolerance accepts rounding from the zoom-in and zoom-out steps, but no
		// other change of scale.
		waitUntil(() -> Math.abs(map.getScaling().getScale() - scale) < 1e-9 * scale, "zoomed out to the scale before");

		// dragging the map 40 pixels right and 28 down brings the ground 40 px west and 28 px north of it under the centre
		Point2D.Double start = edt(centre);
		int x = panel.getWidth() / 2, y = panel.getHeight() / 2;
		// All events go into one event-thread task with one timestamp, so nothing runs between the
		// press and the release. Four drags of (10, 7) pixels end at (+40, +28), where the button
		// is released.
		SwingUtilities.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			for (int i = 1; i <= 4; i++) {
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, x + 10 * i, y + 7 * i, 0, false, MouseEvent.NOBUTTON));
			}
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, t, 0, x + 40, y + 28, 1, false, MouseEvent.BUTTON1));
		});
		Point2D.Double panned = edt(centre);
		double mpp = 1 / map.getScaling().getScale();
		// For example, at 2 m a pixel the centre moves 80 m west and 56 m north. Panel y grows
		// downward while map y grows northward, so dragging down shows ground further north.
		assertEquals(start.x - 40 * mpp, panned.x, mpp);
		assertEquals(start.y + 28 * mpp, panned.y, mpp);

		// identify: a click beside BH2 with the boreholes layer active lists BH2's position in the identify panel
		LayerControl layers = edt(() -> find(map, LayerControl.class, c -> true));
		// The label of the first window layer that holds a BoreholeDataset.
		String boreholes = edt(() -> map.getMapWindowConfiguration().getLayers().stream()
				.filter(l -> ((uk.ac.draviren.squirrel.api.session.WindowLayer) l).getLayer() instanceof uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset)
				.map(l -> ((uk.ac.draviren.squirrel.api.session.WindowLayer) l).getLabel()).findFirst().get());
		activate(layers, boreholes);
		Point2D.Double bh2 = edt(() -> PanelCoordinateTranslation.translateBNGToPanelXY(new Coord(400500, 299990), map.getScope(), map.getScaling()));
		// The click lands 2 pixels east of BH2, so identify has to accept a click near the
		// borehole, not only one exactly on it.
		mouse(panel, bh2.x + 2, bh2.y, MouseEvent.BUTTON1, 1);
		// Polls the window's JTables for a row with X in column 0 and 400500.0 in column 1.
		waitUntil(() -> find(map, javax.swing.JTable.class, t -> IntStream.range(0, t.getRowCount())
				.anyMatch(r -> "X".equals(t.getValueAt(r, 0)) && "400500.0".equals(t.getValueAt(r, 1)))) != null, "BH2 identified");
	}

	@Test
	void aLayersTransparencySliderChangesThatLayerOnly() throws Exception {
		// A separate panel on the same map, filled on the event thread with the first two window
		// layers.
		LayerManagerPanel lmp = new LayerManagerPanel(map);
		List<Integer> transparencies = edt(() -> {
			for (Object wl : map.getMapWindowConfiguration().getLayers().subList(0, 2)) {
				lmp.addLayer(((WindowLayer) wl).getLayer());
			}
			JTable table = find(lmp, JTable.class, t -> true);
			for (int row = 0; row < 2; row++) { // the user slides row 0 to 20, then row 1 to 80
				// Column 2 is edited with a JSlider. Stopping the edit commits the slider value to
				// that row's layer, giving 20 for row 0 and 20 + 60 = 80 for row 1.
				table.editCellAt(row, 2);
				((JSlider) table.getEditorComponent()).setValue(20 + 60 * row);
				table.getCellEditor().stopCellEditing();
			}
			// If both rows shared one value, both would read 80, the last one set.
			return List.of(lmp.getLayers().get(0).getTransparency(), lmp.getLayers().get(1).getTransparency());
		});
		assertEquals(List.of(20, 80), transparencies);
	}

	@Test
	void aLayersSettingsCellIsEditedWithItsButtonAndKeepsItsText() throws Exception {
		LayerManagerPanel lmp = new LayerManagerPanel(map);
		List<Object> edited = edt(() -> {
			lmp.addLayer(((WindowLayer) map.getMapWindowConfiguration().getLayers().get(0)).getLayer());
			JTable table = find(lmp, JTable.class, t -> true);
			// Column 3's editor is expected to be a button. After the edit stops, the cell must
			// still read Settings.
			table.editCellAt(0, 3); // the user clicks the Settings cell
			boolean button = table.getEditorComponent() instanceof JButton;
			table.getCellEditor().stopCellEditing();
			return List.of(button, table.getValueAt(0, 3));
		});
		assertEquals(List.of(true, "Settings"), edited);
	}

	@Test
	void aHitTestOnACoverageWithoutShapesFindsNothing() throws Exception {
		// A coverage with no polygons. The hit test must return false for any point and segment
		// given.
		boolean hit = edt(() -> new DrawableSpatialCoverage(new SpatialCoverage("empty"), map)
				.checkIfLineSegmentWithinToleranceDistance(new Point2D.Double(10, 10), new double[] { 0, 1, 0, 1 }, new WZVertex(-1.0, -1.0)));
		assertFalse(hit);
	}

	@Test
	void theMapContentsShowAFaultRowWithItsOwnIcon() throws Exception {
		List<Object> icons = edt(() -> {
			MapTableRenderer renderer = new MapTableRenderer();
			JTable table = new JTable(2, 1);
			// One renderer instance draws both rows, as JTable reuses its renderer. An icon left
			// over from the section row would therefore show on the fault row.
			Object sectionIcon = ((MapTableRenderer) renderer.getTableCellRendererComponent(table, SmallProject.section(), false, false, 0, 0)).getIcon();
			return List.of(sectionIcon, ((MapTableRenderer) renderer.getTableCellRendererComponent(table, new MappedFault(), false, false, 1, 0)).getIcon());
		});
		// Compared by identity, so the fault row must get a different icon object.
		assertTrue(icons.get(0) != icons.get(1), "the fault row kept the section row's icon");
	}

	@Test
	void anEmptyMapContentsCellDoesNotShowTheRowDrawnBeforeIt() throws Exception {
		List<Object> empty = edt(() -> {
			MapTableRenderer renderer = new MapTableRenderer();
			JTable table = new JTable(2, 1);
			renderer.getTableCellRendererComponent(table, SmallProject.section(), false, false, 0, 0);
			// A null value drawn after a section row must clear both the text and the icon.
			MapTableRenderer cell = (MapTableRenderer) renderer.getTableCellRendererComponent(table, null, false, false, 1, 0);
			return Arrays.asList(cell.getText(), cell.getIcon());
		});
		assertEquals(Arrays.asList("", null), empty);
	}

	/** Clicks the row of the layer control that shows the layer with this label. */
	private static void activate(LayerControl layers, String label) throws Exception {
		// The row index is the layer's position in the window configuration's list. An
		// AssertionError is thrown if no label matches.
		int row = edt(() -> {
			List<?> all = map.getMapWindowConfiguration().getLayers();
			for (int i = 0; i < all.size(); i++) {
				if (label.equals(((uk.ac.draviren.squirrel.api.session.WindowLayer) all.get(i)).getLabel())) {
					return i;
				}
			}
			throw new AssertionError("no layer " + label);
		});
		// Clicks at x 100 and y = row * 45 + 20, so row 2 is clicked at y 110.
		mouse(layers, 100, row * 45 + 20, MouseEvent.BUTTON1, 1);
		waitUntil(() -> map.getActiveLayer() != null && label.equals(map.getActiveLayer().getLabel()), label + " active");
	}

	private static int shapes() {
		// Counts the shapes of the project's shape layer, looked up by its file name.
		return ShapeLayerManager.getLayer(SmallProject.SHAPE_LAYER + ".shp").getShapes().size();
	}

	/** Clicks at each point of the map and double-clicks at the last, as the polyline tool is used. */
	private static void drawLine(MapPanel panel, Coord... points) throws Exception {
		for (Coord c : points) {
			Point2D.Double p = edt(() -> PanelCoordinateTranslation.translateBNGToPanelXY(c, map.getScope(), map.getScaling()));
			mouse(panel, p.x, p.y, MouseEvent.BUTTON1, 1);
			// Identity test on the last point, which gets a second, double click that ends the
			// line. A Coord object passed twice would also get the double click at its earlier
			// position.
			if (c == points[points.length - 1]) {
				mouse(panel, p.x, p.y, MouseEvent.BUTTON1, 2);
			}
		}
	}

	/**
	 * Counts pixels whose red, green and blue sum to under 450. Black (0) and mid grey at 128 each
	 * (384) count; white (765) and light grey at 160 each (480) do not.
	 */
	static int darkPixels(BufferedImage img) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				Color c = new Color(img.getRGB(x, y));
				n += c.getRed() + c.getGreen() + c.getBlue() < 450 ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * With red true, counts pixels whose red exceeds blue by more than 80: (200, 60, 90) counts
	 * with a gap of 110, while (150, 100, 100) does not with 50. With false, the channels swap.
	 */
	private static int tinted(BufferedImage img, boolean red) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				Color c = new Color(img.getRGB(x, y));
				n += (red ? c.getRed() - c.getBlue() : c.getBlue() - c.getRed()) > 80 ? 1 : 0;
			}
		}
		return n;
	}
}
