package ogms.uicomponents;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.context.SessionWorkspace;
import ogms.io.AGSExport;
import ogms.utilities.BigBoreholeDigUtilities;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapefileWriter;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

    /**
     * Static icons are loaded once and shared by all panels.
     */
    private static ImageIcon featureIcon = new ImageIcon(ResourceLoader.getInstance().getImage("feature.gif"));
    private static ImageIcon metaIcon = new ImageIcon(ResourceLoader.getInstance().getImage("metanotes.gif"));


    //BOREHOLE DATASET NODE

    private JMenu buildBigBoreholeDigFolderMenu(final BoreholeDataset bds) {

        JMenu menu = new JMenu("Big Borehole Dig");

        JMenuItem bbdExcelExportItem = new JMenuItem("Generate Data Entry Worksheet (*.xlsx)",
                new ImageIcon(ResourceLoader.getInstance().getImage("excelsmall.gif")));
        bbdExcelExportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Borehole Locations to Excel Workbook");

                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showSaveDialog(null);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    if (!fileName.toLowerCase().endsWith(".xlsx"))
                        fileName += ".xlsx";
                    try {
                        BigBoreholeDigUtilities.saveLocations(bds, fileName);
                        // The working directory is remembered only after the save succeeds.
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        menu.add(bbdExcelExportItem);

        JMenuItem bbdExcelImportItem = new JMenuItem("Import Data Entry Worksheet (*.xlsx)",
                new ImageIcon(ResourceLoader.getInstance().getImage("excelsmall.gif")));
        bbdExcelImportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Import Borehole Locations from Excel Workbook");

                chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
                int returnVal = chooser.showOpenDialog(null);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String fileName = chooser.getSelectedFile().getPath();
                    // A name typed without the extension is opened with ".xlsx" added.
                    if (!fileName.toLowerCase().endsWith(".xlsx"))
                        fileName += ".xlsx";
                    try {
                        BigBoreholeDigUtilities.readLocations(bds, fileName);
                        SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                        // This message appears only when the read succeeds. A failure only prints
                        // a stack trace.
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
                                "The workbook was loaded to the borehole dataset folder",
                                "Data Loaded", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        menu.add(bbdExcelImportItem);

        JMenuItem agsExportItem = new JMenuItem("Export as AGS");
        agsExportItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
        agsExportItem.setToolTipText("Export entire location layer to ags 4 formatted file");
        agsExportItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Exports the whole dataset given to this menu, not a selection.
                AGSExport.processBoreholeDataset(bds);
            }
        });
        menu.add(agsExportItem);


        return menu;
    }


    //MAPPOINTLAYER NODE

    private void exportMapPointsToShapefile(final MapPointLayer layer) {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Shapefile (*.shp)", "shp");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Save Locations to ESRI Shapefile");

        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showSaveDialog(null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getPath();
            if (fileName == null) return;
            if (!fileName.toLowerCase().endsWith(".shp"))
                fileName += ".shp";

            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

            // A layer with no points gives an empty list, and the file is still written.
            List<MapPoint> pts = new ArrayList<MapPoint>();
            if (layer.hasMapPoints()) {
                for (MapPoint mp : layer.getPoints()) {
                    pts.add(mp);
                }
            }

            // The union of attribute names over all points, so every point gets a value in every
            // column, even for attributes that only some points have.
            Set<String> attNames = new HashSet<String>();
            for (MapPoint point : pts) {
                for (String attName : point.getAuxiliaryAttributes().getAvailableAttributeNames()) {
                    attNames.add(attName);
                }
            }

            String idFieldName = "Point Name";
            HashMap<String, List<String>> attributes = new HashMap<String, List<String>>();
            // The id column is keyed by idFieldName, the same name passed to the writer below, and
            // holds one name per point.
            attributes.put(idFieldName, new ArrayList<String>());
            for (MapPoint point : pts) {
                String idVal = point.getName();
                attributes.get(idFieldName).add(idVal);

                for (String attName : attNames) {
                    // shapefile field names are limited to 10 characters
                    String trunAttName = attName;
                    // Shapefile field names hold at most 10 characters, so longer names keep only
                    // their first 10, e.g. "GroundLevel" (11 characters) becomes "GroundLeve". The
                    // value is still read under the full name.
                    if (attName.length() > 10)
                        trunAttName = attName.substring(0, 10);

                    if (!attributes.containsKey(trunAttName))
                        attributes.put(trunAttName, new ArrayList<String>());

                    // Each column gets one entry per point, in the order of pts, so row i of every
                    // column belongs to the same point.
                    attributes.get(trunAttName).add(point.getAuxiliaryAttributes().getAttributeValue(attName));
                }
            }

            try {
                ShapefileWriter.writePoints(new File(fileName), pts, attributes, idFieldName, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }


    //SECTION NODE

    private void chooseTemplate(Collection<Borehole> boreholes, boolean retainExisting) {
        // Returns before the template dialog, so nothing is shown for an empty selection.
        if (boreholes == null || boreholes.isEmpty()) return;
        Template t = SessionWorkspace.chooseTemplate();
        if (t == null) return; //cancelled
        for (Borehole b : boreholes) {
            // With retainExisting, boreholes that already have a preferred template keep it.
            // Otherwise every borehole is set to the chosen one.
            if (b.hasPreferredTemplate() && retainExisting) continue;
            b.setPreferredTemplateName(t.getName());
        }
    }

    protected void sampleSectionsAsBorehole(List<CrossSection> sections) {
        JRadioButton r1 = new JRadioButton("Sample at all nodes");
        r1.setToolTipText("Generate a log at each node on each correlation line in the section");
        JRadioButton r2 = new JRadioButton("Specify sampling distance");
        r2.setToolTipText("Generate a log every 'n' metres along the section");

        ButtonGroup rg = new ButtonGroup();
        rg.add(r1);
        rg.add(r2);
        // Sampling at all nodes is the default.
        r1.setSelected(true);

        JPanel updateOptionsPanel = new JPanel();
        updateOptionsPanel.setLayout(new GridLayout(2, 1));
        updateOptionsPanel.add(r1);
        updateOptionsPanel.add(r2);

        int action = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
                updateOptionsPanel, "Choose Sampling Scheme", JOptionPane.OK_CANCEL_OPTION);

        if (action != JOptionPane.OK_OPTION)
            return;

        List<Borehole> boreholes = new ArrayList<Borehole>();
        for (CrossSection cs : sections) {

            List<Borehole> csBoreholes = null;

            // The scheme chosen in the dialog applies to every section in the list.
            if (r1.isSelected())
                csBoreholes = CrossSectionUtils.generateSampledBoreholesAtAllWVertices(cs);
            else {
                // The distance is asked for once per section, inside the loop. A blank or
                // cancelled answer skips only that section.
                String inStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
                        "Sample Distance", "Enter sampling distance (m)",
                        JOptionPane.QUESTION_MESSAGE);

                if (inStr == null || inStr.trim().length() <= 0)
                    continue;

                try {
                    double distVal = Double.parseDouble(inStr);
                    csBoreholes = CrossSectionUtils.generateSampledBoreholesAtSetDistance(cs, distVal);
                } catch (Exception ee) {
                    System.err.println("Sample distance must be a number");
                    // A value that is not a number ends the whole run, so no dataset is added,
                    // even for sections already sampled.
                    return;
                }
            }

            if (csBoreholes != null)
                boreholes.addAll(csBoreholes);
        }

        // The dataset is added even when every section was skipped and it holds no boreholes.
        BoreholeDataset bds = new BoreholeDataset();
        bds.setName("SAMPLED CROSS-SECTIONS");
        bds.addAll(boreholes);
        SessionWorkspace.addBoreholeDataset(bds);
    }

    //INTERNAL

    private JMenu buildCroplineToolsMenu(final Cropline c) {
        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));

        JMenuItem addToFeatureItem = new JMenuItem("Add To Feature");
        addToFeatureItem.setIcon(featureIcon);
        addToFeatureItem.setToolTipText("Add this cropline to a feature object");
        addToFeatureItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SessionWorkspace.addToFeature(c);
            }
        });
        toolsMenu.add(addToFeatureItem);

        //metadata
        MetadataRecord metadata = SessionWorkspace.getMetadataRecord(c);
        // Creating a record is offered only while the cropline has none.
        if (metadata == null) {
            JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
            addMetaItem.setIcon(metaIcon);
            addMetaItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    MetadataRecord newmetadata = new MetadataRecord();
                    // The cropline is linked by ID before the record is registered with the
                    // workspace.
                    c.setMetadataID(newmetadata.getMetadataID());

                    SessionWorkspace.addMetadataRecord(newmetadata);
                }
            });

            // The item is built for everyone but added to the menu only for internal users.
            if (SessionWorkspace.isInternalUser())
                toolsMenu.add(addMetaItem);
        }

        return toolsMenu;
    }
}
