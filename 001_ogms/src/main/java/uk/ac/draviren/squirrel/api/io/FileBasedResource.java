package uk.ac.draviren.squirrel.api.io;

/**
 * A resource that is associated with a file.
 * 
 */
public interface FileBasedResource {
    
    /**
     * Gets the absolute path of the file associated with this resource
     * @return The absolute path of the file
     */
    public String getFilePath();

    /**
     * Sets the absolute path of the file associated with this resource
     * @param filePath The absolute path of the file
     */
    public void setFilePath(String filePath);
    
}
