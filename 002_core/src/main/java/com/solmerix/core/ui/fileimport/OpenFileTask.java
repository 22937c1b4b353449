/*
 * Opens a file or folder through the given Desktop when run. PublishThread builds it on its worker
 * thread and queues it, so the open happens on the event thread. An IOException is printed and
 * swallowed, so a failed open shows no dialog.
 */
package com.solmerix.core.ui.fileimport;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 ** Opens a file or folder with the desktop.
 */
final class OpenFileTask
    implements Runnable {
    // ********** INSTANCE PROPERTIES **********
    private final Desktop _desktop;
    private final File _file;
    
    
    // ********** INITIALISATION **********
    OpenFileTask(final PublishThread owner, final Desktop desktop, final File file) {
        _desktop = desktop;
        _file = file;
    }
    
    
    // ********** OVERRIDES **********
    public final void run() {
        try { _desktop.open(_file); }
        catch (final IOException ex) { ex.printStackTrace(); }
    }
}
