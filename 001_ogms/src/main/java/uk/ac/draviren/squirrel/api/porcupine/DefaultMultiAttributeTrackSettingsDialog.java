package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 *
 * Dialog that shows options for a track that can disaply multiple attributes from a borehole.
 * The available attributes are pre-defined.
 *
 */
public class DefaultMultiAttributeTrackSettingsDialog extends JDialog {

    private TrackDefinitionObject tdo = null;

    private Borehole dataObject;

    BoreholeMultiFieldPickPanel fieldPanel = null;

    private Set<String> expectedMultiFields;

    /**
     * Private; instances are made through newInstance.
     */
    private DefaultMultiAttributeTrackSettingsDialog(String title, TrackDefinitionObject tdo,
                                                     Set<String> expectedMultiFields, Borehole dataObject) {
        
        this.tdo = tdo;
        this.dataObject = dataObject;
        this.expectedMultiFields = expectedMultiFields;

        buildUI(title);

    }

    /**
     * The dialog is modal, so making it visible blocks the caller until Apply, Cancel or Escape
     * hides it.
     */
    public static DefaultMultiAttributeTrackSettingsDialog newInstance(String title, TrackDefinitionObject tdo, Set<String> expectedMultiFields,
                                                                    Borehole dataObject, BoreholeDataset bds) {

        return new DefaultMultiAttributeTrackSettingsDialog(title, tdo, expectedMultiFields, dataObject);
    }

    /**
     *
     * Build the UI for this dialog.
     *
     *
     */
    private void buildUI(String title) {

        //enable escape to close
        enableEscapeToClose();

        
        setTitle(title);
        setModal(true);

        JPanel mainPanel = (JPanel)getContentPane();
        mainPanel.setLayout(new BorderLayout());

        // tdo must not be null. Its current field mapping is read here to preload the panel's
        // selections.
        fieldPanel = BoreholeMultiFieldPickPanel.newInstance(dataObject, tdo.getAsFieldMapping(), expectedMultiFields);

        mainPanel.add(fieldPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();

        JButton okButton = new JButton("Apply");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
    }

    /**
     *
     * Cancel any changes and close this dialog.
     *
     *
     */
    private void cancel() {
        // Only hides the dialog. Panel selections reach tdo only through apply(), so closing here
        // leaves the track unchanged.
        setVisible(false);
    }

    /**
     * Apply current selections to the track definition and close this dialog.
     */
    private void apply() {

        // Order matters here. The existing multi attributes are cleared before the panel's set is
        // re-added, so the track ends up with exactly the attributes picked now.
        if (tdo != null && fieldPanel != null) {
            //set the folder being rendered
            tdo.setFolderMapping(fieldPanel.getFolderSelection());

            //set the test group
            tdo.setGroupMapping(fieldPanel.getTestGroupSelection());
           
           //set the base mapping field
            tdo.setFieldMapping(fieldPanel.getTestFieldSelection());

            //wipe any existing multi mapping attributes
            tdo.clearMultiAttributes();

            //get additional attributes that may display other information 
            //in the depth track
            AuxiliaryAttributes additionalAttributes = fieldPanel.getMultiFieldAttributes();

            // When the panel returns null, the track keeps no multi mappings at all, since they
            // were already cleared above.
            if (additionalAttributes != null) {
                for (AuxiliaryAttribute attr:additionalAttributes.getAuxiliaryAttributes().values()) {
                    if (attr != null) {
                        System.out.println("Adding attribute " + attr.getName() + " to track multi mappng");
                        //set additional field mapping
                        tdo.addMultiFieldMapping(attr.getName(), attr.getValue());
                    }
                }
            }
        }
        // The dialog always closes after Apply, even when the null check skipped every write.
        cancel();
    }

    /**
     *
     * Enable escape key to close this dialog.
     *
     *
     */
    private void enableEscapeToClose() {
        // Escape does the same as Cancel: it hides the dialog without copying any selections.
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape,"ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }

}
