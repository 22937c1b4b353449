package com.solmerix.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.solmerix.core.ui.appstart.AppConfig;
import com.solmerix.core.ui.appstart.RunPebble;
import com.solmerix.core.ui.dialogs.MainFrame;

/**
 * Starts the report publisher once per test run through its own start, {@link RunPebble#main}, as a new
 * user (no settings file or preferences under user.home), and answers the dialogs it shows: each message
 * is recorded, a chooser gets the next queued File, an input field the next queued String, and the button
 * named by the next queued String is pressed (else the first button).
 */
final class RunningPebble {

	/** Queued answers: File for a chooser, String for an input field or a button. */
	static final Deque<Object> answers = new ConcurrentLinkedDeque<>();
	/** The title and message of every dialog answered, in order. */
	static final List<String> messages = new CopyOnWriteArrayList<>();

	private static Thread answerer;

	private RunningPebble() {
	}

	static synchronized MainFrame start() throws Exception {
		if (answerer == null) {
			File home = new File(System.getProperty("user.home"));
			home.mkdirs();
			new File(home, "pgsysconfig.prp").delete();
			try (java.util.stream.Stream<java.nio.file.Path> prefs = Files.walk(new File(home, ".java").toPath())) {
				prefs.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (java.io.IOException noPreferencesYet) {
			}
			SwingUtilities.invokeLater(() -> RunPebble.main(new String[0]));
			answerer = new Thread(() -> {
				while (true) {
					try {
						Thread.sleep(200);
						SwingUtilities.invokeAndWait(RunningPebble::answer);
					} catch (Exception e) {
					}
				}
			}, "answer dialogs");
			answerer.setDaemon(true);
			answerer.start();
		}
		long deadline = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < deadline) {
			MainFrame frame = AppConfig.getMainFrame();
			if (frame != null && frame.isShowing())
				return frame;
			Thread.sleep(200);
		}
		throw new IllegalStateException("the main frame did not show");
	}

	/** Waits until a dialog whose title or message contains the text has been answered. */
	static String awaitMessage(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < deadline) {
			for (String m : messages)
				if (m.contains(text))
					return m;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with '" + text + "', seen: " + messages);
	}

	private static void answer() {
		for (Window w : Window.getWindows()) {
			if (!w.isShowing())
				continue;
			JFileChooser chooser = find(w, JFileChooser.class);
			if (chooser != null) {
				Object a = answers.poll();
				if (a instanceof File) {
					chooser.setSelectedFile((File) a);
					chooser.approveSelection();
				} else
					chooser.cancelSelection();
				continue;
			}
			JOptionPane pane = find(w, JOptionPane.class);
			if (pane == null)
				continue;
			messages.add(((java.awt.Dialog) w).getTitle() + ": " + pane.getMessage());
			Object a = answers.peek() instanceof String ? answers.poll() : null;
			JTextField field = find(pane, JTextField.class);
			if (field != null && a != null) {
				field.setText((String) a);
				a = null;
			}
			List<JButton> buttons = new ArrayList<>();
			collect(pane, buttons);
			JButton press = buttons.get(0);
			for (JButton b : buttons)
				if (b.getText().equals(a))
					press = b;
			press.doClick();
		}
	}

	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	static void collect(Component c, List<JButton> out) {
		if (c instanceof JButton)
			out.add((JButton) c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, out);
	}
}
