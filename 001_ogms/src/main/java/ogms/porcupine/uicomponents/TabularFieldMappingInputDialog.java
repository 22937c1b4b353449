/*
 * Modal dialog that wraps a FieldMappingInputPanel, built from a borehole dataset and a track
 * definition, with OK and Cancel buttons below it. Callers get it from newInstance, which packs it
 * but does not show it. They make it visible, and once it hides they read cancelled() and then the
 * inputs panel.
 */
package ogms.porcupine.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinitionObject;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;

public class TabularFieldMappingInputDialog extends GenericDialog
{

    private BoreholeDataset dataset = null;
    private TrackDefinitionObject trackDefinition;
    private FieldMappingInputPanel inputsPanel;

    /**
     * Starts true and only the OK button sets it false, so any other way the dialog is hidden
     * reports it as cancelled.
     */
    private boolean cancelled = true;

    private TabularFieldMappingInputDialog(BoreholeDataset bds, TrackDefinitionObject tdo)
    {                            
        dataset = bds;
        
        setIconImage(ResourceLoader.getInstance().getImage("picklist.gif"));

        trackDefinition = tdo;

        setModal(true);

        setTitle("Folder and Field Mapping");

        // Both fields are assigned above because buildUI reads them to create the inputs panel;
        // pack follows so the dialog is sized to that content.
        buildUI();

        pack();
    }

    public static TabularFieldMappingInputDialog newInstance(BoreholeDataset bds, TrackDefinitionObject tdo)
    {
        return new TabularFieldMappingInputDialog(bds, tdo);
    }

    private void buildUI()
    {

        JPanel p = (JPanel) this.getContentPane();
        p.setLayout(new BorderLayout());

        inputsPanel = FieldMappingInputPanel.newInstance(dataset, trackDefinition);
        p.add(inputsPanel, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(buttons, BorderLayout.SOUTH);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent ae)
            {
                cancelled = false;
                setVisible(false);
            }
        });

        buttons.add(ok);

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent ae)
            {
                cancelled = true;
                setVisible(false);
            }
        });

        buttons.add(cancel);
    }

    /**
     * Gives callers the panel the user edited, to read after checking cancelled().
     */
    public FieldMappingInputPanel getInputsPanel()
    {
        return inputsPanel;
    }

    public boolean cancelled()
    {
        return cancelled;
    }
}
