package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Represents a measured depth point along a borehole. Elementary component of a
 * Borehole alongside the intervals. When a contiguous list of picks is used
 * instead of an interval to describe a layer, then the top and base become
 * synonymous with two consecutive picks. Properties inherited: depth,
 * AuxiliaryAttributes
 *<br>
 * A pick may also be used as a marker to attribute things like lab/in-situ
 * test results via its test readings.
 */
public class BoreholePick extends BoreholeMarker {

	/**
	 * @return the lithology above the pick
	 */
	public AuxiliaryAttribute getLithologyAbove() {
		// Each getter/setter pair must use the same fixed key. Getters create an empty attribute
		// collection if none exists.
		return getAuxiliaryAttributes().getAuxiliaryAttribute("LITHOLOGY_ABOVE");
	}

	public void setLithologyAbove(String lithology) {
		// Builds a new attribute under the fixed key on every call rather than editing an existing
		// one.
		AuxiliaryAttribute lithologyAttrib = new AuxiliaryAttribute("LITHOLOGY_ABOVE", lithology);
		getAuxiliaryAttributes().setAuxiliaryAttribute(lithologyAttrib);
	}

	/**
	 * @return the lithostratigraphy name/id above the pick
	 */
	public AuxiliaryAttribute getLithostratAbove() {
		return getAuxiliaryAttributes().getAuxiliaryAttribute("LITHOSTRAT_ABOVE");
	}

	public void setLithostratAbove(String lithoStratigraphy) {
		AuxiliaryAttribute lithoStratAttrib = new AuxiliaryAttribute("LITHOSTRAT_ABOVE", lithoStratigraphy);
		getAuxiliaryAttributes().setAuxiliaryAttribute(lithoStratAttrib);
	}

	/**
	 * @return the chronostratigraphic age/era/period above the pick
	 */
	public AuxiliaryAttribute getChronostratAbove() {
		return getAuxiliaryAttributes().getAuxiliaryAttribute("CHRONOSTRAT_ABOVE");
	}

	public void setChronostratAbove(String chronostrat) {
		AuxiliaryAttribute chronoStratAttrib = new AuxiliaryAttribute("CHRONOSTRAT_ABOVE", chronostrat);
		getAuxiliaryAttributes().setAuxiliaryAttribute(chronoStratAttrib);
	}

	/**
	 * @return the lithology below the pick
	 */
	public AuxiliaryAttribute getLithologyBelow() {
		return getAuxiliaryAttributes().getAuxiliaryAttribute("LITHOLOGY_BELOW");
	}

	public void setLithologyBelow(String lithology) {
		AuxiliaryAttribute lithologyAttrib = new AuxiliaryAttribute("LITHOLOGY_BELOW", lithology);
		getAuxiliaryAttributes().setAuxiliaryAttribute(lithologyAttrib);
	}

	/**
	 * @return the lithostratigraphy name/id below the pick
	 */
	public AuxiliaryAttribute getLithostratBelow() {
		return getAuxiliaryAttributes().getAuxiliaryAttribute("LITHOSTRAT_BELOW");
	}

	public void setLithostratBelow(String lithoStratigraphy) {
		AuxiliaryAttribute lithoStratAttrib = new AuxiliaryAttribute("LITHOSTRAT_BELOW", lithoStratigraphy);
		getAuxiliaryAttributes().setAuxiliaryAttribute(lithoStratAttrib);
	}

	/**
	 * @return the chronostratigraphic age/era/period below the pick
	 */
	public AuxiliaryAttribute getChronostratBelow() {
		return getAuxiliaryAttributes().getAuxiliaryAttribute("CHRONOSTRAT_BELOW");
	}

	public void setChronostratBelow(String chronostrat) {
		AuxiliaryAttribute chronoStratAttrib = new AuxiliaryAttribute("CHRONOSTRAT_BELOW", chronostrat);
		getAuxiliaryAttributes().setAuxiliaryAttribute(chronoStratAttrib);
	}

	/**
	 * @return optional description of the surface type at the point where the
	 * pick was interpreted.
	 */
	public AuxiliaryAttribute getSurfaceType() {
		return getAuxiliaryAttributes().getAuxiliaryAttribute("SURFACE_TYPE");
	}

	public void setSurfaceType(String surfaceTypeLabel) {
		AuxiliaryAttribute surfaceTypeAttrib = new AuxiliaryAttribute("SURFACE_TYPE", surfaceTypeLabel);
		getAuxiliaryAttributes().setAuxiliaryAttribute(surfaceTypeAttrib);
	}

	/**
	 * @return a string to display for identifying this surface.
	 */
	public AuxiliaryAttribute getSurfaceName() {
		return getAuxiliaryAttributes().getAuxiliaryAttribute("SURFACE_NAME");
	}

	public void setSurfaceName(String surfaceName) {
		AuxiliaryAttribute surfaceNameAttrib = new AuxiliaryAttribute("SURFACE_NAME", surfaceName);
		getAuxiliaryAttributes().setAuxiliaryAttribute(surfaceNameAttrib);
	}

	@Override
	public double[] getDepthRange() {
		// The NaN top is what isCoincident and getDepthsToAlternativeDatum use to tell a pick from
		// an interval.
		final double[] retArr = new double[2];
		retArr[0] = Double.NaN;
		retArr[1] = getDepth();
		return retArr;
	}

	@Override
	public double getAverageDepth() {
		return getDepth();
	}

	@Override
	public BoreholePick clone() {
		// Copies depth and shares the identifier and modification info by reference. Attributes,
		// test readings, parent log and sample flag are not carried over.
		BoreholePick bp = new BoreholePick();
		bp.setGeoObjectIdentifier(getGeoObjectIdentifier());
		bp.setGeoObjectModificationInfo(getGeoObjectModifications());
		bp.setDepth(getDepth());
		return bp;
	}

	/**
	 * @return copy to an interval with uniform depths (a 1D line)
	 */
	public BoreholeInterval createIntervalBasedObject() {
		// Top and base both equal the pick depth, giving a zero-length interval. The attribute
		// object is shared, and is created first if it is absent.
		BoreholeInterval interval = new BoreholeInterval();
		interval.setDepth(depth);
		interval.setTop(depth);
		interval.setGeoObjectIdentifier(getGeoObjectIdentifier());
		interval.setGeoObjectModificationInfo(getGeoObjectModifications());
		interval.setAuxiliaryAttributes(getAuxiliaryAttributes());
		return interval;
	}

	@Override
	public String toString() {
		return "Borehole Pick:\n" + super.toString();
	}

	/*
	 * A pick holds no measurement value of its own.
	 */
	public AuxiliaryAttribute getMeasurementValue() {
		// Always null for a pick.
		return null;
	}

}
