/*
 * Discovers plugins at startup, shows their menu entries in the main menu and in per-object and
 * per-group context menus, and runs a plugin when one of those entries is clicked. findPlugins
 * creates the shared PluginLoader and fills the static plugin list, then loads and initialises
 * each plugin. It must run before any menu is built or any plugin is run, because loadPlugin uses
 * that loader. Each PluginMenuItem is placed by its scope string, compared ignoring case. A click
 * starts a new thread that wraps the chosen geological objects in simple objects, loads the
 * plugin's contract if needed and calls the matching run method.
 */
package ogms.plugins;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ogms.context.SessionWorkspace;
import ogms.plugins.objects.SimpleGeologicalObject;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;

/**
 * All state is static, so the whole application shares one plugin list, one loader and one main
 * plugin menu.
 */
public class PluginManager {
	/**
	 * Built by getPluginMenu on first use and then cached, so plugins added after that call do not
	 * appear in it.
	 */
	private static JMenu pluginMenu;
	private static PluginLoader pluginLoader;
	private static String pluginPath=null;
	/**
	 * Null until findPlugins or addPlugin sets it, so every reader checks for null or an empty
	 * list before iterating.
	 */
	private static List<Plugin> plugins=null;
	
	
	/**
	 * Loads the class, creates the contract and calls init. Any failure is printed with the class
	 * name and swallowed, so findPlugins goes on to initialise the remaining plugins.
	 */
	private static void initPlugin(final Plugin plugin) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException{	
		try{
			loadPlugin(plugin);
			plugin.getPluginContract().init();
		}catch(Exception ex){
			System.out.println("problem loading class:"+plugin.getClassName());
		}
	}
	
	/**
	 * Gets the menu for use in the main menu
	 * @return the plugins menu, built on first use
	 */
	public static JMenu getPluginMenu(){
		// The menu is built only once, so findPlugins has to run before the first call for any
		// items to appear.
		if (pluginMenu==null){
			buildPluginMenu();
		}
		return pluginMenu;
	}
	private static void buildPluginMenu(){
		pluginMenu=new JMenu("Plugins");
		if (getPlugins()!=null&&getPlugins().size()>0){
			for (final Plugin eachPlugin:getPlugins()){
				System.out.println("adding plugin menu item:"+eachPlugin.getName()+" class:"+eachPlugin.getClassName());
				// Only items with the mainmenu scope are added here, and other scopes are left for
				// the context menus. Items with a null scope or label are reported and skipped.
				for(PluginMenuItem menuItem:eachPlugin.getMenuItems()){
					if (menuItem.getScope()!=null&&menuItem.getLabel()!=null){
						if (menuItem.getScope().equalsIgnoreCase("mainmenu")){
							JMenuItem pluginItem=new JMenuItem(menuItem.getLabel());
							pluginItem.setToolTipText("Run a plugin");
							pluginItem.addActionListener(new ActionListener(){
								public void actionPerformed(ActionEvent e) {
									// Running on a new thread keeps the Swing event thread free
									// while the plugin works, and any exception is printed from
									// that thread.
									Thread pluginThread= new Thread(){
										public void run(){
											try {
												runPlugin(eachPlugin);
											} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException ex) {
												ex.printStackTrace();
											}
										}
									};
									pluginThread.start();
								}
							});		
							pluginMenu.add(pluginItem);
						}
					}else{
						System.out.println("Cannot load menu item, scope or label is null");
					}
				}
			}
		}
	}
	

	public static JMenu buildContextMenu(final GeologicalObject go){	
		// Stays null unless at least one item matches, so a null return tells the caller there is
		// nothing to add. The submenu is created on the first match.
		JMenu pluginContextMenu=null;
		if (getPlugins()!=null&&getPlugins().size()>0){
			for (final Plugin eachPlugin:getPlugins()){
				if (eachPlugin.getMenuItems()!=null&&eachPlugin.getMenuItems().size()>0){
					for(PluginMenuItem menuItem:eachPlugin.getMenuItems()){
						if (menuItem.getScope()!=null&&menuItem.getLabel()!=null){
							// For example, a Borehole matches an item whose scope is
							// "Context.Borehole" but not one whose scope is "context.cropline",
							// because each scope is checked against the object's runtime type.
							if (!menuItem.getScope().equalsIgnoreCase("mainmenu")&&                                       //main menu items are not relevant
									(((go instanceof Borehole)&&menuItem.getScope().equalsIgnoreCase("context.borehole"))||//only add borhole items if the object is a borehole
									((go instanceof CrossSection)&&menuItem.getScope().equalsIgnoreCase("context.cross-section"))|| //only add crosssection if they are a cross section
									((go instanceof Cropline)&&menuItem.getScope().equalsIgnoreCase("context.cropline")))){ //only add cropline if they are a cropline
										JMenuItem pluginItem=new JMenuItem(menuItem.getLabel());
										pluginItem.setToolTipText("Run a plugin");
										pluginItem.addActionListener(new ActionListener(){
											public void actionPerformed(ActionEvent e) {
												Thread pluginThread= new Thread(){
													public void run(){
														try {
															runContextPlugin(eachPlugin,go);
														} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException ex) {
															ex.printStackTrace();
														}
													}
												};
												pluginThread.start();
											}});
										if (pluginContextMenu==null){
											pluginContextMenu=new JMenu("Plugins");
										}
										pluginContextMenu.add(pluginItem);
									}										
						}else{
							System.out.println("Cannot load menu item, scope or label is null");
						}
					}
				}
			}
		}
		return pluginContextMenu;
	}
	public static JMenu buildGroupContextMenu(final Object obj,final String type){	
		JMenu pluginGroupContextMenu=null;
		if (getPlugins()!=null&&getPlugins().size()>0){
			for (final Plugin eachPlugin:getPlugins()){
				if (eachPlugin.getMenuItems()!=null&&eachPlugin.getMenuItems().size()>0){
					for(PluginMenuItem menuItem:eachPlugin.getMenuItems()){
						if (menuItem.getScope()!=null&&menuItem.getLabel()!=null){
							// The group name in type selects the scope: "Boreholes" matches
							// "context.groupborehole", "cross-sections" matches
							// "context.groupcross-section" and "croplines" matches
							// "context.groupcropline". Main menu and per-object scopes never match
							// here.
							if (!menuItem.getScope().equalsIgnoreCase("mainmenu")&&                                       //main menu items are not relevant
									!menuItem.getScope().equalsIgnoreCase("context.borehole")&&  //context menu types are not relevant, only group menu types
									!menuItem.getScope().equalsIgnoreCase("context.cross-section")&&  //context menu types are not relevant
									!menuItem.getScope().equalsIgnoreCase("context.cropline")&&  //context menu types are not relevant
									((type.equalsIgnoreCase("boreholes")&&menuItem.getScope().equalsIgnoreCase("context.groupborehole"))||       //add boreholes if this is the boreholes group
									(type.equalsIgnoreCase("cross-sections")&&menuItem.getScope().equalsIgnoreCase("context.groupcross-section"))||   //add cross sections if this is the cross sections group
									(type.equalsIgnoreCase("croplines")&&menuItem.getScope().equalsIgnoreCase("context.groupcropline")))){ //add croplines if this is the croplines group
										JMenuItem pluginItem=new JMenuItem(menuItem.getLabel());
										pluginItem.setToolTipText("Run a plugin");
										pluginItem.addActionListener(new ActionListener(){
											public void actionPerformed(ActionEvent e) {
												Thread pluginThread= new Thread(){
													public void run(){
														try {
															runGroupContextPlugin(eachPlugin,obj);
														} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException ex) {
															ex.printStackTrace();
														}
													}
												};
												pluginThread.start();
											}});
										// As with buildContextMenu, the result stays null when
										// nothing matches.
										if (pluginGroupContextMenu==null){
											pluginGroupContextMenu=new JMenu("Plugins");
										}
										pluginGroupContextMenu.add(pluginItem);
									}										
						}else{
							System.out.println("Cannot load menu item, scope or label is null");
						}
					}
				}
			}
		}
		return pluginGroupContextMenu;
	}
	/**
	 * Loads the contract on first use and then calls runMenu. Failures are printed with the class
	 * name rather than passed to the caller.
	 */
	static void runPlugin(Plugin plugin) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException{		
		try{
			loadPlugin(plugin);
			plugin.getPluginContract().runMenu();
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println(ex.getMessage());
			System.out.println("problem running runMenu() in:"+plugin.getClassName());
		}
	}

	static void runContextPlugin(Plugin plugin, GeologicalObject go) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException{
		// Objects of any other type are ignored, and the plugin is not called.
		if ((go instanceof CrossSection)||(go instanceof Cropline)||(go instanceof Borehole)){
			try {										
				// deal with our simple goes
				SimpleGeologicalObject so=null;
				if (go instanceof Borehole){
					so=SimpleObjectConverter.createSimpleBorehole((Borehole)go);
				}else if (go instanceof CrossSection){
					System.out.println("We have a cross section.  Returning the simple version....");
					so=SimpleObjectConverter.createSimpleCrossSection((CrossSection)go);
				}else if (go instanceof Cropline){
					so=SimpleObjectConverter.createSimpleCropline((Cropline)go);
				}
				// Loading comes after conversion, so a conversion failure is reported by the same
				// handler as a plugin failure.
				loadPlugin(plugin);
				plugin.getPluginContract().runContextMenu(so);
			}catch(Exception ex){
				ex.printStackTrace();
				System.out.println("problem running runContextMenu() in:"+plugin.getClassName());
			}
		}
	}
	
	static void runGroupContextPlugin(Plugin plugin, Object obj) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException{
		// Cross-sections and croplines are recognised by the node's toString text, and boreholes
		// by the BoreholeDataset type. Any other object is ignored without calling the plugin.
		if (obj.toString().equalsIgnoreCase("Cross-Sections")||(obj instanceof BoreholeDataset)||(obj.toString().equalsIgnoreCase("Croplines"))){
			try {										
				// deal with our simple goes
				List<SimpleGeologicalObject> sos=null;
				String type = "";
				if (obj.toString().equalsIgnoreCase("Cross-Sections")){
					type = "Cross-Sections";
					// Cross-sections and croplines are taken from the whole session workspace,
					// while boreholes come only from the dataset passed in.
					for (CrossSection cs : SessionWorkspace.getCrossSections()){
						SimpleGeologicalObject so=SimpleObjectConverter.createSimpleCrossSection(cs);
						// The list is created on the first converted object, so an empty
						// collection leaves sos null and the plugin receives null.
						if (sos==null){
							sos = new ArrayList<SimpleGeologicalObject>();
						}
						sos.add(so);
					}
				}else if (obj instanceof BoreholeDataset){
					type = "boreholes";
					for (Borehole bh :((BoreholeDataset)obj).getBoreholes()){
						SimpleGeologicalObject so=SimpleObjectConverter.createSimpleBorehole(bh);
						if (sos==null){
							sos = new ArrayList<SimpleGeologicalObject>();
						}
						sos.add(so);
					}
				}else if (obj.toString().equalsIgnoreCase("Croplines")){
					type = "Croplines";
					for (Cropline cl: SessionWorkspace.getCroplines()){
						SimpleGeologicalObject so=SimpleObjectConverter.createSimpleCropline(cl);
						if (sos==null){
							sos = new ArrayList<SimpleGeologicalObject>();
						}
						sos.add(so);
					}
				}
				loadPlugin(plugin);
				plugin.getPluginContract().runGroupContextMenu(sos);
			}catch(Exception ex){
				ex.printStackTrace();
				System.out.println("problem running runGroupContextMenu() in:"+plugin.getClassName());
			}
		}
	}
	
	private static void loadPlugin(Plugin plugin) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException{
		String pluginName=plugin.getClassName();
		String pluginJarName=plugin.getJarFileName();
		// The class is looked up on every call, but a contract instance is created only when the
		// plugin has none yet. Later runs therefore reuse the same instance and its state.
		Class cl=pluginLoader.loadClass(pluginJarName,pluginName);
		PluginContract pc=null;
		if (cl!=null){
			if (plugin.getPluginContract()==null){
				pc=(PluginContract) cl.newInstance();
				plugin.setPluginContract(pc);
			}
		}else{
			// A class that cannot be found is only reported here, and no exception is thrown.
			System.out.println("could not load class for plugin:"+pluginName);
		}
	}
	public static void findPlugins(){

		SessionWorkspace.getSplashScreen().setMessage("Checking For Plugins...");
		// A new loader replaces any earlier one, and the plugin list is replaced by whatever the
		// loader finds in the plugin jars. Plugins added earlier with addPlugin are dropped.
		pluginLoader=new PluginLoader();
		   
		   //search for jar files
		   plugins = pluginLoader.interrogatePluginJars();
		   
		if (plugins!=null&&plugins.size()!=0){
			for (Plugin pl:plugins){
				// Null entries from the loader are skipped.
				if (pl!=null){
					System.out.println("Loading file:"+pl.getName());
					try {
						initPlugin(pl);
					} catch (Exception e1) {
						System.err.println("Plugins could not be loaded from file");
						e1.printStackTrace();
					}
				}
			}
		}
	}
	
	public static String getPluginPath(){
		// Read from the session home on first use and cached. A path set earlier through
		// setPluginPath is kept.
		if (pluginPath==null){
			pluginPath=SessionWorkspace.getHome().getPluginsDirectoryPath();
		}
		return pluginPath;
	}
	public void setPluginPath(String path){
		pluginPath=path;
	}
	public static List<Plugin> getPlugins(){
		return plugins;
	}
    public static void addPlugin(Plugin plugin){
    	// The list is created lazily, so plugins can be added before findPlugins has run.
    	if (plugins==null){
    		plugins=new ArrayList<Plugin>();
    	}
    	plugins.add(plugin);
    }
    public static void closeAll(){
		// Calls close on every known plugin and does nothing when there are none.
		if (getPlugins()!=null&&getPlugins().size()>0){
			for (Plugin pl:getPlugins()){
				pl.close();
			}
		}
    	
    }
}
