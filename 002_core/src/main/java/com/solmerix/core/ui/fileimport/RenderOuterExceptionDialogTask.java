/*
 * Queued when CrossSectionRenderThread's outer try catches an exception, for example from the
 * invokeAndWait call that shows the scaling warning. The progress display is cleared at 101 before
 * a modal error dialog with the shared failure wording is shown over the main frame.
 */
package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

import javax.swing.JOptionPane;

/**
 ** Ends the progress display and reports an unexpected failure.
 */
final class RenderOuterExceptionDialogTask
    implements Runnable {
    // ********** INITIALISATION **********
    RenderOuterExceptionDialogTask(final CrossSectionRenderThread owner) { }
    
    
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
