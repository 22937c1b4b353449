/*
 * Fills a non-editable table model with one row per entry of a metadata record and shows it in a
 * scrolled table. A Close button disposes the dialog. Each row holds the name, value, description,
 * path and reference ID, in the order of COLUMN_NAMES.
 */
package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;

/**
 * A read-only dialog listing the entries of a MetadataRecord; it shows itself when built.
 *
 */
public class MetadataRecordSummaryDialog extends GenericDialog {

	/**
	 * The order must match the values added for each row below; the last column holds the entry's
	 * reference ID.
	 */
	private static final String[] COLUMN_NAMES = {"Name", "Value", "Description", "Path/URL", "Citation"};

	/**
	 * Builds and shows the dialog
	 * @param record the record whose entries are listed
	 */
	public MetadataRecordSummaryDialog(MetadataRecord record) {
		setTitle("Metadata Entries - " + record.getMetadataID());
		setIconImage(ResourceLoader.getInstance().getImage("metanotes.gif"));

		// Starts with zero rows. The override blocks editing, which DefaultTableModel otherwise
		// allows for every cell.
		DefaultTableModel model = new DefaultTableModel(COLUMN_NAMES, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		List<MetadataEntry> entries = record.getEntries();
		// A record with no entry list gives an empty table rather than an error.
		if(entries != null){
			for (MetadataEntry me : entries) {
				model.addRow(new Object[]{me.getName(), me.getValue(), me.getDescription(),
						me.getPath(), me.getReferenceID()});
			}
		}
		JTable table = new JTable(model);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(600, 250));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				dispose();
			}
		});
		buttonPanel.add(closeButton);

		add(scrollPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		pack();
		// A null parent centres the dialog on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
