/*
 * Lets the user pick an ASCII grid (.asc) file, imports it as a grid data object, and registers it
 * with the session workspace and its combo box. All of this runs from the constructor, on the
 * calling thread.
 */
package ogms.io.loaders;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.io.filters.ASCIIGridImportFilter;

public class AsciiGridLoader
{

    /**
     * Default constructor
     */
    public AsciiGridLoader()
    {
        load();
    }

    /**
     * Opens a file chooser to choose a ASCII grid file for import.
     */
    private void load() {
        JFileChooser chooser = new JFileChooser();

        FileNameExtensionFilter filter = new FileNameExtensionFilter("ASCII grid file (*.asc)", "asc");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Select grid file for import");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

        int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getPath();

            // Import runs only for a path that exists on disk, so a typed-in name of a missing
            // file is silently ignored.
            if(fileName != null && new File(fileName).exists()) {
                // The object's name then has every lowercase ".asc" removed, so "dem.asc" becomes
                // "dem", while "DEM.ASC" stays unchanged.
                Grid2DDataObject gdo = ASCIIGridImportFilter.importGrid(
                        fileName, null);

                // Remove file extension from object name
                gdo.setName(gdo.getName().replace(".asc", ""));
                SessionWorkspace.addGridDataObject(gdo);
                SessionWorkspace.addToCapCombo(gdo);
            }

            // This is saved after any approved choice, even a missing file, so the next chooser
            // opens in the same folder.
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
        }
    }

}
