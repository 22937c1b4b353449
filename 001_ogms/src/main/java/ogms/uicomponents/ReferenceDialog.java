/*
 * Lets the user create or edit a reference with a description, a path or URL, and a type chosen
 * from a fixed list. The dialog is modal and made visible at the end of its constructor, so the
 * constructor does not return until OK or Cancel hides it. OK copies the fields into the reference
 * through buildReference, and getReference then hands back the created, edited or untouched
 * reference.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;

/**
 * A dialog for allowing the user to enter/edit meta-data in the form of a
 * {@link BasicReference}. Used either to create a new reference or edit an
 * existing one.
 *
 */
public class ReferenceDialog extends GenericDialog {

    private JTextField nameField, pathField;
    private JComboBox typeCombo;
    /**
     * Null when creating; buildReference assigns a new reference only if the description is not
     * blank.
     */
    private BasicReference ref;

    public ReferenceDialog(BasicReference ref) {
        // The title depends on whether an existing reference was passed in.
        super(SessionWorkspace.getMainWindow(), (ref == null ? "Create New Reference" : "Edit Reference"));
        this.ref = ref;
        setIconImage(ResourceLoader.getInstance().getImage("library.gif"));
        setModal(true);
        buildUI();
        setSize(675, 150);
        setVisible(true);
    }

    private void buildUI() {
        this.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new GridLayout(3, 2));
        mainPanel.add(new JLabel("Description"));
        nameField = new JTextField();
        mainPanel.add(nameField);
        mainPanel.add(new JLabel("Path/URL"));
        pathField = new JTextField();
        mainPanel.add(pathField);
        mainPanel.add(new JLabel("Type"));
        typeCombo = new JComboBox();
        typeCombo.addItem("General");
        typeCombo.addItem("Map");
        typeCombo.addItem("Scan");
        typeCombo.addItem("Model");
        typeCombo.addItem("Publication");
        typeCombo.addItem("Dataset");
        mainPanel.add(typeCombo);

        if (ref != null) {
            nameField.setText(ref.getDescription());
            if (ref.getPath() != null) {
                pathField.setText(ref.getPath());
            }
            // Matching ignores case, so a stored type "MAP" selects the "Map" entry; an unmatched
            // type leaves the first entry, "General", selected.
            for (int i = 0; i < typeCombo.getItemCount(); i++) {
                if (typeCombo.getItemAt(i).toString().equalsIgnoreCase(ref.getType())) {
                    typeCombo.setSelectedIndex(i);
                    break;
                }
            }
        }

        this.add(mainPanel, BorderLayout.CENTER);
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buildReference();
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        p.add(okButton);
        p.add(cancelButton);
        add(p, BorderLayout.SOUTH);

    }

    /**
     * A blank description returns before any change, so a new reference stays null and an existing
     * one keeps its old values. The type is stored in upper case, for example "Scan" becomes
     * "SCAN". The path is written only when non-blank, so clearing the field leaves an earlier
     * path in place.
     */
    private void buildReference() {
        String name = nameField.getText();
        if (name.trim().length() == 0) {
            return;
        }
        if (ref == null) {
            ref = new BasicReference(null);
        }
        ref.setDescription(name);
        String type = "" + typeCombo.getSelectedItem();
        ref.setType(type.toUpperCase());
        String pathStr = pathField.getText();
        if (pathStr != null && pathStr.trim().length() > 0) {
            ref.setPath(pathStr.trim());
        }
    }

    /**
     * Read after the constructor returns; null when creating and the description was left blank,
     * whichever button closed the dialog.
     */
    public BasicReference getReference() {
        return ref;
    }
}
