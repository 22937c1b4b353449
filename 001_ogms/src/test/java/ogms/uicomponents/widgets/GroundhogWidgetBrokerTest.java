package ogms.uicomponents.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the GV_GOCAD_OMNIHOLE widget through GroundhogWidgetBroker on a GOCAD well file made here,
 * answering its dialogs as a user would, up to the loaded boreholes (the Import button ends the
 * JVM, so it is not pressed). Needs a display (Xvfb).
 */
class GroundhogWidgetBrokerTest {

	@TempDir
	Path dir;

	@Test
	void gocadWellWidgetLoadsTheWells() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Path well = dir.resolve("wells.wl");
		Files.write(well, List.of(
				"GOCAD Well 1", "HEADER {", "name:BH1", "}", "WREF 412000 285000 50", "ZPOSITIVE Depth",
				"PATH 0 -50 0 0", "PATH 10 -40 0 0", "ZONE CLAY 0 2.5", "ZONE SAND 2.5 6.0", "END",
				"GOCAD Well 1", "HEADER {", "name:BH2", "}", "WREF 412500 285200 48", "ZPOSITIVE Depth",
				"PATH 0 -48 0 0", "PATH 12 -36 1 1", "ZONE CLAY 0 3.0", "END"));
		Path log = dir.resolve("widget.log");
		Path out = dir.resolve("out");

		GroundhogWidgetBroker.broker(new String[] {"GV_GOCAD_OMNIHOLE", log.toString(), well.toString(), out.toString()});

		List<String> dialogs = new ArrayList<String>();
		Frame widget = null;
		for (int t = 0; t < 100 && dialogs.size() < 2; t++) {
			Thread.sleep(200);
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) {
					continue;
				}
				if (w instanceof Frame && ((Frame) w).getTitle().contains("Widget :: GOCAD Well Importer")) {
					widget = (Frame) w;
				}
				final JOptionPane pane = find(w, JOptionPane.class);
				if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					dialogs.add(String.valueOf(pane.getMessage()));
					if (pane.getWantsInput()) {
						pane.setInputValue("UNIT");
					}
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
				}
			}
		}
		assertEquals(List.of("Specify label for markers", "2 boreholes loaded"), dialogs);
		assertTrue(widget != null);
		final Frame frame = widget;
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(findLabel(frame, "2 boreholes loaded"));
			assertTrue(findImportButton(frame).isEnabled());
			frame.dispose();
		});
		String logText = Files.readString(log);
		assertTrue(logText.contains("INPUT: " + well));
		assertTrue(logText.contains("Data loaded"));
	}

	private static boolean findLabel(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JLabel && text.equals(((JLabel) k).getText())) {
				return true;
			}
			if (k instanceof Container && findLabel((Container) k, text)) {
				return true;
			}
		}
		return false;
	}

	private static JButton findImportButton(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && "Import".equals(((JButton) k).getText())) {
				return (JButton) k;
			}
			if (k instanceof Container) {
				JButton b = findImportButton((Container) k);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T r = find((Container) k, type);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
