package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

/**
 ** Ends the progress display and opens the collated PDF.
 */
final class OpenPdfTask
    implements Runnable {
    // ********** INSTANCE PROPERTIES **********
    private final String _fileName;
    
    
    // ********** INITIALISATION **********
    OpenPdfTask(final PublishThread owner, final String fileName) { _fileName = fileName; }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        // 101 is the end value that every finishing task sets, with an empty label.
        AppConfig.getMainFrame().getPanel().setProgress("", 101D);
        // If the merged file doesn't exist, nothing is opened.
        FileLauncher.openPath(_fileName);
    }
}
