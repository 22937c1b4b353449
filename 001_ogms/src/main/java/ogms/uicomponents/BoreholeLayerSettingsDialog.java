/*
 * Shows a settings window for one borehole map layer, with a label-field choice stored for the
 * session and two marker colours stored on the layer itself. The constructor builds and shows the
 * window at once, reading the current label field from SessionWorkspace and the colours from the
 * layer's auxiliary attributes NOLOGCOLOUR and WITHLOGCOLOUR. Each colour button holds the working
 * choice in its background colour, which setColour changes and ok reads back. Nothing is written
 * until OK; Cancel only hides the window.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.session.WindowLayer;

public class BoreholeLayerSettingsDialog extends GenericDialog {
    
    /**
     * The layer whose auxiliary attributes supply and receive the colours; buildUI casts its layer
     * to BoreholeDataset to list the borehole attributes.
     */
    private WindowLayer wl = null;
    /**
     * Each button's background is the current colour choice for its group of markers.
     */
    private JButton colourNoLogButton;
    private JButton colourWithLogButton;
    
    private JComboBox<String> labelField = null;
    
    public BoreholeLayerSettingsDialog(WindowLayer wl) {
	this.wl = wl;
	setIconImage(ResourceLoader.getInstance().getImage("settings.gif"));
	setTitle(new StringBuilder("Settings - ").append(wl.getLabel()).toString());
	// The bounds are set before pack, which then resizes the window to the components' preferred
	// sizes.
	setBounds(0, 0, 800, 700);
	setLocationRelativeTo(SessionWorkspace.getActiveMapWindow());
	buildUI();
	pack();
	setVisible(true);
    }
     
    private void buildUI() {
	this.setLayout(new BorderLayout());
	Border greyBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
	
	JPanel contentPanel = (JPanel)getContentPane();
	contentPanel.setBackground(Color.WHITE);
	contentPanel.setLayout(new BorderLayout());
	
	JPanel settingsPanel = new JPanel();
	contentPanel.add(settingsPanel, BorderLayout.NORTH);
	settingsPanel.setBackground(Color.WHITE);
	settingsPanel.setBorder(new TitledBorder("Settings"));
	JLabel label = new JLabel("Label Field");
	settingsPanel.add(label);
	// The options are the attributes found on the layer's boreholes, plus the current setting and
	// the fixed entries NAME and NO LABEL when they are missing.
	ArrayList<String> attrs = new ArrayList<String>();
	
	attrs.addAll(BoreholeUtilities.getAvailableBoreholeAttributes(((BoreholeDataset)wl.getLayer()).getBoreholes()));
	
	// With no stored setting, the first listed attribute is preselected; a stored setting absent
	// from the list is appended so it can still be shown as selected.
	String currentSetting = SessionWorkspace.getBoreholeLabelField();
	if (currentSetting == null) {
	    currentSetting = attrs.get(0);
	} else if (!attrs.contains(currentSetting)) {
	    // Not in the list of available attributes. Weird as. Add it...
	    attrs.add(currentSetting);
	}
	
	// NAME and NO LABEL are added only when they are absent, so they never appear twice.
	if (!attrs.contains("NAME")) attrs.add("NAME");
	if (!attrs.contains("NO LABEL")) attrs.add("NO LABEL");
	
	String[] items = new String[attrs.size()];
	for (int i = 0; i < items.length; i++) {
	    items[i] = attrs.get(i);
	}
	labelField = new JComboBox<String>(items);
	labelField.setBackground(Color.WHITE);
	labelField.setPreferredSize(new Dimension(250, 24));
	labelField.setToolTipText("Enter name of the field to use, or leave blank if no label required");
	labelField.setSelectedItem(currentSetting);
	settingsPanel.add(labelField);
	
	JPanel cPanel = new JPanel();
	cPanel.setBackground(Color.WHITE);
	cPanel.setLayout(new BorderLayout());
	
	JPanel cPanelN = new JPanel();
	cPanelN.setBackground(Color.WHITE);
	cPanelN.setLayout(new BorderLayout());
	
	//retrieving colour from auxiliary attributes, making a copy of it and setting the colour button
	Color c = null;
	// Colours are stored as "r,g,b" decimal strings, so "255,128,0" parses to r=255, g=128, b=0; a
	// layer with no stored value falls back to black.
	if(wl.getAuxiliaryAttributes().getAuxiliaryAttribute("NOLOGCOLOUR")!=null)//there will be no colour stored if a new layer is being edited
	{ 
	    String colourAsString=wl.getAuxiliaryAttributes().getAuxiliaryAttribute("NOLOGCOLOUR").getValueAsString();
	    String[] rgbStr=new String[3];
	    rgbStr=colourAsString.split(",");
	    int r = Integer.parseInt(rgbStr[0]);
	    int g = Integer.parseInt(rgbStr[1]);
	    int b = Integer.parseInt(rgbStr[2]);
	    // use colour indexes of b=0,g=0, r=0 for black
	    c = new Color(r,g,b);
	    System.out.println("no log colour"+rgbStr);
	}
	else
	{
	    c = Color.black;
	}
	
	/*
	 * Button to change marker colour for boreholes that don't have a geology log attached
	 */
	JLabel colourNoLogLabel = new JLabel("Colour (boreholes without logs)");
	
	colourNoLogLabel.setBackground(Color.WHITE);
	colourNoLogLabel.setToolTipText("Click on colour button to change colour");
	cPanelN.add(colourNoLogLabel, BorderLayout.WEST);

	colourNoLogButton = new JButton();
	colourNoLogButton.setPreferredSize(new Dimension(50,50));
	colourNoLogButton.setToolTipText("Click to change colour");
	colourNoLogButton.setBackground(c);
	// With the content area unfilled and the button opaque, the background colour shows as a solid
	// swatch.
	colourNoLogButton.setContentAreaFilled(false);
	colourNoLogButton.setOpaque(true);
	colourNoLogButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			BoreholeLayerSettingsDialog.this.setColour(colourNoLogButton);
		}

	});
	cPanelN.add(colourNoLogButton,BorderLayout.EAST);
	cPanelN.setBorder(greyBorder);

	cPanel.add(cPanelN,BorderLayout.NORTH);
	JPanel cPanelS = new JPanel();
	cPanelS.setLayout(new BorderLayout());
	cPanelS.setBackground(Color.WHITE);

	// The same parsing is repeated for boreholes with logs, with blue as the default when no value
	// is stored.
	c = null;
	if(wl.getAuxiliaryAttributes().getAuxiliaryAttribute("WITHLOGCOLOUR")!=null)//there will be no colour stored if a new layer is being edited
	{
	    String colourAsString=wl.getAuxiliaryAttributes().getAuxiliaryAttribute("WITHLOGCOLOUR").getValueAsString();
	    System.out.println("Colour:"+colourAsString);
	    String[] rgbStr=new String[3];
	    rgbStr=colourAsString.split(",");
	    int r = Integer.parseInt(rgbStr[0]);
	    int g = Integer.parseInt(rgbStr[1]);
	    int b = Integer.parseInt(rgbStr[2]);
	    // use colour indexes of b=0,g=0, r=0 for black
	    c = new Color(r,g,b);
	}
	else
	{
	    c = Color.BLUE;
	}
	JLabel colourWithLogLabel = new JLabel("Colour (boreholes with logs)");
	colourWithLogLabel.setToolTipText("Click on colour button to change colour");
	cPanelS.add(colourWithLogLabel,BorderLayout.WEST);
	cPanelS.setBorder(greyBorder);
	/*
	 * Button to change marker colour for boreholes that have a geology log attached
	 */
	colourWithLogButton = new JButton();
	colourWithLogButton.setToolTipText("Click to change colour");
	colourWithLogButton.setPreferredSize(new Dimension(50,50));
	colourWithLogButton.setBackground(c);
	colourWithLogButton.setContentAreaFilled(false);
	colourWithLogButton.setOpaque(true);
	colourWithLogButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			BoreholeLayerSettingsDialog.this.setColour(colourWithLogButton);
		}

	});
	cPanelS.add(colourWithLogButton,BorderLayout.EAST);
	cPanel.add(cPanelS,BorderLayout.SOUTH);
	
	contentPanel.add(cPanel,BorderLayout.CENTER);

	JPanel buttonPanel = new JPanel();
	buttonPanel.setBackground(Color.WHITE);
	final JButton ok = new JButton("OK");
	ok.setFont(new Font("Calibri", Font.PLAIN, 14));
	ok.addActionListener(new ActionListener() {
	    public void actionPerformed(final ActionEvent e) {
		BoreholeLayerSettingsDialog.this.ok();
	    }
	});
	buttonPanel.add(ok);
	final JButton cancel = new JButton("Cancel");
	cancel.setFont(new Font("Calibri", Font.PLAIN, 14));
	cancel.addActionListener(new ActionListener() {
	    public void actionPerformed(final ActionEvent e) {
		BoreholeLayerSettingsDialog.this.cancel();
	    }
	});
	
	buttonPanel.add(cancel);
	
	contentPanel.add(buttonPanel, BorderLayout.SOUTH);
	
    }
    
    /**
     * Pops up a color chooser dialog. When a colour is chosen
     * it sets the background colour of the JButton passed as a parameter
     */
    private void setColour(JButton cButton) {
	// The chooser starts at the button's current colour and returns null on cancel, which leaves
	// the button unchanged.
	Color tmpColour = JColorChooser.showDialog(
		cButton,
		"Select colour",
		cButton.getBackground());
	if (tmpColour != null) {
	    cButton.setBackground(tmpColour);
	}
    }
    
    protected void cancel() {
	setVisible(false);
    }

    /**
     * Writes the selected label field to the session and both colours to the layer, then hides the
     * window; a null selection stores null as the label field.
     */
    protected void ok() {
	
	// apply!
	Object newLabel = labelField.getSelectedItem();
	String newLabelAsString = null;
	if (newLabel != null) newLabelAsString = (String)newLabel;
	
	// Store label field
	SessionWorkspace.setBoreholeLabelField(newLabelAsString);
	

	// Each colour is written back in the same "r,g,b" form that buildUI parses, so blue becomes
	// "0,0,255" and reopening the dialog restores it.
	if (wl != null) {
	    
	    // copy new colour
	    //Converting the chosen colour to a string and storing it in an auxiliary attribute. Each number (red green blue)
	    //needs to be in the range 0 to 255.
	    String colourAsString=Integer.toString(colourNoLogButton.getBackground().getRed());
	    colourAsString+=","+Integer.toString(colourNoLogButton.getBackground().getGreen());
	    colourAsString+=","+Integer.toString(colourNoLogButton.getBackground().getBlue());
	    AuxiliaryAttribute aa = new AuxiliaryAttribute("NOLOGCOLOUR", colourAsString);//key,value
	    
	    // Both keys are written on every OK, even when a colour was not changed.
	    wl.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
	    
	    colourAsString=Integer.toString(colourWithLogButton.getBackground().getRed());
	    colourAsString+=","+Integer.toString(colourWithLogButton.getBackground().getGreen());
	    colourAsString+=","+Integer.toString(colourWithLogButton.getBackground().getBlue());
	    aa = new AuxiliaryAttribute("WITHLOGCOLOUR", colourAsString);
	    
	    wl.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
	}
	// ...and finally hide this window
	setVisible(false);
	
	}
}
