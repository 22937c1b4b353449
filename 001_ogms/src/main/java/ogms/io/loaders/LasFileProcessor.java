/*
 * Loads one LAS file into the session workspace as a borehole dataset, reporting progress on the
 * main window's loading label and in dialogs. The two shorter processFile overloads fill in false
 * for the deviated-well and embedded flags and delegate to the four-argument version, which does
 * all the work on the calling thread. When a deviated well path is requested, survey rows come
 * either from the LAS curve table or from a CSV the user chooses. They are mapped to the mandatory
 * survey fields and applied to the dataset before it is added.
 */
package ogms.io.loaders;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.tabular.FieldMappingDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.io.las.LASLoader;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

public class LasFileProcessor {
	
	/**
	 * Both icons are loaded once per instance and reused for the loading label: the hourglass
	 * while reading, the tick on success.
	 */
	private ImageIcon hourglassIcon = new ImageIcon(ResourceLoader.getInstance().getImage("hourglass.gif"));
	private ImageIcon tickIcon = new ImageIcon(ResourceLoader.getInstance().getImage("tick.gif"));
	
	public void processFile(String filePath, JProgressBar progressWidget) {
		processFile(filePath, progressWidget, false);
	}
	
	public void processFile(String filePath, JProgressBar progressWidget, boolean deviatedWellPath) {
		processFile(filePath, progressWidget, deviatedWellPath, false);
	}
	
	/**
	 * Process a single LAS file
	 * @param filePath the path to the LAS file to process
	 * @param progressWidget the progress bar to update
	 * @param deviatedWellPath <code>true</code> to import survey data for a deviated well path
	 * @param embedded <code>true</code> to take the survey from the LAS curve data instead of a CSV file
	 */
	public void processFile(String filePath, JProgressBar progressWidget, boolean deviatedWellPath, boolean embedded) {
		try
		{
			System.out.println("chooser.getSelectedFile().getPath()" + filePath);
			SessionWorkspace.getMainWindow().setDbLoadingLabel("Loading File '" + filePath + "'...", Color.red, hourglassIcon);
			
			// The loader reports reading progress through the supplied bar, so the widget is set
			// before readData is called.
			LASLoader aLasLoader = new LASLoader(filePath);
			aLasLoader.setProgressWidget(progressWidget);
					
			BoreholeDataset aBDS = aLasLoader.readData();
			
			// A null dataset ends processing before anything is added; the user is told.
			if (aBDS == null) {
				System.err.println("Borehole dataset loaded from LAS is null");
				SessionWorkspace.getMainWindow().setDbLoadingLabel("File '" + filePath + "' could not be loaded.", Color.red, null);
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "File '" + filePath + "' could not be loaded.", "LAS File Load Failed", javax.swing.JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Survey import is optional. If the user cancels the file chooser or the mapping
			// dialog, or the mapping yields no table, the dataset is still added below without
			// survey data.
			if (deviatedWellPath) {
				
				if (embedded) {
					
					// Embedded mode maps the dataset's own table named "Curve Data" onto the
					// mandatory survey fields instead of reading a separate file.
					FieldMappingDialog fmd = FieldMappingDialog.newInstance(aBDS.getTableManager().getTable("Curve Data"), TableQueryUtilities.getMandatoryFieldsForSurvey());
					fmd.setVisible(true);
					if (!fmd.cancelled()) {
						Table t = fmd.getProcessedTable(); 
						if (t != null) {
							TableImporter.processSurveyToBoreholes(t, aBDS);
						}
					}
				} else {
				
					JFileChooser chooser = new JFileChooser();
				    chooser.setDialogTitle("Import CSV: Survey");
				    FileNameExtensionFilter filter = new FileNameExtensionFilter(
				        "CSV Table (*.csv)", "csv");
				    chooser.setFileFilter(filter);
				    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				    int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
				    if(returnVal == JFileChooser.APPROVE_OPTION) {
				    	String file = chooser.getSelectedFile().getPath();
				    	if (file != null) {
				    		 // The chosen directory is stored in the workspace so the next chooser
				    		 // that reads it starts in the same place.
				    		 SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
				    		 
				    		 FieldMappingDialog fmd = FieldMappingDialog.newInstance(file, TableQueryUtilities.getMandatoryFieldsForSurvey());
				    		 fmd.setVisible(true);
				    		 if (!fmd.cancelled()) {
				    			 Table t = fmd.getProcessedTable(); 
				    			 if (t != null) {
				    				 TableImporter.processSurveyToBoreholes(t, aBDS);
				    			 }
				    		 }
				    	
				    	}
				    }
				}
			}
			
			SessionWorkspace.addBoreholeDataset(aBDS);
			SessionWorkspace.getMainWindow().setDbLoadingLabel("File '" + filePath + "' loaded.", Color.black, tickIcon);
			
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "LAS file Load Complete", "Las File Loaded", javax.swing.JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception e)
		{
			// Any exception after the loading label is set, including one thrown by the survey
			// steps, leaves the dataset unadded and puts the exception text in the error dialog.
			e.printStackTrace();
			System.out.println(e + ": File doesn't exist or is wrong format.");
			SessionWorkspace.getMainWindow().setDbLoadingLabel("File '" + filePath + "' could not be loaded.", Color.red, null);
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "File '" + filePath + "' could not be loaded:\n" + e, "LAS File Load Failed", javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}
}
