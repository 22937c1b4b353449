package ogms.uicomponents;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import ogms.api.chaffinch.Grid2DDataObject;
import ogms.api.grid.Regular3DGrid;
import ogms.api.stratigraphy.FaultPropertiesDeducer;
import ogms.api.stratigraphy.SidePredictor;
import ogms.context.PropertyIO;
import ogms.context.SessionWorkspace;
import ogms.context.ShapeLayerManager;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.CrossSection;
import uk.ac.draviren.squirrel.api.geologicalobjects.MappedFault;
import uk.ac.draviren.squirrel.api.geometry.MapShapeLayer;
import uk.ac.draviren.squirrel.api.io.GOReader;

public class MainWindow extends JFrame {

	private JPopupMenu jpm;
	private Component mainPanel = null;

	// The progress widget
	private JProgressBar progressWidget;
	private JComboBox templateCombo;
	private JToolBar progressStatusBar;
	


	/**
	 * Adds a "Recent Projects" submenu built from the comma-separated history property. If the
	 * property is absent, or any step throws, parentMenu is left without the submenu.
	 */
	private void buildAndAddRecentProjectMenu(JPopupMenu parentMenu) {

		try {
			String recentHistory = PropertyIO.getProperty(PropertyIO.getRecentProjectHistoryTag(), null);
			if (recentHistory == null) {
				return;
			}
			// get vals from the single string stored in previous session
			final String[] vals = recentHistory.split(",");
			// Splitting a string of only commas yields an empty array, so no submenu is added.
			if (vals.length == 0) {
				return;
			}

			//convert the array to a list (so I can use arraylist methods)
			final List<String> valsList = new ArrayList<String>();
			for (String s : vals) {
				valsList.add(s);
			}

			// The stored string keeps the newest entry last, so reversing puts the most recent
			// project at the top of the menu.
			Collections.reverse(valsList);

			JMenu recentMenu = new JMenu("Recent Projects");
			recentMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("BROWSE.gif")));

			for (final String s : valsList) {

				JMenuItem projectItem = new JMenuItem(s);

				projectItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						loadProject(s);
						// Move this file to the start of the recent list storage!
						try {
							// Stored order is oldest first and the menu shows it newest first.
							// Here the list goes back to stored order and the chosen entry is
							// appended as newest. Example: stored "a,b,c" shows c, b, a; picking a
							// gives [c,b], then [b,c], then "b,c,a".
							valsList.remove(s);
							Collections.reverse(valsList);
							valsList.add(s);
							PropertyIO.putProperty(PropertyIO.getRecentProjectHistoryTag(), String.join(",", valsList));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});

				recentMenu.add(projectItem);
			}
			// The clear item is only offered when at least one recent entry was listed.
			if (valsList.size() > 0) {
				JMenuItem clearRecentItem = new JMenuItem("Clear Recent Projects List");

				clearRecentItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int theSelection = JOptionPane.showConfirmDialog(mainPanel, "Clear recent projects list?",
								"Clear List?", JOptionPane.YES_NO_OPTION);
						// OK_OPTION has the same value as YES_OPTION, so this matches the Yes
						// button of the YES_NO dialog.
						if (theSelection == JOptionPane.OK_OPTION) {
							try {
								// Only the stored property is removed. The menu already built
								// keeps its items, which is why the message refers to the next
								// start.
								PropertyIO.removeProperty(PropertyIO.getRecentProjectHistoryTag());
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
										"The project history list was deleted and will not appear\n" + "the next time you start " + SessionWorkspace.getApplicationName() + ".", "List Cleared",
										JOptionPane.INFORMATION_MESSAGE);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}

					}
				});

				recentMenu.add(clearRecentItem);
			}
			parentMenu.add(recentMenu);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private JMenu getGroundhogHomeMenu() {

		JMenu home = new JMenu("Home");
		home.setToolTipText("View, Move and Reset your " + SessionWorkspace.getApplicationName() + " Home");

		JMenu open = new JMenu("Open");
		open.setToolTipText("Open your " + SessionWorkspace.getApplicationName() + " Home Directory");
		home.add(open);

		JMenuItem openHome = new JMenuItem("Home");
		openHome.setToolTipText("Open your chosen " + SessionWorkspace.getApplicationName() + " home location");
		open.add(openHome);

		JMenuItem openConfiguration = new JMenuItem("Configuration");
		openConfiguration.setToolTipText("Open the chosen " + SessionWorkspace.getApplicationName() + " home configuration location");
		open.add(openConfiguration);

		JMenuItem openWorkspace = new JMenuItem("Workspace");
		openWorkspace.setToolTipText("Open the workspace location");
		open.add(openWorkspace);

		JMenuItem openPlugins = new JMenuItem("Plugins");
		openPlugins.setToolTipText("Open the plugins location");
		open.add(openPlugins);

		JMenuItem openOrnaments = new JMenuItem("Ornaments");
		openOrnaments.setToolTipText("Open the ornaments location");
		open.add(openOrnaments);

		JMenuItem moveNew = new JMenuItem("Create New");
		moveNew.setToolTipText("Factory reset to a new location");
		home.add(moveNew);

		JMenuItem moveExisting = new JMenuItem("Move Existing");
		moveExisting.setToolTipText("Move your Existing " + SessionWorkspace.getApplicationName()
				+ " home to a new location (new drive or empty directory), all config will be copied.");
		
		JMenuItem report = new JMenuItem("Report");
		report.setToolTipText("Show information about the " + SessionWorkspace.getApplicationName() + " Home Directory");
		home.add(report);

		JMenuItem clean = new JMenuItem("Clean Up");
		clean.setToolTipText("Perform clean up on " + SessionWorkspace.getApplicationName() + " Home Directory");
		home.add(clean);

		JMenuItem reset = new JMenuItem("Factory Reset");
		reset.setToolTipText("Reset your " + SessionWorkspace.getApplicationName() + " Home Directory to Default");

		openHome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Desktop.getDesktop throws where desktop actions are unsupported. Any failure
					// here means nothing is opened.
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getHomeDirectory());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}
			}
		});

		openConfiguration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getGroundhogHomeConfigurationDirectory());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}

			}
		});

		openWorkspace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getDefaultWorkspaceDirectory());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}

			}
		});

		openPlugins.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getPluginsDirectoryPath());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}

			}
		});

		openOrnaments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					Desktop desktop = Desktop.getDesktop();
					File toOpen = new File(SessionWorkspace.getHome().getOrnamentsDirectoryPath());
					desktop.open(toOpen);
				} catch (Exception e1) {

				}

			}
		});

		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String startup = "WARNING! All files in this folder will\n" + "be permanently deleted. "
						+ SessionWorkspace.getApplicationName() + "\n" + "configuration files as well as any personal\n"
						+ "data and files will be lost.\n\n" + "You should make a backup of this folder\n"
						+ "before performing this action.\n\n" + "Click CANCEL if you are unsure. Refer\n"
						+ "to the user manual for more information.\n\n" + "By clicking OK to continue, you accept\n"
						+ "that the contents of this folder will be\n" + "deleted.\n\n";
				int answer = JOptionPane.showConfirmDialog(MainWindow.this, startup, "Reset", JOptionPane.OK_CANCEL_OPTION);

				// Only OK deletes. Cancel and closing the dialog leave the home directory alone.
				if (answer == JOptionPane.OK_OPTION) {
					SessionWorkspace.resetHomeDirectory();
					JOptionPane.showMessageDialog(MainWindow.this, "Please Restart " + SessionWorkspace.getApplicationName());
				}

			}
		});

		moveNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String startup = "Please select a " + SessionWorkspace.getApplicationName() + " Home folder. \n " + "\n"
						+ "This shoud be a folder in an area you \n" + "can write to (NOT C:\\Program Files) \n " + "\n"
						+ "This is the new location option and \n" + "will replace your home folder with the\n"
						+ "default configuration in a location you\n" + "choose. (This will not delete any data)";

				// A true result means the home location was changed, which needs a restart to take
				// effect.
				boolean result = SessionWorkspace.updateHomeDirectory(false, startup);

				if (result) {
					JOptionPane.showMessageDialog(MainWindow.this, "Please Restart " + SessionWorkspace.getApplicationName());
				}

			}
		});

		moveExisting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					SessionWorkspace.moveHome();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		});

		report.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// This text is shown when the report call throws, so the dialog always appears.
				String reportText = "REPORT FAILED";

				try {
					reportText = PropertyIO.reportGroundhogHomeInformation();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), reportText, SessionWorkspace.getApplicationName() + " Home Information",
						JOptionPane.INFORMATION_MESSAGE);

			}
		});

		clean.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				PropertyIO.cleanPrefs();
				JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Clean complete", SessionWorkspace.getApplicationName() + " Home", JOptionPane.INFORMATION_MESSAGE);

			}
		});

		return home;

	}

	protected void deduceFaultProperties() {
		// Both lists are read on the calling thread before the worker starts. The worker uses
		// these references, not later calls.
		List<MappedFault> faults = SessionWorkspace.getMappedFaults();
		List<CrossSection> sections = SessionWorkspace.getCrossSections();
		
		final FaultPropertiesDeducer fpd = new FaultPropertiesDeducer(faults, sections);
		fpd.setProgressWidget(progressWidget);
		              
		// Deduction runs off the event thread so the UI and the shared progress bar can repaint
		// while it works. The completion dialog is posted back with invokeLater because Swing must
		// only be touched on the event thread.
		Thread loaderThread = new Thread() {
			public void run() {
				fpd.deduceProperties();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(),
								"The fault properties were deduced.", "Process Complete", JOptionPane.INFORMATION_MESSAGE);
					}
				});
			}
		};
		loaderThread.start();

	}
	
	public void predictLayerSides(MapShapeLayer l) {
		// Field names are copied into a String array for the selection dialog. Each field is cast,
		// so every available field must be a String.
		String[] attrs = new String[l.getAvailableFields().size()];
		int i = 0;
		for (Object attr : l.getAvailableFields()) {
			attrs[i] = (String) attr;
			i++;
		}
		// The first attribute is the default choice, so the dialog is only shown when at least one
		// exists.
		if (attrs.length > 0) {
			String attrType = (String) JOptionPane.showInputDialog(mainPanel,
					"What attribute would you like to base the prediction on?", 
					"Predict Attribute", 
					JOptionPane.QUESTION_MESSAGE, 
					null,
					attrs,
					attrs[0]);
			// A null result means the user cancelled the attribute choice.
			if (attrType != null) {
                Object[] modeOptions = {"Overwrite all information", "Retain any existing information"}; 
                int modeAnswer   = JOptionPane.showOptionDialog(mainPanel,
                               "Would you like to overwrite all existing presence side\ninformation, or retain any that already exists?.\n\n",
                               "Prediction Mode",
                               JOptionPane.YES_NO_CANCEL_OPTION,
                               JOptionPane.QUESTION_MESSAGE,
                               null,     //do not use a custom Icon
                               modeOptions,  //the titles of buttons
                               modeOptions[0]); //default button title
				
                // The value is copied to a final local so the anonymous thread classes below can
                // capture it.
                final String finalAttrType = attrType;
                List<CrossSection> sections = SessionWorkspace.getCrossSections();
				// The predictor shares the status bar's progress widget, so progress from the
				// worker thread shows there.
				final SidePredictor sp = new SidePredictor(l, sections);
				sp.setProgressWidget(progressWidget);
                // The two custom buttons return their index. "Overwrite" (0) equals OK_OPTION and
                // YES_OPTION, and "Retain" (1) equals NO_OPTION. Closing the dialog returns
                // CLOSED_OPTION (-1), so no prediction thread is started.
                if (modeAnswer == JOptionPane.OK_OPTION) {
                	Thread loaderThread = new Thread() {
    					public void run() {
    						sp.predictSides(true, finalAttrType);						
    					}
    				};
    				loaderThread.start();
                } else if (modeAnswer == JOptionPane.NO_OPTION) {
                	Thread loaderThread = new Thread() {
    					public void run() {
    						sp.predictSides(false, finalAttrType);						
    					}
    				};
    				loaderThread.start();
                }
                
				JOptionPane.showMessageDialog(jpm, "Sides predicted for attribute " + attrType);
			}
		} else {
			JOptionPane.showMessageDialog(jpm, "No attributes available!");
		}
	}
	
	protected void predictSides() {
		System.out.println("Beginning side prediction");
		// Guards the layers[0] default below, which needs at least one layer.
		if (ShapeLayerManager.getAllLayers().size() > 0) {
			Object[] layers = new Object[ShapeLayerManager.getAllLayers().size()];
			for (int i = 0; i < ShapeLayerManager.getAllLayers().size(); i++) {
				layers[i] = ((MapShapeLayer) ShapeLayerManager.getAllLayers().get(i)).getName();
			}
			String layerChoice = (String) JOptionPane.showInputDialog(mainPanel,
					"Which shape layer would you like to predict?", "Prediction Layer", 
					JOptionPane.QUESTION_MESSAGE, null, layers, layers[0]);
			if (layerChoice != null) {
				// The layer is looked up by the display name the user picked.
				MapShapeLayer l = ShapeLayerManager.getLayer(layerChoice);
				predictLayerSides(l);
				SessionWorkspace.getActiveMapWindow().refresh();
			}
		} else {
			JOptionPane.showMessageDialog(jpm, "No shape layers available!");
		}
	}

	private JMenuItem createShowReferencesMenuItem() {

		JMenuItem configureWorkspaceItem = new JMenuItem("Configure Workspace");
		configureWorkspaceItem.setToolTipText("Configure " + SessionWorkspace.getWorkspaceName() + " workspace");
		configureWorkspaceItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif")));
		configureWorkspaceItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				SessionWorkspace.configureWorkspace();

			}
		});
		// Non-internal users see the item disabled. A disabled menu item fires no action.
		if (!SessionWorkspace.isInternalUser()) {
			configureWorkspaceItem.setEnabled(false);
		}

		return configureWorkspaceItem;
	}

	
	
	
	/**
	 * Returns the toolbar field. It stays null until a status bar has been built and assigned to
	 * it.
	 */
	public JToolBar getStatusBar() {
		return progressStatusBar;
	}

	/**
	 * Create a toolbar with a progress bar and other application status details.
	 */
	private JToolBar buildStatusBar() {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		// These keys must be set before the JProgressBar is constructed, because its UI delegate
		// reads them at creation. They also apply to any progress bar created later in the
		// session.
		UIManager.put("ProgressBar.background",Color.BLACK);
        UIManager.put("ProgressBar.foreground", new Color(0,153,0));
        UIManager.put("ProgressBar.selectionBackground", Color.BLACK);
        UIManager.put("ProgressBar.selectionForeground", Color.BLACK);


		progressWidget = new JProgressBar();
		progressWidget.setStringPainted(true);
		progressWidget.setPreferredSize(new Dimension(200, 24));
		// Without a maximum size the toolbar's layout would stretch the bar across all spare
		// width.
		progressWidget.setMaximumSize(new Dimension(200, 24));
		// The same widget is registered with the session so other components can report progress
		// on it.
		SessionWorkspace.setProgressWidget(progressWidget);
		progressWidget.setBackground(Color.GREEN);
        
		
		JButton viewErrorsButton = new JButton(new ImageIcon(ResourceLoader.getInstance()
				.getImage("postbox.gif")));
		viewErrorsButton.setToolTipText("View messages");
		viewErrorsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				displayErrorMessages();				
			}
		});
				
		// The combo must exist before updateTemplateCombo fills it.
		templateCombo = new JComboBox();
		templateCombo.setToolTipText("Active log template");
		updateTemplateCombo();
		
		toolbar.add(templateCombo);
		toolbar.add(Box.createHorizontalStrut(10));
		toolbar.add(progressWidget);
		toolbar.add(Box.createHorizontalStrut(10));
		toolbar.add(viewErrorsButton);
		return toolbar;
	}

	private JMenuItem create2DGridItem() {

		JMenuItem grid2DItem = new JMenuItem("2D Grid");

		grid2DItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("grid2d.gif")));

		grid2DItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Grid file (*.bgrid)", "bgrid");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Select 2D grid file");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();
					// Loading only goes ahead for a path that exists on disk.
					if ((fileName != null) && new File(fileName).exists()) {
						Grid2DDataObject grid = GOReader.loadGrid2D(fileName);
						if (grid != null) {
							// The remembered directory is updated only when the grid loaded, so a
							// failed load keeps the previous start folder.
							SessionWorkspace.addModelledObject(grid);
							SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
						}
					}
				}

			}
		});
		grid2DItem.setEnabled(true);
		return grid2DItem;
	}

	private JMenuItem create3DGridItem() {

		JMenuItem grid3DItem = new JMenuItem("3D Grid");

		grid3DItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("grid3d.gif")));

		grid3DItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				JFileChooser chooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("Grid header (*.goml)", "goml");
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Select 3D grid header file");
				chooser.setCurrentDirectory(SessionWorkspace.getCurrentDirectory());
				int returnVal = chooser.showOpenDialog(getWindow());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();
					if ((fileName != null) && new File(fileName).exists()) {
						ArrayList<Regular3DGrid> loadedgrids = GOReader.read3DGrids(fileName);
						for (Regular3DGrid g : loadedgrids) {
							SessionWorkspace.addGridDataObject(g);
						}
					}

					// Unlike the 2D loader, the directory is remembered whenever the dialog is
					// approved, even if the file was missing.
					SessionWorkspace.setCurrentDirectory(chooser.getCurrentDirectory());
				}

			}
		});

		// Loading 3D grids is only enabled for internal users.
		if (!SessionWorkspace.isInternalUser()) {
			grid3DItem.setEnabled(false);
		}

		return grid3DItem;
	}
}
