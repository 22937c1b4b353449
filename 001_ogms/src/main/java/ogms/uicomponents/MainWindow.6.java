package ogms.uicomponents;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.grid.DatGenerator;
import ogms.api.grid.DataIO;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.Regular3DGrid;
import ogms.context.SessionWorkspace;
import ogms.io.AGSBoreholeData;
import ogms.io.loaders.EAFloodLoader;
import ogms.porcupine.uicomponents.BoreholeManager;
import ogms.utilities.MeshAssociator;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionGeomUtils;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.io.ShapeLoader;
import uk.ac.draviren.squirrel.api.io.geophysical.RasterTransectImporter;
import uk.ac.draviren.squirrel.api.io.geovisionary.VoxelIO;
import uk.ac.draviren.squirrel.api.io.gocad.BoreholeWellLoader;
import uk.ac.draviren.squirrel.api.io.gocad.TSurfLoader;
import uk.ac.draviren.squirrel.api.io.gsi3d.GSIPRLoader;
import uk.ac.draviren.squirrel.api.util.geom.TriangleUtils;

/**
 * Main frame. Each import opens its chooser in the session's current directory and stores the
 * chosen directory back, so the next dialog opens where the last one finished.
 */
public class MainWindow extends JFrame {

	private Component mainPanel = null;

	private JProgressBar progressWidget;

	/* -------------- VOXEL IMPORT ---------- */

	/**
	 * Imports voxel data from a text file in X,Y,Z,P1,...,PN format.
	 */
	private void importVoxels() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Data File (*.txt)", "txt");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Import Voxels [X,Y,Z,P1,...,PN");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String fileName = chooser.getSelectedFile().getPath();

			if (fileName != null) {

				try {
					// A null result adds nothing to the workspace and gives no message.
					GridDataObject gdo = DataIO.readXYZ(fileName, SessionWorkspace.getWorkspacePath());
					if(gdo != null) {
						gdo.setFilePath(SessionWorkspace.getWorkspacePath());
						SessionWorkspace.addGridDataObject(gdo);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Stored even if readXYZ threw.
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	private void importGVVoxels() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"XML File (*.xml)", "xml");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Import GeoVisionary Voxels");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String fileName = chooser.getSelectedFile().getPath();

			if (fileName != null) {

				try {
					Regular3DGrid r3d = VoxelIO.readXML(fileName);
					if (r3d != null) {

						// The file path must be set before writing, because GOWriter.close builds
						// its output name from getFilePath().
						r3d.setFilePath(SessionWorkspace.getWorkspacePath());

						SessionWorkspace.addGridDataObject(r3d);

						GOWriter.open(16);
						GOWriter.write(r3d);
						// The result is <workspace>\<grid name>.grid3d.goml.
						GOWriter.close(r3d.getFilePath() + "\\" + r3d.getName()
								+ ".grid3d.goml");

						/**
						 * Now saves a .DAT file for each property
						 */
						if (r3d.hasProperties()) {
							
							// One DatGenerator per property, each writing to that property's own
							// file path.
							for(GridPropertyDefinition gpd : r3d.getProperties().values()) {
								DatGenerator dg = new DatGenerator(r3d, gpd, r3d
										.getPropertyFilePath(gpd));
								dg.generate();
							}
						}

						String message = "The GeoVisionary grid structure was loaded.";
						JOptionPane.showMessageDialog(
								SessionWorkspace.getMainWindow(), message,
								"Grid Structure Loaded",
								JOptionPane.INFORMATION_MESSAGE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Stored even when reading failed, because this is outside the try.
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	/**
	 * Imports a raster transect file, asking whether its Z values are relative
	 * depths
	 */
	@SuppressWarnings("unused")
	private void importRasterTransect() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Import Raster Transect");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String filePath = chooser.getSelectedFile().getPath();

			if (filePath != null) {

				boolean relativeDepth = false;
				int answer = JOptionPane.showConfirmDialog(SessionWorkspace
						.getMainWindow(),
						"Is the Z value of this dataset a relative depth (rather\n"
								+ "than an absolute elevation).", "Z Datum",
						JOptionPane.YES_NO_OPTION);
				// The dataset is treated as absolute elevation unless the user answers yes.
				if (answer == JOptionPane.YES_OPTION)
					relativeDepth = true;

				// true = depth is relative
				try {
					RasterTransectImporter.doImport(filePath, relativeDepth);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/* ------------- BOREHOLES, SHAPES AND CROPLINES --------------- */

	/**
	 * Loads map shapes from a text data file into the default shape group
	 */
	private void importShapes() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"Data File (*.txt)", "txt");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Shapes From Data File");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			String fileName = chooser.getSelectedFile().getPath();

			if (fileName != null) {

				ShapeLoader loader = new ShapeLoader(fileName);
				boolean latLong = false;
				int theSelection = JOptionPane.showConfirmDialog(mainPanel,
						"Are coordinates in Lat-Long (WGS84)?",
						"Are coordinates in Lat-Long (WGS84)?",
						JOptionPane.YES_NO_OPTION);
				// 0 is JOptionPane.YES_OPTION, so any other answer, including closing the dialog,
				// means projected coordinates.
				if (theSelection == 0)
					latLong = true;

				// loads all shapes
				ArrayList<MapShape> shapes = loader.loadShapes(latLong);
				// A null or empty list adds nothing and leaves the tree untouched.
				if (shapes != null && shapes.size() > 0) {

					System.out.println("Loaded " + shapes.size() + " shapes");

					// The default group is created on first use.
					if (SessionWorkspace.getDefaultShapeGroup() == null)
						SessionWorkspace.addDefaultShapeGroup();

					// add shapes to the default shape group
					SessionWorkspace.getDefaultShapeGroup()
							.addGenericGeometries(shapes);

					// The tree is refreshed only when shapes were added.
					SessionWorkspace.updateTree();
				}
			}
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
		}
	}

	/**
	 * Menu item for loading a GSI3D project (GSIPR) file, optionally
	 * autosnapping its cross-sections
	 */
	private JMenuItem loadGSIPRItem() {
		JMenuItem item = new JMenuItem(
				"Import GSI3D Project (*.GSIPR) File");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance()
				.getImage("gsi3dlogo.gif")));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				boolean autoSnap = false;
				// -1.0 is kept when autosnap is declined, or when the input is cancelled, blank or
				// not a number. In the last three cases autoSnap is still true.
				double tolerance = -1.0;
				int theSelection = JOptionPane.showConfirmDialog(mainPanel,
						"Autosnap cross-sections after loading?",
						"Autosnap?", JOptionPane.YES_NO_OPTION);
				// 0 is JOptionPane.YES_OPTION.
				if (theSelection == 0) {
					autoSnap = true;
					String tol = JOptionPane
							.showInputDialog(SessionWorkspace.getMainWindow(),
									"Enter a snap tolerance, e.g. 0.5",
									"Snap Tolerance (m)",
									JOptionPane.QUESTION_MESSAGE);

					if (tol != null && tol.trim().length() > 0) {
						try {
							double tolD = Double.parseDouble(tol);
							tolerance = tolD;
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						}
					}
				}

				loadGSIPR(autoSnap, tolerance);
			}
		});
		return item;
	}

	/**
	 * Menu item for loading a GSI3D legend (GLEG) file
	 */
	private JMenuItem loadGLEGItem() {
		JMenuItem item = new JMenuItem(
				"Import GSI3D Legend (*.GLEG) File");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadGLEG();
			}
		});
		return item;
	}

	/**
	 * Loads legend values from a GSI3D legend file
	 */
	private void loadGLEG() {

		// Legend values are loaded with the flag true.
		loadLegendValues(true);
	}

	/**
	 * Menu item for loading a GOCAD TSurf file
	 */
	private JMenuItem loadGOCADTSItem() {
		JMenuItem item = new JMenuItem("TSurf (*.TS) File");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
				"tin.gif")));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadGOCADTSurf();
			}
		});
		return item;
	}

	/**
	 * Gets the user to load a GOCAD TSurf (*.ts) file
	 */
	private void loadGOCADTSurf() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"GOCAD TSurf (*.ts)", "ts");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load GOCAD TSurf File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		// Selected by default. Its state is read on the loader thread once the mesh is built.
		final JCheckBox persistCheck = new JCheckBox("Add To Workspace?");
		persistCheck.setSelected(true);
		persistCheck
				.setToolTipText("Makes the TIN automatically accessible in the next session");
		chooser.setAccessory(persistCheck);

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			final String fileName = chooser.getSelectedFile().getPath();
			final String fileStub = chooser.getSelectedFile().getName();
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

			/**
			 * Now load the mesh on a background thread
			 */
			Thread loaderThread = new Thread() {
				public void run() {
					long startTime = System.currentTimeMillis();
					int numTriangles = 0;

					if (fileName != null) {

						try {

							// flags that a triangle mesh is being loaded
							SessionWorkspace
									.setTriangleMeshThreadLoading(true);

							// Any exception other than an IOException propagates out of run(), and
							// the completion report is then not shown.
							TSurfLoader loader = new TSurfLoader(fileName);
							TriangleMesh mesh = loader.getMesh();
							mesh.setName((new File(fileName)).getName());
							SessionWorkspace.addMeshObject(mesh);

							/**
							 * Now trigger some other tasks
							 */
							// BUILDS BOUNDARY
							mesh.buildBoundary();

							// BUILDS CONTOURS
							mesh.buildContours(100);

							SessionWorkspace.addContourMap(mesh
									.getContourMap());

							// builds 2D map shape polygons
							ArrayList<MapShapePolygon> mapPolys = TriangleUtils
									.convert3DTo2DPolygons(mesh
											.getBoundaryPolygons());
							for (MapShapePolygon eachPoly : mapPolys) {
								mesh.addMapShapePolygon(eachPoly);
							}

							/**
							 * Now spatially associate the mesh
							 */
							MeshAssociator.buildSpatialCoverageAssociation(mesh);

							SessionWorkspace.updateTree();

							// Counted after the tree update. If an earlier step throws, the count
							// stays 0.
							numTriangles = mesh.getTriangles().size();

							// now writes the mesh to the workspace
							if (persistCheck.isSelected()) {
								// fileStub keeps the extension, so "fault.ts" is written as
								// "fault.ts.tin.goml" in the workspace folder.
								String outPath = SessionWorkspace
										.getWorkspacePath()
										+ "\\"
										+ fileStub
										+ ".tin.goml";
								System.out.println("Writing mesh to " + outPath);
								GOWriter.open(8);
								GOWriter.write(mesh);
								GOWriter.close(outPath);
							}

						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} finally {
							// The loading flag is cleared in finally, so it is reset even when
							// TSurfLoader or a later step throws.
							SessionWorkspace
									.setTriangleMeshThreadLoading(false);
						}
					}

					// Runs whether or not the load succeeded. A failed load reports 0 triangles.
					long duration = System.currentTimeMillis() - startTime;

					// ALERT
					String report = "The triangle mesh was loaded in approx. "
							+ ((duration / 1000)+1) + "s" + "\n" + "Containing "
							+ numTriangles + " triangles";
					final String reportFin = report;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							new SimpleReportDialog("Triangle Mesh Loaded",
									reportFin);
						}
					});
				}
			};
			loaderThread.start();
		}
	}

	/**
	 * Gets the user to load a GSI3D project (*.gsipr) file, then adds its
	 * boreholes, cross-sections and croplines to the workspace
	 */
	private void loadGSIPR(final boolean autoSnap, final double tolerance) {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"GSI3D Project (*.gsipr)", "gsipr");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load Objects From GSI3D Project");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			final String fileName = chooser.getSelectedFile().getPath();

			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

			/**
			 * Now load the project objects on a background thread
			 */

			Thread loaderThread = new Thread() {

				public void run() {

					if (fileName != null) {

						try {

							/**
							 * Main project load
							 */
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									progressWidget.setString("Loading GSIPR...");
									progressWidget.setValue(30);
								}
							});

							GSIPRLoader loader = new GSIPRLoader(fileName);

							// Snapping runs on the loader's cross-sections before they are added
							// to the workspace, so the workspace receives the snapped geometry.
							if (autoSnap)
								CrossSectionGeomUtils.autoSnap(
										loader.getCrossSections(), tolerance);

							// Each group is added only when the loader returns a non-null list.
							// Absent groups are skipped.
							if (loader.getBoreholes() != null) {
								System.out.println("Adding "
										+ loader.getBoreholes().size()
										+ " boreholes");
								BoreholeManager.addBoreholes(
										loader.getBoreholes(), null);
							}

							if (loader.getCrossSections() != null) {
								SessionWorkspace.addGeologicalObjects(loader
										.getCrossSections());
							}

							if (loader.getCroplines() != null) {
								SessionWorkspace.addGeologicalObjects(loader
										.getCroplines());
							}

							// The tree is refreshed once, after all three groups are added.
							SessionWorkspace.updateTree();

							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									progressWidget.setString("GSIPR loaded.");
									progressWidget.setValue(100);
								}
							});

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					// This is outside the try, so the dialog appears even when the load threw.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(SessionWorkspace
									.getMainWindow(),
									"The GSIPR file was loaded",
									"GSI3D Project Loaded",
									JOptionPane.INFORMATION_MESSAGE);
						}
					});

				}
			};
			loaderThread.start();
		}
	}

	/**
	 * Menu item for loading GOCAD boreholes
	 */
	private JMenuItem loadGOCADBHItem() {
		JMenuItem item = new JMenuItem("Wells (*.wl, *.gp) File");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage(
				"log.gif")));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadGOCADBoreholes();
			}
		});
		return item;
	}

	/**
	 * Gets the user to load a GOCAD well (*.wl) file
	 */
	private void loadGOCADBoreholes() {

		JFileChooser chooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"GOCAD Wells (*.wl or *.gp)", "wl");
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Load GOCAD Well File");

		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		int returnVal = chooser.showOpenDialog(getWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			final String fileName = chooser.getSelectedFile().getPath();
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

			/**
			 * Now load into workspace
			 */
			Thread loaderThread = new Thread() {
				public void run() {
					long startTime = System.currentTimeMillis();
					int numBoreholes = 0;

					if (fileName != null) {

						try {
							
							BoreholeWellLoader loader = new BoreholeWellLoader(fileName);
							loader.load();
							
							
							long duration = System.currentTimeMillis() - startTime;
							
							String report = loader.getBoreholeDataset().getBoreholeCount()
									+ " boreholes were loaded in approx. "
									+ ((duration / 1000)+1) + "s";
													
								// The dataset is added to the workspace and the report shown on
								// the Swing event thread. The loader and report are captured by
								// this Runnable, so they must stay effectively final.
								SwingUtilities.invokeLater(new Runnable() {
								public void run() {

									SessionWorkspace.addBoreholeDataset(loader.getBoreholeDataset());
									
									JOptionPane.showMessageDialog(
											SessionWorkspace.getMainWindow(),
											report, "Boreholes Loaded",
											JOptionPane.INFORMATION_MESSAGE);
								}
							});

						} catch(Exception e1) {
							JOptionPane.showMessageDialog(SessionWorkspace
									.getMainWindow(),
									"Data file may be inaccessible or corrupt",
									"Borehole Load Failed",
									JOptionPane.ERROR_MESSAGE);
						}

					}																				
				}
			};
			loaderThread.start();
		}
	}

	/* ------------ UTILITY ITEMS ------------ */

	/**
	 * Builds the web services menu; its items are shown to internal users only
	 */
	private JMenu buildApiMenu() {

		JMenu apiMenu = new JMenu("Web Services (API's)");

		JMenuItem eaButton = new JMenuItem(
				"Environment Agency Flood Areas (Centroid Labels)");
		eaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new EAFloodLoader();
			}
		});

		// Each item is added only for internal users, so other users see an empty menu.
		if (SessionWorkspace.isInternalUser())
			apiMenu.add(eaButton);

		JMenuItem downloadAGSItem = new JMenuItem(
				"Download Boreholes To AGS Format");
		downloadAGSItem
				.setToolTipText("Uses the AGS web formatter service to create an AGS file for all boreholes");
		downloadAGSItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AGSBoreholeData agsBH = new AGSBoreholeData(SessionWorkspace
						.getBoreholes());
				agsBH.saveAGSFile();
			}
		});
		
		// The AGS export covers every borehole in the session.
		if (SessionWorkspace.isInternalUser())
			apiMenu.add(downloadAGSItem);

		return apiMenu;
	}
	
}
