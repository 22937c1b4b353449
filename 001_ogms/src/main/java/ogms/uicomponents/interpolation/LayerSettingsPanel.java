/*
 * Builds a three-row settings form for one model layer (name, deposit type and default colour) and
 * pre-fills each row from the layer when one is given. Choosing a deposit type passes the selected
 * text straight to the algorithm panel, and the "?" button shows a short description of the
 * selected type in a dialog. The colour row keeps its working colour in tmpColour, which both the
 * chooser dialog and the automatic-colour button overwrite before redrawing the swatch icon.
 * Callers read the results through getNameField, getDepositTypeField and getDefaultColour; the
 * layer itself is only read here.
 */
package ogms.uicomponents.interpolation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.ModelLayer;

/**
 * UI component for the settings (name, deposit type and default colour)
 * of a single layer.
 *
 */
public class LayerSettingsPanel extends JPanel{
	
	private LayerModel model;
	private ModelLayer layer;
	
	private JTextField nameField;
	private JComboBox<String> typeCombo;
	private JComboBox<String> youngerCombo;
	
	private AlgorithmPanel algorithmPanel;
	
	/**
	 * Working default colour: null until a stored colour is parsed or the user picks one, so
	 * getDefaultColour returns null when neither has happened.
	 */
	private Color tmpColour = null;
	
	public LayerSettingsPanel(LayerModel model, ModelLayer layer, AlgorithmPanel algoPanel){
		this.model = model;
		this.layer = layer;
		this.algorithmPanel = algoPanel;
		buildUI();
	}
	
	private void buildUI(){
		
		setBorder(new TitledBorder("Settings"));
		setBackground(Color.WHITE);
		// Three rows, filled in order by the name, type and colour panels added at the end of this
		// method.
		setLayout(new GridLayout(3, 1));
		
		Dimension fieldDimension = new Dimension(250,24);
		
		//Layer Name
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.setBackground(Color.WHITE);
		
		JLabel nameLabel = new JLabel("Name"); 
		nameLabel.setBackground(Color.WHITE);
		p1.add(nameLabel);
		
		nameField = new JTextField();
		nameField.setToolTipText("Enter a name for the layer");
		nameField.setPreferredSize(fieldDimension);
		nameField.setBackground(Color.WHITE);
		// A null layer leaves every field at its empty or first-item default.
		if(layer != null){
			nameField.setText(layer.getName());
		}
		p1.add(nameField);
		
		//Layer Type
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.setBackground(Color.WHITE);
		JLabel typeLabel = new JLabel("Type");
		typeLabel.setBackground(Color.WHITE);
		p2.add(typeLabel);
		
		typeCombo = new JComboBox<String>();
		typeCombo.setToolTipText("Set the type of the deposit represented by this layer");
		typeCombo.setPreferredSize(fieldDimension);
		typeCombo.setBackground(Color.WHITE);
		typeCombo.addItem("Stratigraphic Conformable");
		typeCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Fires on every selection change, including the programmatic one below, so the
				// algorithm panel is told the layer's stored type while the form is built.
				algorithmPanel.setDepositType( typeCombo.getSelectedItem()+"" );
			}
		});
		if(layer != null){
		    String layerType = layer.getDepositType();
			if( layerType != null && layerType.trim().length() > 0){
				// On a non-editable combo box, a value that is not among the items leaves the
				// current selection unchanged.
				typeCombo.setSelectedItem(layerType);
			}
		}
		p2.add(typeCombo);
		
		JButton typeInfoButton = new JButton("?");
		typeInfoButton.setToolTipText("See more info on this deposit type");
		typeInfoButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String type = typeCombo.getSelectedItem()+"";
				String message = "NO INFO";
				// Any type not matched below keeps the "NO INFO" text.
				if(	 type.equalsIgnoreCase("Stratigraphic Conformable") || type.equalsIgnoreCase("Stratigraphic Erosional") ){
					message = "Sedimentary bedrock layer assumed to have been\n"
								+"laterally continuous at the time of deposition, but\n"
								+"which may have been eroded away since.";
				}else if(type.equalsIgnoreCase("Thickness Controlled")){
					message = "Unit calculation is based on fixed, average, or interpolated\n"
							+ "thickness of the deposit. For example, peat, head.";
				}else if(type.equalsIgnoreCase("Channels")){
					message = "Channelized or linear deposit such as river alluvium\n"
							+ "or esker deposit.";
				}else if(type.equalsIgnoreCase("Patches")){
					message = "Deposit which was deposited in patches and was not\n"
							+ "laterally continuous at the time of deposition, for\n"
							+ "example till or head.";
				}
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), 
						message, 
						type, JOptionPane.INFORMATION_MESSAGE);
			}
		});
		p2.add(typeInfoButton);
		
		//Layer default colour
		
		JPanel colourPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		colourPanel.setBackground(Color.WHITE);
		JLabel colourLabel = new JLabel("Default Colour"); 
		colourLabel.setBackground(Color.WHITE);
		
		Color existingColourTMP = null;
		if(layer != null){
			String currentColourSetting = layer.getAuxiliaryAttributes().getAttributeValue("PREFERRED_COLOUR");
			// An empty attribute value means no stored colour, and the swatch then draws light
			// grey. A non-empty value is read as "r,g,b", so "200,120,40" becomes new Color(200,
			// 120, 40).
			if(currentColourSetting.length() > 0){
				String[] rgbVals = currentColourSetting.split(",");
				int r = Integer.valueOf(rgbVals[0]);
				int g = Integer.valueOf(rgbVals[1]);
				int b = Integer.valueOf(rgbVals[2]);
				existingColourTMP = new Color(r, g, b);
				tmpColour = existingColourTMP;
			}
		}
		// Copied into a final local so the anonymous chooser listener can capture it, since
		// existingColourTMP is reassigned above.
		final Color existingColour = existingColourTMP;
		final JButton colourChooser = new JButton();
		
		colourChooser.setIcon(getColourSquareAsIcon(existingColour));
		colourChooser.setToolTipText("Change default colour");
		colourChooser.setBackground(Color.WHITE);
		colourChooser.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// JColorChooser returns null on cancel, and the current colour is then kept.
				Color chosen = JColorChooser.showDialog(SessionWorkspace.getMainWindow(),"Select Colour",existingColour);
				if(chosen != null){
					tmpColour = chosen;
				}
				colourChooser.setIcon(getColourSquareAsIcon(tmpColour));
				colourChooser.validate();
				colourChooser.repaint();
			}
		});
		
		JButton libraryColourButton = new JButton("<<< Automatic Colour");
		libraryColourButton.setToolTipText("Look for a colour in the library or default to a random colour if none is found");
		libraryColourButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Color c = RockCodeLibrary.getColourByName(nameField.getText().trim());
				// The library's default colour is taken to mean "no match", so a random colour is
				// used instead. Each channel is truncated from Math.random()*255, giving 0 to 254;
				// for example, 0.999 * 255 = 254.7 becomes 254.
				if(c.equals(RockCodeLibrary.getDefaultColour())){
					c = new Color((int) (Math.random()*255), (int) (Math.random()*255),
							 		(int) (Math.random()*255) );
				}
				tmpColour = c;
				colourChooser.setIcon(getColourSquareAsIcon(c));
				colourChooser.validate();
				colourChooser.repaint();
			}
		});
		
		colourPanel.add(colourLabel);
		colourPanel.add(colourChooser);
		colourPanel.add(libraryColourButton);
		
		add(p1);
		add(p2);
		add(colourPanel);
	}
	
	public static LayerSettingsPanel newInstance(LayerModel model, ModelLayer layer, AlgorithmPanel algoPanel){
		return new LayerSettingsPanel(model, layer, algoPanel);
	}
	
	public Color getDefaultColour(){
		return tmpColour;
	}
	
	public String getNameField(){
		// Trimmed, so a name of only spaces comes back empty.
		return nameField.getText().trim();
	}
	
	public String getDepositTypeField(){
		// The combo box always has at least one item, which becomes selected when it is added, so
		// the selection is non-null here.
		return typeCombo.getSelectedItem().toString();
	}
	
	/**
	 * Paints a 24x16 swatch at the top of a transparent 24x24 image, with a black outline. The
	 * bottom 8 rows stay transparent, and a null colour is drawn light grey.
	 */
	private ImageIcon getColourSquareAsIcon(Color c){
		ImageIcon icon = null;
		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)image.getGraphics();
		if(c == null){
			c = Color.LIGHT_GRAY;
		}
		Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 24, 16);
		g2d.setPaint(c);
		g2d.fill(r);
		g2d.setColor(Color.BLACK);
		g2d.draw(r);
		icon = new ImageIcon(image);
		return icon;
	}
}
