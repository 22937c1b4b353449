/*
 * Wraps a borehole marker that is either a depth pick or a top/base interval. Depth, top and base
 * calls go to whichever kind is wrapped, and the marker's auxiliary attributes can be read and
 * written by name. setNativeObject must supply the marker first.
 */
package ogms.plugins.objects;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

public class SimpleBoreholeMarker implements SimpleAttribution {
	
	private BoreholeMarker bm;

	// TODO come back and handle these methods correctly
	public double getDepth() {

		// An interval has no single depth, so it gives Double.MIN_VALUE, the smallest positive
		// double, as a sentinel. Any other marker is cast to BoreholePick.
		if (bm instanceof BoreholeInterval)
			return Double.MIN_VALUE;
		else
			return ((BoreholePick) bm).getDepth();

	}

	public double getTop() {

		// A pick has no top or base, so both getters return the Double.MIN_VALUE sentinel for it.
		// Any other marker is read as an interval.
		if (bm instanceof BoreholePick)
			return Double.MIN_VALUE;
		else
			return ((BoreholeInterval) bm).getTop();
	}

	public double getBase() {

		if (bm instanceof BoreholePick)
			return Double.MIN_VALUE;
		else
			return ((BoreholeInterval) bm).getBase();
	}
	
	
	public void setDepth(double dbl) {
		// Each setter acts only on the matching kind of marker: setDepth on a pick, setTop and
		// setBase on an interval. On the other kind the value is dropped.
		if (bm instanceof BoreholePick)
				((BoreholePick) bm).setDepth(dbl);
	}
	
	public void setTop(double dbl) {
		if (bm instanceof BoreholeInterval)
				((BoreholeInterval) bm).setTop(dbl);
	}
	
	public void setBase(double dbl) {
		if (bm instanceof BoreholeInterval)
				((BoreholeInterval) bm).setBase(dbl);
	}

	@Override
	public String getValue(String attributeName) {
		AuxiliaryAttribute aa=null;
		
			aa = (bm.getAuxiliaryAttributes().getAuxiliaryAttribute(attributeName));
		return aa.getValueAsString();		
	}
	

	@Override
	public void setValue(String name, String value) {
		AuxiliaryAttribute aa=new AuxiliaryAttribute(name,value);
		bm.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);		
	}

	public Object getNativeObject() {
		return bm;
	}

	public void setNativeObject(Object originallyLoadedObject) {
		if (originallyLoadedObject instanceof BoreholeMarker) {
			bm = (BoreholeMarker) originallyLoadedObject;
		}

	}
	/**
	 * Determines whether this SimpleBoreholeMarker is equal to the SimpleBoreholeMarker passed as a parameter
	 * @param otherSBM the other SimpleBoreholeMarker to be compared
	 * @return boolean result of the comparison
	 */
	public boolean equals(SimpleBoreholeMarker otherSBM){
		if (otherSBM.getNativeObject() == this.getNativeObject()){
			return true ;}

		return false;
	}

}
