package ogms.uicomponents;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.DatGenerator;
import ogms.api.grid.GridPropertyCategory;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.GridUtilities;
import ogms.api.grid.Regular3DGrid;
import ogms.context.SessionWorkspace;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.geovisionary.VoxelIO;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateFactory;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver,
        BoreholeLogObserver, ClockWatcher {

    private void showAttributesMenu(Component invoker, int x, int y, Object uo) {
        JPopupMenu menu = new JPopupMenu();
        menu.show(invoker, x, y);
    }

    /**
     * The menu offers one action, creating a template with a unique name.
     */
    private void showTemplateMenu(Component invoker, int x, int y, Object uo) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem fItem = new JMenuItem("New Template");
        fItem.setToolTipText("Create a new template");
        fItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JRadioButton projectCodeRB = new JRadioButton("Project Template");
                projectCodeRB.setToolTipText("This will only add the new template to the project code library");
                JRadioButton workspaceCodeRB = new JRadioButton("Workspace Template");
                workspaceCodeRB.setToolTipText("This will add the new template to the workspace code library");
                ButtonGroup radioGroup = new ButtonGroup();
                radioGroup.add(projectCodeRB);
                radioGroup.add(workspaceCodeRB);
                projectCodeRB.setSelected(true);
                JTextField templateName = new JTextField();
                JPanel updateOptionsPanel = new JPanel();
                updateOptionsPanel.setLayout(new GridLayout(2, 2));
                updateOptionsPanel.add(new JLabel("Template Name"));
                updateOptionsPanel.add(templateName);
                templateName.addAncestorListener(new RequestFocusListener());

                updateOptionsPanel.add(projectCodeRB);
                updateOptionsPanel.add(workspaceCodeRB);

                // The same panel is reused on every pass, so the typed name and the radio choice
                // survive each re-prompt. The loop ends on a created template, an empty name or a
                // cancel.
                boolean nameOK = false;
                while (nameOK == false) {
                    int action = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), updateOptionsPanel,
                            "Create New Template", JOptionPane.OK_CANCEL_OPTION);
                    if (action == JOptionPane.OK_OPTION) {
                        String newTempNameStr = templateName.getText();
                        // Only a zero-length name counts as empty here. The text is not trimmed,
                        // so a name of spaces goes on to the duplicate check.
                        if (newTempNameStr != null && newTempNameStr.length() > 0) {
                            // A duplicate name does not end the loop. An error is shown and the
                            // dialog reopens with the name still filled in.
                            if (TemplateUtils.nameExists(SessionWorkspace.getTemplates(), newTempNameStr) == false) {
                                Template newTemp = TemplateFactory.createBasicTemplate(newTempNameStr);
                                // The project radio button starts selected, so a new template is a
                                // project template unless the user picks Workspace.
                                newTemp.setProjectTemplate(projectCodeRB.isSelected());
                                SessionWorkspace.addTemplate(newTemp);
                                SessionWorkspace.getMainWindow().updateTemplateCombo();
                                newTemp.setModified(true);
                                nameOK = true;
                            } else {
                                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Name already in use", "Rename problem", JOptionPane.ERROR_MESSAGE);
                            }
                        } else {  //the name is empty so just quit without creating a template
                            nameOK = true;
                        }
                    } else {
                        // Cancel and closing the dialog both return here. Closing gives
                        // CLOSED_OPTION, which is not OK_OPTION.
                        return;
                    }
                }
            }
        });
        menu.add(fItem);
        menu.show(invoker, x, y);


    }

    private void showReferencesMenu(Component invoker, int x, int y, Object uo) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem fItem = new JMenuItem("New Reference");
        fItem.setToolTipText("Create a new reference entry");
        fItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ReferenceDialog rd = new ReferenceDialog(null);
                BasicReference ref = rd.getReference();
                if (ref != null) {
                    SessionWorkspace.addReference(ref);
                }
            }
        });
        menu.add(fItem);
        menu.show(invoker, x, y);
    }

    /**
     * acc is final so the anonymous listener can capture it.
     */
    private void showAccessionMenu(Component invoker, int x, int y, final BGSAccession acc) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem viewItem = new JMenuItem("View Record");
        viewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new BGSAccessionRecordDialog(acc);
            }
        });
        menu.add(viewItem);
        menu.show(invoker, x, y);
    }

    private void showTransectMenu(Component invoker, int x, int y, final RasterTransect rt) {
        JPopupMenu menu = new JPopupMenu();
        String datumLabel = "Switch To Depth Datum";
        // The label is chosen each time the menu opens, so it always offers the opposite of the
        // transect's current datum.
        if (rt.isRelativeDepth()) {
            datumLabel = "Switch To Elevation Datum";
        }
        JMenuItem flipItem = new JMenuItem(datumLabel);
        flipItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rt.flipDatum();
            }
        });
        menu.add(flipItem);
        menu.show(invoker, x, y);
    }

    private void showGridPropertyCategoryMenu(Component invoker, int x, int y, final GridPropertyCategory gpc) {
        JPopupMenu menu = new JPopupMenu();

        //Menu to remove/edit Categories
        if (gpc.getParent() != null) {
            JMenuItem removeCat = new JMenuItem("Remove Category");
            removeCat.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The category is removed from its parent first and then from the tree, so the
                    // tree never shows a category the model no longer holds.
                    gpc.getParent().removeCategory(gpc);
                    SessionWorkspace.removeFromTree(gpc);
                }
            });
            menu.add(removeCat);

            JMenuItem setCatVal = new JMenuItem("Set Category Value");
            setCatVal.setToolTipText("Manually set the numeric value used for this category");
            setCatVal.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // This warning appears before every prompt. Only the category mapping metadata
                    // changes; existing data files keep their old numbers.
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                            "This change will not affect the values in the data file,\n"
                                    + "only the values in the category mappings metadata.",
                            "IMPORTANT", JOptionPane.WARNING_MESSAGE);

                    String valStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                            "Value", "Enter a number",
                            JOptionPane.QUESTION_MESSAGE);
                    // A null here means the input dialog was cancelled. A blank entry is also
                    // ignored.
                    if (valStr != null && valStr.trim().length() > 0) {
                        try {
                            // The untrimmed text is parsed. Surrounding spaces, non-numbers and
                            // values outside int range all throw and land in the catch below. The
                            // user then sees nothing and the value is left unchanged.
                            Integer i = Integer.parseInt(valStr);
                            // Category values must be unique within the parent property. A clash
                            // reports the category that already holds the value and leaves both
                            // unchanged.
                            if (!gpc.getParent().hasCategoryValue(i)) {
                                gpc.getParent().setCategoryValue(gpc, i);
                                refresh();
                            } else {
                                GridPropertyCategory incumbent = gpc.getParent().getCategory(i);
                                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), i + " is already in use for " + incumbent.getName()
                                                + "\nPlease use a different value.",
                                        "Value Already In Use", JOptionPane.ERROR_MESSAGE);
                            }
                        } catch (Exception ee) {
                            System.err.println("Dip must be a number");
                        }
                    }
                }
            });
            menu.add(setCatVal);
        }
        menu.show(invoker, x, y);
    }

    //Handle drop down menu
    private void showGridPropertyMenu(Component invoker, int x, int y, final GridPropertyDefinition gpd) {
        JPopupMenu menu = new JPopupMenu();

        // The Data Cube submenu needs the property's parent to be a Regular3DGrid. Its file path
        // and dimensions drive the grid file operations.
        if (gpd.getParent() != null && gpd.getParent() instanceof Regular3DGrid) {
            final Regular3DGrid r3d = (Regular3DGrid) gpd.getParent();
            //Choose the name of the menu option according to whether the data file exists or not
            String buildGridStr = "Build Grid File";
            String ttt = "Create placeholder grid file of default values";
            // Only the label changes when a data file already exists. Either way the action writes
            // a full file of default values to the property's file path, replacing any existing
            // contents.
            if (r3d.hasDataFile(gpd)) {
                buildGridStr = "Overwrite Grid File";
                ttt = "Reset entire grid file to default values";
            }
            JMenuItem gridItem = new JMenuItem(buildGridStr);
            gridItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    //create a data file of default values for the property
                    DatGenerator dg = new DatGenerator(r3d, gpd, r3d.getPropertyFilePath(gpd));
                    dg.generate();
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The grid file was created", "Grid Built", JOptionPane.INFORMATION_MESSAGE);
                }
            });

            JMenuItem populateCubeItem = null;
            JMenuItem populateCubeXYZItem = null;
            JMenuItem generateBoreholeDatasetItem = null;
            // Populate and sample actions apply only to categorized properties. For other
            // properties these stay null and are skipped when the submenu is built.
            if (gpd instanceof CategorizedProperty) {
                populateCubeItem = new JMenuItem("Populate Cube From Layers");
                populateCubeItem.setToolTipText("Populate the cube with data from available layers");
                populateCubeItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        populateCube((CategorizedProperty) gpd);
                    }
                });

                populateCubeXYZItem = new JMenuItem("Populate Cube From XYZ data");
                populateCubeXYZItem.setToolTipText("Populate the cube with data from a scattered point file");
                populateCubeXYZItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        populateCubeXYZ((CategorizedProperty) gpd);
                    }
                });

                generateBoreholeDatasetItem = new JMenuItem("Sample Boreholes On Grid");
                generateBoreholeDatasetItem.setToolTipText("Generate a bore dataset sampled on this grid");
                generateBoreholeDatasetItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        sampleBoreholes((CategorizedProperty) gpd);
                    }
                });
            }


            JMenu dataCubeMenu = new JMenu("Data Cube");
            dataCubeMenu.add(gridItem);
            if (populateCubeItem != null) {
                dataCubeMenu.add(populateCubeItem);
            }
            if (populateCubeXYZItem != null) {
                dataCubeMenu.add(populateCubeXYZItem);
            }
            if (generateBoreholeDatasetItem != null) {
                dataCubeMenu.add(generateBoreholeDatasetItem);
            }

            menu.add(dataCubeMenu);
        }
        // The Categories submenu and the export item do not depend on the Data Cube check above.
        // Export casts the property's parent to Regular3DGrid.
        if (gpd instanceof CategorizedProperty) {
            JMenu categoriesMenu = new JMenu("Categories");
            menu.add(categoriesMenu);

            final CategorizedProperty catProp = (CategorizedProperty) gpd;
            JMenuItem catItem = new JMenuItem("Add Category");
            catItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "e.g. SAND",
                            "Enter name of category", JOptionPane.QUESTION_MESSAGE);
                    if (s != null && s.trim().length() > 0) {
                        // Category names are trimmed before adding, so " SAND " and "SAND" give
                        // the same name.
                        GridPropertyCategory gpc = catProp.addCategory(s.trim());
                        SessionWorkspace.addToTree(gpc, gpd);
                    }
                }
            });
            categoriesMenu.add(catItem);

            // This item goes straight into the popup, not into the Categories submenu.
            JMenuItem gvExportItem = new JMenuItem("Export To GeoVisionary");
            gvExportItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    final JFileChooser chooser = new JFileChooser();
                    // Only folders can be chosen. The folder path is passed to VoxelIO as the
                    // output location.
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    chooser.setDialogTitle("Export GeoVisionary voxels (Choose A Folder)");
                    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                    int returnVal = chooser.showSaveDialog(null);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        String fileName = chooser.getSelectedFile().getPath();
                        // The chosen directory is stored so the next file chooser opens there.
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        // The export takes a list of channels. Here it always holds just this one
                        // property.
                        List<CategorizedProperty> channels = new ArrayList<CategorizedProperty>();
                        channels.add((CategorizedProperty) gpd);
                        VoxelIO.write((Regular3DGrid) gpd.getParent(), channels, fileName);
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Export complete", "Export Complete", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            });
            menu.add(gvExportItem);
        }
        menu.show(invoker, x, y);
    }


    private void sampleBoreholes(CategorizedProperty cp) {

        System.out.println("Sample boreholes");

        // Sampling needs at least one category, because the user maps layers onto categories.
        // Otherwise the message at the end of the method is shown.
        if (cp != null && cp.hasCategories()) {
            if (cp.getParent() == null) {
                System.err.println("Parent grid is null");
                return;
            }
            if (!(cp.getParent() instanceof Regular3DGrid)) {
                System.err.println("Parent grid is not 3D");
                return;
            }
            Regular3DGrid r3d = (Regular3DGrid) cp.getParent();

            List<String> layerNames = new ArrayList<String>();
            List<QueryableLayer> layers = new ArrayList<QueryableLayer>();

            // layerNames and layers are filled together, so each name sits at the same index as
            // its layer. The suffix marks the source type.
            if (SessionWorkspace.getLoadedMeshes() != null) {
                for (TriangleMesh mesh : SessionWorkspace.getLoadedMeshes()) {
                    layerNames.add(mesh.getName() + " [[ TIN ]]");
                    layers.add(mesh);
                }
            }

            List<GridDataObject> allGrids = SessionWorkspace.getAllGrids();
            if (allGrids != null) {
                for (GridDataObject gdo : allGrids) {
                    // Only 2D grids are used as layers. Other grid types in the session are
                    // skipped.
                    if (gdo instanceof Grid2DDataObject) {
                        layerNames.add(gdo.getName() + " [[ GRID ]]");
                        layers.add((Grid2DDataObject) gdo);
                    }
                }
            }

            // With no meshes and no 2D grids there is nothing to map, so the method stops before
            // opening the dialog.
            if (layers == null || layers.size() < 1) {
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                        "There are no valid layers (e.g. Grids, TIN's) to sample within the session.",
                        "No Layers", JOptionPane.ERROR_MESSAGE);
                return;
            }

            final String titleStr = "Map Layers To Categories";
            //We need to allow the user to choose which layer is associated with which category
            QueryableLayerSelectionDialog dialog = QueryableLayerSelectionDialog.buildDialog(titleStr, layers, cp);
            dialog.setVisible(true);

            // Nothing is generated unless the dialog reports it was applied. Each chosen layer is
            // mapped to one category, and those mappings are sampled over the 3D grid.
            if (dialog.apply()) {
                System.out.println("Dialog applied");
                Map<QueryableLayer, GridPropertyCategory> mappings = dialog.getLayerMapping();
                BoreholeDataset bds = GridUtilities.populateBoreholes(mappings, cp, r3d);
                // The new borehole dataset is added to the session before the completion message
                // is shown.
                SessionWorkspace.addBoreholeDataset(bds);
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Borehole sampling complete", "Complete", JOptionPane.INFORMATION_MESSAGE);
            }


        } else {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "This property is empty. Please add one or more category values.",
                    "No Categories", JOptionPane.ERROR_MESSAGE);
        }
    }
}
