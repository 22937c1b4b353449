package ogms.appstart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.MainWindow;

/**
 * Starts the program once per test run through its own start, {@link RunProgram#main}, as a new user: the
 * home folder chooser of the first start is answered with a fresh folder. Tests then drive the running program.
 * The surefire configuration points user.home at a folder of its own. As an extension,
 * {@code @ExtendWith(RunningProgram.class)}, it starts the program before a test class's tests.
 */
public final class RunningProgram implements BeforeAllCallback {

	private static File homeFolder;

	private RunningProgram() {
	}

	/** Starts the program if it is not running yet and waits for its main window. */
	public static synchronized MainWindow start() throws Exception {
		if (homeFolder == null) {
			File userHome = new File(System.getProperty("user.home"));
			userHome.mkdirs();
			// no settings from an earlier run: this is a new user's first start
			new File(userHome, "BGS Groundhog Desktop GSIS.properties").delete();
			try (java.util.stream.Stream<java.nio.file.Path> prefs = Files.walk(new File(userHome, ".java").toPath())) {
				prefs.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (java.io.IOException noPreferencesYet) {
			}
			homeFolder = Files.createTempDirectory(userHome.toPath(), "home").toFile();
			Thread starter = new Thread(() -> {
				try {
					RunProgram.main(new String[0]);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}, "RunProgram");
			starter.setDaemon(true);
			starter.start();
		}
		long deadline = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < deadline) {
			MainWindow mw = SessionWorkspace.getMainWindow();
			if (mw != null && mw.isShowing() && SessionWorkspace.getHome() != null) {
				return mw;
			}
			answerHomeFolderChooser();
			Thread.sleep(200);
		}
		throw new IllegalStateException("the main window did not show");
	}

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		start();
	}

	/** The folder the first start was given as its home. */
	public static File getHomeFolder() {
		return homeFolder;
	}

	private static void answerHomeFolderChooser() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				JFileChooser chooser = w.isShowing() ? findChooser(w) : null;
				if (chooser != null) {
					chooser.setSelectedFile(homeFolder);
					chooser.approveSelection();
				}
			}
		});
	}

	private static JFileChooser findChooser(Component c) {
		if (c instanceof JFileChooser) {
			return (JFileChooser) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JFileChooser found = findChooser(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
