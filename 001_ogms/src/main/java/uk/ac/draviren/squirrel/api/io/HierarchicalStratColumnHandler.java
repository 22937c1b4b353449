package uk.ac.draviren.squirrel.api.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ogms.api.stratigraphy.StratColumn;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.api.stratigraphy.StratEntity;
import ogms.api.util.NameValuePair;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Deal with the format of the columns stored in the database in XML.
 */
public class HierarchicalStratColumnHandler extends DefaultHandler{
	
	/** the strat column we will return once we're done with this. */
	private StratColumn stratColumn = new StratColumn();
	/** attribution of strat entities - one-to-many. */
	private HashMap<String, ArrayList<NameValuePair>> stratAttributes = new HashMap<String, ArrayList<NameValuePair>>();
	/** record for a given strat unit (by name), the names of its children. */
	private HashMap<String, ArrayList<String>> allChildrenMappings = new HashMap<String, ArrayList<String>>();
	/** we need to compile the nodes and then (hopefully) we will be able to make the memberships work up. */
	private ArrayList<StratColumnNode> allStratEntities = new ArrayList<StratColumnNode>();
	/** whether we're in the strat info section of the file. */
	private boolean readingStratColumn = false;
	/** whether we're currently dealing with the list of strat entities in the file. */
	private boolean readingStratEntities = false;
	/** in the section dealing with attribution of strat entities. */
	private boolean readingStratAttributes = false;
	/** in the section dealing with strattable entities in the database (auxattrs). */
	private boolean readingEntity = false;
	
	/** the currently-located entity, if we are currently in the section of the file that enables us to read strat attributes. */
	private StratEntity currentEntity = null;
	
	/** 
	 * called (once) when we reach the end of the stream. 
	 * @return the actual strat column. 
	 */
	public StratColumn getStratColumn(){
		// Order matters. Children must be attached first, because detectTopLevel relies on the
		// isChild flags set there. Call this only after parsing has finished. A second call would
		// attach the children and add the top-level nodes again.
		attachAttribution();
		attachAllChildren();
		ArrayList<StratColumnNode> topLevel = detectTopLevel();
		Iterator<StratColumnNode> it = topLevel.iterator();
		while (it.hasNext()){
			StratColumnNode scn = it.next();
			stratColumn.addNode(scn);
		}
		return stratColumn;
	}
	
	/** placeholder for attaching the collected strat attributes; currently does nothing. */
	private void attachAttribution(){
		
	}
	
	/** 
	 * create the tree by processing the nodes that we have saved in the array - we now have all the children keyed against their parents,
	 * so we iterate over each node in turn (even top level ones - they can have children as well as top level neighbours).  Every time we find
	 * that a given node has children, we seek the children by name in the nodes, and make them children accordingly.
	 */
	private void attachAllChildren(){
		Iterator<StratColumnNode> it = allStratEntities.iterator();
		while (it.hasNext()){
			StratColumnNode currNode = it.next();
			// The lookup is by the exact name, because this is a HashMap. Child names are matched
			// ignoring case further down.
			ArrayList<String> childrenByName = allChildrenMappings.get(currNode.getName());
			if (childrenByName != null){
				Iterator<String> it2 = childrenByName.iterator();
				while (it2.hasNext()){
					String childName = it2.next();
					// find this child...
					Iterator<StratColumnNode> it3 = allStratEntities.iterator();
					while (it3.hasNext()){
						StratColumnNode possibleChild = it3.next();
						if (possibleChild.getName().equalsIgnoreCase(childName)){
							// This flag is what keeps the node out of detectTopLevel's result.
							possibleChild.setIsChild(true);
							currNode.addChild(possibleChild);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * once we have finished, we can work out the top level of the tree by weeding out everything that is a child of something else.  We can 
	 * check for this using the isChild flag on the nodes (inserting a node has it create its own index!) - always call this at the end of processing
	 * the file (but not before!).
	 */
	private ArrayList<StratColumnNode> detectTopLevel(){
		ArrayList<StratColumnNode> topLevel = new ArrayList<StratColumnNode>();
		Iterator<StratColumnNode> it = allStratEntities.iterator();
		while (it.hasNext()){
			StratColumnNode scn = it.next();
			// Any node never named as someone's child is top level. A node listed under two
			// parents is added to both.
			if (!scn.isChild()){
				topLevel.add(scn);
			}
		}
		return topLevel;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// make our simple-minded strat column goodness.
		if (qName.equalsIgnoreCase("strat_column")){
			// These flags are set on the start tag and cleared on the end tag. A strat_entity
			// counts only when it is inside both strat_column and strat_entities.
			readingStratColumn = true;
		}else if (qName.equalsIgnoreCase("strat_entities")){
			readingStratEntities = true;					
		}else if (qName.equalsIgnoreCase("strat_entity") && this.readingStratColumn && this.readingStratEntities){
			readingEntity = true;
			/*
			 * grab the attributes out of this and create this node with its entity.
			 */		
			String name = attributes.getValue("name");
			String children = attributes.getValue("children");
			
			StratEntity se = new StratEntity(name);
			this.currentEntity = se;
			
			StratColumnNode scn = new StratColumnNode(se);
			// createChildList never returns null. Only non-empty lists are stored. A later entity
			// with the same name replaces the earlier entity's child list.
			ArrayList<String> childList = createChildList(children);
			if (childList != null && childList.size() > 0){
				this.allChildrenMappings.put(scn.getName(), childList);
			}
			this.allStratEntities.add(scn);		
		}else if (qName.equalsIgnoreCase("strat_attributes")){
			this.readingStratAttributes = true;
		}else if (readingStratAttributes && qName.equalsIgnoreCase("strat_attribute")){
			String attrName = attributes.getValue("name");
			String attrValue = attributes.getValue("value");
			String attrEntity = attributes.getValue("entity");
			NameValuePair nvp = new NameValuePair(attrName, attrValue);

			// Grouped under the entity value exactly as written. One entity can hold many
			// name/value pairs.
			ArrayList<NameValuePair> attrsList = stratAttributes.get(attrEntity); // this gets it by the entity that we say it belongs to
			if (attrsList == null){
				attrsList = new ArrayList<NameValuePair>();
				stratAttributes.put(attrEntity, attrsList);
			}
			attrsList.add(nvp);	
		}else if (qName.equalsIgnoreCase("attribute") || qName.equalsIgnoreCase("flexiattribute")){ 

			// Attributes with a blank name or value are skipped. The rest are placed only while a
			// strat_entity is open.
			String nameStr = attributes.getValue("name");
			String valueStr = attributes.getValue("value");
			if (nameStr != null && nameStr.trim().length() > 0){
				if (valueStr != null && valueStr.trim().length() > 0){
					AuxiliaryAttribute aAttr = new AuxiliaryAttribute(nameStr, valueStr);
					String aAttrName = aAttr.getName();
					aAttr.deduceDataTypeFromValue();
					
					if (this.readingEntity && this.currentEntity != null){
						System.out.println("Placing an attribute " + aAttr.getName() + " with value " + aAttr.getValue() + " on strat entity " + currentEntity.getName());
						this.currentEntity.getAuxiliaryAttributes().setAuxiliaryAttribute(aAttr);
					}
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("strat_column")){
			readingStratColumn = false;
		}else if (qName.equalsIgnoreCase("strat_entities")){
			readingStratEntities = false;
		}else if (qName.equalsIgnoreCase("strat_entity")){
			// Clearing currentEntity stops attributes after this end tag from landing on the
			// entity just closed.
			readingEntity = false;
			this.currentEntity = null;
		}
	}

	/** split a comma-separated list of child names into trimmed, non-empty names. */
	private ArrayList<String> createChildList(String str){
		ArrayList<String> childList = new ArrayList<String>();
		if (str != null && str.trim().length() > 0){
			str = str.trim();
			String[] values = str.split(",");
			for (int i = 0; i < values.length; i++){
				String val = values[i];
				val = val.trim();
				if (val.length() > 0){
					childList.add(val);
				}
			}
			return childList;
		}
		return childList;
	}
}
