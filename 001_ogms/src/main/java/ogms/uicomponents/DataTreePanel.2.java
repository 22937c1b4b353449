package ogms.uicomponents;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import ogms.context.SessionWorkspace;
import ogms.porcupine.rockheadtools.RockheadFilters;
import ogms.porcupine.rockheadtools.RockheadSession;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeInterval;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholePick;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.ProfilePointValues;
import uk.ac.draviren.squirrel.api.geologicalobjects.RasterTransect;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.io.resources.FileResource;
import uk.ac.draviren.squirrel.api.io.resources.FileSet;
import uk.ac.draviren.squirrel.api.io.resources.FileSetManager;
import uk.ac.draviren.squirrel.api.metadata.AGSMetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.CompositeFeature;
import uk.ac.draviren.squirrel.api.metadata.ExtendedAuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.ExternalProject;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataIdentifier;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.ProjectManager;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableManager;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/** Panel holding the data navigation tree.
 * 
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {



    /** The navigation tree shown in this panel.
     * 
     */
    private ObjectTree navTree;



    /** Builds the location folder in the navigation panel for the given BoreholeDataset.

    @param bds the borehole dataset to process -- return if null.
    @param bdsNode the defaultmutabletreenode at which this folder should be added */
    private void buildLocationFolderInTree(final BoreholeDataset bds, final DefaultMutableTreeNode bdsNode) {
        // A null dataset returns before bdsNode is touched.
        if (bds == null) return;
        System.out.println("Building bds folder");
        // insert attributes
        final AuxiliaryAttributes attrs = bds.getAuxiliaryAttributes();
        // The attributes node is added even when attrs is null or empty, so the dataset node
        // always has it as its first child, followed by the tables node and then the boreholes.
        // Project attributes and the FILE and TRAN folders below all go under this same node.
        DefaultMutableTreeNode bdsAttrsNode = new DefaultMutableTreeNode(attrs);
        bdsNode.add(bdsAttrsNode);
        if ((attrs != null) && (!attrs.isEmpty())) {
            // sort the names so they'll appear in alphabetical order
            final List<String> attrNames = new ArrayList<String>();
            attrNames.addAll(attrs.getAvailableAttributeNames());
            // String natural order is case sensitive: "Zone" sorts before "depth" because
            // upper-case letters come first.
            Collections.sort(attrNames);      
            for (String s : attrNames) {
                final AuxiliaryAttribute aa = attrs.getAuxiliaryAttribute(s);
                DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                bdsAttrsNode.add(aaNode);
            }
        }
        // With no project holding this dataset, only the dataset's own attributes appear; the
        // project attributes and the FILE and TRAN folders need the project.
        ExternalProject p = ProjectManager.getExternalProjectByContents(bds);
        if (p != null) {
            // now for the project-level attributes
            final AuxiliaryAttributes pattrs = p.getMainDataAsAuxiliaryAttributes();
            if ((pattrs != null) && (!pattrs.isEmpty())) {
                // sort the names so they'll appear in alphabetical order
                final List<String> attrNames = new ArrayList<String>();
                attrNames.addAll(pattrs.getAvailableAttributeNames());
                Collections.sort(attrNames);      
                for (String s : attrNames) {
                    final AuxiliaryAttribute aa = pattrs.getAuxiliaryAttribute(s);
                    DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                    // Project attributes are appended after the dataset's own, each group sorted
                    // separately, so the combined list is not in one alphabetical order.
                    bdsAttrsNode.add(aaNode);
                }
            }

            // file nodes if needed
            final List<AGSMetadataRecord> fileMeta = p.getAGSFileMetadata();
            // A FILE folder is added whenever the list is non-null, even if it is empty; only null
            // skips it. TRAN below follows the same rule.
            if (fileMeta != null) {
                DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode("FILE");
                bdsAttrsNode.add(fileNode);
                for (AGSMetadataRecord record : fileMeta) {
                    DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode("RECORD");
                    fileNode.add(recordNode);
                    final AuxiliaryAttributes recordAttrs = record.getAttributes();
                    if ((recordAttrs != null) && (!recordAttrs.isEmpty())) {
                        // sort the names so they'll appear in alphabetical order
                        final List<String> attrNames = new ArrayList<String>();
                        attrNames.addAll(recordAttrs.getAvailableAttributeNames());
                        Collections.sort(attrNames);      
                        for (String s : attrNames) {
                            final AuxiliaryAttribute aa = recordAttrs.getAuxiliaryAttribute(s);
                            DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                            recordNode.add(aaNode);
                        }
                    }
                }
            }

            final List<AGSMetadataRecord> tranMeta = p.getAGSTranMetadata();
            if (tranMeta != null) {
                DefaultMutableTreeNode tranNode = new DefaultMutableTreeNode("TRAN");
                bdsAttrsNode.add(tranNode);
                for (AGSMetadataRecord record : tranMeta) {
                    DefaultMutableTreeNode recordNode = new DefaultMutableTreeNode("RECORD");
                    tranNode.add(recordNode);
                    final AuxiliaryAttributes recordAttrs = record.getAttributes();
                    if ((recordAttrs != null) && (!recordAttrs.isEmpty())) {
                        // sort the names so they'll appear in alphabetical order
                        final List<String> attrNames = new ArrayList<String>();
                        attrNames.addAll(recordAttrs.getAvailableAttributeNames());
                        Collections.sort(attrNames);      
                        for (String s : attrNames) {
                            final AuxiliaryAttribute aa = recordAttrs.getAuxiliaryAttribute(s);
                            DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                            recordNode.add(aaNode);
                        }
                    }
                }
            }
        }
        // add table nodes
        final TableManager tm = bds.getTableManager();
        DefaultMutableTreeNode dataTablesNode = buildDataTablesNode(tm);
        bdsNode.add(dataTablesNode);
        // add boreholes, etc.
        if (bds.hasBoreholes()) {
            for (Borehole eachBH : bds.getBoreholes()) {
                // Null entries in the borehole list are skipped without a message.
                if (eachBH == null) continue;
                // The setting is read again for each borehole. When it is on, only boreholes with
                // duplicates are listed, and if none have any the dataset keeps just its attribute
                // and table nodes.
                if (RockheadSession.isHideDuplicatesInTree()) {
                    // filter boreholes based on whether they have duplicates
                    if (!RockheadFilters.hasDuplicates(eachBH)) {
                        System.out.println("Skipping borehole as it has no duplicates");
                        continue;
                    }
                }
                DefaultMutableTreeNode bNode = new DefaultMutableTreeNode(eachBH);
                final AuxiliaryAttributes bhattrs = eachBH.getAuxiliaryAttributes();
                DefaultMutableTreeNode bhAttrsNode = new DefaultMutableTreeNode(bhattrs);
                bNode.add(bhAttrsNode);
                if ((bhattrs != null) && (!bhattrs.isEmpty())) {
                    // sort the names so they'll appear in alphabetical order
                    final List<String> attrNames = new ArrayList<String>();
                    attrNames.addAll(bhattrs.getAvailableAttributeNames());
                    Collections.sort(attrNames);      
                    for (String s : attrNames) {
                        final AuxiliaryAttribute aa = bhattrs.getAuxiliaryAttribute(s);
                        DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                        bhAttrsNode.add(aaNode);
                    }
                }
                // add metadata if needed
                if (eachBH.hasMetadataID()) {
                    // A missing record is only reported on stderr; the borehole is still listed,
                    // just without a metadata child.
                    MetadataRecord record = SessionWorkspace.getMetadataRecord(eachBH);
                    if (record != null) {
                        DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                        if (record.hasEntries()) {
                            for (MetadataEntry entry : record.getEntries()) {
                                mNode.add(new DefaultMutableTreeNode(entry));
                            }
                        }
                        bNode.add(mNode);
                    } else {
                         System.err.println("Couldn't find metadata entry for borehole "+eachBH.getMetadataID());
                    } 
                }
                // add geometry if needed
                if (eachBH.getGeometry().hasGeometry()) {
                    DefaultMutableTreeNode geomNode = new DefaultMutableTreeNode(eachBH.getGeometry());
                    bNode.add(geomNode);
                    final AuxiliaryAttributes geomattrs = eachBH.getGeometry().getAuxiliaryAttributes();
                    DefaultMutableTreeNode geomAttrsNode = new DefaultMutableTreeNode(geomattrs);
                    geomNode.add(geomAttrsNode);
                    if ((geomattrs != null) && (!geomattrs.isEmpty())) {
                        // sort the names so they'll appear in alphabetical order
                        final List<String> attrNames = new ArrayList<String>();
                        attrNames.addAll(geomattrs.getAvailableAttributeNames());
                        Collections.sort(attrNames);      
                        for (String s : attrNames) {
                            final AuxiliaryAttribute aa = geomattrs.getAuxiliaryAttribute(s);
                            DefaultMutableTreeNode aaNode = buildAttributeNode(aa);
                            geomAttrsNode.add(aaNode);
                        }
                    }
                    // Vertices follow the geometry's attributes node, in the order the geometry
                    // returns them.
                    for (Vertex3d v : eachBH.getGeometry().getVertices()) {
                        DefaultMutableTreeNode geomVertexNode = new DefaultMutableTreeNode(v);
                        geomNode.add(geomVertexNode);
                    }
                }
                // add logs if needed
                if (eachBH.hasLogs()) {
                    // Each log node is attached first, and buildUpLogInTree then hangs the markers
                    // under it.
                    for (BoreholeLog log : eachBH.getLogs()) {
                        DefaultMutableTreeNode logNode = new DefaultMutableTreeNode(log);
                        bNode.add(logNode);
                        buildUpLogInTree(log, logNode);
                    }
                }
                // The borehole node is attached only after its subtree is complete. Plain add
                // fires no TreeModel events, so a tree already on screen does not show these nodes
                // until its model is told of the change.
                bdsNode.add(bNode);
            }
        }
    }


    /** Builds the node listing the data tables of a table manager, sorted by name.
     * 
     * @param tm the table manager.
     * @return the node holding one child per table.
     */
    private DefaultMutableTreeNode buildDataTablesNode(final TableManager tm) {
        DefaultMutableTreeNode managerNode = new DefaultMutableTreeNode(tm);
        if (tm.hasTables()) {
            final List<String> tableNames = tm.getTableNames();
            // tm must not be null. The list is sorted in place, as returned by getTableNames,
            // rather than copied first as the attribute names are.
            Collections.sort(tableNames);
            for (String s : tableNames) {
                Table t = tm.getTable(s);
                managerNode.add(new DefaultMutableTreeNode(t));
            }
            return managerNode;
        } else {
           // Both branches return the same node; a manager without tables yields a leaf.
           return managerNode; 
        }
    }



    /** Builds up attribute nodes for the data tree.

    @param aa the AuxiliaryAttribute.
    @return the DefaultMutableTreeNode to add. */
    private DefaultMutableTreeNode buildAttributeNode(AuxiliaryAttribute aa) {
        final DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(aa);
        // aa must not be null. Only file set attributes can get children; any other attribute
        // yields a leaf node.
        if (aa.isFileSet()) {
            FileSet match = null;
            if ((SessionWorkspace.getFileSetManagers() != null) && (!SessionWorkspace.getFileSetManagers().isEmpty())) {
                // use the first manager that knows a file set of this name
                for (FileSetManager fsm : SessionWorkspace.getFileSetManagers()) {
                    // The attribute value is used as a file set name. Managers are searched in
                    // list order and the first match wins, so if two managers both hold a set
                    // named "core_photos", only the earlier one's set appears. If no manager knows
                    // the name, the node stays a leaf.
                    FileSet fsByName = fsm.getFileSetByName(aa.getValue());
                    if (fsByName != null) {
                        match = fsByName;
                        break;
                    }
                }
                if (match != null) {
                    DefaultMutableTreeNode fsetNode = new DefaultMutableTreeNode(match);
                    // if it's a fileset, then for each FileResource we add a corresponding child node if needed
                    if (match.hasResources()) {
                        for (final FileResource fr : match.getResources()) {
                            DefaultMutableTreeNode frNode = new DefaultMutableTreeNode(fr);
                            fsetNode.add(frNode);
                        }
                    }
                    dmtn.add(fsetNode);
                }
            }
        }
        return dmtn;
    }
    
        
    
    /** Builds up the nodes for log markers, etc.
     * 
     * @param log the borehole log.
     * @param logNode the node of the log, to which the marker nodes are added.
     */
    public void buildUpLogInTree(final BoreholeLog log, final DefaultMutableTreeNode logNode) {
        // A null log or node adds nothing.
        if ((log == null) || (logNode == null)) return;
        if (log instanceof IntervalBasedBoreholeLog) {
            final IntervalBasedBoreholeLog castLog = (IntervalBasedBoreholeLog)log;
            if (castLog.getMarkers() != null) {
                for (final BoreholeInterval marker : castLog.getMarkers()) {
                    final DefaultMutableTreeNode markerNode = new DefaultMutableTreeNode(marker);
                    logNode.add(markerNode);
                    if (marker.getAuxiliaryAttributes() != null) {
                        if (marker.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
                            
                            // Marker attributes come out in the map's iteration order, not sorted
                            // by name as the dataset and borehole attributes are.
                            for (AuxiliaryAttribute aa : marker.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                // Interval marker attributes are wrapped by
                                // BoreholeMarkerAttributeHolder rather than stored directly, so
                                // the holder, not the attribute, is this node's user object.
                                final DefaultMutableTreeNode attributeNode = new DefaultMutableTreeNode(BoreholeMarkerAttributeHolder.create(aa));
                                markerNode.add(attributeNode);
                                // get secondary attributes if need be
                                if (aa instanceof ExtendedAuxiliaryAttribute) {
                                    final ExtendedAuxiliaryAttribute eaa = (ExtendedAuxiliaryAttribute)aa;
                                    if (eaa.getSecondaryAttributes() != null) {
                                        if (eaa.getSecondaryAttributes().getAuxiliaryAttributes() != null) {
                                            for (AuxiliaryAttribute saa : eaa.getSecondaryAttributes().getAuxiliaryAttributes().values()) {
                                                final DefaultMutableTreeNode secondaryAttributeNode = new DefaultMutableTreeNode(BoreholeMarkerAttributeHolder.create(saa));
                                                attributeNode.add(secondaryAttributeNode);
                                            }
                                        }
                                    }
                                }
                            }
                            
                        }
                    }
                }
            }
        } else {
            // Every log that is not interval based is taken to be pick based; a log of any third
            // type makes this cast throw ClassCastException.
            final PickBasedBoreholeLog castLog = (PickBasedBoreholeLog)log;
            if (castLog.getMarkers() != null) {
                for (final BoreholePick marker : castLog.getMarkers()) {
                    final DefaultMutableTreeNode markerNode = new DefaultMutableTreeNode(marker);
                    logNode.add(markerNode);
                    if (marker.getAuxiliaryAttributes() != null) {
                        if (marker.getAuxiliaryAttributes().getAuxiliaryAttributes() != null) {
                            
                            for (AuxiliaryAttribute aa : marker.getAuxiliaryAttributes().getAuxiliaryAttributes().values()) {
                                // Unlike the interval branch, pick attributes go through
                                // buildAttributeNode, so an attribute naming a known file set
                                // gains the file set and its resources as children.
                                final DefaultMutableTreeNode attributeNode = buildAttributeNode(aa);
                                markerNode.add(attributeNode);
                                // get secondary attributes if need be
                                if (aa instanceof ExtendedAuxiliaryAttribute) {
                                    final ExtendedAuxiliaryAttribute eaa = (ExtendedAuxiliaryAttribute)aa;
                                    if (eaa.getSecondaryAttributes() != null) {
                                        if (eaa.getSecondaryAttributes().getAuxiliaryAttributes() != null) {
                                            for (AuxiliaryAttribute saa : eaa.getSecondaryAttributes().getAuxiliaryAttributes().values()) {
                                                // Secondary pick attributes are stored directly,
                                                // without buildAttributeNode, so they never get file
                                                // set children.
                                                final DefaultMutableTreeNode secondaryAttributeNode = new DefaultMutableTreeNode(saa);
                                                attributeNode.add(secondaryAttributeNode);
                                            }
                                        }
                                    }
                                }
                            }
                            
                        }
                    }
                }
            }
        }
    }
    

    /** Builds up features, if they exist.

    @param n1 the node for the feature.
    @param f the corresponding feature object.
    @return the feature node, with metadata and feature objects added. */
    private MutableTreeNode buildFeatureNode(DefaultMutableTreeNode n1, Feature f) {
        // Children are added to n1 itself and n1 is returned, so the return value is always the
        // argument.
        if (f.hasMetadataID()) {
            MetadataRecord record = SessionWorkspace.getMetadataRecord(f);
            if (record != null) {
                DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                if (record.hasEntries()) {
                    for (MetadataEntry entry : record.getEntries()) {
                        mNode.add(new DefaultMutableTreeNode(entry));
                    }
                }
                n1.add(mNode);
            } else {
                 System.err.println("Couldn't find metadata entry for feature "+f.getMetadataID());
            } 
        }
        if (f.hasFeatureObjects()) {
            // Objects are added in key-set order; keys that map to no object are skipped.
            for (String key : f.getFeatureObjects().keySet()) {
                final CompositeFeature o = f.getObjectByKey(key);
                if (o == null) continue;
                buildFeatureObjectNode(n1, o);
            }
            return n1;
        } else {
            return n1;
        }
    }

    /** Adds in a feature object to the data tree.

    @param n1 the parent feature node.
    @param o the feature object to add. */
    private void buildFeatureObjectNode(final DefaultMutableTreeNode n1, final CompositeFeature o) {
        // The model is fetched before the type test, so navTree must already be set for every
        // branch. Faults and sections go in through insertNodeInto, which fires a nodes-inserted
        // event for listeners; the other branches use plain add, which fires none.
        final DefaultTreeModel model = (DefaultTreeModel)navTree.getModel();
        if (o instanceof MappedFault) {
            final MappedFault mf = (MappedFault)o;
            DefaultMutableTreeNode fNode = buildFaultTraceNode(mf);
            model.insertNodeInto(fNode, n1, n1.getChildCount());
        } else if (o instanceof MetadataIdentifier) {
            // generic feature node
            final DefaultMutableTreeNode n2 = new DefaultMutableTreeNode(o);
            n1.add(n2);
            final MetadataIdentifier mi = (MetadataIdentifier)o;
            if (mi.hasMetadataID()) {
                final MetadataRecord metadata = SessionWorkspace.getMetadataRecord(mi);
                final DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(metadata);
                n2.add(mNode);
            }
        } else if (o instanceof CrossSection) {
            CrossSection cs = (CrossSection)o;
            DefaultMutableTreeNode csNode = buildSectionNode(cs);
            model.insertNodeInto(csNode, n1, n1.getChildCount());
        } else { // generic node
            final DefaultMutableTreeNode n2 = new DefaultMutableTreeNode(o);
            n1.add(n2);
        }

    }


    /** Gets the treenode for a CrossSection object.

    @param cs the crosssection to address.
    @return the TreeNode with the formatted data */
    private DefaultMutableTreeNode buildSectionNode(CrossSection cs) {
        DefaultMutableTreeNode csNode = new DefaultMutableTreeNode(cs);
        if (cs.hasMetadataID()) {
            MetadataRecord record = SessionWorkspace.getMetadataRecord(cs);
            if (record != null) {
                DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                if (record.hasEntries()) {
                    for (MetadataEntry entry : record.getEntries()) {
                        mNode.add(new DefaultMutableTreeNode(entry));
                    }
                }
                csNode.add(mNode);
            } else {
                 System.err.println("Couldn't find metadata entry for fault trace "+cs.getMetadataID());
            } 
        }
        if (cs.hasFaultStickLines()) {
            // Fault sticks, transects and point layers each get a labelled grouping node, but only
            // when present; annotation layers below are attached straight to the section node.
            final DefaultMutableTreeNode sticksNode = new DefaultMutableTreeNode("Fault Sticks");
            csNode.add(sticksNode);
            for (FaultStick stick : cs.getFaultStickLines()) {
                final DefaultMutableTreeNode stickNode = new DefaultMutableTreeNode(stick);
                sticksNode.add(stickNode);
                if (stick.hasMetadataID()) {
                    final MetadataRecord record = SessionWorkspace.getMetadataRecord(stick);
                    if (record != null) {
                        final DefaultMutableTreeNode mNode = new DefaultMutableTreeNode(record);
                        if (record.hasEntries()) {
                            for (MetadataEntry entry : record.getEntries()) {
                                mNode.add(new DefaultMutableTreeNode(entry));
                            }
                        }
                        stickNode.add(mNode);
                    } else {
                        System.err.println("Couldn't find metadata entry for fault stick "+stick.getMetadataID());
                    }
                }
            }
        }
        if (cs.hasRasterTransects()) {
            final DefaultMutableTreeNode transectsNode = new DefaultMutableTreeNode("Transects");
            csNode.add(transectsNode);
            for (RasterTransect rt : cs.getRasterTransects()) {
                final DefaultMutableTreeNode rtNode = new DefaultMutableTreeNode(rt);
                transectsNode.add(rtNode);
            }
        }
        if (cs.hasPointLayers()) {
            final DefaultMutableTreeNode pointLayersNode = new DefaultMutableTreeNode("Point Layers");
            csNode.add(pointLayersNode);
            for (ProfilePointValues rt : cs.getPointLayers()) {
                final DefaultMutableTreeNode rtNode = new DefaultMutableTreeNode(rt);
                pointLayersNode.add(rtNode);
            }
        }
        if (cs.hasAnnotationLayers()) {
            for (AnnotationCollection ac : cs.getAnnotationLayers()) {
                DefaultMutableTreeNode acNode = new DefaultMutableTreeNode(ac);
                csNode.add(acNode);
            }
        }
        return csNode;
    }

    
    
}
