package ogms.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import ogms.api.reference.Dictionary;
import ogms.api.stratigraphy.RockCodeLibrary;
import ogms.context.SessionWorkspace;
import ogms.context.WorkspaceConfiguration;
import ogms.context.WorkspaceObjectType;
import ogms.context.WorkspaceResource;

import uk.ac.draviren.squirrel.api.cultural.Place;
import uk.ac.draviren.squirrel.api.io.GOReader;
import uk.ac.draviren.squirrel.api.io.LayoutConfigHandler;
import uk.ac.draviren.squirrel.api.porcupine.Template;

/**
 * Loads the resources kept in a workspace folder into the session: dictionaries (*.godic), the
 * colour legend (LEGEND.txt), saved places (PLACES.txt), database settings (RESOURCES.txt), the
 * grids (*.bgrid), the log templates (*.template.goml) and the default template named in
 * SETTINGS.goml it holds.
 */
public class LoadResources {

	/**
	 * Loads the resources of the workspace's folder and lists its dictionaries and grids as
	 * resources of the workspace.
	 */
	public static void setWorkspace(WorkspaceConfiguration workspace) {
		File folder = new File(workspace.getPath());
		System.out.println("Loading workspace resources from " + folder.getPath());
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String lowercaseName = f.getName().toLowerCase();
			if (lowercaseName.endsWith(".godic")) {
				Dictionary dic = loadDictionary(f);
				if (dic != null) {
					workspace.addResource(new WorkspaceResource(WorkspaceObjectType.DICTIONARY, dic.getName(), f.getPath(), null));
				}
			} else if (lowercaseName.endsWith(".bgrid")) {
				workspace.addResource(new WorkspaceResource(WorkspaceObjectType.GRID, f.getName(), f.getPath(), null));
			} else if (lowercaseName.endsWith(".template.goml")) {
				// workspace templates, as a project load adds its own (these are no project templates)
				for (Template t : GOReader.readTemplates(f.getPath())) {
					t.validate();
					SessionWorkspace.addTemplate(t);
				}
			}
		}

		File settingsFile = new File(folder, "SETTINGS.goml");
		if (settingsFile.exists()) {
			Template defaultTemplate = SessionWorkspace.getTemplateByName(readDefaultTemplateName(settingsFile));
			if (defaultTemplate != null) {
				SessionWorkspace.setDefaultTemplate(defaultTemplate);
			}
		}

		File legend = new File(folder, "LEGEND.txt");
		if (legend.exists()) {
			RockCodeLibrary.loadLegend(legend.getPath());
		}

		File placesFile = new File(folder, "PLACES.txt");
		if (placesFile.exists()) {
			SessionWorkspace.setPlaces(readPlaces(placesFile));
		}

		File resourcesFile = new File(folder, "RESOURCES.txt");
		if (resourcesFile.exists()) {
			readResources(resourcesFile);
		}
	}

	/**
	 * Reads the database settings of RESOURCES.txt: one a line, a keyword and its value separated
	 * by white space (POSTGRESQL_CONNECT_STRING, REFERENCE_DB_URL, REFERENCE_DB_SCHEMA), and the
	 * basemap tile servers (MAP_TILE_SERVER label tile-base-URL definition-URL-or-LOCAL). Other
	 * lines are ignored.
	 */
	private static void readResources(File resourcesFile) {
		try (BufferedReader buffr = new BufferedReader(new FileReader(resourcesFile))) {
			String line;
			while ((line = buffr.readLine()) != null) {
				String[] values = line.trim().split("\\s+", 2);
				if (values.length < 2) {
					continue;
				}
				String key = values[0].toUpperCase();
				if (key.equals("POSTGRESQL_CONNECT_STRING")) {
					SessionWorkspace.setPostgreSQLConnectString(values[1].trim());
				} else if (key.equals("REFERENCE_DB_URL")) {
					SessionWorkspace.setReferenceDbURL(values[1].trim());
				} else if (key.equals("REFERENCE_DB_SCHEMA")) {
					SessionWorkspace.setReferenceDbSchema(values[1].trim());
				} else if (key.equals("MAP_TILE_SERVER")) {
					String[] server = values[1].trim().split("\\s+");
					SessionWorkspace.initMapTileServer(server[0], server[1], server[2]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the name of the default template from SETTINGS.goml, the attribute file MainWindow
	 * writes on exit with GOWriter.writeAttributes: an Attribute element whose XML attribute
	 * DefaultTemplate holds the name. Null if there is none.
	 */
	private static String readDefaultTemplateName(File settingsFile) {
		final String[] name = new String[1];
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(settingsFile, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (qName.equalsIgnoreCase("Attribute") && attributes.getValue("DefaultTemplate") != null) {
						name[0] = attributes.getValue("DefaultTemplate");
					}
				}
			});
		} catch (Exception e) {
			System.err.println("Unable to read the settings " + settingsFile.getPath());
			e.printStackTrace();
		}
		return name[0];
	}

	/**
	 * Reads the log layout configuration (LayoutConfig.xml: page sizes and the track renderers
	 * named in templates) of the given configuration folder into LayoutConfig.
	 */
	public static void loadLayoutConfig(String configurationPath) {
		File layoutFile = new File(configurationPath, "LayoutConfig.xml");
		if (!layoutFile.exists()) {
			System.err.println("No layout configuration at " + layoutFile.getPath());
			return;
		}
		LayoutConfigHandler handler = new LayoutConfigHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(layoutFile, handler);
			handler.initializeConfig();
		} catch (Exception e) {
			System.err.println("Unable to read the layout configuration " + layoutFile.getPath());
			e.printStackTrace();
		}
	}

	/**
	 * Adds every dictionary (*.godic) in the folder to the session.
	 */
	public static void loadDictionariesFromDirectory(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().toLowerCase().endsWith(".godic")) {
				loadDictionary(f);
			}
		}
	}

	private static Dictionary loadDictionary(File f) {
		try {
			Dictionary dic = GOReader.readDictionary(f.getPath());
			if (dic != null) {
				SessionWorkspace.addDictionary(dic);
			}
			return dic;
		} catch (Exception e) {
			System.err.println("Unable to load dictionary " + f.getPath());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the places file written by SessionWorkspace.addPlace: one place a line as name, x and
	 * y separated by tabs.
	 */
	private static Map<String, Place> readPlaces(File placesFile) {
		Map<String, Place> places = new HashMap<String, Place>();
		try (BufferedReader buffr = new BufferedReader(new FileReader(placesFile))) {
			String line;
			while ((line = buffr.readLine()) != null) {
				String[] values = line.split("\t");
				if (values.length >= 3) {
					try {
						Place place = new Place();
						place.setPlacename(values[0].trim());
						place.setX(Double.parseDouble(values[1].trim()));
						place.setY(Double.parseDouble(values[2].trim()));
						places.put(place.getPlacename(), place);
					} catch (NumberFormatException e) {
						System.err.println("Place not read: " + line);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return places;
	}
}
