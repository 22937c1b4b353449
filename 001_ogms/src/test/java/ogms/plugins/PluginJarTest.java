/*
 * The plugin class cannot be handed arguments when the manager creates it. So the test passes the
 * marker file path through a system property that `TinyPlugin` reads when its menu item runs. Both
 * jars copy `TinyPlugin`'s class bytes from the test classpath next to a descriptor. They differ
 * only in whether the descriptor declares a main-menu item. After `findPlugins` the test expects
 * one plugin and one menu item. It clicks the item, then polls for the marker file.
 */
package ogms.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ogms.appstart.RunningProgram;
import ogms.plugins.objects.SimpleGeologicalObject;

/**
 * Builds a plugin jar (a PluginContract class and its .goml descriptor) in the PLUGINS folder of the
 * running program's home, finds it as the start does and runs its main menu item.
 */
class PluginJarTest {

	@TempDir
	Path dir;

	@Test
	void pluginJarGivesAMenuItemThatRunsThePlugin() throws Exception {
		RunningProgram.start();
		File marker = new File(dir.toFile(), "ran.txt");
		// Set before the menu is clicked, because `runMenu` reads it only when it runs.
		System.setProperty("tiny.plugin.marker", marker.getPath());

		// Creates the plugin folder of the running program's home if it is missing, so the jars
		// can be written into it.
		File plugins = new File(PluginManager.getPluginPath());
		plugins.mkdirs();
		jar(new File(plugins, "tiny.jar"), "<Plugin classname=\"ogms.plugins.PluginJarTest$TinyPlugin\" name=\"Tiny\">"
				+ "<PluginMenuItem scope=\"mainmenu\" label=\"Run Tiny\"></PluginMenuItem></Plugin>");
		// a descriptor without menu items is skipped
		jar(new File(plugins, "nomenu.jar"), "<Plugin classname=\"ogms.plugins.PluginJarTest$TinyPlugin\" name=\"No Menu\"></Plugin>");

		PluginManager.findPlugins();
		assertEquals(1, PluginManager.getPlugins().size());
		JMenu menu = PluginManager.getPluginMenu();
		assertEquals("Run Tiny", menu.getItem(0).getText());
		menu.getItem(0).doClick();
		// `runMenu` may run after `doClick` returns, so the file is polled every 100 ms for up to
		// 20 seconds.
		long deadline = System.currentTimeMillis() + 20_000;
		while (!marker.exists() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertTrue(marker.exists(), "the plugin's runMenu ran");
	}

	/** The plugin the jar holds: its menu item writes the marker file. */
	public static class TinyPlugin implements PluginContract {
		public void init() {
		}

		public void runMenu() {
			try {
				// Writes "ran" to the path in the system property; an I/O failure is rethrown
				// unchecked, since `runMenu` declares no exceptions.
				Files.writeString(Path.of(System.getProperty("tiny.plugin.marker")), "ran");
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}

		public void runContextMenu(SimpleGeologicalObject so) {
		}

		public void runGroupContextMenu(List<SimpleGeologicalObject> soList) {
		}

		public void close() {
		}
	}

	/**
	 * Writes a jar of two entries: the descriptor as `plugin.goml`, and the `TinyPlugin` class
	 * file under its package path so the class name in the descriptor resolves.
	 */
	private void jar(File jarFile, String descriptor) throws Exception {
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile))) {
			out.putNextEntry(new JarEntry("plugin.goml"));
			out.write(descriptor.getBytes("UTF-8"));
			out.putNextEntry(new JarEntry("ogms/plugins/PluginJarTest$TinyPlugin.class"));
			// The resource name is relative, so it resolves in `PluginJarTest`'s own package
			// folder, where the nested class file lives.
			out.write(PluginJarTest.class.getResourceAsStream("PluginJarTest$TinyPlugin.class").readAllBytes());
		}
	}
}
