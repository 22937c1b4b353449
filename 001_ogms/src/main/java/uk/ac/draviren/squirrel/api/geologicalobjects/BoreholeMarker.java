package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.Collection;

import uk.ac.draviren.squirrel.api.io.ags.InSituMarkerReadingCollection;
import uk.ac.draviren.squirrel.api.io.ags.Sample;
import uk.ac.draviren.squirrel.api.io.ags.TestReadings;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.BoreholeMarkerModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectIdentifier;
import uk.ac.draviren.squirrel.api.metadata.GeoObjectModificationInfo;
import uk.ac.draviren.squirrel.api.metadata.ObjectVersionHistory;
import uk.ac.draviren.squirrel.api.metadata.Trackable;

/**
 * This abstract class represents a common aspect of points {@link BoreholePick}
 * and intervals {@link BoreholeInterval} on a {@link BoreholeLog} This
 * abstraction makes it easier to use the Collections API, sort on depths and to
 * differentiate intervals and points in at the level of the implementing
 * classes of this abstract class.
 */
public abstract class BoreholeMarker implements Trackable, FlexibleAttribution, Comparable<BoreholeMarker> {

	/**
	 * Set explicitly or by setTestReadings; isInSituTest also returns true without it whenever the
	 * readings are an InSituMarkerReadingCollection.
	 */
	private boolean inSituTestMarker = false;

	public double getDepth() {
		return depth;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	/**
	 * Generic function for setting a depth value.  The value is truncated to
	 * precisionToDecimalPlaces decimal places.
	 *
	 * @param depth
	 * @param precisionToDecimalPlaces
	 */
	public void setDepth(double depth, int precisionToDecimalPlaces) {
		// The cast to long truncates toward zero rather than rounding: 12.3456 at 2 places gives
		// 1234.56, then 1234, then 12.34, and -12.349 gives -12.34. A NaN depth casts to 0, so the
		// stored result is 0.0.
		final long digits = (long) (depth * Math.pow(10, precisionToDecimalPlaces));
		this.depth = digits / Math.pow(10, precisionToDecimalPlaces);
	}

	/**
	 * Allows other code to get from the marker the flexible attribution
	 * properties called AuxiliaryAttributes - qualifying external information
	 * about an interval or point
	 * @return AuxiliaryAttributes
	 */
	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		// Created on first access, so this getter never returns null, and the convenience
		// accessors below can chain on it.
		if (auxiliaryAttributes == null) {
			auxiliaryAttributes = new AuxiliaryAttributes();
		}
		return auxiliaryAttributes;
	}
	/**
	 * Both start as fresh instances, so their getters return non-null values unless a caller sets
	 * null.
	 */
	private GeoObjectIdentifier goi = new GeoObjectIdentifier();
	private GeoObjectModificationInfo gom = new BoreholeMarkerModificationInfo();

	@Override
	public GeoObjectIdentifier getGeoObjectIdentifier() {
		return goi;
	}

	public long getIdentifier() {
		return goi.getUid();
	}

	public void setGeoObjectIdentifier(GeoObjectIdentifier goi) {
		this.goi = goi;
	}

	@Override
	public GeoObjectModificationInfo getGeoObjectModifications() {
		return gom;
	}

	@Override
	public ObjectVersionHistory getDatastoreVersionHistory() {
		// No datastore version history is kept at this level; callers must handle a null result.
		return null;
	}

	/**
	 * Returns 2 elements, the first of which is the top of the marker and the
	 * second the bottom.
	 *
	 * @return top, base depths array
	 */
	public abstract double[] getDepthRange();

	/**
	 * Returns depths relative to a new datum height (e.g. ground level).
	 *
	 * @param collarHeight i.e. altitude of the datum relative to which depths
	 * must be calculated.
	 * @param forceToBaseValue if the new depth positions are to become depths
	 * normalising values, rather than being treated as altitudes which are then
	 * reconverted, set this parameter to true.
	 * @return 2 element array: top, base (absolute depth normalised to
	 * collar height)
	 */
	public double[] getDepthsToAlternativeDatum(double collarHeight, boolean forceToBaseValue) {
		// Worked example: collar height 100 and top/base 5 and 20 give -95 and -80. For a pick the
		// top is NaN, so retArr[0] is NaN.
		final double retArr[] = new double[2];
		final double topBase[] = getDepthRange();
		for (int i = 0; i < 2; i++) {
			retArr[i] = -1
					* (collarHeight - topBase[i]);
		}
		// The range is read before anything is overwritten. With the flag set, the base depth (and
		// an interval's top) are replaced in place, so a second call shifts the marker again.
		if (forceToBaseValue) {
			depth = retArr[1];
			if (this instanceof BoreholeInterval) {
				((BoreholeInterval) this).setTop(retArr[0]);
			}
		}
		return retArr;
	}

	/**
	 * Returns a specific type of queriable aux attribute from this marker
	 *
	 * @param attributeType
	 * @return the auxiliary attribute
	 */
	public AuxiliaryAttribute getAttribute(String attributeType) {
		// A null type returns at once without creating the attribute collection. Any other type
		// creates it if it is absent.
		if (attributeType == null) {
			return null;
		}
		return getAuxiliaryAttributes().getAuxiliaryAttribute(attributeType);
	}

	/**
	 * Returns a specific type of queriable aux attribute value from this marker
	 *
	 * @param attributeType
	 * @return the auxiliary attribute value
	 */
	public String getAttributeValue(String attributeType) {
		if (attributeType == null) {
			return null;
		}
		final AuxiliaryAttribute aa
				= getAuxiliaryAttributes().getAuxiliaryAttribute(attributeType);
		if (aa == null) {
			return null;
		}
		return aa.getValue();
	}

	/**
	 * A convenience method. Returns a lithology property if one exists.
	 *
	 * @return AuxiliaryAttribute
	 */
	public AuxiliaryAttribute getLithology() {
		return getAuxiliaryAttributes().getLithology();
	}

	/**
	 * These setters return the stored attribute, so callers can qualify it further.
	 */
	public AuxiliaryAttribute setLithology(String lithology) {
			return getAuxiliaryAttributes().setLithology(lithology);
	}

	public <T extends AuxiliaryAttribute> T setLithologyG(String lithology, T lithoAttrib) {
			return getAuxiliaryAttributes().setLithologyG(lithology, lithoAttrib);
	}

	/**
	 * A convenience method. Returns a lithostratigraphy property if one exists.
	 *
	 * @return AuxiliaryAttribute
	 */
	public AuxiliaryAttribute getLithostrat() {
		return getAuxiliaryAttributes().getLithostrat();
	}
	
	public <T extends AuxiliaryAttribute> T setLithostratG(String lithostrat, T lithoAttrib) {
			return getAuxiliaryAttributes().setLithostratG(lithostrat, lithoAttrib);
	}
	
	public AuxiliaryAttribute setLithostrat(String lithostrat) {
			return getAuxiliaryAttributes().setLithostrat(lithostrat);
	}

	/**
	 * A convenience method. Returns a chronostratigraphy property if one
	 * exists.
	 *
	 * @return AuxiliaryAttribute
	 */
	public AuxiliaryAttribute getChronostrat() {
		return getAuxiliaryAttributes().getChronostrat();
	}

	/**
	 * A convenience method. Sets a chronostratigraphy property.
	 *
	 * @param chronostrat
	 */
	public void setChronostrat(String chronostrat) {
		getAuxiliaryAttributes().setChronostrat(chronostrat);
	}

	/**
	 * A convenience method. Returns a base surface property if one exists.
	 *
	 * @return base surface
	 */
	public AuxiliaryAttribute getBaseSurfaceAttribute() {
		return getAuxiliaryAttributes().getBaseSurfaceAttribute();
	}

	/**
	 * Null safe replacement mutator for base surface of a borehole marker
	 *
	 * @param baseSurface
	 */
	public void setBaseSurfaceAttribute(String baseSurface) {
		getAuxiliaryAttributes().setBaseSurfaceAttribute(baseSurface);
	}

	/**
	 * @return AuxiliaryAttribute for the rock code
	 */
	public AuxiliaryAttribute getRockCode() {
		/*
		 * Rock code holds the same meaning as lithostratigraphy for the base
		 * of a horizon. This method aliases getLithostrat() to avoid property
		 * duplication.
		 */
		return this.getLithostrat();
	}

	/**
	 * Null safe mutator for rock code.
	 *
	 * @param rockCode
	 */
	public void setRockCode(String rockCode) {
		/*
		 * Rock code holds the same meaning as lithostratigraphy for the base
		 * of a horizon. This method aliases setLithostrat(String) to avoid
		 * property duplication.
		 */
		this.setLithostrat(rockCode);
	}

	/**
	 * Adds to the AuxiliaryAttributes collection feature.
	 * @param addedAttrib
	 */
	public void addAuxiliaryAttribute(AuxiliaryAttribute addedAttrib) {
		// Same lazy creation as in getAuxiliaryAttributes, so adding works on a marker that has no
		// attributes yet.
		if (auxiliaryAttributes == null) {
			auxiliaryAttributes = new AuxiliaryAttributes();
		}
		auxiliaryAttributes.setAuxiliaryAttribute(addedAttrib);
	}

	/**
	 * Merges all the attributes into the existing attribute collection.
	 *
	 * @param attributeList
	 */
	public void addCollectionOfAttributes(Collection<? extends AuxiliaryAttribute> attributeList) {
		if (auxiliaryAttributes == null) {
			auxiliaryAttributes = new AuxiliaryAttributes();
		}
		// The list must be non-null. Each entry is handed to setAuxiliaryAttribute one at a time,
		// so this collection decides how repeated names are handled.
		for (AuxiliaryAttribute aa : attributeList) {
			auxiliaryAttributes.setAuxiliaryAttribute(aa);
		}
	}

	protected void setGeoObjectModificationInfo(GeoObjectModificationInfo gom) {
		this.gom = gom;
	}
	/*
	 * Common place to store the depth for top/bottom (interval) and where only
	 * one scalar is available (markers). This may be a base 'datum' value
	 */
	protected double depth = Double.NaN;
	private AuxiliaryAttributes auxiliaryAttributes;
	private TestReadings testReadings;
	private BoreholeLog parentLog;
	private boolean sample;

	public void setAuxiliaryAttributes(AuxiliaryAttributes auxAttribs) {
		this.auxiliaryAttributes = auxAttribs;
	}

	/**
	 * Compares this marker with another for the purpose of ordering sequences
	 * of markers based on depth (for adding into handler lists, etc).
	 */
	@Override
	public int compareTo(BoreholeMarker otherMarker) {
		// Only depth is compared, never an interval's top. A NaN depth is neither less nor greater
		// than anything, so it compares as 0 against every marker.
		final Double d1 = depth;
		final Double d2 = otherMarker.getDepth();
		if (d1 < d2) {
			return -1;
		} else if (d1 > d2) {
			return 1;
		}
		return 0;
	}

	@Override
	public String toString() {
		final StringBuilder auxString = new StringBuilder(
				"BoreholeMarker [depth (base) ="
				+ depth + ", auxiliaryAttributes=\n"
				+ (auxiliaryAttributes == null ? "no flexible attribution recorded" : auxiliaryAttributes.toString()) + "]\n");
		auxString.append(testReadings == null ? "No core sample/test reading data" : "Core Sample/Test Readings: " + testReadings.toString());
		auxString.append("\nEnd Marker\n");
		return auxString.toString();
	}

	/**
	 * @return new Borehole pick sharing this marker's depth, identifier,
	 * modification info and attributes.
	 */
	public BoreholePick createPickBasedObject() {
		// The new pick shares this marker's identifier, modification info and attribute objects by
		// reference, so edits through either marker affect both. The attributes may be null if
		// they were never created.
		final BoreholePick bp = new BoreholePick();
		bp.setDepth(depth);
		bp.setGeoObjectIdentifier(goi);
		bp.setGeoObjectModificationInfo(gom);
		bp.setAuxiliaryAttributes(auxiliaryAttributes);
		return bp;
	}

	/**
	 * Informs whether this marker logically equates to other marker.
	 * Basically, it compares depth.
	 */
	@Override
	public boolean equals(Object otherMarker) {
		// A marker is always equal to itself, even with a NaN depth. Two distinct markers with NaN
		// depth are never equal.
		if (this == otherMarker) {
			return true;
		}
		if (otherMarker == null) {
			return false;
		}
		// Only exact class and depth matter, so a pick and an interval at the same depth are never
		// equal. Attributes and identifiers are ignored.
		if (getClass() != otherMarker.getClass()) {
			return false;
		}
		final BoreholeMarker oMarker = (BoreholeMarker) otherMarker;
		final Double otherDepth = oMarker.getDepth();
		final Double thisOne = depth;

		// cover rather awkward cases where a borehole marker has no depth info
		if (Double.valueOf(thisOne).equals(Double.NaN)
				|| Double.valueOf(otherDepth).equals(Double.NaN)) {
			return false;
		}
		// doubleToLongBits makes 0.0 and -0.0 unequal, which keeps equals consistent with
		// hashCode.
		if (Double.doubleToLongBits(depth) != Double
				.doubleToLongBits(oMarker.depth)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes only the depth bits, matching the only field equals compares.
		final int prime = 31;
		int result = 1;
		final long temp = Double.doubleToLongBits(depth);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Compares this marker depths against the depths ranges of the other
	 * marker, and returns true if the other marker's depth is either sets
	 * the upper- or lower boundaries of this marker, or is contained within
	 * this
	 * record.
	 *
	 * @param otherMarker
	 * @return true when coincidence test passes
	 */
	public boolean isCoincident(BoreholeMarker otherMarker) {
		// A NaN top marks a pick (see BoreholePick.getDepthRange). Example: this interval 10 to 20
		// contains another pick at 15 but not one at 25, which the outer base test rejects first.
		boolean isCoincident = false;
		final double[] topBase = getDepthRange();
		final double[] otherTopBase = otherMarker.getDepthRange();
		// the other marker's base must not lie below this marker's base
		if ((otherTopBase[1] <= topBase[1])) {
			// if this is a pick record
			if (Double.valueOf(topBase[0]).equals(Double.NaN)) {
				if (Double.valueOf(otherTopBase[0]).equals(Double.NaN)) {
					// if the other marker is a pick too - pick exactness test
					if (topBase[1] == otherTopBase[1]) {
						isCoincident = true;
					}
				} else if ((otherTopBase[1] >= topBase[1])
						&& (otherTopBase[0] <= topBase[1])) {
					// if the other marker is an interval - within bounds test
					isCoincident = true;
				}
			} else if (Double.valueOf(otherTopBase[0]).equals(Double.NaN)) {
				if ((otherTopBase[1] >= topBase[0])
						&& (otherTopBase[1] <= topBase[1])) { // if the other marker is a pick - within bounds test
					isCoincident = true;
				}
			} else if ((otherTopBase[0] >= topBase[0]) // finally there's the interval-based check if the borehole marker is an interval itself.
					&& (otherTopBase[1] <= topBase[1])) { // If the other marker is an interval - coincident test
				isCoincident = true;
			}
		}
		return isCoincident;
	}

	/**
	 * @return a simple mean depth value, without scaling off any true
	 * interpolation of stratal boundary if a boreholepick is coincident with
	 * this height.
	 */
	public abstract double getAverageDepth();

	/**
	 * @return true if the depth value is set.
	 */
	public boolean hasDepthValues() {
		// False while depth is still the NaN default.
		if (Double.isNaN(depth) || Double.valueOf(depth).equals(Double.NaN)) {
			return false;
		}
		return true;
	}	

	/**
	 * @return copy of this horizon
	 */
	@Override
	public abstract BoreholeMarker clone();

	/**
	 * @return the parent log of this object
	 */
	public BoreholeLog getParentLog() {
		return parentLog;
	}

	/**
	 * Sets the parent log of this object.
	 *
	 * @param parentLog
	 */
	public void setParentLog(BoreholeLog parentLog) {
		this.parentLog = parentLog;
	}

	/**
	 * Merges all the attributes from another marker's attributes into the
	 * existing attribute collection.
	 *
	 * @param otherAttributes
	 */
	public void mergeAuxiliaryAttributes(AuxiliaryAttributes otherAttributes) {
		// otherAttributes must be non-null. Its values are merged one by one through
		// addCollectionOfAttributes.
		addCollectionOfAttributes(otherAttributes.getAuxiliaryAttributes().values());
	}

	/**
	 * Returns the sample tests attributable to this point in depth.
	 *
	 * @return Sample or null if TestReading is not of type Sample
	 */
	public Sample getSampleFromThisHorizon() {
		// Returns null unless the single testReadings field currently holds a Sample.
		if (testReadings == null) {
			return null;
		}
		if (!(testReadings instanceof Sample)) {
			return null;
		}
		return (Sample) testReadings;
	}

	/**
	 * Returns the in-situ readings attributable to this point in depth.
	 *
	 * @return InSituMarkerReadingCollection or null if TestReading is not of
	 * type InSituMarkerReadingCollection
	 */
	public InSituMarkerReadingCollection getMarkerReadingCollection() {
		if (!(testReadings instanceof InSituMarkerReadingCollection)) {
			return null;
		}
		return (InSituMarkerReadingCollection) testReadings;
	}

	/**
	 * Sets the sample tests attributable to this point in depth.
	 *
	 * @param sampleFromThisHorizon
	 */
	public void setSampleFromThisHorizon(Sample sampleFromThisHorizon) {
		// Samples and in-situ collections share one field, so setting one replaces the other.
		// Unlike setTestReadings, this leaves the in-situ flag unchanged.
		this.testReadings = sampleFromThisHorizon;
	}

	/**
	 * Sets the in-situ readings attributable to this point in depth.
	 *
	 * @param readingCollection
	 */
	public void setReadingsCollectionForThisHorizon(
			InSituMarkerReadingCollection readingCollection) {
		this.testReadings = readingCollection;
	}

	/**
	 * Informs whether the marker has either a list of of attributes or in-situ
	 * marker data - either of which may contain some helpful information
	 * relavant to the downhole position of the marker.
	 *
	 * @return true if there are attribute or test reading data set
	 */
	public boolean hasAttributes() {
		// Attributes are checked first. Test readings are consulted only when there are no
		// attributes or they are empty.
		boolean hasData = false;
		if (auxiliaryAttributes != null
				&& !auxiliaryAttributes.getAuxiliaryAttributes().isEmpty()) {
			hasData = true;
		} else if (testReadings != null
				&& !testReadings.getTestReadings().isEmpty()) {
			hasData = true;
		}
		return hasData;
	}

	/**
	 * @return true if this instance has been designated as having a sampling
	 *         source
	 */
	public boolean isSample() {
		return sample;
	}

	/**
	 * @param sample
	 *            sets whether this point is a sample or not
	 */
	public void setAsSample(boolean sample) {
		this.sample = sample;
	}

	/**
	 * @return true if this marker has been explicitly flagged as an in-situ
	 * test marker or holds in-situ test readings
	 */
	public boolean isInSituTest() {
		if (inSituTestMarker) {
			return true;
		}
		if (testReadings != null
				&& testReadings instanceof InSituMarkerReadingCollection) {
			return true;
		}
		return false;
	}

	/**
	 * @return the test readings object attached to this marker
	 */
	public TestReadings getTestReadings() {
		return testReadings;
	}

	/**
	 * @param testReadings
	 *            sets the test readings object (defining a series of insitu
	 *            readings or lab sample tests)
	 */
	public void setTestReadings(TestReadings testReadings) {
		// Sets the in-situ flag unless the readings are a lab Sample, which clears it.
		this.testReadings = testReadings;
		setInSituTestExplicit(!(testReadings instanceof Sample));
	}

	/**
	 * @param inSituTest whether this marker is an in-situ measurement test marker (and not a lab test)
	 */
	public void setInSituTestExplicit(boolean inSituTest) {
		inSituTestMarker = inSituTest;
	}

	/**
	 * @return true if this marker has a SampleTests type collection of tests
	 */
	public boolean hasSampleTests() {
		if (testReadings == null || !(testReadings instanceof Sample)) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the flexible attribution capabilities of this library to set an
	 * attribute's value - even if it doesn't exist you can create it and its
	 * value in one method.
	 *
	 * @param attributeName
	 * @param attributeValue
	 */
	public void setAttributeValue(String attributeName, String attributeValue) {
		// Creates the attribute collection first if it is absent.
		this.getAuxiliaryAttributes().setAttributeValue(attributeName,
				attributeValue);

	}

}
