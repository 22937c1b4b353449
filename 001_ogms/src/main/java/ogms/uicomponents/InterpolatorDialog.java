/*
 * Lets the user choose where measurement data is held across a list of boreholes and, on Apply,
 * builds a radial basis interpolator from the matching readings. Choosing a folder refills the
 * test-group combo, and choosing a group refills the result and depth field combos. Apply reads
 * all the combo selections and turns each matching marker into a 3D point. The combos are chained
 * through their action listeners, so filling one can fire the handler of the next. The dialog is
 * modal and the constructor does not show it; after it is hidden, getInterpolator returns the
 * result.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.interpolation.RadialBasisInterpolator;

/**
 * Interpolator Dialog. Allows configuration of an Interpolator by the user.
 *
 */
public class InterpolatorDialog extends GenericDialog {

    /**
     * Boreholes to scan; folderChanged and testClassChanged read the first element, so the list
     * must hold at least one borehole before a folder is chosen.
     */
    private List<Borehole> data;

    private JComboBox<String> folderCombo;
    private JComboBox testGroupCombo;
    private JComboBox fieldNameCombo;
    private JComboBox altDepthFieldCombo;

    /**
     * Placeholder shown, disabled, in the combos that have no meaning for interval logs.
     */
    private static final String NOT_APPLICABLE = "N/A";

    /**
     * Set only when Apply is pressed; stays null if the dialog is cancelled before any Apply.
     */
    private Interpolator interpolator;

    /**
     * Creates a new <code>InterpolatorDialog</code>.
     *
     * @param data Borehole data to which to interpolate
     * @param parent parent component for window positioning
     */
    public InterpolatorDialog(List<Borehole> data, Component parent) {
        this.data = data;

        setTitle("Interpolator Options");
        setIconImage(ResourceLoader.getInstance().getImage("interpolate.gif"));
        setLocationRelativeTo(parent);

        setModal(true);
        buildUI();
        pack();
    }

    private void buildUI() {
        JPanel top = (JPanel) getContentPane();
        top.setLayout(new BorderLayout());
        JPanel controlPanel = new JPanel(new GridLayout(4, 2));

        folderCombo = new JComboBox<>();
        folderCombo.setPreferredSize(new Dimension(200, 24));
        // The first entry is a prompt; selecting it makes folderChanged clear the dependent combos
        // and add nothing, and done treats it as the interval folder.
        folderCombo.addItem(">>> SELECT FOLDER <<<");
        folderCombo.addItem("In-Situ Test");
        folderCombo.addItem("Sample Test");
        folderCombo.addItem("Interval Log");
        folderCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                InterpolatorDialog.this.folderChanged();
            }
        });

        String folderTTT = "Choose the top-level folder that contains the measurement data";
        String groupTTT = "Choose the test group that contains the measurement data";
        String resultTTT = "Choose the field that contains the measurement values";
        String altDepthTTT = "[OPTIONAL] Choose the field that contains the depth value";

        JLabel folderLabel = new JLabel("Data Folder");
        folderLabel.setToolTipText(folderTTT);
        controlPanel.add(folderLabel);
        folderCombo.setToolTipText(folderTTT);
        controlPanel.add(folderCombo);

        testGroupCombo = new JComboBox<>();
        // The group and field combos are editable, so names that are not in the list can be typed
        // in.
        testGroupCombo.setEditable(true);
        testGroupCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                InterpolatorDialog.this.testClassChanged();
            }
        });
        testGroupCombo.setToolTipText(groupTTT);
        JLabel groupLabel = new JLabel("Test Class");
        groupLabel.setToolTipText(groupTTT);

        controlPanel.add(groupLabel);
        controlPanel.add(testGroupCombo);

        fieldNameCombo = new JComboBox<>();
        fieldNameCombo.setEditable(true);
        fieldNameCombo.setToolTipText(resultTTT);
        JLabel fieldLabel = new JLabel("Result Field");
        fieldLabel.setToolTipText(resultTTT);

        controlPanel.add(fieldLabel);
        controlPanel.add(fieldNameCombo);

        altDepthFieldCombo = new JComboBox<>();
        altDepthFieldCombo.setEditable(true);
        altDepthFieldCombo.setToolTipText(altDepthTTT);
        JLabel depthLabel = new JLabel("Depth Field");
        depthLabel.setToolTipText(altDepthTTT);

        controlPanel.add(depthLabel);
        controlPanel.add(altDepthFieldCombo);

        top.add(controlPanel, BorderLayout.CENTER);

        JButton applyButton = new JButton("Apply");
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                InterpolatorDialog.this.done(true);
            }
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                InterpolatorDialog.this.done(false);
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);

        top.add(buttonPanel, BorderLayout.SOUTH);
    }

    private void folderChanged() {
        // Concatenating with an empty string turns a null selection into the text "null" instead
        // of throwing, and that text matches no folder name.
        String folderName = (folderCombo.getSelectedItem() + "");
        System.out.println("Data folder changed to " + folderName);

        Borehole bh = data.get(0);

        // Clearing and refilling the group combo fires its action listener, so testClassChanged
        // runs during this method as items are removed and the first new item becomes selected.
        testGroupCombo.removeAllItems();
        testGroupCombo.setEnabled(true);
        fieldNameCombo.removeAllItems();
        fieldNameCombo.setEnabled(true);
        altDepthFieldCombo.removeAllItems();
        altDepthFieldCombo.setEnabled(true);

        if (folderName.equalsIgnoreCase("Interval Log")) {
            testGroupCombo.addItem(InterpolatorDialog.NOT_APPLICABLE);
            testGroupCombo.setEnabled(false);
            // The N/A item just added became selected and triggered testClassChanged, which may
            // have filled these combos; they are cleared again before the marker attributes are
            // added.
            fieldNameCombo.removeAllItems();
            altDepthFieldCombo.removeAllItems();

            altDepthFieldCombo.addItem(InterpolatorDialog.NOT_APPLICABLE);
            altDepthFieldCombo.setEnabled(false);

            // Field names for interval logs come only from the markers of the first borehole,
            // sorted alphabetically behind a prompt entry.
            if (bh != null) {
                List<Borehole> tmp = new ArrayList<>();
                tmp.add(bh);
                Set<String> attrs = BoreholeUtilities.getAvailableMarkerAttributes(tmp);

                List<String> fieldOptions = new ArrayList<>();
                fieldOptions.addAll(attrs);
                Collections.sort(fieldOptions);

                fieldNameCombo.addItem(">>> SELECT FIELD <<<");

                for (String s : fieldOptions) {
                    fieldNameCombo.addItem(s);
                }
            }
        } else if (folderName.equalsIgnoreCase("In-Situ Test")) {
            // Group names are gathered across all boreholes; when there are none the user is
            // warned and a placeholder item is shown instead.
            Set<String> attrs = BoreholeUtilities.getInSituGroups(data);
            if (attrs == null || attrs.isEmpty()) {
                JOptionPane.showMessageDialog(this, "The In-Situ folder contains no test groups", "No Attributes", JOptionPane.WARNING_MESSAGE);
                testGroupCombo.addItem(">>> !!! NO ATTRIBUTES !!! <<<");
            } else {
                List<String> groupOptions = new ArrayList<>();
                groupOptions.addAll(attrs);
                Collections.sort(groupOptions);

                testGroupCombo.addItem(">>> SELECT GROUP <<<");

                for (String s : groupOptions) {
                    testGroupCombo.addItem(s);
                }
            }
        } else if (folderName.equalsIgnoreCase("Sample Test")) {
            Set<String> attrs = BoreholeUtilities.getSampleGroups(data);
            if (attrs == null || attrs.isEmpty()) {
                JOptionPane.showMessageDialog(this, "The samples folder contains no test groups", "No Attributes", JOptionPane.WARNING_MESSAGE);
                testGroupCombo.addItem(">>> !!! NO ATTRIBUTES !!! <<<");
            } else {
                List<String> groupOptions = new ArrayList<>();
                groupOptions.addAll(attrs);
                Collections.sort(groupOptions);

                testGroupCombo.addItem(">>> SELECT GROUP <<<");
                for (String s : groupOptions) {
                    testGroupCombo.addItem(s);
                }
            }
        }
    }

    private void testClassChanged() {
        fieldNameCombo.removeAllItems();
        altDepthFieldCombo.removeAllItems();
        // If the first borehole is null, both field combos are left empty.
        Borehole b = data.get(0);
        if (b != null) {
            String selectedFolder = (folderCombo.getSelectedItem() + "");
            String selectedTestClass = (testGroupCombo.getSelectedItem() + "");

            List<String> availableTestResultNames = new ArrayList<>();

            // Any folder other than In-Situ Test, including Interval Log and the prompt, looks up
            // sample result fields for the selected group.
            if (selectedFolder.equalsIgnoreCase("In-Situ Test")) {
                availableTestResultNames.addAll(BoreholeUtilities.getInSituResultFieldsByGroup(data, selectedTestClass));
            } else {
                availableTestResultNames.addAll(BoreholeUtilities.getSampleResultFieldsByGroup(data, selectedTestClass));
            }

            Collections.sort(availableTestResultNames);
            fieldNameCombo.addItem(">>> SELECT FIELD <<<");
            // The same sorted names fill both combos, each behind its own prompt, so the optional
            // depth field is picked from the group's result fields.
            altDepthFieldCombo.addItem(">>> SELECT FIELD [OPTIONAL] <<<");
            for (String s : availableTestResultNames) {
                fieldNameCombo.addItem(s);
                altDepthFieldCombo.addItem(s);
            }
        }
        System.out.println("Class changed to " + testGroupCombo.getSelectedItem());
    }

    private void done(boolean accepted) {
        if (accepted) {
            // Build a list of data points
            System.out.println("Building interpolator...");
            String selectedFolder = (folderCombo.getSelectedItem() + "");
            // Each folder label maps to a name used only in log output and to an index passed to
            // getReadingMarkers: In-Situ Test gives 2, Sample Test gives 3, and any other
            // selection, the prompt included, gives 0.
            int folderIndex = -1;
            if (selectedFolder.equalsIgnoreCase("In-Situ Test")) {
                selectedFolder = "INSITU";
                folderIndex = 2;
            } else if (selectedFolder.equalsIgnoreCase("Sample Test")) {
                selectedFolder = "SAMPLE";
                folderIndex = 3;
            } else {
                selectedFolder = "INTERVAL";
                folderIndex = 0;
            }

            System.out.println("FOLDER: " + selectedFolder);

            String resultGroup = (testGroupCombo.getSelectedItem() + "");

            System.out.println("GROUP: " + resultGroup);

            String resultField = (fieldNameCombo.getSelectedItem() + "");

            System.out.println("FIELD: " + resultField);

            String[] resultFieldsArray = {resultField, "__TIMESTAMP__"};

            List<Vertex3d> points = new ArrayList<>();
            for (Borehole bh : data) {
                // Each matching marker becomes one point; a borehole with no matches adds nothing,
                // and if nothing matches at all the interpolator gets an empty list.
                List<BoreholeMarker> matches = BoreholeUtilities.getReadingMarkers(bh, folderIndex, null, resultGroup, resultFieldsArray, null);
                for (BoreholeMarker bi : matches) {
                    // The point lies at the borehole's x and y, with a height equal to the start
                    // height minus the marker depth; for example a start height of 100 and a depth
                    // of 12.5 give z = 87.5.
                    Vertex3d v3d = new Vertex3d(bh.getX(), bh.getY(), bh.getStartHeight() - bi.getDepth());
                    System.out.println(v3d);
                    points.add(v3d);
                }
            }

            // A new interpolator replaces any built by an earlier Apply.
            interpolator = new RadialBasisInterpolator();
            interpolator.setDataPoints(points, true);
        }
        // Both Apply and Cancel hide the dialog, which releases the caller blocked in the modal
        // setVisible(true).
        setVisible(false);
    }

    /**
     * Returns the interpolator defined by the user with this dialog.
     *
     * @return the interpolator defined by the user
     */
    public Interpolator getInterpolator() {
        // Null if Apply was never pressed; a Cancel after an earlier Apply keeps the earlier
        // interpolator.
        return interpolator;
    }
}
