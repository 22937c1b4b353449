package com.solmerix.core.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import com.solmerix.core.ui.fileimport.FileLauncher;

/**
 * Modal dialog of an AGS merge that lists the incoming LOCA_IDs and lets the user rename them,
 * suggesting the existing LOCA_ID at the same easting/northing. It ends applied, with "no change
 * required", or cancelled.
 */
public final class DateCorrectionDialog extends JDialog
{
	private boolean applied = false;
	private boolean noChangeRequired = false;
	private final Map<String, String> locationIdChanges = new HashMap<String, String>();

	/**
	 * @param parent the main frame
	 * @param newIds LOCA_IDs of the incoming file
	 * @param coordinateMatches coordinate matches: target = incoming id, label = existing id,
	 *            tooltip = kind of match
	 * @param existingIds LOCA_IDs of the loaded project
	 */
	public DateCorrectionDialog(JFrame parent, Set<String> newIds, List<FileLauncher> coordinateMatches,
			TreeSet<String> existingIds)
	{
		super(parent, "Check Location IDs", true);

		final DefaultTableModel model = new DefaultTableModel(
				new Object[] { "Incoming LOCA_ID", "Use LOCA_ID", "Note" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 1;
			}
		};
		for (String id : new TreeSet<String>(newIds)) {
			String use = id;
			String note = existingIds.contains(id) ? "Already in project" : "New location";
			if (coordinateMatches != null) {
				for (FileLauncher match : coordinateMatches) {
					if (id.equals(match.getTarget())) {
						use = match.getLabel();
						note = match.getTooltip();
					}
				}
			}
			model.addRow(new Object[] { id, use, note });
		}
		final JTable table = new JTable(model);

		JPanel north = new JPanel();
		north.setBorder(new EmptyBorder(5, 5, 5, 5));
		north.add(new JLabel("<html>Edit the LOCA_ID to use for each incoming location.<br/>"
				+ "Suggestions come from matching coordinates in the loaded project.</html>"));
		add(north, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);

		JButton apply = new JButton("Apply Changes");
		apply.addActionListener(e -> {
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			for (int i = 0; i < model.getRowCount(); i++) {
				String oldId = (String) model.getValueAt(i, 0);
				String newId = ((String) model.getValueAt(i, 1)).trim();
				if (newId.length() > 0 && !newId.equals(oldId)) {
					locationIdChanges.put(oldId, newId);
				}
			}
			applied = true;
			setVisible(false);
		});
		JButton noChange = new JButton("No Location Changes Required");
		noChange.addActionListener(e -> {
			noChangeRequired = true;
			setVisible(false);
		});
		JButton cancel = new JButton("Cancel Merge");
		cancel.addActionListener(e -> setVisible(false));

		JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER));
		south.add(apply);
		south.add(noChange);
		south.add(cancel);
		add(south, BorderLayout.SOUTH);

		setSize(560, 400);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public boolean isApplied()
	{
		return applied;
	}

	public boolean isNoChangeRequired()
	{
		return noChangeRequired;
	}

	/** Incoming LOCA_ID to the LOCA_ID chosen for it, for changed ids only. */
	public Map<String, String> getLocationIdChanges()
	{
		return locationIdChanges;
	}
}
