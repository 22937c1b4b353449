package uk.ac.draviren.squirrel.api.io.vulcan;

/**
 * This interface holds all of the methods for reading, processing and returning
 * collar files to previewDialog
 *
 */
public interface CollarFilePreviewInterface {    
    
    /***
     * Gets the column index containing HOLE ID values
     * @return index of HOLE_ID_GRID header in fields array
     */
    int getCollarHoleIdIndex();
    /***
     * Sets the column index containing HOLE_ID_GRID values
     * if there are different values for Hole ID grid and HOLE ID
     * @param index integer to set
     */
    void setCollarHoleIdIndex(int index);
    
    /***
     * Gets the column index containing East coordinate values
     * @return index of EAST header
     */
    int getCollarEastIndex();
    /***
     * Sets the column index containing East coordinate values
     * @param index integer to set
     */
    void setCollarEastIndex(int index);

    /***
     * Gets the column index containing North coordinate values
     * @return index of NORTH header
     */
    int getCollarNorthIndex();
    /***
     * Sets the column index containing North coordinate values
     * @param index integer to set
     */
    void setCollarNorthIndex(int index);
    
    /***
     * Gets the column index containing EPSG code values for 
     * each HOLE ID
     * @return index of EPSG header
     */
    int getCollarEpsgCodeIndex();
    /***
     * Sets the column index containing EPSG code values
     * @param index 
     */
    void setCollarEpsgCodeIndex(int index);
    
    /***
     * Gets the EPSG Code for the coordinates as set by the user ot the supplied dialog box
     * @return the current EPSG value
     */
    String getCollarEpsgUserDefault();
    /***
     * Sets the EPSG code for the supplied coordinates.
     * @param userDefault String containing the given EPSG code
     */
    void setCollarEpsgCodeUserDefault(String userDefault);
    
    /***
     * Gets the column index containing Total Depth values (depth of the hole)
     * @return index of TOTAL_DEPTH header
     */
    int getCollarDepthIndex();
    /***
     * Sets the column index containing Total Depth values
     * @param index integer to set
     */
    void setCollarDepthIndex(int index);
    
    /***
     * Gets the column index containing Reference Level values
     * ie. Height of collar above sea level
     * @return index of RL header
     */
    int getCollarRlIndex();
    /***
     * Sets the column index containing Reference Level values
     * @param index 
     */
    void setCollarRlIndex(int index);
    
    /***
     * Returns an array indicating which columns have been selected for import
     * into the Borehole object
     * @return boolean array indicating which columns are selected to include
     */
    boolean[] getCollarColumnsKept();
    /***
     * Sets an array signifying which columns have been selected to 
     * include in the BoreholeDataset
     * @param keptArray
     */
    void setCollarColumnsKept(boolean[] keptArray);
    
    /***
     * Checks the file and returns any errors in the File
     * @return String containing all errors (if any).
     */
    String returnCollarErrors();
}
