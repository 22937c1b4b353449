/*
 * A modal dialog that edits one name/value pair in an AuxiliaryAttributes collection. The
 * constructors choose the collection and the list of suggested names, and then buildUI builds the
 * form and shows it. Picking a name loads its stored value and shows or hides Remove. OK writes an
 * upper-cased name after confirming any overwrite, and Remove deletes the named entry. When an
 * Undoable layer is given, its state is stacked with UndoManager before either change. A help
 * button offers a fixed pick-list of names that model building and styling rely on.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.undo.UndoManager;
import uk.ac.draviren.squirrel.api.undo.Undoable;

/**
 * Dialog to gather a name/value pair and set it on an object's auxiliary
 * attributes
 */
public class AttributeDialog extends GenericDialog {

    /**
     * The collection that every button reads and writes; each constructor sets it before buildUI
     * runs.
     */
    private AuxiliaryAttributes attrs = null;
    /**
     * Names offered in the combo; stays null when the undoable is neither a point nor a shape
     * layer, and buildUI then falls back to a single slot.
     */
    private Set<String> attNames;
    /**
     * Held as a field because the name listener is created before the button exists in buildUI;
     * both are in place before the dialog is shown, so the listener can reach it.
     */
    private JButton removeAttributeButton = null;
    /**
     * Null for the constructors without an undoable, in which case OK and Remove change the
     * attributes without stacking an undo step.
     */
    private Undoable layer = null;

    /**
     * Suggests only the names already present on this attribution's own attributes.
     */
    public AttributeDialog(FlexibleAttribution attribution) {
        super(SessionWorkspace.getMainWindow(), "Set Attribute");
        setModal(true);
        toFront();
        attrs = attribution.getAuxiliaryAttributes();
        attNames = attrs.getAuxiliaryAttributes().keySet();
        buildUI();
    }

    /**
     * Suggests layer-wide names: the point layer's available attribute names or the shape layer's
     * fields, while the values still go to the attribution's own attributes.
     */
    public AttributeDialog(FlexibleAttribution attribution, Undoable undoable) {
        super(SessionWorkspace.getMainWindow(), "Set Attribute");
        setModal(true);
        toFront();
        attrs = attribution.getAuxiliaryAttributes();
        layer = undoable;
        if (undoable instanceof MapPointLayer) {
            attNames = ((MapPointLayer) undoable).getAvailableAttributeNames();
        } else if (undoable instanceof MapShapeLayer) {
            attNames = ((MapShapeLayer) undoable).getAvailableFields();
        }
        buildUI();
    }

    /**
     * Edits a bare attribute collection, with no undo step recorded.
     */
    public AttributeDialog(AuxiliaryAttributes auxAttrs) {
        super(SessionWorkspace.getMainWindow(), "Set Attribute");
        setModal(true);
        toFront();
        attrs = auxAttrs;
        attNames = attrs.getAuxiliaryAttributes().keySet();
        buildUI();
    }

    /**
     * Build the dialog GUI
     */
    private void buildUI() {

        // One size shared by the name combo and the value field so the two grid cells line up.
        final Dimension dim = new Dimension(220, 24);
        final JTextField valueField = new JTextField();
        valueField.setPreferredSize(dim);

        // Set up combo of attribute names, though they are still editable
        // (Could possibly have these names appearing as checkboxes in an array in
        // order to combine a number of attribute name choices?)

        int sz = 1;
        // The array keeps at least one slot; with three known names it gets three entries, in the
        // set's iteration order.
        if (attNames != null) {
            sz = attNames.size();
        }

        final String[] markerAttributes = new String[sz];
        int i;

        if (attNames != null) {
            i = 0;
            for (String s : attNames) {
                markerAttributes[i] = s;
                i++;
            }
        }

        // Editable, so the user can type a new name that is not in the list.
        final JComboBox<String> nameField = new JComboBox<>(markerAttributes);
        nameField.setEditable(true);
        nameField.setPreferredSize(dim);

        // Preselects the first name and shows its current value, so the dialog opens on an
        // existing pair; the name listener is added afterwards, so this choice does not fire it.
        if (markerAttributes.length > 0) {
            nameField.setSelectedItem(markerAttributes[0]);
            valueField.setText(attrs.getAttributeValue((String) nameField.getSelectedItem()));
        } else {
            nameField.setSelectedItem("");
        }

        final JPanel mainPanel = new JPanel(new GridLayout(2, 2));
        mainPanel.add(new JLabel("Name"));

        nameField.setPreferredSize(dim);
        // Any pick or typed name loads that name's stored value and shows Remove; otherwise it
        // clears the value field and hides Remove.
        nameField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (nameField.getSelectedItem() != null && nameField.getSelectedItem() != "") {
                    if (attrs.getAttributeValue((String) nameField.getSelectedItem()) != "") {
                        valueField.setText(attrs.getAttributeValue((String) nameField.getSelectedItem()));
                        removeAttributeButton.setVisible(true);
                    } else {
                        valueField.setText("");
                        removeAttributeButton.setVisible(false);
                    }
                }
            }
        });
        mainPanel.add(nameField);
        mainPanel.add(new JLabel("Value"));
        mainPanel.add(valueField);

        final JPanel helpPanel = new JPanel(new BorderLayout());
        // The help button sits to the east of the form and opens a pick-list of reserved names.
        final JButton help = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("picklist.gif")));
        helpPanel.add(help, BorderLayout.CENTER);
        help.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {


                // Choosing one of these puts it into the name combo, which fires the name listener
                // so the value field and Remove button follow.
                String[] options = {"Z", "DIP", "AZIMUTH", "GEOLOGY", "THICKNESS"};

                String choice = (String) JOptionPane.showInputDialog(AttributeDialog.this, "Some attributes are 'special' and used/checked \n"
                        + "for in the model building process or used in styling.\n"
                        + "Some key ones are:\n"
                        + "  1. Z - used to attribute a Z value (AOD) to a point\n"
                        + "     or line.\n"
                        + "  2. DIP - used to state the dip of a layer at a point\n"
                        + "  3. AZIMUTH - for stating the direction of dip from\n"
                        + "     north in degrees.\n"
                        + "  4. GEOLOGY - used to style in the map and guide in\n" 
                        + "     section.\n"
                        + "   5. THICKNESS - Used to define the thickness of a\n"
                        + "     unit represented by a point or line.",
                        "Attribute Help", JOptionPane.WARNING_MESSAGE, new ImageIcon(ResourceLoader.getInstance().getImage("picklist.gif")), options, options[0]);

                // A null choice means the help box was closed or cancelled, so the current name is
                // left alone.
                if (choice != null) {
                    nameField.setSelectedItem(choice);
                }

            }
        });

        final JPanel buttonPanel = new JPanel();
        final JButton okButton = new JButton("OK");
        okButton.setToolTipText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                // Without a collection there is nowhere to write, so the dialog stays open.
                if (attrs == null) {
                    return;
                }
                String name = (String) nameField.getSelectedItem();
                String value = valueField.getText();
                // A blank name or blank value closes the dialog without writing; for example name
                // "DIP" with value "  " trims to empty and nothing is stored.
                if (name == null || !(name.trim().length() > 0 & value != null) || value.trim().length() <= 0) {

                    setVisible(false);

                } else {
                    // check to see if an attribute of this name exists:
                    // if so then check with user if this is ok:
                    boolean proceed = true;
                    // Names are stored upper-case, so typing "dip" checks for and writes "DIP";
                    // the value keeps its typed case.
                    name = name.toUpperCase();
                    AuxiliaryAttribute existingAttr = attrs.getAuxiliaryAttribute(name);
                    if (existingAttr != null) {
                        // ask if user is sure they want to overwrite this
                        // attribute:
                        int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
                                "Value of " + name + " already exists;\n" + existingAttr.getValue() + "\nOverwrite?",
                                "Overwrite Value?", JOptionPane.YES_NO_OPTION);

                        // Only an explicit No cancels; closing the confirm box returns
                        // CLOSED_OPTION, which still proceeds with the overwrite.
                        if (answer == JOptionPane.NO_OPTION) {
                            proceed = false;
                        }
                    }
                    if (proceed) {
                        // The layer's state is stacked before the attributes change, so undo
                        // returns to the state before this edit.
                        if (layer != null) {
                            UndoManager.stackUndoable(layer, "Add Attribution");
                        }
                        final AuxiliaryAttribute aa = new AuxiliaryAttribute(name, value);
                        attrs.setAuxiliaryAttribute(aa);
                    }
                    // The dialog hides whether or not the write went ahead.
                    setVisible(false);
                }
            }
        });
        buttonPanel.add(okButton);
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setToolTipText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent evt) {

                setVisible(false);
            }
        });
        buttonPanel.add(cancelButton);

        removeAttributeButton = new JButton("Remove Attribute");
        removeAttributeButton.setToolTipText("Remove attribute from Map Shape");
        removeAttributeButton.setVisible(false);
        // Removes the entry under the combo's current text as it stands, without upper-casing it,
        // then closes the dialog.
        removeAttributeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (attrs.getAttributeValue((String) nameField.getSelectedItem()) != "") {
                    if (layer != null) {
                        // Stacks the same undo label that the add path uses before the entry is
                        // deleted.
                        UndoManager.stackUndoable(layer, "Add Attribution");
                    }
                    attrs.removeAuxiliaryAttribute((String) nameField.getSelectedItem());
                    setVisible(false);
                }
            }
        });
        buttonPanel.add(removeAttributeButton);


        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(helpPanel, BorderLayout.EAST);
        // Because the dialog is modal, showing it here blocks the constructor until a button hides
        // it.
        pack();
        setVisible(true);
    }
}
