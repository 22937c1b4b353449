/*
 * Runs on the Swing event thread after DriftCoverageLoader has written a flag to each borehole. It
 * confirms with a dialog and then refreshes the session tree, so any display of the flags is
 * refreshed only after they are all set.
 */
package ogms.porcupine.rockheadtools;

import javax.swing.JOptionPane;

import ogms.context.SessionWorkspace;

class DriftCoverageAttachedNotifier implements Runnable
{
    final DriftCoverageLoader loader;

    DriftCoverageAttachedNotifier(DriftCoverageLoader o)
    {
        loader = o;
    }

    public void run()
    {
        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Drift Coverage Data Attached.",
                                      "Drift Coverage Data Attached",
                                      JOptionPane.INFORMATION_MESSAGE);
        SessionWorkspace.updateTree();
    }
}
