/*
 * Names a set of contours and gives it a rock code. The list is only created when the first
 * non-null contour is added.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.List;

public class ContourMap {

	private String name;
	private String rockCode;
	/**
	 * Stays null until a contour is added, so getContours returns null, not an empty list, for a
	 * map with no contours.
	 */
	private List<Contour> contours = null;

	public ContourMap() {
	}

	/**
	 * Passing through addContour means null entries in the given list are skipped.
	 */
	public ContourMap(String name, ArrayList<Contour> contours) {
		this.name = name;
		if (contours != null) {
			for (Contour c : contours) {
				addContour(c);
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addContour(Contour c) {
		if (c == null) {
			return;
		}
		if (contours == null) {
			contours = new ArrayList<Contour>();
		}
		contours.add(c);
	}

	public List<Contour> getContours() {
		return contours;
	}

	/**
	 * @return the rockCode
	 */
	public String getRockCode() {
		return rockCode;
	}

	/**
	 * @param rockCode
	 *            the rockCode to set
	 */
	public void setRockCode(String rockCode) {
		this.rockCode = rockCode;
	}

	/**
	 * For very simple contour set population.
	 *
	 * @param contourList
	 */
	public void setContours(ArrayList<Contour> contourList) {
		// Stores the given list itself, replacing any existing contours. Unlike addContour, it
		// does not filter out null entries.
		this.contours = contourList;
		
	}
}
