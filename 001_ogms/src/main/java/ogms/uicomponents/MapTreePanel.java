package ogms.uicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import ogms.api.grid.Regular3DGrid;
import ogms.context.SessionWorkspace;

import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;

/**
 * This class is the main component of the navigation panel for the application.
 * It displays the hierarchical tree of objects that may be viewed on the map as well
 * as settings to control the visibility of different geological objects.
 */

public class MapTreePanel extends JPanel implements MouseListener {
	private MapWindow controllingWindow = null;
	
	/**
	 * The root holds three fixed category nodes. Their wrapped objects are null; only their labels
	 * and visibility matter.
	 */
	private DefaultMutableTreeNode root;
	private DefaultMutableTreeNode sections;
	private DefaultMutableTreeNode croplines;
	private DefaultMutableTreeNode grids;
	private DefaultTreeModel treeModel;
	private JTree navTree;

	public MapTreePanel(MapWindow mapWindow) {
		super();
		controllingWindow = mapWindow;
		this.setBackground(Color.white);
		this.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(2,2,2,2), BorderFactory.createLineBorder(Color.lightGray,1)));
		
		Dimension d = new Dimension(250,700);
		this.setPreferredSize(d);
		this.setMinimumSize(d);
		
		MapTreeNode rootNode = new MapTreeNode(null,"Objects");
		root = new DefaultMutableTreeNode(rootNode);
		
		MapTreeNode sectionsNode = new MapTreeNode(null,"Sections");
		sections = new DefaultMutableTreeNode(sectionsNode);
		root.add(sections);
		
		MapTreeNode croplinesNode = new MapTreeNode(null,"Croplines");
		croplines = new DefaultMutableTreeNode(croplinesNode);
		root.add(croplines);
		
		MapTreeNode gridsNode = new MapTreeNode(null,"Grids");
		grids = new DefaultMutableTreeNode(gridsNode);
		root.add(grids);
		
		treeModel = new DefaultTreeModel(root);
		treeModel.addTreeModelListener(myTreeModelListener());

		navTree = new JTree();
		// A large model needs a fixed row height. The row height of 25 set below supplies it, so
		// keep the two together.
		navTree.setLargeModel(true);
		navTree.putClientProperty("JTree.lineStyle", "Angled");
        navTree.setModel(treeModel);
        
        //define and set the cell renderer and editor for the JTree class
        //useful for defining check boxes next to tree nodes which allow the
        //user to set the visibility of different geological objects on the map
        
        navTree.setCellRenderer(new MapTreeRenderer());
        // The editor takes its check box from the renderer's panel, so renderer and editor must
        // stay matched.
        navTree.setCellEditor(new MapTreeNodeEditor());
        navTree.setEditable(true);
        
        //allow any number of items, contiguous or not, to be selected in the tree
        
        navTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        
        //enable generic tree actions
        
        navTree.setEnabled(true);
        
        //format tree
        
        navTree.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		navTree.setRowHeight(25);
		
		//add a mouse listener to catch clicks on tree nodes
		
		navTree.addMouseListener(this);
		
		this.setLayout(new BorderLayout());
		JScrollPane sPane = new JScrollPane(navTree);
		sPane.setBorder(BorderFactory.createEmptyBorder());
		this.add(sPane);
	}
	
	/**
	 * Every callback here does nothing, so model changes trigger no extra work.
	 */
	private TreeModelListener myTreeModelListener() {
		return new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) {}
			public void treeNodesRemoved(TreeModelEvent e) {}
			public void treeStructureChanged(TreeModelEvent e) {}
		};
	}
	
	/**
	 * Sections and grids go straight under their category. Croplines go under a group per rock
	 * code, which is created on first use.
	 */
	public void insertNode(Object go) {
		if (go instanceof CrossSection) {
			MapTreeNode mapNode = new MapTreeNode((CrossSection)go, ((CrossSection)go).getName());
			treeModel.insertNodeInto(new DefaultMutableTreeNode(mapNode), sections, sections.getChildCount());
			
		}else if (go instanceof Cropline) {
			String rockCode = ((Cropline) go).getRockCode();
			
			boolean groupExists = false;
			
			// The enumeration also yields the croplines node itself and every line. Only nodes
			// wrapping a CroplineGroup are compared.
			Enumeration<TreeNode> en = croplines.breadthFirstEnumeration();
			while (en.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
				MapTreeNode currentNode = (MapTreeNode) node.getUserObject();
				
				if(currentNode.getObject() instanceof CroplineGroup){
    				String croplineGroup = ((CroplineGroup)currentNode.getObject()).getRockCode();
    				
    				// Rock codes match regardless of case, so "MUD" and "mud" share one group.
    				if(croplineGroup.equalsIgnoreCase(rockCode)){
    					groupExists = true;

    					MapTreeNode mapNode = new MapTreeNode((Cropline)go, ((Cropline)go).getRockCode());
    					DefaultMutableTreeNode individualLineNode = new DefaultMutableTreeNode(mapNode);
    					// insertNodeInto notifies the model's listeners, so the tree shows the new
    					// row at the end of the group.
    					treeModel.insertNodeInto(individualLineNode, node, node.getChildCount());
    					
    	    			//make sure rock line group is open so user can see new rock line
    					TreePath tp = new TreePath(node.getPath());
    					navTree.expandPath(tp);
    					break;
    				}
    			}
		    }
			
		    if(!groupExists){
		    	// The group and its label take the rock code of the first cropline that needs it.
		    	CroplineGroup newGroup = new CroplineGroup(rockCode);
	    		MapTreeNode mapNode = new MapTreeNode(newGroup,rockCode);
    			DefaultMutableTreeNode newGroupNode = new DefaultMutableTreeNode(mapNode);
    			
    			MapTreeNode mapNodeCropline = new MapTreeNode((Cropline)go, ((Cropline)go).getRockCode());
    			DefaultMutableTreeNode individualLineNode = new DefaultMutableTreeNode(mapNodeCropline);
    			
    			newGroupNode.add(individualLineNode);
    			// The group is filled before it is inserted, so a single insertion event covers
    			// both nodes.
    			treeModel.insertNodeInto(newGroupNode, croplines, croplines.getChildCount());
		    }
			
			
		}else if (go instanceof Regular3DGrid) {
			MapTreeNode mapNode = new MapTreeNode((Regular3DGrid)go, ((Regular3DGrid)go).getName());
			treeModel.insertNodeInto(new DefaultMutableTreeNode(mapNode), grids, grids.getChildCount());
		}
		
		refresh();
	}
	
	
	
	/**
	 * Only croplines are removed; other objects just trigger a refresh. The match uses equals
	 * against each node's wrapped object, and a group left empty stays in the tree.
	 */
	public void removeNode(GeologicalObject go) {
		if (go instanceof Cropline) {
			String rockCode = ((Cropline) go).getRockCode();
			
			//find relevant child node
			
			Enumeration<TreeNode> en1 = croplines.breadthFirstEnumeration();
			while (en1.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) en1.nextElement();
				MapTreeNode currentNode = (MapTreeNode) node.getUserObject();
				if (currentNode.getObject() instanceof CroplineGroup) {
				    String croplineGroup = ((CroplineGroup) currentNode.getObject()).getRockCode();
				    if (croplineGroup.equalsIgnoreCase(rockCode)) {
					    Enumeration<TreeNode> en2 = node.breadthFirstEnumeration();
					    while (en2.hasMoreElements()) {
						    DefaultMutableTreeNode clNode = (DefaultMutableTreeNode) en2.nextElement();
						    
						    //if the child node matches the object, remove it
						    
						    if (((MapTreeNode) clNode.getUserObject()).getObject().equals((Cropline) go)) {
							    // removeNodeFromParent notifies listeners so the row disappears.
							    // The break ends the search within this group only.
							    treeModel.removeNodeFromParent(clNode);
							    break;
						    }
					    }
				    }
			    }
			}
		}
		
		refresh();
	}
	
	/**
	 * Refreshes the UI component
	 */
	
	public void refresh() {
		this.revalidate();
		this.repaint();
	}
    
	/**
	 * Triggered by tree node clicks
	 */
	
	public void mouseClicked(MouseEvent e) {
		//update object visibility
		updateVisibility();
		//get path to clicked object
		TreePath selPath = navTree.getPathForLocation(e.getX(), e.getY());
		// Visibility has already been pushed above, so even a click outside any row refreshes it.
		MapTreeNode mapNode = null;
		Object uo = null;
		//if the user clicked on a tree node, get the object wrapped by the selected node
		if (selPath != null) {
		    Object o = selPath.getLastPathComponent();
		    if (o instanceof DefaultMutableTreeNode) {
			    DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
			    mapNode = (MapTreeNode) node.getUserObject();
			    // Only croplines and sections become the selected object. Any other node clears an
			    // existing selection, and the graphics are repainted only when one was set.
			    uo = mapNode.getObject();
			    
			    //only croplines and sections can be selected
			    
			    if ((uo instanceof Cropline)||(uo instanceof CrossSection)) {
				    //set the selected object to this object
				    SessionWorkspace.setSelectedObject(uo);
				    controllingWindow.getGraphicsPanel().refreshGraphics();
			    } else {
			    	//deselect any currently selected object(s)
			    	if (SessionWorkspace.getSelectedObject() != null) {
			    		SessionWorkspace.setSelectedObject(null);
			    		controllingWindow.getGraphicsPanel().refreshGraphics();
			    	}
			    }
		    }
	    }
	}
	
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	/**
	 * Used to change the current visibility of the objects selected 
	 * in the tree. Can be dependent on which check boxes appear as
	 * enabled in the navigation tree.
	 */
	
	private void updateVisibility() {
		//update the context for all categories of objects
		controllingWindow.getContext().setObjectsVisible(((MapTreeNode)root.getUserObject()).isVisible());
		// Category flags are pushed even when the root is hidden. In that case the object lists
		// below stay empty.
		controllingWindow.getContext().setSectionsVisible(((MapTreeNode)sections.getUserObject()).isVisible());
		controllingWindow.getContext().setCroplinesVisible(((MapTreeNode)croplines.getUserObject()).isVisible());
		
		//update the context for the list of visible geological objects
		ArrayList<GeologicalObject> visibleObjects = new ArrayList<GeologicalObject>();
		//update the context for the list of visible cropline groups (identified by their group names)
		ArrayList<String> visibleCroplineGroups = new ArrayList<String>();
		
		//if the root element is visible
		if(((MapTreeNode)root.getUserObject()).isVisible()){
		    //if the sections category of root is visible, get the sections and update their
			//visibility state
			if(((MapTreeNode)sections.getUserObject()).isVisible()){
				//get all tree nodes in this category
				Enumeration<TreeNode> sectionsEnum = sections.children();
				DefaultMutableTreeNode node;
				
			    while(sectionsEnum.hasMoreElements()){
				    node = (DefaultMutableTreeNode) sectionsEnum.nextElement();
				    MapTreeNode currentNode = (MapTreeNode) node.getUserObject();
				
				    //select objects that are visible
				
					if(currentNode.isVisible()){
						visibleObjects.add((GeologicalObject)currentNode.getObject());
					}
			    }
			}
			
			 //if the croplines category of root is visible, get the croplines and update their
			//visibility state
			if(((MapTreeNode)croplines.getUserObject()).isVisible()){
    			// children() yields only the direct children, which are the cropline groups. Their
    			// lines are read one level further down.
    			Enumeration<TreeNode> croplinesEnum = croplines.children();
    			DefaultMutableTreeNode node;
    			
    			while(croplinesEnum.hasMoreElements()){
    				node = (DefaultMutableTreeNode) croplinesEnum.nextElement();
    				MapTreeNode currentNode = (MapTreeNode) node.getUserObject();
    				
    				if (currentNode.getObject() instanceof CroplineGroup) {
    					//add visible cropline groups
    					if(currentNode.isVisible()){
    					    //this is a cropline group
    					    visibleCroplineGroups.add(currentNode.getLabel());
    					    //get each cropline in that group
    					    Enumeration<TreeNode> cgEnum = node.children();
    					    // A hidden group hides all its lines, whatever their own boxes say.
    					    // Groups are recorded by label, which is their rock code.
    					    while(cgEnum.hasMoreElements()){
    					        DefaultMutableTreeNode cNode = (DefaultMutableTreeNode) cgEnum.nextElement();
    					        MapTreeNode cMapNode =(MapTreeNode)  cNode.getUserObject();
    					        //select objects that are visible
    					        if(((MapTreeNode)cNode.getUserObject()).isVisible()){
    							    visibleObjects.add((GeologicalObject)cMapNode.getObject());
    					        }
    					    }
    					}
    				}
    			}
			}
		}
		//update the current session context with the above settings
		controllingWindow.getContext().setVisibleGeologicalObjects(visibleObjects);
		// Both lists are rebuilt from scratch on each call, so anything unchecked drops out.
		controllingWindow.getContext().setVisibleCroplineGroups(visibleCroplineGroups);
		//refresh the graphics on screen to reflect the changes
		controllingWindow.getGraphicsPanel().refreshGraphics();
	}
}
