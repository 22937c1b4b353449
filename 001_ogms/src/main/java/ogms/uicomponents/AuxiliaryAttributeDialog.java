/*
 * Shows a modal editor for one auxiliary attribute and writes the entry back into that same
 * attribute when OK is pressed. The constructor picks one of two layouts. Timestamp attributes get
 * separate date, time and label fields, which the default time keeper converts to and from
 * milliseconds. Every other attribute, including a null one, gets a single free-text value field.
 * Both layouts finish by packing and showing the dialog, so the constructor returns only once OK
 * or Cancel hides it, and the caller then sees any change on the attribute it passed in.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class AuxiliaryAttributeDialog extends GenericDialog
{
	/**
	 * The attribute being edited, changed in place. When it is null, OK returns without changing
	 * or hiding anything, so only Cancel closes the dialog.
	 */
	private AuxiliaryAttribute attr = null;

	public AuxiliaryAttributeDialog(final AuxiliaryAttribute attribute)
	{
		super(SessionWorkspace.getMainWindow(),"Set/Edit Attribute");
		// Modality must be set before the build methods call setVisible, because for a modal
		// dialog that call is what blocks until the dialog is hidden.
		this.setModal(true);
		this.toFront();
		attr = attribute;
		if (attr != null && attr.isTimestamp())
		{
			this.buildUIDateTime();
		}
		else
		{
			this.buildUI();
		}

	}

	/**
	 * Only reached with a non-null timestamp attribute. Date and time are edited as two strings
	 * that the time keeper produces from the stored millisecond value, and OK joins them again for
	 * parsing back.
	 */
	private void buildUIDateTime()
	{
		//current timestamp value of the attribute (if set)
		long dateTimeValue = attr.getValueAsLong();

		TimeKeeper tk = SessionWorkspace.getDefaultTimeKeeper();

		Dimension fieldDim = new Dimension(100,24);

		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		mainPanel.setBorder(new TitledBorder("Date/Time"));
		mainPanel.add(new JLabel("Date"));

		final JTextField dateField = new JTextField();
		dateField.setToolTipText("Date in format 25/03/1970");

		//if there's already a value set
		if(attr != null && attr.hasValue())
		{
			String currentValue = tk.getFormattedDate(dateTimeValue);
			dateField.setText(currentValue);
		}
		dateField.setPreferredSize(fieldDim);
		mainPanel.add(dateField);

		mainPanel.add(new JLabel("Time"));

		final JTextField timeField = new JTextField();
		timeField.setToolTipText("Time in format 09:35");

		//if there's already a value set
		if(attr != null && attr.hasValue())
		{
			String currentValue = tk.getFormattedTime(dateTimeValue);
			timeField.setText(currentValue);
		}
		timeField.setPreferredSize(fieldDim);
		mainPanel.add(timeField);

		// Prefills the label field from the attribute's time label; a null label leaves the field
		// blank.
		String currentLabel = attr.getTimeLabel();

		final JTextField labelField = new JTextField();
		labelField.setToolTipText("Optional extra label for this attribute");

		if(currentLabel != null)
		{
			labelField.setText(currentLabel);
		}
		labelField.setPreferredSize(fieldDim);
		mainPanel.add(new JLabel("Label"));
		mainPanel.add(labelField);

		JPanel buttonPanel = new JPanel();

		JButton okButton = new JButton("OK");
		okButton.setToolTipText("OK");
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				if(attr == null)
				{
					return;
				}

				String dts = dateField.getText() +" "+ timeField.getText();
				// The text is the date text, one space, then the time text. It is turned into
				// milliseconds and stored as a decimal string, because setValue takes text.
				attr.setValue(tk.formattedDateTimeToMillis(dts)+"");
				String labelVal = labelField.getText().trim();
				// A non-blank label renames the attribute to the prefix plus the label, so the
				// label Start gives __TIMESTAMP__Start; an empty or all-space label keeps the
				// current name.
				if(labelVal != null && labelVal.length()>0)
				{
					attr.setName("__TIMESTAMP__"+labelVal);
				}

				AuxiliaryAttributeDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setToolTipText("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				AuxiliaryAttributeDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);

		this.getContentPane().add(mainPanel,BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		this.pack();
		this.setVisible(true);
	}

	/**
	 * Plain value editor: one text field is prefilled from the stored value, and OK stores the
	 * text exactly as typed, including an empty string.
	 */
	private void buildUI()
	{
		Dimension dim = new Dimension(200,24);

		JPanel mainPanel = new JPanel(new GridLayout(2,2));
		mainPanel.add(new JLabel("Value"));

		final JTextField valueField = new JTextField();

		//if there's already a value set
		if(attr != null && attr.hasValue())
		{
			String currentValue = attr.getValue();
			if(attr.isTimestamp())
			{
				currentValue = getCurrentValueAsFormattedDateTime(currentValue);
			}
			valueField.setText(currentValue);
		}
		valueField.setPreferredSize(dim);
		mainPanel.add(valueField);

		JPanel buttonPanel = new JPanel();

		JButton okButton = new JButton("OK");
		okButton.setToolTipText("OK");
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				if(attr == null)
				{
					return;
				}

				String value = valueField.getText();

				attr.setValue(value);

				AuxiliaryAttributeDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setToolTipText("Cancel");
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				AuxiliaryAttributeDialog.this.setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);

		this.getContentPane().add(mainPanel,BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		this.pack();
		this.setVisible(true);
	}

	private String getCurrentValueAsFormattedDateTime(final String currentValue)
	{
		String formattedValue = currentValue;

		try
		{
			Long.parseLong(currentValue);
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}

		return formattedValue;
	}
}
