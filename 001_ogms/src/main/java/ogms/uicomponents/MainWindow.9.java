package ogms.uicomponents;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.importexport.GSI3DExport;
import ogms.utilities.FileUtilities;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MapPlaneLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.gocad.GOCADExporter;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileWriter;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.Project;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;

public class MainWindow extends JFrame
{

	private Component mainPanel = null;

    private JMenuItem loadReferenceObjectsItem() {
        JMenuItem item = new JMenuItem("References");
        item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("library.gif")));
        item.setToolTipText("Load citable references");

        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Geological Object XML File (*.goml)", "goml");
                chooser.setFileFilter(filter);

                chooser.setDialogTitle("Open References File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(getWindow());

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if (fileName != null) {

                        // The folder is remembered before the file is read, so it is kept even if
                        // reading yields no references.
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        List<BasicReference> refs = GOReader.readReferences(fileName);

                        // A null result adds nothing. Each reference read is added to the session
                        // workspace in file order.
                        if (refs != null) {
                            for (BasicReference ref : refs) {
                                SessionWorkspace.addReference(ref);
                            }
                        }
                    }
                }

            }
        });

        return item;
    }

    private JMenuItem loadTemplateMenuItem() {
        JMenuItem item = new JMenuItem("Template");
        item.setToolTipText("Load a template from xml");

        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Geological Object XML File (*.goml)", "goml");
                chooser.setFileFilter(filter);

                chooser.setDialogTitle("Open Template File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(getWindow());

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if (fileName != null) {

                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        List<Template> templates = GOReader.readTemplates(fileName);

                        if (templates != null) {
                            for (Template temp : templates) {
                                System.out.println("Adding template:" + temp.getName() + " to SessionWorkspace");
                                SessionWorkspace.addTemplate(temp);
                                // The template combo is refreshed after every single addition, so
                                // it reflects the workspace as each template is added.
                                SessionWorkspace.getMainWindow().updateTemplateCombo();
                            }
                        }
                    }
                }

            }
        });

        return item;
    }

    private JMenuItem loadStratFromSpreadsheetMenuItem() {
        JMenuItem item = new JMenuItem("Geological Sequence (*.txt, *.gvs)");
        item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("stratcolumn.gif")));
        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                // Shares the import routine with the GVS-only item; the two items differ only in
                // the flag passed.
                importGeologicalSequence(false);
            }
        });

        return item;
    }

    private JMenuItem loadStratFromGVSMenuItem() {
        JMenuItem item = new JMenuItem("Import Geological Sequence (*.gvs)");
        item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("stratcolumn.gif")));
        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                importGeologicalSequence(true);
            }
        });

        return item;
    }

    private JMenuItem loadNewAGSFormatItem() {
        JMenuItem item = new JMenuItem("AGS Data Format Tables (v3.1 & v4)");
        item.setToolTipText("Import AGS Geotechnical/Geo-environmental Format");
        item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
        item.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("AGS Data File (*.ags)", "ags");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Load AGS File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(getWindow());

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if (fileName != null) {

                        // A null dataset is reported as a failed load, and nothing is added to the
                        // workspace.
                        BoreholeDataset bds = TableImporter.loadAGS(fileName);
                        if (bds != null) {
                            SessionWorkspace.addBoreholeDataset(bds);
                            JOptionPane.showMessageDialog(mainPanel, "Loaded AGS file successfully.", "AGS Loaded", JOptionPane.PLAIN_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(mainPanel, "Could not load AGS file.", "AGS Loading Failed", JOptionPane.ERROR_MESSAGE);
                        }
                    }

                }
            }
        });
        return item;
    }

    /**
     * Builds the GSIPR export in stages: output file first, then export type, then an optional
     * merge source. Cancelling the file chooser or the type dialog returns before anything is
     * written. For a basic export, fileIn and loadedProject both stay null. Merging with a GSIPR
     * file sets only fileIn. Merging with a project can set both.
     */
    private void exportToGSI3D() {
        String fileOut = GSI3DExport.saveFileChooser(this);
        if (fileOut == null) {
            System.out.println("No output file chosen for GSI3D Export");
            return;
        }
        Project loadedProject = null;
        String fileIn = null;

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridwidth = GridBagConstraints.REMAINDER; //end row

        JRadioButton basicExport = new JRadioButton("Export Current " + SessionWorkspace.getApplicationName() + " Workspace 'As-Is' To New GSIPR File");
        JRadioButton mergeGsiprExport = new JRadioButton("Choose An Existing GSIPR File With Which To Merge The " + SessionWorkspace.getApplicationName() + " Workspace, And Export Result To New GSIPR File");
        JRadioButton mergeProjectExport = new JRadioButton("Choose A 'Loaded Project' From " + SessionWorkspace.getApplicationName() + " Workspace, Merging With Any Available S: Drive Data For The 'Project', And Export Result To New GSIPR File");

        JPanel exportOptionsPanel = new JPanel();
        exportOptionsPanel.setLayout(new GridBagLayout());
        exportOptionsPanel.setBorder(new TitledBorder("Export Type"));

        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(basicExport);
        radioGroup.add(mergeGsiprExport);
        radioGroup.add(mergeProjectExport);

        exportOptionsPanel.add(basicExport, c);
        exportOptionsPanel.add(mergeGsiprExport, c);
        exportOptionsPanel.add(mergeProjectExport, c);

        basicExport.setSelected(true);

        int action = JOptionPane.showConfirmDialog(null, exportOptionsPanel, "Select Type of *.GSIPR Export Required", JOptionPane.OK_CANCEL_OPTION);

        if (action != JOptionPane.OK_OPTION) {
            return;
        }

        // The basic option is preselected, so exactly one of the three radio buttons is always on
        // when OK is pressed.
        if (!basicExport.isSelected()) {
            if (mergeGsiprExport.isSelected()) {
                // choose the existing GSI3D file
                fileIn = GSI3DExport.openExistingGSI3DFileChooser(this);
            } else {
                // Merge To S: Drive
                // select one of the loaded projects
                loadedProject = SessionWorkspace.selectLoadedProject();
                if (loadedProject != null) {

                    if (loadedProject.getResourceFolderPath() != null) {
                        String metadataStr = loadedProject.getResourceFolderPath() + "\\TECHNICAL_METADATA.txt";
                        File metadataFile = new File(metadataStr);
                        if (!metadataFile.exists()) {
                            int selection = JOptionPane.showConfirmDialog(null, "TECHNICAL_METADATA.txt file not found at : " + loadedProject.getResourceFolderPath() + " - continue?", "Resources File Not Found", JOptionPane.YES_NO_OPTION);
                            // A result of 1 is JOptionPane.NO_OPTION, which abandons the export.
                            // Answering Yes goes on with the project cleared.
                            if (selection == 1) {
                                return;
                            }
                            loadedProject = null;
                        }

                        // attempt to get fileIn from the MASTER_PROJECT entry of the loaded project metadata file
                        try {
                            FileReader metReader = new FileReader(metadataStr);
                            BufferedReader metBuffR = new BufferedReader(metReader);

                            String metLine = null;
                            // Stops at the first line starting with MASTER_PROJECT; later entries
                            // are ignored. If no line matches, metLine ends as null.
                            while ((metLine = metBuffR.readLine()) != null) {
                                if (metLine.startsWith("MASTER_PROJECT")) {
                                    break;
                                }
                            }
                            if (metLine == null) {
                                loadedProject = null;
                            }
                            // The path is whatever follows "= " on the MASTER_PROJECT line,
                            // resolved against the project's resource folder; for "MASTER_PROJECT
                            // = model.gsipr", the '=' is at index 15, so the substring starts at
                            // 17 and yields "model.gsipr". Exactly one character must sit between
                            // '=' and the file name.
                            fileIn = loadedProject.getResourceFolderPath() + "\\" + metLine.substring(metLine.indexOf("=") + 2, metLine.length());

                            File tmpFile = new File(fileIn);
                            if (!tmpFile.exists()) {
                                int selection = JOptionPane.showConfirmDialog(null, "GSIPR file not found at : " + fileIn + " - continue?", "File Not Found", JOptionPane.YES_NO_OPTION);
                                if (selection == 1) {
                                    return;
                                }
                                loadedProject = null;
                            }

                        } catch (Exception ex) {
                        }
                    } else {
                        int selection = JOptionPane.showConfirmDialog(null, "No resources found for this Project - continue?", "Resources Not Found", JOptionPane.YES_NO_OPTION);
                        if (selection == 1) {
                            return;
                        }
                        loadedProject = null;
                    }
                }
            }
        }

        GSI3DExport.export(fileIn, fileOut, loadedProject, SessionWorkspace.getGeologicalObjects(true), ShapeLayerManager.getLayers());
    }

    private void exportFaultNetworkToGOCAD() {
        System.out.println("Export fault network to GOCAD PLine...");
        JCheckBox trace3DCheck = new JCheckBox("3D Traces", true);
        trace3DCheck.setToolTipText("Add Z-component to traces using surface elevation layer and stick top elevations");

        JFileChooser chooser = new JFileChooser();
        // Whether traces get a Z component comes from the checkbox embedded in the save dialog,
        // read after the dialog closes.
        chooser.setAccessory(trace3DCheck);

        chooser.setDialogTitle("Save Fault Network to GOCAD PLine (*.pl)");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File filename = chooser.getSelectedFile();
            if (filename != null) {

                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                try {
                    String fileStr = filename.toString();
                    // The suffix check ignores case: "net.PL" is kept as is, while "net" becomes
                    // "net.pl".
                    if (!fileStr.toLowerCase().endsWith(".pl")) {
                        fileStr = fileStr + ".pl";
                    }
                    StringBuffer plineText = GOCADExporter.faultNetworkToPLine(SessionWorkspace.getCrossSections(), SessionWorkspace.getMappedFaults(), trace3DCheck.isSelected(), SessionWorkspace.getModelCap());
                    // A null result means nothing suitable was found to export. The user is warned
                    // instead of an empty file being written.
                    if (plineText != null) {
                        GOCADExporter.write(fileStr, plineText, false);
                    } else {
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "There may be no suitable objects loaded.", "Save Not Completed", JOptionPane.WARNING_MESSAGE);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    private void exportToGOCAD() {
        // Accessory options: attribute curves by section name and include the DTM line;
        // one PLine file is written per cross-section, named after the section
        JPanel accessoryPanel = new JPanel();
        accessoryPanel.setLayout(new GridLayout(2, 1));
        JCheckBox groupByObjectCheck = new JCheckBox("Attribute Curves By Object Name");
        groupByObjectCheck.setToolTipText("Curves will be attributed with geology codes by default. Check this to attribute by section name.");
        JCheckBox dtmLineRquiredCheck = new JCheckBox("Include DTM line in Export");
        dtmLineRquiredCheck.setToolTipText("Include the profile (DTM) line as a PLINE");
        accessoryPanel.add(groupByObjectCheck);
        accessoryPanel.add(dtmLineRquiredCheck);

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select A Folder To Export To");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAccessory(accessoryPanel);
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getPath();
            if (fileName != null) {

                // This is the chooser's current directory, i.e. the folder containing the selected
                // export folder, not the export folder itself.
                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                // One PLine file is written per cross-section, named after the section. Each
                // section has its own try block, so a failure on one is printed and the rest are
                // still exported.
                for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                    try {
                        String plFileName = fileName + "\\" + cs.getName() + ".pl";
                        StringBuffer plineText = GOCADExporter.toPLine(cs, null, 0.0, true, groupByObjectCheck.isSelected(), dtmLineRquiredCheck.isSelected());
                        GOCADExporter.write(plFileName, plineText, false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }

        }
    }

    private void exportCrossSectionsToShapefile() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Save Cross-Sections To Shapefile");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            if (f != null) {

                // Passes the chosen file through the shapefile extension check before writing.
                f = FileUtilities.checkFileExtension(f, "shp");

                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                try {
                    List<MapPlaneLine> lines = new ArrayList<MapPlaneLine>();
                    // Cross-sections are copied into a MapPlaneLine list, which is the element
                    // type the shapefile writer takes.
                    lines.addAll(SessionWorkspace.getCrossSections());

                    ShapefileWriter.writeLines(f, lines, null, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void exportFaultsToShapefile() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Save Fault Traces To Shapefile");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        JCheckBox metadataCheck = new JCheckBox("Include metadata?", false);
        chooser.setAccessory(metadataCheck);
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            if (f != null) {

                f = FileUtilities.checkFileExtension(f, "shp");

                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                try {
                    List<MapPlaneLine> lines = new ArrayList<MapPlaneLine>();
                    lines.addAll(SessionWorkspace.getMappedFaults());

                    // Stays null unless the metadata box is ticked, so no metadata is passed to
                    // the writer by default.
                    HashMap<MapPlaneLine, MetadataRecord> metaVals = null;
                    if (metadataCheck.isSelected()) {
                        metaVals = new HashMap<MapPlaneLine, MetadataRecord>();
                        for (MapPlaneLine line : lines) {
                            // Each mapped fault is cast to MetadataIdentifier for the lookup. A
                            // fault that is not one throws, and the exception is caught and
                            // printed below.
                            MetadataRecord mr = SessionWorkspace.getMetadataLibrary().getMetadataRecord((MetadataIdentifier) line);
                            metaVals.put(line, mr);
                        }
                    }

                    ShapefileWriter.writeLines(f, lines, null, metaVals);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void exportFaultSummaryMapToShapefile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Save Fault Summary Map To Shapefile");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(MainWindow.this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            if (f != null) {

                f = FileUtilities.checkFileExtension(f, "shp");

                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                String fName = f.toString();
                // Both outputs are derived by appending to the chosen name. For a chosen path
                // "faults.shp", the files are "faults.shp.traces.shp" and "faults.shp.sticks.shp".
                String traceFile = fName + ".traces.shp";
                String sticksFile = fName + ".sticks.shp";

                try {

                    List<MappedFault> lines = new ArrayList<MappedFault>();
                    lines.addAll(SessionWorkspace.getMappedFaults());

                    // The entered name is used as the ID attribute key on traces and sticks, and
                    // is passed to the writer as the ID field.
                    String idFieldName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                            "Enter name of ID field to export",
                            "ID Field",
                         JOptionPane.QUESTION_MESSAGE);

                    // Each attribute list runs parallel to the feature list: the n-th entry of
                    // every list belongs to the n-th fault. Every list must therefore get exactly
                    // one value per fault, in the same loop order.
                    HashMap<String, List<String>> attributes = new HashMap<String, List<String>>();
                    attributes.put(idFieldName, new ArrayList<String>());
                    attributes.put("NAME", new ArrayList<String>());
                    // Every fault trace must carry an additional identity attribute with the
                    // entered ID field name. Its value is read without a null check.
                    for (MappedFault line : lines) {
                        String idVal = line.getGeoObjectIdentifier().
                                getAdditionalIdentityAttribute(idFieldName).getValue();
                        attributes.get(idFieldName).add(idVal);
                        attributes.get("NAME").add(line.getName());
                    }

                    ShapefileWriter.writeLines(new File(traceFile), lines, attributes, idFieldName, null);

                    // The sticks file is written only when the workspace returns a cross-section
                    // list. An empty list still writes a points file with no features.
                    if (SessionWorkspace.getCrossSections() != null) {
                        // One point is written per fault stick, located at the stick's top vertex.
                        // All eight attribute lists gain one entry per point, so they stay aligned
                        // with the points list.
                        HashMap<String, List<String>> attributesOnSticks = new HashMap<String, List<String>>();
                        attributesOnSticks.put(idFieldName, new ArrayList<String>());
                        attributesOnSticks.put("X", new ArrayList<String>());
                        attributesOnSticks.put("Y", new ArrayList<String>());
                        attributesOnSticks.put("NAME", new ArrayList<String>());
                        attributesOnSticks.put("SECTION", new ArrayList<String>());
                        attributesOnSticks.put("TRACE_ID", new ArrayList<String>());
                        attributesOnSticks.put("TRACE_NAME", new ArrayList<String>());
                        attributesOnSticks.put("W_POS", new ArrayList<String>());
                        List<PointXY> points = new ArrayList<PointXY>();
                        for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                            // Maps each vertex of the section's map line to its distance value, so
                            // a stick's W position along the section can be turned back into a map
                            // X/Y point.
                            LinkedHashMap<PointXY, Double> mCoordMap = CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine());
                            if (cs.hasFaultStickLines()) {
                                for (FaultStick stick : cs.getFaultStickLines()) {
                                    PointXY realPoint = CoordinateConverter.convertMToMaplineXYCoords(
                                            stick.getTopVertex().getW(),
                                                mCoordMap);
                                    points.add(realPoint);
                                    String idVal = stick.getGeoObjectIdentifier().
                                            getAdditionalIdentityAttribute(idFieldName).getValue();
                                    attributesOnSticks.get(idFieldName).add(idVal);
                                    attributesOnSticks.get("X").add(realPoint.getX() + "");
                                    attributesOnSticks.get("Y").add(realPoint.getY() + "");
                                    attributesOnSticks.get("NAME").add(stick.getName());
                                    attributesOnSticks.get("SECTION").add(cs.getName());

                                    // A stick with no parent fault, or whose parent lacks the ID
                                    // attribute, gets an empty TRACE_ID rather than being skipped.
                                    // This keeps the lists aligned.
                                    String pid = "";
                                    if (stick.getParentFault() != null) {
                                        if (stick.getParentFault().getGeoObjectIdentifier().
                                                getAdditionalIdentityAttribute(idFieldName) != null) {
                                            pid = stick.getParentFault().getGeoObjectIdentifier().
                                                getAdditionalIdentityAttribute(idFieldName).getValue();
                                        }
                                    }
                                    attributesOnSticks.get("TRACE_ID").add(pid);

                                    String pName = "";
                                    if (stick.getParentFault() != null) {
                                        pName = stick.getParentFault().getName();
                                    }
                                    attributesOnSticks.get("TRACE_NAME").add(pName);

                                    attributesOnSticks.get("W_POS").add(stick.getTopVertex().getW() + "");
                                }
                            }
                        }
                        ShapefileWriter.writePoints(new File(sticksFile), points, attributesOnSticks, idFieldName, null);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Kept as a menu action that only tells the user to export SVG from each section window's
     * toolbar.
     */
    private void exportCrossSectionsToSVG() {
        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
            "Sorry, this function is no longer active. Export individual cross-sections\nto SVG from the section window toolbar.",
            "Unsupported Operation",
                JOptionPane.WARNING_MESSAGE);
    }

    public void display() {
        setVisible(true);
    }

    /**
     * Lets the anonymous listeners pass this frame as a dialog parent, since inside them "this" is
     * the listener.
     */
    private MainWindow getWindow() {
        return this;
    }
}
