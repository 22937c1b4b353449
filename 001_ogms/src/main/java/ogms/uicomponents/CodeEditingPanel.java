/*
 * Provides a modal dialog for editing a layer entry's code and its RGB colour. The static factory
 * builds the controls, packs the dialog and shows it. Because the dialog is modal, the call
 * returns only after Save or Cancel hides it, and the caller then reads changesApplied and
 * getEntry. Save writes the typed code and the spinner colour into the entry, or creates a new
 * entry when none was given, while Cancel leaves the entry untouched.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import ogms.api.stratigraphy.LayerEntry;

public class CodeEditingPanel extends GenericDialog {

	private LayerEntry entry;
	private JTextField codeField;
	/**
	 * Stays false unless save runs, so hiding the dialog through Cancel or any other way reports
	 * no change.
	 */
	private boolean saved=false;
	
	/**
	 * The constructor does not return until the dialog is hidden, because setVisible(true) on a
	 * modal dialog blocks; entry may be null, in which case save creates a new one.
	 */
	private CodeEditingPanel(LayerEntry entry){
		this.entry = entry;
		setModal(true);
		buildUI();
		pack();
		setVisible(true);
	}
	
	public static CodeEditingPanel newInstance(LayerEntry entry){
		return new CodeEditingPanel(entry);
	}
	
	private void buildUI(){	
		
		JPanel contentPanel = (JPanel) this.getContentPane();
		contentPanel.setLayout(new BorderLayout());
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		JPanel p1 = new JPanel(new FlowLayout());
		JPanel p2 = new JPanel(new FlowLayout());
		JPanel p3 = new JPanel(new FlowLayout());
		
		JPanel p4 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		mainPanel.add(p1);
		mainPanel.add(p2);
		mainPanel.add(p3);
		
		contentPanel.add(mainPanel,BorderLayout.CENTER);
		contentPanel.add(p4,BorderLayout.SOUTH);
		
		//Code box
		codeField = new JTextField();
		codeField.setPreferredSize(new Dimension(200,24));
		// A null entry leaves the field empty, and save then builds a new entry from whatever is
		// typed.
		if (entry != null)
			codeField.setText(entry.getCode());
		p1.add(new JLabel("Code:"));
		p1.add(codeField);
		
		//Colour box
		p2.add(new JLabel("Colour:"));
		// Without a stored colour each channel gets a random start value; the floor of
		// Math.random()*255 gives 0 to 254, so 255 is never picked.
		int redVal = (int) Math.floor(Math.random()*255);
		int greenVal = (int) Math.floor(Math.random()*255);
		int blueVal = (int) Math.floor(Math.random()*255);
		if (entry != null && entry.hasColour()){
			Color currentColour = entry.getColour();
			redVal = currentColour.getRed();
			greenVal = currentColour.getGreen();
			blueVal = currentColour.getBlue();
		}
		
		Dimension rgbInputDim = new Dimension(80,24);
		
		// The start value of 100 is replaced right after by setValue, and the model bounds keep
		// stepping within 0 to 255, the range Color accepts.
		SpinnerModel redModel = new SpinnerNumberModel(100, 0, 255, 1);
		SpinnerModel greenModel = new SpinnerNumberModel(100, 0, 255, 1);
		SpinnerModel blueModel = new SpinnerNumberModel(100, 0, 255, 1);
		
		redInput = new JSpinner(redModel);
		redInput.setValue(redVal);
		redInput.setToolTipText("Red value");
		redInput.setPreferredSize(rgbInputDim);
		greenInput = new JSpinner(greenModel);
		greenInput.setValue(greenVal);
		greenInput.setToolTipText("Green value");
		greenInput.setPreferredSize(rgbInputDim);
		blueInput = new JSpinner(blueModel);
		blueInput.setValue(blueVal);
		blueInput.setToolTipText("Blue value");
		blueInput.setPreferredSize(rgbInputDim);
		
		p2.add(new JLabel("R"));
		p2.add(redInput);
		p2.add(new JLabel("G"));
		p2.add(greenInput);
		p2.add(new JLabel("B"));
		p2.add(blueInput);
			
		final JButton chooseColourButton = new JButton("Choose Colour");
		chooseColourButton.setToolTipText("Pick a colour using a selection dialog");
		chooseColourButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The chooser starts from the entry's saved colour, not from the current spinner
				// values.
				Color existingColour = null;
				if (entry != null && entry.hasColour())
					existingColour = entry.getColour();
				Color selectedColour = JColorChooser.showDialog(chooseColourButton, "Choose a Colour", existingColour);
				// showDialog returns null when the user cancels, which leaves the spinners as they
				// were.
				if (selectedColour != null){
					redInput.setValue(selectedColour.getRed());
					greenInput.setValue(selectedColour.getGreen());
					blueInput.setValue(selectedColour.getBlue());
				}
			}
		});
		p2.add(chooseColourButton);
		
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				save();
			}
		});
		p4.add(saveButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		});
		p4.add(cancelButton);
		
	}
	
	private void cancel(){
		saved = false;
		setVisible(false);
	}
	
	private JSpinner redInput;
	private JSpinner greenInput;
	private JSpinner blueInput;
	private void save(){
		String code = codeField.getText();
		if (entry == null)
			entry = LayerEntry.newInstance(code);
		else
			entry.setCode(code);
		// The casts rely on the spinners' number models holding Integer values; for example, 12,
		// 200 and 40 become that opaque colour.
		Color c = new Color((Integer) redInput.getValue(),(Integer) greenInput.getValue(),(Integer) blueInput.getValue());
		entry.setColour(c);
		System.out.println("Set colour of entry to " + c.getRed() + "," + c.getGreen() + "," + c.getBlue());
		saved = true;
		setVisible(false);
	}
	
	public boolean changesApplied(){
		return saved;
	}
	
	public LayerEntry getEntry(){
		return entry;
	}
	
	
}
