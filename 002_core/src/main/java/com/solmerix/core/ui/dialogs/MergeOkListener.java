package com.solmerix.core.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MergeOkListener implements ActionListener {

	private PdfMergeDialog dialog;

	MergeOkListener(PdfMergeDialog dialog) {
		super();

		this.dialog = dialog;
	}

	/**
	 * Fired when the OK button is clicked: merges the PDFs and hides the dialog
	 * 
	 * @param e
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		// The merge runs on the event thread before hiding, so the dialog stays visible until it
		// finishes.
		this.dialog.mergePdfs();
		this.dialog.setVisible(false);
	}
}
