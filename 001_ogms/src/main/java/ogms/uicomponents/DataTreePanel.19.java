package ogms.uicomponents;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import ogms.chartdrawing.BGSExtendedBoxAndWhiskerCategory;
import ogms.chartdrawing.DrawingFactory;
import ogms.context.SessionWorkspace;
import ogms.porcupine.filters.BoreholeFilters;
import ogms.porcupine.filters.GeologicalLogFieldNames;
import ogms.statistics.BGSExtendedBoxAndWhiskerDataset;
import ogms.statistics.StatisticsFactory;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeotechnicalMeasurementType;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {
    private DefaultMutableTreeNode currentSelectedNode;
    private int numSelectedFaults;
    private int numSelectedCrossSections;
    private int numSelectedBoreholes;
    private int numSelectedCroplines;

    // Builds the menu of actions on the selected objects.
    private JMenu buildSelectionMenu(final Object uo) {
        JMenu selectedObjectsMenu = new JMenu("Selected Objects");

        JMenuItem deleteItem = new JMenuItem("Delete Objects");

        deleteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<GeologicalObject> listToDelete = getListSelectedObjects(uo);

                StringBuffer messageDetails = new StringBuffer();

                // The count fields are read when the click is handled, after the selected list has
                // been gathered. Nothing is asked or deleted when all four counts are zero.
                if (numSelectedCrossSections > 0) {
                    messageDetails.append("\n" + numSelectedCrossSections + " Cross Sections");
                }

                if (numSelectedCroplines > 0) {
                    messageDetails.append("\n" + numSelectedCroplines + " Crop Lines");
                }

                if (numSelectedFaults > 0) {
                    messageDetails.append("\n" + numSelectedFaults + " Faults");
                }

                if (numSelectedBoreholes > 0) {
                    messageDetails.append("\n" + numSelectedBoreholes + " Boreholes");
                }

                if (numSelectedCrossSections + numSelectedCroplines + numSelectedFaults + numSelectedBoreholes > 0) {
                    messageDetails.append("\n \n will be deleted. Continue?");

                    int answer = JOptionPane.showConfirmDialog(null, messageDetails.toString(), "Delete Selected Objects", JOptionPane.YES_NO_OPTION);

                    // With YES_NO_OPTION the Yes button returns YES_OPTION, which has the same
                    // value (0) as OK_OPTION. Closing the dialog returns CLOSED_OPTION and deletes
                    // nothing.
                    if (answer == JOptionPane.OK_OPTION) {
                        SessionWorkspace.removeGeologicalObjects((ArrayList) listToDelete);
                        // Objects are removed from the workspace first and then from the
                        // selection, so the selection keeps no deleted objects.
                        SessionWorkspace.removeFromSelection(listToDelete);
                        refresh();
                    }
                }
            }
        });
        selectedObjectsMenu.add(deleteItem);

        JMenuItem deselectItem = new JMenuItem("De-select Objects");

        deselectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<GeologicalObject> listToDeselect = getListSelectedObjects(uo);

                SessionWorkspace.removeFromSelection(listToDeselect);

                refresh();
            }
        });
        selectedObjectsMenu.add(deselectItem);

        JMenuItem invertSelectionItem = new JMenuItem("Invert Selection");

        invertSelectionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both lists are gathered before the selection changes. If the add ran first, the
                // "selected" list would include the objects just added, and they would be removed
                // again.
                List<GeologicalObject> selectObjects = getListNotSelectedObjects(uo);
                List<GeologicalObject> deselectObjects = getListSelectedObjects(uo);

                if (selectObjects != null) {
                    SessionWorkspace.addToSelection(selectObjects);
                }

                if (deselectObjects != null) {
                    SessionWorkspace.removeFromSelection(deselectObjects);
                }

                refresh();
            }
        });
        selectedObjectsMenu.add(invertSelectionItem);

        JMenu addSelectedObjectsToMapWindow = new JMenu();

        addSelectedObjectsToMapWindow.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
        addSelectedObjectsToMapWindow.setText("View In Map");

        // Check Map-Windows list size.
        if (SessionWorkspace.getListMapWindows().size() > 0) {
            ArrayList<MapWindow> maps = SessionWorkspace.getListMapWindows();

            // The menu is a snapshot of the map windows open when it is built. Windows opened
            // later are not listed until the menu is rebuilt.
            for (final MapWindow map : maps) {
                JMenuItem mapWindowSelectedItem = new JMenuItem(map.getName());

                // Each item goes to index 0, so map windows appear in reverse list order. "New Map
                // Window", inserted last, ends up on top.
                addSelectedObjectsToMapWindow.insert(mapWindowSelectedItem, 0);

                // Stripes follow insertion order. After the 1st, 3rd and 5th inserts the count is
                // odd, so those windows are tinted.
                if (addSelectedObjectsToMapWindow.getItemCount() % 2 != 0) {
                    mapWindowSelectedItem.setBackground(new Color(234, 234, 255));
                }

                mapWindowSelectedItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        addSelectedObjectsToMapWindow(uo, map);
                    }
                });
            }
        }

        JMenuItem newSelectedMapWindow = new JMenuItem("New Map Window");

        addSelectedObjectsToMapWindow.insert(newSelectedMapWindow, 0);

        newSelectedMapWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MapWindow mapWindow = SessionWorkspace.createMapWindow();

                // A null window means none was created, so nothing is shown.
                if (mapWindow != null) {
                    showSelectedMapWindow(uo, mapWindow);
                }
            }
        });
        selectedObjectsMenu.add(addSelectedObjectsToMapWindow);

        return selectedObjectsMenu;
    } // end buildSelectionMenu(...)

    // Adds the unselected siblings between the current selected node and the given node to the selection.
    private void shiftSelection(DefaultMutableTreeNode node) {
        // Shift-clicking the anchor itself selects nothing and skips the refresh.
        if (node != this.currentSelectedNode) {
            List<GeologicalObject> selectedObjects = new ArrayList<GeologicalObject>();

            // Ranges are built only for these four object types. For any other node an empty list
            // is passed to addToSelection and the tree is still refreshed.
            if (node.getUserObject() instanceof CrossSection || node.getUserObject() instanceof Cropline ||
                    node.getUserObject() instanceof Borehole || node.getUserObject() instanceof MappedFault) {
                Enumeration<?> allSiblingNodes = node.getParent().children();
                boolean downTree = false;
                boolean upTree = false;
                boolean stop = false;

                // Walk the siblings in tree order. Whichever of the anchor (currentSelectedNode)
                // or the clicked node comes first sets the direction: downTree when the anchor is
                // first, upTree when the clicked node is first. Each flag checks the other, so
                // only one can ever be set.
                while (allSiblingNodes.hasMoreElements()) {
                    DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) allSiblingNodes.nextElement();
                    if (currentNode == this.currentSelectedNode && !upTree) {
                        downTree = true;
                    }
                    if (currentNode == node && !downTree) {
                        upTree = true;
                    }
                    
                    // Siblings that are already selected are never added again, and they do not
                    // end the run. Every sibling is cast to GeologicalObject, so all children of
                    // this parent must hold one.
                    if (!(SessionWorkspace.isObjectSelected((GeologicalObject) currentNode.getUserObject()))) {
                        // Collect from the anchor up to the clicked node. That end node is added
                        // too, and it sets stop so nothing after it is taken.
                        if (downTree && currentNode != node && !stop) {
                            selectedObjects.add((GeologicalObject) currentNode.getUserObject());
                        } else if (downTree && !stop) {
                            selectedObjects.add((GeologicalObject) currentNode.getUserObject());
                            stop = true;
                        }
                        
                        // Mirror of the downTree case: collect from the clicked node up to the
                        // anchor, including the anchor, then stop.
                        if (upTree && currentNode != this.currentSelectedNode && !stop) {
                            selectedObjects.add((GeologicalObject) currentNode.getUserObject());

                        } else if (upTree && !stop) {
                            selectedObjects.add((GeologicalObject) currentNode.getUserObject());
                            stop = true;
                        }
                    }
                }
            }

            SessionWorkspace.addToSelection(selectedObjects);
            refresh();
        }
    }

    /**
     * Nothing happens when no log attribution preference is chosen (null).
     */
    private void doGeotechnicalBoxAndWhiskerChartDrawingDialogue(BoreholeDataset bds) {
        String preference = BoreholeFilters.filterByAvailableLogAttribution(bds, true);
        if (preference != null) {
            Map<String, List<String>> preferredGeologyAttributionLists = new HashMap();
            List<String> preferredGeologyCodes = null;

            boolean completedDialogue = false;

            // Categories are collected until one of these happens: the preference is not a known
            // field name, no codes are chosen (including a category that is neither LITHOSTRAT nor
            // LITHOLOGY), the name prompt is cancelled, or the user answers No to "Add more".
            // Closing that last dialog counts as continuing.
            while (!completedDialogue) {
                preferredGeologyCodes = new ArrayList();
                GeologicalLogFieldNames ePreference = GeologicalLogFieldNames.getEFieldName(preference);

                if (ePreference != null) {

                    if (ePreference.theCategory().equals("LITHOSTRAT")) {
                        String dialogueString = "Filter by available lithostratigraphy for a SINGLE Box and Whisker category. Multiple choice is available (eg all formations for a member to give Member plot)";
                        preferredGeologyCodes = BoreholeFilters.buildLithostratigraphySelectionListFromBDS(bds, dialogueString, ePreference);

                    } else if (ePreference.theCategory().equals("LITHOLOGY")) {
                        String dialogueString = "Filter by available lithology for a SINGLE Box and Whisker category. Multiple choice is available (eg all types of sandstone to give a full SANDSTONE plot)";
                        preferredGeologyCodes = BoreholeFilters.buildLithologySelectionListFromBDS(bds, dialogueString, ePreference);
                    }

                } else {
                    completedDialogue = true;
                }

                if (!completedDialogue) {
                    if (preferredGeologyCodes.isEmpty()) {
                        completedDialogue = true;
                    }else{
                        JFrame frame = new JFrame();
                        Object categoryName = JOptionPane.showInputDialog(frame, "Enter category name for plot track based on chosen geo-attribution (eg SANDSTONE)");

                        if (categoryName == null) {
                            completedDialogue = true;
                        } else {
                            // Reusing a category name replaces the codes stored earlier under it.
                            preferredGeologyAttributionLists.put((String) categoryName, preferredGeologyCodes);
                        }
                    }
                    if (!completedDialogue) {
                        int answer = JOptionPane.showConfirmDialog(null, "Add more categories?", "Add Category to Box and Whisker set", JOptionPane.YES_NO_OPTION);

                        if (answer == JOptionPane.NO_OPTION) {
                            completedDialogue = true;
                        }
                    }
                }
            }

            Map<String, Map<Borehole, List<BoreholeMarker>>> coincidentMapForAttribute = new HashMap();

            if (!preferredGeologyAttributionLists.isEmpty()) {
                // HashMap iteration means categories are plotted in hash order, not the order they
                // were entered.
                for (String nameOfCategory : preferredGeologyAttributionLists.keySet()) {
                    Map<Borehole, List<BoreholeMarker>> coincidentMap = BoreholeFilters.listMeasMarkersCoincidentForBoreholeDataset(bds, preference, preferredGeologyAttributionLists.get(nameOfCategory));
                    coincidentMapForAttribute.put(nameOfCategory, coincidentMap);
                }

                // TreeSet without a comparator needs Comparable elements. Types that compare equal
                // collapse into one entry.
                Set<GeotechnicalMeasurementType> uniqueMeasurements = new TreeSet();

                for (String preferredGeologyCode : coincidentMapForAttribute.keySet()) {
                    uniqueMeasurements.addAll(BoreholeFilters.getDistinctMeasurementTypesFromList(coincidentMapForAttribute.get(preferredGeologyCode)));
                }

                if (uniqueMeasurements.isEmpty()) {
                    int answer = JOptionPane.showConfirmDialog(null, "You have no measurement data coincident with chosen " + preference + ". Try again?", "No measurements found", JOptionPane.YES_NO_OPTION);
                    // Only an explicit No refreshes the tree pane.
                    if (answer == JOptionPane.NO_OPTION) {
                        SessionWorkspace.refreshTreePane();
                    }
                } else {
                    List<String> uniqueMeasurementsStr = new ArrayList();

                    for (GeotechnicalMeasurementType gmType : uniqueMeasurements) {
                        uniqueMeasurementsStr.add(gmType.getMeasurementTypeDescription());
                    }

                    String measurementTypeStr = BoreholeFilters.getSingleGtechMeasurementTypeFromMarkersBasedList(uniqueMeasurementsStr,'Y');

                    List<Double> categoryDataset = null; // list of measurement values
                    List<BGSExtendedBoxAndWhiskerCategory> categoryList = new ArrayList();

                    for (String categoryName : preferredGeologyAttributionLists.keySet()) {
                        categoryDataset = new ArrayList();
                        
                        Map<Borehole, List<BoreholeMarker>> coincidentMapForTheAttribute = coincidentMapForAttribute.get(categoryName);
                        for (Borehole bh : coincidentMapForTheAttribute.keySet()) {
                            // The running list is passed into each call and replaced by the
                            // result, so the statistics see one list covering every borehole in
                            // the category.
                            categoryDataset = BoreholeUtilities.getCoincidentMeasurementValuesFromMarkers(coincidentMapForTheAttribute.get(bh), measurementTypeStr,categoryDataset);                                                        
                        }
                                                                        
                        BGSExtendedBoxAndWhiskerDataset statsDataset = StatisticsFactory.calculateDistributionPercentiles(categoryDataset);

                        // Categories whose statistics come back empty are left off the chart. The
                        // count shown is the number of raw values.
                        if (!statsDataset.isEmpty()) {
                            BGSExtendedBoxAndWhiskerCategory ebwCategory = new BGSExtendedBoxAndWhiskerCategory(categoryName, categoryDataset.size(), statsDataset);
                            categoryList.add(ebwCategory);
                        }
                    }

                    // The "All" track uses every measurement marker in the dataset, not only those
                    // coincident with the chosen geology. It is added last, after the user
                    // categories.
                    Map<Borehole, List<BoreholeMarker>> allMap = BoreholeFilters.listAllMeasMarkersForBoreholeDataset(bds);

                    categoryDataset = new ArrayList();
                    for (Borehole bh : allMap.keySet()) {
                        categoryDataset = BoreholeUtilities.getCoincidentMeasurementValuesFromMarkers(allMap.get(bh), measurementTypeStr,categoryDataset);
                    }

                    BGSExtendedBoxAndWhiskerDataset statsDataset = StatisticsFactory.calculateDistributionPercentiles(categoryDataset);

                    if (!statsDataset.isEmpty()) {
                        BGSExtendedBoxAndWhiskerCategory ebwCategory = new BGSExtendedBoxAndWhiskerCategory("All", categoryDataset.size(), statsDataset);
                        categoryList.add(ebwCategory);
                    }

                    String unitsOfMeasurementCode = null;

                    // The first type whose description matches case-insensitively supplies the
                    // units. With no match the axis label is the bare type. For example,
                    // description X with units code Y gives "X (Y)".
                    for (GeotechnicalMeasurementType gmType : uniqueMeasurements) {
                        if (gmType.getMeasurementTypeDescription().equalsIgnoreCase(measurementTypeStr)) {
                            unitsOfMeasurementCode = gmType.getMeasurementUnitsCode();
                            break;
                        }
                    }

                    String dataAxisLabel = (unitsOfMeasurementCode == null) ? measurementTypeStr : measurementTypeStr + " (" + unitsOfMeasurementCode + ")";
                    String title = "Extended Box and Whisker for " + measurementTypeStr;

                    JFrame frame = DrawingFactory.runExtendedBoxAndWhisker(categoryList, title, "", dataAxisLabel);
                    frame.setVisible(true);
                }
            }
        }
    }


}
