package ogms.importexport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.context.SessionWorkspace;
import ogms.utilities.CrossSectionNameComparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.metadata.Project;

/**
 * Creates a GSI3D Project File for export back to GSI3D.
 */
public class GSI3DExport {

    private static Document doc = null;
    private static Element theRoot = null;
    private static String delimiterChar = " ";
    private static String endSectionValues = "-999.99999";
    private static int vrtxCount = 0;
    private static final String tab = "\t";
    private static final String nl = System.getProperty("line.separator");


    /**
     * Writes the project file records: existing records (or a new header), boreholes,
     * cross sections and croplines.
     *
     * @param buffr BufferedReader of an existing project file, or null
     * @param buffw BufferedWriter
     */
    private static void writeObjects(BufferedReader buffr, BufferedWriter buffw, Project associatedProject, List<GeologicalObject> geoObjects,
            List<MapShapeLayer> shapeLayers) throws IOException {
        // An existing file supplies everything up to its closing tag; otherwise a fresh header is
        // written. Either way the new objects follow and one closing tag ends the file.
        if (buffr != null) {
            writeExistingGSIPRRecords(buffr, buffw, associatedProject);
        } else {
            //Write the GSI3D project file header
            buffw.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
            buffw.newLine();
            buffw.write("<GSI3DPROJECT>");
            buffw.newLine();
        }

        //Write the Borehole locations
        writeBoreholes(buffw, associatedProject, geoObjects);

        //Write the Cross Sections
        writeCrossSections(buffw, associatedProject, geoObjects);

        //Write the Croplines
        writeCroplines(buffw, associatedProject, shapeLayers);

        //Finish the project file
        buffw.write("</GSI3DPROJECT>");
        buffw.newLine();
    }

    /**
     * Writes the borehole map with the location of each borehole.
     *
     * @param buffw BufferedWriter
     * @param associatedProject Project
     * @param geoObjects List<GeologicalObject>
     * @throws IOException
     */
    private static void writeBoreholes(BufferedWriter buffw, Project associatedProject, List<GeologicalObject> geoObjects) throws IOException {
        buffw.write("<DRILLLOGMAP NAME=\"Borehole Map\">");
        buffw.newLine();
        buffw.write("<BOHRKOORDINATEN>");
        buffw.newLine();
        String bhId = null;

        for (GeologicalObject go : geoObjects) {

            if (go instanceof Borehole) {
                Borehole bh = (Borehole) go;
                bhId = null;

                // A uid of -1 means there is no identifier, so the borehole name is used, or
                // "UNKNOWN" if the name is null.
                if (bh.getGeoObjectIdentifier().getUid() == -1) {
                    String nameStr = "UNKNOWN";
                    if (bh.getName() != null) {
                        nameStr = bh.getName();
                    }
                    bhId = nameStr;
                } else {
                    bhId = Long.toString(bh.getGeoObjectIdentifier().getUid());
                }
                // Columns are id, x, y and start height, separated by tabs.
                buffw.write(bhId + "\t" + bh.getX() + tab + bh.getY() + tab + bh.getStartHeight());

                buffw.newLine();
            }

        } //end of geoObjects


        buffw.write("</BOHRKOORDINATEN>");
        buffw.newLine();
        buffw.write("</DRILLLOGMAP>");
        buffw.newLine();
    }

    /**
     * Writes the cross sections, sorted by name, with their coordinates and correlation lines.
     *
     * @param buffw BufferedWriter
     * @param associatedProject Project
     * @param geoObjects List<GeologicalObject>
     * @throws IOException
     */
    private static void writeCrossSections(BufferedWriter buffw, Project associatedProject, List<GeologicalObject> geoObjects) throws IOException {
        List<CrossSection> sortedSectionList = new ArrayList<CrossSection>();

        //Get records and filter down relevant
        for (GeologicalObject eachObj : geoObjects) {
            // The object's projects, as far as known here: the given project when it holds the
            // object.
            List<Project> projectList = new ArrayList<Project>();
            if (associatedProject != null && associatedProject.hasObject(eachObj)) {
                projectList.add(associatedProject);
            }
            if (eachObj instanceof CrossSection) {
                // With no associated project, every cross section is exported.
                if (associatedProject == null || (associatedProject != null && checkAssocProject(associatedProject, projectList))) {
                    sortedSectionList.add((CrossSection) eachObj);
                }
            }
        }

        if (sortedSectionList.size() > 0) {
            // Sections are written in the order given by CrossSectionNameComparator, not the input
            // order.
            Collections.sort(sortedSectionList, new CrossSectionNameComparator());

            for (CrossSection eachCS : sortedSectionList) {
                System.out.println("Cross Section name: " + eachCS.getName() + "_new");
                // GOMOD is written as Y or N from the modification state.
                char modified = 'N';
                if (eachCS.getGeoObjectModifications().isModified()) {
                    modified = 'Y';
                }
                buffw.write("<PROFILVIEWOBJECT " + "NAME=\"" + eachCS.getName() + "\"" + " GOID=\"" + eachCS.getGeoObjectIdentifier().getUid() + "\" GOVER=\"" + eachCS.getGeoObjectIdentifier().getVersionNumber() + "\" GOMOD=\"" + modified + "\" >");
                buffw.newLine();
                buffw.write("<BOHRKOORDINATEN>");
                buffw.newLine();

                String bhId = null;
                // Map line points that are boreholes are written with their id and start height.
                // Other points are written as "Coordinate" with height 0.
                for (PointXY coord : eachCS.getMapLine().getCoordinates()) {
                    if (coord instanceof Borehole) {
                        Borehole bh = (Borehole) coord;
                        bhId = null;
                        // A uid of -1 means there is no identifier, so the name is used, or
                        // "Coordinate" if the name is null.
                        if (bh.getGeoObjectIdentifier().getUid() == -1) {
                            String nameStr = "Coordinate";
                            if (bh.getName() != null) {
                                nameStr = bh.getName();
                            }
                            bhId = nameStr;
                        } else {
                            bhId = Long.toString(bh.getGeoObjectIdentifier().getUid());
                        }
                        buffw.write(bhId + "\t" + bh.getX() + tab + bh.getY() + tab + bh.getStartHeight());

                        buffw.newLine();
                    } else {
                        buffw.write("Coordinate" + "\t" + coord.getX() + tab + coord.getY() + tab + "0");
                        buffw.newLine();
                    }
                } //end of coordinates

                buffw.write("</BOHRKOORDINATEN>");
                buffw.newLine();

                //Loop for Correlation Lines
                if (eachCS.getCorrelationLines() != null) {
                    for (CorrelationLine cl : eachCS.getCorrelationLines()) {
                        String clModified = "N";
                        if (cl.getGeoObjectModifications().isModified()) {
                            clModified = "Y";
                        }

                        buffw.write("<LINE   NAME=\"" + cl.getRockCode() + "\" GOID=\"" + cl.getGeoObjectIdentifier().getUid() + "\" GOVER=\"" + cl.getGeoObjectIdentifier().getVersionNumber() + "\" GOMOD=\"" + clModified + "\">");
                        buffw.newLine();
                        // The vertex count line comes before the vertex lines and must equal the
                        // number of w/z pairs that follow.
                        buffw.write(Integer.toString(cl.getVertices().size()));
                        buffw.newLine();
                        for (WZVertex wz : cl.getVertices()) {
                            // Each vertex is written as "w \tz", for example "12.5 \t-3.0".
                            buffw.write(wz.getW() + " \t" + wz.getZ());
                            buffw.newLine();
                        }
                        buffw.write("</LINE>");
                        buffw.newLine();

                    } //end of correlation lines
                }

                buffw.write("</PROFILVIEWOBJECT>");
                buffw.newLine();

            } //end of cross sections

        } //more than zero cross sections
    }

    /**
     * Writes each shape layer as a cropline object with its lines.
     *
     * @param buffw BufferedWriter
     * @param associatedProject Project
     * @param shapeLayers List<MapShapeLayer>
     * @throws IOException
     */
    private static void writeCroplines(BufferedWriter buffw, Project associatedProject, List<MapShapeLayer> shapeLayers) throws IOException {
        // ShapeLayerManager.getLayers() gives null when there are no shape layers
        if (shapeLayers == null) {
            return;
        }
        for (MapShapeLayer eachCG : shapeLayers) {
            buffw.write("<SCHICHTOBJECT " + "NAME=\"" + eachCG.getName() + "\">");
            buffw.newLine();
            for (MapShape eachCP : eachCG.getShapes()) {
                // This leaves the cropline LINE tag with no attributes.
                String extraAttributes = ">";

                buffw.write("<LINE" + extraAttributes);
                buffw.newLine();
                // The count comes from getNumVertices while the loop runs over getVertices, so the
                // two must agree or the count line will not match.
                int vertexCount = eachCP.getNumVertices();
                buffw.write(String.valueOf(vertexCount));
                buffw.newLine();
                for (PointXY coord : eachCP.getVertices()) {
                    buffw.write(coord.getX() + " \t" + coord.getY());
                    buffw.newLine();

                }
                buffw.write("</LINE>");
                buffw.newLine();
            } //end of shapes

            buffw.write("</SCHICHTOBJECT>");
            buffw.newLine();
        }
    }
    
    
    /**
     * Get the filename (if any) for the export. If no file name is selected, return null.
     *
     * @return String
     */
    public static String saveFileChooser(JFrame parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "GSI3D Project file (*.gsipr)", "gsipr");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Save Export to GSI3D Project File");
        // This second call overrides the session directory set above, so the dialog opens in the
        // working directory.
        chooser.setCurrentDirectory(new File("."));
        int returnVal = chooser.showSaveDialog(parent);
        String fileName = null;
        BufferedWriter buffw = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            fileName = chooser.getSelectedFile().getPath();
            String shortName = chooser.getSelectedFile().getName();
            // The check is case-sensitive, so a name ending in ".GSIPR" gets ".gsipr" appended as
            // well.
            if (!fileName.endsWith(".gsipr")) {
                fileName = fileName + ".gsipr";
                shortName = shortName + ".gsipr";
            }
            if (fileName != "") {
                //check file exists
                File testfile = new File(fileName);
                if (testfile.exists()) {
                    String message[] = new String[3];
                    String part = "File";
                    String word = "exists";
                    message[1] = part + ":" + fileName + "  " + word;
                    message[0] = " ";
                    part = "Overwrite file?";
                    message[2] = part;
                    String title = "Confirm save";

                    int result = JOptionPane.showConfirmDialog(null, message,
                            title, JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    // Declining the overwrite makes the method return "" rather than null. A
                    // cancelled dialog returns null.
                    if (result == JOptionPane.NO_OPTION) {
                        fileName = "";
                    }
                    if (fileName != "") {
                        try {
                            FileWriter filew = null;
                            filew = new FileWriter(fileName);

                            buffw = new BufferedWriter(filew);
                            buffw.close();
                        } catch (Exception ex) {
                            System.out.println("no file created!!!");
                        }      
                    }
                }
            }
        }
        return fileName;
    }

    
    /**
     * Get the filename (if any) of an existing GSI3D project file. If no file is selected, return null.
     *
     * @return String
     */    
    public static String openExistingGSI3DFileChooser(JFrame parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "GSI3D Project file (*.gsipr)", "gsipr");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Open Existing GSI3D Project File");
        chooser.setCurrentDirectory(new File("."));
        int returnVal = chooser.showOpenDialog(parent);
        String fileName = null;
        BufferedReader buffr = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            fileName = chooser.getSelectedFile().getPath();
            String shortName = chooser.getSelectedFile().getName();
            // Both lower- and upper-case extensions are accepted as they are; any other name gets
            // ".gsipr" appended.
            if (!fileName.endsWith(".gsipr") && (!fileName.endsWith(".GSIPR"))) {
                fileName = fileName + ".gsipr";
                shortName = shortName + ".gsipr";
            }
        }
        // Returns null when the dialog is cancelled. The file is not checked for existence.
        return fileName;
    }



/**
 * Copies the records of an existing project file up to the closing project tag.
 * When a project is given, cropline and cross section objects are skipped.
 *
 * @param buffr BufferedReader
 * @param buffw BufferedWriter
 */
private static void writeExistingGSIPRRecords(BufferedReader buffr, BufferedWriter buffw, Project associatedProject) throws IOException {
    // The first line, normally the XML declaration, is copied without any tag checks.
    String line = buffr.readLine();
    buffw.write(line);
    buffw.newLine();
    boolean stopWriting = false;
    // Copying stops at the closing project tag, so writeObjects can append new objects and write a
    // single closing tag of its own.
    while ((line = buffr.readLine()) != null && !line.startsWith("</GSI3DPROJECT>")) {
        // With a project given, each cropline or cross section block is left out from its opening
        // line through its closing line. Tags are matched only at the start of a line.
        if (associatedProject != null && (line.startsWith("<SCHICHTOBJECT") || line.startsWith("<PROFILVIEWOBJECT"))) {
            stopWriting = true;
        }
        if (!stopWriting) {
            buffw.write(line);
            buffw.newLine();
        }
        // The flag is reset after the skip check, so the closing tag of a skipped block is also
        // left out.
        if (line.startsWith("</SCHICHTOBJECT") || line.startsWith("</PROFILVIEWOBJECT")) {
            stopWriting = false;
        }
    } //end of while loop break at the project tag!
}

public static void exportBoreholes(String bidOut,  List<Borehole> boreholes) throws Exception {

	// A null or empty list or a null path returns without creating either file.
	if (boreholes == null || bidOut == null || boreholes.size() == 0)
		return;
    // The log file shares the index path with its extension replaced, e.g. "out/data.bid" gives
    // "out/data.blg". bidOut must contain a dot.
    String blgOut = bidOut.substring(0,bidOut.lastIndexOf("."))+".blg";
    
    System.out.println("Writing index to " + bidOut);
    System.out.println("Writing log data to " + blgOut);

    FileWriter bidwrite =  new FileWriter(bidOut);
    FileWriter blgwrite =  new FileWriter(blgOut);    
    BufferedWriter bidBW = new BufferedWriter(bidwrite);
    BufferedWriter blgBW = new BufferedWriter(blgwrite);
    
    //write out header of log file
    blgBW.write("NAME" + "\t" + "DRILLED_DEPTH" + "\t" + "LITHOLOGY" + "\t" + "LITHOSTRATIGRAPHY" + "\t" + "DESCRIPTION" + nl);
    
    //create an index file and a log file from array
    String bidLine = null, blgLine = null,  interpreter, uid, contentCode, strat, lith, descVal, name;
    for (Borehole borehole : boreholes) {

        // Null entries and boreholes without logs add nothing to either file.
        if (borehole == null) 
            continue;
        
        if (!borehole.hasLogs()) {
            continue;
        }
        
        for (IntervalBasedBoreholeLog log : borehole.getIntervalBasedLogs()) {

            uid = null;
            //Retrieve GSI3D Borehole ID (GOID index)            
            if (borehole.getGeoObjectIdentifier().getUid() > -1) {
                // Only non-negative uids are used in the name.
                uid = borehole.getGeoObjectIdentifier().getUid() + "";
            } 
            
            //Retrieve Field from INTERPRETER that will become part of the BOREHOLE NAME
            interpreter = null;
            if (log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER") != null) {
                interpreter = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("INTERPRETER").getValue();
            }

            //Retrieve Field from CONTENT_CODE that may become part of the BOREHOLE NAME            
            contentCode = null;
            if (log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE") != null) {
                contentCode = log.getGeoObjectIdentifier().getAdditionalIdentityAttribute("CONTENT_CODE").getValue();
            }  

            //Make a name from these attributes            
            name = "";
            if (uid != null) { 
                name += uid;
            }
            if (interpreter != null) {
                name += "-" + interpreter;
            }
            if (contentCode != null) {
                name += "-" + contentCode;
            }
            // The borehole name is used only when none of the three parts is present.
            if (name.equals("")) {
                name += borehole.getName();
            }

            // An index line is written for every log, including logs without intervals. The same
            // name keys the log rows back to this line.
            bidLine = name + tab + borehole.getX() + tab + borehole.getY() + tab + borehole.getStartHeight() + nl ;
            bidBW.write(bidLine);
            
            //write to log if intervals

            if (log.getMarkers() == null || log.getMarkers().size() <= 0) {
                continue; //no intervals so skip to next log
            }
            
            
            for (BoreholeInterval interval : log.getMarkers()) {

                // Missing lithology, stratigraphy or description values are written as empty
                // columns, so each row keeps five columns.
                lith = "";
                strat = "";
                if (interval.getLithology() != null && interval.getLithology().getValue() != null) {
                    lith = interval.getLithology().getValue();
                }
                
                if (interval.getLithostrat() != null && interval.getLithostrat().getValue() != null) {
                    strat = interval.getLithostrat().getValue();
                }                

                descVal = "";
                if (interval.getAuxiliaryAttributes().getAuxiliaryAttribute("DESCRIPTION") != null) {
                    descVal = interval.getAuxiliaryAttributes().getAuxiliaryAttribute("DESCRIPTION").getValue();
                }

                // One row is written per interval, using the header's column order.
                blgLine = name + tab + interval.getDepth() + tab + lith + tab + strat + tab + descVal + nl;
                blgBW.write(blgLine);
            }               
        }
    }
    // Both writers are flushed and closed only after all boreholes are written.
    bidBW.flush();
    bidBW.close();
    blgBW.flush();
    blgBW.close();
}

    /**
     * Writes a GSI3D project file, copying the records of an existing file if one is given.
     *
     * @param fileIn String existing project file, or null
     * @param fileOut String
     */
    public static void export(String fileIn, String fileOut, 
    		Project associatedProject, List<GeologicalObject> geoObjects,
            List<MapShapeLayer> shapeLayers) {
        FileWriter filew = null;
        BufferedWriter buffw = null;
        FileReader filer = null;
        BufferedReader buffr = null;
        try {
            filew = new FileWriter(fileOut);
            buffw = new BufferedWriter(filew);
            // A null fileIn means the output starts with a new header instead of copied records.
            if (fileIn != null) {
                filer = new FileReader(fileIn);
                buffr = new BufferedReader(filer);                 
            }
            
            //Methods that write out the gsipr file records
            writeObjects(buffr, buffw,associatedProject,geoObjects,shapeLayers);

            //close the files
            buffw.flush();
            buffw.close();
            filew.close();
            if (buffr != null) {
                buffr.close();
                filer.close();  
            }
            
            // The success dialog appears only after every write and close has finished.
            JOptionPane.showMessageDialog(null, fileOut + " successfully created", "File Created", JOptionPane.INFORMATION_MESSAGE);

        } //end of try
        catch (Exception ex) {
            // Any failure is printed and reported in an error dialog.
            System.out.println("Exception:" + ex);
            JOptionPane.showMessageDialog(null, fileOut + " could not be created: " + ex, "Export Failed", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            try {
                if (buffw != null) {
                    buffw.close();
                } else if (filew != null) {
                    filew.close();
                }
            } catch (IOException e) {
                System.out.println("Exception:" + e);
            }
            try {
                if (buffr != null) {
                    buffr.close();
                } else if (filer != null) {
                    filer.close();
                }
            } catch (IOException e) {
                System.out.println("Exception:" + e);
            }
        }
    }


    /**
     * Determines whether the given project is in the given list of projects, compared by name.
     *
     * @param associatedProject Project the project to look for
     * @param listProjects List<Project> the projects to check
     * @return boolean true if a project with the same name is in the list, false if not
     */
    private static boolean checkAssocProject(Project associatedProject, List<Project> listProjects) {
        // Projects are matched by name only, so two projects with equal names count as the same.
        for (Project eachProj : listProjects) {
            if (eachProj.getName().equals(associatedProject.getName())) {
                return true;
            }
        }
        return false;
    }


}
