/*
 * Carries one accession record's text fields with a map position, so it can be used anywhere a
 * PointXY is expected; every field starts null or 0 until its setter is called.
 */
package uk.ac.draviren.squirrel.api.metadata.references;

import uk.ac.draviren.squirrel.api.geometry.PointXY;

/**
 * A record of the digital accession database located at a map position: item index id,
 * accession id, title, description and confidentiality code.
 */
public class BGSAccession implements PointXY {

	private String id;
	private String accessionID;
	private String title;
	private String description;
	private String confidentiality;
	/**
	 * z is kept and served through the PointXY accessors but is left out of positionalToString.
	 */
	private double x, y, z;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccessionID() {
		return accessionID;
	}

	public void setAccessionID(String accessionID) {
		this.accessionID = accessionID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getConfidentiality() {
		return confidentiality;
	}

	public void setConfidentiality(String confidentiality) {
		this.confidentiality = confidentiality;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public void setX(double x) {
		this.x = x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public void setY(double y) {
		this.y = y;
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setZ(double z) {
		this.z = z;
	}

	@Override
	public String positionalToString() {
		// Gives x and y only, through Java's double-to-text form, e.g. x 412000.5 and y 287300
		// give "412000.5, 287300.0".
		return x + ", " + y;
	}
}
