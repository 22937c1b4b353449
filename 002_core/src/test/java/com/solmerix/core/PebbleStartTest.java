package com.solmerix.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.solmerix.core.borehole2.LicenceManager;
import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.ui.dialogs.MainFrame;
import com.solmerix.core.ui.state.Bootstrap;

/**
 * The start of the report publisher as a new user: the main frame shows with its drawn buttons, and
 * the copy is unlicensed with the trial on offer; the window icon and the start panel's banner are read from
 * images/ of the working directory.
 */
class PebbleStartTest {

	@Test
	void startShowsUnlicensedFrame() throws Exception {
		MainFrame frame = RunningPebble.start();
		assertTrue(frame.isShowing());
		assertEquals("Pebble Geo - Unlicensed", frame.getTitle());
		for (String key : new String[] { "LOAD", "REFRESH", "CLEAR", "PUBLISH", "PDF_TOOLS", "HELP", "EXIT", "OPTIONS", "TRIAL" })
			assertNotNull(Bootstrap.findSelection(key), key);
		assertTrue(Bootstrap.findSelection("LOAD").isShown());
		assertFalse(LicenceStatus.isValid());
		assertFalse(LicenceStatus.isUsable());
		assertTrue(LicenceManager.isTrialAvailable());
		assertNotNull(frame.getIconImage());
		// a banner that cannot be read prints a stack trace on every paint of the start panel
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			SwingUtilities.invokeAndWait(() -> frame.getPanel().paint(new BufferedImage(1000, 700, BufferedImage.TYPE_INT_RGB).createGraphics()));
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
	}
}
