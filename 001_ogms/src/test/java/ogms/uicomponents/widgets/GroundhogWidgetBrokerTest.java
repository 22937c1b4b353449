/*
 * Launches a widget through the broker's static entry point, then drives the Swing windows it
 * opens from the test thread by polling the window list, answering each option pane as it appears
 * and afterwards checking the widget's frame and its log file. A second test puts the file wizard
 * in a frame, feeds it three files, steps it forward, and checks that a file-list notification
 * leaves its buttons alone. The component lookups are depth-first searches over the container
 * tree, returning the first match in child order, or null or false when nothing matches.
 */
package ogms.uicomponents.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.uicomponents.SwingDriver;
import ogms.uicomponents.widgets.vulcanWizard.FileChooserPanel;
import ogms.uicomponents.widgets.vulcanWizard.VulcanBasePanel;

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
		// Both tests are skipped rather than failed when no display is available, since they show
		// real windows.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// Two wells, BH1 and BH2, each have a header, a reference point, two path stations and one
		// or two zones, so the widget should report two boreholes.
		Path well = dir.resolve("wells.wl");
		Files.write(well, List.of(
				"GOCAD Well 1", "HEADER {", "name:BH1", "}", "WREF 412000 285000 50", "ZPOSITIVE Depth",
				"PATH 0 -50 0 0", "PATH 10 -40 0 0", "ZONE CLAY 0 2.5", "ZONE SAND 2.5 6.0", "END",
				"GOCAD Well 1", "HEADER {", "name:BH2", "}", "WREF 412500 285200 48", "ZPOSITIVE Depth",
				"PATH 0 -48 0 0", "PATH 12 -36 1 1", "ZONE CLAY 0 3.0", "END"));
		Path log = dir.resolve("widget.log");
		Path out = dir.resolve("out");

		// The arguments are the widget name, the log file, the input file and the output folder,
		// in that order; the test then polls for the windows this call opens.
		GroundhogWidgetBroker.broker(new String[] {"GV_GOCAD_OMNIHOLE", log.toString(), well.toString(), out.toString()});

		List<String> dialogs = new ArrayList<String>();
		Frame widget = null;
		// Polls at most 100 times at 200 ms, about 20 seconds, and stops as soon as two dialogs
		// have been answered.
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
				// A pane still holding UNINITIALIZED_VALUE has not been answered yet; panes
				// already set but still showing are skipped, so no dialog is recorded twice.
				if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					dialogs.add(String.valueOf(pane.getMessage()));
					if (pane.getWantsInput()) {
						// The marker-label prompt is an input dialog, so it is given a label
						// before being confirmed.
						pane.setInputValue("UNIT");
					}
					// Setting the value on the event thread closes the dialog and lets the widget
					// go on to its next step.
					SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
				}
			}
		}
		// The label prompt must come first and the load summary second; any other order or count
		// fails here.
		assertEquals(List.of("Specify label for markers", "2 boreholes loaded"), dialogs);
		assertTrue(widget != null);
		final Frame frame = widget;
		// The components are read and the frame is disposed on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(findLabel(frame, "2 boreholes loaded"));
			assertTrue(findImportButton(frame).isEnabled());
			frame.dispose();
		});
		// The log must hold both the input path and the load message.
		String logText = Files.readString(log);
		assertTrue(logText.contains("INPUT: " + well));
		assertTrue(logText.contains("Data loaded"));
	}

	@Test
	void wizardKeepsNextOnItsThirdStepWhenTheFilesChange() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// Three small CSV files with one borehole each are the only files in the temporary folder,
		// so the filter below picks exactly these.
		Files.write(dir.resolve("collar.csv"), List.of("ID,E,N,RL,DEPTH", "BH1,412000,285000,50,10"));
		Files.write(dir.resolve("survey.csv"), List.of("ID,DEPTH,AZIM,DIP", "BH1,0,0,-90"));
		Files.write(dir.resolve("lith.csv"), List.of("ID,FROM,TO,LITH", "BH1,0,10,CLAY"));
		// A one-element array lets the lambda run on the event thread hand the panel back to the
		// test thread.
		VulcanBasePanel[] wizard = new VulcanBasePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(wizard[0] = new VulcanBasePanel());
			frame.setSize(600, 500);
			frame.setVisible(true);
		});
		FileChooserPanel files = find(wizard[0], FileChooserPanel.class);
		files.getModel().addChosenFiles(dir.toFile().listFiles((d, n) -> n.endsWith(".csv")));
		JButton next = findButton(wizard[0], "Next");
		JButton finish = findButton(wizard[0], "Finish");
		// Next is enabled some time after the files are added, so the test waits up to 100 times
		// 100 ms.
		for (int t = 0; t < 100 && !next.isEnabled(); t++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(next::doClick); // the columns are not yet chosen, so no short cut
		SwingUtilities.invokeAndWait(next::doClick); // on to the third step, the field selection
		files.getModel().removeFiles(List.of()); // a files notification with nothing changed
		// The pause gives any reaction to that notification time to reach the buttons before they
		// are read.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(next.isEnabled());
			assertFalse(finish.isEnabled());
			SwingUtilities.getWindowAncestor(wizard[0]).dispose();
		});
	}

	/**
	 * Matches on the exact button text through the shared driver's finder.
	 */
	private static JButton findButton(Container c, String text) {
		return SwingDriver.find(c, JButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Depth-first search for a label whose text equals the given text exactly.
	 */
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

	/**
	 * Depth-first search that returns the first button labelled exactly "Import", or null.
	 */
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

	/**
	 * Returns the first component of the given type in child order; a matching container is
	 * returned without searching inside it, and null means there was no match.
	 */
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
