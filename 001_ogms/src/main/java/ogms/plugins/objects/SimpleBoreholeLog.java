/*
 * Wraps a borehole log so its attributes can be read and written by name. setNativeObject must be
 * given a BoreholeLog before any other method is called, since each one works on that wrapped log.
 */
package ogms.plugins.objects;

import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;

public class SimpleBoreholeLog implements SimpleAttribution {
	
	private BoreholeLog log;
	
	@Override
	public String getValue(String attributeName) {
		AuxiliaryAttribute aa=log.getAuxiliaryAttributes().getAuxiliaryAttribute(attributeName);
		return aa.getValueAsString();
	}

	@Override
	public void setValue(String name, String value) {
		AuxiliaryAttribute aa=new AuxiliaryAttribute(name, value);
		log.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
		
	}
	
	public void setInterpreter(String name) {
		this.setUniqueInterpretationAttribute("INTERPRETER", name);
		
	}
	
	public void setContent(String name) {
		this.setUniqueInterpretationAttribute("CONTENT_CODE", name);
	}
	
	/**
	 * setInterpreter and setContent both come here. They add an identity attribute of the given
	 * type, INTERPRETER or CONTENT_CODE, to the log's identifier rather than to its auxiliary
	 * attributes.
	 */
	private void setUniqueInterpretationAttribute(String type, String name) {
		IdentityAttribute ia = new IdentityAttribute(type, name);
		log.getGeoObjectIdentifier().addAdditionalIdentityAttribute(ia);
	}

	public Object getNativeObject() {		
		return log;
	}

	public void setNativeObject(Object originallyLoadedObject) {
		// An object that is not a BoreholeLog is ignored, and the log already wrapped is kept.
		if (originallyLoadedObject instanceof BoreholeLog) {
			log = (BoreholeLog) originallyLoadedObject;
			
		}
		
	}
	/**
	 * Determines whether this SimpleBoreholeLog is equal to the SimpleBoreholeLog passed as a parameter
	 * @param otherSBL the other SimpleBoreholeLog to be compared
	 * @return boolean result of the comparison
	 */
	public boolean equals(SimpleBoreholeLog otherSBL){
		// Compares the wrapped logs by reference. The parameter type makes this an overload, not
		// an override of Object.equals.
		if (otherSBL.getNativeObject() == this.getNativeObject()){
			return true ;}

		return false;
	}
	
	
	
	

}
