/*
 * A floating dialog that edits the X, Y, Z, dip and azimuth values of an AuxiliaryAttributes
 * record, with each spinner prefilled from the stored attribute string when it parses. While the
 * dialog is shown, it is registered with SessionWorkspace as the map point picker, so map picks
 * can write coordinates into the X and Y spinners through the PointPicker setters; hiding it
 * through setVisible(false) unregisters it. Apply writes every spinner back as a string, appends
 * the record to the given list if there is one, hides the dialog and refreshes the given
 * component. Cancel only hides it, and isApplied reports which of the two happened last.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

public class DipAzimuthFixedInputDialog extends GenericDialog implements PointPicker {

	private AuxiliaryAttributes existingAttrs;
	private boolean applied = false;
	private JSpinner xSpinner;
	private JSpinner ySpinner;
	private JSpinner zSpinner;
	private JSpinner dipSpinner;
	private JSpinner aziSpinner;
	/**
	 * List that Apply appends the edited attributes to; if null, nothing is appended.
	 */
	List<AuxiliaryAttributes> masterInputs = null;
        /**
         * Validated and repainted after Apply so it can show the new values.
         */
        private Component refreshable;

	/**
	 * The UI is built before pick mode is turned on, so the spinners exist before any map pick can
	 * be written into them.
	 */
	private DipAzimuthFixedInputDialog(AuxiliaryAttributes attrs, List<AuxiliaryAttributes> inputs, Component refreshable) {
            this.refreshable = refreshable;
		existingAttrs = attrs;
		masterInputs = inputs;

		buildUI();

		setMapPointPickMode(true);
	}

	/**
	 * Registers this dialog as the workspace's point picker, or clears the picker with null.
	 */
	private void setMapPointPickMode(boolean b) {
		SessionWorkspace.setMapPointPickMode(b ? this : null);
	}

	public static DipAzimuthFixedInputDialog newInstance(AuxiliaryAttributes attrs, List<AuxiliaryAttributes> inputs, Component refreshable) {
		return new DipAzimuthFixedInputDialog(attrs, inputs, refreshable);
	}

	private void buildUI() {

		setAlwaysOnTop(true);
		setTitle("Dip/Azimuth Control");
		setIconImage(ResourceLoader.getInstance().getImage("settings.gif"));

		setLayout(new BorderLayout());

		add(buildInputsPanel(), BorderLayout.CENTER);
		add(buildButtonPanel(), BorderLayout.SOUTH);

		pack();
	}


	private Component buildInputsPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JPanel xPanel = quickPanel();
		xPanel.add(new JLabel("X"));
		panel.add(xPanel);

		double xInit = checkForExistingValue(0.0, "X");
		// SpinnerNumberModel rejects an initial value outside its bounds, so a stored value
		// outside any range here, such as a DIP of 95, makes construction fail.
		xSpinner = new JSpinner(new SpinnerNumberModel(xInit, -10000000.0, 10000000.0, 100.0));
		xSpinner.setToolTipText("Set the X (Easting) position of the dip/azimuth value");
		xPanel.add(xSpinner);

		JPanel yPanel = quickPanel();
		yPanel.add(new JLabel("Y"));
		panel.add(yPanel);

		double yInit = checkForExistingValue(0.0, "Y");
		ySpinner = new JSpinner(new SpinnerNumberModel(yInit, -10000000.0, 10000000.0, 100.0));
		ySpinner.setToolTipText("Set the Y (Northing) position of the dip/azimuth value");
		yPanel.add(ySpinner);

		JPanel zPanel = quickPanel();
		zPanel.add(new JLabel("Z"));
		panel.add(zPanel);

		// When no value is stored, Z defaults to -9999, which is also its minimum.
		double zInit = checkForExistingValue(-9999.0, "Z");
		zSpinner = new JSpinner(new SpinnerNumberModel(zInit, -9999.0, 9999.0, 1.0));
		zSpinner.setToolTipText("OPTIONAL - Set the Z value of the dip/azimuth value");
		zPanel.add(zSpinner);


		JPanel dipPanel = quickPanel();
		dipPanel.add(new JLabel("DIP"));
		panel.add(dipPanel);

		double dipInit = checkForExistingValue(0.0, "DIP");
		dipSpinner = new JSpinner(new SpinnerNumberModel(dipInit, 0.0, 90.0, 1.0));
		dipSpinner.setToolTipText("Set the dip angle (degrees)");
		dipPanel.add(dipSpinner);


		JPanel aziPanel = quickPanel();
		aziPanel.add(new JLabel("AZIMUTH"));
		panel.add(aziPanel);

		double aziInit = checkForExistingValue(0.0, "AZIMUTH");
		aziSpinner = new JSpinner(new SpinnerNumberModel(aziInit, 0.0, 360.0, 1.0));
		aziSpinner.setToolTipText("Set the azimuth value");
		aziPanel.add(aziSpinner);



		return panel;
	}

	/**
	 * Returns the stored attribute parsed as a double, or the default when it is blank or cannot
	 * be parsed. For example, " 45.5 " gives 45.5, while "abc" logs a message to stderr and gives
	 * the default.
	 */
	private double checkForExistingValue(double defaultValue, String field) {
		double value = defaultValue;
		String valueStr = existingAttrs.getAttributeValue(field).trim();
		if (!valueStr.equalsIgnoreCase("")) {
			try {
				value = Double.valueOf(valueStr);
			} catch (Exception e) {
				System.err.println("Existing " + field + " value cannot be converted to usable value");
			}
		}

		return value;
	}

	private JPanel quickPanel() {
		return new JPanel(new FlowLayout(FlowLayout.CENTER));
	}

	private Component buildButtonPanel() {
		JPanel buttonsPanel = new JPanel();

		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (existingAttrs == null)
					existingAttrs = new AuxiliaryAttributes();

				// The models were built from doubles, so the casts hold; values are stored as
				// Double strings, so 45 becomes "45.0".
				existingAttrs.setAttributeValue("X", (Double)xSpinner.getValue() + "");
				existingAttrs.setAttributeValue("Y", (Double)ySpinner.getValue() + "");
				existingAttrs.setAttributeValue("Z", (Double)zSpinner.getValue() + "");
				existingAttrs.setAttributeValue("DIP", (Double)dipSpinner.getValue() + "");
				existingAttrs.setAttributeValue("AZIMUTH", (Double)aziSpinner.getValue() + "");

				applied = true;

				// Each Apply appends the record to the list when one was given.
				if (masterInputs != null)
					masterInputs.add(existingAttrs);

				// Hiding through the overridden setVisible also clears pick mode before the
				// refresh.
				DipAzimuthFixedInputDialog.this.setVisible(false);

        refreshable.validate();
        refreshable.repaint();

			}});
		buttonsPanel.add(applyButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel leaves the attributes as they were.
				applied = false;
				DipAzimuthFixedInputDialog.this.setVisible(false);
			}});
		buttonsPanel.add(cancelButton);

		return buttonsPanel;
	}

	public boolean isApplied() {
		return applied;
	}

	/**
	 * Every hide through setVisible(false) unregisters the picker, so the map stops feeding
	 * coordinates to a hidden dialog.
	 */
	@Override
	public void setVisible(boolean b) {
		if (!b)
			setMapPointPickMode(false);
		super.setVisible(b);
	}

	//-------------------------------------
	//implemented interface
	
	public double getXPickPoint() {
		return (Double) xSpinner.getValue();
	}

	public double getYPickPoint() {
		return (Double) ySpinner.getValue();
	}

	/**
	 * Receives a picked map coordinate; the spinner is then revalidated and repainted to show it.
	 */
	public void setXPickPoint(double x) {
		xSpinner.setValue(x);
		xSpinner.validate();
		xSpinner.repaint();
	}

	public void setYPickPoint(double y) {
		ySpinner.setValue(y);
		ySpinner.validate();
		ySpinner.repaint();
	}
}
