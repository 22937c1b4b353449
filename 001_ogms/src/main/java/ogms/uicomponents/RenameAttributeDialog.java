/*
 * Asks the user to rename or copy one attribute out of a given collection of names to a new name.
 * The dialog is made modal and visible at the end of buildUI, so the constructor blocks until OK
 * or Cancel hides it. The caller then checks ok and reads the chosen attribute, the new name and
 * whether it is a rename. Copy is the default mode.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

public class RenameAttributeDialog extends JDialog {

    private Collection<String> names;
    private JRadioButton rename, copy;
    private JTextField newName;
    /**
     * Set only by the OK button; closing the window another way leaves it false.
     */
    private boolean okd = false;
    private JComboBox<String> selector;

    public RenameAttributeDialog(Collection<String> names, String title) {
        this.names = names;
        this.setTitle(title);
        this.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
        buildUI();
    }

    private void buildUI() {
        JPanel main = (JPanel) this.getContentPane();
        JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ButtonGroup bg = new ButtonGroup();
        rename = new JRadioButton("Rename");
        rename.setToolTipText("Renames the selected attribute");
        copy = new JRadioButton("Copy", true);
        copy.setToolTipText("Copies the selected attribute into a new attribute");
        bg.add(rename);
        bg.add(copy);

        inputPanel.add(rename);
        inputPanel.add(copy);
        inputPanel.add(new JLabel("Attribute"));
        // Copies names in the collection's iteration order, which sets the combo order; an empty
        // collection gives an empty combo, whose getSelectedAttribute result is null.
        String[] namesArr = new String[names.size()];
        int i = 0;
        for (String s : names) {
            namesArr[i] = s;
            i++;
        }
        selector = new JComboBox<String>(namesArr);
        selector.setPreferredSize(new Dimension(300, 24));
        selector.setMinimumSize(new Dimension(300, 24));
        inputPanel.add(selector);
        inputPanel.add(new JLabel("To >> "));
        newName = new JTextField();
        newName.setPreferredSize(new Dimension(300, 24));
        newName.setMinimumSize(new Dimension(300, 24));
        inputPanel.add(newName);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okd = true;
                setVisible(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okd = false;
                setVisible(false);
            }
        });

        buttonPanel.add(ok);
        buttonPanel.add(cancel);

        main.add(inputPanel, BorderLayout.CENTER);

        main.add(buttonPanel, BorderLayout.SOUTH);

        this.pack();
        // Modality must be set before setVisible, otherwise the constructor would return at once,
        // before the user has chosen.
        this.setModal(true);
        this.setVisible(true);
    }

    public boolean ok() {
        return okd;
    }

    /**
     * Returned untrimmed, so surrounding spaces or an empty name reach the caller unchanged.
     */
    public String getNewName() {
        return newName.getText();
    }

    /**
     * True for rename and false for the default copy, since the two buttons share one group.
     */
    public boolean isReplace() {
        return rename.isSelected();
    }

    public String getSelectedAttribute() {
        return (String) selector.getSelectedItem();
    }
}
