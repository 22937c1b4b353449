package com.solmerix.core.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportCancelListener implements ActionListener {

	//@ spec_public
	private ExportDialog dialog;
	
	//@ modifies dialog;
	ExportCancelListener(ExportDialog dialog){
		super();
		this.dialog = dialog;
	}
	
    /**
     * Fired when the Cancel button is clicked: cancels and hides the dialog
     * @param e 
     */
	@Override
	public final void actionPerformed(ActionEvent e){
		// The flag is cleared explicitly, so a dialog reused after an earlier OK reports not
		// confirmed.
		dialog.confirmed = false;
        dialog.setVisible(false);
	}
}
