/*
 * Widgets implement this so callers can redirect their log file.
 */
package ogms.uicomponents.widgets;

import java.io.File;

public interface GroundhogWidget {
    
    public void setLogFile(File f);
    
}
