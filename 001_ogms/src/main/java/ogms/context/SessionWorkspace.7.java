package ogms.context;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.reference.AGSFieldsExtendedDictionary;
import ogms.api.reference.Dictionary;
import ogms.appstart.SplashScreen;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.uicomponents.MainWindow;
import ogms.uicomponents.MapWindow;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.engine.QueryEngine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.ags.AGSFileLoader;
import uk.ac.draviren.squirrel.api.io.ags.AGSGroup;
import uk.ac.draviren.squirrel.api.io.ags.AGSUtilities;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.ProjectManager;
import uk.ac.draviren.squirrel.api.session.GroundhogHome;

/**
 * Keeps track of current workspace objects in the user's session.
 * 
 */
public class SessionWorkspace {

	// ===========================================================================
	
	/** The map windows. */
	private static ArrayList<MapWindow> listMapWindows = new ArrayList<MapWindow>();
	
	/** The main window. */
	private static MainWindow mainWindow = null;
	
	/** The Splashscreen. */
	private static SplashScreen splashScreen = null;
		

	/** The bore hole datasets. */
	private static ArrayList<BoreholeDataset> boreholeDatasets;
	
	/** The bh label field. */
	private static String boreholeLabelField = "NAME";

	// ===========================================================================

		/**
	 * Rename unconformity.
	 * 
	 * @param uo the unconformity to rename
	 * @param s the new name, ignored if blank
	 */
	public static void renameUnconformity(Unconformity uo, String s){
		// Null or whitespace-only names leave the current name unchanged.
		if (uo != null && s != null && s.trim().length()>0){
			uo.setName(s);			
		}
	}
	
	/**
	 * Sets the label field for boreholes.
	 * 
	 * @param s the new borehole label field
	 */
	public static void setBoreholeLabelField(String s){
		SessionWorkspace.boreholeLabelField = s;
	}
	
	// ===========================================================================

	/**
	 * Gets the borehole label field.
	 * 
	 * @return the borehole label field
	 */
	public static String getBoreholeLabelField(){
		return SessionWorkspace.boreholeLabelField;
	}
	
	// ===========================================================================
	/**
	 * Removes a borehole dataset, associated boreholes and map window layers.
	 * 
	 * @param bds the dataset to remove
	 */
	public static void removeBoreholeDataset(BoreholeDataset bds){
		// first pull up any associated bore holes
		
		removeGeologicalObjects(new ArrayList<>(bds.getBoreholes()));		
		SessionWorkspace.boreholeDatasets.remove(bds);
		removeFromTree(bds);		
		for (MapWindow mw : listMapWindows){
			// The dataset's layer is removed from every open map window, not only the one showing
			// it.
			mw.getMapWindowConfiguration().removeLayer(mw.getMapWindowConfiguration().getLayer(bds));
		}
	}
 
	
	// ===========================================================================

	/**
	 * Checks if is there any mesh objects in the session.
	 * 
	 * @return true, if there are meshes
	 */
	public static boolean hasMeshes(){
		if (getLoadedMeshes()!=null && getLoadedMeshes().size()>0){
			return true;
		}
		else return false;	
	}
	
	/**
	 * Checks if is there any grid objects in the session.
	 * 
	 * @return true, if there are grids
	 */
	public static boolean hasGrids(){
		if (getLoadedGrids()!=null && getLoadedGrids().size()>0){
			return true;
		}
		else return false;	
	}

	// ===========================================================================

	/**
	 * Runs a prognosis on all sessions layers for the selected borehole(s)
	 * stack the data. Uses current layers and model cap.
	 * 
	 * @param bh
	 */
	public static void doBoreholePrognosis(Borehole bh){
		List<Borehole> boreholes = new ArrayList<Borehole>();
		boreholes.add(bh);
		doBoreholePrognosis(boreholes);
	}

	/**
	 * Do borehole prognosis.
	 * 
	 * @param boreholes the boreholes
	 */
	public static void doBoreholePrognosis(List<Borehole> boreholes){		
		Map<String, QueryableLayer> layers = new HashMap<String, QueryableLayer>();		
		if (hasMeshes()){
			for (TriangleMesh mesh : getLoadedMeshes()){
				// The " [TIN]" and " [GRID]" suffixes keep a mesh and a grid with the same name
				// apart. Two objects of the same kind and name share one key, and the later one
				// replaces the earlier.
				String name = mesh.getName() + " [TIN]";
				layers.put(name, mesh);
			}
		}
		if (hasGrids()){
			// Only 2D grids are offered as sampling layers.
			for (GridDataObject gdo : getLoadedGrids()){
				if (gdo instanceof Grid2DDataObject){
					String name = gdo.getName() + " [GRID]";
					layers.put(name, (Grid2DDataObject)gdo);
				}
			}
		}
		
		// The map is never null here; this branch fires when no meshes or 2D grids are loaded.
		if (layers==null || layers.size()<1){
			JOptionPane.showMessageDialog(getMainWindow(), "There are no valid layers (e.g. Grids, TIN's) to sample within the session.", "No Layers",
					JOptionPane.ERROR_MESSAGE);			
			return;
		}
			
		
		List<String> layerNames = new ArrayList<String>();
		layerNames.addAll(layers.keySet());
		CascadingListFilterDialog d = new CascadingListFilterDialog(layerNames, "Select Layers To Sample" , true);
		// A cancelled dialog skips the prognosis, but the tree is still refreshed below.
		if (d.isApplied()){
			List<String> selection = d.getCascadingPreferences();
			if (selection==null || selection.isEmpty()){
				return;
			}
			List<QueryableLayer> selectedLayers = new ArrayList<QueryableLayer>();
			for (String s : selection){				
				QueryableLayer ql = layers.get(s);
				selectedLayers.add(ql);		
			}		
			String layerAttributeName = "LITHOLOGY";
			// Cancelling returns null and keeps "LITHOLOGY"; an empty answer is used as given.
			String name = JOptionPane.showInputDialog(getMainWindow(), "Name of sampled attribute, e.g. LITHOLOGY", "Attribute Name", JOptionPane.QUESTION_MESSAGE);
			if (name!=null){
				layerAttributeName = name;
			}
			final String layerAttributeNameFinal = layerAttributeName;
			
			// Every loaded grid is offered here, not only 2D ones, with the default template
			// preselected. Cancelling gives null, which is passed on as the groundwater layer.
			QueryableLayer gwLayer = (QueryableLayer) JOptionPane.showInputDialog(mainWindow,
							"Select Layer", "Superimpose Groundwater Layer?",JOptionPane.QUESTION_MESSAGE, null,
							getLoadedGrids().toArray(), getDefaultTemplate());

			QueryEngine.generateBoreholePrognosis(layerAttributeNameFinal, boreholes, selectedLayers, getModelCap(), gwLayer);
		}
		
		updateTree();		
	}

	// ===========================================================================
	
	/**
	 * Load ags.
	 * 
	 * @param fileName the file name
	 * @param AGSColsDic the AGS columns dictionary
	 * @param showConfirmation whether to confirm a completed import
	 * 
	 * @return true if the import failed, false otherwise
	 */
	@SuppressWarnings({ "unused", "resource" })
	public static boolean loadAGS(String fileName, Dictionary AGSColsDic, boolean showConfirmation) {			
		
		// Files over 20,000,000 bytes (about 20 MB) only trigger a warning; the load still goes
		// ahead.
		if (new File(fileName).length() > 20000000 ){						
			JOptionPane.showMessageDialog(getMainWindow(), "The selected AGS file is large. If you experience\n" +
					"problems with loading it, try splitting the file\n" +
					"down into separate location records or test types.",
					"Large File",
					JOptionPane.WARNING_MESSAGE);
		}
		
		Map<String, Dictionary> AGSMappingDics  = AGSUtilities.getAllAGSNonStandardMappingDictionaries();
		
		// add non-standard ags dictionaries to the session
		for (String dictionaryName : AGSMappingDics.keySet()){
			SessionWorkspace.addProgrammaticDictionary(AGSMappingDics.get(dictionaryName));
		}

		ArrayList<String> filteredSelection = null;
		Map<String, AGSGroup> fullGroupAsMap = new HashMap<String, AGSGroup>();
		Set<AGSGroup> filteringAGSSet = null;
		Set<AGSGroup> fullAGSGroupSet = AGSFileLoader.getUniqueAGSGroups(fileName).getAgsGroupSet();

		if (fullAGSGroupSet != null) {
			
			// prompt for AGS filtering.
			for (AGSGroup group : fullAGSGroupSet){
				// Keyed by display string so the strings returned by the filter dialog map back to
				// groups. Groups sharing a display string collapse to the last one put.
				fullGroupAsMap.put(group.displayEntryString(), group);
			}
			int answer = JOptionPane.showConfirmDialog(getMainWindow(), "Do you wish to apply a filter based on AGS Groups found in the file?\n", "Filter by AGS Group(s)?", JOptionPane.YES_NO_OPTION);
			
			// prompt for cascading filter
			if (answer == JOptionPane.YES_OPTION){
				CascadingListFilterDialog d = new CascadingListFilterDialog(fullAGSGroupSet, "Select AGS Group(s) to load", true);
				if (d.isApplied()){
					filteredSelection = d.getCascadingPreferences();
					if (filteredSelection != null && !filteredSelection.isEmpty()){
						// compute filtering sub-set of AGS Groups
						filteringAGSSet = new HashSet<AGSGroup>();
						for (String filteringAGSGroupStr : filteredSelection){
							filteringAGSSet.add(fullGroupAsMap.get(filteringAGSGroupStr));
						} 
					}
				}
			}
			// A null filter means the whole file is loaded. It stays null if the group list was
			// null, the user declined filtering, cancelled the dialog or selected nothing.
			if (filteringAGSSet != null){
				// make sure that parent entries included too:
				filteringAGSSet = AGSUtilities.addParentGroupsForAGSGroupList(filteringAGSSet, fullAGSGroupSet);							
			}
		}

		ExternalProject project = AGSFileLoader.loadBoreholesFromAGSFile(fileName, AGSColsDic, filteringAGSSet);

		// The loader reports failure through the project comments: any comment containing ">>>>"
		// counts as a failed import. The return value is inverted, so true means the import
		// failed.
		if (project.getComments() != null && project.getComments().contains(">>>>")){
			JOptionPane.showMessageDialog(getMainWindow(), "Import Failed. " + project.getComments(), "AGS File Loader", JOptionPane.INFORMATION_MESSAGE);
			return true;
		}

		// check to see if project already exists and if so, stack in extra
		// boreholes, otherwise add new project to project manager
		ExternalProject existingProject = ProjectManager.findProjectByName(project.getName());
				
		if (existingProject == null) {
			ProjectManager.addProject(project);
			addBoreholeDataset((BoreholeDataset) project.getBoreholeCollection());
		} 
		
		else {			
			BoreholeDataset existingDataset = findBoreholeDatasetByName(project.getName());
			if (existingDataset != null){
				for (Borehole b : ((BoreholeDataset) project.getBoreholeCollection()).getBoreholes()){
					// Boreholes are appended as they come; no duplicate check is made here.
					existingDataset.add(b);
				}				
			}
			else {
				addBoreholeDataset((BoreholeDataset) project.getBoreholeCollection());				
			}
		}
			
		// now load in dictionary(ies):
		Map<String, AGSFieldsExtendedDictionary> dicMap = project.getDictionaryReferences();
		// Dictionaries are added on both the new-project and the merged-project paths.
		if (dicMap != null && dicMap.values().size()>0) { 
			for (Dictionary d : dicMap.values()){
				SessionWorkspace.addDictionary(d);
			}
		}

		if (showConfirmation){
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"AGS File Loaded", "Import Complete", JOptionPane.INFORMATION_MESSAGE);
		}
		
		return false;
	}

	// ===========================================================================
	
	private static BoreholeDataset findBoreholeDatasetByName(String name){
		if (name != null && boreholeDatasets != null){
			for(BoreholeDataset bds : boreholeDatasets){
				// The name match ignores case and the first matching dataset wins.
				if (bds.getName().equalsIgnoreCase(name)){					
					return bds;
				}
			}
		}				
		return null;
	}

	// ===========================================================================	

	/**
	 * Choose queryable layers.
	 * 
	 * @return the list< query able layer>
	 */
	public static List<QueryableLayer> chooseQueryableLayers( ){
		// The selection works as in doBoreholePrognosis but returns the layers. It returns null
		// when there are no layers, the dialog is cancelled or nothing is chosen, never an empty
		// list.
		Map<String, QueryableLayer> layers = new HashMap<String, QueryableLayer>();		
		if (hasMeshes()){
			for (TriangleMesh mesh : getLoadedMeshes()){
				String name = mesh.getName() + " [TIN]";
				layers.put(name, mesh);
			}
		}
		if (hasGrids()){
			for (GridDataObject gdo : getLoadedGrids()){
				if (gdo instanceof Grid2DDataObject){
					String name = gdo.getName() + " [GRID]";
					layers.put(name, (Grid2DDataObject)gdo);
				}
			}
		}
		
		if (layers==null || layers.size()<1){
			JOptionPane.showMessageDialog(getMainWindow(), "There are no valid layers (e.g. Grids, TIN's) to sample within the session.", "No Layers",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
	
		List<String> layerNames = new ArrayList<String>();
		layerNames.addAll(layers.keySet());
		CascadingListFilterDialog d = new CascadingListFilterDialog(layerNames, "Select Layers To Sample" , true);
		if (d.isApplied()){
			List<String> selection = d.getCascadingPreferences();
			if (selection==null || selection.isEmpty()){
				return null;
			}
			List<QueryableLayer> selectedLayers = new ArrayList<QueryableLayer>();
			for (String s : selection){				
				QueryableLayer ql = layers.get(s);
				selectedLayers.add(ql);		
			}
			return selectedLayers;
		}
		return null;
	}

	// ===========================================================================

	public static void buildHome() {
		// first check permissions on home directory and warn if inaccessible.
		boolean propertiesAccessible = PropertyIO.checkAccess();
		// Without write access to the user home the application stops with exit status 0.
		if (!propertiesAccessible){
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "To function correctly, " + SessionWorkspace.getApplicationName() +
					" requires write access to your\n" +
					"user home folder which is currently at;\n\n" + 
					System.getProperty("user.home") + "\n\n" +
					"Please make sure this folder is not read-only\n" +
					"and restart " + SessionWorkspace.getApplicationName()+ ".",
					"User Home Inaccessible", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	
		try {
			
			String homePath = PropertyIO.getProperty(PropertyIO.getGroundhogHomeTag(), null);
			// The switch file sits in the current home folder and its first line holds the new
			// location. Paths here are joined with a Windows separator.
			String pendingMoveSwitch = homePath + "\\move.pending";
			
			File f = new File(pendingMoveSwitch);
			if (f.exists()){
				// read the switch file to read the new location
				FileReader filer = new FileReader(f);
				BufferedReader buffr = new BufferedReader(filer);
				String newName = null;
				String firstLine = buffr.readLine();
				if (firstLine != null && firstLine.trim().length()>0){
					newName = firstLine.trim();	
				}
				buffr.close();
				// The switch file is deleted before the rename, so the move is attempted only
				// once.
				f.delete(); // delete the switch file				
				// change home directory name
				File current = new File(homePath);
				current.renameTo(new File(newName));
				JOptionPane.showMessageDialog(getMainWindow(), 
						"Home folder moved to " + newName,
						"Home Folder Moved", 
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception e){
			e.printStackTrace();			
		}
		String path = null;
		try {
			String line = PropertyIO.getProperty(PropertyIO.getGroundhogHomeTag(), null);
			String prefix = "Looks like you are firing up " + SessionWorkspace.getApplicationName() + "\n" +
			"v2.2 for the first time.\n ";
			if (line != null){
				File gh = new File(line);
				// A stored home that no longer exists is treated as no home, with a different
				// opening message.
				if (!gh.exists()){
					prefix =  "The workspace specified at : \n" + line + "\n" +
					"could not be found. \n";
					line = null;
				}				
			}						
			if (line != null) {
				splashScreen.setMessage("Initialising " + SessionWorkspace.getApplicationName()+ " Home Directory...");
				path = line.trim();
				System.out.println("Nest path : " + path);
				
				setHomeDirectory(path);
				// Runs after the home directory is set, so the recovery works against the
				// configured home.
				checkIncomplete(path); // check and recover if last move failed
				WorkspaceConfiguration wsConfig = new WorkspaceConfiguration("Nest", getHome().getDefaultWorkspaceDirectory());

				SessionWorkspace.setWorkspaceConfiguration(wsConfig);
				splashScreen.setMessage(SessionWorkspace.getApplicationName() + " Home Configured");				
			} 
			else {
				System.out.println(">>>>> No v2.2. style tag for HOME");
				// no home - either upgrading from v2.1 or fresh install 
				// Prompt for first creation
				setHomeDirectory("");
				String startup = prefix + "\nPlease select a " + SessionWorkspace.getApplicationName() + " Home folder. \n " +
				"\nThis should be a folder in an area you \n" +
				"can write to (NOT C:\\Program Files or a root Drive) \n " +
				"\nIf you are upgrading from a previous \n" +
				"version of " + SessionWorkspace.getApplicationName() + " please do not select your\n" +
				"existing default workspace, you can copy your\n" +
				"files over later. \n\n" +				
				"IMPORTANT: Do not select a folder that \n" +
				"contains existing files. You should create\n" +					
				"and select a new, empty folder. You should\n" +
				"not use the folder to store data or files at\n" +
				"any time. The folder and its contents may be\n" +
				"deleted or changed by " + SessionWorkspace.getApplicationName() + " without\n" +
				"further warning. ";
				// present version 2.1 to 2.2+ update information if applicable
				boolean complete = updateHomeDirectory(false, startup); 
				if (complete) {
					buildHome();
				} else {
					System.exit(0);
				}
			}

		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}

	// ===========================================================================

	public static boolean updateHomeDirectory(boolean copyExistingFiles, String message) {
		String existing_HOG_NEST = null;
		try {
			// The HOG_NEST property marks an older-style workspace to merge from.
			existing_HOG_NEST = PropertyIO.getProperty(PropertyIO.getHogNestTag(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		System.out.println("HOG_NEST = " + existing_HOG_NEST);
		if (existing_HOG_NEST != null){
			JOptionPane
					.showMessageDialog(SessionWorkspace.getMainWindow(),
							"An existing v2.1 workspace was found at;\n\n"
									+ existing_HOG_NEST + "\n\n"
									+ "In the following step, please choose a new, empty folder\n"
									+ "in a different location to use as your \"home\" folder.\n"
									+ SessionWorkspace.getApplicationName()
									+ " will then synchronize your old workspace into\n"
									+ "the new home folder.", "Upgrade Information",
							JOptionPane.INFORMATION_MESSAGE);
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select an Empty Writable " + SessionWorkspace.getApplicationName() + " Home Folder");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		JTextArea ta = new JTextArea(message);
		ta.setEditable(false);
		chooser.setAccessory(ta);
		Component parent = SessionWorkspace.getMainWindow();
		// With no main window yet, as during startup, a bare frame carrying the application icon
		// becomes the dialog owner.
		if (parent == null) {
			parent = new JFrame();
			((JFrame) parent).setIconImage(ResourceLoader.getInstance()
					.getImage(SessionWorkspace.getApplicationIcon()));
		}
		final int returnVal = chooser.showSaveDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			final File nestDestination = chooser.getSelectedFile();
			// Choosing the old workspace itself as the new home is refused and the application
			// exits.
			if (existing_HOG_NEST != null && nestDestination.equals(new File(existing_HOG_NEST))) {
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
						"You have chosen an existing v2.1 workspace as your\n"
								+ "v2.2+ \"Home\" folder, which is not permitted.\n\n"
								+ "Please restart "
								+ SessionWorkspace.getApplicationName()
								+ " and try a different folder.\n\n"
								+ "A new, empty folder is best for this step.",
						"Cannot Upgrade", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			
			if (existing_HOG_NEST != null) {
				try {
					// The old property is removed before processing, so it is gone even if the
					// update below fails.
					PropertyIO.removeProperty(PropertyIO.getHogNestTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return processUpdateToHomeDirectory(nestDestination,
					copyExistingFiles, existing_HOG_NEST);
		} else {
			return false;
		}
	}

	// ===========================================================================

	public static boolean processUpdateToHomeDirectory(
			File configurationDestination, boolean copyExistingFiles,
			String depGHNestLoc) {
		String chosenPath = configurationDestination.getPath();
		// All later checks and the emptiness test apply to this configuration subfolder, while the
		// property stores the chosen folder.
		configurationDestination = new File(chosenPath + "\\Groundhog Home Configuration");

		//  check home location not root, program files
		//  or current working directory
		if ((configurationDestination == null)
				|| (configurationDestination.getAbsolutePath().toUpperCase().contains("C:\\Program Files"
						.toUpperCase()))
				|| (configurationDestination.getAbsolutePath()
						.toUpperCase().contains(
								System.getProperty("user.dir").toUpperCase()))
				|| (configurationDestination.getAbsolutePath().toUpperCase()
						.endsWith(":\\"))) {
			return false;
		}
		try {
			String currentNest = PropertyIO.getProperty(PropertyIO.getGroundhogHomeTag(), null);
			if (!configurationDestination.exists()) {
				configurationDestination.mkdirs();
			}
			// A folder just created by mkdirs is empty, so it goes ahead without a prompt.
			if (configurationDestination.exists() 
					&& configurationDestination.listFiles().length<=0) {
				// empty destination, proceed with move or copy
				if (copyExistingFiles && currentNest != null){
					// The copy path copies the home first and then deletes the old one. If
					// deletion fails, the old path is written to move.incomplete in the chosen
					// folder, which the next start checks via checkIncomplete.
					getHome().copyHome(new File(chosenPath));
					// delete old nest, recording it if this cannot complete
					boolean complete = GroundhogHome.deleteDirectory(new File(currentNest));
					if (!complete){
						File incompleteMove = new File(chosenPath + "\\move.incomplete");
						incompleteMove.createNewFile();
						FileWriter fw = new FileWriter(incompleteMove);
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(currentNest);
						bw.flush();
						bw.close();
						fw.close();
					}
					
				}
				else {
					// default move behaviour
					getHome().moveHome(null, configurationDestination, false);
					// merge in files from deprecated nest				
					if (depGHNestLoc != null && !depGHNestLoc.equals("")) {					
						// This merge runs only when no home property exists yet, meaning a first
						// upgrade. currentNest is switched to the old workspace so the licence
						// below comes from there.
						if (PropertyIO.getProperty(PropertyIO.getGroundhogHomeTag(), null) == null){
							// have not created new GH_HOME yet so check
							currentNest = depGHNestLoc;						
							updateGroundhogHome(depGHNestLoc);
							File nestOrnamentsDir = new File(depGHNestLoc + "\\" + getHome().getOrnamentsDirectoryName());						
							File homeOrnamentsDir = new File(getHome().getHomeDirectory() + "\\" + getHome().getOrnamentsDirectoryName());
							// copy over ornaments missing from the new home
							Set<String> latestSet = new HashSet<String>();
							if (homeOrnamentsDir.exists() && nestOrnamentsDir.exists()) {
								for (File f : homeOrnamentsDir.listFiles()) {
									latestSet.add(f.getName().toUpperCase());								
								}
								for (File f : nestOrnamentsDir.listFiles()){
									if (!latestSet.contains(f.getName().toUpperCase())){					
										Files.copy(f.toPath(), new File(homeOrnamentsDir + "\\" + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
									}
								}
							}
						}						
					}
					// copy the licence from the old nest into the new home
					if (currentNest != null && !currentNest.equals("")){
						File licence = new File(currentNest + "\\" + getHome().getLicensesDirectoryName() + "\\prof.licence");
						if (licence.exists()){
							String newLicencePath = getHome().getLicenceFilePath();
							System.out.println("Synchronizing license file from " + licence.getPath() +
									" to " +
									newLicencePath );
							// An existing licence file in the new home is overwritten.
							Files.copy(licence.toPath(), new File(newLicencePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					}				
				}				
			} else {
				// destination not empty - prompt for warning and agreement
				int agree = JOptionPane.showConfirmDialog(null,
						"WARNING! The folder contains existing files \n"
								+ "that are at risk of being deleted by "
								+ SessionWorkspace.getApplicationName() + ".\n\n"
								+ "Click NO if you are unsure about using this\n"
								+ "folder. Refer to the user manual for more\n"
								+ "information on how to set up your home folder.\n\n"
								+ "The folder and its contents may be deleted or\n"
								+ "changed by "
								+ SessionWorkspace.getApplicationName()
								+ " without further warning.\n"
								+ "Only click YES to continue if you are\n"
								+ "certain that this is the correct folder.",
						"Are you sure?", JOptionPane.YES_NO_OPTION);
				// For a non-empty folder only an explicit YES continues. Nothing is then moved or
				// copied; only the home location is stored.
				if (agree != JOptionPane.YES_OPTION) {
					return false;
				}
			}
			// store the chosen home path in the user properties
			PropertyIO.putProperty(PropertyIO.getGroundhogHomeTag(), chosenPath);
			// update home location in config
			setHomeDirectory(chosenPath);
		} catch (Exception e) {			
			// Any exception returns false, possibly before the home property is stored.
			e.printStackTrace();
			return false;
		}
		return true;

	}


}
