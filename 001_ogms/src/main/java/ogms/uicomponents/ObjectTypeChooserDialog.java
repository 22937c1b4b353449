/*
 * Modal dialog offering six unticked checkboxes for kinds of object, plus OK and Cancel buttons.
 * The constructor builds and shows the dialog and, being modal, returns only once a button has
 * hidden it. The caller then reads isFilterApplied to learn which button was used and the per-type
 * getters to learn which boxes were ticked. The getters read the checkboxes directly, so they
 * report ticks even after Cancel.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ogms.utilities.ResourceLoader;

/**
 * The ObjectTypeChooser is used to select which types of object(s) will be
 * displayed.
 */
public class ObjectTypeChooserDialog extends GenericDialog {

    /*
     * private variables.
     */
    private JCheckBox sectionCheck;
    private JCheckBox corrCheck;
    private JCheckBox stickCheck;
    private JCheckBox traceCheck;
    private JCheckBox croplineCheck;
    private JCheckBox boreholeCheck;
    /**
     * Starts false; OK sets it true and Cancel sets it false.
     */
    private boolean filterApplied = false;

    /**
     * Constructor
     * @param parent the window's parent
     * @param title the window's title
     */
    public ObjectTypeChooserDialog(Component parent, String title) {
        this.setIconImage(ResourceLoader.getInstance().getImage("GSIS.gif")); //set the icon
        this.setTitle(title);
        this.setLocationRelativeTo(parent);
        this.setSize(600, 700);

        // Components must exist before the dialog is shown.
        this.buildUI();

        // Set before setVisible so that setVisible blocks until a button hides the dialog, and the
        // constructor returns only after the user's choice.
        this.setModal(true);
        this.setVisible(true);

    } //end constructor

    /**
     * Build user interface - default build()
     */
    private void buildUI() {
        this.setLayout(new BorderLayout());

        // Center area
        JPanel p = new JPanel();
        this.add(p, BorderLayout.CENTER);
        // Stacks the checkboxes vertically in the order they are added below.
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        // All six start unticked, so pressing OK with nothing ticked makes every getter return
        // false.
        this.sectionCheck = new JCheckBox("Cross-Sections", false);
        this.corrCheck = new JCheckBox("Correlation Lines", false);
        this.stickCheck = new JCheckBox("Fault Sticks", false);
        this.traceCheck = new JCheckBox("Fault Traces", false);
        this.croplineCheck = new JCheckBox("Croplines", false);
        this.boreholeCheck = new JCheckBox("Boreholes", false);

        p.add(this.sectionCheck);
        p.add(this.corrCheck);
        p.add(this.stickCheck);
        p.add(this.traceCheck);
        p.add(this.croplineCheck);
        p.add(this.boreholeCheck);

        // South area
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Set before hiding so the flag is already true when the blocked constructor
                // resumes.
                filterApplied = true;
                setVisible(false);
            }// end actionPerformed()

        });
        buttonPanel.add(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Cleared so the caller can tell a cancel from an OK even if boxes were ticked.
                filterApplied = false;
                setVisible(false);
            }// end actionPerformed()

        });
        buttonPanel.add(cancelButton);
        this.add(buttonPanel, BorderLayout.SOUTH);

    } // end buildUI()

    /**
     * Returns whether the dialog was closed with OK.
     * @return <code>true</code> if OK was pressed, otherwise false.
     */
    public boolean isFilterApplied() {
        return filterApplied;
    }

    /**
     * Reports the checkbox state whichever button closed the dialog; check isFilterApplied first.
     */
    public boolean isCrossSectionSelected() {
        return this.sectionCheck.isSelected();
    }

    public boolean isCorrelationLineSelected() {
        return this.corrCheck.isSelected();
    }

    public boolean isFaultStickSelected() {
        return this.stickCheck.isSelected();
    }

    public boolean isFaultTraceSelected() {
        return this.traceCheck.isSelected();
    }

    public boolean isCroplineSelected() {
        return this.croplineCheck.isSelected();
    }

    public boolean isBoreholeSelected() {
        return this.boreholeCheck.isSelected();
    }
}
