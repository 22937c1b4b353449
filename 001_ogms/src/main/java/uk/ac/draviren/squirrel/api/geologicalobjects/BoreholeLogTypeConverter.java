/*
 * Converts a pick-based log into an interval-based log by copying its identifier and auxiliary
 * attributes, then turning each pick into an interval whose base is that pick's depth and whose
 * top is the previous pick's depth.
 */
package uk.ac.draviren.squirrel.api.geologicalobjects;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class BoreholeLogTypeConverter {

  public static IntervalBasedBoreholeLog convert(PickBasedBoreholeLog in) {
	  if ( in == null ) {
		  return null;
	  }
	  
	  IntervalBasedBoreholeLog out = new IntervalBasedBoreholeLog();
	  out.setGeoObjectIdentifier(in.getGeoObjectIdentifier());
	  if ( in.getAuxiliaryAttributes().getAuxiliaryAttributes() != null ) {
		  for( AuxiliaryAttribute aa : in.getAuxiliaryAttributes().getAuxiliaryAttributes().values() ) {
			  out.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		  }
	  }
	  // The first interval starts at 0, so picks at 5 and 12 give intervals 0–5 and 5–12.
	  double top = 0.0;
	  if ( in.getMarkers() != null ) {
		  for (BoreholePick pick : in.getMarkers()) {
			  double base = pick.getDepth();
			  BoreholeInterval interval = new BoreholeInterval();
			  // setTop compares the new top against the base, so the base is set first.
			  interval.setBase(base);
			  interval.setTop(top);
			  interval.setGeoObjectIdentifier(pick.getGeoObjectIdentifier());
			  if ( pick.getAuxiliaryAttributes().getAuxiliaryAttributes() != null ) {
				  for( AuxiliaryAttribute aa : pick.getAuxiliaryAttributes().getAuxiliaryAttributes().values() ) {
					  interval.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
				  }
			  }
			  // addMarker re-sorts the marker list after each insertion.
			  out.addMarker(interval);
			  top = base;
		  }
	  }
	  return out;
  }

}
