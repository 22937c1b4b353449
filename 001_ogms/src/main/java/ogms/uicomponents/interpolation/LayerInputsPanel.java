package ogms.uicomponents.interpolation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.context.SessionWorkspace;
import ogms.porcupine.uicomponents.TabularFieldMappingInputDialog;
import ogms.uicomponents.DipAzimuthFixedInputDialog;
import ogms.uicomponents.MappingDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.interpolation.DipAzimuthFixedInput;
import uk.ac.draviren.squirrel.api.interpolation.FixedValueInput;
import uk.ac.draviren.squirrel.api.interpolation.GridBasedInput;
import uk.ac.draviren.squirrel.api.interpolation.ModelLayerInput;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.porcupine.FieldMapping;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.tabular.FieldMappingInputPanel;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;

/**
 * This panel will hold the available inputs for a layer, and enables a user to
 * choose an input layer and add it.
 * @extends JPanel
 */
public class LayerInputsPanel extends JPanel {
    //Layer model holds the model for this panel
    private LayerModel model;
    
    //Layer holds the layer for this panel, it is obviously needed
    private ModelLayer layer;
    
    //The list of inputs for this layer. This will be a list of outside files
    // with mapping details
    private List<AuxiliaryAttributes> inputs = new ArrayList<AuxiliaryAttributes>();
    
    //A panel to hold lists of the inputs for this Layer
    private LayerInputsListPanel listPanel;

    /**
     * Inputs panel constructor requires the model and the current layer.
     * 
     * @param model
     * @param layer 
     */
    public LayerInputsPanel(LayerModel model, ModelLayer layer) {
        // The layer's input sources are copied into this panel's own list. Adding or removing
        // entries here leaves the layer's list as it is until a caller reads getInputs(). A null
        // layer, or one with no input sources, starts with an empty list.
        this.model = model;
        this.layer = layer;
        if (this.layer != null) {
            if (this.layer.hasInputSources()) {
                inputs.addAll(this.layer.getInputSources());
            }
        }
        
        // The inputs are filled before the UI is built, so the list panel, which is handed this
        // panel, is created once the starting inputs are already in place.
        buildUI();
    }
 
    private void buildUI() {
        this.setBorder(new TitledBorder("Inputs"));
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        
        //Create a toolbar with "Add" and "remove" buttons on it
        JToolBar jtb = new JToolBar();
        jtb.setFloatable(false);
        jtb.setBackground(Color.WHITE);
        
        JButton addInput = new JButton(new ImageIcon(
                ResourceLoader.getInstance().getImage("addData.gif")) );
        addInput.setToolTipText("Add an input data source to this layer");
        addInput.setBackground(Color.WHITE);
        addInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseInput();
            }
        });
        jtb.add(addInput);
        jtb.add(Box.createHorizontalGlue());
        
        JButton clearLayersButton = new JButton(new ImageIcon(
                ResourceLoader.getInstance().getImage("trashCan.gif")) );
        clearLayersButton.setToolTipText(
                "Remove all input sources from this layer");
        clearLayersButton.setBackground(Color.white);
        clearLayersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearLayers();
            }
        });
        jtb.add(clearLayersButton);
        add(jtb, BorderLayout.NORTH);
        
        //Now, get a list-scrolling panel and put it in here....
        listPanel = LayerInputsListPanel.newInstance(this);
        add( new JScrollPane(listPanel), BorderLayout.CENTER);
    }

    /**
     * Only this panel's list is emptied. The layer keeps its own input sources, and the refresh
     * only revalidates and repaints the list panel.
     */
    protected void clearLayers() {
        inputs.clear();
        updateInputsList();
    }
    
    
    private void chooseInput() {
        
        
        // Only a one-entry list is checked. handleFixedValueInput always clears the list before
        // adding, so a fixed value entry can only ever be alone. Only the "FIXED_VALUE" and
        // "FIXED_DIP_AZIMUTH" types block further adds; a single entry of any other type lets the
        // chooser open.
        if (inputs.size() == 1) {
            //The only real way that this can happen is in the case of a fixed
            //value input, so we can check if the first input is a fixed value
            //input.
            AuxiliaryAttributes currentLayer = inputs.get(0);
            String typeStr = currentLayer.getAttributeValue(
                    "HOG_INPUT_TYPE");
            if (typeStr.equalsIgnoreCase(
                    "FIXED_VALUE") || typeStr.equalsIgnoreCase(
                    "FIXED_DIP_AZIMUTH")) {
                
                //Show a dialog
                JOptionPane.showMessageDialog(this,
                        "The current input is a fixed value input. These can't be mixed\n"
                        + "with other input types. Remove the existing input before adding\n"
                        + "a new one.", 
                        "Fixed Value Input Present", JOptionPane.WARNING_MESSAGE);
                //And give up dialoging here as we are not going to add anything
                // to the list anyway.
                return;
            }
        }

        //Get layers
        List<ModelLayerInput> layers = 
                SessionWorkspace.getAvailableInputLayers();
        
        //Use a select dialog.
        ModelLayerInput selectedInput = 
                (ModelLayerInput) JOptionPane.showInputDialog(null,
                "Select an input layer: ",
                "Choose Input", 
                JOptionPane.QUESTION_MESSAGE, null, 
                layers.toArray(),
                "");
        
        //If the object is not null, add it, otherwise, no problem,
        // carry spoon
        if (selectedInput != null) {
            // A null selection means the chooser was cancelled or closed, and then nothing is
            // added or refreshed.
            System.out.println("Adding input " + selectedInput);
            // The first matching instanceof branch wins. An object that implements more than one
            // of these types is handled by the earliest branch. A type that matches none adds
            // nothing, but the list is still refreshed.
            if (selectedInput instanceof CrossSectionLayer) {
                handleCrossSectionInput( (CrossSectionLayer) selectedInput);
                
            } else if (selectedInput instanceof BoreholeDataset) {
                //Handle boreholes!
                handleBoreholeInput( (BoreholeDataset) selectedInput);
            } else if (selectedInput instanceof MapShapeLayer) {
                handleShapeInput( (MapShapeLayer) selectedInput);
            } else if (selectedInput instanceof MapPointLayer) {
                handlePointInput( (MapPointLayer) selectedInput);
            } else if(selectedInput instanceof FixedValueInput) {
                handleFixedValueInput( (FixedValueInput) selectedInput);
            } else if (selectedInput instanceof DipAzimuthFixedInput) {
                handleDipAzimuthInput( (DipAzimuthFixedInput) selectedInput);
            } else if (selectedInput instanceof GridBasedInput) {
                handleGridBasedInput( (GridBasedInput) selectedInput);
            }
            
            
            
            // This refresh runs after every non-cancelled choice, even when the handler returned
            // early without adding an entry.
            updateInputsList();
        }
    }

    private void handleGridBasedInput(GridBasedInput selectedInput) {
        // Only 2D grids are offered. Other loaded grid types are filtered out.
        List<Grid2DDataObject> grids = new ArrayList<Grid2DDataObject>();
        for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
            if (gdo instanceof Grid2DDataObject) {
                grids.add((Grid2DDataObject) gdo);
            }
        }
        
        Grid2DDataObject selectedGrid = (Grid2DDataObject)
                JOptionPane.showInputDialog(this, 
                        "Select Grid", 
                        "Select Grid", 
                        JOptionPane.QUESTION_MESSAGE, null, 
                        grids.toArray(), null);
        
        //Nothing chosen, nothing to add
        if (selectedGrid == null) {
            return;
        }
        
        AuxiliaryAttributes inputConfig = new AuxiliaryAttributes();
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_ACTIVE",
                "TRUE");
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_TYPE",
                "GRID_INPUT");

        // The grid is recorded by its name rather than a UUID, so whatever reads this entry has to
        // find the grid by name.
        inputConfig.setAuxiliaryAttribute("HOG_GRID_NAME", 
                selectedGrid.getName());
        inputs.add(inputConfig);
    }


    private void handleDipAzimuthInput(DipAzimuthFixedInput selectedInput) {
        // Any existing input triggers the confirmation, not just a fixed value one.
        if (inputs.size() > 0 ) {
            int theSelection = JOptionPane.showConfirmDialog( this, 
                    "The layer has existing inputs defined. Fixed value inputs cannot\n"
                    + "be mixed with other input types. Existing inputs will be cleared.\n"
                    + "\n"
                    + "Continue?",
                    "Over-ride Existing Inputs",
                    JOptionPane.YES_NO_OPTION);
            // JOptionPane.YES_OPTION and OK_OPTION share the same value, so YES continues. NO, or
            // closing the dialog, leaves the existing inputs untouched.
            if (theSelection != JOptionPane.OK_OPTION) {
                return;
            } else {
                //Must clear the input sources
                inputs.clear();
            }
        }
        
        //Ok fill in the form!
        AuxiliaryAttributes inputConfig = new AuxiliaryAttributes();
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_ACTIVE",
                "TRUE");
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_TYPE",
                "FIXED_DIP_AZIMUTH");
        
        
        //Super dialog!
        DipAzimuthFixedInputDialog dialog =
                DipAzimuthFixedInputDialog.newInstance(inputConfig, 
                inputs, this);
        // The existing inputs are already cleared by this point, before the dialog is shown. The
        // dialog is given both the new config and the live inputs list.
        dialog.setVisible(true);
    }

    /**
     * Handle setting up the input for a fixed value input.
     * @param selectedInput 
     */
    private void handleFixedValueInput(FixedValueInput selectedInput) {
        //OK. So, we need to ask the user what the value of the input will be.
        AuxiliaryAttributes inputConfig = new AuxiliaryAttributes();
        // The config is built before the confirmation, so answering NO simply discards it and
        // nothing changes.
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_ACTIVE",
                "TRUE");
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_TYPE",
                "FIXED_VALUE");
        
        //Default value until the user has entered one
        inputConfig.setAuxiliaryAttribute("HOG_VALUE",
                "0");
        
        //Two other attributes that we will need are the depth datum and the
        // thickness control states, taken from the selected input.
        inputConfig.setAuxiliaryAttribute("HOG_DEPTH_DATUM", 
                selectedInput.isDepthDatum() + "");
        // The boolean flags are stored via string concatenation, so they read "true" or "false" in
        // lower case, unlike the upper-case "TRUE" used for HOG_INPUT_ACTIVE.
        inputConfig.setAuxiliaryAttribute("HOG_THICKNESS_CONTROL",
                selectedInput.isThicknessControl() + "");
        
        
        //We are going to add this to the list of inputs for this layer.
        if (inputs.size() > 0 ) {
            // Once this is confirmed the list is cleared, and a fixed value entry is added even if
            // the value prompt that follows is cancelled.
            int theSelection = JOptionPane.showConfirmDialog( this, 
                    "The layer has existing inputs defined. Fixed value inputs cannot\n"
                    + "be mixed with other input types. Existing inputs will be cleared.\n"
                    + "\n"
                    + "Continue?",
                    "Over-ride Existing Inputs",
                    JOptionPane.YES_NO_OPTION);
            if (theSelection != JOptionPane.OK_OPTION) {
                return;
            } else {
                //Must clear the input sources
                inputs.clear();
            }
        }
        
        //Ask the user for the value
        String s = JOptionPane.showInputDialog(this, "Enter a value", 
                "Value",
                JOptionPane.QUESTION_MESSAGE);
        // A cancelled prompt, blank text or unparseable text all fall back to 0.0.
        double value = 0.0;
        if (s != null) {
            if (s.trim().length() > 0) {
                try {
                    // Double.valueOf ignores surrounding whitespace, so " 2.5 " parses as 2.5.
                    // Text such as "NaN" or "Infinity" is also accepted as a value.
                    value = Double.valueOf(s);
                    System.out.println("Value set to " + value);
                } catch (Exception e) {
                    //No problem, default.
                }
            }
        }
        // The double is stored as Java's string form. For example, 2.5 becomes "2.5", 0 becomes
        // "0.0" and 10000000 becomes "1.0E7". This replaces the "0" placeholder set earlier.
        inputConfig.setAuxiliaryAttribute("HOG_VALUE", 
                value + "");
        inputs.add(inputConfig);
    }

    private void handleShapeInput(MapShapeLayer layer) {
        //Ask the user if they want to use these shapes as a coverage or if 
        // they want to use them as inputs.
        String inputIsCoverage = "FALSE";
        // There is no cancel path here. YES stores "TRUE", while NO or closing the dialog stores
        // "FALSE", and the shape layer is always added.
        int theSelection = JOptionPane.showConfirmDialog( this, 
            "Would you like to use this shape layer as a coverage?\n"
                + "If you use the layer as a coverage, "
                + SessionWorkspace.getApplicationName()
                + " will try to\n"
                + "auto-detect polygons and holes and use the map as a\n"
                + "hard boundary rather than as just a set of linework inputs.",
            "Use As Coverage?",
            JOptionPane.YES_NO_OPTION);
        
        if (theSelection == JOptionPane.OK_OPTION) {
            inputIsCoverage = "TRUE";
        }
        
        System.out.println("Handling the shape....if they are not 3D, we will "
                + "need to make them 3D");
        
        //The input is required to be a 3D shapes collection from the auxiliary.
        AuxiliaryAttributes inputConfig = new AuxiliaryAttributes();
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_ACTIVE",
                "TRUE");
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_TYPE",
                "SHAPES");
        // Shape, point and borehole inputs all refer to their source collection by UUID under the
        // same key.
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_COLLECTION_UUID", 
                layer.getUUID());

        inputConfig.setAuxiliaryAttribute(
                "HOG_SHAPES_AS_COVERAGE", 
                inputIsCoverage);
        
        inputs.add(inputConfig);
        
        System.out.println("Added a shape layer input, there are now " +
                inputs.size() + " for this layer");
    }
    
    /**
     * Points are added with no prompt at all, and repeated adds of the same layer produce
     * duplicate entries.
     */
    private void handlePointInput(MapPointLayer layer) {
        //Add the dataset as an input
        System.out.println("Handling the points....if they are not 3D, we will "
                + "need to make them 3D");
        
        //The input is required to be a 3D shapes collection from the auxiliary.
        AuxiliaryAttributes inputConfig = new AuxiliaryAttributes();
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_ACTIVE",
                "TRUE");
        inputConfig.setAuxiliaryAttribute("HOG_INPUT_TYPE",
                "POINTS");
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_COLLECTION_UUID", 
                layer.getUUID());
        inputs.add(inputConfig);
        
        System.out.println("Added a point layer input, there are now " +
                inputs.size() + " for this layer");
    }

    /**
     * This does not rebuild anything from the inputs list itself. It only revalidates and repaints
     * the list panel.
     */
    private void updateInputsList() {
        listPanel.validate();
        listPanel.repaint();
    }

    private void handleBoreholeInput(BoreholeDataset bds) {
        // OK. ALGORITHM...
        // 1. Launch selector for the borehole data
        // 2. Once selected, if the input is not grouping,
        // then choose a layer to map for the data in the borehole layer
        // 3. Once a layer is chosen, or a grouping selected, then
        //    configure the data the way that it needs...
        // 4. Add to the layer.

        TabularFieldMappingInputDialog mappingDialog =
                TabularFieldMappingInputDialog.newInstance(bds, null);
        mappingDialog.setVisible(true);
        
        // A cancelled mapping dialog adds nothing, and the caller still refreshes the list.
        if (mappingDialog.cancelled()) {
            //Do nothinge
            return;
        }
        
        FieldMappingInputPanel inputsPanel = mappingDialog.getInputsPanel();
        String tableName = inputsPanel.getTableMapping();
        String fieldName = inputsPanel.getFieldMapping();

        AuxiliaryAttributes inputConfig =
                new AuxiliaryAttributes();
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_ACTIVE", "TRUE");
        //Also set the data type to borehole
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_TYPE",
                "BOREHOLES");
        //Also set the UUID of the borehole.
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_COLLECTION_UUID",
                bds.getUUID());
        //Add the folder name to the aux attributes
        inputConfig.setAuxiliaryAttribute("HOG_FOLDER",
                tableName);
        //add the field name to the settings
        inputConfig.setAuxiliaryAttribute("HOG_FIELD",
                fieldName);

        //Collect the values for this layer. How this is done depends on the
        // type of mapping that is specified (interval or group/insitu)
        // (Yikes)
        Set<String> unitNames = new HashSet<String>();
        // This table name is a marker compared without regard to case. When it matches, the unit
        // values come from the borehole intervals themselves rather than from a named table.
        if (tableName.equalsIgnoreCase("<< GEOLOGY INTERVALS >>")) {
            unitNames.addAll(
                    BoreholeUtilities.getUniqueValuesByAttribute(fieldName,
                        bds.getBoreholes()));
        } else {
            Table t = bds.getTableManager().getTable(tableName);
            // If the named table is not found, the unit set stays empty and the chooser offers no
            // options.
            if (t != null) {
                unitNames.addAll(
                        TableQueryUtilities.getUniqueValuesByColumn(t,
                            fieldName));
            }
        }

        //Prompt the user to select from a list of strings
        String selectedLayer = (String) JOptionPane.showInputDialog(this,
            "Select Unit", "Select Unit",
            JOptionPane.QUESTION_MESSAGE, null,
            unitNames.toArray(), null);
        if (selectedLayer == null) {
            return;
        }
        
        // The unit list comes from a HashSet, so its order in the chooser is not fixed. The unit
        // the chooser returns is stored as HOG_VALUE below.
        int theSelection = JOptionPane.showConfirmDialog( this, 
                    "Should " + SessionWorkspace.getApplicationName() + " ignore base contacts at the bottom\n"
                    + "of the boreholes?\n\n"
                    + "Click YES to ignore max depth contacts.\n\n"
                    + "Click NO to include max depth in the calculation.\n\n"
                    + "Including max depth may lead to spurious calculations if\n"
                    + "the bottom of the borehole is not the base of the drilled\n"
                    + "unit!",
                    "Ignore Drilled Depth Contacts?",
                    JOptionPane.YES_NO_OPTION);
            // The flag is only written on NO or on closing the dialog. When it is absent, the max
            // drilled depth contacts are ignored.
            if (theSelection == JOptionPane.OK_OPTION) {
                //Ignore it
            } else {
                //Add the setting
                inputConfig.setAuxiliaryAttribute(
                        "HOG_INCLUDE_MAX_DRILLED_DEPTH", 
                        "TRUE");
            }
        inputConfig.setAuxiliaryAttribute(
                "HOG_VALUE",
                selectedLayer);
        inputs.add(inputConfig);
    }

    
    private void handleBoreholeInput_____OBSOLETE_____(BoreholeDataset layer) {

        List<Borehole> boreholeData = layer.getBoreholes();
        //Must be a borehole layer or group
        //Create a new MappingDialog, which will prompt the user for the
        //necessary mapping
        MappingDialog md = MappingDialog.newInstance(boreholeData);
        FieldMapping fm = md.getFieldMapping();

        //Once we have this set, we have to add things to the inputs, these
        //things are the mapping type, the map field, etc.
        AuxiliaryAttributes inputConfig =
                new AuxiliaryAttributes();
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_ACTIVE", "TRUE");
        //Also set the data type to borehole
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_TYPE",
                "BOREHOLES");
        //Also set the UUID of the borehole.
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_COLLECTION_UUID",
                layer.getUUID());
        System.out.println("The input will come from folder " +
                fm.getFolder() + " in the boreholes");
        //Add the folder name to the aux attributes
        inputConfig.setAuxiliaryAttribute("HOG_FOLDER",
                fm.getFolderAsString());
        //add the field name to the settings
        inputConfig.setAuxiliaryAttribute("HOG_FIELD",
                fm.getResultField());

        //Collect the values for this layer. How this is done depends on the
        // type of mapping that is specified (interval or group/insitu)
        // (Yikes)
        if (fm.isIntervalMapping()) {
            Set<String> unitNames = new HashSet<String>();
            unitNames.addAll(
                    BoreholeUtilities.getUniqueValuesByAttribute(
                        fm.getResultField(),
                        boreholeData));

            //Prompt the user to select from a list of strings
            String selectedLayer = (String) JOptionPane.showInputDialog(this,
                "Select Unit", "Select Unit",
                JOptionPane.QUESTION_MESSAGE, null,
                unitNames.toArray(), null);
            
            int theSelection = JOptionPane.showConfirmDialog( this, 
                    "Should " + SessionWorkspace.getApplicationName() + " ignore base contacts at the bottom\n"
                    + "of the boreholes?\n\n"
                    + "Click YES to ignore max depth contacts.\n\n"
                    + "Click NO to include max depth in the calculation.\n\n"
                    + "Including max depth may lead to spurious calculations if\n"
                    + "the bottom of the borehole is not the base of the drilled\n"
                    + "unit!",
                    "Ignore Drilled Depth Contacts?",
                    JOptionPane.YES_NO_OPTION);
            if (theSelection == JOptionPane.OK_OPTION) {
                //Ignore it
            } else {
                //Add the setting
                inputConfig.setAuxiliaryAttribute(
                        "HOG_INCLUDE_MAX_DRILLED_DEPTH", 
                        "TRUE");
            }
            
            inputConfig.setAuxiliaryAttribute(
                    "HOG_VALUE",
                    selectedLayer);
            
        } else if (fm.isInSituMapping()){
            //The values are going to be put here manually by the user.
            //The mapping dialog should provide enough information AFAIK.
            //In this case, the "value" has already been entered, and the
            // only remaining thing to do is to set the insitu mapping value.
            inputConfig.setAuxiliaryAttribute(
                    "HOG_GROUP", fm.getTestClass());
        }

        inputs.add(inputConfig);
    }

    private void handleCrossSectionInput(CrossSectionLayer csLayer) {
        //Prompt the user for the value here, and map the entire layer to that
        // attribute.

        Set<String> unitNames = new HashSet<String>();
        // The rock codes are trimmed and upper-cased before being added to the set, so " ss" and
        // "SS" merge into a single choice, "SS".
        for (CrossSection cs : csLayer.getCrossSections()) {
            //Loop over the unique set of rock codes for this cross section
            for (String s : cs.getUniqueRockCodes()) {
                unitNames.add(s.trim().toUpperCase());
            }
        }

        //Prompt the user to select from a list of strings
        String selectedLayer = (String) JOptionPane.showInputDialog(this,
                "Select Unit", "Select Unit",
                JOptionPane.QUESTION_MESSAGE, null,
                unitNames.toArray(), null);
        if (selectedLayer == null) {
            return;
        }

        //Once we have this set, we have to add things to the inputs, these
        //things are the mapping type, the map field, etc.
        AuxiliaryAttributes inputConfig =
                new AuxiliaryAttributes();
        // Unlike boreholes, the folder and field are fixed here rather than chosen by the user.
        // Only the unit value comes from the user.
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_ACTIVE", "TRUE");
        //Also set the data type to cross sections
        inputConfig.setAuxiliaryAttribute(
                "HOG_INPUT_TYPE",
                "CROSS_SECTIONS");

        //Default
        inputConfig.setAuxiliaryAttribute(
                "HOG_FOLDER",
                "GEOLOGY");
        inputConfig.setAuxiliaryAttribute(
                "HOG_FIELD",
                "LITHOLOGY");
        inputConfig.setAuxiliaryAttribute(
                "HOG_VALUE",
                selectedLayer);

        inputs.add(inputConfig);
    }

    /**
     * Use this static factory method to get an instance of this panel.
     */
    public static LayerInputsPanel newInstance(LayerModel model,
            ModelLayer layer) {
        return new LayerInputsPanel(model, layer);
    }
    
    
    
    /**
     * @return The list of defined layer inputs.
     */
    public List<AuxiliaryAttributes> getInputs() {
        // The live list is returned, not a copy, so changes made by the caller show up in this
        // panel.
        return inputs;
    }

    /**
     * @return the layer that this dialog is editing.
     */
    public ModelLayer getModelLayer() {
        return layer;
    }
}
