package ogms.uicomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import ogms.context.SessionWorkspace;

/**
 * Drives the running program's windows from a test as a user would: clicks menu items and buttons, and
 * answers the file choosers and option panes they show from the test thread.
 */
public final class SwingDriver {

	private SwingDriver() {
	}

	/** Runs on the event thread and returns the result. */
	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** Clicks the item at the given path of the main window's menu without waiting for it. */
	public static void menu(String... path) throws Exception {
		Field jpm = MainWindow.class.getDeclaredField("jpm");
		jpm.setAccessible(true);
		JMenuItem item = edt(() -> {
			MenuElement e = (MenuElement) jpm.get(SessionWorkspace.getMainWindow());
			for (String name : path) {
				MenuElement parent = e;
				e = byText(parent, name);
				if (e == null) {
					throw new AssertionError("no menu item " + name + " in " + parent);
				}
			}
			return (JMenuItem) e;
		});
		SwingUtilities.invokeLater(item::doClick);
	}

	public static MenuElement byText(MenuElement e, String name) {
		for (MenuElement sub : e.getSubElements()) {
			MenuElement found = sub instanceof JMenuItem && name.equals(((JMenuItem) sub).getText()) ? sub
					: sub instanceof JMenu ? null : byText(sub, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Right-clicks the row of the workspace tree whose node holds an object matching node, then clicks the item at
	 * the given path of the menu that shows, without waiting for it.
	 */
	static void treeMenu(Predicate<Object> node, String... path) throws Exception {
		JTree tree = edt(() -> find(find(SessionWorkspace.getMainWindow(), DataTreePanel.class, t -> true), JTree.class, t -> true));
		edt(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath p = tree.getPathForRow(row);
				if (node.test(((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject())) {
					Rectangle r = tree.getRowBounds(row);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
							r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
					return null;
				}
				if (p.getPathCount() <= 2) {
					tree.expandRow(row);
				}
			}
			throw new AssertionError("no such node in the tree");
		});
		popupMenu(path);
	}

	/** Clicks the item at the given path of the popup menu showing now, without waiting for it. */
	static void popupMenu(String... path) throws Exception {
		JMenuItem item = edt(() -> {
			MenuElement e = null;
			for (Window w : Window.getWindows()) {
				JPopupMenu shown = w.isShowing() ? find(w, JPopupMenu.class, Component::isShowing) : null;
				e = shown != null ? shown : e;
			}
			for (String name : path) {
				e = byText(e, name);
				if (e == null) {
					throw new AssertionError("no menu item " + name);
				}
			}
			return (JMenuItem) e;
		});
		SwingUtilities.invokeLater(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			item.doClick();
		});
	}

	/** Moves the mouse to (x, y) on c, then presses, releases and clicks a button there, without waiting for it. */
	static void mouse(Component c, double x, double y, int button, int clicks) {
		SwingUtilities.invokeLater(() -> {
			long t = System.currentTimeMillis();
			int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, t, 0, (int) x, (int) y, 0, false, MouseEvent.NOBUTTON));
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				c.dispatchEvent(new MouseEvent(c, id, t, id == MouseEvent.MOUSE_PRESSED ? mask : 0, (int) x, (int) y, clicks,
						button == MouseEvent.BUTTON3, button));
			}
		});
	}

	/** Clicks the button with this tool tip or text inside c without waiting for it. */
	static void click(Container c, String tipOrText) throws Exception {
		AbstractButton b = edt(() -> find(c, AbstractButton.class,
				x -> tipOrText.equals(x.getToolTipText()) || tipOrText.equals(x.getText())));
		if (b == null) {
			throw new AssertionError("no button " + tipOrText);
		}
		SwingUtilities.invokeLater(b::doClick);
	}

	public static Window waitFor(Predicate<Window> p) throws Exception {
		long deadline = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < deadline) {
			Window found = edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && p.test(w)) {
						return w;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no such window showed");
	}

	static void waitUntil(BooleanSupplier condition, String what) throws Exception {
		long deadline = System.currentTimeMillis() + 30_000;
		while (!edt(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting: " + what);
			}
			Thread.sleep(100);
		}
	}

	/** The file chooser that shows next. */
	public static JFileChooser chooser() throws Exception {
		Window w = waitFor(x -> find(x, JFileChooser.class, c -> true) != null);
		return edt(() -> find(w, JFileChooser.class, c -> true));
	}

	/** Approves the file chooser that shows next with the given file. */
	public static void choose(File f) throws Exception {
		JFileChooser chooser = chooser();
		edt(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
			return null;
		});
	}

	/** Presses a button of the option pane that shows next, after typing into its field when text is given. */
	public static void answer(String text, String button) throws Exception {
		Window w = waitFor(x -> find(x, JOptionPane.class, c -> true) != null);
		edt(() -> {
			if (text != null) {
				find(w, JTextField.class, t -> true).setText(text);
			}
			find(w, AbstractButton.class, b -> button.equals(b.getText())).doClick();
			return null;
		});
	}

	/** Picks this value in the combo of the option pane showing next and presses OK. */
	static void pick(Object value) throws Exception {
		Window w = waitFor(x -> find(x, JOptionPane.class, p -> true) != null && find(x, JComboBox.class, c -> true) != null);
		edt(() -> {
			find(w, JComboBox.class, c -> true).setSelectedItem(value);
			return null;
		});
		answer(null, "OK");
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
		if (type.isInstance(c) && p.test((T) c)) {
			return (T) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
