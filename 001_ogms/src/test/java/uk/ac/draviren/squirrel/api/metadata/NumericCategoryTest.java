/*
 * Checks that a new NumericCategory starts in its default state, leaves it when a value is set,
 * and returns to it with value 0 after setDefault.
 */
package uk.ac.draviren.squirrel.api.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NumericCategoryTest {

	@Test
	void startsAndResetsToDefaultZero() {
		NumericCategory c = new NumericCategory();
		assertTrue(c.isDefault());
		c.setValue(3);
		assertFalse(c.isDefault());
		// setDefault must both zero the value and make isDefault true again.
		c.setDefault();
		assertEquals(0, c.getValue());
		assertTrue(c.isDefault());
	}
}
