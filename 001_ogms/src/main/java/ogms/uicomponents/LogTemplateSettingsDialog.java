/*
 * Presents a modal dialog for editing a document's log template: orientation, page size, units per
 * page and unit type, start height, font, font size and AGS logo. It also edits the session's
 * default template, which holds the borehole width, collar height mode and primary column used in
 * section windows. Building the UI loads the current values into the controls before attaching
 * listeners, so the per-setting "changed" flags are set only by user edits. ok() checks the units
 * entry, then writes only the flagged settings to the document's template and marks it modified.
 * It then moves section-window boreholes to the chosen template, makes that template the session
 * default and writes width, column and collar mode to it.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableBorehole;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.porcupine.Document;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.PageSize;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TrackDefinition;

/**
 * Constructing the dialog builds it, shows it and, being modal, blocks until OK or Cancel hides
 * it.
 */
public class LogTemplateSettingsDialog extends GenericDialog {


    /**
     * True means portrait. It starts from the template and is flipped by the orientation button.
     */
    private boolean aspect = true;
    /**
     * Each changed flag below is set only by a listener on its control, and ok() writes a setting
     * only when its flag is true.
     */
    private boolean aspectChanged = false;

    private JComboBox pageSizeCombo;
    private JComboBox<String> unitsPerPageCombo;
    private JComboBox unitsTypeCombo;
    private JComboBox fontCombo;
    private JSpinner startHeightSpinner;
    private JSpinner fontSpinner;
    private JSpinner boreholeWidthSpinner = null;
    private JLabel boreholeWidthLabel = null;
    private JComboBox collarCombo = null;

    private JComboBox<Template> templateCombo = null;
    private JComboBox<String> primaryColumnCombo = null;

    /**
     * Rebuilt on every populatePrimaryColumnCombo call. Position 0 is the central alignment entry
     * and position n is the template's n-th track, matching the combo index.
     */
    private String[] availableColumns = null;
    private JCheckBox agsLogoCheck = null;
    private boolean agsLogoChanged;

    private boolean pageSizeChanged = false;
    private boolean unitTypeChanged = false;
    private boolean unitsPerPageChanged = false;
    private boolean startHeightChanged = false;
    private boolean fontSizeChanged = false;
    private boolean fontChanged = false;

    /**
     * Target of every edit except borehole width, collar mode, primary column and template choice,
     * which go to the session default template.
     */
    private Document document;

    public LogTemplateSettingsDialog(Document document){
        super(SessionWorkspace.getMainWindow(), "Log Template Settings");
        super.setModal(true);
        System.out.println("Feet per metre = 3.2808398950131235");

        this.document = document;
        this.aspect = this.document.getTemplate().isPortrait();

        buildUI();
        pack();
        setVisible(true);
    }

    private void buildUI(){
        JPanel top = (JPanel)getContentPane();
        top.setLayout(new BorderLayout());

        JPanel p1 = new JPanel();
        // Twelve rows, one for each settings panel added below, from orientation down to the AGS
        // logo.
        p1.setLayout(new GridLayout(12,1));

        top.add(p1, BorderLayout.CENTER);

        JPanel orientationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        String port = " : Portrait";
        String land = " : Landscape";

        String lab = aspect ? port : land; 
        JLabel plLabel = new JLabel(lab);

        JButton portraitLandscapeButton = new JButton(new ImageIcon(ResourceLoader.getInstance().getImage("aspect.gif")));
        portraitLandscapeButton.setBackground(Color.WHITE);
        portraitLandscapeButton.setToolTipText("Portrait/Landscape");
        portraitLandscapeButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                aspectChanged = true;
                aspect = !aspect;

                // The label is switched by its own text rather than by aspect. Both flip once per
                // click, so they stay in step.
                if(plLabel.getText().equals(" : Portrait")){
                    plLabel.setText(" : Landscape");
                }else{
                    plLabel.setText(" : Portrait");
                }
                plLabel.validate();
                plLabel.repaint();
            }
        });

        
        orientationPanel.add(portraitLandscapeButton);
        orientationPanel.add(plLabel);

        p1.add(orientationPanel);

        pageSizeCombo = new JComboBox<>();
        pageSizeCombo.addItem("NONE");
        // "NONE" sits at index 0 ahead of the session page sizes. ok() turns any selection that is
        // not a PageSize into a null page size.
        for ( Iterator i = SessionWorkspace.getPagesSizes().iterator(); i.hasNext(); ){
            PageSize ps = (PageSize)i.next();
            pageSizeCombo.addItem(ps);
        }

        PageSize currentPageSize = document.getTemplate().getPageSize();
        if(currentPageSize != null){
            pageSizeCombo.setSelectedItem(currentPageSize);
        }else{
            pageSizeCombo.setSelectedItem(1.0d);
        }
        pageSizeCombo.setToolTipText("Change page size setting");
        // Editable, so the user may type text. Typed text arrives as a String and is stored as a
        // null page size, the same as "NONE".
        pageSizeCombo.setEditable(true);
        pageSizeCombo.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                pageSizeChanged = true;
            }
        });
        pageSizeCombo.setToolTipText("Set the page size");

        pageSizeCombo.setPreferredSize(new Dimension(60,24));
        pageSizeCombo.setMinimumSize(new Dimension(60,24));
        pageSizeCombo.setMaximumSize(new Dimension(60,24));

        JPanel pageSizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel pageSizeLabel = new JLabel("Page Size: ");
        pageSizePanel.add(pageSizeLabel);
        pageSizePanel.add(pageSizeCombo);

        p1.add(pageSizePanel);

        Double[] unitsDefaults = {1d, 5d, 10d, 20d, 50d, 100d, 500d, 1000d, 5000d};
        // The TreeSet sorts the defaults ascending and drops duplicates, so the template's own
        // value, added below, lands in numeric order.
        Set<Double> unitsDefaultSet = new TreeSet<>();
        for(int i = 0; i < unitsDefaults.length; i++){
            unitsDefaultSet.add(unitsDefaults[i]);
        }

        // A stored value of -1 means ALL pages.
        double unitsPerPageVal = 0;
        if(document.getTemplate() != null){
            unitsPerPageVal = document.getTemplate().getUnitsPerPage();
            if(document.getTemplate().getUnitType() == Template.TYPE_FEET && unitsPerPageVal != -1){ // unit type 2 is feet
                // Templates store units per page in metres, so feet templates are converted for
                // display. For example, a stored 10 becomes 32.808398950131235.
                unitsPerPageVal = unitsPerPageVal * 3.2808398950131235;
            }

            // A value that is not one of the defaults, such as 32.808398950131235, is added so
            // that it can be shown as selected.
            if(unitsPerPageVal != -1 && !unitsDefaultSet.contains(unitsPerPageVal)){
                unitsDefaultSet.add(unitsPerPageVal);
            }
        }

        unitsPerPageCombo = new JComboBox<>();

        for(Iterator<Double> i = unitsDefaultSet.iterator(); i.hasNext(); ){
            Double eachUnit = i.next();
            // Items are Double.toString strings such as "5.0". The selection below uses the same
            // form so that it matches an existing item.
            unitsPerPageCombo.addItem(eachUnit.toString());
        }
        unitsPerPageCombo.addItem("ALL");


        if(document.getTemplate() != null){
            // -1 selects the ALL entry, which is appended after the numeric items.
            if(unitsPerPageVal == -1){
                unitsPerPageCombo.setSelectedItem("ALL");
            }else{
                unitsPerPageCombo.setSelectedItem(((Double)unitsPerPageVal).toString());
            }
        }else{
            unitsPerPageCombo.setSelectedItem(1d);
        }
        unitsPerPageCombo.setToolTipText("Change number of units per page");
        unitsPerPageCombo.setEditable(true);
        // Added after the initial selection, so loading the template's value does not count as a
        // change.
        unitsPerPageCombo.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                unitsPerPageChanged = true;
            }
        });
        unitsPerPageCombo.setToolTipText("Set the number of units to display per-page");

        unitsPerPageCombo.setPreferredSize(new Dimension(60,24));
        unitsPerPageCombo.setMinimumSize(new Dimension(60,24));
        unitsPerPageCombo.setMaximumSize(new Dimension(60,24));

        JPanel unitsPerPagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel unitsPerPageLabel = new JLabel("Units Per Page: ");
        unitsPerPagePanel.add(unitsPerPageLabel);
        unitsPerPagePanel.add(unitsPerPageCombo);

        p1.add(unitsPerPagePanel);

        String[] typeDefaults = {"METRES", "FEET"};
        // The unit type is read back in ok() as a string, and any value other than FEET (ignoring
        // case) is saved as metres.
        unitsTypeCombo = new JComboBox(typeDefaults);
        unitsTypeCombo.setSelectedItem(document.getTemplate().getUnitTypeAsString());
        unitsTypeCombo.setToolTipText("Specifies what sort of unit is referred to by 'Units Per-Page'");
        unitsTypeCombo.setEditable(true);   
        unitsTypeCombo.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                unitTypeChanged = true;
            }
        });

        unitsTypeCombo.setPreferredSize(new Dimension(70,24));
        unitsTypeCombo.setMinimumSize(new Dimension(70,24));
        unitsTypeCombo.setMaximumSize(new Dimension(70,24));

        JPanel unitTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        unitTypePanel.add(new JLabel("Unit Type: "));
        unitTypePanel.add(unitsTypeCombo);
        p1.add(unitTypePanel);

        // set up the start depth spinner
        int maxHeight = 5000;
        int minHeight = -5000;
        // Start height runs from -5000 to 5000 in steps of 10, with 0 as the starting value until
        // the template's value is set.
        startHeightSpinner = new JSpinner(new SpinnerNumberModel(0,minHeight,maxHeight,10));
        startHeightSpinner.setToolTipText("Set beginning height (depth/elevation) value");
        // Set before the change listener is attached, so the template's value does not set
        // startHeightChanged.
        startHeightSpinner.setValue(document.getTemplate().getStartDepth());
        startHeightSpinner.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                startHeightChanged = true;
            }
        });

        startHeightSpinner.setPreferredSize(new Dimension(70,24));
        startHeightSpinner.setMinimumSize(new Dimension(70,24));
        startHeightSpinner.setMaximumSize(new Dimension(70,24));

        JPanel startHeightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel startHeightLabel = new JLabel("Start Height: ");
        startHeightPanel.add(startHeightLabel);
        startHeightPanel.add(startHeightSpinner);

        p1.add(startHeightPanel);

        // Set up the font size spinner
        fontSpinner = new JSpinner(new SpinnerNumberModel(document.getTemplate().getFontPointSize(),6,48,1));
        fontSpinner.setToolTipText("Set font point size");
        fontSpinner.setValue(document.getTemplate().getFontPointSize());
        fontSpinner.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                fontSizeChanged = true;
            }
        });

        fontSpinner.setPreferredSize(new Dimension(70,24));
        fontSpinner.setMinimumSize(new Dimension(70,24));
        fontSpinner.setMaximumSize(new Dimension(70,24));

        JPanel fontSizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel fontSizeLabel = new JLabel("Font Size: ");
        fontSizePanel.add(fontSizeLabel);
        fontSizePanel.add(fontSpinner);

        p1.add(fontSizePanel);

        // Set up the font selection combo box
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // getAllFonts lists each font face, so bold and italic faces appear as separate names.
        Font[] fonts = graphicsEnvironment.getAllFonts();

        fontCombo = new JComboBox<>();
        // "DEFAULT" heads the list. If chosen, ok() stores it as the font name text like any other
        // entry.
        fontCombo.addItem("DEFAULT");

        for(Font f : fonts){
            fontCombo.addItem(f.getName());
        }

        if(document.getTemplate().getFontName() != null){
            fontCombo.setSelectedItem(document.getTemplate().getFontName());
        }
        fontCombo.setToolTipText("Specify a font for the template");
        // Not editable, so only listed names can be chosen.
        fontCombo.setEditable(false);
        fontCombo.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                fontChanged = true;
            }
        });

        fontCombo.setPreferredSize(new Dimension(220, 24));
        fontCombo.setMinimumSize(new Dimension(220,24));
        fontCombo.setMaximumSize(new Dimension(220,24));

        JPanel fontPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel fontLabel = new JLabel("Font: ");
        fontPanel.add(fontLabel);
        fontPanel.add(fontCombo);
        p1.add(fontPanel);

        // Borehole section display settings

        JPanel bhWidthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        boreholeWidthLabel = new JLabel("Borehole Width:");
        boreholeWidthLabel.setPreferredSize(new Dimension(150,20));
        boreholeWidthLabel.setVerticalAlignment(JLabel.NORTH);

        // Width runs from 1 to 1000 in steps of 1, starting at 20 before the template's width is
        // applied. Like the collar mode and primary column, it is read from the session default
        // template, which ok() writes it back to.
        boreholeWidthSpinner = new JSpinner(new SpinnerNumberModel(20,1,1000,1));
        boreholeWidthSpinner.setPreferredSize(new Dimension(60,24));
        boreholeWidthSpinner.setToolTipText("Width of borehole in section window (m)");
        boreholeWidthSpinner.setValue(SessionWorkspace.getDefaultTemplate().getBoreholeWidth());

        bhWidthPanel.add(boreholeWidthLabel);
        bhWidthPanel.add(boreholeWidthSpinner);

        p1.add(bhWidthPanel);

        // add a combo to select how the borehole should handle models lacking a collar height
        JPanel chPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JLabel collarLabel = new JLabel("Collar height");
        collarLabel.setPreferredSize(new Dimension(150,20));

        collarCombo = new JComboBox<>();
        collarCombo.addItem("Use collar heights from log data");
        collarCombo.addItem("Use profile elevation for missing collar heights");
        collarCombo.addItem("Use profile elevation for all collar heights");

        collarCombo.setToolTipText("Switch collar height handling mode");
        // The stored mode is used directly as the index, so the three items must stay in the order
        // of the mode values.
        collarCombo.setSelectedIndex(SessionWorkspace.getDefaultTemplate().getCollarHeightMode());

        chPanel.add(collarLabel);
        chPanel.add(collarCombo);

        p1.add(chPanel);

        // add a combo box to select between any available borehole templates
        JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JLabel templateLabel = new JLabel("Template");
        templateLabel.setPreferredSize(new Dimension(150,20));

        // Collect the available templates for the template combo box
        Template[] availableTemplates = new Template[SessionWorkspace.getTemplates().size()];
        int i = 0;

        for ( Iterator it = SessionWorkspace.getTemplates().iterator(); it.hasNext(); ){
            Template t = (Template)it.next();
            availableTemplates[i] = t;
            i++;
        }

        // A combo built from a non-empty array selects its first entry. The session default then
        // replaces that selection when one exists.
        templateCombo = new JComboBox<>(availableTemplates);

        if(SessionWorkspace.getDefaultTemplate() != null){
            templateCombo.setSelectedItem(SessionWorkspace.getDefaultTemplate());
        }
        templateCombo.setToolTipText("Select template for drawing borehole within section window");

        // Attached after the initial selection. Each later template change rebuilds the primary
        // column list, so the saved column index always refers to the chosen template's tracks.
        templateCombo.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e) {
                populatePrimaryColumnCombo();
            }
        });

        tempPanel.add(templateLabel);
        tempPanel.add(templateCombo);

        p1.add(tempPanel);

        // primary column selection, filled from the selected template's tracks
        JPanel primaryColPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel primaryColumnLabel = new JLabel("Primary Column");
        primaryColumnLabel.setPreferredSize(new Dimension(150,20));

        // Must run after templateCombo exists, since it reads the selected template. This first
        // call creates primaryColumnCombo.
        populatePrimaryColumnCombo();

        // Index 0 is the central alignment entry. An index past the end of the list is reset to 0
        // on the session default template immediately, so the reset stays even if the dialog is
        // cancelled.
        if(SessionWorkspace.getDefaultTemplate().getPrimaryBoreholeColumnIndex() != 0){
            int columnIndex = SessionWorkspace.getDefaultTemplate().getPrimaryBoreholeColumnIndex();
            if(columnIndex > primaryColumnCombo.getItemCount()-1){
                columnIndex = 0;
                SessionWorkspace.getDefaultTemplate().setPrimaryBoreholeColumnIndex(0);
            }
            primaryColumnCombo.setSelectedIndex(columnIndex);
        }

        primaryColumnCombo.setToolTipText("Select which column should be centrally placed in section window");

        primaryColPanel.add(primaryColumnLabel);
        primaryColPanel.add(primaryColumnCombo);

        p1.add(primaryColPanel);

        // Add the AGS visibility selection
        JPanel agsLogoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        agsLogoPanel.add(new JLabel("AGS Logo"));

        agsLogoCheck = new JCheckBox();
        agsLogoCheck.setToolTipText("Set the visibility of the AGS Data Format logo");

        // The warning is shown only when the box is ticked. The flag is set on both ticking and
        // unticking.
        agsLogoCheck.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {

                if(agsLogoCheck.isSelected()){
                    JOptionPane.showMessageDialog(agsLogoPanel,
                            "Use of the AGS logo implies that you are a registered user of the data format.\n" +
                            "Ensuring that you comply with the conditions of use is your responsibility and this feature is\n" +
                            "provided within " + SessionWorkspace.getApplicationName() + " as a convenience. If you are in doubt, please check on the AGS\n" +
                            "website.\n\n" +
                            "www.ags.org.uk/data-format/",
                            "Important",
                            JOptionPane.WARNING_MESSAGE);
                }

                agsLogoChanged = true;
            }
        });

        // setSelected fires no action event, so loading the template's value shows no warning and
        // leaves agsLogoChanged false.
        agsLogoCheck.setSelected(document.getTemplate().isAGSLogoVisible());

        agsLogoPanel.add(agsLogoCheck);

        p1.add(agsLogoPanel);

        JPanel p2 = new JPanel();

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });

        p2.add(ok);

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        p2.add(cancel);

        top.add(p2, BorderLayout.SOUTH);
    }

    /**
     * Hides the modal dialog without writing the changed settings.
     */
    private void cancel(){
        setVisible(false);
    }

    private void ok(){
        // Runs before any setting is written. For example, typed text "abc" shows the error and
        // returns with the dialog still open and nothing saved.
        if((unitTypeChanged || unitsPerPageChanged) && !"ALL".equals(unitsPerPageCombo.getSelectedItem())){
            try{
                Double.parseDouble((String)unitsPerPageCombo.getSelectedItem());
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(this, "Units per page must be a number or ALL", "Units Per Page", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if(pageSizeChanged){
            PageSize ps = null;
            // "NONE" or typed text leaves ps null.
            if(pageSizeCombo.getSelectedItem() instanceof PageSize){
                ps = (PageSize)pageSizeCombo.getSelectedItem();
            }
            // changePageSize writes the same value to the document template before the direct
            // setPageSize call.
            changePageSize(ps);
            document.getTemplate().setPageSize(ps);
            document.getTemplate().setModified(true);
        }
        if(aspectChanged){
            document.getTemplate().setAspect(aspect);
            document.getTemplate().setModified(true);
        }
        if(unitTypeChanged || unitsPerPageChanged){
            String val = (String)unitsTypeCombo.getSelectedItem();
            if(val.equalsIgnoreCase("FEET")){
                // The unit type is stored before the conversion below, so the feet check there
                // sees the user's new choice.
                document.getTemplate().setUnitType(Template.TYPE_FEET); // feet
            }else{
                document.getTemplate().setUnitType(Template.TYPE_METRES); // metres
            }
            // Stays -1 (ALL) unless a number was chosen.
            double upp = -1;
            
            if(!unitsPerPageCombo.getSelectedItem().equals("ALL")){
                // Non-numeric text typed into the editable combo is rejected at the start of ok(),
                // before any setting is written, so the parse here succeeds.
                upp = Double.parseDouble((String)unitsPerPageCombo.getSelectedItem());
             }
            
            if(document.getTemplate().getUnitType() == Template.TYPE_FEET && upp != -1){ // need to convert the units per page back to a metre value
                // For example, 100 feet per page is stored as about 30.48 metres.
                upp = upp / 3.2808398950131235;
            }
            document.getTemplate().setUnitsPerPage(upp);
            document.getTemplate().setModified(true);
        }

        if(startHeightChanged){
            // The spinner model holds Integer values, so the cast unboxes to the start depth.
            updateStartHeight((Integer)startHeightSpinner.getValue());
            document.getTemplate().setModified(true);
        }

        if(fontSizeChanged){
            document.getTemplate().setFontPointSize((Integer)fontSpinner.getValue());
            document.getTemplate().setModified(true);
        }

        if(fontChanged){
            // Concatenating with an empty string turns the selected item into its String form.
            document.getTemplate().setFontName(fontCombo.getSelectedItem() + "");
            document.getTemplate().setModified(true);
        }

        if(agsLogoChanged){
            document.getTemplate().setAgsLogoVisible(agsLogoCheck.isSelected());
            document.getTemplate().setModified(true);
        }

        // Each borehole drawn in every open section window rebuilds its renderers so the new
        // template settings take effect.
        if(SessionWorkspace.getListSectionWindows() != null && SessionWorkspace.getListSectionWindows().size() > 0){
            for(SectionWindow sw : SessionWorkspace.getListSectionWindows()){
                Map<Borehole, DrawableBorehole> drawableBoreholes = sw.getGraphicsPanel().getDrawableSection().getDrawableBoreholes();
                if(drawableBoreholes != null && drawableBoreholes.size() > 0){
                    for(DrawableBorehole db : drawableBoreholes.values()){
                        db.createBoreholeRendererInstances();
                        // Compares against the default template before it is replaced below. The
                        // observer is moved from the old template to the new one only when the
                        // choice differs, so boreholes follow the newly chosen template.
                        if(!SessionWorkspace.getDefaultTemplate().equals((Template)templateCombo.getSelectedItem())){
                            SessionWorkspace.getDefaultTemplate().unRegisterTemplateObserver(db);
                            ((Template)templateCombo.getSelectedItem()).registerTemplateObserver(db);
                        }
                    }
                }
            }
        }
        // Any selected template becomes the session default, whether or not it changed.
        SessionWorkspace.setDefaultTemplate((Template)templateCombo.getSelectedItem()); 

        Template t = SessionWorkspace.getDefaultTemplate();
        // The three section settings are written together, and the template is marked modified
        // only if at least one differs. For example, changing just the width from 20 to 30
        // rewrites all three.
        if(t.getPrimaryBoreholeColumnIndex() != primaryColumnCombo.getSelectedIndex() ||
           t.getBoreholeWidth() != ((Integer)boreholeWidthSpinner.getValue()).intValue() ||
           t.getCollarHeightMode() != collarCombo.getSelectedIndex()){

            t.setBoreholeWidth((Integer)boreholeWidthSpinner.getValue());
            // The index refers to the template selected at this moment, whose tracks filled the
            // combo.
            t.setPrimaryBoreholeColumnIndex(primaryColumnCombo.getSelectedIndex());
            t.setCollarHeightMode(collarCombo.getSelectedIndex());
            t.setModified(true);
        }

        setVisible(false);
    }

    private void changePageSize(PageSize object) {
        // Writes nothing when there is no document.
        if(document != null){
            document.getTemplate().setPageSize(object);
        }
    }

    private void updateStartHeight(int stHeight) {
        if(document != null){
            document.getTemplate().setStartDepth(stHeight);
        }
    }

    private void populatePrimaryColumnCombo(){
        // One slot per track plus the central alignment entry. For example, three tracks give four
        // entries, with indexes 1 to 3 naming the tracks.
        availableColumns = new String[((Template)templateCombo.getSelectedItem()).getTrackDefinitions().size() + 1];

        Template t = (Template)templateCombo.getSelectedItem();
        availableColumns[0] = "**CENTRAL ALIGNMENT**";
        int i = 1;
        for ( Iterator td = t.getTrackDefinitions().iterator(); td.hasNext(); ){
            TrackDefinition trackDefinition = (TrackDefinition)td.next();
            // The track's renderer definition is looked up by its implementation in the layout
            // configuration.
            RendererDefinition renDef = LayoutConfig.getRendererDefinition(trackDefinition.getRendererDefinition().getImplementation());
            // With no definition the slot stays null, but i still advances, so later names keep
            // their track positions.
            if(renDef != null){
                availableColumns[i] = renDef.getName();
            }
            i++;
        }

        // Later calls refill the same combo that already sits in its panel, rather than creating
        // one that would not be displayed.
        if(primaryColumnCombo != null){
            primaryColumnCombo.removeAllItems();
            for(String col : availableColumns){
                primaryColumnCombo.addItem(col);
            }
        }else{
            primaryColumnCombo = new JComboBox<>(availableColumns);
        }

        primaryColumnCombo.validate();
    }        
}
