/*
 * Exports the session's geological sequence to a GVS file the user chooses. When the chooser's
 * options panel asks for it, the colour codes also go to a GLEG file with the same base name. Both
 * outcomes are gathered into one message dialog at the end.
 */
package ogms.io.exporters;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GVSExporterOptions;

import uk.ac.draviren.squirrel.api.io.gsi3d.GLEGExporter;
import uk.ac.draviren.squirrel.api.io.gsi3d.GVSExporter;

/**
 * Asks for a file and writes the session's geological sequence to it in GSI3D GVS format
 * ({@link GVSExporter}), optionally with the colour codes in a GLEG file beside it.
 */
public class GVSExport {

	public static void exportToGVS(Component parent) {
		// This is checked before the chooser opens, so no dialog appears when there is nothing to
		// export.
		if (SessionWorkspace.getStratColumn() == null) {
			JOptionPane.showMessageDialog(parent, "There is no geological sequence to export.", "GVS Export", JOptionPane.WARNING_MESSAGE);
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Export Geological Sequence To GVS");
		chooser.setFileFilter(new FileNameExtensionFilter("GSI3D GVS file (*.gvs)", "gvs"));
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentProjectDirectory());
		GVSExporterOptions options = new GVSExporterOptions(true);
		chooser.setAccessory(options);
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String fileName = chooser.getSelectedFile().getPath();
		if (!fileName.toLowerCase().endsWith(".gvs")) {
			fileName = fileName + ".gvs";
		}
		boolean ok = GVSExporter.export(fileName, SessionWorkspace.getStratColumn());
		String message = ok ? "Sequence exported to " + fileName : "Unable to export to " + fileName;
		// The GLEG file is written only after the GVS export has succeeded.
		if (ok && options.glegRequired()) {
			// By now the name ends in ".gvs" in some letter case, so dropping four characters
			// swaps the extension: "seq.GVS" gives "seq.gleg".
			String glegName = fileName.substring(0, fileName.length() - 4) + ".gleg";
			message += GLEGExporter.export(glegName) ? "\nColour codes exported to " + glegName : "\nUnable to export to " + glegName;
		}
		// The icon follows the GVS result alone, so a failed GLEG export still shows as
		// information.
		JOptionPane.showMessageDialog(parent, message, "GVS Export", ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
	}
}
