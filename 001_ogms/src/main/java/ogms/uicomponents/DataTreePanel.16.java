package ogms.uicomponents;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import ogms.api.util.TypeValidator;
import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.porcupine.rockheadtools.DisplayAlterationDialog;
import ogms.porcupine.rockheadtools.RockheadAlterationDialog;
import ogms.porcupine.rockheadtools.RockheadAlterationRecordReader;
import ogms.porcupine.rockheadtools.RockheadBoreholeAlterationRecord;
import ogms.porcupine.rockheadtools.RockheadFilters;
import ogms.porcupine.rockheadtools.RockheadSession;
import ogms.uicomponents.tabular.FieldMappingDialog;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.io.coastalme.CoastalMEExporter;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Tree panel for the session data. It builds the context menus for datasets and borehole logs and
 * reacts to template, log and clock notifications.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

    /**
     * Builds the menu item that imports a CSV through the field mapping dialog into the given
     * dataset. A cancelled dialog or a null processed table adds nothing.
     */
    private JMenuItem buildTableImportItem(final BoreholeDataset bds) {
        JMenuItem importTableData = new JMenuItem("Tabular Data (*.csv)");
        importTableData.setToolTipText("Import any data (assays, tests, samples, etc.) as interval or points from a tabular data file");
        importTableData.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // A cancelled chooser gives null, and then nothing is imported.
                String filePath = chooseCSV("Tabular Data");

                if (filePath != null) {
                    FieldMappingDialog fmd = FieldMappingDialog.newInstance(filePath, null);
                    fmd.setVisible(true);

                    if (!fmd.cancelled()) {
                        Table t = fmd.getProcessedTable(); // this processes the contents of the dialog

                        if (t != null) {
                            // The table is registered with the dataset's table manager before its
                            // tree node is added.
                            bds.getTableManager().addTable(t, true);
                            addToTree(t, bds);
                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), t.getName() + " was loaded to the dataset.", "Table Imported", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }
        });

        return importTableData;
    }

    /**
     * Gets the path of a file to import.
     */
    private String chooseCSV(String label) {
        return chooseCSV(label, null);
    }

    /**
     * Shows a CSV-only open dialog that starts in the session's current directory. It returns the
     * chosen path, or null when the user cancels.
     */
    private String chooseCSV(String label, JComponent accessory) {
        JFileChooser chooser = new JFileChooser();
        if (accessory != null) {
            chooser.setAccessory(accessory);
        }
        chooser.setDialogTitle("Import CSV: " + label);

        FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV Table (*.csv)", "csv");
        chooser.setFileFilter(filter);

        // set CWD
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

        int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());

        // The remembered directory is only updated when a file is approved. Cancelling leaves the
        // previous directory in place.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getPath();

            if (filePath != null) {
                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                return filePath;
            }
        }
        return null;
    } // END CSV FIELD CHOOSER

    /**
     * Rebuilds the location folders under the node of the given
     * BoreholeDataset, so that Borehole Collars that have been altered (by a
     * Tabular Data import, for instance) are placed in the correct folders.
     */
    private void expandFolder(BoreholeDataset bds) {

        Enumeration<TreeNode> en = boreholesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            // The match is by object identity, not equals. Every node holding this exact dataset
            // instance has its folders rebuilt from scratch, and the tree is refreshed once per
            // match.
            if (node.getUserObject() == bds) {
                node.removeAllChildren();
                buildLocationFolderInTree(bds, node);
                refresh();
            }
        }
    }

    /**
     * Builds the CoastalME submenu. Layers must be created before rasters can be exported, because
     * export reads the COASTAL_ME_LAYER values back from the boreholes.
     */
    private JMenuItem buildCoastalMEMenu(final BoreholeDataset bds) {
        JMenu menu = new JMenu("CoastalME");
        menu.setToolTipText("Coastal Modelling Environment");
        JMenuItem createCMELayerItem = new JMenuItem("Create CoastalME Layer");
        createCMELayerItem.setToolTipText("Group chosen borehole layers into a CoastalME layer");
        createCMELayerItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String layerID = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Layer ID", "Create CoastalME Layer", JOptionPane.QUESTION_MESSAGE);

                // A cancelled prompt returns null, and a blank or whitespace-only ID is ignored,
                // so no marker attributes change.
                if (layerID != null && layerID.trim().length() >= 1) {
                    Set<String> availableAttributesSet = BoreholeUtilities.getAvailableMarkerAttributes(bds.getBoreholes());
                    // The set is copied into an array because the JOptionPane selection dialog
                    // takes its choices as an array. The list order follows the set's iteration
                    // order.
                    String[] availableAttributes = new String[availableAttributesSet.size()];
                    int i = 0;
                    for (String s : availableAttributesSet) {
                        availableAttributes[i] = s;
                        i++;
                    }

                    String selectedFieldName = (String) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Select Attribute", "Attribute to group on", JOptionPane.QUESTION_MESSAGE, null, availableAttributes, "");

                    List<String> allValues = BoreholeUtilities.getUniqueValuesByAttribute(selectedFieldName, bds.getBoreholes());
                    CascadingListFilterDialog d = new CascadingListFilterDialog(allValues, "Select Geological Layers To Group Together", true);
                    if (d.isApplied()) {
                        List<String> selection = d.getCascadingPreferences();
                        for (String s : selection) {
                            // Each chosen value is applied separately. A marker gets
                            // COASTAL_ME_LAYER set to the layer ID when its selected attribute
                            // EQUALS that value.
                            BoreholeUtilities.populateMarkerAttributesConditionally(bds.getBoreholes(), "COASTAL_ME_LAYER", layerID, selectedFieldName, s, "EQUALS");
                        }
                    }
                }
            }
        });
        menu.add(createCMELayerItem);

        JMenuItem popAttrItem = new JMenuItem("Set Sediment Layer");
        popAttrItem.setToolTipText("As percentages, e.g. COARSE = 25 WHERE LITHOLOGY = GRAVELLY SAND");
        popAttrItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                new ConditionalBoreholeAttributeDialog(bds.getBoreholes());
                SessionWorkspace.refreshTreePane();
            }
        });
        menu.add(popAttrItem);

        JMenuItem exportItem = new JMenuItem("Export Rasters");
        exportItem.setToolTipText("Export thickness rasters for modelling");
        exportItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                List<String> coastalMELayers = BoreholeUtilities.getUniqueValuesByAttribute("COASTAL_ME_LAYER", bds.getBoreholes());
                // Export needs at least one layer made with Create CoastalME Layer. A null or
                // empty list stops here with an error.
                if (coastalMELayers == null || coastalMELayers.isEmpty()) {
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "There are no CoastalME layers defined for this dataset.", "No Layers", JOptionPane.ERROR_MESSAGE);
                } else {
                    // sediment layer attributes
                    Collection<String> availableFields = BoreholeUtilities.getAvailableMarkerAttributes(bds.getBoreholes());
                    CascadingListFilterDialog d = new CascadingListFilterDialog(availableFields, "Select Sediment Values To Export", true);
                    if (d.isApplied()) {
                        List<String> sedimentFields = d.getCascadingPreferences();

                        // datum
                        String datumStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Datum", "Enter datum elevation (m)", JOptionPane.QUESTION_MESSAGE);
                        // A blank or cancelled datum entry leaves NaN and is passed on to the
                        // exporter as is. Non-numeric text ends the action before any file is
                        // chosen.
                        double datumVal = java.lang.Double.NaN;
                        if (datumStr != null && datumStr.trim().length() > 0) {
                            try {
                                datumVal = Double.parseDouble(datumStr);
                            } catch (Exception ee) {
                                System.err.println("Datum must be a number");
                                return;
                            }
                        }

                        // file loc
                        JFileChooser exportLoc = new JFileChooser(SessionWorkspace.getCurrentDirectory());
                        exportLoc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        exportLoc.setDialogTitle("Export To");
                        // Cancelling the directory chooser ends the action without exporting.
                        if (exportLoc.showSaveDialog(exportItem) != JFileChooser.APPROVE_OPTION) {
                            return;
                        }

                        try {
                            // A backslash separator is appended so the exporter receives a
                            // directory path ending in a separator.
                            CoastalMEExporter.doExport(bds, datumVal, coastalMELayers, sedimentFields, exportLoc.getSelectedFile().getAbsolutePath() + "\\");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } finally {
                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "CoastalME export complete.", "Export Complete", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }
        });
        menu.add(exportItem);

        return menu;
    }

    /**
     * Shows the popup for a single borehole log with delete and labelling tools, plus rockhead
     * tools when the session allows them.
     */
    private void showBoreholeLogMenu(Component invoker, int x, int y, final BoreholeLog bLog, final Borehole bh) {

        JPopupMenu menu = new JPopupMenu();
        JMenuItem deleteItem = new JMenuItem("Delete");
        deleteItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "Delete Log?", "Delete Log?", JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION) {
                    // The tree node is removed first, while the log is still attached to the
                    // borehole, and only then is the log detached.
                    removeFromTree(bLog);
                    bh.removeLog(bLog);
                }
            }
        });
        menu.add(deleteItem);

        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));

        JMenuItem addLabelItem = new JMenuItem("Set Label");
        addLabelItem.setToolTipText("Manually set a label value for this object");
        addLabelItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Label", "Label value", JOptionPane.QUESTION_MESSAGE);
                if (s != null && s.trim().length() > 0) {
                    bLog.setLabel(s);
                    SessionWorkspace.refreshTreePane();
                }
            }
        });
        toolsMenu.add(addLabelItem);

        JMenuItem addAttrItem = new JMenuItem("Set Attribute");
        addAttrItem.setToolTipText("Manually enter a new attribute for this object");
        addAttrItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                new AttributeDialog(bLog);
                SessionWorkspace.refreshTreePane();
            }
        });
        toolsMenu.add(addAttrItem);

        menu.add(toolsMenu);

        // The rockhead tools are only added for internal users who are working on rockhead.
        if (SessionWorkspace.isInternalUser() && SessionWorkspace.isWorkingOnRockhead()) {
            JMenu rockheadMenu = buildRockheadMenu(bLog, bh);
            menu.addSeparator();
            menu.add(rockheadMenu);
        }
        menu.show(invoker, x, y);
    }

    /**
     * Builds the rockhead submenu for a log. Items to show, create and commit alteration records
     * are only added for interval-based logs.
     */
    private JMenu buildRockheadMenu(final BoreholeLog bLog, final Borehole bh) {
        JMenu rockheadMenu = new JMenu("Rockhead tools");

        // Logs that are not interval based get an empty Rockhead tools menu.
        if (bLog instanceof IntervalBasedBoreholeLog) {
            final IntervalBasedBoreholeLog theLog = (IntervalBasedBoreholeLog) bLog;

            final String key = bh.getIdentifier() + "-" + theLog.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue() + "-" + theLog.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
            // The session looks records up by borehole identifier, INTERPRETER value and
            // CONTENT_CODE value joined with hyphens, so borehole BH1 with interpreter AB and
            // content code XY gives the key BH1-AB-XY.
            final RockheadBoreholeAlterationRecord altRec = RockheadSession.getRockheadAlterationRecordByInterpretation(key);

            if (altRec != null) {
                System.out.println("Retrieved alteration record from session");
            } else {
                System.out.println("No alteration record listed for this log");
            }

            // Show the rockhead alteration record
            JMenuItem showRHAlterationItem = new JMenuItem("Show latest rockhead alteration record");
            showRHAlterationItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    System.out.println("Retrieved alteration record from session");
                    if (altRec != null) {
                        new DisplayAlterationDialog(altRec);
                    }
                }
            });
            showRHAlterationItem.setEnabled(altRec != null);
            if (altRec == null) {
                showRHAlterationItem.setToolTipText("No record available");
            }
            rockheadMenu.add(showRHAlterationItem);

            // Create a new alteration record
            JMenuItem rejectInterpretation = new JMenuItem("Create new rockhead alteration record");
            rejectInterpretation.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (bLog instanceof IntervalBasedBoreholeLog) {
                        IntervalBasedBoreholeLog theLog = (IntervalBasedBoreholeLog) bLog;

                        String[] validRockheadCodes = RockheadSession.getValidRockheadCodes();
                        System.out.println("Checking log for rockhead -checking codes:");
                        for (String s : validRockheadCodes) {
                            System.out.println("   > " + s);
                        }

                        BoreholeInterval rhInterval = RockheadFilters.detectRockhead(validRockheadCodes, theLog);
                        double rhValue = rhInterval.getBase();
                        String linkId = Long.toString(rhInterval.getGeoObjectIdentifier().getUid());

                        String rhCode = "TD";
                        // When the detected interval has no base surface attribute, the code falls
                        // back to TD.
                        if (rhInterval.getBaseSurfaceAttribute() != null) {
                            rhCode = rhInterval.getBaseSurfaceAttribute().getValue();
                        }

                        // The database login name is recorded as the rockhead modeller.
                        String modellerName = DatabaseHandler.getDatabaseUsername();

                        // create an alteration dialog to assist with completing the form
                        RockheadAlterationDialog rad = new RockheadAlterationDialog(theLog, bh, rhValue, rhCode, linkId, modellerName);

                        rad.setVisible(true);
                        if (rad.alterationConfirmed()) {
                            System.out.println("Will attempt to write new borehole alteration");

                            // RHMOD data
                            double newDepthToRH = rad.getNewRHDepth();
                            // A negative depth from the dialog is taken to mean no new depth was
                            // given, so the detected rockhead depth is kept.
                            if (newDepthToRH < 0) {
                                newDepthToRH = rhValue;
                            }
                            String newRHType = rad.getNewRHType();

                            // Identifiers
                            IdentityAttribute interpreter = theLog.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER");
                            IdentityAttribute contentCode = theLog.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE");
                            String interpreterStr = interpreter.getValue();
                            String contentCodeStr = contentCode.getValue();

                            RockheadBoreholeAlterationRecord record = new RockheadBoreholeAlterationRecord();

                            // from log
                            record.setBgsId(bh.getGeoObjectIdentifier().getUid());
                            record.setDepthToRockhead(rhValue);
                            // Concatenating with an empty string turns a null code into the text
                            // NULL instead of throwing in toUpperCase.
                            record.setRockheadType((rhCode + "").toUpperCase());
                            record.setInterpreter(interpreterStr);
                            record.setContentCode(contentCodeStr);
                            // linkId was produced by Long.toString, so it parses back to the same
                            // uid. -1 is only the fallback value.
                            record.setLinkId(TypeValidator.toLong(linkId, -1L));

                            // new changes
                            record.setNewDepthToRockhead(newDepthToRH);
                            record.setNewRockheadType(newRHType);
                            record.setRockheadModeller(modellerName);
                            record.setAltReason(rad.getReason());
                            // The timestamp is milliseconds since the epoch, taken when the record
                            // is created, not when it is committed.
                            record.setDateTime(System.currentTimeMillis());

                            // Marking the record modified is what enables the commit item the next
                            // time this menu is built. It is only cleared after a successful
                            // database write, so a declined or failed commit leaves it committable
                            // later.
                            record.setModified(true);

                            record.runIsUpToDateCheck(theLog);

                            // The record goes into the session before any database work. It
                            // therefore survives a cancelled table-name prompt, a declined commit
                            // or a failed write.
                            RockheadSession.addAlterationsRecord(record.getKeyString(), record);

                            if (rad.commitConfirmed()) {
                                // establish alterations table name
                                if (RockheadAlterationRecordReader.getAlterationsTableName() == null) {
                                    String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Please enter the name of the alterations table.\nUsually BGS.SUP_THICKNESS_ALTN", "Alterations Table Name", JOptionPane.QUESTION_MESSAGE);
                                    if (name != null) {
                                        RockheadAlterationRecordReader.setAlterationsTableName(name.toUpperCase());
                                    } else {
                                        // this row was not added
                                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Action not completed.", "Table Name Not Set", JOptionPane.WARNING_MESSAGE);
                                        // Returning here skips the database write and the repaint,
                                        // but the record is already in the session and still
                                        // marked modified.
                                        return;
                                    }
                                }

                                try {
                                    RockheadAlterationRecordReader.writeAlterationToDatabase(record);
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The alteration record was committed to the database.", "Alteration Committed", JOptionPane.INFORMATION_MESSAGE);
                                    // Cleared only when the write did not throw, so the session
                                    // copy stays flagged for a later commit on failure.
                                    record.setModified(false);
                                } catch (Exception e1) {
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "2) There was a problem connecting to the database.\nCheck table name and permissions.", "Database problem", JOptionPane.INFORMATION_MESSAGE);
                                }
                            } else {
                                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The alteration record was created in the session\nbut has not been committed to the database.", "Alteration Created In Session", JOptionPane.INFORMATION_MESSAGE);
                            }

                            DataTreePanel.this.validate();
                            DataTreePanel.this.repaint();
                        }
                    }

                }
            });
            rockheadMenu.add(rejectInterpretation);

            // Commit this record to the database
            final JMenuItem commitAlterationItem = new JMenuItem("Commit alteration to database");
            commitAlterationItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (bLog instanceof IntervalBasedBoreholeLog) {
                        System.out.println("Retrieved alteration record from session");
                        if (altRec != null && altRec.isModified()) {
                            int theSelection = JOptionPane.showConfirmDialog(commitAlterationItem, "Are you sure you wish to commit the record to the database at this time?", "Really Commit?", JOptionPane.YES_NO_OPTION);
                            if (theSelection == JOptionPane.YES_OPTION) {

                                if (RockheadAlterationRecordReader.getAlterationsTableName() == null) {
                                    String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Please enter the name of the alterations table.\nUsually BGS.SUP_THICKNESS_ALTN", "Alterations Table Name", JOptionPane.QUESTION_MESSAGE);
                                    if (name != null) {
                                        RockheadAlterationRecordReader.setAlterationsTableName(name.toUpperCase());
                                    } else {
                                        // this row was not added
                                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Action not completed.", "Table Name Not Set", JOptionPane.WARNING_MESSAGE);
                                        return;
                                    }
                                }

                                try {
                                    RockheadAlterationRecordReader.writeAlterationToDatabase(altRec);
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The alteration record was committed to the database.", "Alteration Committed", JOptionPane.INFORMATION_MESSAGE);
                                } catch (Exception e1) {
                                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "3) There was a problem connecting to the database.\nCheck table name and permissions.", "Database problem", JOptionPane.INFORMATION_MESSAGE);
                                }

                                DataTreePanel.this.validate();
                                DataTreePanel.this.repaint();
                            }
                        }
                    }
                }
            });
            // Commit is only offered for a record that exists and still carries the modified flag.
            // The tooltips below explain which of the two conditions failed.
            commitAlterationItem.setEnabled(altRec != null && altRec.isModified());
            commitAlterationItem.setToolTipText("Commit this record to the alterations database");
            if (altRec == null) {
                commitAlterationItem.setToolTipText("No record available");
            } else {
                if (!altRec.isModified()) {
                    commitAlterationItem.setToolTipText("Record is not a new record");
                }
            }
            rockheadMenu.add(commitAlterationItem);
        }

        return rockheadMenu;
    }
    /**
     * This must be set before expandFolder runs, because that method walks the tree from this
     * node.
     */
    private DefaultMutableTreeNode boreholesNode = null;
}
