package uk.ac.draviren.squirrel.api.porcupine;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;

/**
 * Holds information of a field mapping between the template and a field in the database
 *
 */
public class FieldMapping {
    
    /**
     * Folder codes: only 0, 2 and 3 count as a known folder; any other value, including the
     * default -1, reads as not set.
     */
    public static final int INTERVAL = 0;
    public static final int INSITU = 2;
    public static final int SAMPLE = 3;
    
    public static final String HOG_FOLDER_KEY = "HOG_FOLDER";
    public static final String HOG_GROUP_KEY = "HOG_GROUP";
    public static final String HOG_FIELD_KEY = "HOG_FIELD";
    
    public static final String FOLDER_LOG = "LOG";
    public static final String FOLDER_INSITU = "INSITU";
    public static final String FOLDER_SAMPLE = "SAMPLE";
    
    
    /** Type of the folder : INTERVAL, INSITU or SAMPLE */
    private int folder = -1;
    
    /** Class of the test (must be null for Log folder) */
    private String testClass = null;
    
    /** The result field for a test test */
    private String resultField = null;
    
    /** The depth field (if applicable) */
    private String depthField = null;
    
    /** Mapping for compound */
    private AuxiliaryAttributes multiMapping;
    
    /** Private constructor, use static .newInstance() for creation */
    private FieldMapping() {
        // multiMapping is never null. clearMapping replaces it, so an object obtained earlier from
        // getMultiMap stops reflecting this mapping.
        multiMapping = new AuxiliaryAttributes();
    }
    
    /**
     * Creates a new instance
     * @return The newly created instance
     */
    public static FieldMapping newInstance() {
        return new FieldMapping();
    }
    
    /**
     * @return True if the field belongs to the Log folder
     */
    public boolean isIntervalMapping() {
        if (this.getFolder() == INTERVAL) {
            return true;
        }
        return false;
    }
    
    /**
     * @return True if the field belongs to In Situ
     */
    public boolean isInSituMapping() {
        if (this.getFolder() == INSITU) {
            return true;
        }
        return false;
    }
    
    /**
     * @return True if the field belongs to sample
     */
    public boolean isSampleMapping() {
        if (this.getFolder() == SAMPLE) {
            return true;
        }
        return false;
    }
    
    /**
     * @return True if a known folder is set
     */
    public boolean hasFolder() {
        int currentFolder = this.getFolder();
        // Only the three folder constants count; any other int given to setFolder reads as no
        // folder.
        if (currentFolder == INTERVAL || currentFolder == INSITU || currentFolder == SAMPLE) {
            return true;
        }
        return false;
    }
    
    /**
     * @return True if the Element has a Test attribute defined
     */
    public boolean hasTestClass() {
        if (this.getTestClass() != null) {
            return true;
        }
        return false;
    }
    
    public boolean hasResultField(){
        if (this.getResultField() != null) {
            return true;
        }
        return false;
    }
    
    /**
     * @return True if the Element has a Depth defined
     */
    public boolean hasDepthField() {
        if (this.getDepthField() != null) {
            return true;
        }
        return false;
    }
    
    public String getFolderAsString(){
        String retVal = "";
        switch(this.getFolder())
        {
        
        case INTERVAL:
            retVal="Interval";
            break;
        case INSITU:
            retVal ="In Situ";
            break;
        case SAMPLE:
            retVal ="Sample";
            break;
        // Any unknown folder value, including the cleared value -1, is shown as "Not Set".
        default:
            retVal ="Not Set";
            break;
        }
        return retVal;
    }
    
    /**
     * Sets a field mapping, all other fields are set to null
     * @param field
     */
    public void setIntervalMapping(String field) {
        // A null field is ignored and the existing mapping is kept; nothing is cleared.
        if (field == null) {
            return;
        }
        // Clearing first stops the test class, depth field and multimap of a previous mapping from
        // carrying over.
        this.clearMapping();
        this.setFolder(INTERVAL);
        this.setResultField(field);
    }
    
    /**
     * Sets a field mapping, all other fields are set to null
     * @param test
     * @param field
     */
    public void setInSituMapping(String test, String field) {
        // Both the test and the field are required; if either is null, the existing mapping is
        // kept.
        if (test == null || field == null) {
            return;
        }
        this.clearMapping();
        this.setFolder(INSITU);
        this.setTestClass(test);
        this.setResultField(field);
    }
    /**
     * @return Returns the folder.
     */
    public int getFolder() {
        return folder;
    }
    /**
     * @param folder The folder to set.
     */
    public void setFolder(int folder) {
        // Any int is accepted without checking; hasFolder reports whether it is a known one.
        this.folder = folder;
    }
    /**
     * @return Returns the testClass.
     */
    public String getTestClass() {
        return testClass;
    }
    /**
     * @param test The testClass to set.
     */
    public void setTestClass(String test) {
        this.testClass = test;
    }
    /**
     * @return Returns the resultField.
     */
    public String getResultField() {
        return resultField;
    }
    /**
     * @param field The resultField to set.
     */
    public void setResultField(String field) {
        this.resultField = field;
    }
    /**
     * @return Returns the depthField.
     */
    public String getDepthField() {
        return depthField;
    }
    /**
     * @param field The depthField to set.
     */
    public void setDepthField(String field) {
        this.depthField = field;
    }
    
    
    /**
     * Returns the AuxAttr, which contains all mappings for multimap fields
     * @return the multimap attributes
     */
    public AuxiliaryAttributes getMultiMap(){
        return this.multiMapping;
    }
    
    /**
     * Restores the state of a new instance: folder -1, all fields null and a fresh empty multimap.
     */
    public void clearMapping() {
        this.setFolder(-1);
        this.setTestClass(null);
        this.setResultField(null);
        this.setDepthField(null);
        this.multiMapping = new AuxiliaryAttributes();
    }

}
