/*
 * A modal dialog that edits the session's borehole label field and two borehole colours kept on a
 * map window layer. The constructor builds the controls, then shows the dialog and blocks until
 * ok() or cancel() hides it. The colours are read from the layer's "NOLOGCOLOUR" and
 * "WITHLOGCOLOUR" auxiliary attributes as "r,g,b" text, falling back to black and blue. While the
 * dialog is open, each colour lives only as a button background. ok() writes the label text to
 * SessionWorkspace and turns both backgrounds back into "r,g,b" attributes, while cancel() writes
 * nothing.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

/**
 * Borehole settings: the label field and the borehole colours
 * 
 */
public class BoreholeSettingsDialog extends GenericDialog {

	/**
	 * Used for the title and as the guard in ok() that decides whether anything is stored.
	 */
	private MapWindow parent = null;
	private JTextField labelField = null;	
	/**
	 * Holds the colour attributes; buildUI dereferences it without a null check, so it must be set
	 * before buildUI runs.
	 */
	private WindowLayer windowLayer;
	/**
	 * The button backgrounds are the working copies of the two colours, and ok() reads them back
	 * from here.
	 */
	private JButton colourNoLogButton,colourWithLogButton;
	

	

	public BoreholeSettingsDialog(MapWindow parent, WindowLayer wl) {
		// parent must be non-null because its name is read for the title.
		super(SessionWorkspace.getMainWindow(),"Borehole Settings - Map Window "+parent.getName());
		this.parent  = parent;		
		windowLayer = wl;
		buildUI();		
		setSize(300, 100);
		// pack() replaces the size set just above with the preferred size of the content.
		pack();		
		// The dialog is made modal before it is shown, so setVisible(true) blocks and the
		// constructor returns only after ok() or cancel() hides it.
		setModal(true);
		setVisible(true);
	}
	

	/**
	 * Construct the gui
	 */
	private void buildUI() {
		// BorderLayout: Centre + Buttons
		JPanel p1 = (JPanel)getContentPane();
		p1.setBackground(Color.WHITE);
		p1.setLayout(new BorderLayout());
		
		
		// Label Field
		JPanel p2 = new JPanel();		
		p1.add(p2, BorderLayout.NORTH);
		p2.setBackground(Color.WHITE);
		p2.setBorder(new TitledBorder("Settings"));
		p2.add(new JLabel("Label Field"));
		
		String currentSetting = SessionWorkspace.getBoreholeLabelField();
		// No stored setting falls back to "ID"; an empty field saved by ok() is kept as empty,
		// which the tooltip treats as no label.
		if (currentSetting == null) {
			currentSetting = "ID";
		}
		labelField = new JTextField(currentSetting);
		labelField.setBackground(Color.WHITE);
		labelField.setPreferredSize(new Dimension(250,24));
		labelField.setToolTipText("Enter name of the field to use, or leave blank if no label required");
		p2.add(labelField);

		// Colour selection
		JPanel cPanel= new JPanel();
		cPanel.setBackground(Color.WHITE);
		cPanel.setLayout(new BorderLayout());
		
		//Get the colour for boreholes without a log
		JPanel cPanelN= new JPanel();
		cPanelN.setPreferredSize(new Dimension(250,50));
		cPanelN.setBackground(Color.WHITE);
		cPanelN.setLayout(new BorderLayout());
		
		Color c = null;
		// The value is parsed as comma-separated decimals, the form ok() writes, so "255,0,0"
		// gives Color(255,0,0); fewer than three parts or non-numeric parts throw here uncaught.
		if (windowLayer.getAuxiliaryAttributes().getAuxiliaryAttribute("NOLOGCOLOUR") != null) {
			String colourAsString = windowLayer.getAuxiliaryAttributes().getAuxiliaryAttribute("NOLOGCOLOUR").getValueAsString();
			String[] rgbStr = new String[3];
			rgbStr = colourAsString.split(",");
			int r = Integer.parseInt(rgbStr[0]);
			int g = Integer.parseInt(rgbStr[1]);
			int b = Integer.parseInt(rgbStr[2]);
			c = new Color(r, g, b);
			System.out.println("no log colour" + rgbStr);
		} else {
			// Default colour for boreholes without a log when the layer has no stored value.
			c = Color.black;
		}
		
		JLabel colourNoLogLabel = new JLabel("Colour (boreholes without logs)");		
		colourNoLogLabel.setBackground(Color.WHITE);
		colourNoLogLabel.setToolTipText("Click on colour button to change colour");
		cPanelN.add(colourNoLogLabel,BorderLayout.WEST);
		colourNoLogButton = new JButton();
		colourNoLogButton.setToolTipText("Click to change colour");
		colourNoLogButton.setBackground(c);
		colourNoLogButton.setContentAreaFilled(false); //required to 
		colourNoLogButton.setOpaque(true);			   //force background colour.
		// Picking a colour changes only the button; nothing reaches the layer until ok().
		colourNoLogButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColour(colourNoLogButton);
			}
		});
		cPanelN.add(colourNoLogButton,BorderLayout.EAST);		
		cPanel.add(cPanelN,BorderLayout.NORTH);
		
		//Get the colour for boreholes WITH a log
		JPanel cPanelS= new JPanel();
		cPanelS.setPreferredSize(new Dimension(250,50));
		
		cPanelS.setLayout(new BorderLayout());
		cPanelS.setBackground(Color.WHITE);
		
		c = null;
		if (windowLayer.getAuxiliaryAttributes().getAuxiliaryAttribute("WITHLOGCOLOUR") != null) {
			String colourAsString = windowLayer.getAuxiliaryAttributes().getAuxiliaryAttribute("WITHLOGCOLOUR").getValueAsString();
			System.out.println("Colour:" + colourAsString);
			String[] rgbStr = new String[3];
			rgbStr = colourAsString.split(",");
			int r = Integer.parseInt(rgbStr[0]);
			int g = Integer.parseInt(rgbStr[1]);
			int b = Integer.parseInt(rgbStr[2]);
			c = new Color(r, g, b);
		} else {
			// Default colour for boreholes with a log when the layer has no stored value.
			c = Color.BLUE;
		}
		
		
		
		JLabel colourWithLogLabel = new JLabel("Colour (boreholes with logs)");		
		colourWithLogLabel.setToolTipText("Click on colour button to change colour");
		cPanelS.add(colourWithLogLabel,BorderLayout.WEST);
		colourWithLogButton = new JButton();
		colourWithLogButton.setToolTipText("Click to change colour");
		colourWithLogButton.setBackground(c);
		colourWithLogButton.setContentAreaFilled(false); //required to 
		colourWithLogButton.setOpaque(true);		     //force background colour.
		colourWithLogButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setColour(colourWithLogButton);
			}
		});
		cPanelS.add(colourWithLogButton,BorderLayout.EAST);	
		cPanel.add(cPanelS,BorderLayout.SOUTH);
		
		
		// Final layout: label settings in the north, both colour rows in the centre, OK/Cancel in
		// the south.
		p1.add(cPanel,BorderLayout.CENTER); 		
		
		
		
		
		// Buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.WHITE);
		
		// Ok button
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e)
		    { 
		    	ok();
		    }
		});
		buttonPanel.add(ok);
		
		// Cancel button
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e)
		    { 
		    	cancel();
		    	}
		});
		buttonPanel.add(cancel);
		
		p1.add(buttonPanel, BorderLayout.SOUTH);
		
	}
	
	/**
	 * Change the colour of the specified button
	 * 
	 * @param cButton
	 */
	private void setColour(JButton cButton) {
		// showDialog returns null when the chooser is cancelled, so the button keeps its current
		// colour.
		Color tmpColour = JColorChooser.showDialog(cButton,"Select colour", cButton.getBackground());
		if (tmpColour != null) {
			cButton.setBackground(tmpColour);
		}
	}
	
	
	
	/**
	 * Close the dialog
	 */
	protected void cancel() {
		// Hides without storing, so colour changes made on the buttons are dropped.
		setVisible(false);		
	}


	/**
	 * Store the settings and close the dialog
	 */
	protected void ok() {
		// Store the settings and close dialog
		if (parent != null) {
			
			// Set the label setting
			SessionWorkspace.setBoreholeLabelField(labelField.getText());
			
			
			// The label is saved whenever parent is set, but the colours are saved only if a layer
			// is also present.
			if (parent != null && windowLayer != null) {
				
				// Writes the same "r,g,b" form that buildUI parses, e.g. Color(0,0,255) becomes
				// "0,0,255".
				String colourAsString =  Integer.toString(colourNoLogButton.getBackground().getRed()) + "," + Integer.toString(colourNoLogButton.getBackground().getGreen()) + "," + Integer.toString(colourNoLogButton.getBackground().getBlue());
				AuxiliaryAttribute aa = new AuxiliaryAttribute("NOLOGCOLOUR", colourAsString);
				windowLayer.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
				
				String colourAsString1 =  Integer.toString(colourWithLogButton.getBackground().getRed()) + "," + Integer.toString(colourWithLogButton.getBackground().getGreen()) + "," + Integer.toString(colourWithLogButton.getBackground().getBlue());
				AuxiliaryAttribute aa1 = new AuxiliaryAttribute("WITHLOGCOLOUR", colourAsString1);
				windowLayer.getAuxiliaryAttributes().setAuxiliaryAttribute(aa1);
			}
		}				
		// Hiding runs whether or not anything was stored and releases the blocked constructor.
		setVisible(false);		
	}
	
	

}
