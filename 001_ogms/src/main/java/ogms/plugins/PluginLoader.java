package ogms.plugins;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This class loads in references to plugins.
 *
 */
public class PluginLoader extends ClassLoader {

	//this is the folder in which to look for plugin jars
	private String jarFolder = null;
	
	private List<String> classNames;
	
	public PluginLoader() {
		super(PluginLoader.class.getClassLoader());
		
		jarFolder = PluginManager.getPluginPath();
	}
	
	public Class loadClass(String jarFileName, String className) throws ClassNotFoundException {
		return findClass(jarFileName, className);
	}
	
	/**
	 * Each call builds a new class loader over this one jar, so loading from the same jar in
	 * separate calls yields distinct Class objects. Returns null if the path cannot form a URL or
	 * the class is absent; the error is only printed.
	 */
	public Class findClass(String jarFileName, String className)  {
		try {
		// load up the actual plugin jar & class 
		List<java.net.URL> jarURLs = new ArrayList<java.net.URL>();
		File file = new File(jarFileName);
		jarURLs.add(file.toURI().toURL());
		java.net.URL[] url = jarURLs.toArray(new java.net.URL[0]);
		URLClassLoader cl;
		
		cl = URLClassLoader.newInstance(url);
		
		return cl.loadClass(className);
		} catch (MalformedURLException | ClassNotFoundException e1) {
			
			e1.printStackTrace();
		}
		
		return null;
	}
	
	/*
	 * Reads the list of jars from inside the plugin folder and returns a list of plugin objects
	 * that each point to an actual plugin jar.
	 */
	public List<Plugin> interrogatePluginJars()  {
		List<Plugin> allPlugins = new ArrayList<Plugin>();

		System.out.println("Getting contents of:" + jarFolder);
		// Make sure the folder exists
		File jF = new File(jarFolder);
		// A missing or non-directory folder gives null, while a folder with no usable jars gives
		// an empty list.
		if (!jF.isDirectory()) {
			System.out.println("not a valid folder...");
			return null;
		}
		
		// get a list of all the files in the folder and loop through them
		for (File eachFile: jF.listFiles()){
			
			// make sure the file is a jar
			if (eachFile.getName().toLowerCase().endsWith(".jar"))
			{
				System.out.println("Getting list of plugins from:" + eachFile.getName());
				try (JarFile jar = new JarFile(eachFile)) {
					// walk the jar entries
					Enumeration<JarEntry> en = jar.entries();
			
					while (en.hasMoreElements()) {
					    JarEntry entry = en.nextElement();		   
					    
					    // look for 'goml' configuration file
					    if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".goml"))
					    	{
					    		System.out.println("Found descriptor file:" + entry.getName());
					    		
					    		// Used only in the log message below.
					    		String outputPath = eachFile.getCanonicalPath() + File.separator + entry.getName();
					    		
					    		InputStream is;
								try {
									is = jar.getInputStream(entry);
									System.out.println("Reading config file:" + outputPath);

									// Only the first plugin in each descriptor is used. If the
									// list is empty, get(0) throws, and the outer catch then skips
									// the rest of this jar.
									Plugin pl = PluginXMLReader.readPlugins(is).get(0);
									
									// A plugin is accepted only with a name, a class name and at
									// least one menu item.
									if (pl.getName() != null && pl.getClassName() != null && pl.getMenuItems() != null) {
										if (pl.getMenuItems().size() > 0) {
											System.out.println("Creating plugin with main class:" + pl.getClassName());
											// The jar's canonical path is stored so the class can
											// later be loaded from it.
											pl.setJarFileName(eachFile.getCanonicalPath());
											System.out.println("in jar:" + pl.getJarFileName());
											allPlugins.add(pl);
										} else {
											System.out.println("No menu items defined for plugin, skipping...");
										}
									} else {
										System.out.println("Unable to load plugin, goml file incomplete or corrupt");
									}
									
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
					}
				} catch(Exception e) {
					System.out.println("problem......" + e);
				}
			}
		}

		return allPlugins;
	}
	
	public List<String> getClassNames() {
		return classNames;
	}
}
