package com.solmerix.core.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * Dialog to capture input selection of groups for merge.
 * 
 * <p/>
 * All groups start selected; user selections add or remove tables from the
 * selected list, which the calling code uses to determine which groups to
 * include in merge.
 * 
 *
 */
public final class MergeSelectDialog extends JDialog
{
	/**
	 * Package-visible so a listener in this package can set it. It stays false when the window is
	 * closed from its title bar.
	 */
	boolean confirmed = false;
	private GroupListPanel groupPanel = null;
	private List groups = null;
	private List selectedTables = new ArrayList();
	
	/**
	 * 
	 * @param parent JFrame or null.
	 * @param groups List of groups that can be selected for merge.
	 */
	public MergeSelectDialog(JFrame parent, List groups)
	{
		super(parent, "Select Groups to Merge", true);
		
		// Every group starts selected. A null list throws here, and each element must be a Table.
		for (Table table : (List<Table>) groups) {
			selectedTables.add(table);
		}
		
		// The same list is kept, not copied, and findTable() searches it.
		this.groups = groups;
		groupPanel = new GroupListPanel(this, this.groups);
		
		JPanel north = new JPanel();
		north.setBorder(new EmptyBorder(5, 5, 5, 5));
		north.add(new JLabel("Select which groups you would like to include in merged file"), BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		
		add(new JScrollPane(groupPanel), BorderLayout.CENTER);
		
		setSize(420, 350);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		JPanel southArea = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton continueButton = new JButton("Continue with Merge");
		southArea.add(continueButton);
		continueButton.addActionListener(new MergeContinueListener(this));
		add(southArea, BorderLayout.SOUTH);
	}
	
	public final boolean isConfirmed()
	{
		return confirmed;
	}
	
	/**
	 * Returns the live list. Reselected groups are appended, so order can differ from the original
	 * groups order.
	 */
	public final List getSelectedTables()
	{
		return selectedTables;
	}
	
	public final void selectGroup(String name)
	{
		Table table = findTable(name);
		// The contains check stops a group being added twice.
		if (table != null && !selectedTables.contains(table)) {
			selectedTables.add(table);
		}
	}
	
	public final void deselectGroup(String name)
	{
		Table table = findTable(name);
		if (table != null && selectedTables.contains(table)) {
			selectedTables.remove(table);
		}
	}
	
	/**
	 * Returns the first table whose name matches exactly (case-sensitive), or null when there is
	 * no match or no groups.
	 */
	private Table findTable(String name)
	{
		if (groups == null || groups.size() <= 0) {
			return null;
		}
		Table result = null;
		for (Object element : groups) {
			 result = (Table) element;
			 if (result.getName().equals(name)) {
				 return result;
			 }
		}
		return null;
	}
}
