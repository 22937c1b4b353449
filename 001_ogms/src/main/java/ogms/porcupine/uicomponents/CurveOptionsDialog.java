/*
 * A modal dialog that edits how one graphics log is displayed, using that log's header as both the
 * source and the target of every setting. The constructor builds the header, LAS, log and notes
 * panels, seeding each widget from the header. It then shows itself, and because the dialog is
 * modal that call blocks. OK or the Enter key runs setPropertiesInLog, which copies the widget
 * state back into the header and asks the renderer to redraw. Cancel only hides the dialog. A
 * colour picked with the colour button is written to the header as soon as the chooser returns.
 */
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
import javax.swing.JColorChooser;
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

public class CurveOptionsDialog extends GenericDialog{
	/** the current graphics display of the log data */
	private PorcupineGraphicsLog log = null;	
	
	/**
	 * When the dialog is applied, blank or whitespace-only text clears the header title; any other
	 * text is stored as typed, without trimming.
	 */
	private JTextField titleField;
	
	/**
	 * Each header visibility box is seeded from the matching header getter and written back
	 * through the matching setter in setPropertiesInLog.
	 */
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
	
	/**
	 * Only buildLogPanel creates these, so they stay null for logs that are not interval-based.
	 * Every read of them must sit behind the same instanceof check the constructor uses.
	 */
	private JCheckBox lithCodeCheck;
	private JCheckBox stratCodeCheck;
	private JCheckBox lithDescriptCheck;
	private JCheckBox stratDescriptCheck;
	private JCheckBox descriptionCheck;
	
	private JTextArea notes;
	
	/**
	 * After each apply this renderer gets refreshGraphics, so the display picks up the changed
	 * header.
	 */
	private PorcupineDocumentRenderer parent = null;
	
	/**
	 * These boxes are built for every log, but setPropertiesInLog writes them to the header only
	 * for logs that are not interval-based.
	 */
	private JCheckBox logarithmicScaleCheck;
	private JCheckBox flippedCheck;
	private JCheckBox gridLinesOnCheck;
	
	/** Last colour chosen with the colour button */
	private Color newColour;
	/**
	 * buildColourPanel reassigns this field when it is called, and setColour reads and repaints
	 * whichever button the field holds at that moment.
	 */
	private JButton colourButton;
	
	/**
	 * Construct a modal dialog and define required listeners.
	 * @param parent the dialog parent
	 * @param log the graphics log that the options will be applied to
	 */
	public CurveOptionsDialog(PorcupineDocumentRenderer parent, PorcupineGraphicsLog log){
		// Because the dialog is modal, the setVisible(true) at the end of the constructor blocks
		// until OK, Enter or Cancel hides the dialog, so the constructor returns only after the
		// user is done.
		this.setModal(true);
		this.toFront();
		// The Enter binding is made before any widget exists. That is fine because its action
		// reads the widgets only when the key is pressed, and by then the constructor has built
		// them all.
		enableEnterToSubmit();
		this.parent = parent;
		this.setIconImage(ResourceLoader.getInstance().getImage("properties16.gif"));
		this.log = log;
		// Where the dialog finally sits is decided by the setLocationRelativeTo call after pack,
		// which overrides this one.
		this.setLocationRelativeTo(parent);
		this.setTitle("Log properties: "+log.getName());
		
		
		JPanel mainPanel = new JPanel();
		// Equal-height rows holding the header, LAS options, log (interval-based logs only) and
		// notes panels, in the order they are added below.
		mainPanel.setLayout(new GridLayout(0, 1));
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		JPanel headerPanel = buildHeaderPanel();
		JPanel lasPanel = buildLasOptionsPanel();
		JPanel notesPanel = buildNotesPanel();
		
		mainPanel.add(headerPanel);
		mainPanel.add(lasPanel);
		// This check must stay the same as the one in setPropertiesInLog; otherwise apply would
		// read log checkboxes that were never created.
		if (log instanceof PorcupineGraphicsLogIntervalBased)
			mainPanel.add(buildLogPanel());
		mainPanel.add(notesPanel);
		
		//button panel
		JPanel buttonPanel = new JPanel();
	
		//ok button
		JButton okButton = new JButton("OK");	
		okButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				System.out.println("Apply log properties");
			}
		});
		// The header is written and the graphics are refreshed before the dialog is hidden. Hiding
		// it is what lets the blocked constructor call return.
		okButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setPropertiesInLog();  //calls the set properties during current session
				setVisible(false);
			}
		});
		buttonPanel.add(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setToolTipText("Close dialog");
		// Cancel writes nothing back. A colour picked earlier is still kept, because setColour has
		// already stored it in the header.
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
		// Positioning after pack means the dialog is placed using its real packed size.
		this.setLocationRelativeTo(SessionWorkspace.getMainWindow());
		this.setVisible(true);
	}
	
	/**
	 * 
	 * @return A JPanel with the components to edit the header
	 */
	private JPanel buildHeaderPanel(){
		JPanel headerPanel = new JPanel( new GridBagLayout() );
		headerPanel.setBorder(new TitledBorder("Header"));
		//title field
		titleField = new JTextField();
		// A null or blank title leaves the field empty, so applying the dialog unchanged stores
		// null again.
		String existingTitle = log.getHeader().getTitleInHeader();
		if (existingTitle != null && existingTitle.trim().length() > 0)
			titleField.setText(existingTitle);
		titleField.setPreferredSize(new Dimension(300, 24));
		//checkbox
		boreholeIDCheck = new JCheckBox("Borehole ID", log.getHeader().isIdVisibleInHeader());
		bgsRefCheck = new JCheckBox("BGS Ref", log.getHeader().isBGSRefVisibleInHeader());
		// When the box is disabled it keeps the value seeded from the header, and
		// setPropertiesInLog still writes that value back.
		bgsRefCheck.setEnabled(PorcupineSession.isFullVersion());
		boreholeNameCheck = new JCheckBox("Borehole name", log.getHeader().isNameVisibleInHeader());
		boreholeEastingNorthingCheck = new JCheckBox("Easting/northing", log.getHeader().isEastingNorthingVisibleInHeader());
		boreholeElevationCheck = new JCheckBox("Start height",  log.getHeader().isElevationVisibleInHeader());
		boreholeDrillDepthCheck = new JCheckBox("Drilled depth",  log.getHeader().isDrillDepthVisibleInHeader());
		logoCheck = new JCheckBox("Logo",  log.getHeader().isLogoVisibleInHeader());
		notesCheck = new JCheckBox("Notes",  log.getHeader().areNotesVisibleInHeader());
		drilledDateCheck = new JCheckBox("Drilled date",  log.getHeader().isDrilledDateVisibleInHeader());
		interpreterCheck = new JCheckBox("Interpreter", log.getHeader().isInterpreterVisibleInHeader());
		
		//set layout
		Insets insets = new Insets(5, 5, 5, 5);
		headerPanel.add(new JLabel("Title:"), createGBC(0, 0, 1, insets));
		// The title field starts at column 1 with a gridwidth of 3, so it spans the same three
		// columns as the checkboxes to the right of column 0.
		headerPanel.add(titleField, createGBC(1, 0, 3, insets));
		headerPanel.add(boreholeIDCheck, createGBC(0, 1, 1, insets));
		headerPanel.add(bgsRefCheck, createGBC(1, 1, 1, insets));
		headerPanel.add(boreholeNameCheck, createGBC(2, 1, 1, insets));
		headerPanel.add(boreholeEastingNorthingCheck, createGBC(3, 1, 1, new Insets(5, 5, 5, 5)));
		headerPanel.add(boreholeElevationCheck, createGBC(0, 2, 1, insets));
		headerPanel.add(boreholeDrillDepthCheck, createGBC(1, 2, 1, insets));
		headerPanel.add(logoCheck, createGBC(2, 2, 1, insets));
		headerPanel.add(notesCheck, createGBC(3, 2, 1, insets));
		headerPanel.add(drilledDateCheck, createGBC(0, 3, 1, insets));
		headerPanel.add(interpreterCheck, createGBC(1, 3, 1, insets));

		return headerPanel;
	}
	
	/**
	 * 
	 * @return A JPanel with the components to edit the log display
	 */
	private JPanel buildLogPanel(){
		JPanel logPanel = new JPanel( new GridBagLayout() );
		logPanel.setBorder(new TitledBorder("Log"));
		
		lithCodeCheck = new JCheckBox("Show lithology codes", log.getHeader().isLithCodeVisibleInLog());
		stratCodeCheck = new JCheckBox("Show stratigraphic codes", log.getHeader().isStratCodeVisibleInLog());
		lithDescriptCheck = new JCheckBox("Show full lithology descriptions", log.getHeader().isFullLithVisibleInLog());
		stratDescriptCheck = new JCheckBox("Show full stratigraphic descriptions", log.getHeader().isFullStratVisibleInLog());		
		descriptionCheck = new JCheckBox("Show comments field", log.getHeader().isDescriptionVisibleInLog());		
		
		// The 55-pixel right inset widens the gap after column 0. Column 1 is left empty, so the
		// boxes sit in two columns, 0 and 2.
		Insets insets1 = new Insets(5, 5, 5, 55);
		Insets insets2 = new Insets(5, 5, 5, 5);
		
		logPanel.add(lithCodeCheck, createGBC(0, 0, 1, insets1));
		logPanel.add(lithDescriptCheck, createGBC(2, 0, 1, insets2));
		logPanel.add(stratCodeCheck, createGBC(0, 1, 1, insets1));
		logPanel.add(stratDescriptCheck, createGBC(2, 1, 1, insets2));
		logPanel.add(descriptionCheck, createGBC(0, 2, 1, insets2));
		
		return logPanel; 
	}
	
	/*
	 * Builds and returns an las options panel
	 */
	private JPanel buildLasOptionsPanel(){
		JPanel panel = new JPanel( new GridBagLayout() );
		panel.setBorder(new TitledBorder("Las Display Options"));
		
		flippedCheck = new JCheckBox("Flipped", log.getHeader().isFlipped());
		logarithmicScaleCheck = new JCheckBox("Logarithmic Scale", log.getHeader().isLogScale());
		gridLinesOnCheck = new JCheckBox("Grid Lines On", log.getHeader().areGridLinesOn());
		
		colourButton = new JButton();
		// The button's background shows the current curve colour. The content area is not filled
		// but the button is opaque, so the plain background colour is painted instead of the usual
		// button face.
		colourButton.setBackground(log.getHeader().getColour());
		colourButton.setContentAreaFilled(false);
		colourButton.setOpaque(true);
		Dimension d = new Dimension(70, 20);
		colourButton.setPreferredSize(d);
		colourButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// setColour has already stored any choice in the header. newColour records the
				// button background afterwards, which after a cancelled chooser is the header's
				// existing colour.
				setColour();//calls up the colour dialog and sets the tmp new colour
				newColour = colourButton.getBackground();//sets the new colour
			}
		});
		
		Insets insets1 = new Insets(5, 5, 5, 55);
		Insets insets2 = new Insets(5, 5, 5, 5);
		
		panel.add(flippedCheck, createGBC(0, 0, 1, insets1));
		panel.add(logarithmicScaleCheck, createGBC(2, 0, 1, insets2));
		panel.add(gridLinesOnCheck, createGBC(0, 1, 1, insets1));
		panel.add(colourButton, createGBC(2, 1, 1, insets1));
		return panel;
	}
	
	/**
	 * 
	 * @return A JPanel with the components to edit the notes
	 */
	private JPanel buildNotesPanel(){
		JPanel notesPanel = new JPanel( new BorderLayout() );
		notesPanel.setBorder(new TitledBorder("Notes"));
		
		notes = new JTextArea();
		String existingNotes = log.getHeader().getNotes();
		if (existingNotes != null && existingNotes.trim().length() > 0)
			notes.setText(existingNotes);
		notes.setFont(new Font("Verdana", Font.PLAIN, 11));
		notes.setBackground(java.awt.Color.white);
		notes.setForeground(java.awt.Color.blue);
		notes.setLineWrap(true);
		notes.setWrapStyleWord(true);
		notes.setEditable(true);
		notes.setToolTipText("Document notes");
		
		notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
		
		return notesPanel; 
	}
	
	/**
	 * Allows submission of the dialog using the Enter key
	 */
	private void enableEnterToSubmit(){
		// Enter is bound under the action key "ESCAPE". That key only links the input map entry to
		// the action map entry, so the two strings must match.
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
		Action escapeAction = new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
		    	setPropertiesInLog();  //calls the set properties during current session
				setVisible(false);
		    }
		};
		// WHEN_IN_FOCUSED_WINDOW fires from any component in the dialog. A focused component's own
		// bindings are checked first, though, so Enter inside the notes text area inserts a line
		// break rather than submitting.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", escapeAction);
	}

	/*
	 *sets the selected properties in the log
	 */
	private void setPropertiesInLog(){
		// Example: "   " trims to length 0, so the title becomes null, while " Top " is stored as
		// " Top ", spaces included.
		if (titleField.getText().trim().length() > 0)
			log.getHeader().setTitleInHeader(titleField.getText());
		else
			log.getHeader().setTitleInHeader(null);
		
		log.getHeader().setIdVisibleInHeader(boreholeIDCheck.isSelected());
		log.getHeader().setBGSRefVisibleInHeader(bgsRefCheck.isSelected());
		log.getHeader().setNameVisibleInHeader(boreholeNameCheck.isSelected());
		log.getHeader().setElevationVisibleInHeader(boreholeElevationCheck.isSelected());
		log.getHeader().setDrillDepthVisibleInHeader(boreholeDrillDepthCheck.isSelected());
		log.getHeader().setLogoVisibleInHeader(logoCheck.isSelected());
		log.getHeader().setNotesVisibleInHeader(notesCheck.isSelected());
		log.getHeader().setDrilledDateVisibleInHeader(drilledDateCheck.isSelected());
		log.getHeader().setInterpreterVisibleInHeader(interpreterCheck.isSelected());
		log.getHeader().setEastingNorthingVisibleInHeader(boreholeEastingNorthingCheck.isSelected());
		
		// Interval-based logs get only their log-panel flags applied, and other logs get only the
		// LAS flags. This matches the panel choice made in the constructor.
		if (log instanceof PorcupineGraphicsLogIntervalBased)
		{
			log.getHeader().setLithCodeVisibleInHeader(lithCodeCheck.isSelected());
			log.getHeader().setStratCodeVisibleInHeader(stratCodeCheck.isSelected());
			log.getHeader().setFullLithsVisibleInHeader(lithDescriptCheck.isSelected());
			log.getHeader().setFullStratsVisibleInHeader(stratDescriptCheck.isSelected());
			log.getHeader().setDescriptionVisibleInHeader(descriptionCheck.isSelected());
		}else{
			log.getHeader().setFlipped(flippedCheck.isSelected());
			log.getHeader().setLogScale(logarithmicScaleCheck.isSelected());
			log.getHeader().setGridLinesOn(gridLinesOnCheck.isSelected());
		}
		
		// Blank notes are stored as null rather than as an empty string, the same rule used for
		// the title.
		if (notes.getText().trim().length() > 0)
			log.getHeader().setNotes(notes.getText());
		else
			log.getHeader().setNotes(null);
		
		// The redraw runs last, so it sees every header change made above in a single pass.
		parent.refreshGraphics(); //refreshes the graphics
	}
		
	/**
	 * Convenient creation method for GridBagConstraints.
	 * 
	 * @param x	    GridX value.
	 * @param y         GridY value.
	 * @param gridwidth GridWidth value.
	 * @param insets    Alignment within a cell.
	 */
	private GridBagConstraints createGBC(int x, int y, int gridwidth, Insets insets){
		GridBagConstraints c = new GridBagConstraints();
		c.insets = insets;
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = gridwidth;
		c.gridheight = 1;
		// Column 0 is anchored west and fills both ways, while every other column is anchored east
		// and fills horizontally. For example, createGBC(2, 0, 1, insets2) puts a box at column 2,
		// pushed to the east edge of its cell.
		c.anchor = (x == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;  //needed because automatically centres otherwise
		c.fill = (x == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		return c;
	}
	
	/**
	 * Builds a panel with the components to set the log colour which is the colour of the curve.
	 */
	private JPanel buildColourPanel( ){
		JPanel panel = new JPanel();//create new panel
		// A GridLayout with zero rows and one column grows one row per component, so the single
		// button fills the whole panel.
		GridLayout gridLayout = new GridLayout(0, 1);
		panel.setLayout(gridLayout);
		
		Dimension d = new Dimension(70,20);
		colourButton = new JButton();
		colourButton.setPreferredSize(d);
		colourButton.setBackground(log.getHeader().getColour());
		colourButton.setContentAreaFilled(false);
		colourButton.setOpaque(true);
		colourButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setColour();//calls up the colour dialog and sets the tmp new colour
				newColour = colourButton.getBackground();//sets the new colour
			}
		});		
		panel.add(colourButton);//put button on panel
		return panel;
	}
	
	/*
	 * sets the colour button colour using a standard colour dialog
	 */
	private void setColour(){
		// showDialog returns null when the chooser is closed or cancelled. It opens on the
		// button's current background colour.
		Color tmpColour =  JColorChooser.showDialog(colourButton, "Select colour", colourButton.getBackground());
		if(tmpColour!=null){
			colourButton.setBackground(tmpColour);
			// The colour goes into the header at once instead of waiting for OK, so it stays in
			// effect even if the dialog is then cancelled.
			log.getHeader().setColour(tmpColour);
		}else{
			// On cancel the button is reset from the header, keeping the button and the stored
			// colour in step.
			colourButton.setBackground(log.getHeader().getColour());//dialog cancelled set back to previous colour
		}
	}
	
	
}
