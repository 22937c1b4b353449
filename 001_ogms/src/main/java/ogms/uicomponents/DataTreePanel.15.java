package ogms.uicomponents;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.agsform.menu.AGSForm;
import ogms.context.SessionWorkspace;
import ogms.importexport.FlatFileExport;
import ogms.importexport.GSI3DExport;
import ogms.io.AGSExport;
import ogms.io.XLSXLoader;
import ogms.porcupine.BoreholeBatchRenderer;
import ogms.porcupine.filters.DensityProfileCustomExportFilter;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.porcupine.uicomponents.BatchPDFExportDialog;
import ogms.uicomponents.tabular.FieldMappingDialog;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.io.geovisionary.OmniholeExporter;
import uk.ac.draviren.squirrel.api.io.gocad.GOCADExporter;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileWriter;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DataTreePanel extends JPanel implements MouseListener,TemplateObserver,BoreholeLogObserver,ClockWatcher{

    /**
     * Builds the "Import / Export" submenu for one dataset. Every listener below captures bds, so
     * each action works on the dataset this menu was built for. Items that depend on dataset
     * state, such as the refresh item, reflect that state at build time, not at click time.
     */
    private JMenu buildBDSInteroperabilityMenu(BoreholeDataset bds){

        JMenu bhiMenu = new JMenu("Import / Export");
        bhiMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));
        JMenu importMenu = new JMenu("Import");
        bhiMenu.add(importMenu);

        JMenuItem collarItem = new JMenuItem("Collar (*.csv)");
        collarItem.setToolTipText("Import borehole locations");
        collarItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null result means no file was chosen, and nothing is imported.
                String file = chooseCSV("Collar File");
                if(file != null) {
                    // The mapping dialog checks the CSV against the collar's mandatory fields. The
                    // table is read only when the dialog was not cancelled.
                    FieldMappingDialog fmd = FieldMappingDialog.newInstance(file, TableQueryUtilities.getMandatoryFieldsForCollar());
                    fmd.setVisible(true);
                    if (!fmd.cancelled()) {
                        Table t = fmd.getProcessedTable();
                        if (t != null) {
                            // Collar rows become new Borehole objects that are appended to bds.
                            // The survey and geology imports instead receive the dataset itself.
                            List<Borehole> locations = new ArrayList<Borehole>();
                            locations.addAll(TableImporter.processCollarToBoreholes(t));
                            bds.addAll(locations);
                        }
                    }
                }
            }
        });
        importMenu.add(collarItem);

        JMenuItem surveyItem = new JMenuItem("Survey (*.csv)");
        surveyItem.setToolTipText("Import borehole survey");
        surveyItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String file = chooseCSV("Survey File (*.csv)");
                if(file != null){
                    // Same pattern as the collar import, but with the survey's mandatory fields.
                    FieldMappingDialog fmd = FieldMappingDialog.newInstance(file, TableQueryUtilities.getMandatoryFieldsForSurvey());
                    fmd.setVisible(true);
                    if (!fmd.cancelled()) {
                        Table t = fmd.getProcessedTable();
                        if (t != null) {
                            TableImporter.processSurveyToBoreholes(t, bds);
                        }
                    }
                }
            }
        });
        importMenu.add(surveyItem);


        JMenuItem geolItem = new JMenuItem("Geology Intervals (*.csv)");
        geolItem.setToolTipText("Import geology interval logs");
        geolItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unchecked means FROM and TO are read as depths. The box is shown with the file
                // chooser and read after the mapping dialog.
                JCheckBox zDatumCheck = new JCheckBox("FROM and TO are Z values?", false);
                zDatumCheck.setToolTipText("By default, FROM and TO are assumed to be depths. If they are elevations, check this box.");
                String file = chooseCSV("Geology Intervals File", zDatumCheck);
                if(file != null) {
                    FieldMappingDialog fmd = FieldMappingDialog.newInstance(file, TableQueryUtilities.getMandatoryFieldsForGeology());
                    fmd.setVisible(true);
                    if(!fmd.cancelled()) {
                        Table t = fmd.getProcessedTable();
                        if (t != null) {
                            // The check box state decides whether FROM and TO are treated as Z
                            // values when the intervals are attached to bds.
                            TableImporter.processGeologyIntervalsToBoreholes(t, bds, zDatumCheck.isSelected());
                        }
                    }
                }
            }
        });
        importMenu.add(geolItem);

        JMenuItem importTableData = buildTableImportItem(bds);
        importMenu.add(importTableData);


        JMenuItem importAGS4 = new JMenuItem("Import AGS Data (*.ags)");
        importAGS4.setToolTipText("Import AGS data from a tabular data file");
        importAGS4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("Import Data Table");
                // Starts in the session's remembered directory and stores the new one after
                // approval.
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String filePath = chooser.getSelectedFile().getPath();
                    if(filePath != null){
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        try {
                            // This local bds shadows the parameter. The AGS file is loaded as a
                            // separate dataset and registered with the workspace, not merged into
                            // the dataset this menu belongs to.
                            BoreholeDataset bds = TableImporter.loadAGS(filePath);
                            SessionWorkspace.addBoreholeDataset(bds);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
        importMenu.add(importAGS4);

        // SOURCE_FILE is read once, while the menu is built, and the refresh listener keeps this
        // value. If the attribute is missing or blank, the refresh item is never added.
        final String excelSrc = bds.getAuxiliaryAttributes().getAttributeValue("SOURCE_FILE");
        if(excelSrc != null && excelSrc.trim().length() >0) {
            JMenuItem updateBoreholesFromXLSXItem = new JMenuItem("Refresh From " + excelSrc);
            updateBoreholesFromXLSXItem.setToolTipText("Update this dataset from the original XLSX file");
            updateBoreholesFromXLSXItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
            updateBoreholesFromXLSXItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Refresh is limited to the professional edition. Other editions see a prompt
                    // and the dataset is left untouched.
                    if(!SessionWorkspace.isProfessionalEdition()){
                        SessionWorkspace.promptProfessionalOnly("");
                        return;
                    }
                    File f = new File(excelSrc);
                    // Existence and readability are checked before the confirmation. This way the
                    // user is never asked to confirm a refresh from a file that cannot be opened.
                    if (f.exists() && f.canRead()) {
                        int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
                                "Re-importing will update the entire dataset with the\n" +
                                "contents of the spreadsheet.\n\n" +
                                "Are you sure you wish to continue?", "Update Dataset?", JOptionPane.YES_NO_OPTION);
                        // Any answer other than Yes, including closing the dialog, cancels the
                        // refresh.
                        if (answer != JOptionPane.YES_OPTION)
                            return;

                        if (f != null && f.canRead()) {
                            XLSXLoader.processSpreadhseet(bds, f);
                        }
                    } else {
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                "The original file is missing or inaccessible.\n\n" +
                                        "If the file is currently open in Excel, close it and try again." +
                                        excelSrc,
                                "Can't Read File",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            importMenu.add(updateBoreholesFromXLSXItem);
        }

        // The label includes the application name, so it follows the workspace's naming.
        JMenuItem boreholesFromXLSXItem = new JMenuItem("Import From " + SessionWorkspace.getApplicationName() +
                " Excel Template (*.xlsx)");
        boreholesFromXLSXItem.setToolTipText("Update this dataset from an XLSX file");
        boreholesFromXLSXItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
        boreholesFromXLSXItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same edition gate as the refresh item. The confirmation comes before the file
                // chooser, so declining never opens a chooser.
                if(!SessionWorkspace.isProfessionalEdition()){
                    SessionWorkspace.promptProfessionalOnly("");
                    return;
                }
                int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
                        "Re-importing will update the entire dataset with the\n" +
                        "contents of the new spreadsheet.\n\n" +
                        "Are you sure you wish to continue?","Update Dataset?", JOptionPane.YES_NO_OPTION);
                if(answer != JOptionPane.YES_OPTION)
                    return;

                // The dataset is updated in place from the chosen spreadsheet, but only when the
                // file can be read.
                File f = new File(XLSXLoader.chooseFile());
                if (f != null && f.canRead()) {
                    XLSXLoader.processSpreadhseet(bds, f);
                }
            }
        });
        importMenu.add(boreholesFromXLSXItem);

        JMenu exportMenu = new JMenu("Export");
        bhiMenu.add(exportMenu);

        JMenuItem batchPDFItem = new JMenuItem("Export as PDF");
        batchPDFItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
        batchPDFItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("pdf.gif")));
        batchPDFItem.setToolTipText("Batch-export all boreholes in this folder as PDF log reports");
        batchPDFItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Batch PDF export is limited to the professional edition.
                if (!SessionWorkspace.isProfessionalEdition()) {
                    SessionWorkspace.promptProfessionalOnly("");
                    return;
                }
                BatchPDFExportDialog exportDialog = BatchPDFExportDialog.newInstance(bds.getBoreholes());
                if (exportDialog.confirm()) {
                    Template t = exportDialog.getTemplate();
                    boolean usePreferredTemplate = exportDialog.isUsePreferredTemplate();
                    boolean singleDocument = exportDialog.isUseSingleDocument();
                    File file = exportDialog.getSelectedFile();
                    // Rendering runs only when the dialog returns an existing file and a template.
                    // Otherwise the action ends without a message.
                    if(file != null && file.exists() && t != null){
                        SessionWorkspace.setCurrentDirectory(file);
                        BoreholeBatchRenderer.renderPDF(bds, exportDialog.getSelectedBoreholes(),
                                file.getPath(), t,
                                usePreferredTemplate, singleDocument);

                        // This message is shown after renderPDF returns, so it follows the whole
                        // batch.
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),"PDF Export Complete");
                    }
                }
            }
        });
        exportMenu.add(batchPDFItem);


        JMenuItem batchCSVItem = new JMenuItem("Export as CSV");
        batchCSVItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
        batchCSVItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("dataset.gif")));
        batchCSVItem.setToolTipText("Batch-export all boreholes in this folder as a collection of CSV data files");
        batchCSVItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Batch CSV export is limited to the professional edition.
                if (!SessionWorkspace.isProfessionalEdition()) {
                    SessionWorkspace.promptProfessionalOnly("");
                    return;
                }
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setDialogTitle("CSV export - select an output folder");
                fileChooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                // Only a folder can be selected. The CSV files are written into it.
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int option = fileChooser.showSaveDialog(SessionWorkspace.getMainWindow());
                if (option == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    // The directory is remembered before the export runs, so it is kept even if
                    // the export throws.
                    SessionWorkspace.setCurrentDirectory(fileChooser.getCurrentDirectory());
                    try {
                        TableImporter.toCSV(bds, file.getPath());
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "CSV Export Complete");
                    } catch (IOException e1) {
                        // An IOException is reported on standard error only, and no completion
                        // message is shown.
                        System.err.println("CSV export failed");
                        e1.printStackTrace();
                    }
                }
            }
        });
        exportMenu.add(batchCSVItem);
        JMenuItem agsExportItem = new JMenuItem("Export as AGS");
        agsExportItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
        agsExportItem.setToolTipText("Export entire location layer to ags 4 formatted file");
        agsExportItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // AGS export is offered to every dataset. Datasets not flagged as AGS-exportable
                // get an explanation instead of an export.
                if (bds.isAGSExportable()){
                    AGSExport.processBoreholeDataset(bds);
                } else {
                    JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                    "Only datasets created using the "+SessionWorkspace.getApplicationName() +" data entry template\n" +
                      "are AGS export compatible.",
                    "Dataset Not Exportable",
                    JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        exportMenu.add(agsExportItem);

        JMenuItem exportGSI3DItem = new JMenuItem("Export Boreholes To GSI3D Format");
        exportGSI3DItem.setToolTipText("Creates BID and BLG files");
        exportGSI3DItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("Export Boreholes To GSI3D BID and BLG Format");

                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "BID file (*.bid)", "bid");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Dataset as GSI3D BID/BLG Format");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                // A null parent lets Swing centre the dialog on the screen rather than over the
                // main window.
                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    // The extension check ignores case. "wells" becomes "wells.bid", while
                    // "Wells.BID" is kept unchanged.
                    if(!fileName.toLowerCase().endsWith(".bid"))
                        fileName +=".bid";
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
               	    
                    try{
            			GSI3DExport.exportBoreholes(fileName, bds.getBoreholes());
            		}catch (Exception e1){
            			e1.printStackTrace();
            		}
                }
            }
    	 });

        JMenuItem exportFlatItem = new JMenuItem("Export Boreholes To TXT File");
        exportFlatItem.setToolTipText("Creates Tab-Separated ASCII File");
        exportFlatItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "TXT file (*.txt)", "txt");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Dataset as Tab-Separated ASCII TXT File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if(!fileName.toLowerCase().endsWith(".txt"))
                        fileName +=".txt";
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                    try{
            			FlatFileExport.exportBoreholes(fileName, bds.getBoreholes());
            		}catch (Exception e1){
            			e1.printStackTrace();
            		}
                }
            }
        });
        exportMenu.add(exportFlatItem);

        JMenuItem exportOHItem = new JMenuItem("Export Boreholes To OmniHole CSV Format (GeoVisionary Compatible)");
        exportOHItem.setToolTipText("Export borehole data to a GeoVisionary compatible set of OmniHole CSV files");
        exportOHItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only a folder is chosen. The OmniHole exporter writes its set of CSV files into
                // it.
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setDialogTitle("Save Borehole Dataset as OmniHole CSV Files (Choose A Folder)");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                // Unchecked by default. Its state is read only after the chooser is approved and
                // is passed as the last export argument.
                JCheckBox skipNull = new JCheckBox("Skip Null Values? ");
                skipNull.setSelected(false);
                chooser.setAccessory(skipNull);
                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                    try{
            			OmniholeExporter.exportBoreholesToOmniHoleCSV(fileName, bds, true, 1.0, false, skipNull.isSelected());
                        // The confirmation is parented to this panel, not the main window, and
                        // appears only if the export does not throw.
                        JOptionPane.showMessageDialog(DataTreePanel.this, "Omnihole Export Complete");
                    }catch (Exception e1){
            			e1.printStackTrace();
            		}
                }
            }
        });
        exportMenu.add(exportOHItem);


        JMenuItem exportShapefileItem = new JMenuItem("Export Boreholes To ESRI Shapefile");
        exportShapefileItem.setToolTipText("Creates POINT Shapefile");
        exportShapefileItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "Shapefile (*.shp)", "shp");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Dataset to ESRI Shapefile");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if(!fileName.toLowerCase().endsWith(".shp"))
                        fileName +=".shp";
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                    // Copying into a list fixes one iteration order. The id list and the attribute
                    // lists are filled in this same order.
                    List<Borehole> pts = new ArrayList<Borehole>();
                    for(Borehole bh : bds.getBoreholes()){
                        pts.add(bh);
                    }
                    // attNames is the union of attribute names across all boreholes. Every
                    // borehole therefore appends one entry per name, including names it does not
                    // carry itself.
                    Set<String> attNames = new HashSet<String>();
                    for(Borehole bh : pts){
                        for(String attName : bh.getAuxiliaryAttributes().getAvailableAttributeNames()){
                            attNames.add(attName);
                        }
                    }
                    // This key must match the idFieldName argument given to writePoints.
                    String idFieldName = "BH Name";
                    HashMap<String, List<String>> attributes = new HashMap<String, List<String>>();
                    attributes.put(idFieldName,new ArrayList<String>());
                    for(Borehole bh : pts){
                        String idVal = bh.getName();
                        // One id is appended per borehole, in pts order, so the id column lines up
                        // with the points passed to the writer.
                        attributes.get(idFieldName).add(idVal);
                        for(String attName : attNames){
                            // attribute field names are cut to 10 characters
                            String trunAttName = attName;
                            // The truncated name is used only as the map key and column name. For
                            // example, "GROUND_LEVEL_OD" becomes "GROUND_LEV".
                            if(attName.length() > 10)
                                trunAttName = attName.substring(0,10);
                            if(!attributes.containsKey(trunAttName))
                                attributes.put(trunAttName,new ArrayList<String>());
                            // The value is looked up under the full attribute name, even though it
                            // is stored under the truncated key.
                            attributes.get(trunAttName).add(bh.getAuxiliaryAttributes().getAttributeValue(attName));
                        }
                    }
                    try {
                        ShapefileWriter.writePoints(new File(fileName), pts, attributes, idFieldName, null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        exportMenu.add(exportShapefileItem);

        JMenuItem exportBHGOCADItem = new JMenuItem("Export Boreholes To GOCAD Well Format (*.wl)");
        exportBHGOCADItem.setToolTipText("Exports in GOCAD ASCII well format");
        exportBHGOCADItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("GOCAD Well File (*.wl)", "wl");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Dataset To GOCAD Well File");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

                // The option panel is shown inside the save dialog. Its lith/strat choice is read
                // only after approval.
                ExportOptionChooser optChooser = new ExportOptionChooser(true);
                chooser.setAccessory(optChooser);

                int returnVal = chooser.showSaveDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION){
                    String fileName = chooser.getSelectedFile().getPath();
                    if(!fileName.toLowerCase().endsWith(".wl"))
                        fileName += ".wl";

                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                    try {
                        GOCADExporter.boreholesToWellFile(fileName,bds.getBoreholes(), optChooser.getLithStratChoice());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        exportMenu.add(exportBHGOCADItem);

        JMenuItem exportTopBaseItem = new JMenuItem("Export Layer(s) [Base Or Top]");
        exportTopBaseItem.setToolTipText("Export the top or base of a set of stratigraphic layers as a data file");
        exportTopBaseItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                String field = null;
                Object[] options = { "Stratigraphy", "Lithology"};
                int answer = JOptionPane.showOptionDialog(SessionWorkspace.getMainWindow(),
                        "Which geology field would you like to sample for the export?",
                        "Choose Field",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0]);
                // showOptionDialog returns the index of the chosen button: 0 for "Stratigraphy"
                // and 1 for "Lithology". Any other result, such as closing the dialog, leaves
                // field null.
                if(answer == 0)
                    field = "LITHOSTRAT";
                else if(answer == 1)
                    field = "LITHOLOGY";

                // dialog closed without a choice
                if (field == null) {
                    return;
                }

                List<String> allFieldValues = null;
                if(field.equalsIgnoreCase("LITHOSTRAT")){
                    allFieldValues = BoreholeUtilities.getUniqueLithostratValues(bds.getBoreholes());
                }else if(field.equalsIgnoreCase("LITHOLOGY")){
                    allFieldValues = BoreholeUtilities.getUniqueLithologyValues(bds.getBoreholes());
                }
                // If no boreholes carry values for the chosen field, there is nothing to select,
                // so the action ends without a message.
                if (allFieldValues == null || allFieldValues.size() == 0) {
                    return;
                }
                // Sorts the returned list in place so the layer names appear alphabetically in the
                // filter dialog.
                Collections.sort(allFieldValues);

                CascadingListFilterDialog filter = new CascadingListFilterDialog(allFieldValues, "Select Layer(s)", false);

                // If the filter is not applied, nothing is exported and no folder is asked for.
                if (!filter.isApplied()) {
                    return;
                }

                List<String> vals = filter.getCascadingPreferences();

                // An applied filter with an empty selection also ends the action before the folder
                // chooser opens.
                if (vals == null || vals.size() == 0) {
                    return;
                }

                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setDialogTitle("Export Strat Layers From Boreholes (Choose A Folder)");
                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

                // Unchecked is the default, which exports bases. Checking it exports tops instead.
                JCheckBox topCheck = new JCheckBox("Export TOP?", false);
                topCheck.setToolTipText("Check to export tops, or leave un-checked to export bases");

                JCheckBox tdCheck = new JCheckBox("Include TD values?", false);
                tdCheck.setToolTipText("Check to include total borehole depth values as a base (these may not be true bases)");

                // The two check boxes sit side by side with the chooser. Their states are read
                // only after the save dialog is approved.
                JPanel checkPanel = new JPanel(new GridLayout(2,1));
                checkPanel.add(topCheck);
                checkPanel.add(tdCheck);

                chooser.setAccessory(checkPanel);

                int returnVal = chooser.showSaveDialog(null);

                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    String folder = chooser.getSelectedFile().getPath();
                    SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                    try {
                        // The target is a folder, not a file name, so no extension is appended
                        // here, unlike the single-file exports.
                        FlatFileExport.exportLayerFromBoreholes(folder, bds.getBoreholes(), field, vals, topCheck.isSelected(), tdCheck.isSelected());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        exportMenu.add(exportTopBaseItem);
        
        // The GSI3D item is created earlier but added here, so it appears after the layer export
        // in the menu.
        exportMenu.add(exportGSI3DItem);

        JMenuItem donateAGSItem = new JMenuItem("Donate Borehole Data to British Geological Survey");
        donateAGSItem.setToolTipText("Upload this borehole data as AGS");
            donateAGSItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new AGSForm(bds);
                }
            });

        JMenuItem densityExport = new JMenuItem("Density Export");
        densityExport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    DensityProfileCustomExportFilter.doExport(bds);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
        // The density item is always built, but it is added to the menu only for internal users.
        if(SessionWorkspace.isInternalUser())
            exportMenu.add(densityExport);


        // The coastal submenu is built from the same dataset and is always the last entry in the
        // export menu.
        exportMenu.add(buildCoastalMEMenu(bds));

        return bhiMenu;
    }
}
