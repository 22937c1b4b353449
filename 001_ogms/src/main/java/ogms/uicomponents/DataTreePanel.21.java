package ogms.uicomponents;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import ogms.context.SessionWorkspace;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.ExtendedAuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableManager;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Navigation tree panel with one folder node per kind of object. Nodes are found by the identity
 * of their user object. Most inserts go through the tree's DefaultTreeModel so the JTree is
 * notified.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

    private DefaultMutableTreeNode root;
    private DefaultMutableTreeNode sectionsNode;
    private DefaultMutableTreeNode croplinesNode;
    private DefaultMutableTreeNode boreholesNode;
    private DefaultMutableTreeNode mapShapeLayersNode;
    private DefaultMutableTreeNode faultsNode;
    private DefaultMutableTreeNode featuresNode;
    private ObjectTree navTree;

    public void addToTree(FaultStick fs, CrossSection parent) {
        //Find the right place in the tree to add the fault stick...
        Enumeration<?> topLevelNodes = sectionsNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            // Sections are matched by identity. Only the first match gets the stick, and nothing
            // is added if the section is not in the tree.
            if (node.getUserObject() == parent) {
                DefaultMutableTreeNode stickyFolder = null;
                if (node.getChildCount() > 0) {
                    Enumeration<?> sectionChildren = node.children();
                    while (sectionChildren.hasMoreElements()) {
                        DefaultMutableTreeNode cNode = (DefaultMutableTreeNode) sectionChildren.nextElement();
                        // An existing folder is recognised by its label in any case, so any child
                        // whose text begins "Fault Sticks" is reused.
                        if (cNode.toString().toUpperCase().startsWith("FAULT STICKS")) {
                            stickyFolder = cNode;
                            break;
                        }
                    }
                }

                if (stickyFolder == null) {
                    stickyFolder = new DefaultMutableTreeNode("Fault Sticks");
                    node.add(stickyFolder);
                }

                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                DefaultMutableTreeNode fsNode = new DefaultMutableTreeNode(fs);
                model.insertNodeInto(fsNode, stickyFolder, stickyFolder.getChildCount());
                TreePath tp = new TreePath(fsNode.getPath());
                navTree.expandPath(tp);
                break;
            }
        }
    }

    public void addToTree(CroplineGroup cg) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // Appended with no duplicate check.
        model.insertNodeInto(new DefaultMutableTreeNode(cg), croplinesNode, croplinesNode.getChildCount());
    }

    public void addToTree(Cropline c) {
        //Place the cropline in the tree with its parent - either a new CroplineGroup or inside an existing CroplineGroup...
        String rockCode = c.getRockCode();
        boolean groupExists = false;

        Enumeration<TreeNode> en = croplinesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            // The enumeration starts at the croplines folder itself and walks all depths. Only
            // CroplineGroup nodes are compared.
            if (!(node.getUserObject() instanceof CroplineGroup)) {
                continue;
            }
            String croplineGroup = ((CroplineGroup) node.getUserObject()).getRockCode();
            // Groups match by rock code ignoring case, and the first match in breadth-first order
            // wins.
            if (croplineGroup.equalsIgnoreCase(rockCode)) {
                groupExists = true;
                DefaultMutableTreeNode individualLineNode = new DefaultMutableTreeNode(c);
                model.insertNodeInto(individualLineNode, node, node.getChildCount());
                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
                break;
            }
        }

        if (!groupExists) {
            // Creates the missing group, then repeats the search. The second call ends only if the
            // new group reports a rock code equal to this one, ignoring case.
            addToTree(new CroplineGroup(rockCode));
            addToTree(c);
        }
    }

    public void addToTree(Table dataTable, BoreholeDataset parent) {
        //Find the table manager nodes of the dataset to add the data table to...
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            // Identity match. The table goes under every TableManager child of every matching
            // dataset node, and nothing happens if the dataset is absent.
            if (node.getUserObject() == parent) {
                Enumeration<?> bdsSubNodes = node.children();
                while (bdsSubNodes.hasMoreElements()) {
                    DefaultMutableTreeNode tmNode = (DefaultMutableTreeNode) bdsSubNodes.nextElement();
                    if (tmNode.getUserObject() instanceof TableManager) {
                        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                        model.insertNodeInto(new DefaultMutableTreeNode(dataTable), tmNode, tmNode.getChildCount());
                    }
                }
            }
        }
    }

    public void addToTree(Borehole bh, BoreholeDataset parent) {
        //First, look to see if the parent exists, if so, add this borehole to its children...
        boolean boreholeAdded = false;
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            // Identity match with no break, so each matching dataset node gets its own borehole
            // node.
            if (node.getUserObject() == parent) {
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.insertNodeInto(new DefaultMutableTreeNode(bh), node, node.getChildCount());
                boreholeAdded = true;
            }
        }

        if (!boreholeAdded) {
            //Create a new dataset node and add it, then start this all over again!
            addToTree(parent, null);
            addToTree(bh, parent);
        }

        repaint();
    }

    public void addToTree(MapShapeLayer msl) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        model.insertNodeInto(new DefaultMutableTreeNode(msl), mapShapeLayersNode, mapShapeLayersNode.getChildCount());
    }

    public void addToTree(MapPointLayer layer) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // Point layers sit beside the dataset nodes in the boreholes folder. The dataset searches
        // match those nodes by identity only.
        model.insertNodeInto(new DefaultMutableTreeNode(layer), boreholesNode, boreholesNode.getChildCount());
    }

    /**
     * Looks only at the children of each node in the features folder. Matches are by identity and
     * all of them are returned. The list is empty if none match.
     */
    public List<DefaultMutableTreeNode> findPlaceInFeatures(CompositeFeature o) {
        //Three node levels in the tree are Features, Feature objects, metadata... so look for a 
        //feature object
        List<DefaultMutableTreeNode> matchingNodes = new ArrayList<DefaultMutableTreeNode>();
        Enumeration<?> topLevelNodes = featuresNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode featureNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> featureLevelNodes = featureNode.children();

            while (featureLevelNodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) featureLevelNodes.nextElement();
                if (node.getUserObject() == o) {
                    matchingNodes.add(node);
                }
            }
        }
        return matchingNodes;
    }

    /**
     * Returns the fault node itself, not a path: the first MappedFault node whose stick list
     * contains fs, or null. contains compares with equals rather than identity.
     */
    public DefaultMutableTreeNode findTreePathToFaultStick(FaultStick fs) {
        Enumeration<?> topLevelNodes = faultsNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode faultTraceNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();

            if (faultTraceNode.getUserObject() instanceof MappedFault) {
                //Look for our fault stick in the list of sticks
                MappedFault mf = (MappedFault) faultTraceNode.getUserObject();
                if (mf.hasAssociatedFaultSticks()) {
                    if (mf.getAssociatedFaultSticks().contains(fs)) {
                        return faultTraceNode;
                    }
                }
            }
        }

        return null;
    }

    public DefaultMutableTreeNode getCroplineGroupNode(Cropline c) {
        // A null cropline returns null without searching.
        if (c == null) {
            return null;
        }
        Enumeration<TreeNode> en = croplinesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (!(node.getUserObject() instanceof CroplineGroup)) {
                continue;
            }
            String croplineGroup = ((CroplineGroup) node.getUserObject()).getRockCode();
            if (croplineGroup.equalsIgnoreCase(c.getRockCode())) {
                return node;
            }
        }
        return null;
    }

    public void addToTree(MetadataRecord record, MetadataIdentifier parent) {
        //We need to see what 'kind' of metadata object we have here. That will allow us to place our metadata record in the right place...
        DefaultMutableTreeNode parentsFolder = null;
        if (parent instanceof MappedFault) {
            parentsFolder = faultsNode;
        } else if (parent instanceof CrossSection) {
            parentsFolder = sectionsNode;
        } else if (parent instanceof Feature) {
            parentsFolder = featuresNode;
        } else if (parent instanceof Cropline) {
            parentsFolder = getCroplineGroupNode((Cropline) parent);
        } else if (parent instanceof FaultStick) {
            parentsFolder = findTreePathToFaultStick((FaultStick) parent);
        }

        if (parentsFolder != null) {
            Enumeration<?> topLevelNodes = parentsFolder.children();
            while (topLevelNodes.hasMoreElements()) {
                //NOTE: This is a tree level of one - should be ONE, otherwise we have a serious problem!
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
                if (node.getUserObject() == parent) {
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();

                    int index = node.getChildCount();
                    if (parent instanceof Feature) {
                        // Records under a feature go first, ahead of the feature object nodes
                        // beneath it. Everywhere else they are appended.
                        index = 0;
                    }
                    DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode(record);
                    model.insertNodeInto(recordNode, node, index);

                    if (record.hasEntries()) {
                        System.out.println("Metadata record has " + record.getEntries().size() + " entries");
                        for (MetadataEntry entry : record.getEntries()) {
                            System.out.println("Adding entry to record...");
                            // Each entry goes in at index 0, so the children end up in reverse of
                            // the order getEntries returns. Entries A, B, C show as C, B, A.
                            model.insertNodeInto(new DefaultMutableTreeNode(entry), recordNode, 0);
                            System.out.println("Record node now has " + recordNode.getChildCount() + " children");
                        }
                    }

                    TreePath tp = new TreePath(node.getPath());
                    navTree.expandPath(tp);
                }
            }
            if (parent instanceof CompositeFeature) {
                CompositeFeature cf = (CompositeFeature) parent;
                //Try finding its place inside the features folder as well....
                List<DefaultMutableTreeNode> matches = findPlaceInFeatures(cf);
                for (DefaultMutableTreeNode fNode : matches) {
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                    model.insertNodeInto(new DefaultMutableTreeNode(record), fNode, fNode.getChildCount());
                    TreePath tp = new TreePath(fNode.getPath());
                    navTree.expandPath(tp);
                }
            }

        }
    }

    public void addToTree(Feature parent, CompositeFeature mf) {
        Enumeration<?> topLevelNodes = featuresNode.children();
        while (topLevelNodes.hasMoreElements()) {
            //NOTE: This is a tree level of one - should be ONE, otherwise we have a serious problem!
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (node.getUserObject() == parent) {
                //This is our entry - add an object here.
                buildFeatureObjectNode(node, mf);
                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void addToTree(FaultStick fs, MappedFault parent) {
        Enumeration<?> topLevelNodes = faultsNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (node.getUserObject() == parent) {
                //Check the stick is not already under this fault
                Enumeration<?> traceNodes = node.children();
                while (traceNodes.hasMoreElements()) {
                    DefaultMutableTreeNode existingStickNode = (DefaultMutableTreeNode) traceNodes.nextElement();
                    // Duplicates are found by identity, among this fault's direct children only.
                    if (existingStickNode.getUserObject() == fs) {
                        System.out.println("Stick is already in the list");
                        return;
                    }
                }

                DefaultMutableTreeNode stickNode = new DefaultMutableTreeNode(fs);
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.insertNodeInto(stickNode, node, node.getChildCount());

                //Add the metadata, if any
                if (fs.hasMetadataID()) {
                    MetadataRecord meta = SessionWorkspace.getMetadataRecord(fs);
                    if (meta != null) {
                        DefaultMutableTreeNode metaNode = new DefaultMutableTreeNode(meta);
                        model.insertNodeInto(metaNode, stickNode, stickNode.getChildCount());
                        if (meta.hasEntries()) {
                            for (MetadataEntry me : meta.getEntries()) {
                                // Here entries are appended, so they keep the order getEntries
                                // returns.
                                model.insertNodeInto(new DefaultMutableTreeNode(me), metaNode, metaNode.getChildCount());
                            }
                        }
                    }
                }

                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void addToTree(MetadataEntry m) {
        //Metadata entries should inherit from metadata records in the tree, otherwise we have major problems
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() instanceof MetadataRecord) {
                MetadataRecord mr = (MetadataRecord) node.getUserObject();
                // Every record in the tree that contains the entry gets a node for it. There is no
                // check for an existing one, so repeated calls add more.
                if (mr.containsEntry(m)) {
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                    model.insertNodeInto(new DefaultMutableTreeNode(m), node, node.getChildCount());
                    TreePath tp = new TreePath(node.getPath());
                    navTree.expandPath(tp);
                }
            }
        }
    }

    public void addToTree(MetadataRecord m) {
        //Metadata records should inherit from a MetadataIdentifier in the tree
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() instanceof MetadataIdentifier) {
                // This skips the record's own node, so a record never becomes a child of itself.
                if (node.getUserObject() != m) { //this is really the check for duplicates
                    MetadataIdentifier mi = (MetadataIdentifier) node.getUserObject();
                    //Found a possible parent from the list
                    if (mi.hasMetadataID()) {
                        // A parent is any identifier with the same metadata ID, ignoring case.
                        // Each such node gets its own copy at the top of its children.
                        if (mi.getMetadataID().equalsIgnoreCase(m.getMetadataID())) {
                            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                            model.insertNodeInto(new DefaultMutableTreeNode(m), node, 0);
                            TreePath tp = new TreePath(node.getPath());
                            navTree.expandPath(tp);
                        }
                    }
                }
            }
        }
    }

    /**
     * An interval is placed only under a log node that sits under its borehole node, inside a
     * top-level node of the boreholes folder. If none matches, nothing is added. Every match found
     * gets its own node.
     */
    public void addToTree(BoreholeInterval bi, BoreholeLog parent, Borehole grandParent) {
        //NOTE:
        //  The parent here is a Log - the interval is only added where that log is already on the tree
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                if (boreholeNode.getUserObject() == grandParent) {
                    Enumeration<?> logNodes = boreholeNode.children();
                    while (logNodes.hasMoreElements()) {
                        DefaultMutableTreeNode boreholeLogNode = (DefaultMutableTreeNode) logNodes.nextElement();
                        if (boreholeLogNode.getUserObject() == parent) {
                            Enumeration<?> markerNodes = boreholeLogNode.children();
                            int markerPos = 0;
                            while (markerNodes.hasMoreElements()) {
                                DefaultMutableTreeNode existingMarkerNode = (DefaultMutableTreeNode) markerNodes.nextElement();
                                // Only the identical object counts as a duplicate. An equal but
                                // distinct interval is added again.
                                if (existingMarkerNode.getUserObject() == bi) {
                                    //Marker is already present in the tree - no CME!
                                    return;
                                }

                                if (existingMarkerNode.getUserObject() instanceof BoreholeInterval) {
                                    BoreholeInterval existingBI = (BoreholeInterval) existingMarkerNode.getUserObject();
                                    // Keeps the log's intervals in ascending order of top.
                                    // markerPos counts every child before the first interval with
                                    // a greater top. With tops 10, 20 and 40 and a new top of 30
                                    // it stops at 2, so the node goes between 20 and 40. An
                                    // interval whose top equals an existing one goes after it.
                                    if (existingBI.getTop() > bi.getTop()) {
                                        break;
                                    }
                                }
                                markerPos++;
                            }
                            //Add the new node to the tree.....
                            DefaultMutableTreeNode markerNode = new DefaultMutableTreeNode(bi);
                            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                            model.insertNodeInto(markerNode, boreholeLogNode, markerPos);

                            //Add the auxiliary attributes as children of the marker...
                            if (bi.getAuxiliaryAttributes() != null) {
                                if (bi.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
                                    // Each attribute becomes a child of the marker. The secondary
                                    // attributes of an extended attribute become children of that
                                    // attribute, giving two levels in all.
                                    for (AuxiliaryAttribute aa : bi.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                        DefaultMutableTreeNode attributeNode = new DefaultMutableTreeNode(BoreholeMarkerAttributeHolder.create(aa));
                                        markerNode.add(attributeNode);
                                        if (aa instanceof ExtendedAuxiliaryAttribute) {
                                            ExtendedAuxiliaryAttribute eaa = (ExtendedAuxiliaryAttribute) aa;
                                            if (eaa.getSecondaryAttributes() != null) {
                                                if (eaa.getSecondaryAttributes().getAuxiliaryAttributes() != null) {
                                                    for (AuxiliaryAttribute saa : eaa.getSecondaryAttributes().getAuxiliaryAttributes().values()) {
                                                        DefaultMutableTreeNode secondaryAttributeNode = new DefaultMutableTreeNode(BoreholeMarkerAttributeHolder.create(saa));
                                                        attributeNode.add(secondaryAttributeNode);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            TreePath tp = new TreePath(markerNode.getPath());
                            navTree.expandPath(tp);
                        }
                    }
                }
            }
        }
    }

    public void rebuildBoreholeLogTreeNode(BoreholeLog log, Borehole parent) {
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                if (boreholeNode.getUserObject() == parent) {
                    Enumeration<?> logNodes = boreholeNode.children();
                    while (logNodes.hasMoreElements()) {
                        DefaultMutableTreeNode boreholeLogNode = (DefaultMutableTreeNode) logNodes.nextElement();
                        if (boreholeLogNode.getUserObject() == log) {
                            boreholeLogNode.removeAllChildren();

                            buildUpLogInTree(log, boreholeLogNode);

                            //Now, reload the child nodes...
                            DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                            // The children were cleared and rebuilt directly on the nodes, so the
                            // model is reloaded from this node to tell the tree its structure
                            // changed.
                            model.reload(boreholeLogNode);

                            TreePath tp = new TreePath(boreholeLogNode.getPath());
                            // Collapsing and then expanding leaves the log node open after the
                            // reload.
                            navTree.collapsePath(tp);
                            navTree.expandPath(tp);

                            refresh();

                            // Only the first matching log node is rebuilt.
                            return;
                        }

                    }
                }
            }
        }
    }

    /**
     * Remove the nodes holding the given metadata record
     *
     * @param mr the metadata record to remove from the tree
     */
    public void removeFromTree(MetadataRecord mr) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            // Every node holding this record is removed, because one record can sit in several
            // places, such as the copies under feature objects.
            if (node.getUserObject() == mr) {
                //This is our node
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }
    }
}
