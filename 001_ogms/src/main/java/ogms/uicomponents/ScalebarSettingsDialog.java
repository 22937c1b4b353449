package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;

/**
 * This class provides a configuration dialog for the profile window scale bar.
 */

public class ScalebarSettingsDialog extends GenericDialog {

	/** Parent window for this graphics item. */
	private MapWindow parent = null;
	/** Field for editing label. */
	private JTextField labelField = null;
	/** Checkbox for the left axis */
	private JCheckBox leftAxis;
	/** Checkbox for the right axis */
	private JCheckBox rightAxis;
	/** Checkbox for the top axis */
	private JCheckBox topAxis;
	/** Checkbox for the bottom axis */
	private JCheckBox bottomAxis;
	/** Checkbox for the horizontal grid lines */
	private JCheckBox horizontalGridLines;
	/** Checkbox for the vertical grid lines */
	private JCheckBox verticalGridLines;
	/** Value for the axis padding */
	private JTextField axisPadding;
	/**
	 * The layer whose auxiliary attributes are modified by this dialog.
	 */
	private ProfileWindowLayer layer;



	/**
	 * Constructor.
	 * 
	 * @param pwl the profile window layer whose auxiliary attributes are to be modified.
	 */
	public ScalebarSettingsDialog(ProfileWindowLayer pwl) 
	{
		// The dialog edits the axis and grid attributes of a cross-section layer. Changes are
		// written back only when OK is pressed.
		super(SessionWorkspace.getMainWindow(), "Cross-Section Scalebar Settings");

		layer =pwl;

		buildUI();
		setSize(300,400);
		// pack() resizes the dialog to its preferred size, which replaces the 300x400 set just
		// above.
		pack();
		// Modality only affects the dialog when it is next shown. This constructor never makes the
		// dialog visible.
		setModal(true);
	}



	private void buildUI()
	{
		// Build the UI		
		JPanel p1 = (JPanel)getContentPane();
		p1.setLayout(new BorderLayout());
		p1.setBackground(Color.white);
		JPanel p2 = new JPanel();
		p2.setBackground(Color.white);
		p1.add(p2, BorderLayout.CENTER);

		//left axis toggle
		leftAxis = new JCheckBox("Left Axis", layer.getAuxiliaryAttributes().getAttributeValue("LEFT_AXIS_VISIBLE").equalsIgnoreCase("TRUE"));
		leftAxis.setBackground(Color.white);
		
		//right axis toggle
		rightAxis = new JCheckBox("Right Axis", layer.getAuxiliaryAttributes().getAttributeValue("RIGHT_AXIS_VISIBLE").equalsIgnoreCase("TRUE"));
		rightAxis.setBackground(Color.white);
		
		//top axis toggle
		topAxis = new JCheckBox("Top Axis", layer.getAuxiliaryAttributes().getAttributeValue("TOP_AXIS_VISIBLE").equalsIgnoreCase("TRUE"));
		topAxis.setBackground(Color.white);
		
		//bottom axis toggle
		bottomAxis = new JCheckBox("Bottom Axis", layer.getAuxiliaryAttributes().getAttributeValue("BOTTOM_AXIS_VISIBLE").equalsIgnoreCase("TRUE"));
		bottomAxis.setBackground(Color.white);
		
		//horizontal grid lines toggle
		horizontalGridLines = new JCheckBox("Horizontal Grid", layer.getAuxiliaryAttributes().getAttributeValue("HORIZONTAL_GRID_VISIBLE").equalsIgnoreCase("TRUE"));
		horizontalGridLines.setBackground(Color.white);
		
		//vertical grid lines toggle
		verticalGridLines = new JCheckBox("Vertical Grid", layer.getAuxiliaryAttributes().getAttributeValue("VERTICAL_GRID_VISIBLE").equalsIgnoreCase("TRUE"));
		verticalGridLines.setBackground(Color.white);
		
		p2.add(leftAxis);
		p2.add(rightAxis);
		p2.add(topAxis);
		p2.add(bottomAxis);
		p2.add(horizontalGridLines);
		p2.add(verticalGridLines);
		
		double padding;
		// A missing or empty padding value shows as 0.0. A stored value such as "2" is displayed
		// as "2.0".
		if(layer.getAuxiliaryAttributes().getAttributeValue("AXIS_PADDING")== null || layer.getAuxiliaryAttributes().getAttributeValue("AXIS_PADDING").equals("")){
			padding = 0.0;
		}else{
			// Double.valueOf throws NumberFormatException if the stored text is not a number.
			padding = Double.valueOf(layer.getAuxiliaryAttributes().getAttributeValue("AXIS_PADDING"));
		}
		axisPadding = new JTextField(padding + "");	
		
		JPanel paddingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		paddingPanel.setBackground(Color.WHITE);
	
		paddingPanel.add(new JLabel("Padding"));
		paddingPanel.add(axisPadding);
		
		
		
		p2.add(paddingPanel);


		// Add the buttons
		JPanel panel = new JPanel();
		panel.setBackground(Color.white);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { ok(); }
		});
		panel.add(ok);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { cancel(); }
		});
		panel.add(cancel);
		p1.add(panel, BorderLayout.SOUTH);

	}


	/**
	 * Cancel
	 */
	protected void cancel() 
	{
		// Closes without writing anything, so edits made in the widgets are lost.
		setVisible(false);
	}

	/**
	 * OK
	 */
	protected void ok() {
		layer.getAuxiliaryAttributes().setAuxiliaryAttribute("LEFT_AXIS_VISIBLE",Boolean.toString(leftAxis.isSelected()));
		layer.getAuxiliaryAttributes().setAuxiliaryAttribute("RIGHT_AXIS_VISIBLE",Boolean.toString(rightAxis.isSelected()));
		layer.getAuxiliaryAttributes().setAuxiliaryAttribute("TOP_AXIS_VISIBLE",Boolean.toString(topAxis.isSelected()));
		layer.getAuxiliaryAttributes().setAuxiliaryAttribute("BOTTOM_AXIS_VISIBLE",Boolean.toString(bottomAxis.isSelected()));
		layer.getAuxiliaryAttributes().setAuxiliaryAttribute("HORIZONTAL_GRID_VISIBLE",Boolean.toString(horizontalGridLines.isSelected()));
		layer.getAuxiliaryAttributes().setAuxiliaryAttribute("VERTICAL_GRID_VISIBLE",Boolean.toString(verticalGridLines.isSelected()));
		
		try{
			// The padding text is trimmed before parsing, and the value is stored back in its
			// parsed form, so "3" is saved as "3.0".
			double d = Double.parseDouble(axisPadding.getText().trim());
			layer.getAuxiliaryAttributes().setAuxiliaryAttribute("AXIS_PADDING",String.valueOf(d));
		}catch(NumberFormatException e){
			System.err.println("Value could not be converted to a number");
			JOptionPane.showMessageDialog(this, "Padding value could not be converted to a number", "Invalid Padding", JOptionPane.ERROR_MESSAGE);
			return;
		}
		setVisible(false);
			
	}

}
