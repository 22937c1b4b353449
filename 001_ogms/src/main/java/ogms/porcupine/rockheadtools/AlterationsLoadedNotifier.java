/*
 * Runs on the Swing event thread after AlterationsLoader has attached its records, and shows how
 * many alterations were read next to how many matched records RockheadSession now holds, counted
 * at the moment the dialog opens.
 */
package ogms.porcupine.rockheadtools;

import javax.swing.JOptionPane;

import ogms.context.SessionWorkspace;

class AlterationsLoadedNotifier implements Runnable
{
    final AlterationsLoader loader;
    private final int numAlts;

    AlterationsLoadedNotifier(AlterationsLoader o, int i)
    {
        loader = o;
        numAlts = i;
    }

    public void run()
    {
        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                numAlts + " alterations were loaded and " +
                                RockheadSession.getAllRecords().size() + " matches were made with in-session boreholes.",
                                "Alterations Loaded", JOptionPane.INFORMATION_MESSAGE);
    }
}
