/*
 * Swing panel that lets the user choose where a measurement comes from for a set of boreholes. The
 * choices are a data folder (in-situ tests, sample tests or interval log markers), a test group, a
 * result field, an optional top depth field, and one field per expected name when the starting
 * mapping carries multi-field entries. The combos cascade: picking a folder fires folderChanged,
 * which clears every dependent combo and fills the group list or, for interval logs, the result
 * list. Picking a group fires testClassChanged, which fills the result, depth and multi-field
 * combos from that group's result names. The constructor builds the controls and restores an
 * existing FieldMapping, and the getters read the choices back as folder codes, a FieldMapping and
 * an attribute set.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class BoreholeMultiFieldPickPanel extends JPanel
{
    /**
     * Boreholes whose folders, groups and marker attributes fill the combos.
     */
    private List<Borehole> data;
    /**
     * Starting choices to restore; never null after construction, because a fresh empty mapping
     * replaces null.
     */
    private FieldMapping mapping;
    private JPanel comboPanel;
    private JComboBox<String> folderCombo;
    private JComboBox<String> testGroupCombo;
    private JComboBox<String> fieldNameCombo;
    private JComboBox<String> altDepthFieldCombo;

    /**
     * One combo per expected field name, keyed by that name; empty unless the mapping has
     * multi-field entries.
     */
    private Map<String, JComboBox<String>> multiCombos = new HashMap<String, JComboBox<String>>();
    private Set<String> expectedFields;

    /**
     * Shown in combos that do not apply to interval logs, and returned by
     * getAltDepthFieldSelection when no depth field is chosen.
     */
    private static final String NOT_APPLICABLE = "N/A";

    /**
     * Builds the controls at once, so the mapping's choices are restored and the cascading
     * listeners have run before the panel is returned.
     */
    private BoreholeMultiFieldPickPanel(List<Borehole> data, FieldMapping mapping, Set<String> expectedFields)
    {
        this.data = data;
        this.mapping = mapping;
        this.expectedFields = expectedFields;
        if (this.mapping == null)
            this.mapping = FieldMapping.newInstance();
        setLayout(new BorderLayout());
        comboPanel = buildComboPanel();
        add(comboPanel, BorderLayout.CENTER);
    }

    public static BoreholeMultiFieldPickPanel newInstance(List<Borehole> data, FieldMapping mapping, Set<String> expectedFields)
    {
        return new BoreholeMultiFieldPickPanel(data, mapping, expectedFields);
    }

    /**
     * Convenience form for one borehole, wrapped in a single-element list.
     */
    public static BoreholeMultiFieldPickPanel newInstance(Borehole dataObject, FieldMapping mapping, Set<String> expectedFields)
    {
        List<Borehole> tempList = new ArrayList<Borehole>();
        tempList.add(dataObject);
        return newInstance(tempList, mapping, expectedFields);
    }

    /**
     * Builds the label and combo pairs and wires the cascading listeners. It then replays the
     * mapping's choices in dependency order: folder, then group, then result, depth and multi
     * fields, because each step relies on the lists the step before it filled.
     */
    private JPanel buildComboPanel()
    {
        /*
         * Build the field selection controls...
         */
        AuxiliaryAttributes multiMap = mapping.getMultiMap();
        boolean multiFields = multiMap != null && !multiMap.isEmpty();
        int extraFieldCount = 0;
        if (multiFields)
        {
            extraFieldCount = multiMap.getNumAttributes();
        }
        // Four label/combo pairs are always present, plus one pair per multi field.
        JPanel controlPanel = new JPanel(new GridLayout(4 + extraFieldCount, 1));
        // With a fixed row count, GridLayout works out the column count from the number of
        // components, so each label and its combo share a row across two columns.
        controlPanel.setBorder(new TitledBorder("Choose Field"));

        folderCombo = new JComboBox<String>();
        testGroupCombo = new JComboBox<String>();
        fieldNameCombo = new JComboBox<String>();
        altDepthFieldCombo = new JComboBox<String>();

        folderCombo.setPreferredSize(new Dimension(200, 24));
        // Item order matters: indexes 1, 2 and 3 are chosen by position when the mapping is
        // restored below, and folderChanged matches these exact labels.
        folderCombo.addItem(">>> SELECT FOLDER <<<");
        folderCombo.addItem("In-Situ Test");
        folderCombo.addItem("Sample Test");
        folderCombo.addItem("Interval Log");
        folderCombo.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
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

        // The group and result combos are editable, so a saved name can be shown even when it is
        // not in the current list; the depth and multi-field combos are not editable.
        testGroupCombo.setEditable(true);
        testGroupCombo.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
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

        altDepthFieldCombo.setToolTipText(altDepthTTT);
        JLabel altDepthLabel = new JLabel("Top Depth Field");
        altDepthLabel.setToolTipText(altDepthTTT);
        controlPanel.add(altDepthLabel);
        controlPanel.add(altDepthFieldCombo);

        if (multiFields)
        {
            // Configure the multi-field combos...
            for (String s : expectedFields)
            {
                JComboBox<String> multiFieldCombo = new JComboBox<String>();
                multiFieldCombo.setToolTipText("Choose the field that contains the " + s + " data");
                multiFieldCombo.setSelectedItem(multiMap.getAttributeValue(s));
                multiCombos.put(s, multiFieldCombo);
                controlPanel.add(new JLabel(s));
                controlPanel.add(multiFieldCombo);
            }
        }

        // Set selections to match the mapping
        if (mapping.hasFolder())
        {
            // Folder codes map to combo positions: 2 is In-Situ Test, 3 is Sample Test and 0 is
            // Interval Log, the same codes getFolderSelectionInt produces, and any other code
            // leaves the placeholder selected. Choosing an index fires folderChanged, which fills
            // the group list.
            int folder = mapping.getFolder();
            if (folder == 2)
                folderCombo.setSelectedIndex(1);
            else if (folder == 3)
                folderCombo.setSelectedIndex(2);
            else if (folder == 0)
                folderCombo.setSelectedIndex(3);

            // Model will be populated by the folder combo's listener...
            if (mapping.hasTestClass())
            {
                // testClassChanged is then called directly, so the result and depth combos hold
                // the group's fields before their saved values are selected.
                testGroupCombo.setSelectedItem(mapping.getTestClass());
                // Model will be populated...
                testClassChanged();
            }
            if (mapping.hasResultField())
                fieldNameCombo.setSelectedItem(mapping.getResultField());
            // Because the depth combo is not editable, a saved depth field is selected only when
            // the group's field list contains it.
            if (mapping.hasDepthField())
                altDepthFieldCombo.setSelectedItem(mapping.getDepthField());

            // MULTI MAPPINGS
            if (multiFields)
            {
                for (String s : multiCombos.keySet())
                {
                    JComboBox<String> mc = multiCombos.get(s);
                    if (mc != null)
                    {
                        String existingValue = mapping.getMultiMap().getAttributeValue(s);
                        // Empty saved values are skipped, so the combo keeps its current
                        // selection.
                        if (!existingValue.equalsIgnoreCase(""))
                        {
                            mc.setSelectedItem(existingValue);
                        }
                    }
                }
            }
        }

        return controlPanel;
    }

    /**
     * Clears every dependent combo first, so no stale group or field survives a folder change,
     * then refills them according to the folder label. Interval Log disables the group and depth
     * combos with N/A and lists the sorted marker attributes of all boreholes as result fields.
     * The two test folders list their sorted groups, or warn and add a marker item when there are
     * none, and the folder placeholder leaves everything empty.
     */
    private void folderChanged()
    {
        String folderName = "" + folderCombo.getSelectedItem();
        testGroupCombo.removeAllItems();
        fieldNameCombo.removeAllItems();
        altDepthFieldCombo.removeAllItems();
        for (JComboBox jcb : multiCombos.values())
        {
            jcb.removeAllItems();
        }
        testGroupCombo.setEnabled(true);
        altDepthFieldCombo.setEnabled(true);

        if (folderName.equalsIgnoreCase("Interval Log"))
        {
            testGroupCombo.addItem(NOT_APPLICABLE);
            testGroupCombo.setEnabled(false);
            fieldNameCombo.removeAllItems();
            altDepthFieldCombo.removeAllItems();
            altDepthFieldCombo.addItem(NOT_APPLICABLE);
            altDepthFieldCombo.setEnabled(false);
            if (data != null)
            {
                Set<String> attrs = BoreholeUtilities.getAvailableMarkerAttributes(data);
                List<String> fieldOptions = new ArrayList<String>();
                fieldOptions.addAll(attrs);
                Collections.sort(fieldOptions);
                fieldNameCombo.addItem(">>> SELECT FIELD <<<");
                for (String s : fieldOptions)
                    fieldNameCombo.addItem(s);
            }
        }
        else if (folderName.equalsIgnoreCase("In-Situ Test"))
        {
            Set<String> attrs = BoreholeUtilities.getInSituGroups(data);
            if (attrs != null && !attrs.isEmpty())
            {
                List<String> groupOptions = new ArrayList<String>();
                groupOptions.addAll(attrs);
                Collections.sort(groupOptions);
                testGroupCombo.addItem(">>> SELECT GROUP <<<");
                for (String s : groupOptions)
                    testGroupCombo.addItem(s);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "The In-Situ folder contains no test groups", "No Attributes", JOptionPane.WARNING_MESSAGE);
                testGroupCombo.addItem(">>> !!! NO ATTRIBUTES !!! <<<");
            }
        }
        else if (folderName.equalsIgnoreCase("Sample Test"))
        {
            Set<String> attrs = BoreholeUtilities.getSampleGroups(data);
            if (attrs != null && !attrs.isEmpty())
            {
                List<String> groupOptions = new ArrayList<String>();
                groupOptions.addAll(attrs);
                Collections.sort(groupOptions);
                testGroupCombo.addItem(">>> SELECT GROUP <<<");
                for (String s : groupOptions)
                    testGroupCombo.addItem(s);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "The samples folder contains no test groups", "No Attributes", JOptionPane.WARNING_MESSAGE);
                testGroupCombo.addItem(">>> !!! NO ATTRIBUTES !!! <<<");
            }
        }
    }

    /**
     * Refills the result, depth and multi-field combos with the sorted result field names of the
     * chosen group; any folder other than In-Situ Test, the placeholder included, reads sample
     * groups. Each combo gets a leading placeholder so no real field is chosen by default, and the
     * depth placeholder is the exact text getAltDepthFieldSelection recognises.
     */
    private void testClassChanged()
    {
        fieldNameCombo.removeAllItems();
        altDepthFieldCombo.removeAllItems();
        for (JComboBox<String> jcb : multiCombos.values())
        {
            jcb.removeAllItems();
        }

        // Get the available test result names for the test class...
        if (data != null)
        {
            String selectedFolder = "" + folderCombo.getSelectedItem();
            String selectedTestClass = "" + testGroupCombo.getSelectedItem();
            List<String> availableTestResultNames = new ArrayList<String>();
            if (selectedFolder.equalsIgnoreCase("In-Situ Test"))
            {
                availableTestResultNames.addAll(BoreholeUtilities.getInSituResultFieldsByGroup(data, selectedTestClass));
            }
            else
            {
                availableTestResultNames.addAll(BoreholeUtilities.getSampleResultFieldsByGroup(data, selectedTestClass));
            }

            Collections.sort(availableTestResultNames);

            // Put the available test result names in the combo box model...
            fieldNameCombo.addItem(">>> SELECT FIELD <<<");
            altDepthFieldCombo.addItem(">>> SELECT FIELD [OPTIONAL] <<<");
            for (String s : availableTestResultNames)
            {
                fieldNameCombo.addItem(s);
                altDepthFieldCombo.addItem(s);
            }

            // Multis
            System.out.println("Updating contents of multi-field combos...");
            for (JComboBox<String> jcb : multiCombos.values())
            {
                System.out.println("Updating contents of a multi-field combo");
                jcb.addItem(">>> SELECT FIELD <<<");
                for (String s : availableTestResultNames)
                {
                    jcb.addItem(s);
                }
            }

        }
    }

    /**
     * Turns the folder label into INSITU or SAMPLE; anything else, including the unselected
     * placeholder, is reported as INTERVAL.
     */
    public String getFolderSelection()
    {
        String selectedFolder = "" + folderCombo.getSelectedItem();
        if (selectedFolder.equalsIgnoreCase("In-Situ Test"))
            selectedFolder = "INSITU";
        else if (selectedFolder.equalsIgnoreCase("Sample Test"))
            selectedFolder = "SAMPLE";
        else
            selectedFolder = "INTERVAL";
        return selectedFolder;
    }

    /**
     * Numeric codes are 0 for INTERVAL, 2 for INSITU and 3 for SAMPLE, the same codes
     * buildComboPanel reads from a mapping, so an unselected folder yields 0.
     */
    public int getFolderSelectionInt()
    {
        String selectedFolder = getFolderSelection();
        if (selectedFolder == null)
            return -1;
        if (selectedFolder.equalsIgnoreCase("INTERVAL"))
            return 0;
        if (selectedFolder.equalsIgnoreCase("INSITU"))
            return 2;
        if (selectedFolder.equalsIgnoreCase("SAMPLE"))
            return 3;
        return -1;
    }

    /**
     * String concatenation turns an empty combo's null selection into the text 'null'; a
     * placeholder selection is returned unchanged.
     */
    public String getTestGroupSelection()
    {
        String selectedGroup = "" + testGroupCombo.getSelectedItem();
        return selectedGroup;
    }

    public String getTestFieldSelection()
    {
        return "" + fieldNameCombo.getSelectedItem();
    }

    /**
     * Both the optional placeholder and the N/A item used for interval logs come back as N/A, so
     * callers test for that one value only.
     */
    public String getAltDepthFieldSelection()
    {
        String selectedAltDepth = "" + altDepthFieldCombo.getSelectedItem();
        String notUsed = NOT_APPLICABLE;
        if (!selectedAltDepth.equalsIgnoreCase(">>> SELECT FIELD [OPTIONAL] <<<"))
            return selectedAltDepth;
        else
            return notUsed;
    }

    /**
     * Carries only the folder, test class and result field; the depth field and multi-field
     * choices are read separately through getAltDepthFieldSelection and getMultiFieldAttributes.
     */
    public FieldMapping getFieldMapping()
    {
        FieldMapping fm = FieldMapping.newInstance();
        fm.setFolder(getFolderSelectionInt());
        fm.setTestClass(getTestGroupSelection());
        fm.setResultField(getTestFieldSelection());
        return fm;
    }

    /**
     * Maps each expected field name to its chosen field, leaving out combos still on a
     * placeholder, since every placeholder begins with '>>> '.
     */
    public AuxiliaryAttributes getMultiFieldAttributes()
    {
        AuxiliaryAttributes attrs = new AuxiliaryAttributes();
        for (String s : multiCombos.keySet())
        {
            JComboBox<String> mc = multiCombos.get(s);
            if (mc != null)
            {
                String comboValue = "" + mc.getSelectedItem();
                if (!comboValue.startsWith(">>> "))
                {
                    attrs.setAuxiliaryAttribute(s, comboValue);
                }
            }
        }
        return attrs;
    }

}
