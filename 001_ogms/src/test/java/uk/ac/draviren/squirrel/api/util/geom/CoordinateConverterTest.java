package uk.ac.draviren.squirrel.api.util.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uk.ac.draviren.squirrel.api.geometry.Coord;

class CoordinateConverterTest {

	@Test
	void wgs84CoordinateConvertsToEastingAndNorthing() {
		// the clock tower at Westminster: longitude -0.1246, latitude 51.5007, near grid reference TQ 3027 7964
		Coord bng = CoordinateConverter.convertWGS84_to_OSBG(new Coord(-0.1246, 51.5007));
		assertEquals(530270, bng.getX(), 5);
		assertEquals(179641, bng.getY(), 5);
	}
}
