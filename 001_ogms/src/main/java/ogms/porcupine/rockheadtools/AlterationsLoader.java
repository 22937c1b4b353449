/*
 * Background thread for the database path of alteration loading. It queries alteration records for
 * the dataset's boreholes, matches them to interpretations through RockheadFilters, and then
 * passes one of three notifier Runnables to the Swing event thread: DatabaseProblemNotifier,
 * NoAlterationsNotifier or AlterationsLoadedNotifier.
 */
package ogms.porcupine.rockheadtools;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;

class AlterationsLoader extends Thread
{
    private final BoreholeDataset bds;

    AlterationsLoader(BoreholeDataset dataset)
    {
        bds = dataset;
    }

    public void run()
    {
        // Stays null only if the reader call throws, and that case returns before the size test.
        ArrayList<RockheadBoreholeAlterationRecord> alterations = null;
        try
        {
            // Any exception is reported below and ends the run.
            alterations = RockheadAlterationRecordReader.getAlterations(bds.getBoreholes());
        }
        catch(Exception e)
        {
            SwingUtilities.invokeLater(new DatabaseProblemNotifier(this));
            return;
        }

        // A null or empty result leaves the existing session lookup as it is, because only
        // detectAndAttachRockheadAlterations resets it.
        if(alterations == null || alterations.size() < 1)
        {
            SwingUtilities.invokeLater(new NoAlterationsNotifier(this));
        }
        else
        {
            RockheadFilters.detectAndAttachRockheadAlterations(bds.getBoreholes(), alterations);
            // The count is taken here on the loader thread and handed to the notifier, so the
            // dialog shows the number of records read, not the number matched.
            final int numAlts = alterations.size();
            SwingUtilities.invokeLater(new AlterationsLoadedNotifier(this, numAlts));
        }
    }
}
