package ogms.porcupine.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.porcupine.PorcupineSession;
import ogms.uicomponents.GenericDialog;
import ogms.utilities.ResourceLoader;

/**
 * Display log header properties and values to allow user input via JCheckBox
 * to set header title details and values.
 */
public class PorcupineLogPropertiesDialog extends GenericDialog
{

    private PorcupineGraphicsLog log = null;

    //Text field for entering log title, if required.
    private JTextField titleField; 

    //Visibility toggles for header and log fields.
    private JCheckBox boreholeIDCheck;
    private JCheckBox bgsRefCheck;
    private JCheckBox boreholeNameCheck;
    private JCheckBox boreholeEastingNorthingCheck;    
    private JCheckBox boreholeElevationCheck;    
    private JCheckBox boreholeDrillDepthCheck;
    private JCheckBox interpreterCheck;
    private JCheckBox logoCheck;
    private JCheckBox notesCheck;
    private JCheckBox drilledDateCheck;
    private JCheckBox lithCodeCheck;
    private JCheckBox stratCodeCheck;
    private JCheckBox lithDescriptCheck;
    private JCheckBox stratDescriptCheck;
    private JCheckBox descriptionCheck;

    //Free-text field to allow addition of borehole notes.
    private JTextArea notes;

    private PorcupineDocumentRenderer parent = null;

    /**
     * Default constructor.
     *
     * @param parent
     *      The PorcupineDocumentRenderer which launched this screen.
     *
     * @param log 
     *      The PorcupineLog whose properties are to be set.
     */
    public PorcupineLogPropertiesDialog(PorcupineDocumentRenderer parent, PorcupineGraphicsLog log)
    {                    
        // Modal, so the setVisible(true) at the end of this constructor blocks until OK, Cancel or
        // Enter hides the dialog; constructing it is the whole interaction.
        setModal(true);
        toFront();

        // Make "enter" accessible.
        enableEnterToSubmit();

        // Must not be null when OK or Enter is used, because setPropertiesInLog calls
        // parent.refreshGraphics().
        this.parent = parent;

        // Load icon.
        setIconImage(ResourceLoader.getInstance().getImage("properties16.gif"));

        // Assigned before any panel is built because the build methods and the title read log and
        // log.getHeader(); log must not be null.
        this.log = log;
        
        // Position window in middle of parent.
        setLocationRelativeTo(parent);
  
        setTitle("Log properties: " + log.getName());
                
        JPanel mainPanel = new JPanel ();
        // Three equal-height rows; the add order below makes them header, log, then notes.
        mainPanel.setLayout(new GridLayout(3,1));
        getContentPane().add(mainPanel,BorderLayout.CENTER);
        
        //Build header panel.
        JPanel headerPanel = buildHeaderPanel();
        
        //Add header, log and notes panels to main panel.
        JPanel logPanel = buildLogPanel();
        JPanel notesPanel = buildNotesPanel();
        mainPanel.add(headerPanel);
        mainPanel.add(logPanel);
        mainPanel.add(notesPanel);
        
        //Buttonbar.
        JPanel buttonPanel = new JPanel();    
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent ae) 
            {
            }

        });
        
        // Writes the checkbox and text values into the header, then hides; hiding releases the
        // modal block in the constructor.
        okButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent ae) 
            {
                //Set properties in curent PorcupineLog document.
                setPropertiesInLog();
                
                //Close dialog.
                setVisible(false);
            }

        });
        
        buttonPanel.add(okButton);
        
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setToolTipText("Close dialog");
        cancelButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent ae) 
            {
                // Hides without writing anything, so the header keeps its previous values.
                setVisible(false);
            }
        });
        buttonPanel.add(cancelButton);
        
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
        
        //Display.
        pack();
        // Positioned again after pack() so centring uses the final size; this replaces the earlier
        // centring on parent.
        setLocationRelativeTo(SessionWorkspace.getMainWindow());
        setVisible(true);
        
    }   


    /**
     * Method to build the panel containing header values and associated JCheckBoxes.
     *
     * @return JPanel for log header information.
     */ 
    private JPanel buildHeaderPanel()
    {
        //Panel for header values
        JPanel headerPanel = new JPanel(new GridBagLayout ());
        headerPanel.setBorder(new TitledBorder("Header"));
        
        //Title text field.
        titleField = new JTextField();
        
        //Check if a title already exists, if so, add existing title.
        String existingTitle = log.getHeader().getTitleInHeader();
        // A null, empty or whitespace-only title leaves the field blank.
        if (existingTitle != null && existingTitle.trim().length() > 0)
        {
            titleField.setText(existingTitle);
        }
        
        // Fixes the field at 300 by 24 pixels rather than sizing to its text.
        titleField.setPreferredSize(new Dimension(300,24));
        
        //Checkboxes for header information.
        boreholeIDCheck = new JCheckBox("Borehole ID", log.getHeader().isIdVisibleInHeader());
        bgsRefCheck = new JCheckBox("BGS Ref", log.getHeader().isBGSRefVisibleInHeader());
        // Disabled outside the full version, but still initialised from the header and still
        // written back in setPropertiesInLog, so its stored value is kept unchanged.
        bgsRefCheck.setEnabled(PorcupineSession.isFullVersion());        
        boreholeNameCheck = new JCheckBox("Borehole name", log.getHeader().isNameVisibleInHeader());
        boreholeEastingNorthingCheck = new JCheckBox("Easting/northing", log.getHeader().isEastingNorthingVisibleInHeader());
        boreholeElevationCheck = new JCheckBox("Start height", log.getHeader().isElevationVisibleInHeader());
        boreholeDrillDepthCheck = new JCheckBox("Drilled depth", log.getHeader().isDrillDepthVisibleInHeader());
        logoCheck = new JCheckBox("Logo", log.getHeader().isLogoVisibleInHeader());
        notesCheck = new JCheckBox("Notes", log.getHeader().areNotesVisibleInHeader());
        drilledDateCheck = new JCheckBox("Drilled date", log.getHeader().isDrilledDateVisibleInHeader());
        interpreterCheck = new JCheckBox("Interpreter", log.getHeader().isInterpreterVisibleInHeader());
        
        Insets insets = new Insets(5,5,5,5);
        
        //Add title to header panel panel.
        headerPanel.add(new JLabel("Title:"), createGBC(0,0,1,insets));    
        // Spans columns 1 to 3 so the title lines up with the three checkbox columns to its right.
        headerPanel.add(titleField, createGBC(1,0,3,insets));    
        
        headerPanel.add(boreholeIDCheck, createGBC(0,1,1,insets));    
        headerPanel.add(bgsRefCheck, createGBC(1,1,1,insets));    
        headerPanel.add(boreholeNameCheck, createGBC(2,1,1,insets));    
        headerPanel.add(boreholeEastingNorthingCheck, createGBC(3,1,1,new Insets(5,5,5,5)));
        
        headerPanel.add(boreholeElevationCheck, createGBC(0,2,1,insets));    
        headerPanel.add(boreholeDrillDepthCheck, createGBC(1,2,1,insets));    
        headerPanel.add(logoCheck, createGBC(2,2,1,insets));    
        headerPanel.add(notesCheck, createGBC(3,2,1,insets));
        
        headerPanel.add(drilledDateCheck, createGBC(0,3,1,insets));    
        headerPanel.add(interpreterCheck, createGBC(1,3,1,insets));    
        
        return headerPanel;
    }


    /**
     * Method to build the panel containing log information.
     *
     * @return JPanel for log panel.
     */ 
    private JPanel buildLogPanel()
    {
        //Panel for log fields.
        JPanel logPanel = new JPanel(new GridBagLayout ());
        logPanel.setBorder(new TitledBorder("Log"));
        
        //Checkboxes for log.
        lithCodeCheck = new JCheckBox("Show lithology codes", log.getHeader().isLithCodeVisibleInLog());
        stratCodeCheck = new JCheckBox("Show stratigraphic codes", log.getHeader().isStratCodeVisibleInLog());
        lithDescriptCheck = new JCheckBox("Show full lithology descriptions", log.getHeader().isFullLithVisibleInLog());
        stratDescriptCheck = new JCheckBox("Show full stratigraphic descriptions", log.getHeader().isFullStratVisibleInLog());
        descriptionCheck = new JCheckBox("Show comments field", log.getHeader().isDescriptionVisibleInLog());
        
        // The 55-pixel right inset on column 0 sets the gap before column 2; column 1 holds
        // nothing in this panel.
        Insets insets1 = new Insets(5,5,5,55);
        Insets insets2 = new Insets(5,5,5,5);
        logPanel.add(lithCodeCheck, createGBC(0,0,1,insets1));    
        logPanel.add(lithDescriptCheck, createGBC(2,0,1,insets2));    
        
        logPanel.add(stratCodeCheck, createGBC(0,1,1,insets1));    
        logPanel.add(stratDescriptCheck, createGBC(2,1,1,insets2));    
        
        logPanel.add(descriptionCheck, createGBC(0,2,1,insets2));    
      
        return logPanel;
    }    


    /**
     * Method to build the panel containing the notes text area.
     *
     * @return JPanel for notes panel.
     */ 
    private JPanel buildNotesPanel()
    {
        JPanel notesPanel = new JPanel(new BorderLayout());
        notesPanel.setBorder(new TitledBorder("Notes"));

        notes = new JTextArea();
        
        //Check if notes already exist, if so, add existing notes.
        String existingNotes = log.getHeader().getNotes();
        // A null or whitespace-only note leaves the text area empty.
        if (existingNotes != null && existingNotes.trim().length() > 0)
        {
            notes.setText(existingNotes);
        }

        //Define styling for notes text area.
        notes.setFont(new java.awt.Font("Verdana",java.awt.Font.PLAIN,11));
        notes.setBackground(Color.white);
        notes.setForeground(Color.blue);
        notes.setLineWrap(true);
        notes.setWrapStyleWord(true);
        notes.setEditable(true);
        notes.setToolTipText("Document notes");
       
        notesPanel.add(new JScrollPane(notes),BorderLayout.CENTER);    
        return notesPanel;
    }

    
    /**
     * Method to allow ENTER to submit form.
     */
    private void enableEnterToSubmit()
    {
        // Fires on key press. The root pane binding applies wherever focus is in the dialog, but a
        // focused component's own Enter binding runs first, so in the notes area Enter inserts a
        // line break instead of submitting.
        final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
        Action escapeAction = new AbstractAction() 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                //Set properties in curent PorcupineLog document.
                setPropertiesInLog();
                
                //Close dialog.
                setVisible(false);                
            }
        };
        // "ESCAPE" is only the key linking this input-map entry to the action-map entry below;
        // both lines must use the same string.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape,"ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE",escapeAction);           
    }
    
    
    /**
     * Method to set header values in current log dependent on user selection.
     */ 
    private void setPropertiesInLog()
    {        
        //Title.
        if (titleField.getText().trim().length() > 0)
        {
            // Only the emptiness test trims; the stored title keeps any surrounding spaces. A
            // blank or whitespace-only field clears the title to null.
            log.getHeader().setTitleInHeader(titleField.getText());
        }
        else
        {
            log.getHeader().setTitleInHeader(null);
        }
        
        //Header information fields.
        log.getHeader().setIdVisibleInHeader(boreholeIDCheck.isSelected());
        // Written even when the checkbox is disabled, which stores back the value it was loaded
        // with.
        log.getHeader().setBGSRefVisibleInHeader(bgsRefCheck.isSelected());
        log.getHeader().setNameVisibleInHeader(boreholeNameCheck.isSelected());        
        log.getHeader().setElevationVisibleInHeader(boreholeElevationCheck.isSelected());   
        log.getHeader().setDrillDepthVisibleInHeader(boreholeDrillDepthCheck.isSelected());
        log.getHeader().setLogoVisibleInHeader(logoCheck.isSelected()); 
        log.getHeader().setNotesVisibleInHeader(notesCheck.isSelected()); 
        log.getHeader().setDrilledDateVisibleInHeader(drilledDateCheck.isSelected()); 
        log.getHeader().setInterpreterVisibleInHeader(interpreterCheck.isSelected()); 
        log.getHeader().setEastingNorthingVisibleInHeader(boreholeEastingNorthingCheck.isSelected()); 

        //Log information fields.
        log.getHeader().setLithCodeVisibleInHeader(lithCodeCheck.isSelected()); 
        log.getHeader().setStratCodeVisibleInHeader(stratCodeCheck.isSelected()); 
        log.getHeader().setFullLithsVisibleInHeader(lithDescriptCheck.isSelected()); 
        log.getHeader().setFullStratsVisibleInHeader(stratDescriptCheck.isSelected()); 
        log.getHeader().setDescriptionVisibleInHeader(descriptionCheck.isSelected()); 
  
        //Notes.
        if (notes.getText().trim().length() > 0)
            log.getHeader().setNotes(notes.getText());
        else
            log.getHeader().setNotes(null);

        //Refresh log document.
        parent.refreshGraphics();
    }
 
    
    /**
     * GridBagConstraints convenience method to handle repetitive set up.
     * 
     *  @param x
     *      Grid x coordinate.
     *
     *  @param y
     *      Grid y coordinate.
     *
     *  @param gridwidth
     *      Grid cell width.
     *
     *  @param insets
     *      Cell insets.
     *
     *  @return GridBagConstraints object.
     */ 
    private GridBagConstraints createGBC(int x, int y, int gridwidth, Insets insets)
    {
        // Column 0 anchors west and fills both ways; other columns anchor east and fill
        // horizontally only. With weightx left at 0, fill only stretches within the width the grid
        // already gives the cell.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = insets;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = gridwidth;
        c.gridheight = 1;
        c.anchor = (x==0) ? GridBagConstraints.WEST : GridBagConstraints.EAST ;
        c.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        return c;
    }   
}
