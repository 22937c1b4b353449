/*
 * Indexes MetadataRecord objects by their metadata ID in a HashMap created on first use. Adding a
 * record whose ID is already present replaces the earlier one, and records with a null ID are
 * ignored. Lookups return null or false until a record exists.
 */
package uk.ac.draviren.squirrel.api.metadata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MetadataRecordCollection {

	
private HashMap<String,MetadataRecord> records;
	
	public MetadataRecordCollection(){}
	
	public void removeRecord(MetadataRecord mr){
		if(hasRecords()){
			records.remove(mr.getMetadataID());
		}
	}

	public void removeEntry(MetadataEntry me){
		if(hasRecords()){
			// Scans every record and removes the entry from each one that holds it.
			Iterator iterator = getRecords().iterator();
			while (iterator.hasNext()) {
				MetadataRecord mr = (MetadataRecord) iterator.next();
				mr.removeEntry(me);
			}
		}
	}
	
	public void addRecord(MetadataRecord record){
		if(record==null || record.getMetadataID()==null){
			return;
		}
		if(records==null){
			records=new HashMap<String, MetadataRecord>();
		}
		records.put(record.getMetadataID(), record);
	}
	
	public MetadataRecord getMetadataRecord(String mid){
		if(!hasRecords()){
			return null;
		}else {
			return records.get(mid);
		}
	}
	
	public MetadataRecord getMetadataRecord(MetadataIdentifier mid){
		if(!hasRecords()){
			return null;
		}else {
			return records.get(mid.getMetadataID());
		}
	}
	
	
	public boolean containsRecord(String mid){
		if(hasRecords()){
			return records.containsKey(mid);
		} else {
			return false;
		}
	}
	
	public boolean hasRecords(){
		if(records!=null && records.size() > 0){
			return true;
		} else {
			return false;
		}
	}
	
	public Collection<MetadataRecord> getRecords(){
		if(records==null){
			records=new HashMap<String, MetadataRecord>();
		}
		// Returns the map's live values view, so removing from it removes records; the first call
		// creates the map.
		return records.values();
	}

}
