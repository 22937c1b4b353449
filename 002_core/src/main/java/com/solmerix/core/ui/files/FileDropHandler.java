/*
 * Receives files dropped onto the start panel and hands them to BoreholeReports.handleDroppedFiles
 * along with the panel. setTarget must be called before a drop, otherwise null is passed as the
 * panel. Every drop is accepted as a copy, only the File entries of the dropped list are kept, and
 * any exception marks the drop as failed.
 */
package com.solmerix.core.ui.files;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.ui.dialogs.StartPanel;

public final class FileDropHandler extends DropTargetAdapter
{
  private StartPanel target;

  @Override
  public final void drop(DropTargetDropEvent e)
  {
    try {
      DropTargetContext context = e.getDropTargetContext();

      e.acceptDrop(DnDConstants.ACTION_COPY);
      Transferable t = e.getTransferable();
      Object o = t.getTransferData(DataFlavor.javaFileListFlavor);

      // Items that are not files are left out. When no files remain, the handler is not called,
      // but the drop still completes as successful.
      if ((o instanceof List)) {
        List originalList = (List)o;
        List fileList = new ArrayList();

        for (Object item : originalList) {
          if ((item instanceof File)) {
            File f = (File)item;
            fileList.add(f);
          }
        }

        if (fileList.size() > 0) {
          BoreholeReports.handleDroppedFiles(fileList, target);
        }

      }

      context.dropComplete(true);
    }
    catch (Exception ioe) {
      ioe.printStackTrace();
      e.dropComplete(false);
    }
  }

  public final void setTarget(StartPanel target) {
    this.target = target;
  }
}
