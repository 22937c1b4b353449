/*
 * Fills a given Workspace from workspace XML while a SAX parser walks it. A workspace element sets
 * the workspace name and turns on readingWorkspace. After that, each geological_object_source
 * element adds one data source to the workspace: an XMLDataSource when source is XML, or a
 * GOSDataSource when source is GOS. Element names are compared by qualified name, ignoring case,
 * and endElement does nothing.
 */
package ogms.io;

import ogms.context.GOSDataSource;
import ogms.context.Workspace;
import ogms.context.XMLDataSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WorkspaceReader extends DefaultHandler{
	/**
	 * Stays true once a workspace element has started; nothing resets it, so source elements that
	 * come after the workspace element closes are still read.
	 */
	private boolean readingWorkspace = false;
	private Workspace workspace = null;

	public WorkspaceReader(Workspace workspace){
		this.workspace = workspace;
	}

	@Override
	public void startElement(String uri,
			String localName,
			String qName,
			Attributes attributes) throws SAXException{

		// With a null workspace every element is ignored.
		if (workspace != null){
			if (qName.equalsIgnoreCase("workspace")){
				readingWorkspace = true;
				//Pull out the workspace settings
				String name = attributes.getValue("name");
				if (name != null){
					workspace.setName(name);
				}
			}else if (readingWorkspace && qName.equalsIgnoreCase("geological_object_source")){
				String source = attributes.getValue("source");
				if (source != null && source.equalsIgnoreCase("XML")){
					XMLDataSource gods = new XMLDataSource();
					gods.setUrl(attributes.getValue("url"));
					String type = attributes.getValue("type");
					// Type names map to codes: CROSS_SECTION 1, CROPLINE 2, FAULT 3, TIN 4; a
					// missing or unknown type gives 0.
					int typeInt = 0;
					if (type == null){
						typeInt = 0;
					}else{
						if (type.equalsIgnoreCase("CROSS_SECTION")){
							typeInt = 1;
						}else if (type.equalsIgnoreCase("CROPLINE")){
							typeInt = 2;
						}else if (type.equalsIgnoreCase("FAULT")){
							typeInt = 3;
						}else if (type.equalsIgnoreCase("TIN")){
							typeInt = 4;
						}else{
							typeInt = 0;
						}
					}
					gods.setType(typeInt);
					workspace.addXMLDataSource(gods);
				}else if (source != null && source.equalsIgnoreCase("GOS")){
					GOSDataSource gods = new GOSDataSource();

					String goidStr = attributes.getValue("goid");
					if (goidStr != null){
						// If a value fails to parse, such as "12a", a message is printed and
						// setGoid is not called, but the source is still added; the version below
						// is handled the same way.
						try{
							Long goidLong = Long.parseLong(goidStr);
							gods.setGoid(goidLong);
						}catch (Exception e){
							System.err.println("Cannot convert GOID to integer");
						}
					}

					String versionStr = attributes.getValue("version");
					if (versionStr != null){
						try{
							Long versionLong = Long.parseLong(versionStr);
							gods.setVersion(versionLong);
						}catch (Exception e){
							System.err.println("Cannot convert Version No. to integer");
						}
					}
					workspace.addGOSDataSource(gods);
				}
			}
		}
	}

	@Override
	public void endElement(String uri,
			String localName,
			String qName) throws SAXException{
		if (qName.equalsIgnoreCase("workspace")){
			
		}
	}

}
