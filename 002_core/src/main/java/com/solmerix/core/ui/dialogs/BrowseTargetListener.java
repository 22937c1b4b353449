/*
 * Handles the target Browse button of the merge dialog. It writes the chosen path into the target
 * field and, when that file exists, rebuilds the page list offered for insertion from the target's
 * PDF page count.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import com.solmerix.core.borehole2.BoreholeReports;

final class BrowseTargetListener implements ActionListener {

	private PdfMergeDialog dialog;

	BrowseTargetListener(final PdfMergeDialog dialog) {
		super();

		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {

		// Target file
		String inputFile = "";
		inputFile = this.dialog.browseFile();
		if (inputFile != null) {
			File target = new File(inputFile);
			if (target.exists()) {
				int pages = BoreholeReports.getPdfPageCount(inputFile);
				// The combo is cleared only when the chosen file exists, and a page count of zero
				// or less leaves it empty.
				dialog.pageCombo.removeAllItems();
				if (pages > 0) {
					dialog.pageCombo.addItem(0);
					// Offers 0 up to the page count, so a three-page target gives 0, 1, 2, 3.
					for (int i=1; i <= pages; i++) {
						dialog.pageCombo.addItem(i);
					}
					String tipString = "Choose page '0' to insert at the beginning of the file.";
					dialog.pageCombo.setToolTipText(tipString);
				}
			}
		}
		dialog.targetField.setText(inputFile);
	}
}
