package ogms.utilities;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens a web address (or a file:// address) in the system browser.
 */
public class BareBonesBrowserLauncher {

	public static void openURL(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url.replace(" ", "%20")));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Error attempting to launch web browser:\n" + e.getLocalizedMessage());
		}
	}
}
