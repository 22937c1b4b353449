package com.solmerix.core.ui.dialogs;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import uk.ac.draviren.squirrel.api.tabular.Table;

/**
 * One check box per group (table) of the merge dialog, all ticked at first; ticking or clearing
 * one selects or deselects that group in the dialog.
 */
final class GroupListPanel extends JPanel
{
	GroupListPanel(final MergeSelectDialog dialog, List groups)
	{
		super(new GridLayout(0, 1));
		for (Table table : (List<Table>) groups) {
			final String name = table.getName();
			JCheckBox box = new JCheckBox(name, true);
			box.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					dialog.selectGroup(name);
				} else {
					dialog.deselectGroup(name);
				}
			});
			add(box);
		}
	}
}
