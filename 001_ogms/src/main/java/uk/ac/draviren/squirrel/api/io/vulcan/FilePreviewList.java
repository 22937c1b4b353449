package uk.ac.draviren.squirrel.api.io.vulcan;

import java.util.List;

/**
 * Gives access to a list of FilePreview objects. What is returned is defined
 * by the implementing class.
 */
public interface FilePreviewList {

	/**
	 * @return a list of FilePreview objects
	 */
	public List<FilePreview> getFilePreviewList();

}
