/*
 * Shows a borehole dataset as a Swing tree inside a scrolled, bevel-bordered panel. The
 * constructor builds a fixed Workspace root with a Boreholes child and hands the model to an
 * ObjectTree. setBoreholeDataset stores the dataset and calls loadObjects. loadObjects rebuilds
 * the dataset, borehole, log and marker levels under Boreholes, then signals the model once. The
 * root and Boreholes nodes are created once and kept, so only the subtree below Boreholes changes
 * between loads.
 */
package ogms.uicomponents.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import ogms.uicomponents.ObjectTree;

import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;

class GenericObjectTree extends JPanel implements MouseListener{

        private DefaultMutableTreeNode root;
        /**
         * Holds exactly one child after any load: the node wrapping the current dataset.
         */
        private DefaultMutableTreeNode boreholesNode;
        
        private DefaultTreeModel treeModel;
       
        private ObjectTree navTree;

        /**
         * Stays null until setBoreholeDataset is called; loadObjects copes with null by leaving an
         * empty dataset node.
         */
        private BoreholeDataset bds = null;
        
    public GenericObjectTree() {


        setBackground(Color.white);
        setBorder(new BevelBorder(BevelBorder.LOWERED));

        root = new DefaultMutableTreeNode("Workspace");
        

        boreholesNode = new DefaultMutableTreeNode("Boreholes");

        root.add(boreholesNode);
        
        treeModel = new DefaultTreeModel(root);
        treeModel.addTreeModelListener(myTreeModelListener());

        navTree = new ObjectTree();
        navTree.setModel(treeModel);
        navTree.setEnabled(true);
        navTree.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        navTree.setRowHeight(20);
        
        
         // The same colour values go both to the Swing setters and to ObjectTree's own colour
         // setters.
         navTree.setBackground(new Color(129, 126, 118));
        navTree.setForeground(Color.WHITE);
        navTree.setTextColour(Color.WHITE);
        navTree.setBackgroundColour(new Color(129, 126, 118));
        navTree.setSelectedBackgroundColour(new Color(113, 143, 79));
        navTree.addMouseListener(this);
        setLayout(new BorderLayout());
                
        // Adding without a constraint puts the scroll pane in the BorderLayout centre, so the tree
        // fills the panel.
        this.add(new JScrollPane(navTree));

    }
    
    
    /**
     * Rebuilds everything under the Boreholes node from bds. Children are changed on the nodes
     * directly, then one structure-changed event is raised for the Boreholes node.
     */
    public void loadObjects() {
         // Clearing first means a repeated load replaces the previous tree rather than adding to
         // it.
         boreholesNode.removeAllChildren();
         // A node is added for the dataset even when bds is null, so the Boreholes node always has
         // one child after loading.
         DefaultMutableTreeNode bdsNode = new DefaultMutableTreeNode(bds);
         boreholesNode.add(bdsNode);
         
         // Without boreholes the tree stops at the dataset node, but the structure event is still
         // fired so the view drops the old children.
         if (bds == null || !bds.hasBoreholes()) {
             treeModel.nodeStructureChanged(boreholesNode);
             return;
         }
         
         // Null entries in the borehole list are skipped; a borehole without logs still gets its
         // own leaf node.
         for (Borehole eachBH : bds.getBoreholes()) {
             if (eachBH != null) {
                DefaultMutableTreeNode bNode = new DefaultMutableTreeNode(eachBH);
                if (eachBH.hasLogs()) {
                    for (BoreholeLog log : eachBH.getLogs()) {
                        DefaultMutableTreeNode logNode = new DefaultMutableTreeNode(log);
                        bNode.add(logNode);

                        // Every log that is not interval-based is cast to PickBasedBoreholeLog, so
                        // a log of any third type would throw ClassCastException at that cast.
                        if (log instanceof IntervalBasedBoreholeLog) {
                            IntervalBasedBoreholeLog castLog = (IntervalBasedBoreholeLog)log;
                            // Add any Markers
                            if (castLog.getMarkers() != null) {
                                for (BoreholeInterval marker : castLog.getMarkers()) {
                                    DefaultMutableTreeNode markerNode = new DefaultMutableTreeNode(marker);
                                    logNode.add(markerNode);
                                }
                            }
                        } else {
                            PickBasedBoreholeLog castLog = (PickBasedBoreholeLog)log;
                            // Add any Markers
                            if (castLog.getMarkers() != null) {
                                for (BoreholePick marker : castLog.getMarkers()) {
                                    DefaultMutableTreeNode markerNode = new DefaultMutableTreeNode(marker);
                                    logNode.add(markerNode);
                                }
                            }
                        }
                    }
                }
                // The borehole node is attached only after its log subtree is complete; nothing is
                // inserted through the model, so the single event below is what updates the view.
                bdsNode.add(bNode);
            }
         }
         // One nodeStructureChanged on Boreholes covers all the children replaced above.
         treeModel.nodeStructureChanged(boreholesNode);
    }



    public void mouseClicked(MouseEvent e) {



    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

        
    }

    public void mouseReleased(MouseEvent e) {

    }

    

    private TreeModelListener myTreeModelListener() {
        return new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {}
            public void treeNodesInserted(TreeModelEvent e) {}
            public void treeNodesRemoved(TreeModelEvent e) {}
            public void treeStructureChanged(TreeModelEvent e) {}
        };
    }

    public BoreholeDataset getBoreholeDataset() {
        return bds;
    }


    @SuppressWarnings("static-access")
    public void setBoreholeDataset(BoreholeDataset bds) {
        // The field must be set before loadObjects runs, because loadObjects reads bds rather than
        // taking a parameter.
        this.bds = bds;
        this.loadObjects();
    }

    /**
     * validate lays out the panel again before repaint redraws it; the tree contents themselves
     * are rebuilt only by loadObjects.
     */
    public void refresh() {
        validate();
        repaint();
    }
}
