package ogms.uicomponents;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import ogms.api.image.GenericImage;
import ogms.context.SessionWorkspace;
import ogms.utilities.BareBonesBrowserLauncher;
import ogms.utilities.ResourceLoader;
import uk.ac.draviren.squirrel.api.geologicalobjects.FaultStick;
import uk.ac.draviren.squirrel.api.metadata.Feature;
import uk.ac.draviren.squirrel.api.metadata.MetadataEntry;
import uk.ac.draviren.squirrel.api.metadata.MetadataRecord;
import uk.ac.draviren.squirrel.api.metadata.references.BasicReference;
import uk.ac.draviren.squirrel.api.porcupine.BoreholeLogObserver;
import uk.ac.draviren.squirrel.api.porcupine.Template;
import uk.ac.draviren.squirrel.api.porcupine.TemplateObserver;
import uk.ac.draviren.squirrel.api.porcupine.TemplateUtils;
import uk.ac.draviren.squirrel.api.util.time.ClockWatcher;

/**
 * Builds right-click popup menus for templates, metadata entries, references and fault sticks
 * shown in the data tree.
 */
public class DataTreePanel extends javax.swing.JPanel implements MouseListener, TemplateObserver, BoreholeLogObserver, ClockWatcher {

	/**
	 * These icons are loaded once, when the class is loaded, and shared by every menu that uses
	 * them.
	 */
	private static ImageIcon featureIcon = new ImageIcon(ResourceLoader.getInstance().getImage("feature.gif") ); 
	private static ImageIcon metaIcon = new ImageIcon(ResourceLoader.getInstance().getImage("metanotes.gif") ); 

	private void showTemplateMenu(Component invoker, int x, int y, final Template t) {
		JPopupMenu menu = new JPopupMenu();
		
		JMenuItem activeItem = new JMenuItem("Set As Active Template");
		activeItem.setToolTipText("Set this template as the active template in the session");
		activeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.setDefaultTemplate(t);
				SessionWorkspace.getMainWindow().setActiveTemplateInCombo(t);
				SessionWorkspace.refreshTreePane();
			}
		});
		menu.add(activeItem);
		
		JMenuItem copyItem = new JMenuItem("Copy Template");
		copyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JRadioButton projectCodeRB = new JRadioButton("Project Template");
				projectCodeRB.setToolTipText("This will only add the new template to the project code library");
				JRadioButton workspaceCodeRB = new JRadioButton("Workspace Template");
				workspaceCodeRB.setToolTipText("This will add the new template to the workspace code library");
				ButtonGroup radioGroup = new ButtonGroup();
				radioGroup.add(projectCodeRB);
				radioGroup.add(workspaceCodeRB);
				projectCodeRB.setSelected(true);
				JTextField templateName = new JTextField();
				JPanel updateOptionsPanel = new JPanel();
				updateOptionsPanel.setLayout(new GridLayout(2, 2));
				updateOptionsPanel.add(new JLabel("Template Name"));
				updateOptionsPanel.add(templateName);
				updateOptionsPanel.add(projectCodeRB);
				updateOptionsPanel.add(workspaceCodeRB);

				boolean nameOK = false;
				// The same panel is shown again on each pass, so the typed name and the radio
				// choice carry over. Cancel returns without copying. An empty name closes the
				// dialog without copying.
				while (!nameOK) {
					int action = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(), updateOptionsPanel, "Choose Template",
							JOptionPane.OK_CANCEL_OPTION);
					if (action == JOptionPane.OK_OPTION) {
						String newTempNameStr = templateName.getText();
						if (newTempNameStr != null && newTempNameStr.length() > 0) {
							if (!TemplateUtils.nameExists(SessionWorkspace.getTemplates(), newTempNameStr)) {
								Template newTemp = t.copy(newTempNameStr);
								// The selected radio button decides whether the copy is a project
								// or a workspace template.
								newTemp.setProjectTemplate(projectCodeRB.isSelected());
								SessionWorkspace.addTemplate(newTemp);
								SessionWorkspace.getMainWindow().updateTemplateCombo();
								newTemp.setModified(true);
								nameOK = true;
							} else {
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Name already in use", "Rename problem",
										JOptionPane.ERROR_MESSAGE);
							}
						} else {
							nameOK = true;
						}
					} else {
						return;
					}
				}
			}
		});
		menu.add(copyItem);

		JMenuItem deleteItem = new JMenuItem("Delete Template");
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Windows are compared by identity with t. The first Yes stops the questions. If
				// every answer is No, the windows stay open, but the delete confirmation below is
				// still shown.
				if (SessionWorkspace.getLogWindows() != null && SessionWorkspace.getLogWindows().size() > 0) {
					boolean windowsToClose = false;
					for (LogWindow lw : SessionWorkspace.getLogWindows()) {
						if (lw.getDocument().getTemplate() == t) {
							int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
									"You have one or more log windows open which are using this template. \n They need to be closed before the template can be deleted. \n Would you like to close them?", "Close Log Windows?", JOptionPane.YES_NO_OPTION);
							if (answer == JOptionPane.YES_OPTION) {
								windowsToClose = true;
								break;
							}
						} // end of test that this window is using the template
					} // end of for-loop across all log windows in the session
					if (windowsToClose) {
						// Matching windows are collected first and removed after the loop.
						// Removing from the list while iterating over it would throw
						// ConcurrentModificationException.
						List<LogWindow> logWindowsToClose = new ArrayList<LogWindow>();
						for (LogWindow lw : SessionWorkspace.getLogWindows()) {
							if (lw.getDocument().getTemplate() == t) {
								logWindowsToClose.add(lw);
								// Each matching window is expected to have a map tab titled with
								// its name. If no tab has that title, indexOfTab returns -1 and
								// removeTabAt throws.
								SessionWorkspace
										.getMainWindow()
										.getMapTabs()
										.removeTabAt(
												SessionWorkspace.getMainWindow().getMapTabs()
														.indexOfTab(lw.getName()));
							}
						}
						SessionWorkspace.getLogWindows().removeAll(logWindowsToClose);
					}
				}

				int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
						"Warning, this will permanently delete the template file. \nIs this what you want to do?", "Delete Template?", JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					// The template leaves the session list before its file is deleted. The result
					// of delete() is not checked.
					SessionWorkspace.getTemplates().remove(t);
					// The file is looked up in the same directory the rename action uses: the
					// project directory for project templates, otherwise the workspace path.
					if (t.isProjectTemplate()) {
						File templateFile = new File(SessionWorkspace
								.getCurrentProjectDirectory()
								+ "\\" + t.getName() + ".template.goml");
						if (templateFile.exists()) {
							templateFile.delete();
						}
					} else {
						File templateFile = new File(SessionWorkspace.getWorkspacePath()
								+ "\\" + t.getName() + ".template.goml");
						if (templateFile.exists()) {
							templateFile.delete();
						}
					}
					removeFromTree(t);
					SessionWorkspace.getMainWindow().updateTemplateCombo();
				}

			}
		});
		// The default template never gets Delete or Rename entries.
		if (!t.isDefaultTemplate()) {
			menu.add(deleteItem);
		}

		JMenuItem renameItem = new JMenuItem("Rename Template");
		renameItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int answer = JOptionPane.showConfirmDialog(SessionWorkspace.getMainWindow(),
						"Warning, this will permanently rename the template file. \nIs this what you want to do?", "Rename Template?", 
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					boolean nameOK = false;
					// This repeats while the name is already taken. An empty entry or Cancel
					// (null) ends the loop, and t keeps its old name.
					while (!nameOK) {
						String newTempNameStr = (String) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "New Template Name", "New Template Name", JOptionPane.QUESTION_MESSAGE);
						if (newTempNameStr != null && newTempNameStr.length() > 0) {
							if (!TemplateUtils.nameExists(SessionWorkspace.getTemplates(), newTempNameStr)) {
								// The source path must be built before setName, because both paths
								// come from t.getName(). Project templates live in the project
								// directory and all others in the workspace path, as
								// "<dir>\<name>.template.goml".
								Path moveFrom = new File(SessionWorkspace.getWorkspacePath()
										+ "\\" + t.getName() + ".template.goml").toPath();
								if (t.isProjectTemplate()) {
									moveFrom = new File(
											SessionWorkspace
													.getCurrentProjectDirectory()
													+ "\\"
													+ t.getName()
													+ ".template.goml").toPath();
								}
								// From here t.getName() returns the new name, so moveTo points at
								// the renamed file.
								t.setName(newTempNameStr);
								Path moveTo = new File(SessionWorkspace.getWorkspacePath()
										+ "\\" + t.getName() + ".template.goml").toPath();
								if (t.isProjectTemplate()) {
									moveTo = new File(
											SessionWorkspace
													.getCurrentProjectDirectory()
													+ "\\"
													+ t.getName()
													+ ".template.goml").toPath();
								}
								try {
									// An existing file at the target is overwritten. If the move
									// throws, the trace is printed and t keeps its new name
									// anyway.
									Files.move(moveFrom, moveTo, StandardCopyOption.REPLACE_EXISTING);
								} catch (IOException ex) {
									ex.printStackTrace();
								}
								nameOK = true;
							} else {
								JOptionPane.showMessageDialog(SessionWorkspace.getMainWindow(), "Name already in use", "Rename problem", JOptionPane.ERROR_MESSAGE);
							}
						} else {
							nameOK = true;
						}
					}
				}
			}
		});
		if (!t.isDefaultTemplate()) {
			menu.add(renameItem);
		}

		menu.show(invoker, x, y);
	}

	private void showMetadataEntryMenu(Component invoker, int x, int y, final MetadataEntry me) {
		
		final MetadataEntry meco;
		final BasicReference ref;
		JPopupMenu menu = new JPopupMenu();
		
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif") )); 
		
		if (me != null) {
			if (me.getPath() != null) {
				JMenuItem linkItem = new JMenuItem("Hyperlink");
				linkItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif") )); 
				linkItem.setToolTipText("Open " + me.getPath());
				linkItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						BareBonesBrowserLauncher.openURL(me.getPath());
					}
				});
				toolsMenu.add(linkItem);
			}
		}

		JMenuItem createPropertyItem = new JMenuItem("Edit Metadata Entry");
		createPropertyItem.setToolTipText("Edit this metadata entry");
		createPropertyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new MetadataPropertyDialog(null, me);
				refresh();
			}
		});
		toolsMenu.add(createPropertyItem);

		JMenuItem cItem = new JMenuItem("Copy Entry To Clipboard");
		cItem.setToolTipText("Copy this metadata entry to the clipboard");
		cItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.setClipboardObject(me);
			}
		});
		toolsMenu.add(cItem);

		// Paste is offered only when the clipboard holds a MetadataEntry whose name matches this
		// entry's name, ignoring case.
		Object co = SessionWorkspace.getClipboardObject();
		if (co != null) {
			if (co instanceof MetadataEntry) {
				meco = (MetadataEntry) co;
				if (meco.getName().equalsIgnoreCase(me.getName())) {
					JMenuItem pasteValItem = new JMenuItem("Paste [" + meco.getName() + " = " + meco.getValue() + "] Entry From Clipboard");
					pasteValItem.setToolTipText("Pastes in (overwrites) all properties of the metadata entry on the clipboard into this entry");
					pasteValItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							me.copyValues(meco, true);
						}
					});
					toolsMenu.add(pasteValItem);
				}
			}
		}

		ref = SessionWorkspace.getReferenceManager().getReference(me.getReferenceID());

		if (ref != null) {
			JMenuItem crItem = new JMenuItem("Copy Reference To Clipboard");
			crItem.setToolTipText("Copy this reference to the clipboard");
			crItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.setClipboardObject(ref);
				}
			});
			toolsMenu.add(crItem);

			if (ref.getPath() != null) {
				JMenuItem linkItem = new JMenuItem("Hyperlink");
				linkItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("wms.gif") )); 
				linkItem.setToolTipText("Open " + ref.getPath());
				linkItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						BareBonesBrowserLauncher.openURL(ref.getPath());
					}
				});
				toolsMenu.add(linkItem);
			}
		}

		JMenuItem deletePropertyItem = new JMenuItem("Delete Metadata Entry");
		deletePropertyItem.setToolTipText("Delete this metadata entry");
		deletePropertyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int answer = JOptionPane.showConfirmDialog(null, "Delete Metadata Entry?", "Delete Metadata Entry?",
						JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.YES_OPTION) {
					SessionWorkspace.removeMetadataEntry(me);
				}
			}
		});
		toolsMenu.add(deletePropertyItem);

		// A BasicReference on the clipboard can be attached to this entry as its citation.
		Object cobj = SessionWorkspace.getClipboardObject();
		if (cobj != null) {
			if (cobj instanceof BasicReference) {
				final BasicReference reff = (BasicReference) cobj;

				// The label shows at most 40 characters. A 100-character description gives
				// endIndex 99, clamped to 40, so it shows characters 0 to 39. A 10-character one
				// gives endIndex 9 and shows its first 9. An empty one gives -1, clamped to 0, and
				// shows an empty string.
				int endIndex = reff.getDescription().length() - 1;
				endIndex = Math.max(0, Math.min(endIndex, 40));
				JMenuItem citationItem = new JMenuItem("Paste Citation [" + reff.getDescription().substring(0, endIndex) + "...]");
				citationItem.setToolTipText(reff.getDescription());
				citationItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						me.setReference(reff.getID());
						// A comment is asked for only when the entry has no description or only
						// whitespace. Cancel or a blank answer leaves the description unset.
						if ((me.getDescription() == null) || (me.getDescription().trim().length() == 0)) {
							String commentStr = (String) JOptionPane.showInputDialog(SessionWorkspace.getMainWindow(), "Comment", "Add a comment (optional, click Cancel to skip)", JOptionPane.QUESTION_MESSAGE);
							if ((commentStr != null) && (commentStr.trim().length() > 0)) {
								me.setDescription(commentStr);
							}
						}
						SessionWorkspace.refreshTreePane();
					}
				});

				toolsMenu.add(citationItem);
			}
		}
		
		menu.add(toolsMenu);
		menu.show(invoker, x, y);
	}

	private JMenuItem buildRefLinkItem(final BasicReference ref) {
		JMenuItem item = new JMenuItem("View Scan");
		item.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif") )); 
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("ref path: " + ref.getPath());
				if ((ref.getPath() != null)) {
					// The path is upper-cased so the extension test ignores case. The upper-cased
					// string is also what is passed to GenericImage and used as the frame title.
					String desc = ref.getPath().toUpperCase();
					if (desc.endsWith(".JPG") || desc.endsWith(".JPEG") || desc.endsWith(".PNG") || desc.endsWith(".GIF")) {
						GenericImage ge = new GenericImage(desc);
						ImagePreviewPane imagePane = new ImagePreviewPane(ge);
						JFrame frame = new JFrame(desc);
						frame.add(imagePane);
						frame.setIconImage(ResourceLoader.getInstance().getImage("image.gif"));
						frame.setSize(400, 400);
						frame.setVisible(true);
					} else {
						try {
							String fileURI = "file://" + ref.getPath();
							BareBonesBrowserLauncher.openURL(fileURI);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					JOptionPane.showMessageDialog(null, "Scan has no valid path", "Path Not Found", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		return item;
	}

	private void showFaultStickMenu(final DefaultMutableTreeNode dmtn, Component invoker, int x, int y, final FaultStick fs) {
		JPopupMenu menu = new JPopupMenu();
		
		// The cross-section item appears only for sticks that belong to a section.
		if (fs.getParentSection() != null) {
			JMenuItem crossSectionMenuItem = new JMenuItem("View Parent Cross-Section");
			crossSectionMenuItem.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("eye.gif") )); 
			crossSectionMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionWorkspace.showCrossSectionWindow(fs.getParentSection());
				}				
			});
			menu.add(crossSectionMenuItem);
		}
		
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setIcon(new ImageIcon(ResourceLoader.getInstance().getImage("hammer.gif") )); 

		JMenuItem addToFeatureItem = new JMenuItem("Add To Feature");
		addToFeatureItem.setIcon(featureIcon);
		addToFeatureItem.setToolTipText("Add this fault trace to a feature object");
		addToFeatureItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionWorkspace.addToFeature(fs);
			}
		});
		// Add To Feature, Create Metadata Record and the whole Tools menu are shown only to
		// internal users.
		if (SessionWorkspace.isInternalUser()){
			toolsMenu.add(addToFeatureItem);
		}
		
		if (dmtn != null) {
			// When dmtn is not null, it must have a parent node. The remove item needs both a
			// feature ID on the stick and a Feature as the parent node's user object.
			final Object parentObj = ((DefaultMutableTreeNode) dmtn.getParent()).getUserObject();
			if (fs.hasFeatureID()) {
				if (parentObj instanceof Feature) {
					JMenuItem removeFromFeatureItem = new JMenuItem("Remove From Feature");
					removeFromFeatureItem.setToolTipText("Remove this fault trace from feature object");
					removeFromFeatureItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							SessionWorkspace.removeFromFeature((Feature) parentObj, fs);
						}
					});
					toolsMenu.add(removeFromFeatureItem);
				}
			}
		}

		MetadataRecord metadata = SessionWorkspace.getMetadataRecord(fs);
		if (metadata == null) {
			JMenuItem addMetaItem = new JMenuItem("Create Metadata Record");
			addMetaItem.setIcon(metaIcon);
			addMetaItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The new record's ID is linked to the stick before the record is registered
					// with the session. The user is then offered a first entry.
					MetadataRecord newmetadata = new MetadataRecord();
					fs.setMetadataID(newmetadata.getMetadataID());
					SessionWorkspace.addMetadataRecord(newmetadata);
					promptToEnterFirstMetadataEntry(newmetadata);
				}
			});
			if (SessionWorkspace.isInternalUser()){
				toolsMenu.add(addMetaItem);
			}
		}

		if (SessionWorkspace.isInternalUser()){
			menu.add(toolsMenu);
		}
		
		menu.show(invoker, x, y);
	}

	private void promptToEnterFirstMetadataEntry(MetadataRecord newmetadata) {
		int answer = JOptionPane.showConfirmDialog(null, "Would you like to add an entry to the\nmetadata record right away?", "Add Metadata Entry?",
				JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			// A null entry is passed here. Only an entry that the dialog reports as created is
			// added to the tree.
			MetadataPropertyDialog mpd = new MetadataPropertyDialog(newmetadata, null);
			if (mpd.entryCreated()) {
				System.out.println("A new metadata entry was created with the name " + mpd.getCreatedEntry().getName());
				SessionWorkspace.addToTree(mpd.getCreatedEntry());
			}
		}
	}

}
