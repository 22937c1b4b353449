/*
 * Runs on the Swing event thread after PublishThread's merge of the PDFs throws. It first clears
 * the progress display with an empty label and the value 101, then shows a modal error dialog over
 * the main frame. The owner argument is accepted but not kept.
 */
package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

import javax.swing.JOptionPane;

/**
 ** Ends the progress display and reports a failed collation.
 */
final class CollateErrorDialogTask
    implements Runnable {
    // ********** INITIALISATION **********
    CollateErrorDialogTask(final PublishThread owner) { }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        AppConfig.getMainFrame().getPanel().setProgress("", 101D);
        // Progress is ended before the dialog because showMessageDialog blocks until the user
        // dismisses it.
        JOptionPane.showMessageDialog(AppConfig.getMainFrame(),
                  "Pebble Geo failed to collate the PDF file.\n\nIt might be that you have a PDF with the same" +
                  "\nname open in your PDF viewer already.\n\nPlease close your PDF viewer application and try again.\n",
                  "Can't Publish",
                  JOptionPane.ERROR_MESSAGE);
    }
}
