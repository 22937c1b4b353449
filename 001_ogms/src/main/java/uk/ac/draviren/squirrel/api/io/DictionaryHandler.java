package uk.ac.draviren.squirrel.api.io;

import ogms.api.reference.Dictionary;
import ogms.api.reference.DictionaryEntry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * A parser of Dictionary (OGMS) objects from OGMS XML files
 */
//TODO: REFACTOR: this implementation doesn't parse the XML, just "does the job" - seems risky as any changes to the XML format might break it
public class DictionaryHandler extends DefaultHandler {

	private String currentElement;
	/**
	 * Null until a dictionary element is read. Each dictionary element replaces the previous one.
	 */
	private Dictionary dic;

	/**
	 * Gets the populated Dictionary
	 * @return The populated Dictionary
	 */
	public Dictionary getDictionary() {
		return dic;
	}

   	//TODO: this should extract data from the XML and validate it?
	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		// reset current tag to tag found
		currentElement = qName;

		//if dictionary
		if (currentElement.equalsIgnoreCase("dictionary")) {
			// Dictionary line
			String dicName = attributes.getValue("name");
			// The name is null when the attribute is absent.
			dic = new Dictionary(dicName);

			// Source
			String dicSource = attributes.getValue("source");
			if (dicSource != null) {
				dic.setSource(dicSource);
			}

			// Description
			String dicDescription = attributes.getValue("description");
			if (dicDescription != null) {
				dic.setDescription(dicDescription);
			}
		} else if (currentElement.equalsIgnoreCase("dictionary_entry")) {
			//Entry
			String name = attributes.getValue("name");
			String value = attributes.getValue("value");

			// An entry needs a non-blank name and value. Any other entry is dropped without
			// notice.
			if (name != null && value != null) {
				if (name.trim().length() > 0 && value.trim().length() > 0) {
					DictionaryEntry entry = new DictionaryEntry(name, value);
					// Examine the list of attributes.  Ones that are not
					// name or value are normally "global" (not specific to
					// a single Dictionary Entry record) auxiliary attribute
					// values.  As they are local to this dictionary entry
					// they can be auxiliary attributes of this entry.
					for (int i=0;i < attributes.getLength();++i) {
						// Every attribute besides name and value becomes an auxiliary attribute
						// with an upper-cased name, e.g. unit="m" gives UNIT=m.
						String tmpAttrName = attributes.getLocalName(i).toUpperCase();
						String tmpAttrValue = attributes.getValue(i);
						if (tmpAttrName.equalsIgnoreCase("name") ||
								tmpAttrName.equalsIgnoreCase("value")) {
							//do nothing
						} else {
							AuxiliaryAttribute aa = new AuxiliaryAttribute(tmpAttrName, tmpAttrValue);
							entry.getAuxiliaryAttributes().setAuxiliaryAttribute(aa);
						}
					}
					//Add the entry to the collection
					dic.addEntry(entry);
				}
			}
		}


	}

	/**
	 * All work is done on start tags, so end tags need no handling.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
	throws SAXException {

	}

}
