package com.solmerix.core.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MergeCancelListener implements ActionListener {

	private PdfMergeDialog dialog;

	MergeCancelListener(PdfMergeDialog dialog) {
		super();

		this.dialog = dialog;
	}

	/**
	 * Fired when the Cancel button is clicked: hides the dialog
	 * 
	 * @param e
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		System.out.println("Cancel");
		// The dialog is only hidden. DISPOSE_ON_CLOSE applies just to the window's own close
		// control.
		this.dialog.setVisible(false);
	}
}
