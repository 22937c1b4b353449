/*
 * Lets the user pick a save file and writes the session's rock colour codes there in GLEG form,
 * then reports success or failure in a message dialog. GLEGExporter.export does the writing; this
 * method only chooses and completes the file name.
 */
package ogms.io.exporters;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.io.gsi3d.GLEGExporter;

/**
 * Asks for a file and writes the session's rock colour codes to it in GSI3D GLEG format
 * ({@link GLEGExporter}).
 */
public class GLEGExport {

	public static void exportToGLEG(Component parent) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Export Colour Codes To GLEG");
		chooser.setFileFilter(new FileNameExtensionFilter("GSI3D legend file (*.gleg)", "gleg"));
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentProjectDirectory());
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String fileName = chooser.getSelectedFile().getPath();
		// The check ignores case, so "legend.GLEG" is kept as it is while "legend" becomes
		// "legend.gleg".
		if (!fileName.toLowerCase().endsWith(".gleg")) {
			fileName = fileName + ".gleg";
		}
		// export reports its outcome as a boolean, which picks the information or the error
		// dialog.
		if (GLEGExporter.export(fileName)) {
			JOptionPane.showMessageDialog(parent, "Colour codes exported to " + fileName, "GLEG Export", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(parent, "Unable to export to " + fileName, "GLEG Export", JOptionPane.ERROR_MESSAGE);
		}
	}
}
