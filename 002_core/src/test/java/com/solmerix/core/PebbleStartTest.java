package com.solmerix.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.solmerix.core.borehole2.LicenceManager;
import com.solmerix.core.borehole2.LicenceStatus;
import com.solmerix.core.ui.dialogs.MainFrame;
import com.solmerix.core.ui.state.Bootstrap;

/**
 * The start of the report publisher as a new user: the main frame shows with its drawn buttons, and
 * the copy is unlicensed with the trial on offer.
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
	}
}
