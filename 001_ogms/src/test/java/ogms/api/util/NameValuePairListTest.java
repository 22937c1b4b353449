/*
 * Checks how a NameValuePair holds a list in one string value. Added items are joined in order
 * with AuxiliaryAttributes.LIST_DELIMITER_VALUE, with repeats kept, and are split back into a
 * list. It also checks the short string form and how an AuxiliaryAttribute averages a list of
 * numbers.
 */
package ogms.api.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

class NameValuePairListTest {

	@Test
	void addedValuesAreKeptInOrderWithRepeats() {
		NameValuePair nvp = new NameValuePair("CODES");
		// A pair made with only a name has an empty list. After one item, the value is that item
		// with no delimiter.
		assertTrue(nvp.getValueAsList().isEmpty());
		nvp.addValueToList("A");
		assertEquals("A", nvp.getValue());
		nvp.addValueToList("B");
		nvp.addValueToList("A");
		assertEquals("A" + AuxiliaryAttributes.LIST_DELIMITER_VALUE + "B" + AuxiliaryAttributes.LIST_DELIMITER_VALUE + "A", nvp.getValue());
		assertEquals(Arrays.asList("A", "B", "A"), nvp.getValueAsList());
		assertEquals(nvp.getValueAsList(), nvp.getValuesFromStringAsList());
	}

	@Test
	void listOfStringsRoundTripsAndEmptyValueGivesEmptyList() {
		NameValuePair nvp = new NameValuePair("MARKER_ATTRIBUTE_VALUES", "");
		assertTrue(nvp.getValuesFromStringAsList().isEmpty());
		// The empty middle item and the space inside "y z" must both come back unchanged.
		List<String> values = Arrays.asList("x", "", "y z");
		nvp.setListOfStrings(values);
		assertEquals(values, nvp.getValueAsList());
		nvp.setValue("single");
		// A value set directly, with no delimiter, reads back as a one-item list.
		assertEquals(Arrays.asList("single"), nvp.getValueAsList());
	}

	@Test
	void shortStringSkipsNullValuesOnlyWhenAsked() {
		NameValuePair nvp = new NameValuePair("NAME");
		// Passing true drops a pair whose value is null, giving an empty string; passing false
		// prints the null.
		assertEquals("", nvp.getShortToString(true));
		assertEquals(" [NAME:null] ", nvp.getShortToString(false));
		nvp.setValue("v");
		assertEquals(" [NAME:v] ", nvp.getShortToString(true));
		assertEquals(nvp.nameValueToString(), nvp.getShortToString(false));
	}

	@Test
	void auxiliaryAttributeAveragesItsListOfValues() {
		AuxiliaryAttribute aa = new AuxiliaryAttribute("DEPTHS");
		aa.addValueToList("2");
		aa.addValueToList("4");
		// 2 and 4 average to 3.0. Once a non-numeric item is in the list, the result is null.
		assertEquals(3.0, aa.getValueAsFloat());
		aa.addValueToList("clay");
		assertEquals(null, aa.getValueAsFloat());
	}
}
