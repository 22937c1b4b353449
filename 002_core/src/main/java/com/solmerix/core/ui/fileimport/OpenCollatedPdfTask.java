package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

import java.io.File;

/**
 ** Ends the progress display and opens the rendered PDF.
 */
final class OpenCollatedPdfTask
    implements Runnable {
    // ********** INSTANCE PROPERTIES **********
    private final File _pdfFile;
    
    
    // ********** INITIALISATION **********
    OpenCollatedPdfTask(final CrossSectionRenderThread owner, final File pdfFile) {
        // The file was checked to exist when this task was queued.
        _pdfFile = pdfFile;
    }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        // 101 is the end value shared by all finishing tasks.
        AppConfig.getMainFrame().getPanel().setProgress("", 101.D);
        // Does nothing if the file has been removed since it was checked.
        FileLauncher.openFile(_pdfFile);
    }
}
