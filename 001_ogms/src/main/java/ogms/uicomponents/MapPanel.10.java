package ogms.uicomponents;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import ogms.api.chaffinch.GridDataObject;
import ogms.api.grid.GridPropertyDefinition;
import ogms.api.grid.IndexedCoord;
import ogms.api.grid.Regular3DGrid;
import ogms.api.grid.Voxel;
import ogms.api.grid.VoxelColumn;
import ogms.context.SessionWorkspace;
import ogms.renderers.DrawableMapLine;
import ogms.uicomponents.translate.PanelCoordinateTranslation;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coord;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapPoint;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.session.CrossSectionLayer;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.undo.Undoable;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener,
		ClockWatcher, PixelTransformer {
	
	private MapWindow controllingWindow;
	private boolean extendingSection;
	private boolean modifyingSection;
	private DrawableMapLine activeExtendingSectionObject;
	/**
	 * Used inside anonymous listeners, where this refers to the listener, not the panel.
	 */
	private MapPanel self;
	/**
	 * Static, so the icon is loaded once and shared by every panel.
	 */
	private static ImageIcon cocoChanel = new ImageIcon(
			ResourceLoader.getInstance().getImage("style.gif"));
	
	/**
	 * Builds and shows the popup for a clicked map line. Only "View Cross-Section" is offered
	 * unless the active layer is a CrossSectionLayer. Segment, extend and node items depend on
	 * which part of the line is selected.
	 */
	private void showSectionContextPopupMenu(final DrawableMapLine mo, MouseEvent e) {
		
		// Nothing is shown for a missing line or a line without a section.
		if (mo == null) {
			return;
		}

		final CrossSection cs = mo.getCrossSection();
		
		if (cs == null) return;
		
		JPopupMenu pm = new JPopupMenu();
		JMenuItem viewCrossSectionItem = new JMenuItem("View Cross-Section");
		viewCrossSectionItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.showCrossSectionWindow(cs);
			}
		});
		pm.add(viewCrossSectionItem);

		// Editing items need the active layer to be a CrossSectionLayer; the cast in the styling
		// action relies on this check.
		if (controllingWindow.getActiveLayer() != null &&
				controllingWindow.getActiveLayer().getLayer() instanceof CrossSectionLayer) {

			// STYLE MAP LINE
			JMenuItem styleShapeItem = new JMenuItem("Style Line", cocoChanel);
			styleShapeItem.setForeground(
					SessionWorkspace.GROUNDHOG_GREEN_DARK);
			styleShapeItem.setToolTipText("Style line with colour, weight and dash pattern");
			styleShapeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!SessionWorkspace.isProfessionalEdition()) {
						SessionWorkspace.promptProfessionalOnly(null);
						return;
					}
					CrossSectionLayer csl = (CrossSectionLayer) controllingWindow.getActiveLayer().getLayer();
					// The undo entry is pushed before the dialog can change the line. The edition
					// check above returns first, so refused attempts stack nothing.
					stackUndoable(csl, "Style MapLine");
					DrawableMapLine dml = mo;
					new StylingDialog(self,
							dml.getCrossSection().getMapLine());
				}
			});
			pm.add(styleShapeItem);

			if (mo.getSelectedSegmentIndex() != -1) {
				JMenuItem insertCrossSectionItem = new JMenuItem("Insert New Position Into Cross-Section");
				insertCrossSectionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						controllingWindow.setCrossSectionUnderConstruction(cs);
						System.out.println("Clicked-on segment "+mo.getSelectedSegmentIndex());
						int answer = JOptionPane.showConfirmDialog(controllingWindow, 
								"Click on a position or borehole in the map to insert it\ninto the cross-section", "Modify Cross-Section", JOptionPane.OK_CANCEL_OPTION);
						if (answer == JOptionPane.OK_OPTION){
							//get them to click on a location
							stackUndoable((Undoable)controllingWindow.getActiveLayer().getLayer(), "Insert node into Cross section");
							// This flag and the line below record the pending insert for the next
							// map click; cancelling clears both.
							modifyingSection = true;
							activeExtendingSectionObject = mo;

							Toolkit toolkit = Toolkit.getDefaultToolkit();
							Image image = ResourceLoader.getInstance().getImage("pickpoint.gif");
							
							// Hotspot (0,0) makes the image's top-left corner the picked point.
							Cursor cursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
							setCursor(cursor);
						}else{
							//cancel
							modifyingSection = false;
							activeExtendingSectionObject = null;
						}
					}
				});
				insertCrossSectionItem.setToolTipText("Adds a position to the middle of the section");
				pm.add(insertCrossSectionItem);
			}
			
			if (mo.getSelectedExtendIndex() != -1) {
				JMenuItem extendCrossSectionItem = new JMenuItem("Extend Cross-Section");
				extendCrossSectionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						controllingWindow.setCrossSectionUnderConstruction(cs);
						String endStr = "start";
						// The item only appears when the extend index is not -1, so 0 selects the
						// start and any larger index selects the end.
						if (mo.getSelectedExtendIndex() > 0) endStr = "end";
						int answer = JOptionPane.showConfirmDialog(controllingWindow, 
								"Click on a position or borehole in the map to add\nit to the "+endStr+" of the cross-section", "Extend Cross-Section", JOptionPane.OK_CANCEL_OPTION);
						if (answer == JOptionPane.OK_OPTION){
							//get them to click on a location
							stackUndoable((Undoable)controllingWindow.getActiveLayer().getLayer(), "Extend Cross section");
							extendingSection = true;
							activeExtendingSectionObject = mo;

							Toolkit toolkit = Toolkit.getDefaultToolkit();
							Image image = ResourceLoader.getInstance().getImage("pickpoint.gif");
							
							Cursor cursor = toolkit.createCustomCursor(image, new Point(0,0), "Cursor");
							setCursor(cursor);
						}else{
							//cancel
							extendingSection = false;
							activeExtendingSectionObject = null;
							controllingWindow.setCrossSectionUnderConstruction(null);
						}
					}
				});
				pm.add(extendCrossSectionItem);
			}
			
			
			if (mo.getSelectedNodeIndex() != -1) {
				JMenuItem deleteNodeItem = new JMenuItem("Remove Position From Cross-Section");
				deleteNodeItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						// Removing a position needs at least three so that two remain and the
						// section keeps one segment; with 3 positions, one removal leaves 2.
						if (cs.getNumPositions() < 3) {
							JOptionPane.showMessageDialog(controllingWindow,
									"Cannot remove a position from a section with only one segment",
									"Cannot Remove Position", JOptionPane.WARNING_MESSAGE);
							return;
						}
						int answer = JOptionPane.showConfirmDialog(controllingWindow, 
								"Delete position from the cross-section?", "Delete Position?", JOptionPane.OK_CANCEL_OPTION);
						if (answer == JOptionPane.OK_OPTION){
							System.out.println("Deleting a position from the cross-section");

							stackUndoable((Undoable) controllingWindow.getActiveLayer().getLayer(), "Remove position from Cross section");
							CrossSectionUtils.removePosition(cs,
									mo.getSelectedNodeIndex(),
									SessionWorkspace.getModelCap(),
									SessionWorkspace.getMaxProfileNodes());
							// Refresh any open window showing this section
							checkForOpenSectionWindows(cs);
							
						}
					}
				});
				pm.add(deleteNodeItem);
			}
			
			
			if (mo.getSelectedSegmentIndex() != -1) {
				JMenuItem invertCrossSectionItem = new JMenuItem("Invert Cross-Section");
				invertCrossSectionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						//confirm
						controllingWindow.setCrossSectionUnderConstruction(cs);
						int answer = JOptionPane.showConfirmDialog(controllingWindow, 
								"Change direction for the cross-section?", "Invert Cross Secton?", JOptionPane.OK_CANCEL_OPTION);
						if (answer == JOptionPane.OK_OPTION){
							CrossSectionUtils.invertSection(cs);
							checkForOpenSectionWindows(cs);
							controllingWindow.setCrossSectionUnderConstruction(null);
						}
						
					}
					
				});
				invertCrossSectionItem.setToolTipText("Changes the direction of the section");
				pm.add(invertCrossSectionItem);
			}

			if (mo.getSelectedSegmentIndex() != -1) {
				JMenuItem projectBHIntoCrossSectionItem = new JMenuItem("Project Nearby Boreholes Into Cross-Section");
				projectBHIntoCrossSectionItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){

						String searchString = JOptionPane.showInputDialog(controllingWindow, "Buffer distance (m): ", "Buffer cross-section", JOptionPane.QUESTION_MESSAGE);

						if (searchString != null && searchString.trim().length()>0){
							System.out.println("The user has entered a buffer distance of: "+searchString);
							try{
								// The trimmed text must be a whole number; "12.5" or "abc" throws
								// NumberFormatException and shows the message. Zero or negative
								// values are ignored without a message.
								final int bufferDistance = Integer.valueOf(searchString.trim());
								if (bufferDistance > 0){
									// Boreholes inside the polygon buffered by the entered
									// distance become the section's projected objects.
									cs.setProjectedObjects(CrossSectionUtils.getBoreholesWithinBufferedLine(cs,
											SessionWorkspace.getBoreholes(),
											CrossSectionUtils.getBufferedLinePolygon(cs, bufferDistance)));
									cs.addBufferDistances(1, bufferDistance);
								}
							}catch(NumberFormatException ex){
								JOptionPane.showMessageDialog(controllingWindow, 
										"You have entered an invalid buffer Distance. Please try again", "Invalid Entry", JOptionPane.INFORMATION_MESSAGE);
							}
						}
					}
				});
				projectBHIntoCrossSectionItem.setToolTipText("Projects boreholes into section within the buffer distance");
				pm.add(projectBHIntoCrossSectionItem);
			}
			

			if (SessionWorkspace.isInternalUser()) {
				
				// The record is looked up when the menu is built, and that decides whether the
				// item creates a record or adds an entry to it.
				final MetadataRecord metadata = SessionWorkspace.getMetadataRecord(cs);
				if (metadata == null) {
					JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
					addMetaItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							MetadataRecord newmetadata = new MetadataRecord();
							// The new record's ID is attached to the section before the record is
							// registered with the workspace.
							cs.setMetadataID(newmetadata.getMetadataID());
							SessionWorkspace.addMetadataRecord(newmetadata);
						}
					});
					pm.add(addMetaItem);
				}else{

					JMenuItem addMetaItem = new JMenuItem("Create Metadata Entry");
					addMetaItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							MetadataPropertyDialog mpd = new MetadataPropertyDialog(metadata, null);
							if (mpd.entryCreated()) {
								System.out.println("A new metadata entry was created with the name "+mpd.getCreatedEntry().getName());
								SessionWorkspace.addToTree(mpd.getCreatedEntry());
							}
						}
					});
					pm.add(addMetaItem);
				}
			}

		}
		
		
		// Coordinates are relative to this panel, so the menu opens where the click was.
		pm.show(this, e.getX(), e.getY());
	}


	/**
	 * Builds and shows the general map popup at the click position. Items depend on the active
	 * layer type, on loaded grids containing the click, and on internal-user status.
	 */
	private void showContextMenu(final MouseEvent me) {
		
		JPopupMenu pm = new JPopupMenu();

		JMenuItem centreOn = new JMenuItem("Centre The Map [X,Y]");
		centreOn.setToolTipText("Centre the map at a specified [X,Y] coordinate");
		centreOn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/**
				 * Centre the map of the active map window
				 */
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
						me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				PointXY mousePosition = new Coord(bngPos.getX(), bngPos.getY());
				
				// Bring up dialog with default coordinate set to current mouse position
				PointXY inputPoint = new CoordinateInputDialog(mousePosition, "Enter Coordinate",
						SessionWorkspace.getMainWindow(), true).getCoordinate();
				
				if (inputPoint != null) {
					controllingWindow.centreMap(inputPoint);
				}
			}
		});
		pm.add(centreOn);

		JMenuItem scaleMap = new JMenuItem("Set Map Scale");
		scaleMap.setToolTipText("Set the scale of the map view");
		scaleMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				String scaleStr = JOptionPane.showInputDialog(
						controllingWindow, "1:", "Enter Map Scale",
						JOptionPane.QUESTION_MESSAGE);
				// Cancel or blank input leaves the scale unchanged.
				if (scaleStr == null || scaleStr.trim().length() == 0) {
					return;
				}
				
				double scaleInput = Double.valueOf(scaleStr);
				
				controllingWindow.scaleMap(scaleInput);
			}
		});
		pm.add(scaleMap);
		
		JMenuItem findPlace = new JMenuItem("Find A Place");
		findPlace.setToolTipText("Find a place by name");
		findPlace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s = JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
						"TOWN or STREET,TOWN", "Find a Place", JOptionPane.QUESTION_MESSAGE);
				// Cancel or blank input skips the search; the name is passed trimmed.
				if (s != null && s.trim().length() > 0) {
					controllingWindow.findPlace(s.trim());
				}
			}
		});
		pm.add(findPlace);

		
		
		/**
		 * Get the active window layer; being careful about null pointers...
		 */
		WindowLayer activeLayer = controllingWindow.getActiveLayer();
		// The layer is copied into a final local so the anonymous listeners below can capture it,
		// and the temporary allows the single assignment. It stays null when there is no active
		// layer, and instanceof on null is false, so neither the borehole nor the point item is
		// offered.
		final Layerable activeLayerable;
		{
			Layerable activeLayerableTMP = null;
			if (activeLayer != null && activeLayer.getLayer() != null) {
				activeLayerableTMP = activeLayer.getLayer();
			}
			activeLayerable = activeLayerableTMP;
		}

		
		/**
		 * BoreholeDataset layer
		 */
		if (activeLayerable instanceof BoreholeDataset) {
			
			JMenuItem createBoreholeItem = new JMenuItem("New Borehole");
			createBoreholeItem.setToolTipText("Create a new borehole object at this location in the active layer");
			createBoreholeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					/**
					 * Translate this position to BNG coordinates and create
					 * a new borehole there.
					 */
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
							me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
					
					if (editedPoint != null) {
						BoreholeDataset bds = (BoreholeDataset) activeLayerable;

						// Create a new borehole at the given point in the active borehole dataset
						SessionWorkspace.createNewBorehole(editedPoint, bds);
					}
				}
			});
			pm.add(createBoreholeItem);
		}
		
		
		if (activeLayerable instanceof MapPointLayer) {

			JMenuItem generalLocationItem = new JMenuItem("New Location (Point)");
			generalLocationItem.setToolTipText("Create a general location point such as an observation, measurement or control point at this location in the active layer");
			generalLocationItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					/**
					 * Translate this position to BNG coordinates and add
					 * a new map point there.
					 */
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
							me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					PointXY editedPoint = new Coord(bngPos.getX(), bngPos.getY());
					
					if (editedPoint != null) {
						
						// Create new location object
						MapPointLayer layer = (MapPointLayer) activeLayerable;
						MapPoint p = new MapPoint(editedPoint);
						layer.addMapPoint(p);
						// Repaints so the new point appears.
						refreshGraphics();
					}
				}
			});
			pm.add(generalLocationItem);
		}		
		
		
		if (SessionWorkspace.hasGrids()) {
			// Each loaded Regular3DGrid whose 2D extent contains the click gets its own submenu;
			// other grids add nothing.
			for (GridDataObject gdo : SessionWorkspace.getLoadedGrids()) {
				if (gdo instanceof Regular3DGrid) {
					final Regular3DGrid gdo3 = (Regular3DGrid) gdo;
					/*
					 * Test if point is within 3D grid object
					 */
					Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
							me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
					if (gdo3.containsPosition2D(bngPos.getX(), bngPos.getY())) {
						// The closest cell is fixed when the menu is built, so every item in this
						// submenu works on the clicked column.
						final IndexedCoord c = gdo3.getClosest2DCellPosition(bngPos.getX(), bngPos.getY());
						JMenu grid3DMenu = new JMenu("Voxel Grid ["+gdo3.getName()+"]");
						grid3DMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("grid3d.gif")));

						JMenu summaryMenu = new JMenu("Properties");
						for (GridPropertyDefinition gpd : gdo3.getProperties().values()) {
							final GridPropertyDefinition gpd1 = gpd;
							JMenuItem propItem = new JMenuItem(gpd1.getName());
							propItem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									// TEST ONLY
									System.out.println("Preview "+gpd1.getName());
									// Get voxels from column
									final VoxelColumn vc = gdo3.getColumnAt(c.getXi(), c.getYi());
									System.out.println(vc.toString());
									// The query property is set before any voxel in the column is
									// read, and the grid is closed once after the whole column.
									gdo3.setQueryProperty(gpd1);
									for (Voxel v : vc.getVoxels()) {
										gdo3.read(v);
									}
									gdo3.close();
								}
							});
							summaryMenu.add(propItem);
						}
						grid3DMenu.add(summaryMenu);

						// TEST
						JMenuItem summaryItem = new JMenuItem("Summary TEMP!!!!");
						summaryItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if (c != null) {
									JOptionPane.showMessageDialog(controllingWindow,
											c.getX()+","+c.getY()+" index "+c.getXi()+","+c.getYi(),
											"Voxel Cell", JOptionPane.INFORMATION_MESSAGE);
								}
							}
						});
						grid3DMenu.add(summaryItem);
						
						pm.add(grid3DMenu);
					}
				}
			}
		}

		JMenuItem findImageItem = new JMenuItem("Search For Images");
		findImageItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/**
				 * Translate this position to BNG coordinates for search method
				 */
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
						me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				SessionWorkspace.searchForImageByMapPosition(
						new Coord(bngPos.getX(), bngPos.getY()), controllingWindow);
			}
		});
		// The item is always built but only added for internal users.
		if (SessionWorkspace.isInternalUser()) {
			pm.add(findImageItem);
		}

		JMenuItem gridInfoItem = new JMenuItem("Show Grid Info");
		gridInfoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/**
				 * Translate this position to BNG coordinates for the sheet lookup
				 */
				Point2D.Double bngPos = PanelCoordinateTranslation.translatePanelXYToBNG(
						me.getX(), me.getY(), controllingWindow.getScope(), controllingWindow.getScaling());
				// The "SHEET" entry of the lookup result is cast to String for display.
				String sheetRef = (String) SessionWorkspace.getLocalGridSheetReference(new Coord(bngPos.getX(), bngPos.getY())).get("SHEET");
				JOptionPane.showMessageDialog(controllingWindow, sheetRef, "Sheet Reference", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		pm.add(gridInfoItem);
		
		JMenu siItem = buildWhitespaceSIMenu(me);
		pm.add(siItem);

		pm.show(this, me.getX(), me.getY());
	}

	
}
