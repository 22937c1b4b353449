/*
 * Queued on the event thread when CrossSectionRenderThread's renderCrossSection call throws. It
 * clears the progress display with an empty label and value 101, then shows a modal error dialog
 * over the main frame. The dialog text is the same as the collation error dialog's.
 */
package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

import javax.swing.JOptionPane;

/**
 ** Ends the progress display and reports a failed render.
 */
final class RenderExceptionDialogTask
    implements Runnable {
    // ********** INITIALISATION **********
    RenderExceptionDialogTask(final CrossSectionRenderThread owner) { }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        AppConfig.getMainFrame().getPanel().setProgress("", 101D);
        JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
                  "Pebble Geo failed to collate the PDF file.\n\nIt might be that you have a PDF with the same" +
                  "\nname open in your PDF viewer already.\n\nPlease close your PDF viewer application and try again.\n",
                  "Can't Publish",
                  JOptionPane.ERROR_MESSAGE);
    }
}
