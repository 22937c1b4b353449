package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

/**
 ** Shows the collating step in the status bar.
 */
final class CollatingStatusTask
    implements Runnable {
    // ********** INITIALISATION **********
    CollatingStatusTask(final PublishThread owner) { }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        // 95 sits above the 90 the logs reach and below the end value 101.
        AppConfig.getMainFrame().getPanel().setProgress("Collating", 95.0);
    }
}
