/*
 * Builds Plugin objects from plugin descriptor XML through SAX callbacks. startElement starts a
 * new Plugin at each Plugin element and attaches one menu item per PluginMenuItem element to the
 * most recent Plugin. endElement appends that Plugin to the list when its element closes. Element
 * names match without regard to case.
 */
package ogms.plugins;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles reading in plugin information from a plugin descriptor (goml) xml file.
 *
 */
public class PluginHandler extends DefaultHandler {
	private String currentElement;
	private Plugin pl;
	private List<Plugin> plugins = new ArrayList<Plugin>();
	
	public List<Plugin> getConstants() {
		return plugins;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = qName;
		
		if (currentElement.equalsIgnoreCase("Plugin")) {
			
			//<Plugin classname="clCropLineMerger" name="CropLine Merger" >
			//  <PluginMenuItem scope="member" label="CropLine Merger" ></PluginMenuItem>
			//</Plugin>
			pl = new Plugin();
			String pluginName = attributes.getValue("name");
			String className = attributes.getValue("classname");
			// Both attributes must be present before either is copied; otherwise the Plugin is
			// still collected, with neither value set.
			if (className != null && pluginName != null) {
				pl.setClassName(className);
				pl.setName(pluginName);
			}
		}
		
		if (currentElement.equalsIgnoreCase("PluginMenuItem")) {
			PluginMenuItem menuItem = new PluginMenuItem();
			String label = attributes.getValue("label");
			String scope = attributes.getValue("scope");
			menuItem.setLabel(label);
			menuItem.setScope(scope);
			// A Plugin element must come first, since pl is null until one is seen.
			pl.addMenuItem(menuItem);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("plugin")) {
			if (pl != null) plugins.add(pl);
		}
	}
}
