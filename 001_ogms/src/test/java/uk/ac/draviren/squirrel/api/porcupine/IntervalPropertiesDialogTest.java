/*
 * Opens an IntervalPropertiesDialog for a new interval below an existing one, chooses the blank
 * entry of the age combo and SAND in the other combo, and presses OK. It then checks that the
 * update succeeded and that the new interval took SAND.
 */
package uk.ac.draviren.squirrel.api.porcupine;

import static ogms.uicomponents.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ogms.api.reference.DictionaryManager;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AttributeFieldManager;

class IntervalPropertiesDialogTest {

	@Test
	void okWithTheEmptyChoiceOfAnUnsetAttributeKeepsTheOtherValues() throws Exception {
		// The dialog reads the dictionary manager from SessionInfo, so it must be set before the
		// dialog is built.
		SessionInfo.setDictionaryManager(new DictionaryManager());
		// The recorded recent value makes JURASSIC the first item of the age combo, which is how
		// the test finds that combo.
		AttributeFieldManager.getField("DIALOG_AGE", true).addRecentValue("JURASSIC");
		BoreholeInterval bi = new BoreholeInterval();
		bi.setTop(0);
		bi.setBase(10);
		bi.getAuxiliaryAttributes().setAuxiliaryAttribute("DIALOG_LITH", "CLAY");
		bi.getAuxiliaryAttributes().setAuxiliaryAttribute("DIALOG_AGE", "CRETACEOUS");
		IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
		log.addMarker(bi);
		// The log is added to a Borehole so that the interval sits in a complete log and borehole.
		new Borehole().addLog(log);
		IntervalPropertiesDialog[] dialog = new IntervalPropertiesDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			// The 'B' argument asks for a new interval below bi.
			dialog[0] = new IntervalPropertiesDialog(bi, null, null, 'B'); // a new interval below
			JComboBox<?> age = find(dialog[0], JComboBox.class, c -> "JURASSIC".equals(c.getItemAt(0)));
			// The last item is the empty choice that follows the recent values.
			age.setSelectedIndex(age.getItemCount() - 1); // the empty slot after the recent values
			// The only other combo is the lithology one.
			find(dialog[0], JComboBox.class, c -> c != age).setSelectedItem("SAND");
		});
		// Pressing OK runs on the Swing thread through a method reference to doClick.
		SwingUtilities.invokeAndWait(find(dialog[0], JButton.class, b -> "OK".equals(b.getText()))::doClick);
		assertTrue(dialog[0].isUpdateSuccess());
		assertEquals("SAND", dialog[0].getNewIntervals().get(0).getAuxiliaryAttributes().getAttributeValue("DIALOG_LITH"));
	}
}
