/*
 * A Swing dialog that creates a layer model or edits one, covering its name, clipping grid, block
 * and time flags, grid extent, square cellsize and description, and lets the user add layers to
 * it. The extent fields can be typed in or filled from boreholes and cross-sections, the active
 * map window, or the first shape of a shape layer. Apply copies the fields into the model and
 * builds a fresh master grid whose row and column counts are rounded up from extent divided by
 * cellsize. It then updates the 3D scene's resolution, hides the dialog, optionally builds the
 * model and registers a new model with the session. Each constructor calls buildUI first, then
 * fills the fields, then shows the dialog.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.uicomponents.interpolation.LayerStratSequencePanel;
import ogms.uicomponents.interpolation.ModelLayerDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.model.GridInfo;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * Dialog for creating a new layer model or editing an existing one.
 */
public class ModelDialog extends GenericDialog {

    private JTextField nameField;
    private JTextField xMin;
    private JTextField xMax;
    private JTextField yMin;
    private JTextField yMax;
    private JTextField xRes;
    private JTextField yRes;
    /**
     * Edits here drive resFromColCount, which derives the cellsize and row count from a column
     * count.
     */
    private JTextField xCount;
    /**
     * Read-only output of resFromColCount, shown as a double such as "25.0".
     */
    private JTextField yCount;
    private JTextArea desc;
    /**
     * Stays null in a new-model dialog until the first Apply creates a LayerModel.
     */
    private Model model;
    private JCheckBox timeCheck;
    private JComboBox clipCombo;
    private JCheckBox blockCheck;
    /**
     * Set only by the no-argument constructor; it makes buildModel register the model with the
     * session after applying.
     */
    private boolean isNewModel = false;
    /** Boundary chosen by Extent From Shape in a new-model dialog before its first Apply. */
    private String boundary = null;

    /*
     * Constructor - call this for creating a new Model
     */
    public ModelDialog() {
        // isNewModel is set before buildUI, and getModel() is still null there, so the toolbar
        // checkboxes keep their defaults and no clip layer is preselected.
        super(SessionWorkspace.getMainWindow(), "New Model");
        setIconImage(ResourceLoader.getInstance().getImage("feature.gif"));
        isNewModel = true;
        buildUI();
        setVisible(true);
    }

    /*
     * Constuctor - call this for editing an Existing Model
     */
    public ModelDialog(final Model m) {
        super(SessionWorkspace.getMainWindow(), "Edit Model \"" + m.getName() + "\"");
        // The model is assigned before buildUI, because buildUI reads it to preset the checkboxes,
        // the clip combo and the layer sequence panel.
        model = m;
        setIconImage(ResourceLoader.getInstance().getImage("feature.gif"));
        buildUI();
        // This runs after buildUI because the text fields it fills are created there.
        populateFieldsFromModel(m);
        setVisible(true);
    }

    /**
     * Fills only the minimum, maximum and cellsize fields; the column and row count fields are
     * left empty.
     */
    private void populateFieldsFromModel(final Model m) {
        if (m == null) {
            return;
        }
        nameField.setText(m.getName());
        desc.setText(m.getDescription());
        // Casts the model field rather than the parameter, so an edited model that is not a
        // LayerModel throws ClassCastException here.
        GridInfo gi = ((LayerModel) model).getMasterGrid();
        PointXY origin = gi.getOrigin();
        xMin.setText("" + origin.getX());
        yMin.setText("" + origin.getY());
        // Maximum equals origin plus count times cellsize, e.g. origin x 1000 with 50 columns of
        // 20 gives xMax 2000.0.
        xMax.setText("" + (origin.getX() + gi.getColumnCount() * gi.getCellsize()));
        yMax.setText("" + (origin.getY() + gi.getRowCount() * gi.getCellsize()));
        // Setting xRes also fires its listener, which copies the text into yRes, so the next line
        // writes the same value again.
        xRes.setText("" + gi.getCellsize());
        yRes.setText("" + gi.getCellsize());
    }

    private void buildUI() {
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel clipPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        //Toolbar for button commands
        JToolBar jtb = new JToolBar();
        jtb.setFloatable(false);

        //Button
        //Fit To Data
        JButton extentFromData = new JButton("Extent From Data");
        extentFromData.setBackground(Color.WHITE);
        extentFromData.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("extentfromdata.gif")));
        extentFromData.setToolTipText("Set the model extent based on the extent of a data source");
        extentFromData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectDatasource();
            }
        });
        jtb.add(extentFromData);

        //Fit To Active Map Window - only if one is available
        final MapWindow activeMap = SessionWorkspace.getActiveMapWindow();
        // The active map window is read once while the dialog is built, so the button appears only
        // if a map window was active at that moment, and it keeps fitting to that same window.
        if (activeMap != null) {
            JButton extentFromMap = new JButton("Extent From Map");
            extentFromMap.setBackground(Color.WHITE);
            extentFromMap.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("extentfromdata.gif")));
            extentFromMap.setToolTipText("Set the model extent based on the visible extent of the current map window");
            extentFromMap.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fitModelToMapWindow(activeMap);
                }
            });
            jtb.add(extentFromMap);
        }

        //Button
        //Fit To Shape
        JButton extentFromShape = new JButton("Extent From Shape");
        extentFromShape.setBackground(Color.WHITE);
        extentFromShape.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("polygon.gif")));
        extentFromShape.setToolTipText("Set the model extent based on the extent of a shape layer");
        extentFromShape.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fitModelToShape();
            }
        });
        jtb.add(extentFromShape);

        //Checkbox for 'Block geology'
        blockCheck = new JCheckBox("Block Geology Model", true);
        blockCheck.setBackground(Color.WHITE);
        blockCheck.setToolTipText("Geology models are generally block models, property models are generally not");
        if (getModel() != null) {
            blockCheck.setSelected(getModel().isBlockGeologyModel());
        }
        jtb.add(blockCheck);

        //Checkbox for 'Time based'
        timeCheck = new JCheckBox("Use Time Setting");
        timeCheck.setBackground(Color.WHITE);
        timeCheck.setToolTipText("Use the current time settings to create a time-stepped model");
        boolean timeB = false;
        if (getModel() != null) {
            timeB = getModel().isTimeBased();
        }
        timeCheck.setSelected(timeB);
        jtb.add(timeCheck);

        jtb.setBackground(Color.WHITE);

        //Label for 'Name'
        namePanel.add(new JLabel("Name"));

        //Name
        nameField = new JTextField();
        nameField.setPreferredSize(new Dimension(300, 24));
        namePanel.add(nameField);
        namePanel.setBackground(Color.WHITE);

        //Label - Clip To
        clipPanel.add(new JLabel("Clipping Layer"));

        //Clip To Combo
        clipCombo = new JComboBox();
        clipCombo.setBackground(Color.WHITE);
        // This sentinel entry is matched case-insensitively in buildModel and becomes a null clip
        // layer name.
        clipCombo.addItem(">>> DON'T CLIP <<<");
        List<String> availableGridNames = new ArrayList<String>();
        //Add clip options
        if (SessionWorkspace.getLoadedGrids() != null) {
            for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
                // Only 2D grids are offered as clipping layers, and their names are sorted
                // alphabetically before being added after the sentinel.
                if (gdo instanceof Grid2DDataObject) {
                    availableGridNames.add(gdo.getName());
                }
            }
        }
        Collections.sort(availableGridNames);
        for (String s : availableGridNames) {
            clipCombo.addItem(s);
        }
        clipCombo.setToolTipText("Choose layer to clip calculation to (e.g. an topographic elevation grid)");
        clipPanel.add(clipCombo);
        clipPanel.setBackground(Color.WHITE);
        if (getModel() != null) {
            String existingClipLayer = model.getClipLayerName();
            // For this non-editable combo, a name that is in the list becomes selected, while a
            // name absent from the list leaves the sentinel selected.
            clipCombo.setSelectedItem(existingClipLayer);
        }


        JPanel topPanel = new JPanel(new GridLayout(2, 1));
        topPanel.setBackground(Color.WHITE);
        topPanel.add(namePanel);
        topPanel.add(clipPanel);

        //Add Name to the main UI
        mainPanel.add(topPanel, BorderLayout.NORTH);

        //The middle
        JPanel centrePanel = new JPanel(new GridLayout(2, 1));
        centrePanel.setBackground(Color.WHITE);
        JPanel coordsPanel = new JPanel();
        coordsPanel.setBackground(Color.WHITE);
        coordsPanel.setLayout(new BoxLayout(coordsPanel, BoxLayout.Y_AXIS));

        //The X Panel
        JPanel xPanel = new JPanel();
        xPanel.setBackground(Color.WHITE);
        xPanel.setLayout(new BoxLayout(xPanel, BoxLayout.Y_AXIS));
        xPanel.setBorder(new TitledBorder("X"));
        coordsPanel.add(xPanel);

        //The Y Panel
        JPanel yPanel = new JPanel();
        yPanel.setBackground(Color.WHITE);
        yPanel.setLayout(new BoxLayout(yPanel, BoxLayout.Y_AXIS));
        yPanel.setBorder(new TitledBorder("Y"));
        coordsPanel.add(yPanel);

        xMin = new JTextField();
        xMin.setBackground(Color.WHITE);
        xMax = new JTextField();
        xMax.setBackground(Color.WHITE);
        xRes = new JTextField();
        xRes.setBackground(Color.WHITE);
        // Every edit to the X cellsize is mirrored into the disabled Y cellsize, so the model grid
        // always uses square cells.
        xRes.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                yRes.setText(xRes.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                yRes.setText(xRes.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                yRes.setText(xRes.getText());
            }
        });
        xCount = new JTextField();
        xCount.setBackground(Color.WHITE);
        // Any change to the column count recomputes the cellsize and row count from the current
        // extent fields.
        xCount.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                resFromColCount();
            }

            public void removeUpdate(DocumentEvent e) {
                resFromColCount();
            }

            public void changedUpdate(DocumentEvent e) {
                resFromColCount();
            }
        });
        yMin = new JTextField();
        yMin.setBackground(Color.WHITE);
        yMax = new JTextField();
        yMax.setBackground(Color.WHITE);
        yRes = new JTextField();
        yRes.setBackground(Color.WHITE);
        // The Y cellsize cannot be edited directly; its value always comes from the xRes listener.
        yRes.setEnabled(false);
        yCount = new JTextField();
        yCount.setBackground(Color.WHITE);
        yCount.setEditable(false);
        JPanel xLabels = new JPanel(new GridLayout(1, 4));
        xLabels.setBackground(Color.WHITE);
        JPanel xFields = new JPanel(new GridLayout(1, 4));
        xFields.setBackground(Color.WHITE);
        xPanel.add(xLabels);
        xPanel.add(xFields);
        xLabels.add(new JLabel("Minimum"));
        xFields.add(xMin);
        xLabels.add(new JLabel("Maximum"));
        xFields.add(xMax);
        xLabels.add(new JLabel("Cellsize"));
        xFields.add(xRes);
        xLabels.add(new JLabel("Columns"));
        xFields.add(xCount);
        xCount.setEnabled(false);
        JPanel yLabels = new JPanel(new GridLayout(1, 4));
        yLabels.setBackground(Color.WHITE);
        JPanel yFields = new JPanel(new GridLayout(1, 4));
        yFields.setBackground(Color.WHITE);
        yPanel.add(yLabels);
        yPanel.add(yFields);
        yLabels.add(new JLabel("Minimum"));
        yFields.add(yMin);
        yLabels.add(new JLabel("Maximum"));
        yFields.add(yMax);
        yLabels.add(new JLabel("Cellsize"));
        yFields.add(yRes);
        yLabels.add(new JLabel("Rows"));
        yFields.add(yCount);
        yCount.setEnabled(false);

        //The Description panel
        JPanel descPanel = new JPanel(new BorderLayout());
        descPanel.setBackground(Color.WHITE);
        descPanel.setBorder(new TitledBorder("Description"));
        desc = new JTextArea();
        desc.setBackground(Color.white);
        desc.setForeground(Color.black);
        desc.setLineWrap(true);
        desc.setWrapStyleWord(true);
        desc.setEditable(true);
        descPanel.add(new JScrollPane(desc));

        centrePanel.add(coordsPanel);
        centrePanel.add(descPanel);
        centrePanel.setBackground(Color.WHITE);
        mainPanel.add(centrePanel, BorderLayout.CENTER);

        //Button Panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton("Apply");
        okButton.setToolTipText("Apply settings but don't re-build the model");
        okButton.setBackground(Color.WHITE);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //When ok is pressed
                buildModel(false);
            }
        });

        JButton buildButton = new JButton("Apply and Build");
        buildButton.setToolTipText("Apply settings and re-build the model");
        buildButton.setBackground(Color.WHITE);
        buildButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buildModel(true);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setBackground(Color.WHITE);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //when cancel is pressed
                setVisible(false);
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(buildButton);
        buttonPanel.add(cancelButton);
        buttonPanel.setBackground(Color.WHITE);


        mainPanel.setBackground(Color.WHITE);

        //Layer sequence of the model
        final LayerStratSequencePanel stratPanel = LayerStratSequencePanel.newInstance((LayerModel) model);

        //Toolbar Panel
        JToolBar layerToolbar = new JToolBar();
        layerToolbar.setFloatable(false);
        layerToolbar.setBackground(Color.WHITE);

        //Button - Add Layer
        JButton addLayerButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("addData.gif")));
        addLayerButton.setToolTipText("Create a new layer in this model");
        addLayerButton.setBackground(Color.WHITE);
        addLayerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                //Use project folder here
                if (SessionWorkspace.isProjectDirectorySet() && model != null) {
                    // The path is MODELS/<model name>/ in the project directory.
                    String modelOutputFolder = SessionWorkspace.getCurrentProjectDirectory().getPath() + File.separator + "MODELS" + File.separator + model.getName() + File.separator;
                    ((LayerModel) model).setDataFolder(modelOutputFolder);
                }
                else
                {
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Model layers are saved into the project folder.\n\nPlease save the project somewhere first.", "Save Project", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                final ModelLayerDialog id = new ModelLayerDialog(SessionWorkspace.getMainWindow(), (LayerModel) model, null, SessionWorkspace.getCurrentProjectDirectory().toString());
                // Work is deferred until the layer dialog is hidden: the sequence panel is redrawn
                // and the new layer name is made visible in the map windows.
                id.addComponentListener(new ComponentAdapter() {
                    public void componentHidden(ComponentEvent e) {
                        super.componentHidden(e);
                        stratPanel.redraw();
                        for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
                            for (WindowLayer wl : mw.getMapWindowConfiguration().getLayers()) {
                                if (wl.getLayer() instanceof LayerModel) {
                                    // The layer name is appended with a trailing comma to
                                    // LAYER_VISIBILITY_LIST on each window layer that holds any
                                    // LayerModel, in every map window.
                                    String layerVisibilityList = wl.getAuxiliaryAttributes().getAttributeValue("LAYER_VISIBILITY_LIST");
                                    layerVisibilityList += id.getLayerName() + ",";
                                    wl.getAuxiliaryAttributes().setAuxiliaryAttribute("LAYER_VISIBILITY_LIST", layerVisibilityList);
                                }
                            }
                        }
                    }
                });
            }
        });
        layerToolbar.add(addLayerButton);

        JPanel layersPanel = new JPanel();
        layersPanel.setBackground(Color.WHITE);
        layersPanel.setLayout(new BorderLayout());
        layersPanel.add(layerToolbar, BorderLayout.NORTH);
        layersPanel.add(new JScrollPane(stratPanel), BorderLayout.CENTER);

        JPanel splitPanel = new JPanel(new GridLayout(1, 2));
        splitPanel.setBackground(Color.WHITE);
        splitPanel.add(mainPanel);
        splitPanel.add(layersPanel);

        // Final layout: the toolbar at the top, the form and layer list side by side in the
        // centre, and the buttons at the bottom, sized by pack.
        add(jtb, BorderLayout.NORTH);

        add(splitPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Example: xMin 0, xMax 1000 and 40 columns give a cellsize of 25; yMin 0 and yMax 610 then
     * give 24.4 rows, rounded up to 25.
     */
    private void resFromColCount() {
        //rows and columns are going to be a square grid
        //xmax - xmin / count = resolution
        //ymax - ymin / res = row count


        int colCount = Integer.valueOf(xCount.getText());
        // The column count is converted to double so the cellsize division keeps its fraction.
        double colCountD = colCount + 0d;
        // Empty or non-numeric text in any field read here throws NumberFormatException out of the
        // document listener, and neither output field is updated.
        double minX = Double.valueOf(xMin.getText().trim());
        double maxX = Double.valueOf(xMax.getText().trim());
        double res = (maxX - minX) / colCountD;

        double minY = Double.valueOf(yMin.getText().trim());
        double maxY = Double.valueOf(yMax.getText().trim());

        System.out.println("miny " + minY + ", maxy " + maxY);
        double proposedRowCount = (maxY - minY) / res;
        System.out.println("Row count around " + proposedRowCount );
        // Rows are rounded up so the grid covers the whole Y extent; the resulting maximum can lie
        // past yMax.
        double rowCount = java.lang.Math.ceil(proposedRowCount);
        yCount.setText("" + rowCount);

        //compute new maxY
        double newMaxY = minY + rowCount * res;
        // Writing the cellsize to xRes also updates yRes through xRes's listener, keeping the two
        // axes equal.
        xRes.setText("" + res);

    }

    private void fitModelToShape() {
        List<MapShapeLayer> availableLayers = ShapeLayerManager.getLayers();

        // When no shape layers are loaded, the method returns without prompting and the fields
        // stay unchanged.
        if (availableLayers == null || availableLayers.isEmpty()) {
            return;
        } else {
            MapShapeLayer[] availableFolders = new MapShapeLayer[availableLayers.size()];
            int i = 0;
            for (MapShapeLayer layer : availableLayers) {
                availableFolders[i] = layer;
                i++;
            }

            // JOptionPane returns the chosen element, or null if the user cancels, which leaves
            // the fields unchanged.
            MapShapeLayer selectedFolder = (MapShapeLayer) JOptionPane.showInputDialog(
                    this, "Select Folder", "Select Folder",
                    JOptionPane.QUESTION_MESSAGE, null, availableFolders,
                    availableFolders[0]);
            if (selectedFolder != null && selectedFolder.hasMapShapes()) {
                // Only the first shape of the chosen layer sets the extent, even when the layer
                // holds more shapes.
                MapShape shape = selectedFolder.getShapes().get(0);
                double[] bbox = shape.getBounds();
                // The bounds array is read in the order minimum x, maximum x, minimum y, maximum
                // y.
                double minx = bbox[0];
                double maxx = bbox[1];
                double miny = bbox[2];
                double maxy = bbox[3];
                xMin.setText("" + minx);
                xMax.setText("" + maxx);
                yMin.setText("" + miny);
                yMax.setText("" + maxy);

                // The model keeps the shape layer's UUID as its boundary, as well as taking its
                // extent. A new model does not exist until Apply, which then takes the UUID.
                if (model != null) {
                    model.setBoundary(selectedFolder.getUUID());
                } else {
                    boundary = selectedFolder.getUUID();
                }

            }
        }
    }

    private void selectDatasource() {
        boolean fromSections = false;
        boolean fromBoreholes = false;
        String[] buttons = {"Cross-Sections", "Boreholes/Locations", "Both"};
        // showOptionDialog returns the chosen button index; closing the dialog returns -1, which
        // falls into the else branch and uses both sources.
        int action = JOptionPane.showOptionDialog(null, "Which input source do you want to use?", "Input Source", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
        if (action == 0) {
            fromSections = true;
        } else if (action == 1) {
            fromBoreholes = true;
        } else {
            fromSections = true;
            fromBoreholes = true;
        }
        /*
         * Get extent
         */
        double highValue = Double.MAX_VALUE;
        // Adding 1 to -Double.MAX_VALUE is lost to rounding, so lowValue equals -Double.MAX_VALUE;
        // any real point then replaces both start values.
        double lowValue = 1 - highValue;
        double minx = highValue;
        double maxx = lowValue;
        double miny = highValue;
        double maxy = lowValue;
        // Boreholes and cross-sections add to the same running bounds, so choosing both gives the
        // union of their extents.
        if (fromBoreholes) {
            // Choosing no folder, or a folder without boreholes, adds nothing to the bounds.
            BoreholeDataset folder = SessionWorkspace.chooseBoreholeFolder();
            if (folder != null && folder.hasBoreholes()) {
                for (Borehole bh : folder.getBoreholes()) {
                    double x = bh.getX();
                    double y = bh.getY();
                    minx = Math.min(minx, x);
                    maxx = Math.max(maxx, x);
                    miny = Math.min(miny, y);
                    maxy = Math.max(maxy, y);
                }
            }
        }
        if (fromSections) {
            if (SessionWorkspace.hasCrossSections()) {
                for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                    for (PointXY p : cs.getMapLine().getCoordinates()) {
                        minx = Math.min(minx, p.getX());
                        maxx = Math.max(maxx, p.getX());
                        miny = Math.min(miny, p.getY());
                        maxy = Math.max(maxy, p.getY());
                    }
                }
            }
        }
        // If no point was found, the fields receive the start values, with each minimum at
        // Double.MAX_VALUE and each maximum at its negative.
        xMin.setText("" + minx);
        xMax.setText("" + maxx);
        yMin.setText("" + miny);
        yMax.setText("" + maxy);
    }

    /**
     * Applies the form to the model; rebuild is true only for the Apply and Build button.
     */
    private void buildModel(final boolean rebuild) {
        String name = nameField.getText();
        // The name is checked before any model is created, so a blank name leaves a new-model
        // dialog with no model and changes nothing.
        if (name.trim().length() == 0) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Please give the model a name", "Name Missing", JOptionPane.ERROR_MESSAGE);
            return;
        }

        //get the clip layer value
        String clipLayer = clipCombo.getSelectedItem().toString();
        if (clipLayer.equalsIgnoreCase(">>> DON'T CLIP <<<")) {
            clipLayer = null;
        }

        // Each Apply after the first reuses the model created here.
        if (model == null) {
            // A new model is created only on the first apply of a new-model dialog, with any
            // boundary chosen by Extent From Shape before it.
            model = new LayerModel();
            if (boundary != null) {
                model.setBoundary(boundary);
            }
        }
        model.setName(name);
        model.setClipLayerName(clipLayer);
        model.setTimeBased(timeCheck.isSelected());
        model.setBlockGeologyModel(blockCheck.isSelected());


        String description = desc.getText();
        // A blank description is skipped, so clearing the text never erases an existing
        // description.
        if (description.trim().length() > 0) {
            model.setDescription(description);
        }
        // Bad numeric text throws NumberFormatException here, after the name, clip layer and flags
        // above have already been written to the model.
        double minX = Double.valueOf(xMin.getText().trim());
        double maxX = Double.valueOf(xMax.getText().trim());
        double dimX = Double.valueOf(xRes.getText().trim());
        double minY = Double.valueOf(yMin.getText().trim());
        double maxY = Double.valueOf(yMax.getText().trim());
        // Every Apply replaces the master grid with a fresh GridInfo instead of editing the old
        // one.
        GridInfo gi = GridInfo.newInstance();
        ((LayerModel) model).setMasterGrid(gi);
        gi.setOrigin(new Coord(minX, minY));
        gi.setCellsize(dimX);
        // Both counts divide by the X cellsize, as the grid is square; e.g. x 0 to 1000, y 0 to
        // 610 and cellsize 25 give 40 columns and 24.4 rows, rounded up to 25.
        double numRowsD = (maxY - minY) / dimX;
        double numColsD = (maxX - minX) / dimX;

        // A zero cellsize gives infinite quotients, which the int casts turn into
        // Integer.MAX_VALUE; a zero extent with a zero cellsize gives NaN, which casts to 0.
        int numRows = (int) Math.ceil(numRowsD);
        int numCols = (int) Math.ceil(numColsD);
        gi.setRowCount(numRows);
        gi.setColumnCount(numCols);

        /*
        * Put the new model resolution into the 3D scene
         */
        LayerControl3D.getInstance().getSceneManager().updateModelResolution(((LayerModel) model));

        System.out.println(gi.toString());
        // The dialog is hidden before any build, and the 3D scene above already has the new
        // resolution when the build starts.
        setVisible(false);
        if (rebuild) {
            SessionWorkspace.buildModel((LayerModel) model);
        }

        // getModel() is non-null here, since the model was created above when it was missing.
        if (isNewModel) {
            Model m = this.getModel();
            if (m != null) {
                SessionWorkspace.addModel(m);
            }
        }
    }

    /*
     * Return the Model - this should be called after the dialog has closed
     */
    public Model getModel() {
        return model;
    }

    /**
     * Copies the window's visible bounds into the extent fields only; the cellsize and boundary
     * are not changed.
     */
    private void fitModelToMapWindow(MapWindow mw) {
        BoundingBox2D bbox = mw.getSpatialBounds();
        xMin.setText("" + bbox.getMinX());
        xMax.setText("" + bbox.getMaxX());
        yMin.setText("" + bbox.getMinY());
        yMax.setText("" + bbox.getMaxY());
    }
}
