/*
 * Modal dialog that reads a length in feet and inches and converts it to metres. OK runs apply,
 * which reads both fields through getValue, combines them and hides the dialog; Cancel stores the
 * sentinel and hides it. Callers show the dialog and, once setVisible returns, read
 * getMetricValue, where Double.MIN_VALUE (the smallest positive double, not a negative number)
 * means no length was given.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImperialInputDialog extends JDialog  {
	/**
	 * Sentinel for "no value", kept until OK is pressed with a non-zero input.
	 */
	private double metricValue = Double.MIN_VALUE;
	
	private JTextField feetInput;
	private JTextField inchesInput;
	
	
	/**
	 * @return the metricValue
	 */
	public double getMetricValue() {
		return metricValue;
	}
	
	public ImperialInputDialog() {
		setTitle("Input feet and inches");
		buildUI();
	}
	
	/**
	 * Build the user interface
	 */
	private void buildUI() {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog.
		setModal(true);
		toFront();

		JPanel contentPanel = (JPanel)getContentPane();
		contentPanel.setLayout(new BorderLayout());

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		inputPanel.add(new JLabel("Feet:"));
		feetInput = new JTextField("");
		feetInput.setPreferredSize(new Dimension(100, 24));
		inputPanel.add(feetInput);
		inputPanel.add(new JLabel("Inches:"));
		inchesInput = new JTextField("");
		inchesInput.setPreferredSize(new Dimension(100, 24));
		inputPanel.add(inchesInput);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
		buttonPanel.add(okButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				metricValue = Double.MIN_VALUE;
				setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);
		
		contentPanel.add(inputPanel, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
	}

	/**
	 * Get the value from the input field and range check
	 * @param inputField the field to read
	 * @return the value, never less than zero; zero if the text is not a number
	 */
	private double getValue(JTextField inputField) {
		try {
			double num = Double.parseDouble(inputField.getText());
			// Negative entries are clamped to zero. An empty field fails to parse and is read as
			// zero.
			num = Math.max(0, num);
			return num;
		} catch (NumberFormatException e){
			return 0.0;
		}
	}

	/**
	 * Apply the information and close the dialog
	 */
	private void apply() {
		double numFeet, numInches;
		numFeet = getValue(feetInput);
		numInches = getValue(inchesInput);
		// Both values at zero counts as no input, which yields the sentinel rather than 0 metres.
		if(numFeet > 0.0 || numInches > 0.0) {
			// Converts to total inches, then to metres at 0.0254 m per inch. For example, 5 ft 6
			// in becomes 66 in, and 66 × 0.0254 gives 1.6764 m.
			numInches += 12*numFeet;
			double numMetres = numInches*0.0254;
			metricValue = numMetres;
		} else {
			metricValue = Double.MIN_VALUE;
		}
		setVisible(false);
	}
	
}
