/*
 * Queued when the cross-section render returns a null file, or one that does not exist, without
 * throwing. Progress is cleared to an empty label at 101, then a modal error dialog is shown over
 * the main frame, with the same wording as the other failure dialogs.
 */
package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

import javax.swing.JOptionPane;

/**
 ** Ends the progress display and reports that no PDF was produced.
 */
final class RenderFailedDialogTask
    implements Runnable {
    // ********** INITIALISATION **********
    RenderFailedDialogTask(final CrossSectionRenderThread owner) { }
    
    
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
