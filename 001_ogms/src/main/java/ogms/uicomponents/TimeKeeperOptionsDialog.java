/*
 * Modal dialog that edits a TimeKeeper's range, interval step and unit, cumulative mode and date
 * format. Fields are seeded from tk and held in widgets until done(true) writes them back, so
 * Cancel discards them. Two controls act at once instead. The time-zone combo sets the zone on
 * SessionWorkspace's default time keeper and reports the time there, and the date-format chooser
 * reformats tk and the date fields. "Set Range From Data" fills the four range fields from a
 * chosen table's timestamp range. Callers read changes() after the modal dialog closes to learn
 * whether Apply was pressed.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import ogms.context.SessionWorkspace;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

public class TimeKeeperOptionsDialog extends GenericDialog {

	/**
	 * Becomes true only through Apply; read through changes() once the dialog has closed.
	 */
	private boolean changes = false;

	private String usaDateFormat = "MM/dd/yyyy";

	private TimeKeeper tk;

	private JCheckBox cumulativeCheck;

	private JComboBox regionalFormatChooser;

	private JTextField startDateField;
	private JTextField startTimeField;
	private JTextField endDateField;
	private JTextField endTimeField;

	private JSpinner intervalSpinner;
	private JComboBox<ChronoUnit> intervalUnitCombo;



	/**
	 * tk is assigned before buildUI because every field is seeded from it.
	 */
	public TimeKeeperOptionsDialog(TimeKeeper tk, Component parent) {
		super();
		setTitle("Time Options");
		setIconImage(ResourceLoader.getInstance().getImage("time.gif"));
		this.tk = tk;
		setLocationRelativeTo(parent);
		setModal(true);
		buildUI();
		pack();
	}

	private void buildUI() {

		JPanel top = (JPanel)getContentPane();
		top.setLayout(new BorderLayout());
			JToolBar jtb = new JToolBar();
			jtb.setFloatable(false);
			JButton setFromData = new JButton("Set Range From Data");
			setFromData.setToolTipText("Set the date range based on available data");
			setFromData.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					BoreholeDataset folder = SessionWorkspace.chooseBoreholeFolder();
					if (folder != null) {
						// Only tables with a mapped timestamp field qualify; an empty list gives a
						// warning and leaves the fields unchanged.
						List<Table> availableTables = folder.getTableManager().getTablesWithTimestamp();
						if (availableTables.isEmpty()) {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
									"There are no tables with a timestamp field.\n\nUse the table mappings for the appropriate table to specify which\nfield is the timestamp field and try again.",
									"Can't Find Timestamp Field",
									JOptionPane.WARNING_MESSAGE);
							return;
						}
						// Returns null if the user cancels the choice, in which case the fields
						// stay as they were.
						Table selectedTable = (Table)JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Select Table", "Select Table With Time Data", JOptionPane.QUESTION_MESSAGE, null, availableTables.toArray(), null);
						if (selectedTable != null) {
							// Element 0 fills the start fields and element 1 the end fields, each
							// formatted through tk so they follow the same layout as the seeded
							// values.
							long[] minMax = selectedTable.getTimestampRange();
							startDateField.setText(tk.getFormattedDate(minMax[0]));
							startDateField.validate();
							endDateField.setText(tk.getFormattedDate(minMax[1]));
							endDateField.validate();
							startTimeField.setText(tk.getFormattedTime(minMax[0]));
							startTimeField.validate();
							endTimeField.setText(tk.getFormattedTime(minMax[1]));
							endTimeField.validate();
						}
					}
				}
			});
			jtb.add(setFromData);
		top.add(jtb, BorderLayout.NORTH);

		JPanel p1 = new JPanel();
		top.add(p1, BorderLayout.CENTER);
			// Five rows, filled in order below: start, end, interval, time zone and mode.
			p1.setLayout(new GridLayout(5,1));
			Dimension fieldDim = new Dimension(100, 24);
			JPanel rangePanelStart = new JPanel();
			rangePanelStart.setLayout(new FlowLayout(FlowLayout.LEFT));
			rangePanelStart.setBorder(new TitledBorder("Range Start"));
			startDateField = new JTextField(tk.getFormattedStartDate());
				startDateField.setToolTipText("Formatted date e.g. 25/03/2018");
				startDateField.setPreferredSize(fieldDim);
				rangePanelStart.add(new JLabel("Date"));
				rangePanelStart.add(startDateField);
			startTimeField = new JTextField(tk.getFormattedStartTime());
				startTimeField.setToolTipText("Formatted 24 hour time e.g. 08:35");
				startTimeField.setPreferredSize(fieldDim);
				rangePanelStart.add(new JLabel("Time"));
				rangePanelStart.add(startTimeField);



			JPanel rangePanelEnd = new JPanel();
			rangePanelEnd.setLayout(new FlowLayout(FlowLayout.LEFT));
			rangePanelEnd.setBorder(new TitledBorder("Range End"));
			endDateField = new JTextField(tk.getFormattedEndDate());
				endDateField.setPreferredSize(fieldDim);
				endDateField.setToolTipText("Formatted date e.g. 25/03/2018");
				rangePanelEnd.add(new JLabel("Date"));
				rangePanelEnd.add(endDateField);
			endTimeField = new JTextField(tk.getFormattedEndTime());
				endTimeField.setToolTipText("Formatted 24 hour time e.g. 08:35");
				endTimeField.setPreferredSize(fieldDim);
				rangePanelEnd.add(new JLabel("Time"));
				rangePanelEnd.add(endTimeField);
			p1.add(rangePanelStart);
			p1.add(rangePanelEnd);



			JPanel intervalPanel = new JPanel();
			intervalPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			intervalPanel.setBorder(new TitledBorder("Interval"));
				intervalPanel.add(new JLabel("Step"));
				// Bounded from 1 to 1000 in steps of 1; SpinnerNumberModel throws
				// IllegalArgumentException if tk's stored step lies outside those bounds.
				SpinnerModel intervalSpinnerModel = new SpinnerNumberModel(tk.getIntervalStep(), 1, 1000, 1);
				intervalSpinner = new JSpinner(intervalSpinnerModel);
				intervalSpinner.setPreferredSize(fieldDim);
				intervalSpinner.setToolTipText("Set number of units for the time interval");
				intervalPanel.add(intervalSpinner);
				// Seven units from SECONDS to YEARS; tk's current unit is preselected.
				intervalUnitCombo = new JComboBox<>();
				intervalUnitCombo.addItem(ChronoUnit.SECONDS);
				intervalUnitCombo.addItem(ChronoUnit.MINUTES);
				intervalUnitCombo.addItem(ChronoUnit.HOURS);
				intervalUnitCombo.addItem(ChronoUnit.DAYS);
				intervalUnitCombo.addItem(ChronoUnit.WEEKS);
				intervalUnitCombo.addItem(ChronoUnit.MONTHS);
				intervalUnitCombo.addItem(ChronoUnit.YEARS);
				intervalUnitCombo.setSelectedItem(tk.getIntervalChronoUnit());
				intervalUnitCombo.setToolTipText("Choose the units for the interval step");
				intervalPanel.add(intervalUnitCombo);
			p1.add(intervalPanel);



		JPanel zonePanel = new JPanel();
		zonePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		zonePanel.setBorder(new TitledBorder("Time Zone"));

		final JComboBox<String> timeZones = new JComboBox<>();
		timeZones.setToolTipText("Set time zone for display");
		// list all the time zones and select the current zone for the time keeper
		Set<String> allZones = ZoneId.getAvailableZoneIds();
		List<String> zonesAsList = new ArrayList<>();
			zonesAsList.addAll(allZones);
		Collections.sort(zonesAsList);
		for (String s : zonesAsList) {
			timeZones.addItem(s);
		}
		// Selected before the listener is attached, so opening the dialog does not apply a zone or
		// pop up a time report.
		timeZones.setSelectedItem(tk.getTimeZoneId());
		timeZones.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Takes effect immediately, outside Apply and Cancel, and on the session's default
				// time keeper rather than on tk.
				SessionWorkspace.getDefaultTimeKeeper().setTimeZoneId(timeZones.getSelectedItem()+"");
				reportCurrentTime();
			}
		});
		zonePanel.add(timeZones);

		JButton resetZoneButton = new JButton("Reset Zone");
		resetZoneButton.setToolTipText("Set time zone to current locale");
		resetZoneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Goes through the combo so its listener applies the system zone and reports the
				// time there.
				timeZones.setSelectedItem(ZoneOffset.systemDefault().getId());
			}
		});
		zonePanel.add(resetZoneButton);
		p1.add(zonePanel);

		JPanel modePanel = new JPanel();
		modePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		modePanel.setBorder(new TitledBorder("Mode"));
			cumulativeCheck = new JCheckBox("Cumulative");
			cumulativeCheck.setSelected(tk.isCumulative());
			cumulativeCheck.setToolTipText("Display ALL data up to the set time");
			// The item matching tk's current format is selected before the listener is added.
			regionalFormatChooser = new JComboBox();
			regionalFormatChooser.addItem("Day/Month/Year");
			regionalFormatChooser.addItem("Month/Day/Year");
			regionalFormatChooser.addItem("Year/Month/Day");
			// Index set before the listener is added, so construction does not call changeFormat
			// and reset the date fields.
			regionalFormatChooser.setSelectedIndex(currentFormatIndex());
			regionalFormatChooser.setToolTipText("Format dates using regional conventions");
			regionalFormatChooser.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){
					changeFormat();
				}
			});
			modePanel.add(cumulativeCheck);
			modePanel.add(new JLabel("Date Format:"));
			modePanel.add(regionalFormatChooser);
			p1.add(modePanel);

		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				done(true);
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				done(false);
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);

		top.add(buttonPanel, BorderLayout.SOUTH);

	}

	/**
	 * Applies the format to tk at once and redraws only the two date fields from tk's stored start
	 * and end, discarding any dates typed but not yet applied. Time fields are left as typed.
	 */
	private void changeFormat() {
		tk.setRegionalDateFormat(regionalFormatChooser.getSelectedItem()+"");
		startDateField.setText(tk.getFormattedStartDate());
		endDateField.setText(tk.getFormattedEndDate());
	}

	/**
	 * Index of the chooser item matching tk's date format, in the order the items are added.
	 */
	private int currentFormatIndex() {
		// "MM/dd/yyyy" maps to 1 (Month/Day/Year), "yyyy/MM/dd" to 2 (Year/Month/Day), and any
		// other format falls back to 0 (Day/Month/Year).
		if (tk.getDateFormat().equals("MM/dd/yyyy")) {
			return 1;
		}
		if (tk.getDateFormat().equals("yyyy/MM/dd")) {
			return 2;
		}
		return 0;
	}

	/**
	 * b is true for Apply and false for Cancel; only Apply copies widget values into tk.
	 */
	private void done(boolean b) {
		if (b) {
			changes = true;
			tk.setCumulative(cumulativeCheck.isSelected());
			// The format is set before setStart and setEnd, which receive dates typed in the
			// chooser's layout.
			tk.setRegionalDateFormat(regionalFormatChooser.getSelectedItem()+"");

			// Date and time are joined with one space, so "25/03/2018" and "08:35" become
			// "25/03/2018 08:35".
			String startDateTime = startDateField.getText() + " " + startTimeField.getText();
			tk.setStart(startDateTime);
			String endDateTime = endDateField.getText() + " " + endTimeField.getText();
			tk.setEnd(endDateTime);
			tk.setIntervalChronoUnit((ChronoUnit)intervalUnitCombo.getSelectedItem());
			int intervalStep = 1;
			try {
				// The spinner value is converted to text and parsed back; if parsing fails the
				// step stays 1 and a message goes to standard error.
				String isVal = intervalSpinner.getValue()+"";
				intervalStep = Integer.parseInt(isVal);
			} catch (NumberFormatException nfe) {
				System.err.println("Cannot convert interval step value to a number");
			}
			tk.setIntervalStep(intervalStep);
		}
		// Hidden in both cases; since the dialog is modal, the caller resumes here and can check
		// changes().
		setVisible(false);
	}

	private void reportCurrentTime() {
		// Formats the current instant as 24-hour HH:mm in the default time keeper's zone, for
		// example 14:05, and shows it in an information box.
		Instant ins = Instant.ofEpochMilli(System.currentTimeMillis());
		ZoneId tZone = ZoneId.of(SessionWorkspace.getDefaultTimeKeeper().getTimeZoneId());
		ZonedDateTime dateTimeAtZone = ins.atZone(tZone);
		DateTimeFormatter format = DateTimeFormatter.ofPattern("HH:mm");
		String s = format.format(dateTimeAtZone);
		JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Time at " + SessionWorkspace.getDefaultTimeKeeper().getTimeZoneId() + ", " + s, "Time Zone Change", JOptionPane.INFORMATION_MESSAGE);
	}

	public boolean changes() {
		return changes;
	}

}
