/*
 * Runs on the Swing event thread when AlterationsLoader's database query throws, and shows a
 * dialog that points at the table name and permissions. The stored loader reference is not read in
 * run.
 */
package ogms.porcupine.rockheadtools;

import javax.swing.JOptionPane;

import ogms.context.SessionWorkspace;

class DatabaseProblemNotifier implements Runnable
{
    final AlterationsLoader loader;

    DatabaseProblemNotifier(AlterationsLoader o)
    {
        loader = o;
    }

    public void run()
    {
        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "1) There was a problem connecting to the database.\nCheck table name and permissions.",
                                      "Database problem",
                                      JOptionPane.INFORMATION_MESSAGE);
    }
}
