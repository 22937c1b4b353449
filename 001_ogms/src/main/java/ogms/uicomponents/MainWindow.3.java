package ogms.uicomponents;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import ogms.api.util.ReAttributor;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.datamanipulationutilities.DepthCutOffUtility;
import ogms.io.DatabaseHandler;
import ogms.licensing.LicenseManager;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.spikesolutions.ASCIIGridMinMaxWidget;
import ogms.spikesolutions.Tumblebobs;
import ogms.uicomponents.wizard.InitiateWizardDialog;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geometry.BoundingBox2D;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.metadata.LineStyle;
import uk.ac.draviren.squirrel.api.net.maptileclient.MapTileServer;

/**
 * Frame that hosts the recent rock-code button strip and the line-style label, and builds the main
 * menu as a popup menu.
 */
public class MainWindow extends JFrame {
    private Component mainPanel = null;
    private JLabel lineStyleLabel;
    private JPanel recentCodesPanel;
    private JPanel drawTab;

    /**
     * Creates and adds recently used rock code buttons to the UI based
     * on the state of SessionWorkspace recent rock codes list
     */
    public void updateRecentRockCodes() {
        // The strip is rebuilt from scratch on every call, so buttons never pile up. It always
        // ends with exactly 12 buttons: for example, 5 recent codes give 5 coloured buttons plus 7
        // blank "No Code" buttons.
        recentCodesPanel.removeAll();
        // 12 is the strip width, and the blank-filling loop below also uses 12, so change both
        // together.
        int maxCodes = 12;
        //if only a few have been used, don't show entire complement of buttons
        maxCodes = Math.min(maxCodes, SessionWorkspace.getRecentRockCodes().size());

        for (int i = 0; i < maxCodes; i++) {
            // The index is always below the list size because of the min above. The cast means a
            // non-String entry in the recent list throws ClassCastException here.
            final String rCode = (String) SessionWorkspace.getRecentRockCodes().get(i);
            JButton b = new JButton();
            //try to find a colour for the code
            b.setIcon(getColourSquareAsIcon(rCode));

            // The button shows only a colour square, so the tooltip is the only place the code
            // text appears.
            b.setToolTipText(rCode);
            // rCode is final so the anonymous listener can capture it, and each button sets its
            // own code as the new line name.
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SessionWorkspace.setNewLineName(rCode);
                }
            });
            recentCodesPanel.add(b);
        }
        //add "no code" squares
        if (maxCodes < 12) {
            // Blank buttons get no listener, so clicking them does nothing.
            for (int i = maxCodes; i < 12; i++) {
                JButton b = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("blank1.gif")));
                b.setToolTipText("No Code");
                recentCodesPanel.add(b);
            }
        }
        // Buttons were removed and added after layout, so both the strip and its tab are validated
        // to lay out the new buttons, then repainted to drop the old icons.
        recentCodesPanel.validate();
        drawTab.validate();
        recentCodesPanel.repaint();
        drawTab.repaint();
    }

    /**
     * Gets the colour of the specified rock code, and returns an icon
     * of that colour
     *
     * @param rockCode String rock code
     * @return Icon coloured icon
     */
    private ImageIcon getColourSquareAsIcon(String rockCode) {
        // Delegates to SessionWorkspace, which owns the code-to-colour lookup.
        return SessionWorkspace.getColourSquareAsIcon(rockCode);
    }


    /**
     * Changes the drawing line style
     */
    public void updateLineStyle() {
        // The label text comes from LineStyle. The icon is chosen by comparing with ==, so any
        // style other than the three constants falls through to unknown.gif.
        String styleLabel = LineStyle.getStyleAsLabel(SessionWorkspace.getLineStyle());
        lineStyleLabel.setText(styleLabel);
        // The F6 to F8 hints are tooltip text only; no key bindings are set here.
        lineStyleLabel.setToolTipText("Line style: " + styleLabel + "  (F6 = OBSERVED, F7 = INFERRED, F8 = CONJECTURAL)");
        if (SessionWorkspace.getLineStyle() == LineStyle.OBSERVED)
            lineStyleLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("OBSERVED.gif")));
        else if (SessionWorkspace.getLineStyle() == LineStyle.INFERRED)
            lineStyleLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("INFERRED.gif")));
        else if (SessionWorkspace.getLineStyle() == LineStyle.CONJECTURAL)
            lineStyleLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("CONJECTURAL.gif")));
        else
            lineStyleLabel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("unknown.gif")));
    }

    /**
     * Builds the main menu as a popup menu
     *
     * @return JPopupMenu
     */
    private JPopupMenu buildMenuBar() {
        // The top-level menus go into a popup in add order: Session, Import, Export, Advanced,
        // plugins if present, and Help, with 5x0 px spacers between some of them.
        JPopupMenu menuBar = new JPopupMenu();

        //FILE MENU
        //--recently loaded projects
        buildAndAddRecentProjectMenu(menuBar);
        //--load project
        JMenuItem loadProjectItem = new JMenuItem("Load Project (*.gop)");
        loadProjectItem.setToolTipText("Load a project from a project file");
        loadProjectItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("BROWSE.gif")));
        loadProjectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadProject();
            }
        });
        //--save project
        JMenuItem saveProjectItem = new JMenuItem("Save Project (*.gop)");
        saveProjectItem.setToolTipText("Save the current session to a project file");
        saveProjectItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("savesmall.gif")));
        saveProjectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveProject();
            }
        });
        //--exit
        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeGroundhog();
            }
        });

        // The Session menu is attached before it is filled. Its item order follows the add calls
        // below.
        JMenu sessionMenu = new JMenu("Session");
        menuBar.add(sessionMenu);
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        sessionMenu.add(loadProjectItem);
        sessionMenu.add(saveProjectItem);
        JMenuItem projectWizardItem = new JMenuItem("Configure Project");
        projectWizardItem.setToolTipText("Configure the project using a wizard");
        projectWizardItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                InitiateWizardDialog wiz = InitiateWizardDialog.getInstance();
                wiz.setVisible(true);
            }
        });
        sessionMenu.add(projectWizardItem);
        //--create proxy item
        sessionMenu.add(createProxyItem());
        //--create EPSG:Item
        sessionMenu.add(createEPSGItem());
        //--GWS user credentials
        if (!SessionWorkspace.isBuild()) {
            // The credentials item appears only when not a build and when running the internal
            // version.
            if (SessionWorkspace.isInternalVersion()) {
                sessionMenu.add(createGWSUserCredentialsMenuItem());
            }
        }
        //--clear project
        JMenuItem clearSessionItem = new JMenuItem("Clear Session");
        clearSessionItem.setToolTipText("Delete all geological objects from this session (does not affect database)");
        clearSessionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Anything but YES, including closing the dialog, leaves the session untouched.
                int theSelection = JOptionPane.showConfirmDialog(mainPanel, "Remove all data objects and close all maps and sections?", "Clear Session?", JOptionPane.YES_NO_OPTION);

                if (theSelection == JOptionPane.YES_OPTION) {
                    // The workspace is cleared first, then the 3D scene, then the handler's
                    // newer-versions state. Last, the loading label is reset to a single space.
                    SessionWorkspace.clear();
                    LayerControl3D.getInstance().getSceneManager().clear();
                    DatabaseHandler.newerVersionsClear();
                    setDbLoadingLabel(" ", Color.black, null);
                }
            }
        });
        sessionMenu.add(clearSessionItem);

        //Selection Menu
        JMenu selectionMenu = new JMenu("Selection");
        //*** Clear selection
        JMenuItem clearSelectionItem = new JMenuItem("Clear Selected Objects");
        clearSelectionItem.setToolTipText("Removes all objects from the selected objects list");
        clearSelectionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int theSelection = JOptionPane.showConfirmDialog(mainPanel, "Clear Object Selection?", "Clear Object Selection?", JOptionPane.YES_NO_OPTION);

                if (theSelection == JOptionPane.YES_OPTION) {
                    // The de-selected count is reported even when it is 0.
                    int numDeselected = SessionWorkspace.clearSelection();
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), numDeselected + " object(s) were de-selected", "Selection Cleared", JOptionPane.INFORMATION_MESSAGE);
                }


            }
        });
        selectionMenu.add(clearSelectionItem);
        // The Selection menu is always built but attached only in legacy mode.
        if (SessionWorkspace.isLegacyMode()) {
            sessionMenu.add(selectionMenu);
        }

        //--synchronize menu
        JMenu synchMenu = new JMenu("Synchronize");
        // The Synchronize menu is attached only for internal users; its item is built either way.
        if (SessionWorkspace.isInternalUser()) {
            sessionMenu.add(synchMenu);
        }
        JMenuItem synchSectionBoreholesItem = new JMenuItem("Associate Boreholes With Cross-Sections");
        synchSectionBoreholesItem.setToolTipText("Makes associations between loaded borehole objects and cross-sections, where possible");
        synchSectionBoreholesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.associateBoreholesWithCrossSections();
            }
        });
        synchMenu.add(synchSectionBoreholesItem);

        //--windows menu
        sessionMenu.addSeparator();
        JMenu windowsMenu = new JMenu("Windows");
        sessionMenu.add(windowsMenu);

        JMenuItem dockItem = new JMenuItem("Dock/undock all windows");
        windowsMenu.add(dockItem);
        dockItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dockUndockAllWindows();
            }
        });

        JMenuItem newMapWindowItem = new JMenuItem("New Map Window");
        windowsMenu.add(newMapWindowItem);
        newMapWindowItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.makeNewMapWindow();
            }
        });

        if (SessionWorkspace.isBuild()) {
            JMenuItem consoleItem = new JMenuItem("Console");
            consoleItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The dialog is only constructed; no reference is kept.
                    ConsoleDialog c = new ConsoleDialog();
                }
            });
            windowsMenu.add(consoleItem);
        }

        sessionMenu.add(getGroundhogHomeMenu());
        sessionMenu.addSeparator();
        sessionMenu.add(exitItem);

        //import menu
        JMenu importMenu = buildImportMenu();
        menuBar.add(importMenu); //import
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        //export menu
        JMenu exportMenu = buildExportMenu();
        menuBar.add(exportMenu);
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        //ADVANCED MENU
        JMenu advancedMenu = new JMenu("Advanced");
        advancedMenu.setToolTipText("Specialized tools and options");
        menuBar.add(advancedMenu);
        //PLUGINS MENU
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        JMenu pluginMenu = buildPluginMenu();
        // buildPluginMenu may return null. In that case neither the plugin menu nor its trailing
        // spacer is added.
        if (pluginMenu != null) {
            menuBar.add(pluginMenu);
            menuBar.add(Box.createRigidArea(new Dimension(5, 0)));  //aesthetic break
        }
        //--build submenus
        JMenu toolsMenu = new JMenu("Tools");
        advancedMenu.add(toolsMenu);
        JMenu geologyMenu = new JMenu("Geology");
        advancedMenu.add(geologyMenu);
        //--gos tools for internal users
        JMenu gosToolsMenu = new JMenu("GOS Tools");
        gosToolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
        // The enabled state follows isIncludeGOS, but the menu is only attached for internal users
        // who also have GOS included.
        gosToolsMenu.setEnabled(SessionWorkspace.isIncludeGOS());
        if (SessionWorkspace.isInternalUser()) {
            if (SessionWorkspace.isIncludeGOS()) {
                toolsMenu.add(gosToolsMenu);
            }
        }
        //--vertical exaggeration
        toolsMenu.add(SessionWorkspace.getDefaultVerticalExaggerationMenuItem());
        //--batch load terrain profiles
        JMenuItem loadProfilesMenu = new JMenuItem("Load Terrain Profiles For All Cross-Sections");
        loadProfilesMenu.setToolTipText("Loads a DTM profile into each cross-section from the master DTM (Surface Layer)");
        loadProfilesMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.loadAllProfiles();
            }
        });
        toolsMenu.add(loadProfilesMenu);
        //-- cut off nodes below a specified depth
        JMenuItem depthCutoffItem = new JMenuItem("Depth Cut-off");
        depthCutoffItem.setToolTipText("For all loaded sections, remove all nodes on correlation lines below the specified depth");
        depthCutoffItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Shown only in the professional version; interactiveCut is called with null.
                DepthCutOffUtility.interactiveCut(null);
            }
        });
        if (LicenseManager.isProfessionalVersion()) {
            toolsMenu.add(depthCutoffItem);
        }
        //-- Grid Widget thing
        JMenuItem gridWidgetItem = new JMenuItem("Grid Processing Widget");
        gridWidgetItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new ASCIIGridMinMaxWidget();
            }
        });
        // Needs both the professional version and legacy mode.
        if (LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()) {
            toolsMenu.add(gridWidgetItem);
        }

        //--autosnap section nodes
        JMenuItem autoSnapItem = new JMenuItem("Autosnap All Sections");
        autoSnapItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel (null) or blank input does nothing. Non-numeric input prints to stderr
                // and skips the snap. The value is read as metres, so "0.5" gives a tolerance of
                // 0.5.
                String tol = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter a snap tolerance, e.g. 0.5", "Snap Tolerance (m)", JOptionPane.QUESTION_MESSAGE);
                if (tol != null) {
                    if (tol.trim().length() > 0) {
                        try {
                            double t = Double.parseDouble(tol);
                            CrossSectionGeomUtils.autoSnap(SessionWorkspace.getCrossSections(), t);
                        } catch (NumberFormatException e1) {
                            System.err.println("Tolerance must be a number");
                        }
                    }
                }
            }
        });
        toolsMenu.add(autoSnapItem);

        JMenuItem cleanItem = new JMenuItem("Clean All Sections");
        cleanItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.cleanAllCrossSections();
            }
        });
        toolsMenu.add(cleanItem);

        //--assign unique identifiers
        JMenuItem autoIdItem = new JMenuItem("Assign Unique Identifiers");
        autoIdItem.setToolTipText("Generates unique identifiers for objects");
        autoIdItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selection checks below run right after construction, so they rely on this
                // dialog blocking until it is closed.
                ObjectTypeChooserDialog otcd = new ObjectTypeChooserDialog(SessionWorkspace.getMainWindow(), "Choose Object Types To Apply ID's To");
                //wait for this as the only open window
                if (otcd.isFilterApplied()) {
                    System.out.println("Applying filter");
                    String fieldName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter a name for the new identifier field", "Field Name", JOptionPane.QUESTION_MESSAGE);
                    //ask if to overwrite
                    int theSelection = JOptionPane.showConfirmDialog(mainPanel, "Overwrite any existing \"" + fieldName + "\" values?", "Overwrite?", JOptionPane.YES_NO_OPTION);
                    // The one overwrite answer applies to every selected object type.
                    boolean overwrite = (theSelection == JOptionPane.YES_OPTION);

                    // A cancelled or blank field name generates no identifiers, even though the
                    // overwrite question has already been asked.
                    if (fieldName != null) {
                        if (fieldName.trim().length() > 0) {
                            // Each selected type is handled on its own; several may be selected at
                            // once.
                            if (otcd.isBoreholeSelected()) {
                                SessionWorkspace.generateBoreholeUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isCorrelationLineSelected()) {
                                SessionWorkspace.generateCorrelationLineUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isCroplineSelected()) {
                                SessionWorkspace.generateCroplineUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isCrossSectionSelected()) {
                                SessionWorkspace.generateCrossSectionUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isFaultStickSelected()) {
                                SessionWorkspace.generateFaultStickUUIDs(fieldName, overwrite);
                            }
                            if (otcd.isFaultTraceSelected()) {
                                SessionWorkspace.generateFaultTraceUUIDs(fieldName, overwrite);
                            }
                        }
                    }
                }
            }
        });
        // Offered only in legacy mode.
        if (SessionWorkspace.isLegacyMode()) {
            toolsMenu.add(autoIdItem);
        }

        //**Bulk download
        JMenuItem bulkTileItem = new JMenuItem("Bulk Download Map Tiles");
        bulkTileItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MapTileServer mts = SessionWorkspace.getMapTileServer();
                // Nothing happens when there is no tile server or it has no service.
                if (mts != null) {
                    if (mts.getService() != null) {
                        BoundingBox2D bbox = DatabaseHandler.selectSpatialArea("Download Extent");
                        // Turns the chosen box into min corner plus width and height. For example,
                        // min (100, 200) with width 50 and height 30 gives a rectangle from (100,
                        // 200) to (150, 230).
                        Rectangle2D.Double windowR = new Rectangle2D.Double(bbox.getMinX(), bbox.getMinY(), bbox.getWidth(), bbox.getHeight());
                        // The level stays 1 on cancel, blank or non-numeric input, because the
                        // parse exception is swallowed. Any integer typed is passed to
                        // bulkDownload as is.
                        int level = 1;
                        String lev = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Enter level of details cutoff (0-" + mts.getService().getNumLevels() + "),\n" +
                                "where " + mts.getService().getNumLevels() + " is highest level of detail.", "Leve Of Detail", JOptionPane.QUESTION_MESSAGE);
                        if (lev != null) {
                            if (lev.trim().length() > 0) {
                                try {
                                    level = Integer.parseInt(lev);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        mts.bulkDownload(windowR, level);
                    }
                }

            }
        });
        // Offered only to internal users outside a build.
        if (SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) {
            toolsMenu.add(bulkTileItem);
        }


        //--re-attribute a geological code globally
        JMenuItem renameGlobal = new JMenuItem("Global Attribute Re-Name");
        renameGlobal.setToolTipText("Re-Name a geological code throughout maps and cross-sections");
        renameGlobal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancelling either prompt aborts the rename. Both names are trimmed before use,
                // so all-space input reaches the re-attributor as an empty string.
                String oldName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Current Rock Code", "Current Name", JOptionPane.QUESTION_MESSAGE);
                if (oldName != null) {
                    String newName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "New Rock Code", "New Name", JOptionPane.QUESTION_MESSAGE);
                    if (newName != null) {
                        oldName = oldName.trim();
                        newName = newName.trim();

                        // Applied to cross-sections, croplines and mapped faults in turn. The tree
                        // is refreshed afterwards so the new codes show up.
                        ReAttributor.reAttributeCrossSections(SessionWorkspace.getCrossSections(), oldName, newName);
                        ReAttributor.reAttributeCroplines(SessionWorkspace.getCroplines(), oldName, newName);
                        ReAttributor.reAttributeFaultTraces(SessionWorkspace.getMappedFaults(), oldName, newName);
                        SessionWorkspace.updateTree();

                    }
                }
            }
        });
        toolsMenu.add(renameGlobal);


        //--redraw all cross-sections for correlated extent
        JMenuItem loadCorrExtentsMenu = new JMenuItem("Calculate Correlated Extents For All Cross-Sections");
        loadCorrExtentsMenu.setToolTipText("Calculated the correlated extents for all cross-sections");
        loadCorrExtentsMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.calculateAllCorrelatedExtents();
            }
        });
        geologyMenu.add(loadCorrExtentsMenu);

        //--deduce sides
        JMenuItem predictSidesMenu = new JMenuItem("Predict Geology Presence Side");
        predictSidesMenu.setToolTipText("Use information from cross-sections to automatically infer presence side on attributed shapes");
        predictSidesMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                predictSides();
            }
        });
        geologyMenu.add(predictSidesMenu);

        // Extracting base linework needs only the professional version. Deducing fault properties
        // and proposing a sequence also need legacy mode.
        if(LicenseManager.isProfessionalVersion()) {
            if(SessionWorkspace.isLegacyMode()) {
                //--deduce fault properties
                JMenuItem deduceFaultProperties = new JMenuItem("Deduce Fault Properties");
                deduceFaultProperties.setToolTipText("Deduces basic properties of faults based on all available information");
                deduceFaultProperties.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        deduceFaultProperties();
                    }
                });
                geologyMenu.add(deduceFaultProperties);
                //--construct a possible stratigraphic sequence
                JMenuItem predictStratMenu = new JMenuItem("Propose Geological Sequence");
                predictStratMenu.setToolTipText("Use information from cross-sections and croplines to infer stratigraphic relationships");
                predictStratMenu.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        buildStratColumn();
                    }
                });
                geologyMenu.add(predictStratMenu);
            }
            JMenuItem predictBaseMenu = new JMenuItem("Extract Unit Base Linework From Outcrop Map");
            predictBaseMenu.setToolTipText("Attempts to convert an outcrop polygon map into a baseline map");
            predictBaseMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ShapeLayerManager.extractsBasesFromOutcropMap();
                }
            });
            geologyMenu.add(predictBaseMenu);
        }

        //LICENSING...
        JMenu licensesMenu = new JMenu("Licensing");
        // This submenu is placed inside the Help menu further down.
        licensesMenu.add(upgradeUserAccount());
        if (LicenseManager.isInternalVersion()) {
            SessionWorkspace.isBuild();
        }
        licensesMenu.add(showLicenseInfo());
        //HELP MENU
        JMenu helpMenu = new JMenu("Help");
        menuBar.add(helpMenu);
        //about
        JMenuItem aboutItem = new JMenuItem("About " + SessionWorkspace.getApplicationName());
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Other applications get a placeholder message instead of the about dialog.
                if (SessionWorkspace.isGroundhog()) {
                    AboutDialog ad = new AboutDialog();
                } else {
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Add your about " + SessionWorkspace.getApplicationName() + " logic here.", "About", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        helpMenu.add(aboutItem);
        //--documentation link
        JMenuItem manualItem = new JMenuItem("User Manual (PDF)");
        manualItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The relative path with backslash separators is resolved against the working
                // directory. getCanonicalPath can throw IOException, which is caught below and
                // only printed.
                File manPath = new File(".\\Factory Settings\\DOCUMENTATION\\Groundhog User Guide.pdf");
                try {
                    System.out.println("Loading manual from " + manPath.getCanonicalPath());
                    String addr = new String("file://" + manPath.getCanonicalPath());
                    BareBonesBrowserLauncher.openURL(addr);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        helpMenu.add(manualItem);

        helpMenu.add(licensesMenu);

        //--unnamed item that opens Tumblebobs
        JMenuItem tumblebobsItem = new JMenuItem("");
        tumblebobsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Tumblebobs tb = new Tumblebobs();
            }
        });
        helpMenu.add(tumblebobsItem);

        // The caller decides where and when the popup is shown.
        return menuBar;
    }

}
