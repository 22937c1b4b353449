package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalDiscontinuity;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;

/**
 * A parser of Geologoical Discontinuities from a XML file
 */
//TODO: REFACTOR: looks too specific to this file format, so this parsing code should be stored with the format code - not in the API?
public class DiscontinuitiesHandler extends DefaultHandler {

	/**
	 * Created up front, so the getter never returns null; it is empty when nothing was found.
	 */
	private List<GeologicalDiscontinuity> discs = new ArrayList<>();
	
	/**
	 * Gets the Geological Discontinuities found while parsing the file
	 * @return The discontinutities
	 */
	public List<GeologicalDiscontinuity> getDiscontinuities() {
		return discs;
	}
	
	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		
		//if discontinuity (look for attributes)
		if (qName.equalsIgnoreCase("discontinuity")) {
			//do we have a name?
			String name = attributes.getValue("name");
			// A discontinuity without a name is ignored.
			if (name == null) { 
				return; 
			}
			
			//do we have a type?
			String type = attributes.getValue("type");
			
			//we found an unconformity?
			System.out.println("Found a discontinuity called " + name);
			// A missing type counts as an unconformity. Any other type is not kept.
			if (type == null || type.equalsIgnoreCase("UNCONFORMITY")) {
				//create a new unconformity and add it to the discontinuities
				Unconformity uc = new Unconformity();
				uc.setName(name);
				discs.add(uc);
			}
		}
	}

	/**
	 * Each discontinuity is built entirely from its start tag.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	}
}
