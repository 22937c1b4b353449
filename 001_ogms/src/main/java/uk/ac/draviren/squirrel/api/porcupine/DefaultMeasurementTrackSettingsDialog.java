package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;

/**
 *
 * Default implementation of measurement track settings dialog.
 * 
 */
public class DefaultMeasurementTrackSettingsDialog extends JDialog {


    private TrackDefinition td;


    private Template template;

    private Object dataObject;

    private TrackDefinitionObject tdo;

    private BoreholeDataset dataset;

    private static final String OPAQUE_BACKGROUND_ATTR = "OPAQUE_BACKGROUND";

    private static final String SYMBOL_ATTR = "SYMBOLS";

    /** Panel that shows the required widgets for determining
      * which field maps to the required column elements.
      */
    private FieldMappingInputPanel mappingInputPanel;

    private static final String NOT_APPLICABLE = "N/A";

    /**
     *
     * Create a new measurement track settings dialog.
     *
     *
     * @param td The track definition to bind to
     * @param t The template under edit
     * @param caller The calling object (used to center on the screen)
     * @param dataObject The data object (or null if none available)
     * @param bh Borehole currently being rendered
     * @param bds Borehole dataset containing provided Borehole
     *
     */
    public DefaultMeasurementTrackSettingsDialog(TrackDefinition td, Template t, JComponent caller, Object dataObject,
        Borehole bh, BoreholeDataset bds) {

        this.td = td;
        this.template = t;
        this.dataObject = dataObject;
        this.dataset = bds;

        //get the only track (or create new track for rendering this data set if none exists)
        if (this.td.getTrackDefinitionObjects() == null || this.td.getTrackDefinitionObjects().isEmpty()) {
            // If the track has no objects yet, add a blank one first. This keeps the get(0) below
            // from failing on an empty list, so tdo is never null after this.
            this.td.addTrackDefinitionObject(new TrackDefinitionObject());
        }
        // The dialog only binds the first track definition object. Any further objects in the list
        // are left untouched.
        this.tdo = this.td.getTrackDefinitionObjects().get(0);


        buildUI(caller);
        pack();
    }

    /**
     *
     * Build the user interface for this dialog.
     *
     */
    private void buildUI(JComponent caller) {

        //enable escape to close
        enableEscapeToClose();

        setTitle("Measurement Track Options");
        setModal(true);

        setLocationRelativeTo(caller);

        JPanel mainPanel = (JPanel)getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mappingInputPanel = FieldMappingInputPanel.newInstance(dataset, tdo, "Test Table", "Result Field");

        mainPanel.add(mappingInputPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();

        //ok button
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // ok() runs before the dialog is hidden, so the mappings are copied while the
                // panel still holds the user's choices. Cancel and Escape only hide the dialog, so
                // the track object keeps its old mappings.
                ok();
                setVisible(false);
            }
        });

        //cancel button
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     *
     * Called when track settings options are applied.
     *
     */
    private void ok() {

        // The template is marked modified on every OK, even when no mapping actually changed.
        template.setModified(true);

        // The constructor guaranteed at least one element, so index 0 exists here.
        TrackDefinitionObject tdo = td.getTrackDefinitionObjects().get(0);

        String folderMapping = mappingInputPanel.getTableMapping();
        String fieldMapping = mappingInputPanel.getFieldMapping();
        String labelMapping = mappingInputPanel.getLabelMapping();

        tdo.setFolderMapping(folderMapping);
        tdo.setFieldMapping(fieldMapping);
        tdo.setLabel(labelMapping);
      
    }

    /**
     *
     * Enable escape key to close this dialog.
     *
     *
     */
    private void enableEscapeToClose() {
        // The binding sits on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works whichever
        // child has focus. It hides the dialog without applying, just like Cancel.
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape,"ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }

     /**
     *
     * Return the data object as an AGS borehole.
     *
     *
     * @return Null if data object is null or is not a borehole instance - otherwise return data object as a cast AGS borehole
     */
    private Borehole getDataObjectAsBorehole() {

        // Returns null both for a missing data object and for one that is not a Borehole.
        if (dataObject != null && dataObject instanceof Borehole) {
            return ((Borehole)dataObject);
        }
        return null;
    }
}
