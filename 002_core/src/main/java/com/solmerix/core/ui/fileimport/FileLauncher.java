package com.solmerix.core.ui.fileimport;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import ogms.utilities.BareBonesBrowserLauncher;

/**
 ** <p>Opens files and URLs in the default app.</p>
 */
public class FileLauncher {
    
    /**
     ** @param absolutePath The absolute path name of the file to open.
     */
    public static void openPath(final String absolutePath) {
        // A relative path resolves against the working directory.
        openFile(new File(absolutePath));
    }
    
    /**
     ** <p>Opens the given file, falling back to the browser launcher.</p>
     **
     ** @param file the file to open; nothing happens if it is null or missing.
     */
    public static void openFile(final File file) {
        // Stays false if Desktop is unavailable, lacks OPEN, or open throws; each of these falls
        // back to the launcher.
        boolean processed = false;

        // A null or missing file returns silently, without trying the fallback.
        if(file == null || !file.exists()) return;

        try {
            // True if the open was successful.
            if (Desktop.isDesktopSupported()) {
                final Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.OPEN)) {
                    desktop.open(file);
                    processed = true;
                }
                else System.err.println("File open not supported on this platform.");
            }
            else System.err.println("Desktop not supported on this platform.");
        }

        catch (final Exception exception) {
            exception.printStackTrace();
        }

        if(!processed) {
            try {
                // getCanonicalPath can throw IOException, which is caught below.
                BareBonesBrowserLauncher.openURL("file://" + file.getCanonicalPath());
            }

            catch (final IOException exception) { exception.printStackTrace(); }
        }
    }

    /**
     ** <p>Open the given URL in the default browser.</p>
     **
     ** @param url the URL to visit.
     */
    public static void browseUrl(final String url) {
        // Stays false if Desktop is unavailable, lacks BROWSE, or browsing throws.
        boolean browsed = false;

        System.out.println("Open URL...");

        try {
            // True if the browse was successful.
            if (Desktop.isDesktopSupported()) {
                final Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    // A malformed url makes the URI constructor throw; that is caught below and
                    // the fallback is used.
                    desktop.browse(new URI(url));
                    browsed = true;
                }
                else System.err.println("Browsing not supported on this platform.");
            }
            else System.err.println("Desktop not supported on this platform.");
        }

        catch (final Exception exception) {
            exception.printStackTrace();
        }

        // The fallback gets the url unchanged.
        if(!browsed) BareBonesBrowserLauncher.openURL(url);
    }

    
    // ********** INSTANCE PROPERTIES **********
    private String
            target,
            label,
            tooltip;

    
    /**
     * These bean properties default to null and aren't used by the static methods.
     */
    public String getTarget() { return target; }

    public void setTarget(final String target) { this.target = target; }

    public String getLabel() { return label; }

    public void setLabel(final String label) { this.label = label; }

    public String getTooltip() { return tooltip; }

    public void setTooltip(final String tooltip) { this.tooltip = tooltip; }
}
