package ogms.porcupine.filters;

/**
 * Enumeration for field names in the geological log table
 * of the database. The names are accompanied by a category
 * flag (either 'LITHOSTRAT' or 'LITHOLOGY') which tells us which category
 * to use.
 * Also has an indication of whether attribute values of this type should 
 * requiresDicLookUp. Used to assist exporting to text file.
 *
 *
 */
public enum GeologicalLogFieldNames {
	
	/**
	 * First argument is the category, second the dictionary lookup flag. Only an exact "Y" counts
	 * as requiring lookup.
	 */
	LITHOLOGY("LITHOLOGY","Y"),
	LITHOSTRAT("LITHOSTRAT","Y"),
	/**
	 * The category is independent of the constant's name, and several constants share one.
	 */
	GEOL_GEOL("LITHOSTRAT","N"),
	GEOL_GEO2("LITHOLOGY","N"),
	GEOL_BGS("LITHOSTRAT","N"),
	GEOL_DESC_LITH("LITHOLOGY","N");

	private final String theCategory,dictLookUpInd;

	private GeologicalLogFieldNames(String category, String DictionaryLookupInd) {
		theCategory = category;
		dictLookUpInd=DictionaryLookupInd;
	}
	
	public String theCategory() {
		return theCategory;
	}
	
	private String dictLookUpInd(){
		return dictLookUpInd;
	}
	
	public boolean requiresDicLookup(){
		return dictLookUpInd.equals("Y");
	}
	
	/**
	 * Given the string this method returns the enumerated member.
	 * (ignoring cases)
	 * @param fieldNameStr
	 * @return
	 */
	public static GeologicalLogFieldNames getEFieldName(String fieldNameStr){
	    GeologicalLogFieldNames returnEname=null;
	    // Compares against the constant names, ignoring case. An unknown name gives null and a
	    // null argument throws. Names are unique, so at most one matches.
	    for(GeologicalLogFieldNames eName: GeologicalLogFieldNames.values()){
	        if(eName.toString().toUpperCase().equals(fieldNameStr.toUpperCase()))
	            returnEname=eName;
	    }
	    return returnEname;
	}

}
