package ogms.uicomponents;

import static ogms.uicomponents.SwingDriver.answer;
import static ogms.uicomponents.SwingDriver.edt;
import static ogms.uicomponents.SwingDriver.find;
import static ogms.uicomponents.SwingDriver.menu;
import static ogms.uicomponents.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import ogms.appstart.RunningProgram;
import ogms.licensing.LicenseManager;

/**
 * Opens the ☰ Help menu's About and licence dialogs as a user without a licence key, and checks that
 * Upgrade User Account refuses an expiry date beyond two years or one that is not a date.
 */
class HelpMenuTest {

	@Test
	void aboutAndLicenceInformationShowTheEditionTheCodeGivesAUserWithoutAKey() throws Exception {
		RunningProgram.start();
		menu("Help", "About Groundhog");
		Window about = waitFor(w -> w instanceof AboutDialog);
		// without a key the program runs as the free and open edition, which counts as professional
		assertEquals("About Groundhog Desktop Professional Version:2.6.0", ((JDialog) about).getTitle());
		assertTrue(edt(() -> find(about, JTextArea.class, t -> true).getText().contains("Copyright")));
		edt(() -> {
			about.dispose();
			return null;
		});

		menu("Help", "Licensing", "Show License Information");
		Window info = waitFor(w -> w instanceof JDialog && "License Information".equals(((JDialog) w).getTitle()));
		assertNotNull(find(info, JLabel.class, l -> "***Professional Edition***".equals(l.getText())));
		assertFalse(LicenseManager.isInternalVersion());
		answer(null, "OK");
	}

	@Test
	void upgradeUserAccountRefusesAnExpiryBeyondTwoYearsAndOneThatIsNotADate() throws Exception {
		RunningProgram.start();
		String tooLate = LocalDate.now().plusYears(2).plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		assertEquals("Invalid expiry date entered - please enter a date with 2 years", upgradeWithExpiry(tooLate));
		assertEquals("Invalid expiry date entered -no license key generated", upgradeWithExpiry("31-12-2030"));
	}

	/** Runs Upgrade User Account with the given expiry text and returns the message it ends with. */
	private static String upgradeWithExpiry(String expiry) throws Exception {
		menu("Help", "Licensing", "Upgrade User Account");
		answer("someone@example.org", "OK");
		answer(null, "OK");
		answer(expiry, "OK");
		Window refused = waitFor(w -> w instanceof JDialog && "Invalid Expiry Date".equals(((JDialog) w).getTitle()));
		String message = edt(() -> String.valueOf(find(refused, JOptionPane.class, p -> true).getMessage()));
		answer(null, "OK");
		return message;
	}
}
