package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

/**
 ** Shows the key page progress in the status bar.
 */
final class KeyPageStatusTask
    implements Runnable {
    // ********** INITIALISATION **********
    KeyPageStatusTask(final PublishThread owner) { }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        // Progress 1 marks the start; the borehole updates then run up to 90.
        AppConfig.getMainFrame().getPanel().setProgress("Generating key page", 1D);
    }
}
