/*
 * Holds the identifier, entry number and metadata group of an AGS metadata record, together with
 * pass-through auxiliary attributes. getMetadataID and getId read the same id field, and
 * setMetadataID and setId write it. Equality is strict: two separate records are equal only when
 * their groups match, both ids are non-null and equal, and both entry numbers are at least 1 and
 * equal.
 */
package uk.ac.draviren.squirrel.api.metadata;

import uk.ac.draviren.squirrel.api.io.ags.AGSGroup;

public class AGSMetadataRecord implements MetadataIdentifier{

	private String id; //E.g. a FOLDER id or a PROJECT id
	/**
	 * The default of 0 keeps this record unequal to every other record object until the number is
	 * set to 1 or more.
	 */
	private int elementEntryNo = 0;
	private AGSGroup.METADATAGROUP metadataGroup = null; 
	private AuxiliaryAttributes attributes = new AuxiliaryAttributes(); //Could enable clients to pass through attributes that we don't help with...

	public String getMetadataID() {return id;};
	public void setMetadataID(String mid) {this.id = mid;};

	public boolean hasMetadataID() {
		if(id == null || id.isEmpty()){
			return false;
		}else{
			return true;
		}
	}
	
	public String generateMetadataID() {
		return null;
	}

	public AuxiliaryAttributes getAttributes() {
		return attributes;
	}
	public void setAttributes(AuxiliaryAttributes attributes) {
		this.attributes = attributes;
	}
	public AGSGroup.METADATAGROUP getMetadatagroup() {
		return metadataGroup;
	}
	public void setMetadatagroup(AGSGroup.METADATAGROUP metadatagroup) {
		this.metadataGroup = metadatagroup;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getElementEntryNo() {
		return elementEntryNo;
	}
	public void setElementEntryNo(int elementEntryNo) {
		this.elementEntryNo = elementEntryNo;
	}
	
	public String getUniqueString(){
		// The id and entry number are joined with a slash, so id "F1" with entry 3 gives "F1/3"; a
		// null id appears as "null".
		return id + "/" + elementEntryNo;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + elementEntryNo;
		// The hash mixes the same three fields that equals compares, so records that are equal
		// also share a hash.
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (metadataGroup == null ? 0 : metadataGroup.hashCode());
		return result;
	}

	public boolean equals(Object otherAGSMetadataGrp) {
		AGSMetadataRecord otherRecord;

		if (this == otherAGSMetadataGrp){
			return true;
		}else if (otherAGSMetadataGrp == null || !getClass().equals(otherAGSMetadataGrp.getClass()) ){
			return false;
		}else{
			//we now know that both Objects are of the same type...
			otherRecord = (AGSMetadataRecord)otherAGSMetadataGrp;

			if (metadataGroup == null ? otherRecord.getMetadatagroup() != null : !metadataGroup.equals( otherRecord.getMetadatagroup()) ){
				return false;
			}else if (id == null && otherRecord.id != null || id != null && otherRecord.id == null){
				return false;
			}else if (id == null && otherRecord.id == null){
				// Two null ids count as different even when the group and entry number match.
				return false;
			}else{
				// can have local keys different from system assigned keys...
				if (elementEntryNo >= 1 && otherRecord.getElementEntryNo() >= 1){
					if (id.equals(otherRecord.getId()) && elementEntryNo == otherRecord.getElementEntryNo() ){
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}
		}
	}
}
