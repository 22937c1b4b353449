package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.choose;
import static ogms.uicomponents.SwingDriver.click;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.waitFor;
import static ogms.uicomponents.SwingDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.spikesolutions.ASCIIGridMinMaxWidget;

/**
 * The grid processing widget (ASCIIGridMinMaxWidget, started by its own main: the Tools menu item needs legacy
 * mode, which this program never is) on an ESRI ASCII grid with a centre-registered header: the header read, the
 * cells kept below a value written to a new grid, the volume above a level summed.
 */
class GridProcessingWidgetTest {

	@TempDir
	Path dir;

	@Test
	void headerFilterAndVolumeOfAGridWithCentreCoordinates() throws Exception {
		File grid = Files.writeString(dir.resolve("grid.asc"), "ncols 3\nnrows 2\nxllcenter 100.5\nyllcenter 200.5\ncellsize 1\n"
				+ "NODATA_value -9999\n1 5 -9999\n7 3 10\n").toFile();
		SwingUtilities.invokeAndWait(() -> ASCIIGridMinMaxWidget.main(new String[0]));
		JFrame widget = (JFrame) waitFor(w -> w instanceof JFrame && "ASCII Grid Widget".equals(((JFrame) w).getTitle()));
		try {
			click(widget, "Select Input ASCII File");
			choose(grid);
			String header = message();
			assertTrue(header.contains("Num Columns: 3") && header.contains("XLL Corner: 100.0") && header.contains("YLL Corner: 200.0")
					&& header.contains("NO DATA Value: -9999.0"), header);
			answer(null, "OK");

			// Export Data Where Input Value... Below or equal to 5: other cells become NODATA, the header is kept
			JPanel filter = panel(widget, "Export Data Where Input Value...");
			JPanel volume = panel(widget, "Calculate volume...");
			waitUntil(() -> find(filter, JButton.class, x -> true).isEnabled(), "Process enabled");
			edt(() -> {
				find(filter, JTextField.class, t -> true).setText("5");
				return null;
			});
			click(filter, "Process");
			assertEquals("Process completed", message());
			answer(null, "OK");
			List<String> out = Files.readAllLines(dir.resolve("grid.asc.out.asc"));
			assertEquals(List.of("ncols 3", "nrows 2", "xllcenter 100.5", "yllcenter 200.5", "cellsize 1", "NODATA_value -9999.0",
					"1.0 5.0 -9999.0", "-9999.0 3.0 -9999.0"), out);

			// Calculate volume... Above or equal to 4: (5-4) + (7-4) + (10-4) cells of 1 m2
			edt(() -> {
				find(volume, JTextField.class, t -> true).setText("4");
				find(volume, JRadioButton.class, r -> "Above or equal to".equals(r.getText())).setSelected(true);
				return null;
			});
			click(volume, "Process");
			assertEquals("Volume: 10.0m^3", message());
			answer(null, "OK");
		} finally {
			SwingUtilities.invokeAndWait(widget::dispose);
		}
	}

	/** The widget's panel with this titled border. */
	private static JPanel panel(JFrame widget, String title) throws Exception {
		return edt(() -> find(widget, JPanel.class, p -> p.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) p.getBorder()).getTitle())));
	}

	/** The message of the option pane that shows next. */
	private static String message() throws Exception {
		Window w = waitFor(x -> find(x, JOptionPane.class, c -> true) != null);
		return edt(() -> String.valueOf(find(w, JOptionPane.class, c -> true).getMessage()));
	}
}
