package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;

/**
 * Four label and combo pairs for choosing folder, test class, result field and optional depth
 * field; each choice repopulates the combos below it.
 */
public class BoreholeFieldPickPanel extends JPanel {

    private List<Borehole> data;
    private FieldMapping mapping;
    private JPanel comboPanel;
    private JComboBox<String> folderCombo;
    private JComboBox<String> testGroupCombo;
    private JComboBox<String> fieldNameCombo, altDepthFieldCombo;
    private boolean enabled;
    /**
     * Shown as the only item of combos that do not apply, and returned when no depth field is
     * chosen.
     */
    private static final String NOT_APPLICABLE = "N/A";

    /**
     * Private constructor to initialize this object's fields and ui components.
     *
     * @param data {@link List}
     * @param mapping {@link FieldMapping}
     */
    private BoreholeFieldPickPanel(List<Borehole> data, FieldMapping mapping, boolean enabled) {
        /*
         * save the borehole data and mapping that were passed
         */
        this.enabled=enabled;
        this.data = data;
        this.mapping = mapping;
        
        
        

        // A null mapping becomes an empty one, so buildComboPanel can query it without null
        // checks.
        if (this.mapping == null) {
            this.mapping = FieldMapping.newInstance();
        }

        setLayout(new BorderLayout());

        /*
         * start drawing panel
         */
        comboPanel = buildComboPanel();

        /*
         * add combos to the main content pane
         */
        add(comboPanel, BorderLayout.CENTER);

    }

    /**
     * Static factory returns a new instance of {@code BoreholeFieldPickPanel}.
     *
     * @param data {@link List} of {@link Borehole} objects
     * @return a new {@code BoreholeFieldPickPanel}
     */
    public static BoreholeFieldPickPanel newInstance(List<Borehole> data, FieldMapping mapping, boolean enabled) {
        return new BoreholeFieldPickPanel(data, mapping, enabled);
    }

    /**
     * Static factory returns a new instance of {@code BoreholeFieldPickPanel}.
     *
     * @param dataObject {@link Borehole} target object
     * @return a new {@code BoreholeFieldPickPanel}
     */
    public static BoreholeFieldPickPanel newInstance(Borehole dataObject, FieldMapping mapping, boolean enabled) {
        List<Borehole> tempList = new ArrayList<Borehole>();

        tempList.add(dataObject);

        return new BoreholeFieldPickPanel(tempList, mapping, enabled);
    }

    /**
     * Private method that returns a JPanel with four combo boxes appropriately
     * labeled for the purposes of selecting the <code>Folder</code>, <code>Test
     * Class</code>, <code>Field Name</code> and <code>Depth Field</code>
     * corresponding to the data field of interest.
     *
     * @return JPanel
     */
    private JPanel buildComboPanel() {

        // Eight components in four rows makes GridLayout use two columns, so each label sits
        // beside its combo.
        JPanel controlPanel = new JPanel(new java.awt.GridLayout(4, 1));

        controlPanel.setBorder(new javax.swing.border.TitledBorder("Choose Field"));

        /*
         * initialize the combo boxes for the top-level data folder and the
         * test type
         */
        folderCombo = new JComboBox<String>();
        testGroupCombo = new JComboBox<String>();
        fieldNameCombo = new JComboBox<String>();
        altDepthFieldCombo = new JComboBox<String>();
        
        folderCombo.setEnabled(enabled);
        testGroupCombo.setEnabled(enabled);
        fieldNameCombo.setEnabled(enabled);
        altDepthFieldCombo.setEnabled(enabled);

        folderCombo.setPreferredSize(new java.awt.Dimension(200, 24));
        // The order is relied on: indices 1 to 3 are selected from folder codes below, and index 0
        // stays a placeholder.
        folderCombo.addItem(">>> SELECT FOLDER <<<");
        folderCombo.addItem("In-Situ Test");
        folderCombo.addItem("Sample Test");
        folderCombo.addItem("Interval Log");

        /*
         * add action listeners and tool tips to combo boxes
         */
        folderCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                folderChanged();

            }
        });

        String folderTTT = "Choose the top-level folder that contains the measurement data";
        String groupTTT = "Choose the test group that contains the measurement data";
        String resultTTT = "Choose the field that contains the measurement values";
        String altDepthTTT = "[OPTIONAL] Choose the field that contains the top depth value";
        
        JLabel folderLabel = new JLabel("Data Folder");
        folderLabel.setToolTipText(folderTTT);
        
        controlPanel.add(folderLabel);
        folderCombo.setToolTipText(folderTTT);
        controlPanel.add(folderCombo);


        testGroupCombo.setEditable(true);
        testGroupCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                testClassChanged();
            }
        });
        testGroupCombo.setToolTipText(groupTTT);
        
        JLabel groupLabel = new JLabel("Test Class");
        groupLabel.setToolTipText(groupTTT);
        controlPanel.add(groupLabel);
        controlPanel.add(testGroupCombo);

        fieldNameCombo.setEditable(true);
        fieldNameCombo.setToolTipText(resultTTT);
        
        JLabel fieldLabel = new JLabel("Result Field");
        fieldLabel.setToolTipText(resultTTT);
        controlPanel.add(fieldLabel);
        controlPanel.add(fieldNameCombo);

        altDepthFieldCombo.setEditable(true);
        altDepthFieldCombo.setToolTipText(altDepthTTT);
        JLabel altDepthLabel = new JLabel("Depth Field");
        altDepthLabel.setToolTipText(altDepthTTT);
        controlPanel.add(altDepthLabel);
        controlPanel.add(altDepthFieldCombo);

        /*
         * set any pre-selected values
         */
        if (mapping.hasFolder()) {

            // These codes match the ones getFolderSelectionInt returns; any other code leaves the
            // placeholder selected.
            int folder = mapping.getFolder();

            // folder codes: 2 = In-Situ Test, 3 = Sample Test, 0 = Interval Log
            if (folder == 2) {

                folderCombo.setSelectedIndex(1);

            } else if (folder == 3) {

                folderCombo.setSelectedIndex(2);

            } else if (folder == 0) {

                folderCombo.setSelectedIndex(3);

            } else {

                folderChanged();
            }

            if (mapping.hasTestClass()) {

                // The combo is editable, so a stored class is shown even when it is missing from
                // the freshly built list.
                testGroupCombo.setSelectedItem(mapping.getTestClass());
                testClassChanged();
            }

            if (mapping.hasResultField()) {

                fieldNameCombo.setSelectedItem(mapping.getResultField());
            }

            if (mapping.hasDepthField()) {
                
                altDepthFieldCombo.setSelectedItem(mapping.getDepthField());
                
            }
        }

        return controlPanel;
    }

    /**
     * Called in response to {@link ActionEvent} triggered by the {@link
     * JComboBox} that is used to select the top-level folder. Responsible for
     * then gathering relevant test groups within the selected folder.
     */
    private void folderChanged() {

        // String concatenation turns a null selection into "null" instead of throwing; the getters
        // below do the same.
        String folderName = "" + this.folderCombo.getSelectedItem();
        
        System.out.println("Data folder changed to " + folderName);

        /*
         * reset any possible previously populated combos
         */
        testGroupCombo.removeAllItems();
        // Clearing the test group combo can fire its action listener, so testClassChanged may run
        // while the lists are being rebuilt.
        testGroupCombo.setEnabled(enabled);
        fieldNameCombo.removeAllItems();
        fieldNameCombo.setEnabled(enabled);
        altDepthFieldCombo.removeAllItems();
        altDepthFieldCombo.setEnabled(enabled);

        /*
         * if-else ladder populates the relevant combo with options. for the
         * "Interval Log" folder the "Field Name" combo will be populated with
         * options. Otherwise the "Test Class" combo is populated.
         */
        if (folderName.equalsIgnoreCase("Interval Log")) {

            // multi test marker or interval attibutes
            testGroupCombo.addItem(NOT_APPLICABLE);
            // Interval logs have no test class or separate depth field, so both combos hold N/A
            // and stay disabled whatever the panel state.
            testGroupCombo.setEnabled(false);
            fieldNameCombo.removeAllItems();
            altDepthFieldCombo.removeAllItems();
            
            altDepthFieldCombo.addItem(NOT_APPLICABLE);
            altDepthFieldCombo.setEnabled(false);
            
            if (data != null) {

                Set<String> attrs = BoreholeUtilities.getAvailableMarkerAttributes(data);

                List<String> fieldOptions = new ArrayList<String>();

                fieldOptions.addAll(attrs);

                Collections.sort(fieldOptions);

                fieldNameCombo.addItem(">>> SELECT FIELD <<<");

                for (String s : fieldOptions) {
                    fieldNameCombo.addItem(s);
                }
            }
        } else if (folderName.equalsIgnoreCase("In-Situ Test")) {

            /*
             * get a list of the available test classes inside the In-Situ Test
             * folder
             */
            Set<String> attrs = BoreholeUtilities.getInSituGroups(data);
            
            

            // A null or empty group set gives a warning dialog and a sentinel item instead of a
            // selectable list.
            if (attrs != null && !attrs.isEmpty()) {

                List<String> groupOptions = new ArrayList<String>();

                groupOptions.addAll(attrs);

                Collections.sort(groupOptions);

                testGroupCombo.addItem(">>> SELECT GROUP <<<");

                for (String s : groupOptions) {
                    testGroupCombo.addItem(s);
                }
            } else {

                JOptionPane.showMessageDialog(this, "The In-Situ folder contains no test groups",
                        "No Attributes", JOptionPane.WARNING_MESSAGE);
                testGroupCombo.addItem(">>> !!! NO ATTRIBUTES !!! <<<");
            }
        } else if (folderName.equalsIgnoreCase("Sample Test")) {

            /*
             * get a list of the available test classes inside the samples
             * folder
             */
            Set<String> attrs = BoreholeUtilities.getSampleGroups(data);

            if (attrs != null && !attrs.isEmpty()) {

                List<String> groupOptions = new ArrayList<String>();

                groupOptions.addAll(attrs);

                Collections.sort(groupOptions);

                testGroupCombo.addItem(">>> SELECT GROUP <<<");

                for (String s : groupOptions) {
                    testGroupCombo.addItem(s);
                }
            } else {

                JOptionPane.showMessageDialog(this, "The samples folder contains no test groups",
                        "No Attributes", JOptionPane.WARNING_MESSAGE);

                testGroupCombo.addItem(">>> !!! NO ATTRIBUTES !!! <<<");
            }
        }
    }

    private void testClassChanged() {
        if (("" + this.folderCombo.getSelectedItem()).equalsIgnoreCase("Interval Log")) {
            return;
        }
        fieldNameCombo.removeAllItems();
        altDepthFieldCombo.removeAllItems();
        // populate the field combos with the result fields of the selected test class
        if (data != null) {

            // Any folder other than "In-Situ Test", the placeholder included, is looked up as a
            // sample folder.
            String selectedFolder = "" + this.folderCombo.getSelectedItem();
            String selectedTestClass = "" + testGroupCombo.getSelectedItem();
            List<String> availableTestResultNames = new ArrayList<String>();
            if (selectedFolder.equalsIgnoreCase("In-Situ Test")) {
                availableTestResultNames.addAll(BoreholeUtilities.getInSituResultFieldsByGroup(data, selectedTestClass));
            } else {
                availableTestResultNames.addAll(BoreholeUtilities.getSampleResultFieldsByGroup(data, selectedTestClass));
            }

            Collections.sort(availableTestResultNames);
            fieldNameCombo.addItem(">>> SELECT FIELD <<<");
            // The depth combo offers the same fields as the result combo, headed by its own
            // optional placeholder.
            altDepthFieldCombo.addItem(">>> SELECT FIELD [OPTIONAL] <<<");
            for (String s : availableTestResultNames) {
                fieldNameCombo.addItem(s);
                altDepthFieldCombo.addItem(s);
            }
        }
        System.out.println("Class changed to " + testGroupCombo.getSelectedItem());
    }

    /**
     * Returns the name of the selected top-level folder (as selected by the
     * user).
     *
     * @return {@code String} the folder name
     */
    public String getFolderSelection() {

        // Anything that is not In-Situ or Sample, the placeholder and "null" included, is reported
        // as INTERVAL.
        String selectedFolder = "" + folderCombo.getSelectedItem();

        if (selectedFolder.equalsIgnoreCase("In-Situ Test")) {
            selectedFolder = "INSITU";
        } else if (selectedFolder.equalsIgnoreCase("Sample Test")) {
            selectedFolder = "SAMPLE";
        } else {
            selectedFolder = "INTERVAL";
        }

        return selectedFolder;
    }

    /**
     * Returns an int value for the folder selected by the user.
     *
     * @return {@code int} corresponding to the folder selected 0 by default
     */
    public int getFolderSelectionInt() {
        // Returns 0, 2 or 3 for the folder names, matching the codes decoded in buildComboPanel,
        // and -1 for anything else.
        String selectedFolder = getFolderSelection();
        if (selectedFolder == null) {
            return -1;
        }

        if (selectedFolder.equalsIgnoreCase("INTERVAL")) {
            return 0;
        } else if (selectedFolder.equalsIgnoreCase("INSITU")) {
            return 2;
        } else if (selectedFolder.equalsIgnoreCase("SAMPLE")) {
            return 3;
        }

        return -1;
    }

    /**
     * Returns the name of the test group selected by the user.
     *
     * @return {@code String} the name of the test group
     */
    public String getTestGroupSelection() {

        return "" + testGroupCombo.getSelectedItem();
    }

    /**
     * Returns the name of the test result field selected by the user.
     *
     * @return {@code String} the name of the data field
     */
    public String getTestFieldSelection() {

        return "" + fieldNameCombo.getSelectedItem();
    }
    
    public String getAltDepthFieldSelection() {

        String selectedAltDepth = "" + altDepthFieldCombo.getSelectedItem();
        String notUsed = NOT_APPLICABLE;
        
        // The optional placeholder maps to N/A, so callers see the same value as for the interval
        // folder.
        if (selectedAltDepth.equalsIgnoreCase(">>> SELECT FIELD [OPTIONAL] <<<")) {
        
            return notUsed;
            
        }

        return selectedAltDepth;
    }

    /**
     * Enables or disables the combo boxes of this panel.
     *
     * @param b true/false
     */
    @Override
    public void setEnabled(boolean b) {
      
        // Kept so that folderChanged re-applies the current state when it rebuilds the lists.
        this.enabled=b;
       
        
        boolean interval = ("" + folderCombo.getSelectedItem()).equalsIgnoreCase("Interval Log");
        folderCombo.setEnabled(enabled);
        testGroupCombo.setEnabled(enabled && !interval);
        fieldNameCombo.setEnabled(enabled);
        altDepthFieldCombo.setEnabled(enabled && !interval);
        comboPanel.revalidate();
        comboPanel.repaint();

    }
    
    /**
     * Only folder, test class and result field are copied; the depth field selection is not part
     * of the returned mapping.
     */
    public  FieldMapping getFieldMapping(){
        FieldMapping fm=FieldMapping.newInstance();
        fm.setFolder(getFolderSelectionInt());
        fm.setTestClass(getTestGroupSelection());
        fm.setResultField(getTestFieldSelection());
        return fm;
    }
}
