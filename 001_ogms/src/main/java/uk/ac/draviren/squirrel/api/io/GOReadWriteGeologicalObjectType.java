package uk.ac.draviren.squirrel.api.io;

import uk.ac.draviren.squirrel.api.geologicalobjects.AtomicGeologicalObject;

/**
 * Geological Object readers/writers may often need to store information about
 * the type of GeologicalObject in a file name (Cropline objects are written
 * to file names containing a particular string, split readers contain a different
 * string in their name etc).
 * 
 * As we come to manipulate large numbers of differing data types, this requires
 * a means of centralizing responsibility for "what name strings are associated
 * with what object types".
 * 
 * This enum does this task (of storing a particular type of Atomic GeologicalObject
 * with the String token to name its relevant file): is extensible (by adding 
 * entries in future to associate new String tokens with new object types).
 * 
 * Exposes methods to:
 * 
 *  get an enum instance of an Atomic Geological Object type, given a file name
 *  which may or may not contain a string representation of the geological object 
 *  type
 * 
 *  get a String token that can be used to name/describe a particular type of 
 *  geological object, given an enum instance of that type
 * 
 * 
 *
 */
 public  enum GOReadWriteGeologicalObjectType
{
	/**
	 * fileNameString is matched as a case-insensitive substring of file names, so a new token that
	 * contains an existing one changes which type is found.
	 */
	SECTION ("cross-sections", "SECT"),
	CROPLINE ("croplines", "CROP"),
         /**
          * Constant names must equal ATOMICGEOLOGICALOBJECTTYPE names, or getObjectTypeAsCode
          * cannot find them.
          */
         FAULT ("faults", "FT"); //TODO: should this be stored in a group of format classes?

    private final String fileNameString; //a String token that, when included as part of a filename, acts to identify a target collection of this type of GeologicalObject
    private final String typeAsCode; //a short String representation of the object type

    /**
     * creates the containing enum
     * @param nameString file name String token describing objects of this type
     * @param code short String representation of the object type
     */
    private GOReadWriteGeologicalObjectType(String nameString, String code){
        this.fileNameString = nameString;
        this.typeAsCode = code;
    }

    /**
     * gets the file name String token describing objects of this type
     * 
     * @return the file name String token
     */
    public String fileNameString(){
    	return this.fileNameString;
    }

    /**
     * gets the short String representation of the object type of this enum instance
     * @return the short String representation of the object type
     */
    public String typeAsCode(){
    	return this.typeAsCode;
    }

    /**
     * Gets a GO Geological Object Read/Write instance of a class type that matches
     * the passed filename. Uses the GOReadWriteGeologicalObjectType enum to 
     * determine which GO class type matches the passed fName.
     * Notes:
     *  (1) Does not perform any File IO to check whether the passed fName actually exists.
     * @param filename the file name to examine
     * @return the matching type (the last one matched), or null if none matches
     */
    public static GOReadWriteGeologicalObjectType getObjectTypeBasedOnFilename(String filename){
        GOReadWriteGeologicalObjectType objType = null;

        // A null filename throws NullPointerException.
        String filenameParamUCase = filename.toUpperCase();

        //use enum to return GO class type (write code to annotate the default file naming convention - how can this change to other file interpreters?)
        for(GOReadWriteGeologicalObjectType type: GOReadWriteGeologicalObjectType.values()){
            String fileNamingString = type.fileNameString().toUpperCase();
            // Every entry is tested, so the last match in declaration order wins. For example,
            // "faults_cross-sections.xml" contains both "CROSS-SECTIONS" and "FAULTS", and gives
            // FAULT because FAULT is declared last.
            if (filenameParamUCase.contains(fileNamingString)){
                objType = type;                
            }
        }
        return objType;
    }

   
    /**
     * Gets the GO Geological Object Read/Write instance whose name matches
     * the name of the passed atomic geological object type.
     * 
     * @param objectType the atomic geological object type
     * @return the matching type, or null if none matches
     */
    public static GOReadWriteGeologicalObjectType getObjectTypeAsCode(AtomicGeologicalObject.ATOMICGEOLOGICALOBJECTTYPE objectType){
        GOReadWriteGeologicalObjectType objType = null;

        // Compared by exact constant name, so an object type with no namesake here gives null, and
        // a null type throws.
        String passedObjectTypeStr = objectType.toString();
        //use enum to return GO class type (write code to annotate the default file naming convention - how can this change to other file interpreters?)
        for(GOReadWriteGeologicalObjectType type: GOReadWriteGeologicalObjectType.values()){
            // Constant names are unique, so at most one entry can match.
            if (type.toString().equals(passedObjectTypeStr)){
                objType = type;
            }
        }
        return objType;
    }    
}
