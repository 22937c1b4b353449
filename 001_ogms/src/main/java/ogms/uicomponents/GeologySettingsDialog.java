/*
 * Builds a two-tab dialog for a section window: one tab holds a unit list for that window, and the
 * other holds checkboxes and buttons that call back into the window and then redraw its graphics
 * panel. The constructor stores the parent, builds the tabs and button row, packs the dialog and
 * shows it, so callers only need to construct it. Every builder reads the parent, so it must be
 * set before buildUI runs. Checkboxes start from the window's current flags. Editing buttons
 * record an undo step on the window's cross section before changing it, and redraw with true,
 * while display toggles redraw with false.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.stratigraphy.StratChecker;
import ogms.uicomponents.stratigraphy.UnitListPanel;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.undo.Undoer;

/** A pop up dialog from the geology menu on the section window with 
    convenience functions. */
public class GeologySettingsDialog extends GenericDialog{
    //main panel      
    private JPanel mainPanel;
    // the parent window (a section window)
    private SectionWindow parent;  
    private JTabbedPane tabPanel;
    private UnitListPanel unitListPanel = null;

    /**Constructor
     * @param par : the associated parent section window*/
    public GeologySettingsDialog(SectionWindow par){
        // Must be assigned before buildUI, because every tab builder and listener reads the parent
        // window.
        this.parent = par;
        setTitle("Geology Settings");
        setLocationRelativeTo(SessionWorkspace.getMainWindow());
        this.setIconImage(ResourceLoader.getInstance().getImage(SessionWorkspace.getApplicationIcon()));
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBackground(Color.WHITE);

        this.add(mainPanel);
        // Building before pack() lets pack size the dialog to the finished tabs and button row.
        buildUI();
        pack();
        this.setVisible(true);

    }

    // construct the UI components
    private void buildUI(){

        tabPanel = new JTabbedPane();

        // The units tab is built first and shown first; both tab titles begin with the parent
        // window's name.
        tabPanel.addTab(parent.getName() + " Units", new JScrollPane(buildUnitPanel()));
        tabPanel.addTab(parent.getName() + " Settings", new JScrollPane(buildSettingsPanel()));	       

        mainPanel.add(tabPanel, BorderLayout.CENTER);
        // The Close row sits below the tabs, so it stays visible whichever tab is selected.
        mainPanel.add(buildButtonPanel(),BorderLayout.SOUTH);
    }

    //tab with settings
    private JPanel buildSettingsPanel(){

        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new BoxLayout(settingsPanel,BoxLayout.Y_AXIS));

        settingsPanel.setBackground(Color.white);
        JCheckBox fillColour = new JCheckBox("Colour Fill",true);
        fillColour.setToolTipText("Fill section polygons with available legend colours");
        fillColour.setAlignmentX(Component.LEFT_ALIGNMENT);
        fillColour.setBackground(Color.WHITE);
        // The constructor's initial tick is replaced by the window's real flag. The listener then
        // calls a toggle rather than passing the box state, so the box and the window only stay in
        // step because they start equal.
        fillColour.setSelected(parent.isColourFilled());
        fillColour.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Each click flips the window's flag once, matching the one change of tick on the
                // box.
                parent.toggleColourFill();
                parent.getGraphicsPanel().refreshGraphics(false);

            }});
        settingsPanel.add(fillColour);  


        JCheckBox fillOrnaments = new JCheckBox("Ornament Fill", true);
        fillOrnaments.setToolTipText("Fill section polygons with available ornamentation images");
        fillOrnaments.setAlignmentX(Component.LEFT_ALIGNMENT);
        fillOrnaments.setBackground(Color.WHITE);
        fillOrnaments.setSelected(parent.isOrnamentFilled());
        fillOrnaments.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                parent.toggleOrnamentFill();
                parent.getGraphicsPanel().refreshGraphics(false);
            }
        });
        settingsPanel.add(fillOrnaments);
 
        JCheckBox showSnaps = new JCheckBox("Show snaps", true);
        showSnaps.setAlignmentX(Component.LEFT_ALIGNMENT);
        showSnaps.setBackground(Color.WHITE);
        showSnaps.setSelected(parent.isShowSnaps());
        showSnaps.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                parent.toggleSnapDrawing();
                parent.getGraphicsPanel().refreshGraphics(false);
            }
        });
        settingsPanel.add(showSnaps);

        
        // Unlike the other checkboxes this one is created unticked, but setSelected below replaces
        // that with the window's flag anyway.
        JCheckBox showBorders = new JCheckBox("Show polygon borders", false);
        showBorders.setAlignmentX(Component.LEFT_ALIGNMENT);
        showBorders.setBackground(Color.WHITE);
        showBorders.setSelected(parent.isShowPolygonBorders());
        showBorders.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                parent.togglePolygonDrawing();
                parent.getGraphicsPanel().refreshGraphics(false);
            }
        });
        settingsPanel.add(showBorders);

        final JCheckBox showPolygons = new JCheckBox("Show polygons", true);
        showPolygons.setAlignmentX(Component.LEFT_ALIGNMENT);
        showPolygons.setBackground(Color.WHITE);
        showPolygons.setSelected(parent.isShowPolygons());
        showPolygons.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                // This box and the legend and kink point boxes below pass their checked state
                // directly instead of toggling, so they cannot drift from the window's flag.
                parent.setPolygons(showPolygons.isSelected());
                parent.getGraphicsPanel().refreshGraphics(false);
            }
        });
        settingsPanel.add(showPolygons);
        
        final JCheckBox showLegend = new JCheckBox("Show legend", true);
        showLegend.setAlignmentX(Component.LEFT_ALIGNMENT);
        showLegend.setBackground(Color.WHITE);
        showLegend.setSelected(parent.isLegendVisible());
        showLegend.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                 parent.setLegendVisible(showLegend.isSelected());
                 parent.getGraphicsPanel().refreshGraphics(false);
            }
        });
        settingsPanel.add(showLegend);
        
        final JCheckBox showKinkPoints = new JCheckBox("Show Kink Points", true);
        showKinkPoints.setAlignmentX(Component.LEFT_ALIGNMENT);
        showKinkPoints.setBackground(Color.WHITE);
        showKinkPoints.setSelected(parent.areKinkPointsVisible());
        showKinkPoints.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                parent.setKinkPointsVisible(showKinkPoints.isSelected());
                parent.getGraphicsPanel().refreshGraphics(false);
            }
        });
        settingsPanel.add(showKinkPoints);

        JButton cleanButton = new JButton("Clean section");
        cleanButton.setToolTipText("Removes zero-length lines and duplicate vertices");
        cleanButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        cleanButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                // The undo step is recorded before cleaning so that undo can bring back the
                // section as it was before this click.
                Undoer.stackUndoable(parent.getCrossSection(), "Clean");
                parent.cleanSection();
                // Geometry has changed here, so the redraw is called with true, unlike the display
                // toggles above, which pass false.
                parent.getGraphicsPanel().refreshGraphics(true);

            }
        });
        settingsPanel.add(cleanButton);

        JButton autoSnapButton = new JButton("Snap");
        autoSnapButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        autoSnapButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                Undoer.stackUndoable(parent.getCrossSection(), "Snap");
                // The snap search between correlation lines runs over the whole section with a
                // fixed value of 0.1.
                parent.getCrossSection().autoDetectAllSnapsBetweenCorrelationLines(0.1);
                parent.getGraphicsPanel().refreshGraphics(true);
            }});
        // The Snap button is added only when isBuild() is false; it is still created either way.
        if(!SessionWorkspace.isBuild()){
            settingsPanel.add(autoSnapButton);
        }


        
        

        
        JButton trimButton = new JButton("Trim");
        trimButton.setEnabled(true);
        trimButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        trimButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // As with Clean and Snap, the undo step is taken before the trim changes the
                // section.
                Undoer.stackUndoable(parent.getCrossSection(), "Trim");
                CrossSectionGeomUtils.trimToWExtent(parent.getCrossSection());
                parent.getGraphicsPanel().refreshGraphics(true);
            }});
        settingsPanel.add(trimButton);

        JButton checkStratItem = new JButton("Check geological sequence");
        checkStratItem.setAlignmentX(Component.LEFT_ALIGNMENT);
        checkStratItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){

                // No undo step or redraw follows this call, so the check does not change what the
                // window shows.
                StratChecker.checkStratOrder(parent.getCrossSection());
            }
        });
        settingsPanel.add(checkStratItem);

        JButton calcStats = new JButton("Quick Stats");
        calcStats.setAlignmentX(Component.LEFT_ALIGNMENT);
        calcStats.setToolTipText("Display some basic statistics about the polygons in the section");
        calcStats.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                parent.calcStats();
            }
        });
        settingsPanel.add(calcStats);
        

        JButton synLinesButton = new JButton("Sample Grid Layers");
        synLinesButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        synLinesButton.setToolTipText("Convert synthetic lines through any grid layers into editable lines in the Geology layer");
        synLinesButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                // Counts the grid layers found, which decides which of the two messages is shown
                // at the end.
                int gridsConverted = 0;
                // A window with no layers skips the scan completely, so the count stays 0 and the
                // no-grid warning is shown.
                if (parent.getWindowConfiguration().hasLayers()) {
                    List<ProfileWindowLayer> gridLayers = new ArrayList<ProfileWindowLayer>();
                    for (ProfileWindowLayer pwl : parent.getWindowConfiguration().getLayers()) {
                        // Only layers whose data is a Grid2DDataObject are collected. For example,
                        // three layers of which two are grids give gridsConverted 2 and the
                        // message "2 grids were processed into linework in the section."
                        if (pwl.getLayer() instanceof Grid2DDataObject) {
                            gridLayers.add(pwl);
                            // Lines for each grid are made visible in the window before the
                            // synthetic lines are converted.
                            parent.updateVisibilityOfLines(((Grid2DDataObject) pwl.getLayer()).getName(), true);
                            gridsConverted++;
                        }
                    }
                    // The conversion runs once for all collected grids, and only when at least one
                    // grid was found.
                    if (gridLayers.size() > 0) {
                        CrossSectionUtils.convertSyntheticLinesToRealLines(parent.getCrossSection(), gridLayers);
                    }
                }
                if(gridsConverted < 1){
                   JOptionPane.showMessageDialog(parent, "There are no grid layers in the section.", "No Grid Layers", JOptionPane.WARNING_MESSAGE);
                }else{
                    // The success message also uses the warning message type.
                    JOptionPane.showMessageDialog(parent, gridsConverted + " grids were processed into linework in the section.", "Grids Processed", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        settingsPanel.add(synLinesButton);
        
        //random colour generation for unassinged units
        JButton generateColours = new JButton("Generate Colours");
        generateColours.setAlignmentX(Component.LEFT_ALIGNMENT);
        generateColours.setToolTipText("Generate random colours for any unassigned units");
        generateColours.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent actionEvent){
                // The second argument is passed as false; the colours go to the section's
                // correlated units.
                RockCodeLibrary.generateRandomColours(parent.getCrossSection().getCorrelatedUnits(), false);             
            }
        });
        settingsPanel.add(generateColours);   
        
        // When the window returns null here, the marker layer chooser is left out of the settings
        // tab altogether.
        ProfileWindowLayer[] markerAttributes = parent.getMarkerLayers();
        
        if (markerAttributes != null) {
            JPanel markersSelection = new JPanel();
            markersSelection.setLayout(new BoxLayout(markersSelection,BoxLayout.Y_AXIS));
            markersSelection.setBackground(Color.white);
            markersSelection.setAlignmentX(Component.LEFT_ALIGNMENT);
            markersSelection.setBorder(new TitledBorder("Which Marker Layer?"));

            final JComboBox<ProfileWindowLayer> markersField = new JComboBox<ProfileWindowLayer>(markerAttributes);
            markersField.setEditable(false);
            markersField.setAlignmentX(Component.LEFT_ALIGNMENT);
            markersField.setPreferredSize(new Dimension(25, 30));
            markersField.setBackground(Color.white);
            // The current association is preselected only when one exists. Otherwise the combo box
            // shows its own default first item, and the window is not told about it.
            if (parent.getAssocMarkerWindowProfileLayer() != null) {
                markersField.setSelectedItem(parent.getAssocMarkerWindowProfileLayer());
            }
            // The listener is added after the preselection, so setting the starting item does not
            // call back into the window.
            markersField.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Each new choice is passed to the window together with true.
                    parent.setAssocMarkerWindowProfileLayer((ProfileWindowLayer) markersField.getSelectedItem(), true);
                }
            });
            markersSelection.add(markersField);
            settingsPanel.add(markersSelection);
        }
        return settingsPanel;
    }

    //return the button panel
    private JPanel buildButtonPanel(){
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBackground(Color.white);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton closeButton = new JButton("Close");
        closeButton.setBackground(Color.WHITE);
        closeButton.setToolTipText("Apply");
        closeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Hiding keeps the dialog object and its UnitListPanel, so getUnitListPanel still
                // returns the same panel afterwards.
                GeologySettingsDialog.this.setVisible(false);
            }
        });
        buttonPanel.add(closeButton);
        return buttonPanel;
    }

    private JPanel buildUnitPanel(){

        JPanel unitPanel = new JPanel();
        unitPanel.setBackground(Color.white);
        // The panel is stored through the setter so that getUnitListPanel returns it. The field is
        // null until buildUI has run, which the constructor does.
        setUnitListPanel(new UnitListPanel(parent));

        unitPanel.add(getUnitListPanel());
        unitPanel.setBorder(BorderFactory.createEmptyBorder());
        return unitPanel;
    }

    /** @return the unitListPanel used in the tab */
    public UnitListPanel getUnitListPanel() {
        // Returns null only if called before buildUI has run.
        return unitListPanel;
    }

    /** @param ulPanel  the unitListPanel to set */
    private void setUnitListPanel(UnitListPanel ulPanel) {
        this.unitListPanel = ulPanel;
    }
}
