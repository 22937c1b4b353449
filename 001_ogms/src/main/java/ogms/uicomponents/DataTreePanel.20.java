package ogms.uicomponents;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import ogms.chartdrawing.DrawingFactory;
import ogms.context.SessionWorkspace;
import ogms.porcupine.filters.BoreholeFilters;
import ogms.porcupine.filters.GeologicalLogFieldNames;
import ogms.statistics.RegressionResults;
import ogms.statistics.StatisticsFactory;

import org.jfree.chart.ChartFrame;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.datamanipulation.ObjectSelectionManager;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeMarker;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeotechnicalMeasurementType;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.io.ags.TestReading;
import uk.ac.draviren.squirrel.api.io.ags.TestReadings;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Linkage;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Panel showing the data of the workspace in a navigation tree.
 */
public class DataTreePanel extends javax.swing.JPanel 
implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher
{
    /**
     * The navigation tree of workspace data.
     */
    private ObjectTree navTree;
    /**
     * Group nodes under which addToTree places objects by type when no parent is given.
     */
    private DefaultMutableTreeNode annotationsNode;
    private DefaultMutableTreeNode sectionsNode;
    private DefaultMutableTreeNode croplinesNode;
    private DefaultMutableTreeNode boreholesNode;
    private DefaultMutableTreeNode mapShapeLayersNode;
    private DefaultMutableTreeNode faultsNode;
    private DefaultMutableTreeNode featuresNode;
    private DefaultMutableTreeNode modelsNode;
    private DefaultMutableTreeNode refRefNode;
    private DefaultMutableTreeNode refMapNode;
    private DefaultMutableTreeNode refScanNode;
    private DefaultMutableTreeNode refDatasetNode;
    private DefaultMutableTreeNode refModelNode;
    private DefaultMutableTreeNode refPublNode;
    private DefaultMutableTreeNode templatesNode;
    private DefaultMutableTreeNode phasesNode;
    /**
     * These four site-model fields are reassigned by addToTree for each component's phase.
     */
    private DefaultMutableTreeNode sourcesNode;
    private DefaultMutableTreeNode receptorsNode;
    private DefaultMutableTreeNode pathwaysNode;
    private DefaultMutableTreeNode contaminantsNode;
    private DefaultMutableTreeNode linkagesNode;
    private DefaultMutableTreeNode networkDiagramsNode;
    
    /**
     * Counts from the latest getListSelectedObjects call, zero for types that call did not cover.
     */
    private int numSelectedFaults;
    private int numSelectedCrossSections;
    private int numSelectedBoreholes;
    private int numSelectedCroplines;

    /**
     * Add a new object to the tree view of data in the workspace.
     * @param o The object to add to the nav tree.
     * @param parent The parent node for this object, or null if it
     * should be added to the default place for its type.
     */

    public void addToTree(Object o, DefaultMutableTreeNode parent)
    {
        // The tree must use a DefaultTreeModel. Inserting through the model notifies the tree, so
        // the new node is shown.
        DefaultTreeModel model = (DefaultTreeModel)navTree.getModel();

        //if parent == null, work out where to put the object . . .
        if( parent == null )
        {
            // With no parent given, the object's type picks its group node. Types not listed here
            // leave parent null, so callers passing a null parent must pass one of these types.
            if( o instanceof CrossSection ) parent = sectionsNode;
            else if( o instanceof MappedFault ) parent = faultsNode;
            else if( o instanceof BoreholeDataset ) parent = boreholesNode;
            else if( o instanceof MapShapeLayer ) parent = mapShapeLayersNode;
            else if( o instanceof Cropline ) 
            {
                // Croplines are placed by their own overload, and nothing below runs for them.
                addToTree((Cropline) o);
                return;
            }
            else if( o instanceof CroplineGroup ) parent = croplinesNode;
            
            // GeoFeature and Model objects in a collection tree
            else if (o instanceof Feature) parent = featuresNode;
            else if (o instanceof Model) parent = modelsNode;
            
            // Template objects in a collection tree
            else if (o instanceof Template) parent = templatesNode;
            
            // annotation objects in a collection tree
            else if (o instanceof AnnotationCollection) parent = annotationsNode;
            // conceptual site model
            else if (o instanceof Phase) parent = phasesNode;
            else if (o instanceof Linkage) parent = linkagesNode;
            else if (o instanceof NetworkDiagram) parent = networkDiagramsNode;
            else if ( o instanceof Source ) 
            {
                // find node of corresponding Phase
                Phase p = CSMManager.getSite().findPhaseForModelComponent((Source)o);
                // When unset, initCSMInTree sets up the site model part of the tree for this
                // phase. Otherwise the field is replaced by the node for this component's phase,
                // so it holds the node of the most recently used phase. If it ends up null, parent
                // stays null.
                if ( sourcesNode == null )
                {
                	initCSMInTree(p, true);
                }
                else 
                	sourcesNode = getModelComponentParentNode(p, (ModelComponent) o);
                if (sourcesNode != null)
                	parent = sourcesNode;
            }
            else if ( o instanceof Receptor ) 
            {
                // find node of corresponding Phase
                Phase p = CSMManager.getSite().findPhaseForModelComponent((Receptor)o);
                // Same pattern as for sources, using receptorsNode.
                if ( receptorsNode == null )
                	initCSMInTree(p, true);
                else 
                	receptorsNode = getModelComponentParentNode(p, (ModelComponent) o);
                if (receptorsNode != null)
                	parent = receptorsNode;
            }
            else if ( o instanceof Pathway ) 
            {
                // find node of corresponding Phase
                Phase p = CSMManager.getSite().findPhaseForModelComponent((Pathway)o);
                // Same pattern as for sources, using pathwaysNode.
                if ( pathwaysNode == null )
                	initCSMInTree(p, true);
                else 
                	pathwaysNode = getModelComponentParentNode(p, (ModelComponent) o);
                if (pathwaysNode != null)
                	parent = pathwaysNode;
            }
            else if ( o instanceof Contaminant ) 
            {
                // find node of corresponding Phase
                Phase p = CSMManager.getSite().findPhaseForModelComponent((Contaminant)o);
                // Same pattern as for sources, using contaminantsNode.
                if ( contaminantsNode == null )
                	initCSMInTree(p, true);
                else 
                	contaminantsNode = getModelComponentParentNode(p, (ModelComponent) o);
                if (contaminantsNode != null)
                	parent = contaminantsNode;
            }
            
            // BasicReference objects organised by reference type
            else if (o instanceof BasicReference)
            {
            	// The reference type is matched ignoring case. Any type not listed goes under
            	// refRefNode.
            	BasicReference ref = (BasicReference) o;
            	// get reference type as string
            	String typeStr = ref.getType();
            	// select correct reference group node
            	if (typeStr.equalsIgnoreCase("SCAN"))
                    parent = refScanNode;
                else if (typeStr.equalsIgnoreCase("MODEL"))
                    parent = refModelNode;
                else if (typeStr.equalsIgnoreCase("PUBLICATION"))
                    parent = refPublNode;
                else if (typeStr.equalsIgnoreCase("MAP"))
                    parent = refMapNode;
                else if (typeStr.equalsIgnoreCase("DATASET"))
                    parent = refDatasetNode;
                else
                	parent = refRefNode;
            }
        }

        
        //insert the object node
        int i = 0;
        // Appends as the last child; on an empty parent the index stays 0.
        if ( parent.getChildCount() > 0 ) i = parent.getChildCount();
        DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(o);
        model.insertNodeInto(dmtn,parent,i);

        if( o instanceof CrossSection )
            addSticksToSectionNode((CrossSection)o,dmtn);
        if( o instanceof Template )
            addTemplateDetailsToTemplateNode((Template) o,dmtn);
        
        // now add all aux attributes attached to model component
        if( o instanceof ModelComponent )
        {
			ModelComponent mc = (ModelComponent) o;
			if ( !mc.getAuxiliaryAttributes().isEmpty() )
			{
				// Each attribute becomes a leaf labelled name, colon, value, e.g. "colour:red".
				// Order follows the attribute map's iteration order.
				for ( AuxiliaryAttribute a : mc.getAuxiliaryAttributes().getAuxiliaryAttributes().values() )
				{
					//add attribute to tree as child of model component 
					DefaultMutableTreeNode flexiNode = new DefaultMutableTreeNode(a.getName()+":"+a.getValueAsString());
					dmtn.add(flexiNode);
				}
			}
        }

        //expand the node to show the user
        TreePath tp = new TreePath(parent.getPath());
        // Expands the parent, not the new node, so the new entry becomes visible.
        navTree.expandPath(tp);
    }

    /**
     * Adds all faultstick lines for this section to the object tree.
     * @param cs The cross-section to add.
     * @param node The node which represents the cross-section.
     */
    private void addSticksToSectionNode( CrossSection cs, DefaultMutableTreeNode node )
    {
        // Sections that are null or have no stick lines add nothing. Each stick goes through the
        // overload taking the stick and its section.
        if( cs == null ) return;
        if( !cs.hasFaultStickLines() ) return;
        for( FaultStick fs : cs.getFaultStickLines() )
            addToTree(fs,cs);
    }
    
   
    /**
     * Registers this panel as an observer of the template.
     * @param t - The template to observe
     * @param node - The tree node of the template
     */
    private void addTemplateDetailsToTemplateNode( Template t, DefaultMutableTreeNode node )
    {
        if( t == null ) return;

		// Only observation is set up here, so this panel receives the template's notifications.
		t.registerTemplateObserver(this);
    }

    /**
     * 
     * @param uo the node containing future aggregation of all GeologicalObject entries
     * of this type. Makes a List of all GeologicalObjects of this type that are
     * not currently selected.
     * @return the objects of this type that are not selected
     */
	private List<GeologicalObject> getListNotSelectedObjects(Object uo)
	{
		// Group nodes are recognised by their label text, ignoring case. A dataset or cropline
		// group yields only its own members; anything else falls back to all geological objects.
		// removeAll relies on equals and drops every copy of a selected object.
		List<GeologicalObject> notSelectedList = new ArrayList<GeologicalObject>();
    	// take all objects of the node's type, then remove those already selected
		if (uo.toString().equalsIgnoreCase("Fault Traces")) 
    	{

			notSelectedList.addAll(SessionWorkspace.getMappedFaults());
			notSelectedList.removeAll(ObjectSelectionManager.getSelectedMappedFaults());
    	}
    	else if (uo.toString().equalsIgnoreCase("Cross-Sections"))
    	{
    		notSelectedList.addAll(SessionWorkspace.getCrossSections());
    		notSelectedList.removeAll(ObjectSelectionManager.getSelectedCrossSections());
    	}
    	else if (uo.toString().equalsIgnoreCase("Croplines"))
    	{
    		notSelectedList.addAll(SessionWorkspace.getCroplines());
    		notSelectedList.removeAll(ObjectSelectionManager.getSelectedCroplines());
    	}	
    	else if (uo.toString().equalsIgnoreCase("Boreholes"))
    	{
            notSelectedList.addAll(SessionWorkspace.getBoreholes());
            notSelectedList.removeAll(ObjectSelectionManager.getSelectedBoreholes());
    	}
    	else if (uo instanceof BoreholeDataset)
    	{
    		// Selection is checked only among this dataset's boreholes, not the whole workspace.
    		List<Borehole> boreholes = ((BoreholeDataset)uo).getBoreholes();
    		for( Borehole bh : boreholes )
            {
    			notSelectedList.add(bh);
            }
            notSelectedList.removeAll(ObjectSelectionManager.getSelectedObjects(((BoreholeDataset)uo).getBoreholes()));
            return notSelectedList;
    	}
    	else if (uo instanceof CroplineGroup)
    	{
    		// Selection is checked only among this group's croplines.
    		List<Cropline> croplines = ((CroplineGroup)uo).getCroplines();
    		for( Cropline cl : croplines )
            {
    			notSelectedList.add(cl);
            }
            notSelectedList.removeAll(ObjectSelectionManager.getSelectedObjects(((CroplineGroup)uo).getCroplines()));
            return notSelectedList;
    	}
    	else
    	{
    		notSelectedList.addAll(SessionWorkspace.getGeologicalObjects(true));
    		notSelectedList.removeAll(ObjectSelectionManager.getSelectedObjects());
    	}
		return notSelectedList; 
	}
	
	/**
     * 
     * @param uo the node containing future aggregation of all GeologicalObject entries
     * of this type. Makes a List of all GeologicalObjects for evaluation of those
     * currently selected.
     * @return the selected objects of this type
     */
	private List<GeologicalObject> getListSelectedObjects(Object uo)
	{
		//calls this each time so component value reset to 0
		numSelectedFaults = 0;
		// Counters are cleared on every call, so after a type-specific call the other three read
		// zero. The fallback branch sets all four from the whole selection, whatever uo is.
		numSelectedCrossSections = 0;
		numSelectedCroplines = 0;
		numSelectedBoreholes = 0;

		List<GeologicalObject> selectedList = new ArrayList<GeologicalObject>();
		if (uo.toString().equalsIgnoreCase("Fault Traces")) 
    	{
			selectedList.addAll(ObjectSelectionManager.getSelectedMappedFaults());
			// get num of faults in selected
			numSelectedFaults = selectedList.size();
    	}
    	else if (uo.toString().equalsIgnoreCase("Cross-Sections"))
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedCrossSections());
    		// get num of csections in selected
    		numSelectedCrossSections = selectedList.size();
    	}
    	else if (uo.toString().equalsIgnoreCase("Croplines"))
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedCroplines());
    		// get num of croplines in selected
    		numSelectedCroplines = selectedList.size();
    	}	
    	else if (uo.toString().equalsIgnoreCase("Boreholes"))
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedBoreholes());
    		// get num of boreholes in selected
    		numSelectedBoreholes = selectedList.size();
    	}
    	else if (uo instanceof BoreholeDataset)
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedObjects(((BoreholeDataset)uo).getBoreholes()));
    		// get num of boreholes in selected
    		numSelectedBoreholes = selectedList.size();
    	}
    	else if (uo instanceof CroplineGroup)
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedObjects(((CroplineGroup)uo).getCroplines()));
    		// get num of croplines in selected
    		numSelectedCroplines = selectedList.size();
    	}
    	else
    	{
    		selectedList.addAll(ObjectSelectionManager.getSelectedObjects());
    		// get num of mapped in selected
			numSelectedFaults = ObjectSelectionManager.getSelectedMappedFaults().size();
    		// get num of csections in selected
    		numSelectedCrossSections = ObjectSelectionManager.getSelectedCrossSections().size();
    		// get num of croplines in selected
    		numSelectedCroplines = ObjectSelectionManager.getSelectedCroplines().size();
    		// get num of boreholes in selected
    		numSelectedBoreholes = ObjectSelectionManager.getSelectedBoreholes().size();
    	}
		
		return selectedList; 
	}
    
	private void doGeotechnicalGraphRegressionDrawingDialogue(BoreholeDataset bds) 
	{
		//-- Step 1 need to choose basis for filtering
		String preference;
		preference = BoreholeFilters.filterByAvailableLogAttribution(bds,true);
		List<String> preferredGeologyCodes = null;
		
		// A null or empty preference means nothing was chosen, and the method does nothing.
		if (preference != null && !preference.isEmpty()) // so  a selection has been made so build next choice
		{
			String dialogueString = null;
			GeologicalLogFieldNames ePreference = GeologicalLogFieldNames.getEFieldName(preference);
			// now choose the list
			if(ePreference.theCategory().equalsIgnoreCase("LITHOSTRAT"))
			{
				dialogueString = "Filter by available lithostratigraphy. Multiple choice is available";
				preferredGeologyCodes = BoreholeFilters.buildLithostratigraphySelectionListFromBDS(bds,dialogueString,ePreference);
			}
			else
				if(ePreference.theCategory().equalsIgnoreCase("LITHOLOGY"))
				{
					dialogueString = "Filter by available lithology. Multiple choice is available";
					preferredGeologyCodes = BoreholeFilters.buildLithologySelectionListFromBDS(bds,dialogueString,ePreference);
				}
				else
				{
					System.out.print("No attribution choice made");
				}
			if(preferredGeologyCodes != null)
			{
				//---------------------------------------------------------------------------------------------
				// so now get the list of GtechMeasurements that can be obtained from boreholes with the required selected geology types
				Map<Borehole,List<BoreholeMarker>> coincidentMap;
				coincidentMap = BoreholeFilters.listMeasMarkersCoincidentForBoreholeDataset(bds,preference,preferredGeologyCodes) ;
				
				List<GeotechnicalMeasurementType> uniqueMeasurementTypes;
				uniqueMeasurementTypes = BoreholeFilters.getDistinctMeasurementTypesFromList(coincidentMap);
				
				if (!uniqueMeasurementTypes.isEmpty())
				{
					// so there are measurement types to plot so add Depth to the mixture
					GeotechnicalMeasurementType allMeasurementType = new GeotechnicalMeasurementType();
					// A Depth type with unit "m" is appended so depth can be picked as an axis. It
					// is added only when real measurement types exist, so it never appears alone.
					allMeasurementType.setMeasurementTypeDescription("Depth");
					allMeasurementType.setMeasurementUnitsCode("m");
					uniqueMeasurementTypes.add(allMeasurementType);
					//----------------------------------------------------------------------------------------------
					// so build a list of the available types
					List<String> uniqueMeasurementsStr = new ArrayList<String>();;
					for(GeotechnicalMeasurementType gmType : uniqueMeasurementTypes)
					{
						uniqueMeasurementsStr.add(gmType.getMeasurementTypeDescription());
					}
					// choose an X value
					String xMeasurementTypeStr; String yMeasurementTypeStr;
					xMeasurementTypeStr = BoreholeFilters.getSingleGtechMeasurementTypeFromMarkersBasedList(uniqueMeasurementsStr,'X');
					// choose a Y value
					yMeasurementTypeStr = BoreholeFilters.getSingleGtechMeasurementTypeFromMarkersBasedList(uniqueMeasurementsStr,'Y');

					//----------------------------------------------------------------------------------------------
					if((xMeasurementTypeStr != null)&&(yMeasurementTypeStr != null))
					{
						// so set up the plot pairs: against depth, or matched X and Y test readings
						//-----------------------------------------------------------------------------------------------
						boolean depthChosenX = xMeasurementTypeStr.contains("Depth");
						boolean depthChosenY = yMeasurementTypeStr.contains("Depth");
						boolean depthChosen = depthChosenX || depthChosenY;
						String legendString = null;
						
						List<BoreholeMarker> depthMarkers = null;
						
						int noOfPoints = 0;
						List<Point2D.Double> pointsToPlot = new ArrayList<Point2D.Double>();
						Double xValue = null;
						Double yValue = null;

						if (depthChosen)
						{
							// Only markers carrying the other (non-depth) measurement are kept.
							// That measurement's name also becomes the legend.
							depthMarkers = BoreholeUtilities.getMarkersInSetWithMeasurement(coincidentMap,(depthChosenX?yMeasurementTypeStr:xMeasurementTypeStr));
							// depth chosen just get average depth from borehole markers.
							legendString = (depthChosenX?yMeasurementTypeStr:xMeasurementTypeStr);

							for (BoreholeMarker marker:depthMarkers)
							{
								// A NumberFormatException while reading a marker skips only that
								// marker. noOfPoints counts only pairs where both values are
								// non-null.
								try {
									if (depthChosenX)
									{
										xValue = marker.getAverageDepth();
										yValue = getValueFromType(yMeasurementTypeStr.toUpperCase(), marker);
									} 
									else {
										xValue = getValueFromType(xMeasurementTypeStr.toUpperCase(), marker);
										yValue = marker.getAverageDepth();
									}
								} catch(NumberFormatException nfe)
								{
									continue;
								}


								if(xValue != null && yValue !=null)
								{
									pointsToPlot.add(new java.awt.geom.Point2D.Double(xValue, yValue));
									noOfPoints++;
								}
							}// for each marker in collection
						}
						else { // this is just X and Y
							legendString = "";
                        	// The helper receives the growing list and its result replaces it, so
                        	// pairs from every borehole accumulate before they are counted.
                        	for (Borehole bh : coincidentMap.keySet())
	                        {
	                                        	
	                            //adds the coincident x and y test readings from the markers of each borehole
	                            pointsToPlot = BoreholeUtilities.getCoincidentMeasurementPairsFromMarkers(coincidentMap.get(bh),xMeasurementTypeStr,yMeasurementTypeStr,pointsToPlot );
	                        }
							noOfPoints = pointsToPlot.size();
						}

						// Only YES continues. NO or closing the dialog leaves without plotting.
						int answer = JOptionPane.showConfirmDialog(null, "You have " + noOfPoints + " points to plot. Do you wish to continue?", "Confirm no. of points", JOptionPane.YES_NO_OPTION);
			    		if (answer==JOptionPane.YES_OPTION)
			    		{
			    			// so draw graph
			    			System.out.println("Plot here ***********");
			    			for (Point2D point2d : pointsToPlot)
			    			{
			    				System.out.print(point2d.getX() + ";" + point2d.getY() + "\n");
			    			}

			    			ChartFrame frame;
			    			
			    			// The correlation test picks the chart. A significant result draws the
			    			// regression line; otherwise a plain scatter is drawn whose axis
			    			// labels carry no units.
			    			boolean isOK = StatisticsFactory.isSignificantCorrelationCoefficient(pointsToPlot);
			    			System.out.print(new Boolean(isOK).toString());

			    			if(isOK)
			    			{

			    				RegressionResults regressionResults; 
			    				regressionResults = StatisticsFactory.calculateLinearRegressionLine(pointsToPlot);
			    				
			    				String unitsOfMeasurementXCode;
			    				unitsOfMeasurementXCode = null;
			    				// to add units to label
			    				for(GeotechnicalMeasurementType gmType : uniqueMeasurementTypes)
			    				{
			    					if (gmType.getMeasurementTypeDescription().equalsIgnoreCase(xMeasurementTypeStr)) unitsOfMeasurementXCode=gmType.getMeasurementUnitsCode();
			    				}
			    				// Example: "Depth" with unit "m" gives "Depth (m)". With no
			    				// matching type the bare description is used.
			    				String xAxisLabel = (unitsOfMeasurementXCode==null?xMeasurementTypeStr:xMeasurementTypeStr + " (" + unitsOfMeasurementXCode + ")");
			    				
			    				
			    				String unitsOfMeasurementYCode;
			    				unitsOfMeasurementYCode = null;
			    				// to add units to label
			    				for(GeotechnicalMeasurementType gmType : uniqueMeasurementTypes)
			    				{
			    					if (gmType.getMeasurementTypeDescription().equalsIgnoreCase(yMeasurementTypeStr)) unitsOfMeasurementYCode=gmType.getMeasurementUnitsCode();
			    				}
			    				String yAxisLabel = (unitsOfMeasurementYCode==null?yMeasurementTypeStr:yMeasurementTypeStr + " (" + unitsOfMeasurementYCode + ")");

			    				
			    				frame = DrawingFactory.runScatterPlotWithRegressionLine(regressionResults,"Linear Regression (" + regressionResults.getLinearFormulaString() +")",xAxisLabel, yAxisLabel, legendString);

			    				
			    			}
			    			else
			    			{
			    				frame = DrawingFactory.runScatterPointChart(pointsToPlot,"Scatter Plot (No significant correlation between data)" ,xMeasurementTypeStr,yMeasurementTypeStr,legendString);

			    			}

			    			frame.setVisible(true);
			    			
			    		}//answer

					}// xMeasurementType and yMeasurementType
				}// has gtype markers
				else {
					// Yes returns with nothing further done here; only No refreshes the tree pane.
					int answer = JOptionPane.showConfirmDialog(null, "You have no measurement data coincident with chosen " + preference + ". Try again?", "No measurements found", JOptionPane.YES_NO_OPTION);
		    		if (answer==JOptionPane.NO_OPTION)
		    		{
		    			SessionWorkspace.refreshTreePane();
		    		}
				}
				//---------------------------------------------------------------------------------------------

			}// preferredGeologyCodes
		} // preference
	}
	
	/**
	 * Returns the first non-null average stored under the code, searching the marker's test
	 * readings in order. A marker with no readings gives NaN. Readings that all lack the code give
	 * null, which the caller skips. Keys are matched exactly, so callers pass the upper-cased
	 * description.
	 */
	private Double getValueFromType(String measurementTypeCode, BoreholeMarker marker) 
	{
		TestReadings testReadings;
		testReadings = marker.getTestReadings();
		Map<String, Double>readingsMap = null;
		Double theValue = Double.NaN;
		for (TestReading reading:testReadings.getTestReadings())
		{
			readingsMap = reading.getResultAverages();
			theValue = readingsMap.get(measurementTypeCode);
			if (theValue != null) break;
		}
		return theValue;
	
	}
   
}
