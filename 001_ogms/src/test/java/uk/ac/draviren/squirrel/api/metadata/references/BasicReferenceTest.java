/*
 * Checks that references get IDs and that ReferenceManager finds them by ID and lists them.
 */
package uk.ac.draviren.squirrel.api.metadata.references;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class BasicReferenceTest {

	@Test
	void newReferencesGetDistinctIdsThatTheManagerFindsIgnoringCase() {
		// A null ID makes the reference generate one, and the two generated IDs must differ.
		BasicReference a = new BasicReference(null);
		BasicReference b = new Map();
		assertNotNull(a.getID());
		assertNotEquals(a.getID(), b.getID());
		// An ID that is given is kept as it is.
		assertEquals("ref-7", new BasicReference("ref-7").getID());

		ReferenceManager rm = new ReferenceManager();
		a.setDescription("b");
		b.setDescription("A");
		rm.addReference(a);
		rm.addReference(b);
		// The lookup ignores case, because the ID is lowered first.
		assertSame(a, rm.getReference(a.getID().toLowerCase()));
		// getAllReferences is not in insertion order: b, described "A", comes before a, described
		// "b".
		assertSame(b, rm.getAllReferences().get(0));
	}
}
