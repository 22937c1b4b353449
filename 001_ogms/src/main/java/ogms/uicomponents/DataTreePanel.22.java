package ogms.uicomponents;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.DatGenerator;
import ogms.api.grid.GridPropertyCategory;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.GridUtilities;
import ogms.api.grid.Regular3DGrid;
import ogms.context.SessionWorkspace;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Tree view of session objects grouped under fixed folder nodes. Every insert and removal goes
 * through the DefaultTreeModel so the JTree receives change events.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

    private ObjectTree navTree;

    private DefaultMutableTreeNode root;
    private DefaultMutableTreeNode sectionsNode;
    private DefaultMutableTreeNode boreholesNode;
    private DefaultMutableTreeNode faultsNode;

    /**
     * Grid nodes sit here, property definitions under each grid, and categories under each
     * definition.
     */
    private DefaultMutableTreeNode gridsNode;

    /**
     * Matching is by identity (==), not equals. The scan continues after a match, so every node
     * holding t is removed.
     */
    public void removeFromTree(Template t) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == t) {
                // Taken before removal, because a detached node has no parent and getPreviousLeaf
                // could no longer find its neighbour. Falls back to the parent when the node is
                // the first leaf in the tree.
                DefaultMutableTreeNode prevNode = node.getPreviousLeaf();
                if (prevNode == null) {
                    prevNode = (DefaultMutableTreeNode) node.getParent();
                }
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.removeNodeFromParent(node);
                // Expanding the neighbour keeps the area around the removed node open.
                TreePath tp = new TreePath(prevNode.getPath());
                navTree.expandPath(tp);
            }
        }

    }

    public void removeFromTree(MetadataEntry me) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == me) {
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

    public void removeFromTree(Feature f, CompositeFeature cf) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == cf) {
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
                // The composite is removed only where its parent node holds f. The same composite
                // under another feature is left in place.
                if (parentNode.getUserObject() == f) {
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                    model.removeNodeFromParent(node);
                    TreePath tp = new TreePath(parentNode.getPath());
                    navTree.expandPath(tp);
                }
            }
        }
    }

    public void removeFromTree(FaultStick fs, CrossSection cs) {
        // Both arguments are required; a null for either makes this a no-op.
        if (fs == null || cs == null) {
            return;
        }
        // Searches only under sectionsNode.
        Enumeration<TreeNode> en = sectionsNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == cs) {
                node.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) en.nextElement();
                    if (node2.getUserObject() == fs) {
                        DefaultMutableTreeNode stickFolderNode = (DefaultMutableTreeNode) node2.getParent();
                        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                        model.removeNodeFromParent(node2);

                        // The stick folder is removed with its last stick so no empty folder is
                        // left under the section.
                        if (stickFolderNode.getChildCount() == 0) {
                            model.removeNodeFromParent(stickFolderNode);
                        }
                        TreePath tp = new TreePath(node.getPath());
                        navTree.expandPath(tp);
                    }
                }
            }
        }
    }

    public void removeFromTree(FaultStick fs, MappedFault parent) {
        // Searches only under faultsNode.
        Enumeration<TreeNode> en = faultsNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == parent) {
                node.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) en.nextElement();
                    if (node2.getUserObject() == fs) {
                        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                        model.removeNodeFromParent(node2);
                        TreePath tp = new TreePath(node.getPath());
                        navTree.expandPath(tp);
                    }
                }
            }
        }
    }

    public void removeFromTree(BoreholeInterval bi) {
        // Only direct children are scanned at each level, unlike the breadth-first searches
        // elsewhere.
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                // The search walks a fixed depth: dataset folders, boreholes matched to the log's
                // parent record, logs, then intervals. bi.getParentLog() must be non-null.
                if (boreholeNode.getUserObject() == bi.getParentLog().getParentRecord()) {
                    Enumeration<?> logNodes = boreholeNode.children();
                    while (logNodes.hasMoreElements()) {
                        DefaultMutableTreeNode boreholeLogNode = (DefaultMutableTreeNode) logNodes.nextElement();
                        if (boreholeLogNode.getUserObject() == bi.getParentLog()) {
                            Enumeration<?> markerNodes = boreholeLogNode.children();
                            while (markerNodes.hasMoreElements()) {
                                DefaultMutableTreeNode markerNode = (DefaultMutableTreeNode) markerNodes.nextElement();
                                if (markerNode.getUserObject() == bi) {
                                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                                    model.removeNodeFromParent(markerNode);
                                    // Expands the borehole so its log nodes stay visible after the
                                    // interval goes.
                                    TreePath tp = new TreePath(boreholeNode.getPath());
                                    navTree.expandPath(tp);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void removeFromTree(MapShape ms) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == ms) {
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

    public void removeFromTree(ModelComponent mc) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == mc) {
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

    public void removeFromTree(MapShapeLayer msl) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == msl) {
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

    public void removeFromTree(MapPointLayer msl) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == msl) {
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

    /**
     * Catch-all for any user object, with the same identity match and neighbour expansion as the
     * typed overloads. Java picks a typed overload whenever the argument's static type matches
     * one.
     */
    public void removeFromTree(Object o) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == o) {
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

    @Override
    public void update(Template t) {
        // Any template change rebuilds the whole view instead of patching single nodes.
        refresh();
    }

    public void addToTree(GridPropertyDefinition gpd) {
        if (gpd == null || gpd.getParent() == null) {
            return;
        }
        // Lookup is by identity and limited to gridsNode.
        Enumeration<TreeNode> topLevelNodes = gridsNode.breadthFirstEnumeration();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (node.getUserObject() == gpd.getParent()) {
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                // Appended as the last child of every node under gridsNode that holds the parent
                // grid. If the grid has no node there, nothing is added.
                model.insertNodeInto(new DefaultMutableTreeNode(gpd), node, node.getChildCount());

                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    public void addToTree(GridPropertyCategory gpc, GridPropertyDefinition gpd) {
        if (gpc == null || gpd == null) {
            return;
        }
        Enumeration<TreeNode> topLevelNodes = gridsNode.breadthFirstEnumeration();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            // Categories go under the definition's node, so the definition must already be in the
            // tree. Otherwise this is a no-op.
            if (node.getUserObject() == gpd) {
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                model.insertNodeInto(new DefaultMutableTreeNode(gpc), node, node.getChildCount());

                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }

    }

    public void addToTree(GridDataObject gdo) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // Added after any existing grids.
        model.insertNodeInto(new DefaultMutableTreeNode(gdo), gridsNode, gridsNode.getChildCount());

        TreePath tp = new TreePath(gridsNode.getPath());
        navTree.expandPath(tp);

        // Only regular 3D grids get property nodes. Order matters here: the grid node must already
        // be in the tree before addToTree(gpd) can find it, and each definition must be added
        // before its categories.
        if (gdo instanceof Regular3DGrid) {
            Regular3DGrid r3d = (Regular3DGrid) gdo;
            if (r3d.hasProperties()) {
                for (GridPropertyDefinition gpd : r3d.getProperties().values()) {
                    addToTree(gpd);
                    if (gpd instanceof CategorizedProperty) {
                        CategorizedProperty cp = (CategorizedProperty) gpd;
                        if (cp.hasCategories()) {
                            for (GridPropertyCategory gpc : cp.getCategories()) {
                                addToTree(gpc, gpd);
                            }
                        }
                    }
                }
            }
        }
    }

    private void populateCubeXYZ(CategorizedProperty cp) {
        if (cp == null || !cp.hasCategories()) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "This property is empty. Please add one or more category values.", "No Categories", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (cp.getParent() == null) {
            System.err.println("Parent grid is null");
            return;
        }
        if (!(cp.getParent() instanceof Regular3DGrid)) {
            System.err.println("Parent grid is not 3D");
            return;
        }

        Regular3DGrid r3d = (Regular3DGrid) cp.getParent();

        // Same data-file rule as populateCube: declining cancels the load.
        if (!r3d.hasDataFile(cp)) {
            int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "This grid property currently has no binary data file associated\n" + "with it. Would you like to create one now?", "Create Data File?", JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }

            DatGenerator dg = new DatGenerator(r3d, cp, r3d.getPropertyFilePath(cp));
            dg.generate();
        }

        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("X,Y,Z,P File (*.txt)", "txt");
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Load Scattered Data");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
        int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getPath();
            // Remembered so the next chooser in the session opens in the same folder.
            SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
            try {
                // Runs on the calling thread, unlike populateCube, so the completion message
                // appears only after loading returns.
                GridUtilities.populate3DGridFromXYZ(filePath, cp, r3d);
                JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Grid population completed", "Complete", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    private void populateCube(CategorizedProperty cp) {
        // The category check comes first and is the only one reported to the user. A null or
        // non-3D parent grid is only logged to stderr.
        if (cp == null || !cp.hasCategories()) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "This property is empty. Please add one or more category values.", "No Categories", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (cp.getParent() == null) {
            System.err.println("Parent grid is null");
            return;
        }
        if (!(cp.getParent() instanceof Regular3DGrid)) {
            System.err.println("Parent grid is not 3D");
            return;
        }

        final Regular3DGrid r3d = (Regular3DGrid) cp.getParent();

        // Declining to create the data file cancels the whole operation. If accepted, the file is
        // generated on the calling thread at the path the grid reports for this property.
        if (!r3d.hasDataFile(cp)) {
            int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "This grid property currently has no binary data file associated\n" + "with it. Would you like to create one now?", "Create Data File?", JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }

            DatGenerator dg = new DatGenerator(r3d, cp, r3d.getPropertyFilePath(cp));
            dg.generate();
        }

        List<String> layerNames = new ArrayList<String>();
        final List<QueryableLayer> layers = new ArrayList<QueryableLayer>();

        if (SessionWorkspace.hasMeshes()) {
            for (TriangleMesh mesh : SessionWorkspace.getLoadedMeshes()) {
                layerNames.add(mesh.getName() + " [[ TIN ]]");
                layers.add(mesh);
            }
        }
        // Only 2D grids qualify as sample layers. 3D grids, including the target, are skipped.
        if (SessionWorkspace.hasGrids()) {
            for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
                if (gdo instanceof Grid2DDataObject) {
                    layerNames.add(gdo.getName() + " [[ GRID ]]");
                    layers.add((Grid2DDataObject) gdo);
                }
            }
        }

        // With nothing to sample, the mapping dialog is never shown.
        if (layers == null || layers.size() < 1) {
            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "There are no valid layers (e.g. Grids, TIN's) to sample within the session.", "No Layers", JOptionPane.ERROR_MESSAGE);
            return;
        }

        QueryableLayerSelectionDialog dialog = QueryableLayerSelectionDialog.buildDialog("Map Layers To Categories", layers, cp);

        // apply() is read as soon as setVisible returns, which reflects the user's choice only if
        // the dialog is modal.
        dialog.setVisible(true);

        if (dialog.apply()) {
            final Map<QueryableLayer, GridPropertyCategory> mappings = dialog.getLayerMapping();

            // Population runs off the event thread so the window stays responsive. The progress
            // reset and completion message are posted back with invokeLater because Swing
            // components should only be touched on the event thread.
            Thread loaderThread = new Thread() {
                @Override
                public void run() {
                    GridUtilities.populate3DGrid(mappings, cp, r3d, SessionWorkspace.getProgressWidget());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            SessionWorkspace.getProgressWidget().setValue(0);
                            SessionWorkspace.getProgressWidget().setString("");
                            JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Grid population completed", "Complete", JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                }
            };

            loaderThread.start();
        }
    }

    public void removeFromTree(GridPropertyCategory gpc) {
        Enumeration<TreeNode> en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == gpc) {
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

    private void createUnconformity(boolean fromObjects) {
        if (!fromObjects) {
            String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Enter a name for the unconformity", JOptionPane.QUESTION_MESSAGE);

            // Cancel returns null, and blank input is ignored. The name is stored as typed,
            // without trimming.
            if (s != null && s.trim().length() > 0) {
                Unconformity uc = new Unconformity();
                uc.setName(s);
                SessionWorkspace.addUnconformity(uc);
            }
        } else {
            if (SessionWorkspace.hasCrossSections()) {
                // A set, so a label found in several sections yields a single unconformity.
                Set<String> allLabels = new HashSet<String>();

                for (CrossSection cs : SessionWorkspace.getCrossSections()) {
                    Set<String> labels = CrossSectionUtils.findUnconformityLabels(cs);
                    if (labels != null) {
                        allLabels.addAll(labels);
                    }
                }

                // With no cross sections or no labels found, the method returns without showing
                // any message.
                if (!allLabels.isEmpty()) {
                    // Skip labels that already have an unconformity of the same name
                    if (SessionWorkspace.hasUnconformities()) {
                        for (Unconformity uc : SessionWorkspace.getUnconformities()) {
                            // Only the existing name is uppercased, so a label is skipped only
                            // when it equals that uppercase form exactly. getName() must not
                            // return null here.
                            if (allLabels.contains(uc.getName().toUpperCase())) {
                                allLabels.remove(uc.getName().toUpperCase());
                            }
                        }
                    }

                    if (!allLabels.isEmpty()) {
                        for (String s : allLabels) {
                            Unconformity uc = new Unconformity();
                            uc.setName(s);
                            SessionWorkspace.addUnconformity(uc);
                        }
                        // Called once, after all new unconformities are registered.
                        SessionWorkspace.associateDiscontinuitiesWithGeometries();
                        // By now allLabels holds only the names just created, so its size is the
                        // number created.
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Creation process complete.\n" + allLabels.size() + " unconformities created.", "Done", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "No new unconformity objects created.", "Done", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        }
    }

}
