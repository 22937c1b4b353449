/*
 * A modal dialog that edits three auxiliary attributes of a grid profile layer: MAX_PROFILE_NODES,
 * PREFERRED_COLOUR stored as "r,g,b", and LINE_WEIGHT. `buildUI` seeds each control from the
 * stored attribute values, and the constructor then shows the dialog, blocking until Apply or
 * Cancel hides it. Nothing is written to the layer until `apply` runs, so Cancel leaves the
 * attributes unchanged.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

public class ProfileSettingsDialog extends GenericDialog {
	
	/**
	 * Stays null until the user picks a colour; `JColorChooser.showDialog` also returns null when
	 * the chooser is cancelled. While it is null, `apply` leaves PREFERRED_COLOUR as it was.
	 */
	private Color tmpColour;
	private JComboBox<Integer> lineWeightCombo;
	/**
	 * This combo box is editable, so the user can type any node count as well as choosing one of
	 * the listed values.
	 */
	private JComboBox profileDensityCombo;
	private ProfileWindowLayer layer;

	/**
	 * `layer` must be set before `buildUI`, which reads its attributes. Because the dialog is
	 * modal, `setVisible` blocks until the dialog is hidden.
	 */
	public ProfileSettingsDialog (ProfileWindowLayer layer) {
		this.layer = layer;
		setModal(true);
		buildUI();
		setVisible(true);
	}
	
	private void buildUI() {
		setTitle("Grid Profile Settings");
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		setIconImage(ResourceLoader.getInstance().getImage("settings.gif"));
		setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		add(mainPanel, BorderLayout.CENTER);
		JPanel resPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		resPanel.setBackground(Color.WHITE);
		resPanel.add(new JLabel("Profile Node Count: "));
		Object[] profileDensityDefaults = new Object[]{"10","20","30","40","50","75","100","150","200","300","400","500","FULL"};
		profileDensityCombo = new JComboBox(profileDensityDefaults);
		Object initialValue = "100";
		String nodeSettingStr = layer.getAuxiliaryAttributes().getAttributeValue("MAX_PROFILE_NODES");
		// A blank stored value keeps the default of "100"; any other stored text is shown as it
		// is.
		if (nodeSettingStr.trim().length()>0){
			initialValue = layer.getAuxiliaryAttributes().getAttributeValue("MAX_PROFILE_NODES");
		}
		final Object initialValueFinal  = initialValue;
		profileDensityCombo.setEditable(true);
		// On an editable combo box, a value that is not in the list, such as "250", is still shown
		// as the selection.
		profileDensityCombo.setSelectedItem(initialValueFinal);
		profileDensityCombo.setToolTipText("Change node count setting");
		resPanel.add(profileDensityCombo);
		
		mainPanel.add(resPanel);
		
		
		JPanel colourPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		colourPanel.setBackground(Color.WHITE);
		JLabel colourLabel = new JLabel("Default Colour");
		colourLabel.setBackground(Color.WHITE);
		Color existingColourTMP = null;
		String currentColourSetting = layer.getAuxiliaryAttributes().getAttributeValue("PREFERRED_COLOUR");
		// The stored text is split on commas into red, green and blue; for example, "255,0,0"
		// becomes red. An empty value leaves the colour null, so the button shows a light grey
		// square.
		if (currentColourSetting.length() > 0) {
			String[] rgbVals = currentColourSetting.split(",");
			int r = Integer.valueOf(rgbVals[0]);
			int g = Integer.valueOf(rgbVals[1]);
			int b = Integer.valueOf(rgbVals[2]);
			existingColourTMP = new Color(r, g, b);			
		}
		
		final Color existingColour = existingColourTMP;
		final JButton colourChooser = new JButton();
		colourChooser.setIcon(getColourSquareAsIcon(existingColour));
		colourChooser.setToolTipText("Change default colour");
		colourChooser.setBackground(Color.WHITE);
		colourChooser.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The chooser always opens on the stored colour, not on any colour picked earlier
				// in this dialog. If the chooser is cancelled, `tmpColour` becomes null and the
				// icon goes back to light grey.
				tmpColour = JColorChooser.showDialog(SessionWorkspace.getMainWindow(), "Select Colour", existingColour);
				colourChooser.setIcon(getColourSquareAsIcon(tmpColour));
				colourChooser.validate();
				colourChooser.repaint();
			}
		});
		colourPanel.add(colourLabel);
		colourPanel.add(colourChooser);
		mainPanel.add(colourPanel);
		
		
		// Offers weights from 1 to 10 and starts at 1, which is the value used when no LINE_WEIGHT
		// is stored.
		lineWeightCombo = new JComboBox<Integer>();
		lineWeightCombo.setToolTipText("Choose the line weight");
		for (int i=1;i<=10;i++) {
			lineWeightCombo.addItem(i);
		}
		lineWeightCombo.setSelectedItem(1);
		String currentLineWeight = layer.getAuxiliaryAttributes().getAttributeValue("LINE_WEIGHT");
		final String currentLineWeightFinal = currentLineWeight;
		// A stored weight that is not an integer prints an error and keeps 1. An integer outside 1
		// to 10 is not in this non-editable list, so the selection also stays at 1.
		if (!currentLineWeightFinal.equals("")) {
			try {
				Integer lw = Integer.valueOf(currentLineWeightFinal);
				lineWeightCombo.setSelectedItem(lw);
			} catch (Exception e) {
				System.err.println("Line weight must be an integer");
			}
		} 
			
		JPanel lwPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		lwPanel.setBackground(Color.WHITE);		
		lwPanel.add(new JLabel("Line Weight"));
		lwPanel.add(lineWeightCombo);
		mainPanel.add(lwPanel);
		
		
		JPanel buttons = new JPanel();
		buttons.setBackground(Color.WHITE);
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				apply();
			}
		});
		buttons.add(apply);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttons.add(cancel);
		add (buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * The node count is always written back as the text of the selected or typed item, for example
	 * "FULL" or "250".
	 */
	public void apply(){
		layer.getAuxiliaryAttributes().setAttributeValue("MAX_PROFILE_NODES", String.valueOf(profileDensityCombo.getSelectedItem()));
		if (tmpColour!=null) {
			layer.getAuxiliaryAttributes().setAttributeValue("PREFERRED_COLOUR", String.valueOf(tmpColour.getRed())+","+String.valueOf(tmpColour.getGreen())+","+String.valueOf(tmpColour.getBlue()));
		}
		Integer lw = (Integer)lineWeightCombo.getSelectedItem();
		// A weight of 1 removes the attribute instead of storing "1", which matches how `buildUI`
		// treats a missing value as 1. Any other weight, such as 3, is stored as "3".
		if (lw==1) {
			layer.getAuxiliaryAttributes().removeAuxiliaryAttribute("LINE_WEIGHT");
		} else {
			layer.getAuxiliaryAttributes().setAttributeValue("LINE_WEIGHT", String.valueOf(lw) );			
		}
		setVisible(false);
	}
	
	/**
	 * Draws a 24×16 filled swatch with a black outline at the top of a 24×24 transparent image, so
	 * the bottom rows stay clear. A null colour is drawn as light grey.
	 */
	private ImageIcon getColourSquareAsIcon(Color c) {
		ImageIcon icon = null;
		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();		
		if (c==null){
			c=Color.LIGHT_GRAY;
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
