/*
 * Fills the merge dialog's source field with the path picked in its shared PDF file chooser when
 * the source Browse button is pressed.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseSourceListener implements ActionListener {

	private PdfMergeDialog dialog;

	BrowseSourceListener(final PdfMergeDialog dialog) {
		super();

		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {

		// Log source
		String inputFile = this.dialog.browseFile();
		// Cancelling the chooser yields an empty string, which clears the field.
		dialog.sourceField.setText(inputFile);
	}
}
