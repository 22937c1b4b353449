package uk.ac.draviren.squirrel.api.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * manages all available fields/attributes available in this environment.
 * Fields are held statically, keyed by upper-cased name.
 */
public class AttributeFieldManager {
	/**
	 * Keys are upper-cased, so lookups ignore case while each field keeps its original name.
	 */
	private static Map<String, AttributeField> fields = new HashMap<String, AttributeField>();
	
	/**
	 * @param createIfMissing currently ignored; a missing field is always created
	 */
	public static AttributeField getField(String fieldName, boolean createIfMissing) {
		// A null name returns null. Every other miss adds a new field to the shared map.
		if(fieldName == null){
			return null;
		}
		
		AttributeField field = fields.get(fieldName.toUpperCase());
		if(field != null){
			return field;
		}else{
			AttributeField newField = new AttributeField(fieldName);
			
			addField(newField);
			
			return newField;
		}
	}

	/**
	 * Keeps an existing field of the same name.
	 */
	public static void addField(String name) {
		if(name == null){
			return;
		}
		
		if(!containsField(name)){
			AttributeField newField = new AttributeField(name);
			
			addField(newField);
		}
	}
	
	public static boolean containsField(String name) {
		if(name == null){
			return false;
		}
		
		return fields.containsKey(name.toUpperCase());
	}
	
	/**
	 * Replaces any field whose upper-cased name matches.
	 */
	public static void addField(AttributeField field) {
		if(field == null || field.getName() == null){
			return;
		}
		fields.put(field.getName().toUpperCase(), field);
	}
}
