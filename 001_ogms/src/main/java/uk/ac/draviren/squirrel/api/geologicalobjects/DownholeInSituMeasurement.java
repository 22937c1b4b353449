package uk.ac.draviren.squirrel.api.geologicalobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ogms.api.reference.DictionaryEntry;

import uk.ac.draviren.squirrel.api.metadata.AttributeWithSecondaryDescriptiveAttribution;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttributeBroadCategory;

/**
 * If the Measurement is defined at point location
 * a measure made downhole as an attribute of a depth point
 *
 * or
 *
 * If the measurements are assumed to be constant between two depth points (as for geotech)
 * then its termed interval measurements - even though they are point measurements at the two depth codes
 * the assertion is automatically present that the measurements taken will be valid for the data region between.
 *
 */
public abstract class DownholeInSituMeasurement implements FlexibleAttribution, AttributeWithSecondaryDescriptiveAttribution, BoreholeDownholeMeasurementMarkerCollectionHolder {

	// basic measure attributes
    private AuxiliaryAttributes flexAttrs = null;
	private String measurementType = null;
	private String measurementCode = null;
	/**
	 * Starts as an "undefined" entry, so the "unknown" fallbacks below apply only after the unit
	 * is explicitly set to null.
	 */
	private DictionaryEntry measurementUnitType = new DictionaryEntry("undefined", "Undefined");

	// secondary - interpreted attributes of the measurement - 
	//				e.g. logged: "Good matrix specimen strength for the Kettleness Member; occasional silty stringers"
	private AuxiliaryAttributes secondaryAttributes = null;
	
	private GeologicalAttributeBroadCategory broadMeasurementCategory = null;
	
	// or the value assigned of the measured physical property over a depth range
	private List< BoreholeMarker > intervalMeasurements = null;

	public DownholeInSituMeasurement( GeologicalAttributeBroadCategory category ) {
		broadMeasurementCategory = category;
	}

	public DownholeInSituMeasurement() {
	}


	/**
	 * Re-sorts after every insert so the list stays in BoreholeMarker natural order; an insert
	 * costs a full sort.
	 */
	public < T extends BoreholeMarker > void addMarker( T marker ) {
		if ( intervalMeasurements == null) {
			intervalMeasurements = new ArrayList<>();
		}
		intervalMeasurements.add( marker );
		Collections.sort( intervalMeasurements );
	}

	/**
	 * This is used to determine if the object has any data.
	 *
	 * @return  true if empty or false if contains works
	 */
	public boolean isEmptyOfData( ) {
		// A non-null secondaryAttributes counts as data even when it holds nothing, and
		// getSecondaryAttributes creates one on first call. Calling that getter therefore makes
		// this method return false.
		if ( intervalMeasurements != null && !intervalMeasurements.isEmpty( ) ||
			 secondaryAttributes != null ) {
			return false;
		}
		return true;
	}


	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		// Needs the exact same class, so a geotechnical and a geophysical measurement with equal
		// codes differ.
		if ( getClass() != obj.getClass()) {
			return false;
		}
		final DownholeInSituMeasurement other = (DownholeInSituMeasurement) obj;
		// With a null code on either side, objects are equal only when they are the same instance.
		if ( measurementCode == null || other.measurementCode == null ) return false;

		// Codes are compared ignoring case, so "gt_1" equals "GT_1".
		if ( measurementCode.equalsIgnoreCase( other.measurementCode ) ) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		if ( measurementCode == null ) {
			return 0;
		}
		int h = 0;
		for ( int i = 0; i < measurementCode.length(); i++ ) {
			h = 31 * h + Character.toLowerCase( Character.toUpperCase( measurementCode.charAt( i ) ) );
		}
		return h;
	}

	/**
	 * A more detailed explanation of the specific measure.
	 *
	 * e.g. "g/cc" or "Natural Gamma"
	 */
	public String getMeasurementType() {
		return measurementType;
	}
	
	/**
	 * A short version of measurement type to display in the short labels
	 */
	public String getMeasurementTypeSubstring() {
		// With no '/' indexOf gives -1, and the +1 makes it 0, so the whole type is returned;
		// "g/cc" gives "cc".
		int posn = measurementType.indexOf( '/' ) + 1;
		return measurementType.substring( posn );
	}

	/**
	 * The first part of the whole code/number
	 */
	public String getMeasurementCodePrefix() {
		if ( measurementCode == null ) {
			return "";
		}
		// For "ABC_12" the prefix is "ABC"; with no underscore the whole code is returned, and a
		// null code gives "".
		int posn = measurementCode.indexOf( '_' );
		if ( posn < 0 ) {
			return measurementCode;
		}
		return measurementCode.substring( 0, posn );
	}

	public void setMeasurementType( String measurementType ) {
		this.measurementType = measurementType;
	}

	public GeologicalAttributeBroadCategory getBroadMeasurementCategory() {
		return broadMeasurementCategory;
	}

	public void setBroadMeasurementCategory( GeologicalAttributeBroadCategory broadMeasurementCategory ) {
		this.broadMeasurementCategory = broadMeasurementCategory;
	}


	@Override
	public AuxiliaryAttributes getSecondaryAttributes() {
		if ( secondaryAttributes == null ) {
			secondaryAttributes = new AuxiliaryAttributes( );
		}
		return secondaryAttributes;
	}

	@Override
	public void setSecondaryAttributes( AuxiliaryAttributes secondaryAttributes ) {
		this.secondaryAttributes = secondaryAttributes;
	}


	@Override
	public void addSecondaryAttributeToCollection( AuxiliaryAttribute attribute )
	{
		if ( secondaryAttributes == null ) {
			secondaryAttributes = new AuxiliaryAttributes( );
		}
		secondaryAttributes.setAuxiliaryAttribute( attribute );
	}

	public void addCollectionOfSecondaryAttributes( Collection< AuxiliaryAttribute > attributeCollection )
	{
		if ( secondaryAttributes == null ) {
			secondaryAttributes = new AuxiliaryAttributes( );
		}
		for ( AuxiliaryAttribute aa : attributeCollection ) {
			secondaryAttributes.setAuxiliaryAttribute( aa );
		}
	}


	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder( "MeasurementType=" ).append( measurementType ).append(", broadMeasurementCategory=").
		   append(broadMeasurementCategory.toString()).toString() );
		sb.append("\n");
		sb.append(new StringBuilder( "MeasurementCode=" ).append(measurementCode).toString() );
		sb.append("\n");
		if ( measurementUnitType != null ) {
			sb.append(new StringBuilder( "Measure Units=" ).append( measurementUnitType.toString( )).toString() );
			sb.append("\n");
		}
		if ( secondaryAttributes != null ) {
			sb.append("Secondary Attributes:\n");
			sb.append(secondaryAttributes.toString());
			sb.append("\n");
		}
		if ( intervalMeasurements != null ) {
			sb.append("Interval measurements:\n");
			for ( BoreholeMarker bi : intervalMeasurements ) {
				sb.append(new StringBuilder( "Interval: " ).append( bi.toString() ).append("\n").toString() );
			}
		}

		return sb.toString();
	}


	public String getLabel() {
		// String.valueOf prints a null type as "null" instead of throwing.
		return new StringBuilder( String.valueOf( measurementType ) ).append( " [Units " ).append( measurementUnitType.toString( ) ).append("]" ).toString();
	}


	public String coreSummaryToString( ) {
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder( "MeasurementType=" ).append( measurementType ).append(", broadMeasurementCategory=").
				 append(broadMeasurementCategory.toString()).toString() );
		sb.append("\n");
		if ( measurementUnitType != null ) {
			sb.append(new StringBuilder( "Measure Units=" ).append( measurementUnitType.toString( )).toString() );
			sb.append("\n");
		}
		return sb.toString();
	}


	/**
	 *
	 * @return  the units of the measurement as a string or "unknown" if not set
	 */
	public String getMeasurementUnitType( ) {
		return ( measurementUnitType == null) ? "unknown" : measurementUnitType.getValue( );
	}

	public DictionaryEntry getMeasurementUnitTypeAsDicEntry( ) {
		return ( measurementUnitType == null) ? new DictionaryEntry( "unknown", "unknown" ) : measurementUnitType;
	}

	public void setMeasurementUnitType( DictionaryEntry measurementUnitType ) {
		this.measurementUnitType = measurementUnitType;
	}


	@Override
	public Map< String, Double > getAverageMeasurementValuesDownhole( ) {
		// stacking and lists of each measurement type into a Map
		Map< String, List< Double > > averageMeasurementValueMap = new HashMap<>( );
		AuxiliaryAttribute aa = null;
		// Groups values by attribute name across all markers, then averages each group. Every
		// group holds at least one value, so count is never zero at the division.
		if ( getMarkerHorizons() == null ) {
			return new HashMap<>( );
		}
		for ( BoreholeMarker marker : getMarkerHorizons() ) {
			for ( String auxAname : marker.getAuxiliaryAttributes().getAuxiliaryAttributes().keySet() ) {
				if ( !averageMeasurementValueMap.containsKey( auxAname ) ){
					averageMeasurementValueMap.put( auxAname, new ArrayList<>() );
				}
				aa = marker.getAuxiliaryAttributes().getAuxiliaryAttributes().get( auxAname );
				averageMeasurementValueMap.get( auxAname ).add( aa.getValueAsFloat() );
			}
		}
		// then return averages
		Map< String, Double > returnMap = new HashMap<>( );
		double cumulative = 0.0;
		double average = 0.0;
		int count = 0;
		for ( String auxAname : averageMeasurementValueMap.keySet() ) {
			cumulative = 0.0;
			count = 0;
			for ( Double val : averageMeasurementValueMap.get( auxAname )) {
				cumulative += val;
				count++;
			}
			// Example: values 2.0 and 4.0 for one name give 3.0.
			average = cumulative/count;
			returnMap.put( auxAname, average );
		}
		return returnMap;
	}

	@Override
	public List<? extends BoreholeMarker> getMarkerHorizons( ) {
		return intervalMeasurements;
	}

	/**
	 * Moves the secondary attributes onto the interval markers; if the marker list
	 * is absent or empty, a single dummy marker is added to store the original attributes.
	 * The secondary attributes are cleared afterwards.
	 *
	 * @return its own bm list of interval markers that contain the aux value OR
	 * 	  a dummy interval containing equivalent aux values...
	 */
	public List<? extends BoreholeMarker> buildAllMeasAsEquivalentFlatAuxiliaryAttributes() {
		AuxiliaryAttribute newAuxAttribute;
		// The field is read into a local because it is set to null once the copy is done.
		AuxiliaryAttributes secondaryAttributes = this.secondaryAttributes;

		// only processon those with auxiliary attributes in the helper...
		if ( secondaryAttributes != null && secondaryAttributes.getAuxiliaryAttributes() != null ) {

			if (intervalMeasurements != null && !intervalMeasurements.isEmpty()) {
				for ( BoreholeMarker marker : intervalMeasurements ) {
					// Double.toString gives text such as "51.0". The attribute value is searched
					// for this exact text, so "51m" in the value would not match depth 51.0.
					String markerDepth = (Double.valueOf(marker.getDepth())).toString(); //e.g. Pick A at 51.0m
					// new attrs for the marker
					List<AuxiliaryAttribute> newAttributeList = new ArrayList<>();
					for ( AuxiliaryAttribute aa : secondaryAttributes.getAuxiliaryAttributes().values() ) {

						newAuxAttribute = new AuxiliaryAttribute(aa.getName());
						String aaValueString = aa.getValueAsString();
						String newStr = null;

						// If the value names this depth, the text from the next ": " up to the
						// next ';', or to the end, is used. For example, "A at 51.0m: firm clay; B
						// at 60.0m: sand" gives "firm clay" for depth 51.0. Otherwise the whole
						// value is copied.
						int posnA = aaValueString.indexOf(markerDepth);
						if ( posnA >= 0 && aaValueString.indexOf( ": " , posnA ) >= 0 ) {
							int posn1 = aaValueString.indexOf( ": " , posnA ) + 2;
							int posn2 = aaValueString.indexOf( ";" , posn1 );
							if ( posn2 >= 0 ) {
								newStr = aaValueString.substring( posn1, posn2 );
							}
							else {
								newStr = aaValueString.substring( posn1 );
							}
							newAuxAttribute.setValue(newStr);
							
						} else {
						// clone the old attrs from the default aux atts list
							newAuxAttribute.setValue(aa.getValueAsString());
						}
						newAttributeList.add( newAuxAttribute );
					}
					marker.addCollectionOfAttributes( newAttributeList );
				}
			}
			else {
				// flat attrs without actual pick intervals
				BoreholeInterval dummyPickMarker =  new BoreholeInterval();
				dummyPickMarker.setDepth(0.0);
				dummyPickMarker.setTop(0.0);
				dummyPickMarker.addCollectionOfAttributes(secondaryAttributes.getAuxiliaryAttributes().values());
				addMarker(dummyPickMarker);
			}
		}
		// Runs on every path; any secondary attributes have been moved onto the markers above.
		this.secondaryAttributes = null;

		return intervalMeasurements;
	}


	public String getMeasurementCode() {
		return measurementCode;
	}

	public void setMeasurementCode( String measurementCode ) {
		this.measurementCode = measurementCode;
	}


	@Override
	public String getMyType() {
		return "InSitu";
	}


	/**
	 * Finds the marker in the list that is equal to the given one.
	 *
	 * @param  otherInterval  the borehole interval to be used to find a marker at/equivalent to it
	 * @return                the borehole interval if found in the list - enables insertion to be avoided
	 */
	public BoreholeMarker findIntervalOnDepth( BoreholeMarker otherInterval ) {
		BoreholeMarker returnInterval = null;
		// Returns the first marker that is equal under BoreholeMarker equals, or null when none
		// matches.
		if ( intervalMeasurements == null ) {
			return null;
		}
		for ( BoreholeMarker bi : intervalMeasurements ) {
			if ( bi.equals( otherInterval ) ) {
				returnInterval = bi;
				break;
			}
		}
		return returnInterval;
	}


	public void clearIntervals() {
		// Sets the list to null rather than emptying it, so addMarker starts a fresh list.
		this.intervalMeasurements = null;
	}

	public List< BoreholeMarker > getIntervalMeasurements() {
		return intervalMeasurements;
	}

	@Override
	public AuxiliaryAttributes getAuxiliaryAttributes() {
		if ( flexAttrs == null ) {
			flexAttrs = new AuxiliaryAttributes( );
		}
		return flexAttrs;
	}

}
