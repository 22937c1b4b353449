package com.solmerix.core.ui.fileimport;

import com.solmerix.core.ui.appstart.AppConfig;

/**
 ** Shows the rendering step in the status bar.
 */
final class RenderingStatusTask
    implements Runnable {
    // ********** INITIALISATION **********
    RenderingStatusTask(final CrossSectionRenderThread owner) { }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        // A fixed 50 is shown because rendering reports no intermediate steps; the finishing task
        // sets 101.
        AppConfig.getMainFrame().getPanel().setProgress("Rendering...", 50.D);
    }
}
