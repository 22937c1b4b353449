/*
 * Runs on the Swing event thread when AlterationsLoader's query returns no records or null, and
 * tells the user that nothing relevant was found. The stored loader reference is not read in run.
 */
package ogms.porcupine.rockheadtools;

import javax.swing.JOptionPane;

import ogms.context.SessionWorkspace;

class NoAlterationsNotifier implements Runnable
{
    final AlterationsLoader loader;

    NoAlterationsNotifier(AlterationsLoader o)
    {
        loader = o;
    }

    public void run()
    {
        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                    "No relevant alteration data was found in the database.",
                                    "No Alteration data", JOptionPane.INFORMATION_MESSAGE);
    }
}
