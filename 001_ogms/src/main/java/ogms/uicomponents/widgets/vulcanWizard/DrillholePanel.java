package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilePreview;

/**
 * The panel displaying all file columns and their indexes in the collar file.
 */

public class DrillholePanel extends FieldsSelectionPanel {
    // selection of drillhole file headers relevant to collar file
    private PinnedPanel pinned;
    private JComboBox<String> holeIdComboBox;
    private JComboBox<String> eastComboBox;
    private JComboBox<String> northComboBox;
    private JComboBox<String> rlComboBox;
    private JComboBox<String> depthComboBox;
    private JComboBox<String> epsgComboBox;

    // panel containing all headers which will appear in output collar file
    private AdditionalFieldsPanel additionalFields;

    private FilePreview file;
    private FileChooserModel model;

    // current selected dropdown options
    private int holeIdIndex;
    /**
     * These column indexes, holeIdIndex included, equal the combo box index minus one, so -1 means
     * the blank entry. They start at 0 until setDefaultColumns selects the guessed columns.
     */
    private int eastIndex;
    private int northIndex;
    private int rlIndex;
    private int depthIndex;
    private int epsgIndex;
    /**
     * Null until the EPSG combo box first gains focus after the text field. After that it holds
     * the text field's content at that moment.
     */
    private String epsgUserDefault;
    // user can input own epsg value or choose from dropdown
    // this checks if they are using user input value
    private boolean useEpsgUserDefault;
    // stores the text that the user enters
    private JFormattedTextField epsgUserInputFormattedTextField;


    // panel for choosing which columns of the collar file hold the standard fields
    public DrillholePanel(FilePreview file, FileChooserModel model){
        this.file = file;
        this.model = model;
        // panel layout created with a vertical boxlayout
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The name "collar" is what FieldSelectionPanel.previewData compares against the sample
        // output's name to find this tab, so the two must match.
        this.setName("collar");
        pinned = new PinnedPanel();
        // all column names of original input file
        ArrayList<String> selections = new ArrayList<>(Arrays.asList(file.getColumns()));
        // The blank first entry shifts every column down by one: file column 2 sits at combo index
        // 3, and the blank at index 0 stands for column -1.
        selections.add(0, "");

        // Create standard fields panel

        // panel is created for each field to allow easier tabulation and alignment
        JPanel standardLablePanel = new JPanel();
        // JPanel's default layout is a FlowLayout, so this cast holds.
        FlowLayout flowLayout = (FlowLayout) standardLablePanel.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        pinned.addComponent(standardLablePanel, true);
        JLabel lblStandardFields = new JLabel("Standard fields");
        standardLablePanel.add(lblStandardFields);

        // hole id panel is created containing the relevant col header information
        // relates to mandatory collar file field
        JPanel holeIdPanel = new JPanel();
        pinned.addComponent(holeIdPanel, true);
        holeIdPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        JLabel lblHoleId = new JLabel("HOLE ID");
        holeIdPanel.add(lblHoleId);

        // drop down selection box is created containing all selectable file headers
        // this is the holeId column header
        holeIdComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
        // The first event after construction passes the starting value 0 as the previous index.
        // Enabling the old column can free a column another field still uses, which is why
        // disableChosen then re-disables every chosen column.
        holeIdComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // the checkbox index of the previous selection is updated to be selectable again
                // using a method of the additional fields panel
                additionalFields.enableCheckbox(holeIdIndex);

                // the column index of the new selection is stored (the first dropdown entry is blank)
                holeIdIndex = holeIdComboBox.getSelectedIndex()-1;

                // the checkbox index associated with the header index in the relevant file for
                // the current selection is disabled using a method of the additional fields panel
                disableChosen();
            }
        });
        holeIdPanel.add(holeIdComboBox);

        // panel created for the EAST column header
        // relates to mandatory collar file field
        JPanel eastPanel = new JPanel();
        pinned.addComponent(eastPanel, true);
        eastPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        JLabel lblEast = new JLabel("EAST");
        eastPanel.add(lblEast);

        eastComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
        eastComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                additionalFields.enableCheckbox(eastIndex);
                eastIndex = eastComboBox.getSelectedIndex()-1;
                disableChosen();
            }
        });
        eastPanel.add(eastComboBox);


        // NORTH

        JPanel northPanel = new JPanel();
        pinned.addComponent(northPanel, true);
        northPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        JLabel lblNorth = new JLabel("NORTH");
        northPanel.add(lblNorth);

        northComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
        northComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                additionalFields.enableCheckbox(northIndex);
                northIndex = northComboBox.getSelectedIndex()-1;
                disableChosen();
            }
        });
        northPanel.add(northComboBox);


        // RL

        JPanel rlPanel = new JPanel();
        pinned.addComponent(rlPanel, true);
        rlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        JLabel lblRl = new JLabel("HEIGHT(z)");
        rlPanel.add(lblRl);

        rlComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
        rlComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                additionalFields.enableCheckbox(rlIndex);
                rlIndex = rlComboBox.getSelectedIndex()-1;
                disableChosen();
            }
        });
        rlPanel.add(rlComboBox);

        // explanation of what rl refers to is displayed in smaller grey text next to combo box
        JLabel lblRLExplanation = new JLabel("Coordinates z value or altitude.");
        lblRLExplanation.setForeground(Color.GRAY);
        lblRLExplanation.setFont(new Font("Tahoma", Font.ITALIC, 11));
        rlPanel.add(lblRLExplanation);



        // DEPTH

        JPanel depthPanel = new JPanel();
        pinned.addComponent(depthPanel, true);
        depthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        JLabel lblDepth = new JLabel("DEPTH(RL)");
        depthPanel.add(lblDepth);

        depthComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));
        depthComboBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        additionalFields.enableCheckbox(depthIndex);
                        depthIndex = depthComboBox.getSelectedIndex() - 1;
                        disableChosen();
                    }
                }
        );
        depthPanel.add(depthComboBox);

        // explanation of what depth refers to is displayed in smaller grey text next to combo box
        JLabel lblDepthExplanation = new JLabel("Borehole running length.");
        lblDepthExplanation.setForeground(Color.GRAY);
        lblDepthExplanation.setFont(new Font("Tahoma", Font.ITALIC, 11));
        depthPanel.add(lblDepthExplanation);



        // EPSG CODE

        JPanel epsgCodePanel = new JPanel();
        FlowLayout epsgFlowLayout = (FlowLayout) epsgCodePanel.getLayout();
        epsgFlowLayout.setAlignment(FlowLayout.LEFT);
        pinned.addComponent(epsgCodePanel, true);
        JLabel lblEpsgcode = new JLabel("EPSG_CODE");
        epsgCodePanel.add(lblEpsgcode);


        // allows the user to enter and input their own value

        // the text box starts with grey placeholder text to show that a manual input is allowed;
        // once it gains focus it shows the previously entered value in black type

        epsgUserInputFormattedTextField = new JFormattedTextField();
        // Focus, not selection, decides the EPSG mode. Entering the field frees the checkbox of
        // the column chosen in the EPSG box, and disableChosen skips that column while
        // useEpsgUserDefault is true.
        epsgUserInputFormattedTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // text field shows the previously entered default value
                if (!useEpsgUserDefault) {
                    epsgUserInputFormattedTextField.setText(epsgUserDefault);
                }

                // field has now been clicked on and user can now enter information
                useEpsgUserDefault = true;

                // text is initially grey- is set to black when user enters text
                epsgUserInputFormattedTextField.setForeground(Color.BLACK);

                // text in dropdown setting grey now that the user entered default will be used
                epsgComboBox.setForeground(Color.LIGHT_GRAY);
                // epsg index in additionaFieldsPanel also updated
                additionalFields.enableCheckbox(epsgIndex);

                // checkboxes of the chosen columns disabled
                disableChosen();
            }
        });
        epsgUserInputFormattedTextField.setColumns(18);

        // text field intially set to "user entered default" type
        epsgUserInputFormattedTextField.setText("user entered default");

        // text initially set to grey to alert user that they can enter what they wish
        epsgUserInputFormattedTextField.setForeground(Color.LIGHT_GRAY);
        epsgCodePanel.add(epsgUserInputFormattedTextField);

        // this is added to allow easily picking from the file columns
        JLabel lblOr = new JLabel(" or ");
        epsgCodePanel.add(lblOr);



        epsgComboBox = new JComboBox<String>(selections.toArray(new String[selections.size()]));

        // Switching back to the combo box re-disables the EPSG column's checkbox.
        epsgComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // if this field is chosen on by user again, epsg comboBox should be chosen
                // any saved text in text field is saved as epsgUserDefault variable
                if (useEpsgUserDefault) {
                    epsgUserDefault = epsgUserInputFormattedTextField.getText();
                }
                // combo box options set to black instead of grey
                epsgComboBox.setForeground(Color.BLACK);
                useEpsgUserDefault=false;
                disableChosen();

                // if nothing has been entered in text box, this value is reset
                if (epsgUserDefault == null || epsgUserDefault.equals("")) {
                    // this changes the option to read "user entered default" in grey instead of blankness
                    epsgUserInputFormattedTextField.setText("user entered default");
                }
                // text is set to grey again
                epsgUserInputFormattedTextField.setForeground(Color.LIGHT_GRAY);
            }
        });
        epsgComboBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        additionalFields.enableCheckbox(epsgIndex);
                        epsgIndex = epsgComboBox.getSelectedIndex() - 1;
                        disableChosen();
                    }
                }
        );
        epsgCodePanel.add(epsgComboBox);

        // additional fields panel created- this panel displays the other headers of the collar file
        // that can be kept in the output collar file.
        additionalFields = new AdditionalFieldsPanel(this, file, file.getCollarColumnsKept(), model, false);

        pinned.add(additionalFields);
        add(pinned);
        // Each setSelectedIndex fires the action listeners, so this must run after
        // additionalFields exists.
        setDefaultColumns();
    }


    // if a drillhole field is chosen, its corresponding additional field checkbox is disabled
    private void disableChosen(){
        // All chosen columns are disabled each time, not only the new one, because the caller has
        // just enabled a previous column that may still belong to another field.
        additionalFields.disableCheckBox(holeIdIndex);
        additionalFields.disableCheckBox(eastIndex);
        additionalFields.disableCheckBox(northIndex);
        additionalFields.disableCheckBox(rlIndex);
        additionalFields.disableCheckBox(depthIndex);
        if (useEpsgUserDefault == false){
            // corresponding checkbox for combo box is disabled
            additionalFields.disableCheckBox(epsgIndex);

        }
        // if the preview is open, it is refreshed with the new selection
        if (isPreviewOpen()) {
            previewFile();
        }
    }

    // via the FilePreview object, the programme guesses potential column layouts for each possible
    // headerfield header dropdown
    private void setDefaultColumns(){
        // The guessed file index is shifted by one for the blank entry: 2 selects combo index 3,
        // and -1 selects the blank. JComboBox throws IllegalArgumentException for an index below
        // -1 or past the last entry.
        holeIdComboBox.setSelectedIndex(file.getCollarHoleIdIndex()+1);
        eastComboBox.setSelectedIndex(file.getCollarEastIndex()+1);
        northComboBox.setSelectedIndex(file.getCollarNorthIndex()+1);
        rlComboBox.setSelectedIndex(file.getCollarRlIndex()+1);
        depthComboBox.setSelectedIndex(file.getCollarDepthIndex()+1);
        epsgComboBox.setSelectedIndex(file.getCollarEpsgCodeIndex()+1);
    }

    // determines if the user default or one of the combo box options is used
    public boolean useEpsgDefaultValue(){
        // True when the text field gained focus more recently than the EPSG combo box.
        return(useEpsgUserDefault);
    }


    @Override
    // updates the underlying model
    public void updateModel() {
        model.setCollarColumnsKept(file.getFilePath(),additionalFields.getColumnsKept());
        model.setCollarHoleIdIndex(file.getFilePath(), holeIdIndex);
        model.setCollarEastIndex(file.getFilePath(), eastIndex);
        model.setCollarNorthIndex(file.getFilePath(), northIndex);
        model.setCollarRlIndex(file.getFilePath(), rlIndex);
        model.setCollarDepthIndex(file.getFilePath(), depthIndex);

        // if the epsg column is chosen from the dropdown
        if (useEpsgUserDefault == false ) {
            model.setCollarEpsgCodeIndex(file.getFilePath(), epsgIndex);
        // value entered into text box is used
        }else {
                // setCollarEpsgCodeIndex is not called in this branch, so the model keeps whatever
                // EPSG index it held before. The field text is passed as typed.
                model.setCollarEpsgCodeUserDefault(file.getFilePath(), epsgUserInputFormattedTextField.getText());
            }
        model.setCollarColumnsKept(file.getFilePath(),additionalFields.getColumnsKept());
    }

    @Override
    // updates the model and requests the sample output collar file for the current user selections
    public void previewFile() {
        // The model is updated first so the sample reflects the current selections. Any value
        // getSampleOutputCollarFile returns is not used here.
        updateModel();
        model.getSampleOutputCollarFile();
    }
}
