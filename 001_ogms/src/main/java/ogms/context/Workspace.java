/*
 * Holds a named set of XML and GOS data sources and loads them when initialize is called. XML
 * sources of type 1 are read as cross sections and type 2 as croplines; both are passed to the
 * session workspace, and other types are skipped. GOS loading only prints a trace. Both source
 * lists stay null until the first add or set, so getters may return null.
 */
package ogms.context;

import java.util.ArrayList;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.io.GOReader;

public class Workspace {
	private String name = null;
	private ArrayList<XMLDataSource> xmlDataSources = null;
	private ArrayList<GOSDataSource> gosDataSources = null;

	
	public void setName(String name) {
		this.name = name;
	}

	public void addXMLDataSource(XMLDataSource gods) {
		if (xmlDataSources == null) {
			xmlDataSources = new ArrayList<XMLDataSource>();
		}
		xmlDataSources.add(gods);
	}

	public void addGOSDataSource(GOSDataSource gods) {
		if (gosDataSources == null) {
			gosDataSources = new ArrayList<GOSDataSource>();
		}
		gosDataSources.add(gods);
	}

	public ArrayList<XMLDataSource> getXmlDataSources() {
		return xmlDataSources;
	}

	public void setXmlDataSources(ArrayList<XMLDataSource> xmlDataSources) {
		this.xmlDataSources = xmlDataSources;
	}

	public ArrayList<GOSDataSource> getGosDataSources() {
		return gosDataSources;
	}

	public void setGosDataSources(ArrayList<GOSDataSource> gosDataSources) {
		this.gosDataSources = gosDataSources;
	}

	public String getName() {
		return name;
	}

	/**
	 * XML sources are loaded before GOS sources; a null or empty list skips its loader.
	 */
	public void initialize() {
		if (getXmlDataSources() != null && getXmlDataSources().size() > 0) {
			loadXMLDataSources();
		}
		if (getGosDataSources() != null && getGosDataSources().size() > 0) {
			loadGOSDataSources();
		}
	}

	private void loadGOSDataSources() {
		System.out.println("Workspace.loadGOSDataSources()");
	}

	private void loadXMLDataSources() {
		System.out.println("Workspace.loadXMLDataSources()");
		for (XMLDataSource ds : getXmlDataSources()) {
			// type 1: cross sections, type 2: croplines
			if (ds.getType() == 1) {
				// Assumes readCrossSections returns a list, since its size is printed before the
				// objects are handed to the session.
				ArrayList<CrossSection> dataObjects = GOReader.readCrossSections(ds.getUrl());
				System.out.println("Loaded " + dataObjects.size() + " cross sections from XML data file");
				SessionWorkspace.addGeologicalObjects(dataObjects);
			} else if (ds.getType() == 2) {
				ArrayList<Cropline> dataObjects = GOReader.readCroplines(ds.getUrl());
				System.out.println("Loaded " + dataObjects.size() + " croplines from XML data file");
				SessionWorkspace.addGeologicalObjects(dataObjects);
			}
		}
	}

}
