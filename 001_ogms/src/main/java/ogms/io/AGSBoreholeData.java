package ogms.io;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.io.ags.AGSDownload;

public class AGSBoreholeData {

	private List<Borehole> boreholes;

	/**
	 * 
	 * @param bhs
	 */
	public AGSBoreholeData(List<Borehole> bhs) {
		super();
		/* set boreholes */
		this.boreholes = bhs;
	}
	
	/**
	 * Asks for a file name and writes the boreholes to it in AGS format
	 * on a separate thread
	 */
	public void saveAGSFile() {
		/* File to write data to */
		String fileName = null;
		/* Set up the file chooser */
		final JFileChooser chooser = new JFileChooser();
		/* Add a custom file filter */
		FileNameExtensionFilter filter = new FileNameExtensionFilter("AGS file (*.ags)", "ags");
		chooser.setFileFilter(filter);
		/* Set the dialog title */
		chooser.setDialogTitle("Save boreholes to AGS File");
		/* set the current directory */
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		/* Show save dialog; this method does not return until the dialog is 
		 * closed */
		int returnVal = chooser.showSaveDialog(null);
		/* if 'Save' is pressed */
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			/* get the selected file name */
			fileName = chooser.getSelectedFile().getPath();
			/* set the current directory */
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
			/* if the selected file does not end in .ags or .AGS */
			if (!fileName.toLowerCase().endsWith(".ags")) {
				// The extension is added before the existence check, so the overwrite prompt
				// refers to the file actually written. The lower-case test leaves ".AGS"
				// unchanged.
				fileName += ".ags";
			}
			/* if the file name already exists */
			File existFile =  new File (fileName);
			if(existFile.exists()) {
				/* ask confirmation to overwrite */
				String message = "File Exists. Overwrite? NB This may also overwrite files which start with the same file name, \n but are suffixed with _1, _2 ...";
				String title = "File exists";
				int theSelection = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
				/* if 'Yes' not received */
				if(theSelection != JOptionPane.YES_OPTION) {
					/* set fileName to null */
					fileName = null;
					// This is only shown when overwrite is declined; cancelling the chooser leaves
					// fileName null with no message.
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The borehole data was not saved.", "Data Not Saved", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		
		// The anonymous Thread can only capture a final variable, and fileName is reassigned
		// above.
		final String fileN = fileName;
		/* create AGS file in a separate Thread */
		Thread thread = new Thread() {                                    
            // The thread is started even when no file was chosen; run then does nothing. The
            // download runs off the Event Dispatch Thread so the window stays responsive, and it
            // reads the borehole list at that time.
            public void run() {
            	/* create AGS Download object */
            	AGSDownload agsDownload = null;
            	/* if the fileName is available */
            	if (fileN != null) {
            		/* create the AGSDownload object */
            		agsDownload = new AGSDownload(fileN, boreholes);
                	/* Create AGS file */
                	agsDownload.downloadData(SessionWorkspace.getAgsUrl());
                	/* display completion message on Event Dispatch Thread */
                	SwingUtilities.invokeLater(new Runnable() { 
    					// Swing components must be used on the Event Dispatch Thread, hence
    					// invokeLater.
    					public void run() 
    					{
    						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The borehole data was successfully downloaded to AGS data format.", "Download Complete", JOptionPane.INFORMATION_MESSAGE);
    					}
    				});
            	}
            }};
        /* start the Thread */
        thread.start();

	}

}
