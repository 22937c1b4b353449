package uk.ac.draviren.squirrel.api.io.vulcan;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Builds boreholes from the collar file, then geometry from the surv file, then interval logs from
 * the property files. All of this runs in the constructor, and parsing errors are only collected
 * until finalizeBoreholeDatsaset is called.
 */
public class BoreholeLoader {
    private FileChooserModel model;
    private FilesMap filesMap;
    private Map<String, Borehole> addedBoreholes;
    private BoreholeDataset boreholeDataset;
    
    private StringBuilder collarErrors;
    private StringBuilder survErrors;
    private StringBuilder propErrors;
    
    /**
     * Creates a BoreholeLoader object which will create Boreholes from a fileChooserModel object
     * 
     * @param model the FileChooserModel object will the data
     */
    public BoreholeLoader (FileChooserModel model, FilesMap filesMap) {
        // Everything is parsed here. Coordinates must be loaded before attributes, because
        // addAttributes only attaches rows whose HOLE ID is already a key in addedBoreholes.
        this.model = model;
        this.filesMap = filesMap;
        
        collarErrors = new StringBuilder();
        survErrors = new StringBuilder();
        propErrors = new StringBuilder();
        
        /*
        boreholes are being added to a TreeMap because this allows the list
        of boreholes to be sorted alphabetically
        This uses a custom Comparator to sort the Map ignoring case.
        ie. boreholes A, a, B, b, C, c
             instead of A, B, C, a, b, c
        */
        addedBoreholes = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare (String o1, String o2) {
                // Keys equal apart from case count as one borehole. "BH1" and "bh1" are treated as
                // duplicates in the collar file, and surv and property rows match either spelling.
                // A null HOLE ID throws here.
                return o1.toLowerCase().compareTo(o2.toLowerCase());
            }
        });
        
        // Until finalizeBoreholeDatsaset succeeds, this dataset carries only its name and no
        // boreholes.
        boreholeDataset = new BoreholeDataset();
        boreholeDataset.setName(filesMap.getBoreholeDatasetName());
        
        addBoreholeCoordinates();
        addAttributes();
    }
    
    /**
     * Parses the collar file and creates Boreholes from the
     * Collar data, and add them to the addedBoreholes map
     */
    private void addBoreholeCoordinates() {
        // Only the first collar row per HOLE ID (compared ignoring case) creates a borehole. Later
        // rows are only listed in an information message.
        FilePreview collarFile = filesMap.getCollarFile();
        
        int collarHoleIdIndex = collarFile.getCollarHoleIdIndex();
        int collarEastIndex = collarFile.getCollarEastIndex();
        int collarNorthIndex = collarFile.getCollarNorthIndex();
        int collarRlIndex = collarFile.getCollarRlIndex();
        int collarDepthIndex = collarFile.getCollarDepthIndex();
        

        // Holds the total depth of each borehole whose depth parsed. Later steps remove the holes
        // that have surv rows, and whatever remains is treated as vertical.
        Map<String, Double> boreholeDepths = new HashMap<>();
        
        StringBuilder scrollMessage = new StringBuilder();
        String prefix = "";
        
        // The file header is written before the first error only. After that errorPrefix becomes a
        // newline separator, so one file gives one heading and then one error per line.
        String errorPrefix = 
                new StringBuilder()
                    .append("Collar File ")
                    .append(collarFile.getFileName())
                    .append("\n")
                    .toString();
        
        for (int i = 0; i < collarFile.getData().size(); i ++) {
            String[] dataRow = collarFile.getData().get(i);
            if (!addedBoreholes.containsKey(dataRow[collarHoleIdIndex])) {
                //creating a borehole object out of the further populated below.
                Borehole borehole = new Borehole();
                //getting the name
                borehole.setName(dataRow[collarHoleIdIndex]);
                //get the East value
                try {
                    // A value that fails to parse leaves the field unset but still adds the
                    // borehole. The error stops finalizeBoreholeDatsaset from returning a dataset.
                    borehole.setX(Double.parseDouble(dataRow[collarEastIndex]));
                } catch (NumberFormatException ex) {
                    collarErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    
                    collarErrors.append(
                            appendErrorMessage(
                                    collarFile.getColumns()[collarEastIndex], i));
                }
                //get the North value
                try {
                    borehole.setY(Double.parseDouble(dataRow[collarNorthIndex]));
                } catch (NumberFormatException ex) {
                    collarErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    
                    collarErrors.append(
                            appendErrorMessage(
                                    collarFile.getColumns()[collarNorthIndex], i));
                }
                //get the Rl value
                try {
                    borehole.setCollarHeight(Double.parseDouble(dataRow[collarRlIndex]));
                } catch (NumberFormatException ex) {
                    collarErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    
                    collarErrors.append(
                            appendErrorMessage(
                                    collarFile.getColumns()[collarRlIndex], i));
                }
                
                //put the total depth and borehole name to the map
                try {
                    // If the depth does not parse, the hole gets no entry here, so
                    // addVerticalBoreholes never sets its drilled length.
                    boreholeDepths.put(borehole.getName(), Double.parseDouble(dataRow[collarDepthIndex]));
                } catch (NumberFormatException ex) {
                    collarErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    collarErrors.append(
                            appendErrorMessage(
                                    collarFile.getColumns()[collarDepthIndex], i));
                }
                
                //get the epsg code if applicable. If not set the epsg code to user default
                if (collarFile.getCollarEpsgCodeIndex() > -1) {
                    // An index above -1 means the file has an EPSG column. Otherwise every
                    // borehole gets the single user default.
                    AuxiliaryAttribute attr = new AuxiliaryAttribute("epsg", 
                            dataRow[collarFile.getCollarEpsgCodeIndex()]);
                    borehole.getAuxiliaryAttributes().
                            setAuxiliaryAttribute(attr);
                } else {
                    AuxiliaryAttribute attr = new AuxiliaryAttribute("epsg", 
                            collarFile.getCollarEpsgUserDefault());
                    borehole.getAuxiliaryAttributes().
                            setAuxiliaryAttribute(attr);
                }
                
                //add auxilliary data from kept columns, skipping the columns
                //already used for the borehole's own fields
                for (int j = 0; j < dataRow.length; j ++) {
                    // The kept array may be shorter than the row, so the length check comes first.
                    // Columns already used for name, coordinates, height, depth or EPSG are not
                    // copied again as attributes.
                    if ((j < collarFile.getCollarColumnsKept().length) &&
                            (collarFile.getCollarColumnsKept()[j]) &&
                            (j != collarHoleIdIndex) &&
                            (j != collarEastIndex) &&
                            (j != collarNorthIndex) &&
                            (j != collarRlIndex) &&
                            (j != collarDepthIndex) &&
                            (j != collarFile.getCollarEpsgCodeIndex())) {
                                    //auxiliary data
                                    AuxiliaryAttribute attr = 
                                            new AuxiliaryAttribute(collarFile.getColumns()[j], dataRow[j]);
                                    borehole.getAuxiliaryAttributes().
                                            setAuxiliaryAttribute(attr);
                    }
                }
                //finally add the borehole to the map
                addedBoreholes.put(borehole.getName(), borehole);
            } else {
                // Collects duplicate HOLE IDs, one per line, for the message below.
                scrollMessage.append(prefix);
                scrollMessage.append(dataRow[collarHoleIdIndex]);
                prefix = "\n";
            }
        }
        
        if (scrollMessage.length() != 0) {
            String message =
                    "The following HOLE IDs appear to have multiple collar entries.\n"
                    + "Only the values of the first entry will be used.";
            
            model.sendInformationMessage(new InformationMessage(message, scrollMessage.toString()));
        }
        
        
        
        
        // In vertical-only mode the surv file is not read. Every parsed depth becomes a drilled
        // length and no message is shown.
        if (filesMap.isVerticalOnly()) {
            addVerticalBoreholes(boreholeDepths, true);
        } else {
            //create the geometry from the surv file
            createGeometry2(boreholeDepths);
        }
    }
    
    /**
     * creates the borehole geometry from the surv file, using the Vulcan or SHP layout.
     * boreholes without entries in the surv file are treated as vertical boreholes.
     * @param boreholeDepths
     */
    private void createGeometry2 (Map<String, Double> boreholeDepths) {
        // Picks the Vulcan or SHP reader by the surv file's flag. Holes with no surv row are then
        // passed on as vertical, and the user is told about them.
        FilePreview survFile = filesMap.getSurvFile();
        //true -> Vulcan format; false -> SHP format
        boolean vulcanFormat = false;
        
        String errorPrefix = 
                new StringBuilder()
                    .append("Surv File ")
                    .append(survFile.getFileName())
                    .append("\n")
                    .toString();
        
        Map<String, Double> depthsLeft = null;
        //Vulcan format should call the vulcanFormatGeometry function
        if (survFile.isSurvVulcanFormat()) {
            depthsLeft = vulcanFormatGeometry(survFile, boreholeDepths, errorPrefix);
            //SHP format
        } else {
            depthsLeft = shapefileFormatGeometry(survFile, boreholeDepths, errorPrefix);
        }
        
        // Null means every collar borehole had at least one surv row.
        if (depthsLeft != null) {
            addVerticalBoreholes(depthsLeft, false);
        }
    }
    
    /**
     * Adds the geometry of boreholes from a Vulcan format surv file.
     * A vertex is added once the next depth of the same borehole is known,
     * or straight away if the dip is 90 degrees.
     * @param survFile
     * @param boreholeDepths
     * @param errorMesssageStart
     * @return the boreholes with no entries in the surv file, or null if there are none
     */
    private Map<String, Double> vulcanFormatGeometry (FilePreview survFile, Map<String, Double> boreholeDepths, String errorMesssageStart) {
        // In this layout the depth column is cumulative along the hole. A segment is drawn from
        // one station to the next using the azimuth and dip of the upper station. Rows for one
        // hole must be consecutive, because only the most recent BoreholeDepth is kept.
        String errorPrefix = errorMesssageStart;
        int survHoleIdIndex = survFile.getSurvHoleIdIndex();
        int survDepthIndex = survFile.getSurvDepthIndex();
        int survAzimuthIndex = survFile.getSurvAzimIndex();
        int survDipIndex = survFile.getSurvDipIndex();
        
        BoreholeDepth boreholeDepth = null;
        //iterate through every item in the surv file
        for (int i = 0; i < survFile.getData().size(); i ++) {
            // The offsets below are added to the last vertex, so the geometry must already hold at
            // least one vertex.
            String[] dataRow = survFile.getData().get(i);
            //if the borehole exists continue
            if (addedBoreholes.containsKey(dataRow[survHoleIdIndex])) {
                //add the borehole the values were add to
                Borehole borehole = addedBoreholes.get(dataRow[survHoleIdIndex]);
                //remove if for being tested later in the vertical only boreholes
                boreholeDepths.remove(borehole.getName());
                
                //get the last vertex so the current vertex can be placed at the same depth
                Vertex3d lastVertex = borehole.getGeometry().getVertices().
                        get(borehole.getGeometry().getVertices().size() - 1);
                
                //getting the depth, initialized to 0
                double depth = 0;
                // Unparsable depth, azimuth or dip values fall back to 0 after the error is
                // recorded, and that row still takes part in the geometry.
                try {
                    depth = Double.parseDouble(dataRow[survDepthIndex]);
                } catch (NumberFormatException ex) {
                    survErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    
                    survErrors.append(
                        appendErrorMessage(
                                survFile.getColumns()[survDepthIndex], i));
                }
                
                //getting the azimuth, initialized to 0
                double azimuth = 0;
                try {
                    azimuth = Double.parseDouble(dataRow[survAzimuthIndex]);
                } catch (NumberFormatException ex) {
                    survErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    
                    survErrors.append(
                            appendErrorMessage(
                                    survFile.getColumns()[survAzimuthIndex], i));
                }
                
                //getting the Dip, initialized to 0
                double dip = 0;
                try {
                    dip = Double.parseDouble(dataRow[survDipIndex]);
                } catch (NumberFormatException ex) {
                    survErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    
                    survErrors.append(
                            appendErrorMessage(
                                    survFile.getColumns()[survDipIndex], i));
                }
                
                //if this is the second line for this borehole add the geometry
                if ((boreholeDepth != null) && (boreholeDepth.getName().equals(dataRow[survHoleIdIndex]))) {
                    // Example: stations at 0 m (azimuth 90, dip -60) and 30 m. setDepth turns the
                    // 30 into a 30 m segment, and with the first station's angles the vertex moves
                    // x +15, y about 0, z about -25.98.
                    boreholeDepth.setDepth(depth);
                    
                    Vertex3d vertex = createVertex(lastVertex, boreholeDepth);
                    borehole.getGeometry().addVertex(vertex);
                    
                    // The angles are replaced only after the vertex is built, so the next segment
                    // uses this station's orientation. The last station of a hole never adds a
                    // vertex of its own.
                    boreholeDepth.setAzimuth(azimuth);
                    boreholeDepth.setDip(dip);
                } else {
                    // Any dip other than straight up or down has to wait for the next station to
                    // learn the segment length.
                    if (Math.abs(dip) != 90) {
                        //create boreholeDepth object holding the values
                        //need to wait until there are at least two borehole depths for
                        //this borehole before creating a geometry as were using a previous depth
                        //method that is stored
                        //as the depth varies each line we have to wait until the next line is added
                        // to determine the amount of the translation
                        boreholeDepth = new BoreholeDepth(dataRow[survHoleIdIndex], depth, azimuth, dip);
                    } else {
                    
                        // At a dip of ±90 the horizontal offsets are 0, so a vertex is added
                        // straight away. It sits this row's depth below or above the last vertex,
                        // because previousDepth starts at 0. The object is still kept so that a
                        // following row for the same hole counts as a second line.
                        boreholeDepth = new BoreholeDepth(dataRow[survHoleIdIndex], depth, azimuth, dip);
                        Vertex3d vertex = createVertex(lastVertex, boreholeDepth);
                        borehole.getGeometry().addVertex(vertex);
                    }
                }
            }
        }
        
        // Only holes that never appeared in the surv file are left in the map.
        return (boreholeDepths.isEmpty()) ? null : boreholeDepths;
    }
    
    /**
     * Adds the geometry of boreholes from a SHP format surv file.
     * Every line adds a vertex translated from the last vertex by its depth, azimuth and dip.
     * @param survFile
     * @param boreholeDepths
     * @param errorMesssageStart
     * @return the boreholes with no entries in the surv file, or null if there are none
     */
    private Map<String, Double> shapefileFormatGeometry (FilePreview survFile, Map<String, Double> boreholeDepths, String errorMesssageStart) {
        // In this layout each row's depth is used as the length of its own segment, measured from
        // the last vertex. Two rows of 10 m add two 10 m segments, and every row adds exactly one
        // vertex.
        String errorPrefix = errorMesssageStart;
        int survHoleIdIndex = survFile.getSurvHoleIdIndex();
        int survDepthIndex = survFile.getSurvDepthIndex();
        int survAzimuthIndex = survFile.getSurvAzimIndex();
        int survDipIndex = survFile.getSurvDipIndex();
        
        BoreholeDepth boreholeDepth = null;
        //iterate through every item in the surv file
        for (int i = 0; i < survFile.getData().size(); i ++) {
            String[] dataRow = survFile.getData().get(i);
            //if the borehole exists continue
            if (addedBoreholes.containsKey(dataRow[survHoleIdIndex])) {
                //add the borehole the values were add to
                Borehole borehole = addedBoreholes.get(dataRow[survHoleIdIndex]);
                //remove if for being tested later in the vertical only boreholes
                boreholeDepths.remove(borehole.getName());
                
                //get the last vertex so the current vertex can be placed at the same depth
                Vertex3d lastVertex = borehole.getGeometry().getVertices().
                        get(borehole.getGeometry().getVertices().size() - 1);
                
                //getting the Depth, initialized to 0
                double depth = 0;
                try {
                    depth = Double.parseDouble(dataRow[survDepthIndex]);
                } catch (NumberFormatException ex) {
                    survErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    
                    survErrors.append(
                            appendErrorMessage(
                                    survFile.getColumns()[survDepthIndex], i));
                }
                
                //getting the azimuth, initialized to 0
                double azimuth = 0;
                try {
                    azimuth = Double.parseDouble(dataRow[survAzimuthIndex]);
                } catch (NumberFormatException ex) {
                    survErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    
                    survErrors.append(
                            appendErrorMessage(
                                    survFile.getColumns()[survAzimuthIndex], i));
                }
                
                //getting the Dip, initialized to 0
                double dip = 0;
                try {
                    dip = Double.parseDouble(dataRow[survDipIndex]);
                } catch (NumberFormatException ex) {
                    survErrors.append(errorPrefix);
                    errorPrefix = "\n";
                    
                    survErrors.append(
                            appendErrorMessage(
                                    survFile.getColumns()[survDipIndex], i));
                }
                
                //create boreholeDepth object holding the values
                boreholeDepth = new BoreholeDepth(dataRow[survHoleIdIndex], depth, azimuth, dip);

                // These are the same offsets that createVertex computes, using this row's own
                // depth, azimuth and dip.
                double x = lastVertex.getX() + calculateX(boreholeDepth.getDepth(), boreholeDepth.getAzimuth(), boreholeDepth.getDip());
                double y = lastVertex.getY() + calculateY(boreholeDepth.getDepth(), boreholeDepth.getAzimuth(), boreholeDepth.getDip());
                double z = lastVertex.getZ() + calculateZ(boreholeDepth.getDepth(), boreholeDepth.getDip());

                Vertex3d vertex = new Vertex3d(x, y, z);
                borehole.getGeometry().addVertex(vertex);
            }
        }
        
        // Same contract as vulcanFormatGeometry: null when every hole had surv rows.
        return (boreholeDepths.isEmpty()) ? null : boreholeDepths;
    }
    
    /**
     * Moves one segment of boreholeDepth.getDepth() from lastVertex along the stored azimuth and
     * dip.
     */
    private Vertex3d createVertex (Vertex3d lastVertex, BoreholeDepth boreholeDepth) {
        double x = lastVertex.getX() + calculateX(boreholeDepth.getDepth(), boreholeDepth.getAzimuth(), boreholeDepth.getDip());
        double y = lastVertex.getY() + calculateY(boreholeDepth.getDepth(), boreholeDepth.getAzimuth(), boreholeDepth.getDip());
        double z = lastVertex.getZ() + calculateZ(boreholeDepth.getDepth(), boreholeDepth.getDip());
        
        return new Vertex3d(x, y, z);
    }
    
    /**
     * Creates the drillhole geometry using the surv file.
     * @param boreholeDepths 
     */
    private void createGeometry (Map<String, Double> boreholeDepths) {
        FilePreview survFile = filesMap.getSurvFile();
    
        int survHoleIdIndex = survFile.getSurvHoleIdIndex();
        int survDepthIndex = survFile.getSurvDepthIndex();
        int survAzimuthIndex = survFile.getSurvAzimIndex();
        int survDipIndex = survFile.getSurvDipIndex();
        //holds the last value
        BoreholeDepth boreholeDepth = null;
        String errorPrefix =
                new StringBuilder()
                        .append("Surv File ")
                        .append(survFile.getFileName())
                        .append("\n")
                        .toString();
        
        //iterating through the survey file
        for (int i = 0; i < survFile.getData().size(); i ++) {
            String[] dataRow = survFile.getData().get(i);
            //if the borehole exists then continue
            if (addedBoreholes.containsKey(dataRow[survHoleIdIndex])) {
                //add the borehole the values were added to later
                Borehole borehole = addedBoreholes.get(dataRow[survHoleIdIndex]);
                //remove if for being tested later in the vertical only boreholes
                boreholeDepths.remove(borehole.getName());
                
                //get the last vertex so the current vertex can be placed at the same depth
                Vertex3d lastVertex = borehole.getGeometry().getVertices().
                        get(borehole.getGeometry().getVertices().size() - 1);
                
                //getting the depth, initialized to 0
                double depth = 0;
                try {
                    depth = Double.parseDouble(dataRow[survDepthIndex]);
                } catch (NumberFormatException ex) {
                    survErrors.append(errorPrefix);
                    errorPrefix = "\n";

                    survErrors.append(
                            appendErrorMessage(
                                    survFile.getColumns()[survDepthIndex], i));
                }
                
                //getting the azimuth, initialized to 0
                double azimuth = 0;
                try {
                    azimuth = Double.parseDouble(dataRow[survAzimuthIndex]);
                } catch (NumberFormatException ex) {
                    survErrors.append(errorPrefix);
                    errorPrefix = "\n";

                    survErrors.append(
                            appendErrorMessage(
                                    survFile.getColumns()[survAzimuthIndex], i));
                }
                
                //getting the dip, initialized to 0
                double dip = 0;
                try {
                    dip = Double.parseDouble(dataRow[survDipIndex]);
                } catch (NumberFormatException ex) {
                    survErrors.append(errorPrefix);
                    errorPrefix = "\n";

                    survErrors.append(
                            appendErrorMessage(
                                    survFile.getColumns()[survDipIndex], i));
                }
                
                //if this is the second line for this borehole 
                //set depth, etc. and add the geometry
                if ((boreholeDepth != null) && (boreholeDepth.getName().equals(dataRow[survHoleIdIndex]))) {
                    boreholeDepth.setDepth(depth);
                    
                    double x = lastVertex.getX() + calculateX(boreholeDepth.getDepth(), boreholeDepth.getAzimuth(), boreholeDepth.getDip());
                    double y = lastVertex.getY() + calculateY(boreholeDepth.getDepth(), boreholeDepth.getAzimuth(), boreholeDepth.getDip());
                    double z = lastVertex.getZ() + calculateZ(boreholeDepth.getDepth(), boreholeDepth.getDip());
                    
                    Vertex3d vertex = new Vertex3d(x, y, z);
                    borehole.getGeometry().addVertex(vertex);
                    
                    boreholeDepth.setAzimuth(azimuth);
                    boreholeDepth.setDip(dip);
                //if it is the first line for this borehole
                } else {
                    if (Math.abs(dip) != 90) {
                        //create boreholeDepth object holding the values
                        //need to wait until there are atleast two borehole depths for
                        //this borehole before creating a geometry as were using a previous depth
                        //method that is stored 
                        //as the depth varies each line we have to wait until the next line is added
                        // to determine the amount of the translation
                        boreholeDepth = new BoreholeDepth(dataRow[survHoleIdIndex], depth, azimuth, dip);
                    } else {
                        double x = lastVertex.getX() + calculateX(depth, azimuth, dip);
                        double y = lastVertex.getY() + calculateY(depth, azimuth, dip);
                        double z = lastVertex.getZ() + calculateZ(depth, dip);

                        Vertex3d vertex = new Vertex3d(x, y, z);
                        borehole.getGeometry().addVertex(vertex);
                    }
                }
            }
        }
        
        if (!boreholeDepths.isEmpty()) {
            addVerticalBoreholes(boreholeDepths, false);
        }
    }
    
    /**
     * calculate the x value of the borehole geometry
     * @param depth
     * @param azimuth
     * @param dip
     * @return the x offset
     */
    private double calculateX (double depth, double azimuth, double dip) {
        // Azimuth is taken clockwise from north, so 90 gives the full horizontal length on x.
        // Example: depth 30, azimuth 90, dip -60 gives 30 × 1 × 0.5 = 15.
        return roundValue(depth * (Math.sin(Math.toRadians(azimuth)) * Math.cos(Math.toRadians(dip))));
    }
    
    /**
     * calculate the y value of the borehole geometry
     * @param depth
     * @param azimuth
     * @param dip
     * @return the y offset
     */
    private double calculateY (double depth, double azimuth, double dip) {
        // Azimuth 0 puts the whole horizontal length on y. Azimuth 90 gives cos 90, which is about
        // 0.
        return roundValue(depth * Math.cos(Math.toRadians(azimuth)) * Math.cos(Math.toRadians(dip)));
    }
    
    /**
     * calculate the z value of the borehole geometry
     * @param depth
     * @param dip
     * @return the z offset
     */
    private double calculateZ (double depth, double dip) {
        // A negative dip gives a negative z offset, so the vertex moves down. Example: 30 ×
        // sin(-60°) is about -25.98. A dip of ±90 gives the whole length on z.
        return roundValue(depth * Math.sin(Math.toRadians(dip)));
    }
    
    //prints the value and returns it unchanged
    private double roundValue (double value) {
        double signifficant = 1000;
        
        System.out.println("--- " + value);
        return value;
    }
    
    /**
     * Sets the drilled length of boreholes which have no geometry entries
     * and reports them unless only vertical boreholes are loaded
     * @param verticalBoreholes 
     */
    private void addVerticalBoreholes (Map<String, Double> verticalBoreholes, boolean verticalOnly) {
        // Each name is followed by a newline, including the last one.
        StringBuilder message = new StringBuilder();
        
        for (String s : verticalBoreholes.keySet()) {
            message.append(s);
            message.append("\n");
            
            // Every key here came from the collar pass, so the lookup finds a borehole.
            Borehole borehole = addedBoreholes.get(s);
            // Depths are stored as collar values with no unit conversion.
            double depth = verticalBoreholes.get(s);
            //currently assuming that the depth units and the value units are the same
            borehole.setDrilledLength(depth);
        }
        
        // In vertical-only mode every hole is expected to be vertical, so nothing is reported.
        if (!verticalOnly) {
            model.sendInformationMessage(new InformationMessage(
                "The following boreholes have no entries in the Geometry file and will be treated as vertical boreholes.",
                message.toString()));
        }
    }
    
    /***
     * Creates an interval based log with the given name and adds it to the given borehole
     * if the borehole has no log with that name yet
     * 
     * Read this code in conjunction with the addAttributes method as it's a little tricky to follow
     * without knowing what the method does in context
     */
    private IntervalBasedBoreholeLog createLog(String name, Borehole borehole) {
        // Always returns a new log, but attaches it only when the borehole has no log of that name
        // yet. addAttributes calls this through orElse, which evaluates its argument on every row,
        // so the name check is what stops duplicate logs.
        IntervalBasedBoreholeLog log = new IntervalBasedBoreholeLog();
        log.setName(name);
        
        //look through the borehole logs list and check whether it's supposed to be added. If not add it
        boolean b = borehole.getIntervalBasedLogs()
                .stream().filter(l -> l.getName().equals(name))
                .findFirst().isPresent();
        if (!b) {
            borehole.addLog(log);
        }
        
        return log;
    }    
    
    /**
     * Method to parse the property file data and add it to the corresponding boreholes depending on
     * the borehole name
     * Used streams to find the borehole and find or create boreholeIntervalLog
     */
    private void addAttributes() {
        // Each file flagged as a property file is read in turn. Files sharing an output name add
        // intervals to the same log of a borehole.
        for (FilePreview fP : filesMap.getChosenFiles().values()) {
            if (fP.isPropertyFile()) {
                int propHoleIdIndex = fP.getPropHoleIdIndex();
                // The zero-based row index, passed on so error messages can name the line in the
                // file.
                int line = 0;
                
                // This header has no trailing newline, because every message from addIntervals
                // begins with one. It is printed once per file.
                String errorPrefix = 
                        new StringBuilder()
                            .append("Prop File ")
                            .append(fP.getFileName())
                            .toString();
                
                for (String[] dataRow : fP.getData()) {
                    //get borehole associated with this log
                    Borehole borehole = addedBoreholes.get(dataRow[propHoleIdIndex]);
                   
                    // Rows whose HOLE ID matches no collar borehole are skipped without any error.
                    if (borehole != null) {
                        //Read this in conjunction with the createLog method above
                        //if the requested borehoile log exists, return it, if not call the
                        //createLog method above
                        
                        //the method will use the filename of the prop file as the log name
                        //if there are two or more property files with the same name, 
                        //this allows them to be added to the same borehole log.
                        String logName = fP.getPropOutputFileName();
                        
                        //get the existing IntervalBasedBoreholeLog or create a new one if required
                        IntervalBasedBoreholeLog log = borehole.getIntervalBasedLogs()
                            .stream().filter(l -> l.getName().equals(logName))
                            .findFirst().orElse(createLog(logName, borehole));

                        // A row with an unparsable From or To adds no interval. Its messages are
                        // collected, and the remaining rows go on.
                        try {
                            addIntervals(fP, dataRow, log, line);
                        } catch (Exception ex) {
                            propErrors.append(errorPrefix);
                            errorPrefix = "";
                            
                            propErrors.append(ex.getMessage());
                        }
                    }
                    
                    // Incremented for skipped rows as well, so it stays aligned with the file's
                    // row numbers.
                    line ++;
                }
            }
        }
    }
    
    /**
     * Creates a borehole interavl from a line of data, adds it and auxillary data to a supplied log
     * @param fP
     * @param dataRow
     * @param log
     * @param line
     * @throws Exception in the event of  a NumberFormatExcpetion so the calling method can add
     * a more detailed error message to its StringBuilder
     */
    private void addIntervals(FilePreview fP, String[] dataRow, IntervalBasedBoreholeLog log, int line) throws Exception {
        // Turns one property row into one interval on log. Both From and To are checked before
        // failing, so one row can report two errors.
        int propHoleIdIndex = fP.getPropHoleIdIndex();
        int propFromIndex = fP.getPropFromIndex();
        int propToIndex = fP.getPropToIndex();
        
        // Each message starts with a newline so it follows the file heading set in addAttributes.
        StringBuilder numericErrors = new StringBuilder();
        String errorPrefix = "\n";
        
        BoreholeInterval bi = new BoreholeInterval();
        
        try {
            bi.setTop(Double.parseDouble(dataRow[propFromIndex]));
        } catch (NumberFormatException nfe) {
            numericErrors.append(errorPrefix);
            errorPrefix = "\n";
            
            numericErrors.append(
                    appendErrorMessage(
                            fP.getColumns()[propFromIndex], line));
        }

        try {
            bi.setBase(Double.parseDouble(dataRow[propToIndex]));
        } catch (NumberFormatException nfe) {
            numericErrors.append(errorPrefix);
            errorPrefix = "\n";
            
            numericErrors.append(
                    appendErrorMessage(
                            fP.getColumns()[propToIndex], line));
        }
        
        //if any errors stop processing this line and report error back to calling method
        if (numericErrors.length() > 0) {
            // Thrown before log.addMarker, so a row with a bad number leaves the log unchanged.
            throw new Exception(numericErrors.toString());
        }

        // The kept and lithology arrays are indexed by header position and must be at least as
        // long as getColumns(). The row must be at least as long too.
        for (int i = 0; i < fP.getColumns().length; i ++) {
            if ((fP.getPropColumnsKept()[i]) &&
                    (i != propHoleIdIndex) && 
                    (i != propFromIndex) && 
                    (i != propToIndex)) {

                // If several kept columns are flagged as lithology, the last one read wins.
                if (fP.getPropIsLithology()[i]) {
                    bi.setLithology(dataRow[i]);
                //auxiliary data
                } else {
                    AuxiliaryAttribute att = 
                            new AuxiliaryAttribute(fP.getColumns()[i], dataRow[i]);
                    bi.getAuxiliaryAttributes().
                            setAuxiliaryAttribute(att);
                }
            }
        }

        // Intervals are added in file order. Nothing here sorts them or checks that top is above
        // base.
        log.addMarker(bi);
    }

    /**
     * Builds the error message for a value that could not be parsed
     * @param columnName
     * @param errorRow
     */
    private StringBuilder appendErrorMessage(String columnName, int errorRow) {
        // Builds a single tab-indented "Line N column NAME" entry.
        StringBuilder message = new StringBuilder();
        //to handle off/on 0 (also 1 for headers)
        message.append("\tLine ");
        // The zero-based data index plus 1 for one-based counting plus 1 for the header row. Data
        // index 0 is reported as Line 2.
        message.append(errorRow + 2);
        message.append(" column ");
        message.append(columnName);
        return message;
    }    
    /**
     * Adds all of the boreholes in addedBoreholes to the BoreholeDataset
     */
    private void createBoreholeDataset() {
        // The map is sorted ignoring case, so boreholes enter the dataset in that order.
        for (Borehole b : addedBoreholes.values()) {
            boreholeDataset.add(b);
        }
    }
    
    /**
     * Returns the dataset without filling it. Before finalizeBoreholeDatsaset has succeeded it
     * holds no boreholes.
     */
    public BoreholeDataset getBoreholeDataset() {
        return boreholeDataset;
    }
    
    
    /**
     * If there are any errors, return a message with all of the errors
     * else create the borehole dataset and return it.
     * 
     * @return BoreholeDataset or an ErrorMessage if any parsing errors.
     */
    public Object finalizeBoreholeDatsaset () {
        // Callers must check the returned type: an ErrorMessage when anything failed to parse,
        // otherwise the filled BoreholeDataset.
        StringBuilder errors = new StringBuilder();
        
        errors.append(collarErrors);
        
        // A newline separates sections only when both sides have text, so empty sections leave no
        // blank lines.
        if (((errors.length() > 0) && (survErrors.length() > 0))) {
            errors.append("\n");
        }
        
        errors.append(survErrors);
        
        if (((errors.length() > 0) && (propErrors.length() > 0))) {
            errors.append("\n");
        }
        
        errors.append(propErrors);
        
        if (errors.length() > 0) {
            return new ErrorMessage("There are errors in your file(s)!\r\nCould not parse files.", errors.toString());
        }
                
        // Runs only when there are no errors. Each successful call adds the boreholes to the same
        // dataset again.
        createBoreholeDataset();

        return boreholeDataset;
    }
    
    //inner class for holding the depth values
    private class BoreholeDepth {
        /**
         * Tracks the last surv station of one hole. getDepth gives the distance between the last
         * two stations rather than a depth from the collar.
         */
        String name;
        double currentDepth;
        double previousDepth;
        double azimuth;
        double dip;
        
        public BoreholeDepth (String name, double depth, double azimuth, double dip) {
            this.name = name;
            // previousDepth starts at 0, so at first getDepth equals the depth given here.
            currentDepth = 0 + depth;
            
            this.azimuth = azimuth;
            this.dip = dip;
        }
        
        public String getName () {
            return name;
        }
        
        public void setName (String name) {
            this.name = name;
        }
        
        /**
         * Example: created at 0, then setDepth(30) gives 30, then setDepth(75) gives 45.
         */
        public double getDepth () {
            return currentDepth - previousDepth;
        }
        
        /**
         * Shifts the old depth down before storing the new one. Calling getDepth before this
         * returns the distance from 0.
         */
        public void setDepth (double depth) {
            previousDepth = currentDepth;
            currentDepth = depth;
        }
    
        public double getAzimuth () {
            return azimuth;
        }
        
        public void setAzimuth (double azimuth) {
            this.azimuth = azimuth;
        }
        
        public double getDip () {
            return dip;
        }
        
        public void setDip (double dip) {
            this.dip = dip;
        }
    }
}
