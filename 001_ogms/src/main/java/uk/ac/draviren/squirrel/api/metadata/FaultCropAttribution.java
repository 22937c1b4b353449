package uk.ac.draviren.squirrel.api.metadata;

import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;

/**
 * Attributes relating to the observed intersection between a Cropline and a Fault object
 *
 */
public class FaultCropAttribution {

	/**
	 * Null means no fault is set, which hasMappedFault reports as false.
	 */
	private MappedFault parentFault = null;

	public FaultCropAttribution() {
	}
	
	/**
	 * @return the parentFault
	 */
	public MappedFault getMappedFault() {
		return parentFault;
	}


	/**
	 * Sets the parent {@link MappedFault}
	 * @param mf the parentFault to set
	 */
	public void setMappedFault(MappedFault mf) {
		this.parentFault = mf;
	
	}
	
	/**
	 * Returns true if a parent fault is set
	 * @return true if a parent fault is set
	 */
	public boolean hasMappedFault(){
		if(this.parentFault != null) return true;
		
		return false;
	}
}
