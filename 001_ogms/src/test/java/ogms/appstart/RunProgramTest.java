package ogms.appstart;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.MainWindow;

class RunProgramTest {

	@Test
	void firstStartSeedsTheHomeFolderAndShowsTheMainWindow() throws Exception {
		MainWindow mw = RunningProgram.start();
		assertTrue(mw.isShowing());
		assertNotNull(SessionWorkspace.getTreePane());
		File config = new File(SessionWorkspace.getHome().getGroundhogHomeConfigurationDirectory());
		assertTrue(config.getPath().startsWith(RunningProgram.getHomeFolder().getPath()), config.getPath());
		assertTrue(new File(config, "WORKSPACE").isDirectory(), "workspace seeded from Factory Settings");
		assertTrue(new File(config, "startupLog.txt").isFile(), "startup log written");
		String[] tabs = new String[1];
		SwingUtilities.invokeAndWait(() -> tabs[0] = tabTitles(mw));
		for (String tab : new String[] { "Workspace", "Library", "Time", "Help" }) {
			assertTrue(tabs[0].contains(tab), tab + " tab in " + tabs[0]);
		}
	}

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
