/*
 * Handles the continue button of ExportDialog2. If any required field is blank, it shows an error
 * over the main frame and leaves the dialog open. Otherwise it sets confirmed and hides the
 * dialog, so isConfirmed reports true to the caller.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import com.solmerix.core.ui.appstart.AppConfig;

final class ContinueExportListener implements ActionListener
{
	private ExportDialog2 dialog = null;
	
	ContinueExportListener(ExportDialog2 dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		if (!dialog.validateInputs()) {
			JOptionPane.showMessageDialog(AppConfig.getMainFrame(), "Make sure values are provided for all required fields.", "Missing Inputs", JOptionPane.ERROR_MESSAGE);
			return;
		}
		dialog.confirmed = true;
		dialog.setVisible(false);
	}
}
