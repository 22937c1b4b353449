/*
 * Handles the cancel button of ExportDialog2. It clears the dialog's confirmed flag and then hides
 * the dialog, so isConfirmed reports false to the caller.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelExportListener implements ActionListener
{
	private ExportDialog2 dialog = null;
	
	CancelExportListener(ExportDialog2 dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		dialog.confirmed = false;
		dialog.setVisible(false);
	}
}
