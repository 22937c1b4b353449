/*
 * Clears the progress display with an empty label and value 101 on the event thread; PublishThread
 * queues it when the output is left as separate files instead of being collated.
 */
package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

/**
 ** Ends the progress display.
 */
final class FinishStatusTask
    implements Runnable {
    // ********** INITIALISATION **********
    FinishStatusTask(final PublishThread owner) { }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        AppConfig.getMainFrame().getPanel().setProgress("", 101D);
    }
}
