/*
 * Deletes one interval from an interval-based borehole log and decides how the space it leaves is
 * filled. The constructor builds a panel of fill options based on which neighbouring intervals
 * exist, asks the user to choose, and maps the choice to a one-character code. It passes that code
 * to BoreholeUtilities.deleteInterval. The outcome and any interval it creates are kept in fields
 * for the caller to read afterwards.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;

/**
 * Dialog for deleting intervals
 *
 */
public class DeleteIntervalDialog extends JDialog {
    
    /** the current log */
    private IntervalBasedBoreholeLog log;
    
    /** the interval to delete */
    private BoreholeInterval interval;
    
    /** caller */
    private Component caller;
    
    /** the generated intervall (if generic unit is created) */
    private BoreholeInterval newInterval = null;
    
    /** success */
    private boolean success = false;
    
    /**
     * Creates the dialog and shows it
     * @param log
     * @param interval
     * @param parent
     */
    public DeleteIntervalDialog(IntervalBasedBoreholeLog log, BoreholeInterval interval, Component parent) {
    
        this.log = log;
        this.interval = interval;

        this.caller = parent;
        
        // The whole interaction, including the modal prompt and the deletion, runs inside the
        // constructor, so isSuccess and getNewInterval already hold their final values once it
        // returns.
        this.showDialog();
    }
    
    /**
     * Shows the dialog
     */
    private void showDialog() {
        
        JPanel radioPanel = new JPanel(); 

        // A single constraints object is shared by all buttons; the REMAINDER width gives each
        // radio button its own row, anchored to the left.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        
        c.insets = new Insets(3,3,3,3);
        
        radioPanel.setLayout(new GridBagLayout());
        radioPanel.setBorder(new TitledBorder("Delete Options"));
        
        // The group lets only one option be selected at a time, and the gap option starts
        // selected, so after OK one branch of the mapping below matches.
        ButtonGroup buttonGroup = new ButtonGroup();
        
        JRadioButton aboveRadio = null;
        JRadioButton belowRadio = null;
        JRadioButton bothRadio = null;
        JRadioButton genericRadio = null;
        JRadioButton gapRadio = null;
        
        // This option appears only when an interval above exists, and its label shows that
        // neighbour's lithology value.
        if (this.log.getIntervalAbove(interval) != null) {
            aboveRadio = new JRadioButton("Fill gap with unit above" +
                    " (" + this.log.getIntervalAbove(interval).getLithology().getValue() + ")");
            buttonGroup.add(aboveRadio);
            radioPanel.add(aboveRadio, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
        }
        
        if (this.log.getIntervalBelow(interval) != null) {
            belowRadio = new JRadioButton("Fill gap with unit below" +
                    " (" + this.log.getIntervalBelow(interval).getLithology().getValue() + ")");
            buttonGroup.add(belowRadio);
            radioPanel.add(belowRadio, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
        }

        // Splitting the gap needs both neighbours, so this option is offered only when the
        // interval has one above and one below.
        if (this.log.getIntervalAbove(interval) != null && this.log.getIntervalBelow(interval) != null) {
            bothRadio = new JRadioButton("Fill gap with equal shares of units above and below" +
                " (" + this.log.getIntervalAbove(interval).getLithology().getValue() + " and " +
                this.log.getIntervalBelow(interval).getLithology().getValue() + ")");
            buttonGroup.add(bothRadio);
            radioPanel.add(bothRadio, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
        }
        
        genericRadio = new JRadioButton("Fill gap with generic rock (\"ROCK\")");
        buttonGroup.add(genericRadio);
        radioPanel.add(genericRadio, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        
        gapRadio = new JRadioButton("Leave a gap");
        gapRadio.setSelected(true);
        buttonGroup.add(gapRadio);
        radioPanel.add(gapRadio, c);
        
        // A space means no action; any other character is the option code passed to
        // deleteInterval.
        char deleteOption = ' ';
        
        // The user is asked only when an interval below exists; otherwise code 'D' is used
        // straight away, without showing a dialog.
        if (this.log.getIntervalBelow(interval) != null) {
            int action = JOptionPane.showConfirmDialog(this.caller, radioPanel, "Select Fill Option", JOptionPane.OK_CANCEL_OPTION);
            
            // Only OK_OPTION goes ahead with the selected option; any other result aborts.
            if (action == JOptionPane.OK_OPTION) {
            
                if (aboveRadio != null && aboveRadio.isSelected()) {
                    deleteOption = 'A';
                }
                else if (belowRadio != null && belowRadio.isSelected()) {
                    deleteOption = 'B';
                }
                else if (bothRadio != null && bothRadio.isSelected()) {
                    deleteOption = 'E';
                }
                else if (genericRadio.isSelected()) {
                    deleteOption = 'U';
                }
                else if (gapRadio.isSelected()) {
                    deleteOption = 'G';
                }
            } else {
                // Cancelling or closing the prompt leaves deleteOption as a space, so nothing is
                // deleted and success stays false.
                this.success = false;
            }
        }
        // no dialog required if no interval below
        else {
            deleteOption = 'D';
        }
        if (deleteOption != ' ') {
            // Only a true result from deleteInterval marks the log as modified and allows a
            // generic interval to be created.
            this.success = BoreholeUtilities.deleteInterval(interval, deleteOption);
            if (this.success) {
                this.log.getGeoObjectModifications().setModified(true);
                // if generic unit is created
                if (deleteOption == 'U') {
                    // For the generic option, a new interval with the deleted one's top and base
                    // and lithology "ROCK" is added to the log; the caller can fetch it through
                    // getNewInterval.
                    this.newInterval = new BoreholeInterval();
                    this.newInterval.setBase(this.interval.getBase());
                    this.newInterval.setTop(this.interval.getTop());
                    this.newInterval.setLithology("ROCK");
                    this.log.addMarker(this.newInterval);
                }
            }
        }
    }
    
    /**
     * @return Returns the new generic interval.
     */
    public BoreholeInterval getNewInterval() {
        // Stays null unless the generic option was chosen and the deletion succeeded.
        return newInterval;
    }
    
    /**
     * @return Returns the success.
     */
    public boolean isSuccess() {
        // False after a cancel or when deleteInterval reports failure.
        return success;
    }
}
