package ogms.uicomponents;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import ogms.context.DrawableMapShapeLayer;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.porcupine.filters.uicomponents.CascadingListFilterDialog;
import ogms.uicomponents.tabular.FieldMappingDialog;
import ogms.utilities.ResourceLoader;

import uk.ac.draviren.squirrel.api.annotations.AnnotationCollection;
import uk.ac.draviren.squirrel.api.geologicalobjects.BoreholeDataset;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.ShapeLine;
import uk.ac.draviren.squirrel.api.geometry.GenericGeometry;
import uk.ac.draviren.squirrel.api.geometry.MapShape;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.PrimitiveShape;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.metadata.AuxiliaryAttribute;
import uk.ac.draviren.squirrel.api.metadata.FlexibleAttribution;
import uk.ac.draviren.squirrel.api.metadata.Named;
import uk.ac.draviren.squirrel.api.model.LayerModel;
import uk.ac.draviren.squirrel.api.model.Model;
import uk.ac.draviren.squirrel.api.model.ModelLayer;
import uk.ac.draviren.squirrel.api.model.OBJObject;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.session.Layerable;
import uk.ac.draviren.squirrel.api.session.WindowLayer;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.Linkage;
import uk.ac.draviren.squirrel.api.sitemodel.ModelComponent;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.tabular.Table;
import uk.ac.draviren.squirrel.api.tabular.TableImporter;
import uk.ac.draviren.squirrel.api.tabular.TableQueryUtilities;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Shows the BoreholeDataset and sections in the session as an expandable
 * data tree.
 */
public class DataTreePanel extends JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

	private DefaultMutableTreeNode sectionsNode;

	private DefaultMutableTreeNode boreholesNode;
	
	private DefaultMutableTreeNode modelledObjectNode ;
	
	/** The node holding the layer models in the tree */
	private DefaultMutableTreeNode layerModelNode;

	/** The tree which is used to display the current navigation tree */
	private ObjectTree navTree;

	private void showTableMenu(Component invoker, int x, int y, final Table o) {

		JPopupMenu menu = new JPopupMenu();

		JMenuItem mapTableItem = new JMenuItem("View/Edit Table");
		mapTableItem.setToolTipText("View the data and edit the field mappings for this table");
		mapTableItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FieldMappingDialog fmd = FieldMappingDialog.newInstance(o, null);
				fmd.setVisible(true);
			}
		});
		menu.add(mapTableItem);

		// Remove a table from a dataset
		JMenuItem deleteTableItem = new JMenuItem("Delete Table");
		deleteTableItem.setToolTipText("Delete this data table");
		deleteTableItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// A table with no parent has nothing to be removed from, so the user gets an error
				// instead of a confirmation.
				if (o.getParent() != null) {

					int answer = JOptionPane.showConfirmDialog(
							SessionWorkspace.getMainWindow(),
							"Remove operation cannot be undone!", "Remove Table?",
							JOptionPane.YES_NO_OPTION);

					if (answer == JOptionPane.YES_OPTION) {
						// The table is removed from its parent's data first, then its node is
						// removed from the tree.
						o.getParent().removeTable(o);
						removeFromTree(o);
					}
				} else {
					JOptionPane.showMessageDialog(SessionWorkspace
							.getMainWindow(),
							"The table object has no parent and can't be deleted",
							"No Parent", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		menu.add(deleteTableItem);

		// Handle CSV Data file saving
		JMenuItem exportTableItem = new JMenuItem("Export Table (*.csv)");
		exportTableItem.setToolTipText(
			"Export the data in this table to an Excel-compatible CSV file"
		);
		exportTableItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Open a file chooser
				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter =
					new FileNameExtensionFilter("Data file (*.csv)", "csv");

				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Save Table To CSV Data File");
				chooser.setCurrentDirectory(
					SessionWorkspace.getCurrentDirectory()
				);
				int returnVal = chooser.showSaveDialog(null);

				if (returnVal == JFileChooser.APPROVE_OPTION) {

					// Get the target file name
					String fileName = chooser.getSelectedFile().getPath();

					// The check ignores case, so "data.CSV" is kept as is and "data" becomes
					// "data.csv".
					if (!fileName.toLowerCase().endsWith(".csv")) {
						fileName = fileName + ".csv";
					}
					// The folder is remembered so the next file chooser in the session opens
					// there.
					SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());

					try {
						TableImporter.saveCSV(o, fileName);

					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		menu.add(exportTableItem);

		// Handle grouping table entries 
		JMenuItem groupTableItem = new JMenuItem("Group Table (*.csv)");
		groupTableItem.setToolTipText(
			"Merge repeated intervals of the same value for a specific field (creates a new table)"
		);
		// Handle clicking on the button
		groupTableItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				//Find out the dataset which contains the table (needed to add the new table)
				BoreholeDataset parentDataset = null;
				// The first session dataset holding this table becomes the parent of the grouped
				// table. If no dataset holds it, the menu item does nothing and shows no message.
				ArrayList<BoreholeDataset> dataset = 
					SessionWorkspace.getBoreholeDatasets();
				for (BoreholeDataset bds : dataset) {
					if (bds.containsTable(o)) {
						parentDataset = bds;
						break;
					}
				}
				
				// Only get going if there's a parent dataset
				if (parentDataset != null) {
					// parentDataset is reassigned in the search loop above, so the anonymous
					// Thread needs this final copy to capture it.
					final BoreholeDataset parentDatasetFinal = parentDataset;
					// Popup a message dialog so the user can choose a 
					// field to group on
					final String selectedField = (String) JOptionPane.showInputDialog(
						(Component)SessionWorkspace.getMainWindow(),
						"Group based on field",
						"Select Field",
			    		JOptionPane.QUESTION_MESSAGE, null,
			    		o.getColumnNamesAsArray(),  // Field names
			    		null
					);
					
					// Start a thread to do the grouping work
					final JProgressBar progressBar = 
						SessionWorkspace.getProgressWidget();
					// Grouping runs off the event dispatch thread so the UI stays responsive;
					// progress is reported through the shared progress widget.
					Thread loaderThread = new Thread() {
			    		public void run() {
							TableQueryUtilities.groupIntervals(
								o, 
								selectedField,
								parentDatasetFinal,
								progressBar
							);
			    		}
					};
					loaderThread.start();

				} // end if there's a parent dataset
			} // end actionPerformed
			
		}); // end Action listener
		menu.add(groupTableItem);

		menu.show(invoker, x, y);
	}

	private void showCSMLinkageMenu(Component invoker, int x, int y, final Linkage o) {

		// With no linkage there is no menu to show.
		if (o == null) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();

		// This stuff here will only be available in the professional version
		if (SessionWorkspace.isProfessionalEdition()) {
			// You can only break linkages in the professional version

			String breakLabel = "Break Linkage";
			// The label shows the state when the menu was built. The action checks isBroken()
			// again when clicked.
			if (o.isBroken()) {
				breakLabel = "Un-break Linkage";
			}

			//this is the part that takes the string, breaks a Linkage!
			JMenuItem breakLinkageItem = new JMenuItem(breakLabel);
			breakLinkageItem.setToolTipText(breakLabel);
			breakLinkageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// Breaking needs a reason. A cancelled or blank entry leaves the linkage
					// unchanged and skips the refresh.
					if (!o.isBroken()) {
						String s = JOptionPane.showInputDialog(
								SessionWorkspace.getMainWindow(),
								"Method / Reason",
								"Describe the method or reason",
								JOptionPane.QUESTION_MESSAGE);

						//is the string valid?
						if (s != null && s.trim().length() > 0) {
							//sure. break the linkage.
							o.breakLinkage(s);
						} else {
							// The early return skips the refresh because nothing changed.
							return;
						}
					} else {
						o.unBreakLinkage();
					}
					refresh();
				}
			});
			menu.add(breakLinkageItem);

			JMenuItem removeLinkageItem = new JMenuItem("Delete From Session");
			removeLinkageItem.setToolTipText("Permanently remove this linkage from the CSM");
			removeLinkageItem.setIcon(new ImageIcon(
				ResourceLoader.getInstance().getImage("trashCan.gif"))
			);
			removeLinkageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeLinkageFromModelAndTree(o);
				}
			});
			menu.add(removeLinkageItem);
		}

		// Outside the professional edition the menu has no items.
		menu.show(invoker, x, y);
	}

	/**
	 * Display the context menu for a CSM component (Source, Contaminant, Pathway, Receptor)
	 */
	private void showCSMComponentMenu(Component invoker, int x, int y, final ModelComponent o) {

		if (o == null) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();

		// This stuff here will only be available in the professional version
		if (SessionWorkspace.isProfessionalEdition()) {
			
			// Linkages
			JMenuItem createLinkageItem = new JMenuItem("Create Linkage");
			createLinkageItem.setToolTipText("Create a pollutant linkage between this object and another");
			createLinkageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buildLinkages(o);
				}
			});
			menu.add(createLinkageItem);
	
			// Re-Name
			JMenuItem renameItem = new JMenuItem("Re-Name Component");
			renameItem.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
	
					String s = (String) JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(),"Name",
						"Enter a name for the component",
						JOptionPane.QUESTION_MESSAGE
					);
					//is the string valid?
					if (s != null && s.trim().length() > 0) {
						// Set the new name for the object
						o.setName(s.trim());	
						refresh();
					}
				}
			});
			menu.add(renameItem);
	
			// Delete the object
			JMenuItem deleteItem = new JMenuItem("Delete From Session");
			deleteItem.setIcon(new ImageIcon(
					ResourceLoader.getInstance().getImage("trashCan.gif")));
			deleteItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
	
					int answer = JOptionPane.showConfirmDialog(
						SessionWorkspace.getMainWindow(),
						"WARNING!\n\n" +
						"Deleting a CSM component will also delete any shapes from\n" +
						"the map and section windows which are tagged with them\n" +
						"and will delete any pollutant linkages which reference\n" +
						"the deleted CSM component.\n\n" +
						"Are you sure you wish to proceed?",
	
						"Remove CSM Component?", JOptionPane.YES_NO_OPTION
					);
	
					// User clicked the yes button
					if (answer == JOptionPane.YES_OPTION) {
	
	
						// Remove the component from the site and collect
						// the linkages that referenced it
						List<Linkage> affectedLinkages =
							CSMManager.getSite().removeModelComponent(
								CSMManager.getSite().getModelComponentByHandle(
									o.getHandle()
								)
							);
						
						// Remove the linkages from the tree so they can't be used anymore
						if (affectedLinkages != null) {
							// Linkages that referenced the component come off the tree before its
							// shapes and its own node are removed.
							for (Linkage linkage : affectedLinkages) {
								removeFromTree(linkage);
							}
						}
	
						// Find the shapes tagged with this component and
						// remove them from the session
						List<GenericGeometry> allMapShapes = ShapeLayerManager.getCSMLayer().getGenericGeometry();
						// Tagged objects are gathered from the CSM map layer's geometry and from
						// every cross section.
						List<FlexibleAttribution> relatedShapes = CSMManager.getTaggedObjects(
								o.getHandle(), allMapShapes, SessionWorkspace.getCrossSections());
						
						if (relatedShapes != null) {
							
							for (FlexibleAttribution shape : relatedShapes) {
								// Decide what type of shape it is
								if (shape instanceof MapShape) {
	
									SessionWorkspace.removeShape((MapShape)shape);
	
								} else if (shape instanceof PrimitiveShape) {
	
									// Remove the primitive shape
									SessionWorkspace.removePrimitiveShape(
										(PrimitiveShape)shape
									);
	
								// Tagged a section line
								} else if (
									shape instanceof ShapeLine &&
									SessionWorkspace.hasCrossSections()
								) {
									// Search through the cross sections
									for (CrossSection cs : SessionWorkspace.getCrossSections()) {
										// Which section holds the line isn't known here, so it is
										// removed from every cross section.
										cs.removeShapeLine((ShapeLine) shape);
									} // end for each cross section
								} // end if
							} // end foreach
						} // end if
	
						// Remove the object
						removeFromTree(o);
	
					} // end if they clicked yes
	
				}
			});
			menu.add(deleteItem);
		}

		menu.show(invoker, x, y);
	}



	/**
	 * For Contaminant and Source the user chooses the target type. Pathway always links to
	 * Receptor. Receptor takes links from Pathway. Any other component type keeps TYPE_UNKNOWN as
	 * the target.
	 */
	private void buildLinkages(ModelComponent o) {

		// These are the types relevant for this object
		int  linkFromType  = CSMManager.getTypeIntFromObject(o);
		int  linkToType    = CSMManager.TYPE_UNKNOWN;
		boolean flipRelationship = false;
		
		// Set the type of linkage to create
		if (o instanceof Contaminant) {
			int action;
			String[] buttons = {
				"Contaminant --> Source", "Contaminant --> Pathway"
			};
			action = JOptionPane.showOptionDialog(
				SessionWorkspace.getMainWindow(),
				"For contaminants, you must choose a linkage type",
				"Choose Type", 
	            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
	            null, buttons, buttons[0]
			);
			// showOptionDialog returns the index of the chosen button, or CLOSED_OPTION (-1) if
			// the dialog is closed. That case ends up in the final else.
			if (action == 0) {
				linkToType   = CSMManager.TYPE_SOURCE;
			}
			else if (action == 1) {
				linkToType   = CSMManager.TYPE_PATHWAY;
			} 
			else {
				return;
			}
		} else if (o instanceof Source) {
			int action;
			String[] buttons = {
				"Source <-- Contaminant", "Source --> Pathway"
			};
			action = JOptionPane.showOptionDialog(
				SessionWorkspace.getMainWindow(),
				"For sources, you must choose a linkage type",
				"Choose Type", 
	            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
	            null, buttons, buttons[0]
			);
			if (action == 0) {
				// Flipped means o becomes the "to" end. Here the new links run Contaminant -->
				// this Source.
				flipRelationship = true;
				linkToType   = CSMManager.TYPE_CONTAMINANT;
			}
			else if (action == 1) {
				linkToType   = CSMManager.TYPE_PATHWAY;
			} 
			else {
				return;
			}
		} else if (o instanceof Pathway) {
			linkToType   = CSMManager.TYPE_RECEPTOR;
		} else if (o instanceof Receptor) {
			linkToType   = CSMManager.TYPE_PATHWAY;
			// Links are built Pathway --> this Receptor.
			flipRelationship = true;
		}

		// Get all of the objects of the to type
		Set<ModelComponent> matchToList = 
			CSMManager.getObjectsByTypeInt(linkToType);

		// Set the from and to type as strings
		String fromTypeStr = CSMManager.getModelComponentTypeAsString(linkFromType);
		String toTypeStr   = CSMManager.getModelComponentTypeAsString(linkToType);

		// Remove already linked components
		matchToList.removeAll(
			CSMManager.getSite().getComponentsLinkedTo(o)
		);
		matchToList.removeAll(
			CSMManager.getSite().getComponentsLinkedFrom(o)
		);

		// Nothing left to link to
		if (matchToList.isEmpty()) {
			JOptionPane.showMessageDialog(
				SessionWorkspace.getMainWindow(),
				o.getName() + " is already linked to all of the " + 
				toTypeStr + " objects in the model",
				"No Linkage Options",
				JOptionPane.WARNING_MESSAGE
			);
			return;
		}

		// Work out which ones the user wants to match the given object to
		CascadingListFilterDialog chooser = new CascadingListFilterDialog(
			matchToList,
			"Link " + fromTypeStr + " " + o.getName() + " [" + o.getHandle() + "] To " + toTypeStr + " Objects",
			true
		);

		// User's chosen objects - if returns NULL, user hit cancel or closed window
		ArrayList<String> choices = chooser.getCascadingPreferences();
		// A null list means the user cancelled or closed the chooser. An empty list means nothing
		// was chosen. Neither creates a linkage.
		if (choices != null && !choices.isEmpty()) {
			
			// Make new linkages
			for (String choice : choices) {
				// search the list
				for (ModelComponent mc : matchToList) {
					// Choices are matched by toString() ignoring case. If two components print the
					// same, both get linked.
					if (mc.toString().equalsIgnoreCase(choice)) {
						Linkage link = Linkage.newInstance();
						if (flipRelationship) {
							link.setTo(o);
							link.setFrom(mc);
						} else {
							link.setFrom( o );
							link.setTo  ( mc );
						}
						// Add the linkage to the manager and to the tree
						CSMManager.getSite().addLinkage(link);
						SessionWorkspace.addToTree(link);
					} // end if match
				} //end foreach match list item
			} //end foreach one of user's chosen items
		} //end if choices != NULL
	}
	/**
	 * Adds the given Borehole Dataset to the current tree
	 * 
	 * @param bds
	 */
	public void addToTree(BoreholeDataset bds) {
		//rebuild the tree
		SessionWorkspace.updateTree();
		//work out which path leads to the boreholesNode
		TreePath tp = new TreePath(boreholesNode.getPath());
		
		//stretch the tree open so we can see the children, expand it
		navTree.expandPath(tp);

	}

	/**
	 * Adds a model to the tree.
	 * 
	 * IMPORTANT NOTE: Will only add it if it's a layer model,
	 *     any other model is ignored
	 * 
	 * @param m A SQUIRREL model to add to the tree
	 * @see addToTree(LayerModel, ModelLayer) for adding model layers to a model
	 */
	public void addToTree(Model m) {

		// Only LayerModel instances are added; null and any other Model are ignored.
		if (m == null) return;

		if (m instanceof LayerModel) {

			
			LayerModel lm = (LayerModel)m;
			System.out.println(
					">>>>>>>>>>    Adding model " 
					+ lm.getName()
					+ " to the tree, it has "
					+ lm.getLayerCount() + " layers"
				);
			
			DefaultMutableTreeNode modelNode = new DefaultMutableTreeNode(m);
			
			DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
			// The model node is inserted through the tree model so the tree is told about it.
			// Children below are attached with add(), which fires no tree-model events.
			model.insertNodeInto(
				modelNode, 
				layerModelNode, 
				layerModelNode.getChildCount()
			);
			
			if (lm.hasLayers()) {
				// Add all of the layers
				for(ModelLayer layer : lm.getLayers()) {
					System.out.println(
							"Adding a layer..."
							+ layer.getName()
						);
					DefaultMutableTreeNode layerNode = new DefaultMutableTreeNode(layer);
					modelNode.add(layerNode);
					// Add any layer data to the model - inside the layer node
					if (layer.hasLayerData()) {
						DefaultMutableTreeNode layerDataNode = 
							new DefaultMutableTreeNode(layer.getLayerData());
						layerNode.add(layerDataNode);
					}
					// Add all of the layer attributes
					DefaultMutableTreeNode attrsNode = 
						new DefaultMutableTreeNode(layer.getAuxiliaryAttributes());
					// The attributes node is added even when the layer has no auxiliary
					// attributes.
					layerNode.add(attrsNode);
					for (AuxiliaryAttribute aa :
						layer.getAuxiliaryAttributes().getAuxiliaryAttributes().values()
					) {
						
						// Each auxiliary attribute gets its own child node under the attributes
						// node.
						attrsNode.add(
							buildAttributeNode(aa)
						);
						
					} // end foreach aux attribute
				} // end foreach layer
			} // end if model has layers
			
			// make sure that it shows up on the tree
			TreePath tp = new TreePath(layerModelNode.getPath());
			navTree.expandPath(tp);
		}
	}
	
	/**
	 * Adds just a layer to an exisiting model - it will search
	 * and find the correct model in the tree.
	 * 
	 * @param model The LayerModel to add the layer to
	 * @param layer The Layer to insert into the model
	 */
	public void addToTree(LayerModel model, ModelLayer layer) {

		if (model == null || layer == null) return;

		// find the right model
		Enumeration<?> topLevelNodes = layerModelNode.children();
		while(topLevelNodes.hasMoreElements()) {

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();

			// The model is matched by identity, not equals(). The loop doesn't stop at the first
			// match, so every node holding this model gets the layer.
			if (node.getUserObject() == model) {

				// found it. now add the layer in...
				DefaultMutableTreeNode layerNode = 
					new DefaultMutableTreeNode(layer);
				// add any layer data
				DefaultMutableTreeNode layerDataNode = 
					new DefaultMutableTreeNode(layer.getLayerData());
				// Unlike addToTree(Model), the layer data node is added here without a
				// hasLayerData() check.
				layerNode.add(layerDataNode);
				
				((DefaultTreeModel)navTree.getModel()).insertNodeInto(
					layerNode,
					node,
					node.getChildCount()
				);
			}
		}
	}
	
	
	/**
	 * Adds an OBJ object to the tree under the modelled objects node.
	 * 
	 * @param obj The OBJObject to add to the tree
	 */
	public void addToTree(OBJObject obj) {

		if (obj == null) return;
		
		DefaultTreeModel model = (DefaultTreeModel) navTree.getModel();
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj);
		model.insertNodeInto(
			node, 
			modelledObjectNode, 
			modelledObjectNode.getChildCount()
		);
	}


	/**
	 * Adds a new AnnotationCollection to the tree.  It will become
	 * a child node of the cross-section.
	 * 
	 * @param cs The CrossSection parent
	 * @param a The AnnotationCollection to add as a child
	 */
	public void addToTree(CrossSection cs, AnnotationCollection a) {

		// Null check
		if (cs == null || a == null) return;

		// Only direct children of the sections node are searched, matched by identity. If the
		// section isn't found, nothing is added.
		Enumeration<?> topLevelNodes = sectionsNode.children();

		while(topLevelNodes.hasMoreElements()) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();

				if (node.getUserObject() == cs) {

					DefaultMutableTreeNode annoNode = new DefaultMutableTreeNode(a);

					// add() fires no tree-model event, so the refresh below is what brings the new
					// node into view.
					node.add(annoNode);
					//work out which path leads to the annoNode
					TreePath tp = new TreePath(annoNode.getPath());

					//stretch the tree open so we can see the children, expand it
					navTree.expandPath(tp);
					refresh();
					// Only the first matching section node gets the child.
					break;
				}
			}
	}


	/**
	 * Adds a new ProfileShapeLayer to the tree.  It will become
	 * a child node of the cross-section.
	 * 
	 * @param cs The CrossSection parent
	 * @param s The ProfileShapeLayer to add as a child
	 */
	public void addToTree(CrossSection cs, ProfileShapeLayer s) {

		// Null check
		if (cs == null || s == null) return;

		// This works the same way as the AnnotationCollection overload: identity match on direct
		// children, add(), then refresh, with only the first match used.
		Enumeration<?> topLevelNodes = sectionsNode.children();

		while(topLevelNodes.hasMoreElements()) {

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) topLevelNodes.nextElement();

				if (node.getUserObject() == cs) {

					DefaultMutableTreeNode annoNode = new DefaultMutableTreeNode(s);

					node.add(annoNode);
					//work out which path leads to the annoNode
					TreePath tp = new TreePath(annoNode.getPath());

					//stretch the tree open so we can see the children, expand it
					navTree.expandPath(tp);
					refresh();
					break;
				}
			}
	}
	
	//This brings up a window where the object can be renamed
	private void showRenameDialog(Named rename)	{
		
		// A Named that is neither Layerable nor MapShapeLayer keeps an empty current name. Window
		// layers are matched against that name.
		String currentname = "";
		// Work out the current name of the layer
		if (rename instanceof Layerable) {
			currentname = ((Layerable)rename).getLayerLabel();
		} else if (rename instanceof MapShapeLayer) {
			currentname = ((MapShapeLayer)rename).getName();
		}
		
		// The current name is the initial value. An empty reply is rejected, but whitespace-only
		// text is accepted as is.
		String name = (String)JOptionPane.showInputDialog(
                    "Enter the new name for the layer.", currentname);
		
		//the user inputted some valid text so changes can be made
		if ((name != null) && (!name.equals(""))) {
			
			// Rename maps layers if its a sub-node of the map windows
			if (rename instanceof MapShapeLayer) {
				// Loop through all of the map windows and update any layers
				// referencing this MapShapeLayer
				for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
					// In each map window, check all of the layers
					for (WindowLayer l : mw.getMapWindowConfiguration().getLayers()) {
						// If the map shape layer title matches the label of the layer
						if (l.getLayer() instanceof DrawableMapShapeLayer &&
							l.getLayer().getLayerLabel().equals(
							currentname ))
						{
							// Matching is by label text, so every layer in every map window with
							// the old label is renamed.
							l.setName(name);
							((DrawableMapShapeLayer)l.getLayer()).setName(name);
							mw.refresh();
						}
					} // end foreach layer in map window
				} // end foreach map window
			}
			// Is it a layer of a map window?
			else {
				// Loop through all of the map windows and update any layers
				// referencing this Layerable
				for (MapWindow mw : SessionWorkspace.getListMapWindows()) {
					// In each map window, check all of the layers
					for (WindowLayer l : mw.getMapWindowConfiguration().getLayers()) {
						// If the layerable title matches the label of the layer
						if (l.getLayer().getLayerLabel().equals(
							currentname ))
						{
							l.setName(name);
							mw.refresh();
						}
					} // end foreach layer in map window
				} // end foreach map window
			}
			
			// Rename the actual sub-node value
			rename.setName(name);
			refresh();
		}
	}
	
	/** @return A rename JMenuItem for popup menus */
	public JMenuItem getRenameItem(final Object o) {
		
		JMenuItem rename = new JMenuItem("Rename");
		rename.setToolTipText("Rename the layer");
		rename.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				
				// o must implement Named, otherwise the cast throws when the item is clicked.
				showRenameDialog((Named) o);
			}
		});
		
		return rename;
	}

}
