package ogms.api.stratigraphy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;

/**
 * Holds a strat column as a tree: the root nodes are kept here and every deeper node hangs off a
 * root through StratColumnNode children.
 */
public class StratColumn implements Writable
{
	private String name = null;
	
	private ArrayList<StratColumnNode> nodes = null;
	
	private HashSet<String> uniqueStratAttributeNames = null;
	
	/*
	 * GETS AND SETS TO ACCESS STRAT COLUMN ELEMENTS
	 */
	
	/**
	 * Returns arraylist of root nodes (i.e. top level parents)
	 */
	public ArrayList<StratColumnNode> getNodes() {
		return nodes;
	}
	
	/**
	 * Returns all nodes, root nodes and their descendants (children, children's children, etc.)
	 */
	public ArrayList<StratColumnNode> getAllNodes()
	{
		// Returns null rather than an empty list when there are no root nodes.
		if (getNodes() == null || getNodes().size() < 1) return null;
		// Each node is listed after all of its descendants. Root A with child B, which has child
		// C, gives C, B, A. getHighestNode, getLowestNode and getNodeByName depend on this order.
		ArrayList<StratColumnNode> nodeList = new ArrayList<StratColumnNode>();
		for (StratColumnNode scn : getNodes())
		{
			if (scn.hasChildren())
			{
				appendChildrenToList(scn, nodeList);
			}
			nodeList.add(scn);
		}
		return nodeList;
	}
	
	/**
	 * Used by getAllNodes. Will take any node with children and add all descendants
	 * (i.e. children, children's children, children's children's children, etc.) to the node list
	 * 
	 * @param scn
	 *            The source StratColumnNode
	 * @param nodeList
	 *            The ArrayList to add nodes to
	 */
	private void appendChildrenToList(StratColumnNode scn, ArrayList<StratColumnNode> nodeList)
	{
		if (scn != null && scn.hasChildren())
		{
			for (StratColumnNode child : scn.getChildren())
			{
				if (child.hasChildren())
				{
					appendChildrenToList(child, nodeList);
				}
				// The child is added only after its own subtree, which keeps the descendants-first
				// order.
				nodeList.add(child);
			}
		}
	}
	
	/**
	 * Adds node to strat column. If null does nothing. If the root node list has not been initiated, then it does
	 * so.
	 * @param newNode Node to be added to the root node list
	 */
	public void addNode(StratColumnNode newNode)
	{
		if (newNode == null) return;
		// The root list is created on first use, so a column that has never had a node added keeps
		// a null list.
		if (nodes == null) resetAllNodes();
		nodes.add(newNode);
	}
	
	/**
	 * Matches parentCode against node names, ignoring case. The search does not stop at the first
	 * hit, so every matching node gets the same child object. When a root matches, that root's
	 * children are not searched.
	 */
	public void insertNode(StratColumnNode childNode, String parentCode)
	{
		if (this.nodes == null) return;
		for (StratColumnNode scn : this.nodes)
		{
			if (scn.getName().equalsIgnoreCase(parentCode))
			{
				System.out.println(scn.getName() + " goes to home with top level parent");
				scn.addChild(childNode);// puts it in level 2 (i.e. child of a
										// level 1 node)
			}
			else
			// needs to search through level 2 nodes (children of level 1 nodes)
			{
				checkChildren(scn, childNode, parentCode);
			}
		}
	}
	
	/**
	 * Depth-first search below startNode. A child whose name matches takes newChild, and the
	 * search does not go on into that child's own subtree.
	 */
	private void checkChildren(StratColumnNode startNode, StratColumnNode newChild, String parentCode)
	{
		if (startNode.hasChildren())
		{
			for (StratColumnNode startChild : startNode.getChildren())
			{
				System.out.println("Can " + newChild.getName() + " be homed with " );
				
				if (startChild.getName().equalsIgnoreCase(parentCode))
				{
					startChild.addChild(newChild);
				}
				else
				{
					checkChildren(startChild, newChild, parentCode);
				}
			}
		}
	}

	/**
	 * Adds child a node to stratcolumn by attaching it to a parent node of that stratcolumn.
	 * @param childNode The child node to be attached
	 * @param parentNode The parent node that says childNode will be attached to
	 */
	public void addNode(StratColumnNode childNode, StratColumnNode parentNode)
	{
		/*
		 * if parentNode is not yet a root node, add it as one,
		 * then attach childNode to it
		 */
		if (nodes == null) resetAllNodes();
		// StratColumnNode keeps Object.equals, so this compares identity. A parent already nested
		// under another node is still added here as an extra root.
		if (!nodes.contains(parentNode))
		{
			addNode(parentNode);
		}
		parentNode.addChild(childNode);
	}
	
	private void resetAllNodes()
	{
		nodes = new ArrayList<StratColumnNode>();
	}
	
	/*
	 * Name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	/*
	 * Attributes
	 */
	public void addAttribute(String attrName)
	{
		// The set drops repeated attribute names, and names are compared with case kept.
		if (uniqueStratAttributeNames == null) uniqueStratAttributeNames = new HashSet<String>();
		uniqueStratAttributeNames.add(attrName);
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("STRAT COLUMN\n");
		if (uniqueStratAttributeNames != null)
		for (String uniqueAttr : uniqueStratAttributeNames)
		{
			sb.append("ATTR: " + uniqueAttr + "\n");
		}
		for (StratColumnNode scn : getNodes())
		{
			sb.append(scn.toString() + "\n");
		}
		return sb.toString();
	}
	
	/**
	 * Takes 2 nodes as parameters, finds what node in stratigraphy they exist and
	 * returns a pointer to the highest one in the stratigraphic column
	 * @param scn1 StratColumnNode to compare with scn2
	 * @param scn2 StratColumnNode to compare with scn1
	 * @return Highest StratColumnNode in strat column. Returns null if neither is in this column
	 */
	public StratColumnNode getHighestNode(StratColumnNode scn1, StratColumnNode scn2)
	{
		// Compares by identity. "Highest" is whichever argument comes first in getAllNodes order.
		// If both arguments are the same node, scn1 is returned.
		if (isEmpty()) return null;
		for (StratColumnNode scn : getAllNodes())
		{
			if (scn == scn1) return scn1;
			if (scn == scn2) return scn2;
		}
		return null;
	}
	
	/**
	 * Takes 2 nodes as parameters, finds what node in stratigraphy they exist and
	 * returns a pointer to the lowest one in the stratigraphic column
	 * @param scn1 StratColumnNode to compare with scn2
	 * @param scn2 StratColumnNode to compare with scn1
	 * @return Lowest StratColumnNode in strat column. Returns null if neither is in this column
	 */
	public StratColumnNode getLowestNode(StratColumnNode scn1, StratColumnNode scn2)
	{
		// Returns the other argument of the first one found. If only one of the two is in this
		// column, the argument that is not in the column is returned.
		if (isEmpty()) return null;
		for (StratColumnNode scn : getAllNodes())
		{
			if (scn == scn1) return scn2;
			if (scn == scn2) return scn1;
		}
		return null;
	}
	
	/**
	 * Builds a map from each auxiliary attribute key to itself, taken from all nodes. Returns null
	 * when no node has any attributes.
	 */
	public HashMap<String,String> getProperties()
	{
		HashMap<String,String> vals = null;
		ArrayList<StratColumnNode> scns = getAllNodes();
		if (scns == null) return null;
		for (StratColumnNode node : scns)
		{
			if(!node.getEntity().getAuxiliaryAttributes().isEmpty())
			{
				if (vals == null)
				{
					vals = new HashMap<String,String>();
				}
				for(String key : node.getEntity().getAuxiliaryAttributes().getAuxiliaryAttributes().keySet())
				{
					vals.put(key, key);
				}
			}
		}
		return vals;
	}
	
	/**
	 * rockCode is matched ignoring case. Returns null when no node has that name or the node has
	 * no attributes.
	 */
	public AuxiliaryAttribute getPropertyValue(String rockCode, String propertyKey)
	{
		StratColumnNode scn = getNodeByName(rockCode);
		if (scn == null) return null;
		if (!scn.getEntity().getAuxiliaryAttributes().isEmpty())
		{
			return scn.getEntity().getAuxiliaryAttributes().getAuxiliaryAttribute(propertyKey);
		}
		return null;
	}
	
	public boolean isEmpty()
	{
		if (nodes == null || nodes.isEmpty()) return true;
		return false;
			
	}
	
	/**
	 * Returns the first name match in getAllNodes order, so a descendant is found before an
	 * ancestor with the same name.
	 */
	public StratColumnNode getNodeByName(String name)
	{
		if (isEmpty()) return null;
		for (StratColumnNode scn : getAllNodes())
		{
			if (scn.getName().equalsIgnoreCase(name))
			{
				return scn;
			}
		}
		return null;
	}
}
