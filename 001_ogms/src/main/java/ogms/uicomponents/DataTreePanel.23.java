package ogms.uicomponents;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import ogms.api.image.GenericImage;
import ogms.context.AnnotationsLayerManager;
import ogms.context.PointLayerManager;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.io.geophysical.RasterTransectImporter;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Linkage;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.SiteAssessment;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;
import uk.ac.draviren.squirrel.api.util.time.TimeKeeper;

/**
 * A tree data panel.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

    private DefaultMutableTreeNode annotationsNode;
    private DefaultMutableTreeNode boreholesNode;
    private DefaultMutableTreeNode mapShapeLayersNode;
    private DefaultMutableTreeNode unconformitiesNode;
    private DefaultMutableTreeNode imagesNode;
    private DefaultMutableTreeNode phasesNode;
    private DefaultMutableTreeNode sourcesNode;
    private DefaultMutableTreeNode receptorsNode;
    private DefaultMutableTreeNode pathwaysNode;
    private DefaultMutableTreeNode contaminantsNode;
    private DefaultMutableTreeNode linkagesNode;
    private DefaultMutableTreeNode networkDiagramsNode;
    private ObjectTree navTree;

    public void addToTree(Unconformity uc) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // The node is appended through the model so the tree view is notified, and then the branch
        // is expanded to show it.
        model.insertNodeInto(new DefaultMutableTreeNode(uc), unconformitiesNode, unconformitiesNode.getChildCount());
        TreePath tp = new TreePath(unconformitiesNode.getPath());
        navTree.expandPath(tp);
    }

    public void removeFromTree(Unconformity uc) {
        Enumeration en = unconformitiesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            // Matching is by identity, not equals(), so only the instance that was added will be
            // found. The walk does not stop at the first match.
            if (node.getUserObject() == uc) {
                // The previous leaf is looked up before the node is detached, because a removed
                // node has no neighbours left to ask. getPreviousLeaf walks the whole tree, so the
                // path expanded afterwards may lie in a branch before this one. When the node is
                // the very first leaf, its parent is expanded instead.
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

    public String createAnnotationsLayer(String name) {
        String s = name;
        // A null name asks the user. Cancelling the dialog gives null, and a blank entry creates
        // no layer, but the entry is still returned as typed.
        if (name == null) {
            s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
        }
        if (s != null && s.trim().length() > 0) {
            AnnotationsLayerManager.addLayer(s, "MAP_LAYER");
            TreePath tp = new TreePath(annotationsNode.getPath());
            navTree.expandPath(tp);
        }
        return s;
    }

    public String createMapShapeLayer(String name) {
        String s = name;
        if (name == null) {
            s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
        }
        if (s != null && s.trim().length() > 0) {
            ShapeLayerManager.addLayer(s);
            TreePath tp = new TreePath(mapShapeLayersNode.getPath());
            navTree.expandPath(tp);
        }
        return s;
    }

    public MapPointLayer createMapPointLayer(String name) {
        String s = name;
        if (name == null) {
            s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
        }
        // This stays null when the user cancels or enters a blank name, and callers then get null.
        MapPointLayer mpl = null;
        if (s != null && s.trim().length() > 0) {
            mpl = PointLayerManager.addLayer(s);
            SessionWorkspace.addToTree(mpl);
            // The point layer is added through SessionWorkspace, and the boreholes branch is the
            // one expanded.
            TreePath tp = new TreePath(boreholesNode.getPath());
            navTree.expandPath(tp);
        }
        return mpl;
    }

    public void removeFromTree(BoreholeLog log) {
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                // Logs sit three levels down, under dataset, then borehole, then log. The borehole
                // is matched by identity with the log's parent record.
                if (boreholeNode.getUserObject() == log.getParentRecord()) {
                    Enumeration<?> logNodes = boreholeNode.children();
                    while (logNodes.hasMoreElements()) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) logNodes.nextElement();
                        if (node.getUserObject() == log) {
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
        }
    }

    public void removeFromTree(BoreholeDataset bds) {
        Enumeration en = boreholesNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() == bds) {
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

    public void rebuildLogTree(BoreholeLog l) {
        rebuildBoreholeLogTreeNode(l, l.getParentRecord());
    }

    @Override
    public void notify(BoreholeLog l) {
        // Change codes 1, 2 and 3 all cause a full rebuild of the log's node. Any other code
        // leaves the tree as it is.
        if (l.getCurrentChange() == 1 || l.getCurrentChange() == 3) {
            rebuildLogTree(l);
        } else if (l.getCurrentChange() == 2) {
            rebuildLogTree(l);
        }
    }

    public void addToTree(BoreholeLog log) {
        Enumeration<?> topLevelNodes = boreholesNode.children();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode bdsNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            Enumeration<?> boreholeNodes = bdsNode.children();
            while (boreholeNodes.hasMoreElements()) {
                DefaultMutableTreeNode boreholeNode = (DefaultMutableTreeNode) boreholeNodes.nextElement();
                // The log is inserted under every borehole node that holds its parent record. If
                // none does, nothing is added.
                if (boreholeNode.getUserObject() == log.getParentRecord()) {
                    DefaultMutableTreeNode logNode = new DefaultMutableTreeNode(log);
                    DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                    // Inserting through the model notifies the tree, and the log node must be
                    // attached before its contents are built into it.
                    model.insertNodeInto(logNode, boreholeNode, boreholeNode.getChildCount());
                    buildUpLogInTree(log, logNode);
                    TreePath tp = new TreePath(boreholeNode.getPath());
                    navTree.expandPath(tp);
                }
            }
        }
    }

    private void importRasterTransect(CrossSection cs) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Import Raster Transect");
        chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

        int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filePath = chooser.getSelectedFile().getPath();

            if (filePath != null) {
                // The directory is remembered only once a file has been approved.
                SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

                // Any answer other than YES, including closing the dialog, treats Z as absolute
                // elevation.
                boolean relativeDepth = false;

                int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
                        "Is the Z value of this dataset a relative depth (rather\nthan an absolute elevation).",
                        "Z Datum", JOptionPane.YES_NO_OPTION);

                if (answer == JOptionPane.YES_OPTION) {
                    relativeDepth = true;
                }

                try {
                    RasterTransect rt = RasterTransectImporter.doImport(filePath, relativeDepth);

                    if (rt != null) {
                        cs.addRasterTransect(rt);
                        // Every panel in this list is cast to SectionWindow. Only windows showing
                        // this cross-section are refreshed.
                        for (JPanel sw : SessionWorkspace.getListSectionWindows()) {
                             System.out.println(cs.getName());
                            if(((SectionWindow)sw).getCrossSection() == cs){
                                ((SectionWindow)sw).updateVisibilityOfTransects(rt, Boolean.TRUE);
                                ((SectionWindow)sw).getSectionTransectsPanel().refreshGraphics();
                                ((SectionWindow)sw).getGraphicsPanel().refreshGraphics(false);
                            }
                        }
                
                    }
                } catch (IOException e) {
                    // TODO: use a logger
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void updateClockWatcher(TimeKeeper tk) {
        // A null time keeper leaves the tree untouched.
        if (tk != null) {
            refresh();
        }
    }

    public void initCSMInTree(Phase p, boolean create) {
        Enumeration<TreeNode> topLevelNodes = phasesNode.breadthFirstEnumeration();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (node.getUserObject() == p) {
                DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
                // The six category nodes go in the same order that populateCSMInTree uses. The
                // category fields are reassigned here, so later additions through them go to this
                // phase's nodes.
                if (create) {                    
                    sourcesNode = new DefaultMutableTreeNode("Sources");
                    receptorsNode = new DefaultMutableTreeNode("Receptors");
                    pathwaysNode = new DefaultMutableTreeNode("Pathways");
                    contaminantsNode = new DefaultMutableTreeNode("Contaminants");
                    linkagesNode = new DefaultMutableTreeNode("Pollutant Linkages");
                    networkDiagramsNode = new DefaultMutableTreeNode("Network Diagrams");
                    model.insertNodeInto(sourcesNode, node, node.getChildCount());
                    model.insertNodeInto(contaminantsNode, node, node.getChildCount());
                    model.insertNodeInto(pathwaysNode, node, node.getChildCount());
                    model.insertNodeInto(receptorsNode, node, node.getChildCount());
                    model.insertNodeInto(linkagesNode, node, node.getChildCount());  
                    model.insertNodeInto(networkDiagramsNode, node, node.getChildCount());
                } else {
                    // The phase node keeps its place but loses every category and attribute child.
                    node.removeAllChildren();
                }
                TreePath tp = new TreePath(node.getPath());
                navTree.expandPath(tp);
            }
        }
    }

    private DefaultMutableTreeNode getModelComponentParentNode(Phase p, ModelComponent mc) {
        Enumeration<TreeNode> topLevelNodes = phasesNode.breadthFirstEnumeration();
        while (topLevelNodes.hasMoreElements()) {
            DefaultMutableTreeNode phaseNode = (DefaultMutableTreeNode) topLevelNodes.nextElement();
            if (phaseNode.getUserObject() == p) {
                Enumeration<?> mcParentNodes = phaseNode.children();
                while (mcParentNodes.hasMoreElements()) {
                    DefaultMutableTreeNode mcParentNode = (DefaultMutableTreeNode) mcParentNodes.nextElement();
                    if (mc instanceof Source) {
                        // Category nodes are found by their label text, so these strings must stay
                        // identical to the labels given where the categories are built. Linkages
                        // and network diagrams have no case here and always yield null.
                        if (mcParentNode.getUserObject().toString().equals("Sources")) {
                            return mcParentNode;
                        }
                    } else if (mc instanceof Receptor) {
                        if (mcParentNode.getUserObject().toString().equals("Receptors")) {
                            return mcParentNode;
                        }
                    } else if (mc instanceof Pathway) {
                        if (mcParentNode.getUserObject().toString().equals("Pathways")) {
                            return mcParentNode;
                        }
                    } else if (mc instanceof Contaminant) {
                        if (mcParentNode.getUserObject().toString().equals("Contaminants")) {
                            return mcParentNode;
                        }
                    }
                }
            }
        }
        // This is also reached when the phase has no node or the component is of none of the four
        // matched types.
        return null;
    }

    /**
     * Populate the conceptual site model tree with sources, receptors, pathways and links
     * @param p
     */
    public void populateCSMInTree(Phase p, SiteAssessment sa) {
        
        // Handles are compared case-insensitively. For example, "abc" and "ABC" compare equal, and
        // Collections.sort is stable, so such items keep the order the assessment returned. A null
        // handle throws.
        Comparator<ModelComponent> handleComparator = new Comparator<ModelComponent>() {

            @Override
            public int compare(ModelComponent p1, ModelComponent p2) {
                return p1.getHandle().toUpperCase().compareTo(p2.getHandle().toUpperCase());
            }
        };
        
        DefaultMutableTreeNode phaseNode = new DefaultMutableTreeNode(p);
        // These nodes are attached directly rather than through the model, and the branch is
        // expanded once at the end.
        phasesNode.add(phaseNode);
        // add auxiliary attributes to the phase node         
        AuxiliaryAttributes attrs = p.getAuxiliaryAttributes();         
        // An attributes node is always the phase's first child, even when attrs is null or empty,
        // so the category nodes start at index 1.
        DefaultMutableTreeNode bdsAttrsNode =                 
                new DefaultMutableTreeNode(attrs);         
        phaseNode.add(bdsAttrsNode);        
        
        if ((attrs != null) && !attrs.isEmpty()) {
            
            List<String> attrNames = new ArrayList<String>();
            
            attrNames.addAll(attrs.getAvailableAttributeNames());
            // Attribute names are sorted in natural String order, which is case-sensitive, unlike
            // the handle sort.
            Collections.sort(attrNames);
            
            for (String s : attrNames) {
                
                AuxiliaryAttribute aa =
                        attrs.getAuxiliaryAttribute(s);
                
                DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                
                bdsAttrsNode.add(aaNode);
            }                
        }
        // The category fields now point at this phase's nodes and replace those of any phase built
        // earlier.
        sourcesNode = new DefaultMutableTreeNode("Sources");
        phaseNode.add(sourcesNode);
        
        List<ModelComponent> sList = new ArrayList<ModelComponent>();
        sList.addAll(sa.getSourcesByPhase(p));
        Collections.sort(sList, handleComparator);
        
        for (ModelComponent mc : sList) {
            createModelComponentNode(p, mc, sourcesNode);            
        }
        contaminantsNode = new DefaultMutableTreeNode("Contaminants");
        phaseNode.add(contaminantsNode);
        
        List<ModelComponent> cList = new ArrayList<ModelComponent>();
        cList.addAll(sa.getContaminantsByPhase(p));
        Collections.sort(cList, handleComparator);
        
        for (ModelComponent mc : cList) {
            createModelComponentNode(p, mc, contaminantsNode);            
        }
        pathwaysNode = new DefaultMutableTreeNode("Pathways");
        phaseNode.add(pathwaysNode);
        
        List<ModelComponent> pList = new ArrayList<ModelComponent>();
        pList.addAll(sa.getPathwaysByPhase(p));
        Collections.sort(pList, handleComparator);
        
        for (ModelComponent mc : pList) {
            createModelComponentNode(p, mc, pathwaysNode);            
        }
        receptorsNode = new DefaultMutableTreeNode("Receptors");
        phaseNode.add(receptorsNode);
        
        List<ModelComponent> rList = new ArrayList<ModelComponent>();
        rList.addAll(sa.getReceptorsByPhase(p));
        Collections.sort(rList, handleComparator);
        
        for (ModelComponent mc : rList) {
            createModelComponentNode(p, mc, receptorsNode);            
        }        
        linkagesNode = new DefaultMutableTreeNode("Pollutant Linkages");
        phaseNode.add(linkagesNode);        
        
        // Every linkage of the assessment is listed under this phase without filtering by p, and
        // in the assessment's own order.
        for (Linkage linkage : sa.getLinkages()) {
            linkagesNode.add(createLinkageNode(p, linkage, linkagesNode));
        }            
        networkDiagramsNode = new DefaultMutableTreeNode("Network Diagrams");
        phaseNode.add(networkDiagramsNode);    
        if (p != null && p.getNetWorkDiagrams() != null) {  
            for (NetworkDiagram nd : p.getNetWorkDiagrams()) {
                networkDiagramsNode.add(new DefaultMutableTreeNode(nd));
            }
        }    
        TreePath tp = new TreePath(phasesNode.getPath());
        navTree.expandPath(tp);   
    }
    
    /**
     * This wraps the linkage in a leaf. The caller attaches it, because the node is not added to
     * parentNode here.
     */
    private MutableTreeNode createLinkageNode(Phase p, Linkage linkage, DefaultMutableTreeNode parentNode) {
        DefaultMutableTreeNode linkageNode = new DefaultMutableTreeNode(linkage);                        
        return linkageNode;
    } 

    /**
     * This appends the component at the end of node. Its attributes node is always its first
     * child, even when attrs is null or empty.
     */
    public void createModelComponentNode(Phase p, ModelComponent mc, DefaultMutableTreeNode node) {        
        DefaultMutableTreeNode mcNode = new DefaultMutableTreeNode(mc);
        node.add(mcNode);
        AuxiliaryAttributes attrs = mc.getAuxiliaryAttributes();
        DefaultMutableTreeNode bdsAttrsNode =                 
                new DefaultMutableTreeNode(attrs);
        mcNode.add(bdsAttrsNode);        

        if (attrs != null && !attrs.isEmpty()) {

            List<String> attrNames = new ArrayList<String>();         
            attrNames.addAll(attrs.getAvailableAttributeNames());
            Collections.sort(attrNames);

            for (String s : attrNames) {                    
                AuxiliaryAttribute aa = attrs.getAuxiliaryAttribute(s);                    
                DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                bdsAttrsNode.add(aaNode);
            }                
        }
    } 
    
    public void addToTree(GenericImage o) {
        DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
        // The node is appended through the model so the view updates, and the images branch is
        // then expanded.
        model.insertNodeInto(new DefaultMutableTreeNode(o), imagesNode, imagesNode.getChildCount());
        TreePath tp = new TreePath(imagesNode.getPath());
        navTree.expandPath(tp);
    }

    public void removeFromTree(GenericImage o) {
        Enumeration en = imagesNode.breadthFirstEnumeration();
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
   
    /**
     * Only the linkages node of the most recently built phase is searched.
     */
    public void removeLinkageFromModelAndTree(Linkage o) {
        Enumeration en = linkagesNode.breadthFirstEnumeration();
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
        // The linkage is removed from the site whether or not a tree node was found.
        CSMManager.getSite().removeLinkage(o);
    }    
    
}
