package uk.ac.draviren.squirrel.api.io;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardCopy {

	/**
	 * Replaces the clipboard contents with the given text.
	 */
	public void copyToClipboard(String text) {
		StringSelection selection = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}
}
