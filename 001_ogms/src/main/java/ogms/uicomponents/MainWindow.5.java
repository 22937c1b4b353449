package ogms.uicomponents;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.context.SessionWorkspace;
import ogms.dbplugin.PostgreSQLConnector;
import ogms.io.XLSXLoader;
import ogms.io.loaders.AsciiGridLoader;
import ogms.io.loaders.BoreholeFileLoader;
import ogms.io.loaders.LASFileLoader;
import ogms.licensing.LicenseManager;
import ogms.uicomponents.widgets.VulcanImportDialog;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Contour;
import uk.ac.draviren.squirrel.api.geologicalobjects.ContourMap;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.io.ContourLoader;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.LegendImporter;
import uk.ac.draviren.squirrel.api.io.LineOfSectionLoader;
import uk.ac.draviren.squirrel.api.io.ReferencesLoader;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;

/**
 * Main application frame. This part builds the Import menu and the chooser-driven import actions.
 * Each chooser opens in the workspace's current directory.
 */
public class MainWindow extends JFrame {

	private JProgressBar progressWidget;

	// <editor-fold defaultstate="collapsed" desc="private JMenu buildImportMenu()">
	private JMenu buildImportMenu() {
		JMenu importMenu = new JMenu("Import");

		JMenu extraMenu = new JMenu("Extra...");
            JMenu tabMenu = new JMenu("ASCII/Text Files (Generic)");

		final JMenuItem asciiGridImportItem = new JMenuItem("ESRI ASCII Grid (*.asc)");
		asciiGridImportItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("layer.gif")));
		asciiGridImportItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// No reference to the loader is kept. Whatever it does has to start from its
				// constructor.
				new AsciiGridLoader();
			}
		});
		JMenuItem loadShapefileMenuItem = new JMenuItem("Shapefile (*.shp)");
		loadShapefileMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("shapes.gif")));
		loadShapefileMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadShapefile();
			}
		});
		final JMenuItem loadLasMenuItem = new JMenuItem("Well Log Data (*.las)");
		loadLasMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("curve.gif")));
		loadLasMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new LASFileLoader(progressWidget, null);				
			}
		});
		JMenuItem boreholesFromDATItem = new JMenuItem("Borehole Data (*.csv, *.txt...)");
		boreholesFromDATItem.setToolTipText("Import boreholes from a CSV or tab-delimited text file");
		boreholesFromDATItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("loca.gif")));
		boreholesFromDATItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BoreholeImportDialog.newInstance();
			}
		});
		JMenuItem boreholesFromXLSXItem = new JMenuItem("IMPORT Boreholes/Locations From " + SessionWorkspace.getApplicationName() + " Excel Template (*.xlsx)");
		boreholesFromXLSXItem.setToolTipText("Import boreholes from an existing XLSX file [PROFESSIONAL EDITION]");
		boreholesFromXLSXItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		boreholesFromXLSXItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The edition is checked on each click, not when the menu is built, so these items
				// always appear and non-professional users get the professional-only prompt
				// instead of the import.
				if (SessionWorkspace.isProfessionalEdition()) {
					File f = new File(XLSXLoader.chooseFile());
					if(f != null && f.canRead())
						XLSXLoader.processSpreadhseet(null, f);
				} else SessionWorkspace.promptProfessionalOnly("");
			}
		});
		JMenuItem dataEntryXLSXItem = new JMenuItem("ENTER Boreholes/Locations Using " + SessionWorkspace.getApplicationName() + " Excel Template (*.xltx)");
		dataEntryXLSXItem.setToolTipText("Enter boreholes into an XLSX file [PROFESSIONAL EDITION]");
		dataEntryXLSXItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		dataEntryXLSXItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.openExcelTemplate();
				} else SessionWorkspace.promptProfessionalOnly("");
			}
		});
		JMenuItem csmDataEntryItem = new JMenuItem("ENTER CSM Components Using CSM Excel Template (*.xltx)");
		csmDataEntryItem.setToolTipText("Enter CSM Components into an XLSX file [PROFESSIONAL EDITION]");
		csmDataEntryItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		csmDataEntryItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.openCSMTemplate();
				} else SessionWorkspace.promptProfessionalOnly("");
			}
		});
		JMenuItem pointsFromDatItem = new JMenuItem("Point Data (*.csv, *.txt...)");
		pointsFromDatItem.setToolTipText("Import location data, such as points, from a delimited text file");
		pointsFromDatItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("loca.gif")));
		pointsFromDatItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadPointsFromDAT();
			}
		});
		JMenuItem objFromFileItem = new JMenuItem("3D Object (.obj)");
		objFromFileItem.setToolTipText("Import a 3D object such as a road, tunnel or building from a .obj file");
		objFromFileItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("modelled_objects.gif")));
		objFromFileItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadOBJFile();
			}
		});
		JMenuItem legendItem = new JMenuItem("Colours");
		legendItem.setToolTipText("Import tab-delimited [CODE   R   G   B] data file");
		legendItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadLegendValues(false);
			}
		});
		JMenuItem linesOfSectionItem = new JMenuItem("Lines Of Cross-Section (Alignments)");
		linesOfSectionItem.setToolTipText("Import lines of section from a tab-separated points file [NAME  X  Y  BOREHOLE_ID(Optional)]");
		linesOfSectionItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importSectionLines();
			}
		});
		JMenuItem contoursItem = new JMenuItem("Elevation Contours");
		contoursItem.setToolTipText("Import contour data from a text file");
		contoursItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importContours();
			}
		});
		JMenuItem shapesItem = new JMenuItem("Shapes");
		shapesItem.setToolTipText("Import basic 2D shape/geometry data from a text file");
		shapesItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importShapes();
			}
		});
		JMenuItem refsItem = new JMenuItem("References");
		refsItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("library.gif")));
		refsItem.setToolTipText("Import publication references");
		refsItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importReferences();
			}
		});
		JMenuItem voxItem = new JMenuItem("Voxels [X,Y,Z,P1,...,PN]");
		voxItem.setToolTipText("Import voxel data with properties from a comma-separated XYZ file");
		voxItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importVoxels();
			}
		});
		JMenuItem rasterTransectItem = new JMenuItem("Raster Transect");
		rasterTransectItem.setToolTipText("Import geophysical transect from delimited data file");
		rasterTransectItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importRasterTransect();
			}
		});
		JMenuItem gvVoxelItem = new JMenuItem("Voxels [XML + RAW]");
		gvVoxelItem.setToolTipText("Import voxel cube from GeoVisionary native format");
		gvVoxelItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importGVVoxels();
			}
		});
		JMenu gvMenu = new JMenu("GeoVisionary");
            gvMenu.add(gvVoxelItem);

            JMenu gocadImportMenu = new JMenu("GOCAD");
	      gocadImportMenu.add(loadGOCADTSItem());
            gocadImportMenu.add(loadGOCADBHItem());

		JMenu gsi3dImportMenu = new JMenu("GSI3D");
		gsi3dImportMenu.add(loadGSIPRItem());
		gsi3dImportMenu.add(loadGLEGItem());
		gsi3dImportMenu.add(loadStratFromGVSMenuItem());

            JMenu vulcanMenu = new JMenu("Omnihole");
		vulcanMenu.add(loadVulcanFilesMenuItem());

		JMenuItem boreholesFromBIDItem = new JMenuItem("Borehole Data (*.bid)");
		boreholesFromBIDItem.setToolTipText("Import borehole data from a delimited text file");
		boreholesFromBIDItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
		boreholesFromBIDItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// As with the other loaders here, the instance is discarded, so its constructor
				// does the work.
				new BoreholeFileLoader();
			}
		});
		gsi3dImportMenu.add(boreholesFromBIDItem);

		importMenu.add(boreholesFromXLSXItem);
		importMenu.add(dataEntryXLSXItem);
		importMenu.add(csmDataEntryItem);
		importMenu.add(boreholesFromDATItem);
		importMenu.add(pointsFromDatItem);
		importMenu.add(loadNewAGSFormatItem());
		importMenu.add(loadImageMenuItem());

		importMenu.add(asciiGridImportItem);
		importMenu.add(loadShapefileMenuItem);
		importMenu.add(loadLasMenuItem);
		importMenu.add(objFromFileItem);
                importMenu.add(buildAllsortWizardItem());
                // The separator divides the main importers from the Extra submenu below them.
                importMenu.addSeparator();

        // The Extra submenu is attached before it is filled. Swing shows items in the order they
        // are added, whenever that happens.
        importMenu.add(extraMenu);
            tabMenu.add(legendItem);
            tabMenu.add(linesOfSectionItem);
            tabMenu.add(shapesItem);
            //Import elevation-data directly into contour map
            tabMenu.add(contoursItem);
            // These legacy, licence and internal-user conditions are read once, while the menu is
            // built. Changing the mode or edition later does not add or remove items unless the
            // menu is built again.
            if (SessionWorkspace.isLegacyMode()) tabMenu.add(loadStratFromSpreadsheetMenuItem());
		if (LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()) tabMenu.add(refsItem);
            if (LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()) tabMenu.add(voxItem);
		if (SessionWorkspace.isProfessionalEdition() && SessionWorkspace.isLegacyMode()) tabMenu.add(rasterTransectItem);
		if (SessionWorkspace.isInternalUser() && SessionWorkspace.isLegacyMode()) {
			tabMenu.add(loadConstantsMenuItem());
                tabMenu.add(loadFunctionsMenuItem());
            }
            extraMenu.add(tabMenu);
        if (SessionWorkspace.isInternalUser()) extraMenu.add(gvMenu);
            JMenu imagesMenu = new JMenu("Images");
            // Swing gives a component only one parent. This item must be a distinct instance from
            // the one added to the main Import menu, or adding it here would take that one out.
            imagesMenu.add(loadImageMenuItem());
		if (SessionWorkspace.isLegacyMode()) imagesMenu.add(loadOrnamentsFolderItem());
        extraMenu.add(gocadImportMenu);
        extraMenu.add(buildGroundhogImportMenu());
        extraMenu.add(gsi3dImportMenu);
            extraMenu.add(imagesMenu);
        if (SessionWorkspace.isInternalUser()) extraMenu.add(vulcanMenu);
            JMenu wmsMenu = new JMenu("Web Services");
            wmsMenu.add(loadWMSMenuItem());
        // The API submenu needs an internal user and must not appear when isBuild is true.
        if (SessionWorkspace.isInternalUser() && !SessionWorkspace.isBuild()) {
            JMenu apiMenu = buildApiMenu();
            wmsMenu.add(apiMenu);
        }
            extraMenu.add(wmsMenu);

        // Shown only if credentials existed when the menu was built.
        if (SessionWorkspace.hasPostgreSQLCredentials()) {
            JMenuItem pgItem = new JMenuItem("PostgreSQL Boreholes");
            pgItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The connect string is taken from the workspace on every click, before
                        // any load runs.
                        PostgreSQLConnector.setConnectString(SessionWorkspace.getPostgreSQLConnectString());
                        final BoreholeDataset bds = PostgreSQLConnector.loadCollars();
                        // Lithology and stratigraphy logs are read into the collar dataset, so
                        // they are loaded only when collars came back with boreholes.
                        if (bds != null && bds.hasBoreholes()) {
                            PostgreSQLConnector.loadLithLogs(bds);
                            PostgreSQLConnector.loadStratLogs(bds);
                        }
                        SessionWorkspace.addBoreholeDataset(bds);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            extraMenu.add(pgItem);
		}

		return importMenu;
	}
	// </editor-fold>

	private JMenuItem buildAllsortWizardItem() {
		JMenuItem item = new JMenuItem("Import Wizard");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("allsort.gif")));
		item.setToolTipText("Open the import wizard");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DataImportDialog dlg = new DataImportDialog(null);
			}
		});

		return item;
	}

	/**
	 * Submenu for the application's own .goml files. Stratigraphic columns and reference objects
	 * are added only in legacy mode, and reference objects also need a professional licence.
	 */
	private JMenu buildGroundhogImportMenu() {
		JMenu menu = new JMenu(SessionWorkspace.getApplicationName() + " Format");
		menu.setToolTipText("Load objects from " + SessionWorkspace.getApplicationName() + " *.goml format data files");

		menu.add(loadDictionaryMenuItem());
		menu.add(loadCrossSectionsMenuItem());
		menu.add(loadShapesMenuItem());
		menu.add(loadBoreholesMenuItem());
		menu.add(loadLogTemplatesMenuItem());
		menu.add(loadTINMenuItem());
		menu.add(loadSpatialCoverageMenuItem());
		if (SessionWorkspace.isLegacyMode())menu.add(loadStratColumnMenuItem());
		if (LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()) menu.add(loadReferenceObjectsItem());

		menu.add(create2DGridItem());
		menu.add(create3DGridItem());

		return menu;
	}

	private JMenuItem loadVulcanFilesMenuItem() {
		JMenuItem vulcanMenuItem = new JMenuItem("Import Omnihole Boreholes");
		vulcanMenuItem.setToolTipText("Import vulcan borehole .csv files");
		vulcanMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					VulcanImportDialog dialog = new VulcanImportDialog();
					// Each click builds a new dialog, and closing it releases that dialog rather
					// than hiding it.
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setVisible(true);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		});
            return vulcanMenuItem;
	}

	private void loadPointsFromDAT() {
		// The importer is not kept. All its behaviour has to run from construction.
		new PointsImporter();
	}

	/**
	 * With glegSpecific, the filter and title switch to GSI3D legend files. Otherwise they offer
	 * plain text files.
	 */
	private void loadLegendValues(boolean glegSpecific) {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Text File (*.txt)", "txt");
		if (glegSpecific) {
			filter = new FileNameExtensionFilter("Legend File (*.gleg)", "gleg");
		}
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Colours From Text File");
		if (glegSpecific) chooser.setDialogTitle("Load Colours From GSI3D Legend File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				// Tab is the delimiter, matching the CODE R G B layout named in the Colours
				// tooltip.
				LegendImporter.load(fileName, "\t", false);
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The colours were loaded.",
                                "Data Loaded", JOptionPane.INFORMATION_MESSAGE);
			}
			// The chosen directory becomes the starting point for the next chooser. It is saved
			// only when the user approves, not on cancel.
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	/**
	 * With gvsSpecific, the chooser offers only .gvs files. On approval the file replaces the
	 * workspace's stratigraphic column.
	 */
	private void importGeologicalSequence(boolean gvsSpecific) {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Geological sequence spreadsheet (*.txt, *.gvs)", "txt");
		if (gvsSpecific) {
			filter = new FileNameExtensionFilter("GSI3D-style GVS (*.gvs)", "gvs");
		}
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Open Geological Sequence Spreadsheet");
		if (gvsSpecific) chooser.setDialogTitle("Open GSI3D-style GVS File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

            JCheckBox hierarchicalCheck = new JCheckBox("Hierarchical Column?");
		hierarchicalCheck.setToolTipText("Check this if the text file also defines the column hierarchy. Refer to manual for details.");
		chooser.setAccessory(hierarchicalCheck);

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Unlike the other importers, the directory is stored before the file is read, so it
			// is remembered even if reading the spreadsheet throws.
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
                String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				// The checkbox is read after the chooser closes, so it holds whatever the user
				// left ticked at approval.
				SessionWorkspace.setStratColumn(GOReader.readStratColumnSpreadsheet(fileName, hierarchicalCheck.isSelected()));
				// Refreshed only after the new column has replaced the old one in the workspace.
				updatePropertyCombo();
			}
		}
	}

	//Load lines of cross-section from a text file.
	private void importSectionLines() {
		// Each loaded cross-section is added to the workspace, and the count is reported to the
		// user.
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Data File (*.dat)", "dat");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Lines Of Cross-Section From Points File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				LineOfSectionLoader losl = new LineOfSectionLoader(fileName);
				ArrayList<CrossSection> sections = losl.loadSections();
				SessionWorkspace.addGeologicalObjects(sections);
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), sections.size() + " cross-sections were loaded.",
                                "Data Loaded", JOptionPane.INFORMATION_MESSAGE);
			}
			// Saved only after a load that returns normally. A thrown exception leaves the
			// previous directory in place.
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	/**
	 * Loads contours from a text file into a single new contour map.
	 */
	private void importContours() {
		JFileChooser chooser = new JFileChooser();
            FileNameExtensionFilter filter = new FileNameExtensionFilter("Data File (*.txt)", "txt");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Contours From Data File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				ContourLoader loader = new ContourLoader(fileName);
				ArrayList<Contour> contours = loader.loadContours();
				// A null or empty result adds no map and shows no message. The map is named after
				// the file, extension included: "wells.txt" gives a map called "wells.txt".
				if (contours != null && contours.size() > 0) {
					ContourMap cm = new ContourMap();
					cm.setName(new File(fileName).getName());
					cm.setContours(contours);
					SessionWorkspace.addContourMap(cm);
				}
			}
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	/**
	 * Adds each reference read from the chosen file to the workspace.
	 */
	private void importReferences() {
		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Data File (*.txt)", "txt");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Import Publication References");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			if (fileName != null) {
				ReferencesLoader loader = new ReferencesLoader(fileName);
				List<BasicReference> vals = loader.load();
				// A null or empty list adds nothing. Otherwise each reference goes to the
				// workspace in list order.
				if (vals != null && vals.size() > 0) {
					for (BasicReference ref : vals) {
						SessionWorkspace.addReference(ref);
					}
				}
			}
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

}
