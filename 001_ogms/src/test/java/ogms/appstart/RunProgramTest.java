/*
 * Drives the real program started by RunningProgram. The first test checks that a first start
 * gives the chosen home folder a configuration directory with a WORKSPACE folder and a startup
 * log, and shows the Workspace, Library, Time and Help tabs. The second checks that the Time
 * Options dialog keeps a chosen date format when it is applied again unchanged. Swing components
 * are read and clicked on the event thread.
 */
package ogms.appstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.SwingDriver;

class RunProgramTest {

	@Test
	void firstStartSeedsTheHomeFolderAndShowsTheMainWindow() throws Exception {
		MainWindow mw = RunningProgram.start();
		assertTrue(mw.isShowing());
		assertNotNull(SessionWorkspace.getTreePane());
		File config = new File(SessionWorkspace.getHome().getGroundhogHomeConfigurationDirectory());
		// The configuration directory must lie inside the folder given to the home chooser.
		assertTrue(config.getPath().startsWith(RunningProgram.getHomeFolder().getPath()), config.getPath());
		assertTrue(new File(config, "WORKSPACE").isDirectory(), "workspace seeded from Factory Settings");
		assertTrue(new File(config, "startupLog.txt").isFile(), "startup log written");
		String[] tabs = new String[1];
		// Tab titles are collected on the event thread, and the one-item array carries the result
		// out of the lambda.
		SwingUtilities.invokeAndWait(() -> tabs[0] = tabTitles(mw));
		for (String tab : new String[] { "Workspace", "Library", "Time", "Help" }) {
			assertTrue(tabs[0].contains(tab), tab + " tab in " + tabs[0]);
		}
	}

	@Test
	void timeOptionsKeepTheDateFormatChosenBefore() throws Exception {
		RunningProgram.start();
		try {
			applyTimeOptions("Month/Day/Year");
			// null leaves the combo box alone, so Apply saves whatever the reopened dialog shows.
			applyTimeOptions(null); // reopened and applied untouched
			assertEquals("MM/dd/yyyy", SessionWorkspace.getDefaultTimeKeeper().getDateFormat());
		} finally {
			// All tests share the one running program, so the day-first format is put back for
			// later tests.
			applyTimeOptions("Day/Month/Year");
		}
	}

	/** Opens the Time tab's settings, picks the date format when one is given, and presses Apply. */
	private static void applyTimeOptions(String format) throws Exception {
		// The click is posted with invokeLater so the test thread does not wait on it and can go
		// on to find the dialog it opens.
		SwingUtilities.invokeLater(() -> SwingDriver.find(SessionWorkspace.getMainWindow(), JButton.class,
				b -> "Time settings".equals(b.getToolTipText())).doClick());
		Window w = SwingDriver.waitFor(x -> x instanceof Dialog && "Time Options".equals(((Dialog) x).getTitle()));
		SwingUtilities.invokeAndWait(() -> {
			if (format != null) {
				// The combo box is found by its first item, Day/Month/Year.
				SwingDriver.find(w, JComboBox.class, c -> "Day/Month/Year".equals(c.getItemAt(0))).setSelectedItem(format);
			}
			SwingDriver.find(w, JButton.class, b -> "Apply".equals(b.getText())).doClick();
		});
	}

	/**
	 * Walks the component tree depth first and appends every tab title followed by a comma,
	 * including titles from nested tabbed panes.
	 */
	private static String tabTitles(java.awt.Container c) {
		StringBuilder sb = new StringBuilder();
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JTabbedPane) {
				JTabbedPane tp = (JTabbedPane) child;
				for (int i = 0; i < tp.getTabCount(); i++) {
					sb.append(tp.getTitleAt(i)).append(',');
				}
			}
			if (child instanceof java.awt.Container) {
				sb.append(tabTitles((java.awt.Container) child));
			}
		}
		return sb.toString();
	}
}
