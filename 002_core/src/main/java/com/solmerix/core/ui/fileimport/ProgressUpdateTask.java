/*
 * Carries one publish progress snapshot from PublishThread's worker loop to the event thread,
 * where it sets the status label to "index/total" and the bar to the given value. The values are
 * captured at construction because the loop keeps counting before the task runs.
 */
package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

/**
 ** Shows the number of published boreholes in the status bar.
 */
final class ProgressUpdateTask
    implements Runnable {
    // ********** INSTANCE PROPERTIES **********
    private final int _index;
    private final double _numOfBoreholes;
    private final double _progress;
    
    
    // ********** INITIALISATION **********
    ProgressUpdateTask(final PublishThread owner, final int index, final double numOfBoreholes, final double progress) {
        _index = index;
        _numOfBoreholes = numOfBoreholes;
        _progress = progress;
    }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        // The total is cast to int only for the label, e.g. index 3 with 12.0 boreholes shows
        // "3/12".
        AppConfig.getMainFrame().getPanel().setProgress(_index + "/" + (int)_numOfBoreholes, _progress);
    }
}
