package ogms.uicomponents;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.io.CSMComponentsExporter;
import ogms.io.CSMComponentsLoader;
import ogms.sitemodel.ModelComponentFactory;
import ogms.uicomponents.csm.MatrixDiagramDialog;
import ogms.uicomponents.csm.NetworkDiagramDialog;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.geometry.ProfileShapeLayer;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.sitemodel.CSMManager;
import uk.ac.draviren.squirrel.api.sitemodel.Contaminant;
import uk.ac.draviren.squirrel.api.sitemodel.NetworkDiagram;
import uk.ac.draviren.squirrel.api.sitemodel.Pathway;
import uk.ac.draviren.squirrel.api.sitemodel.Phase;
import uk.ac.draviren.squirrel.api.sitemodel.Receptor;
import uk.ac.draviren.squirrel.api.sitemodel.Source;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Builds the right-click popup menus for the nodes of the session data tree. Items drawn with
 * proIcon in dark green are professional-edition features, and each one checks the edition again
 * when clicked.
 */
public class DataTreePanel
		extends JPanel
		implements MouseListener,
		TemplateObserver,
		BoreholeLogObserver,
		ClockWatcher {

	/**
	 * Shared by every instance, loaded once when the class is first used, and marks the
	 * professional-only menu items.
	 */
	private static ImageIcon proIcon = new ImageIcon(ResourceLoader.getInstance().getImage("pro.gif"));


	/**
	 * The edition is checked when the item is clicked, not when the menu is built. In other
	 * editions the item still appears and shows the upgrade prompt instead. A receptor is created
	 * only when csmModelExists accepts the phase.
	 */
	private void showReceptorsMenu(final Phase p, Component source, int x, int y,
	                               final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem jmi = new JMenuItem("Add Receptor", proIcon);
		jmi.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		jmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}

				Receptor r = null;
				if (ModelComponentFactory.csmModelExists(SessionWorkspace.getMainWindow().getRootPane(), p)) {
					r = (Receptor) ModelComponentFactory.newModelComponent("Receptor", SessionWorkspace.getMainWindow(), p);
				}
			}
		});
		menu.add(jmi);
		menu.show(source, x, y);
	}


	/**
	 * Same edition check and csmModelExists check as showReceptorsMenu, creating a Pathway.
	 */
	private void showPathwaysMenu(final Phase p, Component source, int x, int y,
	                              final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem jmi = new JMenuItem("Add Pathway", proIcon);
		jmi.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		jmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}
				Pathway pw = null;
				if (ModelComponentFactory.csmModelExists(SessionWorkspace.getMainWindow().getRootPane(), p)) {
					pw = (Pathway) ModelComponentFactory.newModelComponent("Pathway", SessionWorkspace.getMainWindow(), p);
				}
			}
		});
		menu.add(jmi);
		menu.show(source, x, y);
	}


	/**
	 * Same edition check and csmModelExists check as showReceptorsMenu, creating a Source.
	 */
	private void showSourcesMenu(final Phase p, Component source, int x, int y,
	                             final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem jmi = new JMenuItem("Add Source", proIcon);
		jmi.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		jmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}

				Source s = null;
				if (ModelComponentFactory.csmModelExists(SessionWorkspace.getMainWindow().getRootPane(), p)) {
					s = (Source) ModelComponentFactory.newModelComponent("Source", SessionWorkspace.getMainWindow(), p);
				}
			}
		});
		menu.add(jmi);
		menu.show(source, x, y);
	}


	/**
	 * Same edition check and csmModelExists check as showReceptorsMenu, creating a Contaminant.
	 */
	private void showContaminantsMenu(final Phase p,
	                                  Component source,
	                                  int x,
	                                  int y,
	                                  final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem jmi = new JMenuItem("Add Contaminant", proIcon);
		jmi.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		jmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}
				Contaminant c = null;
				if (ModelComponentFactory.csmModelExists(SessionWorkspace.getMainWindow().getRootPane(), p)) {
					c = (Contaminant) ModelComponentFactory.newModelComponent("Contaminant", SessionWorkspace.getMainWindow(), p);
				}
			}
		});

		menu.add(jmi);

		menu.show(source, x, y);
	}


	/**
	 * Receives a mouse click event at the x,y coordinates on the Component (the Folder
	 * representation) representing this CSM.
	 */
	private void showPhasesMenu(Component c, int x, int y) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem newPhaseItem = new JMenuItem("New Phase", proIcon);
		newPhaseItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		newPhaseItem.setToolTipText("Create a new phase");
		newPhaseItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("CREATE CSM");
					return;
				}
				String s = JOptionPane.showInputDialog(
						SessionWorkspace.getMainWindow(),
						"Name",
						"Enter a name for the phase",
						JOptionPane.QUESTION_MESSAGE);
				// A cancelled dialog (null) and a blank or whitespace-only name both create
				// nothing. A valid name is stored untrimmed.
				if (s != null && s.trim().length() > 0) {
					Phase p = new Phase();
					p.setName(s);
					p.initialiseDisplaySettings();
					// The phase joins the session before its CSM is initialised and before it is
					// inserted into the tree.
					SessionWorkspace.addPhase(p);
					if (SessionWorkspace.isProfessionalEdition()) {
						p.initCSM();
						initCSMInTree(p, true);
					}
				}
			}
		});
		menu.add(newPhaseItem);

		// Exports the whole CSM layer, so shapes from every phase are included. The phase menu
		// exports a single phase.
		final JMenuItem exportToShapefileItem = new JMenuItem("Export Shapes to Shapefile", proIcon);
		exportToShapefileItem.setToolTipText("Export CSM shapes to a Shapefile");
		exportToShapefileItem.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		exportToShapefileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EXPORT CSM TO SHAPEFILE");
					return;
				}
				exportMapShapesToShapefile(ShapeLayerManager.getCSMLayer());
			}
		});
		menu.add(exportToShapefileItem);
		menu.show(c, x, y);
	}


	private void showZonesMenu(Component c, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem newZoneItem = new JMenuItem("Add Zone");
		newZoneItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("New zone....");
			}
		});
		menu.add(newZoneItem);
		menu.show(c, x, y);
	}


	private void showNetworkDiagramsMenu(final Phase p, Component c, int x, int y) {
		JPopupMenu menu = new JPopupMenu();

		// Create a network diagram
		JMenuItem item3 = new JMenuItem("Create Network Diagram", proIcon);
		item3.setForeground(SessionWorkspace.GROUNDHOG_GREEN_DARK);
		item3.setToolTipText("Create a network diagram of the pollutant linkages within the CSM");
		item3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("EDIT CSM");
					return;
				}
				// showOptionDialog returns the index of the chosen button. Index 0 equals
				// YES_OPTION, 1 equals NO_OPTION and 2 equals CANCEL_OPTION, so S-P-R maps to type
				// 1, C-P-R to type 2 and S-C-P-R to type 3.
				String[] buttons = {"S-P-R", "C-P-R", "S-C-P-R"};
				int action = JOptionPane.showOptionDialog(SessionWorkspace.getMainWindow(),
						"", "Choose Diagram Type",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null, buttons, buttons[0]);
				// Closing the dialog returns CLOSED_OPTION (-1), which falls through to the final
				// else and creates nothing.
				int diagramType = -1;
				String diagramName = "";
				if (action == JOptionPane.YES_OPTION) {
					diagramType = 1;
					diagramName = "S_P_R";
				} else if (action == JOptionPane.NO_OPTION) {
					diagramType = 2;
					diagramName = "C_P_R";
				} else if (action == JOptionPane.CANCEL_OPTION) {
					diagramType = 3;
					diagramName = "S_C_P_R";
				} else {
					return;
				}

				// The suffix replaces the previous one rather than stacking. If "S_P_R" and
				// "S_P_R_1" already exist, the result is "S_P_R_2".
				int i = 1;
				String uniqueDiagramName = diagramName;
				while (p.networkDiagramNameExists(uniqueDiagramName)) {
					uniqueDiagramName = diagramName + "_" + i;
					i++;
				}

				NetworkDiagramDialog ndd = NetworkDiagramDialog.newInstance(uniqueDiagramName + " Network Diagram", diagramType, p);
				// The dialog title and the diagram name both use the same unique name.
				ndd.getNetworkDiagramPanel().getNetworkDiagram().setName(uniqueDiagramName);
				ndd.setLocationRelativeTo(SessionWorkspace.getMainWindow());
				ndd.setVisible(true);
				// The diagram is added to the phase and the tree only after setVisible returns.
				p.addNetworkDiagram(ndd.getNetworkDiagramPanel().getNetworkDiagram());
				addToTree(ndd.getNetworkDiagramPanel().getNetworkDiagram(), null);
			}
		});

		menu.add(item3);
		menu.show(c, x, y);
	}


	private void showNetworkDiagramMenu(final Phase p, Component c, int x, int y, final NetworkDiagram nd) {
		JPopupMenu menu = new JPopupMenu();

		// Open network diagram
		JMenuItem item1 = new JMenuItem("Open Network Diagram");
		item1.setToolTipText("Open a previously created network diagram of the pollutant linkages within the CSM");
		item1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NetworkDiagramDialog ndd = NetworkDiagramDialog.newInstance(nd, p);
				ndd.setVisible(true);
			}
		});

		menu.add(item1);

		// Delete Network diagram
		JMenuItem item2 = new JMenuItem("Delete from session", new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		item2.setToolTipText("Removes this network diagram from the phase (and the session)");
		item2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				p.getNetWorkDiagrams().remove(nd);
				removeFromTree(nd);
			}
		});
		menu.add(item2);

		// Rename Network diagram
		JMenuItem item31 = new JMenuItem("Rename");
		item31.setToolTipText("Rename this network diagram");
		item31.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String newNameStr;
				boolean nameOK = false;
				// The prompt repeats until the user enters a name not already used in this phase.
				// Cancelling or entering an empty name ends the loop and leaves the name
				// unchanged.
				while (!nameOK) {
					newNameStr = JOptionPane.showInputDialog(
							SessionWorkspace.getMainWindow(),
							"New Network Diagram Name",
							"New Name",
							JOptionPane.QUESTION_MESSAGE);
					// The name is not trimmed, so a name made only of spaces passes this check.
					if (newNameStr != null && newNameStr.length() > 0) {
						if (!p.networkDiagramNameExists(newNameStr)) {
							nd.setName(newNameStr);
							nameOK = true;
						} else {
							JOptionPane.showMessageDialog(
									SessionWorkspace.getMainWindow(),
									"Name already in use",
									"Rename problem",
									JOptionPane.ERROR_MESSAGE);
						}
					} else {
						nameOK = true;
					}
				}
			}
		});
		menu.add(item31);

		menu.show(c, x, y);
	}


	/**
	 * Manages the menu for a selected phase: deleting, renaming, matrix
	 * diagrams and shape/component import and export.
	 */
	private void showPhaseMenu(Component c, int x, int y, final Phase p) {
		JPopupMenu menu = new JPopupMenu();

		final JMenuItem deleteMI = new JMenuItem("Delete from session", new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The node leaves the tree before the phase leaves the session.
				removeFromTree(p);
				SessionWorkspace.removePhase(p);
			}
		});
		menu.add(deleteMI);

		menu.add(getRenameItem(p));

		JMenuItem mdItem = new JMenuItem("Create Matrix Diagram");
		mdItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button index picks the matrix type. Source-vs-Pathway (0, YES_OPTION) gives
				// type 4 and Contaminant-vs-Pathway (1, NO_OPTION) gives type 5.
				String[] buttons = {"Source-vs-Pathway", "Contaminant-vs-Pathway"};
				int action = JOptionPane.showOptionDialog(
						SessionWorkspace.getMainWindow(),
						"",
						"Choose Diagram Type",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						buttons,
						buttons[0]);
				int diagramType = -1;
				if (action == JOptionPane.YES_OPTION) {
					diagramType = 4;
				} else if (action == JOptionPane.NO_OPTION) {
					diagramType = 5;
				}
				MatrixDiagramDialog.newInstance("Matrix Diagram", diagramType, p).setVisible(true);
			}
		});

		menu.add(mdItem);

		final JMenuItem exportToShapefileItem = new JMenuItem("Export Shapes to Shapefile");
		exportToShapefileItem.setToolTipText("Export CSM shapes to a Shapefile");
		exportToShapefileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Builds a temporary layer holding only this phase's map shapes and primitive
				// shapes, filtered from the global CSM layer, so the shapefile contains just this
				// phase.
				MapShapeLayer phaseLayer = MapShapeLayer.newInstance(p.getName() + " shape layer");
				phaseLayer.addMapShapes(CSMManager.getShapesByPhase(p, ShapeLayerManager.getCSMLayer().getShapes()));
				phaseLayer.addPrimitiveShapes(CSMManager.getPrimitiveShapesByPhase(p, ShapeLayerManager.getCSMLayer().getPrimitiveShapes()));
				exportMapShapesToShapefile(phaseLayer);
			}
		});
		menu.add(exportToShapefileItem);


		JMenuItem importBulkCSMItem = new JMenuItem("Import CSM Components from Excel file");
		importBulkCSMItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		importBulkCSMItem.setToolTipText("Import CSM Components from the CSM excel template");
		importBulkCSMItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.err.println("IMPORTING CSM COMPONENTS FROM FILE");
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				String filepath = CSMComponentsLoader.chooseFile();
				// f stays null when the chooser returns no path, and that sends the flow to the
				// error branch below.
				File f = null;
				if (filepath != null) {
					f = new File(filepath);
				}
				// A cancelled chooser, a missing file and an unreadable file all show the same
				// import error message.
				if (f != null && f.canRead() && f.exists()) {
					// Confirmation is asked only when the phase already has components. Any reply
					// other than Yes aborts with no further message.
					if (p.hasModelComponents()) {
						int reply = JOptionPane.showConfirmDialog(
								SessionWorkspace.getMainWindow(),
								"The selected phase has components present. These will be overwritten on import.\nThis could corrupt other data associated with this phase.\nAre you sure you want to import new components?",
								"Overwrite Confirmation",
								JOptionPane.YES_NO_OPTION);
						if (reply != JOptionPane.YES_OPTION) {
							return;
						}
					}
					CSMComponentsLoader.loadComponents(p, f);
					// The tree is reloaded and repainted so the imported components appear under
					// the phase.
					loadObjects();
					refresh();
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"CSM Components Import Successful!",
							"Import Successful",
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(
							SessionWorkspace.getMainWindow(),
							"Error importing the CSM components.",
							"Import Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		menu.add(importBulkCSMItem);

		JMenuItem exportCSMItem = new JMenuItem("Export CSM Components to Excel File");
		exportCSMItem.setToolTipText("Export the components from this phase to an Excel file using the CSM components template");
		exportCSMItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("excel.gif")));
		exportCSMItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!SessionWorkspace.isProfessionalEdition()) {
					SessionWorkspace.promptProfessionalOnly("");
					return;
				}
				String filepath = CSMComponentsExporter.chooseFile();
				if (filepath != null) {
					File f = new File(filepath);
					System.out.println(f.getPath());
					if (f != null) {
						CSMComponentsExporter.exportComponents(p, f);
					}
				}
			}
		});
		menu.add(exportCSMItem);
		menu.show(c, x, y);
	}


	/**
	 * Offers deletion and renaming of a profile shape layer. Deletion goes through
	 * removeShapeLayerFromProfile rather than the tree directly.
	 */
	private void showProfileShapeLayerMenu(Component source, int x, int y, final ProfileShapeLayer psl) {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem deleteItem = new JMenuItem("Delete From Session");
		deleteItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("trashCan.gif")));
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeShapeLayerFromProfile(psl);
			}
		});
		menu.add(deleteItem);

		menu.add(getRenameItem(psl));

		menu.show(source, x, y);
	}

}
