/*
 * Accepts a drop as a copy, reads the dropped file list and sends each file to the project or
 * shapefile loader by its lower-cased name ending.
 */
package ogms.uicomponents;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import ogms.context.SessionWorkspace;

/**
 * Accepts files dropped onto the main window: projects (*.gop) are opened and shapefiles (*.shp)
 * are loaded; other files are reported and ignored.
 */
public class FileDropper extends DropTargetAdapter {

	@Override
	public void drop(DropTargetDropEvent e) {
		try {
			// The drop is accepted before its data is read. Any exception while reading or loading
			// marks the drop as failed and skips the files after it.
			e.acceptDrop(DnDConstants.ACTION_COPY);
			Object o = e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			if (o instanceof List) {
				for (Object item : (List<?>) o) {
					if (item instanceof File) {
						File f = (File) item;
						String lowercaseName = f.getName().toLowerCase();
						if (lowercaseName.endsWith(".gop")) {
							SessionWorkspace.loadProject(f.getPath());
						} else if (lowercaseName.endsWith(".shp")) {
							SessionWorkspace.loadShapefile(f);
						} else {
							System.out.println("Dropped file not recognised: " + f.getPath());
						}
					}
				}
			}
			e.dropComplete(true);
		} catch (Exception ex) {
			ex.printStackTrace();
			e.dropComplete(false);
		}
	}
}
