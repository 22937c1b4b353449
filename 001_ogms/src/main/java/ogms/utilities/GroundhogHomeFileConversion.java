/*
 * Asks the user where an earlier workspace lives and whether to delete the old files, then runs
 * the conversion on a background thread. If resources.txt exists in the home configuration
 * directory, no chooser is shown and that directory itself becomes the source. Cancelling the
 * chooser ends the method with nothing changed. The worker thread calls convertWorkspace away from
 * the event thread and posts progress updates and the returned message back through invokeLater,
 * so the widget and dialogs are only touched on the Swing thread.
 */
package ogms.utilities;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.MapWindow;

public class GroundhogHomeFileConversion {
    
	public static void fileConversion(final MapWindow parentWindow) {
		// does resources.txt exist to hold work space locations
		File resourcesFile = new File("" + SessionWorkspace.getHome().getGroundhogHomeConfigurationDirectory() + "\\resources.txt");
		// The flag is passed as convertWorkspace's last argument, so the conversion is told which
		// of the two sources was used.
		final boolean overwrittenWorkspace = resourcesFile.exists();
		
		// find out from where we are to recover the Groundhog workspace
		final File oldFolder;
		if (!overwrittenWorkspace) {
		    final JFileChooser chooser = new JFileChooser();
		    chooser.setDialogTitle("Please select folder where previous workspace was held");
		    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		    
			// wait until a directory is chosen
		    int returnVal = chooser.showOpenDialog(parentWindow);
		    
		    if (returnVal == JFileChooser.APPROVE_OPTION) {
				oldFolder = chooser.getSelectedFile();
				System.out.println("Chosen Groundhog Home folder is " + oldFolder);
		    }
		    else oldFolder = null;
		} else {
		    oldFolder = new File(SessionWorkspace.getHome().getGroundhogHomeConfigurationDirectory());
		}
		
		// Null means the chooser was cancelled or closed, so nothing is converted and the delete
		// question is never asked.
		if (oldFolder == null) {
			return;
		}
		
		final int answer = JOptionPane.showConfirmDialog(parentWindow,
		"Delete files from old location?", "Delete Files?", JOptionPane.YES_NO_OPTION);
		
		final boolean removeOldFiles;
		if (answer == JOptionPane.YES_OPTION) {
			removeOldFiles = true;
		} else {
			removeOldFiles = false;
		}

		// The anonymous thread captures oldFolder, removeOldFiles and overwrittenWorkspace, which
		// is why those locals are final.
		Thread t = new Thread() {
			public void run() {
				// set the progress widget
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SessionWorkspace.getProgressWidget().setValue(50);
						SessionWorkspace.getProgressWidget().setString("Converting Workspace");						
					}
				});
				
				final String conversionMessage;
				conversionMessage = SessionWorkspace.getHome().convertWorkspace(SessionWorkspace.getMainWindow(), 
						oldFolder, removeOldFiles, overwrittenWorkspace);
				
				// set the progress widget
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SessionWorkspace.getProgressWidget().setValue(100);
						SessionWorkspace.getProgressWidget().setString("Workspace Converted");						
					}
				});
				
				// provide some user feedback
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The text shown is whatever convertWorkspace returned.
						JOptionPane.showMessageDialog(parentWindow, conversionMessage);						
					}
				});
			}
		};
		t.start();
	}
}
