package ogms.uicomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import ogms.context.SessionWorkspace;
import ogms.io.DatabaseHandler;
import ogms.porcupine.uicomponents.BoreholeDialog;
import ogms.renderers.DrawableMapLine;
import ogms.renderers.DrawableMapShape;
import ogms.renderers.DrawableSpatialCoverage;
import ogms.renderers.DrawableTriangleMesh;
import ogms.renderers.MapObject;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.datamanipulation.BoreholeUtilities;
import uk.ac.draviren.squirrel.api.geologicalobjects.Borehole;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeLog;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.IntervalBasedBoreholeLog;
import uk.ac.draviren.squirrel.api.geometry.CompoundMapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.CrossSectionUtils;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapePolygon;
import uk.ac.draviren.squirrel.api.geometry.PointXY;
import uk.ac.draviren.squirrel.api.geometry.ShapeGroup;
import uk.ac.draviren.squirrel.api.metadata.IdentityAttribute;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.util.geom.PixelTransformer;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Map view panel that builds right-click menus for boreholes and for polygon picking, and takes
 * keyboard focus only while the mouse is over it.
 */
public class MapPanel extends JPanel implements Scrollable, MouseMotionListener, MouseListener, KeyListener, ClockWatcher, PixelTransformer {
	/**
	 * Shared by every instance and loaded once, when the class is first used.
	 */
	private static ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));
	private MapWindow controllingWindow = null;
	private List<MapObject> mapObjects = null;
	private MapShapePolygon activePolygon = null;

	private void showBoreholeContextPopupMenu(final Borehole bh,MouseEvent e)  {
		JPopupMenu pm = new JPopupMenu();
		// first deal with where this can be visualized within the context of a borehole log
		
		Template pt = SessionWorkspace.checkForPreferredTemplate(bh);
		if(pt == null){
			pt = SessionWorkspace.getDefaultTemplate();
		}
		// The anonymous listeners below need a final copy, because pt may be reassigned above.
		final Template preferredTemplate = pt;
		JMenu viewMenu = new JMenu("View Borehole Log");
		viewMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
		BoreholeDataset parentDataset = BoreholeUtilities.getParentDataset(bh, SessionWorkspace.getBoreholeDatasets());
		// The attribute value is used without a null check, so it must not be null. An empty value
		// means the borehole has no AGS version, and no AGS entry is offered.
		String agsVersion = parentDataset.getAuxiliaryAttributes().getAttributeValue("AGS_VERSION");
		if(agsVersion.length() > 0){
			JMenuItem viewUsingAGS = new JMenuItem(">>> Using Standard AGS " + agsVersion + " Compatible Template <<<");
			viewUsingAGS.setToolTipText("This borehole is in AGS " + agsVersion + " format - use this option to view using the most compatible template");
			viewUsingAGS.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("ags.gif")));
			viewUsingAGS.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Template agsTemplate = SessionWorkspace.getTemplateManager().getAGSTemplate(bh, agsVersion);
					if(agsTemplate == null){
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The requested standard template is missing","Template Missing",JOptionPane.ERROR_MESSAGE);
						return;
					}
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh,agsTemplate);
					agsTemplate.registerTemplateObserver(lw);
					// Only the first interval-based log is observed by the tree pane. The null and
					// size checks stop boreholes without such logs from failing here.
					if(bh.getIntervalBasedLogs()!=null&&bh.getIntervalBasedLogs().size()>0){
						bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
					}
				}
			});
			viewMenu.add(viewUsingAGS);
		}
		String excelImport = parentDataset.getAuxiliaryAttributes().getAttributeValue("GROUNDHOG_TEMPLATE_IMPORT");
		// Matches "TRUE" in any letter case. Any other value hides the Excel entry.
		if(excelImport.equalsIgnoreCase("TRUE")){
			JMenuItem viewUsingExcel = new JMenuItem(">>> Using Standard Excel Compatible Template <<<");
			viewUsingExcel.setToolTipText("This borehole was imported from Excel format - use this option to view using the most compatible template");
			viewUsingExcel.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excelsmall.gif")));
			viewUsingExcel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Template excelTemplate = SessionWorkspace.getTemplateManager().getExcelTemplate(bh);
					if(excelTemplate == null){
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The requested standard template is missing","Template Missing",JOptionPane.ERROR_MESSAGE);
						return;
					}
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh,excelTemplate);
					excelTemplate.registerTemplateObserver(lw);
					if(bh.getIntervalBasedLogs()!=null&&bh.getIntervalBasedLogs().size()>0){
						bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
					}
				}
			});
			viewMenu.add(viewUsingExcel);
		}
		
		// This is the borehole's preferred template, or the session default when it has none.
		JMenuItem viewUsing = new JMenuItem("Using Template "+preferredTemplate.getName());
		viewUsing.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
		viewMenu.add(viewUsing);
		JMenuItem viewNew = new JMenuItem("Select New Template");
		viewNew.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif")));
		viewMenu.add(viewNew);
			viewNew.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Template selectedTemplate = SessionWorkspace.allocateTemplate(bh);
					// A null template opens no window.
					if(selectedTemplate != null){
						LogWindow lw = SessionWorkspace.makeNewLogWindow(bh,selectedTemplate);
						selectedTemplate.registerTemplateObserver(lw);
						if(bh.getIntervalBasedLogs()!=null&&bh.getIntervalBasedLogs().size()>0){
							bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
						}
					}
				}
			});
			viewUsing.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					LogWindow lw = SessionWorkspace.makeNewLogWindow(bh,preferredTemplate);
					preferredTemplate.registerTemplateObserver(lw);
					if(bh.getIntervalBasedLogs()!=null&&bh.getIntervalBasedLogs().size()>0){
						bh.getIntervalBasedLogs().get(0).registerBoreholeLogObserver(SessionWorkspace.getTreePane());
					}
				}
			});
		pm.add(viewMenu);
		JMenuItem scanItem = new JMenuItem("View Scan");
		scanItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String url = SessionWorkspace.getScansUrl() + bh.getGeoObjectIdentifier().getUid();
				BareBonesBrowserLauncher.openURL(url);
			}
		});
		pm.add(scanItem);
		JMenuItem createNewInterpretationItem = new JMenuItem("New Geology Log");
		createNewInterpretationItem.setToolTipText("Create a new geology log against this borehole object");
		createNewInterpretationItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("log.gif")));
		createNewInterpretationItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.createNewLog(bh);
			}
		});
		pm.add(createNewInterpretationItem);
		
		// Professional edition only
		JMenuItem prognosisItem = new JMenuItem("Create Prognosis Log",proIcon);
		prognosisItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		prognosisItem.setToolTipText("Generate log from available layers (GRID and TIN objects)");
		// The item is shown in every edition, and the edition is checked only on click, so other
		// editions get the prompt instead.
		prognosisItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				SessionWorkspace.doBoreholePrognosis(bh);
			}
		});
		pm.add(prognosisItem);

		JMenuItem boreholeItem = new JMenuItem("Attach interpretations");
		boreholeItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("databaseConnection.gif")));
		boreholeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int logsAdded = DatabaseHandler.attachInterpretationsToBoreholeBOGE(bh);
				// The dialog lists every interval-based log on the borehole, not only the logs
				// just attached.
				if(logsAdded > 0) {
					String message = logsAdded + " interpretations added\n\n";

					for(BoreholeLog log : bh.getLogs()) {
						if(!(log instanceof IntervalBasedBoreholeLog))
							continue;

						IntervalBasedBoreholeLog iLog = (IntervalBasedBoreholeLog) log;

						message += "ID: " + iLog.getGeoObjectIdentifier().getUid() + "\n";

						if(log.getGeoObjectIdentifier().hasAlternateIdentifiers())
							for(IdentityAttribute attr : log.getGeoObjectIdentifier().getAdditionalIdentityAttributes().values())
								message += attr.getName() + ":  " + attr.getValue() + "\n";
					}

					JOptionPane.showMessageDialog(null, message, "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
					SessionWorkspace.updateTree();
					return;
				}
				JOptionPane.showMessageDialog(null, "No interpretations found", "Add interpretations", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		// The listener is always built, but the item is added only for internal users.
		if(SessionWorkspace.isInternalUser())
			pm.add(boreholeItem);
		
		JMenuItem editCollarItem = new JMenuItem("Edit Borehole");
		editCollarItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				new BoreholeDialog(bh);
			}});
		pm.add(editCollarItem);
		JMenuItem deleteBoreholeItem = new JMenuItem("Delete Borehole");
		deleteBoreholeItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteBoreholeItem.setToolTipText("Delete this borehole from the project");
		deleteBoreholeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int answer = JOptionPane.showConfirmDialog(null, "Delete borehole?","Delete",JOptionPane.YES_NO_OPTION);
				if(answer == JOptionPane.YES_OPTION){
					SessionWorkspace.removeGeologicalObject(bh);
				}
			}});
		pm.add(deleteBoreholeItem);
		
		// Professional edition only
		JMenuItem summarizeItem = new JMenuItem("Summarize From Cross-Sections",proIcon);
		summarizeItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		summarizeItem.setToolTipText("Summarize strat at this point from surrounding sections");
		summarizeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(!SessionWorkspace.isProfessionalEdition()){
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				CrossSectionUtils.generateSummaryLog(SessionWorkspace.getCrossSections(), bh);
			}});
		pm.add(summarizeItem);
		// now check to see if this borehole is a node on any current cross-sections
		List<DrawableMapLine> drawableMapLines = findWhichMapLine(bh);
		// Only the first matching map line is searched for this borehole.
		if(drawableMapLines  != null) {
			DrawableMapLine dml = drawableMapLines.get(0);
			int i = 0;
			boolean nodeFound = false;
			for(PointXY pxy: dml.getCoordinates()){
				// Matched by reference, not by coordinates: the borehole itself must be the node
				// object in the line.
				if(pxy == bh){
					nodeFound = true;
					break;
				}
				i ++;
			}
			if(nodeFound){
				final CrossSection cs  = dml.getCrossSection();
				// The node index is taken when the menu is built and used later, when the item is
				// clicked.
				final int selectedIndex = i;
				JMenuItem deleteNodeItem = new JMenuItem("Remove Position From Cross-Section");
				deleteNodeItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// A section needs at least two positions to keep one segment. For example,
						// removing one position from 2 would leave 1, so at least 3 are required.
						if(cs.getNumPositions()<3){
							JOptionPane.showMessageDialog(controllingWindow, "Cannot remove a position from a section with only one segment", "Cannot Remove Position",
									JOptionPane.WARNING_MESSAGE);
							return;
						}
						int answer = JOptionPane.showConfirmDialog(controllingWindow, "Delete position from the cross-section?",
								"Delete Position?", JOptionPane.OK_CANCEL_OPTION);
						if(answer == JOptionPane.OK_OPTION){
							System.out.println("Deleting a position from the cross-section");
							CrossSectionUtils.removePosition(cs, selectedIndex, SessionWorkspace.getModelCap(),SessionWorkspace.getMaxProfileNodes());
							// Open section windows are refreshed to show the removed position.
							checkForOpenSectionWindows(cs);
						}
					}});
				pm.add(deleteNodeItem);
			}
		}
		// The popup is placed at the click point, in this panel's coordinates.
		pm.show(this, e.getX(), e.getY());
	}

	private void showPolygonPickingMenu(final CompoundMapShapePolygon cmp,MouseEvent e) {
		JPopupMenu pm = new JPopupMenu();
		JMenuItem pickItem = new JMenuItem("Pick Item");
		pickItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// activePolygon is read when the item is clicked, not when the menu is shown. It
				// is taken out of its shape group and the shape list before it becomes an inner
				// polygon of cmp.
				removeShape(activePolygon);
				removeShapeFromList(activePolygon);
				CompoundMapShapePolygon newCMP = activePolygon.makeCompound();
				cmp.addInnerCompoundMapPolygon(newCMP);
				MapObject thisMO;
				for(MapObject eachMO: mapObjects){
					thisMO = null;
					// For a triangle mesh, its spatial coverage is used. A spatial coverage is
					// used directly, and all other map objects are skipped.
					if(eachMO instanceof DrawableTriangleMesh){
						thisMO = ((DrawableTriangleMesh)eachMO).getDrawableSpatialCoverage();
					}
					if(eachMO instanceof DrawableSpatialCoverage){
						thisMO = eachMO;
					}
					if(thisMO!=null){
						MapShapePolygon thePoly = null;
						for(CompoundMapShapePolygon cmsp: ((DrawableSpatialCoverage)thisMO).getMapShapes().keySet()){
							DrawableMapShape dms = ((DrawableSpatialCoverage)thisMO).getMapShapes().get(cmsp);
							if(dms.getDataObject() instanceof MapShapePolygon){
								// Compared by reference. The new inner polygon is added only to
								// coverages that already draw cmp's primitive polygon.
								if(((MapShapePolygon) (dms.getDataObject()))==cmp.getPrimitivePolygon()){
									thePoly = newCMP.getPrimitivePolygon();
									break;
								}
							}
						}
						if(thePoly != null){
							((DrawableSpatialCoverage)thisMO).addMapShape(newCMP);
						}
					}
				}
				// Ends picking. The active polygon is cleared and the drawing mode returns to
				// default.
				activePolygon = null;
				controllingWindow.getMapDrawingModes().setDefaultMode();
				SessionWorkspace.updateTree();
				
			}});
		pm.add(pickItem);
		pm.show(this, e.getX(), e.getY());
	}


	/**
	 * Removes the shape from the first shape group that contains it. Returns that group, or null
	 * when no group holds the shape.
	 */
	private ShapeGroup removeShape(MapShape ms) {
		List<ShapeGroup> listShapeGroups = SessionWorkspace.getShapeGroups();
		for (ShapeGroup sg : listShapeGroups) {
			if (sg.getGenericGeometry().contains(ms)) {
				System.out.println("removing shape from group:" + sg.getShapeGroupName());
				sg.getGenericGeometry().remove(ms);
				return sg;
			}
		}
		return null;
	}

	public void mouseEntered(MouseEvent event) {
		// The panel becomes focusable while the pointer is over it, so its key listener receives
		// key events.
		setFocusable(true);
		grabFocus();
	}
	
	public void mouseExited(MouseEvent event) {
		// The panel drops focusability on exit, so key events go elsewhere once the pointer
		// leaves.
		setFocusable(false);
	}

}
