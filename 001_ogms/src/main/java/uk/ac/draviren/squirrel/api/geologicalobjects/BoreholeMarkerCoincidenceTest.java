/*
 * Builds two picks at the same depth of 30 and prints whether they are coincident and whether they
 * are equal.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

/**
 * Simple test for borehole pick and depth coincidence tests.
 */
public class BoreholeMarkerCoincidenceTest {

	public static final void main(String[] args) {

		BoreholePick marker1 = new BoreholePick();
		BoreholePick marker2 = new BoreholePick();
		marker1.setDepth(30d);
		marker2.setDepth(30d);
		// Both picks have the depth range [NaN, 30]. The NaN tops send isCoincident into the
		// pick-versus-pick branch, where the equal bases give true. equals also gives true,
		// because the class matches and both depths are set and equal.
		boolean isCoincidentWithOtherMarker = marker1.isCoincident(marker2);
		System.out.println("Is coincident: "
				+ Boolean.valueOf(isCoincidentWithOtherMarker).toString());
		boolean isEqual = marker1.equals(marker2);
		System.out.println("Is equal: " + Boolean.valueOf(isEqual).toString());
	}
}
