package ogms.uicomponents;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.stratigraphy.StratColumn;
import ogms.context.SessionWorkspace;
import ogms.io.loaders.DADLoader;
import ogms.io.loaders.DictionaryLoader;
import ogms.io.loaders.GeotechnicalLoader;
import ogms.io.loaders.LandslidesLoader;
import ogms.io.loaders.PostcodeLoader;
import ogms.io.loaders.PropBASELoader;
import ogms.io.loaders.SOBILoader;
import ogms.io.loaders.SSDLoader;
import ogms.utilities.ResourceLoader;
import ogms.utilities.TemplateNameComparator;
import ogms.webservices.GWSClient;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.model.ModellingEngine;
import uk.ac.draviren.squirrel.api.porcupine.Template;

/**
 * An MDI parent frame class thing.
 */
public class MainWindow extends JFrame
{
	private JTabbedPane toolbar;
	private JButton loadProjectButton;
        private JButton saveProjectButton;
	/**
	 * This is used as the parent of the clear-cache dialog. While it is null, JOptionPane centres
	 * the dialog on the screen.
	 */
	private Component mainPanel = null;
        private JLabel lineStyleLabel;
        /**
         * This holds the most recent rock codes for quick access, laid out in a two-row grid.
         */
        private JPanel recentCodesPanel; //This is where the most recent rock codes are displayed for quick access
        /**
         * This is kept as a field so the draw tab can be reached after the toolbar is built.
         */
        private JPanel drawTab; //Only the draw tab in the toolbar gets special attention, save it as a member variable
        private JComboBox capCombo;
        private JComboBox templateCombo;
        private JComboBox basemapCombo;
        private JComboBox propertyCombo;

	/**
	 * Builds toolbar panel.
	 */
    @SuppressWarnings("unchecked")
	private JPanel buildToolBar()
        {
        // Builds the tabbed toolbar and returns it wrapped in a plain JPanel. Only the SETTINGS
        // and DRAW tabs are added to it.
        toolbar = new JTabbedPane();

        JPanel fileTab = new JPanel();
        fileTab.setLayout(new FlowLayout(FlowLayout.LEFT));

        // add load project button
        loadProjectButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("folder.gif")));
        loadProjectButton.setToolTipText("Open a " + SessionWorkspace.getApplicationName() + " project (*.gop)");
        loadProjectButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                loadProject();
                }
        });
        fileTab.add(loadProjectButton);

        // add save current project button
        saveProjectButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("save.gif")));
        saveProjectButton.setToolTipText("Save the current session to a project file (*.gop)");
        saveProjectButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                saveProject();
                }
        });
        fileTab.add(saveProjectButton);

        // add user-level workspace properties configuration
        JButton workspaceConfigButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("hammer24.gif")));
        workspaceConfigButton.setEnabled(false);
        workspaceConfigButton.setToolTipText("Configure the " + SessionWorkspace.getWorkspaceName() + " workspace");
        workspaceConfigButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                SessionWorkspace.configureWorkspace();
                }
        });
        SessionWorkspace.isInternalUser();

        // add a new window button
        JButton newMapButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("newmap.gif")));
        newMapButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                SessionWorkspace.makeNewMapWindow();
                }
        });
        newMapButton.setToolTipText("Open a new map window");

        fileTab.add(newMapButton);

        // The GWS toggle appears only in an internal version that is not a build.
        if(!SessionWorkspace.isBuild() && SessionWorkspace.isInternalVersion())
            {
            JButton useGWSButton = new JButton("Connect To GWS");
            useGWSButton.setToolTipText("Enable GWS data calls");
            useGWSButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e)
                    {
                    // Each click flips the web service profile flag and relabels the button to
                    // offer the opposite action.
                    if (GWSClient.useGroundhogWebServiceProfile())
                        {
                        GWSClient.setGroundhogWebServiceProfile(false);
                        useGWSButton.setText("Connect To GWS");
                        useGWSButton.setToolTipText("Enable GWS data calls");
                        }
                    else
                        {
                        GWSClient.setGroundhogWebServiceProfile(true);
                        useGWSButton.setText("Disconnect GWS");
                        useGWSButton.setToolTipText("Disable GWS data calls");
                        }
                    useGWSButton.validate();
                    }
            });
            fileTab.add(useGWSButton);
            }
            JPanel settingsTab = new JPanel();
            settingsTab.setLayout(new BoxLayout(settingsTab, BoxLayout.Y_AXIS));

            JPanel dataTab = new JPanel();
            dataTab.setLayout(new BoxLayout(dataTab, BoxLayout.Y_AXIS));

            JButton getBoreholesButton = new JButton("SOBI/BoGe", new ImageIcon(ResourceLoader.getInstance().getImage("getboreholes.gif")));
            getBoreholesButton.setToolTipText("Load Boreholes From SOBI/Borehole Geology Database");
            getBoreholesButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new SOBILoader();
                    }
            });
            if (SessionWorkspace.isInternalUser()) dataTab.add(getBoreholesButton);

            JButton getSSDButton = new JButton("SSD", new ImageIcon(ResourceLoader.getInstance().getImage("getboreholes.gif")));
            getSSDButton.setToolTipText("Load Boreholes From SSD Database");
            getSSDButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    new SSDLoader();
                }
            });
            if (SessionWorkspace.isInternalUser()) dataTab.add(getSSDButton);

            JButton pbButton = new JButton("PropBASE", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            pbButton.setToolTipText("Load Property Data From PropBASE Database");
            pbButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new PropBASELoader();
                    }
            });
            if(SessionWorkspace.isInternalUser()) dataTab.add(pbButton);


            JButton geotechButton = new JButton("Geotechnical", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            geotechButton.setToolTipText("Load Property Data From Geotechnical Database");
            geotechButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new GeotechnicalLoader();
                    }
            });
            if (SessionWorkspace.isInternalUser()) dataTab.add(geotechButton);

            JButton dicButton = new JButton("Dictionary", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            dicButton.setToolTipText("Load A Dictionary");
            dicButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new DictionaryLoader();
                    }
            });
            dicButton.setEnabled(false);
            if (SessionWorkspace.isInternalUser()) dataTab.add(dicButton);

            JButton postcodesButton = new JButton("Postcode");
            postcodesButton.setToolTipText("Load a postcode as a point");
            postcodesButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new PostcodeLoader();
                    }
            });
            // The postcode loader also needs a postcode data file to be configured.
            if (SessionWorkspace.isInternalUser() && SessionWorkspace.getPostcodeDataFile() != null) dataTab.add(postcodesButton);

            JButton dadButton = new JButton("DAD", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            dadButton.setToolTipText("Load Accession Items from DAD");
            dadButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new DADLoader();
                    }
            });
            if (SessionWorkspace.isInternalUser()) dataTab.add(dadButton);

            JButton slidesButton = new JButton("Landslides", new ImageIcon(ResourceLoader.getInstance().getImage("getproperties.gif")));
            slidesButton.setToolTipText("Load Landslide Data");
            slidesButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    new LandslidesLoader();
                    }
            });
            // Landslides loading is offered to internal users only outside a build.
            if (SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) dataTab.add(slidesButton);

            // The list mixes Integer items with the String "FULL". The listener below maps "FULL"
            // to Integer.MAX_VALUE.
            Object[] profileDensityDefaults = {10,20,30,40,50,75,100,150,200,300,400,500,"FULL"};
            final JComboBox profileDensityCombo = new JComboBox(profileDensityDefaults);
            Object initialValue = SessionWorkspace.getMaxProfileNodes();
            // A stored limit of Integer.MAX_VALUE means no cap and is shown as "FULL", so the
            // selection matches the last list entry instead of a bare number.
            if((Integer)initialValue == Integer.MAX_VALUE) initialValue = "FULL";
            profileDensityCombo.setSelectedItem(initialValue);
            profileDensityCombo.setToolTipText("Change node count setting");
            profileDensityCombo.setEditable(true);
            profileDensityCombo.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                    {
                    System.out.println("Setting profile node value");
                    // Only a listed Integer or the text "FULL" in any case sets a limit. Any other
                    // entry, such as a value typed into the editable box, which is not an Integer
                    // item, leaves val at 0.
                    int val = 0;
                    if (profileDensityCombo.getSelectedItem() instanceof Integer)
                        {
                        val = (Integer) profileDensityCombo.getSelectedItem();
                        }
                    else if ((profileDensityCombo.getSelectedItem() + "").equalsIgnoreCase("FULL"))
                        {
                        val = Integer.MAX_VALUE;
                        }

                    SessionWorkspace.setMaxProfileNodes(val);
                    }
            });
            JLabel profileDensityLabel = new JLabel("Profile Node Count:");
            profileDensityCombo.setToolTipText("Set the approximate max number of nodes on a cross-section profile line");
            // Minimum, preferred and maximum sizes are all set to 60x22 because the Y_AXIS
            // BoxLayout otherwise stretches the box up to its maximum width.
            profileDensityCombo.setPreferredSize(new Dimension(60,22));
            profileDensityCombo.setMinimumSize(new Dimension(60,22));
            profileDensityCombo.setMaximumSize(new Dimension(60,22));
            settingsTab.add(profileDensityLabel);
            settingsTab.add(profileDensityCombo);

            capCombo = new JComboBox();
            // Fixed at 200x22 for the same BoxLayout reason as the node count box.
            capCombo.setPreferredSize(new Dimension(200,22));
            capCombo.setMinimumSize(new Dimension(200,22));
            capCombo.setMaximumSize(new Dimension(200,22));
            updateCapCombo();

            settingsTab.add(new JLabel("Surface Layer:"));
            settingsTab.add(capCombo);

            if(SessionWorkspace.hasMapTileServersAvailable())
                {
                // basemapCombo stays null unless tile servers are available when the toolbar is
                // built. updateBasemapCombo and the clear-cache action both dereference it.
                basemapCombo = new JComboBox();
                updateBasemapCombo();
                JCheckBox cacheOnly = new JCheckBox("Basemap cache only", false);
                cacheOnly.setToolTipText("Switch to disk cache exclusively");
                cacheOnly.addActionListener(new ActionListener()
                {

                public void actionPerformed(ActionEvent e)
                    {
                    SessionWorkspace.setBasemapCacheMode(cacheOnly.isSelected());
                    }
                });
                settingsTab.add(cacheOnly);

                JButton clearCache = new JButton("Clear basemap cache");
                clearCache.setToolTipText("Clear the map tile cache for the current layer");
                clearCache.addActionListener(new ActionListener()
                {

                public void actionPerformed(ActionEvent e)
                    {
                        // Appending "" turns a null selection into the text "null" rather than
                        // throwing. "NONE" is the placeholder entry, which has no tile cache to
                        // clear.
                        String layerName = basemapCombo.getSelectedItem() + "";

                        if(layerName.equalsIgnoreCase("NONE")) return;
                    int theSelection = JOptionPane.showConfirmDialog(mainPanel,
                            "Clear disk cache for layer " + layerName + "?",
                            "Clear map tile cache?", JOptionPane.YES_NO_OPTION);
                    if(theSelection == JOptionPane.YES_OPTION)
                        {
                        // The cache is cleared on a separate thread so the event thread is not
                        // blocked. The confirmation dialog goes back through invokeLater because
                        // Swing components must be touched on the event thread.
                        Thread cacheClearThread = new Thread()
                            {
                            @Override
                            public void run()
                                {
                                SessionWorkspace.clearMapTileCache();
                                    SwingUtilities.invokeLater(new Runnable() {

                                        public void run()
                                            {
                                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The map tile layer cache was cleared\n" +
                                                    "You may need to restart " +  SessionWorkspace.getApplicationName() + " for all changes to take effect.", "Cache Cleared", JOptionPane.INFORMATION_MESSAGE);
                                            }
                                    });
                                }
                            };
                        cacheClearThread.start();
                        }
                    }
                });

                settingsTab.add(clearCache);

                }

            propertyCombo = new JComboBox();
            updatePropertyCombo();

            drawTab = new JPanel();
            drawTab.setLayout(new BoxLayout(drawTab, BoxLayout.Y_AXIS));

      // draw tab

        final JSlider penSlider = new JSlider(JSlider.HORIZONTAL, 0, 10, 5);
        penSlider.setMajorTickSpacing(1);
        penSlider.setPaintTicks(true);
        penSlider.setPaintLabels(true);
        penSlider.setMinimumSize(new Dimension(200,50));
        penSlider.setMaximumSize(new Dimension(200,50));
        penSlider.setPreferredSize(new Dimension(200,50));
        penSlider.setToolTipText("Set Pen Tool Node Density Tolerance (Number of Pixels)");
        penSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent event)
                {
                // The slider is inverted: a slider value of 10 stores a density of 0, and 0 stores
                // 10. The default of 5 stores 5, so moving right lowers the pixel tolerance.
                SessionWorkspace.setPenNodeDensity(10 - penSlider.getValue());
                }
        });

        final JSlider smoothSlider = new JSlider(JSlider.HORIZONTAL, 0, 20, 0);
        smoothSlider.setMajorTickSpacing(2);
        smoothSlider.setPaintTicks(true);
        smoothSlider.setPaintLabels(true);
        smoothSlider.setMinimumSize(new Dimension(200,50));
        smoothSlider.setMaximumSize(new Dimension(200,50));
        smoothSlider.setPreferredSize(new Dimension(200,50));
        smoothSlider.setToolTipText("Set Line Smoothing Influence (Number of Nodes)");
        smoothSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent event)
                {
                // The slider value, 0 to 20 nodes with a default of 0, is passed on unchanged.
                SessionWorkspace.setSmoothingInfluence(smoothSlider.getValue());
                }
        });

        // ------------------------------------------------------
        JPanel dragPanel = new JPanel();
        dragPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        dragPanel.setBorder(new TitledBorder("Vertex Edit Smoothing"));
        dragPanel.add(new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("smoothdrag.gif"))));
        dragPanel.add(smoothSlider);

        JPanel smoothPanel = new JPanel();
        smoothPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        smoothPanel.setBorder(new TitledBorder("Pen Tool Node Density"));
        smoothPanel.add(new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("pennodedensity.gif"))));
        smoothPanel.add(penSlider);

        lineStyleLabel = new JLabel();
        drawTab.add(lineStyleLabel);
        drawTab.add(smoothPanel);
        drawTab.add(dragPanel);

        //Rock codes
        recentCodesPanel = new JPanel();
        // Two rows are fixed. GridLayout then derives the column count from the number of
        // components, so more than twelve codes add columns instead of rows.
        recentCodesPanel.setLayout(new GridLayout(2,6));
        recentCodesPanel.setBorder(new TitledBorder("Recent Codes"));
        recentCodesPanel.setMinimumSize(new Dimension(200, smoothPanel.getHeight()));
        updateRecentRockCodes();
        drawTab.add(recentCodesPanel);

        // calc tab

        JPanel calcTab = new JPanel();
        calcTab.setLayout(new FlowLayout(FlowLayout.LEFT));

        JButton sidesButton = new JButton("Predict Sides", new ImageIcon(ResourceLoader.getInstance().getImage("predictsides.gif")));
        sidesButton.setToolTipText("Predict 'Presence' Side On Croplines Using All Available Data");
        sidesButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                predictSides();
                }
        });

        JButton stratButton = new JButton("Propose Geological Sequence", new ImageIcon(ResourceLoader.getInstance().getImage("propose_strat.gif")));
        stratButton.setToolTipText("Propose Stratigraphic Column Using All Available Data");
        stratButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                buildStratColumn();
                }
        });

        JButton faultsButton = new JButton("Deduce Fault Properties", new ImageIcon(ResourceLoader.getInstance().getImage("deducefaults.gif")));
        faultsButton.setToolTipText("Deduce Properties Of Mapped Faults Using All Available Data");
        faultsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                deduceFaultProperties();
                }
        });

        calcTab.add(sidesButton);
        // The sequence and fault buttons are shown only to internal users in legacy mode. Predict
        // Sides is always shown.
        if(SessionWorkspace.isInternalUser() && SessionWorkspace.isLegacyMode())
            {
            calcTab.add(stratButton);
            calcTab.add(faultsButton);
            }

        if(SessionWorkspace.isProfessionalEdition() && SessionWorkspace.isInternalVersion())
            {
            JButton calcGeolButton = new JButton("Geology");
            calcGeolButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
                {
                // Without cross sections there is nothing to interpolate, so the action returns
                // without prompting.
                if (!SessionWorkspace.hasCrossSections())
                    {
                    return;
                    }

                String layerName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                                           "Layer to interpolate", "Layer Name",
                                           JOptionPane.QUESTION_MESSAGE);
                // A cancelled dialog returns null and a blank name is ignored. A non-blank name is
                // passed on untrimmed.
                if ((layerName != null) && (layerName.trim().length() > 0))
                    {
                    Interpolator interpolator = ModellingEngine.buildInterpolator(SessionWorkspace.getCrossSections(), layerName);
                    SessionWorkspace.addGeologicalInterpolator(interpolator, layerName);
                    }
                }
            });
            }

        toolbar.addTab("SETTINGS", settingsTab);
        toolbar.addTab("DRAW", drawTab);

        JPanel jtb = new JPanel();
        jtb.add(toolbar);

        return jtb;
    }

	public void focusDrawTabOnToolbar() {

		// DRAW is at index 1 because buildToolBar adds only SETTINGS and then DRAW. Changing that
		// order or adding a tab before it breaks this call.
		focusTab(1);
	}

    public void focusTab(int index) {

		// JTabbedPane throws IndexOutOfBoundsException for an index outside 0 to tab count minus
		// 1, which is 0 or 1 with the tabs added here.
		toolbar.setSelectedIndex(index);
        toolbar.validate();
		toolbar.repaint();

	}

    public void updateTemplateCombo()
        {
        // Earlier items are cleared first so repeated calls rebuild the list rather than append to
        // it.
        templateCombo.removeAllItems();

        // With no templates the combo is left empty and no tooltip, size or listener is set.
        if (SessionWorkspace.getTemplates() == null)
            {
            return;
            }

        // The templates are copied into a new list so that sorting leaves the workspace's own
        // collection untouched.
        List<Template> templates = new ArrayList<Template>();
        for (Template t : SessionWorkspace.getTemplates())
            {
            templates.add(t);
            }

        Collections.sort(templates, new TemplateNameComparator());

        for (Template t : templates)
            {
            templateCombo.addItem(t);
            }

        templateCombo.setSelectedItem(SessionWorkspace.getDefaultTemplate());
        templateCombo.setToolTipText("Global log template");
        templateCombo.setEditable(true);
        templateCombo.setPreferredSize(new Dimension(125,22));
        templateCombo.setMinimumSize(new Dimension(125,22));
        templateCombo.setMaximumSize(new Dimension(125,22));
        templateCombo.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                SessionWorkspace.setDefaultTemplate((Template) templateCombo.getSelectedItem());
                SessionWorkspace.refreshTreePane();
                }
        });
        }

    public void updateCapCombo()
        {
        capCombo.removeAllItems();

        // With no loaded grids the combo is left empty and no listener is attached.
        if (SessionWorkspace.getLoadedGrids() == null)
            {
            return;
            }

        for (GridDataObject gdo : SessionWorkspace.getLoadedGrids())
            {
            // Only 2D grids can serve as a surface layer, so other grid types are skipped.
            if(gdo instanceof Grid2DDataObject) capCombo.addItem((Grid2DDataObject) gdo);
            }

        // The default cap is selected before the listener below is attached, so filling the combo
        // does not push a model cap back to the workspace.
        capCombo.setSelectedItem(SessionWorkspace.getModelCap());
        capCombo.setToolTipText("Change default surface layer");
        capCombo.setEditable(true);
        capCombo.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                SessionWorkspace.setModelCap((Grid2DDataObject) capCombo.getSelectedItem());
                SessionWorkspace.refreshTreePane();
                }
        });
        }

    public void updateBasemapCombo()
        {
        basemapCombo.removeAllItems();

        if (!SessionWorkspace.hasMapTileServersAvailable())
            {
            return;
            }

        // "NONE" goes in first, so an empty model auto-selects it. It remains the selection when
        // no server is active, and it maps to a null server below.
        basemapCombo.addItem("NONE");
        for (String name : SessionWorkspace.getAvailableMapTileServerNames())
            {
            basemapCombo.addItem(name);
            }

        // An active server name is selected only when one exists. Otherwise the auto-selected
        // "NONE" remains.
        if(SessionWorkspace.getActiveMapTileServerName() != null) basemapCombo.setSelectedItem(SessionWorkspace.getActiveMapTileServerName());
        basemapCombo.setToolTipText("Change basemap layer");
        basemapCombo.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                // The check ignores case, so a server whose name is any case of "none" is treated
                // as no basemap.
                if ((basemapCombo.getSelectedItem() + "").equalsIgnoreCase("NONE"))
                    {
                    SessionWorkspace.setActiveMapTileServer(null);
                    }
                else SessionWorkspace.setActiveMapTileServer(basemapCombo.getSelectedItem() + "");
                }
        });
        }
        public void updatePropertyCombo()
        {
        propertyCombo.removeAllItems();
        // "GEOL UNIT NAME" is always the first entry, even with no strat column. Property names
        // follow in alphabetical order.
        propertyCombo.addItem("GEOL UNIT NAME");


        StratColumn sc = SessionWorkspace.getStratColumn();
        ArrayList<String> propNames = new ArrayList<String>();

        if(  sc != null && sc.getProperties() != null)
            {
            // The property names are copied into a list because sorting needs a List, and they are
            // then sorted alphabetically.
            for(String s : sc.getProperties().keySet()) propNames.add(s);
            Collections.sort(propNames);

            for(String s : propNames)
                {
                propertyCombo.addItem(s);
                }
            }
        propertyCombo.setToolTipText("Change global property");
        // The combo is not editable, so the selection is always one of the listed strings and the
        // String cast in the listener holds.
        propertyCombo.setEditable(false);
        propertyCombo.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
                {
                SessionWorkspace.setGlobalPropertyName((String) propertyCombo.getSelectedItem());
                }
        });
        }
    public void setCapCombo(Grid2DDataObject gdo)
        {
        // Selecting an item here fires capCombo's action listener, which writes the model cap back
        // to the workspace and refreshes the tree pane.
        capCombo.setSelectedItem(gdo);
        }
}
