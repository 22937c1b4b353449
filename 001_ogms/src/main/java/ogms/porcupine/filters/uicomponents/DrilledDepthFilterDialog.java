/*
 * A modal dialog that asks for a drilled depth in metres and whether to keep values above or below
 * it. The constructor builds and shows the dialog, blocking until Apply or Cancel hides it. Apply
 * reads the spinner into depthValue and sets the applied flag. Cancel clears the flag and leaves
 * depthValue untouched. Callers then read isApplied, isMoreThanFilter and getDepthValue.
 */
package ogms.porcupine.filters.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import ogms.context.SessionWorkspace;
import ogms.uicomponents.GenericDialog;

public class DrilledDepthFilterDialog extends GenericDialog {

	private boolean changes = false;
	/**
	 * 20000 lies outside the spinner's 0 to 10000 range, so this value is replaced by a spinner
	 * value only when Apply is pressed.
	 */
	private double depthValue = 20000;
	private JSpinner depthSpinner;
	private JRadioButton lessRadio;
	private JRadioButton moreRadio;

	// Constructor definition
	public DrilledDepthFilterDialog() {

		super();
		setModal(true);
		toFront();

		setTitle("Drilled depth filter");

		JPanel mainPanel = buildMainPanel();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(SessionWorkspace.getMainWindow());
		setVisible(true);

	}

	private JPanel buildMainPanel() {
		// Construct panel to return
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		// Construct options panel
		JPanel centrePanel = new JPanel();
		centrePanel.setLayout(new GridLayout(2, 2));
		centrePanel.add(new JLabel("Filter type:"));
		lessRadio = new JRadioButton("keep if less than");
		lessRadio.setOpaque(false);
		moreRadio = new JRadioButton("keep if more than");
		moreRadio.setOpaque(false);
		ButtonGroup unitTypeGroup = new ButtonGroup();
		unitTypeGroup.add(lessRadio);
		unitTypeGroup.add(moreRadio);
		// "keep if more than" is the default choice.
		moreRadio.setSelected(true);

		JPanel radioPanel = new JPanel();
		radioPanel.add(lessRadio);
		radioPanel.add(moreRadio);

		centrePanel.add(radioPanel);
		centrePanel.add(new JLabel("Drilled depth (m):"));
		// Starts at 0.0, bounded to 0 to 10000 m in steps of 0.1, and the editor shows one decimal
		// place.
		SpinnerModel sm = new SpinnerNumberModel(0.0, 0.0, 10000.0, 0.1);
		depthSpinner = new JSpinner(sm);
		depthSpinner.setEditor(new JSpinner.NumberEditor(depthSpinner, "0.0"));
		depthSpinner.setPreferredSize(new Dimension(80, 20));

		centrePanel.add(depthSpinner);

		// Construct button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A SpinnerNumberModel built from double arguments yields Double values, so the
				// value's text parses back to a double.
				depthValue = Double.parseDouble(depthSpinner.getValue().toString());
				changes = true;
				setVisible(false);
			}
		});

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changes = false;
				setVisible(false);
			}
		});

		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);

		mainPanel.add(centrePanel, BorderLayout.CENTER); 
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		return mainPanel;

	}

	/**
	 * Reads the radio button directly rather than a value captured on Apply, so after Cancel it
	 * still reports the user's last choice.
	 */
	public boolean isMoreThanFilter() {
		return moreRadio.isSelected();
	}

	public double getDepthValue() {
		return depthValue;
	}

	public boolean isApplied() {
		return changes;
	}



}
