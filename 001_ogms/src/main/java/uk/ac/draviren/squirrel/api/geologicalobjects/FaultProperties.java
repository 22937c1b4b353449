package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.HashMap;

/**
 *  Fault material properties for all rock codes
 */
public class FaultProperties {
	/**
	 * Keys are stored upper-cased by setProperty.
	 */
	private HashMap<String, FaultProperty> properties = new HashMap<>();

	/**
	 *  Get the fault property mapping
	 *
	 *  @return  the mapping of rock codes to fault properties
	 */
	public HashMap<String, FaultProperty> getProperties() {
		// Returns the live map; entries put into it directly skip the upper-casing and so cannot
		// be found by getProperty.
		return this.properties;
	}

	/**
	 *  Set a mapping between a rock code and a property
	 *
	 *  @param rockCode the representative rock code to which the mapping applies
	 *  @param fp the property mapping to associate to the rock code
	 */
	public void setProperty(String rockCode, FaultProperty fp) {
		// A null code or property is ignored without error, and an existing code is overwritten.
		if (rockCode == null || fp == null) return;
		properties.put(rockCode.toUpperCase(), fp);
	}

	/**
	 *  Get a property mapping by rock code
	 *
	 *  @param rockCode the representative rock code for the property to get
	 *  @return the property associated with the rock code or null
	 */
	public FaultProperty getProperty(String rockCode) {
		if (rockCode == null) return null;
		// Upper-casing makes the lookup ignore case, so "ls" finds an entry set as "LS".
		return this.properties.get(rockCode.toUpperCase());
	}
}
