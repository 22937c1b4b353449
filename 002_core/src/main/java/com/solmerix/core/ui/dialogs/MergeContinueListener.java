package com.solmerix.core.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Confirms the merge dialog and hides it, returning control to the blocked caller.
 */
final class MergeContinueListener implements ActionListener
{
	private MergeSelectDialog dialog = null;
	
	MergeContinueListener(MergeSelectDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		dialog.confirmed = true;
		dialog.setVisible(false);
	}
}
