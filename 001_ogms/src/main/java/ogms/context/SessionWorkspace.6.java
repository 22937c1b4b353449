package ogms.context;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.grid.GridPropertyCategory;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.io.XLSXLoader;
import ogms.io.loaders.LASFileLoader;
import ogms.uicomponents.DataImportDialog;
import ogms.uicomponents.MainWindow;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CorrelationLine;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.WZVertex;
import uk.ac.draviren.squirrel.api.interpolation.Interpolator;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.UIDUtils;
import uk.ac.draviren.squirrel.api.metadata.references.BGSAccession;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.metadata.references.ReferenceManager;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.LayoutConfig;
import uk.ac.draviren.squirrel.api.porcupine.PageSize;
import uk.ac.draviren.squirrel.api.porcupine.RendererDefinition;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TrackStyle;
import uk.ac.draviren.squirrel.api.session.SpecialistCodeBroker;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.util.geom.CoordinateConverter;
import uk.ac.draviren.squirrel.api.util.geom.PointLineUtils;

/**
 * Holds all of the objects and collections that make up the BGS Projects
 * project session. This is responsible for maintaining references to the complete set
 * of Cross-sections, Boreholes and associated data in the current session. Also manages
 * the metadata records library, and searching and querying for that.
 * <p> 
 * Provides static access to the rest of the BGS Projects packages.
 *
 */
public class SessionWorkspace {

	/** Provides a list of previously loaded projects for quick access */
	private static List<String> previouslyLoadedProjects = null;

	private static boolean boundaryReplaced = false;

	/** List of geological objects in the session */
	@SuppressWarnings("unused")
	private static List<GeologicalObject> geologicalObjectsMasterList = null;

	/** Reference to the one-and-only MainWindow in the session */
	private static MainWindow mainWindow = null;

	private static boolean metadataVisible = false;

	private static boolean swdConnectionOpen = false;

	private static ReferenceManager referenceManager;

	/** Reference to an object which can be copied - a drilling mud model, for instance */
	private static Object clipboardObject = null;

	/** Holds BGS accessions */
	private static List<BGSAccession> accessions = null;

	/** Refernece for custom TrackStyle */
	private static List<TrackStyle> trackStyles = null;

	private static GraphicsSettingsManager gsm;

	/** Reference to the active InterpolationMethod (might be null) */
	private static Interpolator activeInterpolator = null;

	/**
	 * Saves the tab to display when the import data dialog is opened next.
	 */
	private static int lastActiveDataImportTabIndex = -1;

	private static MapShapePolygon calculationBoundary;

	/** List of unconformities for cross-sections **/
	private static List<Unconformity> unconformities;

	/** List of abstract conceptual model listings **/
	private static List<Model> models;

	/**
	 * Convenience method to provide access to the internal ReferenceManager,
	 * creating one if needed.
	 * 
	 * @return A current ReferenceManager.
	 */
	public static ReferenceManager getReferenceManager() {
		// Created lazily, so every caller shares one manager for the life of the session.
		if (referenceManager == null)
			referenceManager = new ReferenceManager();
		return referenceManager;
	}

	public static Collection<BasicReference> getReferences() {
		if (getReferenceManager() == null)
			return null;
		return getReferenceManager().getAllReferences();
	}

	public static void setClipboardObject(Object o) {
		clipboardObject = o;
	}

	public static Object getClipboardObject() {
		return clipboardObject;
	}

	/**
	 * Always returns a new list, which is empty when the master list is null or empty. Only
	 * objects with a non-null metadata ID are included.
	 */
	public static List<MetadataIdentifier> getObjectsWithMetadata() {
		List<MetadataIdentifier> matches = new ArrayList<>();
		if (geologicalObjectsMasterList != null && geologicalObjectsMasterList.size() > 0) {
			for (GeologicalObject go : geologicalObjectsMasterList) {
				if (go.getMetadataID() != null) {
					matches.add(go);
				}
			}
			return matches;
		} else
			return matches;
	}

	/**
	 * Rebuilds every MappedFault-to-FaultStick link from scratch. If there are no mapped faults or
	 * no cross-sections it returns at once, so existing links are left as they are and the tree is
	 * not refreshed.
	 */
	public static void associateFaultTracesWithSticks(boolean autosnap) {
		if (getMappedFaults().size() == 0 || getCrossSections().size() == 0) return;

		boolean associationsMade = false;

		/**
		 * 1. First reset any associations stored on the mapped faults.
		 */
		for (MappedFault mf : getMappedFaults()) {
			// All links are cleared first so that a stick that no longer lies on its old trace
			// does not keep a stale association. Each stick found in the pass below is then linked
			// to at most one fault.
			if (mf.hasAssociatedFaultSticks()) {
				mf.clearAssociatedFaultSticks();
			}
		}

		/**
		 * 2. Now go through x-sections and associate FaultSticks with the
		 * MappedFaults they are snapped to
		 */
		for (CrossSection cs : getCrossSections()) {
			if (cs.hasFaultStickLines()) {
				for (FaultStick fs : cs.getFaultStickLines()) {
					// With autosnap true, every stick in every section is tested whether or not it
					// is marked as snapped. With autosnap false, unsnapped sticks end up with no
					// association after the reset.
					if (fs.isSnappedToMappedFault() || autosnap) {
						boolean matchFound = false;
						/**
						 * Only want to check the snapped XY point of the
						 * top-most vertex. If we've got to this line successive
						 * intermediate vertices will simply inherit the
						 * association.
						 */
						WZVertex wzv = fs.getTopVertex();
						// A stick with no top vertex is skipped and stays unassociated.
						if (wzv != null) {
							// Convert the top vertex W value to metric SW
							// distance-coded coordinate
							// and then derive map line coordinate:
							PointXY ftTopVertexPosition = CoordinateConverter.convertMToMaplineXYCoords(wzv.getW(), CoordinateConverter.convertMaplineCoordsToM(cs.getMapLine()));

							// We just need to check if the top vertex position
							// lies along any MappedFault, since by definition
							// MappedFaults can't overlap, so only one match can
							// ever be possible:
							for (MappedFault mf : getMappedFaults()) {
								// Check all the segments of the line:
								for (int i = 1; i < mf.getCoordinates().size(); i++) {
									// Segment i runs from coordinate i-1 to coordinate i. A fault
									// with fewer than two coordinates has no segments and can
									// never match.
									PointXY p1 = mf.getCoordinates().get(i - 1);
									PointXY p2 = mf.getCoordinates().get(i);
									// With a tolerance of 0.01:
									if (PointLineUtils.isPointOnLine(p1, p2, ftTopVertexPosition, 0.01)) {
										mf.associateFaultStick(fs);
										/**
										 * Also update the parent mapped fault
										 * on the fault stick itself, just in
										 * case translation/rotation changed the
										 * map coordinates and therefore the
										 * snapped coords.
										 */
										fs.setParentFault(mf);
										// The first fault found to contain the point wins. The
										// break leaves the segment loop, and the check below then
										// leaves the fault loop.
										matchFound = true;
										associationsMade = true;
										break;
									}
								}
								if (matchFound == true) {
									break;
								}
							}
						}
					}
				}
			}
		}

		// The tree is refreshed whether or not any association was made.
		SessionWorkspace.updateTree();
	}

	/**
	 * Adds the supplied FaultStick to the supplied MappedFault in the UI tree.
	 * 
	 * @param fs
	 *            FaultStick to add to tree.
	 * @param parentFault
	 *            MappedFault to add FaultStick to in tree.
	 */
	public static void addToTree(FaultStick fs, MappedFault parentFault) {
		getTreePane().addToTree(fs, parentFault);
	}

	/**
	 * Adds an accession to the session.
	 */
	public static void addAccession(BGSAccession a) {
		// A null accession is ignored. The list is created on the first add, so getAccessions
		// returns null until then.
		if (a != null) {
			if (accessions == null)
				accessions = new ArrayList<BGSAccession>();
			accessions.add(a);
		}
	}

	/** Returns the list of accessions in the session */
	public static List<BGSAccession> getAccessions() {
		return accessions;
	}

	/**
	 * Adds a TrackStyle to the session.
	 */
	public static void addTrackStyle(TrackStyle t) {
		// A null style is ignored. The tree is refreshed only when a style is actually added, and
		// getTrackStyles returns null until the first add.
		if (t != null) {
			if (trackStyles == null)
				trackStyles = new ArrayList<TrackStyle>();
			trackStyles.add(t);
			updateTree();
		}
	}

	/**
	 * Adds the supplied Template to the current session.
	 * 
	 * @param t
	 */
	public static void addTemplate(Template t) {
		if (t != null) {
			getTemplateManager().addTemplate(t);
			addToTree(t);
		}
	}

	public static List<Template> getTemplates() {
		return getTemplateManager().getTemplates();
	}

	public static List<TrackStyle> getTrackStyles() {
		return trackStyles;
	}

	/**
	 * Removes a metadata record from the profile metadata library. This also
	 * removes any child metadata entries too, since entries are useless without
	 * a record to group them and to provide attribution.
	 * 
	 * @param mr
	 *            The MetadataRecord to remove
	 */
	public static void removeMetadataRecord(MetadataRecord mr) {
		// The entries are copied into a separate list before removal, so removing entries that
		// changes the record's own entry list does not disturb this loop. Entries go first, then
		// the record is removed from the library and then from the tree.
		if (mr.hasEntries()) {
			List<MetadataEntry> tmp = new ArrayList<MetadataEntry>();
			tmp.addAll(mr.getEntries());
			for (MetadataEntry me : tmp) {
				removeMetadataEntry(me);
			}
		}
		getMetadataLibrary().removeRecord(mr);
		SessionWorkspace.getTreePane().removeFromTree(mr);
	}

	public static void removeMetadataEntry(MetadataEntry me) {
		SessionWorkspace.getMetadataLibrary().removeEntry(me);
		SessionWorkspace.getTreePane().removeFromTree(me);
	}

	public static boolean isSwdConnectionOpen() {
		return swdConnectionOpen;
	}

	public static void setSwdConnectionOpen(boolean swdConnectionOpen) {
		SessionWorkspace.swdConnectionOpen = swdConnectionOpen;
	}

	/**
	 * Only the tree is changed. The stick's parent fault is left as it was.
	 */
	public static void dissociateFaultStick(FaultStick fs, MappedFault parent) {
		System.out.println("Dissociating fault stick from parent in session");
		// Can't assume it should be associated with another so don't change
		// parent(?)
		removeFromTree(fs, parent);
	}

	public static void removeFromTree(FaultStick fs, MappedFault parent) {
		getTreePane().removeFromTree(fs, parent);
	}

	public static void removeFromTree(FaultStick fs, CrossSection cs) {
		getTreePane().removeFromTree(fs, cs);
	}

	public static void addToTree(FaultStick fs, CrossSection cs) {
		getTreePane().addToTree(fs, cs);
	}

	public static void showMetadataLayer(boolean b) {
		metadataVisible = b;
	}

	public static boolean isMetadataLayerVisible() {
		return metadataVisible;
	}

	public static void displayDataAccessScreen() {
		new DataImportDialog(getMainWindow());
	}

	public static boolean isBoundaryReplaced() {
		return boundaryReplaced;
	}

	public static void setBoundaryReplaced(boolean b) {
		boundaryReplaced = b;
	}

	public static void generateBoreholeUUIDs(String fieldName, boolean overwrite) {
		UIDUtils.assignUIDs(getBoreholes(), fieldName, overwrite);
	}

	/**
	 * Correlation lines from all sections are gathered into one collection so that UIDs are
	 * assigned in a single call. This returns early when there are no sections.
	 */
	public static void generateCorrelationLineUUIDs(String fieldName, boolean overwrite) {
		if (getCrossSections() == null || getCrossSections().size() == 0)
			return;
		Collection<CorrelationLine> allLines = new ArrayList<CorrelationLine>();
		for (CrossSection cs : getCrossSections()) {
			if (cs.hasCorrelationLines())
				allLines.addAll(cs.getCorrelationLines());
		}
		UIDUtils.assignUIDs(allLines, fieldName, overwrite);
	}

	public static void generateCroplineUUIDs(String fieldName, boolean overwrite) {
		UIDUtils.assignUIDs(getCroplines(), fieldName, overwrite);
	}

	public static void generateCrossSectionUUIDs(String fieldName, boolean overwrite) {
		UIDUtils.assignUIDs(getCrossSections(), fieldName, overwrite);
	}

	public static void generateFaultTraceUUIDs(String fieldName, boolean overwrite) {
		UIDUtils.assignUIDs(getMappedFaults(), fieldName, overwrite);
	}

	/**
	 * Gathers fault sticks from all sections into one collection, as for correlation lines above.
	 */
	public static void generateFaultStickUUIDs(String fieldName, boolean overwrite) {
		if (getCrossSections() == null || getCrossSections().size() == 0)
			return;
		Collection<FaultStick> allLines = new ArrayList<FaultStick>();
		for (CrossSection cs : getCrossSections()) {
			if (cs.hasFaultStickLines())
				allLines.addAll(cs.getFaultStickLines());
		}
		UIDUtils.assignUIDs(allLines, fieldName, overwrite);
	}

	public static GraphicsSettingsManager getGraphicsSettings() {
		// Created lazily on first request and shared from then on.
		if (gsm == null)
			gsm = new GraphicsSettingsManager();
		return gsm;
	}

	public static List<PageSize> getPagesSizes() {
		return LayoutConfig.getPageSizes();
	}

	/**
	 * Modal dialog to choose a Phase from the phases defined in the current profile's Geotechnical
	 * Site Investigation Model.
	 * 
	 * @return A User-chosen phase.
	 */
	public static Phase choosePhase() {
		Set<Phase> phases = CSMManager.getSite().getPhases();
		Phase[] availablePhases = new Phase[phases.size()];
		int i = 0;
		for (Phase p : phases) {
			availablePhases[i] = p;
			i++;
		}
		// Phases are offered in the set's iteration order, with nothing preselected. The result is
		// null if the user cancels.
		Phase selected = (Phase) JOptionPane.showInputDialog(mainWindow, "Select Phase", "Select Phase", JOptionPane.QUESTION_MESSAGE, null, availablePhases, null);
		return selected;
	}

	/**
	 * Modal dialog to choose a specialist code which has been stored in the SpecialistCodeBroker.
	 * 
	 * @return A User-chosen specialist code.
	 */
	public static String chooseSpecialistCode() {
		String[] availableCodes = new String[SpecialistCodeBroker.getCodes().size()];
		int i = 0;
		for (String t : SpecialistCodeBroker.getCodes()) {
			availableCodes[i] = t;
			i++;
		}
		String selectedCode = (String) JOptionPane.showInputDialog(mainWindow, "Select Code", "Select Code", JOptionPane.QUESTION_MESSAGE, null, availableCodes, null);
		return selectedCode;
	}

	/**
	 * Modal dialog to choose a Template from the templates in the current session.
	 * 
	 * @return A User-chosen template.
	 */
	public static Template chooseTemplate() {
		Template[] availableTemplates = new Template[getTemplates().size()];
		int i = 0;
		for (Template t : getTemplates()) {
			availableTemplates[i] = t;
			i++;
		}
		// The default template is preselected. The result is null if the user cancels.
		Template selectedTemplate = (Template) JOptionPane.showInputDialog(mainWindow, "Select Template", "Select Template",
						JOptionPane.QUESTION_MESSAGE, null, availableTemplates, getDefaultTemplate());
		return selectedTemplate;
	}

	/**
	 * Modal dialog to choose a Model from the models in the current session.
	 * 
	 * @return A User-chosen model.
	 */
	public static LayerModel chooseLayerModel() {
		List<LayerModel> models = getLayerModels();
		LayerModel[] availableModels = new LayerModel[models.size()];
		int i = 0;
		for (LayerModel m : models) {
			availableModels[i] = m;
			i++;
		}
		LayerModel selectedModel = (LayerModel) JOptionPane.showInputDialog(mainWindow, "Select Model", "Select Model",
						JOptionPane.QUESTION_MESSAGE, null, availableModels, null);
		return selectedModel;
	}

	/**
	 * Modal dialog to choose an AGS BoreholeDataset from the current session.
	 * 
	 * @return A User-chosen folder; null if none found.
	 */
	public static BoreholeDataset chooseBoreholeFolder() {
		ArrayList<BoreholeDataset> dataFolders = getBoreholeDatasets();
		// Returns null without showing a dialog when there are no datasets. Otherwise the first
		// folder is preselected.
		if (dataFolders == null || dataFolders.isEmpty()) {
			return null;
		}
		BoreholeDataset[] availableFolders = new BoreholeDataset[dataFolders.size()];
		int i = 0;
		for (BoreholeDataset t : dataFolders) {
			availableFolders[i] = t;
			i++;
		}
		BoreholeDataset selectedFolder = (BoreholeDataset) JOptionPane.showInputDialog(mainWindow, "Select Folder", "Select Folder",
						JOptionPane.QUESTION_MESSAGE, null, availableFolders, availableFolders[0]);
		return selectedFolder;
	}

	public static List<RendererDefinition> getRendererDefinitions() {
		return LayoutConfig.getRendererDefinitions();
	}

	public static List<String> getPreviouslyLoadedProjects() {
		return previouslyLoadedProjects;
	}

	/**
	 * Null is ignored and duplicates are kept. Clearing sets the list back to null, so the getter
	 * then returns null rather than an empty list.
	 */
	public static void addPreviouslyLoadedProject(String s) {
		if (s == null) return;
		if (previouslyLoadedProjects == null) {
			previouslyLoadedProjects = new ArrayList<String>();
		}
		previouslyLoadedProjects.add(s);
	}

	public static void clearPreviouslyLoadedProjects() {
		previouslyLoadedProjects = null;
	}

	public static void dropFiles(List<File> files) {
		if (files == null || files.size() == 0)
			return;
		for (File f : files) {
			if (f.exists()) {
				// Extensions are matched case-insensitively against the lower-cased name. Files
				// that do not exist are skipped without any message.
				final String nameLower = f.getName().toLowerCase();
				if (nameLower.endsWith(".gop")) {
					loadProject(f.getPath());
				} else if (nameLower.endsWith("jpg") || nameLower.endsWith("jpeg") || nameLower.endsWith("png")) {
					setCurrentDirectory(f);
					String fName = f.getName().toLowerCase();
					// Generically named images get a random numeric prefix:
					if (fName.startsWith("download.") || fName.startsWith("image.") || fName.startsWith("images.")) {
						// The prefix is a whole number from 0 to 999, so "image.png" might become
						// "437_image.png". The file is renamed on disk, not just in the session.
						String newFileName = new StringBuilder(String.valueOf((int) (Math.random() * 1000))).append("_").append(f.getName()).toString();
						File newFile = new File(f.getParent(), newFileName);
						try {
							Files.move(f.toPath(), newFile.toPath());
							f = newFile;
						} catch (IOException e) {
							// If the move fails, for example because the target name exists, the
							// original file and name are used.
							e.printStackTrace();
						}
					}
					addImage(new GeoregisteredImage(f.getPath()));
				} else if (nameLower.endsWith("las")) {
					new LASFileLoader(getProgressWidget(), f.getPath());
				} else if (nameLower.endsWith("xlsx")) {
					if (!isProfessionalEdition()) {
						promptProfessionalOnly("");
						// This return ends the whole drop, so any files after this spreadsheet in
						// the list are not processed.
						return;
					}

					// See if an existing dataset already exists for the source file that is to be loaded:
					BoreholeDataset existingMatch = null;
					ArrayList<BoreholeDataset> existingDatasets = getBoreholeDatasets();
					if (existingDatasets != null && existingDatasets.size() > 0) {
						for (BoreholeDataset bds : existingDatasets) {
							// Datasets are matched on their SOURCE_FILE attribute against the full
							// path, ignoring case. The first match found is used.
							String existingSourceFile = bds.getAuxiliaryAttributes().getAttributeValue("SOURCE_FILE");
							if (existingSourceFile.equalsIgnoreCase(f.getPath())) {
								existingMatch = bds;
								break;
							}
						}
					}
					
					// See if the user wants to create a new or update an existing dataset
					BoreholeDataset bds = null;
					if (existingMatch != null) {
						StringBuilder sb = new StringBuilder();
						sb.append("The following dataset in the project is already").append("\n");
						sb.append("based on the file you are importing.\n\n");
						sb.append(existingMatch.getName()).append("\n\n");
						sb.append("Would you like to update the existing dataset,").append("\n");
						sb.append("rather than creating a new one?\n\n");
						sb.append("Click YES to update, click NO to create a new dataset.");
						
						final int answer = JOptionPane.showConfirmDialog(null, sb.toString(), "Update Existing Dataset?", JOptionPane.YES_NO_OPTION);
						if (answer == JOptionPane.YES_OPTION) {
							bds = existingMatch;
						}
					}
					
					// bds stays null if there was no match, or if the user answered NO or closed
					// the prompt. The prompt presents that case as creating a new dataset.
					XLSXLoader.processSpreadhseet(bds, f);
				} else if (nameLower.endsWith("ags")) { // Load AGS file as
														// a BoreholeDataset.
					setCurrentDirectory(f);
					BoreholeDataset bds = TableImporter.loadAGS(f.getPath());
					if (bds == null) {
						JOptionPane.showMessageDialog(getMainWindow(), "Could not load AGS file.", "AGS Loading Failed", JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(getMainWindow(), "Loaded AGS file successfully.", "AGS Loaded", JOptionPane.PLAIN_MESSAGE);
					}
					addBoreholeDataset(bds);
				} else if (nameLower.endsWith("shp")) {
					setCurrentDirectory(f);
					loadShapefile(f);
				} else if (nameLower.endsWith("bgrid")) {
					setCurrentDirectory(f);
					Grid2DDataObject grid = new Grid2DDataObject(f.getPath());
					// Want to strip off .bgrid extension from filename:
					String fName = new File(f.getPath()).getName();
					int pos = fName.lastIndexOf(".");
					// Keeps everything before the last dot, so "survey.bgrid" becomes "survey".
					String gridName = fName.substring(0, pos);
					grid.setName(gridName);
					addGridDataObject(grid);
				} else {
					JOptionPane.showMessageDialog(getMainWindow(), "Drag and drop not supported for this file type", "File Not Supported", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	public static void loadShapefile(File shapeFile) {
		loadShapefile(shapeFile, null);
	}

	/**
	 * Loading runs on a separate thread that starts the progress animation. Each branch below that
	 * adds a layer or offers the line/polygon choice stops the animation itself.
	 */
	public static void loadShapefile(File shapeFile, final String customName) {
		Thread loaderThread = new Thread() {
			public void run() {
				getProgressWidget().startAnimation();
				final Shapefile shp = new Shapefile(shapeFile.getPath());
				// Point shapefiles are loaded by a dedicated loader.
				if (shp.getShapeType() == Shapefile.SHAPE_TYPE_POINT) {
					PointLoader loader = new PointLoader(shapeFile, shp);
					MapShapeLayer msl = loader.toMapShapeLayer();

					if (customName != null) msl.setName(customName);
					addMapShapeLayer(msl);
					SessionWorkspace.addToTree(msl);
					getProgressWidget().stopAnimation();
					return;
				} else {
					final String name = new File(shapeFile.getName()).getName();
					CRSDialog crsDialog = new CRSDialog((JPanel) null, name, true, true);
					// If the dialog ends without a selection, nothing is loaded.
					if (crsDialog.selectionMade()) {
						final ShapefileLoader loader = new ShapefileLoader(shapeFile.getPath(), crsDialog.getSourceCrsData().setXaxisFirst(false), crsDialog
										.doReprojection(), crsDialog.getTargetCrsData().setXaxisFirst(false));

						/**
						 * Lines and polygons can be loaded either as
						 * cross-sections or as a map shape layer.
						 */
						if (shp.getShapeType() == Shapefile.SHAPE_TYPE_LINE || shp.getShapeType() == Shapefile.SHAPE_TYPE_POLYGON) {
							final ShapefileLineLoadChoiceDialog dlg = new ShapefileLineLoadChoiceDialog(shapeFile.getPath(), loader);
							// The animation is stopped once the line/polygon choice dialog has
							// returned, before either branch below runs.
							getProgressWidget().stopAnimation();
							if (dlg.getResult() == ShapefileLineLoadChoiceDialog.USER_CHOSE_XSECTION) {
								List<CrossSection> xsections = loader.toCrossSectionsList(null);
								// A null list means the conversion failed. It is only logged to
								// the console, and no cross-sections are added.
								if (xsections == null) {
									// An error must have occured trying to
									// convert shapefile to cross-sections - log
									// to console:
									System.out.println( Tools.getString("context.SessionWorkspace.21") + shapeFile.getPath());
								} else {
									for (CrossSection xs : xsections) {
										getTreePane().addToTree((CrossSection) xs);
									}
								}
							} else if (dlg.getResult() == ShapefileLineLoadChoiceDialog.USER_CHOSE_MSHP) {
								MapShapeLayer mshps = loader.toMapShapeLayer();
					
								if (customName != null) mshps.setName(customName);
								addMapShapeLayer(mshps);
								SessionWorkspace.addToTree(mshps);
							}
						} else {
												
							MapShapeLayer msl = loader.toMapShapeLayer();
							if (customName != null) {
								msl.setName(customName);
							} else {
								// Without a custom name the layer takes the file name minus its
								// extension, so "roads.shp" becomes "roads".
								msl.setName(name.substring(0, name.lastIndexOf(".")));
							}
							msl.setLineWidth(1);

							getProgressWidget().stopAnimation();
							addMapShapeLayer(msl);
							SessionWorkspace.addToTree(msl);
						}
					}
				}
			}
		};
		loaderThread.start();
	}

	public static void setActiveInterpolator(Interpolator interpolator) {
		SessionWorkspace.activeInterpolator = interpolator;
	}

	public static Interpolator getActiveInterpolator() {
		return activeInterpolator;
	}

	/**
	 * Saves the tab to display when the import data dialog is opened next.
	 */
	public static void setLastActiveDataImportTabIndex(int i) {
		lastActiveDataImportTabIndex = i;
	}

	/**
	 * Returns the tab to display when the import data dialog is opened next.
	 */
	public static int getLastActiveDataImportTabIndex() {
		return lastActiveDataImportTabIndex;
	}

	/**
	 * Sets the given polygon shape, which may be null, to act as the boundary of the project's
	 * calculation area.
	 * 
	 * @param cs
	 */
	public static void setCalculationBoundaryShape(MapShapePolygon cs) {
		// Passing null clears the calculation boundary.
		SessionWorkspace.calculationBoundary = cs;
	}

	public static MapShapePolygon getCalculationBoundaryShape() {
		return calculationBoundary;
	}

	public static void addToTree(GridPropertyCategory gpc, GridPropertyDefinition gpd) {
		if (gpc != null && gpd != null) getTreePane().addToTree(gpc, gpd);
	}

	public static void addToTree(GridPropertyDefinition gpd) {
		if (gpd != null) getTreePane().addToTree(gpd);
	}

	public static void addToTree(GridDataObject gdo) {
		if (gdo != null) getTreePane().addToTree(gdo);
	}

	public static void removeFromTree(GridPropertyCategory gpc) {
		if (gpc != null) getTreePane().removeFromTree(gpc);
	}

	public static void removeFromTree(MapShape ms) {
		if (ms != null) getTreePane().removeFromTree(ms);
	}

	public static void removeFromTree(GenericImage o) {
		if (o != null) getTreePane().removeFromTree(o);
	}

	public static void addToTree(Unconformity uc) {
		if (uc != null) getTreePane().addToTree(uc);
	}

	public static void addToTree(MapShapeLayer msl) {
		if (msl != null) getTreePane().addToTree(msl);
	}

	public static void addToTree(MapPointLayer msl) {
		if (msl != null) getTreePane().addToTree(msl);
	}

	public static void addToTree(OBJObject obj) {
		if (obj != null) getTreePane().addToTree(obj);
	}

	public static void removeFromTree(Unconformity uc) {
		if (uc != null) getTreePane().removeFromTree(uc);
	}

	public static void removeFromTree(BoreholeDataset bds) {
		if (bds != null) getTreePane().removeFromTree(bds);
	}

	public static void addUnconformity(Unconformity uc) {
		if (unconformities == null) {
			unconformities = new ArrayList<Unconformity>();
		}
		// Null is not filtered out of the list here. The tree call below ignores null.
		unconformities.add(uc);
		// Add object to tree:
		SessionWorkspace.addToTree(uc);
	}

	/**
	 * Adds a user-created Phase to the current CSM.
	 * 
	 * @param p
	 */
	public static void addPhase(Phase p) {
		// The phase is added to the site, then to the tree, and then the main window's phase combo
		// is rebuilt from the site's full phase set.
		final SiteAssessment s = CSMManager.getSite();
		s.addPhase(p);
		addToTree(p);
		getMainWindow().updatePhaseCombo(s.getPhases());
	}

	public static boolean hasUnconformities() {
		if (unconformities != null && unconformities.size() > 0) return true;
		return false;
	}

	public static List<Unconformity> getUnconformities() {
		return unconformities;
	}

	/**
	 * Every cross-section is matched against the full list of unconformities. It returns when the
	 * list has never been created, but an empty list is still passed through.
	 */
	public static void associateDiscontinuitiesWithGeometries() {
		if (getUnconformities() == null) return;
		final List<CrossSection> sections = getCrossSections();
		if (sections == null || sections.size() == 0) return;
		for (CrossSection cs : sections) {
			CrossSectionUtils.associateUnconformities(cs, getUnconformities());
		}
	}

	/**
	 * Deletes the given unconformity from the session and removes it from the tree,
	 * optionally discarding references to it held by cross-sections.
	 * 
	 * @param uc
	 */
	public static void deleteUnconformity(Unconformity uc) {
		// This does nothing for a null argument, or when the session holds no unconformities.
		if (uc == null || !hasUnconformities()) return;

		// The prompt only appears when cross-sections exist. Answering NO removes the unconformity
		// from the session but leaves any references to it held by cross-sections.
		if (hasCrossSections()) { // Unconformities can be associated with
									// cross-sections, so have to take care to
									// remove links before deleting
									// Unconformity. Otherwise we might end up
									// with stale reference that is never
									// removed.
			int answer = JOptionPane.showConfirmDialog(null, "Also delete all references to this unconformity\nin other objects such as cross-sections?",
							"Delete All References?", JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				for (CrossSection cs : getCrossSections()) {
					CrossSectionUtils.discardUnconformityReferences(cs, uc);
				}
			}
		}
		unconformities.remove(uc);
		// Remove from the tree:
		SessionWorkspace.removeFromTree(uc);
	}

	public static boolean hasCrossSections() {
		if (getCrossSections() != null && getCrossSections().size() > 0) return true;
		return false;
	}

}
