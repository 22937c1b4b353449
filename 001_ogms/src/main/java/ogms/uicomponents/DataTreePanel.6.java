package ogms.uicomponents;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import ogms.context.AnnotationsLayerManager;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.PointLayerManager;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geometry.Coverage;
import uk.ac.draviren.squirrel.api.geometry.MapPointLayer;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttributes;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.MapWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.ProfileWindowLayer;
import uk.ac.draviren.squirrel.api.session.SectionWindowConfiguration;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.util.geom.MultiPolygonBuilder;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Tree panel that builds the right-click menus for layers and removes layers from windows,
 * managers and the tree.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

	/**
	 * Builds the menu for one shape layer and shows it at x, y on source; every action works on
	 * the msl captured here.
	 */
	private void showMapShapeLayerMenu(Component source, int x, int y, final MapShapeLayer msl) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem deleteItem = new JMenuItem("Delete From Session");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeShapeLayer(msl);
			}
		});
		menu.add(deleteItem);

		menu.add(getRenameItem(msl));

		JMenuItem showAttributeTableMenuItem = new JMenuItem("View Attributes");
		showAttributeTableMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty layer gets a warning instead of an attribute table.
				if (!msl.hasMapShapes()) {
					JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
							"The shape layer is empty", "Empty Layer",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				new ShapeAttributeTableDialog(msl);
			}
		});
		menu.add(showAttributeTableMenuItem);

		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		menu.add(toolsMenu);

		JMenuItem copyItem = new JMenuItem("Copy Layer");
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Don't bother if there's nothing to copy to
				if (ShapeLayerManager.getAllLayers().size() > 0) {
					// Create an array of MapShapeLayer names for user to
					// choose from
					String[] mapShapeLayerNames = new String[ShapeLayerManager.getAllLayers().size()];

					// Slot 0 always holds "New Layer", and slots from 1 up take the name of the
					// layer at the same index; with three layers the choices are "New Layer",
					// layer 1's name and layer 2's name.
					mapShapeLayerNames[0] = "New Layer";
					for (int i = 1; i < ShapeLayerManager.getAllLayers().size(); i++) {
						mapShapeLayerNames[i] = ShapeLayerManager.getAllLayers().get(i).getName();
					}

					String selectedLayerString = (String) JOptionPane.showInputDialog(
							null, "Select the layer to copy to", "Choose layer",
							JOptionPane.QUESTION_MESSAGE, null,
							mapShapeLayerNames, "");

					if (selectedLayerString != null) {
						MapShapeLayer newMSL = null;
						// Choosing "New Layer" creates a layer and copies into it under the
						// returned name; a null return stops the copy.
						if (selectedLayerString.equals("New Layer")) {
							selectedLayerString = createMapShapeLayer(null);
						}
						if (selectedLayerString != null) {
							newMSL = msl.deepCopy(true);
						}
						if (newMSL != null) {
							System.out.println("adding "+newMSL.getShapes().size()+" to "+selectedLayerString);
							ShapeLayerManager.getLayer(selectedLayerString)
									.addMapShapes(newMSL.getShapes());
						}
					}
				}
			}
		});
		toolsMenu.add(copyItem);

		JMenuItem extractByAttributeItem = new JMenuItem("Extract a New Layer By Attribute Value");
		extractByAttributeItem.setToolTipText("Creates a new layer based on a specific value of a chosen attribute");
		extractByAttributeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				String field = (String) JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(), "Select Field",
						"Select Field", JOptionPane.QUESTION_MESSAGE,
						null, msl.getAvailableFields().toArray(), null);

				if (field == null)
					return;

				String value = (String) JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(), "Select Field",
						"Select Field", JOptionPane.QUESTION_MESSAGE,
						null, msl.getUniqueValuesByField(field).toArray(),
						null);

				if (value == null)
					return;

				String s = (String) JOptionPane
						.showInputDialog(SessionWorkspace.getMainWindow(), "Name",
								"Enter a name for the layer",
								JOptionPane.QUESTION_MESSAGE);

				// A blank or whitespace-only name, or any of the three prompts cancelled, returns
				// before a layer is created.
				if ((s == null) || (s.trim().length() < 1)) {
					return;
				}

				// The layer is created before matching, so a value with no matching shapes still
				// leaves an empty new layer.
				MapShapeLayer newLayer = ShapeLayerManager.addLayer(s);

				List<MapShape> matches = msl.extractShapesByFieldValue(field, value);

				newLayer.addMapShapes(matches);

			}

		});
		toolsMenu.add(extractByAttributeItem);

		JMenuItem attribute = new JMenuItem("Attribute All Shapes in Layer");
		attribute.setToolTipText("Attribute all the shapes in the layer with a specific attribute");
		attribute.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The snapshot must be taken before the dialog opens, because the new attribute is
				// found by comparing names against it afterwards.
				AuxiliaryAttributes oldAttrs = msl.getAuxiliaryAttributes().deepCopy();

				new AttributeDialog(msl);

				String[] options = { "Overwrite", "Ignore" };
				// Returns the index into options, 0 or 1, or -1 when the dialog is closed; on -1
				// whatever the dialog added stays on the layer.
				int answer = JOptionPane.showOptionDialog(attribute,
						"Would you like to overwrite or ignore\n" +
						"shapes that currently have this\n attribution?",
						"Overwrite?",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options,
						options[0]);

				//User cancelled
				if (answer < 0) return;

				AuxiliaryAttributes newAttrs = msl.getAuxiliaryAttributes();
				AuxiliaryAttribute addedAttr = null;
				// Only the first name missing from the snapshot is used; if the dialog left the
				// names unchanged, addedAttr stays null and no shape is touched.
				for (String string : newAttrs.getAvailableAttributeNames()) {
					if (oldAttrs.getAuxiliaryAttribute(string) == null) {
						addedAttr = newAttrs.getAuxiliaryAttribute(string);
						break;
					}
				}

				if (addedAttr != null) {
					// The attribute is taken off the layer-level set and written into each shape's
					// own attributes, both map shapes and primitive shapes.
					msl.getAuxiliaryAttributes().removeAuxiliaryAttribute(addedAttr.getName());
					if (msl.getShapes() != null) {
						for (MapShape s : msl.getShapes()) {
							String val = s.getAttributeValue(addedAttr.getName());
							// Answer 0 is "Overwrite", so every shape gets the value; with
							// "Ignore", only shapes whose value is null or empty are filled.
							if (val == null || val.length() < 1 || answer == 0) {
								s.getAuxiliaryAttributes().setAttributeValue(addedAttr.getName(), addedAttr.getValue());
							}
						}
					}
					if (msl.getPrimitiveShapes() != null) {
						for (PrimitiveShape s : msl.getPrimitiveShapes()) {
							String val = s.getAuxiliaryAttributes().getAttributeValue(addedAttr.getName());
							if (val == null || val.length() < 1 || answer == 0) {
								s.getAuxiliaryAttributes().setAttributeValue(addedAttr.getName(), addedAttr.getValue());
							}
						}
					}
				}
			}
		});
		toolsMenu.add(attribute);

		JMenuItem toSections = new JMenuItem("Convert to Cross-Sections");
		toSections.setToolTipText("Convert the shapes in this folder into cross-section objects");
		toSections.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String nameField = null;
				Set<String> availableFields = msl.getAvailableFields();
				if (!availableFields.isEmpty()) {
					Object[] fieldsArray = availableFields.toArray();

					String selectedField = (String) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(),
							"Specify which field to use for the section names", "Select Name Field",
							JOptionPane.QUESTION_MESSAGE, null, fieldsArray, null);
					// A cancelled choice leaves nameField null, the same as a layer with no
					// fields.
					nameField = selectedField;
				}
				// Each returned cross-section is added to the session as its own geological
				// object.
				List<CrossSection> newSections = msl.convertToCrossSectionAlignments(nameField);
				for (CrossSection cs : newSections) {
					SessionWorkspace.addGeologicalObject(cs);
				}
			}
		});
		toolsMenu.add(toSections);

		JMenuItem shapeDupItem = new JMenuItem("Check For Duplicates");
		shapeDupItem.setToolTipText("Check for and delete duplicate geometry from this layer");
		shapeDupItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				msl.removeDupliates();
			}
		});
		toolsMenu.add(shapeDupItem);

		JMenuItem simplifyShapesItem = new JMenuItem("Simplify");
		simplifyShapesItem
				.setToolTipText("Simplify all of the shapes in this layer");
		simplifyShapesItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String s = (String) JOptionPane.showInputDialog(SessionWorkspace
						.getMainWindow(), "Tolerance",
						"Enter tolerance in metres (e.g. 1)",
						JOptionPane.QUESTION_MESSAGE);

				if ((s != null) && (s.trim().length() > 0)) {
					double tol = 1.0;
					try {
						// Non-numeric input such as "abc" leaves tol at 1.0, while "2.5" gives
						// 2.5; blank or cancelled input simplifies nothing.
						tol = Double.valueOf(s);
					} catch (Exception ex) {
						System.err
								.println("Can't convert input to number, defaulting to value of 1.0");
					}
					msl.simplify(tol);
				}
			}
		});
		toolsMenu.add(simplifyShapesItem);

		JMenuItem predictSides = new JMenuItem("Predict Seeded Sides");
		predictSides.setToolTipText("Predict and seed the sides of the shapelines as if it were an outcrop");
		predictSides.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.getMainWindow().predictLayerSides(msl);
			}
		});
		toolsMenu.add(predictSides);

		JMenuItem removeSides = new JMenuItem("Remove Seeded Sides");
		removeSides.setToolTipText("Remove the seeded sides of the shapelines as if it were an outcrop");
		removeSides.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (MapShape shape : msl.getShapes()) {
					shape.setSideAttribute(null);
				}
				SessionWorkspace.getActiveMapWindow().refresh();
			}
		});
		toolsMenu.add(removeSides);

		JMenuItem multiPolyItem = new JMenuItem("Build Multi-Polygons");
		multiPolyItem.setToolTipText("Build multi-polygon structure for this layer");
		multiPolyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The built coverage replaces whatever coverage the layer had.
				MultiPolygonBuilder builder = MultiPolygonBuilder.newInstance(msl);
				Coverage c = builder.build();
				msl.setCoverage(c);
			}
		});
		toolsMenu.add(multiPolyItem);

		JMenu interoperabilityMenu = new JMenu("Import / Export");
		interoperabilityMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("interoperability.gif")));

		JMenu exportMenu = new JMenu("Export");
		interoperabilityMenu.add(exportMenu);

		JMenuItem exportItem = new JMenuItem("Shapefile (*.SHP)");
		exportItem.setToolTipText("Export this shape layer to an ESRI format shapefile");
		exportItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportMapShapesToShapefile(msl);
			}
		});
		exportMenu.add(exportItem);

		menu.add(interoperabilityMenu);
		menu.show(source, x, y);
	}

	/**
	 * Prompts only when some map window uses msl; the layer always leaves the manager and the
	 * tree.
	 */
	private void removeShapeLayer(MapShapeLayer msl) {
		
		if (SessionWorkspace.getListMapWindows() != null && SessionWorkspace.getListMapWindows().size() > 0) {
			boolean layerFound = false;
			for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
				MapWindowConfiguration mc = mw.getMapWindowConfiguration();
				for (WindowLayer wl : mc.getLayers()) {
					// Only type 7 window layers holding data whose parent layer equals msl count
					// as uses.
					if (wl.getType().intValue() == 7
							&& wl.hasLayerData()
							&& wl.getLayer() instanceof DrawableMapShapeLayer
							&& ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer().equals(msl)) {
						layerFound = true;
						break;
					}
				}
				if (layerFound)
					break;
			}
			if (layerFound) {
				int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
								"You have one or more map windows open which are using this layer. \n"
										+ " Remove layer from map windows?",
								"Remove Layer from Windows?",
								JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
						MapWindowConfiguration mc = mw.getMapWindowConfiguration();
						for (WindowLayer wl : mc.getLayers()) {
							if (wl.getType().intValue() == 7
									&& wl.hasLayerData()
									&& wl.getLayer() instanceof DrawableMapShapeLayer
									&& ((DrawableMapShapeLayer) wl.getLayer()).getParentLayer().equals(msl)) {
								//Null the active layer
								if (mw.getActiveLayer() != null && mw.getActiveLayer().equals(wl))
									mw.setActiveLayer(null);
								mc.removeLayer(wl);
								mw.getGraphicsPanel().refreshGraphics();
								// Leaves the layer list straight after the removal, so at most one
								// matching entry is removed per window.
								break;
							}
						}
					}
				}
			}
		}
		
		// Manager and tree removal happen whatever the answer, and also when no window uses the
		// layer.
		ShapeLayerManager.removeLayer(msl);
		removeFromTree(msl);
	}

	/**
	 * Takes s out of every section window's configuration and cross-section, then out of the tree.
	 */
	private void removeShapeLayerFromProfile(ProfileShapeLayer s) {
		ArrayList<SectionWindow> windows = SessionWorkspace.getListSectionWindows();
		if (windows != null && !windows.isEmpty()) {
			for (SectionWindow sw : windows) {
				// Compared by identity with the configuration's entry for s, so the active layer
				// is only cleared when it is that exact entry.
				if (sw.getActiveLayer() == sw.getWindowConfiguration().getLayer(s)) {
					sw.setActiveLayer(null);
				}
				sw.getWindowConfiguration().removeLayer(sw.getWindowConfiguration().getLayer(s));
				if (sw.getCrossSection().getAllShapeLayers() != null) {
					sw.getCrossSection().getAllShapeLayers().remove(s);
				}
				// The tree and the graphics are refreshed once per section window.
				refresh();
				sw.getGraphicsPanel().refreshGraphics(false);
			}
		}
		removeFromTree(s);
	}

	/**
	 * Same pattern as removeShapeLayer, but for type 11 point layers.
	 */
	private void removePointLayer(MapPointLayer msl) {
		//If there are windows in existence, check if they are using this layer
		if (SessionWorkspace.getListMapWindows() != null && SessionWorkspace.getListMapWindows().size() > 0) {
			boolean layerFound = false;
			for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
				MapWindowConfiguration mc = mw.getMapWindowConfiguration();
				for (WindowLayer wl : mc.getLayers()) {
					if (wl.getType().intValue() != 11)
						continue;

					if (!wl.hasLayerData())
						continue;

					Layerable layerableObj = wl.getLayer();
					// Matched by reference, not equals, unlike the shape and annotation layers.
					if (layerableObj == msl) {
						layerFound = true;
						break;
					}
				}
				if (layerFound)
					break;
			}
			if (layerFound) {
				int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
								"You have one or more map windows open which are using this layer. \n"
										+ " Remove layer from map windows?",
								"Remove Layer from Windows?",
								JOptionPane.YES_NO_OPTION);

				if (answer == JOptionPane.YES_OPTION) {
					
					//Remove window layers from config
					for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
						MapWindowConfiguration mc = mw.getMapWindowConfiguration();
						for (WindowLayer wl : mc.getLayers()) {
							if (wl.getType().intValue() == 11 && wl.hasLayerData()) {
								if (wl.getLayer() == msl) {
									//Null the active layer
									if (mw.getActiveLayer() != null && mw.getActiveLayer() == wl)
										mw.setActiveLayer(null);
									mc.removeLayer(wl);
									mw.getGraphicsPanel().refreshGraphics();
									// As with shape layers, at most one entry is removed per
									// window before moving on.
									break;
								}
							}
						}
					}
				}
			}
		}
		// Remove it from the manager
		PointLayerManager.removeLayer(msl);
		removeFromTree(msl);
	}

	private void removeAnnotationLayer(AnnotationCollection ac) {
		// A null layer returns before any prompt is shown.
		if (ac == null) return;
		int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
				"Remove this annotation layer permanently?",
				"Remove Layer?",
				JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION) return;
		// Profile annotation layers are removed from section windows, all others from map windows.
		if (ac.isProfileLayer()) removeAnnotationLayerFromProfile(ac);
		else
			removeAnnotationLayerFromMap(ac);
	}

	//Remove from all section windows
	private void removeAnnotationLayerFromProfile(AnnotationCollection ac) {
		ArrayList<SectionWindow> windows = SessionWorkspace.getListSectionWindows();
	if (windows != null && !windows.isEmpty()) {
		for (SectionWindow sw : windows) {
			SectionWindowConfiguration swc = sw.getWindowConfiguration();
			// Matches are collected first so the list being scanned is not changed during the
			// scan; every match is removed, not only the first.
			List<ProfileWindowLayer> layersToRemove = new ArrayList<>();
			for (ProfileWindowLayer pwl : swc.getLayers()) {
				if (pwl.getLayer() == ac) {
					layersToRemove.add(pwl);
				}
			}
			swc.removeLayers(layersToRemove);
			sw.refresh();
		  }
		}
		removeFromTree(ac);
	}

	//Remove from all map windows that it is shown in
	private void removeAnnotationLayerFromMap(AnnotationCollection ac) {
		//If there are windows in existence, check if they are using this layer
		if (SessionWorkspace.getListMapWindows() != null	&& SessionWorkspace.getListMapWindows().size() > 0) {
			boolean layerFound = false;
			//Iterate through windows
			for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
				//Get the configuration
				MapWindowConfiguration mc = mw.getMapWindowConfiguration();
				//Iterate through the layers and look for layer
				for (WindowLayer wl : mc.getLayers()) {
					if (wl.getType().intValue() != 12)
						continue;
					if (!wl.hasLayerData())
						continue;
					if (wl.getLayer() instanceof AnnotationCollection &&
						((AnnotationCollection)wl.getLayer()).equals(ac)){
						layerFound = true;
						break;
					}
				}

				//If we have found the layer in the config, then don't keep searching
				if (layerFound)
					break;
			}

			//We found the layer, so remove it from the windows (no prompt)
			if (layerFound){
				//Iterate through windows
				for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
					MapWindowConfiguration mc = mw.getMapWindowConfiguration();
					for (WindowLayer wl : mc.getLayers()) {
						if (wl.getType().intValue() == 12 && wl.hasLayerData()) {
							Layerable layerableObj = wl.getLayer();
							if (layerableObj instanceof AnnotationCollection && ((AnnotationCollection)layerableObj).equals(ac)){
								//Null the active layer
								if (mw.getActiveLayer() != null && mw.getActiveLayer().equals(wl))
									mw.setActiveLayer(null);
								mc.removeLayer(wl);
								mw.getGraphicsPanel().refreshGraphics();
								break;
							}
						}
					}
				}
			}
		}
		//Remove it from the manager finally
		AnnotationsLayerManager.removeLayer(ac);
		removeFromTree(ac);

	}
}
