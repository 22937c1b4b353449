/*
 * Lists broad attribute categories, each carrying three fixed strings: a locator table name, an
 * identifying attribute name and an alternative identifying attribute name. getECategory maps a
 * text label back to one of the constants.
 */
package uk.ac.draviren.squirrel.api.metadata;

/**<p>  * An enumeration for dataspace categories
 */
public enum GeologicalAttributeBroadCategory
{
	/**
	 * Constructor arguments come in the order table, identifier, alternative; for example,
	 * GEOTECHNICAL has table GTCH_HOLE, identifier HOLE_ID and alternative LOCA_ID.
	 */
	GEOLOGICAL("SOBI","BGS_ID",""), GEOTECHNICAL("GTCH_HOLE","HOLE_ID","LOCA_ID"), GEOPHYSICAL("","",""), 
	GEOCHEMICAL("","",""),HYDROGEOLOGICAL("WELLMASTER","WELL_ID",""), GLOBALORMERGED("GLOBAL","BGS_ID","");

	private final String identifyingAttributeName;
	private final String alternativeIdentifyingAttributeName;
	private final String internalDatabaseLocatorTableName;
	
	private GeologicalAttributeBroadCategory(String DB, String identifyingAttributeName, String alternativeIdentifyingAttributeName)
	{
		this.identifyingAttributeName = identifyingAttributeName;
		this.alternativeIdentifyingAttributeName=  alternativeIdentifyingAttributeName;
		this.internalDatabaseLocatorTableName = DB;
	}

	public String identifyingAttributeName() 
	{
		return identifyingAttributeName;
	}

	public String alternativeIdentifyingAttributeName() 
	{
		return alternativeIdentifyingAttributeName;
	}

	public String internalDatabaseLocatorTableName() 
	{
		return internalDatabaseLocatorTableName;
	}

	public static GeologicalAttributeBroadCategory getECategory (String categoryStr) {
		GeologicalAttributeBroadCategory theECategory = null;

		for (GeologicalAttributeBroadCategory gabc : GeologicalAttributeBroadCategory.values()) {
			// Upper-cases the input and compares it with each constant's name, so "geotechnical"
			// yields GEOTECHNICAL. Input that matches nothing returns null, and null input throws
			// NullPointerException.
			if (categoryStr.toUpperCase().equals(gabc.toString())) {
				theECategory = gabc;
				break;
			}
		}
		return theECategory;
	}
}
