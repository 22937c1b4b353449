package ogms.uicomponents;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.context.SessionWorkspace;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

@SuppressWarnings("serial")
public class DataTreePanel
    extends JPanel
    implements MouseListener, TemplateObserver, BoreholeLogObserver,
               ClockWatcher
{
    /**
     * The tree node to use to represent the root sections node in the tree.
     */
    private DefaultMutableTreeNode sectionsNode;

    /**
     * The tree node to use to represent the root croplines node in the tree.
     */
    private DefaultMutableTreeNode croplinesNode;

    /**
     * The tree model to use to manipulate nodes in the tree.
     */
    private DefaultTreeModel treeModel;

    /**
     * The tree widget used to display the nodes we construct.
     */
    private ObjectTree navTree;

    /**
     * Build the tree nodes displaying the {@link MappedFault}.
     * @param mf The fault trace to build nodes for.
     * @return The constructed fault node.
     */
    private DefaultMutableTreeNode buildFaultTraceNode(MappedFault mf)
    {
        // The fault node holds the MappedFault itself. Its metadata node is added before any stick
        // nodes, so when present it is always the first child.
        DefaultMutableTreeNode fNode = new DefaultMutableTreeNode(mf);

        //Add the fault trace metadata node, if any
        if (mf.hasMetadataID())
        {
            MetadataRecord record = SessionWorkspace.getMetadataRecord(mf);
            if (record != null)
            {
                //Create the metadata record node
                DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                //Add all the entries under this
                if (record.hasEntries())
                {
                    for (MetadataEntry entry : record.getEntries())
                    {
                        mNode.add(new DefaultMutableTreeNode(entry));
                    }
                }

                fNode.add(mNode);
            }
            else
            {
                // A missing metadata record is only logged. The fault node is still returned, just
                // without a metadata child.
                System.err.println(
                    "Couldn't find metadata entry for fault trace "
                    + mf.getMetadataID());
            }
        }

        //Add a node for each associated fault stick
        if (mf.hasAssociatedFaultSticks())
        {
            for (FaultStick stick: mf.getAssociatedFaultSticks())
            {
                DefaultMutableTreeNode stickNode = new DefaultMutableTreeNode(stick);
                fNode.add(stickNode);

                // Each stick node is added to the fault before its metadata is looked up, so a
                // stick with no record still appears, as a leaf.
                if (stick.hasMetadataID())
                {
                    MetadataRecord record = SessionWorkspace.getMetadataRecord(stick);
                    if (record != null)
                    {
                        //Create the metadata record node
                        DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                        //Add all the entries under this
                        if (record.hasEntries())
                        {
                            for (MetadataEntry entry : record.getEntries())
                            {
                                mNode.add(new DefaultMutableTreeNode(entry));
                            }
                        }

                        stickNode.add(mNode);
                    }
                    else
                    {
                        System.err.println(
                            "Couldn't find metadata entry for fault stick "
                            + stick.getMetadataID());
                    }
                }
            }
        }

        return fNode;
    }

    /**
     * Recursion mirrors the strat column hierarchy, one tree node per StratColumnNode, with
     * children kept in getChildren order. Depth is bounded only by the column's own depth.
     */
    private void populateStratNodes(DefaultMutableTreeNode parentTreeNode,
        StratColumnNode stratNode)
    {
        DefaultMutableTreeNode dmnt = new DefaultMutableTreeNode(stratNode);
        parentTreeNode.add(dmnt);

        if (stratNode.hasChildren())
        {
            for (StratColumnNode scn: stratNode.getChildren())
            {
                populateStratNodes(dmnt, scn);
            }
        }
    }

    private void populateCompoundPolygonNodes(
        DefaultMutableTreeNode parentTreeNode,
        CompoundMapShapePolygon compoundPolygonNode)
    {
        // The tree node holds the primitive polygon, not the compound wrapper. Inner polygons nest
        // beneath it recursively.
        DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(
            compoundPolygonNode.getPrimitivePolygon());
        parentTreeNode.add(dmtn);

        if (compoundPolygonNode.isCompound())
        {
            for (CompoundMapShapePolygon cmp :
                compoundPolygonNode.getInnerPolygons())
            {
                populateCompoundPolygonNodes(dmtn, cmp);
            }
        }
    }

    public void insertNode(GeologicalObject go)
    {
        if (go instanceof CrossSection)
        {
            // This adds to the node directly rather than through treeModel.insertNodeInto, unlike
            // the cropline branch.
            sectionsNode.add(
                new DefaultMutableTreeNode((CrossSection) go));
        }
        else if (go instanceof Cropline)
        {
            String rockCode = ((Cropline) go).getRockCode();

            // Breadth-first from croplinesNode visits the root, then the groups, then individual
            // lines. Only nodes holding a CroplineGroup are compared.
            @SuppressWarnings("unchecked")
            Enumeration<TreeNode> en = croplinesNode.breadthFirstEnumeration();
            boolean groupExists = false;
            while (en.hasMoreElements())
            {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) en.nextElement();
                if (node.getUserObject() instanceof CroplineGroup)
                {
                    String croplineGroup =
                        ((CroplineGroup) node.getUserObject()).getRockCode();
                    // Rock codes match case-insensitively, so "abc" joins a group made for "ABC".
                    // A null rock code never matches here, so it always leads to a new group.
                    if (croplineGroup.equalsIgnoreCase(rockCode))
                    {
                        groupExists = true;

                        // Add the new node to this group
                        DefaultMutableTreeNode individualLineNode =
                            new DefaultMutableTreeNode((Cropline) go);
                        // Appending at getChildCount keeps lines in insertion order within a
                        // group.
                        treeModel.insertNodeInto(individualLineNode,
                            node, node.getChildCount());
                        TreePath tp = new TreePath(node.getPath());
                        // Expand the group so the newly added line is visible.
                        navTree.expandPath(tp);
                        // Only the first matching group receives the line.
                        break;
                    }
                }
            }

            if (!groupExists)
            {
                // The group is fully built, with its line already attached, before the single
                // insertNodeInto call. One model event therefore covers both nodes.
                CroplineGroup newGroup = new CroplineGroup(rockCode);
                DefaultMutableTreeNode newGroupNode =
                    new DefaultMutableTreeNode(newGroup);

                DefaultMutableTreeNode individualLineNode =
                    new DefaultMutableTreeNode((Cropline) go);
                newGroupNode.add(individualLineNode);

                treeModel.insertNodeInto(newGroupNode, croplinesNode,
                    croplinesNode.getChildCount());
            }
        }

        // Any other GeologicalObject type is ignored, but the panel is still refreshed.
        refresh();
    }

    @SuppressWarnings("unchecked")
    public void removeNode(GeologicalObject go)
    {
        if (go instanceof Cropline)
        {
            String rockCode = ((Cropline) go).getRockCode();

            // Every group whose rock code matches, case-insensitively, is searched, since this
            // loop has no break.
            Enumeration<TreeNode> en1 = croplinesNode.breadthFirstEnumeration();
            while (en1.hasMoreElements())
            {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode) en1.nextElement();
                if (node.getUserObject() instanceof CroplineGroup)
                {
                    String croplineGroup =
                        ((CroplineGroup) node.getUserObject()).getRockCode();
                    if (croplineGroup.equalsIgnoreCase(rockCode))
                    {
                        // The enumeration starts with the group node itself
                        Enumeration<TreeNode> en2 =
                            node.breadthFirstEnumeration();
                        while(en2.hasMoreElements())
                        {
                            DefaultMutableTreeNode clNode =
                                (DefaultMutableTreeNode) en2.nextElement();
                            // Equality is by Cropline.equals, not identity. Within a group only
                            // the first equal line is removed.
                            if (clNode.getUserObject() instanceof Cropline
                                && ((Cropline) clNode.getUserObject()).equals(
                                (Cropline) go))
                            {
                                treeModel.removeNodeFromParent(clNode);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Refresh runs even when go is not a Cropline or no match was found.
        refresh();
    }

    public void refresh()
    {
        // Revalidate relays out the panel before repaint redraws it.
        this.revalidate();
        this.repaint();
    }
}
