package uk.ac.draviren.squirrel.api.properties;

import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;

/**
 * 
 * <p>Title: PhysicalPropertyMeasurement</p>
 * 
 * 
 */
public class PhysicalPropertyMeasurement extends AuxiliaryAttribute implements PointXY, Writable, FlexibleAttribution {

	/**
	 * -Double.MAX_VALUE marks an unset coordinate or depth. A real value equal to it would read as
	 * unset.
	 */
	private static final double DEFAULT_VALUE = -Double.MAX_VALUE;
	private static final String ID_FIELD = "ID";
	private static final String DATE_FIELD = "DATE";

	/**
	 * This is created on first use, through getAuxiliaryAttributes.
	 */
	private AuxiliaryAttributes auxiliaryAttributes = null;

	private String nullValue = String.valueOf(DEFAULT_VALUE);

	private double x = DEFAULT_VALUE;
	private double y = DEFAULT_VALUE;
	private double zMin = DEFAULT_VALUE; // could be the same as max z
	private double zMax = DEFAULT_VALUE;

	/**
	 * <p>
	 * Description: Construct.
	 **/
	public PhysicalPropertyMeasurement() {
	}

	/**
	 * <p>
	 * Description: Set properties this object.
	 *
	 * @param id
	 * @param x
	 * @param y
	 */
	public PhysicalPropertyMeasurement(String id, double x, double y) {
		// Depths keep the unset marker here, so hasZ stays false until both zMin and zMax are set.
		setId(id);
		this.x = x;
		this.y = y;
	}

	/**
	 *
	 * <p>
	 * Description: Set the found ID.
	 * </p>
	 *
	 * @param id
	 */
	public void setId(String id) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(ID_FIELD, id);
	}

	/**
	 * <p>
	 * Description: Check test depth exists. Its either a Depth or a
	 * 'from' 'to' range.
	 *
	 * @return <code>true</code> if a depth or depth range is set.
	 */
	public boolean hasZ() {
		// Both ends must be set. Setting only zMin still leaves hasZ false.
		if (zMin > DEFAULT_VALUE && zMax > DEFAULT_VALUE) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * Description: Check is test is done at a single depth.
	 *
	 * @return <code>true</code> if a single depth
	 */
	public boolean isSingleZ() {
		// This compares doubles exactly. With both depths unset it also returns true, so call hasZ
		// first.
		if (zMin == zMax) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * Description: Check if test is done over a depth range.
	 *
	 * @return <code>true</code> if a range of depths
	 */
	public boolean isZRange() {
		// If only one end has been set, the ends differ and this reports a range.
		return (!isSingleZ());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see uk.ac.draviren.squirrel.api.geometry.PointXY#getX()
	 */
	@Override
	public double getX() {
		return x;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see uk.ac.draviren.squirrel.api.geometry.PointXY#setX()
	 */
	@Override
	public void setX(double x) {
		this.x = x;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see uk.ac.draviren.squirrel.api.geometry.PointXY#getY()
	 */
	@Override
	public double getY() {
		return y;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see uk.ac.draviren.squirrel.api.geometry.PointXY#setY()
	 */
	@Override
	public void setY(double y) {
		this.y = y;
	}

	/**
	 * <p>
	 * Description: Get the minimum depth.
	 *
	 * @return the value in the same depth units as the raw data items in
	 *         the borehole (e.g. could be metres or feet)
	 */
	public double getZMin() {
		return zMin;
	}

	/**
	 * <p>
	 * Description: Set the minimum depth.
	 *
	 * @param zMin the value in the same depth units as the raw data items
	 *             in the borehole (e.g. could be metres or feet)
	 */
	public void setZMin(double zMin) {
		this.zMin = zMin;
	}

	/**
	 * <p>
	 * Description: Get the maximum depth. For a single measurement depth
	 * value, this value will be the same as {@link #getZMin()}
	 *
	 * @return the value in the same depth units as the raw data items in
	 *         the borehole (e.g. could be metres or feet)
	 */
	public double getZMax() {
		return zMax;
	}

	/**
	 * <p>
	 * Description: Set the maximum depth as as set by {@link #setZMin(double)}.
	 *
	 * @param zMax the value in the same depth units as the raw data items
	 *             in the borehole (e.g. could be metres or feet)
	 */
	public void setZMax(double zMax) {
		this.zMax = zMax;
	}

	/**
	 * <p>Description: Get the ID or <code>null</code> if not found.</p>
	 *
	 * @return the ID
	 */
	public String getId() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(ID_FIELD);
		if (aa != null) {
			return aa.getValue();
		}
		return null;
	}

	/**
	 * <p>
	 * Description: Get the date the value was recorded.
	 *
	 * @return string value if found
	 */
	public String getDateString() {
		AuxiliaryAttribute aa = getAuxiliaryAttributes().getAuxiliaryAttribute(DATE_FIELD);
		if (aa != null) {
			return aa.getValue();
		}
		return null;
	}

	/**
	 *
	 * <p>
	 * Description: Set the recorded date value.
	 * </p>
	 *
	 * @param date
	 */
	public void setDateString(String date) {
		getAuxiliaryAttributes().setAuxiliaryAttribute(DATE_FIELD, date);
	}

	/**
	 * <p>
	 * Description: Get a string representation of the measurement.
	 * <i>(Currently returns <code>"?"</code>)</i></p>
	 *
	 * @return this Object represented as a <code>String</code>
	 */
	@Override
	public String toString() {
		// positionalToString returns this same value.
		return "?";
	}

	/**
	 * Not in use here.
	 */
	@Override
	public double getZ() {
		// Depth is held in zMin and zMax. This always returns 0, and setZ discards its argument.
		return 0;
	}

	/**
	 * Not in use here.
	 */
	@Override
	public void setZ(double z) {
	}

	/**
	 * <p>
	 * Description: Get the Auxiliary Attributes.
	 *
	 * @return The assumed required {@link AuxiliaryAttributes}
	 * @see FlexibleAttribution#getAuxiliaryAttributes()
	 */
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if (auxiliaryAttributes == null) {
			auxiliaryAttributes = new AuxiliaryAttributes();
		}
		return auxiliaryAttributes;
	}

	/**
	 * <p>Description: Positional representation; same as {@link #toString()}.
	 *
	 * @return the string representation
	 */
	@Override
	public String positionalToString() {
		return toString();
	}

}
