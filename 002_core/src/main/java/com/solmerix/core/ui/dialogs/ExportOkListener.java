package com.solmerix.core.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportOkListener implements ActionListener {

	//@ spec_public
	private ExportDialog dialog;
	
	//@ modifies dialog;
	ExportOkListener(ExportDialog dialog){
		super();
		this.dialog = dialog;
	}
	
    /**
     * Fired when the OK button is clicked: confirms and hides the dialog
     * @param e 
     */
	@Override
	public final void actionPerformed(ActionEvent e){
		// The flag is set before hiding because hiding releases the blocked caller, which then
		// reads it.
		dialog.confirmed = true;
        dialog.setVisible(false);
	}
}
