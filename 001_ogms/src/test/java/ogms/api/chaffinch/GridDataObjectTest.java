/*
 * Checks how a GridDataObject keeps its property definitions. Added properties are stored in a map
 * keyed by their name, and the grid becomes each property's parent. A second property with a name
 * already present replaces the first. Both tests use an empty anonymous subclass, so only
 * behaviour inherited from GridDataObject is exercised.
 */
package ogms.api.chaffinch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ogms.api.grid.BinaryProperty;
import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.GridPropertyDefinition;

class GridDataObjectTest {

	/**
	 * Returns the same definition so that a property can be named and passed to addProperty in one
	 * expression.
	 */
	private static GridPropertyDefinition named(GridPropertyDefinition gpd, String name) {
		gpd.setName(name);
		return gpd;
	}

	@Test
	void addedPropertiesAreKeyedByNameAndOwnedByTheGrid() {
		GridDataObject grid = new GridDataObject() { };
		assertTrue(grid.getProperties().isEmpty());
		GridPropertyDefinition rock = named(new CategorizedProperty(), "rock");
		// A new definition has no parent until a grid takes it.
		assertFalse(rock.hasParent());
		grid.addProperty(rock);
		grid.addProperty(named(new BinaryProperty(), "wet"));
		assertEquals(2, grid.getProperties().size());
		assertSame(rock, grid.getProperties().get("rock"));
		assertTrue(rock.hasParent());
		assertSame(grid, rock.getParent());
	}

	@Test
	void propertyWithSameNameReplacesTheEarlierOne() {
		GridDataObject grid = new GridDataObject() { };
		grid.addProperty(named(new CategorizedProperty(), "rock"));
		GridPropertyDefinition second = named(new BinaryProperty(), "rock");
		grid.addProperty(second);
		assertEquals(1, grid.getProperties().size());
		// The BinaryProperty added second is the one left under "rock".
		assertEquals("BINARY", grid.getProperties().get("rock").getTypeAsString());
	}
}
