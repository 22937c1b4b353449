/*
 * Builds an AutocompleteJComboBox on the Swing thread, types one character into its editor, and
 * checks that the box stays editable and holds both the typed text and the one matching entry.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;
import ogms.api.reference.SearchableDictionaryListing;

class AutocompleteJComboBoxTest {

	@Test
	void theBoxStillTakesTextAfterTheFirstTypedCharacter() throws Exception {
		SearchableDictionaryListing listing = new SearchableDictionaryListing();
		listing.insert(new DictionaryEntry("CLAY", "Clay"));
		// A one-element array lets the lambdas on the event thread hand the box back out.
		AutocompleteJComboBox[] box = new AutocompleteJComboBox[1];
		SwingUtilities.invokeAndWait(() -> {
			box[0] = new AutocompleteJComboBox(listing, new Dictionary("LITH"));
			((JTextComponent) box[0].getEditor().getEditorComponent()).setText("C");
		});
		// Because invokeAndWait runs in order, this empty task returns only after any update that
		// typing queued with invokeLater.
		SwingUtilities.invokeAndWait(() -> { }); // the deferred list update
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(box[0].isEditable());
			// Only after that drain is it safe to count the items.
			assertEquals(2, box[0].getItemCount()); // the typed text and CLAY
		});
	}
}
