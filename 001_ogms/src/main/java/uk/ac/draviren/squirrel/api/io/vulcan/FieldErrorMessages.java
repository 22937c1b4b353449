/*
 * Collects error texts per file in the order they are added: each addError call appends one
 * FileError pairing a file name with its errors, and hasErrors reports whether any were added.
 */
package uk.ac.draviren.squirrel.api.io.vulcan;

import java.util.ArrayList;
import java.util.List;

public class FieldErrorMessages {
	
    List<FileError> errorList = new ArrayList<>();
    
    /**
     * Nothing is merged, so adding the same file name twice gives two entries.
     */
    public void addError(String filename, String errors) {
    	errorList.add(new FileError(filename, errors));
    }
    
    public List<FileError> getErrorList() {
    	return errorList;
    }
    
    public boolean hasErrors() {
    	return !errorList.isEmpty();
    }
    
/**
 * This is an inner class, not a static one, so each FileError belongs to an enclosing
 * FieldErrorMessages instance.
 */
public class FileError {
    	
    	private String filename;
    	private String errors;
    	
    	public FileError(String filename, String errors) {
    		this.filename=filename;
    		this.errors=errors;
    	}
    	
    	public String getFilename() {
			return this.filename;
    	}
    	
    	public String getErrors() {
    		return this.errors;
    	}

    }
}
