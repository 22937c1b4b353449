package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.stratigraphy.TextureImageLoader;
import ogms.context.PropertyIO;
import ogms.context.SessionWorkspace;
import ogms.io.LoadResources;
import ogms.io.WorkspaceSaver;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.io.filters.ASCIIGridImportFilter;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.summarydata.GeologicalSummary;

public class MainWindow extends JFrame {
	
	private JLabel dbLoadingLabel = new JLabel(" ");
	
	private Component mainPanel = null;
	
	private JTabbedPane mapTabs;
	
	private JProgressBar progressWidget;

	

	/**
	 * Load up any asc or bgrid grid files found in the project level directory.
	 * @param projectDirectory the project level directory to scan
	 */
	private void readProjectLevelGrids(File projectDirectory){
		if(projectDirectory!=null && projectDirectory.exists()){
			File[] list = projectDirectory.listFiles();
			if(list!=null){
				System.out.println("LOADING GRIDS FROM PROJECT FOLDER");
				// Sets collapse repeated stems, so each grid name is imported at most once per
				// format.
				Set<String> ascNames = new HashSet<String>();
				Set<String> bgridNames = new HashSet<String>();
				for(File f:list){
					// Names are upper-cased so extension matching and the asc/bgrid pairing ignore
					// case. The stems kept in the sets are therefore upper-case.
					String fName = f.getName().toUpperCase();
					if(fName.endsWith(".ASC") || fName.endsWith(".BGRID")){
						String shortName = fName.substring(0,fName.lastIndexOf("."));
						if(fName.endsWith(".ASC")){ //could be duplicate unpacked BGRID
							ascNames.add(shortName);
						}
						else if(fName.endsWith(".BGRID")){
							bgridNames.add(shortName);
						}
					}
				}
				for(String bgridName:bgridNames){
					String file = projectDirectory.getPath() + File.separator + bgridName + ".bgrid";
					Grid2DDataObject gdo = new Grid2DDataObject(file);
					gdo.setName(bgridName);
					gdo.setLevel(2);
					SessionWorkspace.addGridDataObject(gdo);
					// A .bgrid takes precedence over an .asc with the same stem, so the ASCII copy
					// is dropped and the grid is never added twice.
					ascNames.remove(bgridName);
				}
				for(String ascName:ascNames){
					String file = projectDirectory.getPath() + File.separator + ascName + ".asc";
					Grid2DDataObject gdo = ASCIIGridImportFilter.importGrid(file, null);
					gdo.setLevel(2);
					SessionWorkspace.addGridDataObject(gdo);
				}
			}
		}
	}

	

	public void loadProject() {
		JFileChooser chooser = new JFileChooser();
		javax.swing.filechooser.FileFilter gioObject = new FileNameExtensionFilter(
				"Project file (*.gop)", "gop");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		chooser.setFileFilter(gioObject);
		chooser.setDialogTitle("Load Geological Object Project");

		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			loadProject(chooser.getSelectedFile().getPath());
		}
	}
	
	private void addRecentProject(String projectPath){
		try{
			String recentHistory = PropertyIO.getProperty(PropertyIO.getRecentProjectHistoryTag(), null);
			List<String> recentProjects = new ArrayList<String>();
			boolean projectAlreadyInHistory = false;
			if(recentHistory!=null){
				System.out.println("Got recent history entry of: " + recentHistory);
				String[] vals = recentHistory.split(",");
				for(String s:vals){
					if(projectPath.equalsIgnoreCase(s)){
						projectAlreadyInHistory = true;
					}
					recentProjects.add(s);
				}
				// History holds at most 15 entries. At exactly 15 the oldest is dropped before the
				// new path is appended, so the count stays at 15.
				if(recentProjects.size()==15){
					recentProjects.remove(0);
				}
			}
			// A path already in the history, compared case-insensitively, leaves the stored value
			// untouched, and its position is not refreshed.
			if(!projectAlreadyInHistory)
			{	
				recentProjects.add(projectPath);
				// Entries are joined with commas and no trailing separator, e.g. ["a.gop","b.gop"]
				// plus "c.gop" gives "a.gop,b.gop,c.gop".
				String historyString = "";
				int i=0;
				for(String s:recentProjects){
					historyString += s;
					if(i<recentProjects.size()-1){
						historyString += ",";
					}
					i++;
				}
				PropertyIO.putProperty(PropertyIO.getRecentProjectHistoryTag(), historyString);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Load a project from the given file path
	 * 
	 * @param path
	 *            the file path
	 */
	public void loadProject(final String path) {

		if(path==null)return;
		File tmpFile = new File(path);
		if (!tmpFile.exists()) {
			JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
					"The specified file does not exist.",
					"File Load Problem", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Warn when a project with the same file name was already loaded
		List<String> prevLoaded = SessionWorkspace.getPreviouslyLoadedProjects();
		boolean flag = false;
		// The duplicate check compares only the file name, ignoring case. Projects with the same
		// name in different folders also trigger the warning.
		searchList: if (prevLoaded != null) {
			for (String s : prevLoaded) {
				if (s != null && s.equalsIgnoreCase(tmpFile.getName())) {
					flag = true;
					break searchList;
				}
			}
		}
		if (flag) {
			int theSelection = JOptionPane
					.showConfirmDialog(
							mainPanel,
							"WARNING\nA file called " +  tmpFile.getName() + " has already " 
							+ "been loaded into the session.\n"
							+ "Loading the same project twice may lead\n" 
							+ "to creation of duplicate objects in the workspace.\n\n" 
							+ "Are you sure you wish to continue?",
							"Possible Duplicate Project",
							JOptionPane.YES_NO_OPTION);
			if (theSelection != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// A name is recorded only on its first load, so the previously-loaded list holds no
		// repeats.
		if (!flag) {
			SessionWorkspace.addPreviouslyLoadedProject(tmpFile.getName());
		}

		File parentFolder = new File(path).getParentFile();
		// The current directory must be set before the dictionary and ornament loads below, since
		// both read it back from SessionWorkspace.
		SessionWorkspace.setCurrentDirectory(parentFolder);
		SessionWorkspace.setCurrentProjectDirectory(parentFolder);

		SessionWorkspace.addFileSetManager(new File(path).getParentFile()
				.toString() + "\\GROUNDHOG_FILES", new File(path).getName());

		LoadResources.loadDictionariesFromDirectory(SessionWorkspace.getCurrentDirectory().getPath());
		
		// Add the project's ornament textures to the session
		TextureImageLoader.addOrnamentsToSession(SessionWorkspace
				.getCurrentDirectory() + "\\ORNAMENTS");

		// The project loads on a background thread so the dialog-driven UI stays responsive. Any
		// Swing changes it makes go through invokeLater.
		Thread loaderThread = new Thread() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				String fileName = path;
				String report = loadAll(fileName);

				long duration = System.currentTimeMillis() - startTime;
				// Seconds are truncated then incremented, so the figure is never 0, e.g. 2500 ms
				// reports 3s and 999 ms reports 1s.
				report += ("The project was loaded in approx. " + (duration / 1000 + 1) + "s");

				// The project is added to recent history only after loadAll returns.
				addRecentProject(path);
				CrossSectionUtils.generateMapIntersects(
						SessionWorkspace.getCrossSections(),
						SessionWorkspace.getShapes());

				final String reportFin = report;
				
				SwingUtilities.invokeLater(new Runnable() {
					public void run(){
						// Each load appends the project file name to the existing title, so names
						// accumulate across loads.
						MainWindow.this.setTitle(MainWindow.this.getTitle() + " " + new File(path).getName());
						
						List<MapShape> shapes = SessionWorkspace.getSiteBoundary();
						// A site map window is opened only when the project defines a non-empty
						// site boundary.
						if(shapes!=null && !shapes.isEmpty()){
							MapWindow mapWindow = new MapWindow("Site Map");
							SessionWorkspace.addMapWindow(mapWindow);
							mapWindow.zoomSite();
						}
					}	
				});
			}
		};

		loaderThread.start();

	}

	/**
	 * Returns true only when the workspace was actually written. Cancelling, declining the
	 * overwrite, or a refused location all return false.
	 */
	public boolean saveProject() {

		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		javax.swing.filechooser.FileFilter gioObject = new FileNameExtensionFilter(
				"Project file (*.gop)", "gop");
		chooser.setFileFilter(gioObject);
		chooser.setDialogTitle("Save Project");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentProjectDirectory());
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();

			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
			SessionWorkspace.setCurrentProjectDirectory(chooser.getCurrentDirectory());
			// The extension test ignores case, so "X.GOP" is kept as is and "x" becomes "x.gop".
			if (!fileName.toLowerCase().endsWith(".gop")) {
				fileName += ".gop";
			}
			File existFile = new File(fileName);

			// An existing file only needs the overwrite confirmation. The home-area and Program
			// Files rule below applies only to new files.
			if (existFile.exists()) {
				// File exists
				int theSelection = JOptionPane.showConfirmDialog(this.mainPanel,
						"File Exists. Overwrite?", "File exists",
						JOptionPane.YES_NO_OPTION);
				if (theSelection == JOptionPane.YES_OPTION) {
					WorkspaceSaver.save(fileName);
					addRecentProject(fileName);
					JOptionPane
							.showMessageDialog(SessionWorkspace.getMainWindow(),
									"The session was saved.", "Session Saved",
									JOptionPane.INFORMATION_MESSAGE);
					System.out.println(fileName);
					return true;
				} else {
					// Do not save
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The session was not saved.",
							"Session Not Saved",
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				// New file
				// Refuse to save into the application home area or Program Files
				if (fileName.toUpperCase().contains(
						SessionWorkspace.getHome().getHomeDirectory().toUpperCase())
						|| fileName.toUpperCase().contains("PROGRAM FILES")) {
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(), "Save failed, "
									+ "you cannot save a project\n"
									+ "in your "
									+ SessionWorkspace.getApplicationName() + " Home area or Program\n"
									+ "Files!", "Save Failed",
							JOptionPane.WARNING_MESSAGE);
				} else {
					WorkspaceSaver.save(fileName);
					addRecentProject(fileName);
					JOptionPane
							.showMessageDialog(SessionWorkspace.getMainWindow(),
									"The session was saved.", "Session Saved",
									JOptionPane.INFORMATION_MESSAGE);
					System.out.println(fileName);
					return true;
				}

			}
		}
		return false;
	}

	private void saveTemplates() {
		if (SessionWorkspace.getTemplates() == null
				|| SessionWorkspace.getTemplates().size() < 1)
			return;
		// Only templates flagged as modified are written. Each is cleared afterwards so it is not
		// rewritten on the next call.
		for (Template temp : SessionWorkspace.getTemplates()) {
			if (!temp.isModified())
				continue;

			String templateName = temp.getName();
			// Each template goes to its own file named after the template, e.g. "Base" becomes
			// "Base.template.goml" in the workspace path.
			File templateFile = new File(SessionWorkspace.getWorkspacePath()
					+ "\\" + templateName + ".template.goml");

			GOWriter.open(14);
			GOWriter.write(temp);
			temp.setModified(false);
			// write template to file
			GOWriter.close(templateFile.getAbsolutePath());
			temp.setModified(false);
		}
	}

	private void loadShapefile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("Load Shape File");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		javax.swing.filechooser.FileFilter shapeFileFilter = new FileNameExtensionFilter(
				"Shape files (*.shp)", "shp");
		chooser.setFileFilter(shapeFileFilter);
		int returnVal = chooser.showOpenDialog(chooser);

		if (!(returnVal == JFileChooser.APPROVE_OPTION)) {
			return;
		}
		File shapeFile = new File(chooser.getSelectedFile().getPath());

		SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

		SessionWorkspace.loadShapefile(shapeFile);
	}

	private void loadOBJFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle("Load OBJ File");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

		javax.swing.filechooser.FileFilter shapeFileFilter = new FileNameExtensionFilter(
				"OBJ files (*.obj)", "obj");
		chooser.setFileFilter(shapeFileFilter);
		int returnVal = chooser.showOpenDialog(chooser);

		if (!(returnVal == JFileChooser.APPROVE_OPTION)) {
			return;
		}
		File shapeFile = new File(chooser.getSelectedFile().getPath());
		final OBJObject obj = new OBJObject(shapeFile);
		
		SessionWorkspace.addOBJObject(obj);
		
		
		// OBJ loading is reported as complete in one step, so the bar goes straight to 100%.
		int pc = 100;
		final String message = shapeFile.getName() + " loading to modelled objects";

		if (progressWidget != null) {
			// Progress widget updates are posted to the event dispatch thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressWidget.setString(message + " " + pc + "%");
					progressWidget.setValue(pc);
				}
			});
		}
						
	}

	// Currently saves ALL open cross sections.
	private void saveWebserviceXML(boolean inclLineWork) {

		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		javax.swing.filechooser.FileFilter gioObject = new FileNameExtensionFilter(
				"GOS XML file (*.goml)", "goml");
		chooser.setFileFilter(gioObject);
		chooser.setDialogTitle("Save loaded sections as GOS XML");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
			SessionWorkspace.setCurrentProjectDirectory(chooser.getCurrentDirectory());

			if (!fileName.toLowerCase().endsWith(".goml")) {
				fileName += ".goml";
			}
			// The chosen extension is stripped and a suffix added on write, so "out.goml" produces
			// "out.cross-sections.goml".
			String fileStub = fileName
					.substring(0, fileName.lastIndexOf("."));
			File existFile = new File(fileName);

			if (existFile.exists()) {
				// File exists
				int theSelection = JOptionPane.showConfirmDialog(this.mainPanel,
						"File Exists. Overwrite?", "File exists",
						JOptionPane.YES_NO_OPTION);
				if (theSelection == JOptionPane.YES_OPTION) {
					writeCrossSections(fileStub, inclLineWork);
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The cross sections were saved.",
							"Cross Sections Saved",
							JOptionPane.INFORMATION_MESSAGE);
					System.out.println(fileName);
				} else {
					// Do not save
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The cross sections were not saved.",
							"Cross Sections Not Saved",
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				writeCrossSections(fileStub, inclLineWork);
				JOptionPane.showMessageDialog(
						SessionWorkspace.getMainWindow(),
						"The cross sections were saved.",
						"Cross Sections Saved",
						JOptionPane.INFORMATION_MESSAGE);
				System.out.println(fileName);
			}
		}
	}

	private void saveWebserviceSummaryXML() {

		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		javax.swing.filechooser.FileFilter gioObject = new FileNameExtensionFilter(
				"GOS XML file (*.goml)", "goml");
		chooser.setFileFilter(gioObject);
		chooser.setDialogTitle("Save Summary Data as GOS XML");
		chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getPath();
			SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
			SessionWorkspace.setCurrentProjectDirectory(chooser.getCurrentDirectory());

			if (!fileName.toLowerCase().endsWith(".goml")) {
				fileName += ".goml";
			}
			// As with cross sections, "out.goml" produces "out.geol-summary.goml".
			String fileStub = fileName
					.substring(0, fileName.lastIndexOf("."));
			File existFile = new File(fileName);

			if (existFile.exists()) {
				// File exists
				int theSelection = JOptionPane.showConfirmDialog(this.mainPanel,
						"File Exists. Overwrite?", "File exists",
						JOptionPane.YES_NO_OPTION);
				if (theSelection == JOptionPane.YES_OPTION) {
					writeGeologicalSummary(fileStub);
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The summary data was saved.", "Summary Saved",
							JOptionPane.INFORMATION_MESSAGE);
					System.out.println(fileName);
				} else {
					// Do not save
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"The summary data was not saved.",
							"Summary Not Saved",
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				writeGeologicalSummary(fileStub);
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
						"The summary data was saved.", "Summary Saved",
						JOptionPane.INFORMATION_MESSAGE);
				System.out.println(fileName);
			}
		}
	}

	private void writeCrossSections(String fileStub, boolean inclLineWork) {

		List<CrossSection> loadedSections = SessionWorkspace.getCrossSections();
		// With linework excluded, correlation lines and fault sticks are removed from each listed
		// section before writing.
		if (!inclLineWork) {
			for (CrossSection cs : loadedSections) {
				System.out.println("clearing all linework in cs......");
				cs.removeAllCorrelationLines();
				cs.removeAllFaultSticks();
				System.out.println("no of lines:"
						+ cs.getAllLineworkInSection().size());
			}
		}
		// Nothing is opened or written when no cross sections are loaded.
		if (loadedSections != null && loadedSections.size() > 0) {

			String crossSectionFilePath = fileStub + ".cross-sections.goml";

			GOWriter.open(1);

			// add each cross section
			for (CrossSection cs : loadedSections) {
				GOWriter.write(cs);
			}
			GOWriter.close(crossSectionFilePath);
		}

	}

	private void writeGeologicalSummary(String fileStub) {

		List<CrossSection> loadedSections = SessionWorkspace.getCrossSections();

		GeologicalSummary geologicalSummary = null;

		// With no loaded sections no file is written. If a summary cannot be built, the writer is
		// still opened and closed without content.
		if (loadedSections != null && loadedSections.size() > 0) {

			String filePath = fileStub + ".geol-summary.goml";
			int mode = 13;

			GOWriter.open(mode);
			geologicalSummary = CrossSectionUtils.getSummaryData(loadedSections);
			if (geologicalSummary != null) {
				GOWriter.write(geologicalSummary);
			}
			GOWriter.close(filePath);
		}

	}

	

	private void displayErrorMessages() {
		// A separate frame is created on each call, sized 700 by 500 and centred on the main
		// window.
		JFrame window = new JFrame();
		ErrorMessageDisplayPanel emp = new ErrorMessageDisplayPanel();
		window.setIconImage(ResourceLoader.getInstance()
				.getImage(SessionWorkspace.getApplicationIcon()));
		window.setLayout(new BorderLayout());
		window.setBounds(0, 0, 700, 500);
		window.setLocationRelativeTo(this);
		window.setVisible(true);
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.setTitle("Error Messages");
		window.getContentPane().add(emp);

	}

	public void setDbLoadingLabel(String loadingMsg, Color c, ImageIcon icon) {
		dbLoadingLabel.setForeground(c);
		dbLoadingLabel.setText(loadingMsg);
		dbLoadingLabel.setIcon(icon);
	}
	
	public void addMapWindowToTabs(MapWindow mw){
		// Tabs are added only when windows are docked and the tab pane exists. Otherwise the call
		// does nothing.
		if(SessionWorkspace.windowsDocked() && mapTabs!=null){
			final String title = mw.getName();
			mapTabs.addTab(title, mw);
			mapTabs.setSelectedComponent(mw);
			final MapWindow windowToClose = mw;
			// The index is looked up after the tab is added so the custom tab component is
			// attached to that tab.
			int index = mapTabs.indexOfTab(title);
			JPanel pnlTab = new JPanel(new GridBagLayout());
			pnlTab.setOpaque(false);
			JLabel lblTitle = new JLabel(title + "   ");
			JLabel lbl = new JLabel(new ImageIcon(ResourceLoader
					.getInstance().getImage("closetab.gif")));
			lbl.setToolTipText("Close Tab");
			lbl.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A left click closes this tab only. A right click offers a menu to close
					// everything.
					if(e.getButton()==MouseEvent.BUTTON1){
						// The index is looked up again at click time by title, since earlier tabs
						// may have closed and shifted positions.
						mapTabs.removeTabAt(mapTabs.indexOfTab(title));
						SessionWorkspace.getListMapWindows().remove(windowToClose);
					}
					else if(e.getButton()==MouseEvent.BUTTON3){
						final JPopupMenu pm = new JPopupMenu();

						JMenuItem all = new JMenuItem("Close All");
						all.setToolTipText("Close all open map and log windows");
						all.addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent event) {
								mapTabs.removeAll();
								// Removing a list from itself empties it, clearing every map and
								// log window entry.
								SessionWorkspace.getListMapWindows().removeAll(SessionWorkspace.getListMapWindows());
								SessionWorkspace.getLogWindows().removeAll(SessionWorkspace.getLogWindows());
							}});
						pm.add(all);
						pm.show(lbl, e.getX(), e.getY());
					}
				}
			});
			
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.gridx = 0;
			gbc.gridy = 0;
			// The title takes any spare width, keeping the close icon at its natural size on the
			// right.
			gbc.weightx = 1;
			pnlTab.add(lblTitle, gbc);
			gbc.gridx ++;
			gbc.weightx = 0;
			pnlTab.add(lbl, gbc);
					
			mapTabs.setTabComponentAt(index, pnlTab);
		}
	}
}
