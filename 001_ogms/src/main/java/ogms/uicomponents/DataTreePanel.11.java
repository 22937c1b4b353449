package ogms.uicomponents;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.grid.BinaryProperty;
import ogms.api.grid.CategorizedProperty;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.GridUtilities;
import ogms.api.grid.IndexedCoord;
import ogms.api.grid.NumericProperty;
import ogms.api.grid.Regular3DGrid;
import ogms.api.image.GenericImage;
import ogms.api.image.GeoregisteredImage;
import ogms.api.stratigraphy.StratColumnNode;
import ogms.context.PhysicalPropertyKeyedGrouping;
import ogms.context.SessionWorkspace;
import ogms.datamanipulationutilities.DepthCutOffUtility;
import ogms.importexport.FlatFileExport;
import ogms.io.DatabaseHandler;
import ogms.io.SVGExporter;
import ogms.io.exporters.UnityExporter;
import ogms.io.loaders.ImageLoader;
import ogms.licensing.LicenseManager;
import ogms.net.wms.WebMapServiceLayer;
import ogms.opengl.scene.menu.panels.LayerControl3D;
import ogms.plugins.PluginManager;
import ogms.porcupine.filters.BoreholeFilters;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.porcupine.uicomponents.BoreholeManager;
import ogms.utilities.MeshAssociator;
import ogms.utilities.ResourceLoader;
import ogms.utilities.properties.PhysicalPropertiesFilters;
import ogms.utilities.properties.PhysicalPropertiesStats;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.datamanipulation.ObjectSelectionManager;
import uk.ac.draviren.squirrel.api.engine.QueryEngine;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.Cropline;
import uk.ac.draviren.squirrel.api.geologicalobjects.CroplineGroup;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.geologicalobjects.GeologicalObject;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geologicalobjects.PickBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.Unconformity;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.geometry.SpatialCoverage;
import uk.ac.draviren.squirrel.api.geometry.TriangleMesh;
import uk.ac.draviren.squirrel.api.geometry.Vertex3d;
import uk.ac.draviren.squirrel.api.interpolation.InverseDistanceWeighting;
import uk.ac.draviren.squirrel.api.interpolation.QueryableLayer;
import uk.ac.draviren.squirrel.api.io.GOWriter;
import uk.ac.draviren.squirrel.api.io.ProfilePointImporter;
import uk.ac.draviren.squirrel.api.io.Writable;
import uk.ac.draviren.squirrel.api.io.dxf.DxfWriter;
import uk.ac.draviren.squirrel.api.io.gocad.GOCADExporter;
import uk.ac.draviren.squirrel.api.io.shapefile.ShapeType;
import uk.ac.draviren.squirrel.api.io.wavefront.WavefrontWriter;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.GeologicalAttributeBroadCategory;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateManager;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.properties.PhysicalPropertyMeasurement;
import uk.ac.draviren.squirrel.api.tabular.TableManager;
import uk.ac.draviren.squirrel.api.util.geom.ShapeConverter;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * The panel holding the session object tree. It listens for mouse events and observes templates,
 * borehole logs and the clock.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher{

	private ObjectTree navTree;
	
	private ConvertShapesToCroplinesDialog convShapes;
	private ConvertShapesToBoreholesDialog convBhs;
	
	/**
	 * These icons are loaded once, when the class is initialised, and shared by every menu this
	 * panel builds.
	 */
	private static ImageIcon featureIcon = new ImageIcon(ResourceLoader.getInstance().getImage("feature.gif"));
	private static ImageIcon metaIcon = new ImageIcon(ResourceLoader.getInstance().getImage("metanotes.gif"));
	
	private DataTreePanel dtp;
	
	
	/**
	 * Builds and shows the context menu for a tree node's user object. The branch is chosen by the
	 * object's type or, for folders, by its label text. Items are built fresh on every call, and
	 * every action works on the uo captured here.
	 */
	private void showMenu(Component invoker, int x, int y, final Object uo, DefaultMutableTreeNode dmtn){
		System.out.println("showMenu() - " + uo.toString() + " " + uo.getClass().getName());
		
		JPopupMenu menu = new JPopupMenu();
		// The branches set this submenu's label. Map window entries and "New Map Window" are added
		// to it after the type-specific items.
		final JMenu addToMapWindow = new JMenu();
		final JMenu addSelectedObjectsToMapWindow = new JMenu();
		
		addToMapWindow.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
		addSelectedObjectsToMapWindow.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));			
		
		
		if(uo instanceof CrossSection){
			JMenuItem crossSectionMenuItem = new JMenuItem("View Cross-Section");
			crossSectionMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			crossSectionMenuItem.addActionListener((new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CrossSection theChosenSection = (CrossSection) uo;
					SessionWorkspace.showCrossSectionWindow(theChosenSection);
				}
			}));

			// Sections deleted in the session or in the datastore keep their menu, but viewing
			// them is disabled. The attach and GOCAD items below follow the same check.
			if(((CrossSection)uo).getGeoObjectModifications().isDeleted() || ((CrossSection)uo).isDeletedInDatastore()){
				crossSectionMenuItem.setEnabled(false);
				addToMapWindow.setEnabled(false);
			}
			
			menu.add(crossSectionMenuItem);
			
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.removeGeologicalObject((GeologicalObject)uo);
				}	
			});
			menu.add(deleteItem);	
			
			
			JMenuItem renameSectionMenuItem = new JMenuItem("Rename Cross-Section");
			
			renameSectionMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CrossSection theChosenSection = (CrossSection) uo;
					
					Object oNewName = JOptionPane.showInputDialog(null, "New Cross Section Name: ", "Rename Cross Section", 
						    JOptionPane.QUESTION_MESSAGE, null, null, theChosenSection.getName());
					
					// Only Cancel (null) stops the rename. An empty or blank name is still
					// applied.
					String newName = (String)oNewName;
					
					if(newName == null)
						return;
					
					theChosenSection.setName(newName);
					refresh();
					
				}
			}); 
			
			menu.add(renameSectionMenuItem);
			
			JMenuItem addShapeLayerMenuItem = new JMenuItem("New Layer");
			addShapeLayerMenuItem.setToolTipText("Create a new layer for shapes");
			addShapeLayerMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("shapes.gif")));
			addShapeLayerMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New layer", JOptionPane.QUESTION_MESSAGE);
					if(s != null && s.trim().length() > 0) ((CrossSection)uo).addShapeLayer(s);
				}
			}); 
			menu.add(addShapeLayerMenuItem);
			
			addToMapWindow.setText("View Cross-Section In Map");
			
			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			menu.add(toolsMenu);
			
			JMenuItem projectBHItem = new JMenuItem("Project Boreholes into Section");
			projectBHItem.setToolTipText("Allows boreholes not explicitly included in the section to be shown in section");
			projectBHItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				

					String searchString = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Buffer distance (m): ", "Buffer cross-section", JOptionPane.QUESTION_MESSAGE);
					
					if(searchString != null && searchString.trim().length() > 0)
					{

						System.out.println("The user has entered a buffer distance of: " + searchString);
												
						try{							
							// The buffer must be a whole number of metres. Input such as "50.5"
							// raises NumberFormatException and shows the message below. Zero or
							// negative values are ignored silently.
							int bufferDistance = Integer.valueOf(searchString.trim());
							if(bufferDistance>0)
							{

								((CrossSection) uo).setProjectedObjects(
										CrossSectionUtils.getBoreholesWithinBufferedLine(
												(CrossSection) uo, SessionWorkspace.getBoreholes(), 
												CrossSectionUtils.getBufferedLinePolygon((CrossSection) uo, bufferDistance)));

								((CrossSection) uo).addBufferDistances(1, bufferDistance);
							}
					
						}
						catch(NumberFormatException ex)
						{
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "You have entered an invalid buffer Distance. Please try again", "Invalid Entry", JOptionPane.INFORMATION_MESSAGE);
						}
						
					}
					
				}
			
			});
			toolsMenu.add(projectBHItem);
			
			JMenuItem attachBHItem = new JMenuItem("Find Associated Boreholes");
			attachBHItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Attach boreholes to cross-section");
					// counts[0] is the number of boreholes added to the workspace, and counts[1]
					// the number not added.
					int[] counts = findBoreholesAssociatedToCrossSection((CrossSection)uo);

					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), 
							  counts[0] + " borehole(s) added to the workspace. \n " + counts[1] + " borehole(s) not added", 
							  "Boreholes Attached", JOptionPane.INFORMATION_MESSAGE);	
					
					
				}
			
			});
			
			if(((CrossSection)uo).getGeoObjectModifications().isDeleted() || ((CrossSection)uo).isDeletedInDatastore())
				attachBHItem.setEnabled(false);
			
			toolsMenu.add(attachBHItem);
			
			
			JMenuItem depthCutItem = new JMenuItem("Depth Cut-off");
			depthCutItem.setToolTipText("Trim section off at a specified elevation value");
			depthCutItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DepthCutOffUtility.interactiveCut((CrossSection) uo);
				}
			});
			toolsMenu.add(depthCutItem);
			
			JMenuItem autoNameSticksItem = new JMenuItem("Auto-name Fault Sticks");
			autoNameSticksItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CrossSectionUtils.autonameFaultSticks((CrossSection)uo, false);
					refresh();
				}
			});
			if(SessionWorkspace.isInternalUser())
				toolsMenu.add(autoNameSticksItem);
			
			if(SessionWorkspace.isInternalUser() && SessionWorkspace.isLegacyMode()){
				final CrossSection ccs = (CrossSection) uo;
				
				JMenuItem addToFeatureItem = new JMenuItem("Add To Feature"); 
				addToFeatureItem.setIcon(featureIcon);
				addToFeatureItem.setToolTipText("Add this fault trace to a feature object");
				addToFeatureItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						SessionWorkspace.addToFeature(ccs);
					}
				});
				
				toolsMenu.add(addToFeatureItem);
				
				
				// "Remove From Feature" only appears when the node sits directly under a Feature
				// in the tree. That parent is the feature the section is removed from.
				final Object parentObj = ((DefaultMutableTreeNode)dmtn.getParent()).getUserObject();
				if(ccs.hasFeatureID() && parentObj instanceof Feature){
					JMenuItem removeFromFeatureItem = new JMenuItem("Remove From Feature");
					removeFromFeatureItem.setToolTipText("Remove this fault trace from feature object");
					removeFromFeatureItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							SessionWorkspace.removeFromFeature((Feature)parentObj, ccs);
						}
					});
					
					toolsMenu.add(removeFromFeatureItem);
				}
				
				
				final CrossSection cs = (CrossSection) uo;				
				
				MetadataRecord metadata = SessionWorkspace.getMetadataRecord(cs);
				
				if(metadata==null){
					JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
					addMetaItem.setIcon(metaIcon);
					addMetaItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							// The object is linked to the new record through the record's own ID
							// before the record joins the workspace and the user is asked for its
							// first entry.
							MetadataRecord newmetadata = new MetadataRecord();
							cs.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
							promptToEnterFirstMetadataEntry(newmetadata);
						}
					});
					
					if(SessionWorkspace.isInternalUser())
						toolsMenu.add(addMetaItem);			
				}		
			}

			
			JMenuItem sampleAsBoreholesItem = new JMenuItem("Sample As Boreholes");
			sampleAsBoreholesItem.setToolTipText("Create a new borehole dataset of sampled logs from this cross-section");
			sampleAsBoreholesItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					List<CrossSection> csList = new ArrayList<CrossSection>();
					csList.add((CrossSection)uo);
					sampleSectionsAsBorehole(csList);
				}
			});
			toolsMenu.add(sampleAsBoreholesItem);
			
			JMenu interoperabilityMenu = new JMenu("Import / Export");
			interoperabilityMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));

			JMenu exportMenu = new JMenu("Export");
			
			JMenuItem toGOCADItem = new JMenuItem("Export to GOCAD");	
			toGOCADItem.setToolTipText("Export cross-section to GOCAD format");
			toGOCADItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {	
					JFileChooser chooser = new JFileChooser();
					
					FileNameExtensionFilter filter = new FileNameExtensionFilter(
	                        "PLine File (*.pl)", "pl");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save Cross-Section As GOCAD PLine Format");										
				    
				    chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				    
				    if(((GeologicalObject)uo).getName()!=null)
				    	chooser.setSelectedFile(new File(((GeologicalObject)uo).getName()));
				    
				    JCheckBox dtmLineRequiredCheck = new JCheckBox("Include DTM line in Export");
				    dtmLineRequiredCheck.setToolTipText("Include the profile (DTM) line as a PLINE");
				    chooser.setAccessory(dtmLineRequiredCheck);
				    
					int returnVal = chooser.showSaveDialog(null);
					
					if(returnVal == JFileChooser.APPROVE_OPTION) {
					    	
						String fileName = chooser.getSelectedFile().getPath();
						
						// The extension check ignores case, so "section.PL" is kept as is and
						// "section" becomes "section.pl". The other exports below follow the same
						// rule.
						if(!fileName.toLowerCase().endsWith(".pl"))
							fileName += ".pl";
						
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						
						try {									
							StringBuffer plineText = GOCADExporter.toPLine((CrossSection)uo, null, 0.0, true, false, dtmLineRequiredCheck.isSelected());
							GOCADExporter.write(fileName, plineText, false);											
												
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}														
				}				
			});
			
			if(((CrossSection)uo).getGeoObjectModifications().isDeleted() || ((CrossSection)uo).isDeletedInDatastore())
				toGOCADItem.setEnabled(false);
			
			exportMenu.add(toGOCADItem);
			
			
			JMenuItem svgItem = new JMenuItem("To Vector Graphics (*.svg)");
			
			svgItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();										
										
					chooser.setDialogTitle("Select An SVG File To Export To");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
	                        "Vector Graphics (*.svg)",
	                        "svg");

					chooser.setFileFilter(filter);
						
					if(((GeologicalObject)uo).getName()!=null)
						chooser.setSelectedFile(new File(((GeologicalObject)uo).getName()));

					int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						if(fileName != null) {											

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							try {

								// The extension is compared in upper case, so "a.Svg" is kept and
								// "a" becomes "a.svg".
								if(!fileName.toUpperCase().endsWith(".SVG"))
									fileName = fileName + ".svg";

								System.out.println("Exporting section to " + fileName);
								
								StringBuffer svgText = SVGExporter.toSVG((CrossSection)uo);
								SVGExporter.write(fileName, svgText, false);											

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} 
					}
				}
			});
			exportMenu.add(svgItem);
			
			JMenuItem dxfItem = new JMenuItem("To CAD (*.dxf)");
			
			dxfItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();										
					
					chooser.setDialogTitle("Select A DXF File To Export To");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
					
					if(((GeologicalObject)uo).getName()!=null)
						chooser.setSelectedFile(new File(((GeologicalObject)uo).getName()));

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "CAD (*.dxf)",
                        "dxf");

					chooser.setFileFilter(filter);
						
					int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						if(fileName != null) {											

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							try {

								if(!fileName.toUpperCase().endsWith(".DXF"))
									fileName = fileName + ".dxf";

								System.out.println("Exporting section to " + fileName);
								
								List<CrossSection> sectionsTMP = new ArrayList<CrossSection>();
								sectionsTMP.add((CrossSection)uo);
								
								
								Object[] modeOptions = {"POINT CLOUD",
				                		"LINES"};
				        		int modeAnswer = JOptionPane.showOptionDialog(null,
				        				"Do you want the 3d vertex Data as a Point Cloud or as Lines?",
				        				"DataRetrieval Mode", JOptionPane.YES_NO_CANCEL_OPTION,
				        				JOptionPane.QUESTION_MESSAGE, null, modeOptions,
				        				modeOptions[0]);
				        		
				        		// showOptionDialog returns the chosen index, and 0 is "POINT
				        		// CLOUD". Choosing "LINES" or closing the dialog (-1) both give
				        		// line output. The folder-wide DXF export below uses the same
				        		// rule.
				        		boolean isPointCloud=(modeAnswer==0);
								
								DxfWriter.writeSectionsToDxfFile(sectionsTMP, fileName, isPointCloud);															

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						
					}
				
				}
				
			});
			if(LicenseManager.isProfessionalVersion())
				exportMenu.add(dxfItem);
			
			
			JMenu importMenu = new JMenu("Import");
			
			JMenuItem rasterTransectItem = new JMenuItem("Raster Transect");
			rasterTransectItem.setToolTipText("Import geophysical transect from delimited data file");
			rasterTransectItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					importRasterTransect((CrossSection)uo);	
				}
				
			});
			
			
			importMenu.add(rasterTransectItem);
			
			JMenuItem profilePointsItem = new JMenuItem("Points");
			profilePointsItem.setToolTipText("Import chainage point values delimited data file");
			profilePointsItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					
					JFileChooser chooser = new JFileChooser();										
					
					chooser.setDialogTitle("Import Point Values");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());										
								    
				    int returnVal = chooser.showOpenDialog(SessionWorkspace.getMainWindow());
				    
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						    	
						String filePath = chooser.getSelectedFile().getPath();
						
						if(filePath != null) {
							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							
							int input = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
										"Are values elevations, rather than depths?",
										"Value Datum", JOptionPane.YES_NO_OPTION);
							
							// NO, or closing the dialog, treats the imported values as depths.
							boolean elevDatum = (input==JOptionPane.YES_OPTION);
							
							try {									
								ProfilePointImporter.doImport((CrossSection)uo, filePath, elevDatum);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}			
					
				}
			});
			importMenu.add(profilePointsItem);				
					
			
			interoperabilityMenu.add(exportMenu);
			interoperabilityMenu.add(importMenu);
			
			
			menu.add(interoperabilityMenu);
						
		}
		else if(uo instanceof MappedFault){
			if(((MappedFault)uo).getGeoObjectModifications().isDeleted() || ((MappedFault)uo).isDeletedInDatastore())
				addToMapWindow.setEnabled(false);
			
			addToMapWindow.setText("View Fault In Map");
			final MappedFault mf = (MappedFault) uo;
			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			
			JMenuItem nameFaultItem = new JMenuItem("Re-Name Fault Trace");
			nameFaultItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String oldName = mf.getName();
					System.out.println("previous mf name:" + mf.getName());
					Object oName = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Fault", "Enter Name", JOptionPane.QUESTION_MESSAGE, null, null, oldName);
					String name = (String)oName;
					
					// A blank or cancelled name leaves the fault unchanged. The renames of shapes
					// and points below follow the same rule.
					if(name == null || name.trim().length() <= 0)return;
					SessionWorkspace.renameMappedFault(mf, name);
					
					
					refresh();				
				}
			}); 
			if(((MappedFault)uo).getGeoObjectModifications().isDeleted() || ((MappedFault)uo).isDeletedInDatastore())
				nameFaultItem.setEnabled(false);
			
			toolsMenu.add(nameFaultItem);
			
			JMenuItem addAttrItem = new JMenuItem("Set Attribute");
			addAttrItem.setToolTipText("Manually enter a new attribute for this object");
			addAttrItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					new AttributeDialog((MappedFault)uo);
					SessionWorkspace.refreshTreePane();
				}
			});
			
			
			String flagLabel = "Flag As 'In Subsurface'";
			if(!mf.isAtSurface())
				flagLabel = "Flag As 'At Surface'";			
			
			JMenuItem flagItem = new JMenuItem(flagLabel);
			flagItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					mf.setAtSurface(!mf.isAtSurface());	
					SessionWorkspace.refreshTreePane();
				}
			});
			toolsMenu.add(flagItem);
			
						
			if(SessionWorkspace.isInternalUser()){
					
				
				
				JMenuItem addToFeatureItem = new JMenuItem("Add To Feature"); 
				addToFeatureItem.setIcon(featureIcon);
				addToFeatureItem.setToolTipText("Add this fault trace to a feature object");
				addToFeatureItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						SessionWorkspace.addToFeature(mf);
					}
				});
				
				toolsMenu.add(addToFeatureItem);
				
				final Object parentObj = ((DefaultMutableTreeNode)dmtn.getParent()).getUserObject();
				if(mf.hasFeatureID() && parentObj instanceof Feature){
					JMenuItem removeFromFeatureItem = new JMenuItem("Remove From Feature");
					removeFromFeatureItem.setToolTipText("Remove this fault trace from feature object");
					removeFromFeatureItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							SessionWorkspace.removeFromFeature((Feature)parentObj, mf);
						}
					});
					
					toolsMenu.add(removeFromFeatureItem);
				}
				
				MetadataRecord metadata = SessionWorkspace.getMetadataRecord(mf);
				
				if(metadata==null){
					JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
					addMetaItem.setIcon(metaIcon);
					addMetaItem.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							MetadataRecord newmetadata = new MetadataRecord();
							mf.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
							promptToEnterFirstMetadataEntry(newmetadata);
						}
					});
					
					if(SessionWorkspace.isInternalUser())
						toolsMenu.add(addMetaItem);			
				}				
			}
			
			menu.add(toolsMenu);
			
		}
		else if(uo instanceof CroplineGroup){

			addToMapWindow.setText("View Croplines In Map");

			final CroplineGroup cg = (CroplineGroup) uo;

			JMenuItem drawingCodeItem = new JMenuItem("Set As Drawing Code");

			Image imageNewLinePen = ResourceLoader.getInstance().getImage("pencilbig.gif");
			ImageIcon iconNewLinePen = new ImageIcon(imageNewLinePen);
			drawingCodeItem.setIcon(iconNewLinePen);
			drawingCodeItem.setToolTipText("Sets " + ((CroplineGroup)uo).getRockCode() + " as current drawing code");
			drawingCodeItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.setNewLineName(cg.getRockCode());
				}
			});
			menu.add(drawingCodeItem);
		}
		
		
		else if(uo instanceof GeoregisteredImage && ((GenericImage)uo).getFile().exists()){
			addToMapWindow.setText("View Image In Map");
			
			JMenuItem previewImageItem = new JMenuItem("View Image");
			previewImageItem.setToolTipText("Preview the image");
			previewImageItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					ImagePreviewPane imagePane = new ImagePreviewPane((GenericImage) uo);
					JFrame frame = new JFrame();
					frame.add(imagePane);
					frame.setIconImage(ResourceLoader.getInstance().getImage("image.gif"));
					frame.setTitle(((GenericImage) uo).getName());
					frame.setSize(400, 400);
					frame.setVisible(true);
				}
			});
			
			menu.add(previewImageItem);
			
			JMenuItem changeImageCoordItem = new JMenuItem("Change Image Co-ordinates");
			changeImageCoordItem.setToolTipText("Manually change the co-ordinates used for geo-registering this image");
			changeImageCoordItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					new GeoregisteredImageSettingsDialog((GeoregisteredImage) uo);
				}
			});
			
			menu.add(changeImageCoordItem);
		}
		
		else if(uo instanceof Cropline){
			if(((Cropline)uo).getGeoObjectModifications().isDeleted() || ((Cropline)uo).isDeletedInDatastore())
				addToMapWindow.setEnabled(false);			
			
			addToMapWindow.setText("View Cropline In Map");
		}
		
		else if(uo instanceof WebMapServiceLayer){
			System.out.println("Dealing with adding WMS to map");
			addToMapWindow.setText("View WMS layer In Map");
			
		}

		else if(uo instanceof PhysicalPropertyKeyedGrouping){ 
			System.out.println("Object is a PhysicalPropertyKeyedGrouping");
			addToMapWindow.setText("View Properties In Map Window");
			final PhysicalPropertyKeyedGrouping propGroup = (PhysicalPropertyKeyedGrouping) uo;
			JMenuItem statsItem = new JMenuItem("Stats");
			statsItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("stats.gif")));
			statsItem.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {
							if(propGroup.isNumeric()){
								PhysicalPropertiesStats stats = new PhysicalPropertiesStats(propGroup);
								double min = stats.getMin();
								double max = stats.getMax();
								double mean = stats.getMean();
								double standardDeviation = stats.getStandardDeviation();
								int degreesOfFreedom = stats.getDegreesOfFreedom();
								double chiSquare = stats.getChiSquare();

								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
										"Min: " + min + "\n" + "Max: " + max + "\n" + "Mean: " + mean + "\n" + "Standard Deviation: " + 
										standardDeviation + "\n" + "df: " + degreesOfFreedom + "\n" + "Chi-2: " + chiSquare, 
										"Stats", JOptionPane.INFORMATION_MESSAGE);
							}
						}
					});
			menu.add(statsItem);
			if(propGroup.isNumeric()){
				JMenuItem  interpolatorItem = new JMenuItem("Interpolate");

				interpolatorItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								List<Vertex3d> positions = new ArrayList<Vertex3d>();
								for(PhysicalPropertyMeasurement prop : propGroup){
									// The measurement value is carried as z, so interpolation
									// works on plan position (x, y) against the measured value.
									Vertex3d v = new Vertex3d(prop.getX(), prop.getY(), prop.getValueAsFloat());
									positions.add(v);
								}

								InverseDistanceWeighting interpolator = InverseDistanceWeighting.initializeInterpolatorFromPoints(positions);
								// The search radius defaults to 2500 m. Cancel, blank input or
								// text that does not parse all leave the default in place.
								double searchRadius = 2500;
								String str = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Search Radius (m)", "Search Radius", JOptionPane.QUESTION_MESSAGE);
								if(str == null || str.trim().length() <= 0)
								{
								}
								else
								{
									try{
										double d = Double.parseDouble(str);
										searchRadius = d;
									}catch(Exception e1){										
									}
								}
								
								interpolator.setSearchRadius(searchRadius);

								SessionWorkspace.setActiveInterpolator(interpolator);
							}
						});
				menu.add(interpolatorItem);
			}			

		}


		else if(uo instanceof Borehole){
			final Borehole bh = (Borehole) uo;

			JMenuItem createNewInterpretationItem = new JMenuItem("New Geology Log");
			createNewInterpretationItem.setToolTipText("Create a new geology log against this borehole object");
			createNewInterpretationItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
			createNewInterpretationItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.createNewLog(bh);
				}
			});
			menu.add(createNewInterpretationItem);
			
			if(SessionWorkspace.isInternalUser()){				
				JMenu dataMenu = new JMenu("Data");
				dataMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				menu.add(dataMenu);
				
				JMenuItem bhInterpMenuItem = new JMenuItem("Attach BOGE interpretations");
				bhInterpMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhInterpMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						int logsAdded = DatabaseHandler.attachInterpretationsToBoreholeBOGE(bh);
						
						if (logsAdded > 0){
							String message = logsAdded + " interpretations added\n\n";
							
							for (BoreholeLog log : bh.getLogs()){
								if (log instanceof IntervalBasedBoreholeLog){
									IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog) log;
									message += "ID: " + iLog.getGeoObjectIdentifier().getUid() + "\n";
									
									if (log.getGeoObjectIdentifier().hasAlternateIdentifiers()){
										for (IdentityAttribute attr : log.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values()){
											message += attr.getName() + ":  " + attr.getValue() + "\n";
										}
									}
								}
							}
							
							JOptionPane.showMessageDialog(null, message, "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
							SessionWorkspace.updateTree();
						}
						else{
							JOptionPane.showMessageDialog(null, "No interpretations found", "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				});
				
				dataMenu.add(bhInterpMenuItem);

				JMenuItem bhInterpMenuItem2 = new JMenuItem("Attach SSD interpretations");
				bhInterpMenuItem2.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhInterpMenuItem2.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						int logsAdded = DatabaseHandler.attachInterpretationsToBoreholeSSD(bh);
						
						if (logsAdded > 0){
							String message = logsAdded + " interpretations added\n\n";
							
							for (BoreholeLog log : bh.getLogs()){
								if (log instanceof PickBasedBoreholeLog){
									PickBasedBoreholeLog iLog = (PickBasedBoreholeLog) log;
									message += "ID: " + iLog.getGeoObjectIdentifier().getUid() + "\n";
									
									if (log.getGeoObjectIdentifier().hasAlternateIdentifiers()){
										for (IdentityAttribute attr : log.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values()){
											message += attr.getName() + ":  " + attr.getValue() + "\n";
										}
									}
								}
							}
							
							JOptionPane.showMessageDialog(null, message, "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
							SessionWorkspace.updateTree();
						}
						else{
							JOptionPane.showMessageDialog(null, "No interpretations found", "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				});
				
				dataMenu.add(bhInterpMenuItem2);
							
				JMenuItem bhGeotechLogMenuItem = new JMenuItem("Attach Geotechnical Logs");
				bhGeotechLogMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhGeotechLogMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						
						DatabaseHandler.getGeotechnicalBoreholeLogData(bh);
						
						if (bh.hasGeotechnicalLogs()){						
							String message = "Logs added with\n\n";							
							for (String attributeTypeStr : BoreholeFilters.getUniqueLogAttributeTypes(bh,false)){
								message += attributeTypeStr + "; ";
							}
							JOptionPane.showMessageDialog(null, message, "Add Geotechnical Logs", JOptionPane.INFORMATION_MESSAGE);
							SessionWorkspace.updateTree();
						}
						else{
							JOptionPane.showMessageDialog(null, "No log data found", "Add Geotechnical Logs", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				});
				dataMenu.add(bhGeotechLogMenuItem);
				
				JMenuItem bhGeotechmeasureMenuItem = new JMenuItem("Attach Geotechnical measurements");
				bhGeotechmeasureMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhGeotechmeasureMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						
						DatabaseHandler.getGeotechnicalBoreholeMeasurementData(bh);
						
						if (bh.hasGeotechnicalMeasurementData()){
							
							String message = "Measurements added\n\n";
							
							// The geotechnical entry of the measurements map is itself a map, and
							// its keys are the measurement type names listed to the user.
							for (String measTypeStr : (Set<String>) ((Map) bh.getAllMeasurements().get(GeologicalAttributeBroadCategory.GEOTECHNICAL)).keySet()){
								message += measTypeStr + "; ";
							}
							
							JOptionPane.showMessageDialog(null, message, "Add Geotechnical Measurements", JOptionPane.INFORMATION_MESSAGE);
							SessionWorkspace.updateTree();
						}						
						else{
							JOptionPane.showMessageDialog(null, "No measurement data found", "Add Geotechnical Measurements", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				});
				dataMenu.add(bhGeotechmeasureMenuItem);				
			}

			// A preferred template set on the borehole wins, and the session default is used
			// otherwise.
			Template pt = SessionWorkspace.checkForPreferredTemplate(bh);

			if(pt==null)
				pt = SessionWorkspace.getDefaultTemplate();

			final Template preferredTemplate = pt;

			JMenu viewMenu = new JMenu("View Borehole Log");
			viewMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));

			BoreholeDataset parentDataset = BoreholeUtilities.getParentDataset(bh, SessionWorkspace.getBoreholeDatasets());
			// The parent dataset's auxiliary attributes decide which standard-template shortcuts
			// are offered. The AGS item appears only for a non-empty AGS_VERSION. The Excel item
			// below appears only when GROUNDHOG_TEMPLATE_IMPORT equals "TRUE", ignoring case.
			String agsVersion = parentDataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");

			if(agsVersion.length() > 0) {

				JMenuItem viewUsingAGS = new JMenuItem(">>> Using Standard AGS " + agsVersion + " Compatible Template <<<");
				viewUsingAGS.setToolTipText("This borehole is in AGS " + agsVersion +
						" format - use this option to view using the most compatible template");
				viewUsingAGS.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
				viewUsingAGS.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {		
						Template agsTemplate = SessionWorkspace.getTemplateManager().getAGSTemplate(bh, agsVersion);

						if(agsTemplate == null) {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The requested standard template is missing",
								"Template Missing", JOptionPane.ERROR_MESSAGE);
							return;
						}

						LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, agsTemplate);

						agsTemplate.registerTemplateObserver(lw);
						if(bh.getIntervalBasedLogs() != null && bh.getIntervalBasedLogs().size() > 0) {
							// Only the first interval-based log gets this panel registered as its
							// observer. Further logs of the borehole do not notify it. The same
							// applies in the Excel, preferred-template and new-template actions
							// below.
							bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(dtp);
						}
					}
				});
				viewMenu.add(viewUsingAGS);
			}

			String excelImport = parentDataset.getAuxiliaryAttributes().getAttributeValue("GROUNDHOG_TEMPLATE_IMPORT");

			if(excelImport.equalsIgnoreCase("TRUE")) {

				JMenuItem viewUsingExcel = new JMenuItem(">>> Using Standard Excel Compatible Template <<<");
				viewUsingExcel.setToolTipText("This borehole was imported from Excel format - use this option to view using the most compatible template");
				viewUsingExcel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excelsmall.gif")));
				viewUsingExcel.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {		
						Template excelTemplate = SessionWorkspace.getTemplateManager().getExcelTemplate(bh);

						if(excelTemplate == null) {
							JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The requested standard template is missing",
								"Template Missing", JOptionPane.ERROR_MESSAGE);
							return;
						}

						LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, excelTemplate);

						excelTemplate.registerTemplateObserver(lw);
						if(bh.getIntervalBasedLogs() != null && bh.getIntervalBasedLogs().size() > 0) {
							bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(dtp);
						}
					}
				});
				viewMenu.add(viewUsingExcel);
			}

			JMenuItem viewUsing = new JMenuItem("Using Template " + preferredTemplate.getName());
			viewUsing.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			viewMenu.add(viewUsing);
			viewUsing.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, preferredTemplate);
					preferredTemplate.registerTemplateObserver(lw);
					if(bh.getIntervalBasedLogs() != null && bh.getIntervalBasedLogs().size() > 0) {
						bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(dtp);
					}
				}
			});


			menu.add(viewMenu);

			JMenuItem viewNew = new JMenuItem("Select New Template");
			viewNew.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			viewMenu.add(viewNew);
			viewNew.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					Template selectedTemplate = SessionWorkspace.allocateTemplate(bh);

					if(selectedTemplate!=null){
						LogWindow lw = SessionWorkspace.makeNewLogWindow(bh, selectedTemplate);
						selectedTemplate.registerTemplateObserver(lw);
						if(bh.getIntervalBasedLogs() != null && bh.getIntervalBasedLogs().size() > 0) {
							bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(dtp);
						}
					}
				}
			});
			
			menu.add(buildBHToolsMenu((Borehole)uo));
			
			JMenuItem folderTemplateItem = new JMenuItem("Set Template");
			folderTemplateItem.setToolTipText("Set the log template to use for this borehole");
			folderTemplateItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("template.gif")));
			folderTemplateItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// This local hides the outer bh and refers to the same node object.
					Borehole bh = (Borehole)uo;
					Template t = SessionWorkspace.chooseTemplate();
					if(t!=null){
						bh.setPreferredTemplateName(t.getName());
					}
				}
			});
			menu.add(folderTemplateItem);			
			
			addToMapWindow.setText("View Borehole In Map");
		}
		else if(uo.toString().equalsIgnoreCase("Boreholes") || uo.toString().equalsIgnoreCase("Location Layers")){
			JMenuItem createBHDatasetItem = new JMenuItem("New Layer");
			createBHDatasetItem.setToolTipText("Create a new layer for location data");
			createBHDatasetItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String nameStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "New Layer", JOptionPane.QUESTION_MESSAGE);
					
					if(nameStr == null || nameStr.trim().length() <= 0)return;
				
					int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), "Will this layer be used for borehole data?", "Borehole Layer?", JOptionPane.YES_NO_OPTION);
					if(answer == JOptionPane.YES_OPTION){
						BoreholeDataset bds = new BoreholeDataset();
						bds.setName(nameStr);
						SessionWorkspace.addBoreholeDataset(bds);
					}
					else{
						createMapPointLayer(nameStr);
					}
				}
			});
			menu.add(createBHDatasetItem);
			
			// Merging is only offered with at least two datasets. The loop below starts at index
			// 1, so with a single dataset bhds would still be null when it is renamed.
			if(SessionWorkspace.getBoreholeDatasets() !=null && SessionWorkspace.getBoreholeDatasets().size() > 1)
			{
				JMenuItem mergeBHItems = new JMenuItem("Merge Borehole datasets (based on Universal Id)");
				mergeBHItems.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {			
						List<BoreholeDataset> bhDatasetList = SessionWorkspace.getBoreholeDatasets();
						Set<String> sourceSet = new HashSet<String>();
						Stack<BoreholeDataset> bdsListTemp = new Stack<BoreholeDataset>();
						BoreholeDataset bhds = null;

						// The stack's top always holds the running merge. Dataset 0 is pushed
						// first. Each step merges the top with dataset i on universal id and
						// pushes the result, so after the loop the top holds all datasets merged.
						bdsListTemp.push(bhDatasetList.get(0));
						sourceSet.add((bhDatasetList.get(0).getSource()));

						for(int i=1; i < bhDatasetList.size(); i++)
						{
							// Each intermediate dataset carries the first dataset's name and
							// source until the final rename below.
							bhds = new BoreholeDataset(bdsListTemp.peek().getName(), bdsListTemp.peek().getSource());
							bhds.setBoreholes(BoreholeUtilities.mergeBoreholeCollectionsBasedOnUniversalId(bdsListTemp.peek().getBoreholes(), bhDatasetList.get(i).getBoreholes()));
							bdsListTemp.push(bhds);
							sourceSet.add(bhDatasetList.get(i).getSource());
						}

						StringBuffer sb2 = new StringBuffer();

						String fullSourceStr=null;

						for(String sourceStr : sourceSet)
						{
							sb2.append(sourceStr+"; ");
						}
						// Every source is appended followed by "; ", and the last two characters
						// are cut off. For example, {"A", "B"} becomes "A; B; " and then "A; B".
						// The order follows HashSet iteration, so it is not fixed.
						if(sb2.length()>0)
							fullSourceStr = sb2.substring(0,sb2.length()-2);
						else
							fullSourceStr = "";
						
						bhds.setName("Merged borehole set: " + fullSourceStr);
						bhds.setSource(fullSourceStr);
						// Type 9 is one of the two types the "Attach Geotechnical Logs" loader
						// below accepts.
						bhds.setType(9);

						// The session's dataset list is replaced by a list holding only the merged
						// dataset, so the separate source datasets leave the session.
						ArrayList<BoreholeDataset> newbhDatasetList = new ArrayList<BoreholeDataset>();
						newbhDatasetList.add(bdsListTemp.peek());

						SessionWorkspace.setBoreholeDatasets(newbhDatasetList);

						loadObjects();
						refresh();
					}
				});
				menu.add(mergeBHItems);
			}

			addSelectedObjectsToMapWindow.setText("View Selected Boreholes In MapWindow");
		}
		else if(uo.toString().equalsIgnoreCase("Shape Layers")){
			JMenuItem createMSL = new JMenuItem("New Layer");
			createMSL.setToolTipText("Create a new layer for shapes");
			createMSL.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					createMapShapeLayer(null);
				}
			});
			menu.add(createMSL);
		}
		else if(uo.toString().equalsIgnoreCase("Unconformities")){
			JMenuItem createUC = new JMenuItem("New Unconformity");
			createUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					createUnconformity(false);	
				}
			});
			menu.add(createUC);
			
			JMenuItem createObjUC = new JMenuItem("Create From Object Labels");
			createObjUC.setToolTipText("Create unconformity objects from labels on other types of objects");
			createObjUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					createUnconformity(true);	
				}
			});
			menu.add(createObjUC);
			
			JMenuItem synchUC = new JMenuItem("Associate With Objects");
			synchUC.setToolTipText("Synchronizes unconformity objects with other objects in the session, such as cross-sections");
			synchUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.associateDiscontinuitiesWithGeometries();
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Association process complete.", "Done", JOptionPane.INFORMATION_MESSAGE);
				}
			});
			menu.add(synchUC);
		}
		else if(uo instanceof Unconformity){
			JMenuItem deleteUC = new JMenuItem("Remove From Session");
			deleteUC.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.deleteUnconformity((Unconformity)uo);
				}
			});
			menu.add(deleteUC);			
			
			JMenuItem renameUC = new JMenuItem("Rename Unconformity");
			renameUC.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					
					String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Enter a new name for the unconformity", JOptionPane.QUESTION_MESSAGE);
					if(s != null && s.trim().length() > 0) {
						SessionWorkspace.renameUnconformity((Unconformity)uo, s);
						refresh();
					}
				}
			});
			menu.add(renameUC);			
		}
		else if(uo.toString().equalsIgnoreCase("Physical Properties")){
			JMenu filtersMenu = new JMenu("Filter Dataset");
			filtersMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("filter.gif")));
			JMenuItem measTypeFilter = new JMenuItem("Measurement Type");
			filtersMenu.add(measTypeFilter);
			measTypeFilter.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					PhysicalPropertiesFilters.filterByMeasType();
				}
			});
			
			menu.add(filtersMenu);
			
			JMenu interopMenu = new JMenu("Import / Export");
			interopMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));
			
			JMenu importMenu = new JMenu("Import");
			interopMenu.add(importMenu);
			
			JMenu exportMenu = new JMenu("Export");
			interopMenu.add(exportMenu);
			
			JMenuItem datItem = new JMenuItem("Export Physical Properties To DAT File");
			datItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					System.out.println("Export Boreholes To Tab-Separated DAT File");
					
					JFileChooser chooser = new JFileChooser();
					FileNameExtensionFilter filter = new FileNameExtensionFilter(
	                        "DAT file (*.dat)", "dat");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save Physical Properties as Tab-Separated ASCII DAT File");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				    
					int returnVal = chooser.showSaveDialog(null);
					
					if(returnVal == JFileChooser.APPROVE_OPTION) {
					    	
						String fileName = chooser.getSelectedFile().getPath();
						
						if(!fileName.toLowerCase().endsWith(".dat"))
							fileName += ".dat";
						
						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						
						try {									
							FlatFileExport.exportPhysicalProperties(fileName, SessionWorkspace.getPhysicalPropertiesManager());											
												
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}							
				}			
			});
			exportMenu.add(datItem);
			
			menu.add(interopMenu);
		}
		else if(uo.toString().equalsIgnoreCase("Geological Objects")){
			addToMapWindow.setText("View All Croplines In Map");
			addSelectedObjectsToMapWindow.setText("View Selected Croplines In Map");
		}
		else if(uo.toString().equalsIgnoreCase("Images")){
			System.out.println("Clicked on images folder");
			JMenuItem importImageItem = new JMenuItem("Import Image");
			importImageItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){

					new ImageLoader();
				}
				
			});
			menu.add(importImageItem);
			
			addToMapWindow.setText("View All Images In Map");
		}
		else if(uo.toString().equalsIgnoreCase("Cross-Sections")){
			addToMapWindow.setText("View All Cross-Sections In Map");
			addSelectedObjectsToMapWindow.setText("View Selected Cross-Sections In Map");

			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			menu.add(toolsMenu);
			
			JMenuItem newCSItem = new JMenuItem("Create New Cross-Section");
			newCSItem.setToolTipText("Create a new cross-section object based on a length value");

			newCSItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.createAndDisplayNewCrossSection(true);
					SessionWorkspace.restoreSectionWindow();
				}
			});
			toolsMenu.add(newCSItem);
			toolsMenu.add(SessionWorkspace.getDefaultVerticalExaggerationMenuItem());

			JMenuItem attachBHItem = new JMenuItem("Find Associated Boreholes");
			attachBHItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("Attach boreholes to all cross-sections");
								
					
					// The totals only count sections that are not deleted in the session or in the
					// datastore.
					int bhAdded=0;
					int bhNotAdded=0;
					
					for(CrossSection eachCS : SessionWorkspace.getCrossSections())
					{
						if(!eachCS.getGeoObjectModifications().isDeleted() && !eachCS.isDeletedInDatastore())
						{
							int[] counts = findBoreholesAssociatedToCrossSection(eachCS);
							bhAdded+=counts[0];
							bhNotAdded+=counts[1];
						}
					}
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), 
							  bhAdded + " borehole(s) added to the workspace. \n " + bhNotAdded + " borehole(s) not added", 
							  "Boreholes Attached", JOptionPane.INFORMATION_MESSAGE);

				}
			
			});
			
			toolsMenu.add(attachBHItem);
			
			JMenuItem depthCutItem = new JMenuItem("Depth Cut-off");
			depthCutItem.setToolTipText("Trim sections off at a specified elevation value");
			depthCutItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Passing null applies the cut to the section set rather than to one section,
					// matching the folder-level tooltip.
					DepthCutOffUtility.interactiveCut(null);
				}
			});
			toolsMenu.add(depthCutItem);
			
			JMenuItem cleanItem = new JMenuItem("Clean All Sections");
			cleanItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.cleanAllCrossSections();
				}
			});
			toolsMenu.add(cleanItem);
			
			JMenuItem autoNameSticksItem = new JMenuItem("Auto-name Fault Sticks");
			autoNameSticksItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CrossSectionUtils.autonameFaultSticks(SessionWorkspace.getCrossSections(), false);
					refresh();
				}
			});
			toolsMenu.add(autoNameSticksItem);
			
			JMenuItem sampleIntoBoreholesItem = new JMenuItem("Sample As Boreholes");
			sampleIntoBoreholesItem.setToolTipText("Sample all cross-sections as borehole objects into a new borehole dataset");
			sampleIntoBoreholesItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					sampleSectionsAsBorehole(SessionWorkspace.getCrossSections());
				}
			});
			toolsMenu.add(sampleIntoBoreholesItem);
			
			if(LicenseManager.isProfessionalVersion() && SessionWorkspace.isLegacyMode()){
				JMenuItem stickSummaryItem = new JMenuItem("Export Fault Stick Summary Information");
				stickSummaryItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						JFileChooser chooser = new JFileChooser();
						FileNameExtensionFilter filter = new FileNameExtensionFilter(
								"Data file (*.csv)", "csv");
						chooser.setFileFilter(filter);
						chooser.setDialogTitle("Save Fault Stick Summary Information To CSV Data File");
						chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

						int returnVal = chooser.showSaveDialog(null);

						if(returnVal == JFileChooser.APPROVE_OPTION) {

							String fileName = chooser.getSelectedFile().getPath();

							if(!fileName.toLowerCase().endsWith(".csv"))
								fileName += ".csv";

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

							CrossSectionUtils.exportFaultStickSummary(fileName, SessionWorkspace.getCrossSections());							

						}
					}
				});
				toolsMenu.add(stickSummaryItem);
			}
			
			JMenu ioMenu = new JMenu("Import / Export");
			ioMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));
			
			menu.add(ioMenu);
			
			JMenu importMenu = new JMenu("Import");
			ioMenu.add(importMenu);
			
			JMenu exportMenu = new JMenu("Export");
			ioMenu.add(exportMenu);
			
			JMenuItem dxfItem = new JMenuItem("CAD (*.dxf)");
			exportMenu.add(dxfItem);			
			dxfItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser chooser = new JFileChooser();										
					
					chooser.setDialogTitle("Select a Folder To Export To");
					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					int returnVal = chooser.showSaveDialog(SessionWorkspace.getMainWindow());

					if(returnVal == JFileChooser.APPROVE_OPTION) {
						
						String fileName = chooser.getSelectedFile().getPath();

						if(fileName != null) {											

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
							try {
								
								System.out.println("Exporting sections to " + fileName);
								Object[] modeOptions = {"POINT CLOUD",
				                		"LINES"};
				        		int modeAnswer = JOptionPane.showOptionDialog(null,
				        				"Do you want the 3d vertex Data as a Point Cloud or as Lines?",
				        				"DataRetrieval Mode", JOptionPane.YES_NO_CANCEL_OPTION,
				        				JOptionPane.QUESTION_MESSAGE, null, modeOptions,
				        				modeOptions[0]);
				        		
				        		boolean isPointCloud=(modeAnswer==0);

								DxfWriter.writeSectionsToDxfFile(SessionWorkspace.getCrossSections(), fileName, isPointCloud);
															
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						
					}
				
				}
				
			});
			
			JMenuItem objItem = new JMenuItem("OBJ (*.obj)");
			exportMenu.add(objItem);
			objItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					UnityExporter.setUnityExport(false);
					LayerControl3D.getInstance().getSceneManager().publishCurrentSections(null);

				}
			});
		}
		else if(uo instanceof BoreholeDataset){
			addToMapWindow.setText("View All Boreholes In Map Window...");

			final BoreholeDataset bds = (BoreholeDataset)uo;
			// Dataset menus for the BBD case are only built when the "BBD" attribute value equals
			// "BBD", ignoring case.
			if(bds.getAuxiliaryAttributes().getAttributeValue("BBD").equalsIgnoreCase("BBD")){
				JMenu bbdMenu = buildBigBoreholeDigFolderMenu(bds);
				bbdMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("bbd.gif")));
				menu.add(bbdMenu);
			}
			addSelectedObjectsToMapWindow.setText("View Selected Boreholes In Map Window...");

			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
							  "Are you sure you want to remove the entire dataset from the session?",
							  "Remove Dataset?", JOptionPane.YES_NO_OPTION);

					// The dataset is only removed after an explicit YES. Closing the dialog keeps
					// it.
					if(answer == JOptionPane.YES_OPTION)
						SessionWorkspace.removeBoreholeDataset((BoreholeDataset)uo);
				}
			});

			menu.add(deleteItem);
			
			
			menu.add(getRenameItem(uo));
			
			JMenu filters = buildBHFiltersMenu((BoreholeDataset) uo);
			menu.add(filters);

			JMenu bhTools = buildBDSToolsMenu((BoreholeDataset) uo);
			menu.add(bhTools);

			JMenu bhInterop = buildBDSInteroperabilityMenu((BoreholeDataset) uo);
			menu.add(bhInterop);
			
			JMenuItem folderTemplateItem = new JMenuItem("Set Template");
			folderTemplateItem.setToolTipText("Set the log template to use for all of the boreholes in this folder");
			folderTemplateItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("template.gif")));
			folderTemplateItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					BoreholeDataset bds = (BoreholeDataset)uo;
					boolean retainExisting = false;
					// When a borehole in the folder already has a preferred template, YES keeps
					// those and NO overwrites them. If none has one, nothing is asked and every
					// borehole gets the new template.
					if(TemplateManager.isTemplateSet(bds.getBoreholes(), false)){
						int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
								"One or more of the boreholes in this folder already has a preferred template.\n\n" +
								"Click YES to retain these.\n\n" +
								"Click NO to over-write them with the new selection.",
								"Retain Existing Template Preferences?", JOptionPane.YES_NO_OPTION);
						if(answer==JOptionPane.YES_OPTION)
							retainExisting = true;
					}
					chooseTemplate(bds.getBoreholes(), retainExisting);
				}
			});
			menu.add(folderTemplateItem);
			
			// "Clear Templates" is only offered when at least one borehole in the folder has a
			// preferred template.
			if(TemplateManager.isTemplateSet(((BoreholeDataset)uo).getBoreholes(), false)){
				JMenuItem clearTemplatesItem = new JMenuItem("Clear Templates");
				clearTemplatesItem.setToolTipText("Clear all preferred templates for this folder");
				clearTemplatesItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
								"Are you sure you wish to clear all preferred templates from this folder?",
								"Clear Existing Template Preferences?", JOptionPane.YES_NO_OPTION);
						if(answer!=JOptionPane.YES_OPTION)return;
						List<Borehole> boreholes = ((BoreholeDataset)uo).getBoreholes();
						TemplateManager.clearTemplates(boreholes);
					}
				});
				
				menu.add(clearTemplatesItem);
			}

			
			JMenu dataMenu = new JMenu("Data");
			dataMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
			
			if(SessionWorkspace.isInternalUser()){				
				menu.add(dataMenu);				
				JMenuItem attachCollarItem = new JMenuItem("Attach SOBI Collar Data");
				attachCollarItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("boreholes.gif")));
				attachCollarItem.setToolTipText("Adds/updates collar information based on the ID of the borehole");

				attachCollarItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {	
						final BoreholeDataset bds = (BoreholeDataset)uo;

						// The database calls run on a separate thread so the UI stays responsive.
						// Each click starts its own thread.
						Thread loaderThread = new Thread(){
							public void run(){	    		    	
								int i=0;

								for(Borehole bh : bds.getBoreholes()){

									i=i+1; 

									// Casting to double avoids integer division, which would give
									// 0 until the last borehole. For example, 3 of 12 boreholes
									// gives 0.25, which is 25%.
									final double progress = (double)i/bds.getBoreholes().size();
									final int percent = (int)(progress * 100);	    	           						

									DatabaseHandler.attachCollarDataToBorehole(bh);

									if(SessionWorkspace.getProgressWidget() != null){
										// Progress updates are posted to the event dispatch
										// thread, because Swing components must only be changed
										// there.
										SwingUtilities.invokeLater(new Runnable(){
											public void run(){
												SessionWorkspace.getProgressWidget().setString("Attaching borehole collar data " + percent + "%");
												SessionWorkspace.getProgressWidget().setValue(percent);
											}
										});
									}								
								}

								// Once every borehole is processed, the tree is reloaded and the
								// progress bar reset on the event dispatch thread.
								SwingUtilities.invokeLater(new Runnable(){
									public void run(){
										loadObjects();
										SessionWorkspace.getProgressWidget().setValue(0);
										SessionWorkspace.getProgressWidget().setString("");									
									}
								});
							}
						};
						loaderThread.start();
					}
				});

				dataMenu.add(attachCollarItem);

				JMenuItem attachInterpsItem = new JMenuItem("Attach All Interpretations");
				attachInterpsItem.setToolTipText("Attach logs from the appropriate BGS database (e.g. BoGe)");
				attachInterpsItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
				attachInterpsItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						final BoreholeDataset bds = (BoreholeDataset)uo;

						// The user is only asked for a source when none is set. Cancelling the
						// choice leaves the source null.
						if(bds.getSource() == null)
						{
							String[] datasetTypes = {"BOGE", "SSD", "GEOTECHNICAL"};

							String selectedValue = (String) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
									"Choose the data source for the interpretations", "Dataset data source is not set",
									JOptionPane.QUESTION_MESSAGE,
									null,
									datasetTypes,
									"");


							if (selectedValue != null){
								bds.setSource(selectedValue);
							}
						}

						Thread loaderThread = new Thread(){
							public void run(){	    		    	
								int i=0;

								for(Borehole bh : bds.getBoreholes()){

									i=i+1; 

									final double progress = (double)i/bds.getBoreholes().size();
									final int percent = (int)(progress * 100);	    	           						

									// Sources are matched as case-insensitive substrings, and the
									// checks are independent. "SOBI" or "BOGE" both use the BOGE
									// loader. A source such as "SSD GEOTECHNICAL" triggers both
									// the SSD and the geotechnical loads for each borehole.
									if((bds.getSource().toUpperCase()).contains("SOBI")  || (bds.getSource().toUpperCase()).contains("BOGE")){ 
										DatabaseHandler.attachInterpretationsToBoreholeBOGE(bh);						
									}

									if(bds.getSource().toUpperCase().contains("SSD")){
										DatabaseHandler.attachInterpretationsToBoreholeSSD(bh);						
									}
									if(bds.getSource().toUpperCase().contains("GEOTECHNICAL")){
										DatabaseHandler.getGeotechnicalBoreholeLogData(bh);						
									}

									if(SessionWorkspace.getProgressWidget() != null){
										SwingUtilities.invokeLater(new Runnable(){
											public void run(){
												SessionWorkspace.getProgressWidget().setString("Loading borehole interpretations " + percent + "%");
												SessionWorkspace.getProgressWidget().setValue(percent);
											}
										});
									}
								}

								SwingUtilities.invokeLater(new Runnable(){
									public void run(){
										loadObjects();
										SessionWorkspace.getProgressWidget().setValue(0);
										SessionWorkspace.getProgressWidget().setString("");									
									}
								});
							}
						};
						loaderThread.start();
					}
				});

				dataMenu.add(attachInterpsItem);
				JMenuItem attachGeotechMeasurementsItem = new JMenuItem("Attach All Geotechnical Measurement Data");
				attachGeotechMeasurementsItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
				attachGeotechMeasurementsItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {

						Thread loaderThread = new Thread(){
							public void run(){
								final BoreholeDataset bds = (BoreholeDataset)uo;
								
								int i=0;

								for(Borehole borehole : bds.getBoreholes()){
									i=i+1; 

									final double progress = (double)i/bds.getBoreholes().size();
									final int percent = (int)(progress * 100);

									if(bds.getSource().toUpperCase().contains("GEOTECHNICAL")){
										
										DatabaseHandler.getGeotechnicalBoreholeMeasurementData(borehole);
									}

									SwingUtilities.invokeLater(new Runnable(){
										public void run(){
											SessionWorkspace.getProgressWidget().setString("Loading geotechnical measurements " + percent + "%");
											SessionWorkspace.getProgressWidget().setValue(percent);
										}
									});
								}

								SwingUtilities.invokeLater(new Runnable(){
									public void run(){
										loadObjects();										
									}
								});
							}
						};
						loaderThread.start();
					}
				});
				dataMenu.add(attachGeotechMeasurementsItem);


			}
			
			if(SessionWorkspace.isInternalUser()){				
								
				JMenuItem bhGeotechLogMenuItem = new JMenuItem("Attach Geotechnical Logs");
				bhGeotechLogMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
				bhGeotechLogMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {

						Thread loaderThread = new Thread(){
							public void run(){
								
								final BoreholeDataset bds = (BoreholeDataset)uo;
								
								// Only datasets of type 9 or 1 are processed. For any other type
								// the thread ends without loading anything or touching the
								// progress bar.
								if(bds.getType() == 9 || bds.getType() == 1){
									
									int i=0;

									for(Borehole bh : bds.getBoreholes()){
										i=i+1; 

										if(SessionWorkspace.getProgressWidget() != null){

											final double progress = (double)i/bds.getBoreholes().size();
											final int percent = (int)(progress * 100);	    	           						

											DatabaseHandler.getGeotechnicalBoreholeLogData(bh);

											
												SwingUtilities.invokeLater(new Runnable(){
													public void run(){																					
														SessionWorkspace.getProgressWidget().setString("Loading borehole logs " + percent + "%");
														SessionWorkspace.getProgressWidget().setValue(percent);
													}
												});
											
										}
									}
									SwingUtilities.invokeLater(new Runnable(){
										public void run(){
											loadObjects();
											SessionWorkspace.getProgressWidget().setValue(0);
											SessionWorkspace.getProgressWidget().setString("");									
										}
									});
								}
							}
						};

						loaderThread.start();
					}
				});
				dataMenu.add(bhGeotechLogMenuItem);
			}
			if(SessionWorkspace.isInternalUser()){
				JMenuItem waterItem = new JMenuItem("Attach Waterstrike Data");
				waterItem.setToolTipText("From BGS.WMG_WATERSTRIKE (ORACLE VIEW)");
				waterItem.addActionListener(new ActionListener(){

					public void actionPerformed(ActionEvent e) {
						
						System.out.println("Attaching waterstrike data.....");
						
						Thread loaderThread = new Thread(){
							public void run(){
								
								BoreholeDataset bds = (BoreholeDataset)uo;
								
								int i=0;
								
								for(Borehole bh : bds.getBoreholes())
								{
									
									i+=1;
									
									final double progress = (double)i/bds.getBoreholes().size();
									final int percent = (int)(progress * 100);
									
									DatabaseHandler.attachWaterstrikeToBorehole(bh);
									
									if(SessionWorkspace.getProgressWidget() != null){
										SwingUtilities.invokeLater(new Runnable(){
											public void run(){																					
												SessionWorkspace.getProgressWidget().setString("Loading waterstrike data " + percent + "%");
												SessionWorkspace.getProgressWidget().setValue(percent);
												
											}
										});
									}
								}
								
								SwingUtilities.invokeLater(new Runnable(){
									public void run(){
										loadObjects();
										SessionWorkspace.getProgressWidget().setValue(0);
										SessionWorkspace.getProgressWidget().setString("");									
									}
								});

								
							}
						};
						
						loaderThread.start();
					}
				});
				
				dataMenu.add(waterItem);
			}
			
		}
		else if(uo instanceof TableManager){
			JMenu tmImportMenu = new JMenu("Import");
			menu.add(tmImportMenu);
			
			TableManager tm = (TableManager)uo;
			
			// Table import items are listed for each dataset whose table manager is this exact
			// instance, compared by identity.
			for(BoreholeDataset bds : SessionWorkspace.getBoreholeDatasets())
				if(bds.getTableManager() == tm)
					tmImportMenu.add(buildTableImportItem(bds));
		}
		else if(uo instanceof MapPointLayer){
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setToolTipText("Delete this point layer");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					removePointLayer((MapPointLayer)uo);
				}
			});
			menu.add(deleteItem);
			
			menu.add(getRenameItem(uo));
			
			JMenuItem showAttributeTableMenuItem = new JMenuItem("View Attributes");

			showAttributeTableMenuItem.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e) {

							if(!((MapPointLayer)uo).hasMapPoints()){
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "The shape layer is empty", "Empty Layer", JOptionPane.WARNING_MESSAGE);
								return;
							}

							new ShapeAttributeTableDialog((MapPointLayer)uo);		
						}
					});
			menu.add(showAttributeTableMenuItem);
			
			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			menu.add(toolsMenu);
			
			JMenuItem convertBHItem = new JMenuItem("Convert To Boreholes");
			convertBHItem.setToolTipText("Convert the points in this folder to borehole objects");
			convertBHItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					MapPointLayer pointLayer = (MapPointLayer)uo;
					String nameField = null;
					Set<String> availableFields = pointLayer.getAvailableFields();
					// Without available fields, or if the user cancels the field choice, a null
					// name field is passed to the conversion.
					if(!availableFields.isEmpty()){
						Object[] fieldsArray = availableFields.toArray();
						String selectedField = (String)JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Specify which field to use for the borehole names", "Select Name Field", JOptionPane.QUESTION_MESSAGE, null, fieldsArray, null);
						nameField = selectedField;
					}
					List<Borehole> boreholes = pointLayer.convertToBoreholes(nameField);
					BoreholeDataset bds = new BoreholeDataset();
					bds.setName(pointLayer.getName());
					for(Borehole b : boreholes)bds.add(b);
					// The dataset is only added to the session when the conversion produced at
					// least one borehole.
					if(bds.hasBoreholes())
						SessionWorkspace.addBoreholeDataset(bds);
				}
			});
			toolsMenu.add(convertBHItem);	
			
			JMenuItem attribute = new JMenuItem("Attribute Layer");
			attribute.setToolTipText("Attribute all the shapes in the layer with a specific attribute");
			attribute.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {

					// Attributes are snapshotted before the dialog. Any name present afterwards
					// but missing from the snapshot counts as newly added. Only the first such
					// attribute is handled.
					AuxiliaryAttributes oldAttrs = ((MapPointLayer)uo).getAuxiliaryAttributes().deepCopy();
					new AttributeDialog((MapPointLayer)uo);
					AuxiliaryAttributes newAttrs = ((MapPointLayer)uo).getAuxiliaryAttributes();
					AuxiliaryAttribute addedAttr = null;
					for(String string: newAttrs.getAvailableAttributeNames()){
						if(oldAttrs.getAuxiliaryAttribute(string) == null){
							addedAttr = newAttrs.getAuxiliaryAttribute(string);
							break;
						}
					}
					if(addedAttr == null)return;
					else{
						((MapPointLayer)uo).getAuxiliaryAttributes().removeAuxiliaryAttribute(addedAttr.getName());

						if(((MapPointLayer)uo).getPoints() != null){
							for(MapPoint s : ((MapPointLayer)uo).getPoints()){
								s.getAuxiliaryAttributes().setAttributeValue(addedAttr.getName(), addedAttr.getValue());
							}
						}
					}
				}
			});
			toolsMenu.add(attribute);
			
			JMenu interoperabilityMenu = new JMenu("Import / Export");
			interoperabilityMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));

			JMenu exportMenu = new JMenu("Export");
			interoperabilityMenu.add(exportMenu);
			JMenuItem exportItem = new JMenuItem("Shapefile (*.SHP)");
			exportItem.setToolTipText("Export this shape layer to an ESRI format shapefile");
			exportItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {														
					exportMapPointsToShapefile((MapPointLayer)uo);
				}
			});
			exportMenu.add(exportItem);
			
			menu.add(interoperabilityMenu);
		}
		else if(uo.toString().equalsIgnoreCase("Fault Traces")){
			addToMapWindow.setText("View All Faults In Map");
			addSelectedObjectsToMapWindow.setText("View Selected Faults In Map");

			JMenu faultToolsMenu = new JMenu("Tools");
			faultToolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			menu.add(faultToolsMenu);
			
			JMenuItem associateFaultItem =  new JMenuItem("Auto-Associate Fault Traces and Sticks");
			associateFaultItem.setToolTipText("Deduce associations by spatial proximity, creates snaps and inherits names");
			associateFaultItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					System.out.println("Associating faults...");
					SessionWorkspace.associateFaultTracesWithSticks(true);
				}
			});
			faultToolsMenu.add(associateFaultItem);
			
			if(LicenseManager.isProfessionalVersion()){
				JMenuItem exportFaultItem =  new JMenuItem("Export Fault Properties");
				
				exportFaultItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						System.out.println("Exporting fault properties...");

						JFileChooser chooser = new JFileChooser();

						FileNameExtensionFilter filter = new FileNameExtensionFilter(
								"Data file (*.csv)", "csv");
						chooser.setFileFilter(filter);
						chooser.setDialogTitle("Save Fault Properties To CSV Data File");
						chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

						int returnVal = chooser.showSaveDialog(null);

						if(returnVal == JFileChooser.APPROVE_OPTION) {

							String fileName = chooser.getSelectedFile().getPath();

							if(!fileName.toLowerCase().endsWith(".csv"))
								fileName += ".csv";

							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

							try {									
								String[] buttons = {"Vertical Throw", "Displacement (apparent throw)"};
								// The returned index picks the property. 1 means displacement
								// (apparent throw). 0, or closing the dialog (-1), means vertical
								// throw.
								int action = JOptionPane.showOptionDialog(SessionWorkspace.getMainWindow(), 
										"Choose a property to test against.", "Displacement Test", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, 
										null, buttons, buttons[0]);
								String propertyName = "vertical throw";
								if(action == 1){
									propertyName = "displacement (apparent throw)";
								}
								// The minimum value defaults to "200". Cancel, or text that does
								// not parse, makes parseDouble throw. That is caught below, and no
								// file is written.
								Object oValue = JOptionPane.showInputDialog(null, "Enter a minimum " + propertyName + " value for the export (m): ", "Minimum Offset Value", JOptionPane.QUESTION_MESSAGE, null, null, "200");
								
								String throwValStr = (String)oValue;
								double throwVal = Double.parseDouble(throwValStr);

								exportFaultProperties(fileName, throwVal, action == 1);						

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				});
				faultToolsMenu.add(exportFaultItem);
			}		
			
		}
		else if(uo instanceof Regular3DGrid){
			final Regular3DGrid r = (Regular3DGrid) uo;
			addToMapWindow.setText("Show in map window");
			
			JMenuItem saveGridItem = new JMenuItem("Save Grid !!!!!TEMP TEMP TEMP!!!!!");
			saveGridItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					System.out.println(r.getFilePath());
					
					GOWriter.open(16);
					GOWriter.write((Regular3DGrid)r);
					GOWriter.close(r.getFilePath() +"\\" + r.getName() +   ".grid3d" + ".goml");
				}
			});
			menu.add(saveGridItem);
			
			JMenuItem bhItem = new JMenuItem("Sample Boreholes !!!!!TEMP!!!!!");
			bhItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					List<IndexedCoord> points = r.get2DCellPositions();
					
					for(PointXY p : points){
						Borehole b = new Borehole();
						b.setX(p.getX());
						b.setY(p.getY());
						b.setName("Syn log");
						
						List<QueryableLayer> layers = new ArrayList<QueryableLayer>();
						layers.addAll(SessionWorkspace.getLoadedMeshes());
						QueryEngine.generateBoreholePrognosis("LITHOLOGY", b, layers, SessionWorkspace.getModelCap());
					
						BoreholeManager.addToDefaultDataset(b);
					}
				}
			});
			menu.add(bhItem);

			final JMenuItem  editGridItem = new JMenuItem("Edit Grid");
			
			
			final JMenuItem createPropertyItem = new JMenuItem("Create Grid Property");
			createPropertyItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String nameStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Enter a name for the property", JOptionPane.QUESTION_MESSAGE);

					// Only an empty name is rejected. A name of spaces is accepted because it is
					// not trimmed.
					if(nameStr == null || nameStr.length() < 1)return;
					
					Object[] propertyTypes = {"TRUE/FALSE", "CATEGORY", "INTEGER", "DECIMAL"};

					JComboBox typeCombo =  new JComboBox(propertyTypes);

					// The type is read from the combo after the dialog closes, however it was
					// closed. Without a change the first entry, "TRUE/FALSE", is used.
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), typeCombo, "Select Data Type", JOptionPane.QUESTION_MESSAGE);

					String val = typeCombo.getSelectedItem() + "";

					
					
					GridPropertyDefinition property = null;
					
					if(val.equalsIgnoreCase("INTEGER")){
						NumericProperty np = new NumericProperty();
						np.setName(nameStr);
						// 3 and 6 are the numeric type codes this menu uses for INTEGER and
						// DECIMAL. The 2D grid property item below uses the same codes.
						np.setNumericType(3);
						property = np;
					}
					else if(val.equalsIgnoreCase("DECIMAL")){
						NumericProperty np = new NumericProperty();
						np.setName(nameStr);
						np.setNumericType(6);						
						property = np;
					}
					else if(val.equalsIgnoreCase("TRUE/FALSE")){
						BinaryProperty np = new BinaryProperty();
						np.setName(nameStr);						
						property = np;
					}
					else if(val.equalsIgnoreCase("CATEGORY")){
						CategorizedProperty np = new CategorizedProperty();
						np.setName(nameStr);						
						property = np;
					}
					
					// The combo only offers the four types handled above, so one of the branches
					// has always set the property.
					r.addProperty(property);
					SessionWorkspace.addToTree(property);
					

				}
			});

			menu.add(createPropertyItem);
		}
		else if (uo instanceof Grid2DDataObject) {
			System.out.println("2d grid");
			// This is an identity check. The item is hidden when this grid is already the model
			// cap.
			if ((Grid2DDataObject) uo != SessionWorkspace.getModelCap()) { 
				JMenuItem setModelCapItem = new JMenuItem("Set As 'Surface Layer'");
				setModelCapItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						SessionWorkspace.setModelCap((Grid2DDataObject)uo);
						SessionWorkspace.getMainWindow().setCapCombo((Grid2DDataObject)uo);
						SessionWorkspace.getMainWindow().validate();
						SessionWorkspace.getMainWindow().repaint();
					}
				});
				menu.add(setModelCapItem);
			}
			
			if (SessionWorkspace.isInternalUser()) {
				String typeLabel = "Flag As Thickness Grid";
				final Grid2DDataObject gdo2 = (Grid2DDataObject) uo;
				
				// The label reflects the flag at the time the menu is built. Clicking toggles the
				// flag, and the next menu shows the opposite label.
				if(gdo2.isThicknessGrid()){
					typeLabel = "Flag As Elevation Grid";
				}
				
				JMenuItem thickItem = new JMenuItem(typeLabel);
				thickItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						gdo2.setThicknessGrid(!gdo2.isThicknessGrid());    
						refresh();
					}
				});
				menu.add(thickItem);

				// Conversion to elevation is only offered for grids flagged as thickness. It uses
				// the current model cap and workspace path, and adds a grid only when the result
				// is non-null.
				if(gdo2.isThicknessGrid()) { 
					JMenuItem convertThick = new JMenuItem("Convert Elevation Grid From Thickness");
					convertThick.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent e){
							Grid2DDataObject elevGrid;
							try {
								elevGrid = GridUtilities.convertThicknessToElevation2D(gdo2, SessionWorkspace.getModelCap(), SessionWorkspace.getWorkspacePath());
								if(elevGrid != null)
									SessionWorkspace.addGridDataObject(elevGrid);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					menu.add(convertThick);
				}
			}

			JMenuItem asciiItem = new JMenuItem("Export To ASCII");
			asciiItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){		        		   	          								        
					JFileChooser chooser = new JFileChooser();

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
							"ASCII File (*.asc)", "asc");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save Grid As ASCII");										

					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					int returnVal = chooser.showSaveDialog(null);

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						if(!fileName.toLowerCase().endsWith(".asc"))
							fileName += ".asc";

						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

						try {									
							((Grid2DDataObject)uo).toASCII(fileName);											

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}																	        		   	
				}			
			});

			menu.add(asciiItem);
			
			JMenuItem createProperty2D = new JMenuItem("Create Grid Property");
			createProperty2D.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String nameStr = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Name", "Enter a name for the property", JOptionPane.QUESTION_MESSAGE);

					if(nameStr == null || nameStr.length() < 1)return;

					Object[] propertyTypes = {"TRUE/FALSE", "CATEGORY", "INTEGER", "DECIMAL"};

					JComboBox typeCombo =  new JComboBox(propertyTypes);

					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), typeCombo, "Select Data Type", JOptionPane.QUESTION_MESSAGE);

					String val = typeCombo.getSelectedItem() + "";

					
					
					GridPropertyDefinition property = null;
					
					if(val.equalsIgnoreCase("INTEGER")){
						NumericProperty np = new NumericProperty();
						np.setName(nameStr);
						np.setNumericType(3);
						property = np;
					}
					else if(val.equalsIgnoreCase("DECIMAL")){
						NumericProperty np = new NumericProperty();
						np.setName(nameStr);
						np.setNumericType(6);						
						property = np;
					}
					else if(val.equalsIgnoreCase("TRUE/FALSE")){
						BinaryProperty np = new BinaryProperty();
						np.setName(nameStr);						
						property = np;
					}
					else if(val.equalsIgnoreCase("CATEGORY")){
						CategorizedProperty np = new CategorizedProperty();
						np.setName(nameStr);						
						property = np;
					}
					
					Grid2DDataObject r = (Grid2DDataObject)uo;
					r.addProperty(property);
					SessionWorkspace.addToTree(property);
					

				}
			});
			
			LicenseManager.isProfessionalVersion();
			
			
			JMenuItem bhSampleItem = new JMenuItem("Create Boreholes On Grid");
			bhSampleItem.setToolTipText("Create a borehole dataset sampled on the grid");
			bhSampleItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {					

					Grid2DDataObject g = (Grid2DDataObject)uo;
					
					BoreholeDataset bds = new BoreholeDataset();
					bds.setName(g.getName());
					bds.setSampledOnGrid(true);
					
					for(IndexedCoord c : g.get2DCellPositions()){						
						Borehole b = new Borehole();
						b.setX(c.getX());
						b.setY(c.getY());
						
						AuxiliaryAttributes attrs = b.getAuxiliaryAttributes();
						
						// Each borehole keeps its grid cell indices as string attributes "xi" and
						// "yi", so it can be traced back to its cell.
						attrs.setAuxiliaryAttribute("xi", c.getXi()+"");
						attrs.setAuxiliaryAttribute("yi", c.getYi()+"");
						
						bds.add(b);
					}
					
					SessionWorkspace.addBoreholeDataset(bds);
					
				}
			});
			menu.add(bhSampleItem);
			
			JMenuItem resampleItem = new JMenuItem("Resample");
			resampleItem.setToolTipText("Create a copy of this grid at a lower resolution");
			resampleItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {					

					Grid2DDataObject gdo = (Grid2DDataObject) uo;
					// The factor multiplies the cell size. For example, "2" on a 50 m grid gives
					// 100 m cells.
					String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "e.g. \"2\" = sample at 2x current cellsize", "Enter Sample Factor", JOptionPane.QUESTION_MESSAGE);
					if(s != null && s.trim().length() > 0) {
						gdo.resample(Integer.valueOf(s));
					}
				
				}
			});
			menu.add(resampleItem);
			
		}
		else if(uo instanceof TriangleMesh){
			addToMapWindow.setText("View Triangle Mesh in Map");
			
			
			JMenuItem generateCoverItem = new JMenuItem("Generate Coverage");
			generateCoverItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("tin.gif")));

			generateCoverItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {					
					TriangleMesh tMesh = (TriangleMesh) uo;

					MeshAssociator.buildSpatialCoverageAssociation(tMesh);

				}

			});
			menu.add(generateCoverItem);
			
			JMenuItem saveMeshItem = new JMenuItem("Export Mesh");
			saveMeshItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){		        		   	          								        
					JFileChooser chooser = new JFileChooser();

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
							"GO file (*.goml)", "goml");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save triangle mesh as Geological Object File");										

					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					int returnVal = chooser.showSaveDialog(null);

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						if(!fileName.toLowerCase().endsWith(".goml"))
							fileName += ".goml";

						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());							
						
						GOWriter.open(8);
						GOWriter.write((Writable)uo);
						GOWriter.close(fileName);
					}															        		   	
				}			
			});
			menu.add(saveMeshItem);
			
			JMenu interopMenu = new JMenu("Import / Export");
			interopMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));
			menu.add(interopMenu);
			
			JMenuItem saveMeshWavefrontItem = new JMenuItem("Export Mesh As Wavefront Object");
			saveMeshWavefrontItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e){		        		   	          								        
					JFileChooser chooser = new JFileChooser();

					FileNameExtensionFilter filter = new FileNameExtensionFilter(
							"Wavefront file (*.OBJ)", "OBJ");
					chooser.setFileFilter(filter);
					chooser.setDialogTitle("Save triangle mesh as Wavefront Object File");										

					chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());

					int returnVal = chooser.showSaveDialog(null);

					if(returnVal == JFileChooser.APPROVE_OPTION) {

						String fileName = chooser.getSelectedFile().getPath();

						// The filter lists "OBJ", while the appended extension is lower case. The
						// check ignores case, so "mesh.OBJ" is kept as is.
						if(!fileName.toLowerCase().endsWith(".obj"))
							fileName += ".obj";

						SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
					
						try {
							WavefrontWriter.meshToWavefront(fileName, (TriangleMesh)uo);
						} catch (IOException e1) {
							e1.printStackTrace();
						}					
					}															        		   	
				}			
			});
			
			interopMenu.add(saveMeshWavefrontItem);
		}
		else if(uo instanceof MapShape){
			JMenuItem renameShapeItem = new JMenuItem("Re-Name Shape");
			renameShapeItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Shape", "Enter Name", JOptionPane.QUESTION_MESSAGE);
					
					if(name == null || name.trim().length() <= 0)return;
					
					((MapShape)uo).setName(name);
					refresh();
				}
			});
			menu.add(renameShapeItem);
			
			addToMapWindow.setText("View Shape In Map");
		}
		else if(uo instanceof MapPoint){
			JMenuItem renamePointItem = new JMenuItem("Re-Name Point");
			renamePointItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					String name = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Re-Name Point", "Enter Name", JOptionPane.QUESTION_MESSAGE);
					
					if(name == null || name.trim().length() <= 0)return;
					
					((MapPoint)uo).setName(name);
					refresh();
				}
			});
			menu.add(renamePointItem);
			
			addToMapWindow.setText("View Point In Map");
		}
		else if(uo instanceof ShapeGroup){	
			addToMapWindow.setText("View Shapes In Map");		
			
			// The group named "Default" (any case) gets none of the attribute, fill, colouring or
			// conversion items, only the map label.
			if(!(((ShapeGroup)uo).getShapeGroupName().equalsIgnoreCase("Default"))) {

				JMenuItem showAttributeTableMenuItem = new JMenuItem("View Attributes");

				showAttributeTableMenuItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
							}
						});
				menu.add(showAttributeTableMenuItem);

				JMenuItem showByAttributeMenuItem = new JMenuItem("Show/hide By Attribute");

				showByAttributeMenuItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								ShapeGroup sg = (ShapeGroup)uo;

								TreeSet<String> ts = sg.getRockCodes();

								CascadingListFilterDialog filter = new CascadingListFilterDialog(ts, "Select Attributes To Show", false);
								if (filter.isApplied()){
									((ShapeGroup)uo).setVisibleShapes(filter.getCascadingPreferences());
									refreshMapWindows();
								}
							}
						});
				menu.add(showByAttributeMenuItem);

				JMenuItem shapeFillMenuItem = new JMenuItem("Turn Shape Fill Off");
				if(!((ShapeGroup)uo).getFillShapes()) {
					shapeFillMenuItem.setText("Turn Shape Fill On");		
				} 
				shapeFillMenuItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								if(((ShapeGroup)uo).getFillShapes()) {
									((ShapeGroup)uo).setFillShapes(false);
								} else {
									((ShapeGroup)uo).setFillShapes(true);
								}

								refreshMapWindows();
							}
						});

				// Fill only applies to polygons, so the toggle is only added for polygon groups.
				// Its label reflects the state at menu build time.
				if(((ShapeGroup)uo).getShapeType() == ShapeType.POLYGON) 
					menu.add(shapeFillMenuItem);
			
				if(uo instanceof ShapeGroup && (((ShapeGroup)uo).getShapeType()==ShapeType.POLYGON || ((ShapeGroup)uo).getShapeType()==ShapeType.LINE)){
					JMenuItem convertTOCLItem =  new JMenuItem("Convert Shapes to Croplines");
					convertTOCLItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e) {
									
										convShapes = new ConvertShapesToCroplinesDialog((ShapeGroup)uo);
										if(convShapes.getListCroplines() != null)
										{
											ArrayList<Cropline> listCroplines = new ArrayList<Cropline>();
											listCroplines.addAll(convShapes.getListCroplines());
										
											System.out.println("DataTreePanel.number of croplines:" + listCroplines.size());
																		
											SessionWorkspace.addGeologicalObjects(listCroplines);	
											
											convShapes = null;
										}
									}													
								
							});
					menu.add(convertTOCLItem);
					
					JMenuItem convertTOShapeItem = new JMenuItem("Convert Shapes to " + SessionWorkspace.getApplicationName() + " Shapes");
					
					convertTOShapeItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e) {
									if(((ShapeGroup)uo).getGenericGeometry() != null){
										
										@SuppressWarnings("unchecked")
										ArrayList<MapShape> shapes = (ArrayList<MapShape>) ShapeConverter.convertShapesToMapShapes(((ShapeGroup)uo).getGenericGeometry());
										if(shapes != null && shapes.size() > 0){
											SessionWorkspace.addShapes(shapes);
										}
										
									}
								}													
							});	
					
					menu.add(convertTOShapeItem);
				}
			
				
				if(uo instanceof ShapeGroup && ((ShapeGroup)uo).getShapeType()== ShapeType.LINE)

				{
					JMenuItem convertToCSItem =  new JMenuItem("Convert Shapes to Cross-Sections");

					convertToCSItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e) {

									ArrayList<CrossSection> sections = ShapeConverter.convertShapesToCrossSections(
											((ShapeGroup)uo).getGenericGeometry());

									SessionWorkspace.addGeologicalObjects(sections);
								}								
							});				
					menu.add(convertToCSItem);
					
					JMenuItem convertTOMFItem = new JMenuItem("Convert Shapes to Mapped Faults");
					convertTOMFItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e)
								{															
									ArrayList<MappedFault> listMappedFaults = 
										ShapeConverter.convertShapesToMappedFaults(((ShapeGroup)uo).getGenericGeometry());
									
									SessionWorkspace.addGeologicalObjects(listMappedFaults);
									
								}
							});
					
					menu.add(convertTOMFItem);
					
					
				}						
				
				if(uo instanceof ShapeGroup && ((ShapeGroup)uo).getShapeType() == ShapeType.POINT)
				{
					JMenuItem convertTOBHItem = new JMenuItem("Convert Shapes to Boreholes");
					convertTOBHItem.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent e)
								{	
									convBhs = new ConvertShapesToBoreholesDialog((ShapeGroup)uo);
									
									if(convBhs.getBoreholeDataset() != null)
									{									
										SessionWorkspace.addBoreholeDataset(convBhs.getBoreholeDataset());												
										
										convShapes = null;
									}
									
								}
							});
					
					menu.add(convertTOBHItem);
				}

				JMenuItem changeColourFieldItem = new JMenuItem("Change Property Used for Colouring");
				changeColourFieldItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e)
							{
								String[] objectNames = new String[((ShapeGroup)uo).getListAttributes().size()];
								
								for(int i=0; i< ((ShapeGroup)uo).getListAttributes().size();i++)
								{
									objectNames[i] = (String) ((ShapeGroup)uo).getListAttributes().get(i);
								}
								
								// The initial selection "" is not one of the choices. Cancel
								// returns null and leaves the colour field unchanged, but the map
								// windows are still repainted.
								String selectedPropertyString = (String) JOptionPane.showInputDialog(null,
										"Select the property that will be used to match \nand colour the shape using the legend",
										"Choose property",
										JOptionPane.QUESTION_MESSAGE, null, 
										objectNames, "");

								if (selectedPropertyString != null){
									((ShapeGroup)uo).changeColourFieldAttribute(selectedPropertyString);																				
								}

								refreshMapWindows();
							}
						});
				menu.add(changeColourFieldItem);
			}
			
		}
		else if(uo instanceof SpatialCoverage){
			JMenuItem assocMeshItem = new JMenuItem("Associate with Mesh");
			assocMeshItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					
					SpatialCoverage sc = (SpatialCoverage) uo;					
					MeshAssociator.associateSpatialCoverageToMesh(sc);					
				}
			});
			
			menu.add(assocMeshItem);
			
			boolean inclInMesh=false;
			
			if(SessionWorkspace.getLoadedMeshes()!=null)
				for(TriangleMesh eachMesh : SessionWorkspace.getLoadedMeshes())
				{									
					// Coverages are matched by identity. "View Coverage In Map" is offered only
					// when no loaded mesh already holds this coverage.
					if(eachMesh.getSpatialCoverage()==(SpatialCoverage) uo){
						inclInMesh = true;
						break;
					}
				}			
			if(!inclInMesh)
				addToMapWindow.setText("View Coverage In Map");			
		}
		else if(uo instanceof StratColumnNode){
			final StratColumnNode scn = (StratColumnNode)uo;
			
			JMenuItem drawingCodeItem = new JMenuItem("Set As Drawing Code"); 

			Image imageNewLinePen = ResourceLoader.getInstance().getImage("pencilbig.gif");
			ImageIcon iconNewLinePen = new ImageIcon(imageNewLinePen);
			drawingCodeItem.setIcon(iconNewLinePen);
			drawingCodeItem.setToolTipText("Sets " + scn.getName() + " as current drawing code");
			drawingCodeItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.setNewLineName(scn.getName());
				}
			});
			menu.add(drawingCodeItem);
			
			JMenuItem viewAttributesItem = new JMenuItem("View Attributes"); 			
			Image imageAttr = ResourceLoader.getInstance().getImage("viewattrs.gif");
			ImageIcon iconImageAttr = new ImageIcon(imageAttr);
			viewAttributesItem.setIcon(iconImageAttr);			
			viewAttributesItem.setToolTipText("Displays the extra attribute values attached to this geological layer code");
			viewAttributesItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					AuxiliaryAttributes attrs = scn.getEntity().getAuxiliaryAttributes();
					
					if(attrs != null && !attrs.isEmpty()){
						GenericDialog gd = new GenericDialog(SessionWorkspace.getMainWindow(), 
								scn.getName() + " Attribute Properties", false);

						gd.getContentPane().add(new AttributePanel(scn.getEntity().getAuxiliaryAttributes()));
						gd.setSize(500, 500);						
						gd.setVisible(true);
					}					
					else{
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								  "Object has no attributes",
								  "No Attributes", JOptionPane.INFORMATION_MESSAGE);					
					}
				}
			});
			menu.add(viewAttributesItem);
		}					
		else if(uo instanceof MetadataRecord){
			final MetadataRecord record = (MetadataRecord)uo;
			
			JMenu toolsMenu = new JMenu("Tools");
			toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
			
			// The clipboard content decides which creation and paste items are offered. It may
			// hold a reference, a whole record or a single entry.
			Object cob = SessionWorkspace.getClipboardObject();
			if(cob!=null && cob instanceof BasicReference){
				final BasicReference ref = (BasicReference)cob;
				
				// The label shows at most the first 40 characters of the description. For example,
				// a 100-character description gives endIndex 99, which is capped to 40.
				int endIndex = ref.getDescription().length()-1;
				
				endIndex = Math.min(endIndex, 40);
				
				JMenuItem citationItem = 
					new JMenuItem("Create Metadata Entry From Citation [" +
							ref.getDescription().substring(0, endIndex) + "...]");								
				citationItem.setToolTipText(ref.getDescription());
				
				citationItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						String commentStr = 
							JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Comment",
									"Add a comment (optional, click Cancel to skip)", JOptionPane.QUESTION_MESSAGE);							
						
						MetadataEntry m = new MetadataEntry();
						m.setReference(ref.getID());							
						if(commentStr!=null && commentStr.trim().length()>0)
							m.setDescription(commentStr);							
						record.addEntry(m);
						addToTree(m);
					}
				});
				toolsMenu.add(citationItem);								
			}
			
			JMenuItem viewMetaItem = new JMenuItem("View Metadata Entries");
			viewMetaItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
			viewMetaItem.setToolTipText("View metadata entries for this record");			
			viewMetaItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					new MetadataRecordSummaryDialog(record);
				}
			});
			toolsMenu.add(viewMetaItem);
			
			JMenuItem createPropertyItem = new JMenuItem("Create Metadata Entry");
			createPropertyItem.setToolTipText("Create a metadata entry for this record");
			createPropertyItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					MetadataPropertyDialog mpd = new MetadataPropertyDialog(record, null);
					
					if(mpd.entryCreated()){
						System.out.println("A new metadata entry was created with the name " + mpd.getCreatedEntry().getName());
						SessionWorkspace.addToTree(mpd.getCreatedEntry());
					}
				}
			});
			toolsMenu.add(createPropertyItem);
			
			// The tree parent of the record's node decides whether fault metadata can be entered.
			// It is offered for a mapped fault, a fault stick, or a feature of type "FAULT".
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)dmtn.getParent();
			Object pObj = parentNode.getUserObject();
			
			if(pObj instanceof MappedFault || pObj instanceof FaultStick || 
					(pObj instanceof Feature && ((Feature)pObj).getType().equalsIgnoreCase("FAULT"))){
				JMenuItem setGeoPropertiesItem = new JMenuItem("Enter Fault Metadata");
				setGeoPropertiesItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						new GeologicalPropertiesDialog(record);							
					}					
				});
				toolsMenu.add(setGeoPropertiesItem);
			}
			
			// Copy is only offered for records with entries. It puts the record itself on the
			// clipboard, not a copy.
			if(record.hasEntries()){
				JMenuItem copyMetaItem = new JMenuItem("Copy Metadata To Clipboard");
				copyMetaItem.setToolTipText("Copies all metadata entries from this object to the clipboard");
				copyMetaItem.addActionListener(
						new ActionListener(){
							public void actionPerformed(ActionEvent e){
								SessionWorkspace.setClipboardObject(record);
							}
						});
				toolsMenu.add(copyMetaItem);								
			}
			
			if(cob!=null && cob instanceof MetadataRecord){
				final MetadataRecord mr = (MetadataRecord)cob;
				int i = mr.getEntryCount();
				
				JMenuItem pasteItem = new JMenuItem("Paste " + i + "x Metadata Entries From Clipboard");
				
				pasteItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){						
						MetadataRecord tmpRec = record;
						// The mode holds the option index: 0 is "Merge & Keep", 1 is "Merge &
						// Replace", 2 is "Cancel". If the record has no entries the user is not
						// asked, so mode stays 0. Closing the dialog returns -1, which is neither
						// 1 nor 2, so it behaves like "Merge & Keep".
						int mode = 0;
						
						// create new metadata entry objects for all the
						// current metadata entries
						if(tmpRec.hasEntries()){
							Object[] options = {"Merge & Keep", "Merge & Replace", "Cancel"};							

							int answer = 
								JOptionPane.showOptionDialog(navTree, "Object already has metadata entries.\n" +
										"How would you like to proceed?", "Merge?",
										JOptionPane.YES_NO_CANCEL_OPTION,
										JOptionPane.QUESTION_MESSAGE,
										null,
										options,
										options[0]);
							
							mode=answer;
						}
						
						if(mode==2)return;
						
						for(MetadataEntry me : mr.getEntries()){	
							
							MetadataEntry existingEntry = tmpRec.getMetadataEntryByName(me.getName());
							
							// An entry with the same name already exists. Mode 1 overwrites its
							// values from the clipboard entry, and mode 0 leaves it untouched. In
							// both cases no duplicate entry is added.
							if(existingEntry!=null){
								if(mode==1){
									existingEntry.copyValues(me, true);									
								}
								continue;
							}
							
							// A fresh entry is filled from the clipboard entry rather than added
							// directly, so the two records never hold the same entry object.
							MetadataEntry newEntry = new MetadataEntry();
							newEntry.copyValues(me, true);
							tmpRec.addEntry(newEntry);
							SessionWorkspace.addToTree(newEntry);
						}
					}					
				});
				
				toolsMenu.add(pasteItem);								
			}
							
			if(cob!=null && cob instanceof MetadataEntry){
				final MetadataEntry meco = (MetadataEntry)cob;
				
				JMenuItem pasteItem = new JMenuItem("Paste Metadata Entry [" + meco.getName() + " - " + meco.getValue() +
						"]");
				
				pasteItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						MetadataEntry existingEntry = 
								record.getMetadataEntryByName(meco.getName());									
						
						if(existingEntry!=null){
							int answer = 
								JOptionPane.showConfirmDialog(null, "Overwrite value " + existingEntry.getValue() + 
										" with " + meco.getValue() + "?", "Property Already Exists", JOptionPane.YES_NO_OPTION);
							
							if(answer==JOptionPane.YES_OPTION)
								existingEntry.copyValues(meco, true);
						}
						else{
							MetadataEntry newEntry = new MetadataEntry();
							newEntry.copyValues(meco, true);
							record.addEntry(newEntry);
							addToTree(newEntry);
						}
					}					
				});
				
				toolsMenu.add(pasteItem);								
			}
			
			JMenuItem deletePropertyItem = new JMenuItem("Delete Metadata Record");
			deletePropertyItem.setToolTipText("Delete this metadata record and all of its entries");
			deletePropertyItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					int answer = 
						JOptionPane.showConfirmDialog(null, "Delete Metadata Record?", "Delete Metadata Record?", 
								JOptionPane.YES_NO_OPTION);
					
					// The record and all its entries are only deleted after an explicit YES.
					if(answer==JOptionPane.YES_OPTION)
						SessionWorkspace.removeMetadataRecord(record);
				}
			});
			
			toolsMenu.add(deletePropertyItem);						
			
			menu.add(toolsMenu);
			
		}
		
		if(SessionWorkspace.getListMapWindows().size()>0){
			ArrayList<MapWindow> maps = SessionWorkspace.getListMapWindows();
			
			for(final MapWindow map : maps){
				JMenuItem mapWindowItem = new JMenuItem(map.getName());
				// Each map window item is inserted at index 0, so the submenu lists windows in
				// reverse order of getListMapWindows. "New Map Window" is inserted last and ends
				// up on top.
				addToMapWindow.insert(mapWindowItem, 0);
				
				// The count is taken after the insert, so the tint alternates by insertion order.
				// With three windows the counts are 1, 2 and 3, so the first and third items
				// inserted are tinted.
				if(addToMapWindow.getItemCount() % 2 != 0)
					mapWindowItem.setBackground(new Color(234, 234, 255));
				
				mapWindowItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						addToMapWindow(uo, map);
					}
				});
			}
		}
		
		JMenuItem newMapWindow = new JMenuItem("New Map Window");
		addToMapWindow.insert(newMapWindow, 0);
		newMapWindow.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				MapWindow mapWindow = SessionWorkspace.createMapWindow();
				if(mapWindow!=null)
					showMapWindow(uo, mapWindow);										
			}
		});
					
		// && binds tighter than ||. The test reads as ("Boreholes" folder and any borehole
		// selected) or (a dataset that contains a selected borehole). The cropline test below
		// follows the same pattern.
		if(uo.toString().equalsIgnoreCase("Boreholes") && ObjectSelectionManager.hasBoreholesSelected() || 
				(uo instanceof BoreholeDataset && ObjectSelectionManager.containsSelectedObjects(((BoreholeDataset)uo).getBoreholes()))){
			menu.add(buildSelectionMenu(uo));
		}
		else if(uo.toString().equalsIgnoreCase("Croplines") && ObjectSelectionManager.hasCroplinesSelected() ||  
				(uo instanceof CroplineGroup && ObjectSelectionManager.containsSelectedObjects(((CroplineGroup)uo).getCroplines()))){
			menu.add(buildSelectionMenu(uo));
		}
		else if(uo.toString().equalsIgnoreCase("Fault Traces") && ObjectSelectionManager.hasMappedFaultsSelected()){
			menu.add(buildSelectionMenu(uo));
		}
		else if(uo.toString().equalsIgnoreCase("Cross-Sections") && ObjectSelectionManager.hasCrossSectionsSelected()){
			menu.add(buildSelectionMenu(uo));
		}
		else if(uo.toString().equalsIgnoreCase("Workspace") || uo.toString().equalsIgnoreCase("Geological Objects")){
			if(SessionWorkspace.getSelectedObjects()!=null && SessionWorkspace.getSelectedObjects().size()>0)
				menu.add(buildSelectionMenu(uo));
		}
		
		if(uo.toString().equalsIgnoreCase("Library") || uo.toString().equalsIgnoreCase("Geological Objects") || 
				addToMapWindow.getText().trim().length() <= 0)
			System.out.println("Not adding view menu");
		
		// Cross-sections already get their own delete item in their branch above, so they are
		// excluded here to avoid a second one.
		if(uo instanceof GeologicalObject && !(uo instanceof CrossSection)) {
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {		

					if(SessionWorkspace.isObjectSelected((GeologicalObject)uo))
						SessionWorkspace.removeFromSelection((List)uo);
					SessionWorkspace.removeGeologicalObject((GeologicalObject)uo);
				}
			});

			menu.add(deleteItem);			
		}
		
		if(uo instanceof GenericImage){
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {	
					SessionWorkspace.removeImage((GenericImage)uo);
				}
			});
			menu.add(deleteItem);			
		}
		
		if(uo instanceof MapShape){
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {	
					SessionWorkspace.removeShape((MapShape)uo);
				}
			});
			menu.add(deleteItem);			
		}
		
		if(uo instanceof OBJObject){
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {	
					SessionWorkspace.removeModelledOBJObject((OBJObject)uo);
				}
			});
			menu.add(deleteItem);			
		}
		
		
		// add plugin specific menu commands (if pertinent)
		
		if(PluginManager.getPlugins()!=null && PluginManager.getPlugins().size()>0){
			// Plugin menus are only built when at least one plugin is loaded, and only for
			// sections, croplines and boreholes.
			if(uo instanceof CrossSection || uo instanceof Cropline || uo instanceof Borehole){
				JMenu plugMenu = PluginManager.buildContextMenu((GeologicalObject)uo);
				
				if(plugMenu!=null){
					menu.add(plugMenu);
				}
			}
			// Group plugin menus are built for the "Cross-Sections" and "Croplines" folders and
			// for borehole datasets. The type string is passed exactly as written.
			if(uo.toString().equalsIgnoreCase("Cross-Sections") || uo instanceof BoreholeDataset || uo.toString().equalsIgnoreCase("Croplines")){
				String type = "";
				
				if(uo.toString().equalsIgnoreCase("Cross-Sections"))
					type = "Cross-Sections";
				else if(uo instanceof BoreholeDataset)
					type = "boreholes";
				else if(uo.toString().equalsIgnoreCase("Croplines"))
					type = "Croplines";
				
				JMenu plugMenu = PluginManager.buildGroupContextMenu((Object)uo, type);
				
				if(plugMenu!=null){
					menu.add(plugMenu);
				}
			}
		}
		
		// The cropline tools menu is added last, and only in the professional version.
		if(uo instanceof Cropline && LicenseManager.isProfessionalVersion())
			menu.add(buildCroplineToolsMenu((Cropline)uo));				
		
		menu.show(invoker, x, y);
	}
}
