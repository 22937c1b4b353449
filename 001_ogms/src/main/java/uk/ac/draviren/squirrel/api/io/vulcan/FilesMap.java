/*
 * Tracks the files picked for a borehole import, keyed by path, and which previews act as the
 * collar file, the survey file and the property files. addFiles reads each file into one or more
 * previews through SupportedFileTypes, reports progress and errors to the model, and gives each
 * preview a default role by its file name. The toggle methods then move those roles, keeping
 * collarPath, survPath and propertyFilesNo in step with the flags on the previews.
 * hasRequiredFiles is meant to pass before fieldSelectionErrors is called, since the latter reads
 * the collar and survey previews directly.
 */
package uk.ac.draviren.squirrel.api.io.vulcan;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilesMap {
    /**
     * Receives every progress update and the combined read error from addFiles.
     */
    private FileChooserModel model;
    private Map<String, FilePreview> chosenFiles;
    /**
     * Map key of the preview flagged as collar, or an empty string while no collar is chosen;
     * survPath follows the same rule for the survey role.
     */
    private String collarPath;
    private String survPath;
    /**
     * Number of previews flagged as property files, raised by defaultNames and togglePropertyFile
     * and lowered by removeFile and togglePropertyFile.
     */
    private int propertyFilesNo;
    private String boreholeDatasetName; //Customiseable
    /**
     * When true, no survey file is needed; it is cleared when a survey file is chosen or when the
     * map becomes empty.
     */
    private boolean verticalOnly;

    public FilesMap(FileChooserModel model) {
        this.model = model;
        collarPath = "";
        survPath = "";
        propertyFilesNo = 0;
        chosenFiles = new HashMap<String, FilePreview>();
    }

    public FilesMap(FileChooserModel model, File[] files) throws IOException{
        this(model);
        addFiles(files);
    }

    public void addFiles(File[] files) {
        IOException exception = null;
        // Integer share of the bar for each file, so the array must not be empty because its
        // length is the divisor. With 3 files the interval is 33, progress stops at 99, and the
        // final update sets 100.
        int interval = 100/files.length;
        int progress = 0;
        model.progressUpdate(new ProgressValue(progress, "Reading " + files.length + " elements."));
        for(File file : files) {
            progress += interval;
            try {
                // A message-only update, so its percentage is -1.
                model.progressUpdate(new ProgressValue("Reading " + file.getName() + "."));
                //Gets files preview/s, with approperiate required files defaults set.
                List<FilePreview> filePreviewList = SupportedFileTypes.createFilePreviewList(file);
                //Sets the default collar, survey or property role of each preview.
                for(FilePreview fP : filePreviewList) {
                    defaultNames(fP);
                }
                model.progressUpdate(new ProgressValue(progress, "Finished reading " + file.getName() + "."));
            } catch (IOException e) {
                // Read failures are gathered rather than thrown, so later files are still read.
                // Each message is appended on a new line after the earlier ones, and one error is
                // sent once the loop ends.
                String oldMessage = exception == null ? "" : exception.getMessage();
                exception = new IOException(oldMessage + "\n" + e.getMessage());
            }
        }
        model.progressUpdate(new ProgressValue(100, "Finished!"));
        if(exception != null) {
            model.sendErrorMessage(new ErrorMessage("Unable to read file!",exception.getMessage()));
        }
    }

    private void defaultNames(FilePreview fP) {
        // The first preview whose name contains collar, in any case, takes the collar role while
        // none is held; a later one falls through to the survey test and then to property. For
        // example, Collar.csv followed by collar2.csv leaves collar2.csv as a property file.
        if(collarPath.equals("") && fP.getFileName().toLowerCase().contains("collar")) {
            fP.setCollarFile(true);
            collarPath = fP.getFilePath();
        }else if(survPath.equals("") && fP.getFileName().toLowerCase().contains("surv")) {
            fP.setSurvFile(true);
            survPath = fP.getFilePath();
        }else {
            fP.setPropertyFile(true);
            propertyFilesNo++;
        }

        // Previews are keyed by path, so a second preview with the same path replaces the first in
        // the map.
        chosenFiles.put(fP.getFilePath(),fP);
    }

    /**
     * Each path must be a key in chosenFiles, because its preview is read before removal. The
     * slots and the count are reset only for the roles that preview held.
     */
    public void removeFile(List<String> files) {
        for(String path : files) {
            FilePreview fP = chosenFiles.get(path);
            if(fP.isCollarFile()) {
                collarPath = "";
            }
            if(fP.isSurvFile()) {
                survPath = "";
            }
            if(fP.isPropertyFile()) {
                propertyFilesNo--;
            }
            chosenFiles.remove(path);
        }
        if(chosenFiles.isEmpty()) {
            verticalOnly = false;
        }
    }

    /**
     * Looks up the preview stored under the current collar path.
     */
    public FilePreview getCollarFile() {
        return chosenFiles.get(collarPath);
    }

    public FilePreview getSurvFile() {
        return chosenFiles.get(survPath);
    }

    /**
     * Only one preview keeps the collar flag: the current holder is cleared first, then the given
     * path is set, and turning it off leaves no collar chosen.
     */
    public void toggleCollarFile(String path, boolean toggle) {
        if(!collarPath.equals("")) {
            chosenFiles.get(collarPath).setCollarFile(false);
        }
        chosenFiles.get(path).setCollarFile(toggle);
        if(toggle) {
            collarPath = path;
        }else{
            collarPath = "";
        }
    }

    public void toggleSurvFile(String path, boolean toggle) {
        if(!survPath.equals("")) {
            chosenFiles.get(survPath).setSurvFile(false);
        }
        chosenFiles.get(path).setSurvFile(toggle);
        if(toggle) {
            survPath = path;
            // Choosing a survey file ends vertical-only mode, since hasRequiredFiles accepts
            // either one.
            verticalOnly = false;
        }else{
            survPath = "";
        }
    }

    /**
     * The count follows the calls, not the flags: each call moves it by one without reading the
     * preview's current state.
     */
    public void togglePropertyFile(String path, boolean toggle) {
        chosenFiles.get(path).setPropertyFile(toggle);
        if(toggle) {
            propertyFilesNo++;
        }else{
            propertyFilesNo--;
        }
    }

    /**
     * Drops any chosen survey file whatever the toggle value, so switching vertical-only off also
     * leaves no survey chosen.
     */
    public void toggleVerticalOnly(boolean toggle) {
        if(!survPath.equals("")) {
            chosenFiles.get(survPath).setSurvFile(false);
        }
        survPath = "";
        verticalOnly = toggle;
    }

    public boolean isVerticalOnly() {
        return verticalOnly;
    }

    public FilePreview getCollarFilePreview() {
        return chosenFiles.get(collarPath);
    }

    public FilePreview getSurvFilePreview() {
        return chosenFiles.get(survPath);
    }

    public Map<String, FilePreview> getChosenFiles() {
        return chosenFiles;
    }

    /**
     * This setter and the ones below look up the preview by path and pass the value on, so the
     * path must be a key in chosenFiles.
     */
    public void setDelimeterIndex(String path, int i) throws IOException{
        chosenFiles.get(path).setDelimeterIndex(i);
    }

    public void setCollarHoleIdIndex(String path, int index) {
        chosenFiles.get(path).setCollarHoleIdIndex(index);
    }

    public void setCollarEastIndex(String path, int index) {
        chosenFiles.get(path).setCollarEastIndex(index);
    }

    public void setCollarNorthIndex(String path, int index) {
        chosenFiles.get(path).setCollarNorthIndex(index);
    }

    public void setCollarRlIndex(String path, int index) {
        chosenFiles.get(path).setCollarRlIndex(index);;
    }

    public void setCollarDepthIndex(String path, int index) {
        chosenFiles.get(path).setCollarDepthIndex(index);
    }

    public void setCollarEpsgCodeIndex(String path, int index) {
        chosenFiles.get(path).setCollarEpsgCodeIndex(index);
    }

    public void setCollarEpsgCodeUserDefault(String path, String collarEpsgCodeUserDefault) {
        chosenFiles.get(path).setCollarEpsgCodeUserDefault(collarEpsgCodeUserDefault);
    }

    public void setCollarColumnsKept(String path, boolean[] columnsKept) {
        chosenFiles.get(path).setCollarColumnsKept(columnsKept);
    }

    public void setSurvHoleIdIndex(String path, int index) {
        chosenFiles.get(path).setSurvHoleIdIndex(index);
    }

    public void setSurvDepthIndex(String path,int index) {
        chosenFiles.get(path).setSurvDepthIndex(index);
    }

    public void setSurvAzimIndex(String path,int index) {
        chosenFiles.get(path).setSurvAzimIndex(index);
    }

    public void setSurvDipIndex(String path,int index) {
        chosenFiles.get(path).setSurvDipIndex(index);
    }

    public void setSurvColumnsKept(String path,boolean[] columnsKept) {
        chosenFiles.get(path).setSurvColumnsKept(columnsKept);
    }

    public void setSurvVulcanFormat(String path,boolean survVulcanFormat) {
        chosenFiles.get(path).setSurvVulcanFormat(survVulcanFormat);
    }

    public void setPropHoleIdIndex(String path,int index) {
        chosenFiles.get(path).setPropHoleIdIndex(index);
    }

    public void setPropFromIndex(String path,int index) {
        chosenFiles.get(path).setPropFromIndex(index);
    }

    public void setPropToIndex(String path,int index) {
        chosenFiles.get(path).setPropToIndex(index);
    }

    public void setPropOutputFileName(String path,String propOutputFileName) {
        chosenFiles.get(path).setPropOutputFileName(propOutputFileName);
    }

    public void setPropColumnsKept(String path,boolean[] columnsKept) {
        chosenFiles.get(path).setPropColumnsKept(columnsKept);
    }

    public void setPropIsLithology(String path,boolean[] isLithology) {
        chosenFiles.get(path).setPropIsLithology(isLithology);
    }

    public void setPropNoSelectedFields(String path, int propNoSelectedFields) {
        chosenFiles.get(path).setPropNoSelectedFields(propNoSelectedFields);
    }

    public boolean hasRequiredFiles() {
        // An import needs a collar file, a survey file or vertical-only mode, and at least one
        // property file.
        if(!collarPath.equals("") && (!survPath.equals("") || verticalOnly) && propertyFilesNo > 0)
            return true;
        return false;
    }

    public String getBoreholeDatasetName() {
        return boreholeDatasetName;
    }

    public void setBoreholeDatasetName(String boreholeDatasetName) {
        this.boreholeDatasetName = boreholeDatasetName;
    }

    public boolean validFiles() {
        // Every stored preview is checked, including those with no role, and an empty map counts
        // as valid.
        boolean result = true;
        for(FilePreview file : chosenFiles.values()) {
            if(!file.isValidFile()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Reads the collar preview, and the survey preview unless vertical-only mode is on, without
     * null checks. Errors are grouped under Drillhole, Geometry, and one Property label for each
     * property file.
     */
    public FieldErrorMessages fieldSelectionErrors() {
        FieldErrorMessages errorList = new FieldErrorMessages();
        String error = null;
        //Check collar file fields
        error = getCollarFile().returnCollarErrors();
        if(error != null) {
            errorList.addError("Drillhole", error);
        }
        //Check surveys file fields
        if(!verticalOnly) {
            error = getSurvFile().returnSurvErrors();
            if(error != null) {
                errorList.addError("Geometry", error);
            }
        }
        //Check property/ies file fields
        for(FilePreview file : chosenFiles.values()) {
            if(file.isPropertyFile()) {
                error = file.returnPropErrors();
                if(error != null) {
                    errorList.addError("Property " + file.getFileName(), error);
                }
            }
        }
        return errorList;
    }
}
