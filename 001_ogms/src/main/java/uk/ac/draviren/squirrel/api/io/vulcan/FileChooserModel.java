/*
 * Keeps a set of chosen borehole input files (collar, survey and property tables) and turns the
 * user's column choices into CSV output or row samples. Every public action passes its request to
 * a shared FilesMap, and most then broadcast a result through update(), so observers receive
 * objects of different types: the FilesMap itself, ProgressValue, ErrorMessage,
 * FieldErrorMessages, SampleOutputFile, SampleOutputList, SuccesfulMessage or a File. Collar,
 * survey and property output are built the same way: a list of source column indices (markers)
 * starts with the required fields and then adds the extra kept columns, and each row is then
 * projected through that list.
 */
package uk.ac.draviren.squirrel.api.io.vulcan;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

/**
 * Observable subclass whose single FilesMap holds all per-file settings; every notification goes
 * through update().
 */
public class FileChooserModel extends Observable{
    
    private FilesMap chosenFiles;
    
    public FileChooserModel() {
        // The FilesMap is given this model so it can report back, for example through
        // progressUpdate or the message methods.
        this.chosenFiles = new FilesMap(this);
    }
    
    /**
     * Removes the listed paths from the shared map, then sends the updated map to observers.
     */
    public void removeFiles(List<String> files){
        chosenFiles.removeFile(files);
        update(chosenFiles);
    }
    
    /**
     * Adds files on a new thread, so the caller returns at once. The notification is then raised
     * on that thread, and observers must handle being called off the caller's thread.
     */
    public void addChosenFiles(final File[] files) {
        new Thread() {
            public void run() {
                chosenFiles.addFiles(files);
                update(chosenFiles);
            }
        }.start();
    }
    
    /**
     * Protected entry point that forwards a ProgressValue to observers unchanged.
     */
    protected void progressUpdate(ProgressValue progress){
        update(progress);
    }
    
    public void toggleCollarFile(String path, boolean toggle){
        chosenFiles.toggleCollarFile(path, toggle);
        update(chosenFiles);
    }
    
    public void toggleSurvFile(String path, boolean toggle){
        chosenFiles.toggleSurvFile(path, toggle);
        update(chosenFiles);
    }
    
    public void togglePropertyFile(String path, boolean toggle){
        chosenFiles.togglePropertyFile(path, toggle);
        update(chosenFiles);
    }
    
    public void toggleVerticalOnly(boolean toggle) {
        chosenFiles.toggleVerticalOnly(toggle);
        update(chosenFiles);
    }
    
    /**
     * A read failure is reported as an ErrorMessage, but the map is sent to observers in both
     * cases so the view still refreshes.
     */
    public void setDelimeterIndex(String path, int i){
        try {
            chosenFiles.setDelimeterIndex(path, i);
        } catch (IOException e) {
            sendErrorMessage(new ErrorMessage("Unable to read file!",e.getMessage()));
            e.printStackTrace();
        }
        update(chosenFiles);
    }
    
    /**
     * This and the index, default and flag setters below change the map without notifying
     * observers. A view that needs to redraw after them must ask again, for example through a
     * sample-output call.
     */
    public void setCollarHoleIdIndex(String path, int index){
        chosenFiles.setCollarHoleIdIndex(path,index);
    }
    
    public void setCollarEastIndex(String path, int index){
        chosenFiles.setCollarEastIndex(path,index);
    }
    
    public void setCollarNorthIndex(String path, int index){
        chosenFiles.setCollarNorthIndex(path,index);
    }
    
    public void setCollarRlIndex(String path, int index){
        chosenFiles.setCollarRlIndex(path,index);
    }
    
    public void setCollarDepthIndex(String path, int index){
        chosenFiles.setCollarDepthIndex(path,index);
    }
    
    public void setCollarEpsgCodeIndex(String path, int index){
        chosenFiles.setCollarEpsgCodeIndex(path,index);
    }
    
    public void setCollarEpsgCodeUserDefault(String path, String collarEpsgCodeUserDefault){
        chosenFiles.setCollarEpsgCodeUserDefault(path,collarEpsgCodeUserDefault);
    }
    
    public void setCollarColumnsKept(String path, boolean[] columnsKept){
        chosenFiles.setCollarColumnsKept(path,columnsKept);
    }
    
    public void setSurvHoleIdIndex(String path, int index){
        chosenFiles.setSurvHoleIdIndex(path,index);
    }
    
    public void setSurvDepthIndex(String path, int index){
        chosenFiles.setSurvDepthIndex(path,index);
    }
    
    public void setSurvAzimIndex(String path, int index){
        chosenFiles.setSurvAzimIndex(path,index);
    }
    
    public void setSurvDipIndex(String path, int index){
        chosenFiles.setSurvDipIndex(path,index);
    }
    
    public void setSurvColumnsKept(String path, boolean[] columnsKept){
        chosenFiles.setSurvColumnsKept(path,columnsKept);
    }
    
    public void setSurvVulcanFormat(String path, boolean survVulcanFormat){
        chosenFiles.setSurvVulcanFormat(path,survVulcanFormat);
    }
    
    public void setPropHoleIdIndex(String path, int index){
        chosenFiles.setPropHoleIdIndex(path,index);
    }
    
    public void setPropFromIndex(String path, int index){
        chosenFiles.setPropFromIndex(path,index);
    }
    
    public void setPropToIndex(String path, int index){
        chosenFiles.setPropToIndex(path,index);
    }
    
    public void setPropOutputFileName(String path, String propOutputFileName){
        chosenFiles.setPropOutputFileName(path,propOutputFileName);
    }
    
    public void setPropColumnsKept(String path, boolean[] columnsKept){
        chosenFiles.setPropColumnsKept(path,columnsKept);
    }
    public void setPropIsLithology(String path, boolean[] isLithology){
        chosenFiles.setPropIsLithology(path,isLithology);
    }
    
    public void setPropNoSelectedFields(String path, int propNoSelectedFields){
        chosenFiles.setPropNoSelectedFields(path,propNoSelectedFields);
    }
    
    /**
     * Delegates the check to the shared map.
     */
    public boolean validFiles(){
        return chosenFiles.validFiles();
    }

    private FieldErrorMessages returnFieldSelectionErrors(){
        return chosenFiles.fieldSelectionErrors();
    }
    
    public void setBoreholeDatasetName(String boreholeDatasetName) {
        chosenFiles.setBoreholeDatasetName(boreholeDatasetName);
        update(chosenFiles);
    }

    /**
     * When the map reports field-selection errors, observers receive those errors and nothing is
     * loaded. Otherwise a BoreholeLoader built over this model and the map runs, and the result of
     * finalizeBoreholeDatsaset is broadcast.
     */
    public void importToGroundhog() {
        FieldErrorMessages fieldSelectionErrors = returnFieldSelectionErrors();
        if(fieldSelectionErrors.hasErrors()){
            update(fieldSelectionErrors);
        }
        else{
            BoreholeLoader loader = new BoreholeLoader(this,chosenFiles);
            update(loader.finalizeBoreholeDatsaset());
        }
    }

    /**
     * Wraps the count in a SuccesfulMessage for observers.
     */
    public void successfullBoreholeImport(int boreholesImported) {
        update(new SuccesfulMessage(boreholesImported));
    }

    /**
     * One file can be collar, survey and property at once, so each check runs in turn. An
     * IOException ends work on that file only, and the loop goes on to the next file. If the
     * collar write fails, the survey and property writes for the same file are skipped.
     */
    public void createFiles(){
        for (String file : chosenFiles.getChosenFiles().keySet()) {
            try {
                FilePreview fP = chosenFiles.getChosenFiles().get(file);
                if(fP.isCollarFile()){
                    writeCollarFile(fP);
                }
                if(fP.isSurvFile()){
                    writeSurvFile(fP);
                }
                if(fP.isPropertyFile()){
                    writePropFile(fP);
                }
            } catch (IOException e) {
                sendErrorMessage(new ErrorMessage("Unable to write file!",e.getMessage()));
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * Writes collar.csv under the dataset name. The header and each row follow the same markers
     * order: HOLEID, EAST, NORTH, RL, DEPTH and epsg_code first, then every kept column not
     * already used, in file order.
     */
    private void writeCollarFile(FilePreview fP) throws IOException{
        try (FileWriter fw = new FileWriter(chosenFiles.getBoreholeDatasetName()+File.separator + "collar.csv")) {
        String[] fileColumns = fP.getColumns();
        boolean[] fileKept = fP.getCollarColumnsKept();
        List<Integer> markers = new ArrayList<>();
        int field = fP.getCollarHoleIdIndex();
        markers.add(field);
        fw.write("HOLEID,");
        field = fP.getCollarEastIndex();
        markers.add(field);
        fw.write("EAST,");
        field = fP.getCollarNorthIndex();
        markers.add(field);
        fw.write("NORTH,");
        field = fP.getCollarRlIndex();
        markers.add(field);
        fw.write("RL,");
        field = fP.getCollarDepthIndex();
        markers.add(field);
        fw.write("DEPTH,");
        field = fP.getCollarEpsgCodeIndex();
        markers.add(field);
        // No trailing comma here, because each extra column name below is written with a leading
        // comma.
        fw.write("epsg_code");
        for (int i = 0; i < fileKept.length; i++) {
            // The contains check stops a required column from being written twice when it is also
            // marked as kept.
            if(!markers.contains(i) && fileKept[i]){
                markers.add(i);
                fw.write(","+fileColumns[i]);
            }
        }
        // Slot 5 holds the EPSG column index, and -1 there means the source has no such column.
        if(markers.get(5) != -1){
            for (String[] values : fP.getData()) {
                fw.write("\n");
                writeLine(values,markers,fw);
            }
        }else{
            // No EPSG column in the file: prepend the user default as column 0 and shift the other indices
            for (int i = 0; i < markers.size(); i++) {
                // Every index moves right by one to match the rows, which get the default code
                // inserted at position 0. For example, markers [0,1,2,3,4,-1,6] become
                // [1,2,3,4,5,0,7]. The -1 becomes 0, and the next line sets slot 5 to 0
                // explicitly.
                markers.set(i, new Integer(markers.get(i) +1));
                
            }
            markers.set(5, 0);
            String epsgCode = fP.getCollarEpsgUserDefault();
            for (String[] values : fP.getData()) {
                fw.write("\n");
                ArrayList<String> newValues = new ArrayList<>();
                newValues.addAll(Arrays.asList(values));
                // Row [H1,500,700,...] becomes [code,H1,500,700,...], so shifted index 1 still
                // points at H1.
                newValues.add(0, epsgCode);
                writeLine(newValues.toArray(new String[newValues.size()]),markers,fw);
            }
        }
        }
    }
    
    /**
     * Same pattern as the collar writer with HOLEID, DEPTH, AZIM and DIP as the fixed leading
     * columns, written to surv.csv. There is no default-value branch here.
     */
    private void writeSurvFile(FilePreview fP) throws IOException{
        try (FileWriter fw = new FileWriter(chosenFiles.getBoreholeDatasetName()+File.separator + "surv.csv")) {
        String[] fileColumns = fP.getColumns();
        boolean[] fileKept = fP.getSurvColumnsKept();
        List<Integer> markers = new ArrayList<>();
        int field = fP.getSurvHoleIdIndex();
        markers.add(field);
        fw.write("HOLEID,");
        field = fP.getSurvDepthIndex();
        markers.add(field);
        fw.write("DEPTH,");
        field = fP.getSurvAzimIndex();
        markers.add(field);
        fw.write("AZIM,");
        field = fP.getSurvDipIndex();
        markers.add(field);
        fw.write("DIP");
        for (int i = 0; i < fileKept.length; i++) {
            if(!markers.contains(i) && fileKept[i]){
                markers.add(i);
                fw.write(","+fileColumns[i]);
            }
        }
        for (String[] values : fP.getData()) {
            fw.write("\n");
            writeLine(values,markers,fw);
        }
        }
    }
    
    /**
     * The output name comes from the file's own propOutputFileName, so each property file writes
     * its own CSV. The fixed leading columns are HOLEID, FROM and TO.
     */
    private void writePropFile(FilePreview fP) throws IOException{
        try (FileWriter fw = new FileWriter(chosenFiles.getBoreholeDatasetName()+File.separator+fP.getPropOutputFileName())) {
        String[] fileColumns = fP.getColumns();
        boolean[] fileKept = fP.getPropColumnsKept();
        List<Integer> markers = new ArrayList<>();
        int field = fP.getPropHoleIdIndex();
        markers.add(field);
        fw.write("HOLEID,");
        field = fP.getPropFromIndex();
        markers.add(field);
        fw.write("FROM,");
        field = fP.getPropToIndex();
        markers.add(field);
        fw.write("TO");
        for (int i = 0; i < fileKept.length; i++) {
            if(!markers.contains(i) && fileKept[i]){
                markers.add(i);
                fw.write(","+fileColumns[i]);
            }
        }
        for (String[] values : fP.getData()) {
            fw.write("\n");
            writeLine(values,markers,fw);
        }
        }
    }
    
    /**
     * Joins values at the given indices in list order. The delimiter starts empty, so there is no
     * leading comma: keep [2,0] on row [a,b,c] gives "c,a". No newline is added; callers write it
     * before each row.
     */
    private void writeLine(String[] values, List<Integer> keep, FileWriter fw) throws IOException{
        StringWriter line = new StringWriter();
        String delimeter = "";
        for (Integer i : keep) {
            line.append(delimeter);
            delimeter = ",";
            line.append(values[i]);
        }
        fw.write(line.toString());
    }
    
    /**
     * Builds an in-memory collar sample with the same column layout and EPSG handling as
     * writeCollarFile. Rows come from getSampleData(x) instead of getData(), and outputLine is
     * used instead of writeLine.
     */
    private SampleOutputFile outputCollarFile(int x){
        FilePreview fP = chosenFiles.getCollarFile();
        List<String> columns = new ArrayList<>();
        List<List<String>> data = new ArrayList<>();
        
        String[] fileColumns = fP.getColumns();
        boolean[] fileKept = fP.getCollarColumnsKept();
        List<Integer> markers = new ArrayList<>();
        int field = fP.getCollarHoleIdIndex();
        markers.add(field);
        columns.add("HOLEID");
        field = fP.getCollarEastIndex();
        markers.add(field);
        columns.add("EAST");
        field = fP.getCollarNorthIndex();
        markers.add(field);
        columns.add("NORTH");
        field = fP.getCollarRlIndex();
        markers.add(field);
        columns.add("RL");
        field = fP.getCollarDepthIndex();
        markers.add(field);
        columns.add("DEPTH");
        field = fP.getCollarEpsgCodeIndex();
        markers.add(field);
        columns.add("epsg_code");
        for (int i = 0; i < fileKept.length; i++) {
            if(!markers.contains(i) && fileKept[i]){
                markers.add(i);
                columns.add(fileColumns[i]);
            }
        }
        // The same slot-5 rule as the writer: -1 means no EPSG column, so the user default is
        // prepended and the indices are shifted.
        if(markers.get(5) != -1){
            for (String[] values : fP.getSampleData(x)) {
                data.add(outputLine(values,markers));
            }
        }else{
            // No EPSG column in the file: prepend the user default as column 0 and shift the other indices
            for (int i = 0; i < markers.size(); i++) {
                markers.set(i, new Integer(markers.get(i) +1));
                
            }
            markers.set(5, 0);
            String epsgCode = fP.getCollarEpsgUserDefault();
            for (String[] values : fP.getSampleData(x)) {
                ArrayList<String> newValues = new ArrayList<>();
                newValues.addAll(Arrays.asList(values));
                newValues.add(0, epsgCode);
                data.add(outputLine(newValues.toArray(new String[newValues.size()]),markers));
            }
        }
        return new SampleOutputFile("collar", columns, data);
    }
    
    /**
     * Survey sample built like writeSurvFile, but from getSampleData(x), and labelled "surv".
     */
    private SampleOutputFile outputSurvFile(int x){
        FilePreview fP = chosenFiles.getSurvFile();
        List<String> columns = new ArrayList<>();
        List<List<String>> data = new ArrayList<>();
        String[] fileColumns = fP.getColumns();
        boolean[] fileKept = fP.getSurvColumnsKept();
        List<Integer> markers = new ArrayList<>();
        int field = fP.getSurvHoleIdIndex();
        markers.add(field);
        columns.add("HOLEID");
        field = fP.getSurvDepthIndex();
        markers.add(field);
        columns.add("DEPTH");
        field = fP.getSurvAzimIndex();
        markers.add(field);
        columns.add("AZIM");
        field = fP.getSurvDipIndex();
        markers.add(field);
        columns.add("DIP");
        for (int i = 0; i < fileKept.length; i++) {
            if(!markers.contains(i) && fileKept[i]){
                markers.add(i);
                columns.add(fileColumns[i]);
            }
        }
        for (String[] values : fP.getSampleData(x)) {
            data.add(outputLine(values,markers));
        }
        return new SampleOutputFile("surv", columns, data);
    }
    
    /**
     * Takes the FilePreview directly because there can be several property files. The sample is
     * labelled with the file's name.
     */
    private SampleOutputFile outputPropFile(FilePreview fP, int x){
        List<String> columns = new ArrayList<>();
        List<List<String>> data = new ArrayList<>();
        
        String[] fileColumns = fP.getColumns();
        boolean[] fileKept = fP.getPropColumnsKept();
        List<Integer> markers = new ArrayList<>();
        int field = fP.getPropHoleIdIndex();
        markers.add(field);
        columns.add("HOLEID");
        field = fP.getPropFromIndex();
        markers.add(field);
        columns.add("FROM");
        field = fP.getPropToIndex();
        markers.add(field);
        columns.add("TO");
        for (int i = 0; i < fileKept.length; i++) {
            if(!markers.contains(i) && fileKept[i]){
                markers.add(i);
                columns.add(fileColumns[i]);
            }
        }
        for (String[] values : fP.getSampleData(x)) {
            data.add(outputLine(values,markers));
        }
        return new SampleOutputFile(fP.getFileName(), columns, data);
    }
    
    /**
     * Unlike writeLine, a negative index gives an empty cell instead of indexing the row. For
     * example, keep [0,-1] on [H1,5] gives [H1,""].
     */
    private List<String> outputLine(String[] values, List<Integer> keep){
        List<String> line = new ArrayList<>();
        for (Integer i : keep) {
            if(i>-1){
                line.add(values[i]);
            }else{
                line.add("");
            }
        }
        return line;
    }

    /**
     * These three methods build one sample with getSampleData argument 10 and broadcast it alone.
     */
    public void getSampleOutputCollarFile() {
        update(outputCollarFile(10));
    }

    public void getSampleOutputSurvFile() {
        update(outputSurvFile(10));
    }

    /**
     * Looks the preview up by path in the chosen-files map, so the path must match a key there.
     */
    public void getSampleOutputPropFile(String filePath) {
        update(outputPropFile(chosenFiles.getChosenFiles().get(filePath),10));
    }

    /**
     * The collar sample is always included, the survey sample only when vertical-only is off, and
     * then one sample for each property file, in the map's iteration order. Everything is sent as
     * one SampleOutputList.
     */
    public void getSampleOutput() {
        SampleOutputList output = new SampleOutputList();
        output.addToList(outputCollarFile(10));
        if(!chosenFiles.isVerticalOnly()){
            output.addToList(outputSurvFile(10));
        }
        for (FilePreview fP : chosenFiles.getChosenFiles().values()) {
            if(fP.isPropertyFile()){
                output.addToList(outputPropFile(fP,10));
            }
        }
        update(output);
    }
    
    public void sendErrorMessage(ErrorMessage message){
        update(message);
    }
    
    public void sendInformationMessage(InformationMessage message){
        update(message);
    }
    
    /**
     * setChanged must come first, because Observable only delivers notifyObservers calls after a
     * change has been marked.
     */
    private void update(Object arg){
        setChanged();
        notifyObservers(arg);
    }

    /**
     * Derives a folder beside the collar file and broadcasts it as a File; nothing is created on
     * disk here. For example, collar path /data/p/collar.txt with dataset name Pit gives
     * /data/p/GV_Boreholes_Pit. A null or empty name gives /data/p/GV_Boreholes.
     */
    public void createOutputFolder() {
        String s = chosenFiles.getCollarFile().getFilePath();
        String sub = s.substring(0, s.lastIndexOf(File.separator))+File.separator + "GV_Boreholes"+((chosenFiles.getBoreholeDatasetName() == null || chosenFiles.getBoreholeDatasetName().equals(""))?"":"_"+chosenFiles.getBoreholeDatasetName());
        update(new File(sub));
    }

}
