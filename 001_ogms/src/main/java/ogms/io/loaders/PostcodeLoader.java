/*
 * Asks for a postcode, scans the workspace's postcode data file for it on a background thread, and
 * adds the matching location to the session as a point. Progress text and result dialogs are
 * posted back to the Swing event thread. Blank or cancelled input starts no thread.
 */
package ogms.io.loaders;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.cultural.Postcode;
import uk.ac.draviren.squirrel.api.geometry.PointXY;

public class PostcodeLoader {

	public PostcodeLoader() {
		loadPostcode();
	}

	private void loadPostcode() {
		String postcode = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter FULL Postcode", "Postcode Search", JOptionPane.QUESTION_MESSAGE);

		if (postcode == null) {
			return;
		}
		if (postcode.trim().length() < 1) {
			return;
		}

		Thread loaderThread = new Thread() {

			public void run() {

				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						SessionWorkspace.getProgressWidget().setString("Searching for postcode...");
					}
				});

				try (FileReader filer = new FileReader(SessionWorkspace.getPostcodeDataFile());
						BufferedReader buffr = new BufferedReader(filer)) {
					String line;

					// The search key is the input upper-cased, with all whitespace removed and
					// wrapped in double quotes. For example, " k1 2m" becomes K12M in quotes, so a
					// line matches only when it begins with exactly that quoted text.
					String postcodeUC = "\"" + postcode.toUpperCase().replaceAll("\\s", "") + "\"";

					while ((line = buffr.readLine()) != null) {
						if (line.startsWith(postcodeUC)) {
		
							// Whitespace is stripped from the whole line before it is split on
							// commas. The third and fourth fields are parsed as x and y, and the
							// point keeps the postcode as the user typed it.
							String[] values = line.replaceAll("\\s", "").split(",");
							double x = Double.parseDouble(values[2]);
							double y = Double.parseDouble(values[3]);
							
							final PointXY pt = new Postcode(x, y, postcode);
							
							SwingUtilities.invokeLater(new Runnable() {
								public void run(){
									SessionWorkspace.addPoint(pt);
									JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Postcode Search Complete.", "Done", JOptionPane.INFORMATION_MESSAGE);
									SessionWorkspace.getProgressWidget().setValue(0);
									SessionWorkspace.getProgressWidget().setString("");
								}
							});
							// Only the first matching line is used. Returning here closes the
							// reader and skips the no-results message.
							return;
						}
					}
					
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "No Results For " + postcode, "Done", JOptionPane.INFORMATION_MESSAGE);
							SessionWorkspace.getProgressWidget().setValue(0);
							SessionWorkspace.getProgressWidget().setString("");
						}
					});

				}
				catch(Exception e) {
					// Any exception, including a bad number on a matched line, ends with this same
					// message.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Postcode file not accessible.", "Error", JOptionPane.ERROR_MESSAGE);
							SessionWorkspace.getProgressWidget().setValue(0);
							SessionWorkspace.getProgressWidget().setString("");
						}
					});
				}
			}
		};

		loaderThread.start();
	}
}
